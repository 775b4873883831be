package com.quarovio.tools;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/*
PreferencesChanger class.
Class changes the location of an element in preferences.
 */
public class PreferencesChanger {

    /**
     * Starts as the user root node until setOldPreference points elsewhere. Keys are moved out of
     * this node into prefsNew.
     */
    private Preferences prefsOld = Preferences.userRoot(); // old location of settings
    private Preferences prefsNew; // new location of settings

    public PreferencesChanger(Preferences prefsNew) {
        this.prefsNew = prefsNew;
    }

    // change location of String values
    public void changeStringPreferencesLocation(String key) {
        String[] allItems;
        try {
            // Reading the key list can fail in the backing store. In that case nothing is moved
            // and no error is reported.
            allItems = prefsOld.keys();
        } catch (BackingStoreException ex) {
            return;
        }
        if (allItems.length == 0) {
            return;
        }
        for (String k : allItems) {
            if (k.equals(key)) {
                // The value is read before it is removed, so it is not lost. The "" default
                // applies only if the key disappeared after keys() was called.
                String value = prefsOld.get(key, "");
                prefsOld.remove(key);
                prefsNew.put(key, value);
            }
        }
        // check if the old variable still exists:
        String value = prefsOld.get(key, "");
        if (value != "") {
            prefsOld.remove(key);
            prefsNew.put(key, value);
        }
    }

    // change location of Integer values
    public void changeIntegerPreferencesLocation(String key) {
        String[] allItems;
        try {
            allItems = prefsOld.keys();
        } catch (BackingStoreException ex) {
            return;
        }
        if (allItems.length == 0) {
            return;
        }
        for (String k : allItems) {
            if (k.equals(key)) {
                // getInt returns 0 when the stored text is not a valid integer, so such a value
                // moves as 0.
                Integer value = prefsOld.getInt(key, 0);
                prefsOld.remove(key);
                prefsNew.putInt(key, value);
            }
        }
    }

    // change location of Boolean values
    public void changeBooleanPreferencesLocation(String key) {
        String[] allItems;
        try {
            allItems = prefsOld.keys();
        } catch (BackingStoreException ex) {
            return;
        }
        if (allItems.length == 0) {
            return;
        }
        for (String k : allItems) {
            if (k.equals(key)) {
                // getBoolean returns false for any text other than "true" or "false" (in any
                // case), so such a value moves as false.
                Boolean value = prefsOld.getBoolean(key, false);
                prefsOld.remove(key);
                prefsNew.putBoolean(key, value);
            }
        }
    }

    // set old preferences node
    public void setOldPreference(Preferences prefs) {
        prefsOld = prefs;
    }

    // set new preferences node
    public void setNewPreference(Preferences prefsNew) {
        this.prefsNew = prefsNew;
    }
}
