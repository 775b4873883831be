/*
 * Checks the Reynolds panel from a velocity and from a gas mass flow, that a typed viscosity
 * survives a switch to the Fluid tab and back, and the feet-per-minute display of a velocity.
 */
package com.quarovio.panels;

import static com.quarovio.panels.PanelRig.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Reynolds number Re = V·D/ν = 4w/(πDμ). */
class ReynoldsCalculationTest {

    @Test
    void fromVelocityAndFromGasMassFlow() {
        Reynolds p = build(Reynolds.class);
        set(p, "diameter", 0.1);
        set(p, "velocity", 2);
        set(p, "kinematic viscosity", 1e-5);
        calculate(p);
        // Re = 2 · 0.1 / 1e-5 = 20000, and q = 2 · π · 0.1² / 4 ≈ 0.0157 m³/s.
        assertEquals(20000, si(p, "Reynolds number"), 1);
        assertEquals(2 * Math.PI * 0.01 / 4, si(p, "volumetric flow rate"), 1e-5);
        assertTabs(p, "Re = V D", "Reynolds number");
        assertStoredAndRestored(p, "Reynolds number");

        click(p, "Gas");
        click(p, "w - mass flow rate");
        click(p, "μ - dynamic viscosity");
        click(p, "T - temperature");
        set(p, "pressure", 6e5);
        set(p, "temperature", 300);
        set(p, "gas constant", 287);
        set(p, "mass flow rate", 1);
        set(p, "dynamic viscosity", 1.8e-5);
        calculate(p);
        assertEquals(6e5 / (287 * 300), si(p, "density"), 1e-3);
        // ρ = 6e5 / (287 · 300) ≈ 6.97 kg/m³; Re = 4 · 1 / (π · 0.1 · 1.8e-5) ≈ 707 000,
        // independent of ρ.
        assertEquals(4 / (Math.PI * 0.1 * 1.8e-5), si(p, "Reynolds number"), 10);
    }

    @Test
    void enteredViscosityOutlivesAVisitToTheFluidTab() {
        Reynolds p = build(Reynolds.class);
        set(p, "diameter", 0.1);
        set(p, "velocity", 2);
        set(p, "kinematic viscosity", 1e-5);
        // Visiting the Fluid tab must not overwrite the entered ν with a fluid's value.
        open(p, "Fluid");
        open(p, "Calculator");
        calculate(p);
        assertEquals(1e-5, si(p, "kinematic viscosity"), 1e-9);
        assertEquals(20000, si(p, "Reynolds number"), 1);
    }

    /** 1 ft/min = 0.3048 m / 60 s = 0.00508 m/s. */
    @Test
    void velocityShownInFeetPerMinute() {
        Reynolds p = build(Reynolds.class);
        set(p, "velocity", 3.309);
        choose(p, "ft/min");
        // 3.309 m/s must show as about 651.4 ft/min.
        assertEquals(3.309 / 0.00508, Double.parseDouble(text(p, "velocity")), 0.1);
    }
}
