/*
 * Builds the Swing panel shared by the valve K-factor screens. It creates the FisVal inputs a
 * valve needs and lays them out beside the bordered valve image and a PFC_KFactorCounter. Whenever
 * an input reports a change, updateValues refills D2 from the pipe table and copies the angle or
 * flow position into valve, then the subclass's calculate and updateCounter run. The add, remove
 * and listener methods delegate to the counter's controller.
 */
package com.quarovio.panels.KFactors;

import com.quarovio.components.PFC_KFactorCounter;
import com.quarovio.controllers.K_FactorCounterController;
import com.quarovio.entities.K_Resistance;
import com.quarovio.entities.Valve;
import com.quarovio.equipment.Pipe;
import com.quarovio.interfaces.InputerObserver;
import com.quarovio.interfaces.KResistancePanel;
import com.quarovio.interfaces.K_FactorListener;
import com.quarovio.interfaces.K_TableListener;
import com.quarovio.matter.FisVal;
import com.quarovio.tools.AllUnits;
import com.quarovio.tools.Unit;
import com.quarovio.xml.TablePipesXML;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public abstract class ValvePanel extends JPanel implements InputerObserver,
		KResistancePanel, FocusListener {
	private static final long serialVersionUID = 1L;
	/**
	 * Slots in fv; a slot holds a value only when the constructor creates it. D1 and BE are null
	 * for tilting valves, AN is filled only in the seven-slot layout, and AL only in the
	 * eight-slot ones.
	 */
	protected static final int DC = 0;
	protected static final int SC = 1;
	protected static final int D2 = 2;
	protected static final int D1 = 3;
	protected static final int BE = 4;
	protected static final int K2 = 5;
	protected static final int AN = 6;
	protected static final int AL = 7;
	/**
	 * Static, so each new panel overwrites it; it only sizes fv during construction.
	 */
	private static int TOTALNUMBEROFVALUES;
	protected FisVal[] fv;
	protected Valve valve;
	public PFC_KFactorCounter kfc;

	/**
	 * Loaded for each panel before the constructor body runs; findSelectedPipe searches it in list
	 * order.
	 */
	private List<Pipe> pipes = new TablePipesXML().readXML("apipipes.xml");

	public ValvePanel(Valve valve) {
		this.valve = valve;

		// Labels for the NPS selector; findSelectedPipe accepts a pipe when its NPS string is a
		// substring of the chosen label.
		String[] NominalPipeSize = { "1/2\" NPS15", "3/4\" NPS20",
				"1\" NPS25", " 1 1/4\" NPS32", "1 1/2\" NPS40", "2\" NPS50",
				"2 1/2\" NPS65", "3\" NPS80", "4\" NPS100", "5\" NPS125",
				"6\" NPS150", "8\" NPS200", "10\" NPS250", "12\" NPS300",
				"14\" NPS350", "16\" NPS400", "18\" NPS450", "20\" NPS500",
				"22\" NPS550", "24\" NPS600" };
		String[] schedule = { "STD", "XS", "XXS" };
		String[] alfa = { "5", "15" };
		String[] run = { "through run", "through branch" };
		String[] sTemp = new String[7];
		Unit[] uTemp = new Unit[20];
		sTemp[0] = "xs";
		sTemp[1] = "s";

		uTemp = AllUnits.getDiameter(sTemp, 2);
		// Four layouts. Tilting valves get 8 slots with AL as the angle list. Other valves get D1
		// and BE, plus, with an orifice, AL as the flow-position list for a three-way valve (8
		// slots) or AN as the bore angle otherwise (7). Without an orifice there are 6 slots.
		if (!valve.isTilting()) {
			if (valve.hasOrifice()) {
				if (valve.getType() == K_Resistance.K_Type.THREE_WAY) {
					TOTALNUMBEROFVALUES = 8;
					fv = new FisVal[TOTALNUMBEROFVALUES];
					fv[AL] = new FisVal("position", "<html>Flow", run, 5);
					fv[AL].getInputer().addObserver(this);
				} else {
					TOTALNUMBEROFVALUES = 7;
					fv = new FisVal[TOTALNUMBEROFVALUES];
					fv[AN] = new FisVal("bore reduction angle", "<html>\u03b1 \u00b0",
							true, 2, 0);
					fv[AN].getInputer().addObserver(this);
				}
			} else {
				TOTALNUMBEROFVALUES = 6;
				fv = new FisVal[TOTALNUMBEROFVALUES];
			}
			fv[D1] = new FisVal("reduced bore diameter", "<html>D<sub>1</sub>", true,
					1, 1, uTemp);
			fv[D1].getInputer().setUnit(1);
			fv[D1].getInputer().addObserver(this);
			fv[BE] = new FisVal("diameter ratio", "<html>\u03b2",
					false, 4, 0);
			fv[BE].getInputer().addObserver(this);
		} else {
			TOTALNUMBEROFVALUES = 8;
			fv = new FisVal[TOTALNUMBEROFVALUES];
			fv[AL] = new FisVal("angle", "<html>\u03b1 \u00b0", alfa, 5);
			fv[AL].getInputer().addObserver(this);
		}

		fv[DC] = new FisVal("nominal valve diameter", "<html>NPS",
				NominalPipeSize, 5);
		fv[SC] = new FisVal("schedule", "<html>SCH", schedule,
				5);
		fv[D2] = new FisVal("full pipe diameter", "<html>D<sub>2</sub>", true,
				3, 1, uTemp);
		fv[K2] = new FisVal("K-factor based on internal pipe diameter", "<html>K<sub>2</sub>",
				false, 4, 0);
		fv[D2].getInputer().setUnit(1);

		fv[DC].getInputer().addObserver(this);
		fv[SC].getInputer().addObserver(this);
		fv[D2].getInputer().addObserver(this);
		fv[K2].getInputer().addObserver(this);

		// -------------CREATE PANEL------------------
		getClass().getClassLoader();
		ImageIcon imageIcon = new ImageIcon(ValvePanel.class.getResource(
				valve.getImage()));
		int borderWidth = 1;
		int spaceAroundIcon = 2;
		Color borderColor = Color.BLACK;

		// The canvas grows by 2·(1+2) = 6 pixels each way, so a 200×150 image becomes 206×156,
		// drawn at (3,3) inside a 1-pixel frame on the outer edge.
		BufferedImage bi = new BufferedImage(imageIcon.getIconWidth()
				+ (2 * borderWidth + 2 * spaceAroundIcon),
				imageIcon.getIconHeight() + (2 * borderWidth + 2
						* spaceAroundIcon),
				BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = bi.createGraphics();
		g.setColor(borderColor);
		g.drawImage(imageIcon.getImage(), borderWidth + spaceAroundIcon,
				borderWidth + spaceAroundIcon, null);
		g.drawRect(0, 0, bi.getWidth() - 1, bi.getHeight() - 1);
		g.dispose();

		Dimension dim = new Dimension();
		Dimension dim1 = new Dimension();
		dim.setSize(380, 250);
		dim1.setSize(380, 290);
		JLabel lblImage = new JLabel(new ImageIcon(bi));
		JPanel paneImage = new JPanel();
		// The foot poppet image gets 290 pixels of height instead of 250.
		if (valve.getType() == K_Resistance.K_Type.FOOT_POPPET_VALVE) {
			lblImage.setPreferredSize(dim1);
			paneImage.setPreferredSize(dim1);
		} else {
			lblImage.setPreferredSize(dim);
			paneImage.setPreferredSize(dim);
		}
		paneImage.add(lblImage);

		JPanel paneInputs = new JPanel();
		// One grid row per slot of fv; the inputs below fill it top to bottom in the order they
		// are added.
		paneInputs.setLayout(new GridLayout(fv.length, 1));
		paneInputs.add(fv[DC].getInputer());
		paneInputs.add(fv[SC].getInputer());
		paneInputs.add(fv[D2].getInputer());
		// Input order: DC, SC, D2, then D1 and BE for non-tilting valves with an orifice, AN for
		// reduced-bore valves, AL for tilting or three-way valves, and K2 last. fv[AN] exists only
		// in the seven-slot layout, so isReducedBore must be true only there.
		if (!valve.isTilting())// common valve window
			if (valve.hasOrifice()) {
				paneInputs.add(fv[D1].getInputer());
				paneInputs.add(fv[BE].getInputer());
			}
		if (valve.isReducedBore())
			paneInputs.add(fv[AN].getInputer());
		if (valve.isTilting())
			paneInputs.add(fv[AL].getInputer());
		if (valve.getType() == K_Resistance.K_Type.THREE_WAY)
			paneInputs.add(fv[AL].getInputer());
		paneInputs.add(fv[K2].getInputer());// result

		JPanel paneCenter = new JPanel(new BorderLayout());
		paneCenter.add(paneInputs, BorderLayout.NORTH);

		kfc = new PFC_KFactorCounter(valve.getType());

		// ------------------Panel with all
		// components-----------------------------------------------
		JPanel paneTop = new JPanel();
		paneTop.setLayout(new BorderLayout());
		paneTop.setBorder(BorderFactory.createTitledBorder(valve.getName()));
		paneTop.add(BorderLayout.WEST, paneImage);
		paneTop.add(BorderLayout.CENTER, paneCenter);
		paneTop.add(BorderLayout.EAST, kfc);
		add(paneTop); // current panel
		// ------------------------------------------------------------------------------------

		startValues();
		// startValues and calculate run here from the base constructor, before subclass field
		// initialisers and constructor bodies. updateCounter stages the start value for Add.
		startCalculation();
		updateCounter();
	}

	public Valve getValve() {
		return valve;
	}

	/**
	 * Klass interface Resistance panel
	 * for access to K-controller in main dialog GUI
	 */
	@Override
	public List<K_Resistance> getAllResistances() {
		// Calls the static controller method rather than going through this panel's kfc.
		return K_FactorCounterController.getAllResistances();
	}

	// compute observer
	@Override
	public void notifyObserver() {
		// updateValues must run first so that calculate sees the new D2 and the angle or flow
		// position already stored in valve.
		updateValues();
		startCalculation();
		updateCounter();
	}

	private void updateValues() {
		// set start values
		Pipe pipe = findSelectedPipe();
		// Without a matching pipe only the dialog appears; D2 keeps its old value and
		// notifyObserver still runs the calculation.
		if (pipe != null)
			fv[ValvePanel.D2].setValueFromSI(String.valueOf(pipe.getID()));
		else
			JOptionPane.showMessageDialog(this, "This pipe schedule is not available for selected pipe size");
		// additional value for tilting
		if (valve.isTilting())
			valve.setAlfa((int) fv[AL].getInputer().getSelectedValue());
		else if (valve.getType() == K_Resistance.K_Type.THREE_WAY)
			valve.setFlowDirection(fv[AL].getInputer().getSelectedItem());

	}

	/**
	 * Matches by substring on the NPS label. The first pipe matching both size and schedule wins.
	 * Otherwise null is returned.
	 */
	private Pipe findSelectedPipe() {
		String nps = fv[ValvePanel.DC].getInputer().getSelectedString();
		String sch = fv[ValvePanel.SC].getInputer().getSelectedString();
		Pipe selectedPipe = null;
		for (Pipe p : pipes) {
			if (nps.contains(p.getNPS())) {
				// The schedule must equal the pipe's exactly, e.g. "XS" matches but "xs" does not.
				if (sch.equals(p.getSCH())) {
					selectedPipe = p;
					return p;
				}
			}
		}
		return selectedPipe;
	}

	/**
	 * Main method for first start of the solver, solve the main equation of the method
	 */
	public final void startCalculation() {
		// testInput returns true, so calculate runs on every call.
		if (testInput())
			calculate();
	}

	// table data
	protected abstract void updateCounter();

	// main equation
	protected abstract void calculate();

	// get start values for calculation
	protected abstract void startValues();

	/**
	 * Maps a velocity argument to a value for this valve type: the three-way panel returns 0 and
	 * the tilting disc panel returns c·√velocity.
	 */
	protected abstract float minimumVelocity(float velocity);

	private boolean testInput() {
		return true;
	}

	// these methods only for control by panel management method by observer
	// it is not direct control
	public void add(K_Resistance k) {
		// These forward to the counter component kfc or its controller; the panel keeps no list of
		// its own.
		kfc.getController().add(k);
	}

	public void remove(K_Resistance k) {
		kfc.getController().remove(k);
	}

	public void removeAllResistances() {
		kfc.clearResistances();
	}

	public void addListener(K_FactorListener listener,
							K_TableListener tableListener) {
		kfc.getController().addListener(listener);
		kfc.getController().addTableListener(tableListener);
	}

	@Override
	public void focusGained(FocusEvent e) {
	}

	@Override
	public void focusLost(FocusEvent e) {
		// Losing focus triggers the same refresh as an input change: updateValues, calculate, then
		// updateCounter.
		notifyObserver();

	}
}
