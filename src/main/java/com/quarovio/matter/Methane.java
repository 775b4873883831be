package com.quarovio.matter;

/**
 * This class contains thermal properies of methane. The viscosity is calculated
 * at 1atm, eta in Pa*s and nu = eta/rho in m^2/s, the specific heat is
 * calculated in J/kg*K. The temperature to get the right values have to be
 * given in K!
 */

public class Methane {

    public static double getViscosity(double temp) {
	// The quadratic fit takes K directly and is divided by 1000 for Pa*s; 300 K gives about
	// 1.10e-5 Pa*s.
	double viscosity = -0.000000013 * Math.pow(temp, 2) + 0.00003949 * temp + 0.00033261;

	viscosity = viscosity / 1000;
	return viscosity;
    }

    public static double getKinematicViscosity(double temp) {
	// This fit gives 1e-7 m^2/s (293.15 K: 170.7, i.e. 1.71e-5 m^2/s), ten times the unit of its
	// siblings' fits.
	double kinVisc = 0.001 * Math.pow(temp, 2) + 0.498 * temp - 61.25;
	kinVisc = kinVisc / 1E07;
	return kinVisc;
    }

    public static double getSpecificHeat(double temp) {
	temp = temp - 273.15;
	// The fit is in °C and kJ/kg*K; 273.15 K gives about 2116.6 J/kg*K.
	double cp = -7.17749e-07 * temp * temp + 0.003785532 * temp + 2.116587879;
	return cp * 1000;
    }
}
