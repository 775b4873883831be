/*
 * Works the PipePressureDrop panel through PanelRig. A circular pipe's pressure drop is checked
 * against Darcy–Weisbach with PanelRig.colebrook. The flow-rate and diameter modes must then give
 * back the inputs that produced that drop. Other tests check that an entered kinematic viscosity
 * survives switching tabs, and that annular and rectangular sections are sized on their second
 * dimension.
 */
package com.quarovio.panels;

import static com.quarovio.panels.PanelRig.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Pipe pressure drop and flow rate: Darcy–Weisbach with Colebrook, in its three modes. */
class PipePressureDropCalculationTest {

    @Test
    void circularPipeGivesDarcyDropThenFlowAndDiameterBack() {
        PipePressureDrop p = build(PipePressureDrop.class);
        set(p, "volume flow rate", 0.02);
        set(p, "pipe length", 100);
        set(p, "pipe diameter", 0.1);
        set(p, "pipe roughness", 1e-4);
        set(p, "density", 998);
        set(p, "kinematic viscosity", 1e-6);
        set(p, "K factor - minor losses coefficient", 2);
        set(p, "pressure on the pipe start", 6e5);
        calculate(p);

        // v = 0.02 / (π · 0.1² / 4) ≈ 2.546 m/s. The Reynolds number v D / ν ≈ 254 600 is
        // turbulent, so colebrook iterates.
        double v = 0.02 / (Math.PI * 0.01 / 4);
        double f = colebrook(v * 0.1 / 1e-6, 1e-4, 0.1);
        // Δp = (f L/D + K) · ρ v² / 2, where K = 2 adds the minor losses.
        double dp = (f * 100 / 0.1 + 2) * 998 * v * v / 2;
        assertEquals(dp, si(p, "pressure drop"), dp * 0.01);
        // The end pressure is the start pressure minus the drop, checked to 1 % of the drop.
        assertEquals(6e5 - dp, si(p, "pressure on the pipe end"), dp * 0.01);
        assertTabs(p, "Darcy", "pressure drop");
        assertStoredAndRestored(p, "pressure drop");

        // The drop found above stays as input, so solving for flow must return 0.02 m³/s within
        // 0.2 %.
        click(p, "Flow rate");
        calculate(p);
        assertEquals(0.02, si(p, "volume flow rate"), 0.02 * 0.002);
        // 0.3 m is a wrong starting diameter. The solver must find 0.1 m again from the unchanged
        // drop.
        click(p, "Diameter");
        set(p, "pipe diameter", 0.3);
        calculate(p);
        assertEquals(0.1, si(p, "pipe diameter"), 0.1 * 0.002);
    }

    @Test
    void enteredKinematicViscosityOutlivesAVisitToAnotherTab() {
        PipePressureDrop p = build(PipePressureDrop.class);
        set(p, "kinematic viscosity", 1e-5);
        // Visiting another tab and coming back must not reset the viscosity entered before.
        open(p, "Pipe");
        open(p, "Calculator");
        calculate(p);
        assertEquals(1e-5, si(p, "kinematic viscosity"), 1e-9);
    }

    @Test
    void annulusIsSizedOnItsInnerDiameter() {
        PipePressureDrop p = build(PipePressureDrop.class);
        click(p, "Annular");
        set(p, "outside diameter", 0.2);
        set(p, "inside diameter", 0.1);
        calculate(p);
        double dp = si(p, "pressure drop");

        // sizing keeps D1 as the input and solves D2 for the drop found above
        click(p, "Diameter");
        assertTrue(value(p, "outside diameter").isToInput());
        assertFalse(value(p, "inside diameter").isToInput());
        set(p, "inside diameter", 0.15);
        calculate(p);
        assertEquals(0.1, si(p, "inside diameter"), 0.1 * 0.002);
        // In diameter mode the drop is an input, so it must stay exactly as found.
        assertEquals(dp, si(p, "pressure drop"), 0);
    }

    @Test
    void rectangleChannelIsSizedOnItsHeight() {
        PipePressureDrop p = build(PipePressureDrop.class);
        click(p, "Rectangle");
        set(p, "channel width", 0.2);
        set(p, "channel height", 0.1);
        calculate(p);
        // 0.2 · 0.1 = 0.02 m².
        assertEquals(0.02, si(p, "cross section area"), 1e-6);
        click(p, "Diameter");
        set(p, "channel height", 0.3);
        // As in the annulus test, the height starts wrong at 0.3 m and must come back to 0.1 m,
        // within 1 %.
        calculate(p);
        assertEquals(0.1, si(p, "channel height"), 0.1 * 0.01);
    }
}
