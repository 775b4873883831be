/*
 * Gives nitrogen's dynamic viscosity, kinematic viscosity and specific heat as polynomial fits in
 * temperature, each scaled after evaluation.
 */
package com.quarovio.matter;

public class Nitrogen {
	
	/**
	 * At temp 300 the quadratic gives 0.0176068, scaled to about 1.76e-5.
	 */
	public static double getViscosity(double temp){
		double viscosity = -2.0E-8 * Math.pow(temp, 2) + 0.000059356*temp + 0.0016;
		return viscosity / 1000.0;
	}
	public static double getKinematicViscosity(double temp){
		double kinVisc = 0.000088*Math.pow(temp, 2) + 0.039342*temp - 3.4276;
		return kinVisc/1000000;
	}
	/**
	 * The fit is in °C; at 273.15 K it returns about 1039.12.
	 */
	public static double getSpecificHeat(double temp){
		temp = temp - 273.15;
		double cp = -0.000000000328283*temp*temp*temp + 0.000000513528*temp*temp - 0.0000236760*temp + 1.039121212;
		return cp*1000;
	}

}
