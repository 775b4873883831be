/*
 * Builds a Prandtl probe panel, enters pressures, gas or liquid properties and a diameter by field
 * name, runs the calculation and compares the shown results with the class formulas worked out
 * inline. The first test reuses one panel through compressible gas, incompressible gas and liquid,
 * so each later mode keeps the inputs left by the earlier one. The second checks that a refused
 * slow run leaves the next run's results visible, and the third feeds bad text into two fields.
 */
package com.quarovio.panels;

import static com.quarovio.panels.PanelRig.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.HeadlessException;

import org.junit.jupiter.api.Test;

/**
 * Prandtl (Pitot-static) probe. Compressible gas, isentropic: pt / p = (1 + (κ - 1) / 2 M²)^(κ / (κ - 1)),
 * v = M √(κ R T); incompressible gas and liquid: v = √(2 (pt - p) / ρ); q = v π D² / 4, w = ρ q.
 */
class PrandtlProbeCalculationTest {

    @Test
    void compressibleAndIncompressibleGasThenLiquid() {
        PrandtlProbe p = build(PrandtlProbe.class);
        click(p, "Ideal gas - compressible flow");
        click(p, "pt - total pressure");
        click(p, "T - temperature");
        set(p, "static pressure", 1e5);
        set(p, "total pressure", 1.2e5);
        set(p, "temperature", 300);
        set(p, "gas constant", 287);
        set(p, "relation of spec. heat", 1.4);
        set(p, "diameter", 0.1);
        calculate(p);
        // pt/p = 1.2 gives M = √(5 (1.2^0.2857 − 1)) ≈ 0.517; with a ≈ 347 m/s the velocity is
        // about 179 m/s, and ρ = p/(RT) ≈ 1.161 kg/m³.
        double mach = Math.sqrt(2 / 0.4 * (Math.pow(1.2, 0.4 / 1.4) - 1));
        double sound = Math.sqrt(1.4 * 287 * 300);
        double rho = 1e5 / (287 * 300);
        assertEquals(mach, si(p, "Mach number"), 1e-3);
        assertEquals(mach * sound, si(p, "velocity"), 0.1);
        assertEquals(rho * mach * sound * Math.PI * 0.01 / 4, si(p, "mass flow rate"), 1e-3);
        assertTabs(p, "Prandtl probe", "velocity");
        assertStoredAndRestored(p, "velocity");

        click(p, "Ideal gas - incompressible flow M < 0.1");
        set(p, "total pressure", 100500);
        calculate(p);
        // Static pressure, temperature and R stay from the compressible run, so Δp = 500 Pa gives
        // v = √(1000 / 1.161) ≈ 29.3 m/s and M ≈ 0.085, under the 0.1 limit of this mode.
        assertEquals(Math.sqrt(2 * 500 / rho), si(p, "velocity"), 0.01);
        assertEquals(Math.sqrt(2 * 500 / rho) / sound, si(p, "Mach number"), 1e-4);

        click(p, "Liquid");
        set(p, "density", 1000);
        set(p, "total pressure", 105000);
        calculate(p);
        // 5000 Pa of water at 1000 kg/m³ gives v = √10 ≈ 3.16 m/s.
        assertEquals(Math.sqrt(2 * 5000 / 1000.0), si(p, "velocity"), 1e-4);
    }

    /** A run below M = 0.025 must not hide the results of a following supersonic run. */
    @Test
    void supersonicRunAfterATooSlowOne() {
        PrandtlProbe p = build(PrandtlProbe.class);
        click(p, "Ideal gas - compressible flow");
        click(p, "pt - total pressure");
        click(p, "T - temperature");
        set(p, "static pressure", 1e5);
        set(p, "total pressure", 100010);
        set(p, "temperature", 300);
        set(p, "gas constant", 287);
        set(p, "relation of spec. heat", 1.4);
        set(p, "diameter", 0.1);
        // pt/p = 1.0001 gives M ≈ 0.012, under 0.025, and calculate is expected to throw
        // HeadlessException, as showing a dialog does when no display is available.
        assertThrows(HeadlessException.class, () -> calculate(p));

        set(p, "total pressure", 3e5);
        calculate(p);
        assertTrue(si(p, "Mach number") > 1);
        assertEquals(si(p, "Mach number") * Math.sqrt(1.4 * 287 * 300), si(p, "velocity"), 1);
    }

    @Test
    void rejectsNonNumericAndEmptyInput() {
        PrandtlProbe p = build(PrandtlProbe.class);
        click(p, "Ideal gas - compressible flow");
        click(p, "T - temperature");
        set(p, "temperature", 300);
        set(p, "gas constant", 287);
        set(p, "relation of spec. heat", 1.4);
        assertRejected(p, "static pressure", "abc");
        assertRejected(p, "temperature", "");
    }
}
