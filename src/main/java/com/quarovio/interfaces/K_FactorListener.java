package com.quarovio.interfaces;

/**
 * This interface is used to describe the actions that have to be performed if
 * the K factor of local resistances is changed
 */
public interface K_FactorListener {
    /**
     * Receives the new K factor value after local resistances change.
     */
    public void K_FactorChanged(double K_Factor);
}
