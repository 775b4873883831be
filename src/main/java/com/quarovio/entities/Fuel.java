/*
 * Contract for a fuel record: identity, density, mass-based lower heat value, molar mass and
 * viscosity, filled from a string map by createFluid and converted to SI by getValueSI.
 */
package com.quarovio.entities;

import java.util.HashMap;

public interface Fuel {
    
    //static variables
    String DENSITY = "density";
    /**
     * Map keys that createFluid implementations look up, e.g. GasFuelType reads density and both
     * heat values through them.
     */
    String LHV_VOLUME = "lower_heat_value_volume";
    String LHV_MASS = "lower_heat_value_mass";
    String DENSITY_UNIT = "kg/m³";
    String LHV_VOLUME_UNIT = "MJ/m³";
    String LHV_MASS_UNIT = "MJ/kg";
    
    //setters and getters
    void setName(String name);
    String getName();
    void setSymbol(String symbol);
    String getSymbol();
    void setDensity(Double density);
    Double getDensity();
    void setLHV_Mass(Double LHV);
    Double getLHV_Mass();
    void setMolarMass(Double molar_mass);
    Double getMolarMass();
    void setViscosity(Double viscosity);
    Double getViscosity();
    
    //method for getting fluid from HashMap
    void createFluid(HashMap<String, String> map);

    //convert values
    Double getValueSI(Double value, String unit);
    Double getValue(Double value);
}
