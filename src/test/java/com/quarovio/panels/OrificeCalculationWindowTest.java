/*
 * Builds the Orifice calculator directly and drives its FisVal list through the fixed indexes
 * below. It sets the mode the way opening a saved calculation does, then compares results with ISO
 * 5167 worked out independently in the test. The gas test finds C and q_m by fixed-point
 * iteration. The diameter test finds β by bisection, then reloads the stored calculation. The
 * inch-tap test needs a display: an AWT listener reads the modal warning and presses OK.
 * Preferences are cleared before each test, so every Orifice starts from defaults.
 */
package com.quarovio.panels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarovio.components.UiStyle;
import com.quarovio.matter.FisVal;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The Orifice calculator as PFC_Frame builds it (a display is needed for its tables), against ISO 5167 worked independently here:
 * Reader-Harris/Gallagher C (ISO 5167-2), the orifice expansibility ε = 1 − (0.41 + 0.35β⁴)Δp/(κp1)
 * the calculator applies to orifice plates, and q_m = C/√(1−β⁴)·ε·π/4·d²·√(2Δpρ1).
 */
class OrificeCalculationWindowTest {

    // fv indexes of Orifice
    private static final int D1 = 0, D2 = 1, P1 = 2, P2 = 3, DP = 4, NI = 5, MI = 6, TC = 7, RO = 8, RC = 9,
            KA = 10, QA = 11, GC = 12, V1 = 13, V2 = 14, RE = 15, CC = 16, EC = 17, PL = 18, KC = 19, QS = 20;

    @BeforeAll
    static void style() {
        // Runs once before any Orifice is built, as PanelRig.reopen does before each panel.
        UiStyle.init(UiStyle.UI_SMALL);
    }

    /** Each test starts from the calculator's defaults, so no stored value can raise a dialog. */
    @BeforeEach
    void defaults() throws BackingStoreException {
        Preferences.userRoot().node(Orifice.class.getName()).clear();
    }

    @Test
    void flowRateOfGasWithDAndDOver2Taps() {
        Orifice orifice = new Orifice();
        List<FisVal> fv = orifice.getAllFisVals();
        // the Image tab shows the stored D and d before any calculation
        OrificeCanvas canvas = find(orifice, OrificeCanvas.class, c -> true);
        // After the clear, these are the default D and d in mm.
        assertEquals("200 100", canvas.d1Text + " " + canvas.d2Text);
        // Gas, flow-rate mode, tap type 1 (D and D/2 taps), with ISO limits on.
        open(orifice, true, "FLOW_RATE", 1, true);
        set(fv, D1, 0.2); set(fv, D2, 0.12); set(fv, P1, 500000); set(fv, P2, 480000);
        set(fv, TC, 293); set(fv, RC, 287); fv.get(KA).setValue("1.4"); set(fv, NI, 3.0e-6);
        orifice.startCalculation(false);

        // ρ1 = 5e5 / (287 · 293) ≈ 5.946 kg/m³ and β = 0.12 / 0.2 = 0.6. μ is the dynamic
        // viscosity ν · ρ, which the Reynolds number needs because it is taken from mass flow.
        double rho = 500000 / (287.0 * 293), beta = 0.6, dp = 20000, mu = 3.0e-6 * rho;
        // ε = 1 − (0.41 + 0.35 · 0.1296) · 20000 / 700000 ≈ 0.98699.
        double eps = 1 - (0.41 + 0.35 * Math.pow(beta, 4)) * dp / (1.4 * 500000);
        double qm = 1, c = 0.6;
        // C depends on Re, and Re on q_m, so both are iterated from q_m = 1. Fifty rounds are
        // enough for them to settle.
        for (int i = 0; i < 50; i++) {
            // L1 = 1 and L'2 = 0.47 are the relative tap distances for D and D/2 taps.
            c = rhg(beta, 4 * qm / (Math.PI * 0.2 * mu), 1, 0.47);
            qm = c / Math.sqrt(1 - Math.pow(beta, 4)) * eps * Math.PI / 4 * 0.12 * 0.12 * Math.sqrt(2 * dp * rho);
        }
        // s = √(1 − β⁴(1 − C²)) is shared by the pressure loss and loss coefficient formulas
        // below.
        double q = qm / rho, s = Math.sqrt(1 - Math.pow(beta, 4) * (1 - c * c));
        assertClose(c, fv.get(CC).getValue());
        assertClose(eps, fv.get(EC).getValue());
        assertClose(q, fv.get(QA).getSIValue());
        // This turns q at p1 and 293 K into standard conditions, 101325 Pa and 288.15 K, using the
        // ideal-gas law.
        assertClose(q * 500000 / 101325 * 288.15 / 293, fv.get(QS).getSIValue());
        assertClose(qm, fv.get(GC).getSIValue());
        // The pipe area is π/4 · 0.2² = π/4 · 0.04.
        assertClose(q / (Math.PI / 4 * 0.04), fv.get(V1).getSIValue());
        assertClose(4 * qm / (Math.PI * 0.2 * mu), fv.get(RE).getValue());
        assertClose((s - c * beta * beta) / (s + c * beta * beta) * dp, fv.get(PL).getSIValue());
        assertClose(Math.pow(s / (c * beta * beta) - 1, 2), fv.get(KC).getValue());
        // and draws the plate for the calculated D, d (mm) and D and D/2 taps
        assertEquals("200 120 2", canvas.d1 + " " + canvas.d2 + " " + canvas.type);
    }

    /** Diameter mode from w, ISO limits off, then the saved calculation reloads with w as its input. */
    @Test
    void diameterOfLiquidFromMassFlowWithInchTaps() {
        Orifice orifice = new Orifice();
        List<FisVal> fv = orifice.getAllFisVals();
        // Liquid, diameter mode, tap type 2, with ISO limits off.
        open(orifice, false, "DIAMETER", 2, false);
        find(orifice, JRadioButton.class, b -> b.getText().endsWith("weight flow rate")).doClick();
        set(fv, D1, 0.1); set(fv, D2, 0.05); set(fv, P1, 300000); set(fv, P2, 250000);
        set(fv, RO, 998); set(fv, NI, 1.0e-6); set(fv, GC, 20);
        orifice.startCalculation(false);

        // μ = 998 · 1e-6 Pa·s, Re = 4 · 20 / (π · 0.1 · μ) ≈ 255 000, and both inch taps give L =
        // 0.0254 / 0.1 = 0.254.
        double mu = 998e-6, re = 4 * 20 / (Math.PI * 0.1 * mu), l = 0.0254 / 0.1;
        // From w = C/√(1−β⁴) · π/4 · β²D² · √(2Δpρ), the unknown part C β²/√(1−β⁴) must equal w /
        // (π/4 · D² · √(2Δpρ)), with D² = 0.01 and Δp = 50000.
        double target = 20 / (Math.PI / 4 * 0.01 * Math.sqrt(2 * 50000 * 998));
        double lo = 0.2, hi = 0.75;
        // Bisection over β in [0.2, 0.75]. The left side grows with β, so a smaller value moves lo
        // up. Sixty halvings leave an interval far below the 1e-4 check.
        for (int i = 0; i < 60; i++) {
            double b = (lo + hi) / 2;
            if (rhg(b, re, l, l) * b * b / Math.sqrt(1 - Math.pow(b, 4)) < target) {
                lo = b;
            } else {
                hi = b;
            }
        }
        // d = β · D.
        assertClose(lo * 0.1, fv.get(D2).getSIValue());
        assertClose(20 / 998.0, fv.get(QA).getSIValue());
        assertClose(re, fv.get(RE).getValue());
        // ε is not used for a liquid and is shown as "-".
        assertEquals("-", fv.get(EC).getStringValue());

        // A new Orifice reads what the first one stored. Preferences are cleared only before each
        // test, not within it.
        Orifice reloaded = new Orifice();
        List<FisVal> again = reloaded.getAllFisVals();
        assertTrue(again.get(GC).isToInput());
        assertFalse(again.get(QA).isToInput());
        reloaded.startCalculation(false);
        assertClose(lo * 0.1, again.get(D2).getSIValue());
    }

    /** With 1" taps ISO 5167-2 also asks Re_D ≥ 170 β² D, D in mm: a warning, and no flow written. */
    @Test
    void inchTapsRefuseReBelow170BetaSquaredD() {
        Orifice orifice = new Orifice();
        List<FisVal> fv = orifice.getAllFisVals();
        // Liquid, flow-rate mode, tap type 2, with ISO limits on.
        open(orifice, false, "FLOW_RATE", 2, true);
        set(fv, D1, 0.5); set(fv, D2, 0.3); set(fv, P1, 200000); set(fv, P2, 199000);
        set(fv, RO, 1000); set(fv, NI, 1.0e-5);
        // The shown flow before calculating. After the refused calculation it must be unchanged.
        String q = fv.get(QA).getStringValue();
        List<String> warnings = new CopyOnWriteArrayList<>();
        // The listener sees each window that opens. For a dialog it records the JOptionPane
        // message and presses OK, which lets the modal dialog return so startCalculation can
        // finish.
        AWTEventListener ok = e -> {
            if (e.getID() == WindowEvent.WINDOW_OPENED && e.getSource() instanceof JDialog) {
                JDialog dialog = (JDialog) e.getSource();
                warnings.add(String.valueOf(find(dialog, JOptionPane.class, o -> true).getMessage()));
                SwingUtilities.invokeLater(find(dialog, JButton.class, b -> "OK".equals(b.getText()))::doClick);
            }
        };
        Toolkit.getDefaultToolkit().addAWTEventListener(ok, AWTEvent.WINDOW_EVENT_MASK);
        try {
            // Run preemptively, so a dialog that is never closed fails the test after 30 s instead
            // of hanging it.
            assertTimeoutPreemptively(Duration.ofSeconds(30), () -> orifice.startCalculation(false));
        } finally {
            // Removed in finally so the listener cannot act on windows of later tests.
            Toolkit.getDefaultToolkit().removeAWTEventListener(ok);
        }
        // Re_D ≈ 16 000 (C ≈ 0.6), above 5000 but below 170 · 0.6² · 500 = 30 600
        assertEquals(1, warnings.size(), String.valueOf(warnings));
        // Takes the number after "bigger than" in the warning, with or without a decimal part.
        Matcher limit = Pattern.compile("bigger than (\\d+(\\.\\d+)?)").matcher(warnings.get(0));
        assertTrue(limit.find(), warnings.get(0));
        // 170 · 0.6² · 500 = 30 600, allowing 1 for rounding in the message.
        assertEquals(170 * 0.36 * 500, Double.parseDouble(limit.group(1)), 1, warnings.get(0));
        assertEquals(q, fv.get(QA).getStringValue());
    }

    /** Reader-Harris/Gallagher, ISO 5167-2 eq. (4), D ≥ 71.12 mm. */
    private static double rhg(double beta, double re, double l1, double l2) {
        // a = (19000 β / Re)^0.8 and M'2 = 2 L'2 / (1 − β) are the ISO terms reused in the sum
        // below.
        double a = Math.pow(19000 * beta / re, 0.8), m2 = 2 * l2 / (1 - beta), b4 = Math.pow(beta, 4);
        return 0.5961 + 0.0261 * beta * beta - 0.216 * b4 * b4 + 0.000521 * Math.pow(1e6 * beta / re, 0.7)
                + (0.0188 + 0.0063 * a) * Math.pow(beta, 3.5) * Math.pow(1e6 / re, 0.3)
                + (0.043 + 0.080 * Math.exp(-10 * l1) - 0.123 * Math.exp(-7 * l1)) * (1 - 0.11 * a) * b4 / (1 - b4)
                - 0.031 * (m2 - 0.8 * Math.pow(m2, 1.1)) * Math.pow(beta, 1.3);
    }

    /** As opening a saved calculation does. */
    private static void open(Orifice orifice, boolean gas, String calcType, int taps, boolean iso) {
        // Keys and values are strings, as in a saved calculation. "type" is the tap type and
        // "pressure_level" is fixed at "0".
        HashMap<String, String> values = new HashMap<>();
        values.put("isGas", String.valueOf(gas));
        values.put("ISO", String.valueOf(iso));
        values.put("type", String.valueOf(taps));
        values.put("calcType", calcType);
        values.put("pressure_level", "0");
        orifice.setCalculationValues(values);
    }

    private static void set(List<FisVal> fv, int i, double si) {
        fv.get(i).setValueFromSI(String.valueOf(si));
    }

    /** Outputs are shown to 5 significant figures. */
    private static void assertClose(double expected, double actual) {
        // The tolerance is relative: 1e-4 of the expected value.
        assertEquals(expected, actual, Math.abs(expected) * 1e-4);
    }

    /**
     * Depth-first over the component tree. It returns the first match in component order, or null,
     * which differs from PanelRig.find.
     */
    private static <T extends Component> T find(Container root, Class<T> type, Predicate<T> match) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && match.test(type.cast(c))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
