/*
 * Checks that UnitsXML.findUnitCoeffBySymbol gives each symbol in the listed AllUnits arrays the
 * same coefficient, within a relative 1e-6. It also checks a few coefficients against their SI
 * definitions.
 */
package com.quarovio.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.quarovio.tools.AllUnits;
import com.quarovio.tools.Unit;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

class UnitsXmlCoefficientsTest {

    /** Start-up converts the fluid tables with units.xml, later unit changes with AllUnits. */
    @Test
    void unitsFileAgreesWithAllUnitsForEveryUnitTheSelectorOffers() {
        String[] ml = {"m", "l"};
        List<Unit[]> offered = List.of(AllUnits.getDensity(ml, 2), AllUnits.getDynVisc(new String[] {"xl"}, 1),
                AllUnits.getSpecHeat(ml, 2), AllUnits.getMolarMass(new String[] {"m"}, 1),
                AllUnits.getPressure(new String[] {"xs", "s", "m", "l", "xl"}, 5),
                AllUnits.getHeatingValueMass(ml, 2), AllUnits.getHeatingValueVolume(ml, 2));
        UnitsXML file = UnitsXML.getInstance();
        for (Unit[] units : offered) {
            for (Unit u : units) {
                // The tolerance scales with the coefficient, and the symbol is the failure
                // message, so a mismatch names its unit.
                assertEquals(u.coeff, file.findUnitCoeffBySymbol(u.symbol), u.coeff * 1e-6, u.symbol);
            }
        }
        // 1 reyn = 1 lbf·s/in² = 6894.76 Pa·s; 1 kgf·s/m² = 9.80665 Pa·s
        assertEquals(6894.76, file.findUnitCoeffBySymbol("reyns"), 0.01);
        assertEquals(9.80665, file.findUnitCoeffBySymbol("kgs/m²"), 1e-5);
    }

    @Test
    void footPoundForceHeatingValuesAreAFootPoundOverAPoundOrACubicMetre() {
        // 1 ft·lbf = 1.3558179 J; 1 lbm = 0.45359237 kg
        Unit perPound = Arrays.stream(AllUnits.getHeatingValueMass(new String[] {"m"}, 1))
                .filter(u -> "lbf ft/lbm".equals(u.symbol)).findFirst().orElseThrow();
        Unit perCubicMetre = Arrays.stream(AllUnits.getHeatingValueVolume(new String[] {"m"}, 1))
                .filter(u -> "lbf ft/m³".equals(u.symbol)).findFirst().orElseThrow();
        // 1.3558179 ÷ 0.45359237 ≈ 2.98907 J/kg per lbf ft/lbm; over a cubic metre the coefficient
        // is the foot-pound alone.
        assertEquals(1.3558179 / 0.45359237, perPound.coeff, 1e-4);
        assertEquals(1.3558179, perCubicMetre.coeff, 1e-4);
    }

    /**
     * 0.3048³ = 0.028316846592 m³, so 1 lbm/ft³ ≈ 16.0185 kg/m³.
     */
    @Test
    void poundPerCubicFootIsItsMassOverItsVolume() {
        // 0.45359237 kg / 0.3048³ m³
        assertEquals(0.45359237 / Math.pow(0.3048, 3), UnitsXML.getInstance().findUnitCoeffBySymbol("lbm/ft³"), 1e-4);
    }
}
