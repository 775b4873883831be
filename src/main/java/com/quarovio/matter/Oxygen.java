/*
 * Gives oxygen's viscosities and specific heat as polynomial fits in temperature, each scaled
 * after evaluation.
 */
package com.quarovio.matter;

public class Oxygen {

	public static double getViscosity(double temp){
		double viscosity = -2.3E-8 * Math.pow(temp, 2) + 0.000070214*temp + 0.0013889;
		return viscosity / 1000.0;
	}
	public static double getKinematicViscosity(double temp){
		double kinVisc = 0.00009*Math.pow(temp, 2) + 0.03919*temp - 3.6151;
		return kinVisc/1000000;
	}
	
	/**
	 * Quadratic in °C after subtracting 273.15; at 273.15 K it returns about 908.33.
	 */
	public static double getSpecificHeat(double temp){
		temp = temp - 273.15;
		double cp = -0.0000000981602*temp*temp + 0.000322028*temp + 0.908327273;
		return cp*1000;
	}
}
