package com.quarovio.components;

import com.quarovio.tablemodels.CustomFluidTableModel;

import javax.swing.JTable;

/**
 * Table of user defined (custom) fluids. Besides the table model set with {@code setModel} it
 * keeps the same model as a {@link CustomFluidTableModel}, so the Add, Remove, Open, Save and
 * Edit buttons of {@link PFC_FluidTable} can reach it.
 */
public class PFC_CustomTable extends JTable {

    private static final long serialVersionUID = 1L;

    private CustomFluidTableModel customModel;

    public PFC_CustomTable() {
        super();
    }

    /**
     * @return the custom fluid model of this table
     */
    public CustomFluidTableModel getCustomModel() {
        return customModel;
    }

    /**
     * @param customModel the custom fluid model of this table
     */
    public void setCustomModel(CustomFluidTableModel customModel) {
        this.customModel = customModel;
    }
}
