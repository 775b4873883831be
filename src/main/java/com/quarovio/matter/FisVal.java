package com.quarovio.matter;

import com.quarovio.components.PFC_Inputer;
import com.quarovio.interfaces.UnitObserver;
import com.quarovio.service.NumbersUtil;
import com.quarovio.tools.Input;
import com.quarovio.tools.Unit;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is responsible for the visual representation of physic values,
 * their test, converting the units and manipulation with the System i.e.
 * calculation, representation
 *
 *
 */
public class FisVal {
    private String name; // name
    private String symbol; // symbol
    private String shownSymbol; // symbol to show in output grids

    /**
     * Scratch field written only by unitChanged(float, float); getSIValue recomputes from the
     * inputer instead.
     */
    private float valueSI; // SI value

    /**
     * Scratch field, also written only by unitChanged(float, float).
     */
    private float value; // non-SI value
    private boolean toInput; // possibility of input

    private boolean omitted; // boolean to declare if the value should be
    // considered in calculation

    private int currUnit; // number of the current unit in units
    public Unit[] units; // list of units of physic value

    public String[] list; // list of data, if type is 3

    private PFC_Inputer inputer; // Access to panel with 4 subcomp (name, field,
    // symbol, unit)
    private int type; // type of physic value
    /**
     * When true, conversions branch on the selected unit text: "K", "°C", and anything else is
     * taken as °F.
     */
    public boolean isTemperature = false; // true if the value is a temperature
    /**
     * This changes conversion only together with pressure level 1, where 101325 Pa is added to
     * reach an absolute SI value.
     */
    public boolean isPressure = false; // true if the value is a pressure, to use
    // different pressure levels

    private int pressure_level = 0; // Index of the pressure field to use
    // different pressure levels, type = 1, units
    // = pressure

    public static final int DIAMETER = 0; // dist_type, 0 = diameter, 1 = length
    public static final int LENGTH = 1; // dist_type
    private int distance_type = FisVal.DIAMETER;
    /**
     * Kept per instance so a significant-figure count set through setValueFromSI(String, int)
     * applies to every later rounding of this value.
     */
    private NumbersUtil numbersUtil = new NumbersUtil();
    /**
     * These observers are notified only from unitChanged(float, float).
     */
    private List<UnitObserver> unitObservers = new ArrayList<UnitObserver>();

    /**
     * Constructs an object of physical value with units
     * 
     * @param s
     *            - name
     * @param symb
     *            - name of the value short
     * @param b
     *            - if the value can be edited
     * @param typ
     *            - type of the value (0- const value, 1- input value, 2-
     *            output value, 3-list, 4- input; 5-selection Combo)
     * @param stdU
     *            - the default unit
     * @param uTemp
     *            - list of units
     */
    public FisVal(String s, String symb, boolean b, int typ, int stdU, Unit uTemp[]) {

	name = new String(s);
	symbol = new String(symb);
	// Appends a closing html tag, so the opening tag has to come with symb for the label to render
	// as html.
	shownSymbol = symb + " </html>";

	units = uTemp;
	type = typ;

	// The inputer must exist before disableInput and setCurrUnit below, since both call into it.
	inputer = new PFC_Inputer(this, type);

	toInput = b;
	if (!toInput) {

	    inputer.disableInput();
	}
	currUnit = stdU; // default

	// stdU is an index into uTemp; it is pushed to the inputer so the field starts in that unit.
	setCurrUnit(currUnit);

    } // end constructor with units

    /**
     * Constructs an object of physical value without units (a const value)
     * 
     * @param s
     *            - name
     * @param symb
     *            - name of the value short
     * @param b
     *            - if the value can be edited
     * @param typ
     *            - type of the value (0- const value, 1- input value, 2-
     *            output value, 3-list, 4- input; 5-selection Combo)
     * @param stdU
     *            - the default unit
     */
    public FisVal(String s, String symb, boolean b, int typ, int stdU) {

	name = new String(s);
	symbol = new String(symb);
	shownSymbol = symb + "  </html>";

	type = typ;
	// units stays null here, so setDefaultUnit must only be reached for types 2 or 4.
	currUnit = stdU;

	inputer = new PFC_Inputer(this, type);

	toInput = b;
	if (!toInput) {

	    inputer.disableInput();
	}

    } // end constructor without units

    /**
     * Constructs an object of physical value with list of data
     *
     * @param s
     *            - name
     * @param symb
     *            - name of the value short
     * @param l
     *            - list to choose in combo box
     * @param typ
     *            - type of the value (0- const value, 1- input value, 2-
     *            output value, 3-list, 4- input; 5-selection Combo)
     */
    public FisVal(String s, // name
	    String symb, // symbol
	    String l[], // list
	    int typ // type
    ) {

	name = new String(s);
	symbol = new String(symb);
	shownSymbol = symb + "  </html>";

	type = typ;
	// toInput keeps its default of false, but the input is not disabled here.
	list = l;

	inputer = new PFC_Inputer(this, type);

    } // end constructor with list

    /**
     * Is used by the physical values with type 1 (input) and units with units
     * that are other then SI, i.e. temperature, pressure levels etc. This is
     * useful for safe conversions of values to SI getSIValue() and calculations
     * 
     * @param enabled
     *            - boolean
     */
    public void setIsPressure(boolean enabled) {
	isPressure = enabled;
    }

    /**
     * Returns if the value is a pressure
     * 
     * @return isPressure - boolean
     * 
     * @see PFC_Inputer
     */
    public boolean isPressure() {
	return isPressure;
    }

    /**
     * Shows the level of the pressure (Pure SI>absolute>differential) value
     * 
     * @param i
     *            - int which presents the type of the pressure
     */
    public void setPressureLevel(int i) {
	pressure_level = i;
    }

    /**
     * Returns the level of the pressure (Pure SI>absolute>differential) value
     * 
     * @return pressure_level - int which presents the type of the pressure
     */
    public int getPressureLevel() {
	return pressure_level;
    }

    /**
     * Returns if the unit is eligible to edits
     * 
     * @return toInput - boolean
     */
    public final boolean isToInput() {
	return toInput;
    }

    /**
     * Enables the editing field
     * 
     * @param b
     *            boolean
     */
    public final void setIsToInput(boolean b) {
	// The inputer is switched before the flag is stored.
	if (b == false) {
	    inputer.disableInput();
	} else {
	    inputer.enableInput();
	}

	toInput = b;
    }

    /**
     * Returns a name of the value
     * 
     * @return name - String
     */
    public final String getName() {
	return name;
    }

    /**
     * Returns the value inserted into the input's field. In this niveau the
     * calculation is performed.
     * 
     * @return value - float
     */
    public final float getValue() {

	// selection combo
	if (type == 5) {
	    return inputer.getSelectedValue();
	} else {

	    // "n/a" becomes 0 so the placeholder parses; any other text that is not a float throws
	    // NumberFormatException.
	    return Float.valueOf(inputer.getValueText().replace("n/a", "0"));
	}
    }

    /**
     * Returns the type of value. Attention! 0 = const 1 = Input 2 = Output
     * 
     * @return type
     */
    public final int getType() {
	return type;
    }

    public Object getUnit() {
	Object unit = this.inputer.getUnit();
	return unit;
    }

    public double getCustomValue(Unit unit) {
	double siValue = getSIValue();
	// Only a factor is applied, so temperature offsets and pressure level 1 are not reversed; 2 SI
	// with coeff 0.001 gives 2000.
	double customValue = siValue / unit.coeff;
	return customValue;
    }

    /**
     * Returns the value converted to SI units. In this niveau the calculation is
     * performed.
     * 
     * @return value SI - float
     */
    public final float getSIValue() {
	// Here 20 °C and 68 °F both give 293 K.
	if (isTemperature) {
	    if (inputer.getSelectedUnit().equals("K")) {
		return getValue();
	    } else if (inputer.getSelectedUnit().equals("°C")) {
		return getValue() + 273;
	    } else {
		return ((getValue() - 32) / 1.8f) + 273;
	    }
	} else if (isPressure && pressure_level == 1) {
	    // p_abs = p_dif(SelectedUnit) + 101325
	    return (getValue() * inputer.coeff()) + 101325;
	} else {
	    return getValue() * inputer.coeff();
	}
    }

    public final String getStringValue() {
	// Omitted values and "n/a" both display as "-".
	if (type == 5) {
	    return String.valueOf(inputer.getSelectedValue());
	} else {
	    String text = null;
	    if (isOmitted()) {
		text = "-";
	    } else {
		text = inputer.getValueText();
	    }
	    text = text.replace("n/a", "-");

	    return text;
	}
    }

    public final void setValue(String s) {

	// Numeric input is rounded to significant figures; non-numeric text is stored after
	// Input.correct only.
	try {
	    double value = Double.valueOf(Input.correct(s));
	    value = numbersUtil.roundToSignificantFigures(value);
	    s = String.valueOf(value);
	} catch (NumberFormatException e) {
	    s = Input.correct(s);
	}
	inputer.setValueText(s);
    }

    /**
     * Sets value which was transformed to actual unit
     * 
     * @param s
     *            - String
     * @see PFC_Inputer, PFC_UnitSelector
     */
    public final void setValueFromSI(String s) {

	// A parse failure here is not caught and propagates to the caller.
	double f = Double.parseDouble(Input.correct(s));
	if (isTemperature) {
	    if (inputer.getSelectedUnit().equals("K")) {
		f = numbersUtil.roundToSignificantFigures(f);
		inputer.setValueText(String.valueOf(f));

	    } else if (inputer.getSelectedUnit().equals("°C")) {

		// Example: 293 K shows as 20 °C; in the °F branch, 293 K shows as 68 °F.
		f = f - 273;
		f = numbersUtil.roundToSignificantFigures(f);
		inputer.setValueText(String.valueOf(f));
	    } else {
		f = 32 + (f - 273.0f) * 1.8f;
		f = numbersUtil.roundToSignificantFigures(f);
		inputer.setValueText(String.valueOf(f));
	    }
	} else if (isPressure && pressure_level == 1) {
	    // Inverse of getSIValue: 201325 Pa with coeff 100000 gives 1.
	    f = (f - 101325) / this.inputer.coeff();

	    f = numbersUtil.roundToSignificantFigures(f);

	    inputer.setValueText(String.valueOf(f));
	} else {
	    f = f / inputer.coeff();
	    f = numbersUtil.roundToSignificantFigures(f);
	    inputer.setValueText(String.valueOf(f));
	}

    }

    public void setValueFromSI(String value, int signNumber) {
	// The count is stored on this instance, so it stays in effect after this call.
	numbersUtil.setSignificantNumber(signNumber);
	setValueFromSI(value);
    }

    public final String getSymbol() {
	return symbol;
    }

    /**
     * Returns the symbol to show in output grids
     *
     * @return String
     */
    public final String getShownSymbol() {
	return shownSymbol;
    }

    /**
     * Is called, if the unit selection was changed from non-SI to SI and needs
     * to convert the value of that physicalvalue
     * 
     * @param unit_new
     *            - coeff into SI
     * @param unit_old
     *            - coeff into old SI
     */
    public void unitChanged(float unit_new, float unit_old) {

	// test() also writes the corrected text back into the field; if it fails, nothing converts and
	// no observer is notified.
	boolean oK = test(getStringValue());
	if (oK) {
	    value = getValue();
	    // Temperature ignores the coefficients and relies on the inputer's previous temperature
	    // unit; 20 °C to °F goes through 293.15 K to 68.
	    if (isTemperature) {
		if (inputer.getSelectedUnit().equals("K")) {
		    if (inputer.getPrevTempUnit().equals("°C")) {
			value = value + 273.15f;
		    } else if (inputer.getPrevTempUnit().equals("°F")) {
			value = ((value - 32) / 1.8f) + 273.15f;
		    }
		} else if (inputer.getSelectedUnit().equals("°C")) {
		    if (inputer.getPrevTempUnit().equals("K")) {
			valueSI = value;
		    } else if (inputer.getPrevTempUnit().equals("°F")) {
			valueSI = ((value - 32) / 1.8f) + 273.15f;
		    }
		    value = valueSI - 273.15f;
		} else {
		    if (inputer.getPrevTempUnit().equals("K")) {
			valueSI = value;
		    } else {
			valueSI = value + 273.15f;
		    }
		    value = 32 + (valueSI - 273.15f) * 1.8f;
		}
	    } else {
		// Example: 2 with old coeff 1000 and new coeff 1 gives 2000.
		valueSI = value * unit_old;
		value = valueSI / unit_new;
	    }
	    double dValue = numbersUtil.roundToSignificantFigures(value);
	    inputer.setValueText(Input.correct(String.valueOf(dValue)));

	    // Observers run only after the field holds the converted text.
	    for (UnitObserver observer : unitObservers) {
		observer.updateUnit(this, unit_old, unit_new);
	    }
	}
    }

    /**
     * Converts the values that were inserted by user to the newly selected
     * unit.
     * 
     * @param value
     *            - value that was inserted by user
     * @param unit_old
     *            - coeff of the previous unit into SI
     * @param unit_new
     *            - coeff of the new unit into SI
     * @return double - converted value
     */
    public double unitChanged(double value, double unit_old, double unit_new) {

	double valSI = 0.0;
	// Types other than 1 and 3 are returned unchanged. Observers are not notified: this converts a
	// stored number (a results-table row), not the field.
	if (!hasUnit()) {
	    return value;
	}
	if (isTemperature) {
	    if (inputer.getSelectedUnit().equals("K")) {
		if (inputer.getPrevTempUnit().equals("°C")) {
		    value = value + 273.15d;
		} else if (inputer.getPrevTempUnit().equals("°F")) {
		    value = ((value - 32) / 1.8d) + 273.15d;
		}
	    } else if (inputer.getSelectedUnit().equals("°C")) {
		if (inputer.getPrevTempUnit().equals("K")) {
		    valSI = value;
		    value = valSI - 273.15d;
		} else if (inputer.getPrevTempUnit().equals("°F")) {
		    valSI = ((value - 32) / 1.8d) + 273.15d;
		    value = valSI - 273.15d;
		}
	    } else if (inputer.getSelectedUnit().equals("°F")) {
		if (inputer.getPrevTempUnit().equals("K")) {
		    valSI = value;
		    value = 32 + (valSI - 273.15d) * 1.8d;
		} else if (inputer.getPrevTempUnit().equals("°C")) {
		    valSI = value + 273.15d;
		    value = 32 + (valSI - 273.15d) * 1.8d;
		}
	    }
	} else {
	    // Example: 5 with old coeff 0.001 and new coeff 1 gives 0.005; the field is not written
	    // here, the caller uses the returned value.
	    value = (value * unit_old) / unit_new;
	}

	return numbersUtil.roundToSignificantFigures(value);
    }

    public void setDefaultUnit(String system) {
	// text and input fields and selection combos have no default unit
	if (type == 2 || type == 4 || type == 5) {
	    return;
	}
	for (Unit u : units) {
	    // The first unit flagged as default for the system wins; if none matches, the unit is left
	    // unchanged.
	    if (u.defaultUnit && u.sys.equals(system)) {
		setCurrUnit(u.symbol);
		return;
	    }
	}
    }

    public void addUnitObserver(UnitObserver observer) {
	unitObservers.add(observer);
    }

    public void removeUnitObserver(UnitObserver observer) {
	unitObservers.remove(observer);
    }

    /**
     * Returns Inputer for an input or output field in GUI
     * 
     * @return PFC_Inputer
     */
    public final PFC_Inputer getInputer() {
	return inputer;
    }

    /**
     * Sets the physical value to current unit. This method is used to declare a
     * physical value, e.g. density of water 1000 kg/m^3 in the table of
     * properties at atmospheric pressure. Other wise e.g. the value of
     * temperature could be 1000 degree Celsius and the calculation will depend
     * incorrect
     * 
     * @param unitNr
     *            - number of unit in the unit array of a physical value
     */
    private void setCurrUnit(int unitNr) {
	inputer.setUnit(unitNr);
    }

    /**
     * Sets the physical value to current unit. This method is used to declare a
     * physical value, e.g. density of water 1000 kg/m^3 in the table of
     * properties at atmospheric pressure. Other wise e.g. the value of
     * temperature could be 1000 degree Celsius and the calculation will depend
     * incorrect
     * 
     * @param unit
     *            - value of a unit
     */
    public void setCurrUnit(String unit) {
	inputer.setUnit(unit);
    }

    /**
     * Returns the current unit of the physical value
     * 
     * @return unit - value of a unit
     */
    public Object getCurrentUnit() {
	return inputer.getUnit();
    }

    /**
     * Tests auch das um numerisches eingabefeld int value parsebar zu machen.
     * Es wird das Komma durch Punkt ersetzt und alle Leerzeichenentfernt.
     * 
     * @param s
     *            - String
     * @return boolean
     */
    public boolean test(String s) {
	// Only these characters pass; on success the corrected text is written back into the field, so
	// this check has a side effect.
	String sTest = "0123456789.,-+eE";
	s = s.trim();
	boolean isOk = Input.check(sTest, s, true);

	if (!isOk) {
	    return false;
	} else {

	    inputer.setValueText(Input.correct(s));
	    return true;
	}
    }

    /**
     * Checks if the value has a unit, i.e. its type is 1 or 3
     * 
     * @return boolean
     */
    public boolean hasUnit() {
	if (type == 1 || type == 3) {
	    return true;
	}
	return false;
    }

    /**
     * Shows if the value is omitted, i.e. set by default.
     * 
     * @return boolean
     */
    public boolean isOmitted() {
	return omitted;
    }

    /***
     * Is used to set a parameter as omitted, i.e. a default value is set by the
     * calculator, such as value of density atmospheric pressure and temperature
     * 
     * @param omitted
     *            - boolean
     */
    public void setOmitted(boolean omitted) {
	this.omitted = omitted;
    }

    /**
     * @return int to distinguish the distance type ( diameter or length)
     */
    public int getDistance_type() {
	return distance_type;
    }

    /**
     * Sets if the distance value is the length or diameter
     * 
     * @param distance_type
     *            - DIAMETER or LENGTH
     */
    public void setDistance_type(int distance_type) {
	this.distance_type = distance_type;
    }

    /**
     * This is an inner, non-static class, so each instance needs an enclosing FisVal; siValues
     * starts empty and setSiValues replaces the list.
     */
    public class FisValSave {
	double siValue;
	List<String> siValues = new ArrayList<String>();
	String name;
	String symbol;
	Object unit;
	int id;

	public double getSiValue() {
	    return siValue;
	}

	public void setSiValue(double siValue) {
	    this.siValue = siValue;
	}

	public String getName() {
	    return name;
	}

	public void setName(String name) {
	    this.name = name;
	}

	public String getSymbol() {
	    return symbol;
	}

	public void setSymbol(String symbol) {
	    this.symbol = symbol;
	}

	public Object getUnit() {
	    return unit;
	}

	public void setUnit(Object unit) {
	    this.unit = unit;
	}

	public int getId() {
	    return id;
	}

	public void setId(int id) {
	    this.id = id;
	}

	public List<String> getSiValues() {
	    return siValues;
	}

	public void setSiValues(List<String> siValues) {
	    this.siValues = siValues;
	}

	public void addSIValue(String value) {
	    this.siValues.add(value);
	}
    }
}// end class FisVal
