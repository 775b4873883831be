/*
 * Each instance holds one gas fuel's properties and also owns a list of other instances, so one
 * object can serve as a registry. createFluid parses a string map into a fresh instance and
 * appends it to the caller's list; getFluids and getLiquidType then read that list. Values are
 * stored as given, and getValueSI scales a value by a coefficient taken from UnitsXML.
 */
package com.quarovio.entities;

import com.quarovio.xml.UnitsXML;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GasFuelType implements GasFuel {

    /**
     * Per-instance list; entries built by createFluid get their own separate empty lists.
     */
    List<GasFuelType> allFluids;
    UnitsXML units = new UnitsXML();

    //basic properties of gas fuel
    private String name;
    private String symbol;
    private Double density;
    private Double LHV_Mass;
    private Double LHV_Volume;
    private Double molarMass;
    private Double criticalPressure;
    private Double criticalTemperature;
    private Double gasConstant;
    private Double viscosity;
    private Double heatRatio;

    private String[] columnNames = new String[7];

    public GasFuelType() {
        // The field has no initializer, so this check always passes and each new object starts
        // with an empty list.
        if (allFluids == null) {
            this.allFluids = new ArrayList<>();
        }
    }

    @Override
    public void createFluid(HashMap<String, String> map) {
        // Every numeric key must be present and parse as a double, or Double.valueOf throws and
        // nothing is added; a missing name or symbol becomes the text "null" through
        // String.valueOf. Names are not checked for duplicates.
        GasFuelType gasFuel = new GasFuelType();
        gasFuel.setName(String.valueOf(map.get("name")));
        gasFuel.setSymbol(String.valueOf(map.get("symbol")));
        gasFuel.setMolarMass(Double.valueOf(map.get("molar_mass")));
        gasFuel.setDensity(Double.valueOf(map.get(Fuel.DENSITY)));
        gasFuel.setLHV_Mass(Double.valueOf(map.get(Fuel.LHV_MASS)));
        gasFuel.setLHV_Volume(Double.valueOf(map.get(Fuel.LHV_VOLUME)));
        gasFuel.setGasConstant(Double.valueOf(map.get("gas_constant")));
        gasFuel.setHeatRatio(Double.valueOf(map.get("heat_ratio")));
        gasFuel.setViscosity(Double.valueOf(map.get("viscosity")));

        allFluids.add(gasFuel);
    }

    public List<GasFuelType> getFluids() {
        return allFluids;
    }

    public GasFuelType getLiquidType(String name) {
        // Linear scan with case-sensitive equals, returning the first match or null when there is
        // none; with duplicate names the earliest added wins.
        for (GasFuelType gas : allFluids) {
            if (gas.getName().equals(name)) {
                return gas;
            }
        }
        return null;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getSymbol() {
        return symbol;
    }

    @Override
    public Double getDensity() {
        return density;
    }

    @Override
    public Double getLHV_Mass() {
        return LHV_Mass;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    @Override
    public void setDensity(Double density) {
        this.density = density;
    }

    @Override
    public void setLHV_Mass(Double LHV) {
        LHV_Mass = LHV;
    }

    @Override
    public void setMolarMass(Double molarMass) {
        this.molarMass = molarMass;
    }

    @Override
    public Double getMolarMass() {
        return molarMass;
    }

    //default unit is SI
    @Override
    public Double getValueSI(Double value, String unit) {
        // Multiplies by the coefficient UnitsXML gives for the symbol, e.g. 2 with a coefficient
        // of 1000 returns 2000.
        return value * units.findUnitCoeffBySymbol(unit);
    }

    //default unit is SI
    @Override
    public Double getValue(Double value) {
        // Stored values are already in SI, so the value is returned unchanged.
        return value;
    }

    @Override
    public void setLHV_Volume(Double lhvVolume) {
        this.LHV_Volume = lhvVolume;
    }

    @Override
    public Double getLHV_Volume() {
        return this.LHV_Volume;
    }

    @Override
    public void setGasConstant(Double gas_constant) {
        this.gasConstant = gas_constant;
    }

    @Override
    public Double getGasConstant() {
        return gasConstant;
    }

    @Override
    public void setViscosity(Double viscosity) {
        this.viscosity = viscosity;
    }

    @Override
    public Double getViscosity() {
        return this.viscosity;
    }

    @Override
    public Double getHeatRatio() {
        return this.heatRatio;
    }

    @Override
    public void setHeatRatio(Double heatRatio) {
        this.heatRatio = heatRatio;
    }

}
