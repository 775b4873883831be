package com.quarovio.matter;

/**
 * This class contains thermal properies of butane. The viscosity is calculated
 * at 1atm, eta in Pa*s and nu = eta/rho in m^2/s, the specific heat is
 * calculated in J/kg*K. The temperature to get the right values have to be
 * given in K!
 */

public class Butane {

    /**
     * This fit takes K directly, unlike getSpecificHeat; 300 K gives about 7.46e-6 Pa*s.
     */
    public static double getViscosity(double temp) {
	double viscosity = 2.432e-05 * temp + 0.00016045;
	viscosity = viscosity / 1000;
	return viscosity;
    }

    /**
     * Also in K; the result is divided by 1E06 for m^2/s.
     */
    public static double getKinematicViscosity(double temp) {
	double kinVisc = 3.1e-05 * Math.pow(temp, 2) + 0.003405 * (temp)-0.6872;
	kinVisc = kinVisc / 1E06;
	return kinVisc;
    }

    /**
     * Only the specific heat fit is shifted to °C.
     */
    public static double getSpecificHeat(double temp) {
	temp = temp - 273.15;
	double cp = -2.175e-06 * temp * temp + 0.004726786 * temp + 1.586857143;
	return cp * 1000;
    }
}
