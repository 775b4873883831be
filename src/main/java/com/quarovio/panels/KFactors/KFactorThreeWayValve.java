/*
 * Computes the K-factor of a three-way valve from the flow position and the diameters D1 and D2.
 * It then shows the ratio β and K2 and passes K2 to the counter. ValvePanel runs startValues,
 * calculate and updateCounter in that order, both at construction and after each input change.
 */
package com.quarovio.panels.KFactors;

import com.quarovio.entities.K_Resistance;
import com.quarovio.entities.Valve;
import com.quarovio.streamCalculations.KFactor;

public class KFactorThreeWayValve extends ValvePanel {
	
	public KFactorThreeWayValve() {
		super(new Valve("three way valve", K_Resistance.K_Type.THREE_WAY,false,true,false,"three-way.png"));
	}
	
	@Override
	protected void calculate() {
		int c = 0;
		switch(valve.getFlowDirection()){
		case 0: c = 30; break;
		case 1: c = 90; break;
		default: break;
		}

		float d2 = fv[D2].getSIValue();
		float d1 = fv[D1].getSIValue();
		
		// β = D1/D2 picks the formula. The equal start values give β = 1 and so KFactor.valve_a;
		// any D1 smaller than D2 uses gate_valve_c with 180 as its third argument.
		float betta = d1/d2;
		float K_2 = 0;
		if(betta>=1){
			K_2 = KFactor.valve_a(d1, c);
		} else {
			K_2 = KFactor.gate_valve_c( d1 , c , 180 , betta);
		}
		fv[BE].setValue( String.valueOf(betta));
		fv[K2].setValue(String.valueOf(K_2));
	}

	@Override
	protected void startValues() {
		fv[D1].setValueFromSI("0.0158");
		fv[D2].setValueFromSI( "0.0158");
	}

	@Override
	protected void updateCounter() {
		String sufix = " "+fv[DC].getInputer().getSelectedString()+" "+fv[SC].getInputer().getSelectedString()+" "
				+fv[D1].getStringValue()+" "+fv[D1].getInputer().getSelectedUnit()+" "+fv[AL].getInputer().getSelectedString();
		kfc.update(getValve().getName()+sufix, fv[K2].getValue(), K_Resistance.K_Type.THREE_WAY);
		
	}

	@Override
	protected float minimumVelocity(float velocity) {
		return 0f;
	}

}
