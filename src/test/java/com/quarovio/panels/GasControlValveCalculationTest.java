/*
 * Drives the gas control valve panel through its flow-coefficient, flow-rate and pressure-drop
 * modes, including the critical-flow limit on the drop. It also checks first-start defaults, input
 * rejection, and that a density chosen as input survives reopening. Expected values come from the
 * sizing equation in the class comment, recomputed with pressures in bar and flows in m³/h. Tests
 * that chain modes rely on the panel keeping its last computed values as inputs for the next mode.
 */
package com.quarovio.panels;

import static com.quarovio.panels.PanelRig.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Gas control valve, universal gas sizing equation below critical flow (p in bar, q in m³/h,
 * S = 287 / R): q = 13.57 Cg (pu / 2) sin(K1 √(Δp / pu) [deg]) / √(S T); ρ = pu / (R T).
 */
class GasControlValveCalculationTest {

    @Test
    void coefficientThenFlowAndPressureDropFromIt() {
        GasControlValve p = build(GasControlValve.class);
        click(p, "Flow coefficient");
        click(p, "q - volume flow rate");
        click(p, "pd - downstream pressure");
        click(p, "Tu - upstream temperature");
        set(p, "volume flow rate", 0.1);
        set(p, "upstream pressure", 5e5);
        set(p, "downstream pressure", 4e5);
        set(p, "upstream temperature", 288);
        set(p, "gas constant", 287);
        set(p, "valve factor", 100);
        set(p, "spec. heat ratio", 1.4);
        calculate(p);
        // With q = 360 m³/h, pu/2 = 2.5 bar, Δp/pu = 0.2 and S = 287/287 = 1, the sine argument is
        // 100·√0.2 ≈ 44.7°, giving Cg ≈ 360 / (13.57·2.5·0.704 / 16.97) ≈ 256.
        double cg = 360 / (13.57 * 2.5 * Math.sin(Math.toRadians(100 * Math.sqrt(0.2))) / Math.sqrt(288));
        // ρu = 5e5 / (287·288) ≈ 6.05 kg/m³.
        assertEquals(5e5 / (287 * 288), si(p, "upstream density"), 1e-3);
        assertEquals(cg, si(p, "flow coefficient - imperial"), cg * 1e-4);
        assertTabs(p, "Gas control valve", "flow coefficient - imperial");
        assertStoredAndRestored(p, "flow coefficient - imperial");

        // the Kg found gives back the flow, and the drop, it came from
        click(p, "Flow rate");
        click(p, "Kg - flow coefficient - metric");
        calculate(p);
        assertEquals(0.1, si(p, "volume flow rate"), 1e-4);
        // Flow is set again before the Pressure drop solve; the drop must come back to 5 − 4 = 1
        // bar within 100 Pa.
        click(p, "Pressure drop");
        set(p, "volume flow rate", 0.1);
        calculate(p);
        assertEquals(1e5, si(p, "pressure drop"), 100);
    }

    @Test
    void pressureDropAtChokedCapacityIsTheCriticalDrop() {
        GasControlValve p = build(GasControlValve.class);
        click(p, "Pressure drop");
        click(p, "q - volume flow rate");
        click(p, "Cg - flow coefficient - imperial");
        click(p, "Tu - upstream temperature");
        set(p, "volume flow rate", 0.1);
        set(p, "upstream pressure", 10e5);
        set(p, "upstream temperature", 288);
        set(p, "gas constant", 287);
        set(p, "valve factor", 100);
        set(p, "spec. heat ratio", 1.4);
        set(p, "flow coefficient - imperial", 40);
        calculate(p);
        // 360 m³/h needs Cg ≥ 360 √288 / (13.57 · 5) ≈ 90; beyond that pd is critical:
        // pd* = pu (2 / (κ + 1))^(κ / (κ − 1))
        double pdCritical = 10e5 * Math.pow(2 / 2.4, 1.4 / 0.4);
        assertEquals(10e5 - pdCritical, si(p, "pressure drop"), 100);
        assertEquals(pdCritical, si(p, "downstream pressure"), 100);
    }

    /** The Δp found last is an output in this mode and does not bound the next upstream pressure. */
    @Test
    void pressureDropForAnUpstreamPressureBelowTheLastDrop() {
        GasControlValve p = build(GasControlValve.class);
        click(p, "Pressure drop");
        click(p, "q - volume flow rate");
        click(p, "Cg - flow coefficient - imperial");
        click(p, "Tu - upstream temperature");
        set(p, "volume flow rate", 0.1);
        set(p, "upstream pressure", 10e5);
        set(p, "upstream temperature", 288);
        set(p, "gas constant", 287);
        set(p, "valve factor", 100);
        set(p, "spec. heat ratio", 1.4);
        set(p, "flow coefficient - imperial", 40);
        calculate(p);
        set(p, "upstream pressure", 4e5);
        calculate(p);
        assertEquals(4e5 * (1 - Math.pow(2 / 2.4, 1.4 / 0.4)), si(p, "pressure drop"), 100);
    }

    /** First start: each default shows as written, in the unit chosen with it (1 psi = 6894.76 Pa). */
    @Test
    void firstStartShowsTheDefaultsUnconverted() {
        GasControlValve p = build(GasControlValve.class);
        assertEquals(500 / 3600.0, si(p, "volume flow rate"), 1e-6);
        assertEquals(3600, si(p, "weight flow rate"), 0.01);
        assertEquals(1, si(p, "upstream velocity"), 1e-5);
        // 45, 25 and 30 psi are about 3.10, 1.72 and 2.07 bar.
        assertEquals(45 * 6894.76, si(p, "upstream pressure"), 45);
        assertEquals(25 * 6894.76, si(p, "downstream pressure"), 25);
        assertEquals(30 * 6894.76, si(p, "pressure drop"), 30);
    }

    @Test
    void rejectsNonNumericAndEmptyInput() {
        GasControlValve p = build(GasControlValve.class);
        click(p, "Flow coefficient");
        assertRejected(p, "upstream pressure", "abc");
        assertRejected(p, "spec. heat ratio", "");
    }

    @Test
    void densityChosenAsInputIsShownSoAfterRestart() {
        GasControlValve p = build(GasControlValve.class);
        click(p, "Flow coefficient");
        // With ρu chosen as input, the upstream temperature becomes the value derived from pu /
        // (ρu R).
        click(p, "ρu - upstream density");
        set(p, "upstream pressure", 5e5);
        set(p, "downstream pressure", 4e5);
        set(p, "upstream density", 6);
        calculate(p);

        // The reopened panel is a separate instance, and the checks below expect the density radio
        // and its input flag to be restored on it.
        GasControlValve again = reopen(GasControlValve.class);
        assertTrue(selected(again, "ρu - upstream density"));
        assertTrue(value(again, "upstream density").isToInput());
        calculate(again);
        // For R = 287 this gives T = 5e5 / (6·287) ≈ 290.4 K.
        assertEquals(5e5 / (6 * si(again, "gas constant")), si(again, "upstream temperature"), 0.05);
    }
}
