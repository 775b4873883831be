/*
 * Builds a Swing panel where the user picks a pipe material specification, manufacturing type,
 * grade, location class and temperature, and sees the matching SMYS in a chosen stress unit. Each
 * pick is matched to a constant of one of the private enums. Its text and factor or stress value
 * are copied into one shared Material object, saved under a per-class Preferences node, and passed
 * to registered PipeMaterialListener objects. The chosen specification decides which types and
 * grades the two dependent combo boxes offer. The GUI is built later on the event thread and
 * restores the saved picks, and listeners are told of changes only after that restore has
 * finished.
 */
package com.quarovio.components;

import com.quarovio.controllers.PreferencesController;
import com.quarovio.entities.Material;
import com.quarovio.interfaces.PipeMaterialListener;
import com.quarovio.tools.AllUnits;
import com.quarovio.tools.NumbersUtil;
import com.quarovio.tools.Unit;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * State changes start in the combo box action listeners, so the setters below run on the event
 * thread that fires those events.
 */
public class PFC_MaterialTable extends JPanel {

    /**
     * Listeners are kept in registration order; the list allows the same listener twice, and it is
     * then called once per entry.
     */
    private List<PipeMaterialListener> pipeMaterialListeners = new ArrayList<>();
    public static PreferencesController preferencesController = new PreferencesController();
    /**
     * This raw Class reference is declared above prefsNew because Java runs instance field
     * initializers top to bottom, and prefsNew reads it.
     */
    Class node = PFC_MaterialTable.class;
    /**
     * The node name is the lowercased fully qualified class name, e.g.
     * "com.quarovio.components.pfc_materialtable". Renaming or moving the class
     * changes the node and loses saved selections.
     */
    private final Preferences prefsNew = Preferences.userRoot().node(node.getName().toLowerCase());
    
    //the various location classes for derating purposes and temperature factors in different temp ranges <250°F , 300 F, 350 F, 400 F, 450 F> 
    private enum LocationClass {
        /**
         * Each constant pairs the text shown in the combo box with the factor that
         * setLocationClass copies into Material.setF_factor; that text is also the value saved
         * under "location", so changing it stops earlier saved choices from matching.
         */
        LOCATION_1_DIV_1("Location class 1 - division 1", 0.8),
        LOCATION_1_DIV_2("Location class 1 - division 2", 0.72),
        LOCATION_2("Location class 2", 0.6),
        LOCATION_3("Location class 3", 0.5),
        LOCATION_4("Location class 4", 0.4);

        private final String name;
        private final double factor;

        private LocationClass(String s, double f) {
            name = s;
            factor = f;
        }

        /**
         * This is a linear search over the display texts and returns null when no constant has
         * exactly this text.
         */
        public static LocationClass valueOfLabel(String label) {
            for (LocationClass e : values()) {
                if (e.name.equals(label)) {
                    return e;
                }
            }
            return null;
        }
    }

    /**
     * The order here is the order of the combo box entries and is written out by hand, so a new
     * constant must also be added here to appear.
     */
    private String[] getLocationClasses() {
        return new String[]{LocationClass.LOCATION_1_DIV_1.name, LocationClass.LOCATION_1_DIV_2.name, LocationClass.LOCATION_2.name, LocationClass.LOCATION_3.name, LocationClass.LOCATION_4.name};
    }

    private enum Temperature {
        /**
         * Each factor is copied into Material.setT_factor by setTemperature; for example, picking
         * "350 F" sets 0.933.
         */
        TEMPERATURE_1("250 F or less", 1.0),
        TEMPERATURE_2("300 F", 0.967),
        TEMPERATURE_3("350 F", 0.933),
        TEMPERATURE_4("400 F", 0.90),
        TEMPERATURE_5("450 F", 0.867);

        private final String name;
        private final double factor;

        private Temperature(String s, double f) {
            name = s;
            factor = f;
        }

        /**
         * This returns null when the text matches no constant, for example a label saved before
         * the text changed.
         */
        public static Temperature valueOfLabel(String label) {
            for (Temperature e : values()) {
                if (e.name.equals(label)) {
                    return e;
                }
            }
            return null;
        }
    }

    private String[] getTemperatures() {
        return new String[]{Temperature.TEMPERATURE_1.name, Temperature.TEMPERATURE_2.name, Temperature.TEMPERATURE_3.name, Temperature.TEMPERATURE_4.name, Temperature.TEMPERATURE_5.name};
    }

    //the various material specifications supported
    private enum Specification {
        /**
         * Specifications carry only a display text, saved under "spec"; getTypes and getGrades use
         * the constant to choose which lists the dependent combos show.
         */
        API_5L("API 5L"),
        ASTM_A_53("ASTM A 53"),
        ASTM_A_106("ASTM A 106"),
        ASTM_A_134("ASTM A 134"),
        ASTM_A_135("ASTM A 135"),
        ASTM_A_139("ASTM A 139"),
        ASTM_A_213("ASTM A 213"),
        ASTM_A_333("ASTM A 333"),
        ASTM_A_334("ASTM A 334"),
        ASTM_A_381("ASTM A 381"),
        ASTM_B_42("ASTM B 42"),
        ASTM_D_2513("ASTM D 2513");

        private final String name;

        private Specification(String s) {
            name = s;
        }

        public static Specification valueOfLabel(String label) {
            for (Specification e : values()) {
                if (e.name.equals(label)) {
                    return e;
                }
            }
            return null;
        }
    }

    /**
     * The entries are listed in declaration order, which sets the order of cmbSpecifications.
     */
    private String[] getSpecifications() {
        return new String[]{Specification.API_5L.name, Specification.ASTM_A_53.name, Specification.ASTM_A_106.name,
            Specification.ASTM_A_134.name, Specification.ASTM_A_135.name, Specification.ASTM_A_139.name,
            Specification.ASTM_A_213.name, Specification.ASTM_A_333.name, Specification.ASTM_A_334.name,
            Specification.ASTM_A_381.name, Specification.ASTM_B_42.name, Specification.ASTM_D_2513.name};
    }

    //the various types available
    private enum Type {
        /**
         * e_factor is copied into Material.setE_factor by setType; NOT_AVAILABLE, shown as "Not
         * applicable", is the only type offered for ASTM D 2513 and ASTM B 42.
         */
        BW("BW - furnace butt welded", 0.60),
        DSA("DSA - double submerged-arc welded", 1.0),
        EFW("EFW - electric fusion welded", 0.80),
        ERW("ERW- electric resistance welded", 1.0),
        FW("FW - flash welded", 1.0),
        S("S - seamless", 1.0),
        NOT_AVAILABLE("Not applicable", 1.0);

        private final String name;
        private final double e_factor;

        private Type(String s, double e) {
            name = s;
            e_factor = e;
        }

        public static Type valueOfLabel(String label) {
            for (Type e : values()) {
                if (e.name.equals(label)) {
                    return e;
                }
            }
            return null;
        }
    }

    //the various grades available
    private enum Grade {
        /**
         * smys is handed to setSMYS as a number in the unit at index 6 of cmbUnits and converted
         * from there. Labels must stay unique because every lookup goes by label, while values may
         * repeat; D and X46 both give 46000.
         */
        A25("A25", 25000),
        A("A", 30000),
        B("B", 35000),
        C("C", 40000),
        D("D", 46000),
        E("E", 52000),
        X42("X42", 42000),
        X46("X46", 46000),
        X52("X52", 52000),
        X56("X56", 56000),
        X60("X60", 60000),
        X65("X65", 65000),
        X70("X70", 70000),
        X80("X80", 80000),
        TP304("TP304", 30000),
        TP304L("TP304L", 25000),
        Y35("Y-35", 35000),
        Y42("Y-42", 42000),
        Y46("Y-46", 46000),
        Y48("Y-48", 48000),
        Y50("Y-50", 50000),
        Y52("Y-52", 52000),
        Y56("Y-56", 56000),
        Y60("Y-60", 60000),
        Y65("Y-65", 65000),
        TypeF("Type F", 25000),
        grade1("1", 30000),
        grade2("2", 35000),
        grade3("3", 35000),
        grade4("4", 35000),
        grade5("grade5", 35000),
        grade6("6", 35000),
        grade7("7", 35000),
        grade8("8", 75000),
        grade9("9", 46000),
        grade11("11", 35000),
        PB2110("PB 2110", 2000),
        PE2406("PE 2406", 1250),
        PE3408("PE 3408", 1600),
        PVC1120("PVC 1120", 4000),
        PVC1220("PVC 1220", 4000),
        PVC2110("PVC 2110", 2000),
        PVC2116("PVC 2116", 3150),
        SOFT_ANNEALED("O60", 9000),
        HARD_ANNEALED("O50", 9000),
        LIGHT_DRAWN("H55", 30000),
        HARD_DRAWN("H80", 40000);

        private final String name;
        private final int smys;

        private Grade(String s, int sm) {
            name = s;
            smys = sm;
        }

        public static Grade valueOfLabel(String label) {
            for (Grade e : values()) {
                if (e.name.equals(label)) {
                    return e;
                }
            }
            return null;
        }
    }

    //types and grades available for each material specification
    private final String[] API_5L_types = new String[]{
        Type.S.name, Type.DSA.name, Type.ERW.name, Type.BW.name
    };

    /**
     * These type arrays sit above cmbTypes because that field's initializer calls getTypes, and an
     * array declared below it would still be null at that point.
     */
    private final String[] ASTM_A_53_types = new String[]{
        Type.S.name, Type.ERW.name, Type.BW.name
    };

    private final String[] ASTM_A_106_types = new String[]{
        Type.S.name
    };

    private final String[] ASTM_A_134_types = new String[]{
        Type.EFW.name
    };

    private final String[] ASTM_A_135_types = new String[]{
        Type.ERW.name
    };

    private final String[] ASTM_A_139_types = new String[]{
        Type.EFW.name
    };

    private final String[] ASTM_A_213_types = new String[]{
        Type.S.name
    };

    private final String[] ASTM_A_333_types = new String[]{
        Type.S.name, Type.ERW.name
    };

    private final String[] ASTM_A_334_types = new String[]{
        Type.S.name, Type.ERW.name
    };

    private final String[] ASTM_A_381_types = new String[]{
        Type.DSA.name
    };

    private final String[] ASTM_D_2513_types = new String[]{
        Type.NOT_AVAILABLE.name
    };

    private final String[] ASTM_B_42_types = new String[]{
        Type.NOT_AVAILABLE.name
    };

    /**
     * The first grade in each array becomes the selection whenever setSpecification refills
     * cmbGrades, so its value is the SMYS shown right after a specification change.
     */
    private final String[] API_5L_grades = new String[]{
        Grade.A25.name, Grade.A.name, Grade.B.name, Grade.X42.name, Grade.X46.name, Grade.X52.name, Grade.X56.name, Grade.X60.name, Grade.X65.name, Grade.X70.name, Grade.X80.name
    };

    private final String[] ASTM_A_53_grades = new String[]{
        Grade.TypeF.name, Grade.A.name, Grade.B.name
    };

    private final String[] ASTM_A_106_grades = new String[]{
        Grade.A.name, Grade.B.name, Grade.C.name
    };

    private final String[] ASTM_A_135_grades = new String[]{
        Grade.A.name, Grade.B.name
    };

    private final String[] ASTM_A_139_grades = new String[]{
        Grade.A.name, Grade.B.name, Grade.C.name, Grade.D.name, Grade.E.name
    };

    private final String[] ASTM_A_213_grades = new String[]{
        Grade.TP304.name, Grade.TP304L.name
    };

    private final String[] ASTM_B_42_grades = new String[]{
        Grade.SOFT_ANNEALED.name, Grade.HARD_ANNEALED.name, Grade.HARD_DRAWN.name, Grade.LIGHT_DRAWN.name
    };

    private final String[] ASTM_A_333_grades = new String[]{
        Grade.grade1.name, Grade.grade2.name, Grade.grade3.name, Grade.grade4.name, Grade.grade6.name, Grade.grade7.name, Grade.grade8.name, Grade.grade9.name, Grade.grade11.name
    };

    private final String[] ASTM_A_334_grades = new String[]{
        Grade.grade1.name, Grade.grade2.name, Grade.grade3.name, Grade.grade4.name, Grade.grade6.name, Grade.grade7.name, Grade.grade8.name, Grade.grade9.name, Grade.grade11.name
    };

    private final String[] ASTM_A_381_grades = new String[]{
        Grade.Y35.name, Grade.Y42.name, Grade.Y46.name, Grade.Y48.name, Grade.Y50.name, Grade.Y52.name, Grade.Y56.name, Grade.Y60.name, Grade.Y65.name
    };

    private final String[] ASTM_D_2513_grades = new String[]{
        Grade.PB2110.name, Grade.PE2406.name, Grade.PE3408.name, Grade.PVC1120.name, Grade.PVC1220.name, Grade.PVC2110.name, Grade.PVC2116.name
    };

    /**
     * A switch over the enum picks the specification's grade array and hands back the field
     * itself, not a copy; a null argument makes the switch throw NullPointerException.
     */
    private String[] getGrades(Specification s) {
        switch (s) {
            case API_5L:
                return API_5L_grades;
            case ASTM_A_53:
                return ASTM_A_53_grades;
            case ASTM_A_106:
                return ASTM_A_106_grades;
            case ASTM_A_134:
                return ASTM_A_135_grades;
            case ASTM_A_135:
                return ASTM_A_135_grades;
            case ASTM_A_139:
                return ASTM_A_139_grades;
            case ASTM_A_213:
                return ASTM_A_213_grades;
            case ASTM_A_333:
                return ASTM_A_333_grades;
            case ASTM_A_334:
                return ASTM_A_334_grades;
            case ASTM_A_381:
                return ASTM_A_381_grades;
            case ASTM_D_2513:
                return ASTM_D_2513_grades;
            case ASTM_B_42:
                return ASTM_B_42_grades;
            default:
                return API_5L_grades;
        }
    }

    /**
     * This works like getGrades, and the first entry of the returned array is the type selected
     * after a refill.
     */
    private String[] getTypes(Specification s) {
        switch (s) {
            case API_5L:
                return API_5L_types;
            case ASTM_A_53:
                return ASTM_A_53_types;
            case ASTM_A_106:
                return ASTM_A_106_types;
            case ASTM_A_134:
                return ASTM_A_134_types;
            case ASTM_A_135:
                return ASTM_A_135_types;
            case ASTM_A_139:
                return ASTM_A_139_types;
            case ASTM_A_213:
                return ASTM_A_213_types;
            case ASTM_A_333:
                return ASTM_A_333_types;
            case ASTM_A_334:
                return ASTM_A_334_types;
            case ASTM_A_381:
                return ASTM_A_381_types;
            case ASTM_D_2513:
                return ASTM_D_2513_types;
            case ASTM_B_42:
                return ASTM_B_42_types;
            default:
                return API_5L_types;
        }
    }
    //unit for stress
    JLabel lblStressValue = new JLabel();
    /**
     * The units come from getUnits("stress"), and the index of the chosen entry, not the unit
     * itself, is what unitChanged saves under "unit".
     */
    JComboBox<Unit> cmbUnits = new JComboBox<> (getUnits("stress"));
    /**
     * This holds the unit in which material's SMYS is currently expressed; unitChanged divides by
     * the new unit's coefficient relative to this one, so it must match the number's real unit
     * before any conversion.
     */
    Unit currentUnit = cmbUnits.getItemAt(6);

    /**
     * These defaults apply until buildGUI overwrites them from preferences. selectedSpecification
     * must stay declared above cmbTypes and cmbGrades, whose initializers read it.
     */
    private Specification selectedSpecification = Specification.API_5L;
    private Type selectedType = Type.S;
    private Grade selectedGrade = Grade.B;
    private LocationClass selectedLocation = LocationClass.LOCATION_3;
    private Temperature selectedTemperature = Temperature.TEMPERATURE_1;
    /**
     * One Material instance is filled in place by every setter and passed on every notification,
     * so listeners always get the same object and see later edits to it.
     */
    private final Material material = new Material();

    //combobx for selections
    JComboBox<String> cmbSpecifications = new JComboBox<> (getSpecifications());
    /**
     * The dependent combos start with the API 5L lists; setSpecification empties and refills them
     * whenever the specification changes.
     */
    JComboBox<String> cmbTypes = new JComboBox<> (getTypes(selectedSpecification));
    JComboBox<String> cmbGrades = new JComboBox<> (getGrades(selectedSpecification));
    JComboBox<String> cmbLocationClasses = new JComboBox<> (getLocationClasses());
    JComboBox<String> cmbTemperatures = new JComboBox<> (getTemperatures());

    /**
     * This stays true until the queued buildGUI task ends, and notifyListeners does nothing while
     * it is set, so the events fired while restoring saved choices reach no listener.
     */
    boolean bStart = true;
    public PFC_MaterialTable()
    {                   
        // Building is deferred to the event dispatch thread, so the panel has no child components
        // until the queued task runs.
        SwingUtilities.invokeLater(() -> {
            buildGUI();
            bStart = false;
        });
    }

    private void buildGUI()
    {
        JPanel topPanel = new JPanel();
        JPanel stressPanel = new JPanel();
        JPanel locationPanel = new JPanel(); 
        
        createTopPanel(topPanel);
        createStressPanel(stressPanel);
        createLocationPanel(locationPanel);

        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        topPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        stressPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        locationPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        // The panels are added in this order, which puts the stress row above the specification
        // row even though it is built second.
        add(stressPanel);
        add(topPanel);
        add(locationPanel);
        //load from preferences
        selectedSpecification  = Specification.valueOfLabel(prefsNew.get("spec", Specification.API_5L.name));
        selectedType = Type.valueOfLabel(prefsNew.get("type", Type.BW.name));
        selectedGrade = Grade.valueOfLabel(prefsNew.get("grade", Grade.B.name));
        selectedLocation = LocationClass.valueOfLabel(prefsNew.get("location", LocationClass.LOCATION_3.name));
        selectedTemperature = Temperature.valueOfLabel(prefsNew.get("temperature", Temperature.TEMPERATURE_1.name));
        // The saved index is selected before the cmbUnits listener is attached below, so restoring
        // it runs no unitChanged and the saved smys is taken to be in this unit already.
        cmbUnits.setSelectedIndex(prefsNew.getInt("unit", 6));
        currentUnit = (Unit) cmbUnits.getSelectedItem(); 
        // The saved value is rounded through NumbersUtil.roundToSignificantFigures for display,
        // and is 0.0 when nothing was saved.
        double s = NumbersUtil.roundToSignificantFigures(prefsNew.getDouble("smys", 0.0));
        lblStressValue.setText(String.valueOf(s));
        //intialize the material attributes from prefs
        material.setE_factor(selectedType.e_factor);
        material.setF_factor(selectedLocation.factor);
        material.setT_factor(selectedTemperature.factor);
        material.setUnit(currentUnit);
        material.setSMYS(s);  
        // Add a listener to the Specification  
        cmbSpecifications.addActionListener(event -> {
            // No null check is made here because this combo's list is never emptied; only cmbTypes
            // and cmbGrades are cleared by setSpecification.
            String specification = cmbSpecifications.getSelectedItem().toString(); 
            setSpecification(specification);
        });
        // Add a listener to the Pipe manufacturing  
        cmbTypes.addActionListener(event -> {
            // getSelectedItem returns null while the list is empty, as during the clear-and-refill
            // in setSpecification, and the check skips those events.
            Object type = cmbTypes.getSelectedItem(); 
            if (type != null)
                setType(type.toString());
        });
        // Add a listener to the Pipe grade  
        cmbGrades.addActionListener(event -> {
            Object grade = cmbGrades.getSelectedItem();
            if (grade != null)
                setGrade(grade.toString());
        });
        // Add a listener to the stress unit  
        cmbUnits.addActionListener(event -> {
            // The SMYS already in material is converted from currentUnit into the picked unit
            // rather than recomputed from the grade.
            unitChanged((Unit)cmbUnits.getSelectedItem());             
        }); 
        // Add a listener to the location class  
        cmbLocationClasses.addActionListener(event -> {
            Object type = cmbLocationClasses.getSelectedItem();
            if (type!= null)
                setLocationClass(type.toString());           
        });
        // Add a listener to the temprature  
        cmbTemperatures.addActionListener(event -> {
            Object type = cmbTemperatures.getSelectedItem();
            if (type != null)
                setTemperature(type.toString());        
        });
        // Set the Specifications; refilling its lists selects their first type and grade, so the
        // saved ones are kept aside first
        Type savedType = selectedType;
        Grade savedGrade = selectedGrade;
        // This runs with bStart still true, so refilling the lists fires setType and setGrade for
        // the first entries without notifying anyone. The setSelectedItem calls that follow fire
        // each combo's listener, which reruns the matching setter with the restored label;
        // setGrade then recomputes the SMYS from the grade, replacing the value read from
        // preferences.
        setSpecification(selectedSpecification.name);
        cmbSpecifications.setSelectedItem(selectedSpecification.name);
        // Set the Pipe manufacturing
        cmbTypes.setSelectedItem(savedType.name);
        // Set the Pipe grade
        cmbGrades.setSelectedItem(savedGrade.name);            
        // Set the location class
        cmbLocationClasses.setSelectedItem(selectedLocation.name);
        // Set the temprature
        cmbTemperatures.setSelectedItem(selectedTemperature.name);
    }

    //init the dependencies as well
    private void setSpecification(String specification) {
        // Text that matches no constant changes nothing. Refilling the lists fires the type and
        // grade listeners for their first entries, so one specification change runs setType and
        // setGrade, each notifying once start-up is over, before the notification at the end of
        // this block.
        for (Specification spec : Specification.values()) {
            if (spec.name.equals(specification)) {
                selectedSpecification = spec; 
                material.setSpecification(selectedSpecification.name);
                prefsNew.put("spec", selectedSpecification.name);
                // Both lists are emptied before either is refilled, so the combos never mix
                // entries from two specifications.
                cmbTypes.removeAllItems();
                cmbGrades.removeAllItems();
                for (String type : getTypes(selectedSpecification))
                    cmbTypes.addItem(type);
                for (String grade : getGrades(selectedSpecification))
                    cmbGrades.addItem(grade);
                notifyListeners(material);
            }
        }
    }

    /**
     * The type text and its E factor are updated together and saved under "type"; choosing EFW,
     * for example, sets the E factor to 0.80.
     */
    private void setType(String type) {
        for (Type ty : Type.values()) {
            if (ty.name.equals(type)) {
                selectedType = ty;                 
                material.setType(selectedType.name);
                material.setE_factor(selectedType.e_factor);
                prefsNew.put("type", selectedType.name);
                notifyListeners(material);
            }
        }
    }

    /**
     * A grade change notifies listeners twice, once inside setSMYS and once at the end of this
     * block; picking X52, for example, passes 52000 to setSMYS.
     */
    private void setGrade(String grade) {
        for (Grade grd : Grade.values()) {
            if (grd.name.equals(grade)) {
                selectedGrade = grd;                
                material.setGrade(selectedGrade.name);
                setSMYS(selectedGrade.smys);                
                prefsNew.put("grade", selectedGrade.name);
                notifyListeners(material);
            }
        }
    }

    /**
     * The location text and factor are updated together; "Location class 2", for example, sets the
     * F factor to 0.6.
     */
    private void setLocationClass(String location) {
        for (LocationClass cls : LocationClass.values()) {
            if (cls.name.equals(location)) {
                selectedLocation = cls;                
                material.setLocation(selectedLocation.name);
                material.setF_factor(selectedLocation.factor);
                prefsNew.put("location", selectedLocation.name);
                notifyListeners(material);
            }
        }
    }

    /**
     * The temperature text and factor are updated together; "400 F", for example, sets the T
     * factor to 0.90.
     */
    private void setTemperature(String temp) {
        for (Temperature tmp : Temperature.values()) {
            if (tmp.name.equals(temp)) {
                selectedTemperature = tmp;
                material.setTemperature(selectedTemperature.name);
                material.setT_factor(selectedTemperature.factor);
                prefsNew.put("temperature", selectedTemperature.name);
                notifyListeners(material);
            }
        }
    }
    // Set the stress; the grade value is given in the unit at index 6 and converted to the selected unit
    private void setSMYS(double smys) {
        // The raw grade value is stored first, then currentUnit is reset to the index 6 unit so
        // that unitChanged converts from there into the selected unit. Without that reset the raw
        // number would be scaled as if it were in the unit shown before; with the selected unit
        // also at index 6, the ratio is 1 and 35000 stays 35000.
        material.setSMYS(smys);
        currentUnit = cmbUnits.getItemAt(6);
        unitChanged((Unit) cmbUnits.getSelectedItem()); 
        notifyListeners(material);
        prefsNew.putDouble("smys", smys);        
    }    
    
    /**
     * The label, the value and the unit combo share one baseline-aligned row, each in its own
     * column, with the combo fixed at 120 pixels.
     */
    private void createStressPanel(JPanel stressPanel)
    {
        // Create label for the stress value
        JLabel lblStress = new JLabel("Specified minimum yield strength (SMYS): "); 
        // Create a GroupLayout for the panel
        GroupLayout stressLayout = new GroupLayout(stressPanel);
        stressPanel.setLayout(stressLayout);

        // Enable automatic gaps
        stressLayout.setAutoCreateContainerGaps(true);
        stressLayout.setAutoCreateGaps(true);

        // set the layout
        stressLayout.setHorizontalGroup(stressLayout.createSequentialGroup()
            .addGroup(stressLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addComponent(lblStress))
            .addGroup(stressLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(lblStressValue))
            .addGroup(stressLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(cmbUnits, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)));

        stressLayout.setVerticalGroup(stressLayout.createSequentialGroup()
            .addGroup(stressLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(lblStress)
                .addComponent(lblStressValue)
                .addComponent(cmbUnits)));        
    }
    
    /**
     * Both label and combo pairs share one baseline row; the location combo is 240 pixels wide for
     * its longer texts and the temperature combo 120.
     */
    private void createLocationPanel(JPanel locPanel)
    {
        // Create labels for the combo boxes
        JLabel lblLocation = new JLabel("Location class: ");
        JLabel lblTemperature = new JLabel("Temperature: ");
        // Create a GroupLayout for the panel
        GroupLayout locationLayout = new GroupLayout(locPanel);
        locPanel.setLayout(locationLayout);

        // Enable automatic gaps
        locationLayout.setAutoCreateContainerGaps(true);
        locationLayout.setAutoCreateGaps(true);
        //set the location
        locationLayout.setHorizontalGroup(locationLayout.createSequentialGroup()
            .addGroup(locationLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addComponent(lblLocation))
            .addGroup(locationLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(cmbLocationClasses, GroupLayout.PREFERRED_SIZE, 240, GroupLayout.PREFERRED_SIZE))
            .addGroup(locationLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addComponent(lblTemperature))            
            .addGroup(locationLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(cmbTemperatures, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)));

        locationLayout.setVerticalGroup(locationLayout.createSequentialGroup()
            .addGroup(locationLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(lblLocation)
                .addComponent(cmbLocationClasses)
                .addComponent(lblTemperature)
                .addComponent(cmbTemperatures)));        
    }
    
    /**
     * The three label and combo pairs share a single baseline row; the type combo is 240 pixels
     * wide to fit its long labels.
     */
    private void createTopPanel(JPanel topPanel) 
    {
        //create labels for the combo boxes
        JLabel lblSpecification = new JLabel("Material specification number: ");                               
        JLabel lblType = new JLabel("Pipe manufacturing type: "); 
        JLabel lblGrade = new JLabel("Pipe material grade: "); 
        // Create a GroupLayout for the panel
        GroupLayout topLayout = new GroupLayout(topPanel);
        topPanel.setLayout(topLayout);
        // Enable automatic gaps
        topLayout.setAutoCreateContainerGaps(true);
        topLayout.setAutoCreateGaps(true);
                
        //layout the components
        topLayout.setHorizontalGroup(topLayout.createSequentialGroup()
            .addGroup(topLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
            .addComponent(lblSpecification))
            .addGroup(topLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(cmbSpecifications, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE))
            .addGroup(topLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
            .addComponent(lblType))
            .addGroup(topLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(cmbTypes, GroupLayout.PREFERRED_SIZE, 240, GroupLayout.PREFERRED_SIZE))
            .addGroup(topLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
            .addComponent(lblGrade))
            .addGroup(topLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(cmbGrades, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)));

        topLayout.setVerticalGroup(topLayout.createSequentialGroup()
            .addGroup(topLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
            .addComponent(lblSpecification)
            .addComponent(cmbSpecifications)
            .addComponent(lblType)
            .addComponent(cmbTypes)
            .addComponent(lblGrade)
            .addComponent(cmbGrades)
        ));   
             
    }
   
    //unit changed and recalculate the SMYS
    private void unitChanged(Unit newUnit) 
    {
        //set the new stress units 
        double stress =  material.getSMYS() * (currentUnit.coeff/newUnit.coeff);
        // currentUnit is replaced only after stress has been computed, because the ratio needs the
        // old unit; with coefficients 1 for the old unit and 1000 for the new one, 35000 × 1 /
        // 1000 = 35.
        currentUnit = newUnit;
        // material keeps the rounded value, while the preference written below gets the unrounded
        // stress.
        material.setSMYS(NumbersUtil.roundToSignificantFigures(stress));
        material.setUnit(newUnit);
        lblStressValue.setText(String.valueOf(material.getSMYS())); 
        // The index is saved, not the unit, so reordering what getUnits returns changes the
        // meaning of an index saved earlier.
        prefsNew.putInt("unit", cmbUnits.getSelectedIndex());  
        prefsNew.putDouble("smys", stress);
    }
    
    /**
     * Only "stress" is handled, and any other name leaves units null; the unit codes are passed to
     * AllUnits.getStress along with their count.
     */
    private Unit[] getUnits(String unitName)
    {
        Unit[] units = null;
        switch (unitName) {
            case "stress":
                String[] s = {"xs", "s", "m", "l", "xl"};
                units = AllUnits.getStress(s, s.length);
                break;
        }
        return units;
    }

    // add/remove/notify listers
    public void addListener(PipeMaterialListener listener) {
        pipeMaterialListeners.add(listener);
    }

    public void removeListener(PipeMaterialListener listener) {
        // Only the first matching entry is removed when the same listener was added more than
        // once.
        pipeMaterialListeners.remove(listener);
    }
    
    private void notifyListeners(Material material) {
        if (!bStart)
        {
            // This loop walks the live ArrayList, so a listener that adds or removes listeners
            // inside pipeMaterialChanged makes the iterator throw ConcurrentModificationException.
            for (PipeMaterialListener listener : pipeMaterialListeners)
                listener.pipeMaterialChanged(material);
        }
    }
   
}
