/*
 * Checks what the Pipe, Pipe surface and Pipe material tables hand to their listeners, always in
 * metres or other SI units. Each test builds a table, waits with FluidTableTest.settle and
 * registers a listener that collects every handed value. It then drives combo boxes, the schedule
 * spinner and row selections, and asserts on the last collected value. Schedule, type and grade
 * choices are also checked on a second instance built afterwards, so the test relies on them being
 * stored between instances. The surface test restores its diameter unit in finally so that the
 * stored choice does not leak into later tests.
 */
package com.quarovio.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarovio.entities.Material;
import com.quarovio.equipment.Pipe;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Pipe, Pipe surface and Pipe material tabs as the calculators build them. */
class PipeSideTablesTest {

    /**
     * Run once before the tables are built, because building them needs the UI style in place.
     */
    @BeforeAll
    static void ui() {
        UiStyle.init(UiStyle.UI_SMALL);
    }

    static void choose(JComboBox<?> combo, String label) throws Exception {
        FluidTableTest.select(combo, label);
    }

    /**
     * Compares the text of view column 0, so numeric and string cells both match. Every matching
     * row is selected in turn, each replacing the previous selection, so the last match wins.
     */
    static void pickRow(JTable table, String firstCell) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (int row = 0; row < table.getRowCount(); row++) {
                if (String.valueOf(table.getValueAt(row, 0)).equals(firstCell)) {
                    table.setRowSelectionInterval(row, row);
                }
            }
        });
    }

    @Test
    void sch40TwoInchHandsItsDiametersInMetres() throws Exception {
        PFC_PipeTable pipes = new PFC_PipeTable();
        FluidTableTest.settle();
        List<Pipe> picked = new ArrayList<>();
        // Only the last collected pipe is read, which is the one for the latest selection.
        pipes.addListener(picked::add);
        choose(pipes.cmbStandards, "ASME/ANSI B36.10 - Welded and seamless wrought steel pipe");
        SwingUtilities.invokeAndWait(() -> pipes.spinner.setValue("SCH 40"));
        pickRow(pipes.activeTable, "2");
        Pipe pipe = picked.get(picked.size() - 1);
        // 2.375 in × 0.0254 = 0.060325 m outer diameter. The wall thickness is 0.154 in =
        // 0.0039116 m, and the inner diameter is 2.067 in = 0.0525018 m, which equals 2.375 − 2 ×
        // 0.154.
        assertEquals(2.375 * 0.0254, pipe.getOD(), 1e-6);
        assertEquals(0.154 * 0.0254, pipe.getWT(), 1e-6);
        assertEquals(2.067 * 0.0254, pipe.getID(), 1e-4);
        // the schedule is shown again at the next start
        SwingUtilities.invokeAndWait(() -> pipes.spinner.setValue("SCH 80"));
        // A new instance with no spinner change must come up showing the schedule chosen last.
        PFC_PipeTable again = new PFC_PipeTable();
        FluidTableTest.settle();
        assertEquals("SCH 80", again.spinner.getValue());
    }

    @Test
    void pipePickedAfterTheColumnsWereDraggedIsThePipeOfThatRow() throws Exception {
        PFC_PipeTable pipes = new PFC_PipeTable();
        FluidTableTest.settle();
        List<Pipe> picked = new ArrayList<>();
        pipes.addListener(picked::add);
        choose(pipes.cmbStandards, "ASME/ANSI B36.10 - Welded and seamless wrought steel pipe");
        SwingUtilities.invokeAndWait(() -> {
            pipes.spinner.setValue("SCH 40");
            JTable table = pipes.activeTable;
            // After this move, view column 0 no longer holds the size. The row is therefore found
            // through the model, both for the column and through convertRowIndexToModel for the
            // row.
            table.moveColumn(0, 2);
            for (int row = 0; row < table.getRowCount(); row++) {
                if ("2".equals(table.getModel().getValueAt(table.convertRowIndexToModel(row), 0))) {
                    table.setRowSelectionInterval(row, row);
                }
            }
        });
        // The listener must still hand out the 2-inch pipe, so the pipe is taken from the selected
        // row's model data and not from view positions.
        assertEquals(2.375 * 0.0254, picked.get(picked.size() - 1).getOD(), 1e-6);
    }

    @Test
    void everyStandardAndScheduleOfTheCombosFindsPipes() throws Exception {
        PFC_PipeTable pipes = new PFC_PipeTable();
        FluidTableTest.settle();
        List<Pipe> picked = new ArrayList<>();
        pipes.addListener(picked::add);
        for (int s = 0; s < pipes.cmbStandards.getItemCount(); s++) {
            final int standard = s;
            SwingUtilities.invokeAndWait(() -> pipes.cmbStandards.setSelectedIndex(standard));
            // Iterates a copy of the schedules offered for the selected standard.
            for (Object schedule : new ArrayList<>(pipes.spinnerModel.getList())) {
                // Cleared so that get(0) below is the pipe for this standard and schedule.
                picked.clear();
                SwingUtilities.invokeAndWait(() -> {
                    pipes.spinner.setValue(schedule);
                    JTable table = pipes.activeTable;
                    assertTrue(table.getRowCount() > 0, pipes.cmbStandards.getSelectedItem() + " " + schedule);
                    table.setRowSelectionInterval(0, 0);
                });
                Pipe pipe = picked.get(0);
                // The inner diameter must equal OD − 2·WT to within 1 mm, and must lie between 0
                // and 3 m.
                assertEquals(pipe.getOD() - 2 * pipe.getWT(), pipe.getID(), 1e-3, pipe.toString());
                assertTrue(pipe.getID() > 0 && pipe.getID() < 3, pipe.toString());
            }
        }
    }

    @Test
    void surfaceConditionHandsItsAverageRoughnessInMetresInEveryUnit() throws Exception {
        PFC_SurfaceTable surface = new PFC_SurfaceTable();
        FluidTableTest.settle();
        List<Double> roughness = new ArrayList<>();
        surface.addListener(roughness::add);
        try {
            choose(surface.cmbPipeType, "Seamless steel pipes (commercial)");
            choose(surface.cmbUnitDiameter, "mm");
            pickRow(surface.table, "New and unused"); // 0.02 .. 0.1 mm
            // The midpoint of 0.02 and 0.1 mm is 0.06 mm, which is 6e-5 m.
            assertEquals(6e-5, roughness.get(roughness.size() - 1), 1e-12);
            choose(surface.cmbUnitDiameter, "in");
            pickRow(surface.table, "Heavy corrosion or deposits"); // 2 .. 4 mm
            // Even with the unit set to inches, the handed value is metres: the midpoint of 2 and
            // 4 mm is 3 mm, which is 3e-3 m.
            assertEquals(3e-3, roughness.get(roughness.size() - 1), 1e-12);
        } finally {
            choose(surface.cmbUnitDiameter, "mm");
        }
    }

    @Test
    void materialChoiceHandsSmysAndTheFactors() throws Exception {
        PFC_MaterialTable materials = new PFC_MaterialTable();
        FluidTableTest.settle();
        List<Material> changes = new ArrayList<>();
        materials.addListener(changes::add);
        choose(materials.cmbSpecifications, "API 5L");
        choose(materials.cmbTypes, "BW - furnace butt welded");
        choose(materials.cmbGrades, "X52");
        choose(materials.cmbLocationClasses, "Location class 2");
        choose(materials.cmbTemperatures, "350 F");
        Material m = changes.get(changes.size() - 1);
        // 52,000 psi × 6895 Pa/psi is about 3.585e8 Pa. The stored SMYS times its unit coefficient
        // must give this value within 0.1 %.
        assertEquals(52000 * 6895.0, m.getSMYS() * m.getUnit().coeff, 52000 * 6895.0 * 1e-3);
        assertEquals(0.6, m.getE_factor());
        assertEquals(0.6, m.getF_factor());
        // For the choices above, the expected factors are E = 0.6, F = 0.6 and T = 0.933.
        assertEquals(0.933, m.getT_factor());
        // type and grade are shown again at the next start
        PFC_MaterialTable again = new PFC_MaterialTable();
        FluidTableTest.settle();
        assertEquals("BW - furnace butt welded", again.cmbTypes.getSelectedItem());
        assertEquals("X52", again.cmbGrades.getSelectedItem());
    }
}
