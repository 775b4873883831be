package com.quarovio.interfaces;

/**
 * Interface is used in the unitSelector (PFC_UnitSelector) to notify the input
 * field about the selected pressure level
 *
 */
public interface PressureSelectorObserver {
    /**
     * The int is the index of the pressure level chosen in the unit selector.
     */
    public void notifyObserver(int selection);
}
