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
        for (int i = 0; i < 3; i++) {
            parts.get(i).m = molarShares[i];
        }
        Mixture gas = new Mixture(parts);
        gas.getStandardDensity(); // sets the mass shares
        assertEquals(0.6 * 16.04 + 0.3 * 28.01 + 0.1 * 2.016, gas.getMolarMass(), 0.05);
        assertEquals(8314.46 / gas.getMolarMass(), gas.getGasConstant(), 8314.46 / gas.getMolarMass() * 0.01);
    }

    @Test
    void methaneKinematicViscosityIsInSquareMetresPerSecond() {
        // about 1.7e-5 m²/s at 20 °C and 1 atm
        assertEquals(1.7e-5, Methane.getKinematicViscosity(293.15), 0.2e-5);
    }
}
