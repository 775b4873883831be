/*
 * Collects orifice-plate and handle dimensions through seven FisVal inputs and lays them out as
 * labelled rows. On construction, start values are set and then replaced by saved preferences, or
 * by factory defaults when none load. Each generate call first runs prepareStepData, which copies
 * the values into stepData and saves preferences. It then runs validateStepData and, only if that
 * passes, calls the service object to update the model and optionally produce a drawing. Results
 * and errors are reported only through stepNotification, which the caller reads after the call.
 */
package com.quarovio.panels;

import com.quarovio.entities.Flange;
import com.quarovio.matter.FisVal;
import com.quarovio.onshape.OnshapeService;
import com.quarovio.onshape.OrificePlateData;
import com.quarovio.service.SaveService;
import com.quarovio.tools.AllUnits;
import com.quarovio.tools.PreferencesFisVal;
import com.quarovio.tools.Unit;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.border.EmptyBorder;

/**
 * Orifice plate geometry panel.
 */
public class OrificePanel extends JPanel {
    
    // Plate parameters
    private FisVal fvPlateOD, fvOrificeID, fvPlateThickness;

    // Handle parameters
    private FisVal fvHandleWidth, fvHandleThickness, fvHandleHoleID, fvHandleLength;

    // Onshape integration
    private final OrificePlateData stepData = new OrificePlateData();
    /**
     * These fixed title and name strings are copied into stepData on every prepareStepData call.
     */
    private final String title1 = "ORIFICE PLATE";
    private final String title2 = "DN80 ANSI 300";
    private final String title3 = "SS316";
    private final String name = "PIPE FLOW CALCULATIONS";
    private boolean generatingStepFile = false;
    private String stepFileName;
    private String stepFilePath;
    private String stepNotification;
    private String drawingFileName = null;
    private String drawingFilePath = null;
    private OnshapeService os;
    
    private final SaveService saveService = new SaveService();

    // Flange selection
    private Flange flange;
    private static final String ORIFICE_SAVE_DIR = "/home/pipeflow/saves/cad/orifice";
    
    private PreferencesFisVal preferences = new PreferencesFisVal();
    /**
     * Key under which PreferencesFisVal stores and loads these seven values.
     */
    private Class node = Orifice.class;

    /**
     * The order fixed here matches the default arrays in defaultValues, the layout rows and the
     * email export.
     */
    private FisVal fv[];
           
    public OrificePanel() {
        super();
    
        os = new OnshapeService();
	// Must run before createLayout, which iterates over the fv array built here.
	createFisVals();
        createLayout();
    }

    private void createFisVals() {
        String[] sTemp = new String[7];
        sTemp[0] = "xs";
        sTemp[1] = "s";
        // The same unit array is shared by all seven inputs.
        Unit[] uTemp = AllUnits.getDiameter(sTemp, 2);

        fvPlateOD = new FisVal("Orifice plate OD", "<html>", true, 1, 1, uTemp);
        fvOrificeID = new FisVal("Orifice plate ID", "<html>", true, 1, 1, uTemp);
        fvPlateThickness = new FisVal("Plate thickness", "<html>", true, 1, 1, uTemp);

        fvHandleHoleID = new FisVal("Handle hole ID", "<html>", true, 1, 1, uTemp);
        fvHandleLength = new FisVal("Handle length", "<html>", true, 1, 1, uTemp);
        fvHandleThickness = new FisVal("Handle thickness", "<html>", true, 1, 1, uTemp);
        fvHandleWidth = new FisVal("Handle width", "<html>", true, 1, 1, uTemp);

        fv = new FisVal[]{fvPlateOD, fvOrificeID, fvPlateThickness, fvHandleHoleID, fvHandleLength, fvHandleThickness, fvHandleWidth};

	// Start values are applied first; loadPreferences then overwrites them when stored preferences
	// exist.
	startValues();
	loadPreferences(fv);
    }

    private void savePreferences() {
    	preferences.savePreferences(fv.length, fv, node);
    }

    private void loadPreferences(FisVal[] fv) {
    	boolean bPrefs = preferences.loadPreferences(fv.length, fv, node);
    	// On a failed load, the fixed defaults are written through the preferences helper instead.
    	if (!bPrefs) {  //load  factory default values
    		defaultValues();
    	} 
    }
    
    private void startValues(){
    	fvPlateOD.setValue("130");
        fvOrificeID.setValue("25");
        fvPlateThickness.setValue("6");
        fvHandleHoleID.setValue("8");
        fvHandleLength.setValue("175");
        fvHandleThickness.setValue("6");
        fvHandleWidth.setValue("25");
    }
    
    private void defaultValues(){
    	//factory default values
    	float fvPlateOD_default = 130;
        float fvOrificeID_default = 25;
        float fvPlateThickness_default = 6;
        float fvHandleHoleID_default = 8;
        float fvHandleLength_default = 175;
        float fvHandleThickness_default = 6;
        float fvHandleWidth_default = 25;
        // Both arrays are parallel to fv, so their order must match it; the numeric defaults equal
        // those in startValues.
        Float[] fvDefault = {fvPlateOD_default, fvOrificeID_default, fvPlateThickness_default, fvHandleHoleID_default, fvHandleLength_default, fvHandleThickness_default, fvHandleWidth_default};

        Integer fvPlateOD_unitsDefault = 1;
        Integer fvOrificeID_unitsDefault = 1;
        Integer fvPlateThickness_unitsDefault = 1;
        Integer fvHandleHoleID_unitsDefault = 1;
        Integer fvHandleLength_unitsDefault = 1;
        Integer fvHandleThickness_unitsDefault = 1;
        Integer fvHandleWidth_unitsDefault = 1;
 
        Integer[] fvDefault_unit = {fvPlateOD_unitsDefault, fvOrificeID_unitsDefault, fvPlateThickness_unitsDefault, fvHandleHoleID_unitsDefault, fvHandleLength_unitsDefault, fvHandleThickness_unitsDefault, fvHandleWidth_unitsDefault};

        preferences.setDefaultValues(fv.length, fv, fvDefault, fvDefault_unit);
    }
    
    public void setDiameter(String d){
        // The string is passed to setValueFromSI, so it is given in SI rather than in the input's
        // displayed unit.
        fvOrificeID.setValueFromSI(d);
    }
    
    private void createLayout() {
        setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createTitledBorder("Orifice plate geometry"),
            new EmptyBorder(8, 8, 8, 8)));
        
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(false);
        
        GroupLayout.ParallelGroup labelColumn = layout.createParallelGroup(GroupLayout.Alignment.TRAILING);
        GroupLayout.ParallelGroup inputColumn = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
        GroupLayout.SequentialGroup vertical = layout.createSequentialGroup();
        
        for (int i = 0; i < fv.length; i++) {
            JLabel label = new JLabel(fv[i].getName() + ":");
            JPanel inputPanel = fv[i].getInputer();
            labelColumn.addComponent(label);
            // Minimum, preferred and maximum are all PREFERRED_SIZE, so input panels keep their
            // natural width instead of stretching.
            inputColumn.addComponent(inputPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
            vertical.addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(label)
                .addComponent(inputPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE));
            // Adds a related gap between rows but not after the last one.
            if (i < fv.length - 1) {
                vertical.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
            }
        }
        
        layout.setHorizontalGroup(layout.createSequentialGroup()
            .addGroup(labelColumn)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(inputColumn));
        
        layout.setVerticalGroup(vertical);
    }


	public void prepareStepData() {

		Unit unit_mm = new Unit();
		// A unit built here with coefficient 0.001 and symbol mm is passed to every getCustomValue
		// call, so all stepData numbers come from the same unit.
		unit_mm.coeff = 0.001f;
		unit_mm.symbol = "mm";

		// PLATE
		stepData.setPlateOD(fvPlateOD.getCustomValue(unit_mm));
		stepData.setOrificeID(fvOrificeID.getCustomValue(unit_mm));
		stepData.setPlateThickness(fvPlateThickness.getCustomValue(unit_mm));

		// HANDLE
		stepData.setHandleHoleID(fvHandleHoleID.getCustomValue(unit_mm));
		stepData.setHandleLength(fvHandleLength.getCustomValue(unit_mm));
		stepData.setHandleThickness(fvHandleThickness.getCustomValue(unit_mm));
		stepData.setHandleWidth(fvHandleWidth.getCustomValue(unit_mm));

		// STATIC
		stepData.setTitle1(title1);
		stepData.setTitle2(title2);
		stepData.setTitle3(title3);
		stepData.setName(name);

		// Save values to preferences
		savePreferences();
	}


	public boolean isStepFileReady() {
		return stepFileName != null && !stepFileName.isEmpty();
	}
	
	public boolean isDrawingFileReady() {
		return drawingFileName != null && !drawingFileName.isEmpty();
	}
	
	public boolean validateStepData() {
	    // Checks run in order and the first failure sets its message. With the defaults (OD 130,
	    // ID 25, thickness 6, handle 6, width 25, hole 8, length 175) all pass, because equal
	    // plate and handle thickness is allowed.
	    if (stepData.getOrificeID() >= stepData.getPlateOD()) {
	        stepNotification = "Orifice ID must be smaller than plate OD.";
	        return false;
	    }

	    if (stepData.getPlateThickness() <= 0) {
	        stepNotification = "Plate thickness must be greater than zero.";
	        return false;
	    }

	    if (stepData.getHandleThickness() <= 0) {
	        stepNotification = "Handle thickness must be greater than zero.";
	        return false;
	    }

	    if (stepData.getPlateThickness() < stepData.getHandleThickness()) {
	        stepNotification = "Plate thickness must be greater than handle thickness.";
	        return false;
	    }

	    if (stepData.getHandleWidth() < stepData.getHandleHoleID()) {
	        stepNotification = "Handle width must be greater than handle hole ID.";
	        return false;
	    }

	    if (stepData.getHandleLength() < stepData.getPlateOD()) {
	        stepNotification = "Handle length must be greater than plate OD.";
	        return false;
	    }

	    // Clearing the message on success lets a null notification stand for valid data.
	    stepNotification = null;
	    return true;
	}

	
	public void generateStepFileServer() {
		stepNotification = null;
		generatingStepFile = true;
		stepFileName = null;
		stepFilePath = null;
		prepareStepData();
		// On invalid data, stepNotification already holds the validation message and no service
		// call is made.
		if (!validateStepData()) return;

		try {
			// Update the document and get the model info
			os.updateOrificePlate(stepData);
		} catch (Exception ex) {
			// Any exception is replaced by a generic message, and its details are discarded.
			stepNotification = "Error generating STEP file. Please try again.";
		} finally {
			generatingStepFile = false;
		}
	}

	/**
	 * Request the Onshape API to generate the new drawing in the given file type
	 */

	private void generateDrawingFileServer(String filetype) {
		stepNotification = null;
		drawingFileName = null;
		drawingFilePath = null;
		prepareStepData();
		// Validation failures return before the model is updated, so no drawing request is sent.
		if (!validateStepData()) return;

		try {
			// Update the document and get the model info
			os.updateOrificePlate(stepData);
			// The model is updated before the drawing is requested, so the drawing reflects the
			// current stepData.
			os.generateOrificePlateDrawingServer(stepData, filetype);
		} catch (Exception ex) {
			stepNotification = "Error generating " + filetype + "  file. Please try again.";
		}
	}

	/**
	 * Export model attributes as source data
	 */

    public String getEmailData() {
 		StringBuilder sb = new StringBuilder();
 
         // The loop variable shadows the field only inside the body; the array iterated is the
         // field fv. Each entry produces one line in the form name, colon, value, space, unit.
         for (FisVal fv : fv) {
            sb.append(fv.getName()).append(": ").append(fv.getValue()).append(" ").append(fv.getUnit()).append("\n");
        }

        return sb.toString();
	}

	public void generatePDFFileServer() {
		// The type string is also inserted into the error message, giving "Error generating PDF
		// file...".
		generateDrawingFileServer("PDF");
	}
	
	public void generateDWGFileServer() {
		generateDrawingFileServer("DWG");
	}

	// Getters and setters
	
	public FisVal getFvPlateOD() {
		return fvPlateOD;
	}

	/**
	 * These setters replace only the named field, not the entry in fv. Afterwards, prepareStepData
	 * uses the new object, while layout, preferences and getEmailData keep using the original one.
	 */
	public void setFvPlateOD(FisVal fvPlateOD) {
		this.fvPlateOD = fvPlateOD;
	}

	public FisVal getFvOrificeID() {
		return fvOrificeID;
	}

	public void setFvOrificeID(FisVal fvOrificeID) {
		this.fvOrificeID = fvOrificeID;
	}

	public FisVal getFvPlateThickness() {
		return fvPlateThickness;
	}

	public void setFvPlateThickness(FisVal fvPlateThickness) {
		this.fvPlateThickness = fvPlateThickness;
	}

	public FisVal getFvHandleWidth() {
		return fvHandleWidth;
	}

	public void setFvHandleWidth(FisVal fvHandleWidth) {
		this.fvHandleWidth = fvHandleWidth;
	}

	public FisVal getFvHandleThickness() {
		return fvHandleThickness;
	}

	public void setFvHandleThickness(FisVal fvHandleThickness) {
		this.fvHandleThickness = fvHandleThickness;
	}

	public FisVal getFvHandleHoleID() {
		return fvHandleHoleID;
	}

	public void setFvHandleHoleID(FisVal fvHandleHoleID) {
		this.fvHandleHoleID = fvHandleHoleID;
	}

	public FisVal getFvHandleLength() {
		return fvHandleLength;
	}

	public void setFvHandleLength(FisVal fvHandleLength) {
		this.fvHandleLength = fvHandleLength;
	}

	public OrificePlateData getStepData() {
		return stepData;
	}

	public String getStepNotification() {
		// Null after a successful validation, or holds the latest validation or generation error
		// message.
		return stepNotification;
	}

	public void setStepNotification(String stepNotification) {
		this.stepNotification = stepNotification;
	}

}
