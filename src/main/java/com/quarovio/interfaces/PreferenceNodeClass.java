/*
 * Same single deletePreferences contract as NodeClass, as a separate interface.
 */
package com.quarovio.interfaces;

public interface PreferenceNodeClass {
    public void deletePreferences();
}
