/*
 * Fills a pump panel with a short pipe and a water-like fluid, calculates the working point and
 * checks it against the pipeline curve computed here by pipeline with the Colebrook friction
 * factor. The same curve checks the diameter found when flow and head are given; the other tests
 * cover the imperial conversion of a stored row and the rejection of text with a comma and a unit.
 */
package com.quarovio.panels;

import static com.quarovio.panels.PanelRig.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Pump performance: the working point lies on the pipeline curve H = E + Δp_Darcy(Q)/(ρg), with
 * hydraulic power P = ρgQH; sizing finds the D whose Darcy drop takes the head left above E.
 */
class PumpPerformanceCalculationTest {

    private static final double G = 9.81;

    /**
     * Every test starts from these inputs, which match the constants hard-coded in pipeline.
     */
    private static PumpPerformance pipe() {
        PumpPerformance p = build(PumpPerformance.class);
        set(p, "pipe length", 0.5);
        set(p, "pipe diameter", 0.05);
        set(p, "pipe roughness", 1e-4);
        set(p, "density", 1000);
        set(p, "kinematic viscosity", 1e-6);
        set(p, "pipeline elevation difference", 0.4);
        return p;
    }

    /** Pressure of the head H at the flow Q through the pipe: elevation plus Darcy loss, Pa. */
    private static double pipeline(double q, double d) {
        double v = q / (Math.PI * d * d / 4);
        // The lift term is 0.4 · 1000 · 9.81 = 3924 Pa; the Darcy term uses L = 0.5 m and Re = v d
        // / ν with ν = 1e-6.
        return 0.4 * 1000 * G + colebrook(v * d / 1e-6, 1e-4, d) * 0.5 / d * 1000 * v * v / 2;
    }

    @Test
    void workingPointOnThePipelineCurveAndPipeSizedForHeadAndFlow() {
        PumpPerformance p = pipe();
        calculate(p);
        double q = si(p, "pump volume flow rate");
        double head = si(p, "pump pressure head");
        // Prints each value for diagnosis; asserts nothing.
        for (com.quarovio.matter.FisVal f : p.getAllFisVals()) System.out.println("FV0 " + f.getName() + " " + f.getStringValue() + " " + f.getCurrentUnit());
        assertEquals(pipeline(q, 0.05), head, head * 0.015);
        // With the head in Pa, ρgQH is simply Q · Δp.
        assertEquals(q * head, si(p, "pump power"), q * head * 1e-3);
        assertTabs(p, "working point", "pump power");
        assertStoredAndRestored(p, "pipe diameter");

        click(p, "Pipe diameter");
        set(p, "pump volume flow rate", 0.03);
        set(p, "pump pressure head", 2 * 1000 * G);
        calculate(p);
        double d = si(p, "pipe diameter");
        // 2 m of water is 19620 Pa; the found d must put that pressure back on the pipeline curve
        // within 1.5 %.
        assertEquals(2 * 1000 * G, pipeline(0.03, d), 2 * 1000 * G * 0.015);
    }

    @Test
    void imperialConvertsTheStoredHeadAndKeepsTheWorkingPoint() {
        PumpPerformance p = pipe();
        calculate(p);
        double head = si(p, "pump pressure head");
        click(p.getTable(), "Store");
        onEdt(() -> p.convertUnits("en"));
        javax.swing.JTable table = p.getTable().getTable();
        int column = p.getAllFisVals().indexOf(value(p, "pump pressure head"));
        // The column index follows getAllFisVals order and the last row is the one just stored;
        // multiplying it by the inputer's coeff must give the SI head again.
        double stored = Double.parseDouble(String.valueOf(table.getModel().getValueAt(table.getRowCount() - 1, column)));
        assertEquals(head, stored * value(p, "pump pressure head").getInputer().coeff(), head * 1e-3);
        assertEquals(head, si(p, "pump pressure head"), head * 1e-3);
    }

    @Test
    void nonNumericPipeInputIsMarkedAndEmailNamesTheCalculator() {
        PumpPerformance p = pipe();
        calculate(p);
        assertTrue(p.getEmailReport().startsWith("Pump performance calculator"));
        assertRejected(p, "pipe length", "0,5 m");
    }
}
