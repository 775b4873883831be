/*
 * Checks the fluid table models against unit conversion. The first test saves °F and psi in the
 * PFC_UnitSelector preferences before building a NamedFluidTableModel. It then expects the state
 * columns to be converted already, while a picked row still hands the SI density to a FisVal. The
 * second test expects each fuel table's shown heating value, times the coefficient of the unit in
 * its column header, to equal the SI value handed over. UiStyle is set once before both tests.
 */
package com.quarovio.tablemodels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarovio.components.PFC_UnitSelector;
import com.quarovio.components.UiStyle;
import com.quarovio.matter.FisVal;
import com.quarovio.tools.AllUnits;
import com.quarovio.xml.UnitsXML;
import java.util.HashMap;
import java.util.Map;
import java.util.prefs.Preferences;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FluidTableRulesTest {

    @BeforeAll
    static void ui() {
        UiStyle.init(UiStyle.UI_SMALL);
    }

    @Test
    void savedFahrenheitAndPsiConvertTheStateColumnsAtStartAndRowsStillPick() throws Exception {
        Preferences units = Preferences.userRoot().node(PFC_UnitSelector.class.getName());
        units.put("TEMPERATURE", "°F");
        units.put("PRESSURE", "psi");
        try {
            NamedFluidTableModel water = new NamedFluidTableModel("water.xml") {
                @Override
                public String getModelName() {
                    return "water";
                }
            };
            assertTrue(water.getColumnName(0).contains("[°F]"));
            // 20 °C × 9/5 + 32 = 68 °F; 1.01325 bar = 101,325 Pa ÷ 6,894.76 Pa/psi ≈ 14.696 psi.
            assertEquals(68.0, (double) water.getValueAt(4, 0), 1e-3); // 20 °C
            assertEquals(14.696, (double) water.getValueAt(4, 1), 2e-3); // 1.01325 bar
            FisVal density = new FisVal("density", "<html>ρ", true, 1, 0, AllUnits.getDensity(new String[] {"m", "l"}, 2));
            water.setFluidProperties(new HashMap<>(Map.of("density", density)));
            water.setSelectedFluid(water.getFluidName(4), 4);
            water.changeFluidProperties();
            assertEquals(998.21, density.getSIValue(), 0.01);
        } finally {
            // clear removes every key of the unit node, not only the two set above.
            units.clear();
        }
    }

    @Test
    void heatingValueShownAndHandedOverAgree() {
        FisVal lhv = new FisVal("Lower heat value", "<html>LHV", false, 1, 1, AllUnits.getHeatingValueMass(new String[] {"m", "l"}, 2));
        for (FluidTableModel fuels : new FluidTableModel[] {LiquidFuelTableModel.getInstance(), GasFuelTableModel.getInstance()}) {
            javax.swing.table.TableModel table = (javax.swing.table.TableModel) fuels;
            fuels.setFluidProperties(new HashMap<>(Map.of("lower_heat_value_mass", lhv)));
            fuels.setSelectedFluid(fuels.getFluidName(0), 0);
            fuels.changeFluidProperties();
            String header = table.getColumnName(4);
            // The unit symbol is the text between the brackets of the column header, looked up in
            // UnitsXML to turn the shown value back into SI.
            String unit = header.substring(header.indexOf('[') + 1, header.indexOf(']'));
            double shown = (double) table.getValueAt(0, 4) * UnitsXML.getInstance().findUnitCoeffBySymbol(unit);
            assertEquals(shown, lhv.getSIValue(), shown * 1e-4, fuels.getModelName());
        }
    }
}
