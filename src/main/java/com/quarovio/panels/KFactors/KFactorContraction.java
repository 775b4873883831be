/*
 * Computes the loss coefficient of a pipe contraction from the angle and two diameters, and shows
 * it beside a picture and a K-factor counter. Editing a field, or leaving one of the three text
 * fields, calls notifyObserver, which validates the inputs, recalculates and then updates the
 * counter. calculate writes the ratio, K1 and K2 into the output FisVals and also into
 * paneK_Selector, whose selected value is what updateCounter sends to the counter. Resistance add,
 * remove, clear and listener calls are passed on to the counter's controller.
 */
package com.quarovio.panels.KFactors;

import com.quarovio.components.PFC_ComboSelector;
import com.quarovio.components.PFC_KFactorCounter;
import com.quarovio.controllers.K_FactorCounterController;
import com.quarovio.entities.K_Resistance;
import com.quarovio.interfaces.InputerObserver;
import com.quarovio.interfaces.KResistancePanel;
import com.quarovio.interfaces.K_FactorListener;
import com.quarovio.interfaces.K_TableListener;
import com.quarovio.matter.FisVal;
import com.quarovio.streamCalculations.KFactor;
import com.quarovio.tools.AllUnits;
import com.quarovio.tools.Unit;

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

public class KFactorContraction extends JPanel implements InputerObserver, FocusListener,KResistancePanel{

	
	private static final long serialVersionUID = 1L;

	/**
	 * Indices into fv: AN, D1 and D2 are the editable inputs and BC, K1 and K2 are outputs;
	 * testInput loops up to TOTALNUMBEROFVALUES, so it must equal the number of entries.
	 */
	private static final int AN = 0; 
	private static final int D1 = 1;
	private static final int D2 = 2; 
	private static final int BC = 3;
	private static final int K1 = 4; 
	private static final int K2 = 5; 	
	private static final int TOTALNUMBEROFVALUES = 6;
	
	private FisVal[] fv = new FisVal[TOTALNUMBEROFVALUES];

	private final String name = "pipe contraction";

	public PFC_KFactorCounter kfc;
	/**
	 * Holds the two K choices; calculate stores K1 at index 0 and K2 at index 1, and updateCounter
	 * relies on that order.
	 */
	private PFC_ComboSelector paneK_Selector = new PFC_ComboSelector(this,true);


	public KFactorContraction(){

		String[] sTemp = new String[7];
		Unit[] uTemp = new Unit[20];
		sTemp[0] = "xs";
		sTemp[1] = "s";
		uTemp = AllUnits.getDiameter(sTemp,2);

		fv[AN] = new FisVal("contraction angle","<html>\u03B1 \u00B0", true, 2,0);
		fv[D1] = new FisVal("smaller pipe diameter", "<html>D<sub>1</sub>",true, 1, 1, uTemp);
		fv[D2] = new FisVal("larger pipe diameter", "<html>D<sub>2</sub>",true, 1, 1, uTemp);
		fv[BC] = new FisVal("diameter ratio", "<html>D<sub>1</sub>/D<sub>2</sub>", false,4,0);
		fv[K1] = new FisVal("K-factor based on smaller diameter","<html>K<sub>1</sub>", false, 4,0);
		fv[K2] = new FisVal("K-factor based on larger diameter", "<html>K<sub>2</sub>", false, 4,0);

		// All six inputers notify this panel, while only the three editable text fields also get
		// the focus listener.
		fv[AN].getInputer().addObserver(this);
		fv[D1].getInputer().addObserver(this);
		fv[D2].getInputer().addObserver(this);
		fv[BC].getInputer().addObserver(this);
		fv[K1].getInputer().addObserver(this);
		fv[K2].getInputer().addObserver(this);

		fv[AN].getInputer().getTextField().addFocusListener(this);
		fv[D1].getInputer().getTextField().addFocusListener(this);
		fv[D2].getInputer().getTextField().addFocusListener(this);


		//*******************************************************************
		//input panel for k-factor
		JPanel paneInput = new JPanel();
		paneInput.setLayout(new GridLayout(4,1));
		paneInput.add(fv[AN].getInputer());
		paneInput.add(fv[D1].getInputer());
		paneInput.add(fv[D2].getInputer());
		paneInput.add(paneK_Selector);
		
		//*******************************************************************
		//accompanying image
		getClass().getClassLoader();
		ImageIcon imageIcon = new ImageIcon(KFactorContraction.class.getResource("contraction.jpg"));

		int borderWidth = 1;
		int spaceAroundIcon = 2;
		Color borderColor = Color.BLACK;

		// The bitmap is the icon plus a 1 px border and a 2 px gap on every side, so it is 6 px
		// wider and 6 px taller than the icon.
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
		lblImage.setPreferredSize(new Dimension(280,150));
		JPanel paneImage = new JPanel();
		paneImage.setPreferredSize(new Dimension(280,150));
		paneImage.add(lblImage);

		//*******************************************************************
		//adds k-factor counter
		kfc = new PFC_KFactorCounter(K_Resistance.K_Type.CONTRACTION);

		//*******************************************************************
		//packs both panes into one and adds them to this main pane
		JPanel paneTop = new JPanel();
		paneTop.setLayout(new BorderLayout());
		paneTop.setBorder(BorderFactory.createTitledBorder("sudden and gradual contraction"));
		paneTop.add(BorderLayout.WEST,paneImage);
		paneTop.add(BorderLayout.CENTER,paneInput);
		paneTop.add(BorderLayout.EAST, kfc);
		add(paneTop);
		// Start values must be set before validation and calculation, and calculation must run
		// before updateCounter, or the counter would get the selector's value before calculate has
		// set it.
		startValues();
		startCalculation();
		updateCounter();
	}

	@Override
	public List<K_Resistance> getAllResistances() {
		return K_FactorCounterController.getAllResistances();
	}
	
	@Override
	public void notifyObserver(){
		// updateCounter runs even when testInput fails, so the counter then gets the values from
		// the last successful calculation.
		startCalculation();
		updateCounter();
	}
	
	private void updateCounter(){
		// Index 0 labels the entry K1 and index 1 labels it K2; any other index leaves the symbol
		// empty.
		int selectedK = paneK_Selector.getSelectedK();
		String selectedSymbol = "";
		
		switch (selectedK) {
		case 0:
			selectedSymbol = "K1";
			break;
		case 1:
			selectedSymbol = "K2";
			break;
		default:
			break;
		}
		
		// The label uses the text and units as typed, not SI values.
		String sufix = " angle:" + fv[AN].getInputer().getValueText() + "\u00B0" +
				" D1:" + fv[D1].getInputer().getValueText() + fv[D1].getInputer().getUnit() + 
				" D2:" + fv[D2].getInputer().getValueText() + fv[D2].getInputer().getUnit() +
				" "+ selectedSymbol;
		kfc.update(name + sufix, paneK_Selector.getValue(), K_Resistance.K_Type.CONTRACTION);
	}
	
	private final void startCalculation(){

		// Nothing is recalculated unless every check passes, which keeps a zero or negative D2 out
		// of the ratio division.
		if (testInput()){
			calculate();
		}
	}

	private void calculate(){

		float angle = fv[AN].getValue();
		float d1 = fv[D1].getSIValue();
		float d2 = fv[D2].getSIValue();
		float kCoeff1 = 0f;
		float kCoeff2 = 0f;
		// Both diameters are taken in SI so that different units in the two fields still give a
		// true ratio; the start values 100 and 150 in one unit give about 0.667.
		float ratio = d1/d2;

		// An angle of exactly 45 goes to formula_2, and the start angle of 10 goes to formula_1;
		// in both branches K1 is derived from K2 with the same ratio.
		if (angle < 45 ){
			kCoeff2 = KFactor.formula_1(angle,ratio);
			kCoeff1 = KFactor.rescaleKByBetaFourth(kCoeff2,ratio);
		}
		else{
			kCoeff2 = KFactor.formula_2(angle,ratio);
			kCoeff1 = KFactor.rescaleKByBetaFourth(kCoeff2, ratio);
		}

		fv[BC].setValue(String.valueOf(ratio));
		fv[K2].setValue(String.valueOf(kCoeff2));
		fv[K1].setValue(String.valueOf(kCoeff1));
		
		// The closing html tag is removed from the symbol so that the value is placed inside the
		// same html label before the tag is closed again.
		String k_1 = fv[K1].getShownSymbol().replace("</html>", "") + ": " + fv[K1].getValue() + "</html>";
		String k_2 = fv[K2].getShownSymbol().replace("</html>", "") + ": " + fv[K2].getValue() + "</html>";
		// Labels and values are passed in the same K1, K2 order so that a selection index points
		// at matching text and number.
		String[] kList = {k_1, k_2}; 
		paneK_Selector.update(kList);
		float[] values = {fv[K1].getValue(),fv[K2].getValue()};
		paneK_Selector.setValues(values);		

	}

	private void startValues(){
		fv[AN].setValue("10");
		fv[D1].setValue("100");
		fv[D2].setValue("150");
		// BC, K1 and K2 are overwritten by the first successful calculate in the constructor.
		fv[BC].setValue("1.5");
		fv[K1].setValue("1");
		fv[K2].setValue("1");		
	}

	/**
	 * Runs four checks in turn, each skipped once an earlier one fails; the first bad field is
	 * marked red, one dialog is shown and false is returned.
	 */
	private boolean testInput(){
		boolean b = true;
		int i=0;
		
		//tests only numbers
		for (i = 0;i<TOTALNUMBEROFVALUES;i++) {
			if (fv[i].isToInput()) {
				b = fv[i].test(fv[i].getStringValue());
				if (!b) {
					fv[i].getInputer().setOpaque(true);
					fv[i].getInputer().setBackground(Color.red);
					fv[i].getInputer().repaint();
					JOptionPane.showMessageDialog(
							getParent(),
							"<html>Value for "
									+ fv[i].getSymbol()
									+ " is not a valid number</html>",
							"Wrong number input", JOptionPane.WARNING_MESSAGE);
					break;
				} else {
					fv[i].getInputer().setOpaque(false);
					fv[i].getInputer().repaint();
				}
			} else {
				fv[i].getInputer().setOpaque(false);
				fv[i].getInputer().repaint();
			}
		}

		//tests if bigger than zero
		if (b){
			for (i=0;i<TOTALNUMBEROFVALUES;i++){
				if (fv[i].isToInput()){
					// Zero is rejected as well as negatives, so neither diameter can be zero.
					if (fv[i].getValue()<=0f){
						fv[i].getInputer().setOpaque(true);
						fv[i].getInputer().setBackground(Color.red);
						fv[i].getInputer().repaint();
						showErrorWin(fv[i]);		
						b = false;
						break;
					}
					else{
						fv[i].getInputer().setOpaque(false);
						fv[i].getInputer().setOpaque(false);
					}
				}
				else{
					fv[i].getInputer().setOpaque(false);
					fv[i].getInputer().setOpaque(false);
				}
			}
		}
		
		//tests if alpha is not greater than 180
		if (b){
			// Exactly 180 is accepted.
			if (fv[AN].getValue()>180f){
				fv[AN].getInputer().setOpaque(true);
				fv[AN].getInputer().setBackground(Color.red);
				fv[AN].getInputer().repaint();
				showErrorWinAngle(fv[AN]);
				b=false;
			}
			else{
				fv[AN].getInputer().setOpaque(false);
				fv[AN].getInputer().setOpaque(false);
			}
		}
		
		//tests if D1 is not greater than D2
		if(b){
			// Compared in SI so units don't matter; equal diameters pass and give a ratio of 1.
			if (fv[D1].getSIValue()>fv[D2].getSIValue()){
				fv[D1].getInputer().setOpaque(true);
				fv[D1].getInputer().setBackground(Color.red);
				fv[D1].getInputer().repaint();
				fv[D2].getInputer().setOpaque(true);
				fv[D2].getInputer().setBackground(Color.red);
				fv[D2].getInputer().repaint();
				showErrorWin(fv[D1],fv[D2],"<html>Value for D<sub>1</sub> must be less than D<sub>2</sub>");
				b=false;
			}
			else{
				fv[AN].getInputer().setOpaque(false);
				fv[AN].getInputer().setOpaque(false);
			}
		}
	
		return b;
	}


	public void showErrorWinAngle(FisVal fv){
		JOptionPane.showMessageDialog(this.getParent(),
				"<html>Value for "+fv.getSymbol()+" must be less than 180</html>", 
				"Value greater than expected",JOptionPane.WARNING_MESSAGE);		
	}
	
	public void showErrorWin(FisVal fv){
		JOptionPane.showMessageDialog(this.getParent(),
				"<html>Value for "+fv.getSymbol()+" must be greater then 0</html>", 
				"Value less than zero",JOptionPane.WARNING_MESSAGE);
	}

	public void showErrorWin(FisVal firstFisVal, FisVal secondFisVal, String message){
		JOptionPane.showMessageDialog(this.getParent(),
				message, 
				"Input error!",JOptionPane.WARNING_MESSAGE);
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

	
	
	@Override
	public void focusGained(FocusEvent e) {}
	
	@Override
	public void focusLost(FocusEvent e) {
		// Leaving a text field triggers the same validation, calculation and counter update as an
		// observer notification.
		notifyObserver();
	}
	
}
