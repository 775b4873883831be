package com.quarovio.panels.KFactors;

import com.quarovio.entities.K_Resistance;
import com.quarovio.entities.Valve;
import com.quarovio.streamCalculations.KFactor;

/**
 * K-factor panel of swing check angled valve.
 */
public class KFactorSwingCheckAngledValve extends ValvePanel {

	public KFactorSwingCheckAngledValve() {
		super(new Valve("swing check angled valve",
				K_Resistance.K_Type.SWING_CHECK_ANGLED_VALVE,
                false, false, false,
                "swing-check-angled-valve.png"));

	}

	@Override
	protected void calculate() {

		// In this calculation c = 100

		int c = 100;

		float d2 = fv[2].getSIValue();
		// K depends only on d2 and c; no beta value is written to fv[4].
		float K_2 = KFactor.valve_a(d2, c);

		fv[5].setValue(String.valueOf(K_2)); // Final calculation results

	}

	/**
	 * 
	 * Defaults values
	 */
	@Override
	protected void startValues() {

		fv[3].setValueFromSI("0.0158"); // SI DEFAULT VALUE

		fv[2].setValueFromSI("0.0158"); // SI DEFAULT VALUE

	}

	/**
	 * 
	 * Sends the description and the K-factor to the counter
	 */
	@Override
	protected void updateCounter() {

		// The description uses fv[2], the same diameter calculate reads.
		String sufix = " " + fv[0].getInputer().getSelectedString()
                + " " + fv[1].getInputer().getSelectedString()
                + " " + fv[2].getStringValue()
                + " " + fv[2].getInputer().getSelectedUnit();

		kfc.update(getValve().getName() + sufix, fv[5].getValue(), K_Resistance.K_Type.SWING_CHECK_ANGLED_VALVE);

	}

	/**
	 * Calculates the minimum velocity for
     * this swing-check-angled-valve
	 */
	@Override
	protected float minimumVelocity(float v) {
		float vmin;
		// This c is separate from the c of 100 in calculate.
		int c = 45;

		// With v 4: 45·2 = 90. A negative v gives NaN.
		vmin = (float)(c * Math.pow(v, 0.5));

		return vmin;
	}

}
