package com.quarovio.streamCalculations;

abstract public class Mach {
	
	/**
	 * Mach number calculation through velocity and sound speed:
	 * M = v/c
	 * 
	 * c = Sqrt(k R T)
	 * 
	 * Where:
	 * v = stream velocity [m/sec]
	 * c = sound velocity [m/sec]
	 * k = specific heat ratio [-]
	 * R = gas constant
	 * T = static temperature (must be in Kelvin for SI units)
	 * 
	 * M - Mach number
	 * 
	 * @param v - stream velocity [m/sec]
	 * @param R - gas constant
	 * @param T - static temperature (must be in Kelvin for SI units)
	 * @param kapa = specific heat ratio [-]
	 * @return Mach number
	 */
	public static final float machNumber(float v, float R, float T, float kapa) {
		// The sound speed is sqrt(kapa * R * T). For kapa = 1.4, R = 287 and T = 300 it is about
		// 347.2, so v = 100 gives M of about 0.288.
		float M = v / (float) Math.pow(kapa * R * T, 0.5f);
		return M;
	}
	
	public static float machNumberFromPhi(double phi, double kappa) {		
		// The double result is narrowed to float.
		return (float) WardSmith.solveM4(phi, kappa);
	}

}
