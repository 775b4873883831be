/*
 * Supplies unit symbols for column headers: a default for each PFC_UnitSelector.UnitType,
 * overridden by any value the user saved under the preferences node named after PFC_UnitSelector.
 * getInstance creates a single instance, whose constructor fills the default map and registers the
 * object with the frame's preferences controller. loadPreferences must run before
 * deletePreferences, because loadPreferences is what sets the node that deletePreferences clears.
 */
package com.quarovio.entities;

import com.quarovio.components.PFC_Frame;
import com.quarovio.components.PFC_UnitSelector;
import com.quarovio.interfaces.PreferenceNodeClass;

import java.util.HashMap;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class LoadPreferences implements PreferenceNodeClass {

    private Preferences preferences;
    /**
     * Created lazily by getInstance and reused afterwards.
     */
    private static LoadPreferences loadPreferences;
    
    // Default units for properties
    public static final String DENSITY_UNIT = "kg/m³";
    public static final String VISCOSITY_UNIT = "cP";
    public static final String SPEC_HEAT_UNIT = "J/kgK";
    public static final String MOLAR_MASS_UNIT = "g/mol";
    public static final String GAS_CONSTANT_UNIT = "J/kgK";
    public static final String TEMPERATURE_UNIT = "°C";
    public static final String PRESSURE_UNIT = "bar";
    public static final String LHV_MASS_UNIT = "kJ/kg";
    public static final String LHV_VOLUME_UNIT = "kJ/m³";
    
    /**
     * Raw map from unit type to default symbol; its values are Strings, cast back in
     * getColumnNamesWithUnit.
     */
    public HashMap uMap = new HashMap();

    private LoadPreferences() {
        // The map is filled before registration, so it is complete by the time the controller
        // holds this instance.
        createUnitsMap();
        PFC_Frame.preferencesController.addPreferenceNodeClass(this);
    }

    private void createUnitsMap() {
        uMap.put(PFC_UnitSelector.UnitType.DENSITY, DENSITY_UNIT);
        uMap.put(PFC_UnitSelector.UnitType.VISCOSITY, VISCOSITY_UNIT);
        uMap.put(PFC_UnitSelector.UnitType.MOLAR_MASS, MOLAR_MASS_UNIT);
        uMap.put(PFC_UnitSelector.UnitType.SPEC_HEAT, SPEC_HEAT_UNIT);
        uMap.put(PFC_UnitSelector.UnitType.GAS_CONSTANT, GAS_CONSTANT_UNIT);
        uMap.put(PFC_UnitSelector.UnitType.TEMPERATURE, TEMPERATURE_UNIT);
        uMap.put(PFC_UnitSelector.UnitType.PRESSURE, PRESSURE_UNIT);
        uMap.put(PFC_UnitSelector.UnitType.LHV_MASS_UNIT, LHV_MASS_UNIT);
        uMap.put(PFC_UnitSelector.UnitType.LHV_VOLUME_UNIT, LHV_VOLUME_UNIT);
    }

    public static LoadPreferences getInstance() {
        if (loadPreferences == null) {
            loadPreferences = new LoadPreferences();
        }
        return loadPreferences;
    }

    /**
     * Reopens the node on every call. An empty node returns the default at once; otherwise get
     * returns the stored value, or the default when the key is absent. If keys() fails, the
     * message is printed and the default is returned, since value is only reassigned after that
     * call.
     */
    protected String loadPreferences(String key, String value) {
        preferences = Preferences.userRoot().node(PFC_UnitSelector.class.getName());
        try {
            String[] allItems = preferences.keys();
            if (allItems.length == 0) {
                return value;
            } else {
                value = preferences.get(key, value);
            }
        } catch (BackingStoreException ex) {
            System.out.println("Problem with PFC_UnitSelector preferences: " + ex.toString());
        }
        return value;
    }

    public String getColumnNamesWithUnit(String colName, PFC_UnitSelector.UnitType type) {
        String symbol;
        // Uses the type's toString as the key: with nothing saved, ("Density", DENSITY) gives
        // "Density [kg/m³]".
        symbol = loadPreferences(type.toString(), (String) uMap.get(type));
        String columnName = colName + " [" + symbol + "]";
        return columnName;
    }

    @Override
    public void deletePreferences() {
        try {
            // Removes every key from the node last set by loadPreferences, after which lookups
            // fall back to the defaults.
            preferences.clear();
        } catch (BackingStoreException ex) {
            System.out.println("Error when trying to delete preferences: " + ex.toString());
        }
    }

}
