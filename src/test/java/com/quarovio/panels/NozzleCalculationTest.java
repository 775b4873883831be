/*
 * Compares the Nozzle panel's solution with coefficients of discharge worked out in the test. For
 * a gas, the panel is calculated once for each of the three nozzle types. Each result must agree
 * with itself: the shown Reynolds number must follow from the shown flow, the shown C from that
 * Reynolds number, and the flow from C through the orifice equation. The same check then runs for
 * a liquid. A separate test refuses bad input.
 */
package com.quarovio.panels;

import static com.quarovio.panels.PanelRig.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.function.DoubleUnaryOperator;

import org.junit.jupiter.api.Test;

/**
 * Nozzles of ISO 5167-3, β = 0.5: the flow q = C ε / √(1 - β⁴) · π d² / 4 · √(2 Δp / ρ1) found by
 * iterating C(Re_D), Re_D = 4 q / (π D ν), with C of the ISA 1932 nozzle, the long radius nozzle
 * and the Venturi nozzle.
 */
class NozzleCalculationTest {

    /**
     * β = d / D = 0.1 / 0.2. This must stay matched to the two diameters the test enters.
     */
    private static final double B = 0.5;

    @Test
    void gasThroughEachNozzleTypeThenLiquid() {
        Nozzle p = build(Nozzle.class);
        click(p, "Gas");
        click(p, "p2 - pressure after nozzle");
        click(p, "T - temperature");
        click(p, "ν - kinematic viscosity");
        tick(p, "Use ISO constraints in calculation", true);
        set(p, "diameter of tube", 0.2);
        set(p, "diameter of nozzle throat", 0.1);
        set(p, "pressure in front of nozzle", 2e5);
        set(p, "pressure after nozzle", 1.9e5);
        set(p, "temperature", 293);
        set(p, "gas constant", 287);
        set(p, "spec. heat ratio", 1.4);
        set(p, "kinematic viscosity", 1.5e-5);
        String[] types = {"nozzle", "long radius nozzle", "Venturi nozzle"};
        // These entries are in the same order as types, so index i pairs each type with its C(Re).
        // The Venturi C has no Re term: 0.9858 − 0.196 · 0.5^4.5 ≈ 0.9771.
        DoubleUnaryOperator[] c = {
            re -> 0.99 - 0.2262 * Math.pow(B, 4.1) - (0.00175 * B * B - 0.0033 * Math.pow(B, 4.15)) * Math.pow(1e6 / re, 1.15),
            re -> 0.9965 - 0.00653 * Math.sqrt(B) * Math.sqrt(1e6 / re),
            re -> 0.9858 - 0.196 * Math.pow(B, 4.5)};
        // 0.95 is 1.9e5 / 2e5, the ratio of the two pressures entered. It is passed with κ = 1.4
        // and β.
        double eps = VenturiFlowCalculationTest.epsilon(0.95, 1.4, B);
        for (int i = 0; i < 3; i++) {
            choose(p, types[i]);
            calculate(p);
            // Δp = 2e5 − 1.9e5 = 1e4 Pa, and ρ1 = 2e5 / (287 · 293) ≈ 2.378 kg/m³.
            assertSolved(p, c[i], eps, 1e4, 2e5 / (287 * 293), 1.5e-5);
        }
        assertTabs(p, "Nozzle", "volume flow rate");
        assertStoredAndRestored(p, "volume flow rate");

        // The Venturi nozzle is still chosen from the loop, so c[2] applies here, with ε = 1 for a
        // liquid.
        click(p, "Liquid");
        set(p, "density", 998);
        set(p, "kinematic viscosity", 1e-6);
        calculate(p);
        assertSolved(p, c[2], 1, 1e4, 998, 1e-6);
    }

    @Test
    void rejectsNonNumericAndEmptyInput() {
        Nozzle p = build(Nozzle.class);
        click(p, "Gas");
        click(p, "T - temperature");
        set(p, "temperature", 293);
        set(p, "gas constant", 287);
        set(p, "spec. heat ratio", 1.4);
        assertRejected(p, "diameter of nozzle throat", "abc");
        assertRejected(p, "pressure in front of nozzle", "");
    }

    /** The shown C belongs to the shown Re_D, and both to the shown flow. */
    private static void assertSolved(Nozzle p, DoubleUnaryOperator c, double eps, double dp, double rho, double nu) {
        double q = si(p, "volume flow rate");
        // 0.2 is the tube diameter D entered above.
        double re = 4 * q / (Math.PI * 0.2 * nu);
        assertEquals(re, si(p, "Reynolds number in front of nozzle"), re * 1e-3);
        assertEquals(c.applyAsDouble(re), si(p, "coefficient of discharge"), 1e-4);
        // π · 0.01 / 4 is the throat area for d = 0.1 m. The flow must match to 2e-4 relative.
        double expected = c.applyAsDouble(re) * eps / Math.sqrt(1 - Math.pow(B, 4)) * Math.PI * 0.01 / 4 * Math.sqrt(2 * dp / rho);
        assertEquals(expected, q, expected * 2e-4);
    }
}
