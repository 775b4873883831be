/*
 * Shows a pipe exit K-factor panel: one exit-type choice and a K field, beside an outlined picture
 * and a PFC_KFactorCounter. When an inputer notifies, calculate passes the selected type index to
 * KFactor.bypassFactor and stores K. updateCounter then sends the name, the type and that K to the
 * counter. Adding, removing and listener registration are delegated to the counter and its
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

public class KFactorPipeExit extends JPanel implements InputerObserver, KResistancePanel{

private static final long serialVersionUID = 1L; 
 
private final String name = "pipe exit";   

/**
 * TY and KC index fisValues, and TOTALNUMBEROFVALUES is 2 to match.
 */
private static final int TY = 0; //exit type
private static final int KC = 1; //K-factor

private static final int TOTALNUMBEROFVALUES=2;

public PFC_KFactorCounter kfc;

private FisVal[] fisValues = new FisVal[TOTALNUMBEROFVALUES];

/**
 * Constructor of class KFactorPipeExit.  
 */
public KFactorPipeExit(){

 //possible exit types
 String[] Type = {"projecting","sharp-edged","rounded"};

 // The index chosen here (0 projecting, 1 sharp-edged, 2 rounded) is what bypassFactor receives.
 this.fisValues[TY] = new FisVal("flow direction","<html>Type",Type,5);
 this.fisValues[KC] = new FisVal("K-factor","<html>K",false,4,0);

 // Both inputers report to this panel.
 this.fisValues[TY].getInputer().addObserver(this);
 this.fisValues[KC].getInputer().addObserver(this);
 
 JPanel paneInput = new JPanel();
 // Four rows for two inputers leaves two rows empty.
 paneInput.setLayout(new GridLayout(4,1));  
 paneInput.add(this.fisValues[TY].getInputer());  
 paneInput.add(this.fisValues[KC].getInputer());

    this.getClass().getClassLoader();  
    
    // The image is looked up relative to this class's package.
    ImageIcon imageIcon = new ImageIcon(KFactorPipeExit.class.getResource("pipe_exit.jpg"));
    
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
 lblImage.setPreferredSize(new Dimension(280,160));
 
 JPanel paneImage = new JPanel();
 paneImage.setPreferredSize(new Dimension(280,160));
 paneImage.add(lblImage);
 
 // Created with the EXIT type, the same type updateCounter passes.
 kfc = new PFC_KFactorCounter(K_Resistance.K_Type.EXIT);
 
 JPanel paneTop = new JPanel();
 paneTop.setLayout(new BorderLayout());
 paneTop.setBorder(BorderFactory.createTitledBorder("pipe exit"));
 paneTop.add(BorderLayout.WEST,paneImage);
 paneTop.add(BorderLayout.CENTER,paneInput);
 paneTop.add(BorderLayout.EAST, kfc);
 
 add(paneTop);
 
 // Runs after the inputers exist, because it writes into them.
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
 // The label is "pipe exit" followed by a space and the selected type item.
 String sufix = " "+fisValues[TY].getInputer().getItemValue();
 kfc.update(name+sufix, fisValues[KC].getValue(),K_Resistance.K_Type.EXIT);
}

private void calculate(){      
  // Passes the selection index, not its text.
  float K = KFactor.bypassFactor(fisValues[TY].getInputer().getSelectedItem());
  fisValues[KC].setValue(String.valueOf(K));
}

private void startValues(){	  
  // K starts at 1 and the type at index 0, projecting.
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
 * Clears through the counter itself.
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
