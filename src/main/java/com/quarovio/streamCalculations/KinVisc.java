package com.quarovio.streamCalculations;

abstract public class KinVisc {
	
	/**
	 * Kinematic viscosity from dynamic viscosity and density:
	 * nu = mi / ro
	 * 
	 * @param mi - dynamic viscosity [Pa-s]
	 * @param ro - density [kg/m^3]
	 * @return kinematic viscosity [m^2/s]
	 */
	public static final float kinematicViscosity(float mi, float ro) {
		// A density of 0 gives an infinite or NaN float rather than an exception.
		return mi / ro;
	}

}
