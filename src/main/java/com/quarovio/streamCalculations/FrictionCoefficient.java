package com.quarovio.streamCalculations;

/*Different calculations and empirical data*/
public abstract class FrictionCoefficient 
{
	
	public enum FlowRegime{
		LAMINAR,
		HID_SMOOTH_PIPE,
		TURBULENT
	}
	
	/**
	 * These are int codes returned by flowRegime. The switch in frictionFactor matches these ints,
	 * not the FlowRegime enum.
	 */
	static final int SMOOTH = 2;
	static final int TURBULENT = 3;
	static final int LAMINAR = 1;
	
	/**
	 * Calculates frictions factor for pipes according to Prandt-Coleburg equation.
	 * returns coefficient lambda
	 * @param d  diameter in mm
	 * @param Re  Reinolds number.
	 * @param kr surface roughness, in mm.
	 */
	public static final float frictionFactor(float d, float Re, float kr){
		// Starting guess for the iteration. It is also the value returned if neither switch case
		// matches.
		double f_old = 0.02f;
		double f= 0.02f;
		double b= 0.1f;
		switch(flowRegime(d, Re, kr)){
		case LAMINAR:
			// For example, Re = 1600 gives 0.04.
			f= (float) (64.0/Re);
			break;
		case TURBULENT:
			// Colebrook fixed-point iteration, repeated until the relative change between steps is
			// at most 1%. kr and d must share a unit.
			while(b>0.01){
				f_old= f;
				f = kr/(d*3.7065)+ 2.5226/(Re*Math.pow(f_old,0.5));
				f = -2*Math.log10(f);
				f = 1/Math.pow(f,2);
				b=Math.abs((f_old - f)/f_old);
			}
			break;
		}
		return (float)f;
	}
	
	/**
	 * Equivalent length of the pipeline
	 * @param d tube diameter, in mm
	 * @param f local resist
	 * @return equivalent length
	 */
	public static float l_ekv(float d, float f, float K){
		// The result has the same length unit as d.
		float l=K*d/f;
		return l;
	}
	
	/**
	 * Checks the character of flow
	 * @param Re Reunold number
	 * @return  code of the flow, defined as static in this class
	 */
	public static int flowRegime(float d, float Re, float kr){
		// Re of exactly 2320 counts as turbulent. d and kr are not used.
		if (Re<2320)return FrictionCoefficient.LAMINAR;
		return FrictionCoefficient.TURBULENT;
	}
	
	
	public static float fanning(float f_darcy) {
		// Darcy factor is four times the Fanning factor.
		return f_darcy/4;
	}

	public static float fannoFunction(float mach, float kappa) {
		return (float)WardSmith.fannoFunction(mach, kappa);
	}
	
	
	public static float L_over_D(float psi, float f_mean_friction_factor) {
		//teoretical 4* fannoFunction= (1-mach*mach)/k*mach*mach + (k+1)/2*k* ln(micro)
		double L_over_D= ( (psi)/(4.0*f_mean_friction_factor));
		return (float) L_over_D; 
	}
}
