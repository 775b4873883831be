/*
 * Represents a unit whose symbol, conversion coefficient and unit system are final, and loads
 * units from a units.txt resource beside this class. The file is read afresh on every call.
 * getUnits takes one section bounded by MEASURE_START and MEASURE_END lines, getUnit scans all
 * lines for a symbol, and the small and big filters build on getUnits. Read errors are printed,
 * and the call then yields the units read so far or null.
 */
package com.quarovio.flow;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

public class Unit {
    
    public enum Measure {DISTANCE, PRESSURE, TEMPERATURE, DENSITY,
    SPEC_HEAT, VOLUME_FLOW, MASS_FLOW, VELOCITY, KIN_VISCOSITY,
    DYN_VISCOSITY, POWER, AREA, SPEC_VOLUME, STRESS, 
    HEATING_VALUE_MASS, HEATING_VALUE_VOLUME};

    
    private final String symbol;
    /**
     * Factor to SI: FisVal multiplies a value in this unit by it and divides an SI value by it.
     */
    private final double coeff;
    private final String unitSystem;
    
    // constructor
    Unit (String symbol, double coeff, String unitSystem) {
        this.symbol = symbol;
        this.coeff = coeff;
        this.unitSystem = unitSystem;
    }
    
    public String symbol() {
        return symbol;
    }
    
    public double coeff() {
        return coeff;
    }
    
    public String unitSystem() {
        return unitSystem;
    }
    
    
    /**
     * Nothing in this class assigns either flag later, so isDefault reports false and isDisplayd
     * true.
     */
    private boolean isDefault = false;
    private boolean isDisplayd = true;

    public boolean isDefault () {
        return isDefault;
    }
    
    
    public boolean isDisplayd () {
        return isDisplayd;
    }
    
    
    
    public static ArrayList<Unit> getUnits (Measure measure) {
        
        String[] unitData;
        ArrayList<Unit> units = new ArrayList<>();
        
        try {               
            URL fileURL = Unit.class.getResource("units.txt");
            BufferedReader br = new BufferedReader(
                    new InputStreamReader(fileURL.openStream()));
            // The loop below then skips forward until a line equals the requested MEASURE_START
            // marker exactly, so that marker must be present.
            String line = br.readLine();
            

            // finds line where units are starting
            while (!line.equals(measure + "_START")) {
                line = br.readLine();
            }
            
            // adds all units to into list                                
            while (line != null) {
                // Reading before the check skips the START marker, and the END check stops before
                // the END line is parsed.
                line = br.readLine();
                
                if (line.equals(measure + "_END")){
                    break;}
                
                // Fields are symbol, coeff and system: a line mm,0.001,SI becomes Unit("mm",
                // 0.001, "SI"), and extra fields are ignored.
                unitData = line.split(",");                
                units.add(new Unit(unitData[0], Double.parseDouble(unitData[1]), 
                        unitData[2]));                
            }
            
            br.close();
            return units;
        }
        
        catch (FileNotFoundException e) {            
            // FileNotFoundException is caught before IOException because it is a subclass; either
            // way the units read so far are returned.
            System.out.println("Greska kod otvaranja fajla sa jedinicama - " 
                    + measure + " " + e.toString());        
        } 
        
        catch (IOException e) {
            System.out.println("Greska kod citanja fajla sa jedinicama - " 
                    + measure + " " + e.toString());
            
        }               
        
        return units;        
    }
    
    
    
    
    public static Unit getUnit (String symbol) {
        
        String[] unitData;       
        
        try {               
            URL fileURL = Unit.class.getResource("units.txt");
            BufferedReader br = new BufferedReader(
                    new InputStreamReader(fileURL.openStream()));
            String line = br.readLine();
                     
            // searches for the unit with the given symbol
            for ( ; line != null; line=br.readLine()) {
                unitData = line.split(",");
                
                // Marker lines are checked too; the first line whose first field matches wins,
                // whatever its section.
                if (unitData[0].equals(symbol)) {
                    br.close();
                    return new Unit(unitData[0], Double.parseDouble(unitData[1]), 
                            unitData[2]);                
                }
                             
            }
            
            br.close();
            return null;
            
        }
        
        catch (FileNotFoundException e) {            
            System.out.println("Greska kod otvaranja fajla sa jedinicama - " 
                   + symbol + " " + e.toString());        
        } 
        
        catch (IOException e) {
            System.out.println("Greska kod citanja fajla sa jedinicama - " 
                   + symbol + " " + e.toString());
            
        }               
        
        return null;        
    }
    
    
    
    public static ArrayList<Unit> getSmallUnits (Measure measure, double biggestCoeff) {
        
        ArrayList<Unit> units = getUnits(measure);
        ArrayList<Unit> smallUnits = new ArrayList<>();
        
        for (Unit unit : units) {
            
            // Inclusive, and file order is kept: coeffs 0.001, 1 and 1000 with limit 1 keep the
            // first two.
            if (unit.coeff() <= biggestCoeff) {
                smallUnits.add(unit);
            }
        } 
        
        return smallUnits; 
    }
    
    
    
    public static ArrayList<Unit> getBigUnits (Measure measure, double smallestCoeff) {
        
        ArrayList<Unit> units = getUnits(measure);
        ArrayList<Unit> bigUnits = new ArrayList<>();
        
        for (Unit unit : units) {
            
            // Also inclusive, so a unit whose coeff equals both limits lands in the small and big
            // lists alike.
            if (unit.coeff() >= smallestCoeff) {
                bigUnits.add(unit);
            }
        } 
        
        return bigUnits;       
    }
    

    @Override
    public String toString () {
        
        // Three lines, one per field.
        return "Symbol: " + this.symbol() + "\nCoefficient: " + this.coeff() + "\nSystem: " + this.unitSystem();
        
    }
    
    
}
