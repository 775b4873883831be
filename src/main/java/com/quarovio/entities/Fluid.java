package com.quarovio.entities;

import java.util.HashMap;

/**
 * Shared contract for liquids and gases; DENSITY and DYN_VISC are keys of the property maps given
 * to createFluid.
 */
public interface Fluid {
    
    //static variables
    String DENSITY = "density";
    String DYN_VISC = "dynamic_viscosity";
    
    //methods for all Fluid interface
    
    //setting basic properties
    void setName(String name);
    void setSymbol(String symbol);
    void setDensity(Double density);
    void setViscosity(Double viscosity);

    //basic getters
    Double getDensity();
    Double getViscosity();
    
    //converters from selected unit to SI units
    Double getValueSI(Double value, String unit);
    /**
     * Takes a value already in SI units.
     */
    Double getValue(Double value);

    //must implement this method
    void createFluid(HashMap<String, String> fluidMap);

}
