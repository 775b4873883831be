package com.quarovio.heatCalculations;

/**
 * This class is used to calculate the thermal power of a medium.
 */

public class ThermalPower {
    /**
     * 
     * @param G
     *            the mass flow of the medium
     * @param c
     *            specific heat capacity of the medium
     * @param dt
     *            temperature difference
     * @return Thermal power of the medium
     */
    public static final float thermalEnergy(float G, float c, float dt) {
	// Plain product with no unit conversion, so the result is in whatever units the three
	// arguments share.
	return G * c * dt;
    }

    /**
     * 
     * @param G
     *            the mass flow of the medium
     * @param Hd
     *            enthalpy drop of the medium
     * @return Thermal power of the medium
     */
    public static final float heatFlow(float G, float Hd) {
	// Power is mass flow times enthalpy drop, again in the callers' units.
	return G * Hd;
    }
}
