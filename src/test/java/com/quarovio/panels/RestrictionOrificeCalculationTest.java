package com.quarovio.panels;

import static com.quarovio.panels.PanelRig.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Restriction orifice (Ward-Smith) for air: a small bore (β → 0) chokes at the ideal-nozzle
 * flow w = Cd·A·p1·√(κ/(RT))·(2/(κ+1))^((κ+1)/(2(κ−1))); the bore diameter back from that flow.
 */
class RestrictionOrificeCalculationTest {

    @Test
    void chokedFlowOfAirThenBoreBack() {
        RestrictionOrifice p = build(RestrictionOrifice.class);
        set(p, "Pipe internal diameter", 0.08);
        set(p, "Bore diameter", 0.006);
        set(p, "Plate thickness", 0.01);
        set(p, "Upstream pressure", 5e5);
        set(p, "Downstream pressure", 1e5);
        set(p, "Temperature", 288);
        calculate(p);

        // the gas constant is air's by default
        assertEquals(5e5 / (287 * 288), si(p, "Density"), 1e-3);
        double w = 0.838 * Math.PI * 0.006 * 0.006 / 4 * 5e5 * Math.sqrt(1.4 / (287 * 288)) * Math.pow(2 / 2.4, 2.4 / 0.8);
        assertEquals(w, si(p, "Mass flow rate"), w * 0.003);
        assertEquals(Math.pow(2 / 2.4, 3.5), si(p, "Critical pressure ratio"), 1e-3);
        assertEquals(0.075, si(p, "Diameter ratio"), 1e-6);
        assertEquals(0.01 / 0.006, si(p, "Plate thickness ratio"), 1e-4);
        assertTabs(p, "Ward-Smith", "Plate thickness ratio");
        assertStoredAndRestored(p, "Mass flow rate");

        click(p, "Bore diameter");
        set(p, "Bore diameter", 0.004);
        calculate(p);
        assertEquals(0.006, si(p, "Bore diameter"), 0.006 * 0.002);
        assertEquals(0.01 / 0.006, si(p, "Plate thickness ratio"), 0.01 / 0.006 * 0.002);
    }

    /** The bore field's old value (t/d = 0.25, below δ = 0.3) must not stop the sizing. */
    @Test
    void boreSizedWhateverTheOldBoreField() {
        RestrictionOrifice p = build(RestrictionOrifice.class);
        set(p, "Pipe internal diameter", 0.08);
        set(p, "Bore diameter", 0.006);
        set(p, "Plate thickness", 0.005);
        set(p, "Upstream pressure", 5e5);
        set(p, "Downstream pressure", 1e5);
        set(p, "Temperature", 288);
        calculate(p);

        click(p, "Bore diameter");
        set(p, "Bore diameter", 0.02);
        calculate(p);
        assertEquals(0.006, si(p, "Bore diameter"), 0.006 * 0.002);
    }
}
