/*
 * Loads a fixed gas fuel table from the gas_fuel.xml file into a single shared Swing table model
 * and shows its numeric columns in the units the user has chosen. The list of GasFuelType objects
 * keeps the values as read from the file. The Object matrix holds display copies that are
 * converted column by column, and oldCoeff records which unit each column is currently in. Unit
 * changes arrive through unitSelected once setUnitSelectorSubject has registered the model with a
 * PFC_UnitSelector. A dialog first calls setSelectedFluid and setFluidProperties, then
 * changeFluidProperties, which fills the dialog's FisVal map from the selected list entry.
 */
package com.quarovio.tablemodels;

import com.quarovio.components.PFC_FluidTable;
import com.quarovio.components.PFC_UnitSelector;
import com.quarovio.entities.GasFuelType;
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

/**
 * This class provides a single instance which represents gas fuels table model.
 *
 */
public class GasFuelTableModel extends AbstractTableModel implements Serializable, FluidTableModel, UnitSelectorInterface {

    private static final long serialVersionUID = 1L;

    /**
     * Reads the bundled table file once, in the constructor.
     */
    private TableXML tableXMLReader;
    /**
     * Rows exactly as read from the file; unit conversions never touch this list, so selection and
     * changeFluidProperties always work on file values.
     */
    private List<GasFuelType> allLiquids;
    /**
     * Display matrix with one row per list entry and nine columns; numeric cells hold Double
     * values that are rewritten in place on every unit change.
     */
    private Object[][] gasesForTable;
    /**
     * Headers without units and without a closing html tag; columnNamesWithUnit holds what
     * getColumnName shows and where the unit symbols are parsed from.
     */
    private String[] columnNames = new String[9];
    private String[] columnNamesWithUnit = new String[9];
    private GasFuelType gasFuel = new GasFuelType();
    private GasFuelType selectedGasFuel;
    private static GasFuelTableModel singleInstance = null;
    private HashMap<String, FisVal> fluidProperties;
    private PFC_UnitSelector unitSelector;
    private static final int COL_MOLAR_MASS = 2;
    private static final int COL_DENSITY = 3;
    private static final int COL_LHV_MASS_UNIT = 4;
    private static final int COL_LHV_VOLUME_UNIT = 5;
    private static final int COL_GAS_CONSTANT = 6;
    private static final int COL_VISCOSITY = 7;
    private static final int COL_HEAT_RATIO = 8;
    /**
     * For each numeric column, the coefficient of the unit its cells are in now; entries 0 and 1
     * are never used because conversion starts at column 2.
     */
    private double[] oldCoeff = new double[9];
    private NumbersUtil numbersUtil = new NumbersUtil();
    public static final PFC_FluidTable.TableModel tableModel = PFC_FluidTable.TableModel.GAS_FUEL;
    
    private LoadPreferences loadPreferences;

    /**
     * Order matters here: the matrix must exist and the headers must carry their unit symbols
     * before calculateFromPreferences converts the cells into those units.
     */
    private GasFuelTableModel() {

        tableXMLReader = new TableXML();
        tableXMLReader.readXML("gas_fuel.xml", gasFuel);
        allLiquids = gasFuel.getFluids();
        createTableElements();
        columnNames = getColumnNames();
        columnNamesWithUnit = getColumnNamesWithUnit();
        calculateFromPreferences();
    }

    /**
     * Calculates table cells based on an sets a new unit coefficient
     * (based on units saved in XML preferences)
     */
    private void calculateFromPreferences() {
        // Resets to the file's units first, because the cells were just filled with raw file
        // values.
        setInitialUnitCoeff();
        UnitsXML unitsXML = UnitsXML.getInstance();
        // Covers every numeric column, including heat ratio, whose header ends in "[ - ]", so " -
        // " is looked up as a symbol too.
        for (int i = 2; i < columnNamesWithUnit.length; i++) {
            // Takes the text between the first "[" and the first "]", so a header ending in
            // "[kg/m³]</html>" yields "kg/m³".
            int start = columnNamesWithUnit[i].indexOf("[") + 1;
            int end = columnNamesWithUnit[i].indexOf("]");
            String symbol = columnNamesWithUnit[i].substring(start, end);
            Double coeff = unitsXML.findUnitCoeffBySymbol(symbol);
            calculateTableElements(i, coeff);
        }
    }

    /**
     * Only the first call builds the model and reads the file; later calls return the same object.
     */
    public static GasFuelTableModel getInstance() {
        if (singleInstance == null) {
            singleInstance = new GasFuelTableModel();
        }
        return singleInstance;
    }

    @Override
    public String getFluidName(int i) {
        // i is a model row index, which differs from the view row once a sorter reorders the rows.
        return (gasesForTable[i][0].toString());
    }

    @Override
    public String getNameForLabel(int i, String name) {
        // The dialog identifier is ignored; the label is just the fluid name from column 0.
        return (gasesForTable[i][0].toString());
    }

    @Override
    public String getFluidSymbol(int i) {
        return (gasesForTable[i][1].toString());
    }

    /**
     * Rewrites instance of {@code GasFuelTableModel} fields to 2D matrix
     * for further use by {@code PFC_FluidTable} model.
     */
    private void createTableElements() {

        int row = 0;
        // Rebuilt from scratch, so numeric cells get the list's raw values; calling this again
        // without resetting oldCoeff would leave the cells and their recorded units out of step.
        gasesForTable = new Object[allLiquids.size()][9];
        for (GasFuelType l : allLiquids) {
            gasesForTable[row][0] = l.getName();
            gasesForTable[row][1] = l.getSymbol();
            gasesForTable[row][COL_MOLAR_MASS] = l.getMolarMass();
            gasesForTable[row][COL_DENSITY] = l.getDensity();
            gasesForTable[row][COL_LHV_MASS_UNIT] = l.getLHV_Mass();
            gasesForTable[row][COL_LHV_VOLUME_UNIT] = l.getLHV_Volume();
            gasesForTable[row][COL_GAS_CONSTANT] = l.getGasConstant();
            gasesForTable[row][COL_VISCOSITY] = l.getViscosity();
            gasesForTable[row][COL_HEAT_RATIO] = l.getHeatRatio();
            row++;
        }
    }

    @Override
    public Object getValueAt(int row, int col) {
        return gasesForTable[row][col];
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public int getRowCount() {
        return gasesForTable.length;
    }

    @Override
    public String getColumnName(int col) {
        return columnNamesWithUnit[col];
    }

    public GasFuelType getSelectedFluid() {
        return selectedGasFuel;
    }

    /**
     * Sets selected fluid.
     *
     * @param name search selected {@code GasFuelType} by name.
     * @param row  row number - do nothing, just for implementation compatibility
     */
    @Override
    public void setSelectedFluid(String name, int row) {
        // Matching ignores case and stops at the first hit; if no name matches, the previous
        // selection stays. The row argument is not used.
        for (GasFuelType f : allLiquids) {
            if (f.getName().equalsIgnoreCase(name)) {
                this.selectedGasFuel = f;
                break;
            }
        }
    }

    @Override
    public void setFluidProperties(HashMap<String, FisVal> fluidProperties) {
        // The earlier map is emptied in place before the new one replaces it.
        if (this.fluidProperties != null) {
            this.fluidProperties.clear();
        }
        this.fluidProperties = fluidProperties;
    }

    @Override
    public void changeFluidProperties() {

        // Needs setSelectedFluid and setFluidProperties to have been called first; keys not
        // matched below are left as they are.
        Iterator it = fluidProperties.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<String, FisVal> pair = (Map.Entry) it.next();
            switch (pair.getKey()) {
                case ("density"):
                    FisVal fv = pair.getValue();
                    // Reads from the list entry, which stays in the file's unit, so the unit named
                    // here is the file's, not the column's current one.
                    fv.setValueFromSI(gasFuel.getValueSI(selectedGasFuel.getDensity(), "kg/m\u00B3").toString());
                    break;
                case ("dynamic_viscosity"):
                    fv = pair.getValue();
                    fv.setValueFromSI(gasFuel.getValueSI(selectedGasFuel.getViscosity(), "cP").toString());
                    break;
                case ("lower_heat_value_mass"):
                    fv = pair.getValue();
                    fv.setValueFromSI(gasFuel.getValueSI(selectedGasFuel.getLHV_Mass(), "MJ/kg").toString());
                    break;
                case ("gas_constant"):
                    fv = pair.getValue();
                    fv.setValueFromSI(gasFuel.getValueSI(selectedGasFuel.getGasConstant(), "J/kgK").toString());
                    break;
                case ("spec_heat_ratio"):
                    fv = pair.getValue();
                    // Heat ratio has no unit, so it is set directly rather than from an SI value.
                    fv.setValue(gasFuel.getValue(selectedGasFuel.getHeatRatio()).toString());
                    break;
            }
        }
    }

    /**
     * Sets double value comparator for sorting values.
     */
    public void setDoubleSorter(TableRowSorter sorter, PFC_FluidTable.DoubleComparator comparator) {
        // Columns 2 to 8, molar mass through heat ratio, all sort as numbers.
        for (int i = COL_MOLAR_MASS; i < columnNamesWithUnit.length; i++) {
            sorter.setComparator(i, comparator);
        }
    }


    @Override
    public void unitSelected(PFC_UnitSelector.UnitType unitType, String unitSymbol, double unitCoeff) {

        // Unit types that have no column in this table return early, leaving headers and cells
        // unchanged.
        int i = 0;
        switch (unitType) {
            case MOLAR_MASS:
                i = COL_MOLAR_MASS;
                break;
            case DENSITY:
                i = COL_DENSITY;
                break;
            case LHV_MASS_UNIT:
                i = COL_LHV_MASS_UNIT;
                break;
            case LHV_VOLUME_UNIT:
                i = COL_LHV_VOLUME_UNIT;
                break;
            case GAS_CONSTANT:
                i = COL_GAS_CONSTANT;
                break;
            case VISCOSITY:
                i = COL_VISCOSITY;
                break;
            case HEAT_RATIO:
                i = COL_HEAT_RATIO;
                break;
            default:
                return;
        }
        // columnNames entries lack the closing tag, so this rebuilds a header in the same shape as
        // the ones read from preferences.
        setColumnName(i, columnNames[i] + " [" + unitSymbol + "]" + "</html>");
        // Header first, then values, so the structure change reaches the view before the row
        // update.
        calculateTableElements(i, unitCoeff);
    }

    /**
     * Connects this model with {@link PFC_UnitSelector}.
     */
    @Override
    public void setUnitSelectorSubject(PFC_UnitSelector selector) {
        this.unitSelector = selector;
        unitSelector.addUnitSelector(this);
    }

    private void setColumnName(int col, String name) {
        columnNamesWithUnit[col] = name;
        this.fireTableStructureChanged();
    }

    /**
     * Calculates table elements for given column when the unit is changed.
     *
     * @param col       column number
     * @param unitCoeff unit coefficient of selected unit related to basic SI unit.
     */
    private void calculateTableElements(int col, double unitCoeff) {
        for (int i = 0; i < gasesForTable.length; i++) {
            // Goes back to SI with the current coefficient, then into the new unit. A lower heat
            // value mass cell of 50 with oldCoeff 1e6 and a new coefficient of 1e3 becomes 50 ×
            // 1e6 / 1e3 = 50000.
            gasesForTable[i][col] = ((Double) gasesForTable[i][col] * oldCoeff[col]) / unitCoeff;
            // Rounding to five significant figures happens after each conversion, and the next
            // conversion starts from the rounded cell.
            gasesForTable[i][col] = numbersUtil.roundToSignificantFigures(((Double) gasesForTable[i][col]), 5);
        }
        // Stored after the loop so that the next unit change converts from this unit.
        oldCoeff[col] = unitCoeff;
        this.fireTableRowsUpdated(0, gasesForTable.length - 1);
    }

    private void setInitialUnitCoeff() {
        // Coefficients of the units the file values are in, relative to SI: 1e6 for both heat
        // value columns, 1e-3 for viscosity, and 1 for the rest.
        oldCoeff[COL_DENSITY] = 1;
        oldCoeff[COL_MOLAR_MASS] = 1;
        oldCoeff[COL_GAS_CONSTANT] = 1;
        oldCoeff[COL_LHV_MASS_UNIT] = 1e6;
        oldCoeff[COL_LHV_VOLUME_UNIT] = 1e6;
        oldCoeff[COL_VISCOSITY] = 1e-3;
        oldCoeff[COL_HEAT_RATIO] = 1;
    }

    /**
     * Numeric headers are left open so that a unit suffix and "</html>" can be appended later.
     */
    public String[] getColumnNames() {
        return new String[]{
                "<html>Fluid<br>name</html>", "<html>Fluid<br>symbol</html>",
                "<html>Molar mass<br>M",
                "<html>Density<br>\u03C1",
                "<html>Lower heat value mass<br>LHV_M",
                "<html>Lower heat value volume<br>LHV_V",
                "<html>Gas constant<br>R",
                "<html>Viscosity<br>\u03BC",
                "<html>Heat ratio<br>\u03BA"
        };
    }

    public String[] getColumnNamesWithUnit() {

        loadPreferences = LoadPreferences.getInstance();

        // Each header is built from the stored preference for its unit type, starting from the
        // header without a unit.
        String molarMassUnit = loadPreferences.getColumnNamesWithUnit(getColumnNames()[COL_MOLAR_MASS], PFC_UnitSelector.UnitType.MOLAR_MASS);
        String rhoUnit = loadPreferences.getColumnNamesWithUnit(getColumnNames()[COL_DENSITY], PFC_UnitSelector.UnitType.DENSITY);
        String lowerHeatMassUnit = loadPreferences.getColumnNamesWithUnit(getColumnNames()[COL_LHV_MASS_UNIT], PFC_UnitSelector.UnitType.LHV_MASS_UNIT);
        String lowerHeatVolumeUnit = loadPreferences.getColumnNamesWithUnit(getColumnNames()[COL_LHV_VOLUME_UNIT], PFC_UnitSelector.UnitType.LHV_VOLUME_UNIT);
        String gasConstant = loadPreferences.getColumnNamesWithUnit(getColumnNames()[COL_GAS_CONSTANT], PFC_UnitSelector.UnitType.GAS_CONSTANT);
        String viscosity = loadPreferences.getColumnNamesWithUnit(getColumnNames()[COL_VISCOSITY], PFC_UnitSelector.UnitType.VISCOSITY);

        // Heat ratio gets a fixed "[ - ]" instead of a stored preference; the brackets let the
        // symbol parse in calculateFromPreferences handle column 8 like the others.
        return new String[]{
                "<html>Fluid<br>name</html>", "<html>Fluid<br>symbol</html>",
                molarMassUnit,
                rhoUnit,
                lowerHeatMassUnit,
                lowerHeatVolumeUnit,
                gasConstant,
                viscosity,
                getColumnNames()[COL_HEAT_RATIO] + "[ - ]"
        };
    }

    @Override
    public String getModelName() {
        // A fixed label that does not depend on the rows loaded.
        return "gas fuels";
    }
}
