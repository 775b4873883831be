/*
 * Draws a schematic side view of a pipe with an orifice plate, sized to fit a fixed 800×400
 * preferred area. The constructor stores the two diameters as truncated ints and the tap type.
 * Each paint call recomputes the scale and origin from d1, d2 and the parent's width, then draws
 * the tube walls, the plate and its bore. It then draws vertical dimension lines labelled with
 * d1Text and d2Text, followed by the pressure-tap stubs and spacing dimensions chosen by type.
 * drawVertArrow and drawHorArrow supply the triangular arrowheads for every dimension line.
 */
package com.quarovio.panels;

import com.quarovio.components.UiStyle;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;

import javax.swing.JPanel;
import javax.swing.UIManager;

public class OrificeCanvas extends JPanel {
    private static final long serialVersionUID = 1L;

    private Dimension size;
    /**
     * Fixed in the constructor: width is 800 - 2*40 = 720 and height is 400 - 2*10 - 20 = 360;
     * paint uses them as the drawing area.
     */
    private int width, height, horizontalMargin, verticalMargin;
    private int totalWidth = 800;
    private int totalHeight = 400;
    /**
     * Recomputed on every paint, so they always follow the current parent width and scaled
     * diameter.
     */
    private int x0, y0;

    private Color tubeColor, orificeColor, backColor, kotColor, labelColor;
    /**
     * Pixels per unit of d1; set at the start of each paint and reused for both diameters so d1
     * and d2 keep their proportion.
     */
    private float razmera;
    private int vertDist;
    private int D1, D2; //prikazane vrednosti
    /**
     * Read on every paint, so changing them and calling repaint redraws at the new scale; d1 must
     * be non-zero because the scale divides by it.
     */
    public int d1, d2;
    public int type; // 1 ... corner taps, 2 ... D and D/2, 3 ... flange taps
    /**
     * Must be assigned before the first paint; string concatenation turns a null value into the
     * literal text "null" in the labels.
     */
    public String d1Text, d2Text;

    /**
     * The float diameters are truncated to int, so 25.9 becomes 25; t selects the tap layout used
     * in paint.
     */
    public OrificeCanvas(float d, float D, int t) {
        super();
        size = new Dimension(totalWidth, totalHeight);
        horizontalMargin = 40;
        verticalMargin = 10;
        width = totalWidth - 2 * horizontalMargin;
        height = totalHeight - 2 * verticalMargin - 20;
        // Tube: #60a5fa
        // Orifice: #60a5fa
        // Kote: #ef4444
        tubeColor = new Color(96, 165, 250);
        orificeColor = new Color(96, 165, 250);
        // Background and label colours are read from the current look and feel once here; the
        // plate, tube and dimension colours are fixed RGB values.
        backColor = UIManager.getColor("Label.background");
        labelColor = UIManager.getColor("Label.foreground");
        kotColor = new Color(239, 68, 68);
        setBackground(backColor);
        type = t;
        // Orifice dimenzije
        d1 = (int) d;
        d2 = (int) D;
        // Vertical pixels reserved above the tube's inner top for the tap stubs, the spacing
        // dimensions and their labels.
        vertDist = 50;
    }

    @Override
    public Dimension getPreferredSize() {
        // Preferred and minimum size are both the fixed 800×400 dimension, regardless of d1, d2 or
        // type.
        return getMinimumSize();
    }

    @Override
    public synchronized Dimension getMinimumSize() {
        return size;
    }

    @Override
    public void paint(Graphics g) {

        g.setColor(UIManager.getColor("Label.background"));
        // Clears an area as large as the parent, not just this panel, with the look-and-feel label
        // background before drawing.
        g.fillRect(0, 0, this.getParent().getSize().width, this.getParent().getSize().height);
        Graphics2D g2 = (Graphics2D) g;
        // RAZMERA
        razmera = (float) (height - vertDist) / d1;
        // Only for D and D/2 taps, where the P1 tap sits D1 pixels from the plate, the scale may
        // shrink further: for d1 = 400, 720 / 880 ≈ 0.818 competes with 310 / 400 = 0.775 and the
        // smaller wins.
        if (width < 2.2f * d1 && type == 2) {
            float razmeraWidth = (float) width / (2.2f * d1);
            razmera = Math.min(razmera, razmeraWidth);
        }
        D1 = (int) (razmera * d1);
        D2 = (int) (razmera * d2);
        // Centres the 720 px drawing on the parent's width, so x0 = 40 when the parent is 800
        // wide.
        x0 = (this.getParent().getSize().width - width) / 2;
        // With D1 = 310, y0 = 180 - 155 = 25, and the tube's inner top lands at y0 + vertDist =
        // 75.
        y0 = (height) / 2 - D1 / 2; // sredina na y osi
        // TUBE
        g2.setColor(tubeColor);
        // A tube-coloured band 2 px larger on each side is covered by a background-coloured inner
        // band, leaving only 2 px walls at the top and bottom.
        g2.fillRect(x0, y0 + vertDist - 2, width, D1 + 4);
        g2.setColor(backColor);
        g2.fillRect(x0, y0 + vertDist, width, D1);
        // BLENDE - rob
        g2.setColor(orificeColor);
        // The plate is a 6 px strip centred on width / 2, inset 1 px from the tube interior.
        int xBlende = x0 + width / 2 - 3;
        g2.fillRect(xBlende, y0 + vertDist + 1, 6, D1 - 2);
        // BLENDA
        int yCenter = y0 + vertDist + D1 / 2;
        g2.setColor(backColor);
        // A 4 px background gap of height D2, centred on yCenter, cuts the bore into the plate and
        // leaves 1 px plate edges on both sides.
        g2.fillRect(xBlende + 1, yCenter - D2 / 2, 4, D2);

        // D1
        g2.setColor(kotColor);
        // The d1 dimension line sits a third of the width left of the plate: 40 + 360 - 240 = 160
        // for a 720 px drawing.
        int xKota1 = x0 + width / 2 - width / 3;
        int xKota2 = xKota1;
        int yKota1 = yCenter - D1 / 2;
        int yKota2 = yCenter + D1 / 2 - 1;
        g2.drawLine(xKota1, yKota1, xKota2, yKota2);
        // Passing 1 gives an upward-pointing head at the top end, and -1 gives a downward-pointing
        // head at the bottom end.
        Polygon p = drawVertArrow(xKota1, yKota1, 1);
        g2.fillPolygon(p);
        p = drawVertArrow(xKota2, yKota2, -1);
        g2.fillPolygon(p);
        String text1 = "" + (char) 0x03a6 + " " + d1Text;
        g2.setFont(UiStyle.fontS());

        // Measures with g.getFont(), which is the UiStyle font just set, because g and g2 are the
        // same object.
        FontMetrics fm = this.getFontMetrics(g.getFont());
        int lenghtText1 = fm.stringWidth(text1);
        int fontHeight = fm.getHeight();
        // Right-aligns the label 3 px left of the line and lowers it by a quarter of the font
        // height so it looks vertically centred on yCenter.
        g2.drawString(text1, xKota1 - lenghtText1 - 3, yCenter + fontHeight / 4);

        // D2
        xKota1 = x0 + width / 2 + width / 8;
        xKota2 = xKota1;
        yKota1 = yCenter - D2 / 2;
        yKota2 = yCenter + D2 / 2 - 1;
        g2.drawLine(xKota1, yKota1, xKota2, yKota2);
        // Two 12 px heads need about 24 px. Above 25 px they go inside pointing outward; otherwise
        // they swap ends and direction, so they sit outside the bore pointing inward.
        if (D2 > 25) {
            p = drawVertArrow(xKota1, yKota1, 1);
            g.fillPolygon(p);
            p = drawVertArrow(xKota2, yKota2, -1);
            g.fillPolygon(p);
        } else {
            p = drawVertArrow(xKota2, yKota2, 1);
            g.fillPolygon(p);
            p = drawVertArrow(xKota1, yKota1, -1);
            g.fillPolygon(p);
        }

        // Extension lines run from just right of the plate to 3 px past the d2 dimension line,
        // marking the bore edges.
        g2.drawLine(x0 + width / 2 + 2, yKota1, x0 + width / 2 + width / 8 + 3, yKota1);
        g2.drawLine(x0 + width / 2 + 2, yKota2, x0 + width / 2 + width / 8 + 3, yKota2);

        String text2 = "" + (char) 0x03a6 + " " + d2Text;
        int lenghtText2 = fm.stringWidth(text2);
        g2.drawString(text2, xKota1 + 6, yCenter + fontHeight / 4);

        // Priključki tlačnih senzorjev
        Color prikljColor = tubeColor; 
        // Each tap is a 10×15 tube-coloured stub hollowed by a 6 px background strip, standing on
        // top of the tube; a type other than 1, 2 or 3 draws no taps or spacing.
        switch (type) {
            case 1: // Corner taps
                g2.setColor(prikljColor);
                // Corner taps sit directly against the plate on each side, with P1 upstream (left)
                // and P2 downstream.
                g2.fillRect(x0 + width / 2 - 10 - 2, y0 + vertDist - 15, 10, 15);
                g2.drawString("P1", x0 + width / 2 - 10 - 2 - 15, y0 + 15);
                g2.setColor(backColor);
                g2.fillRect(x0 + width / 2 - 10, y0 + vertDist - 15, 6, 15);
                g2.setColor(prikljColor);
                g2.fillRect(x0 + width / 2 + 2, y0 + vertDist - 15, 10, 15);
                g2.drawString("P2", x0 + width / 2 + 10 + 2 + 3, y0 + 15);
                g2.setColor(backColor);
                g2.fillRect(x0 + width / 2 + 4, y0 + vertDist - 15, 6, 15);
                break;
            case 2: // D and D/2 taps
                // Izrisi tlačne tape
                g2.setColor(prikljColor);
                // P1 is D1 pixels upstream and P2 is D1 / 2 downstream, both measured from the
                // plate centre.
                g2.fillRect(x0 + width / 2 - D1 - 5, y0 + vertDist - 15, 10, 15);
                g2.drawString("P1", x0 + width / 2 - D1 - 5 - 15, y0 + 15);
                g2.setColor(backColor);
                g2.fillRect(x0 + width / 2 - D1 - 3, y0 + vertDist - 15, 6, 15);
                g2.setColor(prikljColor);
                g2.fillRect(x0 + width / 2 + D1 / 2 - 5, y0 + vertDist - 15, 10, 15);
                g2.drawString("P2", x0 + width / 2 + D1 / 2 - 5 + 10, y0 + 15);
                g2.setColor(backColor);
                g2.fillRect(x0 + width / 2 + D1 / 2 - 3, y0 + vertDist - 15, 6, 15);
                // Izrisi kote
                g2.setColor(kotColor);
                // The spacing dimension runs 20 px above the tube's inner top, with ticks from 15
                // to 25 px above it at the tap and plate positions.
                g2.drawLine(x0 + width / 2 - D1, y0 + vertDist - 20, x0 + width / 2 - 2, y0 + vertDist - 20);
                g2.drawLine(x0 + width / 2 - 2, y0 + vertDist - 20, x0 + width / 2 + D1 / 2, y0 + vertDist - 20);
                // Odmiki
                g2.drawLine(x0 + width / 2 - D1, y0 + vertDist - 15, x0 + width / 2 - D1, y0 + vertDist - 25);
                g2.drawLine(x0 + width / 2, y0 + vertDist - 15, x0 + width / 2, y0 + vertDist - 25);
                g2.drawLine(x0 + width / 2 + D1 / 2, y0 + vertDist - 15, x0 + width / 2 + D1 / 2, y0 + vertDist - 25);
                // Razdalja med tlačnima tapoma
                //PRVA KOTA
                xKota1 = x0 + width / 2 - D1;
                yKota1 = y0 + vertDist - 20;
                p = drawHorArrow(xKota1, yKota1, 1);
                g2.fillPolygon(p);
                xKota2 = x0 + width / 2;
                yKota2 = y0 + vertDist - 20;
                p = drawHorArrow(xKota2, yKota2, -1);
                g2.fillPolygon(p);
                text1=d1Text;
                lenghtText1 = fm.stringWidth(text1);
                // Centres the label between the two arrowheads, 4 px above the dimension line.
                g2.drawString(text1, (xKota1 + xKota2 - lenghtText1) / 2, yKota1 - 4);
                //DRUGA KOTA
                xKota1 = x0 + width / 2;
                yKota1 = y0 + vertDist - 20;
                p = drawHorArrow(xKota1, yKota1, 1);
                g2.fillPolygon(p);
                xKota2 = x0 + width / 2 + D1/2;
                yKota2 = y0 + vertDist - 20;
                p = drawHorArrow(xKota2, yKota2, -1);
                g2.fillPolygon(p);
                // The second span is labelled with the d1 text plus " / 2" instead of a computed
                // number.
                text2 = d1Text +" / 2";
                lenghtText2 = fm.stringWidth(text2);
                g2.drawString(text2, (xKota1 + xKota2 - lenghtText2) / 2, yKota1 - 4);                
                break;
            case 3: // Flange taps
                g2.setColor(prikljColor);
                // Flange taps are placed a fixed width / 5 (144 px) on either side of the plate,
                // independent of D1.
                g2.fillRect(x0 + width / 2 - width / 5 - 5, y0 + vertDist - 15, 10, 15);
                g2.drawString("P1", x0 + width / 2 - width / 5 - 5 - 15, y0 + 15);
                g2.setColor(backColor);
                g2.fillRect(x0 + width / 2 - width / 5 - 3, y0 + vertDist - 15, 6, 15);
                g2.setColor(prikljColor);
                g2.fillRect(x0 + width / 2 + width / 5 - 5, y0 + vertDist - 15, 10, 15);
                g2.drawString("P2", x0 + width / 2 + width / 5 - 5 + 10, y0 + 15);
                g2.setColor(backColor);
                g2.fillRect(x0 + width / 2 + width / 5 - 3, y0 + vertDist - 15, 6, 15);
                // Izrisi kote
                g2.setColor(kotColor);
                g2.drawLine(x0 + width / 2 - width / 5, y0 + vertDist - 20, x0 + width / 2 - 2, y0 + vertDist - 20);
                g2.drawLine(x0 + width / 2 - 2, y0 + vertDist - 20, x0 + width / 2 + width / 5, y0 + vertDist - 20);
                // Odmiki
                g2.drawLine(x0 + width / 2 - width / 5, y0 + vertDist - 15, x0 + width / 2 - width / 5, y0 + vertDist - 25);
                g2.drawLine(x0 + width / 2, y0 + vertDist - 15, x0 + width / 2, y0 + vertDist - 25);
                g2.drawLine(x0 + width / 2 + width / 5, y0 + vertDist - 15, x0 + width / 2 + width / 5, y0 + vertDist - 25);
                // Razdalja med tlačnima tapoma
                //PRVA KOTA
                xKota1 = x0 + width / 2 - width / 5;
                yKota1 = y0 + vertDist - 20;
                p = drawHorArrow(xKota1, yKota1, 1);
                g2.fillPolygon(p);
                xKota2 = x0 + width / 2;
                yKota2 = y0 + vertDist - 20;
                p = drawHorArrow(xKota2, yKota2, -1);
                g2.fillPolygon(p);
                text1="1\"";
                // The label width is taken as a fixed 5 px rather than measured, which only
                // approximately centres the 1" text.
                lenghtText1 = 5;
                g2.drawString(text1, (xKota1 + xKota2 - lenghtText1) / 2, yKota1 - 4);
                //DRUGA KOTA
                xKota1 = x0 + width / 2;
                yKota1 = y0 + vertDist - 20;
                p = drawHorArrow(xKota1, yKota1, 1);
                g2.fillPolygon(p);
                xKota2 = x0 + width / 2 + width / 5;
                yKota2 = y0 + vertDist - 20;
                p = drawHorArrow(xKota2, yKota2, -1);
                g2.fillPolygon(p);
                text2 = "1\"";
                lenghtText2 = 5;
                g2.drawString(text2, (xKota1 + xKota2 - lenghtText2) / 2, yKota1 - 4);                
                break;

        }
        g2.setColor(labelColor);
        // The caption is drawn last, in the look-and-feel label colour, at the top-left corner.
        g2.drawString("P1, P2 are connecting taps", 10, 15);

    }

    /**
     * Returns a triangle with its tip at (xKota, yKota) and a 6 px base placed 12 px away along x;
     * i = 1 puts the base to the right so the head points left, and i = -1 reverses it.
     */
    private Polygon drawHorArrow(int xKota, int yKota, int i) {
        final int arrowWidth = 6;
        final int arrowHeight = 12;
        int[] x = new int[3];
        x[0] = xKota;
        x[1] = x[0] + i * arrowHeight;
        x[2] = x[0] + i * arrowHeight;
        int[] y = new int[3];
        y[0] = yKota;
        y[1] = y[0] + arrowWidth / 2;
        y[2] = y[0] - arrowWidth / 2;
        return new Polygon(x, y, 3);
    }

    /**
     * Same triangle turned vertical: i = 1 puts the base 12 px below the tip so the head points
     * up, and i = -1 points it down.
     */
    private Polygon drawVertArrow(int xKota, int yKota, int i) {
        final int arrowWidth = 6;
        final int arrowHeight = 12;
        int[] x = new int[3];
        x[0] = xKota;
        x[1] = x[0] - arrowWidth / 2;
        x[2] = x[0] + arrowWidth / 2;
        int[] y = new int[3];
        y[0] = yKota;
        y[1] = y[0] + i * arrowHeight;
        y[2] = y[0] + i * arrowHeight;
        return new Polygon(x, y, 3);
    }
}
