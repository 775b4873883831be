package com.quarovio.controllers;

import com.quarovio.components.PFC_KFactorCounter;
import com.quarovio.entities.K_Resistance;
import com.quarovio.interfaces.K_FactorListener;
import com.quarovio.interfaces.K_TableListener;
import com.quarovio.tools.NumbersUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * All state except the staging maps and the name/k fields is static, so every instance shares one
 * resistance list, one running total and one set of listeners.
 */
public class K_FactorCounterController {
    //REFERENCES
    // List of all resistances - not only of the current type.
    private static List<K_Resistance> allResistances = new ArrayList<>();
    //List of all K-Factor listeners that listen to changes of fittings.
    private static List<K_FactorListener> kListeners = new ArrayList<>();
    //List of all K-Factor listeners that listen to changes on fitting list.
    private static List<K_TableListener> kTableListeners = new ArrayList<>();
    //List of all K-factor values for signle position in the fitting table
    private HashMap<K_Resistance.K_Type, Double> K_values = new HashMap<>();
    //List of all K-factor names for signle position in the fitting table
    private HashMap<K_Resistance.K_Type, String> K_names = new HashMap<>();

    //Total K-factor
    private static double totalK = 0;
    //Total number of entries in the K-factor table
    private static int totalNumber = 0;
    //Entry name (so from the list) in the K-factor table
    private String name;
    //Single K-factor of the entry in the table
    private double k;

    private static NumbersUtil nu = new NumbersUtil();

    /**
     * Must be set before add(K_Resistance) or remove() is called, since both call kfc.update.
     */
    private PFC_KFactorCounter kfc;
    
    public K_FactorCounterController() {
    }

    public void setPFC_KFactorCounter(PFC_KFactorCounter kfc) {
        this.kfc = kfc;
    }

    /**
     * Returns the live list, so adding or removing through it bypasses totalK, totalNumber and the
     * listeners.
     */
    public static List<K_Resistance> getAllResistances() {
        return allResistances;
    }

    /**
     * The method is used to add single K-factors one at the time.
     * A new resistance is added only if a value for this type has been put.
     * @param type - type of K-factor.
     */
    public void add(K_Resistance.K_Type type) {
        // Staged entries stay in the maps after use, so calling add again with the same type adds
        // the same name and value again.
        if(K_values.containsKey(type)) {
            double k = K_values.get(type);
            String name = K_names.get(type);
            K_Resistance k_resistance = new K_Resistance(name, k, type);
            allResistances.add(k_resistance);
            // The count always mirrors the list size rather than being incremented, so it cannot
            // drift from the list.
            setTotalNumber(allResistances.size());
            increaseTotalK(k_resistance);
            //Notify listeners about the change
            notifyListeners();
            notifyTableListeners();
        }

    }
    
    /**
     * Keeps the given maps themselves, so later put() calls on this instance write into the
     * caller's maps.
     */
    public void add(K_Resistance.K_Type type, HashMap<K_Resistance.K_Type, Double> K_values, HashMap<K_Resistance.K_Type, String> K_names) {
        this.K_values = K_values;
        this.K_names = K_names;
        
        add(type);
    }

    /**
     * Adds a copy of the resistance to the resistance list.
     * @param k_resistance
     */
    public void add(K_Resistance k_resistance) {
        // A new object is stored, so later changes to the argument do not alter the stored entry
        // or the total.
        K_Resistance kNew = new K_Resistance(k_resistance.getName(), k_resistance.getSingleK(), k_resistance.getType());
        increaseTotalK(kNew);
        allResistances.add(kNew);
        setTotalNumber(allResistances.size());
        // Unlike add(type), this refreshes the counter component and does not notify table
        // listeners.
        kfc.update(kNew.getType());
        //Notify listeners about the change
        notifyListeners();
    }
    
    /**
     * Removes resistance k_resistance from internal resistance list.
     * If there are more than one resistances that equal the resistance
     * object k_resistance, then only the first one will be removed.
     * @param k_resistance
     */
    public void remove(K_Resistance k_resistance) {
        // The total is reduced after the list is searched, using the stored entry's K value.
        K_Resistance k_remove = null;
        Iterator iterator = allResistances.iterator();
        K_Resistance k_existing;
        while(iterator.hasNext()) {
            k_existing = (K_Resistance)iterator.next();
            // Matching is by equals(), and the loop stops at the first match, so duplicates are
            // removed one per call.
            if(k_existing.equals(k_resistance)) {
               k_remove = k_existing;
               break;
            }
        }
        if(k_remove != null) {
            decreaseTotalK(k_remove);
            allResistances.remove(k_remove);
            setTotalNumber(allResistances.size());
            kfc.update(k_remove.getType());
            //Notify listeners about the change
            notifyListeners();
        }                  
    }

    public void removeAll(K_Resistance.K_Type type) {
        K_Resistance resistance;
        // Removal goes through the iterator so the list can shrink during iteration without a
        // ConcurrentModificationException.
        Iterator<K_Resistance> iterator = allResistances.iterator();
        while(iterator.hasNext()) {
            resistance = iterator.next();
            if(resistance.getType().equals(type)) {
                decreaseTotalK(resistance);
                iterator.remove();
            }
        }        
        setTotalNumber(allResistances.size());
        //Notify listeners about the change
        notifyListeners();
        notifyTableListeners();

    }
    /**
     * Returns total K for all resistances of type t.
     * @return 
     */
    public double getTotalK(K_Resistance.K_Type t) {
        double kValue = 0.0;
        for(K_Resistance k:allResistances) {
            // Types are compared through toString(); the result is rounded to 3 significant
            // figures, while the static getTotalK() uses 5.
            if(k.getType().toString().equals(t.toString())) {
                kValue += k.getSingleK();
            }
        }
        return nu.roundToSignificantFigures(kValue, 3);
    }
    /**
     * Returns total number for all resistances of type t.
     * @param t
     * @return 
     */
    public int getTotalNumber(K_Resistance.K_Type t) {
        int n = 0;
        for(K_Resistance k:allResistances) {
            if(k.getType().toString().equals(t.toString())) {
                n += 1;
            }
        }
        return n;
    }
    /**
     * Temporarily collects the K-factor value and name for type t.
     */
    public void put(K_Resistance.K_Type t, String name, double k) {
        K_values.put(t, k);
        K_names.put(t, name);
    }

    public void addListener(K_FactorListener kfl) {
        kListeners.add(kfl);
    }    
    public void addTableListener(K_TableListener listener) {
        kTableListeners.add(listener);
    } 
    
    public void removeListener(K_FactorListener kfl) {
        kListeners.remove(kfl);
    }

    public void removeTableListener(K_TableListener listener) {
        kTableListeners.remove(listener);
    } 
    private void notifyListeners() {
        // Listeners receive the rounded overall total, not the total for one type.
        kListeners.forEach((kfl) -> {
            kfl.K_FactorChanged(getTotalK());            
        });        
    }    
    private void notifyTableListeners() {
        kTableListeners.forEach((ktl) -> {
            // Table listeners receive the shared list itself.
            ktl.K_ListChanged(allResistances);
        });
    }
    
    private void increaseTotalK(K_Resistance k_resistance) {
        setTotalK(totalK + k_resistance.getSingleK());
    }
    private void decreaseTotalK(K_Resistance k_resistance) {
        setTotalK(totalK - k_resistance.getSingleK());        
    }
    /**
     * Returns total K-factor in the current K-factor table.
     * @return 
     */
    public static double getTotalK() {
        return nu.roundToSignificantFigures(totalK, 5);
    }

    private static void setTotalK(double totalK) {
        K_FactorCounterController.totalK = totalK;
    }

    public static int getTotalNumber() {
        return totalNumber;
    }

    public static void setTotalNumber(int totalNumber) {
        K_FactorCounterController.totalNumber = totalNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getK() {
        return k;
    }

    public void setK(double k) {
        this.k = k;
    }
    
}
