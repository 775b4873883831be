package com.quarovio.streamCalculations;

abstract public class SoundVelocity {
	
	/**
	 * Sound velocity from stream velocity and Mach number:
	 * M = v/c
	 * 
	 * Where:
	 * v = stream velocity [m/sec]
	 * c = sound velocity [m/sec]
	 * M - Mach number
	 * 
	 * @param v - stream velocity [m/sec]
	 * @param M - stream Mach number [-]
	 * @return sound velocity [m/sec]
	 */
	public static final float soundVelocity(float v, float M) {
		// An M of 0 yields an infinite or NaN float, not an exception.
		return v / M;
	}

}
