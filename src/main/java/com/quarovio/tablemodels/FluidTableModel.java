package com.quarovio.tablemodels;

import com.quarovio.matter.FisVal;

import java.util.HashMap;

/**
 * This interface is implemented by all fluid table models.
 *
 */
public interface FluidTableModel {

    /**
     * Returns fluid name.
     *
     * @param i fluid position in a table (row in matrix)
     * @return fluid name.
     */
    String getFluidName(int i);

    /**
     * Returns fluid name for using in heading of dialog.
     *
     * @param i        fluid position in a table (row in matrix)
     * @param dialogID class name of dialog where the method is used
     * @return fluid name.
     */
    String getNameForLabel(int i, String dialogID);

    /**
     * Sends selected fluid name and row in table.
     *
     * @param name fluid name
     * @param row  row position in table (zero based)
     */
    void setSelectedFluid(String name, int row);

    /**
     * Changes fluid properties for selected fluid in {@code FluidsDialogs}
     */
    void changeFluidProperties();

    /**
     * Sets the fluid properties to be changed for the selected fluid.
     *
     * @param fluidProperties a {@code HashMap} with properties (key - property name, value - property value)
     */
    void setFluidProperties(HashMap<String, FisVal> fluidProperties);

    /**
     * Returns fluid symbol.
     *
     * @param i fluid position in a table (row in matrix)
     * @return fluid symbol.
     */
    String getFluidSymbol(int i);

    /**
     * Returns model name.
     *
     * @return model name
     */
    String getModelName();
}
