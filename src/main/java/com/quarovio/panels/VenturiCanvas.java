package com.quarovio.panels;

import com.quarovio.components.PFC_Dimensioning;
import com.quarovio.components.UiStyle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Canvas for drawing Venturi's
 * 
 * 
 */
public class VenturiCanvas extends JPanel {

	private static final long serialVersionUID = 1L;

	private int horizontalMargin; // horizontal margins
	private int totalWidth; // personal width
	
	private int width; // actual width

	private int x0;// offset to center the widest point
	

	public int D1;// inlet diameter
	public int D2;//narrowest diameter

	
	private int D;// inlet diameter in Vertical units
	private int d;// narrowest diameter in Vertical units
	private int l2; // lenght of wider (outlet) slope in pixels
	private int L; // lenght of shorter(inlet) slope in pixels
	private int[] xOffset = new int[13];
	private int[] yOffset = new int[13];

	static final BasicStroke stroke = new BasicStroke(1.0f);
	static final BasicStroke bigStroke = new BasicStroke(2.0f);

	/**
	 * 25 on, 3 off, 3 on, 3 off gives a dash-dot centre line.
	 */
	float dashPattern[] = { 25.0f, 3.0f, 3.0f, 3.0f }; // osiowa
	public BasicStroke osa = new BasicStroke(1, BasicStroke.CAP_BUTT,
			BasicStroke.JOIN_BEVEL, 1, dashPattern, 0);


	private Color tubeColor; // for tubes
	
	private Color backColor; // for background
	private Color kotColor; // for kotiranje
	private Color labelColor;

	/**
	 * Constructor
	 */
	public VenturiCanvas(float d1, float d2) {
		
		totalWidth = 800;
		tubeColor = new Color(96, 165, 250);
		backColor = UIManager.getColor("Label.background");
		kotColor = new Color(239, 68, 68);
		labelColor = UIManager.getColor("Label.foreground");
		
		setBackground(backColor);
		
		horizontalMargin = 50;
		// With 800 and 50 this leaves 700 pixels for the drawing.
		width = totalWidth - 2 * horizontalMargin;
		D1 = (int) d1;
		D2 = (int) d2;
	}

	@Override
	public void paint(final Graphics g) {
		
    	// paint is overridden without calling super, so the background is cleared here. The fill
    	// uses the parent's size, so the canvas must have a parent.
    	g.setColor(UIManager.getColor("Label.background")); //repaint background
		g.fillRect(0, 0, this.getParent().getSize().width,
				this.getParent().getSize().height);
		
		int Lstv;// lenght of 10.5 degree slope
		int l2stv;// lenght of 7.5 degree slope
		int totalLenght;
		double razmera;// scale factor
		int horAxis;// horizontal axis

		// 0.0174533 converts degrees to radians. Slope length = radial step / tan(angle). With
		// D1=100 and D2=50 the step is 25, giving Lstv=134 and l2stv=189. The int division
		// truncates odd differences.
		Lstv = (int) ((D1 - D2) / 2 / Math.tan(10.5 * .017453292519943295));
		l2stv = (int) ((D1 - D2) / 2 / Math.tan(7.5 * .017453292519943295));

		// The scaled length is the inlet slope, the throat (drawn as long as D2), the outlet slope
		// and a 40 unit outlet. In the example 40+134+189+50=413, so razmera=700/413≈1.695, giving
		// D=169, d=84, L=227 and l2=320.
		totalLenght = 40 + Lstv + l2stv + D2;

		razmera = (double) width / totalLenght;

		D = (int) ((double) D1 * razmera);
		d = (int) ((double) D2 * razmera);
		L = (int) ((double) Lstv * razmera);
		l2 = (int) ((double) l2stv * razmera);
		// The upper outline sits 150 px from the top and the axis sits half the scaled diameter
		// below it.
		horAxis = D / 2 + 150;
		x0 = (this.getParent().getSize().width - width) / 2;

		// lets define the outline of Venturi
		xOffset[0] = 0;
		// The inlet straight is D/2+10 pixels long and lies outside the scaled length.
		xOffset[1] = D / 2 + 10;
		xOffset[2] = xOffset[1] + L;
		xOffset[3] = xOffset[2] + d;
		xOffset[4] = xOffset[3] + l2;
		xOffset[5] = xOffset[4] + 40;

		yOffset[0] = D / 2;
		yOffset[1] = D / 2;
		yOffset[2] = d / 2;
		yOffset[3] = d / 2;
		yOffset[4] = D / 2;
		yOffset[5] = D / 2;

		// add x-offset
		for (int i = 0; i < 6; i++) {
			xOffset[i] += x0;
		}

		// mirror
		for (int i = 0; i < 6; i++) {
			// Points 6 to 11 repeat the top points in reverse, so the polygon runs along the top
			// left to right, then back along the bottom. This must run before the flip below,
			// because it copies the unflipped radii.
			xOffset[i + 6] = xOffset[5 - i];
			yOffset[i + 6] = yOffset[5 - i] + horAxis;
		}

		// add y-offset
		for (int i = 0; i < 6; i++) {
			// Screen y grows downward, so the top outline is the axis minus the radius.
			yOffset[i] = -yOffset[i] + horAxis;
		}

		// close polygon
		xOffset[12] = xOffset[0];
		yOffset[12] = yOffset[0];

		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		// draw the Venturi
		g2.setColor(tubeColor);
		g2.setStroke(bigStroke);
		g2.drawPolygon(xOffset, yOffset, 13);

		// draw connecting lines
		g2.setColor(tubeColor);
		// Joins each top point i to its mirror 11-i, drawing a vertical line at every station.
		g2.drawLine(xOffset[0], yOffset[0], xOffset[11], yOffset[11]);
		g2.drawLine(xOffset[1], yOffset[1], xOffset[10], yOffset[10]);
		g2.drawLine(xOffset[2], yOffset[2], xOffset[9], yOffset[9]);
		g2.drawLine(xOffset[3], yOffset[3], xOffset[8], yOffset[8]);
		g2.drawLine(xOffset[4], yOffset[4], xOffset[7], yOffset[7]);
		g2.drawLine(xOffset[5], yOffset[5], xOffset[6], yOffset[6]);

		// draw axis:
		g2.setStroke(osa);
		g2.setColor(new Color(200, 200, 255));
		// The axis breaks just before the throat end, where the throat diameter dimension is drawn
		// at xOffset[3] - 7.
		g2.drawLine(xOffset[0] - 5, horAxis, xOffset[3] - 30, horAxis);
		g2.drawLine(xOffset[3], horAxis, xOffset[5] + 5, horAxis);

		// drawing pressure taps
		int xPrik1 = xOffset[1] - D / 2;
		int xPrik2 = (xOffset[2] + xOffset[3]) / 2;
		// Background-coloured squares cut gaps in the wall outline where the taps enter.
		g2.setColor(backColor); // repaint back

		g2.fillRect(xPrik1 - 2, yOffset[0] - 1, 4, 4);
		g2.fillRect(xPrik2 - 2, yOffset[2] - 1, 4, 4);
		g2.setColor(tubeColor);
		g2.drawLine(xPrik1 - 3, yOffset[0] - 7, xPrik1 - 3, yOffset[0]);
		g2.drawLine(xPrik1 + 3, yOffset[0] - 7, xPrik1 + 3, yOffset[0]);
		g2.drawLine(xPrik2 - 3, yOffset[2] - 7, xPrik2 - 3, yOffset[2]);
		g2.drawLine(xPrik2 + 3, yOffset[2] - 7, xPrik2 + 3, yOffset[2]);

		// labeling
		g2.setFont(UiStyle.fontS());
		g2.setStroke(stroke);
		g2.setPaint(kotColor);

		String s;
		PFC_Dimensioning dim = new PFC_Dimensioning();

		// 1-> diameter, now vertical
		s = String.valueOf("\u03A6 " + D1);
		dim.drawDimension(g2, xOffset[0], yOffset[11], yOffset[11] - yOffset[0], 1, s, 10);

		// radius of d1 pressure tap
		s = String.valueOf(D1 / 2.0F);
		dim.drawDimension(g2, xPrik1, yOffset[0], xOffset[1] - xPrik1, 0, s, 15);
		
		// 2-> diameter, now vertical
		s = String.valueOf("\u03A6 " + D2);
		dim.drawDimension(g2, xOffset[3] - 7, yOffset[8] - 1, yOffset[8] - yOffset[3] - 2,
				1, s, 0);
		
		// radius of d2 pressure tap
		s = String.valueOf(D2 / 2.0F);
		dim.drawDimension(g2, xPrik2, yOffset[2], xPrik2 - xOffset[2], 0, s,
				yOffset[2] - yOffset[0] + 15);
		
		// lenght of inlet slope
		s = String.valueOf((int) ((xOffset[2] - xOffset[1]) / razmera));
		dim.drawDimension(g2, xOffset[1], yOffset[10], xOffset[2] - xOffset[1], 0, s,
				-16);
		
		// lenght of d2
		s = String.valueOf(D2);
		dim.drawDimension(g2, xOffset[2], yOffset[8], xOffset[3] - xOffset[2], 0, s,
				-(yOffset[10] - yOffset[8] + 16));
		
	
		// lenght of outlet slope
		s = String.valueOf((int) ((xOffset[4] - xOffset[3]) / razmera));
		dim.drawDimension(g2, xOffset[3], yOffset[10], xOffset[4] - xOffset[3], 0, s,
				-16);


		g2.setColor(labelColor);
		g2.drawString("All dimensions are in [mm]", 10, 15);

	}
}
