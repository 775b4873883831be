/*
 * Checks the Pump performance calculator's curve table and its diagram. The first test builds
 * PFC_PumpTable from five fields and adds a seventh point through the toolbar and cell edits. It
 * then sets the two speeds and checks the least-squares coefficients of both the original curve
 * and the curve scaled to the new speed. Finally it removes the first point and checks that the
 * same curve objects were refitted. The second test paints the diagram into an off-screen image
 * before anything has been calculated.
 */
package com.quarovio.components;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.quarovio.controllers.PumpController;
import com.quarovio.entities.PumpCurve;
import com.quarovio.matter.FisVal;
import com.quarovio.tools.AllUnits;
import java.awt.Component;
import java.awt.image.BufferedImage;
import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The pump curve table of the Pump performance calculator and its diagram. */
class PumpTableTest {

    @BeforeAll
    static void ui() {
        UiStyle.init(UiStyle.UI_SMALL);
    }

    static FisVal value(String name) {
        // Every field gets the same unit setup; only its name differs.
        return new FisVal(name, "<html>" + name, true, 1, 0, AllUnits.getPressure(new String[] {"m"}, 1));
    }

    /**
     * Searches only the toolbar's direct children and clicks every button with that exact text,
     * not just the first.
     */
    static void click(PFC_PumpTable pump, String text) {
        for (Component c : pump.getToolbar().getComponents()) {
            if (c instanceof AbstractButton && ((AbstractButton) c).getText().equals(text)) {
                ((AbstractButton) c).doClick();
            }
        }
    }

    @Test
    void addedEditedAndRemovedPointsRefitTheCurveAndItsSpeedTwin() throws Exception {
        PFC_PumpTable pump = new PFC_PumpTable(value("Q"), value("H"), value("n1"), value("n2"), value("P"));
        FluidTableTest.settle();
        PumpController controller = pump.getPumpController();
        JTable table = pump.getTable();
        SwingUtilities.invokeAndWait(() -> {
            // Add appends the seventh row, at index 6. The cells are filled between two clicks of
            // Edit mode: flow in column 0 and head in column 1.
            click(pump, "Add");
            click(pump, "Edit mode");
            table.setValueAt("90", 6, 0);
            table.setValueAt("80", 6, 1);
            click(pump, "Edit mode");
        });
        // 1200 / 1500 gives a speed ratio of 0.8, so heads scale by 0.64.
        controller.revsChanged(1500, 1200);
        // least squares through (0,152) (15,149) (30,144) (45,134) (60,120) (75,104) (90,80)
        PumpCurve original = controller.getPcOriginal();
        assertEquals(151.5, original.getA(), 1e-6);
        assertEquals(0.0142857, original.getB(), 1e-6);
        assertEquals(-0.0088889, original.getC(), 1e-6);
        // affinity laws: H scales with (n2/n1)², Q with n2/n1
        PumpCurve variable = controller.getPcVariable();
        // With H = A + B·Q + C·Q², scaling Q by 0.8 and H by 0.64 gives A' = 0.64·A, B' = 0.64·B /
        // 0.8 = 0.8·B and C' = 0.64·C / 0.64 = C.
        assertEquals(151.5 * 0.64, variable.getA(), 1e-6);
        assertEquals(0.0142857 * 0.8, variable.getB(), 1e-6);
        assertEquals(-0.0088889, variable.getC(), 1e-6);
        SwingUtilities.invokeAndWait(() -> {
            table.setRowSelectionInterval(0, 0);
            click(pump, "Remove");
        });
        // Removing the point (0,152) leaves six rows. The references taken above must show the
        // refitted A of 149.9, so the refit updates these curve objects in place.
        assertEquals(6, table.getRowCount());
        assertEquals(149.9, original.getA(), 1e-6);
        assertEquals(149.9 * 0.64, variable.getA(), 1e-6);
    }

    @Test
    void diagramPaintsBeforeTheFirstCalculation() {
        PFC_PumpDiagram diagram = new PFC_PumpDiagram();
        // Given a size so that the paint has an area to draw into. The test passes as long as
        // painting does not throw.
        diagram.setSize(400, 300);
        diagram.paint(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB).getGraphics());
    }
}
