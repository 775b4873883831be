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

		float d2 = fv[D2].getSIValue();
		// K depends only on d2 and c; no beta value is written to fv[BE].
		float K_2 = KFactor.valve_a(d2, c);

		fv[K2].setValue(String.valueOf(K_2)); // Final calculation results

	}

	/**
	 * 
	 * Defaults values
	 */
	@Override
	protected void startValues() {

		fv[D1].setValueFromSI("0.0158"); // SI DEFAULT VALUE

		fv[D2].setValueFromSI("0.0158"); // SI DEFAULT VALUE

	}

	/**
	 * 
	 * Sends the description and the K-factor to the counter
	 */
	@Override
	protected void updateCounter() {

		// The description uses fv[D2], the same diameter calculate reads.
		String sufix = " " + fv[DC].getInputer().getSelectedString()
                + " " + fv[SC].getInputer().getSelectedString()
                + " " + fv[D2].getStringValue()
                + " " + fv[D2].getInputer().getSelectedUnit();

		kfc.update(getValve().getName() + sufix, fv[K2].getValue(), K_Resistance.K_Type.SWING_CHECK_ANGLED_VALVE);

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
