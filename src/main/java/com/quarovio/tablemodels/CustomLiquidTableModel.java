package com.quarovio.tablemodels;

import com.quarovio.components.PFC_FluidTable;
import com.quarovio.components.PFC_UnitSelector;
import com.quarovio.controllers.CustomTableController;
import com.quarovio.entities.LiquidType;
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
 * This class provides a single instance which represents a custom table model for the user.
 * It can be altered by user, so the user can set new properties for liquids, add and remove rows from table
 * and save or load his/her custom data from .xml file.
 *
 */
public class CustomLiquidTableModel extends AbstractTableModel implements Serializable, CustomFluidTableModel, UnitSelectorInterface {

    private static final long serialVersionUID = 1L;

    private CustomTableController customTableXML;
    private List<LiquidType> allLiquidsSI;
    private Object[][] liquidsForTable;
    private String[] columnNames = new String[6];
    private String[] columnNamesWithUnit = new String[6];
    private LiquidType liquid = new LiquidType();
    private LiquidType selectedLiquid;
    private static CustomLiquidTableModel singleInstance = null;
    /**
     * Static, though it is set through the instance. It gates removeRow, isCellEditable and
     * setValueAt together.
     */
    private static boolean editMode = false;
    private HashMap<String, FisVal> fluidProperties;
    private int selectedRow;
    private PFC_UnitSelector unitSelector;
    private static final int COL_DENSITY = 2;
    private static final int COL_VISCOSITY = 3;
    private static final int COL_MOLAR_MASS = 4;
    private static final int COL_SPEC_HEAT = 5;
    /**
     * Indexed by column, so entries 0 and 1 stay unused. Each entry is the coefficient of the unit
     * the column currently shows, and calculateTableElements divides by the next one.
     */
    private double[] oldCoeff = new double[6];
    private NumbersUtil numbersUtil = new NumbersUtil();
    public static final PFC_FluidTable.TableModel tableModel = PFC_FluidTable.TableModel.LIQUID_CUSTOM;

    private LoadPreferences loadPreferences;

    /**
     * Order matters: the column headers must exist before calculateFromPreferences, because it
     * reads the unit symbols from them. Cells are built from the list loaded through the
     * "customLiquidFile" preference.
     */
    private CustomLiquidTableModel() {

        customTableXML = new CustomTableController();
        customTableXML.loadFromPreferences(liquid, "customLiquidFile");
        allLiquidsSI = liquid.getFluids();
        columnNames = getColumnNames();
        columnNamesWithUnit = getColumnNamesWithUnit();
        createTableElements();
        calculateFromPreferences();
    }

    /**
     * Created lazily and without synchronization, so every caller shares one model with its rows,
     * selection and unit state.
     */
    public static CustomLiquidTableModel getCustomInstance() {
        if (singleInstance == null) {
            singleInstance = new CustomLiquidTableModel();
        }
        return singleInstance;
    }

    /**
     * Sets unit coefficients for the numeric columns
     * (based on units saved in XML preferences)
     */
    private void calculateFromPreferences() {
        // Defaults first: the cells hold the file's numbers, which are in these units. The loop
        // then converts every numeric column to the unit its header names.
        setInitialUnitCoeff();
        UnitsXML unitsXML = UnitsXML.getInstance();
        for (int i = COL_DENSITY; i < columnNamesWithUnit.length; i++) {
            // The symbol is the text between the first '[' and the first ']', so each numeric
            // header must carry "[symbol]". A null coefficient would fail when unboxed into
            // setCoeff.
            int start = columnNamesWithUnit[i].indexOf("[") + 1;
            int end = columnNamesWithUnit[i].indexOf("]");
            String symbol = columnNamesWithUnit[i].substring(start, end);
            Double coeff = unitsXML.findUnitCoeffBySymbol(symbol);
            calculateTableElements(i, coeff);
        }
    }

    /**
     * Creates dummy liquid with default values.
     *
     * @return dummy liquid with default values
     */
    private LiquidType createDafultLiquid() {

        LiquidType liquidType = new LiquidType();
        liquidType.setName("Name");
        liquidType.setSymbol("Symbol");
        liquidType.setDensity(0d);
        liquidType.setViscosity(0d);
        liquidType.setMolarMass(0d);
        liquidType.setSpecHeat(0d);
        return liquidType;
    }

    @Override
    public void addRow() {
        LiquidType lt = createDafultLiquid();

        // Reading the table back first keeps cell edits that are not yet in the list. It refills
        // the same list object, which stays the one obtained from liquid.getFluids().
        allLiquidsSI = getAllCustomLiquidsFromTable();
        // The new row has placeholder texts and zero numbers.
        allLiquidsSI.add(lt);
        createTableElements();
        this.fireTableRowsInserted(allLiquidsSI.size() - 1, allLiquidsSI.size() - 1);
    }

    @Override
    public void removeRow() {
        // Rows cannot be removed while cells are editable. The row removed is the one matched by
        // setSelectedFluid.
        if (editMode) return;
        allLiquidsSI.remove(selectedLiquid);
        createTableElements();
        this.fireTableRowsDeleted(selectedRow, selectedRow);
    }

    @Override
    public void openFile() {

        if (customTableXML.openFile("customLiquidFile")) {
            // Rows are cleared before reading, so a failed read leaves the table empty.
            deleteAllRows();
            boolean b = customTableXML.readXMLFile(liquid, "customLiquidFile");
            if (b) {
                createTableElements();
                // The view learns of the read rows before the unit conversion updates them.
                this.fireTableDataChanged();
                calculateFromPreferences();
            }
        }
    }

    private void deleteAllRows() {
        int oldRowCount = liquidsForTable.length;
        allLiquidsSI.clear();
        createTableElements();
        if (1 <= oldRowCount) {
            this.fireTableRowsDeleted(0, oldRowCount - 1);
        }
    }

    @Override
    public void saveFile() {
        // The cells are in the units shown; the file holds the numbers in the units of
        // setInitialUnitCoeff, which every reading converts from. The list is rebuilt from the
        // cells afterwards.
        for (LiquidType l : getAllCustomLiquidsFromTable()) {
            l.setDensity(l.getDensity() * oldCoeff[COL_DENSITY]);
            l.setViscosity(l.getViscosity() * oldCoeff[COL_VISCOSITY] / 1e-3);
            l.setMolarMass(l.getMolarMass() * oldCoeff[COL_MOLAR_MASS]);
            l.setSpecHeat(l.getSpecHeat() * oldCoeff[COL_SPEC_HEAT]);
        }
        customTableXML.saveFile(allLiquidsSI, "customLiquidFile");
        getAllCustomLiquidsFromTable();
    }

    @Override
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * Returns a all custom liquids rewritten form table.
     *
     * @return a all custom liquids rewritten form table.
     */
    private List<LiquidType> getAllCustomLiquidsFromTable() {
        // Clears and refills allLiquidsSI in place, with new objects, so earlier references such
        // as selectedLiquid no longer belong to it. Every numeric cell must hold something whose
        // text parses as a double.
        allLiquidsSI.clear();

        for (int i = 0; i < liquidsForTable.length; i++) {
            LiquidType lt = new LiquidType();
            lt.setName(String.valueOf(liquidsForTable[i][0]));
            lt.setSymbol(String.valueOf(liquidsForTable[i][1]));
            lt.setDensity(Double.valueOf(liquidsForTable[i][COL_DENSITY].toString()));
            lt.setViscosity(Double.valueOf(liquidsForTable[i][COL_VISCOSITY].toString()));
            lt.setMolarMass(Double.valueOf(liquidsForTable[i][COL_MOLAR_MASS].toString()));
            lt.setSpecHeat(Double.valueOf(liquidsForTable[i][COL_SPEC_HEAT].toString()));
            allLiquidsSI.add(lt);
        }
        return allLiquidsSI;
    }

    @Override
    public String getFluidName(int i) {
        return (liquidsForTable[i][0].toString());
    }

    @Override
    public String getNameForLabel(int i, String name) {
        return (liquidsForTable[i][0].toString());
    }

    @Override
    public String getFluidSymbol(int i) {
        return (liquidsForTable[i][1].toString());
    }

    /**
     * Allows cell modification (based on {@code editMode} state in case when the user can alter string properties.
     *
     * @return true if user can edit cells
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // When editMode is on, every column is editable, including name and symbol.
        return editMode;
    }

    /**
     * Rewrites instance of {@code CustomLiquidTableModel} fields to 2D matrix
     * for further use by {@code PFC_FluidTable} model.
     */
    private void createTableElements() {

        int row = 0;
        liquidsForTable = new Object[allLiquidsSI.size()][6];
        for (LiquidType l : allLiquidsSI) {
            liquidsForTable[row][0] = l.getName();
            liquidsForTable[row][1] = l.getSymbol();
            liquidsForTable[row][COL_DENSITY] = l.getDensity();
            liquidsForTable[row][COL_VISCOSITY] = l.getViscosity();
            liquidsForTable[row][COL_MOLAR_MASS] = l.getMolarMass();
            liquidsForTable[row][COL_SPEC_HEAT] = l.getSpecHeat();
            row++;
        }
    }

    @Override
    public Object getValueAt(int row, int col) {
        if (row == liquidsForTable.length + 1) {
            return "";
        }
        return liquidsForTable[row][col];
    }

    /**
     * Overriding {@code setValueAt} method allows user to edit cell values and saves data to correspondent fluid properties.
     * This method also validates inserted numeric data.
     *
     * @param col    column number
     * @param row    row number
     * @param object value
     */
    @Override
    public void setValueAt(Object object, int row, int col) {
        if (!editMode) return;
        switch (col) {
            case 0:
            case 1:
                liquidsForTable[row][col] = object;
                break;
            case COL_DENSITY:
            case COL_VISCOSITY:
            case COL_MOLAR_MASS:
            case COL_SPEC_HEAT:
                // Numeric edits are expected to arrive as String.
                editCellValueDouble((String) object, row, col);
                break;
        }
        this.fireTableCellUpdated(row, col);
        // Applies the new cell value to selectedLiquid rather than to the edited row. This needs
        // setSelectedFluid and setFluidProperties to have run first.
        changeCustomFluidProperties(liquidsForTable[row][col], col);
    }

    /**
     * Edits value in cell using dot and comma as decimal separators.
     *
     * @param s   value from cell
     * @param row row number
     * @param col column number
     */
    private void editCellValueDouble(String s, int row, int col) {
        s = Input.correct(s);
        // Text that cannot be parsed becomes 0.0 and a message is shown, so a cell never keeps
        // non-numeric text.
        try {
            liquidsForTable[row][col] = Double.parseDouble(s);
        } catch (NumberFormatException ex) {
            liquidsForTable[row][col] = 0.0;
            JOptionPane.showMessageDialog(null, "You have entered a string where a number is expected.");
        }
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

    /**
     * Sets selected fluid.
     *
     * @param name search selected {@code LiquidType} by name.
     * @param row  row number
     */
    @Override
    public void setSelectedFluid(String name, int row) {
        // Rebuilt from the table so the search sees edited names. The first case-insensitive match
        // wins, and with no match the previous selection stays.
        allLiquidsSI = getAllCustomLiquidsFromTable();
        for (LiquidType f : allLiquidsSI) {
            if (f.getName().equalsIgnoreCase(name)) {
                this.selectedLiquid = f;
                this.selectedRow = row;
                break;
            }
        }
    }

    /**
     * Sets fluid properties from {@code PFC_Dialog}.
     *
     * @param fluidProperties a {@code HashMap} with fluid properties.
     */
    @Override
    public void setFluidProperties(HashMap<String, FisVal> fluidProperties) {
        // The previous map is emptied before being replaced. Passing the same map again therefore
        // empties it.
        if (this.fluidProperties != null) {
            this.fluidProperties.clear();
        }
        this.fluidProperties = fluidProperties;
    }

    /**
     * This method is changing fluid properties for selected fluid.
     */
    @Override
    public void changeFluidProperties() {
        // Only density, dynamic_viscosity and spec_heat keys are filled; other keys are ignored.
        // Each value is multiplied by its column's current coefficient. With the initial viscosity
        // coefficient, 1e-3 * 1e3 = 1, so that factor is neutral.
        Iterator it = fluidProperties.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<String, FisVal> pair = (Map.Entry) it.next();
            switch (pair.getKey()) {
                case ("density"):
                    FisVal fv = pair.getValue();
                    fv.setValueFromSI(String.valueOf(liquid.getValueSI(selectedLiquid.getDensity(), "kg/m\u00B3") * oldCoeff[COL_DENSITY]));
                    break;
                case ("dynamic_viscosity"):
                    fv = pair.getValue();
                    fv.setValueFromSI(String.valueOf(liquid.getValueSI(selectedLiquid.getViscosity(), "cP") * oldCoeff[COL_VISCOSITY] * 1e3));
                    break;
                case ("spec_heat"):
                    fv = pair.getValue();
                fv.setValueFromSI(String.valueOf(liquid.getValueSI(selectedLiquid.getSpecHeat(),"J/kgK") * oldCoeff[COL_SPEC_HEAT]));
                    break;
            }
        }
    }

    /**
     * Changes custom fluid properties after changing one-by-one. Setter methods in {@link LiquidType} requires
     * updated value. This method manages process of updating single fluid properties.
     *
     * @param value object from table
     * @param col   column number
     */
    private void changeCustomFluidProperties(Object value, int col) {
        // The liquid is updated before the dialog values, so changeFluidProperties reads the new
        // value.
        selectedLiquid.updateFluid(selectedLiquid, value, col);
        changeFluidProperties();
    }

    /**
     * Sets double value comparator for sorting values.
     */
    public void setDoubleSorter(TableRowSorter sorter, PFC_FluidTable.DoubleComparator comparator) {
        // Columns from 2 on are numeric and need the double comparator.
        for (int i = 2; i < columnNamesWithUnit.length; i++) {
            sorter.setComparator(i, comparator);
        }
    }

    @Override
    public void unitSelected(PFC_UnitSelector.UnitType unitType, String unitSymbol, double unitCoeff) {

        int i = 0;
        switch (unitType) {
            case DENSITY:
                i = COL_DENSITY;
                break;
            case VISCOSITY:
                i = COL_VISCOSITY;
                break;
            case SPEC_HEAT:
                i = COL_SPEC_HEAT;
                break;
            case MOLAR_MASS:
                i = COL_MOLAR_MASS;
                break;
            default:
                return;
        }

        // The header keeps the "[symbol]" form that calculateFromPreferences parses. The rescale
        // runs after the header changes.
        setColumnName(i, columnNames[i] + " [" + unitSymbol + "]" + "</html>");
        fireTableStructureChanged();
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
        for (int i = 0; i < liquidsForTable.length; i++) {
            // A value becomes value * old / new. For example, 1.5 with old 1e-3 and new 1 gives
            // 0.0015. Rounding to 5 significant figures means repeated unit switches can lose
            // digits.
            liquidsForTable[i][col] = ((Double) liquidsForTable[i][col] * oldCoeff[col]) / unitCoeff;
            liquidsForTable[i][col] = numbersUtil.roundToSignificantFigures(((Double) liquidsForTable[i][col]), 5);
        }
        // Updated only after the loop, because every row needs the previous coefficient.
        oldCoeff[col] = unitCoeff;
        if (liquidsForTable.length > 0) {
            fireTableRowsUpdated(0, liquidsForTable.length - 1);
        }
    }

    private void setInitialUnitCoeff() {
        oldCoeff[COL_DENSITY] = 1;
        oldCoeff[COL_VISCOSITY] = 1e-3;
        oldCoeff[COL_MOLAR_MASS] = 1;
        oldCoeff[COL_SPEC_HEAT] = 1;
    }

    private void setCoeff(int col, double coeff) {
        oldCoeff[col] = coeff;
    }

    public String[] getColumnNames() {
        // Headers of columns 2 to 5 are left without "</html>" so a unit and the closing tag can
        // be appended.
        return new String[]{
                "<html>Fluid<br>name</html>",
                "<html>Fluid<br>symbol</html>",
                "<html>Density<br>\u03C1",
                "<html>Viscosity<br>\u03BC",
                "<html>Molar mass<br>M",
                "<html>Specific heat<br>C"};
    }

    public String[] getColumnNamesWithUnit() {

        loadPreferences = LoadPreferences.getInstance();

        String rhoUnit = loadPreferences.getColumnNamesWithUnit(getColumnNames()[2], PFC_UnitSelector.UnitType.DENSITY);
        String viscocityUnit = loadPreferences.getColumnNamesWithUnit(getColumnNames()[3], PFC_UnitSelector.UnitType.VISCOSITY);
        String molarMassUnit = loadPreferences.getColumnNamesWithUnit(getColumnNames()[4], PFC_UnitSelector.UnitType.MOLAR_MASS);
        String specHeatUnit = loadPreferences.getColumnNamesWithUnit(getColumnNames()[5], PFC_UnitSelector.UnitType.SPEC_HEAT);

        return new String[]{
                "<html>Fluid<br>name</html>", "<html>Fluid<br>symbol</html>",
                rhoUnit,
                viscocityUnit,
                molarMassUnit,
                specHeatUnit
        };
    }

    @Override
    public String getModelName() {
        return "custom liquids";
    }
}
