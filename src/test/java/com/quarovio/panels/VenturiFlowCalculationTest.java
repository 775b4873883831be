/*
 * Runs the Venturi panel for a gas through the three tube types, with ISO constraints on and C
 * calculated, then for a liquid, and compares each volumetric flow with flow, which takes the
 * expansibility from epsilon. The gas helper sets the same geometry and pressures every time: D =
 * 0.2, d = 0.1 (β = 0.5) and Δp = 10 kPa.
 */
package com.quarovio.panels;

import static com.quarovio.panels.PanelRig.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Classical Venturi tube, ISO 5167-4: q = C ε / √(1 - β⁴) · π d² / 4 · √(2 Δp / ρ1), C = 0.985
 * (rough-welded), 0.984 (as-cast), 0.995 (machined); ε of ISO 5167-4 for a gas, 1 for a liquid.
 */
class VenturiFlowCalculationTest {

    @Test
    void gasThroughEachTubeTypeThenLiquid() {
        VenturiFlow p = build(VenturiFlow.class);
        gas(p);
        tick(p, "Use ISO constraints in calculation", true);
        tick(p, "C - coefficient of discharge is calculated", true);
        String[] tubes = {"welded tube", "casted tube", "machined tube"};
        double[] c = {0.985, 0.984, 0.995};
        // ρ1 = 2e5 / (287 · 293) ≈ 2.378 kg/m³.
        double rho = 2e5 / (287 * 293);
        for (int i = 0; i < 3; i++) {
            choose(p, tubes[i]);
            calculate(p);
            assertEquals(c[i], si(p, "coefficient of discharge"), 1e-6);
            // Δp = 2e5 − 1.9e5 = 1e4 Pa and τ = 1.9e5 / 2e5 = 0.95.
            assertEquals(flow(c[i], epsilon(0.95, 1.4, 0.5), 1e4, rho), si(p, "volumetric flow rate"), 1e-4);
        }
        assertEquals(rho, si(p, "density"), 1e-4);
        assertTabs(p, "Classical Venturi tube", "volumetric flow rate");
        assertStoredAndRestored(p, "volumetric flow rate");

        // The liquid run keeps the diameters, the pressures and the machined tube from the last
        // loop pass, hence C = 0.995 and ε = 1.
        click(p, "Liquid");
        set(p, "density", 998);
        set(p, "kinematic viscosity", 1e-6);
        calculate(p);
        assertEquals(flow(0.995, 1, 1e4, 998), si(p, "volumetric flow rate"), 1e-5);
    }

    @Test
    void rejectsNonNumericAndEmptyInput() {
        VenturiFlow p = build(VenturiFlow.class);
        gas(p);
        assertRejected(p, "smaller diameter", "abc");
        assertRejected(p, "kinematic viscosity", "");
    }

    /** Gas, with p2, T and ν as the inputs (a liquid run before leaves T, R and κ blank). */
    private static void gas(VenturiFlow p) {
        click(p, "Gas");
        click(p, "p2 - pressure on smaller diameter");
        click(p, "T - temperature");
        click(p, "ν - kinematic viscosity");
        set(p, "bigger diameter", 0.2);
        set(p, "smaller diameter", 0.1);
        set(p, "pressure on bigger diameter", 2e5);
        set(p, "pressure on smaller diameter", 1.9e5);
        set(p, "temperature", 293);
        set(p, "gas constant", 287);
        set(p, "spec. heat ratio", 1.4);
        set(p, "kinematic viscosity", 1.5e-5);
    }

    private static double flow(double c, double eps, double dp, double rho) {
        // π · 0.01 / 4 is the throat area for d = 0.1 m, and 1 − 0.5⁴ = 0.9375.
        return c * eps / Math.sqrt(1 - Math.pow(0.5, 4)) * Math.PI * 0.01 / 4 * Math.sqrt(2 * dp / rho);
    }

    /** Expansibility factor of ISO 5167-3/-4 for pressure ratio tau. */
    static double epsilon(double tau, double kappa, double beta) {
        double b4 = Math.pow(beta, 4);
        double t2k = Math.pow(tau, 2 / kappa);
        // For τ = 0.95 and κ = 1.4: τ^(2/κ) ≈ 0.929, the β term ≈ 0.995 and (1 − τ^0.286)/(1 − τ)
        // ≈ 0.291, so ε ≈ √0.942 ≈ 0.971.
        return Math.sqrt(kappa * t2k / (kappa - 1) * (1 - b4) / (1 - b4 * t2k)
                * (1 - Math.pow(tau, (kappa - 1) / kappa)) / (1 - tau));
    }
}
