package com.quarovio.panels;

import static com.quarovio.panels.PanelRig.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import javax.swing.JTable;
import org.junit.jupiter.api.Test;

/**
 * Gas pressure drop of methane at 3 bar (Z close to 1): isothermal compressible pipe flow
 * p1² − p2² = (fL/D + 2 ln(p1/p2))·RT·(w/A)², for both real-gas models, and the flow back.
 */
class GasPressureDropCalculationTest {

    @Test
    void methaneDropByBothModelsThenFlowBack() {
        GasPressureDrop p = build(GasPressureDrop.class);
        set(p, "volumetric flow rate at normal conditions", 1000 / 3600.0);
        set(p, "length", 200);
        set(p, "diameter", 0.1);
        set(p, "pipe roughness", 2e-5);
        set(p, "local resistance coefficient", 0);
        set(p, "pressure on the pipe start", 3e5);
        set(p, "temperature", 288);
        set(p, "kinematic viscosity", 1.4e-5);
        set(p, "gas constant", 518.3);
        set(p, "critical pressure - absolute", 4.6e6);
        set(p, "critical temperature", 190.6);
        calculate(p);

        double rhoNormal = 101325 / (518.3 * 273.15);
        double w = 1000 / 3600.0 * rhoNormal;
        double flux = w / (Math.PI * 0.01 / 4);
        double f = colebrook(flux * 0.1 / (1.4e-5 * rhoNormal), 2e-5, 0.1);
        double p2 = 3e5;
        for (int i = 0; i < 20; i++) {
            p2 = Math.sqrt(3e5 * 3e5 - (f * 200 / 0.1 + 2 * Math.log(3e5 / p2)) * 518.3 * 288 * flux * flux);
        }
        assertEquals(3e5 - p2, si(p, "pressure drop"), (3e5 - p2) * 0.02);
        assertEquals(3e5 / (518.3 * 288), si(p, "density on the pipe start"), 0.02);
        assertTabs(p, "van der Waals", "pressure drop");
        assertStoredAndRestored(p, "pressure drop");

        click(p, "Van der Waals");
        calculate(p);
        assertEquals(3e5 - p2, si(p, "pressure drop"), (3e5 - p2) * 0.02);
        click(p, "Flow rate");
        calculate(p);
        assertEquals(w, si(p, "mass flow rate"), w * 0.01);
    }

    /** A gas picked on the Fluid tab before any calculation: back on the Calculator tab, ν = μ / ρn of its R. */
    @Test
    void gasPickedOnTheFluidTabGetsItsKinematicViscosity() {
        GasPressureDrop p = build(GasPressureDrop.class);
        Container fluid = open(p, "Fluid");
        click(fluid, "Air");
        JTable air = find(fluid, JTable.class, t -> {
            for (Component c = t; c != fluid; c = c.getParent()) {
                if (!c.isVisible()) {
                    return false;
                }
            }
            return true;
        });
        onEdt(() -> air.setRowSelectionInterval(0, 0));
        open(p, "Calculator");
        double rhoNormal = 101325 / (si(p, "gas constant") * 273.15);
        assertEquals(si(p, "dynamic viscosity") / rhoNormal, si(p, "kinematic viscosity"), 1e-8);
        calculate(p);
    }

    /** First start: the critical pressure of air, 37.7, is shown in bar like the other pressures. */
    @Test
    void firstStartShowsTheCriticalPressureInBar() {
        GasPressureDrop p = build(GasPressureDrop.class);
        assertEquals("bar", value(p, "critical pressure - absolute").getCurrentUnit().toString());
        assertEquals(37.7e5, si(p, "critical pressure - absolute"), 10);
    }
}
