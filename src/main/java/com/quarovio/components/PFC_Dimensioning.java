package com.quarovio.components;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;

public class PFC_Dimensioning {

    private static final int HORIZONTAL = 0;
    private static final int VERTICAL = 1;
    private int x1, // Current dimension line end point x in pixels
            x2, // Current dimension line end point x in pixels
            y1, // Current dimension line end point y in pixels
            y2, // Current dimension line end point y in pixels
            type, // Current dimension type
            len, // Current dimension length
            offset; // Current dimension offset
    private String text; // Current dimension text
    public Font f = UiStyle.fontS(); // Current dimension font
    public FontRenderContext frc; // Current dimension font render context
    public AffineTransform posText; // Current dimension text transformations
    public boolean showArrows = true; // Determines showing dimension arrows 
    private Shape outline; // Outline shape of current dimension text
    private TextLayout tl; // Current dimension text layout
    private final static int LEFT = 0; // Current inside position of dimension text 
    public int outsidePosition = LEFT; // Current outside position of dimension text

    // This method performs creation of current dimension at given <b>Graphics
    // Context</b>, and displays it on the screen.
    public void drawDimension(Graphics2D g2, int xKota, int yKota, int length, int dimType, String dimText, int dimOffset) {

        frc = new FontRenderContext(null, false, false);
        posText = new AffineTransform();

        type = dimType;
        len = length;
        text = dimText;
        offset = dimOffset;

        // Determination of line (dimension) start- and end points according to its type and length
        if (type == HORIZONTAL) {
            x1 = xKota;
            y1 = yKota - offset;
            x2 = xKota + len;
            y2 = yKota - offset;
        } else if (type == VERTICAL) {
            x1 = xKota - offset;
            y1 = yKota;
            x2 = xKota - offset;
            y2 = yKota - len;
        }
        tl = new TextLayout(text, f, frc);
        outline = tl.getOutline(null);

        Rectangle r = outline.getBounds();

        // Drawing dimension graphics   
        // Drawing of horizontal dimension
        if (type == HORIZONTAL) {
            if (showArrows) {
                if (len - 22 > 0) {
                    g2.fill(drawHorArrow(x1, y1, 1));
                    g2.fill(drawHorArrow(x2, y2, -1));
                } else {
                    g2.fill(drawHorArrow(x1, y1, -1));
                    g2.fill(drawHorArrow(x2, y2, 1));
                }
            }
            g2.drawLine(x1, y1, x2, y2);
            if (len - r.width > 0) {
                posText.translate(x1 + (len - r.width) / 2, y1 - 5);
            } else {
                posText.translate(x1 - r.width - 2, y1 - 5);
            }
            Shape textShape = tl.getOutline(posText);
            g2.fill(textShape);
            if (offset != 0) {
                int jTemp;
                if (offset < 0) {
                    jTemp = 1;
                } else {
                    jTemp = -1;

                }
                g2.drawLine(x1, y1 + offset, x1, y1 + jTemp * 2);
                g2.drawLine(x2, y1 + offset, x2, y1 + jTemp * 2);
            }
        } // Drawing of vertical dimension
        else if (type == VERTICAL) {
            if (showArrows) {
                if (len - 22 > 0) {
                    g2.fill(drawVertArrow(x1, y1, 1));
                    g2.fill(drawVertArrow(x2, y2, -1));
                } else {
                    g2.fill(drawVertArrow(x1, y1, -1));
                    g2.fill(drawVertArrow(x2, y2, 1));
                }
            }
            g2.drawLine(x1, y1, x2, y2);
            if (len - r.width > 0) {
                posText.translate(x1 - 5, y1 - (len - r.width) / 2);
            } else {
                posText.translate(x1 - 5, y1 + r.width + 2);
            }
            posText.rotate(Math.toRadians(-90));
            Shape textShape = tl.getOutline(posText);
            g2.fill(textShape);
            if (offset != 0) {
                int jTemp;
                if (offset < 0) {
                    jTemp = 1;
                } else {
                    jTemp = -1;
                }
                g2.drawLine(x1 + jTemp * 2, y1, x1 + offset, y1);
                g2.drawLine(x2 + jTemp * 2, y2, x2 + offset, y2);
            }
        }
    }

    // This method is used by the <b>drawDimension</b> method. It is meant 
    // for vertical dimension end lines arrows production. Requires Java 2D API.
    private static Polygon drawVertArrow(int xKota, int yKota, int dir) {
        int[] x = new int[3];
        x[0] = xKota;
        x[1] = x[0] - 3;
        x[2] = x[0] + 3;
        int[] y = new int[3];
        y[0] = yKota;
        y[1] = y[0] - dir * 12;
        y[2] = y[0] - dir * 12;
        return new Polygon(x, y, 3);
    }

    // This method is used by the <b>drawDimension</b> method. It is meant 
    // for horizontal dimension end lines arrows production. Requires Java 2D API.
    private static Polygon drawHorArrow(int xKota, int yKota, int dir) {
        int[] x = new int[3];
        x[0] = xKota;
        x[1] = x[0] + dir * 12;
        x[2] = x[0] + dir * 12;
        int[] y = new int[3];
        y[0] = yKota;
        y[1] = y[0] + 3;
        y[2] = y[0] - 3;
        return new Polygon(x, y, 3);
    }
}
