/*
 * Computes the globe valve K-factor from the two diameters in ValvePanel's fv array and stores the
 * ratio and K back. It then reports the valve name with the first diameter to the counter.
 */
package com.quarovio.panels.KFactors;

import com.quarovio.entities.K_Resistance;
import com.quarovio.entities.Valve;
import com.quarovio.streamCalculations.KFactor;

public class KFactorGlobeValve extends ValvePanel {

 public KFactorGlobeValve(){
	super(new Valve("globe valve", K_Resistance.K_Type.GLOBE_VALVE,false,true,false,"globe-valve.png"));  
}

protected void calculate(){
  // c = 340 is handed to valve_a or globe_valve_f, whichever runs.
  final int c=340;         
  final float d2 = fv[D2].getSIValue();
  final float d1 = fv[D1].getSIValue();
  final float betta = d1/d2;  
  float K_2;
  
  // The start values set both diameters to 0.0158, so betta = 1 and valve_a's result is kept
  // unchanged, since 1⁴ = 1. Only a d1 smaller than d2 reaches globe_valve_f.
  if ( betta >= 1){ 
    final float K_1 =KFactor.valve_a(d1,c);
    K_2 = (float)(K_1/Math.pow(betta,4));
  }
  else
    K_2 =KFactor.globe_valve_f(d1, c,  betta, true);
  
  fv[BE].setValue(String.valueOf(betta));		   
  fv[K2].setValue(String.valueOf(K_2));		   	
}

protected void startValues(){
  fv[D1].setValueFromSI("0.0158");
  fv[D2].setValueFromSI("0.0158");      
}

@Override
protected float minimumVelocity(float v) {
	// No minimum velocity: returns 0 for any v.
	return 0.0f;
}

protected void updateCounter(){
   // Only fv[D1] and its unit go into the label, not fv[D2].
   final String sufix = " "+fv[DC].getInputer().getSelectedString()+" "+
                        fv[SC].getInputer().getSelectedString()+" "+
                        fv[D1].getStringValue()+" "+
                        fv[D1].getInputer().getSelectedUnit();    
   kfc.update(getValve().getName()+sufix, fv[K2].getValue(),K_Resistance.K_Type.GLOBE_VALVE);
}

}
