/*
 * Checks how Mixture derives molar mass, gas constant, heat value and critical pressure from
 * component shares, plus one Methane viscosity value. Each mixture test pairs a component list
 * with a share array by index and wraps the list in a Mixture. It then calls getStandardDensity
 * before reading any derived property, because that call sets the mass shares. Expected values are
 * rebuilt by hand from tabulated molar masses, molar heats and critical data. Tolerances are loose
 * enough to absorb small differences between tables.
 */
package com.quarovio.matter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import org.junit.jupiter.api.Test;

class MixtureRulesTest {

    @Test
    void mixtureGasConstantFitsItsMolarMass() {
        List<MixtureComponent> parts = List.of(new MixtureComponent(MixtureComponent.METHANE),
                new MixtureComponent(MixtureComponent.NITROGEN), new MixtureComponent(MixtureComponent.HYDROGEN));
        double[] molarShares = {0.6, 0.3, 0.1};
        // The loop bound must match the length of both the list and the array, since the two are
        // paired by index position.
        for (int i = 0; i < 3; i++) {
            parts.get(i).m = molarShares[i];
        }
        Mixture gas = new Mixture(parts);
        gas.getStandardDensity(); // sets the mass shares
        // Expected molar mass: 0.6·16.04 + 0.3·28.01 + 0.1·2.016 = 9.624 + 8.403 + 0.2016 ≈ 18.23
        // kg/kmol.
        assertEquals(0.6 * 16.04 + 0.3 * 28.01 + 0.1 * 2.016, gas.getMolarMass(), 0.05);
        // R = 8314.46 / M, about 456 J/(kg·K) for M ≈ 18.23, checked to within 1 %.
        assertEquals(8314.46 / gas.getMolarMass(), gas.getGasConstant(), 8314.46 / gas.getMolarMass() * 0.01);
    }

    @Test
    void lowerHeatValueIsTheNetMolarHeatOverTheMolarMass() {
        List<MixtureComponent> parts = List.of(new MixtureComponent(MixtureComponent.METHANE),
                new MixtureComponent(MixtureComponent.ETHAN), new MixtureComponent(MixtureComponent.PENTANE),
                new MixtureComponent(MixtureComponent.HYDROGEN));
        double[] molarShares = {0.7, 0.1, 0.1, 0.1};
        for (int i = 0; i < 4; i++) {
            parts.get(i).m = molarShares[i];
        }
        Mixture gas = new Mixture(parts);
        gas.getStandardDensity(); // sets the mass shares
        // ISO 6976 net molar heats, kJ/mol: CH4 802.69, C2H6 1428.84, n-C5H12 3272.0, H2 241.72
        double net = (0.7 * 802.69 + 0.1 * 1428.84 + 0.1 * 3272.0 + 0.1 * 241.72) * 1e3
                / (0.7 * 16.043e-3 + 0.1 * 30.069e-3 + 0.1 * 72.149e-3 + 0.1 * 2.016e-3);
        // Numerator 1056.14 kJ/mol over 21.65e-3 kg/mol gives about 48.8 MJ/kg, so the 0.5 %
        // tolerance is roughly 0.24 MJ/kg.
        assertEquals(net, gas.getLowerHeatValue(), net * 0.005);
    }

    @Test
    void hexaneMixtureHasTheCriticalPressureOfHexane() {
        MixtureComponent hexane = new MixtureComponent(MixtureComponent.HEXANE);
        hexane.m = 1.0;
        Mixture gas = new Mixture(List.of(hexane));
        gas.getStandardDensity(); // sets the mass shares
        // n-hexane: pc = 3.025 MPa
        assertEquals(3.025e6, gas.getCriticalPressure(), 0.03e6);
    }

    @Test
    void methaneKinematicViscosityIsInSquareMetresPerSecond() {
        // about 1.7e-5 m²/s at 20 °C and 1 atm
        assertEquals(1.7e-5, Methane.getKinematicViscosity(293.15), 0.2e-5);
    }
}
