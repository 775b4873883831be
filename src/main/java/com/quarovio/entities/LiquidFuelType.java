/*
 * Holds one liquid fuel's name, symbol, density, mass-based heat value, molar mass and viscosity,
 * and owns a list of such fuels. createFluid parses a string map into a new instance and appends
 * it to this list, getLiquidType looks one up by name, and getValueSI scales input by a UnitsXML
 * coefficient.
 */
package com.quarovio.entities;

import com.quarovio.xml.UnitsXML;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LiquidFuelType implements LiquidFuel {

    /**
     * Separate list per instance; only the object that createFluid is called on accumulates
     * entries.
     */
    List<LiquidFuelType> allFluids;
    UnitsXML units = new UnitsXML();

    //basic properties of liquid fuel
    private String name;
    private String symbol;
    private Double density;
    private Double LHV_Mass;
    private Double molarMass;
    private Double viscosity;
    
    private String[] columnNames = new String[6];

    public LiquidFuelType() {
        if (allFluids == null) {
            this.allFluids = new ArrayList<>();
        }
    }

    @Override
    public void createFluid(HashMap<String, String> map) {
        // The heat value, density, viscosity and molar mass keys are required and must parse as
        // doubles, or Double.valueOf throws before the add; an absent name or symbol is stored as
        // "null".
        LiquidFuelType liquid = new LiquidFuelType();
        liquid.setName(String.valueOf(map.get("name")));
        liquid.setSymbol(String.valueOf(map.get("symbol")));
        liquid.setLHV_Mass(Double.valueOf(map.get(Fuel.LHV_MASS)));
        liquid.setDensity(Double.valueOf(map.get(Fuel.DENSITY)));
        liquid.setViscosity(Double.valueOf(map.get("viscosity")));
        liquid.setMolarMass(Double.valueOf(map.get("molar_mass")));
        allFluids.add(liquid);
    }

    public List<LiquidFuelType> getFluids() {
        return allFluids;
    }

    public LiquidFuelType getLiquidType(String name) {
        // Returns the first case-sensitive name match, or null.
        for (LiquidFuelType liquid : allFluids) {
            if (liquid.getName().equals(name)) {
                return liquid;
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

    @Override
    public Double getViscosity() {
        return viscosity;
    }

    @Override
    public void setViscosity(Double viscosity) {
        this.viscosity = viscosity;
    }

    //default unit is SI
    @Override
    public Double getValueSI(Double value, String unit) {
        // E.g. 3 with a coefficient of 1000 gives 3000.
        return value * units.findUnitCoeffBySymbol(unit);
    }

    //default unit is SI
    @Override
    public Double getValue(Double value) {
        // Already in SI, so it is returned as is.
        return value;
    }
}
