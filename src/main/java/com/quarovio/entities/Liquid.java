package com.quarovio.entities;

/**
 * Fluid with a specific heat; SPEC_HEAT is its property-map key.
 */
public interface Liquid extends Fluid {

    //additional static variables
    String SPEC_HEAT = "spec_heat";

    //additional methods for interface
    void setSpecHeat(Double spec_heat);
    Double getSpecHeat();

}
