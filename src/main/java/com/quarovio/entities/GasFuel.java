/*
 * Adds a volume-based lower heat value, gas constant and heat ratio to Fuel.
 */
package com.quarovio.entities;

public interface GasFuel extends Fuel {
    
    void setLHV_Volume(Double LHV);
    Double getLHV_Volume();
    void setGasConstant(Double gas_constant);
    Double getGasConstant();
    Double getHeatRatio();
    void setHeatRatio(Double heatRatio);
}
