package com.quarovio.streamCalculations;

abstract public class Power {
	
	/**
	 * 
	 *  mechanical power to energy useful converion:
	 *  
	 *  N = Q * H
	 *  
	 *  N - useful power [W]
	 *  
	 *  Where:
	 *  
	 *  Q - volumetric flow [m^3/sec]
	 *  H - head [m]
	 * 
	 */
	public static final float hydraulicPower(float Q, float H) {
		// Only Q and H are multiplied; no density, gravity or efficiency factor is applied.
		return Q * H;
	}

}
