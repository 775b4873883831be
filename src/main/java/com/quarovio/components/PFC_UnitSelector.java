/*
 * Builds, once per application run, a dialog panel with one labelled combo box per unit type and
 * keeps each chosen unit in Java Preferences. Each row lists the units that the matching AllUnits
 * method returns and preselects the symbol stored for that type. Picking an entry stores its
 * coefficient, passes type, symbol and coefficient to every registered UnitSelectorInterface, and
 * then saves the symbol. The singleton also registers with PFC_Frame.preferencesController, which
 * can later call deletePreferences to wipe the stored symbols.
 */
package com.quarovio.components;

import com.quarovio.interfaces.PreferenceNodeClass;
import com.quarovio.interfaces.UnitSelectorInterface;
import com.quarovio.tools.AllUnits;
import com.quarovio.tools.Unit;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

@SuppressWarnings("unchecked")
public class PFC_UnitSelector implements PreferenceNodeClass{

    /**
     * Receivers of every selection change. The list is still empty while the constructor builds
     * the rows, so the initial broadcasts made there reach no one; receivers added later only hear
     * about later changes.
     */
    private List<UnitSelectorInterface> tableModels = new ArrayList<>();    
    private static final int strut = 10;
    /**
     * In-memory symbol per unit type. It is updated on every change and on every non-empty load,
     * and it is the fallback when the store has nothing for a type.
     */
    private Map<UnitType, String> selectedUnitMap = new HashMap<>();
    /**
     * Reassigned to this class's node on every load and save. The constructor's loads always set
     * it, so deletePreferences never sees it unassigned.
     */
    private Preferences preferences;
    JPanel panel = new JPanel();
    JOptionPane paneSelect = new JOptionPane();
    /**
     * Coefficient of the most recently chosen unit of any type, not one value per type.
     */
    private double coeff;
    /**
     * Scratch array that each getUnits call overwrites.
     */
    Unit[] units = null;
    private static PFC_UnitSelector unitSelector;
    
    public enum UnitType {DENSITY, VISCOSITY, SPEC_HEAT, MOLAR_MASS, GAS_CONSTANT, TEMPERATURE, HEAT_RATIO, PRESSURE,
        LHV_MASS_UNIT, LHV_VOLUME_UNIT};
    
    /**
     * Rows are added in a fixed order with 10-pixel struts between them; HEAT_RATIO gets no row.
     */
    private PFC_UnitSelector(){ 

        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(createUnitSelectorPanel("Density \u03c1: ", UnitType.DENSITY));
        panel.add(Box.createVerticalStrut(strut));
        panel.add(createUnitSelectorPanel("Viscocity \u03bc: ", UnitType.VISCOSITY));
        panel.add(Box.createVerticalStrut(strut));
        panel.add(createUnitSelectorPanel("Specific heat C, Cp, Cv: ", UnitType.SPEC_HEAT));
        panel.add(Box.createVerticalStrut(strut));       
        panel.add(createUnitSelectorPanel("Pressure p: ", UnitType.PRESSURE));
        panel.add(Box.createVerticalStrut(strut));
        panel.add(createUnitSelectorPanel("Temperature T: ", UnitType.TEMPERATURE));
        panel.add(Box.createVerticalStrut(strut));
        panel.add(createUnitSelectorPanel("Molar mass M: ", UnitType.MOLAR_MASS));
        panel.add(Box.createVerticalStrut(strut));
        panel.add(createUnitSelectorPanel("Gas constant R: ", UnitType.GAS_CONSTANT));
        panel.add(Box.createVerticalStrut(strut));
        panel.add(createUnitSelectorPanel("Lower heat value mass LHV_M; ", UnitType.LHV_MASS_UNIT));
        panel.add(Box.createVerticalStrut(strut));
        panel.add(createUnitSelectorPanel("Lower heat value volume LHV_V; ", UnitType.LHV_VOLUME_UNIT));
        panel.add(Box.createVerticalStrut(strut));
        PFC_Frame.preferencesController.addPreferenceNodeClass(this);        
    }

    /**
     * The constructor runs only on the first call, so every caller shares the same panel, combo
     * boxes and receiver list.
     */
    public static PFC_UnitSelector getUnitSelectorInstance(){
        
        if (unitSelector == null){

            unitSelector = new PFC_UnitSelector();
        }
        return unitSelector;
    }
    
    protected void showDialog(){
        
        // The panel is built once but may be shown many times, so the current look and feel is
        // reapplied before each display.
        SwingUtilities.updateComponentTreeUI(this.panel);
        this.panel.revalidate();
        this.panel.repaint();

        JOptionPane.showMessageDialog(null, this.panel, "Select units", JOptionPane.INFORMATION_MESSAGE, null);            
    }
        
    private JPanel createUnitSelectorPanel(String name, final UnitType unitName){

        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        JLabel lblName = new JLabel(name);
        JComboBox chlUnits = new JComboBox(getUnits(unitName));
        // getItemAt(-1) yields null when nothing is selected; unitChanged ignores that case.
        chlUnits.addActionListener(e -> unitChanged((Unit) chlUnits.getItemAt(chlUnits.getSelectedIndex()), unitName));
        Unit unit = getUnit(unitName);
        chlUnits.setSelectedItem(unit);
        if(unit != null)
           updateUnitSelection(unit.symbol, unitName, unit.coeff);
        panel.add(lblName);
        panel.add(chlUnits);
        panel.setAlignmentX(Component.LEFT_ALIGNMENT);
        return panel;
    }

    /**
     * Order matters: coeff is set first because the broadcast reads it back through getCoeff, and
     * the symbol is saved only after the receivers have been notified.
     */
    private void unitChanged(Unit unit, UnitType unitName){
        
        if(unit == null)
            return;
            
        setCoeff(unit.coeff);
        updateUnitSelection(unit.symbol, unitName, getCoeff());
        setPreferences(unitName, unit);

    }

    /**
     * Returns null when no symbol is stored or known for the type, or when the stored symbol
     * matches none of the listed units, e.g. a symbol saved from a list that no longer contains
     * it.
     */
    private Unit getUnit(UnitType unitName){
        
        String unitSymbol = getPreferences(unitName);
        Unit[] units = getUnits(unitName);
        
        for(Unit u : units){
            
            if(u.symbol.equals(unitSymbol))
                return u;
        }
        
        return null;
    }
    
    /**
     * Each case passes a string array and its length to an AllUnits method and keeps the result in
     * the shared units field. HEAT_RATIO has no case, so for it the method returns whatever units
     * last held, which is null if nothing has been built yet.
     */
    private Unit[] getUnits(UnitType unitName){

        switch(unitName){
            
            case DENSITY:
                String[] s = {"m", "l"};
                units = AllUnits.getDensity(s, s.length);
                break;
            
            case VISCOSITY:
                String[] s1 = {"xl"};
                units =  AllUnits.getDynVisc(s1, s1.length);
                break;
            
            case SPEC_HEAT:
                String[] s2 = {"m", "l"};
                units = AllUnits.getSpecHeat(s2, s2.length);
                break;      
            
            case GAS_CONSTANT:
                String[] s3 = {"m", "l"};
                units = AllUnits.getSpecHeat(s3, s3.length);
                break;
                
            case MOLAR_MASS:
                String[] s4 = {"m"};
                units = AllUnits.getMolarMass(s4, s4.length);
                break;
                
            case PRESSURE:
                String[] s5 = {"xs", "s", "m", "l", "xl"};
                units =  AllUnits.getPressure(s5, s5.length);
                break;
                
            case TEMPERATURE:
                String[] s6 = {"m"};
                units = AllUnits.getTemperature(s6, s6.length);
                break;

            case LHV_MASS_UNIT:
                String[] s7 = {"m", "l"};
                units = AllUnits.getHeatingValueMass(s7, s7.length);
                break;

            case LHV_VOLUME_UNIT:
                String[] s8 = {"m", "l"};
                units = AllUnits.getHeatingValueVolume(s8, s8.length);
                break;
        }   
        
        return units;
    }
    
    double getCoeff() {
        return coeff;
    }
    
    void setCoeff(double coeff) {
        this.coeff = coeff;
    }
    
    public void addUnitSelector(UnitSelectorInterface tableModel) {
        tableModels.add(tableModel);
    }

    public void removeUnitSelector(UnitSelectorInterface tableModel) {
        tableModels.remove(tableModel);
    }

    /**
     * Notifies receivers synchronously, in the order they were added.
     */
    private void updateUnitSelection(String symbol, UnitType unitType, double unitCoeff) {
        
        for (UnitSelectorInterface u : tableModels) {
            
            u.unitSelected(unitType, symbol, unitCoeff);
        }
    }
    
    /**
     * The node path under the user root is the fully qualified class name.
     */
    private Preferences getPreferences(Class node){
        
        return Preferences.userRoot().node(node.getName());
    }
    
    private void setPreferences(UnitType unitName, Unit unit){
       
       selectedUnitMap.put(unitName, unit.symbol);
       savePreferences(unitName.toString(), unit.symbol);
    }
    
    /**
     * An empty string means nothing is stored. For example, with no stored DENSITY key and no
     * earlier choice, this returns null; after a choice made in this session, it returns the map
     * entry.
     */
    private String getPreferences(UnitType unitName){
       
        String unitSymbol = loadPreferences(unitName.toString(), "");
        
        if(!unitSymbol.equals("")){

            selectedUnitMap.put(unitName, unitSymbol);
        }
        
        return selectedUnitMap.get(unitName);
    }
    
    private void savePreferences(String name, String value){
    
        preferences = getPreferences(this.getClass());        
        preferences.put(name, value);
    }
    
    /**
     * Returns the given default when the node has no keys at all or when the backing store fails.
     * Otherwise it returns the stored value, or the default if this key is absent.
     */
    private String loadPreferences(String name, String value){
    
        preferences = getPreferences(this.getClass());
        
        try{            
           
           String[] allItems = preferences.keys();
           
           if(allItems.length == 0)
               return value;
           
            value = preferences.get(name, value);
            
        } catch (BackingStoreException ex){
            
            System.out.println("Problem with PFC_UnitSelector preferences: " + ex.toString());
        }      

        return value;
    }
    
    @Override
    public void deletePreferences(){
    
        try{            
            
            preferences.clear();
            
        } catch (BackingStoreException ex){
            
            System.out.println("Error when trying to delete preferences: " + ex.toString());
        }        
    }    
}
