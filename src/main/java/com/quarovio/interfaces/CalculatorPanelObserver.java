package com.quarovio.interfaces;

/**
 * Interface to be implemented in order to be notified if the state of fluid is
 * changed
 */
public interface CalculatorPanelObserver {
    /**
     * Called with the new gas or non-gas state whenever the fluid state changes.
     */
    public void updateIsGas(boolean condition);
}
