package com.quarovio.streamCalculations;

abstract public class Velocity {
	
	/**
	 * The following formula is used to calculate velocity from diameter and volumetric capacity:
	 * 
	 * V - stream velocity [m/s]
	 * A - flow area [m^2]
	 * Q - flow rate [m^3/sec]
	 * d - external pipe diameter [m]
	 * 
	 * @param Q flow rate [meter^3/sec]
	 * @param d external pipe diameter [m]
	 * @return flow velocity [m/sec]
	 * 
	 */
	public static final float velocityFromDiameter(float Q, float d) {
		// A is the area of a circle of diameter d. d = 0.1 gives 0.007854, so Q = 0.01 gives about
		// 1.273.
		float A = d * d * (float) Math.PI / 4;
		return Q / A;
	}
	
	
	/**
	 * Calculate flow velocity from stagnation pressure:
	 * 
	 *	v = √( (P0 - P) / ( ((1 + (k-1)/2 * M^2)^(k/(k-1)) - 1) * ρ / (k * M^2) ) )
	 *	
	 *	V - stream velocity [m/sec]
	 *	ρ - stream density [kg/m^3]
	 *	M - stream Mach number at given point [-]
	 *	P0 - stagnation pressure [Pa]
	 *	P - static pressure [Pa]
	 *	k - specific heat ratio [-]
	 * 
	 * @param P0 - stagnation pressure [Pa]
	 * @param P - static pressure [Pa]
	 * @param ρ - stream density [kg/m^3]
	 * @param M - stream Mach number at given point [-]
	 * @param k - specific heat ratio [-]
	 * @return flow velocity [m/sec]
	 */
	public static final float velocityFromStagnationPressure(float P0, float P, float ro, float M, float kapa) {
		float M2 = (float) Math.pow(M, 2);
		// k is the exponent kapa/(kapa - 1), so kapa must not be 1.
		float k = kapa / (kapa - 1);
		float v = (kapa - 1) / 2 * M2;
		v = 1 + v;
		v = (float) Math.pow(v, k) - 1;
		// As M tends to 0 this factor tends to ro/2, giving the incompressible result. At exactly
		// M = 0 it is 0/0 and the velocity is NaN.
		v = v * ro / (kapa * M2);
		v = (P0 - P) / v;
		// A P0 below P gives a negative base and NaN.
		v = (float) Math.pow(v, 0.5f);
		return v;
	}
	
	/**
	 * Calculates stream velocity from the Mach number
	 * 
	 * V - stream velocity [meter/sec]
	 * c - velocity of sound [meter/sec]
	 * M - Mach number
	 * R - gas constant
	 * T - Temperature, must be in Kelvin for SI system
	 * 
	 * v = c * M = √(k*R*T) * M
	 * 
	 * @param M Mach number [-]
	 * @param R gas constant [J/(kg-K)]
	 * @param T Temperature, must be in Kelvin for SI system
	 * @param k specific heat ratio [-]
	 * @return stream velocity [m/sec]
	 */
	public static final float velocityFromMach(float M, float R, float T, float kapa) {
		// Example: kapa = 1.4, R = 287, T = 300 and M = 0.5 give about 173.6.
		float v = (float) (Math.pow(kapa * R * T, 0.5f) * M);
		return v;
	}
	
	/**
	 * calculate velocity of incompressible stream by following equation:
	 * 
	 * v = √( 2 * (Pt - P) / ρ )
	 * 
	 * Pt - stagnation pressure
	 * P - static pressure
	 * ρ - stream density
	 * 
	 * @param Pt stagnation pressure [Pa]
	 * @param P static pressure [Pa]
	 * @param ro stream density [kg/m^3]
	 * @return velocity [m/sec]
	 */
	
	public static final float incompressibleVelocity(float Pt, float P, float ro) {
		// Example: Pt - P = 500 and ro = 1000 give 1 m/sec. A Pt below P gives NaN.
		float v = 2 * (Pt - P) / ro;
		v = (float) Math.pow(v, 0.5f);
		return v;
	}

	/**
	 * Calculate velocity as a function of dynamic pressure:
	 * v = sqrt( (2Pdyn)/¤ )
	 * 
	 * @param Pdyn dynamic pressure [Pa]
	 * @param ro stream density [kg/m^3]
	 * @return stream velocity [m/sec]
	 */
	public static final float velocityFromDynamicPressure(float Pdyn, float ro) {
		// Example: Pdyn = 500 and ro = 1000 give 1 m/sec. A negative Pdyn gives NaN.
		float v = 2 * Pdyn / ro;
		v = (float) Math.pow(v, 0.5f);
		return v;
	}
	
	/**
	 * Calculate flow velocity for compressible streams:
	 *	
	 *	V1 - stream velocity at initial meter section [m/sec]
	 *	Pt1 - stagnation pressure [Pa]
	 *	P - static pressure [Pa]
	 *	M - stream Mach number at given point [-]
	 *	k - specific heat ratio [-]
	 * 
	 * @param Pt1 stagnation pressure [Pa]
	 * @param P static pressure [Pa]
	 * @param ¤ stream density [kg/m^3]
	 * @param M stream Mach number at given point [-]
	 * @param kapa specific heat ratio [-]
	 * @return velocity [m/sec]
	 */
	public static final float pitotVelocityCompressible(float Pt1, float P, float ro, float M, float kapa) {
		float M2 = (float) Math.pow(M, 2);
		float k = kapa / (kapa - 1);
		float ik = 1 / (kapa - 1);
		float v = ( (kapa - 1) * M2 + 2 ) / ((kapa + 1) * M2) ;
		v = (float) Math.pow(v, k);
		// This base is negative when M^2 < (kapa - 1)/(2 * kapa), e.g. M < 0.378 for kapa = 1.4.
		// Math.pow then returns NaN for the non-integer exponent ik.
		float iTemp = 2 * kapa / (kapa + 1) * M2 - (kapa - 1) / (kapa + 1) ;
		iTemp = (float) Math.pow(iTemp, ik);
		// At M = 1 both factors are 1, so from here the result equals
		// velocityFromStagnationPressure.
		v = v * iTemp;v = 1 / v;
		iTemp = 1 + (kapa - 1) * M2 / 2;
		iTemp = (float) Math.pow(iTemp, k);
		v = v * iTemp - 1;
		iTemp = ro / (kapa * M2);
		v = v * iTemp;
		v = (Pt1 - P) / v;
		v = (float) Math.pow(v, 0.5f);
		return v;
	}

	/**
	 * Calculate flow velocity by series expansion
	 *	V2 = √( 2(Pt1 - P)/( ¤(1 + M^2/4 + ((2-k)/24)M^4) ) )
	 *	
	 *	V2 - stream velocity at initial meter section [m/sec]
	 *	Pt1 - stagnation pressure [Pa]
	 *	P - static pressure [Pa]
	 *	M - stream Mach number at given point [-]
	 *	k - specific heat ratio [-]
	 * 
	 * @param Pt1 stagnation pressure [Pa]
	 * @param P static pressure [Pa]
	 * @param ¤ stream density [kg/m^3]
	 * @param M stream Mach number at given point [-]
	 * @param kapa specific heat ratio [-]
	 * @return velocity [m/sec]
	 */
	public static final float pitotVelocitySeries(float Pt1, float P, float ro, float M, float kapa) {
		float M2 = (float) Math.pow(M, 2);
		float M4 = (float) Math.pow(M, 4);
		// Example: M = 0.5 and kapa = 1.4 give 1 + 0.0625 + 0.0016 = 1.0641. M = 0 reduces to the
		// incompressible formula.
		float v = 1 + M2/4 + (2 - kapa)/24 * M4;
		v = v * ro/2;
		v = (Pt1 - P)/v;
		v = (float) Math.pow(v, 0.5f);
		return v;
	}

	/**
	 * Calculate flow velocity by polynomial fit:
	 *	
	 *	V3 = √( 2(Pt1 - P)/(¤( 1.8394 - 0.7717/M^2 + 0.1642/M^4 + 0.0352/M^6 )) )
	 *	
	 *	V3 - stream velocity at initial meter section [m/sec]
	 *	Pt1 - stagnation pressure [Pa]
	 *	P - static pressure [Pa]
	 *	M - stream Mach number at given point [-]
	 *	k - specific heat ratio [-]
	 * 
	 * @param Pt1 stagnation pressure [Pa]
	 * @param P static pressure [Pa]
	 * @param ¤ stream density [kg/m^3]
	 * @param M stream Mach number at given point [-]
	 * @param kapa specific heat ratio [-]
	 * @return velocity [m/sec]
	 */
	public static final float pitotVelocityPolynomial(float Pt1, float P, float ro, float M, float kapa) {
		float M2 = (float) Math.pow(M, 2);
		float M4 = (float) Math.pow(M, 4);
		float M6 = (float) Math.pow(M, 6);
		// The terms divide by powers of M, so M = 0 gives an infinite factor. At M = 1 the bracket
		// is 1.2671.
		float v = (float) (1.8394 - 0.7717/M2 + 0.1642/M4 + 0.0352/M6);
		v = v * ro/2;
		v = (Pt1 - P)/v;
		v = (float) Math.pow(v, 0.5f);
		return v;
	}
	
	/**
	 * Velocity from mass flow through a round pipe:
	 * 
	 *     V = G / (¤ * A),  A = PI * d^2 / 4
	 *	
	 *	V - stream velocity [m/sec]
	 *	G - stream mass flow, [kg/sec]
	 * 
	 * @param G stream mass flow, [kg/sec]
	 * @param d pipe ID
	 * @param ¤ stream density [kg/m^3]
	 * @return velocity [m/sec]
	 */
	
	public static final float velocityFromMassFlux(float G, float d, float ro) {
		float A = d * d * (float) Math.PI / 4;
		// Example: G = 10, d = 0.1 and ro = 1000 give about 0.127.
		return G / (ro * A);
	}
	
	/**
	 * Velocity from flow area
	 * @param Q flow rate, [cubic meters / second]
	 * @param A flow area, [square meters]
	 * @return flow velocity [meters per second]
	 */
	public static final float velocityFromFlowArea(float Q, float A) {
		return Q / A;
	}

	/**
	 * Velocity in rectangular channel
	 * @param q flow rate, [cubic meters / second]
	 * @param l meter width, [meter]
	 * @param h water height, [meter]
	 * @return velocity in channel, [meter per second]
	 */
	public static float rectangularChannelVelocity(float q, float l, float h) {
		// The cross-section is l * h, so either being 0 gives an infinite or NaN float.
		return q / (l * h);
	}
}
