/*
 * Starts the whole program through CalculatorStart.main after clearing the user preferences and
 * storing a dark look and the large UI size, waits for its main window and checks what a first
 * start without a subscription shows. All Swing checks run on the event thread, and the preference
 * written by switching the look is read after they finish. Every window is disposed after the
 * class's tests.
 */
package com.quarovio.start;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.quarovio.components.PFC_Frame;
import com.quarovio.components.UiStyle;
import com.quarovio.matter.FisVal;
import com.quarovio.panels.CalculatorPanel;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.prefs.Preferences;
import javax.swing.AbstractButton;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** The program's own start, with no server reachable (the setting points at this machine). */
class CalculatorStartWindowTest {

    @AfterAll
    static void closeWindows() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    @Test
    void startOpensTheWindowWithItsCalculatorsLookAndLicenceGate() throws Exception {
        // a first start (other test classes share the settings folder), with what the Look menu
        // stored in an earlier run
        for (String node : Preferences.userRoot().childrenNames()) {
            // Removes every child node of the user preferences root, not only this program's, so
            // nothing from earlier runs or other test classes is seen.
            Preferences.userRoot().node(node).removeNode();
        }
        Preferences prefs = Preferences.userRoot().node(PFC_Frame.class.getName());
        prefs.put("LF", "flatdark");
        // These two values must come back below as FlatDarkLaf and UI_LARGE.
        prefs.putInt("ui_size", UiStyle.UI_LARGE);

        CalculatorStart.main(new String[0]);
        PFC_Frame frame = null;
        // Polls every 100 ms for up to 600 tries, 60 s in all; a pass keeps scanning after a
        // match, so the last showing PFC_Frame found in that pass is used.
        for (int i = 0; i < 600 && frame == null; i++) {
            Thread.sleep(100);
            for (Frame f : Frame.getFrames()) {
                if (f instanceof PFC_Frame && f.isShowing()) {
                    frame = (PFC_Frame) f;
                }
            }
        }
        assertNotNull(frame, "main window shown");
        PFC_Frame window = frame;
        SwingUtilities.invokeAndWait(() -> {
            assertEquals("FlatDarkLaf", UIManager.getLookAndFeel().getClass().getSimpleName());
            assertEquals(UiStyle.UI_LARGE, UiStyle.getCurrentUiSize());
            JMenuBar bar = window.getJMenuBar();
            StringBuilder menus = new StringBuilder();
            for (int i = 0; i < bar.getMenuCount(); i++) {
                menus.append(bar.getMenu(i).getText()).append(' ');
            }
            assertEquals("File Calculator Export Contact Account Connection Look ", menus.toString());
            // The Calculator menu, at index 1, must list 19 items.
            assertEquals(19, bar.getMenu(1).getItemCount());

            // not subscribed: Calculate leads to the account dialogs, Enter calculates nothing
            assertEquals("new_user_calculate", findButton(window, "Calculate").getActionCommand());
            CalculatorPanel calculator = window.getSelectedCalculatorPanel();
            // The first input and the first result with a non-zero value are used; doubling the
            // input must change the result whenever a calculation really runs.
            FisVal input = firstFisVal(calculator, true);
            FisVal result = firstFisVal(calculator, false);
            input.setValue(String.valueOf(input.getValue() * 2));
            String before = result.getStringValue();
            // The static start must leave the result as it was, as it does without a subscription,
            // while the panel's own startCalculation(true) must recalculate.
            PFC_Frame.startCalculation();
            assertEquals(before, result.getStringValue());
            calculator.startCalculation(true);
            assertNotEquals(before, result.getStringValue());

            // the Look menu applies at once and keeps the choice for the next start
            window.actionPerformed(new ActionEvent(window, ActionEvent.ACTION_PERFORMED, "flatLight"));
            assertEquals("FlatLightLaf", UIManager.getLookAndFeel().getClass().getSimpleName());
        });
        // The look is stored in lower case, unlike the action command flatLight.
        assertEquals("flatlight", prefs.get("LF", ""));
    }

    /**
     * Throws AssertionError when no value of that kind is non-zero, which fails the test.
     */
    private static FisVal firstFisVal(CalculatorPanel calculator, boolean input) {
        for (FisVal fv : calculator.getAllFisVals()) {
            if (fv.isToInput() == input && fv.getValue() != 0) {
                return fv;
            }
        }
        throw new AssertionError("no such value");
    }

    /**
     * Depth-first in component order; a matching button is returned before its own children are
     * searched, and null means there is none.
     */
    private static AbstractButton findButton(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
                return (AbstractButton) child;
            }
            if (child instanceof Container) {
                AbstractButton b = findButton((Container) child, text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}
