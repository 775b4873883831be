package com.quarovio.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarovio.AccountStandIn;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Orifice calculator's 3D model tab: Generate, then Download with the file named in the save
 * dialog, against the stand-in server on this machine.
 */
class OrificeStepWindowTest {

    /**
     * Depth-first search that returns the first component of the given type that passes the test,
     * or null when none does. It descends into a child only when the child itself does not match.
     */
    private static <T extends Component> T find(Container c, Class<T> type, Predicate<T> test) {
        for (Component child : c.getComponents()) {
            T found = type.isInstance(child) && test.test(type.cast(child)) ? type.cast(child)
                    : child instanceof Container ? find((Container) child, type, test) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Any button anywhere in the tree can match. If no button has this exact text, find returns
     * null and the test ends with a NullPointerException.
     */
    private static void click(Container c, String text) {
        find(c, AbstractButton.class, b -> text.equals(b.getText())).doClick();
    }

    /**
     * Polls up to 300 times at 100 ms, about 30 seconds, reading the label on the event thread. It
     * stops early on the expected prefix or on any "Error" text. It returns the last text seen
     * either way, so the caller's assertion message shows what the label said.
     */
    private static String waitForStatus(PFC_StepPanel tab, String start) throws Exception {
        // A one-element array lets the event-thread lambda hand the text back, since a lambda can
        // only capture effectively final locals.
        String[] status = new String[1];
        for (int i = 0; i < 300; i++) {
            SwingUtilities.invokeAndWait(() -> status[0] = tab.fileGenerationPanel.getStatusLabel().getText());
            if (status[0].startsWith(start) || status[0].startsWith("Error")) {
                break;
            }
            Thread.sleep(100);
        }
        return status[0];
    }

    private static double radius(String step, String circle) {
        // Matches entries of the form CIRCLE('name',#ref,radius) and captures the radius. The
        // whole file text is the failure message, so a missing circle prints what was written.
        Matcher m = Pattern.compile("CIRCLE\\('" + circle + "',#\\d+,([0-9.]+)\\)").matcher(step);
        assertTrue(m.find(), step);
        return Double.parseDouble(m.group(1));
    }

    @Test
    void generatedStepFileIsDownloadedWithThePlateDimensions(@TempDir Path dir) throws Exception {
        AccountStandIn.start(34, 34);
        AccountStandIn.probesThroughStandIn(true);
        Path target = dir.resolve("plate.step");
        // Acts as the user. Whenever a dialog opens, it finds its file chooser and approves the
        // target file. invokeLater defers this until the dialog has finished opening and is
        // running its modal loop.
        AWTEventListener user = e -> {
            if (e.getID() == WindowEvent.WINDOW_OPENED && e.getSource() instanceof JDialog) {
                JFileChooser chooser = find((JDialog) e.getSource(), JFileChooser.class, f -> true);
                SwingUtilities.invokeLater(() -> {
                    chooser.setSelectedFile(target.toFile());
                    chooser.approveSelection();
                });
            }
        };
        // Registered before any click so that the save dialog's WINDOW_OPENED event is seen.
        Toolkit.getDefaultToolkit().addAWTEventListener(user, AWTEvent.WINDOW_EVENT_MASK);
        try {
            PFC_StepPanel[] tab = new PFC_StepPanel[1];
            SwingUtilities.invokeAndWait(() -> {
                UiStyle.init(UiStyle.UI_SMALL);
                tab[0] = new PFC_StepPanel();
                // 0.175 m of plate outer diameter becomes a radius of 0.0875 m, the 87.5 mm
                // checked at the end.
                tab[0].orificePanel.getFvPlateOD().setValueFromSI("0.175");
                // the Orifice calculator passes its bore diameter (m) after a calculation
                tab[0].setOrificeSize(0.0625f);
                // Generation is not waited for here. The status label is polled from the test
                // thread after invokeAndWait returns.
                click(tab[0], "Generate STEP file");
            });
            String ready = waitForStatus(tab[0], "STEP file ready");
            assertTrue(ready.startsWith("STEP file ready"), ready);

            // Download opens a modal save dialog, so invokeAndWait returns only after the listener
            // approves it. The preemptive timeout turns a dialog nobody answers into a failure
            // after 60 seconds instead of a hang.
            assertTimeoutPreemptively(Duration.ofSeconds(60), () -> SwingUtilities.invokeAndWait(
                    () -> click(tab[0], "Download STEP file")));
            String done = waitForStatus(tab[0], "STEP file downloaded");
            assertTrue(done.startsWith("STEP file downloaded"), done);

            String step = Files.readString(target);
            // The file must begin with the header and end with the trailer followed by exactly one
            // newline.
            assertTrue(step.startsWith("ISO-10303-21;") && step.endsWith("END-ISO-10303-21;\n"));
            // radii in mm; the dimensions pass through float
            assertEquals(87.5, radius(step, "plate OD"), 1e-4);
            // The bore of 0.0625 m gives a radius of 0.03125 m, which is 31.25 mm.
            assertEquals(31.25, radius(step, "orifice bore"), 1e-4);
        } finally {
            // Removed first so that dialogs opened later by other tests are not answered by this
            // listener.
            Toolkit.getDefaultToolkit().removeAWTEventListener(user);
            AccountStandIn.probesThroughStandIn(false);
            AccountStandIn.stop();
        }
    }
}
