package com.quarovio.components;

import com.quarovio.interfaces.Reorderable;
import com.quarovio.matter.FisVal;
import com.quarovio.tools.NumbersUtil;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * This class is using TableModel to construct JTable data structure with
 * calculated values whose units can be converted. Each row holds the values
 * of a single calculation.
 *
 */
class PFC_TableModel extends AbstractTableModel implements Reorderable {

    private static final long serialVersionUID = 1L;
    String[] columnNames;

    /**
     * Fixed by the constructor. setColumnNames does not change it, so later name arrays need at
     * least this many entries.
     */
    int colNumber;

    private ArrayList<ArrayList<String>> allCalculations = new ArrayList<>();

    /**
     * Table model with specific column names and data.
     *
     * @param coeff
     */
    public PFC_TableModel(String[] columnNames, double[] coeff) {
        this.columnNames = columnNames;
        colNumber = columnNames.length;
    }

    public void setColumnNames(String[] names) {

        this.columnNames = names;

        fireTableStructureChanged();
    }

    ArrayList<String> getAllValues(int row) {
        return allCalculations.get(row);
    }

    ArrayList<ArrayList<String>> getCalculations() {
        return allCalculations;
    }

    /**
     * Converts column i of every row from prevCoeff to newCoeff and rounds to five significant
     * figures, e.g. 1/3 becomes 0.33333, so repeated conversions can drift by that rounding. Cells
     * that are not numbers keep their text.
     */
    void setCoefficient(double prevCoeff, double newCoeff, FisVal fv, int i) {
        double newValue = 0;
        for (ArrayList<String> values: allCalculations
        ) {
            try {
                newValue = Double.valueOf(values.get(i));


                newValue = fv.unitChanged(newValue, prevCoeff, newCoeff);
                newValue = NumbersUtil.roundToSignificantFigures(newValue, 5);
                values.set(i, String.valueOf(newValue));

            } catch (NumberFormatException ex) {

                values.set(i, values.get(i));
            }

        }

        fireTableDataChanged();
    }

    /**
     * Each row must hold at least getColumnCount values, since getValueAt reads by index without a
     * check.
     */
    void addCalculation(FisVal[] fisValues) {
        ArrayList<String> singleCalculation = new ArrayList<>();
        for (FisVal fisVal : fisValues) {
            singleCalculation.add(fisVal.getStringValue());
        }


        allCalculations.add(singleCalculation);
        fireTableDataChanged();
    }

    void addCalculation(double[] values) {

        ArrayList<String> singleCalculation = new ArrayList<>();

        int i = 0;
        for (double s : values
        ) {

            // Index i always equals the current size, so this appends.
            singleCalculation.add(i, String.valueOf(s));
            i++;
        }

        allCalculations.add(singleCalculation);
        fireTableDataChanged();
    }

    void addCalculation(String[] values) {

        ArrayList<String> singleCalculation = new ArrayList<>();

        int i = 0;
        for (String s : values
        ) {

            singleCalculation.add(i, s);
            i++;
        }

        allCalculations.add(singleCalculation);
        fireTableDataChanged();
    }

    void removeCalculation(int selectedRow) {
        allCalculations.remove(selectedRow);
        fireTableDataChanged();
    }

    void removeAllCalculations() {
        allCalculations.clear();
        fireTableDataChanged();
    }

    /**
     * Returns column names as a string
     *
     * @param column
     * @return String name
     */
    public String getColumnName(int column) {
        return columnNames[column];
    }

    /**
     * Returns number of rows as an integer value
     *
     * @return int rowCount
     */
    public int getRowCount() {
        return allCalculations.size();
    }

    /**
     * Returns number of columns as an integer value
     *
     * @return int columnCount
     */
    public int getColumnCount() {
        return colNumber;
    }

    /**
     * No cell is editable
     *
     * @param row
     * @param column
     * @return
     */
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    /**
     * Cells are not editable, so no value is set.
     *
     * @param value
     * @param row
     * @param col
     */
    public void setValueAt(Object value, int row, int col) {
    }

    /**
     * Returns the value object from a cell.
     *
     * @param row
     * @param col
     * @return Object
     */
    public Object getValueAt(int row, int col) {
        return allCalculations.get(row).get(col);
    }

    /**
     * Updates the list from user change of rows.
     *
     * @param fromIndex
     * @param toIndex
     */
    public void reorder(int fromIndex, int toIndex) {


        // toIndex counts positions after the row is removed; with five rows, moving row 1 to 3
        // leaves it at index 3 of the rebuilt list.
        ArrayList<String> values = allCalculations.get(fromIndex);
        allCalculations.remove(fromIndex);
        allCalculations.add(toIndex, values);

        fireTableDataChanged();

    }
}
