package com.quarovio.matter;

/**
 * This class contains thermal properies of carbon dioxide. The viscosity is
 * calculated at 1atm, eta in Pa*s and nu = eta/rho in m^2/s, the specific heat
 * is calculated in J/kg*K. The temperature to get the right values have to be
 * given in K!
 */

public class CarbonDioxide {

    /**
     * The quadratic fit takes K directly and is divided by 1000 for Pa*s; 300 K gives about
     * 1.62e-5 Pa*s.
     */
    public static double getViscosity(double temp) {
	double viscosity = -1.5e-08 * Math.pow(temp, 2) + 5.6386e-05 * temp + 0.000593277;
	viscosity = viscosity / 1000;
	return viscosity;
    }

    /**
     * Also in K; the result is divided by 1E06 for m^2/s.
     */
    public static double getKinematicViscosity(double temp) {
	double kinVisc = 5.6e-05 * Math.pow(temp, 2) + 0.026253 * temp - 4.3286;
	kinVisc = kinVisc / 1E06;
	return kinVisc;
    }

    public static double getSpecificHeat(double temp) {
	// Only the specific heat fit is shifted to °C before evaluation.
	temp = temp - 273.15;
	double cp = -4.90584e-07 * temp * temp + 0.000918968 * temp + 0.822278788;
	return cp * 1000;
    }
}
