/*
 * Provides the foot poppet valve panel, which turns the diameter into K through KFactor.valve_a
 * with coefficient 420. It then reports K to the counter, labelled with the selections and the
 * diameter, under the FOOT_POPPET_VALVE type.
 */
package com.quarovio.panels.KFactors;

import com.quarovio.entities.K_Resistance;
import com.quarovio.entities.Valve;
import com.quarovio.streamCalculations.KFactor;

public class KFactorFootPoppetValve extends ValvePanel
{

	public KFactorFootPoppetValve()
	{
		super(new Valve("foot poppet valve", K_Resistance.K_Type.FOOT_POPPET_VALVE, false, false, false, "foot-poppet-valve.png"));
	}

	@Override
	protected void calculate()
	{

		fv[DC].getInputer().getSelected();
		
		int c = 420;
		
		float d2 = fv[D2].getSIValue();
		float K = KFactor.valve_a(d2, c);
		
		fv[K2].setValue(String.valueOf(K));

	}

	@Override
	protected void startValues()
	{
		// Seeds the diameter as 0.0158 in SI units, the same start value as the foot hinged panel.
		fv[D2].setValueFromSI("0.0158");
		
	}

	@Override
	protected void updateCounter()
	{
		String sufix = " " + fv[DC].getInputer().getSelectedString() + " " + fv[SC].getInputer().getSelectedString() + " " + fv[D2].getStringValue() + " " + fv[D2].getInputer().getSelectedUnit();

		kfc.update(getValve().getName() + sufix, fv[K2].getValue(), K_Resistance.K_Type.FOOT_POPPET_VALVE);
		
	}

	@Override
	protected float minimumVelocity(float v)
	{
		int c = 20;
		// Scales the square root of v by 20; for example, v = 4 gives 20 × 2 = 40.
		return (float) (c * Math.pow(v, 0.5));
	}
}
