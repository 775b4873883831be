package com.quarovio.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.quarovio.entities.Flange;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The flange table the 3D model tab reads at start-up. */
class FlangeXmlReaderTest {

    @Test
    void shippedFileHoldsEveryClassAndSizeWithAsmeB165Dimensions() {
        List<Flange> flanges = new AsmeB165FlangeXmlReader().readXML("flanges.xml");

        // every pressure class and size the flange panel offers is in the file
        for (Flange.Schedule schedule : Flange.Schedule.values()) {
            for (Flange.FlangeSize size : Flange.FlangeSize.values()) {
                assertNotNull(find(flanges, schedule, size), schedule + " " + size);
            }
        }
        // ASME B16.5 class 300 NPS 4: OD 10 in (255 mm), bolt circle 7 7/8 in (200 mm), 8 holes of 7/8 in
        Flange f = find(flanges, Flange.Schedule.ANSI300, Flange.FlangeSize.NPS100);
        assertEquals(255.0, f.getFlangeOD());
        assertEquals(200.0, f.getBoltCircleG(), 1e-9);
        assertEquals(22.2, f.getBoltHoleD(), 1e-9);
        assertEquals(8, f.getBoltNumber(), 1e-9);
        // plate OD inside the bolts: 200 - 22.2 - 2 mm clearance
        assertEquals(175, f.getRecomendedOrificeOD());
    }

    private static Flange find(List<Flange> flanges, Flange.Schedule schedule, Flange.FlangeSize size) {
        return flanges.stream().filter(f -> f.getPressureClass() == schedule && f.getNps() == size)
                .findFirst().orElse(null);
    }
}
