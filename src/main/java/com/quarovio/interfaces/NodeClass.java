/*
 * Declares a single no-argument operation, deletePreferences, for implementers.
 */
package com.quarovio.interfaces;

public interface NodeClass {
    public abstract void deletePreferences();
}
