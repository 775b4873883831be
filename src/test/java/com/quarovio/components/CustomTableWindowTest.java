/*
 * Opens files into the custom gas table of the Fluid tab while a window listener plays the user.
 * The listener picks the file in the file chooser and closes each message, recording its text. A
 * missing file and a liquid file each end in one message. A gas file opens without any and appends
 * its fluid as the table's last row.
 */
package com.quarovio.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.quarovio.components.PFC_FluidTable.TableModel;
import com.quarovio.controllers.CustomTableController;
import com.quarovio.tablemodels.CustomFluidTableModel;
import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Open on the custom gas table of the Fluid tab, answered in the file chooser and the messages. */
class CustomTableWindowTest {

    /**
     * Shared by the class and removed by JUnit after the tests.
     */
    @TempDir
    static Path dir;

    @Test
    void aGasFileOpensAfterAMissingFileAndALiquidFile() throws Exception {
        UiStyle.init(UiStyle.UI_SMALL);
        // Clears the controller's saved preferences so no path left by another test is used.
        Preferences.userRoot().node(CustomTableController.class.getName()).clear();
        Path liquid = Files.writeString(dir.resolve("liquid.cfpx"), "<?xml version=\"1.0\" ?><root type=\"customLiquidFile\">"
                + "<fluid name=\"Oil\" symbol=\"oil\" density=\"900\" viscosity=\"10\"/></root>");
        Path gas = Files.writeString(dir.resolve("gas.cfpx"), "<?xml version=\"1.0\" ?><root type=\"customGasFile\">"
                + "<fluid name=\"Test gas\" symbol=\"TG\" density=\"2.5\" viscosity=\"0.02\" molar_mass=\"30\" gas_constant=\"277\""
                + " spec_heat_press=\"1000\" spec_heat_volume=\"700\" heat_ratio=\"1.4\"/></root>");
        PFC_FluidTable fluids = new PFC_FluidTable();
        FluidTableTest.settle();
        // The table is given a density value before any file is opened into it.
        SwingUtilities.invokeAndWait(() -> fluids.setFluidProperties(new HashMap<>(Map.of("density", FluidTableTest.density()))));
        JTable table = fluids.customTables.get(TableModel.GAS_CUSTOM);
        CustomFluidTableModel model = ((PFC_CustomTable) table).getCustomModel();

        assertEquals(1, open(model, dir.resolve("missing.cfpx")).size());
        assertEquals(1, open(model, liquid).size());
        // An empty list means no message was shown for the gas file.
        assertEquals(List.of(), open(model, gas));
        assertEquals("Test gas", table.getModel().getValueAt(table.getModel().getRowCount() - 1, 0));
    }

    /** Opens the file and returns the messages that the user closed on the way. */
    private static List<Object> open(CustomFluidTableModel model, Path file) {
        List<Object> messages = new ArrayList<>();
        // Runs on the event thread inside openFile's modal loop. Its actions go through
        // invokeLater, so they run once the dialog has fully opened.
        AWTEventListener user = e -> {
            if (e.getID() == WindowEvent.WINDOW_OPENED && e.getSource() instanceof JDialog) {
                JDialog dialog = (JDialog) e.getSource();
                // A dialog is either the file chooser or a message, told apart by which component
                // find returns.
                JFileChooser chooser = PFC_DownloaderWindowTest.find(dialog, JFileChooser.class, null);
                JOptionPane message = PFC_DownloaderWindowTest.find(dialog, JOptionPane.class, null);
                SwingUtilities.invokeLater(() -> {
                    if (chooser != null) {
                        chooser.setSelectedFile(file.toFile());
                        chooser.approveSelection();
                    } else {
                        messages.add(message.getMessage());
                        dialog.dispose();
                    }
                });
            }
        };
        Toolkit.getDefaultToolkit().addAWTEventListener(user, AWTEvent.WINDOW_EVENT_MASK);
        try {
            // The preemptive timeout fails the test if a dialog is left open, instead of letting
            // it hang.
            assertTimeoutPreemptively(Duration.ofSeconds(60), () -> SwingUtilities.invokeAndWait(model::openFile));
        } finally {
            // Removed even on failure, so later tests' dialogs are not answered.
            Toolkit.getDefaultToolkit().removeAWTEventListener(user);
        }
        return messages;
    }
}
