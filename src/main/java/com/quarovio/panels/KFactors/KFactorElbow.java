/*
 * Computes the loss coefficient of 90 degree elbows and bends from a pipe-size choice, a
 * radius-to-diameter choice and a bend count, and shows it beside a picture and a K-factor
 * counter. A change in any of the three inputs calls notifyObserver, which runs calculate and then
 * sends the K value in fv[KC] to the counter. calculate gets a friction factor for the chosen pipe
 * size, turns it into the loss of one bend for the chosen R/D, then adjusts that loss for the
 * number of bends. Resistance add, remove, clear and listener calls are passed on to the counter's
 * controller.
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

public class KFactorElbow extends JPanel implements InputerObserver, KResistancePanel{

	private static final long serialVersionUID = 1L;

	/**
	 * RC and DC are list choices, NC is a typed number and KC is the read-only result shown in the
	 * input panel.
	 */
	private static final int RC = 0;
	private static final int DC = 1;
	private static final int NC = 2;
	private static final int KC = 3;
	private static final int TOTALNUMBEROFVALUES = 4; 

	private FisVal[] fv = new FisVal[TOTALNUMBEROFVALUES];
	private final String name = "90 deg elbow and pipe bend";
	
	public PFC_KFactorCounter kfc;

	public KFactorElbow(){

		// 12 R/D ratios and 23 nominal pipe sizes are offered.
		String[] RadiusDiameter = {"1", "1.5", "2", "3","4","6","8","10","12","14","16","20"};
		String[] NominalPipeSize = {"\u215b\" NPS6","\u00BC\" NPS8","\u215C\" NPS10","\u00BD\" NPS15","\u00BE\" NPS20","1\" NPS25"
				,"1\u00BC\" NPS32","1\u00BD\" NPS40","2\" NPS50","2\u00BD\" NPS65"
				,"3\" NPS80","4\" NPS100","5\" NPS125","6\" NPS150","8\" NPS200"
				,"10\" NPS250","12\" NPS300","14\" NPS350","16\" NPS400","18\" NPS450"
				,"20\" NPS500","22\" NPS550","24\" NPS600"};

		fv[RC] = new FisVal("radius/diameter ratio", "<html>R/D", RadiusDiameter,5);
		fv[DC] = new FisVal("nominal pipe size", "<html>D", NominalPipeSize,5);
		fv[NC] = new FisVal("number of 90 deg bends","<html>n",true,2,0);
		fv[KC] = new FisVal("K-factor", "<html>K", false, 4,0);

		// KC is not observed because only calculate writes it.
		fv[RC].getInputer().addObserver(this);
		fv[NC].getInputer().addObserver(this);
		fv[DC].getInputer().addObserver(this);
		
		//*******************************************************************
		//input panel for k-factor
		JPanel paneInput = new JPanel();
		paneInput.setLayout(new GridLayout(4,1));
		paneInput.add(fv[DC].getInputer());
		paneInput.add(fv[RC].getInputer());
		paneInput.add(fv[NC].getInputer());
		paneInput.add(fv[KC].getInputer());
		
		//*******************************************************************
		//accompanying image to panel - create an image with borders
		ImageIcon imageIcon = new ImageIcon(KFactorElbow.class.getResource("elbow.jpg"));

		int borderWidth = 1;
		int spaceAroundIcon = 2;
		Color borderColor = Color.BLACK;

		BufferedImage bi = new BufferedImage(						
				imageIcon.getIconWidth()+2*borderWidth+2*spaceAroundIcon,
				imageIcon.getIconHeight()+2*borderWidth+2*spaceAroundIcon,
				BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = bi.createGraphics();
		g.setColor(borderColor);
		g.drawImage(imageIcon.getImage(),borderWidth+spaceAroundIcon,borderWidth+spaceAroundIcon,null);
		g.drawRect(0, 0, bi.getWidth()-1, bi.getHeight()-1);
		g.dispose();
		JLabel lblImage = new JLabel(new ImageIcon(bi));
		lblImage.setPreferredSize(new Dimension(150,150));
		JPanel paneImage = new JPanel();
		paneImage.setPreferredSize(new Dimension(150,150));
		paneImage.add(lblImage);
		
		//*******************************************************************
		//adds k-factor counter
		kfc = new PFC_KFactorCounter(K_Resistance.K_Type.ELBOW);

		//*******************************************************************
		//packs both panes into one and adds them to this main pane
		JPanel paneTop = new JPanel();
		paneTop.setLayout(new BorderLayout());
		paneTop.setBorder(BorderFactory.createTitledBorder("90 deg elbow and pipe bend"));
		
		paneTop.add(BorderLayout.WEST,paneImage);
		paneTop.add(BorderLayout.CENTER,paneInput);
		paneTop.add(BorderLayout.EAST, kfc);
		
		add(paneTop);

		// Only start values are set here, so KC shows 1.5 and the counter is not updated until the
		// first input change.
		startValues();
	}
	
	@Override
	public List<K_Resistance> getAllResistances() {
		return K_FactorCounterController.getAllResistances();
	}
	
	@Override
	public void notifyObserver(){
		// No validation step runs before calculate, unlike the contraction panel.
		calculate();
		updateCounter();
	}
	
	private void updateCounter(){
		// The label names the R/D and pipe size but not the bend count.
		String sufix = " R/D:" + fv[RC].getInputer().getItemValue()
				+"; "+ fv[DC].getInputer().getItemValue();
		kfc.update(name + sufix, fv[KC].getValue(), K_Resistance.K_Type.ELBOW);
	}
	
	public void calculate(){
		
		// The friction factor comes first because both later loss calls need it.
		float frictionFactor = FrictionFactor.frictionFactorByIndex(fv[DC].getInputer().getSelectedItem());
		float k = KFactor.fittingLossByType(fv[RC].getInputer().getSelectedItem() ,frictionFactor );
		float bends = fv[NC].getValue();
		
		// The one-bend K is passed in with the R/D value, the bend count and the friction factor,
		// and the result replaces it.
		k = KFactor.multiBendLossK(fv[RC].getInputer().getSelectedValue(), bends, frictionFactor, k);
				
		fv[KC].setValue(String.valueOf(k));
	}

	private void startValues(){
		fv[RC].setValue("150");
		fv[DC].setValue("100");
		fv[NC].setValue("1");
		fv[KC].setValue("1.5");
		// Index 1 selects "1.5" from the R/D list.
		fv[RC].getInputer().setSelected(1);
	}
	
	
	
	/**
	 * These methods act on the counter's controller, so they share its list of resistances and its
	 * listeners.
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
