/*
 * Adds nothing to Fuel; it marks fuels handled as liquids, as LiquidFuelType is.
 */
package com.quarovio.entities;

public interface LiquidFuel extends Fuel {

}
