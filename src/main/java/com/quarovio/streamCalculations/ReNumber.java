package com.quarovio.streamCalculations;

abstract public class ReNumber {
	
	/**
	 *  Calculates Reynolds number from stream velocity and diameter:
	 *  
	 *  Re = v * d / ni
	 *  
	 *  Re - Reynolds number
	 *  ni - kinematic viscosity: ni = mi / ro, [m^2/sec]
	 *  Where:
	 *  
	 *  v - stream velocity [meter/sec]
	 *  d - internal pipe diameter [m]
	 *  ni - kinematic viscosity [m^2/sec]
	 *  re - Reynolds number [-]
	 * 
	 */
	public static final float reynoldsFromVelocity(float v, float d, float ni) {
		// Example: v = 1, d = 0.05 and ni = 1e-6 give Re = 50000.
		return ( v * d / ni );
	}
	
	/**
	 *  Calculates Reynolds number from mass flow and diameter:
	 *  
	 * 	Re = 4 * G / ( PI * d * mi )
	 *  
	 *  Re - Reynolds number
	 *  Where:
	 *  
	 *  G - mass flow [kg/sec]
	 *  d - internal pipe diameter [m]
	 *  mi - dynamic viscosity [Pa-s]
	 *  re - Reynolds number [-]
	 * 
	 */
	public static final float reynoldsFromMassFlow(float G, float d, float mi) {
		// Since G = rho * v * PI * d^2 / 4, this equals rho * v * d / mi. For example, G = 1, d =
		// 0.05 and mi = 0.001 give about 25465.
		return ( (float) (4 * G / (Math.PI * d * mi)) );
	}

}
