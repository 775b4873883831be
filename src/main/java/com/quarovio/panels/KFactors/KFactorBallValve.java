package com.quarovio.panels.KFactors;

import com.quarovio.entities.K_Resistance;
import com.quarovio.entities.Valve;
import com.quarovio.streamCalculations.KFactor;

/**
 * Panel for the ball valve K-factor. The two diameter fields give the ratio, and the angle in
 * fv[AN] chooses which formula is used.
 */
public class KFactorBallValve extends ValvePanel{

	public KFactorBallValve(){
		super(new Valve("ball valve", K_Resistance.K_Type.BALL_VALVE, true, true, false, "ball-valve.png"));
	}
	
	@Override
	protected float minimumVelocity(float fluidDensity) {
		return 0f;
	}
	
	/**
	 * calculates K-factor for ball valve
	 */
	@Override
	protected void calculate() {
		int valveType = 3;
		float d2 = fv[D2].getSIValue();
		float d1 = fv[D1].getSIValue();
		float theta = fv[AN].getValue();
		
		// This is the ratio of fv[D1] to fv[D2]. With the start values 0.0150/0.0158 it is about
		// 0.949, so the first run takes a theta branch. Theta of exactly 45 goes to gate_valve_b.
		float beta = d1 / d2;
		float k2 = 0f;
		if (beta >= 1f) {
			float kG = KFactor.valve_a(d1, valveType);
			// The K value is kG divided by beta to the fourth power, so a beta of 1 leaves kG
			// unchanged.
			k2 = (float) (kG / (Math.pow(beta, 4)));
		} else if ((beta < 1f) && (theta <= 45f)) {
			k2 = KFactor.gate_valve_b(d1, valveType, theta, beta);
		} else if ((beta < 1f) && (theta > 45f)) {
			k2 = KFactor.gate_valve_c(d1, valveType, theta, beta);
		}

		fv[BE].setValue(String.valueOf(beta));
		fv[K2].setValue(String.valueOf(k2));
	}

	/**
	 * default values which are displayed at start up 
	 */
	@Override
	protected void startValues() {
		fv[D1].setValueFromSI("0.0150");
		fv[D2].setValueFromSI("0.0158");
		fv[AN].setValue("10");
	}
	
	@Override
	protected void updateCounter() {

		String sufix = " "
				+ fv[DC].getInputer().getSelectedString()
				+ " "
				+ fv[SC].getInputer().getSelectedString()
				+ " "
				+ fv[D2].getStringValue()
				+ "/"
				+ fv[D1].getStringValue()
				+ " "
				+ fv[D2].getInputer().getSelectedUnit();
		kfc.update(getValve().getName() + sufix,
				fv[K2].getValue(), K_Resistance.K_Type.BALL_VALVE);		

	}
	
}
