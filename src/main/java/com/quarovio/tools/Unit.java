package com.quarovio.tools;

/**
 * A unit of measure as AllUnits builds it: symbol, coefficient to the SI unit of its quantity,
 * size class, unit system ("si" or "en"), whether it is the default of its system, its position
 * in the unit table and, on the first element of a getter's result, the number of units returned.
 */
public class Unit {
    public String symbol;
    public float coeff;
    public String size;
    public String sys;
    public boolean defaultUnit;
    public int pos;
    public int num;

    public Unit() {
    }

    @Override
    public String toString() {
        return symbol;
    }

    // Units are the same when their symbols are, so a unit from another AllUnits call selects
    // the matching entry of a unit combo.
    @Override
    public boolean equals(Object o) {
        return o instanceof Unit && java.util.Objects.equals(symbol, ((Unit) o).symbol);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(symbol);
    }
}
