package com.quarovio.streamCalculations;

abstract public class MassFlow {
	
	/**
	 * Mass flow from volume and stream density:
	 * mf = ro * Q
	 * 
	 * mf - mass flow [kg/sec]
	 * ro - density [kg/m^3]
	 * Q - volume flow [meter^3/sec]
	 * 
	 * @param ro - density [kg/m^3]
	 * @param Q - volume flow [meter^3/sec]
	 * @return mass flow rate [kg/sec]
	 */
	public static final float massFromVolume(float Q, float ro) {
		return ro * Q;
	}
	
	/**
	 * Mass flow calculation from heat transfer data and flow parameters:
	 * m = P / (c * dt)
	 * 
	 * m - mass flow [kg/sec]
	 * 
	 * @param P - heat transfer rate [W] 
	 * @param c - specific heat [J/(kg-degC)]
	 * @param dt - stream temperature difference [degC]
	 * @return mass flow [kg/sec]
	 */
	public static final float massFlowFromPower(float P, float c, float dt) {
		// Example: P = 100000, c = 4186 and dt = 10 give about 2.389. A dt of 0 yields an infinite
		// or NaN float, not an exception.
		return P / (c * dt);
	}
	
	/**
	 * Mass flow calculation from heat transfer rate data and flow parameters:
	 * m = P/Hd
	 * 
	 * m - mass flow [kg/sec]
	 * 
	 * @param P - heat transfer rate [W]
	 * @param Hd - specific enthalpy [J/kg]
	 * @return mass flow [kg/sec]
	 */
	public static final float massFlowFromEnthalpy(float P, float Hd) {
		return P / Hd;
	}
	
	/**
	 * Gas flow rate calculation
	 * 
	 * p1, p2 - upstream and downstream pressures [Pa]
	 * G - specific gravity [-]
	 * T - temperature [K]
	 * R - universal gas constant [N-m/(mol-K)]
	 * Zm - mean compresibility factor [-]
	 * @param p1 pressure before [Pa]
	 * @param p2 pressure after [Pa]
	 * @param d diameter [m]
	 * @param l length [m]
	 * @param T Temperature [K]
	 * @param R universal gas constant [N-m/(mol-K)]
	 * @param Zm mean compresibility factor [-]
	 * @param G specific gravity [-]
	 * @param la friction factor [-]
	 * @param ksi local K-factor [-]
	 * @return standard flow rate [m^3/sec]
	 */
	public static final float gasFlowRate(float p1,
			float p2, float d, float l, float T, float R, float Zm, float G, float la, float ksi) {
		// This computes sqrt(A^2 * (p1^2 - p2^2) / (Zm * R * T * (la * l/d + ksi + 2 *
		// ln(p1/p2)))) with A = PI * d^2 / 4. A p2 above p1 makes the radicand negative and the
		// result NaN.
		double Q = Math.pow((Math.PI*Math.pow(d, 2)/4), 2);
		Q = Q * ( Math.pow(p1,2) - Math.pow(p2, 2) );
		Q = Q / (Zm * R * T);
		Q = Q / ( la * l/d + ksi + 2*Math.log(p1/p2) );
		Q = Math.pow(Q, 0.5);
		return (float) Q;
	}
	
	public static final float orificeMassFlow(float Y, float d, float dp, float K, float ro) {
		// d is converted from metres to millimetres before squaring. Example: Y = 1, d = 0.05, dp
		// = 10000, ro = 1000 and K = 1 give 1.111e-6 * 2500 * 3162.3 = 8.78.
		float w = (float) ( 1.111e-6 * Y * Math.pow(d*1000, 2) * Math.pow(dp*ro/K, 0.5) );
		return w;
	}
	
	public static double criticalMassFlow(float Cd, float A2, float p1, float rho1, float betaWS, float kappa, float p_ratio_critical) {
		// The double result is returned without narrowing to float.
		return WardSmith.criticalMassFlowEq1(Cd, A2, p1, rho1, betaWS, kappa, p_ratio_critical);
	}

	public static double criticalMassFlowLowBeta(float Cd, float A2, float p1, float rho1, float kappa) {
		return WardSmith.criticalMassFlowLowBeta(Cd, A2, p1, rho1, kappa);
	}
}
