/*
 * Each instance holds one gas's properties and a list of gases added through createFluid.
 * createFluid walks VALUE_KEYS and hands each looked-up value, with its index, to updateFluid,
 * whose switch maps the index to a setter; the array order and the case numbers must therefore
 * stay in step. getLiquidType finds an entry by name and getValueSI converts through UnitsXML.
 */
package com.quarovio.entities;

import com.quarovio.xml.UnitsXML;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GasType implements Gas {

    List<GasType> allFluids;
    UnitsXML units = new UnitsXML();

    //basic properties of gases
    private String name;
    private String symbol;
    private Double density;
    private Double dyn_viscosity;
    private Double molar_mass;
    private Double spec_heat_pressure;
    private Double spec_heat_volume;
    private Double gasConstant;
    private Double heatRatio;

    /**
     * Index i here selects case i in updateFluid: "density" is 2 and reaches setDensity,
     * "heat_ratio" is 8 and reaches setHeatRatio. Reordering or inserting a key without
     * renumbering the switch stores values in the wrong fields.
     */
    private static final String[] VALUE_KEYS = {
        "name",
        "symbol",
        "density",
        "viscosity",
        "molar_mass",
        "gas_constant",
        "spec_heat_press",
        "spec_heat_volume",
        "heat_ratio"};

    private String[] columnNames = new String[6];

    public GasType() {
        if (allFluids == null) {
            allFluids = new ArrayList<>();
        }
    }

    @Override
    public void createFluid(HashMap<String, String> map) {
        // A missing key yields null: cases 0 and 1 store the text "null", later cases throw on
        // value.toString(), and the partly filled gas is not added.
        GasType gas = new GasType();
        for (int i = 0; i < VALUE_KEYS.length; i++) {
            Object value = map.get(VALUE_KEYS[i]);
            updateFluid(gas, value, i);
        }
        allFluids.add(gas);
    }

    /**
     * Writes to the gas passed in, not to this object; indices outside 0 to 8 match no case and
     * change nothing.
     */
    public void updateFluid(GasType gas, Object value, int col) {
        switch (col) {
            case 0:
                gas.setName(String.valueOf(value));
                break;
            case 1:
                gas.setSymbol(String.valueOf(value));
                break;
            case 2:
                gas.setDensity(Double.valueOf(value.toString()));
                break;
            case 3:
                gas.setViscosity(Double.valueOf(value.toString()));
                break;
            case 4:
                gas.setMolarMass(Double.valueOf(value.toString()));
                break;
            case 5:
                gas.setGasConstant(Double.valueOf(value.toString()));
                break;
            case 6:
                gas.setSpecHeatPressure(Double.valueOf(value.toString()));
                break;
            case 7:
                gas.setSpecHeatVolume(Double.valueOf(value.toString()));
                break;
            case 8:
                gas.setHeatRatio(Double.valueOf(value.toString()));
                break;
        }
    }

    public List<GasType> getFluids() {
        return allFluids;
    }

    public GasType getLiquidType(String name) {
        // Returns the first case-sensitive name match, or null when there is none.
        for (GasType liquidType : allFluids) {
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

    /**
     * getViscosity and getDyn_viscosity read the same field, as do setViscosity and
     * setDyn_viscosity; the two pairs of molar mass accessors likewise share one field.
     */
    @Override
    public Double getViscosity() {
        return dyn_viscosity;
    }

    public Double getMolarMass() {
        return molar_mass;
    }

    @Override
    public Double getSpecHeatPressure() {
        return spec_heat_pressure;
    }

    public Double getSpecHeatVolume() {
        return spec_heat_volume;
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
    public void setSpecHeatPressure(Double spec_heat_pressure) {
        this.spec_heat_pressure = spec_heat_pressure;
    }

    public void setSpecHeatVolume(Double spec_heat_volume) {
        this.spec_heat_volume = spec_heat_volume;
    }

    public Double getDyn_viscosity() {
        return dyn_viscosity;
    }

    public void setDyn_viscosity(Double dyn_viscosity) {
        this.dyn_viscosity = dyn_viscosity;
    }

    public Double getMolar_mass() {
        return molar_mass;
    }

    public void setMolar_mass(Double molar_mass) {
        this.molar_mass = molar_mass;
    }

    @Override
    public Double getGasConstant() {
        return gasConstant;
    }

    @Override
    public void setGasConstant(Double gas_constant) {
        this.gasConstant = gas_constant;
    }

    @Override
    public Double getHeatRatio() {
        return this.heatRatio;
    }

    @Override
    public void setHeatRatio(Double spec_heat_ratio) {
        this.heatRatio = spec_heat_ratio;
    }

    //default unit is SI
    @Override
    public Double getValueSI(Double value, String unit) {
        // Scales by the UnitsXML coefficient for the symbol; a coefficient of 0.001 turns 500 into
        // 0.5.
        return value * units.findUnitCoeffBySymbol(unit);
    }

    //default unit is SI
    @Override
    public Double getValue(Double value) {
        // Values are kept in SI, so nothing is converted.
        return value;
    }

}
