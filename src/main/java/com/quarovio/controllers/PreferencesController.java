package com.quarovio.controllers;

import com.quarovio.interfaces.PreferenceNodeClass;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the classes that own preference nodes so all of them can be cleared in one call.
 */
public class PreferencesController {
    private List<PreferenceNodeClass> nodeClasses = new ArrayList<>();

    public void addPreferenceNodeClass(PreferenceNodeClass someClass) {
        nodeClasses.add(someClass);
    }
    public void removePreferenceNodeClass(PreferenceNodeClass someClass) {
        nodeClasses.remove(someClass);
    }    
    public void deleteAllPreferences() { //delete all preferences stored insiede multiple control classes.
        // Called in registration order; OpenSaveController registers itself in its constructor.
        for(PreferenceNodeClass someClass: nodeClasses) {
            someClass.deletePreferences();
        }        
    }
    public void deletePreferences(PreferenceNodeClass someClass) { //delete only preferences attached to one control class object.
        someClass.deletePreferences();
    } 
}
