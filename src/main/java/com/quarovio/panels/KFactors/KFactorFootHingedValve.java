/*
 * Supplies the foot hinged valve panel: calculate turns the diameter into K, startValues seeds
 * that diameter, and updateCounter reports the result under the FOOT_HINGED_VALVE type.
 */
package com.quarovio.panels.KFactors;

import com.quarovio.entities.K_Resistance;
import com.quarovio.entities.Valve;
import com.quarovio.streamCalculations.KFactor;

/**
 * Foot hinged valve: K comes only from the diameter in fv[D2] and a fixed coefficient, and the
 * result is written to fv[K2].
 */
public class KFactorFootHingedValve extends ValvePanel
{
	public KFactorFootHingedValve()
	{
		super(new Valve("foot hinged valve", K_Resistance.K_Type.FOOT_HINGED_VALVE, false, false, false, "foot-hinged-valve.png"));
		
	}

	@Override
	protected void calculate()
	{

		fv[DC].getInputer().getSelected();
		
		int c = 75;
		
		
		float d2 = fv[D2].getSIValue();
		// The coefficient 75 is the only difference from the foot poppet panel, which passes 420
		// to the same KFactor.valve_a.
		float K = KFactor.valve_a(d2, c);
		
		fv[K2].setValue(String.valueOf(K));

	}

	@Override
	protected void startValues()
	{
		fv[D2].setValueFromSI("0.0158");
		
	}

	@Override
	protected void updateCounter()
	{
		// The label is the valve name, then the DC and SC selections, then the d2 text and unit,
		// each separated by a space.
		String sufix = " " + fv[DC].getInputer().getSelectedString() + " " + fv[SC].getInputer().getSelectedString() + " " + fv[D2].getStringValue() + " " + fv[D2].getInputer().getSelectedUnit();

		kfc.update(getValve().getName() + sufix, fv[K2].getValue(), K_Resistance.K_Type.FOOT_HINGED_VALVE);
		
	}

	@Override
	protected float minimumVelocity(float v)
	{
		int c = 45;
		// Scales the square root of v by 45; for example, v = 4 gives 45 × 2 = 90.
		return (float) (c * Math.pow(v, 0.5));
	}

}
