/*
 * Drives the air pressure-drop panel through PanelRig: inputs are set by label, calculate runs the
 * panel, and results are compared with values rebuilt from the equation in the class comment. The
 * first test then switches modes on the same panel, so the drop it just computed feeds the
 * flow-rate and diameter solves. The second test restores a stored gauge-pressure setting and
 * checks the displayed text of both end pressures.
 */
package com.quarovio.panels;

import static com.quarovio.panels.PanelRig.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

/**
 * Air pressure drop: isothermal compressible pipe flow p1² − p2² = (fL/D + 2 ln(p1/p2))·RT·(w/A)²,
 * Colebrook friction, in its three modes.
 */
class AirPressureDropCalculationTest {

    @Test
    void isothermalDropThenFlowAndDiameterBack() {
        AirPressureDrop p = build(AirPressureDrop.class);
        set(p, "volumetric flow rate at normal conditions", 500 / 3600.0);
        set(p, "length", 100);
        set(p, "diameter", 0.05);
        set(p, "pipe roughness", 2e-5);
        set(p, "local resistance coefficient", 0);
        set(p, "pressure on the pipe start", 6e5);
        set(p, "temperature", 293);
        calculate(p);

        // Mass flow is the normal volumetric flow times air density at normal conditions, 1.293
        // kg/m³: 0.1389 · 1.293 ≈ 0.1796 kg/s.
        double w = 500 / 3600.0 * 1.293;
        double flux = w / (Math.PI * 0.05 * 0.05 / 4);
        double mu = 1.716e-5 * Math.pow(293 / 273.15, 1.5) * (273.15 + 110.4) / (293 + 110.4); // Sutherland
        double f = colebrook(flux * 0.05 / mu, 2e-5, 0.05);
        double p2 = 6e5;
        // The log term depends on p2 itself, so p2 is found by repeated substitution, starting
        // from p2 = p1 where the log is 0.
        for (int i = 0; i < 20; i++) {
            p2 = Math.sqrt(6e5 * 6e5 - (f * 100 / 0.05 + 2 * Math.log(6e5 / p2)) * 287 * 293 * flux * flux);
        }
        assertEquals(6e5 - p2, si(p, "pressure drop"), (6e5 - p2) * 0.02);
        assertEquals(w, si(p, "mass flow rate"), w * 1e-4);
        assertTabs(p, "Isothermal", "pressure drop");
        assertStoredAndRestored(p, "pressure drop");

        // The drop is kept so the check after the Diameter solve can show that mode leaves it
        // unchanged while recovering D = 0.05 m.
        double dp = si(p, "pressure drop");
        click(p, "Flow rate");
        calculate(p);
        assertEquals(w, si(p, "mass flow rate"), w * 0.01);
        click(p, "Diameter");
        calculate(p);
        assertEquals(0.05, si(p, "diameter"), 0.05 * 0.01);
        assertEquals(dp, si(p, "pressure drop"), dp * 1e-4);
    }

    @Test
    void openedGaugeLevelHoldsForBothPressures() {
        AirPressureDrop p = build(AirPressureDrop.class);
        HashMap<String, String> stored = new HashMap<>();
        stored.put("calcType", "PRESSURE_DROP");
        stored.put("pressure_level", "1");
        onEdt(() -> p.setCalculationValues(stored));
        set(p, "pressure on the pipe start", 6e5);
        calculate(p);
        // p1 and p2 are shown as gauge pressures, in bar
        double shown1 = Double.parseDouble(text(p, "pressure on the pipe start"));
        // The gauge display subtracts one standard atmosphere and converts to bar: (600000 −
        // 101325) / 1e5 = 4.98675.
        assertEquals((6e5 - 101325) / 1e5, shown1, 1e-4);
        // Both ends are shown on the same gauge level, so the end pressure text must equal the
        // start text minus the drop text.
        assertEquals(shown1 - Double.parseDouble(text(p, "pressure drop")), Double.parseDouble(text(p, "pressure on the pipe end")), 1e-3);
    }
}
