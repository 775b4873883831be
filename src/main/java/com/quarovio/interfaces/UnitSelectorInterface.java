package com.quarovio.interfaces;

import com.quarovio.components.PFC_UnitSelector;

/**
 * Interface is used to realise a GUI @PFC_UnitSelector that manages the units
 * of the input fields in the GUI and to get the value of coefficient to the
 * corresponding unit to convert the value from currently chosen unit to SI base
 * unit
 *
 */
public interface UnitSelectorInterface {
    /**
     * coeff converts a value in the chosen unit to the SI base unit by multiplication.
     */
    public void unitSelected(PFC_UnitSelector.UnitType unitType, String unit, double coeff);

    public void setUnitSelectorSubject(PFC_UnitSelector unitSelector);
}
