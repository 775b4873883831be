/*
 * Backs a Swing table of one fluid's properties at a series of states, read from the XML file a
 * subclass names, with temperature, pressure, density, specific heat and viscosity in each row.
 * Construction copies the rows from the entities, gives the headers the preferred units and
 * converts every column from the file's units to those units. Temperature is converted by unit
 * code through convertTemperature, and the other columns by coefficient ratio, with oldCoeff
 * holding each column's current unit. A row is selected by model index, and changeFluidProperties
 * then writes that row's SI values into the shared property map.
 */
package com.quarovio.tablemodels;

import com.quarovio.components.PFC_FluidTable;
import com.quarovio.components.PFC_UnitSelector;
import com.quarovio.entities.LoadPreferences;
import com.quarovio.entities.NamedFluidType;
import com.quarovio.interfaces.UnitSelectorInterface;
import com.quarovio.matter.FisVal;
import com.quarovio.service.NumbersUtil;
import com.quarovio.xml.TableXML;
import com.quarovio.xml.UnitsXML;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

public abstract class NamedFluidTableModel extends AbstractTableModel implements Serializable, FluidTableModel, UnitSelectorInterface{
	
	private static final long serialVersionUID = 1L;

	private TableXML tableXMLReader;
	private static String fileName;
	
	private List<NamedFluidType> allLiquids;
	/**
	 * Rows follow allLiquids order, so a model row index is also a list index. Only the first five
	 * of the six slots in each row are filled.
	 */
	private Object[][] namedFluidsForTable;

	private String[] columnNames = new String[6];
	private String[] columnNamesWithUnit = new String[6];
	
	private NamedFluidType namedFluid = new NamedFluidType();
	private NamedFluidType selectedFluid;
	
	private static NamedFluidTableModel singleInstance = null;
	HashMap<String, FisVal> fluidProperties;
	
	private PFC_UnitSelector unitSelector;
	private final static int COL_TEMPERATURE = 0;
	private final static int COL_PRESSURE = 1;
	private final static int COL_DENSITY = 2;
	private final static int COL_SPEC_HEAT = 3;
	private final static int COL_VISCOSITY = 4;
	
	/**
	 * Current unit per column. For temperature it holds a unit code (see convertTemperature), and
	 * for the others the coefficient the column's values are expressed in.
	 */
	private double[] oldCoeff = new double[5];	
	
	/**
	 * columnNames and columnNamesWithUnit are replaced by five-element arrays here, so the table
	 * shows five columns.
	 */
	protected NamedFluidTableModel(String fileName){
		
		tableXMLReader = new TableXML();
		tableXMLReader.readXML(fileName, namedFluid);		
		allLiquids = namedFluid.getFluids();
		createTableElements();
		columnNames = getColumnNames();
		columnNamesWithUnit = getColumnNamesWithUnit();		
		
		calculateFromPreferences();
		
	}
	
	public HashMap<String, FisVal> getFluidProperties(){
		return fluidProperties;
	}
	
	@Override
	public void setFluidProperties(HashMap<String, FisVal> fluidProperties){
		// The previously held map is emptied before being replaced, so any other holder of that
		// map sees it cleared.
		if(this.fluidProperties != null){
			this.fluidProperties.clear();			
		}	
		this.fluidProperties = fluidProperties;
	}
	
	private NumbersUtil numbersUtil = new NumbersUtil();

	private LoadPreferences loadPreferences;
	
	/**
	 * Converts every column, temperature included, from the file's units to the units named in the
	 * headers, using the symbol between the first '[' and ']'. For temperature, the looked-up
	 * value is used as a unit code of 1, 2 or 3.
	 */
	private void calculateFromPreferences()
	{
		
		setInitialUnitCoeff();
		UnitsXML unitsXML = UnitsXML.getInstance();
		for(int i = 0; i < columnNamesWithUnit.length; i++)
		{
			int start = columnNamesWithUnit[i].indexOf("[") + 1;
			int end = columnNamesWithUnit[i].indexOf("]");
			String symbol = columnNamesWithUnit[i].substring(start, end);
			Double coeff = unitsXML.findUnitCoeffBySymbol(symbol);
			calculateTableElements(i, coeff);
		}
	}
	
	/**
	 * Units of the file data: temperature code 2, pressure coefficient 100000, density 1, specific
	 * heat 1000 and viscosity 0.001.
	 */
	private void setInitialUnitCoeff(){
		oldCoeff[0] = 2.0;
		oldCoeff[1] = 100000.0;
		oldCoeff[2] = 1.0;
		oldCoeff[3] = 1000.0;
		oldCoeff[4] = 0.001;
	}

	private void createTableElements(){
		int row = 0;
		namedFluidsForTable = new Object[allLiquids.size()][6];
		for(NamedFluidType l : allLiquids){

			namedFluidsForTable[row][0] = l.getTemperature();
			namedFluidsForTable[row][1] = l.getPressure();
			namedFluidsForTable[row][2] = l.getDensity();
			namedFluidsForTable[row][3] = l.getSpecificHeatPressure();
			namedFluidsForTable[row][4] = l.getViscosity();
			
			row++;
		}	
		
	}

	@Override
	public Object getValueAt(int row, int col)  {
		return namedFluidsForTable[row][col];
	}
	
	@Override
	public int getColumnCount() {
		return columnNames.length;
	}
	
	@Override
	public int getRowCount() {
		return namedFluidsForTable.length;
	}

	@Override
	public String getColumnName(int col) {
		return columnNamesWithUnit[col];
	}
	
    public NamedFluidType getSelectedFluid() {
		return selectedFluid;
	}
    
	/**
	 * Needs a property map and a selected row first. Each of the three recognised keys gets the
	 * selected entity's stored value converted to SI from the unit passed with it; specific heat
	 * is read as kJ/kgK here. Display units play no part, and other keys are left alone.
	 */
	@Override
	public void changeFluidProperties(){
				
		
		//iterate fluid properties and change values with selected...
		for (Iterator<Map.Entry<String, FisVal>> it = fluidProperties.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, FisVal> pair = it.next();
			switch(pair.getKey()){
			case "density":
				FisVal fv = pair.getValue();
				fv.setValueFromSI(namedFluid.getValueSI(selectedFluid.getDensity(), "kg/m\u00b3").toString());
				break;
			case "dynamic_viscosity":
				fv = pair.getValue();
				fv.setValueFromSI(namedFluid.getValueSI(selectedFluid.getViscosity(), "cP").toString());
				break;				
			case "spec_heat":
				fv = pair.getValue();
				fv.setValueFromSI(namedFluid.getValueSI(selectedFluid.getSpecificHeatPressure(), "kJ/kgK").toString());
				break;				
			}
		}
	}
	

	public void setDoubleSorter(TableRowSorter sorter, PFC_FluidTable.DoubleComparator comparator){
		// Every column is numeric here, so all five get the double comparator.
		for (int i=0; i < columnNamesWithUnit.length; i++){
			sorter.setComparator(i, comparator);			
		}		
	}
	
	/**
	 * Returns the row's temperature as currently displayed, so the text depends on the chosen
	 * temperature unit.
	 */
	@Override
	public String getFluidName(int i){
		return namedFluidsForTable[i][0].toString();
	}
	
	@Override
	public String getNameForLabel(int i, String name){
		return "@" + namedFluidsForTable[i][0].toString() + " " + getTempUnitSymbol();
	}

	private String getTempUnitSymbol() {
        // lastIndexOf takes the final bracket pair of the header, which holds the appended unit.
        int startIndex = columnNamesWithUnit[0].lastIndexOf("[");
        int endIndex = columnNamesWithUnit[0].lastIndexOf("]");		
		return columnNamesWithUnit[0].substring(startIndex + 1, endIndex);
	}

	/**
	 * row must be a model index: sorting is done by the TableRowSorter, so a view index has to be
	 * converted first.
	 */
	@Override
	public void setSelectedFluid(String temperature, int row) {
		// The model row is taken, not the temperature text: that text is in the shown unit (°F,
		// K), while the entities keep °C. Rows are built in list order.
		selectedFluid = allLiquids.get(row);
	}
	
	/**
	 * Compares the stored temperature exactly with ==, so the argument must equal the entity value
	 * in degrees C, not a displayed or rounded one. With no match, the previous selection stays.
	 */
	public void setSelectedLiquid(Double temperature) {
		for(NamedFluidType f : allLiquids){
			if(f.getTemperature() == temperature.doubleValue()){
				selectedFluid = f;
				break;
			}
		}
	}
	
	/**
	 * These rows carry no symbol, so the result is always empty.
	 */
	@Override
	public String getFluidSymbol(int modelRow) {
		return "";
	}
	
	/**
	 * Handles temperature and pressure as well as the three property columns; any other unit type,
	 * such as molar mass, returns without change. setColumnName already fires the structure
	 * change, so headers redraw before the rows are rescaled.
	 */
	@Override
	public void unitSelected(PFC_UnitSelector.UnitType unitType, String unitSymbol, double unitCoeff) {
		int i = 0;
		switch(unitType){
		case DENSITY:
			i = COL_DENSITY;
			break;
		case VISCOSITY:
			i = COL_VISCOSITY;
			break;
		case PRESSURE:
			i = COL_PRESSURE;
			break;
		case TEMPERATURE:
			i = COL_TEMPERATURE;
			break;
		case SPEC_HEAT:
			i = COL_SPEC_HEAT;
			break;
		default:
			return;
		}
		setColumnName(i, columnNames[i] + " [" + unitSymbol + "]</html>");	
		calculateTableElements(i, unitCoeff);
	}

	private void setColumnName(int col, String name){
		columnNamesWithUnit[col] = name;
		fireTableStructureChanged();
	}
	
	// Temperature unit codes: 1 = K, 2 = degrees C, 3 = degrees F
	private double convertTemperature(int oldCoeff, int newCoeff, double value)
	{
		// Converts through kelvin: the old code's value goes to kelvin, then from kelvin to the
		// new code. For 20 with old code 2 and new code 3, this gives 293.15 K, then 1.8 * 20 + 32
		// = 68. An old code outside 1 to 3 treats the value as 0 K, and a new code outside that
		// range yields 0.
		double tempSI = 0;
		double tempConverted = 0;
			
		switch (oldCoeff) {
			case 1:
				tempSI = value;
				break;
			case 2:
				tempSI = value + 273.15;
				break;
			case 3:
				tempSI = ((value - 32) / 1.8f) + 273.15;
				break;
		}
		
		switch (newCoeff) {
			case 1:
				tempConverted = tempSI;
				break;
			case 2:
				tempConverted = tempSI - 273.15;
				break;
			case 3:
				tempConverted = (1.8f * (tempSI - 273.15)) + 32;
				break;
		}	
		
		return numbersUtil.roundToSignificantFigures(tempConverted, 5);
	}

	/**
	 * Converts one column in place, records the new unit in oldCoeff and reports every row as
	 * updated.
	 */
	private void calculateTableElements(int col, double coeff){
		if(col == COL_TEMPERATURE){
			for(int i = 0; i < namedFluidsForTable.length; i++){
				// The codes are cast to int, so the temperature entries must be exactly 1, 2 or 3.
				namedFluidsForTable[i][col] = convertTemperature((int)oldCoeff[col], (int)coeff, (double)namedFluidsForTable[i][col]);
			}
		} else{
			for(int i = 0; i < namedFluidsForTable.length; i++){
				// Example: a pressure of 1.0 held with coefficient 100000 and switched to a unit
				// of coefficient 1000 becomes 1.0 * 100000 / 1000 = 100.0. Values already rounded
				// by earlier changes are the starting point.
				namedFluidsForTable[i][col] = (double)namedFluidsForTable[i][col] * oldCoeff[col] / coeff;
				namedFluidsForTable[i][col] = numbersUtil.roundToSignificantFigures((double)namedFluidsForTable[i][col]);
			}		
		}
		oldCoeff[col] = coeff;
		fireTableRowsUpdated(0, namedFluidsForTable.length - 1);
	}
	
	@Override
	public void setUnitSelectorSubject(PFC_UnitSelector selector) {
		
		unitSelector = selector;
		unitSelector.addUnitSelector(this);
		
	}
	
	/**
	 * None of these headers is closed, so each gets a bracketed unit and </html> appended.
	 */
	public String[] getColumnNames()	{
		return new String[]{"<html>Temperature<br>t", "<html>Pressure<br>p", "<html>Density<br>\u03c1", "<html>Specific heat<br>Cp", "<html>Viscosity<br>\u03bc"};
	}
	
	/**
	 * Each header comes back from the stored preferences with its preferred unit;
	 * calculateFromPreferences reads the symbol back out of the brackets.
	 */
	public String[] getColumnNamesWithUnit()	{
	    
		loadPreferences = LoadPreferences.getInstance();
        
        String temperatureUnit = loadPreferences.getColumnNamesWithUnit(getColumnNames()[0], PFC_UnitSelector.UnitType.TEMPERATURE);
        String pressureUnit = loadPreferences.getColumnNamesWithUnit(getColumnNames()[1], PFC_UnitSelector.UnitType.PRESSURE);
        String rhoUnit = loadPreferences.getColumnNamesWithUnit(getColumnNames()[2], PFC_UnitSelector.UnitType.DENSITY);
        String specHeatUnitPress = loadPreferences.getColumnNamesWithUnit(getColumnNames()[3], PFC_UnitSelector.UnitType.SPEC_HEAT);
        String viscocityUnit = loadPreferences.getColumnNamesWithUnit(getColumnNames()[4], PFC_UnitSelector.UnitType.VISCOSITY);

		return new String[]{temperatureUnit, pressureUnit, rhoUnit, specHeatUnitPress, viscocityUnit};
	}
}
