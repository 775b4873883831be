package com.quarovio.streamCalculations;

/**
*This class contains expansion coefficients, used when measuring gas flow rate
 */
public abstract class ExpansionCoeff 
{
	
	/**
	 * Calculates isentropic expansion factor for Orifice plate.
	 * Calculates according to =ISO 5167
	 * @param p1  pressure in front of orifice, in Pa
	 * @param dp  Pressure drop on the orifice, in Pa
	 * @param kapa Isentropic exponent
	 * @param d1 Pipeline diameter , in  mm
	 * @param d2 Orifice diametar, in mm
	 * @return expansion factor
	 */
	public static final float expansionFactorIso(float p1, float dp, float kapa, float d1, float d2){
		// beta^4 = (d2/d1)^4. Only the ratio matters, so d1 and d2 just need the same unit.
		float e = (float) Math.pow((d2/d1),4);
		e= 0.41f+0.35f*e;
		// For example, beta = 0.5, dp/p1 = 0.1 and kapa = 1.4 give e = 1 - 0.431875*0.1/1.4 ≈
		// 0.969.
		e = e*dp/(kapa*p1);
		e=1-e;
		return e;
	}
	
	/**
	 * Calculates isentropic expansion factor for ISA nozzle.
	 * Calculates according to =ISO 5167
	 * @param p1  pressure in front of orifice, in Pa
	 * @param p2  pressure behind nozzle, in Pa
	 * @param kappa given in DIN - Isentropic exponent
	 * @param d1  Pipeline diameter , in  mm
	 * @param d2  diameter of nozzle , in  mm
	 * @return orifice expansion factor
	 */
	public static final float expansionFactorNozzle(float p1, float p2, float kappa, float d1, float d2){
		float beta= d2/d1;
		float beta4= (float) Math.pow(beta, 4);
		// dp holds the pressure ratio p2/p1, not a difference. It lies in (0,1] for a forward
		// flow.
		float dp= p2/p1;
		float e= (float) (kappa*(float)Math.pow(dp,2/kappa)/(kappa-1.0));
		e= (float) (e*((1-beta4)/(1-beta4*Math.pow(dp, 2/kappa))));
		// When p2 == p1 both numerator and denominator are 0, so the result is NaN. kappa = 1
		// divides by zero in the exponent.
		e= (float) (e*(1-Math.pow(dp,(kappa-1)/kappa))/(1-dp));
		e= (float) Math.pow(e,0.5);
		
		return e;
	}
	
	
	/**
	 * Calculates isentropic expansion factor for venturi tube.
	 * @param p1  pressure in front of orifice, in Pa
	 * @param p2  pressure behind nozzle, in Pa
	 * @param kappa given in DIN - Isentropic exponent
	 * @param d1  Pipeline diameter , in  mm
	 * @param d2  diameter of nozzle , in  mm
	 * @return expansion factor
	 */
	public static final float expansionFactorVenturi(float p1, float p2, float kappa, float d1, float d2){
		float beta= d2/d1;
		float beta4= (float) Math.pow(beta, 4);
		float beta8= (float) Math.pow(beta, 8);
		float dp= p2/p1;
		// Unlike the nozzle formula, the venturi one uses the exponent 1/kappa and a polynomial in
		// beta^4 and beta^8.
		double e= 1- Math.pow(dp, 1/kappa);
		e= (0.351+0.256*beta4+0.93*beta8)*e;
		e=1-e;
		return (float) e;
	}
}
