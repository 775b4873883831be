/*
 * Called from FisVal.unitChanged with the old and new SI coefficients.
 */
package com.quarovio.interfaces;

import com.quarovio.matter.FisVal;

public interface UnitObserver {
    public void updateUnit(FisVal param, float unit_old, float unit_new);
}
