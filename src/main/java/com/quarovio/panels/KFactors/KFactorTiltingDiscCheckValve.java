/*
 * Computes the K-factor of a tilting disc check valve from the disc angle, the NPS selector value
 * and the full pipe diameter D2. It also derives a velocity from the square root of its argument.
 * The angle is read from valve, which ValvePanel sets from the AL selector before each
 * recalculation.
 */
package com.quarovio.panels.KFactors;

import com.quarovio.entities.K_Resistance;
import com.quarovio.entities.Valve;
import com.quarovio.streamCalculations.KFactor;

public class KFactorTiltingDiscCheckValve extends ValvePanel {

	public KFactorTiltingDiscCheckValve() {
		super(new Valve("tilting disc check valve", K_Resistance.K_Type.TILTING_DISK_CHECK_VALVE, false, false, true,
				"tilting-disc-check-valve.png"));
	}

	@Override
	protected void calculate() {
		int dn = fv[DC].getInputer().getSelected();

		int c = 0;
		// Only angles 5 and 15 set c; any other angle leaves it at 0. For 5, a dn of 10 gives 40,
		// 13 gives 30 and 20 gives 20.
		switch (valve.getAlfa()) {
		case 5:
			if (dn < 12)
				c = 40;
			else if (12 <= dn && dn <= 14)
				c = 30;
			else if (dn > 14)
				c = 20;
			break;
		case 15:
			if (dn < 12)
				c = 120;
			else if (12 <= dn && dn <= 14)
				c = 90;
			else if (dn > 14)
				c = 60;
		}
		float d2 = fv[D2].getSIValue();

		float K = KFactor.valve_a(d2, c);

		fv[K2].setValue(String.valueOf(K));
	}

	@Override
	protected void startValues() {
		fv[D2].setValueFromSI("0.0525");
		fv[AL].setValue("5");
		// startValues runs inside ValvePanel's constructor, so the angle is set here for its first
		// calculation.
		valve.setAlfa(5);
	}

	@Override
	protected void updateCounter() {
		String sufix = " " + fv[DC].getInputer().getSelectedString() + " " + fv[SC].getInputer().getSelectedString()
				+ " " + fv[D2].getStringValue() + " " + fv[D2].getInputer().getSelectedUnit() + " "
				+ fv[AL].getInputer().getSelectedString() + "\u00b0 ";
		kfc.update(getValve().getName() + sufix, fv[K2].getValue(), K_Resistance.K_Type.TILTING_DISK_CHECK_VALVE);

	}

	@Override
	protected float minimumVelocity(float velocity) {
		int alfa = valve.getAlfa();
		int c = 0;
		switch (alfa) {
		case 5:
			c = 100;
			break;
		case 15:
			c = 40;
			break;
		default:
			c = 40;
		}
		// For example at 5° (c = 100) a velocity of 4 gives 100·√4 = 200; at 15° or any other
		// angle c is 40.
		return (float) (c * Math.pow(velocity, 0.5));
	}

}
