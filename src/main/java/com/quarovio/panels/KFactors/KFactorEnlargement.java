/*
 * A Swing panel that computes loss coefficients for a pipe enlargement from an angle and two
 * diameters, and feeds a chosen coefficient into a K-factor counter. Six FisVal entries live in
 * fv, indexed by the constants below: three are typed in and three are derived. Both input-change
 * notifications and focus loss on the input text fields lead to notifyObserver. It runs testInput,
 * then calculate, which fills the combo selector, and then updateCounter, which reads the
 * selector's chosen index and value and sends a description to kfc. The constructor builds the
 * layout first and then runs start values, calculation and counter update in that order.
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

public class KFactorEnlargement extends JPanel implements InputerObserver,FocusListener,KResistancePanel {
	private static final long serialVersionUID = 1L;
	/**
	 * Positions of each quantity in fv; TOTALNUMBEROFVALUES must match the count and the array
	 * size, since testInput loops over every index.
	 */
	private static final int AN = 0;
	private static final int D1 = 1;
	private static final int D2 = 2;
	private static final int BC = 3;
	private static final int K1 = 4;
	private static final int K2 = 5;
	private static final int TOTALNUMBEROFVALUES = 6; 
	private final String name = "pipe enlargement";
	public PFC_KFactorCounter kfc;
	private final PFC_ComboSelector paneK_Selector;
	private FisVal[] fv = new FisVal[TOTALNUMBEROFVALUES];


	public KFactorEnlargement() {
		//calculation
		paneK_Selector = new PFC_ComboSelector(this,
											true);
	
		//input
		String[] sTemp = new String[7];
		Unit[] uTemp = new Unit[20];
		sTemp[0] = "xs";
		sTemp[1] = "s";
		// D1 and D2 share one unit list, built from the first two codes in sTemp; the count 2
		// matches how many entries are filled.
		uTemp = AllUnits.getDiameter(sTemp,2);
		fv[AN] = new FisVal(  	"enlargement angle",   		"<html>\u03B1 \u00B0",   	  true,  2, 0);
		fv[D1] = new FisVal(  	"smaller pipe diameter",	"<html>D<sub>1</sub>", 		  true,  1, 1, uTemp);
		fv[D2] = new FisVal(  	"larger pipe diameter",		"<html>D<sub>2</sub>",  	  true,  1, 1, uTemp);
	
		fv[BC] = new FisVal( 	   "diameter ratio",      		"<html>D<sub>1</sub>/D<sub>2",     		  false,  4, 0);
		
		fv[K1] = new FisVal( 	   "K-factor based on smaller diameter",      		"<html>K<sub>1</sub>",     		  false,  4, 0);
		fv[K2] = new FisVal( 	   "K-factor based on larger diameter",      		"<html>K<sub>2</sub>",     		  false,  4, 0);
		
		
		//add listeners fisval
		fv[AN].getInputer().addObserver(this);
	
		// Observers are registered on all six inputers, including the derived ones, so a change to
		// any of them triggers notifyObserver.
		fv[D1].getInputer().addObserver(this);
	
		fv[D2].getInputer().addObserver(this);

		fv[BC].getInputer().addObserver(this);
	
		fv[K1].getInputer().addObserver(this);
		fv[K2].getInputer().addObserver(this);
	
		//add focus listeners for input
		
		fv[AN].getInputer().getTextField().addFocusListener(this);
	
		// Only the three input fields get focus listeners, so leaving one of them recalculates
		// through focusLost.
		fv[D1].getInputer().getTextField().addFocusListener(this);
		
		fv[D2].getInputer().getTextField().addFocusListener(this);
		

		//input panel layout		
		JPanel paneInput = new JPanel();
		// Four rows: the three inputs followed by the K selector.
		paneInput.setLayout(new GridLayout(4,1));
		paneInput.add(fv[AN].getInputer());
		paneInput.add(fv[D1].getInputer());
		paneInput.add(fv[D2].getInputer());
	
		paneInput.add(paneK_Selector);
		
		//add image
		this.getClass().getClassLoader();
		// The picture is looked up next to this class in its package.
		ImageIcon imageIcon = new ImageIcon(KFactorEnlargement.class.getResource("enlargement.jpg"));
		
		int borderWidth = 1;
		int spaceAroundIcon = 2;
		Color borderColor = Color.BLACK;
		// The canvas is the icon plus 2*borderWidth + 2*spaceAroundIcon = 6 pixels in each
		// direction, so a 200x100 icon gives a 206x106 image with the icon drawn at offset 3.
		BufferedImage bi = 
       new BufferedImage(
       imageIcon.getIconWidth() + (2*borderWidth + 2*spaceAroundIcon),
       imageIcon.getIconHeight() + (2*borderWidth + 2*spaceAroundIcon),
       BufferedImage.TYPE_INT_ARGB
    );
		Graphics2D g = bi.createGraphics();
		g.setColor(borderColor);
		g.drawImage(imageIcon.getImage(), borderWidth + spaceAroundIcon,borderWidth + spaceAroundIcon, null);
		// Width-1 and height-1 keep the right and bottom border lines inside the image.
		g.drawRect(0,0,bi.getWidth()-1, bi.getHeight()-1);
		g.dispose();
		JLabel lblImage = new JLabel(new ImageIcon(bi));
		lblImage.setPreferredSize(new Dimension(260,150));
		JPanel paneImage = new JPanel();
		paneImage.setPreferredSize(new Dimension(260,150));
		paneImage.add(lblImage);
		
		kfc = new PFC_KFactorCounter(K_Resistance.K_Type.ENLARGEMENT);
		
		//main panel setup
		JPanel paneTop = new JPanel();
		paneTop.setLayout(new BorderLayout());
		paneTop.setBorder(BorderFactory.createTitledBorder("sudden and gradual enlargement"));
		paneTop.add(BorderLayout.WEST,paneImage);
		paneTop.add(BorderLayout.CENTER,paneInput);
		paneTop.add(BorderLayout.EAST,kfc);
		
		
		add(paneTop);
		
		//first calculations
		startValues();
		startCalculation();
		updateCounter();
	
		
	}
	
	public List<K_Resistance> getAllResistances(){
		return K_FactorCounterController.getAllResistances();
	}
	
	//triggered if change of input data detected
	public void notifyObserver(){
		//calculate result
		startCalculation();
		updateCounter();
	}
	private void updateCounter(){
		String selectedSymbol = "";
		// Index 0 of the selector is K1 and index 1 is K2, matching the order used in calculate;
		// any other index leaves the symbol empty.
		switch (paneK_Selector.getSelectedK()) {
		case 0:{
			selectedSymbol = "K1";
			break;
		}
		case 1:{
			selectedSymbol = "K2";
			break;
		}	
		}
		// With the start values the text reads " angle:10° D1:100… D2:150… K1", with each
		// diameter's unit appended directly after its number.
		String sufix  = " angle:"+fv[AN].getInputer().getValueText()+"\u00B0 "+"D1:"+fv[D1].getInputer().getValueText()+fv[D1].getInputer().getUnit()+" D2:"+fv[D2].getInputer().getValueText()+fv[D2].getInputer().getUnit()+" "+selectedSymbol;
		kfc.update(name+sufix, paneK_Selector.getValue(), K_Resistance.K_Type.ENLARGEMENT);
	}
	
	public final void startCalculation(){
		// If validation fails, fv and the selector keep their previous results, and notifyObserver
		// still sends those older values to the counter.
		if(testInput()){
			//inputDataTest passed - perform calculations
			calculate();
		}
	}
	private void calculate(){
		float Kcoeff1,Kcoeff2;
		float alfa = fv[AN].getValue();
		float d1 = fv[D1].getSIValue();
		float d2 = fv[D2].getSIValue();
		
		// Both diameters are in SI units, so the ratio does not depend on the chosen unit; 100 and
		// 150 give about 0.667. Validation ensures D2 > 0 and D1 <= D2, so beta lies in (0, 1].
		float beta = d1/d2;
		
		// Below 45 degrees the formula uses both angle and ratio, and at 45 or more it uses only
		// the ratio; in both branches K1 is derived from K2 with the same rescaling.
		if(alfa<45){
			Kcoeff2 = KFactor.formula_3(alfa,beta);
			Kcoeff1 = KFactor.rescaleKByBetaFourth(Kcoeff2, beta);
		}
		else{
			Kcoeff2  = KFactor.formula_4(beta);
			Kcoeff1 = KFactor.rescaleKByBetaFourth(Kcoeff2, beta);
		}
		fv[BC].setValue(String.valueOf(beta));

		fv[K2].setValue(String.valueOf(Kcoeff2));
		fv[K1].setValue(String.valueOf(Kcoeff1));
		
		//update selector
		String k_1 = fv[K1].getShownSymbol().replace("</html>","")+": "+fv[K1].getValue()+"</html>";
		String k_2 = fv[K2].getShownSymbol().replace("</html>","")+": "+fv[K2].getValue()+"</html>";
		
		String[] kList  = {k_1,k_2};
		paneK_Selector.update(kList);
		// The values are given in the same order as the labels, so the selector's index picks the
		// matching number.
		float[] values = {fv[K1].getValue(),fv[K2].getValue()};
		paneK_Selector.setValues(values);
	}
	private void startValues() {
		fv[AN].setValue("10");
		
		fv[D1].setValue("100");
		
		fv[D2].setValue("150");
		
		// These derived values are placeholders that calculate overwrites whenever the inputs pass
		// validation.
		fv[BC].setValue("1.5");
		
		fv[K1].setValue("1");
		fv[K2].setValue("1");
		
	}
	
	/**
	 * Validation runs in four stages: entries must parse as numbers, input entries must be
	 * positive, the angle must be at most 180, and D1 must not exceed D2. The first failure marks
	 * the field red, shows a dialog and skips the remaining stages.
	 */
	private boolean testInput(){
		boolean b = true;
		int i = 0;//do testu poprawności danych wejściowych
		for(i=0;i<TOTALNUMBEROFVALUES;i++){
			if(fv[i].isToInput()){
				// b is reassigned for each input, but the loop breaks on the first false value, so
				// b is false after the loop only if some input failed.
				b = fv[i].test(fv[i].getStringValue());
				
				if(!b){
					fv[i].getInputer().setOpaque(true);
					fv[i].getInputer().setBackground(Color.red);
					fv[i].getInputer().repaint();
					JOptionPane.showMessageDialog(getParent(),
							   									   "<html>Value for "+fv[i].getSymbol()+" is not a valid number</html>",
							   									   "Wrong number input",
							   									   JOptionPane.WARNING_MESSAGE);
					break;
				}
				else{
					fv[i].getInputer().setOpaque(false);
					fv[i].getInputer().repaint();
				}
			}
			else{
				fv[i].getInputer().setOpaque(false);
				fv[i].getInputer().repaint();
			}
		}
		if(b){
			for(i=0;i<TOTALNUMBEROFVALUES;i++){
				if(fv[i].isToInput()){
					// Zero is rejected as well as negative values.
					if(fv[i].getValue()<=0){
						fv[i].getInputer().setOpaque(true);
						fv[i].getInputer().setBackground(Color.red);
						fv[i].getInputer().repaint();
						showErrorWin(fv[i]);
						b = false;
						break;
					}
					else{//clean opaque from correct inputers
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
		if(b){
			// Exactly 180 degrees is accepted.
			if(fv[AN].getValue()>180){
				fv[AN].getInputer().setOpaque(true);
				fv[AN].getInputer().setBackground(Color.red);
				fv[AN].getInputer().repaint();
				showErrorWinAngle(fv[AN]);
				b = false;
			}
			else{
				fv[AN].getInputer().setOpaque(false);
				fv[AN].getInputer().setOpaque(false);
			}
		}
		if(b){
			// Comparison is done in SI units; equal diameters pass and give a ratio of 1.
			if(fv[D1].getSIValue()>fv[D2].getSIValue()){
				fv[D1].getInputer().setOpaque(true);
				fv[D1].getInputer().setBackground(Color.red);
				fv[D1].getInputer().repaint();
				
				fv[D2].getInputer().setOpaque(true);
				fv[D2].getInputer().setBackground(Color.red);
				fv[D2].getInputer().repaint();
				
				showErrorWin(fv[D1],fv[D2],"<html>Value for D<sub>1</sub> must be less than D<sub>2</sub>");
				b = false;
			}
			else{
				fv[AN].getInputer().setOpaque(false);
				fv[AN].getInputer().setOpaque(false);
			}
		}
		
		
		return b;
		
	}//testInput
	/**
	 * Each warning dialog is shown relative to the parent container.
	 */
	private void showErrorWinAngle(FisVal fv){
		 JOptionPane.showMessageDialog(getParent(),
	               "<html>Value for "+fv.getSymbol()+" must be less than 180</html>",
	               "Value greater than expected",
	               JOptionPane.WARNING_MESSAGE);
		 
	}
	private void showErrorWin(FisVal fv){
		 JOptionPane.showMessageDialog(getParent(),
			               "<html>Value for "+fv.getSymbol()+" must be greater then 0</html>",
			               "Value less than zero",
			               JOptionPane.WARNING_MESSAGE);
			 
	}
	private void showErrorWin(FisVal fv1,FisVal fv2,String s){
		 JOptionPane.showMessageDialog(getParent(),
			              s,
			               "Input error!",
			               JOptionPane.WARNING_MESSAGE);
			 
	}
	
	/**
	 * Adding and removing resistances go to the counter's controller, while getAllResistances
	 * reads from the static controller.
	 */
	public void add(K_Resistance k){
		kfc.getController().add(k);
	}
	public void remove(K_Resistance k){
		kfc.getController().remove(k);
	}
	public void removeAllResistances(){
		kfc.clearResistances();
	}
	/**
	 * The same controller receives both the K-factor listener and the table listener.
	 */
	public void addListener(K_FactorListener listener,K_TableListener tableListener){
		kfc.getController().addListener(listener);
		kfc.getController().addTableListener(tableListener);
	}

	@Override
	public void focusGained(FocusEvent e) {
			//do nothing
	}

	@Override
	public void focusLost(FocusEvent e) {
			notifyObserver();
		
		
	}
}
