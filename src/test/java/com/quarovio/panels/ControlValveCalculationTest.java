/*
 * Exercises the liquid control valve panel in its flow-coefficient, pressure-drop and flow-rate
 * modes. It also covers first-start defaults, input rejection and the usage counter. Each mode is
 * chosen by clicking its button and the radio buttons of the wanted inputs before any values are
 * set. Later modes reuse whatever the earlier solves left on the same panel.
 */
package com.quarovio.panels;

import static com.quarovio.panels.PanelRig.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

/** Liquid control valve: Kv = q[m³/h] √(ρ/1000 / Δp[bar]), Cv = 1.156 Kv, in its three modes. */
class ControlValveCalculationTest {

    @Test
    void flowCoefficientPressureDropAndFlow() {
        ControlValve p = build(ControlValve.class);
        click(p, "Flow coefficient");
        click(p, "q - volumetric flow rate");
        click(p, "D - diameter");
        set(p, "volumetric flow rate", 0.01);
        set(p, "density", 1000);
        set(p, "pressure drop", 1e5);
        set(p, "diameter", 0.1);
        calculate(p);
        // 0.01 m³/s is 36 m³/h; with ρ/1000 = 1 and Δp = 1 bar, Kv = 36 · √1 = 36.
        assertEquals(36, si(p, "flow coefficient - metric"), 0.01);
        assertEquals(36 * 1.156, si(p, "flow coefficient - imperial"), 0.05);
        // Mass flow is 0.01 · 1000 = 10 kg/s; velocity is 0.01 / (π·0.1²/4) = 0.04 / (π·0.01) ≈
        // 1.27 m/s.
        assertEquals(10, si(p, "mass flow rate"), 1e-3);
        assertEquals(0.04 / (Math.PI * 0.01), si(p, "velocity"), 1e-3);
        assertTabs(p, "Control valve", "flow coefficient - metric");
        assertStoredAndRestored(p, "flow coefficient - metric");

        click(p, "Pressure drop");
        click(p, "Kv - flow coefficient - metric");
        set(p, "flow coefficient - metric", 20);
        calculate(p);
        // The flow from the first solve stays, so Δp scales as (Kv_old / Kv_new)²: (36/20)² · 1
        // bar = 3.24 bar.
        assertEquals(Math.pow(36 / 20.0, 2) * 1e5, si(p, "pressure drop"), 20);

        click(p, "Flow rate");
        set(p, "flow coefficient - metric", 50);
        set(p, "pressure drop", 2e5);
        calculate(p);
        // q = Kv √Δp[bar] = 50 √2 ≈ 70.7 m³/h, divided by 3600 to get m³/s.
        assertEquals(50 * Math.sqrt(2) / 3600, si(p, "volumetric flow rate"), 1e-6);
    }

    /** First start: each default shows as written, in the unit chosen with it (1 psi = 6894.76 Pa, 1 lbm/ft³ = 16.0185 kg/m³). */
    @Test
    void firstStartShowsTheDefaultsUnconverted() {
        ControlValve p = build(ControlValve.class);
        assertEquals(500 / 3600.0, si(p, "volumetric flow rate"), 1e-6);
        assertEquals(3600, si(p, "mass flow rate"), 0.01);
        assertEquals(1, si(p, "velocity"), 1e-5);
        // 30 psi is 206842.8 Pa; the 30 Pa tolerance covers rounding of the conversion factor.
        assertEquals(30 * 6894.76, si(p, "pressure drop"), 30);
        // 60 lbm/ft³ is about 961.11 kg/m³.
        assertEquals(60 * 16.0185, si(p, "density"), 0.01);
    }

    @Test
    void rejectsNonNumericAndEmptyInput() {
        ControlValve p = build(ControlValve.class);
        click(p, "Flow coefficient");
        assertRejected(p, "pressure drop", "abc");
        assertRejected(p, "diameter", "");
    }

    @Test
    void rejectsNonNumericDensity() {
        ControlValve p = build(ControlValve.class);
        assertRejected(p, "density", "abc");
    }

    @Test
    void aTrackedCalculationIsCountedInTheUsageSession() throws ReflectiveOperationException {
        ControlValve p = build(ControlValve.class);
        // The counter field is read by reflection with access forced, so its value can be compared
        // before and after.
        Field count = CalculatorPanel.getActivityTracker().getClass().getDeclaredField("calculationCount");
        count.setAccessible(true);
        int before = count.getInt(CalculatorPanel.getActivityTracker());
        // startCalculation(false) is run on the event thread and must leave the count unchanged,
        // while the calculate below must add exactly one.
        onEdt(() -> p.startCalculation(false));
        assertEquals(before, count.getInt(CalculatorPanel.getActivityTracker()));
        calculate(p);
        assertEquals(before + 1, count.getInt(CalculatorPanel.getActivityTracker()));
    }
}
