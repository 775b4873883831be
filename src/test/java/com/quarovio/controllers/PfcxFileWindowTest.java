/*
 * Runs .pfcx files through OpenSaveController. One PFC_Frame is started with a K factor file as
 * its open file and is shared by all tests, together with the panel selected at start and a
 * controller bound to the frame. save calls saveFile on the event thread while a window listener
 * answers the file chooser and the following message. open calls openFile on the event thread.
 * Each test compares snapshots of a panel's state before and after a save and open round trip. All
 * windows are disposed once after the last test.
 */
package com.quarovio.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarovio.components.PFC_Frame;
import com.quarovio.components.UiStyle;
import com.quarovio.matter.FisVal;
import com.quarovio.panels.CalculatorPanel;
import com.quarovio.panels.KFactors.KFactorFittings;
import com.quarovio.panels.PipePressureDrop;
import com.quarovio.start.CalculatorStart;
import com.quarovio.tablemodels.KFactorTableModel;
import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * .pfcx files through OpenSaveController as PFC_Frame joins it, on a frame started with a K factor
 * file (CalculatorStart file.pfcx).
 */
class PfcxFileWindowTest {

    /**
     * Shared by all tests: the temporary folder, the frame, the panel selected once the start file
     * was opened, and the controller.
     */
    @TempDir
    static Path dir;
    static PFC_Frame frame;
    static CalculatorPanel startedIn;
    static OpenSaveController files;

    @BeforeAll
    static void startWithKFactorFile() throws Exception {
        // One resistance row. The &quot; entity makes the name read return bend 1" NPS25. value_3
        // is 3 × 1.15 = 3.45, but resistances compares only the name, the number and the single K.
        Path start = Files.writeString(dir.resolve("fittings.pfcx"), "<?xml version=\"1.0\" ?><Kfactor-fittingsandvalves>"
                + "<resistance_row value_0=\"return bend 1&quot; NPS25\" value_1=\"3\" value_2=\"1.15\" value_3=\"3.45\""
                + " value_4=\"RETURN_BEND\"></resistance_row></Kfactor-fittingsandvalves>");
        SwingUtilities.invokeAndWait(() -> {
            UiStyle.init(UiStyle.UI_SMALL);
            frame = new PFC_Frame(CalculatorStart.NATIVE_DEPLOYMENT, 1);
            // Set before createGUI so that the file is opened while the frame is being built.
            frame.setOpenFile(start.toFile());
            frame.createGUI(false);
        });
        // runs after the start-up file has been opened
        SwingUtilities.invokeAndWait(() -> {
            startedIn = frame.getSelectedCalculatorPanel();
            files = new OpenSaveController(frame);
        });
    }

    @AfterAll
    static void close() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (java.awt.Window w : java.awt.Window.getWindows()) {
                w.dispose();
            }
        });
    }

    /**
     * File > Save: the user names the file in the chooser and closes the "saved" message.
     */
    private static Path save(String name, CalculatorPanel cp) throws Exception {
        Path file = dir.resolve(name);
        // Answers every dialog that opens. If it contains a file chooser, it approves the target
        // file; otherwise it clicks OK, which closes the message shown after saving. invokeLater
        // waits until the dialog is open and its contents are built.
        AWTEventListener user = e -> {
            if (e.getID() == WindowEvent.WINDOW_OPENED && e.getSource() instanceof JDialog) {
                JDialog dialog = (JDialog) e.getSource();
                SwingUtilities.invokeLater(() -> {
                    JFileChooser chooser = find(dialog, JFileChooser.class);
                    if (chooser != null) {
                        chooser.setSelectedFile(file.toFile());
                        chooser.approveSelection();
                    } else {
                        click(dialog, "OK");
                    }
                });
            }
        };
        Toolkit.getDefaultToolkit().addAWTEventListener(user, AWTEvent.WINDOW_EVENT_MASK);
        try {
            // saveFile opens modal dialogs, so invokeAndWait returns only after the listener has
            // answered them. The timeout turns an unanswered dialog into a failure instead of a
            // hang.
            assertTimeoutPreemptively(Duration.ofSeconds(60), () -> SwingUtilities.invokeAndWait(() -> files.saveFile(cp)));
        } finally {
            Toolkit.getDefaultToolkit().removeAWTEventListener(user);
        }
        return file;
    }

    /**
     * Depth-first search that returns the first component of the type, or null when there is none.
     */
    private static <T extends Component> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            T found = type.isInstance(child) ? type.cast(child)
                    : child instanceof Container ? find((Container) child, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void open(Path file) throws Exception {
        SwingUtilities.invokeAndWait(() -> files.openFile(file.toFile()));
    }

    private static CalculatorPanel select(String fileName) throws Exception {
        // The panel is picked by its file name key and read back afterwards.
        SwingUtilities.invokeAndWait(() -> frame.setSelectedCalculatorPanel(fileName));
        return frame.getSelectedCalculatorPanel();
    }

    private static FisVal fisVal(CalculatorPanel cp, String name) {
        // A field name that does not exist ends the test with NoSuchElementException.
        return cp.getAllFisVals().stream().filter(fv -> fv.getName().equals(name)).findFirst().orElseThrow();
    }

    /**
     * Values (as numbers), unit choices and input flags, calculation values and stored rows.
     */
    private static List<Object> state(CalculatorPanel cp) {
        // Each field becomes name|unit index|input flag|value. The value is parsed to a Double so
        // that "42" and "42.0" compare equal, while "-" is kept as text because it is not a
        // number.
        List<String> values = cp.getAllFisVals().stream().map(fv -> fv.getName() + "|"
                + fv.getInputer().getUnitList().getSelectedIndex() + "|" + fv.isToInput() + "|"
                + (fv.getStringValue().equals("-") ? "-" : Double.valueOf(fv.getStringValue()))).collect(Collectors.toList());
        // The calculation values are copied into a HashMap, so the snapshot does not follow later
        // changes and compares as a plain map.
        return List.of(values, new HashMap<>(cp.getCalculationValues()), cp.getTable().getSICalculations());
    }

    private static List<String> resistances(KFactorFittings kff) {
        // Compares name, number and single K only.
        return kff.getAllResistances().stream().map(k -> k.getName() + "|" + k.number + "|" + k.getSingleK())
                .collect(Collectors.toList());
    }

    /**
     * Clicks every button with that text anywhere in the tree and keeps searching after a match.
     * It does not look inside a button.
     */
    private static void click(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
                ((AbstractButton) child).doClick();
            } else if (child instanceof Container) {
                click((Container) child, text);
            }
        }
    }

    @Test
    void kFactorFileGivenAtStartOpensInKFactorAndItsRowsSaveAndOpenAgain() throws Exception {
        // The failure message names the calculator that was opened instead.
        assertTrue(startedIn instanceof KFactorFittings, startedIn.getCalculatorName());
        KFactorFittings kff = (KFactorFittings) startedIn;
        List<String> rows = List.of("return bend 1\" NPS25|3|1.15");
        assertEquals(rows, resistances(kff));
        Path saved = save("saved-fittings.pfcx", kff);
        // the table's Remove all
        SwingUtilities.invokeAndWait(() -> {
            // Clears both the shared table model and the panel's own list, so that rows found
            // after reopening can only have come from the file.
            KFactorTableModel.getInstance().removeAll();
            kff.removeAllResistances();
        });
        assertEquals(List.of(), resistances(kff));
        open(saved);
        assertEquals(rows, resistances(kff));
    }

    @Test
    void calculatorOpensIntoFreshPanelWithValuesUnitsChoicesFlagsAndRows() throws Exception {
        PipePressureDrop[] source = new PipePressureDrop[1];
        SwingUtilities.invokeAndWait(() -> {
            PipePressureDrop p = new PipePressureDrop();
            fisVal(p, "pipe length").getInputer().setUnit("m");
            fisVal(p, "pipe length").setValue("42");
            // Wrapped in a HashMap because Map.of returns an immutable map.
            p.setCalculationValues(new HashMap<>(Map.of("bIsCircular", "true", "calcType", "FLOW_RATE", "pipeType", "CIRCULAR")));
            // Stores two rows: the first with a 42 m pipe length, the second after the roughness
            // has been set to 0.05.
            click(p.getTable(), "Store");
            fisVal(p, "pipe roughness").setValue("0.05");
            click(p.getTable(), "Store");
            source[0] = p;
        });
        Path saved = save("pipe.pfcx", source[0]);
        CalculatorPanel fresh = select("Pipepressuredropandflowrate");
        assertNotSame(source[0], fresh);
        // The states must differ before opening, so the equality checked afterwards can only come
        // from the file.
        assertNotEquals(state(source[0]), state(fresh));
        open(saved);
        // Opening must select the panel already shown for that calculator instead of another one.
        assertEquals(fresh, frame.getSelectedCalculatorPanel());
        assertEquals(state(source[0]), state(fresh));
    }

    @Test
    void calculationValuesOfOneFileAreNotAppliedToTheNext() throws Exception {
        CalculatorPanel heater = select("Thermalenergy");
        // Sets power to true, which puts the calculator in power mode, so thermal power is not an
        // input.
        SwingUtilities.invokeAndWait(() -> heater.setCalculationValues(new HashMap<>(Map.of("power", "true"))));
        Path withChoices = save("heater.pfcx", heater);
        // a file without calculation values: a missing "power" reads as flow mode
        Path without = Files.writeString(dir.resolve("heater-values-only.pfcx"),
                Files.readString(withChoices).replaceAll("<calculation_value [^>]*></calculation_value>", ""));
        open(withChoices);
        assertFalse(fisVal(heater, "thermal power").isToInput());
        open(without);
        // Opening the second file must switch back to flow mode, with thermal power as an input,
        // so the previous file's power choice was not kept.
        assertTrue(fisVal(heater, "thermal power").isToInput());
    }
}
