/*
 * Loads info.png relative to PFC_Frame once, when the class initializes, and shares a smoothly
 * scaled copy through the static info field.
 */
package com.quarovio.service;

import com.quarovio.components.PFC_Frame;

import java.awt.Image;

import javax.swing.ImageIcon;

public class IconService {
    
    public static ImageIcon info = loadInfo();
    
    
    public static ImageIcon loadInfo(){
        
    Image image = new ImageIcon(PFC_Frame.class.getResource("info.png")).getImage();
    // Уменьшаем до нужного размера (например, 24x24)
    Image newImage = image.getScaledInstance(24, 24, Image.SCALE_SMOOTH);
    return new ImageIcon(newImage);
    }
}
