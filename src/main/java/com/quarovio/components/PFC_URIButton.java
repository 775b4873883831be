/*
 * Provides a button that shows a colored HTML label with a shared external-link icon and opens a
 * relative web page through NetTools when activated. A mouse listener only switches to a hand
 * cursor while the pointer is over the button.
 */
package com.quarovio.components;

import com.formdev.flatlaf.extras.FlatSVGIcon;
import com.quarovio.tools.NetTools;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.UIManager;

public class PFC_URIButton extends JButton {

    /**
     * Static, so every link button shares this one icon instance.
     */
    static ImageIcon imgExternal = createFlatIcon("external.svg");

    public PFC_URIButton(String label, String url) {
        super("<html><font color=\"#60A5FA\">" + label + "</font></html>", imgExternal);
        createLinkButton(url);
    }

    private void createLinkButton(String uri) {
        // Hovering only changes the cursor; opening the link is left to the action listener below.
        addMouseListener(new MouseListener() {
            @Override
            public void mouseClicked(MouseEvent e) {

            }

            @Override
            public void mousePressed(MouseEvent e) {

            }

            @Override
            public void mouseReleased(MouseEvent e) {

            }

            @Override
            public void mouseEntered(MouseEvent e) {
                setCursor(new Cursor(Cursor.HAND_CURSOR));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }

        });

        // Uses an action listener rather than mouseClicked, so keyboard activation of the button
        // opens the page as well.
        addActionListener(ActionEvent -> {
            NetTools.openRelativeWebPage(uri);
        });
    }

    private static FlatSVGIcon createFlatIcon(String imgName) {
        // The filter ignores each source color and returns the current Label.foreground, so the
        // icon takes the look-and-feel's text color.
        FlatSVGIcon icon = new FlatSVGIcon("icons/" + imgName, 24, 24).
                setColorFilter(new FlatSVGIcon.ColorFilter((color) -> UIManager.getColor("Label.foreground")));
        return icon;
    }
}
