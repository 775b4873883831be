package com.quarovio.components;

import com.formdev.flatlaf.FlatDarkLaf;
import com.formdev.flatlaf.FlatLightLaf;
import com.quarovio.tools.PFCLogger;

import java.awt.Window;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Sets the look and feel and the font size chosen in the Look menu of {@link PFC_Frame}. Both are
 * kept in the Preferences node named after PFC_Frame, where CalculatorStart reads them at startup
 * (keys "LF" and "ui_size").
 */
public final class LookAndFeelManager {

    private static final Preferences prefs = Preferences.userRoot().node(PFC_Frame.class.getName());

    private LookAndFeelManager() {
    }

    /**
     * Sets the look and feel.
     *
     * @param name     "system", "nimbus", "flatlight" or "flatdark"; anything else gives flat light
     * @param fromMenu true when chosen in the menu: the choice is stored and the open windows are
     *                 updated
     */
    public static void apply(String name, boolean fromMenu) {
        try {
            switch (name) {
                case "system":
                    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                    break;
                case "nimbus":
                    UIManager.setLookAndFeel("javax.swing.plaf.nimbus.NimbusLookAndFeel");
                    break;
                case "flatdark":
                    UIManager.setLookAndFeel(new FlatDarkLaf());
                    break;
                case "flatlight":
                default:
                    UIManager.setLookAndFeel(new FlatLightLaf());
                    break;
            }
        } catch (Exception ex) {
            PFCLogger.error("Look and feel " + name + " not set", ex);
            return;
        }

        if (fromMenu) {
            prefs.put("LF", name);
            for (Window window : Window.getWindows()) {
                SwingUtilities.updateComponentTreeUI(window);
            }
        }
    }

    /**
     * Stores the font size; it is applied at the next start.
     *
     * @param size "small", "medium" or "large"
     */
    public static void setFont(String size) {
        int uiSize;
        switch (size) {
            case "medium":
                uiSize = UiStyle.UI_MEDIUM;
                break;
            case "large":
                uiSize = UiStyle.UI_LARGE;
                break;
            case "small":
            default:
                uiSize = UiStyle.UI_SMALL;
                break;
        }
        prefs.putInt("ui_size", uiSize);
    }
}
