/*
 * Extends Fluid with the gas constant, specific heat ratio and specific heat at constant pressure.
 */
package com.quarovio.entities;

public interface Gas extends Fluid {

    //additional static variables
    String SPEC_HEAT_RATIO = "spec_heat_ratio";
    /**
     * SPEC_HEAT_PRESSURE equals the literal key GasType reads for that value.
     */
    String GAS_CONSTANT = "gas_constant";
    String SPEC_HEAT_PRESSURE = "spec_heat_press";

    //additional methods for Gas interface
    void setGasConstant(Double gas_constant);
    void setHeatRatio(Double spec_heat_ratio);
    void setSpecHeatPressure(Double spec_heat_press);

    Double getGasConstant();
    Double getHeatRatio();
    Double getSpecHeatPressure();

}
