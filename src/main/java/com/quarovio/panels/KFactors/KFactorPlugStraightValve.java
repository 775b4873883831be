/*
 * Computes a plug valve K-factor with the same ratio branches as the other valve panels, using c =
 * 18. A reduced bore goes through gate_valve_c with the angle fixed at 180. The ratio and K are
 * written back into fv, and only the first diameter goes into the counter label.
 */
package com.quarovio.panels.KFactors;

import com.quarovio.entities.K_Resistance;
import com.quarovio.entities.Valve;
import com.quarovio.streamCalculations.KFactor;

public class KFactorPlugStraightValve extends ValvePanel{
	  
    public KFactorPlugStraightValve(){
      super(new Valve("plug straight valve",K_Resistance.K_Type.PLUG_VALVE, false, true, false,"plug-valve.png"));  
    }
       
    protected void calculate(){
      // c = 18 is handed to valve_a or gate_valve_c, whichever runs.
      final int c=18;         
      
      final float d2 = fv[D2].getSIValue();
      final float d1 = fv[D1].getSIValue();
      final float betta = d1/d2;
      
	  float K_2=0;
          
      // The start values make both diameters 0.0158, so betta = 1 and this branch runs first. Any
      // betta failing the test, including NaN, takes the gate_valve_c branch.
      if(betta >= 1){
        final float K_1 = KFactor.valve_a(d1, c);
        K_2 = (float) (K_1 / Math.pow(betta, 4.0));
       }
      else
  	    K_2 = KFactor.gate_valve_c(d1, c, 180, betta); 
      
      fv[BE].setValue(String.valueOf(betta));		   
      fv[K2].setValue(String.valueOf(K_2));		  		 
    }

  protected void startValues(){
     fv[D1].setValueFromSI("0.0158");
     fv[D2].setValueFromSI("0.0158");           
  }
  
  protected void updateCounter(){
    
     // The label carries only fv[D1] and its unit.
     final String sufix = " "+fv[DC].getInputer().getSelectedString()+" "+
                          fv[SC].getInputer().getSelectedString()+" "+
                          fv[D1].getStringValue()+" "+
                          fv[D1].getInputer().getSelectedUnit();    
     kfc.update(getValve().getName()+sufix, fv[K2].getValue(),K_Resistance.K_Type.PLUG_VALVE);
  }
  
  protected float minimumVelocity(float v){
      // No minimum velocity: returns 0 for any v.
      return 0.0f;
  }

}
