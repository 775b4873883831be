package com.quarovio.streamCalculations;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.quarovio.matter.RealGas;
import org.junit.jupiter.api.Test;

/** The chain a pipe calculator runs (Re, friction factor, Darcy drop) and the real-gas Z factor. */
class PipeFlowRulesTest {

    @Test
    void reynoldsFrictionAndDarcyDropOfAWaterPipe() {
        // water 20 °C, 0.1 m pipe, 2 m/s: Re = v d / nu
        float re = ReNumber.reynoldsFromVelocity(2f, 0.1f, 1.004e-6f);
        assertEquals(199203, re, 1);
        // mass flow route: Re = 4 G / (pi d mu) with G = rho v A
        double g = 998.2 * 2 * Math.PI * 0.01 / 4;
        assertEquals(4 * g / (Math.PI * 0.1 * 1.002e-3), ReNumber.reynoldsFromMassFlow((float) g, 0.1f, 1.002e-3f), 2);

        // Colebrook solved to convergence here; the calculator stops at 1 % change per step
        float f = FrictionCoefficient.frictionFactor(0.1f, re, 0.045e-3f);
        double colebrook = 0.02;
        for (int i = 0; i < 100; i++) {
            colebrook = Math.pow(-2 * Math.log10(0.045e-3 / (3.7065 * 0.1) + 2.5226 / (re * Math.sqrt(colebrook))), -2);
        }
        assertEquals(colebrook, f, colebrook * 0.01);
        assertEquals(64.0 / 1600, FrictionCoefficient.frictionFactor(0.1f, 1600f, 0.045e-3f), 1e-6);

        // Darcy: dp = f (L/d) rho v^2 / 2 (+ K), with Q = v A
        float q = (float) (2 * Math.PI * 0.01 / 4);
        double expected = (0.02 * 100 / 0.1 + 3) * 998.2 * 2 * 2 / 2;
        assertEquals(expected, PressureDrop.darcyPressureDrop(q, 0.1f, 100f, 998.2f, 0.02f, 3f), expected * 1e-5);
    }

    @Test
    void realGasCompressibilityOfMethane() {
        double p = 5e6, t = 300, pc = 4.599e6, tc = 190.56, r = 518.3;
        // Redlich–Kwong cubic in Z: Z^3 - Z^2 + (A - B - B^2) Z - A B = 0
        double a = 0.42748 * r * r * Math.pow(tc, 2.5) / pc * p / (r * r * Math.pow(t, 2.5));
        double b = 0.08664 * r * tc / pc * p / (r * t);
        assertEquals(largestRoot(1, -1, a - b - b * b, -a * b), RealGas.getZ_RedlichKwong(p, t, pc, tc, r), 1e-4);
        // van der Waals: Z^3 - (1 + B) Z^2 + A Z - A B = 0
        a = 27 * r * r * tc * tc / (64 * pc) * p / (r * r * t * t);
        b = r * tc / (8 * pc) * p / (r * t);
        assertEquals(largestRoot(1, -(1 + b), a, -a * b), RealGas.getZ_VanDerWaals(p, t, pc, tc, r), 1e-4);
        // Berthelot: Z = 1 + 9 pr / (128 Tr) (1 - 6 / Tr^2)
        double pr = p / pc, tr = t / tc;
        assertEquals(1 + 9 * pr / (128 * tr) * (1 - 6 / (tr * tr)), RealGas.getZ(p, t, pc, tc), 1e-9);
    }

    /** Largest real root of a cubic, by bisection on [0, 2] where the gas root lies. */
    private static double largestRoot(double c3, double c2, double c1, double c0) {
        double lo = 0.3, hi = 2;
        for (int i = 0; i < 200; i++) {
            double mid = (lo + hi) / 2;
            double v = ((c3 * mid + c2) * mid + c1) * mid + c0;
            if (v > 0) {
                hi = mid;
            } else {
                lo = mid;
            }
        }
        return lo;
    }
}
