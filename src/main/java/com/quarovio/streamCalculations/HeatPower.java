package com.quarovio.streamCalculations;

/**
 * This class is for calculation of heat power on different heat devices
 *
 */
public abstract class HeatPower 
{
	/**
	 * Plain product, so the unit of the result follows the units of G and Hd.
	 */
	public static final float heatPower(float G, float Hd){
		return G*Hd;
	}
}
