/*
 * Applies the globe valve calculation to a lift check valve, with c = 600. The same betta branches
 * choose either valve_a scaled by 1/betta⁴ or globe_valve_f, and the results go back into fv.
 * minimumVelocity adds a formula based on the diameter ratio.
 */
package com.quarovio.panels.KFactors;

import com.quarovio.entities.K_Resistance;
import com.quarovio.entities.Valve;
import com.quarovio.streamCalculations.KFactor;

public class KFactorLiftCheckValve extends ValvePanel {

 public KFactorLiftCheckValve(){
    super(new Valve("lift check valve", K_Resistance.K_Type.LIFT_CHECK_VALVE,false,true,false,"lift-check-valve.png"));
}

protected void calculate(){
    final int c=600;         
    
    final float d2 = fv[D2].getSIValue();
    final float d1 = fv[D1].getSIValue();
    final float betta = d1/d2;  
    float K_2;
    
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
  
  protected void updateCounter(){
    
     // The label carries only fv[D1] and its unit.
     final String sufix = " "+fv[DC].getInputer().getSelectedString()+" "+
                          fv[SC].getInputer().getSelectedString()+" "+
                          fv[D1].getStringValue()+" "+
                          fv[D1].getInputer().getSelectedUnit();    
     kfc.update(getValve().getName()+sufix, fv[K2].getValue(),K_Resistance.K_Type.LIFT_CHECK_VALVE);
  }
  
  protected float minimumVelocity(float v){
      int c = 50;
      // Takes the diameters from valve rather than from fv, so this betta comes from a different
      // source than the one calculate shows.
      float d2 = valve.getD2();
      float d1 = valve.getD1();
      float betta= d1/ d2;
      
      // Returns 50·betta²·√v; with betta = 1 and v = 4 that is 50·1·2 = 100.
      return (float) (c*Math.pow(betta, 2)*Math.pow(v, 0.5));
  }

}
