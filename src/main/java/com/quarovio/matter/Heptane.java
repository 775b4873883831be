package com.quarovio.matter;

/**
 * This class contains thermal properies of heptane. The viscosity is calculated
 * at 1atm, eta in Pa*s and nu = eta/rho in m^2/s, the specific heat is
 * calculated in J/kg*K. The temperature to get the right values have to be
 * given in K
 */

public class Heptane {

    public static double getViscosity(double temp) {
	return 0;
    }

    public static double getKinematicViscosity(double temp) {
	return 0;
    }

    public static double getSpecificHeat(double temp) {
	return 0;
    }

}
