/*
 * Works the LPG panel through PanelRig and checks its results against the formulas in the class
 * comment. The first test selects propane, enters SI inputs in heat-power mode, calculates, and
 * checks power, gas constant, normal flow and liquid velocity. It then switches to flow-rate mode
 * and checks the inverse. The other tests check that bad inputs are refused, and that the chosen
 * mode is stored and comes back when the panel is rebuilt.
 */
package com.quarovio.panels;

import static com.quarovio.panels.PanelRig.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * LPG, pure propane: P = w LHV with LHV = 46.35 MJ/kg, R = 8314.5 / 44.1 J/kgK, normal density
 * about 2.01 kg/m³ (0 °C, 1 atm); in heat-power and flow-rate mode.
 */
class LPGCalculationTest {

    private static final double LHV = 46.35e6;

    @Test
    void heatPowerThenFlowRateOfPropane() {
        LPG p = build(LPG.class);
        choose(p, "propane 100% - butane 0%");
        click(p, "Heat power");
        click(p, "w - weight flow rate");
        click(p, "D liq - diameter of liquid phase pipe");
        set(p, "weight flow rate", 0.01);
        set(p, "diameter of liquid phase pipe", 0.01);
        set(p, "pressure", 2e5);
        set(p, "temperature", 288);
        calculate(p);
        // P = 0.01 kg/s · 46.35e6 J/kg = 463 500 W, checked to 0.1 %.
        assertEquals(0.01 * LHV, si(p, "thermal power"), 0.01 * LHV * 1e-3);
        // 8314.5 / 44.1 ≈ 188.5 J/kgK.
        assertEquals(8314.5 / 44.1, si(p, "gas constant"), 0.5);
        // Normal volume flow is w divided by the normal density: 0.01 / 2.01 ≈ 0.004975 m³/s,
        // checked to 1 %.
        assertEquals(0.01 / 2.01, si(p, "gas normal flow rate"), 0.01 / 2.01 * 0.01);
        // v = 4 Q / (π D²), where D² = 0.01² = 1e-4.
        assertEquals(4 * si(p, "liquid volume flow rate") / (Math.PI * 1e-4), si(p, "liquid phase velocity"), 1e-5);
        assertTabs(p, "LPG", "thermal power");
        assertStoredAndRestored(p, "thermal power");

        // Thermal power now becomes the input, so the expected w is 1e6 / 46.35e6 ≈ 0.02157 kg/s.
        click(p, "Flow rate");
        set(p, "thermal power", 1e6);
        calculate(p);
        assertEquals(1e6 / LHV, si(p, "weight flow rate"), 1e6 / LHV * 1e-3);
    }

    @Test
    void rejectsNonNumericAndEmptyInput() {
        LPG p = build(LPG.class);
        click(p, "Heat power");
        click(p, "w - weight flow rate");
        assertRejected(p, "weight flow rate", "abc");
        assertRejected(p, "pressure", "");
        assertRejected(p, "temperature", "abc");
        // the temperature is shown in K: 0 K is no temperature a gas can have
        assertRejected(p, "temperature", "0");
    }

    @Test
    void flowRateModeIsShownSoAfterRestart() {
        LPG p = build(LPG.class);
        click(p, "Flow rate");
        set(p, "thermal power", 1e6);
        calculate(p);

        // Unlike build, reopen keeps the preferences, so the new panel loads what the first panel
        // stored.
        LPG again = reopen(LPG.class);
        assertTrue(selected(again, "Flow rate"));
        assertFalse(selected(again, "Heat power"));
        assertTrue(value(again, "thermal power").isToInput());
    }
}
