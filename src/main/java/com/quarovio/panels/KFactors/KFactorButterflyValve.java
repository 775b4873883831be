package com.quarovio.panels.KFactors;

import com.quarovio.entities.K_Resistance;
import com.quarovio.entities.Valve;
import com.quarovio.streamCalculations.KFactor;

public class KFactorButterflyValve extends ValvePanel {

	public KFactorButterflyValve() {
		super(new Valve("butterfly valve", K_Resistance.K_Type.BUTTERFLY_VALVE, false,
				false, false, "butterfly-valve.png"));
	}

	/**
	 * minimum velocity is not needed for butterfly valve there is no minimum
	 * velocity; 0 returned
	 * 
	 * @return 0
	 */
	@Override
	protected float minimumVelocity(float fluidDensity) {
		return 0f;
	}

	/**
	 * calculates K-factor for butterfly valve
	 */
	@Override
	protected void calculate() {
		int closedAngle = 0;
		// The selected index of the first selector picks the angle passed on. Below 12 gives 45,
		// 12 to 14 gives 35, and above 14 gives 25. The three branches cover every int, so the
		// starting 0 is always replaced.
		int javaEnumerated = fv[DC].getInputer().getSelected();

		if (javaEnumerated < 12) {
			closedAngle = 45;
		} else if ((12 <= javaEnumerated) && (javaEnumerated <= 14)) {
			closedAngle = 35;
		} else if (javaEnumerated > 14) {
			closedAngle = 25;
		}

		float diameter = fv[D2].getSIValue();
		float k = KFactor.valve_a(diameter, closedAngle);

		// updateCounter reads the K value back from fv[K2].
		fv[K2].setValue(String.valueOf(k));
	}

	/**
	 * default values which are displayed at start up
	 */
	@Override
	protected void startValues() {
		fv[D2].setValueFromSI("0.0525");
	}

	@Override
	protected void updateCounter() {

		String sufix = " " + fv[DC].getInputer().getSelectedString() + " "
				+ fv[SC].getInputer().getSelectedString() + " "
				+ fv[D2].getStringValue() + " "
				+ fv[D2].getInputer().getSelectedUnit();
		kfc.update(getValve().getName() + sufix, fv[K2].getValue(),
				K_Resistance.K_Type.BUTTERFLY_VALVE);

	}
}
