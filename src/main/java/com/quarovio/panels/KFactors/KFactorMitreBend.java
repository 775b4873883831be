/*
 * Shows a mitre bend K-factor panel: a pipe-size choice, an angle choice and a K field, beside an
 * outlined picture and a PFC_KFactorCounter. Each change reported by an inputer calls
 * notifyObserver, which runs calculate and then updateCounter. calculate gets a friction factor
 * from the size index, then K from entranceK using the angle index and that factor. updateCounter
 * sends the name, the selections and K to the counter. Adding, removing and listener registration
 * are delegated to the counter or its controller.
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
 * Class for calculation of K-factor for mitre bend.
 */

public class KFactorMitreBend extends JPanel implements InputerObserver, KResistancePanel{

private static final long serialVersionUID = 1L;  

/**
 * DC, AN and KC index fisValues; TOTALNUMBEROFVALUES must stay one more than the largest of them.
 */
private static final int DC = 0;                    //nominal pipe size 
private static final int AN = 1;                    //angle
private static final int KC = 2;                    //K-factor

private static final int TOTALNUMBEROFVALUES=3;

private FisVal[] fisValues = new FisVal[TOTALNUMBEROFVALUES];

/**
 * Public, so callers can reach the counter and its controller directly.
 */
public PFC_KFactorCounter kfc;

private final String name = "mitre bend"; 

 /**
  * Constructs a KFactorMitreBend object.
  */
 public KFactorMitreBend(){
                
	// Order matters: calculate passes the selected index, not the text, to frictionFactorByIndex,
	// so index 5 means "1\" NPS25".
	String[] NominalPipeSize = 
		{"⅛\" NPS6","¼\" NPS8","⅜\" NPS10","½\" NPS15","¾\" NPS20","1\" NPS25",
		 "1¼\" NPS32","1½\" NPS40","2\" NPS50","2½\" NPS65","3\" NPS80","4\" NPS100",
		 "5\" NPS125","6\" NPS150","8\" NPS200","10\" NPS250","12\" NPS300",
		 "14\" NPS350","16\" NPS400","18\" NPS450","20\" NPS500","22\" NPS550","24\" NPS600"};

	// The selected index here, 0 to 6, is what entranceK receives.
	String[] Angle = {"0°","15°","30°","45°","60°","75°","90°"};  
	
	this.fisValues[DC] = new FisVal("nominal pipe size","<html>D",NominalPipeSize,5);	
	this.fisValues[AN] = new FisVal("angle","<html>α",Angle,5);
	this.fisValues[KC] = new FisVal("K-factor","<html>K",false,4,0);

	// All three inputers report to this panel, so a change in any of them triggers notifyObserver.
	this.fisValues[DC].getInputer().addObserver(this);
	this.fisValues[AN].getInputer().addObserver(this);
	this.fisValues[KC].getInputer().addObserver(this);
				
    JPanel paneInput = new JPanel();
    // Four rows for three inputers leaves the last row empty.
    paneInput.setLayout(new GridLayout(4,1));  
    paneInput.add(this.fisValues[DC].getInputer());
    paneInput.add(this.fisValues[AN].getInputer());  
    paneInput.add(this.fisValues[KC].getInputer());  
    
    this.getClass().getClassLoader();  
    
    // The image is looked up relative to this class's package.
    ImageIcon imageIcon = new ImageIcon(KFactorMitreBend.class.getResource("mitre_bend.jpg"));
    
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
    // Drawn at offset 3 (border 1 plus space 2), leaving 2 pixels between the icon and the 1-pixel
    // frame.
    g.drawImage(imageIcon.getImage(),borderWidth+spaceAroundIcon,borderWidth+spaceAroundIcon,null);
    g.drawRect(0,0,bi.getWidth()-1,bi.getHeight()-1); //minus 1 so the right and bottom edges are not cut off
    g.dispose();
    

    
    JLabel lblImage = new JLabel(new ImageIcon(bi));
    lblImage.setPreferredSize(new Dimension(180,160));
     
    JPanel paneImage = new JPanel();
    paneImage.setPreferredSize(new Dimension(180,160));
    paneImage.add(lblImage);
        
    JPanel paneTop = new JPanel();
    paneTop.setLayout(new BorderLayout());
    paneTop.setBorder(BorderFactory.createTitledBorder("mitre bend"));
    paneTop.add(BorderLayout.CENTER,paneInput);
    paneTop.add(BorderLayout.WEST, paneImage);
    // Created with the MITRE_BEND type, the same type updateCounter passes, before being placed in
    // the east slot.
    kfc = new PFC_KFactorCounter(K_Resistance.K_Type.MITRE_BEND);      
    paneTop.add(BorderLayout.EAST,kfc);
    
    add(paneTop);            
    // Runs last because it writes into the inputers built above.
    startValues();
 }
 
  @Override
  public List<K_Resistance> getAllResistances() {
 	// A static call, so the list comes from K_FactorCounterController itself, not through kfc.
 	return K_FactorCounterController.getAllResistances();
  }
  

@Override
public void notifyObserver() {
	// calculate must run first, since updateCounter reads the K value it stores.
	calculate();
	updateCounter();
}  
 
private void updateCounter(){
      
      // The label is the bend name followed by the pipe size item and the angle item.
      final String sufix = " "+fisValues[DC].getInputer().getItemValue()+" "+
                           fisValues[AN].getInputer().getItemValue();        
      kfc.update(name+sufix, fisValues[KC].getValue(),K_Resistance.K_Type.MITRE_BEND);      
}  

private void calculate(){
    float ft;
    float K;
  
    ft = FrictionFactor.frictionFactorByIndex(fisValues[DC].getInputer().getSelectedItem());        
    K = KFactor.entranceK(fisValues[AN].getInputer().getSelectedItem(), ft);

    fisValues[KC].setValue(String.valueOf(K));      
}

private void startValues(){  
    // Seeds the size value and a K of 1 before the size selection below.
    this.fisValues[DC].setValue("100");
    this.fisValues[KC].setValue("1");   
    // Index 5 selects "1\" NPS25" as the starting size.
    fisValues[DC].getInputer().setSelected(5);
}

/**
 * add and remove go to the counter's controller, while removeAllResistances goes to the counter
 * itself.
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
 * Both listeners are registered on the counter's controller.
 */
public void addListener(K_FactorListener l,K_TableListener tl){
   kfc.getController().addListener(l);
   kfc.getController().addTableListener(tl);
}

}
