/*
 * Builds a Swing panel for a 180° return bend: the user picks a nominal pipe size, and the panel
 * turns that size's friction factor into a loss K-factor. It then forwards the K-factor, with a
 * text description, to an embedded PFC_KFactorCounter. Both FisVal inputers register this panel as
 * their observer, so every input change runs notifyObserver, which calculates first and then
 * updates the counter. Adding, removing and clearing resistances, and registering listeners, are
 * all handed to the counter or its controller. The constructor places a framed image on the west,
 * the inputs in the centre and the counter on the east, then seeds the starting values.
 */
package com.quarovio.panels.KFactors;

import com.quarovio.components.PFC_KFactorCounter;
import com.quarovio.controllers.K_FactorCounterController;
import com.quarovio.entities.K_Resistance;
import com.quarovio.interfaces.InputerObserver;
import com.quarovio.interfaces.KResistancePanel;
import com.quarovio.interfaces.K_FactorListener;
import com.quarovio.interfaces.K_TableListener;
import com.quarovio.matter.FisVal;
import com.quarovio.streamCalculations.FrictionFactor;
import com.quarovio.streamCalculations.KFactor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * K-factor panel of return bend i.e. 180° bend.
 */
public class KFactorReturnBend extends JPanel implements InputerObserver,
		KResistancePanel {
	private static final long serialVersionUID = 1L;
	private static final int DC = 0; // Pipe nominal size

	private static final int KC = 1; // Loss K-FACTOR

	/**
	 * Sizes fv and bounds both the observer and the layout loops, so every index constant must
	 * stay below it.
	 */
	private static final int TOTALNUMBEROFVALUES = 2; // DO NOT CHANGE THIS
														// NUMBER
	private FisVal[] fv = new FisVal[TOTALNUMBEROFVALUES]; // Pipe size and
															// K-factor
	private final String name = "return bend"; // Name is used to put the
												// description to the counted
												// k-factor list
	public PFC_KFactorCounter kfc;

	/**
	 * Constructor
	 */
	public KFactorReturnBend() {

		// Labels for the pipe-size selector; calculate passes the selector's current selection to
		// FrictionFactor.frictionFactorByIndex, so list positions must line up with that lookup.
		String[] NominalPipeSize = { "⅛\" NPS6", "¼\" NPS8", "⅜\" NPS10",
				"½\" NPS15", "¾\" NPS20", "1\" NPS25", "1¼\" NPS32", "1½\" NPS40",
				"2\" NPS50", "2½\" NPS65", "3\" NPS80", "4\" NPS100", "5\" NPS125",
				"6\" NPS150", "8\" NPS200", "10\" NPS250", "12\" NPS300",
				"14\" NPS350", "16\" NPS400", "18\" NPS450", "20\" NPS500",
				"22\" NPS550", "24\" NPS600" };

		fv[DC] = new FisVal("nominal pipe size", "<html>D", NominalPipeSize, 5);
		fv[KC] = new FisVal("K-factor", "<html>K", false, 4, 0);
		// Registering this panel on every inputer is what makes each edit reach notifyObserver.
		for (int i = 0; i < TOTALNUMBEROFVALUES; i++) {
			fv[i].getInputer().addObserver(this);
		}

		JPanel paneInput = new JPanel();
		// The grid has four rows whatever the number of inputers added, so with two inputers the
		// lower two rows stay empty.
		paneInput.setLayout(new GridLayout(4, 1));

		for (int i = 0; i < TOTALNUMBEROFVALUES; i++) {
			paneInput.add(fv[i].getInputer());
		}

		ClassLoader loader = getClass().getClassLoader();
		ImageIcon image1 = new ImageIcon(KFactorReturnBend.class.getResource("return_bend.jpg"));
		int borderWidth = 1, spaceAroundIcon = 2;
		Color borderColor = Color.BLACK;
		int type = BufferedImage.TYPE_INT_ARGB;
		// The canvas grows by 2 × (border + gap) = 6 pixels in each direction; for example a
		// 100×80 icon gives a 106×86 image, with the picture drawn at (3,3).
		BufferedImage bi = new BufferedImage(
				image1.getIconWidth() + (2 * borderWidth + 2 * spaceAroundIcon),
				image1.getIconHeight() + (2 * borderWidth + 2 * spaceAroundIcon), type);
		Graphics2D g = bi.createGraphics();
		g.setColor(borderColor);
		g.drawImage(image1.getImage(), borderWidth + spaceAroundIcon,
				borderWidth + spaceAroundIcon, null);
		// Drawn after the picture, so the one-pixel outline lies on the canvas edge; the minus one
		// keeps the rectangle inside the image bounds.
		g.drawRect(0, 0, bi.getWidth() - 1, bi.getHeight() - 1);
		g.dispose();
		JLabel lblImage = new JLabel(new ImageIcon(bi));
		lblImage.setPreferredSize(new Dimension(180, 150));
		JPanel paneImage = new JPanel();
		paneImage.setPreferredSize(new Dimension(180, 150));
		paneImage.add(lblImage);

		// The same K_Type is passed again in updateCounter, so both places must change together.
		kfc = new PFC_KFactorCounter(K_Resistance.K_Type.RETURN_BEND); // Counts all K-values

		JPanel paneTop = new JPanel();
		paneTop.setLayout(new BorderLayout());
		paneTop.setBorder(BorderFactory.createTitledBorder("return bend")); // Title
		paneTop.add(BorderLayout.WEST, paneImage);
		paneTop.add(BorderLayout.CENTER, paneInput);
		paneTop.add(BorderLayout.EAST, kfc);

		this.add(paneTop);

		// Runs last because it writes into fv and selects a list entry, which needs the inputers
		// and the counter to exist.
		startValues();

	}

	@Override
	public List<K_Resistance> getAllResistances() {
		// Goes through the static controller method, not through kfc.getController().
		return K_FactorCounterController.getAllResistances();
	}

	@Override
	public void notifyObserver() {

		// Order matters: updateCounter reads fv[KC], which calculate has just written, so swapping
		// the calls would send the previous K-factor.
		calculate();
		updateCounter();

	}

	/*
	 * 
	 * Sends the description and the K-factor to the counter
	 */
	private void updateCounter() {

		// Appends the selected pipe size so each counter entry shows the size it was computed for.
		String sufix = " " + fv[DC].getInputer().getItemValue();

		kfc.update(name + sufix, fv[KC].getValue(), K_Resistance.K_Type.RETURN_BEND);

	}

	/*
	 * 
	 * Calculates K-factor
	 */
	private void calculate() {

		float ft = FrictionFactor.frictionFactorByIndex(fv[DC]
				.getInputer().getSelectedItem());

		// Worked example: a friction factor of 0.02 gives K = 50 × 0.02 = 1.0.
		float K = 50 * ft; // Return bend (180°, close pattern): K = 50 fT

		fv[KC].setValue(String.valueOf(K));

	}

	private void startValues() {

		// Index 5 is the sixth entry of the size list, 1" NPS25.
		fv[DC].setValue("100");
		fv[KC].setValue("1");
		fv[DC].getInputer().setSelected(5);

	}

	/**
	 * add, remove and addListener reach the counter's controller, while removeAllResistances calls
	 * the counter itself.
	 */
	public void add(K_Resistance k) {
		kfc.getController().add(k);
	}

	public void remove(K_Resistance k) {
		kfc.getController().remove(k);
	}

	public void removeAllResistances() {
		kfc.clearResistances();
	}

	public void addListener(K_FactorListener listener, K_TableListener tableListener) {
		kfc.getController().addListener(listener);
		kfc.getController().addTableListener(tableListener);
	}

}
