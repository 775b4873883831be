/*
 * Holds one liquid's name, symbol, density, viscosity, molar mass and specific heat, and keeps a
 * list of liquids built from string maps. createFluid reads each key directly rather than through
 * updateFluid, which separately sets one property on a given liquid by column index. getLiquidType
 * searches the list by name and getValueSI converts through UnitsXML.
 */
package com.quarovio.entities;

import com.quarovio.xml.UnitsXML;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LiquidType implements Liquid {

    /**
     * Per-instance list; each liquid made by createFluid carries its own empty list.
     */
    List<LiquidType> allFluids;
    UnitsXML unitXML = new UnitsXML();

    //basic properties of liquids
    private String name;
    private String symbol;
    private Double density;
    private Double dyn_viscosity;
    private Double molar_mass;
    private Double spec_heat;

    private String[] columnNames = new String[6];

    public LiquidType() {
        if (allFluids == null) {
            allFluids = new ArrayList<>();
        }
    }

    @Override
    public void createFluid(HashMap<String, String> map) {
        // All four numeric keys, spec_heat included, must be present and numeric, or
        // Double.valueOf throws and the list stays unchanged. Duplicate names are accepted.
        LiquidType liquid = new LiquidType();
        liquid.setName(String.valueOf(map.get("name")));
        liquid.setSymbol(String.valueOf(map.get("symbol")));
        liquid.setViscosity(Double.valueOf(map.get("viscosity")));
        liquid.setDensity(Double.valueOf(map.get("density")));
        liquid.setMolarMass(Double.valueOf(map.get("molar_mass")));
        liquid.setSpecHeat(Double.valueOf(map.get("spec_heat")));
        allFluids.add(liquid);
    }

    public List<LiquidType> getFluids() {
        return allFluids;
    }

    public LiquidType getLiquidType(String name) {
        // Returns the first exact name match, or null if there is none.
        for (LiquidType liquidType : allFluids) {
            if (liquidType.getName().equals(name)) {
                return liquidType;
            }
        }
        return null;
    }

    public String getName() {
        return name;
    }

    public String getSymbol() {
        return symbol;
    }

    @Override
    public Double getDensity() {
        return density;
    }

    @Override
    public Double getViscosity() {
        return dyn_viscosity;
    }

    public Double getMolarMass() {
        return molar_mass;
    }

    @Override
    public Double getSpecHeat() {
        return spec_heat;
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
    public void setViscosity(Double viscosity) {
        this.dyn_viscosity = viscosity;
    }

    public void setMolarMass(Double molarMass) {
        this.molar_mass = molarMass;
    }

    @Override
    public void setSpecHeat(Double spec_heat) {
        this.spec_heat = spec_heat;
    }

    /**
     * Column order is 0 name, 1 symbol, 2 density, 3 viscosity, 4 molar mass, 5 specific heat;
     * other indices are ignored. A null value becomes "null" for columns 0 and 1 and throws for
     * the numeric columns.
     */
    public void updateFluid(LiquidType liquid, Object value, int col) {
        switch (col) {
            case 0:
                liquid.setName(String.valueOf(value));
                break;
            case 1:
                liquid.setSymbol(String.valueOf(value));
                break;
            case 2:
                liquid.setDensity(Double.valueOf(value.toString()));
                break;
            case 3:
                liquid.setViscosity(Double.valueOf(value.toString()));
                break;
            case 4:
                liquid.setMolarMass(Double.valueOf(value.toString()));
                break;
            case 5:
                liquid.setSpecHeat(Double.valueOf(value.toString()));
                break;
        }
    }

    //default unit is SI
    @Override
    public Double getValueSI(Double value, String unit) {
        // Multiplies by the coefficient UnitsXML holds for the unit symbol.
        return value * unitXML.findUnitCoeffBySymbol(unit);
    }

    //default unit is SI
    @Override
    public Double getValue(Double value) {
        // Values are stored in SI and returned unchanged.
        return value;
    }

}
