/*
 * Paints a fixed 200 by 100 pixel schematic on a black background. It shows a white body with
 * rounded ends, two short stubs labelled T1 and T2 with vertical arrows, a G label, and a
 * horizontal arrow labelled P whose colour and direction depend on isHeater. All coordinates are
 * hard-coded, so getMinimumSize and getPreferredSize both report the same fixed size to layout
 * managers.
 */
package com.quarovio.panels;

import com.quarovio.components.UiStyle;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Polygon;

public class HeaterCanvas extends Canvas {
	private static final long serialVersionUID = 1L;
	/**
	 * Reused by paint for each arrow triangle. It holds only the last triangle drawn and has no
	 * meaning outside paint.
	 */
	Polygon p;
	/**
	 * Read on every paint. Changing it does not repaint by itself, so a repaint call must follow.
	 */
	public boolean isHeater = true;
	private Dimension size = new Dimension(200,100);

    public HeaterCanvas(Container highestContainer) {
        repaint();
    }

    @Override
    public Dimension getPreferredSize() {
        return getMinimumSize();
    }

    @Override
    public synchronized Dimension getMinimumSize() {
        return size;
    }

    @Override
    public void paint(Graphics g) {
        Color backColor = new Color(0, 0, 0);
        g.setColor(backColor);
        g.fillRect(0, 0, 200,100 );

        g.setColor(Color.white);

        g.drawRect(50, 30, 100, 40);
        // The arcs from 90 degrees and from 270 degrees, each spanning 180 degrees, close the left
        // and right ends of the rectangle as half ellipses 24 pixels wide.
        g.drawArc(38, 30, 24, 40, 90, 180);
        g.drawArc(138, 30, 24, 40, 270, 180);

        g.fillRect(60, 70, 7, 10);
        g.fillRect(57, 80, 13, 3);

        g.fillRect(135, 20, 7, 10);
        g.fillRect(132, 17, 13, 3);

        int xKota1 = 63;
        int yKota1 = 85;

        p = drawVertArrow(xKota1, yKota1, 1);

        g.drawLine(63, 85, 63, 95);
        g.fillPolygon(p);

        int xKota2 = 138;
        int yKota2 = 2;

        p = drawVertArrow(xKota2, yKota2, 1);

        g.drawLine(138, 15, 138, 5);
        g.fillPolygon(p);

        g.setFont(UiStyle.fontM());

        g.drawString("T1", 40, 85);
        g.drawString("T2", 115, 10);

        g.setFont(UiStyle.fontM());

        g.drawString("G", 70, 95);

        // For a heater the arrow is red, with a line from x 170 to 190 and the tip at x 170
        // pointing left toward the body. Otherwise it is blue, with the tip at x 190 pointing
        // right, away from the body.
        if(isHeater){
            g.setColor(Color.red);
            g.drawLine( 170, 50, 190, 50);
            p = drawHorArrow(170, 50, 1);
            g.fillPolygon(p);
        }else{
            g.setColor(Color.blue);
            g.drawLine(170, 50, 180, 50);
             p = drawHorArrow(190, 50, -1);
             g.fillPolygon(p);
        }

        g.setFont(UiStyle.fontM());

        g.drawString("P", 180, 45);

        g.setColor(Color.black);
        g.setFont(UiStyle.fontM());

        g.drawString("http://www.vendor.example", 2,118);


    }
    /**
     * Builds a triangle with its tip at the given point and a 4-pixel base 6 pixels away in the
     * direction of i. With i = 1 and tip (63, 85), the base runs from (61, 91) to (65, 91), so the
     * arrow points up.
     */
    private Polygon drawVertArrow(int xKota, int yKota, int i) {

        int[] x = new int[3];

        x[0] = xKota;
        x[1] = x[0] - 2;
        x[2] = x[0] + 2;

        int[] y = new int[3];

        y[0] = yKota;
        y[1] = y[0] + i * 6;
        y[2] = y[0] + i * 6;

        return new Polygon(x, y, 3);

    }

    /**
     * Puts the tip at the given point and a 6-pixel-high base 12 times i pixels along x. With i =
     * 1 at (170, 50), the base corners are (182, 53) and (182, 47), so the arrow points left.
     */
    private Polygon drawHorArrow(int xKota, int yKota, int i) {

        int[] x = new int[3];

        x[0] = xKota;
        x[1] = x[0] + i * 12;
        x[2] = x[0] + i * 12;

        int[] y = new int[3];

        y[0] = yKota;
        y[1] = y[0] + 3;
        y[2] = y[0] - 3;

        return new Polygon(x, y, 3);

    }
}
