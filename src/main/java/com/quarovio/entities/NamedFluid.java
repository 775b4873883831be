/*
 * Declares what a fluid record provides: temperature, pressure, density, viscosity and specific
 * heat at constant pressure, a conversion of a value to SI by unit symbol, and a factory that
 * builds a fluid from string properties.
 */
package com.quarovio.entities;

import java.util.HashMap;

public interface NamedFluid {

    public static final String DENSITY = "density";
    public static final String KIN_VISC = "kinematic_viscosity";
    public static final String DYN_VISC = "dynamic_viscosity";
    public static final String GAS_CONSTANT = "gas_constant";
    public static final String SPEC_HEAT_PRESSURE = "spec_heat_pressure";
    
    void setTemperature(Double temperature);

    void setPressure(Double pressure);

    void setDensity(Double density);

    void setViscosity(Double viscosity);

    void setSpecificHeatPressure(Double specific_heat_pressure);

    Double getTemperature();

    Double getPressure();

    Double getDensity();

    Double getViscosity();

    Double getSpecificHeatPressure();

    Double getValueSI(Double value, String symbol);

    /**
     * Map values are strings, so an implementation must parse each one.
     */
    void createFluid(HashMap<String, String> map);

}
