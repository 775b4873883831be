package com.quarovio.tablemodels;

import com.quarovio.components.PFC_FluidTable;
import com.quarovio.components.PFC_UnitSelector;
import com.quarovio.controllers.CustomTableController;
import com.quarovio.entities.GasType;
import com.quarovio.entities.LoadPreferences;
import com.quarovio.interfaces.UnitSelectorInterface;
import com.quarovio.matter.FisVal;
import com.quarovio.service.NumbersUtil;
import com.quarovio.tools.Input;
import com.quarovio.xml.UnitsXML;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

/**
 * Table model for user-defined gases. Cells in columns 2-8 hold values in the unit shown in their
 * header, and oldCoeff gives the factor from that unit to SI.
 */
public class CustomGasTableModel extends AbstractTableModel 
	implements Serializable, CustomFluidTableModel, UnitSelectorInterface {

	private static final long serialVersionUID = 1L;

	private CustomTableController customTableXML;
	private List<GasType> allGasesSI;

	private Object[][] gasesForTable;
	private String[] columnNames = new String[9];
	private String[] columnNamesWithUnit = new String[9];

	private GasType gas = new GasType();
	private GasType selectedGas;
	private static CustomGasTableModel singleInstance;

	/**
	 * Static, so the mode is shared by every instance; setEditMode writes this field too.
	 */
	private static boolean editMode = false;

	private HashMap<String, FisVal> fluidProperties;
	private int selectedRow;

	private PFC_UnitSelector unitSelector;

	private static final int COL_DENSITY = 2;
	private static final int COL_VISCOSITY = 3;
	private static final int COL_MOLAR_MASS = 4;
	private static final int COL_GAS_CONSTANT = 5;
	private static final int COL_SPEC_HEAT_PRESS = 6;
	private static final int COL_SPEC_HEAT_VOL = 7;
	private static final int COL_HEAT_RATIO = 8;

	/**
	 * Per-column factor of the displayed unit, so that SI value = cell value * oldCoeff[col].
	 * Indexes 0 and 1 are never used.
	 */
	private double[] oldCoeff = new double[9];

	private NumbersUtil numbersUtil = new NumbersUtil();

	public static final PFC_FluidTable.TableModel tableModel = PFC_FluidTable.TableModel.GAS_CUSTOM;
	private LoadPreferences loadPreferences;

	private CustomGasTableModel() {
		customTableXML = new CustomTableController();
		customTableXML.loadFromPreferences(gas, "customGasFile");
		allGasesSI = gas.getFluids();
		// Headers must be set before the table is built and before calculateFromPreferences reads
		// the unit symbols out of them.
		columnNames = getColumnNames();
		columnNamesWithUnit = getColumnNamesWithUnit();
		createTableElements();
		calculateFromPreferences();
	}

	private void calculateFromPreferences() {
		// Defaults first: the cells hold the file's numbers, which are in these units. The loop
		// below then converts columns 2-8 to the unit named in each header.
		setInitialUnitCoeff();

		UnitsXML unitsXML = UnitsXML.getInstance();

		// Starts at 2 because name and symbol have no unit. Every header from there on must
		// contain a "[symbol]"; the heat ratio header gives " - ".
		for (int i = 2; i < columnNamesWithUnit.length; i++) {
			int start = columnNamesWithUnit[i].indexOf("[") + 1; // 1 because we count brackets
			int end = columnNamesWithUnit[i].indexOf("]");
			String symbol = columnNamesWithUnit[i].substring(start, end);
			Double coeff = unitsXML.findUnitCoeffBySymbol(symbol);
			calculateTableElements(i, coeff);
		}
	}

	/**
	 * Created lazily on first use; the constructor loads the gases saved in preferences.
	 */
	public static CustomGasTableModel getCustomInstance() {
		if (singleInstance == null) {
			singleInstance = new CustomGasTableModel();
			return singleInstance;
		}
		return singleInstance;
	}

	private GasType createDafultGas() {
		GasType gasType = new GasType();
		gasType.setName("Gas name");
		gasType.setSymbol("Symbol");
		gasType.setDensity(0.0);
		gasType.setViscosity(0.0);
		gasType.setHeatRatio(0.0);
		gasType.setMolarMass(0.0);
		gasType.setGasConstant(0.0);
		gasType.setSpecHeatPressure(0.0);
		gasType.setSpecHeatVolume(0.0);
		return gasType;
	}

	@Override
	public void addRow() {
		GasType gt = createDafultGas();
		// The list is rebuilt from the cells first so that edits already made are kept when the
		// new row is appended.
		allGasesSI = getAllCustomGasesFromTable();
		allGasesSI.add(gt);
		createTableElements();
		fireTableRowsInserted(allGasesSI.size() - 1, allGasesSI.size() - 1);
	}

	@Override
	public void removeRow() {
		// Rows are only removed in view mode; the row removed is the one last chosen through
		// setSelectedFluid.
		if (editMode)
			return;

		allGasesSI.remove(selectedGas);
		createTableElements();
		fireTableRowsDeleted(selectedRow, selectedRow);
	}

	@Override
	public void openFile() {
		if (customTableXML.openFile("customGasFile")) {
			// Rows are cleared before reading, so if the file cannot be read the table stays
			// empty.
			deleteAllRows();
			boolean b = customTableXML.readXMLFile(gas, "customGasFile");
			if (b) {
				createTableElements();
				// The view learns of the read rows before the unit conversion updates them.
				fireTableDataChanged();
				calculateFromPreferences();
			}
		}
	}

	private void deleteAllRows() {
		int oldRowCount = gasesForTable.length;
		allGasesSI.clear();
		createTableElements();
		if (1 <= oldRowCount) {
			fireTableRowsDeleted(0, oldRowCount - 1);
		}
	}

	@Override
	public void saveFile() {
		// The cells are in the units shown; the file holds the numbers in the units of
		// setInitialUnitCoeff, which every reading converts from. The list is rebuilt from the
		// cells afterwards.
		for (GasType g : getAllCustomGasesFromTable()) {
			g.setDensity(g.getDensity() * oldCoeff[COL_DENSITY]);
			g.setViscosity(g.getViscosity() * oldCoeff[COL_VISCOSITY] / 0.001);
			g.setMolarMass(g.getMolarMass() * oldCoeff[COL_MOLAR_MASS]);
			g.setGasConstant(g.getGasConstant() * oldCoeff[COL_GAS_CONSTANT]);
			g.setSpecHeatPressure(g.getSpecHeatPressure() * oldCoeff[COL_SPEC_HEAT_PRESS]);
			g.setSpecHeatVolume(g.getSpecHeatVolume() * oldCoeff[COL_SPEC_HEAT_VOL]);
		}
		customTableXML.saveFile(allGasesSI, "customGasFile");
		getAllCustomGasesFromTable();
	}

	@Override
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	/**
	 * Adds all custom gases values (String values from JTable) into gas objects and
	 * then adds gas objects into list.
	 * 
	 * @return allGasesSI - list of all gases in SI
	 */
	private List<GasType> getAllCustomGasesFromTable() {
		// Refills the shared list in place. Values are taken as the cells show them, in the
		// currently selected units. Every numeric cell must parse as a double.
		allGasesSI.clear();

		for (Object[] gasForTable : gasesForTable) {
			GasType gt = new GasType();
			gt.setName(String.valueOf(gasForTable[0]));
			gt.setSymbol(String.valueOf(gasForTable[1]));
			gt.setDensity(Double.valueOf(gasForTable[2].toString()));
			gt.setViscosity(Double.valueOf(gasForTable[3].toString()));
			gt.setMolarMass(Double.valueOf(gasForTable[4].toString()));
			gt.setGasConstant(Double.valueOf(gasForTable[5].toString()));
			gt.setSpecHeatPressure(Double.valueOf(gasForTable[6].toString()));
			gt.setSpecHeatVolume(Double.valueOf(gasForTable[7].toString()));
			gt.setHeatRatio(Double.valueOf(gasForTable[8].toString()));
			allGasesSI.add(gt);
		}
		return allGasesSI;
	}

	private String getSymbol(String columnName) {
		int start = columnName.indexOf("[") + 1;
		int end = columnName.indexOf("]");

		String symbol = columnName.substring(start, end);
		return symbol;
	}

	private void createAllGases() {
	}

	/**
	 * Converts a value given in the unit into SI by multiplying it with the unit
	 * coefficient.
	 * 
	 * @param unitSymbol - unit of the given value
	 * @return valueSI - value in SI
	 */
	private Double getSIValue(Double value, String unitSymbol) {
		UnitsXML unitXML = UnitsXML.getInstance();
		Double coeff = unitXML.findUnitCoeffBySymbol(unitSymbol);

		// For example, 2 with a coefficient of 0.001 gives 0.002.
		Double valueSI = value * coeff;
		return valueSI;
	}

	/**
	 * Convert from SIvalue to unit symbol
	 * 
	 * @param unitSymbol - shows into what unit should we divide
	 * @return value in new unit
	 */
	private Double getFromSIValue(Double valueSI, String unitSymbol) {
		UnitsXML unitXML = UnitsXML.getInstance();
		Double coeff = unitXML.findUnitCoeffBySymbol(unitSymbol);

		Double value = valueSI / coeff;

		return value;
	}

	@Override
	public String getFluidName(int i) {
		return gasesForTable[i][0].toString();
	}

	@Override
	public String getNameForLabel(int i, String name) {
		return gasesForTable[i][0].toString();
	}

	@Override
	public String getFluidSymbol(int i) {
		return gasesForTable[i][1].toString();
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return editMode;
	}

	/**
	 * Adds all gases columns values into one Object[][] gases object
	 */
	private void createTableElements() {
		int row = 0;
		gasesForTable = new Object[allGasesSI.size()][columnNames.length];

		for (GasType gt : allGasesSI) {
			gasesForTable[row][0] = gt.getName();
			gasesForTable[row][1] = gt.getSymbol();
			gasesForTable[row][2] = gt.getDensity();
			gasesForTable[row][3] = gt.getViscosity();
			gasesForTable[row][4] = gt.getMolarMass();
			gasesForTable[row][5] = gt.getGasConstant();
			gasesForTable[row][6] = gt.getSpecHeatPressure();
			gasesForTable[row][7] = gt.getSpecHeatVolume();
			gasesForTable[row][8] = gt.getHeatRatio();

			row++;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (row == gasesForTable.length + 1) { // add spaces between fluids and buttons
			return "";
		}
		return gasesForTable[row][col];
	}

	@Override
	public void setValueAt(Object object, int row, int col) {

		// Columns 2-8 expect the editor to pass a String.
		if (!editMode)
			return; // only editable in edit mode

		switch (col) {
		case 0: // fluid name
		case 1: // fluid symbol
			gasesForTable[row][col] = object;
			break;
		case 2: // density
		case 3: // viscocity
		case 4: // molar mass
		case 5: // gas constant
		case 6: // spec heat press
		case 7: // spec heat volume
			editCellValueDouble((String) object, row, col);
			break;
		case 8: // heat ratio
			editCellValueDouble((String) object, row, col);
			break;
		}

		fireTableCellUpdated(row, col);
		// selectedGas must already be set by setSelectedFluid; the edit is pushed to it and then
		// into the fluid properties.
		changeCustomFluidProperties(gasesForTable[row][col], col);
	}

	/**
	 * Check if number is double
	 * 
	 * @param s
	 */
	private void editCellValueDouble(String s, int row, int col) {
		s = Input.correct(s);
		try {
			gasesForTable[row][col] = Double.parseDouble(s);
		} catch (NumberFormatException ex) {
			// A value that does not parse is stored as 0 and the user is told.
			gasesForTable[row][col] = 0.0;
			JOptionPane.showMessageDialog(null, "You have entered string where number is expected.");
		}
	}

	/**
	 * Returns number of columns within table.
	 */
	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	/**
	 * Returns number of rows within table.
	 */
	@Override
	public int getRowCount() {
		return gasesForTable.length;
	}

	@Override
	public String getColumnName(int col) {
		return columnNamesWithUnit[col];
	}

	public GasType getSelectedFluid() {
		return selectedGas;
	}

	@Override
	public void setSelectedFluid(String name, int row) {
		// Rebuilt from the cells so the selected gas carries current edits. Names match ignoring
		// case and the first match wins; with no match the previous selection stays.
		allGasesSI = getAllCustomGasesFromTable();
		for (GasType f : allGasesSI) {
			if (f.getName().equalsIgnoreCase(name)) {
				this.selectedGas = f;
				this.selectedRow = row;
				break;
			}
		}
	}

	@Override
	public void setFluidProperties(HashMap<String, FisVal> fluidProperties) {
		// The previous map is emptied before it is replaced, which also empties it for anything
		// else holding that map.
		if (this.fluidProperties != null) { // if not null than clear data (second, third...) time when this method
											// is called
			this.fluidProperties.clear();
		}
		this.fluidProperties = fluidProperties;
	}

	/**
	 * Writes the selected custom gas values, converted with the column unit
	 * coefficients, into the received fluidProperties.
	 */
	@Override
	public void changeFluidProperties() {

		// Multiplying by oldCoeff turns cell values into SI. Keys other than the four below are
		// left unchanged, and selectedGas must not be null.
		Iterator<Map.Entry<String, FisVal>> it = fluidProperties.entrySet().iterator();
		while (it.hasNext()) {

			Map.Entry<String, FisVal> pair = it.next();

			switch (pair.getKey()) {
			case "density":
				FisVal fv = pair.getValue();
				fv.setValueFromSI(String.valueOf((gas.getValueSI(selectedGas.getDensity(), "kg/m³")) * oldCoeff[2]));
				continue;
			case "dynamic_viscosity":
				fv = pair.getValue();
				// With the initial viscosity factor 0.001, the factors 0.001 * 1000 cancel, so a
				// cell value of 1.8 is passed on as 1.8.
				fv.setValueFromSI(String.valueOf((gas.getValueSI(selectedGas.getViscosity(), "cP")) * oldCoeff[3] * 1000));
				continue;
			case "gas_constant":
				fv = pair.getValue();
				fv.setValueFromSI(String.valueOf((gas.getValueSI(selectedGas.getGasConstant(), "J/kgK")) * oldCoeff[5]));
				continue;
			case "spec_heat_ratio":
				fv = pair.getValue();
				// The heat ratio has no unit, so no coefficient is applied.
				fv.setValue(gas.getValue(selectedGas.getHeatRatio()).toString());
			}
		}
	}

	private void changeCustomFluidProperties(Object value, int col) {
		this.selectedGas.updateFluid(this.selectedGas, value, col);
		changeFluidProperties();
	}

	/**
	 * Sets DoubleComparator for all numeric columns, because they are type Double
	 * and they have to be sorted that way
	 * 
	 * @param sorter
	 * @param doubleComparator
	 */
	public void setDoubleSorter(TableRowSorter sorter, PFC_FluidTable.DoubleComparator doubleComparator) {
		// Columns 0 and 1 keep the default string ordering.
		for (int i = 2; i < columnNamesWithUnit.length; i++) {
			sorter.setComparator(i, doubleComparator);
		}
	}

	/**
	 * Called when a unit is selected; renames the matching column and recalculates
	 * its values.
	 * 
	 * @param unitSymbol tells us about the unit we selected
	 * @param unitCoeff  is the coefficient that we need to calculate new values
	 */
	@Override
	public void unitSelected(PFC_UnitSelector.UnitType unitType, String unitSymbol, double unitCoeff) {
		int i = 0;

		// Maps a unit type to its column; other unit types leave the table unchanged.
		switch (unitType) {
		case DENSITY:
			i = 2;
			break;
		case VISCOSITY:
			i = 3;
			break;
		case SPEC_HEAT:
			i = 6;
			break;
		case HEAT_RATIO:
			i = 8;
			break;
		case MOLAR_MASS:
			i = 4;
			break;
		case GAS_CONSTANT:
			i = 5;
			break;
		default:
			return;
		}

		// The header is rebuilt from the base name, so the symbol stays between brackets where
		// calculateFromPreferences looks for it.
		setColumnName(i, columnNames[i] + " [" + unitSymbol + "]</html>"); // here we add only from columnNames name of the column(without unit)

		calculateTableElements(i, unitCoeff);

		// Cp and Cv share one unit, so the Cv column is converted with the same coefficient.
		if (i == COL_SPEC_HEAT_PRESS) {
			calculateTableElements(COL_SPEC_HEAT_VOL, unitCoeff);
		}
	}

	@Override
	public void setUnitSelectorSubject(PFC_UnitSelector selector) {
		this.unitSelector = selector;
		this.unitSelector.addUnitSelector(this);
	}

	/**
	 * Sets a new column name according to the unit that we selected
	 * 
	 * @param col
	 * @param name
	 */
	private void setColumnName(int col, String name) {
		this.columnNamesWithUnit[col] = name;
		
		if (col == COL_SPEC_HEAT_PRESS) { // spec heat vol column follows the spec heat press unit
			this.columnNamesWithUnit[COL_SPEC_HEAT_VOL] = name.replace("<br>Cp", "<br>Cv");
		}
		
		fireTableStructureChanged();
	}

	/**
	 * Calculate previously calculated value into a new value according to the
	 * requested unit coefficient
	 * 
	 * @param col   column in which we want to change values
	 * @param coeff is the new coefficient
	 */
	private void calculateTableElements(int col, double coeff) {
		for (int i = 0; i < this.gasesForTable.length; i++) {
			// Converts through SI: for example 1.8 with old factor 0.001 and new factor 1 becomes
			// 0.0018. Each conversion rounds to 5 significant figures, so repeated unit changes
			// can lose precision.
			gasesForTable[i][col] = ((Double) this.gasesForTable[i][col] * this.oldCoeff[col]) / coeff;
			gasesForTable[i][col] = numbersUtil.roundToSignificantFigures((double) gasesForTable[i][col], 5);
		}

		// set new coefficient into the old coefficient
		this.oldCoeff[col] = coeff;

		// update model table - calculate new values
		if (gasesForTable.length > 0) {
			this.fireTableRowsUpdated(0, gasesForTable.length - 1);
		}
	}

	/**
	 * Sets initial unit coefficients for each column
	 */
	private void setInitialUnitCoeff() {
		oldCoeff[2] = 1;
		oldCoeff[3] = 0.001;
		oldCoeff[4] = 1;
		oldCoeff[5] = 1;
		oldCoeff[6] = 1;
		oldCoeff[7] = 1;
		oldCoeff[8] = 1;
	}

	/**
	 * Sets selected coefficient of selected column
	 * 
	 * @param col   - selected column
	 * @param coeff - selected coefficient
	 */
	private void setCoeff(int col, double coeff) {
		this.oldCoeff[col] = coeff;
	}

	/**
	 * Entries from index 2 leave the html open so that the unit and the closing tag can be
	 * appended.
	 */
	public String[] getColumnNames() {
		return new String[] { 
				"<html>Fluid<br>name</html>", 
				"<html>Fluid<br>symbol</html>", 
				"<html>Density<br>ρ",
				"<html>Viscosity<br>μ",
				"<html>Molar mass<br>M",
				"<html>Gas constant<br>R",
				"<html>Specific heat<br>Cp",
				"<html>Specific heat<br>Cv",
				"<html>Heat ratio<br>κ" };

	}

	/**
	 * Separate columnNames with units and returns new String[] with wrapped columns
	 * for density, viscocity, molar mass, gas constant, spec heat vol and pres
	 */
	public String[] getColumnNamesWithUnit() {
		loadPreferences = LoadPreferences.getInstance();

		String rhoUnit = loadPreferences.getColumnNamesWithUnit(getColumnNames()[COL_DENSITY], PFC_UnitSelector.UnitType.DENSITY);
		String viscocityUnit = loadPreferences.getColumnNamesWithUnit(getColumnNames()[COL_VISCOSITY], PFC_UnitSelector.UnitType.VISCOSITY);
		String molarMassUnit = loadPreferences.getColumnNamesWithUnit(getColumnNames()[COL_MOLAR_MASS], PFC_UnitSelector.UnitType.MOLAR_MASS);
		String gasConstant = loadPreferences.getColumnNamesWithUnit(getColumnNames()[COL_GAS_CONSTANT], PFC_UnitSelector.UnitType.GAS_CONSTANT);
		String specHeatUnitPress = loadPreferences.getColumnNamesWithUnit(getColumnNames()[COL_SPEC_HEAT_PRESS], PFC_UnitSelector.UnitType.SPEC_HEAT);
		// Cv uses the SPEC_HEAT unit, the same as Cp.
		String specHeatUnitVolume = loadPreferences.getColumnNamesWithUnit(getColumnNames()[COL_SPEC_HEAT_VOL], PFC_UnitSelector.UnitType.SPEC_HEAT);

		// Heat ratio is dimensionless and always gets the fixed "[ - ]" label.
		return new String[] { "<html>Fluid<br>name</html>",
							  "<html>Fluid<br>symbol</html>",
							  rhoUnit,
							  viscocityUnit,
							  molarMassUnit,
							  gasConstant, 
							  specHeatUnitPress,
							  specHeatUnitVolume,
							  getColumnNames()[COL_HEAT_RATIO] + "[ - ]" };

	}

	@Override
	public String getModelName() {
		return "custom gases";
	}	
}
