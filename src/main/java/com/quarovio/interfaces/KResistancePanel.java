package com.quarovio.interfaces;

import com.quarovio.entities.K_Resistance;

import java.util.List;

/**
 * This interface extends a panel that has a JTable of K resistance class with a
 * method to get the List of classes data
 */
public interface KResistancePanel {
    /**
     * Gives the resistance rows behind the panel's table as a list.
     */
    public List<K_Resistance> getAllResistances();
}
