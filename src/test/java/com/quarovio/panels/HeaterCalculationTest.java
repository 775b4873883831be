/*
 * Runs the heater / cooler panel in power mode as a heater, then as a cooler in flow mode on the
 * same panel. It also checks input rejection, including a zero ΔT in flow mode, where ΔT divides
 * the power.
 */
package com.quarovio.panels;

import static com.quarovio.panels.PanelRig.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Heater / cooler: P = w c ΔT, q = w / ρ, v = 4 q / (π D²), in power and flow mode. */
class HeaterCalculationTest {

    @Test
    void powerAndFlowForHeaterAndCooler() {
        Heater p = build(Heater.class);
        click(p, "Power");
        click(p, "Heater");
        click(p, "w - mass flow rate");
        click(p, "D - diameter");
        click(p, "T2 - outlet temperature");
        set(p, "mass flow rate", 2);
        set(p, "density", 1000);
        set(p, "specific heat", 4186);
        set(p, "diameter", 0.05);
        set(p, "inlet temperature", 290);
        set(p, "outlet temperature", 330);
        calculate(p);
        // P = 2 · 4186 · (330 − 290) = 334880 W.
        assertEquals(2 * 4186 * 40, si(p, "thermal power"), 5);
        // q = 2 / 1000 = 0.002 m³/s, and v = 0.008 / (π·0.0025) ≈ 1.019 m/s.
        assertEquals(0.002, si(p, "volumetric flow rate"), 1e-6);
        assertEquals(4 * 0.002 / (Math.PI * 0.05 * 0.05), si(p, "velocity"), 1e-3);
        assertTabs(p, "Heater / cooler", "thermal power");
        assertStoredAndRestored(p, "thermal power");

        // cooler with ΔT given: T2 = T1 - ΔT; flow mode: w = P / (c ΔT); then D from the velocity
        click(p, "Cooler");
        click(p, "ΔT - temperature difference");
        click(p, "Flow rate");
        click(p, "V - velocity");
        set(p, "temperature difference", 15);
        set(p, "thermal power", 62790);
        set(p, "velocity", 2);
        calculate(p);
        // T1 stays at 290 K from the first step, so T2 = 290 − 15 = 275 K. Then w = 62790 /
        // (4186·15) = 1.0 kg/s, q = 0.001 m³/s and D = √(0.004 / (2π)) ≈ 0.0252 m.
        assertEquals(275, si(p, "outlet temperature"), 0.01);
        assertEquals(62790 / (4186 * 15.0), si(p, "mass flow rate"), 1e-4);
        assertEquals(Math.sqrt(4 * 0.001 / (Math.PI * 2)), si(p, "diameter"), 1e-5);
    }

    @Test
    void rejectsNonNumericAndEmptyInput() {
        Heater p = build(Heater.class);
        click(p, "Power");
        click(p, "w - mass flow rate");
        assertRejected(p, "mass flow rate", "abc");
        assertRejected(p, "specific heat", "");
    }

    @Test
    void rejectsZeroTemperatureDifferenceInFlowMode() {
        Heater p = build(Heater.class);
        click(p, "Flow rate");
        click(p, "ΔT - temperature difference");
        assertRejected(p, "temperature difference", "0");
    }
}
