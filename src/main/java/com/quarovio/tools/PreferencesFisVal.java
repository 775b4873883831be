package com.quarovio.tools;

import com.quarovio.components.PFC_Frame;
import com.quarovio.interfaces.PreferenceNodeClass;
import com.quarovio.matter.FisVal;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;

/**
 * Saves and restores FisVal values, selected unit indices and 'toInput' flags in one node per
 * calculator class. Each key starts with one of the prefixes below, so all three maps can share
 * the same node.
 */
public class PreferencesFisVal implements PreferenceNodeClass {
    
    /**
     * Holds the node used by the most recent save or load call. deletePreferences clears whatever
     * node this points to.
     */
    private Preferences preferences;
    
    // maps and their keys
    private Map<String, Float> mapFisVals = new LinkedHashMap<>();      // values maps
    private Map<String, Integer> mapUnits = new LinkedHashMap<>();      // units maps
    private Map<String, Boolean> mapIsToInput = new LinkedHashMap<>();  // 'toInput'-values map
    /**
     * Every prefix is eight characters, padded with underscores. A field named "Flow" is stored as
     * "FisVal__Flow", "Unit____Flow" and "Input___Flow".
     */
    public static final String KEY_FISVAL = "FisVal__"; // key for values map
    public static final String KEY_UNIT = "Unit____";   // key for units map
    public static final String KEY_INPUT = "Input___";  // key for 'toInput'-field values
    public static final String KEY_CALC = "CalcVal_";   // key for calculated value
    
    public PreferencesFisVal() {
        // Each new instance registers itself with the frame's preferences controller.
        PFC_Frame.preferencesController.addPreferenceNodeClass(this);
    }
    
    // returns the node from which preferences will be saved or loaded
    private Preferences getPreferences(Class node) {
        // The node path comes from the class's fully qualified name. Renaming or moving a
        // calculator class makes it start from an empty node.
        return Preferences.userRoot().node(node.getName());
    }
    
    // saves parameter to Preferences
    public void saveCalculationValue(String name, Boolean value, Class node) {
        preferences = getPreferences(node);
        preferences.putBoolean(KEY_CALC + name, value);
    }
    
    // saves parameter to Preferences
    public void saveCalculationValue(String name, String value, Class node) {
        preferences = getPreferences(node);
        preferences.put(KEY_CALC + name, value);
    }
    
    // saves parameter to Preferences
    public void saveCalculationValue(String name, Integer value, Class node) {
        preferences = getPreferences(node);
        preferences.putInt(KEY_CALC + name, value);
    }
    
    // loads parameter from Preferences
    public boolean loadCalculationValue(String name, Boolean value, Class node) {
        preferences = getPreferences(node);
        try {
            String[] allItems = preferences.keys();
            // An empty node means nothing was saved yet, so the caller's default is returned
            // unchanged.
            if (allItems.length == 0) {
                return value;
            }
            // The Boolean default is unboxed here and on return, so the caller must not pass null.
            value = preferences.getBoolean(KEY_CALC + name, value);
        } catch (BackingStoreException ex) {
            System.out.println("Problem with PreferencesFisVal: " + ex.toString());
        }
        return value;
    }
    
    // loads parameter from Preferences
    public String loadCalculationValue(String name, String value, Class node) {
        preferences = getPreferences(node);
        try {
            String[] allItems = preferences.keys();
            if (allItems.length == 0) {
                return value;
            }
            value = preferences.get(KEY_CALC + name, value);
        } catch (BackingStoreException ex) {
            System.out.println("Problem with PreferencesFisVal: " + ex.toString());
        }
        return value;
    }
    
    // loads parameter from Preferences
    public Integer loadCalculationValue(String name, Integer value, Class node) {
        preferences = getPreferences(node);
        try {
            String[] allItems = preferences.keys();
            if (allItems.length == 0) {
                return value;
            }
            // The Integer default is unboxed here, so the caller must not pass null.
            value = preferences.getInt(KEY_CALC + name, value);
        } catch (BackingStoreException ex) {
            System.out.println("Problem with PreferencesFisVal: " + ex.toString());
        }
        return value;
    }
    
    // set default values
    public void setDefaultValues(int TOTALNUMBEROFVALUES, FisVal[] fv, Float[] fvDefault, Integer[] unitsDefault) {
        for (int i = 0; i < TOTALNUMBEROFVALUES; i++) {
            int type = fv[i].getType();
            if (fvDefault[i] != null) {
                // Type 5 receives its default through the inputer's selected item, and types 1 to
                // 4 through setValue. Other types receive no value default.
                if (type == 5) {
                    fv[i].getInputer().setSelectedItem(String.valueOf(fvDefault[i]));
                } else if (type >= 1 && type <= 4) {
                    fv[i].setValue(String.valueOf(fvDefault[i]));
                }
            }
            if (type == 1 || type == 3 || type == 6) {
                int unitIndex = 0; // set value zero as default if no defaults were set
                if (unitsDefault[i] != null) {
                    unitIndex = unitsDefault[i];
                }
                // set corrected index number of default unit to the combo box
                int unitCount = fv[i].getInputer().getUnitList().getItemCount();
                // An out-of-range default index falls back to the first unit, so setSelectedIndex
                // is never given a bad index.
                if (unitIndex < 0 || unitIndex >= unitCount) {
                    unitIndex = 0;
                }

                // add selected unit into field
                if (unitCount > 0) {
                    // An empty unit list gets no selection at all, because even index 0 would be
                    // out of range.
                    fv[i].getInputer().getUnitList().setSelectedIndex(unitIndex);
                }

            }
        }
    }
    
    // save current settings as preferences
    public void savePreferences(int TOTALNUMBEROFVALUES, FisVal[] fv, Class node) {
        // The maps are reused across calls. Clearing them stops entries from another calculator
        // being written to this node.
        mapFisVals.clear();
        mapUnits.clear();
        mapIsToInput.clear();
        for (int i = 0; i < TOTALNUMBEROFVALUES; i++) {
            // get info type of current FisVal item
            int type = fv[i].getType();

            //create float type value maps
            // only float type fields supported
            if (type == 1
                    || type == 2
                    || type == 3
                    || type == 4
                    || type == 5) {
                
                // add input value into field
                String value = fv[i].getStringValue();
                if (value != null) {
                    value = value.trim();
                }
                // Blank, "-" and "null" texts are not written. Any value stored earlier for that
                // field is removed from the node.
                if (value != null && !value.isEmpty() && !value.equals("-") && !value.equalsIgnoreCase("null")) {
                    mapFisVals.put(fv[i].getName(), fv[i].getValue());
                } else {
                    getPreferences(node).remove(KEY_FISVAL + fv[i].getName());
                }

            }

            // create map of selected unit number
            if (type == 1
                    || type == 3
                    || type == 6) {
                int unitIndex = fv[i].getInputer().getUnitList().getSelectedIndex();
                // An index of -1 means no unit is selected, and it is not saved.
                if (unitIndex >= 0) {
                    mapUnits.put(fv[i].getName(), unitIndex);
                }
            }

            // map fields with given "toInput" property
            mapIsToInput.put(fv[i].getName(), fv[i].isToInput());
        }

        // save maps:
        saveFisValValues(mapFisVals, node);
        saveFisValUnits(mapUnits, node);
        saveFisValInput(mapIsToInput, node);
    }
    
    // load current settings as preferences
    public boolean loadPreferences(int TOTALNUMBEROFVALUES, FisVal[] fv, Class node) {
        mapFisVals.clear();
        mapUnits.clear();
        mapIsToInput.clear();
        
        //load preferences:
        boolean bFisVal = loadFisValValues(mapFisVals, node);
        boolean bUnit = loadFisValUnits(mapUnits, node);
        boolean bIsToInput = loadFisValInput(mapIsToInput, node);

        // put units into boxes if units map was loaded:
        if (bUnit) {
            for (Map.Entry<String, Integer> item : mapUnits.entrySet()) {
                for (int i = 0; i < TOTALNUMBEROFVALUES; i++) {
                    String key = KEY_UNIT + fv[i].getName();
                    if (key.equals(item.getKey())) {
                        int type = fv[i].getType();
                        if (type == 1
                                || type == 3
                                || type == 6) {
                            // set prefered index number with saved value to the combo box
                            int unitIndex = item.getValue();
                            // number of units available in the combo box
                            int unitCount = fv[i].getInputer().getUnitList().getItemCount();

                            // add selected unit:
                            if (unitCount > 0) {
                                // A stored index beyond the current unit list, for example after
                                // units were removed, falls back to 0.
                                if (unitIndex < 0 || unitIndex >= unitCount) {
                                    unitIndex = 0;
                                }
                                fv[i].getInputer().getUnitList().setSelectedIndex(unitIndex);
                            }
                        }
                        // Only the first field with a matching name is updated. Field names are
                        // expected to be unique.
                        break;
                    }
                }
            }
        }

        // put values into boxes if value map was loaded:
        if (bFisVal) {
            for (Map.Entry<String, Float> item : mapFisVals.entrySet()) {
                for (int i = 0; i < TOTALNUMBEROFVALUES; i++) {
                    String key = KEY_FISVAL + fv[i].getName();
                    if (key.equals(item.getKey())) {
                        // get info type of current FisVal item
                        int type = fv[i].getType();
                        // The loaded float is written back through String.valueOf, so a saved 2
                        // comes back as "2.0".
                        if (type == 5) {
                            // set combo value
                            fv[i].getInputer().setSelectedItem(String.valueOf(item.getValue()));

                        } else if (type >= 1 && type <= 4) {
                            // set input value
                            fv[i].setValue(String.valueOf(item.getValue()));
                        }
                        break;
                    }
                }
            }
        }

        // set 'toInput'-value if input value map was loaded:
        if (bIsToInput) {
            for (Map.Entry<String, Boolean> item : mapIsToInput.entrySet()) {
                for (int i = 0; i < TOTALNUMBEROFVALUES; i++) {
                    String key = KEY_INPUT + fv[i].getName();
                    if (key.equals(item.getKey())) {
                        // get info type of current FisVal item
                        int type = fv[i].getType();
                        // Flags saved for types 5 and 6 are loaded but not applied.
                        if (type >= 1 && type <= 4) {
                            // set input value
                            fv[i].setIsToInput(item.getValue());
                        }
                        break;
                    }
                }
            }
        }

        // returns true if at least one preference map was loaded
        return bFisVal || bUnit || bIsToInput;
    }

    // changes a Map of Floats to Preferences
    private void saveFisValValues(Map<String, Float> list, Class node) {
        // get the base node
        preferences = getPreferences(node);

        for (Map.Entry<String, Float> item : list.entrySet()) {
            // add map values into Preferences
            preferences.putFloat(KEY_FISVAL + item.getKey(), item.getValue());
        }
    }

    // changes a Map of Integers to Preferences
    private void saveFisValUnits(Map<String, Integer> list, Class node) {
        // get the base node
        preferences = getPreferences(node);

        for (Map.Entry<String, Integer> item : list.entrySet()) {
            // add map values into Preferences
            preferences.putInt(KEY_UNIT + item.getKey(), item.getValue());
        }
    }

    // changes a Map of Booleans to Preferences
    private void saveFisValInput(Map<String, Boolean> list, Class node) {
        // get the base node
        preferences = getPreferences(node);

        for (Map.Entry<String, Boolean> item : list.entrySet()) {
            // add map values into Preferences
            preferences.putBoolean(KEY_INPUT + item.getKey(), item.getValue());
        }
    }

    // returns a Map of Floats from Preferences
    private boolean loadFisValValues(Map<String, Float> list, Class node) {
        // get the base node
        preferences = getPreferences(node);

        try {
            String[] allItems = preferences.keys();
            if (allItems.length == 0) {
                return false;
            }
            for (String key : allItems) {
                // getFloat returns 0 for keys whose text is not a float, such as stored booleans.
                // Those keys never match a value key.
                Float value = preferences.getFloat(key, 0);
                list.put(key, value);
            }
            return true;
        } catch (BackingStoreException ex) {
            System.out.println("Problem with PreferencesFisVal: " + ex.toString());
        }
        return false;
    }

    // returns a Map of Integers from Preferences
    private boolean loadFisValUnits(Map<String, Integer> list, Class node) {
        // get the base node
        preferences = getPreferences(node);

        try {
            String[] allItems = preferences.keys();
            if (allItems.length == 0) {
                return false;
            }
            for (String key : allItems) {
                Integer value = preferences.getInt(key, 0);
                list.put(key, value);
            }
            return true;
        } catch (BackingStoreException ex) {
            System.out.println("Problem with PreferencesFisVal: " + ex.toString());
        }
        return false;
    }

    // returns a Map of Booleans from Preferences
    private boolean loadFisValInput(Map<String, Boolean> list, Class node) {
        // get the base node
        preferences = getPreferences(node);

        try {
            String[] allItems = preferences.keys();
            if (allItems.length == 0) {
                return false;
            }
            for (String key : allItems) {
                // A key whose text is not a boolean reads as true. Only keys with the Input prefix
                // are used afterwards.
                Boolean value = preferences.getBoolean(key, true);
                list.put(key, value);
            }
            return true;
        } catch (BackingStoreException ex) {
            System.out.println("Problem with PreferencesFisVal: " + ex.toString());
        }
        return false;
    }
    
    // Deletes values of the last used node:
    @Override
    public void deletePreferences() {
        try {
            // This needs an earlier save or load call, which sets the node. Only that last node is
            // cleared.
            preferences.clear();
        } catch (BackingStoreException ex) {
            System.out.println("Error when trying to delete preferences: " + ex.toString());
        }
    }
    
    public boolean clearPreferences(Class node) {
        Preferences prefs = getPreferences(node);
        try {
            prefs.clear();
            // flush writes the cleared node to the backing store right away, so a restart does not
            // bring the old values back.
            prefs.flush();
            PFCLogger.info("Calculator preferences cleared: " + node.getName());
            return true;
        } catch (BackingStoreException ex) {
            PFCLogger.error("Unable to clear calculator preferences: " + node.getName() + " | " + ex.toString());
            return false;
        }
    }

    /**
     * Returns true only if the user chooses Yes and clearing succeeds. No, or closing the dialog,
     * leaves the settings untouched.
     */
    public boolean showPreferencesRecoveryDialog(Class node) {
        int result = javax.swing.JOptionPane.showConfirmDialog(
                null,
                "<html>The calculator could not load the saved settings.<br><br>"
                + "The saved settings may be incompatible with this version.<br>"
                + "Would you like to reset the settings for this calculator<br>"
                + "and continue with the default values?</html>",
                "Calculator Settings Problem",
                javax.swing.JOptionPane.YES_NO_OPTION,
                javax.swing.JOptionPane.WARNING_MESSAGE
        );
        if (result == javax.swing.JOptionPane.YES_OPTION) {
            return clearPreferences(node);
        }
        return false;
    }
    
}
