/*
 * Builds Swing icons from classpath resources: a bitmap icon, or null with an error line when the
 * resource is missing, and a 16×16 SVG icon looked up under icons/.
 */
package com.quarovio.tools;

import com.formdev.flatlaf.extras.FlatSVGIcon;

import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.UIManager;

public class IconCreator {

    public ImageIcon createImageIcon(String path) {
        URL imgURL;
        imgURL = getClass().getResource(path);
        if (imgURL != null) {
            return new ImageIcon(imgURL);
        } else {
            System.err.println("IconCreator, Couldn't find file: " + path);
            return null;
        }
    }
    
    public ImageIcon createFlatImageIcon(String path) {
        // The filter ignores each source colour and returns the current Label.foreground colour,
        // so the SVG icon takes the theme's text colour.
        FlatSVGIcon icon = new FlatSVGIcon("icons/" + path, 16, 16)
                .setColorFilter(new FlatSVGIcon.ColorFilter(color -> UIManager.getColor("Label.foreground")));
     
        return icon;
    }
}
