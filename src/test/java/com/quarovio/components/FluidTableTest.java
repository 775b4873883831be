/*
 * Checks the Fluid tab's PFC_FluidTable as the calculators use it. Picking a row writes SI values
 * into the FisVals given through setFluidProperties and tells observers whether the fluid is a
 * gas. Filters reset when the user switches tables, custom rows are saved and read back, and unit
 * changes from PFC_UnitSelector convert the columns. Each test builds a new table and then drains
 * the event queue with settle. The selector is one shared instance, so units and their preferences
 * are set back in finally blocks.
 */
package com.quarovio.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarovio.components.PFC_FluidTable.TableModel;
import com.quarovio.controllers.CustomTableController;
import com.quarovio.entities.GasType;
import com.quarovio.entities.LoadPreferences;
import com.quarovio.matter.FisVal;
import com.quarovio.tablemodels.CustomFluidTableModel;
import com.quarovio.tablemodels.LiquidTableModel;
import com.quarovio.tools.AllUnits;
import java.awt.Component;
import java.awt.Container;
import java.awt.HeadlessException;
import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Fluid tab as the calculators build it: new PFC_FluidTable(), then the tab hands over its FisVals. */
class FluidTableTest {

    @BeforeAll
    static void ui() {
        // Runs before any table is built, so the components get this style.
        UiStyle.init(UiStyle.UI_SMALL);
    }

    /** The table builds itself in queued events, the toolbar in one more. */
    static void settle() throws Exception {
        // Each invokeAndWait returns only after all events queued before it have run.
        for (int i = 0; i < 3; i++) {
            SwingUtilities.invokeAndWait(() -> { });
        }
    }

    static FisVal density() {
        // Shared with CustomTableWindowTest, which also needs a density before its table is used.
        return new FisVal("density", "<html>ρ", true, 1, 0, AllUnits.getDensity(new String[] {"m", "l"}, 2));
    }

    @Test
    void pickedRowHandsItsPropertiesAndTheGasFlagToTheCalculator() throws Exception {
        PFC_FluidTable fluids = new PFC_FluidTable();
        settle();
        FisVal density = density();
        FisVal viscosity = new FisVal("dynamic viscosity", "<html>μ", false, 1, 0, AllUnits.getDynVisc(new String[] {"xl", "xxl"}, 2));
        FisVal gasConstant = new FisVal("gas constant", "<html>R", true, 1, 0, AllUnits.getSpecHeat(new String[] {"m", "l"}, 2));
        List<Boolean> isGas = new ArrayList<>();
        // The observer receives the gas flag once for each picked row.
        fluids.addCalculatorPanelObserver(isGas::add);
        SwingUtilities.invokeAndWait(() -> {
            fluids.setFluidProperties(new HashMap<>(Map.of("density", density, "dynamic_viscosity", viscosity, "gas_constant", gasConstant)));
            // Every table, built-in and custom, must already hold rows once the properties are
            // set.
            fluids.tables.forEach((model, table) -> assertTrue(table.getRowCount() > 0, model + " has no rows"));
            fluids.setTable(TableModel.GAS);
            // The filter methane leaves exactly one gas row in view.
            fluids.txtFilter.setText("methane");
            JTable gases = fluids.tables.get(TableModel.GAS);
            assertEquals(1, gases.getRowCount());
            gases.setRowSelectionInterval(0, 0);
        });
        // Selecting that row wrote methane's values in SI units: 0.6682 kg/m³, 1.104e-5 Pa·s and
        // 518.3 J/(kg·K).
        assertEquals(0.6682, density.getSIValue(), 1e-4);
        assertEquals(1.104e-5, viscosity.getSIValue(), 1e-8);
        assertEquals(518.3, gasConstant.getSIValue(), 0.01);
        SwingUtilities.invokeAndWait(() -> {
            fluids.setTable(TableModel.WATER);
            JTable water = fluids.tables.get(TableModel.WATER);
            // convertRowIndexToView maps model row 4 to its view row, in case sorting changed the
            // order.
            int row = water.convertRowIndexToView(4); // 20 °C
            water.setRowSelectionInterval(row, row);
        });
        assertEquals(998.21, density.getSIValue(), 0.01);
        assertEquals(1.002e-3, viscosity.getSIValue(), 1e-7);
        // One gas pick followed by one liquid pick gives the observer true, then false.
        assertEquals(List.of(true, false), isGas);
    }

    @Test
    void filterOfATableIsClearedWhenTheUserComesBackToIt() throws Exception {
        PFC_FluidTable fluids = new PFC_FluidTable();
        settle();
        SwingUtilities.invokeAndWait(() -> {
            fluids.setTable(TableModel.GAS);
            fluids.txtFilter.setText("methane");
            fluids.setTable(TableModel.AIR);
            fluids.setTable(TableModel.GAS);
            JTable gases = fluids.tables.get(TableModel.GAS);
            // Equal view and model row counts mean no filter is left on the gas table.
            assertEquals(gases.getModel().getRowCount(), gases.getRowCount());
        });
    }

    @Test
    void customGasIsSavedAndReadAgainAtTheNextStart() throws Exception {
        PFC_FluidTable fluids = new PFC_FluidTable();
        settle();
        FisVal density = density();
        PFC_CustomTable table = (PFC_CustomTable) fluids.customTables.get(TableModel.GAS_CUSTOM);
        Preferences prefs = Preferences.userRoot().node(CustomTableController.class.getName());
        // Points the gas file key at a file under target, so the test does not touch a user's
        // file.
        prefs.put(CustomTableController.FILE_KEY_GAS, new File("target/custom-gas-test.cfpx").getAbsolutePath());
        try {
            SwingUtilities.invokeAndWait(() -> {
                fluids.setFluidProperties(new HashMap<>(Map.of("density", density)));
                fluids.setTable(TableModel.GAS_CUSTOM);
                table.getCustomModel().addRow();
                int row = table.getRowCount() - 1;
                table.setRowSelectionInterval(row, row);
                // Cells take values only in edit mode. They are set in column order: name, symbol,
                // density, viscosity, molar mass, gas constant, the two specific heats and the
                // heat ratio.
                table.getCustomModel().setEditMode(true);
                String[] cells = {"Test gas", "TG", "2.5", "0.02", "30", "277", "1000", "700", "1.4"};
                for (int col = 0; col < cells.length; col++) {
                    table.setValueAt(cells[col], row, col);
                }
                table.getCustomModel().setEditMode(false);
            });
            // Leaving edit mode on the selected row wrote its density of 2.5 kg/m³ into the
            // FisVal.
            assertEquals(2.5, density.getSIValue(), 1e-6);
            // The file is written before the "File saved" message, which has no screen here.
            assertThrows(HeadlessException.class, () -> table.getCustomModel().saveFile());
            GasType read = new GasType();
            // A new controller reads the file whose path the preferences hold, as the next start
            // would.
            new CustomTableController().loadFromPreferences(read, CustomTableController.FILE_KEY_GAS);
            GasType last = read.getFluids().get(read.getFluids().size() - 1);
            assertEquals("Test gas", last.getName());
            assertEquals(2.5, last.getDensity());
            assertEquals(277.0, last.getGasConstant());
            assertEquals(1.4, last.getHeatRatio());
        } finally {
            // Removed so the next start of the program does not load this test file.
            prefs.remove(CustomTableController.FILE_KEY_GAS);
        }
    }

    @Test
    void customFluidSavedBeforeAUnitChangeIsReadInItsOwnUnitsAtTheNextStart() throws Exception {
        PFC_FluidTable fluids = new PFC_FluidTable();
        settle();
        FisVal density = density();
        FisVal viscosity = new FisVal("dynamic viscosity", "<html>μ", false, 1, 0, AllUnits.getDynVisc(new String[] {"xl", "xxl"}, 2));
        Preferences prefs = Preferences.userRoot().node(CustomTableController.class.getName());
        prefs.put(CustomTableController.FILE_KEY_LIQUID, new File("target/custom-liquid-test.cfpx").getAbsolutePath());
        prefs.put(CustomTableController.FILE_KEY_GAS, new File("target/custom-gas-units-test.cfpx").getAbsolutePath());
        List<JComboBox<?>> combos = new ArrayList<>();
        collectCombos(PFC_UnitSelector.getUnitSelectorInstance().panel, combos);
        // Each row is typed in the default units, kg/m³ for density and cP for viscosity.
        Map<TableModel, String[]> rows = Map.of(TableModel.LIQUID_CUSTOM, new String[] {"Blood", "B", "1065", "3.9", "0", "3600"},
                TableModel.GAS_CUSTOM, new String[] {"Flue gas", "FG", "1.3", "0.02", "30", "277", "1000", "700", "1.4"});
        try {
            for (TableModel model : rows.keySet()) {
                PFC_CustomTable table = (PFC_CustomTable) fluids.customTables.get(model);
                SwingUtilities.invokeAndWait(() -> {
                    fluids.setFluidProperties(new HashMap<>(Map.of("density", density, "dynamic_viscosity", viscosity)));
                    fluids.setTable(model);
                    table.getCustomModel().addRow();
                    int row = table.getRowCount() - 1;
                    table.setRowSelectionInterval(row, row);
                    table.getCustomModel().setEditMode(true);
                    for (int col = 0; col < rows.get(model).length; col++) {
                        table.setValueAt(rows.get(model)[col], row, col);
                    }
                    table.getCustomModel().setEditMode(false);
                });
                // The first row is saved before any unit changes.
                assertThrows(HeadlessException.class, () -> table.getCustomModel().saveFile());
            }
            // Density becomes lbm/ft³ and viscosity becomes reyns only after both files are saved.
            select(combos.get(0), "lbm/ft³");
            select(combos.get(1), "reyns");
            for (TableModel model : rows.keySet()) {
                // the next start builds the model anew, with the units chosen since
                Constructor<?> start = ((PFC_CustomTable) fluids.customTables.get(model)).getCustomModel().getClass().getDeclaredConstructor();
                start.setAccessible(true);
                CustomFluidTableModel next = (CustomFluidTableModel) start.newInstance();
                next.setFluidProperties(new HashMap<>(Map.of("density", density, "dynamic_viscosity", viscosity)));
                next.setSelectedFluid(rows.get(model)[0], 0);
                next.changeFluidProperties();
                // Values must come back in SI exactly as typed. For blood that is 1065 kg/m³, and
                // 3.9 cP times 1e-3 gives 3.9e-3 Pa·s, so the file kept its own units.
                assertEquals(Double.parseDouble(rows.get(model)[2]), density.getSIValue(), 1e-3, rows.get(model)[0]);
                assertEquals(Double.parseDouble(rows.get(model)[3]) * 1e-3, viscosity.getSIValue(), 1e-8, rows.get(model)[0]);
            }
        } finally {
            // Restores the default units and clears the selector's saved choice, so later tests
            // start in kg/m³ and cP.
            select(combos.get(0), "kg/m³");
            select(combos.get(1), "cP");
            Preferences.userRoot().node(PFC_UnitSelector.class.getName()).clear();
            prefs.remove(CustomTableController.FILE_KEY_LIQUID);
            prefs.remove(CustomTableController.FILE_KEY_GAS);
        }
    }

    @Test
    void customGasCellTypedAsTextIsZeroThatAUnitChangeConverts() throws Exception {
        PFC_FluidTable fluids = new PFC_FluidTable();
        settle();
        FisVal density = density();
        PFC_CustomTable table = (PFC_CustomTable) fluids.customTables.get(TableModel.GAS_CUSTOM);
        List<JComboBox<?>> combos = new ArrayList<>();
        collectCombos(PFC_UnitSelector.getUnitSelectorInstance().panel, combos);
        int[] row = new int[1];
        SwingUtilities.invokeAndWait(() -> {
            fluids.setFluidProperties(new HashMap<>(Map.of("density", density)));
            fluids.setTable(TableModel.GAS_CUSTOM);
            table.getCustomModel().addRow();
            row[0] = table.getRowCount() - 1;
            table.setRowSelectionInterval(row[0], row[0]);
            table.getCustomModel().setEditMode(true);
        });
        try {
            // "number expected" is told in a message, which has no screen here
            assertThrows(HeadlessException.class, () -> table.getModel().setValueAt("abc", row[0], 2));
            select(combos.get(0), "lbm/ft³");
            // The rejected text left zero in the cell, and converting that zero to lbm/ft³ still
            // gives zero.
            assertEquals(0.0, (double) table.getModel().getValueAt(row[0], 2));
        } finally {
            select(combos.get(0), "kg/m³");
            Preferences.userRoot().node(PFC_UnitSelector.class.getName()).clear();
            SwingUtilities.invokeAndWait(() -> {
                // Leaves edit mode and removes the added row, so the shared custom model is as
                // before.
                table.getCustomModel().setEditMode(false);
                table.getCustomModel().removeRow();
            });
        }
    }

    @Test
    void unitChangeConvertsTheColumnsAndIsRemembered() throws Exception {
        new PFC_FluidTable();
        settle();
        List<JComboBox<?>> combos = new ArrayList<>();
        collectCombos(PFC_UnitSelector.getUnitSelectorInstance().panel, combos);
        // The selector's second combo box is viscosity, and the first is density.
        JComboBox<?> viscosity = combos.get(1);
        LiquidTableModel liquids = LiquidTableModel.getInstance();
        try {
            select(viscosity, "reyns");
            // water 1.002 cP = 1.002e-3 Pa·s, and 1 reyn = 6894.76 Pa·s
            assertEquals(1.4533e-7, (double) liquids.getValueAt(0, 3), 1e-11);
            assertTrue(liquids.getColumnName(3).contains("[reyns]"));
            // the header the tables are built with at the next start
            assertEquals("μ [reyns]", LoadPreferences.getInstance().getColumnNamesWithUnit("μ", PFC_UnitSelector.UnitType.VISCOSITY));
        } finally {
            select(viscosity, "cP");
            Preferences.userRoot().node(PFC_UnitSelector.class.getName()).clear();
        }
        // Switching back gives 1.002 cP again, so the conversion returns to the original value
        // within 1e-9.
        assertEquals(1.002, (double) liquids.getValueAt(0, 3), 1e-9);
    }

    /**
     * Matches items by toString and selects every match, so the last match wins. A symbol that
     * matches nothing leaves the combo box unchanged.
     */
    static void select(JComboBox<?> combo, String symbol) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < combo.getItemCount(); i++) {
                if (combo.getItemAt(i).toString().equals(symbol)) {
                    combo.setSelectedIndex(i);
                }
            }
        });
    }

    /**
     * Collects combo boxes in depth-first component order, and that order fixes the indexes the
     * tests use. It does not look inside a combo box itself.
     */
    static void collectCombos(Container container, List<JComboBox<?>> combos) {
        for (Component c : container.getComponents()) {
            if (c instanceof JComboBox) {
                combos.add((JComboBox<?>) c);
            } else if (c instanceof Container) {
                collectCombos((Container) c, combos);
            }
        }
    }
}
