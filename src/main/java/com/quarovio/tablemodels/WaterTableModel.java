/*
 * Provides the single water property table, passing fileName to the named-fluid model and naming
 * itself "water".
 */
package com.quarovio.tablemodels;

import com.quarovio.components.PFC_FluidTable;

public class WaterTableModel extends NamedFluidTableModel{

    private static WaterTableModel singleInstance=null;
    public static final PFC_FluidTable.TableModel tableModel=PFC_FluidTable.TableModel.WATER;

    private WaterTableModel(String fileName){
        super(fileName);
    }

    /**
     * The first fileName creates the instance; later arguments are ignored.
     */
    public static WaterTableModel getInstance(String fileName){
        if (singleInstance == null) {
            singleInstance = new WaterTableModel(fileName);
        }
        return singleInstance;
    }

    @Override
    public String getModelName() {
        return "water";
    }
}
