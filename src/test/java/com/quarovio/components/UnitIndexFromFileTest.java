/*
 * Sets a density field's unit to the index equal to the unit list's item count, one past the last
 * valid entry, and expects the combo box to select index 1 instead.
 */
package com.quarovio.components;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.quarovio.matter.FisVal;
import com.quarovio.tools.AllUnits;
import org.junit.jupiter.api.Test;

class UnitIndexFromFileTest {

    @Test
    void unitIndexOnePastTheListSelectsTheFallbackUnit() {
        UiStyle.init(UiStyle.UI_SMALL);
        FisVal density = new FisVal("density", "<html>\u03c1", true, 1, 0, AllUnits.getDensity(new String[] {"m", "l"}, 2));
        PFC_Inputer inputer = density.getInputer();
        inputer.setUnit(inputer.getUnitList().getItemCount());
        assertEquals(1, inputer.getUnitList().getSelectedIndex());
    }
}
