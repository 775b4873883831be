/*
 * Shows a pipe entrance K-factor panel: an R/D ratio choice, an entrance type choice and a K
 * field, beside an outlined picture and a PFC_KFactorCounter. When an inputer notifies, calculate
 * passes both selected indexes to KFactor.contractionCoefficient and stores K. updateCounter then
 * sends a label built from the type, and for flush entrances the R/D choice, to the counter with
 * that K. Adding, removing and listener registration are delegated to the counter and its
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

public class KFactorPipeEntrance extends JPanel implements InputerObserver, KResistancePanel{

private static final long serialVersionUID = 1L; 
 
private final String name = "pipe entrance";   

/**
 * RD, TY and KC index fisValues; the panel lists them in a different order (type, R/D, K).
 */
private static final int RD = 0; //R/D value
private static final int TY = 1; //entrance type
private static final int KC = 2; //K-factor

private static final int TOTALNUMBEROFVALUES=3;

public PFC_KFactorCounter kfc;

private FisVal[] fisValues = new FisVal[TOTALNUMBEROFVALUES];

/**
 * Constructor of class KFactorPipeEntrance.  
 */
public KFactorPipeEntrance(){

 //possible values for RD
 String[] Radius = {"0.00","0.02","0.04","0.06","0.10","0.15&up"};
 //possible entrance types
 String[] Type = {"inward projecting","flush"};

 // The R/D index (0 to 5, where 5 is "0.15&up") and the type index (0 inward projecting, 1 flush)
 // are what contractionCoefficient receives.
 this.fisValues[RD] = new FisVal("radius/diameter ratio","<html>R/D",Radius,5);	
 this.fisValues[TY] = new FisVal("entrance type","<html>Type",Type,5);
 this.fisValues[KC] = new FisVal("K-factor","<html>K",false,4,0);

 // All three inputers notify this panel.
 this.fisValues[RD].getInputer().addObserver(this);
 this.fisValues[TY].getInputer().addObserver(this);
 this.fisValues[KC].getInputer().addObserver(this);
 
 JPanel paneInput = new JPanel();
 // Four rows for three inputers leaves one row empty.
 paneInput.setLayout(new GridLayout(4,1));  
 paneInput.add(this.fisValues[TY].getInputer());  
 paneInput.add(this.fisValues[RD].getInputer());
 paneInput.add(this.fisValues[KC].getInputer());
 
    this.getClass().getClassLoader();  
    
    // The image is looked up relative to this class's package.
    ImageIcon imageIcon = new ImageIcon(KFactorPipeEntrance.class.getResource("pipe_entrance.jpg"));
    
    //In order to have some space between the rectangle and label
    int borderWidth = 1; //this is the border size
    int spaceAroundIcon = 2; //space between the border and the icon
    Color borderColor = Color.BLACK; //border color
    
    //Create a new BufferedImage with the icon
    BufferedImage bi = new BufferedImage(
    		imageIcon.getIconWidth()+(2*borderWidth+2*spaceAroundIcon),
    		imageIcon.getIconHeight()+(2*borderWidth+2*spaceAroundIcon),
            BufferedImage.TYPE_INT_ARGB
    );
    
    //Draw the icon on the BufferedImage and create a border around it
    Graphics2D g = bi.createGraphics();
    g.setColor(borderColor);
    // Drawn at offset 3 (border 1 plus space 2); the image is 6 pixels larger each way to fit the
    // frame.
    g.drawImage(imageIcon.getImage(),borderWidth+spaceAroundIcon,borderWidth+spaceAroundIcon,null);
    g.drawRect(0,0,bi.getWidth()-1,bi.getHeight()-1); //minus 1 so the right and bottom edges are not cut off
    g.dispose();

 JLabel lblImage = new JLabel(new ImageIcon(bi));
 lblImage.setPreferredSize(new Dimension(200,160));
 
 JPanel paneImage = new JPanel();
 paneImage.setPreferredSize(new Dimension(200,160));
 paneImage.add(lblImage);
 
 // Created with the ENTRANCE type, the same type updateCounter passes.
 kfc = new PFC_KFactorCounter(K_Resistance.K_Type.ENTRANCE);
 
 JPanel paneTop = new JPanel();
 paneTop.setLayout(new BorderLayout());
 paneTop.setBorder(BorderFactory.createTitledBorder("pipe entrance"));
 paneTop.add(BorderLayout.WEST,paneImage);
 paneTop.add(BorderLayout.CENTER,paneInput);
 paneTop.add(BorderLayout.EAST, kfc);
 
 add(paneTop);
 
 // Called after the inputers exist, because it writes into them.
 startValues();  
}

  @Override
  public List<K_Resistance> getAllResistances() {
 	// A static call, so the list comes from K_FactorCounterController rather than through kfc.
 	return K_FactorCounterController.getAllResistances();
  }

@Override
public void notifyObserver() {
	// calculate first, so updateCounter sends the newly stored K.
	calculate();
	updateCounter();
}  

private void updateCounter(){

 String sufix = "";

 // Inward projecting adds only the type, and flush adds the type plus its R/D choice. Any other
 // item value leaves the suffix empty, so the label is the bare name.
 if(fisValues[TY].getInputer().getItemValue().equals("inward projecting")){
   sufix = " "+fisValues[TY].getInputer().getItemValue();
 }
 else if(fisValues[TY].getInputer().getItemValue().equals("flush")){
   sufix = " "+fisValues[TY].getInputer().getItemValue()+
                    " R/D: "+fisValues[RD].getInputer().getItemValue();
 }

 kfc.update(name+sufix, fisValues[KC].getValue(),K_Resistance.K_Type.ENTRANCE);
}

private void calculate(){      
  // Passes the selection indexes, not their text.
  float K = KFactor.contractionCoefficient(fisValues[RD].getInputer().getSelectedItem(), fisValues[TY].getInputer().getSelectedItem());
  fisValues[KC].setValue(String.valueOf(K));
}

private void startValues(){	  
  // K starts at 1 and the type at index 0, inward projecting.
  fisValues[KC].setValue("1");
  fisValues[TY].getInputer().setSelected(0);		 
}

/**
 * add and remove go to the counter's controller.
 */
public void add(K_Resistance k){
	kfc.getController().add(k);
}

public void remove(K_Resistance k){
	kfc.getController().remove(k);
}

/**
 * Clears through the counter itself, not its controller.
 */
public void removeAllResistances(){
    kfc.clearResistances();
}

/**
 * Both listeners are registered on the counter's controller.
 */
public void addListener(K_FactorListener l,K_TableListener tl){
   kfc.getController().addListener(l);
   kfc.getController().addTableListener(tl);
}

}
