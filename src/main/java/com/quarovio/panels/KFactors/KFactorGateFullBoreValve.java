package com.quarovio.panels.KFactors;

import com.quarovio.entities.K_Resistance;
import com.quarovio.entities.Valve;
import com.quarovio.streamCalculations.KFactor;

/**
 * Full-bore gate valve: K depends on the ratio of fv[D1] (d1) to fv[D2] (d2). Both the ratio and K
 * are written back to the form.
 */
public class KFactorGateFullBoreValve extends ValvePanel
{

	public KFactorGateFullBoreValve()
	{
		super(new Valve("gate full bore valve", K_Resistance.K_Type.GATE_VALVE_FULL_BORE, false, true, false, "gate-full-bore-valve.png"));
	}

	@Override
	protected void calculate()
	{
		int c = 8;
		
		float d2 = fv[D2].getSIValue();
		float d1 = fv[D1].getSIValue();

		// Both defaults are 0.0158, so the ratio starts at exactly 1. Float division never throws:
		// a d2 of 0 gives an infinite ratio instead.
		float betta = d1 / d2;
		float K_1;
		float K_2;
		
		// When the ratio is 1 or more, K is taken at d1 and divided by ratio⁴. For example, a
		// ratio of 1 leaves K unchanged and a ratio of 2 divides it by 16. Ratios below 1 use
		// gate_valve_c (theta = 180 is above 45) instead.
		if (betta >= 1)
		{
			K_1 = KFactor.valve_a(d1, c);
			K_2 = (float) (K_1 / Math.pow(betta, 4));
		} else
		{
			K_2 = KFactor.gate_valve_c(d1, c, 180f, betta);
		}

		fv[BE].setValue(String.valueOf(betta));
		fv[K2].setValue(String.valueOf(K_2));

	}

	@Override
	protected void startValues()
	{
		fv[D1].setValueFromSI("0.0158");
		fv[D2].setValueFromSI("0.0158");
	}

	@Override
	protected void updateCounter()
	{
		// This label uses d1 from fv[D1], unlike the foot valves, which use fv[D2].
		String sufix = " " + fv[DC].getInputer().getSelectedString() + " " + fv[SC].getInputer().getSelectedString() + " " + fv[D1].getStringValue() + " " + fv[D1].getInputer().getSelectedUnit();

		kfc.update(getValve().getName() + sufix, fv[K2].getValue(), K_Resistance.K_Type.GATE_VALVE_FULL_BORE);
	}

	@Override
	protected float minimumVelocity(float v)
	{
		// This valve sets no minimum velocity.
		return 0;
	}

}
