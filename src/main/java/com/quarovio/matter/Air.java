package com.quarovio.matter;

/**
 * This class contains thermal properies of air. The viscosity is calculated at
 * 1atm, eta in Pa*s and nu = eta/rho in m^2/s, the specific heat is calculated
 * in J/kg*K. The temperature to get the right values have to be given in K!
 */

public class Air {

    /**
     * The cubic fit is in °C and its result is divided by 1E06 for Pa*s; 293.15 K gives about
     * 1.809e-5 Pa*s.
     */
    public static double getViscosity(double temp) {
	temp = temp - 273.15;
	double viscosity = 9.711e-09 * temp * temp * temp - 2.70635e-05 * temp * temp
		+ 0.048029523 * temp + 17.13820389;
	viscosity = viscosity / 1E06;
	return viscosity;
    }

    /**
     * Same shift to °C, with the fit divided by 1E06 for m^2/s.
     */
    public static double getKinematicViscosity(double temp) {
	temp = temp - 273.15;
	double kinVisc = -1.72373e-08 * temp * temp * temp + 8.7813e-05 * temp * temp
		+ 0.088914036 * temp + 13.30025524;
	kinVisc = kinVisc / 1E06;
	return kinVisc;
    }

    /**
     * The quintic fit in °C yields kJ/kg*K, hence the factor 1000; 273.15 K gives about 1002.5
     * J/kg*K.
     */
    public static double getSpecificHeat(double temp) {
	temp = temp - 273.15;
	double Temp2 = Math.pow(temp, 2);
	double Temp3 = Math.pow(temp, 3);
	double Temp4 = Math.pow(temp, 4);
	double Temp5 = Math.pow(temp, 5);
	double cp = ((-2.74607E-16) * Temp5 + ((1.12367E-12)) * Temp4 + (-1.65385E-9) * Temp3 + (1.00423E-06) * Temp2
		+ ((-2.47851e-05) * temp) + 1.002479323);
	return cp * 1000;
    }
}
