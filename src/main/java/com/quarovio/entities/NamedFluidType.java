/*
 * Implements NamedFluid as both a single fluid state and a small registry of states. createFluid
 * parses a string map into a new instance and appends it to this object's allFluids list, and
 * getLiquidType finds an entry by exact temperature. getValueSI scales a value by the coefficient
 * UnitsXML gives for a unit symbol.
 */
package com.quarovio.entities;

import com.quarovio.xml.UnitsXML;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class NamedFluidType implements NamedFluid {

    /**
     * The list belongs to each instance, so fluids added through createFluid are visible only
     * through the object that created them.
     */
    List<NamedFluidType> allFluids;

    /**
     * Each instance, including every fluid made by createFluid, builds its own UnitsXML.
     */
    UnitsXML units = new UnitsXML();
    private Double temperature;
    private Double pressure;
    private Double density;
    private Double dyn_viscosity;
    private Double spec_heat_pressure;

    public static final String PRESSURE_UNIT = "bar";
    public static final String DENSITY_UNIT = "kg/m³";
    public static final String TEMPERATURE_UNIT = "°C";
    public static final String VISCOSITY_UNIT = "cP";
    public static final String SPEC_HEAT_UNIT = "kJ/kgK";

    public NamedFluidType() {
        // The field has no initializer, so every new instance gets a fresh empty list here.
        if (allFluids == null) {
            allFluids = new ArrayList<>();
        }
    }

    @Override
    public void createFluid(HashMap<String, String> map) {
        NamedFluidType liquid = new NamedFluidType();
        // Double.valueOf throws on a missing key or non-numeric text, so a bad map aborts before
        // anything is added to allFluids.
        liquid.setTemperature(Double.valueOf( map.get("temperature") ));
        liquid.setPressure(Double.valueOf( map.get("pressure") ));
        liquid.setViscosity(Double.valueOf( map.get("viscosity") ));
        liquid.setDensity(Double.valueOf( map.get("density") ));
        liquid.setSpecificHeatPressure(Double.valueOf( map.get("spec_heat_pressure") ));
        this.allFluids.add(liquid);
    }

    public List<NamedFluidType> getFluids() {
        return allFluids;
    }

    public  NamedFluidType getLiquidType(Double temperature) {
        for (NamedFluidType liquid : allFluids) {
            // Doubles are compared exactly: a stored 20.0 matches 20.0 but not 20.0001. The first
            // match is returned, and null is returned when there is none.
            if (Objects.equals(liquid.getTemperature(), temperature)) {
                return liquid;
            }
        }
        return null;
    }

    @Override
    public Double getDensity() {
        return this.density;
    }

    @Override
    public Double getViscosity() {
        return this.dyn_viscosity;
    }

    @Override
    public void setDensity(Double density) {
        this.density = density;
    }

    @Override
    public void setViscosity(Double viscosity) {
        this.dyn_viscosity = viscosity;
    }

    @Override
    public Double getTemperature() {
        return temperature;
    }

    @Override
    public void setTemperature(Double temperature) {
        this.temperature = temperature;
    }

    @Override
    public Double getPressure() {
        return pressure;
    }

    @Override
    public void setPressure(Double pressure) {
        this.pressure = pressure;
    }

    @Override
    public Double getSpecificHeatPressure() {
        return spec_heat_pressure;
    }

    @Override
    public void setSpecificHeatPressure(Double spec_heat_pressure) {
        this.spec_heat_pressure = spec_heat_pressure;
    }

    @Override
    public Double getValueSI(Double value, String unitSymbol) {
        // For example, if UnitsXML returns 100000 for a symbol, 2.0 becomes 200000.0. A null value
        // fails on unboxing.
        return value * units.findUnitCoeffBySymbol(unitSymbol);
    }

}
