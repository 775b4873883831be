package com.quarovio.matter;

/**
 * This class contains thermal properies of ethane. The viscosity is calculated
 * at 1atm, eta in Pa*s and nu = eta/rho in m^2/s, the specific heat is
 * calculated in J/kg*K. The temperature to get the right values have to be
 * given in K!
 */
public class Ethane {

    /**
     * The quadratic fit takes K directly and is divided by 1000 for Pa*s; 300 K gives about
     * 1.10e-5 Pa*s.
     */
    public static double getViscosity(double temp) {
	double viscosity = 9e-09 * Math.pow(temp, 2) + 3.411e-05 * temp - 4.0398e-05;
	viscosity = viscosity / 1000;
	return viscosity;
    }

    public static double getKinematicViscosity(double temp) {
	// Also in K; the result is divided by 1E06 for m^2/s.
	double kinVisc = 5e-05 * Math.pow(temp, 2) + 0.0215 * temp - 3.1743;
	kinVisc = kinVisc / 1E06;
	return kinVisc;
    }

    public static double getSpecificHeat(double temp) {
	// Only the specific heat fit is shifted to °C before evaluation.
	temp = temp - 273.15;
	double cp = -1.76645e-06 * temp * temp + 0.004643827 * temp + 1.635309091;
	return cp * 1000;
    }
}
