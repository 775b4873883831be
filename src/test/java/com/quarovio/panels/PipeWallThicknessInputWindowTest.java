/*
 * Needs a display. A window listener records the warning dialog raised by a non-numeric diameter
 * and disposes of it as soon as it opens. The test then checks that exactly one warning came,
 * naming the field, that the field is marked red, and that the earlier result is unchanged.
 */
package com.quarovio.panels;

import static com.quarovio.panels.PanelRig.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * A non-numeric input stops the wall-thickness calculation after its warning. The warning is a
 * modal dialog, so it is shown on a display and closed as soon as it opens.
 */
class PipeWallThicknessInputWindowTest {

    @Test
    void nonNumericInputIsWarnedAndNothingComputed() {
        PipeWallThickness p = build(PipeWallThickness.class);
        // A first calculation with the defaults gives a result to compare with after the refused
        // one.
        calculate(p);
        String t = text(p, "minimum pipe wall thickness");
        List<String> warnings = new CopyOnWriteArrayList<>();
        AWTEventListener closer = e -> {
            if (e.getID() == WindowEvent.WINDOW_OPENED && e.getSource() instanceof JDialog) {
                JDialog dialog = (JDialog) e.getSource();
                warnings.add(String.valueOf(find(dialog, JOptionPane.class, o -> true).getMessage()));
                // Disposed later on the event queue, which ends the modal dialog so calculate can
                // return.
                SwingUtilities.invokeLater(dialog::dispose);
            }
        };
        Toolkit.getDefaultToolkit().addAWTEventListener(closer, AWTEvent.WINDOW_EVENT_MASK);
        try {
            assertTimeoutPreemptively(Duration.ofSeconds(30), () -> {
                // "2 in" is not a plain number, so the check must refuse it.
                onEdt(() -> value(p, "outer pipe diameter").getInputer().setValueText("2 in"));
                calculate(p);
            });
        } finally {
            Toolkit.getDefaultToolkit().removeAWTEventListener(closer);
        }
        assertEquals(1, warnings.size());
        // The warning names the field by its HTML symbol.
        assertTrue(warnings.get(0).contains("D<sub>o</sub>"), warnings.get(0));
        assertMarked(p, "outer pipe diameter");
        assertEquals(t, text(p, "minimum pipe wall thickness"));
    }
}
