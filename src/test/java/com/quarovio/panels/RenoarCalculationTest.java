package com.quarovio.panels;

import static com.quarovio.panels.PanelRig.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

/**
 * Natural gas pressure drop. Each model's equation is checked with the values the panel shows
 * (SI; A = π D² / 4, G = w):
 * isothermal: p1² - p2² = (G / A)² (p1 / ρ1 + p2 / ρ2) / 2 (f L / D + K + 2 ln(p1 / p2)), since
 * Zm R T = (p1 / ρ1 + p2 / ρ2) / 2;
 * Renouard: p1² - p2² [bar²] = 46742 (ρs / 1.226) L[km] qs[m³/h]^1.82 D[mm]^-4.82, ρs = w / qs;
 * incompressible: Δp = (f L / D + K) (G / A) V1 / 2, V1 at the mean density.
 * The flow-rate and diameter modes must give back the qs and D the drop came from.
 */
class RenoarCalculationTest {

    private static final double A = Math.PI * 0.04 / 4;

    @Test
    void threeModelsInThreeModes() {
        Renoar p = build(Renoar.class);
        click(p, "p1 - pressure on the pipe start");
        click(p, "qs - volumetric flow rate at standard conditions");
        click(p, "Redlich-Kwong");
        String[] models = {"Isothermal compressible gas flow", "Isothermal compressible gas flow - Renouard equation",
            "Incompressible flow"};
        for (String model : models) {
            click(p, model);
            click(p, "Pressure Drop");
            tick(p, "Input velocity", false);
            set(p, "volumetric flow rate at standard conditions", 5);
            set(p, "diameter", 0.2);
            set(p, "length", 10000);
            set(p, "pressure on the pipe start", 40e5);
            set(p, "temperature", 288);
            set(p, "pipe roughness", 5e-5);
            set(p, "local resistance coefficient", 2);
            calculate(p);
            double p1 = 40e5, dp = si(p, "pressure drop"), p2 = p1 - dp, g = si(p, "mass flow rate");
            double f = si(p, "friction coefficient"), k = si(p, "local resistance coefficient");
            if (model == models[0]) {
                assertIsothermal(p);
            } else if (model == models[1]) {
                double expected = 46742 * g / 5 / 1.226 * 10 * Math.pow(5 * 3600, 1.82) * Math.pow(200, -4.82);
                assertEquals(expected, (p1 * p1 - p2 * p2) / 1e10, expected * 1e-3);
            } else {
                assertEquals((f * 10000 / 0.2 + k) * g / A * si(p, "velocity at the start") / 2, dp, dp * 1e-3);
            }
            assertTabs(p, "Natural gas pressure drop", "pressure drop");

            click(p, "Flow rate");
            calculate(p);
            assertEquals(5, si(p, "volumetric flow rate at standard conditions"), 5e-3 * 5);
            click(p, "Diameter");
            set(p, "volumetric flow rate at standard conditions", 5);
            calculate(p);
            assertEquals(0.2, si(p, "diameter"), 1e-3);
        }
        assertStoredAndRestored(p, "diameter");

        click(p, "Isothermal compressible gas flow");
        click(p, "Pressure Drop");
        click(p, "Van der Waals");
        set(p, "diameter", 0.2);
        calculate(p);
        assertIsothermal(p);

        // a velocity given at the start sets the diameter: D = √(4 G / (π ρ1 V1))
        click(p, "Isothermal compressible gas flow");
        click(p, "Pressure Drop");
        tick(p, "Input velocity", true);
        set(p, "velocity at the start", 5);
        calculate(p);
        assertEquals(Math.sqrt(4 * si(p, "mass flow rate") / (Math.PI * si(p, "density at the start") * 5)),
                si(p, "diameter"), 1e-4);
    }

    private static void assertIsothermal(Renoar p) {
        double p1 = 40e5, p2 = p1 - si(p, "pressure drop"), g = si(p, "mass flow rate");
        double zrt = (p1 / si(p, "density at the start") + p2 / si(p, "density at the end")) / 2;
        double expected = Math.pow(g / A, 2) * zrt
                * (si(p, "friction coefficient") * 10000 / 0.2 + si(p, "local resistance coefficient") + 2 * Math.log(p1 / p2));
        assertEquals(expected, p1 * p1 - p2 * p2, expected * 5e-3);
    }

    @Test
    void gasMixtureRestoredWithAStoredCalculation() {
        Renoar p = build(Renoar.class);
        HashMap<String, String> stored = new HashMap<>(p.getCalculationValues());
        stored.replaceAll((key, v) -> key.matches("methane|ethan|propane|butane|isobutane|pentane|isopentane|hexane"
                + "|nitrogen|carbon_dioxide") ? "0" : v);
        stored.put("methane", "1");
        stored.put("usedFormula", "1");
        stored.put("calcType", "PRESSURE_DROP");
        onEdt(() -> p.setCalculationValues(stored));
        NaturalGasPanel gas = find(p, NaturalGasPanel.class, c -> true);
        // methane: R = 8314.5 / 16.04 J/kgK, about 0.678 kg/m³ at 15 °C and 1 atm
        assertEquals(8314.5 / 16.04, gas.gasConstant.getSIValue(), 0.5);
        assertEquals(0.678, gas.density.getSIValue(), 0.004);
        assertEquals(true, selected(p, "Isothermal compressible gas flow - Renouard equation"));
        calculate(p);
        assertEquals(gas.density.getSIValue(), si(p, "mass flow rate") / si(p, "volumetric flow rate at standard conditions"), 1e-3);
    }

    /** The Renouard model has no local losses, but the entered K stays for the other models. */
    @Test
    void enteredKOutlivesARenouardRun() {
        Renoar p = build(Renoar.class);
        click(p, "Isothermal compressible gas flow - Renouard equation");
        click(p, "Pressure Drop");
        set(p, "local resistance coefficient", 2);
        calculate(p);
        click(p, "Incompressible flow");
        calculate(p);
        assertEquals(2, si(p, "local resistance coefficient"), 0);
    }

    @Test
    void rejectsNonNumericAndEmptyInput() {
        Renoar p = build(Renoar.class);
        click(p, "Isothermal compressible gas flow");
        click(p, "Pressure Drop");
        assertRejected(p, "length", "abc");
        assertRejected(p, "diameter", "");
    }
}
