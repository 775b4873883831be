package com.quarovio.panels.KFactors;

import com.quarovio.entities.K_Resistance;
import com.quarovio.entities.Valve;
import com.quarovio.streamCalculations.KFactor;

/**
 * Foot hinged valve: K comes only from the diameter in fv[2] and a fixed coefficient, and the
 * result is written to fv[5].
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

		fv[0].getInputer().getSelected();
		
		// 75 is this valve's coefficient passed to KFactor.valve_a. The poppet valve uses the same
		// call with 420.
		int c = 75;
		
		
		float d2 = fv[2].getSIValue();
		float K = KFactor.valve_a(d2, c);
		
		fv[5].setValue(String.valueOf(K));

	}

	@Override
	protected void startValues()
	{
		// The default diameter is given in SI units, so it is shown in whatever unit the field
		// currently has selected.
		fv[2].setValueFromSI("0.0158");
		
	}

	@Override
	protected void updateCounter()
	{
		String sufix = " " + fv[0].getInputer().getSelectedString() + " " + fv[1].getInputer().getSelectedString() + " " + fv[2].getStringValue() + " " + fv[2].getInputer().getSelectedUnit();

		kfc.update(getValve().getName() + sufix, fv[5].getValue(), K_Resistance.K_Type.FOOT_HINGED_VALVE);
		
	}

	@Override
	protected float minimumVelocity(float v)
	{
		// Minimum velocity is 45·√v. For example, v = 4 gives 90.
		int c = 45;
		return (float) (c * Math.pow(v, 0.5));
	}

}
