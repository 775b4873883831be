/*
 * Checks PumpController's curve fitting and its editing of working points. Three exact points must
 * give back the quadratic through them. Editing a point before any speed change must update the
 * variable curve's first point directly.
 */
package com.quarovio.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.quarovio.entities.PumpCurve;
import com.quarovio.entities.WorkingPoint;
import java.util.List;
import org.junit.jupiter.api.Test;

class PumpCurveFitTest {

    @Test
    void threePointsGiveTheCurveThroughThem() {
        // H = 100 + 0.5 Q - 0.02 Q^2 at Q = 0, 10, 20
        List<WorkingPoint> points = List.of(new WorkingPoint(100, 0), new WorkingPoint(103, 10), new WorkingPoint(102, 20));
        // WorkingPoint takes head, then flow. At Q = 10 the curve gives 100 + 5 − 2 = 103, and at
        // Q = 20 it gives 100 + 10 − 8 = 102.
        PumpCurve curve = new PumpCurve(points);
        // The fit is written into the curve passed in, which the assertions read afterwards.
        new PumpController().setCharacteristics(points, curve);
        assertEquals(100, curve.getA(), 1e-6);
        assertEquals(0.5, curve.getB(), 1e-6);
        assertEquals(-0.02, curve.getC(), 1e-8);
    }

    @Test
    void editBeforeAnySpeedChangeKeepsTheVariableCurve() {
        PumpController controller = new PumpController();
        // Column 1 holds the head and column 0 the flow, both edits on row 0, and no speed has
        // been set yet.
        controller.editWorkingPoint("160", 0, 1);
        controller.editWorkingPoint("5", 0, 0);
        WorkingPoint edited = controller.getPcVariable().getWp().get(0);
        assertEquals(160, edited.getHead(), 1e-9);
        assertEquals(5, edited.getFlow(), 1e-9);
    }
}
