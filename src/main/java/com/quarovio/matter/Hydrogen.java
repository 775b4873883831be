package com.quarovio.matter;

/**
 * This class contains thermal properies of hydrogen. The viscosity is
 * calculated at 1atm, eta in Pa*s and nu = eta/rho in m^2/s, the specific heat
 * is calculated in J/kg*K. The temperature to get the right values have to be
 * given in K!
 */
public class Hydrogen {

    public static double getViscosity(double temp) {
	// The quadratic fit takes K directly and is divided by 1000 for Pa*s; 300 K gives about
	// 8.93e-6 Pa*s.
	double viscosity = -4e-09 * Math.pow(temp, 2) + 2.073e-05 * temp + 0.0030698;
	viscosity = viscosity / 1000;
	return viscosity;
    }

    public static double getKinematicViscosity(double temp) {
	return 0;
    }

    public static double getSpecificHeat(double temp) {
	return 0;
    }
}
