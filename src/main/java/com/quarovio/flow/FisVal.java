/*
 * Holds one physical quantity: its name, symbol, the units it may be shown in, the selected unit,
 * a type and an input flag. The number is stored in the selected unit. SI conversion multiplies or
 * divides by that unit's coeff, and is skipped for NON_DIMENSION. The Double setter rounds to
 * significantNumber significant figures. getValue rebuilds the number from its string form, tidies
 * that text, then stores and parses it again.
 */
package com.quarovio.flow;

import java.util.ArrayList;

public class FisVal {

	private String name;
	private String symbol;
	private double value;
	private ArrayList<Unit> units;
	private Unit selectedUnit;
	private Type type;
	private Input isToInput;
	
	/**
	 * Static, so changing it alters rounding for every instance.
	 */
	public static int significantNumber = 5;
			
	public static enum Type {REGULAR, NON_DIMENSION, ONLY_OUTPUT};
	public static enum Input {ENABLED_INPUT, DISABLED_INPUT};
	

	
	public FisVal(String name,String symbol,Double value,  ArrayList<Unit> units, Unit selectedUnit, Input isToInput, Type type ) {
		this.name = name;
		this.symbol = symbol;
		this.value = value;
		this.units = units;
		this.selectedUnit = selectedUnit;
		this.isToInput = isToInput;
		this.type = type;
	}
	
	
	public String getName() {
		return name;
	}

	
	public String getSymbol() {
		return symbol;
	}

	
	public ArrayList<Unit> getUnits() {
		return units;
	}


	public Unit getSelectedUnit() {
		return selectedUnit;
	}


	public Type getType() {
		return type;
	}


	public Input getIsToInput() {
		return isToInput;
	}

	
	
	public double getValue() {
		String value = getStringValue();
		value.trim();
				
		if (value == "") {
			return 0;
		}
				
		
		value.replace(",", ".");
		value.replace("e", "E");
		
		// removing unnecessary zeroes on front
		while (value.startsWith("0") && value.length() > 1 && value.charAt(1) != '.') {
			// Strips one leading zero per pass while the next character is not a point: 007
			// becomes 7, while a lone 0 and 0.5 stay.
			value = value.substring(1);
		}

		
		// adding zero if decimal point on front of expression
		if (value.startsWith(".")) {value = "0" + value; }
		// removing decimal point if decimal point on end of expression
		if (value.endsWith(".")) {value = value.substring(0, value.length()-1); }		
		if (value.indexOf('.') == (value.indexOf('E')-1)) { value.replace(".", "");	}

		
		// if value has symbol infront that is not number, do not count it on front
		if ((value.startsWith("E") || value.startsWith("+"))) {
			value = value.substring(1);
		} else if (value.endsWith("E") || value.endsWith("+") || value.endsWith("-")) {
			// if value has symbol behnid that is not number, do not count it on back
			value = value.substring(value.length()-1);
		}
		
		
		try {
			setValue(value);
			return Double.parseDouble(value); 
		}
		catch (NumberFormatException e) {
		setValue("Wrong input!");
			return 0;
		}
		

	}
	
	
	/**
	 * Uses the Double.toString form, so very small or large values read like 1.0E-4.
	 */
	public String getStringValue() {
		return new Double(this.value).toString();
	}
	
	
	public double getSIValue() {
		
		if (type == Type.NON_DIMENSION) {return getValue();}
		// Example: 2.5 in a unit with coeff 1000 gives 2500 in SI.
		return getValue() * selectedUnit.coeff();

	}
	
	public void setValueFromSI(double valueSI) {
		if (type == Type.NON_DIMENSION) {setValue(valueSI);}
		else {setValue(valueSI/getSelectedUnit().coeff());}
	}
	
	
	public void setValue(Double value) {
	    // Rounding happens only here; the string overload below stores without it.
	    value = roundToSignificantFigures(value, significantNumber); 
		this.value = value;
		setValue(value.toString());
	}
	
	
	public void setValue(String value) {
			
		this.value = Double.parseDouble(value);
		
	}
	
	
	public void setIsToInput(Input isToInput) {
		if (type == Type.ONLY_OUTPUT) {}
		this.isToInput = isToInput;
	}
	
	
	public void unitChanged(Unit newUnit) {
		// Reads the old selectedUnit, so it must run before the swap: 2.5 at coeff 1000 becomes
		// 2500 at coeff 1, for every type.
		setValue(value*selectedUnit.coeff()/newUnit.coeff());
		selectedUnit = newUnit;

	}
	

    public double roundToSignificantFigures(double number, int significantNumber) {
        if (number == 0) {
            return 0.0;
        }
        // Counts digits before the point from the magnitude: 123.456 gives ceil(2.09) = 3, power
        // 2, round(12345.6) = 12346, back to 123.46. Zero returns early since log10(0) is negative
        // infinity.
        final double d = Math.ceil(Math.log10(number < 0 ? -number: number));
        final int power = significantNumber - (int) d;
     
        final double magnitude = Math.pow(10.0, power);
        final long shifted = Math.round(number*magnitude);
        return shifted/magnitude;
    }
	
	
	
}
