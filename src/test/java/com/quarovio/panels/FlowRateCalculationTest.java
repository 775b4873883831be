/*
 * Runs the pipe-diameter panel in liquid mode, then with diameter as input, then in gas mode where
 * density comes from p/(RT). A single panel carries its state through all three steps.
 */
package com.quarovio.panels;

import static com.quarovio.panels.PanelRig.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Pipe diameter: continuity q = V·πD²/4, with ρ = p/(RT) for a gas. */
class FlowRateCalculationTest {

    @Test
    void liquidDiameterAndVelocityThenGasDensity() {
        FlowRate p = build(FlowRate.class);
        set(p, "volumetric flow rate", 0.01);
        set(p, "velocity", 2);
        set(p, "density", 998);
        calculate(p);
        // D = √(4q / (πV)) = √(0.04 / (2π)) ≈ 0.0798 m.
        assertEquals(Math.sqrt(4 * 0.01 / (Math.PI * 2)), si(p, "diameter"), 1e-5);
        assertEquals(9.98, si(p, "mass flow rate"), 1e-3);
        assertTabs(p, "Continuity", "diameter");
        assertStoredAndRestored(p, "diameter");

        click(p, "D - diameter");
        set(p, "diameter", 0.1);
        calculate(p);
        assertEquals(0.01 / (Math.PI * 0.01 / 4), si(p, "velocity"), 1e-4);

        click(p, "Gas");
        click(p, "T - temperature");
        set(p, "pressure of gas", 5e5);
        set(p, "temperature", 300);
        set(p, "gas constant", 287);
        calculate(p);
        // ρ = 5e5 / (287·300) ≈ 5.807 kg/m³, so the mass flow is 0.01 · 5.807 ≈ 0.0581 kg/s.
        assertEquals(5e5 / (287 * 300), si(p, "density"), 1e-3);
        assertEquals(0.01 * 5e5 / (287 * 300), si(p, "mass flow rate"), 1e-4);
    }
}
