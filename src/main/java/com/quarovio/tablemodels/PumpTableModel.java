/*
 * Shows a pump's working points as two columns, flow and head, each cell pairing the original
 * value with the variable one. The single instance takes both point lists from the controller once
 * at construction, and rows count only as far as the shorter list reaches. When edit mode is on,
 * typed values go to the controller, which changes the points, and the model then reports the cell
 * as updated.
 */
package com.quarovio.tablemodels;

import com.quarovio.controllers.PumpController;
import com.quarovio.entities.WorkingPoint;

import java.util.List;

import javax.swing.table.AbstractTableModel;

public class PumpTableModel extends AbstractTableModel {

    /**
     * Built on the first getSingleInstance call; the controller passed to later calls is ignored.
     */
    private static PumpTableModel singleInstance=null;

    private PumpController pumpController;

    List<WorkingPoint> workingPoints;
    List<WorkingPoint> variableWorkingPoints;

    private String[] columnNames=new String[2];

    private boolean editMode=false;

    private PumpTableModel(PumpController pumpController){
        columnNames=getColumnNames();
        this.pumpController=pumpController;
        // Both lists are fetched once here and never again; the model reads whatever these
        // references hold.
        workingPoints = pumpController.getWorkingPoints();
        variableWorkingPoints = pumpController.getVariableWorkingPoints();
    }

    public static PumpTableModel getSingleInstance(PumpController pumpController){
        if (singleInstance == null) {
            singleInstance = new PumpTableModel(pumpController);
        }
        return singleInstance;
    }


    public String[] getColumnNames() {
        StringBuilder sbQ = new StringBuilder();
        StringBuilder sbH = new StringBuilder();
        sbQ.append("<html>Q<sub>orig</sub>/Q<sub>var</sub></html>");
        sbH.append("<html>H<sub>orig</sub>/H<sub>var</sub></html>");
        return new String[]{sbQ.toString(), sbH.toString()};
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {return editMode;
    }

    @Override
    public int getRowCount() {
        // Taking the smaller size keeps getValueAt from indexing past the end of either list.
        return Math.min(workingPoints.size(), variableWorkingPoints.size());
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public String getColumnName(int col) {
        return columnNames[col];
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        double wp_orig=0.d;
        double wp_var=0.d;
        // Column 0 compares flow and column 1 compares head; any other column shows "0.0".
        if (columnIndex==0) {
            wp_orig = workingPoints.get(rowIndex).getFlow();
            wp_var = variableWorkingPoints.get(rowIndex).getFlow();
        }
        else if(columnIndex==1){
            wp_orig = workingPoints.get(rowIndex).getHead();
            wp_var = variableWorkingPoints.get(rowIndex).getHead();
        }
        String rowValue = String.valueOf(wp_orig);
        // Only differing values get the variable part, so flow 10.0 against 12.5 shows "10.0 /
        // 12.5" and equal values show just "10.0".
        if(wp_orig!=wp_var){
            rowValue += " / "+wp_var;
        }
        return rowValue;
    }

    @Override
    public void setValueAt(Object object, int row, int col) {
        // With edit mode off every edit is dropped, matching isCellEditable, which returns
        // editMode for every cell.
        if (!editMode) return;
        switch (col){
            // The controller receives the typed text and the column index, 0 for flow or 1 for
            // head.
            case 0: pumpController.editWorkingPoint(String.valueOf(object), row, 0);
            break;
            case 1: pumpController.editWorkingPoint(String.valueOf(object), row, 1);
            break;
        }
        // Fire cellUpdated event
        fireTableCellUpdated(row, col);
    }
}
