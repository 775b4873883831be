package com.quarovio.panels.KFactors;

import com.quarovio.entities.K_Resistance;
import com.quarovio.entities.Valve;
import com.quarovio.streamCalculations.KFactor;

/**
 * K-factor panel of stop check angled valve.
 */
public class KFactorStopCheckAngledValve extends ValvePanel {

	public KFactorStopCheckAngledValve() {
		super(new Valve("stop check angled valve",
				K_Resistance.K_Type.STOP_CHECK_ANGLED_VALVE,
                false, true, false,
                "stop-check-angled-valve.png"));
	}

	@Override
	protected void calculate() {

		// In this calculation c = 200

		int c = 200;

		float d2 = fv[D2].getSIValue();
		float d1 = fv[D1].getSIValue();

		// A d2 of 0 gives Infinity, or NaN when d1 is also 0; NaN fails the test below.
		float betta = d1/d2;

		float K_2;

		if (betta >= 1) {

			float K_1 = KFactor.valve_a(d1, c);
			// For example, betta 1.2 gives K_1 / 2.0736.
			K_2 = (float) (K_1 / Math.pow(betta, 4));

		} else {

			K_2 = KFactor.globe_valve_f(d1, c, betta, true);

		}

		fv[BE].setValue(String.valueOf(betta)); // Setting beta value

		fv[K2].setValue(String.valueOf(K_2)); // Final calculation results

	}

	/**
	 * 
	 * Defaults values
	 */
	@Override
	protected void startValues() {

		// Equal defaults make betta 1, so K_2 starts equal to K_1.
		fv[D1].setValueFromSI("0.0158"); // SI DEFAULT VALUE

		fv[D2].setValueFromSI("0.0158"); // SI DEFAULT VALUE

	}

	/**
	 * Sends the description and the K-factor to the counter
	 */
	@Override
	protected void updateCounter() {

		String sufix = " " + fv[DC].getInputer().getSelectedString() +
				" " + fv[SC].getInputer().getSelectedString() +
				" " + fv[D1].getStringValue() +
                " " + fv[D1].getInputer().getSelectedUnit();

		kfc.update(getValve().getName() + sufix, fv[K2].getValue(), K_Resistance.K_Type.STOP_CHECK_ANGLED_VALVE);

	}

	/**
	 * Calculates the minimum velocity for
     * this stop-check-angled-valve
	 */
	@Override
	protected float minimumVelocity(float v) {
		float vmin, betta;
		int c = 95;

        // These diameters come from valve, not from fv[D2] and fv[D1].
        float d2 = valve.getD2();
        float d1 = valve.getD1();
		betta = d1 / d2;
		// With betta 1 and v 4: 95·1·2 = 190. A negative v gives NaN.
		vmin = (float) (c * Math.pow(betta, 2) * Math.pow(v, 0.5));

		return vmin;
	}

}
