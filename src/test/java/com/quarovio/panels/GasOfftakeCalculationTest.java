/*
 * Checks the gas outflow panel on the air case built by air(). It covers the flow found by the
 * expansion-factor method, the diameter recovered from that flow, and the effect of added pipe
 * friction. It also checks conversion to imperial units and rejection of empty or non-numeric
 * input. Each test starts from a freshly built panel with the same inputs.
 */
package com.quarovio.panels;

import static com.quarovio.panels.PanelRig.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Gas outflow by the Crane expansion-factor method: w = Y·A·√(2ρΔp/K), with Y falling linearly
 * in Δp/p1 to its value at the critical ratio (K = 1.5, κ = 1.4: Y = 0.606 at 0.576).
 */
class GasOfftakeCalculationTest {

    /**
     * Shared setup: 1.5 bar absolute discharging to atmospheric pressure through a 20 mm tube, air
     * at 288 K, K = 1.5.
     */
    private static GasOfftake air() {
        GasOfftake p = build(GasOfftake.class);
        set(p, "upstream pressure", 1.5e5);
        set(p, "downstream pressure", 1.01325e5);
        set(p, "tube diameter", 0.02);
        set(p, "temperature", 288);
        set(p, "gas constant", 287);
        set(p, "K factor - minor losses coefficient", 1.5);
        return p;
    }

    @Test
    void subcriticalOutflowThenDiameterBackAndWithPipeFriction() {
        GasOfftake p = air();
        calculate(p);
        double dp = 1.5e5 - 1.01325e5;
        double rho = 1.5e5 / (287 * 288);
        // Δp/p1 = 48675 / 150000 ≈ 0.3245, below the critical 0.576, so Y = 1 − (0.394 /
        // 0.576)·0.3245 ≈ 0.778.
        double y = 1 - (1 - 0.606) / 0.576 * dp / 1.5e5;
        double area = Math.PI * 0.02 * 0.02 / 4;
        double w = y * area * Math.sqrt(2 * rho * dp / 1.5);
        assertEquals(y, si(p, "expansion factor"), 1e-4);
        assertEquals(w, si(p, "mass flow rate"), w * 0.002);
        assertTabs(p, "Crane", "mass flow rate");
        assertStoredAndRestored(p, "mass flow rate");

        click(p, "Diameter");
        click(p, "w - mass flow rate");
        set(p, "mass flow rate", w);
        calculate(p);
        assertEquals(0.02, si(p, "tube diameter"), 0.02 * 0.002);

        // 1 m of pipe adds its friction f·L/D to K
        click(p, "Flow rate");
        click(p, "Enter pipe length");
        set(p, "pipe length", 1);
        set(p, "pipe roughness", 1e-4);
        set(p, "kinematic viscosity", 1.4e-5);
        calculate(p);
        double wl = si(p, "mass flow rate");
        // Re = 4w / (π D ν ρ) uses the upstream density, ρ ≈ 1.815 kg/m³, to turn ν into μ.
        double f = colebrook(4 * wl / (Math.PI * 0.02 * 1.4e-5 * rho), 1e-4, 0.02);
        assertEquals(f, si(p, "friction coefficient"), f * 0.02);
        // f·L/D with L = 1 m and D = 0.02 m is f / 0.02, so K grows by 50·f.
        double k = 1.5 + f / 0.02;
        assertEquals(si(p, "expansion factor") * area * Math.sqrt(2 * rho * dp / k), wl, wl * 0.005);
    }

    @Test
    void imperialReachesTheValuesAfterTheKappaList() {
        GasOfftake p = air();
        calculate(p);
        double dpc = si(p, "critical pressure drop");
        // convertUnits("en") must switch the displayed unit to psi while the SI value stays within
        // 0.01 % of the metric result.
        onEdt(() -> p.convertUnits("en"));
        assertEquals("psi", value(p, "critical pressure drop").getCurrentUnit().toString());
        assertEquals(dpc, si(p, "critical pressure drop"), dpc * 1e-4);
    }

    @Test
    void emptyInputIsMarkedAndNothingComputed() {
        GasOfftake p = air();
        calculate(p);
        String flow = text(p, "mass flow rate");
        onEdt(() -> {
            // Clearing the field and calling startCalculation(true) happen in one event-thread
            // task, so no other UI step runs between them.
            value(p, "tube diameter").getInputer().setValueText("");
            p.startCalculation(true);
        });
        assertMarked(p, "tube diameter");
        assertEquals(flow, text(p, "mass flow rate"));
    }

    @Test
    void nonNumericTemperatureIsRejected() {
        GasOfftake p = air();
        assertRejected(p, "temperature", "abc");
    }
}
