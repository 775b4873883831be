/*
 * Runs the PipeWallThickness panel through its three modes on one set of inputs: minimum wall,
 * then with allowances, then actual stress, then the check of a given wall.
 */
package com.quarovio.panels;

import static com.quarovio.panels.PanelRig.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

/**
 * Pipe wall thickness by hoop stress t = pD/(2·S·E·F·T), with corrosion allowance and mill
 * tolerance; the actual stress from a given t; and the check of a given t against SMYS.
 */
class PipeWallThicknessCalculationTest {

    @Test
    void minimumWallActualStressAndCheck() {
        PipeWallThickness p = build(PipeWallThickness.class);
        set(p, "internal pressure", 10e6);
        set(p, "outer pipe diameter", 0.2191);
        set(p, "specified minimum yield stress", 359e6);
        set(p, "design factor", 0.72);
        calculate(p);
        // t = 10e6 · 0.2191 / (2 · 359e6 · 0.72) ≈ 0.004238 m.
        double t = 10e6 * 0.2191 / (2 * 359e6 * 0.72);
        assertEquals(t, si(p, "minimum pipe wall thickness"), t * 1e-3);
        assertEquals(0.2191 - 2 * t, si(p, "inner pipe diameter"), 1e-5);
        assertTabs(p, "Barlow", "minimum pipe wall thickness");
        assertStoredAndRestored(p, "minimum pipe wall thickness");

        click(p, "Corrosion and mill tolerance allowance");
        set(p, "corrosion allowance", 0.001);
        set(p, "mill tolerance allowance in percent", 12.5);
        calculate(p);
        // Mill tolerance adds 12.5 % of t and the corrosion allowance adds 1 mm: ≈ 0.005768 m.
        assertEquals(t * 1.125 + 0.001, si(p, "minimum pipe wall thickness"), t * 1e-3);

        click(p, "Calculate actual stress");
        set(p, "minimum pipe wall thickness", 0.008);
        calculate(p);
        // The usable wall is 0.008 · 0.875 − 0.001 = 0.006 m, so stress ≈ 2.191e6 / 0.00864 ≈
        // 2.536e8 Pa. It is shown in the yield stress field.
        double stress = 10e6 * 0.2191 / (2 * (0.008 * 0.875 - 0.001) * 0.72);
        assertEquals(stress, si(p, "specified minimum yield stress"), stress * 1e-3);

        click(p, "Check actual wall thickness");
        set(p, "specified minimum yield stress", 359e6);
        calculate(p);
        JLabel info = find(p, JLabel.class, l -> String.valueOf(l.getText()).contains("wall thickness is"));
        // 0.008 m exceeds the ≈ 0.005768 m needed at SMYS 359e6, so the wall is reported correct.
        assertTrue(info.getText().contains("is correct"));
    }
}
