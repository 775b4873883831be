/*
 * Backs a Swing table of liquids read once from liquid.xml, one row per liquid with name, symbol,
 * density, viscosity, molar mass and specific heat. Construction reads the file and copies each
 * entity into a row array. It then builds headers that carry the preferred units and converts the
 * four numeric columns from the file's units into those units. Later unit picks arrive through
 * unitSelected and rescale one column in place, while oldCoeff remembers the unit each column is
 * currently in. Separately, setFluidProperties and setSelectedFluid must run before
 * changeFluidProperties, which writes the selected liquid's SI values into the shared property
 * map.
 */
package com.quarovio.tablemodels;

import com.quarovio.components.PFC_FluidTable;
import com.quarovio.components.PFC_UnitSelector;
import com.quarovio.entities.LiquidType;
import com.quarovio.entities.LoadPreferences;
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

public class LiquidTableModel extends AbstractTableModel implements Serializable, FluidTableModel, UnitSelectorInterface{

	private static final long serialVersionUID = 1L;

	private TableXML tableXMLReader;

	private List<LiquidType> allLiquids;
	/**
	 * One row per entry of allLiquids, in list order. Columns 2 to 5 hold doubles in whatever unit
	 * the header currently shows, not the file's unit.
	 */
	private Object[][] liquidsForTable;
	
	private String[] columnNames = new String[6];
	private String[] columnNamesWithUnit = new String[6];
	
	private LiquidType liquid = new LiquidType();
	private LiquidType selectedLiquid;	
	private static LiquidTableModel singleInstance = null;
	private HashMap<String, FisVal> fluidProperties;
	
	private PFC_UnitSelector unitSelector;
	
	private final static int COL_DENSITY = 2;
	private final static int COL_VISCOSITY = 3;
	private final static int COL_MOLAR_MASS = 4;
	private final static int COL_SPEC_HEAT = 5;

	/**
	 * Per column, the coefficient of the unit its values are currently in; only indices 2 to 5 are
	 * used. A conversion multiplies by this value and divides by the new one, so it must be
	 * updated after every rescale.
	 */
	private double[] oldCoeff = new double[6];
	
	/**
	 * The order matters: rows must exist before calculateFromPreferences rescales them, and the
	 * headers must already hold the preferred units because that step reads the unit symbols back
	 * out of them. numbersUtil, though declared further down, is a field initializer and is
	 * therefore set before this body runs.
	 */
	private LiquidTableModel(){
		
		tableXMLReader = new TableXML();
		tableXMLReader.readXML("liquid.xml", liquid);
		allLiquids = liquid.getFluids();
		createTableElements();
		columnNames = getColumnNames();
		columnNamesWithUnit = getColumnNamesWithUnit();	
		
		calculateFromPreferences();

	}
	
	private NumbersUtil numbersUtil = new NumbersUtil();
	
	public static final PFC_FluidTable.TableModel tableModel = PFC_FluidTable.TableModel.LIQUID;
	private LoadPreferences loadPreferences;
	
	/**
	 * Resets oldCoeff to the file's units, then for each numeric column takes the symbol between
	 * the first '[' and ']' of its header and converts the column to it. A header without both
	 * brackets makes substring throw, and a null coefficient from the lookup throws when unboxed
	 * in the call.
	 */
	private void calculateFromPreferences()
	{
		
		setInitialUnitCoeff();
		UnitsXML unitsXML = UnitsXML.getInstance();
		for(int i = 2; i < columnNamesWithUnit.length; i++)
		{
			int start = columnNamesWithUnit[i].indexOf("[") + 1;
			int end = columnNamesWithUnit[i].indexOf("]");
			String symbol = columnNamesWithUnit[i].substring(start, end);
			Double coeff = unitsXML.findUnitCoeffBySymbol(symbol);
			calculateTableElements(i, coeff);
		}
	}
	
	/**
	 * Converts one column in place to the unit with the given coefficient, rounding to five
	 * significant figures. It then records that coefficient and reports every row as updated.
	 */
	private void calculateTableElements(int col, double coeff){

		for(int i = 0; i < liquidsForTable.length; i++){
			// Example: a viscosity of 1.0 held with oldCoeff 0.001 and switched to a unit of
			// coefficient 1.0 becomes 1.0 * 0.001 / 1.0 = 0.001. Each change starts from the
			// already rounded values in the table, not from the entities.
			liquidsForTable[i][col] = (double)liquidsForTable[i][col] * oldCoeff[col] / coeff;
			liquidsForTable[i][col] = numbersUtil.roundToSignificantFigures((double)liquidsForTable[i][col], 5);
		}
		oldCoeff[col] = coeff;
		fireTableRowsUpdated(0, liquidsForTable.length - 1);
		
	}

	/**
	 * Builds the single shared model on the first call, so liquid.xml is read only once; later
	 * calls return the same object.
	 */
	public static LiquidTableModel getInstance(){
		if(singleInstance == null){
			singleInstance = new LiquidTableModel();
		}
		return singleInstance;			
	}
	
	@Override
	public String getFluidName(int i){
		return liquidsForTable[i][0].toString();
	}
	
	@Override
	public String getNameForLabel(int i, String name){
		// The name argument is ignored; the label is the row's fluid name.
		return liquidsForTable[i][0].toString();
	}
	
	@Override
	public String getFluidSymbol(int i){
		return liquidsForTable[i][1].toString();
	}


	private void createTableElements(){
		int row = 0;
		liquidsForTable = new Object[allLiquids.size()][6];
		for(LiquidType l : allLiquids){

			liquidsForTable[row][0] = l.getName();
			liquidsForTable[row][1] = l.getSymbol();
			liquidsForTable[row][2] = l.getDensity();
			liquidsForTable[row][3] = l.getViscosity();
			liquidsForTable[row][4] = l.getMolarMass();
			liquidsForTable[row][5] = l.getSpecHeat();
			
			row++;
		}	
		
	}

	@Override
	public Object getValueAt(int row, int col)  {
		return liquidsForTable[row][col];
	}
	
	@Override
	public int getColumnCount() {
		return columnNames.length;
	}
	
	@Override
	public int getRowCount() {
		return liquidsForTable.length;
	}

	@Override
	public String getColumnName(int col) {
		return columnNamesWithUnit[col];
	}
	
    public LiquidType getSelectedFluid() {
		return selectedLiquid;
	}
    
	@Override
	public void setSelectedFluid(String name, int row) {
		// Picks the first liquid whose name matches, ignoring case; row is not used. With no
		// match, the previous selection stays.
		for(LiquidType f : allLiquids){
			if(f.getName().equalsIgnoreCase(name)){
				selectedLiquid = f;
				break;
			}
		}

	}

	@Override
	public void setFluidProperties(HashMap<String, FisVal> fluidProperties) {
		
		// The previously held map is emptied before being replaced, so any other holder of that
		// map sees it cleared.
		if(this.fluidProperties != null){
			this.fluidProperties.clear();			
		}	
		this.fluidProperties = fluidProperties;
	}

	/**
	 * Requires a property map and a selected liquid. Only the density, dynamic_viscosity and
	 * spec_heat entries are overwritten, each with the selected liquid's entity value converted to
	 * SI from the named unit. Because of this, the table's display units have no effect here, and
	 * other keys keep their values.
	 */
	@Override
	public void changeFluidProperties(){
		
		//iterate fluid properties and change values with selected...
		for (Iterator<Map.Entry<String, FisVal>> it = fluidProperties.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, FisVal> pair = it.next();
			if(pair.getKey().equals("density")){
				FisVal fv = pair.getValue();
				fv.setValueFromSI(liquid.getValueSI(selectedLiquid.getDensity(), "kg/m\u00b3").toString());
			}else if(pair.getKey().equals("dynamic_viscosity")){
				FisVal fv = pair.getValue();
				fv.setValueFromSI(liquid.getValueSI(selectedLiquid.getViscosity(), "cP").toString());
			}else if(pair.getKey().equals("spec_heat")){
				FisVal fv = pair.getValue();
				fv.setValueFromSI(liquid.getValueSI(selectedLiquid.getSpecHeat(), "J/kgK").toString());
			}
				
		}
	}

	/**
	 * Installs the numeric comparator on columns 2 to 5 only; name and symbol keep the sorter's
	 * default ordering.
	 */
	public void setDoubleSorter(TableRowSorter sorter, PFC_FluidTable.DoubleComparator comparator){
		for (int i=2; i
				< columnNamesWithUnit.length; i++){
			sorter.setComparator(i, comparator);			
		}		
	}
	
	/**
	 * Maps the unit type to its column, rewrites that header and rescales the column. Unit types
	 * with no column here, such as pressure or temperature, return without change.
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
		case MOLAR_MASS:
			i = COL_MOLAR_MASS;
			break;
		case SPEC_HEAT:
			i = COL_SPEC_HEAT;
			break;
		default:
			return;
		}
		// The base headers for columns 2 to 5 lack a closing </html>, so this suffix supplies it.
		// The structure event makes the table redraw its headers.
		setColumnName(i, columnNames[i] + " [" + unitSymbol + "]</html>");	
		this.fireTableStructureChanged();
		calculateTableElements(i, unitCoeff);
	}
	
	private void setColumnName(int col, String name){
		columnNamesWithUnit[col] = name;
	}
	
	@Override
	public void setUnitSelectorSubject(PFC_UnitSelector selector) {
		
		unitSelector = selector;
		unitSelector.addUnitSelector(this);
		
	}
	
	/**
	 * Coefficients of the units in which liquid.xml stores the numeric columns; viscosity is the
	 * only one not at 1.0.
	 */
	private void setInitialUnitCoeff(){
		oldCoeff[2] = 1.0;
		oldCoeff[3] = 0.001;
		oldCoeff[4] = 1.0;
		oldCoeff[5] = 1.0;
	}
	
	public String[] getColumnNames()	{
		// Columns 0 and 1 are complete HTML. The others are left open so that a bracketed unit and
		// the closing tag can be appended.
		return new String[]{"<html>Fluid<br>name</html>", "<html>Fluid<br>symbol</html>", "<html>Density<br>\u03c1", "<html>Viscosity<br>\u03bc", "<html>Molar mass<br>M", "<html>Specific heat<br>C"};
	}
	
	public String[] getColumnNamesWithUnit()	{
	    
		// Asks the stored preferences to join each numeric base header with its preferred unit.
		// calculateFromPreferences depends on the result containing the symbol in square brackets.
		loadPreferences = LoadPreferences.getInstance();
        
        String rhoUnit = loadPreferences.getColumnNamesWithUnit(getColumnNames()[2], PFC_UnitSelector.UnitType.DENSITY);
        String viscocityUnit = loadPreferences.getColumnNamesWithUnit(getColumnNames()[3], PFC_UnitSelector.UnitType.VISCOSITY);
        String molarMassUnit = loadPreferences.getColumnNamesWithUnit(getColumnNames()[4], PFC_UnitSelector.UnitType.MOLAR_MASS);
        String specHeatUnit = loadPreferences.getColumnNamesWithUnit(getColumnNames()[5], PFC_UnitSelector.UnitType.SPEC_HEAT);
		
		return new String[]{"<html>Fluid<br>name</html>", "<html>Fluid<br>symbol</html>", rhoUnit, viscocityUnit, molarMassUnit, specHeatUnit};
	}

	@Override
	public String getModelName() {
	    
	    return "liquids";
	    
	}
}
