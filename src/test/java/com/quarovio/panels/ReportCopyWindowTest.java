/*
 * Shows a pipe pressure drop panel in a real frame, right-clicks its report pane, finds the Copy
 * item in whichever showing window holds the popup, clicks it and compares the system clipboard
 * with the pane's full text. Needs a display and a clipboard; the frame is disposed even on
 * failure.
 */
package com.quarovio.panels;

import static com.quarovio.panels.PanelRig.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Objects;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.text.Document;

import org.junit.jupiter.api.Test;

/** A right click on a calculator's report pane offers Copy, which copies the report. */
class ReportCopyWindowTest {

    @Test
    void rightClickCopiesTheReport() throws Exception {
        CalculatorPanel p = build(PipePressureDrop.class);
        JFrame frame = onEdt(() -> {
            JFrame f = new JFrame();
            f.add(p);
            f.pack();
            f.setVisible(true);
            return f;
        });
        try {
            JEditorPane pane = find(open(p, "Report"), JEditorPane.class, e -> true);
            onEdt(() -> {
                p.getReport();
                // A press with popupTrigger set and button 3 at (20, 20) stands for the right
                // click.
                pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 20, 20, 1, true, MouseEvent.BUTTON3));
            });
            // The popup can sit in its own window, so every showing window is searched and the
            // first one holding Copy is used.
            JMenuItem copy = Arrays.stream(Window.getWindows()).filter(Window::isShowing)
                    .map(w -> PanelRig.<JMenuItem>search(w, JMenuItem.class, m -> "Copy".equals(m.getText())))
                    .filter(Objects::nonNull).findFirst().orElseThrow();
            onEdt(() -> copy.doClick(0));
            Document doc = pane.getDocument();
            String copied = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
            assertTrue(copied.contains("CALCULATION REPORT"));
            assertEquals(doc.getText(0, doc.getLength()), copied);
        } finally {
            onEdt(frame::dispose);
        }
    }
}
