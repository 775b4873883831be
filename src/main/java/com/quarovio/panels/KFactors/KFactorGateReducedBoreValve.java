/*
 * Computes the K-factor of a reduced-bore gate valve using the value array fv inherited from
 * ValvePanel. calculate reads both diameters and the angle, then picks one of three KFactor
 * formulas by the diameter ratio and the angle. It writes the ratio and K back into fv.
 * updateCounter then builds a label from the selections and sends fv[K2] to the counter.
 */
package com.quarovio.panels.KFactors;

import com.quarovio.entities.K_Resistance;
import com.quarovio.entities.Valve;
import com.quarovio.streamCalculations.KFactor;

public class KFactorGateReducedBoreValve extends ValvePanel{

	
  public KFactorGateReducedBoreValve(){
	  super(new Valve("gate reduced bore valve",K_Resistance.K_Type.GATE_VALVE_REDUCED_BORE, true, true, false, "gate-reduced-bore-valve.png"));  
  }
	   
  protected void calculate(){
	       // c is the one constant handed to whichever KFactor helper is chosen below.
	       final int c = 8;         
		   final float d2 = fv[D2].getSIValue();
		   final float d1 = fv[D1].getSIValue();
		   final float alfa = fv[AN].getValue();
		   // With the start values, betta = 0.0150/0.0158 ≈ 0.949 and alfa = 10, so the second
		   // branch (gate_valve_b) runs.
		   final float betta = d1/d2;
		   // Starts at 0, so K stays 0 when no branch matches, for example when betta or alfa is
		   // NaN.
		   float K_2 = 0;
		   
		   if(betta >= 1){
			   final float K_1 = KFactor.valve_a(d1, c);
			   // For betta ≥ 1 the valve_a result is divided by betta⁴, so at betta = 1 K_2 equals
			   // K_1.
			   K_2 = (float) (K_1 / Math.pow(betta, 4.0));
			 }
			 else if((betta < 1) && (alfa <= 45)){    
			   K_2 = KFactor.gate_valve_b(d1, c, alfa, betta); 
			 }
			 else if((betta < 1) && (alfa > 45)){
			   K_2 = KFactor.gate_valve_c(d1, c, alfa, betta); 
			 }
		   
		   // Both results are stored as strings; fv[K2] is the value updateCounter later reads.
		   fv[BE].setValue(String.valueOf(betta));		   
		   fv[K2].setValue(String.valueOf(K_2));		   		 
  }

  protected void startValues(){
	 fv[D1].setValueFromSI("0.0150");
	 fv[D2].setValueFromSI("0.0158");
	 fv[AN].setValue("10");	 
  }
  
  protected void updateCounter(){
    // Both diameters go into the label as fv[D2]/fv[D1], in the same order as d2/d1 above, followed
    // by fv[D2]'s unit.
    final String sufix = " "+fv[DC].getInputer().getSelectedString()+" "+
                         fv[SC].getInputer().getSelectedString()+" "+
                         fv[D2].getStringValue()+"/"+fv[D1].getStringValue()+" "+
                         fv[D2].getInputer().getSelectedUnit();    
    kfc.update(getValve().getName()+sufix, fv[K2].getValue(),K_Resistance.K_Type.GATE_VALVE_REDUCED_BORE);
  }
  
  /**
   * Returns 0 whatever velocity is passed.
   */
  protected float minimumVelocity(float v){
     return 0.0f;  	
  }  
}
