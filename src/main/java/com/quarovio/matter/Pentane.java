/*
 * Returns zero for every property and temperature, for both pentane and isopentane.
 */
package com.quarovio.matter;

public class Pentane {
	public static double getViscosity(double temp){
		return 0;
	}
	public static double getKinematicViscosity(double temp){
		return 0;
	}
	public static double getSpecificHeat(double temp){
		return 0;
	}
}
