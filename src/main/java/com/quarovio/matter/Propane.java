/*
 * Gives propane's viscosities and specific heat as polynomial fits in temperature, each scaled
 * after evaluation.
 */
package com.quarovio.matter;

public class Propane {
	public static double getViscosity(double temp){		
		double viscosity = -0.000000009*Math.pow(temp, 2) + 0.000032477*temp - 0.0007476;
		return viscosity / 1000.0;
	}
	public static double getKinematicViscosity(double temp){
		double kinVisc = 0.000031*Math.pow(temp, 2) + 0.015343*temp - 2.776;
		return kinVisc/1000000;
	}
	/**
	 * Evaluated in °C; at 273.15 K it returns about 1555.30.
	 */
	public static double getSpecificHeat(double temp){
		temp = temp - 273.15;
		double cp = -0.00000213896*temp*temp + 0.004872169*temp + 1.55529697;
		return cp*1000;
	}
}
