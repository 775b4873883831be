/*
 * Swing calculator panel for isothermal real-gas flow in a pipe of one diameter, solving for
 * pressure drop, flow rate or diameter depending on the chosen mode. The constructor builds 23
 * FisVal fields, indexed by the constants below, lays them out on a tabbed pane and loads help
 * HTML. Radio buttons switch which fields are inputs. startCalculation validates the inputs,
 * converts them to an SI array, runs calculate, writes the non-input results back, rebuilds the
 * report and saves preferences. Fluid, pipe and surface tables feed values into fields through
 * listeners that stateChanged attaches and detaches as tabs change.
 */
package com.quarovio.panels;

import com.quarovio.components.PFC_FluidTable;
import com.quarovio.components.PFC_PipeTable;
import com.quarovio.components.PFC_PressureSelector;
import com.quarovio.components.PFC_ResultsTable;
import com.quarovio.components.PFC_SurfaceTable;
import com.quarovio.components.ReportHistorySupport;
import com.quarovio.components.UiStyle;
import com.quarovio.controllers.PrintController;
import com.quarovio.equipment.Pipe;
import com.quarovio.interfaces.CalculatorPanelObserver;
import com.quarovio.interfaces.K_FactorListener;
import com.quarovio.interfaces.PipeDiameterListener;
import com.quarovio.interfaces.PressureSelectorObserver;
import com.quarovio.interfaces.SurfaceListener;
import com.quarovio.matter.FisVal;
import com.quarovio.matter.IdealGas;
import com.quarovio.matter.RealGas;
import com.quarovio.service.IconService;
import com.quarovio.streamCalculations.Area;
import com.quarovio.streamCalculations.Diameter;
import com.quarovio.streamCalculations.DynVisc;
import com.quarovio.streamCalculations.Flow;
import com.quarovio.streamCalculations.FrictionCoefficient;
import com.quarovio.streamCalculations.KinVisc;
import com.quarovio.streamCalculations.MassFlow;
import com.quarovio.streamCalculations.Pressure;
import com.quarovio.streamCalculations.PressureDrop;
import com.quarovio.streamCalculations.ReNumber;
import com.quarovio.streamCalculations.Velocity;
import com.quarovio.tools.AllUnits;
import com.quarovio.tools.IconCreator;
import com.quarovio.tools.PFCLogger;
import com.quarovio.tools.PreferencesFisVal;
import com.quarovio.tools.Report;
import com.quarovio.tools.Unit;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Calculator panel for isothermal gas flow in pipes of equal diameter:
 * pressure drop, flow rate or pipe diameter, using the Van der Waals or
 * Redlich Kwong real gas model.
 *
 * The resulting values are given in SI units.
 */
public final class GasPressureDrop extends CalculatorPanel
		implements ActionListener, ChangeListener, CalculatorPanelObserver,
		K_FactorListener, PressureSelectorObserver, PipeDiameterListener, SurfaceListener {
             /**
	 * serial version UID for serializable form
	 */
	
	private static final long serialVersionUID = 1L;
        
        /**
         * Selects which unknown calculate solves for. It is stored by name in preferences, so
         * renaming a constant makes older saved names fall back to PRESSURE_DROP in
         * loadPreferences.
         */
        public static enum CalcType{
            PRESSURE_DROP,FLOW_RATE,DIAMETER;
        }
        
    /**
     * Written by the setFor… methods and by both restore paths, and read by calculate to choose
     * one of its three branches.
     */
    private CalcType ct = CalcType.PRESSURE_DROP;
    
    /**
     * Each call to getReport replaces the whole HTML content of this pane, and printResults prints
     * the pane as it currently stands.
     */
    JEditorPane rep = new JEditorPane(); // Report
    JEditorPane helpText = new JEditorPane();
    
    // indexes of fisical values in the array of fisical values
    private static final int QC = 0; // Volume flow rate
    private static final int GC = 1; // Mass flow rate
    private static final int LC = 2; // Pipe length
    private static final int DC = 3; // Pipe Diameter
    private static final int KR = 4; // Roughness factor
    private static final int KS = 5; // Total local resistance factors 
    private static final int V1 = 6; // Velocity at the pipe start
    private static final int V2 = 7; // Velocity at the pipe end
    private static final int AC = 8; // Pipe cross-section
    private static final int LA = 9;	// Friction factor 
    private static final int RE = 10; // Reynolds number
    private static final int P1 = 11; // Pressure at position 1 
    private static final int P2 = 12; // Pressure at position 2
    private static final int DP = 13; // Pressure Drop
    private static final int TC = 14; // Temperature
    private static final int NI = 15; // kinematic viscosity
    private static final int MI = 16; // dynamic viscosity
    private static final int RC = 17; // Gas constant
    private static final int PL = 18; // Critical pressure
    private static final int TL = 19; // Critical temperature
    private static final int RO1 = 20; // Density 1
    private static final int RO2 = 21; // Density 2
    private static final int EL = 22; // Equivalent length
	
    /**
     * Must equal the number of index constants above (0 to 22). Every array indexed by them and
     * every loop over fv uses this size, and calculate fills outResult in the same index order.
     */
    private static final int TOTALNUMBEROFVALUES  = 23;
	
	// Indexes of radiobutton groups for selecting input variables
	private static final int PRESSURE = 0;
	private static final int FLOW = 1;
	private static final int VISCOSITY = 2;
        
        /**
         * Normal density from the last calculation.
         */
        float roNor;

    /**
     * Cleared each time the Calculator tab is shown again. A true value there forces kinematic
     * viscosity to be recomputed from the values the fluid table left in the fields.
     */
    private boolean fluidPicked = false; // a gas was picked on the Fluid tab

	// List of possible models for calculation 
       
    private static final String VAN_DER_WAALS  = "Van der Waals"; // Van der Waals model
    private static final String REDLICH_KWONG  = "Redlich Kwong"; // Redlich Kwong model
    /**
     * Matched with equals against the two constants above. loadPreferences accepts only those two
     * strings, while setCalculationValues stores whatever the map holds.
     */
    private String calcModelType = REDLICH_KWONG;
	
	 // fisical values used in calculations
    private FisVal[] fv = new FisVal[TOTALNUMBEROFVALUES];
    /**
     * getReport and getEmailReport pack this array from the front with the fields whose text is
     * not n/a. Entries past the packed count can be left from an earlier report and are ignored,
     * because the count is passed along.
     */
    private FisVal[] fvForReport = new FisVal[TOTALNUMBEROFVALUES];
    
	
    // Panels where will be objects holding fisical values for input
    private JPanel[] fvc = new JPanel[3];

    // Table where calculated fisical values are displayed
    public PFC_ResultsTable fisValTable;
	
	/**
	 * Built with this panel as its observer, so a level change arrives in notifyObserver, which
	 * updates p1, p2 and the title of the pressures pane.
	 */
	private PFC_PressureSelector pressureSelector;

    // Radiobuttons for choose input variable
    private ButtonGroup[] rbg = new ButtonGroup[3];
    /**
     * Rows are indexed by PRESSURE, FLOW and VISCOSITY. Column 0 picks the first field of the pair
     * (p1, qn or kinematic viscosity) and column 1 picks the second (p2, w or dynamic viscosity).
     */
    private JRadioButton[][] rb = new JRadioButton[3][2];

    // Radiobutton for choose type of calculation
    private ButtonGroup calcType = new ButtonGroup();
    /**
     * Preselected to match the initial ct of PRESSURE_DROP. The three mode buttons share calcType,
     * so only one of them stays selected.
     */
    private JRadioButton chkPress = new JRadioButton("Pressure Drop", true);
    private JRadioButton chkFlow = new JRadioButton("Flow rate", false);
    private JRadioButton chkDiameter = new JRadioButton("Diameter", false);

    // Radiobutton for choose calculation calculation model
    private ButtonGroup calcModel = new ButtonGroup();
    private JRadioButton  chkVanDerWaals = new JRadioButton("Van der Waals", false);
    /**
     * Preselected to match the initial calcModelType of REDLICH_KWONG.
     */
    private JRadioButton  chkRedlichKwong = new JRadioButton("Redlich-Kwong", true);

    // Panels for border whith title
    private JPanel paneCheckType = new JPanel();
    private JPanel paneCalcModel = new JPanel();
	
	// Label on calculator for showing what the flow regime is
	JLabel lbl1 = new JLabel("Flow regime:");
    /**
     * Keeps its last value when flowRegime returns a code other than 1, 2 or 3, so the label then
     * shows the earlier regime.
     */
    private String strFlowRegime = "LAMINAR";

    // Tabed panes for input data output
    private JTabbedPane tabbedPaneCenter;
    
    // Array for Swing table with results
    Object[][] sTableValues;

    // Array for storing results of calculation 
    float[] outSIResults = new float[TOTALNUMBEROFVALUES];

    JTable tableValues;
    JScrollPane scrollPane;

    JScrollPane scrollPaneHelp;
    /**
     * Filled once by the constructor and pushed into helpText each time the Help tab is selected.
     */
    private String helpContent = "";
    
    /**
     * Refilled from fv by setAllFisVals. getAllFisVals hands out this same list, not a copy.
     */
    private ArrayList<FisVal> allFisVals = new ArrayList<FisVal>();
    
    // Preferences saving 
    private PreferencesFisVal preferences;
    /**
     * Serves as the preferences node for every save and load in this panel, so all instances of
     * the calculator share one stored state.
     */
    private Class node;
    /**
     * getCalculationValues clears and refills this map on every call, so a caller holding the
     * returned map sees it change on the next call.
     */
    private HashMap<String,String> calculationValues = new HashMap<>();
    
    private PFC_FluidTable fluidTable;
    private PFC_PipeTable pipeTable;
    private PFC_SurfaceTable surfaceTable;
    
    /**
     * Set by updateTitledBorder and joined into the title of the pressures pane. It stays null
     * until the first level update.
     */
    private String pressure_level;
    /**
     * Kept as a field so setTitledBorder can rename the pressures pane later. panePress wraps it
     * as the inner border of its own titled border.
     */
    TitledBorder titledBorder = BorderFactory.createTitledBorder("");

     /**
       Constructor for description see class comment.
    */
    public GasPressureDrop()
    {
    	
		// Preferences and node for storing them
    	this.preferences = new PreferencesFisVal();
		this.node = GasPressureDrop.class;
		
        // Grouping the three mode buttons makes the choice exclusive. actionPerformed then maps
        // the clicked button to its setFor… method.
        calcType.add(chkPress);
        calcType.add(chkFlow);
        calcType.add(chkDiameter);

        // Add listeners
        chkPress.addActionListener(this);
        chkFlow.addActionListener(this);
        chkDiameter.addActionListener(this);

        calcModel.add(chkVanDerWaals);
        calcModel.add(chkRedlichKwong);

        chkVanDerWaals.addActionListener(this);
        chkRedlichKwong.addActionListener(this);

    // Create fisical values used in gas pressure drop calculation
        
    //    Create names of units for selected fisval
        String[] sTemp = new String[7];
        Unit[] uTemp = new Unit[20];

        // Flow rate
        sTemp[0] = "s";
        sTemp[1] = "m";
        sTemp[2] = "l";
        sTemp[3] = "xl";
        uTemp = AllUnits.getFlowRate(sTemp, 4);
	// Before each AllUnits call only the first n slots of sTemp are refreshed for the count n, so
	// later slots still hold keys from an earlier block. The third argument is true for qn and
	// false for w, in line with qn being the preselected flow button.
	fv[QC] = new FisVal("volumetric flow rate at normal conditions", "<html>q<sub>n</sub>", true, 1, 2, uTemp);
		
        // Mass flow rate
        sTemp[0] = "xxs";
        sTemp[1] = "xs";
        sTemp[2] = "s";
        sTemp[3] = "m";
        sTemp[4] = "l";
        uTemp = AllUnits.getMassFlow(sTemp, 5);
        fv[GC] = new FisVal("mass flow rate", "<html>w", false, 1, 2, uTemp);
		
        // Pipe diameter
        sTemp[0] = "xs";
        sTemp[1] = "s";
        sTemp[2] = "m";
        uTemp = AllUnits.getDiameter(sTemp, 3);
        fv[DC] = new FisVal("diameter", "<html>D", true, 1, 1, uTemp);
		
		// Equivalent length
        fv[EL] = new FisVal("equivalent length", "<html>L eqv", false, 3, 1, uTemp);
		
        // Pipe length
        sTemp[0] = "xs";
        sTemp[1] = "s";
        sTemp[2] = "m";
        uTemp = AllUnits.getLength(sTemp, 3);		
        fv[LC] = new FisVal("length", "<html>L", true, 1, 0, uTemp);
        fv[LC].setDistance_type(1);
		
        // Kinematic viscosity
        sTemp[0] = "m";
        sTemp[1] = "l";
        sTemp[2] = "xxl";
        uTemp = AllUnits.getKinVisc(sTemp, 3);
        fv[NI] = new FisVal("kinematic viscosity", "<html>\u03bd", true, 1, 1,
                        uTemp);
		
        // Dynamic Viscosity
        sTemp[0] = "xl";
        sTemp[1] = "xxl";
        uTemp = AllUnits.getDynVisc(sTemp, 2);
        fv[MI] = new FisVal("dynamic viscosity", "<html>\u03bc", false, 1,
                        0, uTemp);
		
        // Gas constant
        sTemp[0] = "m";
        sTemp[1] = "l";
        uTemp = AllUnits.getSpecHeat(sTemp, 2);
        fv[RC] = new FisVal("gas constant", "<html>R", true, 1,
						0, uTemp);
		
		// Roughness
        sTemp[0] = "xs";
        sTemp[1] = "s";
        uTemp = AllUnits.getDiameter(sTemp, 2); 
        fv[KR] = new FisVal("pipe roughness", "<html>kr", true, 1,
                        1, uTemp);
		
		// Friction coefficient
        fv[LA] = new FisVal("friction coefficient", "<html>f", false, 4, 0);
		
		// Local resistance factors
	    fv[KS] = new FisVal("local resistance coefficient", "<html>K", true, 2, 0);
		
		// Pressure at position 1 
        sTemp[0] = "xs";
		sTemp[1] = "s";
		sTemp[2] = "m";
		sTemp[3] = "l";
		sTemp[4] = "xl";
        uTemp = AllUnits.getPressure(sTemp, 5);
		
        // p1, p2, the pressure drop and the critical pressure all use the one unit list built just
        // above.
        fv[P1] = new FisVal("pressure on the pipe start", "<html>p<sub>1</sub>", true, 1, 7, uTemp); 
        fv[P2] = new FisVal("pressure on the pipe end", "<html>p<sub>2</sub>", false, 1, 7, uTemp); 
        fv[DP] = new FisVal("pressure drop", "<html>p<sub>1</sub>-p<sub>2</sub>", false, 1, 7, uTemp); 				
        fv[PL] = new FisVal("critical pressure - absolute", "<html>p<sub>crit.</sub>", true, 1, 7, uTemp); 		
		
		// Only p1 and p2 carry the pressure flag. notifyObserver, loadPreferences and
		// setCalculationValues apply the selected pressure level to these two fields alone.
		fv[P1].setIsPressure(true);
		fv[P2].setIsPressure(true);		
		
		pressureSelector = new PFC_PressureSelector(this);
		
        // Velocity at the pipe start and end
        sTemp[0] = "s";
        sTemp[1] = "m";
        sTemp[2] = "l";
        sTemp[3] = "xl";
        uTemp = AllUnits.getVelocity(sTemp, 4);
        fv[V1] = new FisVal("velocity", "<html>v<sub>1</sub>", false, 3, 0, uTemp);
        fv[V2] = new FisVal("velocity", "<html>v<sub>2</sub>", false, 3, 0, uTemp);
		
        // Average pipe cross section area
        sTemp[0] = "s";
        sTemp[1] = "m";
        sTemp[2] = "l";
        uTemp = AllUnits.getArea(sTemp, 3);
        fv[AC] = new FisVal("cross section area", "<html>A", false, 3, 0, uTemp);
				
		// Density 
        sTemp[0] = "m";
        sTemp[1] = "l";
        uTemp = AllUnits.getDensity(sTemp, 2);
        fv[RO1] = new FisVal("density on the pipe start", "<html>\u03c1<sub>1</sub>", false, 3, 0, uTemp);		
        fv[RO2] = new FisVal("density on the pipe end", "<html>\u03c1<sub>2</sub>", false, 3, 0, uTemp);		
		
        // Reynolds number
        fv[RE] = new FisVal("Reynolds number", "<html>Re<sub>1</sub>", false, 4, 0);
		
        // Temperature
        sTemp[0] = "m";
        uTemp = AllUnits.getTemperature(sTemp, 1);
        fv[TC] = new FisVal("temperature", "<html>T", true, 1, 0, uTemp);
		// Temperature and critical temperature are both flagged as temperatures and share the
		// single unit list built for T.
		fv[TC].isTemperature = true;
		fv[TL] = new FisVal("critical temperature", "<html>T<sub>crit.</sub>", true, 1, 0, uTemp);
		fv[TL].isTemperature = true;
        
        // Create object for selecting values for report
        fisValTable = new PFC_ResultsTable(fv);
        
        // Create panel for input data

    	// Radiobuttons for choose type of calculation
		paneCheckType.setLayout(new GridLayout(3, 1));
        paneCheckType.setBorder(BorderFactory.createTitledBorder("Calculate for")); 
        paneCheckType.add(chkFlow);
        paneCheckType.add(chkPress);
        paneCheckType.add(chkDiameter);
 
    	// Radiobuttons for calculation model
		paneCalcModel.setLayout(new GridLayout(2, 1));
        paneCalcModel.setBorder(BorderFactory.createTitledBorder("Calculation model")); 
        paneCalcModel.add(chkVanDerWaals);
        paneCalcModel.add(chkRedlichKwong);
		
		tabbedPaneCenter = new JTabbedPane();

    	// Radiobuttons for input of variables
		for (int iTemp = 0; iTemp < 3; iTemp++)
		{
			fvc[iTemp] = new JPanel();
			rbg[iTemp] = new ButtonGroup();
			rb[iTemp][0] = new JRadioButton();
			rb[iTemp][1] = new JRadioButton();
			rb[iTemp][0].addChangeListener(this);
			rb[iTemp][1].addChangeListener(this);
		}
		
		// --- Pressure drop calculation format ---
		
	    // Input value selecting panel
        fvc[0].setLayout(new GridLayout(2, 1));
        // The first button of each pair starts selected, which agrees with fv[P1], fv[QC] and
        // fv[NI] being built with true and their partners with false.
        rb[0][0] = new JRadioButton(
	                    fv[P1].getSymbol()
	                    + " - " + fv[P1].getName(), true);
        rb[0][1] = new JRadioButton(
        		        fv[P2].getSymbol() + " - " + fv[P2].getName(), false);
        rbg[0].add(rb[0][0]);
        rbg[0].add(rb[0][1]);
        fvc[0].setBorder(BorderFactory.createTitledBorder("Select input variable")); 
	    fvc[0].add(rb[0][0]);
	    fvc[0].add(rb[0][1]);

        fvc[1].setLayout(new GridLayout(2, 1));
        rb[1][0] = new JRadioButton(
        			fv[QC].getSymbol() + " - " + fv[QC].getName(), true);
        rb[1][1] = new JRadioButton(
	                	fv[GC].getSymbol() + " - " + fv[GC].getName(), false);
        rbg[1].add(rb[1][0]);
        rbg[1].add(rb[1][1]);
        fvc[1].setBorder(BorderFactory.createTitledBorder("Select input variable")); 
        fvc[1].add(rb[1][0]);
        fvc[1].add(rb[1][1]);

        fvc[2].setLayout(new GridLayout(2, 1));
        rb[2][0] = new JRadioButton(
					fv[NI].getSymbol() + " - " + fv[NI].getName(), true);
        rb[2][1] = new JRadioButton(
					fv[MI].getSymbol() + " - " + fv[MI].getName(), false);
        rbg[2].add(rb[2][0]);
        rbg[2].add(rb[2][1]);
        fvc[2].setBorder(BorderFactory.createTitledBorder("Select input variable")); 
        fvc[2].add(rb[2][0]);
        fvc[2].add(rb[2][1]);
            
        // A click on a pair button reaches actionPerformed, which flips the isToInput flags of the
        // two fields in that pair.
        for(int iTemp = 0; iTemp < 3; iTemp++)		
            {
            rb[iTemp][0].addActionListener(this);
            rb[iTemp][1].addActionListener(this);
            }

        JPanel paneInputVal = new JPanel();
        paneInputVal.setLayout(new BoxLayout(paneInputVal, BoxLayout.Y_AXIS));
        paneInputVal.add(paneCheckType);
        paneInputVal.add(fvc[0]);
        paneInputVal.add(fvc[1]);
        paneInputVal.add(fvc[2]);
        paneInputVal.add(paneCalcModel);
		paneInputVal.add(pressureSelector);
		
		JPanel paneInput = new JPanel();
		paneInput.setLayout(new BorderLayout());
		paneInput.add("North", paneInputVal);
		paneInput.setPreferredSize(new Dimension(360, 400));

        // Panes for input data output
		JPanel paneCalculator = new JPanel();
		JPanel paneFlowInput = new JPanel();
		JPanel paneFlowOutput = new JPanel();
 		JPanel panePress = new JPanel();
		JPanel panePipeProperties = new JPanel();
		
		JPanel paneFlowRegime = new JPanel();
		paneFlowRegime.add(lbl1);
		
        // Layout and borders for panes
        panePress.setLayout(new GridLayout(7, 1));
        panePress.setBorder(BorderFactory.createTitledBorder(titledBorder)); 
		panePress.add(fv[TC].getInputer());
        panePress.add(fv[P1].getInputer());
        panePress.add(fv[P2].getInputer());
        panePress.add(fv[DP].getInputer());		
		panePress.add(fv[TL].getInputer());
		panePress.add(fv[PL].getInputer());
		
		panePipeProperties.setLayout(new GridLayout(7, 1));
        panePipeProperties.setBorder(BorderFactory.createTitledBorder("Pipe properties")); 
		panePipeProperties.add(fv[DC].getInputer());
		panePipeProperties.add(fv[AC].getInputer());
		panePipeProperties.add(fv[LC].getInputer());
		panePipeProperties.add(fv[KR].getInputer());
		panePipeProperties.add(fv[EL].getInputer());
		panePipeProperties.add(fv[LA].getInputer());
		panePipeProperties.add(fv[KS].getInputer());

        paneFlowInput.setLayout(new GridLayout(7, 1));
        paneFlowInput.setBorder(BorderFactory.createTitledBorder("Flow rates and velocities")); 
	    paneFlowInput.add(fv[QC].getInputer());
	    paneFlowInput.add(fv[GC].getInputer());
	    paneFlowInput.add(fv[V1].getInputer());
	    paneFlowInput.add(fv[V2].getInputer());
        paneFlowInput.add(paneFlowRegime);

        paneFlowOutput.setLayout(new GridLayout(6, 1));
        paneFlowOutput.setBorder(BorderFactory.createTitledBorder("Viscosities, densities and Reynolds number")); 
        paneFlowOutput.add(fv[NI].getInputer());
        paneFlowOutput.add(fv[MI].getInputer());
		paneFlowOutput.add(fv[RC].getInputer());		
		paneFlowOutput.add(fv[RO1].getInputer());	
		paneFlowOutput.add(fv[RO2].getInputer());	
		paneFlowOutput.add(fv[RE].getInputer());	
        // The 2 by 2 grid is filled row by row: flow rates, pressures, pipe properties, then
        // viscosities and densities.
        paneCalculator.setLayout(new GridLayout(2, 2));
        paneCalculator.add(paneFlowInput);
        paneCalculator.add(panePress);
		paneCalculator.add(panePipeProperties);		
        paneCalculator.add(paneFlowOutput);
	paneCalculator.setPreferredSize(new Dimension(600, 400));

        // Panel for reports
        JPanel paneReport = new JPanel();
        scrollPane = new JScrollPane(rep,
					ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
		            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        paneReport.setLayout(new BorderLayout());
	paneReport.add("Center", scrollPane);
	installCopyPopup(rep);
	paneReport.add(ReportHistorySupport.install(rep), "North");

        // Panel for helps
        JPanel paneHelp = new JPanel();
        helpText.setEditable(false);
	helpText.setBackground(new Color(175, 209, 255));

        scrollPaneHelp = new JScrollPane(helpText,
					ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
		                        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        paneHelp.setLayout(new BorderLayout());
        paneHelp.add("Center", scrollPaneHelp);
        
        // Scrollable container for calculator panel
        JPanel calcAndInputPanel = new JPanel(new BorderLayout());
        JScrollPane scrollPaneCalculator = new JScrollPane(paneCalculator,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        
        JScrollPane scrollPaneInput = new JScrollPane(paneInput,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        scrollPaneCalculator.setBorder(null);
        scrollPaneInput.setBorder(null);
        // Scrolls 16 pixels per step instead of the much smaller Swing default.
        scrollPaneCalculator.getVerticalScrollBar().setUnitIncrement(16);
        scrollPaneCalculator.getHorizontalScrollBar().setUnitIncrement(16);
        scrollPaneInput.getVerticalScrollBar().setUnitIncrement(16);
        scrollPaneInput.getHorizontalScrollBar().setUnitIncrement(16);

        calcAndInputPanel.add(scrollPaneCalculator, BorderLayout.CENTER);
        // The input selection column sits east of the calculator grid and scrolls only vertically.
        calcAndInputPanel.add(scrollPaneInput, BorderLayout.EAST);
        calcAndInputPanel.setMaximumSize(new Dimension(UiStyle.getCalculatorWorkspaceMaxWidth(),
                UiStyle.getCalculatorWorkspaceMaxHeight()));
        calcAndInputPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        calcAndInputPanel.setAlignmentY(Component.TOP_ALIGNMENT);

        JPanel workspaceWrapper = new JPanel();
        BoxLayout workspaceLayout = new BoxLayout(workspaceWrapper, BoxLayout.X_AXIS);
        workspaceWrapper.setLayout(workspaceLayout);
        workspaceWrapper.add(calcAndInputPanel);
        
     // Create fluid table panel
        JPanel paneFluid = new JPanel();
        paneFluid.setLayout(new BorderLayout());
        // fluidTable is created here, before any tab exists, because stateChanged uses it on every
        // tab switch.
        paneFluid.add("Center", getFluidTable());

    // Add panes to tabbed panes
        IconCreator iconCreator = new IconCreator();
       // Tab order must match the index constants in stateChanged: Calculator 0, Fluid 1, Pipe 2,
       // Pipe surface 3, Report 4, Help 5.
       tabbedPaneCenter = new JTabbedPane();
                tabbedPaneCenter.addTab("Calculator", iconCreator.createFlatImageIcon("calculator.svg"),
                                                                                        workspaceWrapper);
        tabbedPaneCenter.addTab("Fluid", iconCreator.createFlatImageIcon("fluid.svg"), paneFluid);
        tabbedPaneCenter.addTab("Pipe", iconCreator.createFlatImageIcon("pipe.svg"), getPipeTable());
        tabbedPaneCenter.addTab("Pipe surface", iconCreator.createFlatImageIcon("roughness.svg"), getPipeRoughnessTable());
        tabbedPaneCenter.addTab("Report", iconCreator.createFlatImageIcon("report.svg"), paneReport);
        tabbedPaneCenter.addTab("Help", iconCreator.createFlatImageIcon("help.svg"), paneHelp);
        tabbedPaneCenter.setPreferredSize(new Dimension(600, 400));
        // The listener is registered after all tabs exist. Adding the first tab selects it, and
        // stateChanged would otherwise run before the tables are fully wired.
        tabbedPaneCenter.addChangeListener(this);
		
	// get column names of fisical values to place in table
        String[] tableColumnsNames = new String[TOTALNUMBEROFVALUES - 7];
        for(int j = 0; j < 16; j ++)
            {
            tableColumnsNames[j] = fv[j].getSymbol();				
            }

        JPanel paneTitle = new JPanel();
        JLabel lblTitle = new JLabel("Isothermal gas flow rate and pressure drop calculator");
               lblTitle.setFont(customFont);
        paneTitle.add(lblTitle);
        FlowLayout titleLayout = new FlowLayout();
        titleLayout.setAlignment(FlowLayout.LEFT);
               paneTitle.setLayout(titleLayout);
		
        setLayout(new BorderLayout());
		add("North", paneTitle);
		add("Center", tabbedPaneCenter);
        
        try
            {
                // If initializeCalculator throws a NumberFormatException, the exception is passed
                // with the preferences node to handlePreferencesRecovery instead of escaping the
                // constructor.
                initializeCalculator();
            }
        catch(NumberFormatException ex)
            {
                handlePreferencesRecovery(ex, node);
            }

        // read help text from file
        try
            {
                // If the resource is absent, getResource returns null and openStream throws
                // NullPointerException, which neither catch handles. Lines are joined with
                // breaks, which HTML shows as spaces.
                URL fileURL = GasPressureDrop.class.getResource(
                                                                                                "GasPressureDropHelp.htm");

                try (BufferedReader br = new BufferedReader(new InputStreamReader(fileURL.openStream()))) {
                    String sTemp1;
                    while((sTemp1 = br.readLine()) != null)
                        helpContent += sTemp1 + "\n";
                }
            }
        catch(FileNotFoundException e) 
            {
                System.out.println("ERROR 1 " + e.toString());
            }
        catch(IOException e)
            {
                System.out.println("ERROR 2 " + e.toString());
            }
    }
    
    // Change naming of units from FisVal objects.
    @Override
    public void convertUnits(String system) {
        // Applies the unit system to every field, including the dimensionless ones built without
        // unit lists.
        for (FisVal fisVal : fv) {
            fisVal.setDefaultUnit(system);
        }
    }

    // Method returning FisVal to be placed in report
    @Override
    public PFC_ResultsTable getTable() {
        return fisValTable;
    }

    /**
     * Method produces array, given in SI units, with values needed for
	 * calculation
     * 
     * @param fv - array of fisical values
     */
    private float[] inputSIValuesForCalculation(FisVal[] fv) {
        // Reads every field, outputs included, so calculate also receives the last shown results.
        // FLOW_RATE uses some of them as starting guesses, such as G and Q.
        float[] valuesToInputSI = new float[TOTALNUMBEROFVALUES];

         // fill out SI values for calculation 
        for(int iTemp = 0; iTemp <TOTALNUMBEROFVALUES; iTemp ++)
            {
            // These three fields are dimensionless and have no units, so their raw value is used.
            if(	iTemp == RE || iTemp == LA || iTemp == KS)
                {
                valuesToInputSI[iTemp] = fv[iTemp].getValue();
                }
            else
                {
                valuesToInputSI[iTemp] = fv[iTemp].getSIValue();
                }
            }
        return valuesToInputSI;
    }

    /**
     * Method writes calculator results, stored in array in SI units, to
	 * fisical values
     * 
     * @param outSIResults - array with results
     */
    private void outputValuesFromCalculation(float[] outSIResults)
    {
        // fill out SI values for calculation
        for(int iTemp = 0; iTemp < TOTALNUMBEROFVALUES; iTemp ++) {
            // Input fields are skipped, so text the user typed keeps its own form and units, and
            // only derived values are rewritten.
            if (!fv[iTemp].isToInput()) {
                if (iTemp == RE || iTemp == LA || iTemp == KS) {
                    // The dimensionless values are written back through setValue, matching the way
                    // they were read in inputSIValuesForCalculation.
                    fv[iTemp].setValue(String.valueOf(outSIResults[iTemp]));
                } else {
                    fv[iTemp].setValueFromSI(String.valueOf(outSIResults[iTemp]));
                }
            }
        }
    }

    /**
     * Method executes calculation
     * 
     * @param isTracked - boolean value to decide if the calculation is marked
     */
    @Override
    public void startCalculation(boolean isTracked)
    {
	// When validation fails, nothing is computed. The fields, the report and the stored
	// preferences keep their previous state.
	if(testInput())
	    {
	        float[] results = calculate(inputSIValuesForCalculation(fv));
	        // calculate returns null only in PRESSURE_DROP mode, when p2 comes out not positive.
	        // In that case the fields and preferences are left untouched.
	        if (results != null) {
	            outSIResults = results;
	            outputValuesFromCalculation(outSIResults);
	            // Results are written to the fields before getReport, because the report reads the
	            // field strings. Preferences are saved last, so they hold the new results.
	            getReport();
	            savePreferences();
	        }
	    }
        
        // Marking runs even when validation failed or calculate returned null.
        if (isTracked) {  
            markCalculation();
        }
    }

    /**
     * Method for deciding what gas pressure drop calculation option has to be
	 * calculated
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
    // Sources are compared by reference against the panel's own buttons, so a source that matches
    // none of them changes nothing.
    Object obj = e.getSource();
        if(obj == chkPress)
            {
                setForPressureDrop(); 
            }
        else
            if(obj == chkFlow)
                {
                    setForFlowRate();            
                }
            else
                if(obj == chkDiameter)
                    {
                        setForDiameter();
                    }
                else
                    if(obj == chkVanDerWaals)
                        {
                            setForVanDerWaals();	
                        }
                    else
                        if(obj == chkRedlichKwong)
                            {
                                setForRedlichKwong();
                            }
                        else
                            if(obj == rb[PRESSURE][0])
                                { // P1 input
                                    // The PRESSURE pair decides the fixed end. PRESSURE_DROP and
                                    // DIAMETER test the P2 flag, while FLOW_RATE tests the P1
                                    // flag.
                                    fv[P1].setIsToInput(true);
                                    fv[P2].setIsToInput(false);
                                }
                            else
                                if(obj == rb[PRESSURE][1])
                                    { // P2 input
                                        fv[P1].setIsToInput(false);
                                        fv[P2].setIsToInput(true);
                                    }
                                else
                                    if(obj == rb[FLOW][0])
                                        {	// Q Radiobutton pushed
                                            // In FLOW_RATE mode these buttons are disabled. Their
                                            // selection still survives and is reapplied by
                                            // setForPressureDrop or setForDiameter.
                                            fv[QC].setIsToInput(true);
                                            fv[GC].setIsToInput(false);
                                        }
                                    else
                                        if(obj == rb[FLOW][1])
                                            {	// G Radiobutton preseed
                                                fv[QC].setIsToInput(false);
                                                fv[GC].setIsToInput(true);
                                            }
                                        else
                                            if(obj == rb[VISCOSITY][0])
                                                {	// NI Radiobutton pushed
                                                        // calculate tests only the MI flag, so NI counts as
                                                        // the viscosity input whenever MI is not.
                                                        fv[NI].setIsToInput(true);
                                                        fv[MI].setIsToInput(false);
                                                }
                                            else
                                                if(obj == rb[VISCOSITY][1])
                                                    {	// MI Radiobutton preseed
                                                        fv[NI].setIsToInput(false);
                                                        fv[MI].setIsToInput(true);
                                                    }
	}
        
    /**
     * Pressure drop becomes the output and diameter an input. The pressure end flags are left as
     * the PRESSURE buttons set them.
     */
    private void setForPressureDrop () {
	    ct = CalcType.PRESSURE_DROP;
             fv[DP].setIsToInput(false);
             
             // Q and G flags are taken from the current radio selection, restoring whichever was
             // chosen before FLOW_RATE cleared both.
             fv[QC].setIsToInput(rb[FLOW][0].isSelected());
             fv[GC].setIsToInput(rb[FLOW][1].isSelected());
             rb[FLOW][0].setEnabled(true);
             rb[FLOW][1].setEnabled(true);
             
             fv[DC].setIsToInput(true);
             
             // Selecting the button here keeps it in sync when this method runs from
             // setCalculationInput rather than from a click.
             chkPress.setSelected(true);
        
        }


    /**
     * The drop becomes an input, and both flow fields become outputs. Their buttons are disabled
     * so neither can be chosen as an input.
     */
    private void setForFlowRate () {
        ct = CalcType.FLOW_RATE;
        fv[DP].setIsToInput(true);
            fv[QC].setIsToInput(false);
            fv[GC].setIsToInput(false);
            rb[FLOW][0].setEnabled(false);
            rb[FLOW][1].setEnabled(false);

            fv[DC].setIsToInput(true);
		
        chkFlow.setSelected(true);        
        }

    /**
     * Diameter becomes the output. Both the drop and the chosen flow field are inputs.
     */
    private void setForDiameter () {
         ct = CalcType.DIAMETER;
             fv[DC].setIsToInput(false);
             fv[DP].setIsToInput(true);                       
             fv[QC].setIsToInput(rb[FLOW][0].isSelected());
             fv[GC].setIsToInput(rb[FLOW][1].isSelected());
             rb[FLOW][0].setEnabled(true);
             rb[FLOW][1].setEnabled(true);
             
             chkDiameter.setSelected(true);
        
        }
    
    /**
     * Only the stored model name and the button change. The new model takes effect at the next
     * calculate.
     */
    private void setForVanDerWaals () {
    calcModelType = VAN_DER_WAALS;
        chkVanDerWaals.setSelected(true);	
        }

    private void setForRedlichKwong () {
     calcModelType = REDLICH_KWONG;
            chkRedlichKwong.setSelected(true);
        
        }
	
    /**
     * Method for calculating gas pressure drop, flow rate or pipe diameter
     * 
     * @param inputSIValue - array with input values in SI units
     * @return - array with results
     */
    private float[] calculate(float[] inputSIValue)
    {
        // The array is returned in the index order of the constants, and only the slots listed at
        // the end are filled.
        float[] outResult = new float[TOTALNUMBEROFVALUES];
        boolean bEnd = false;
	// input values
        float Q = inputSIValue[0];
        float G = inputSIValue[1];
        float d = inputSIValue[3];
        float l = inputSIValue[2];
        // These placeholders are what gets returned when a branch does not overwrite them. ni and
        // mi are always overwritten, but ro1 and ro2 can stay at 1.
        float ro1 = 1.0f;
        float ro2 = 1.0f;
        float ni = 1e-6f;
        float mi = 1e-6f;		
        float kr= inputSIValue[4];
        float ks = inputSIValue[5];
        float p1 = inputSIValue[11];
        float p2 = inputSIValue[12];
        float dp = inputSIValue[13];
	// output values
        float v1 = 0.0f;; 
        float v2 = 0.0f;
        float A = 0.0f;
        float Re = 0.0f;
        float la = 0.0f;
	// gas fisical values	
        float T = inputSIValue[14];
        float R = inputSIValue[17];  
	// If calcModelType matches neither name, both factors stay 1 through every branch.
	float Z1 = 1.0f;
	float Z2 = 1.0f;
	float pCritical = inputSIValue[18];
	float tCritical = inputSIValue[19];
	// Help values for iterative process of calculation
        float dpTemp = inputSIValue[13];		

	// Calculate normal density using normal pressure 101325 Pa and
	// temperature 273.15 K
        roNor = IdealGas.ro(101325.0f, R, 273.15f);
        // Uses the diameter from the input array. The DIAMETER branch recomputes it at the end
        // from the solved d.
        A = Area.circleArea(d); 

        int iTemp = 0;		
        if (ct == CalcType.PRESSURE_DROP) {
            {
            // Whichever flow field is the output is derived from the other through the normal
            // density roNor.
            if(!fv[QC].isToInput())
                {
                G = inputSIValue[1];
                Q = Flow.volumeFlowFromMassFlow(G, roNor);	
                }
            else
                {
                Q = inputSIValue[0];
                G = MassFlow.massFromVolume(Q, roNor);	
                } 
                        	// dynamic viscosity is given as input
            if(fv[MI].isToInput())
                {
                // Both viscosity conversions use the normal density roNor, not the densities at
                // either pipe end.
                mi = fv[MI].getSIValue();
                ni = 
                    KinVisc.kinematicViscosity(mi, roNor);
                }
            else
                { // kinematic viscosity is given as input
                ni = fv[NI].getSIValue();
                mi =
                    DynVisc.dynamicViscosity(ni, roNor);
                }
        
            // Calculate Reynolds number   
            Re = ReNumber.reynoldsFromMassFlow(G, d, mi);

            // friction factor
            la = FrictionCoefficient.frictionFactor(d, Re,
                                                                            kr);
            // Re and la are fixed before this loop. Each pass only recomputes Z at the current p1
            // and p2 and then the dependent pressure, until the drop changes by less than 1e-8
            // relatively or 1000 passes are reached.
            while(!bEnd) {

                iTemp ++;
                // calculate compressibility factors from the selected real gas model
                if(calcModelType.equals(VAN_DER_WAALS))
		{
                        // The VAN_DER_WAALS and REDLICH_KWONG branches differ only in the RealGas
                        // method called, with the same five arguments.
                        Z1 = 
                            (float)RealGas.getZ_VanDerWaals(p1,
                                            T, pCritical, tCritical, R);
			Z2 = 
                            (float)RealGas.getZ_VanDerWaals(p2,
                                            T, pCritical, tCritical, R);
                }
                else
                    if(calcModelType.equals(REDLICH_KWONG))
                    {
                        Z1 = 
                            (float)RealGas.getZ_RedlichKwong(p1,
                                            T, pCritical, tCritical, R);
				Z2 =
                                    (float)RealGas.getZ_RedlichKwong(p2,
                                                    T, pCritical, tCritical, R);
                    }
                // Mean compressibility of both ends. For example, Z1 = 0.98 and Z2 = 0.99 give Zm
                // = 0.985.
                float Zm = (Z1+Z2)/2;
                // calculate pressure drop and downstream depending on what was given
                if (fv[P2].isToInput()) {
                    p2 = inputSIValue[P2];                    
                    // With p2 fixed, the upstream pressure is rebuilt from p2 and the returned dp
                    // on each pass, and this branch has no check on the resulting pressures.
                    dp = PressureDrop.iterativeUpstreamPressure(p2, d, l, T, R, Zm, G, la, ks);
                    p1 = PressureDrop.pressureDifference(p2, -dp);     
                                                       }
                 else {
                     p1 = inputSIValue[P1];                     
                     // With p1 fixed, the drop is computed directly, and p2 follows from it on the
                     // next lines.
                     dp = PressureDrop.iterativePressureDrop(p1, d, l, T, R, Zm, G, la, ks);                        
                                // Setting bEnd does not leave the pass at once: p2 and the
                                // warning below still run.
                                if (dp>=p1) {
                                    bEnd = true; // if pressure drop is higher than pressure upstream stop calculation and show warning
                                }
                    // If the pass that set bEnd through dp >= p1 does not also meet the
                    // convergence test, ro1, ro2, v1 and v2 keep their starting values of 1, 1, 0
                    // and 0.
                    p2 = Pressure.pressureAfterDrop(p1, dp);
                     // When p2 is not positive the warning opens once and no result is returned.
                     if (p2<=0) {
                         JOptionPane.showMessageDialog(getParent(),"Pressure drop is too high. Pressure at pos. 2 is less than zero",
                                     "Too high pressure drop",
                                     JOptionPane.WARNING_MESSAGE,
                                     IconService.info);
                         return null;
                     }
                }

                // Relative change of the drop between passes. With dp = 100000 and dpTemp = 99999,
                // the result is 1/100000 = 1e-5, which is not below 1e-8, so another pass runs.
                float dpDiff = (Math.abs(Math.abs(dp)-Math.abs(dpTemp)))/Math.abs(dp);
                // Reaching pass 1000 ends the loop the same way as convergence, with no warning
                // shown.
                if (dpDiff < 1e-8 || iTemp == 1000) {
                        ro1 = (float)RealGas.ro(p1, T, R, Z1);
                        ro2 = (float)RealGas.ro(p2, T, R, Z2);

                        // Both velocities use the same mass flow and diameter, so they differ only
                        // through the end densities.
                        v1 = Velocity.velocityFromMassFlux(G, d, ro1);
	                v2 = Velocity.velocityFromMassFlux(G, d, ro2);

                        bEnd = true;
                    }
                // The current drop becomes the reference for the next pass's convergence test.
                dpTemp = dp;
            }
                    
        }
        } else if (ct == CalcType.FLOW_RATE) {
            // Breaking out of this labelled block after convergence skips the warning at its end.
            // The warning is reached only when all 1000 passes run without converging.
            flowRateCalculation:
            {
            dp = inputSIValue[13];
            // In this mode the P1 flag decides the given end. When p1 is not an input, p2 is taken
            // as given and p1 is derived with the drop negated.
            if(!fv[P1].isToInput())
                            {
                p2 = inputSIValue[12];
                p1 = PressureDrop.pressureDifference(p2, -dp);
                        }
                    else
                        {
                            p1 = inputSIValue[P1];
                            p2 = Pressure.pressureAfterDrop(p1, dp);
                        }
                    if(calcModelType.equals(VAN_DER_WAALS))
                        {
                            Z1 = 
                                (float)RealGas.getZ_VanDerWaals(p1,
                                                T, pCritical, tCritical, R);
                            Z2 = 
                                (float)RealGas.getZ_VanDerWaals(p2,
                                                T, pCritical, tCritical, R);
                            }
                        else
                            if(calcModelType.equals(REDLICH_KWONG))
                                {
                                    Z1 = 
                                        (float)RealGas.getZ_RedlichKwong(p1,
                                                        T, pCritical, tCritical, R);
                                    Z2 = 
                                        (float)RealGas.getZ_RedlichKwong(p2,
                                                        T, pCritical, tCritical, R);
                                }
                            // Pressures are fixed in this mode, so the densities and Zm are
                            // computed once, before the flow iteration.
                            ro1 =
                                (float)RealGas.ro(p1, R, T, Z1);
                            ro2 =
                                (float)RealGas.ro(p2, R, T, Z2);

                            if(fv[MI].isToInput())
                        {
                        mi = fv[MI].getSIValue();
                        ni = 
                                KinVisc.kinematicViscosity(mi,
                                                roNor);
                            }
                else
	            {
                            ni = fv[NI].getSIValue();
                            mi = 
                                DynVisc.dynamicViscosity(ni,
                                                roNor);

                        }
                    float Zm = (Z1 + Z2)/2.0f;
                        // Qi starts from the flow value in the input array. G likewise starts from
                        // the last w field value, which seeds Re on the first pass.
                        float Qi = Q;
                        int jTemp = 0;
                        bEnd = false;

                        // Each pass updates Re and la from the current G, then computes a new G.
                        // When Q changes by less than 1e-6 relatively, velocities are set and bEnd
                        // makes the next pass leave the block.
                        do {
                // converged in the previous iteration, skip the warning
                if (bEnd)
                    break flowRateCalculation;
                    // calculate Re number
                Re = 
                    ReNumber.reynoldsFromMassFlow(G, d,
                                                    mi);
                la =
                    FrictionCoefficient.frictionFactor(d, Re,
                                                    kr);
                // calculate mass and volume flow rate
                G = MassFlow.gasFlowRate(p1, p2, d, l, T, R, Zm, G, la, ks);

                // Volume flow at normal conditions. If roNor were 1.25 kg/m³, then G = 2.5 kg/s
                // would give Q = 2.0 m³/s.
                Q = G/roNor;

                // Relative change of Q between passes. For example, Q = 2.0 and Qi = 1.999999 give
                // 5e-7, which passes the 1e-6 test.
                float diff = (Math.abs(Q - Qi))/Q;
                if(Math.abs(diff) < 1E-6)
		{
                    v1 =
                            Velocity.velocityFromMassFlux(G, d, ro1);
	            v2 =  
                            Velocity.velocityFromMassFlux(G, d, ro2);	 
	            bEnd = true;	
                }
                Qi = Q;
                    } while (++jTemp != 1000);
        // After this warning the values from the last pass are still returned and shown.
        JOptionPane.showMessageDialog(getParent(),
                                            "Gas pressure drop: Flow is on the edge between two flow regimes",
                                            "Unstable flow",
                                            JOptionPane.WARNING_MESSAGE,
                                            IconService.info);
        }
            
        }
        else if (ct == CalcType.DIAMETER) {
             // diff starts at 1 so the fixed-point loop below runs at least once.
             int counter = 0;
                double diff = 1;
                float d_temp;
                // calculate acoording to input
                dp = fv[DP].getSIValue();
                if(fv[P2].isToInput())
                    {
                        p2 = fv[P2].getSIValue();
                        p1 = 
                            PressureDrop.pressureDifference(p2, -dp);	
                        fv[P1].setValueFromSI(String.valueOf(p1));
                    }
                else
                    {
                        p1 = fv[P1].getSIValue();
                        p2 = Pressure.pressureAfterDrop(p1, dp);	
                        fv[P2].setValueFromSI(String.valueOf(p2));	
                    }
                if(calcModelType.equals(VAN_DER_WAALS))
                    {
                        Z1 = (float)RealGas.getZ_VanDerWaals(p1,
                                        T, pCritical, tCritical, R);
			Z2 = (float)RealGas.getZ_VanDerWaals(p2,
                                        T, pCritical, tCritical, R);
                    }
                else
                    if(calcModelType.equals(REDLICH_KWONG))
                        {
                            Z1 = 
                                (float)RealGas.getZ_RedlichKwong(p1,
                                                T, pCritical, tCritical, R);
                            Z2 = 
                                (float)RealGas.getZ_RedlichKwong(p2,
                                                T, pCritical, tCritical, R);
                        }
                float Zm = (Z1 + Z2) / 2.0f;
                ro1 =
                    (float)RealGas.ro(p1, R, T, Z1);
                ro2 =
                    (float)RealGas.ro(p2, R, T, Z2);
                if(fv[MI].isToInput())
                    {
                        mi = fv[MI].getSIValue();
                        ni =
                            KinVisc.kinematicViscosity(mi,
                                            roNor);
                    }
                else
                    {
                        ni = fv[NI].getSIValue();
                        mi = 
                            DynVisc.dynamicViscosity(ni,
                                            roNor);
                    } 
                // Whichever flow field is not an input is derived through roNor and written
                // straight to its field.
                if(!fv[QC].isToInput())
                    {
                        G = fv[GC].getSIValue();	
                        Q = Flow.volumeFlowFromMassFlow(G,
                                                    roNor);
                        fv[QC].setValueFromSI(String.valueOf(Q));
                    }
                else
                    {
                        Q = fv[QC].getSIValue();
                        G =
                            MassFlow.massFromVolume(Q, roNor);
                        fv[GC].setValueFromSI(String.valueOf(G));
                    } 
			
                // The diameter currently shown serves as the starting guess for the iteration.
                d = fv[DC].getSIValue();
                d_temp = d;
                // Each pass recomputes Re and la at the current guess and asks Diameter for a new
                // d. For example, d = 0.1 and d_temp = 0.1001 give diff = -0.001, whose magnitude
                // is far above 1e-6, so the loop repeats.
                while(Math.abs(diff) > 1E-6)
                    {		
                        Re =  ReNumber.reynoldsFromMassFlow(G, d_temp, mi);
                        la = FrictionCoefficient.frictionFactor(d_temp, Re, kr);
                        d =  Diameter.gasPipeDiameter(p1, p2, G, Zm, R, T, l,
                                        ks, d_temp, la);
                        diff = (d - d_temp) / d;

                        d_temp = d;

                        counter++;
                        // After 10000 passes the loop stops and the last d is used, without any
                        // warning.
                        if(counter >= 10000)
                            break;
                    }

                // Velocities, Re, la and A are computed once more at the final d, so they match
                // the diameter that is shown.
                v1 =  Velocity.velocityFromMassFlux(G, d, ro1);
                v2 = Velocity.velocityFromMassFlux(G, d, ro2);

                Re = ReNumber.reynoldsFromMassFlow(G, d, mi);
                la = FrictionCoefficient.frictionFactor(d, Re, kr);
                A =  Area.circleArea(d);

                // These fields are outputs in this mode, so outputValuesFromCalculation writes the
                // same values again from outResult.
                fv[V1].setValueFromSI(String.valueOf(v1));
                fv[V2].setValueFromSI(String.valueOf(v2));
                fv[RE].setValue(String.valueOf(Re));
                fv[LA].setValue(String.valueOf(la));
                fv[AC].setValueFromSI(String.valueOf(A));
                fv[DC].setValueFromSI(String.valueOf(d));	
        }
		
	// In FLOW_RATE mode Re here is the value from the last pass. In DIAMETER mode it is the value
	// recomputed at the final d.
	int fRegime = FrictionCoefficient.flowRegime(d, Re, kr);
        
      int    LAMINAR       = 1;
      int    SMOOTH        = 2;
      int    TURBULENT     = 3;
               
        // Codes 1, 2 and 3 map to the label texts, and any other code leaves the previous text.
        switch (fRegime)
            {
            case 1: 
                strFlowRegime = "LAMINAR";
                break;
            case 2: 
                strFlowRegime = "HIDR. SMOOTH PIPE";
                break;
            case 3: 
                strFlowRegime = "TURBULENT";
                break;
            }
        lbl1.setText("Flow regime: " + strFlowRegime);
		
        // Calculate equivalent length
        float el = FrictionCoefficient.l_ekv(d, la, ks);
        // The equivalent length is written to its field here and also returned in slot EL.
        fv[EL].setValueFromSI(String.valueOf(el));
         
	// prepare output model values for report
        outResult[0] = Q; outResult[1] = G; outResult[2] = l;
	// Slots follow the index constants, so outputValuesFromCalculation can copy each result to the
	// field with the same index.
	outResult[3] = d; outResult[4] = kr; outResult[5] = ks;
        outResult[6] = v1; outResult[7] = v2; outResult[8] = A;
        outResult[9] = la; outResult[10] = Re; outResult[11] = p1;
	outResult[12] = p2; outResult[13] = dp; outResult[14] = T;
        outResult[15] = ni; outResult[16] = mi; outResult[17] = R;
	outResult[22] = el; 
	outResult[18] = pCritical;
	outResult[19] = tCritical; 	outResult[20] = ro1;
        outResult[21] = ro2;
        return outResult;
    }

    /**
     * Method saves preferences to user's computer
     */
    private void savePreferences()
    {
	// node is taken from calculator's field
        preferences.savePreferences(TOTALNUMBEROFVALUES, fv, node);
        // The keys saved here, calcType, calcModelType and pressureLevel, are the ones
        // loadPreferences reads back, all under the same node.
        preferences.saveCalculationValue("calcType", ct.toString(), node);
        preferences.saveCalculationValue("calcModelType", calcModelType, node);	
        preferences.saveCalculationValue("pressureLevel", 
            fv[P1].getPressureLevel(), node);
    }

   /**
     * Method for load values read from user's system
     */
    @Override
    protected void loadPreferences() {
        // Defaults come first, so any key missing from storage falls back to them. This also
        // resets ct, calcModelType and the pressure level.
        defaultValues();

        // The fallback level is 0, the value defaultValues has just set.
        int pressureLevel = preferences.loadCalculationValue("pressureLevel",
                fv[P1].getPressureLevel(), node);
        fv[P1].setPressureLevel(pressureLevel);
        fv[P2].setPressureLevel(pressureLevel);
        updateTitledBorder(pressureLevel);

        preferences.loadPreferences(TOTALNUMBEROFVALUES, fv, node);

        String calculationType = preferences.loadCalculationValue("calcType",
                ct.name(), node);
        // An unknown stored name leaves ct at PRESSURE_DROP, the value set by defaultValues, and
        // only logs it.
        try {
            ct = CalcType.valueOf(calculationType);
        } catch (IllegalArgumentException ex) {
            PFCLogger.info("Invalid saved calculation type: " + calculationType
                    + ". Using default: " + ct.name());
        }

        String savedCalcModelType = preferences.loadCalculationValue(
                "calcModelType", calcModelType, node);
        // Any other stored string leaves REDLICH_KWONG from defaultValues in place.
        if (VAN_DER_WAALS.equals(savedCalcModelType)
                || REDLICH_KWONG.equals(savedCalcModelType)) {
            calcModelType = savedCalcModelType;
        }
        // Restores the radio buttons and mode flags from the loaded fields and settings.
        setCalculationInput();
    }
    
    @Override
    public HashMap<String, String> getCalculationValues() {
        // The same map instance is cleared and refilled on each call.
        if(calculationValues != null)
            calculationValues.clear();
        
        calculationValues.put("calcType", String.valueOf(ct));
        calculationValues.put("calcModelType", calcModelType);
        // This map uses the key pressure_level, which setCalculationValues reads. Preferences use
        // pressureLevel instead.
        calculationValues.put("pressure_level", String.valueOf(fv[P1].getPressureLevel()));
        
        return calculationValues;
    }

    @Override
    public void setCalculationValues(HashMap<String, String> calculationValues) {
        // There is no fallback here. A name that is not a CalcType constant makes valueOf throw
        // IllegalArgumentException, and a missing key throws NullPointerException.
        ct = CalcType.valueOf(calculationValues.get("calcType"));
        calcModelType = calculationValues.get("calcModelType");
        	  
        // Integer.valueOf throws NumberFormatException if the entry is missing or not an integer.
        fv[P1].setPressureLevel(Integer.valueOf(calculationValues.get("pressure_level")));
        fv[P2].setPressureLevel(Integer.valueOf(calculationValues.get("pressure_level")));
          
        setCalculationInput();
    }
    
    private void setCalculationInput () {

            // Radio buttons are set before the mode setters, because setForPressureDrop and
            // setForDiameter read rb[FLOW] to restore the Q and G flags.
            rb[FLOW][0].setSelected(fv[QC].isToInput());
            rb[FLOW][1].setSelected(fv[GC].isToInput());

            rb[PRESSURE][0].setSelected(fv[P1].isToInput());
            rb[PRESSURE][1].setSelected(fv[P2].isToInput());

            rb[VISCOSITY][0].setSelected(fv[NI].isToInput());
            rb[VISCOSITY][1].setSelected(fv[MI].isToInput());
        
        if (null != ct) {
            switch (ct) {
                case PRESSURE_DROP:
                    setForPressureDrop();
                    break;
                case FLOW_RATE:
                    setForFlowRate();
                    break;
                case DIAMETER:
                    setForDiameter();
                    break;
                default:
                    break;
            }            
        }
        
        // Any value other than VAN_DER_WAALS ends as REDLICH_KWONG, because setForRedlichKwong
        // overwrites calcModelType.
        if(calcModelType.equals(VAN_DER_WAALS))
            setForVanDerWaals();
        else
            setForRedlichKwong();
		
		// Shows the restored level of p1 on the selector.
		pressureSelector.setLevel(fv[P1].getPressureLevel());
    }
    
	    /**
     * Method for defining default values
     */
    private void defaultValues()
    {
			
        // The default pressures keep the three values consistent: p1 = 6 and p2 = 5 give a drop of
        // 1, all in the same unit index 7.
        Float[] fvDefault = new Float[TOTALNUMBEROFVALUES];
        // Slots 5, 9 and 10 (KS, LA, RE) stay null. These are the three fields built without unit
        // lists.
        Integer[] unitsDefault = new Integer[TOTALNUMBEROFVALUES];
		
	// set default values
        fvDefault[0] = 500.0f; fvDefault[1] = 3600.0f; fvDefault[3] = 60.0f;
	fvDefault[2] = 100.0f; fvDefault[4] = 0.02f;
	fvDefault[5] = 0.0f; 
	fvDefault[11] = 6.0f; fvDefault[12] = 5.0f; fvDefault[13] = 1.0f;
        fvDefault[6] = 1.0f; fvDefault[7] = 1.0f; fvDefault[8] = 1.0f; fvDefault[10] = 1.0f;
	fvDefault[9] = 0.02f;			                                                    		
	fvDefault[14] = 273.0f; fvDefault[15] = 13.2f; fvDefault[16] = 1.0f;	
        fvDefault[17] = 287f;	fvDefault[18] = 37.7f; fvDefault[19] = 132.2f;

        fvDefault[20] = 1.29f; fvDefault[21] = 2.29f; fvDefault[22] = 0.0f;

	// set default units
	unitsDefault[0] = 2; unitsDefault[1] = 2; unitsDefault[3] = 1;
	unitsDefault[2] = 0; unitsDefault[4] = 0;
	unitsDefault[11] = 7; unitsDefault[12] = 7; unitsDefault[13] = 7;		            		
	unitsDefault[6] = 0; unitsDefault[7] = 0; unitsDefault[8] = 0;
	unitsDefault[14] = 0;
        unitsDefault[15] = 0; unitsDefault[16] = 0;
	unitsDefault[17] = 0; unitsDefault[18] = 7; unitsDefault[19] = 0;
        unitsDefault[20] = 0; unitsDefault[21] = 0; unitsDefault[22] = 0;
        
        // Level 0 is the one updateTitledBorder labels Absolute.
        fv[P1].setPressureLevel(0);
        fv[P2].setPressureLevel(0);
        
        ct = CalcType.PRESSURE_DROP;
        calcModelType = REDLICH_KWONG;
			
        // Writes the default values and unit indexes into every field through the preferences
        // helper.
        preferences.setDefaultValues(TOTALNUMBEROFVALUES, fv, fvDefault,
                        unitsDefault); 
    }
	
    /**
    * Start values are not needed for this calculator.
    */
    @Override
    protected void startValues()
    {
    }

    /**
     * Method testing if input is correct number and if is greater then 0
     * 
     * @return - boolean value telling if test was successfull 
     */
    private boolean testInput()
    {
    	// Two passes follow. First every input field must parse, and the pass stops at the first
    	// failure with one dialog. Only if all parse does the positivity pass run.
    	boolean b = true;
        int i = 0;
        for(i = 0; i < TOTALNUMBEROFVALUES; i ++)
        	{
                // Non-input fields are reset to not opaque, which clears a red mark left by an
                // earlier failed test.
                if(fv[i].isToInput())
                	{
                		// test all for all values
                        b = fv[i].test(fv[i].getStringValue());
                        if(!b)
                        	{
                                    fv[i].getInputer().setOpaque(true);
                                    fv[i].getInputer().setBackground(Color.red);
                                    fv[i].getInputer().repaint();
                                    JOptionPane.showMessageDialog(getParent(),
                                                    "<html>Value for " 
                                                    + fv[i].getSymbol() + "  is not a valid number </html>",
                                                    "Wrong number input",
                                                    JOptionPane.WARNING_MESSAGE,
                                                    IconService.info);
                                    // Fields after the first bad one keep whatever coloring they
                                    // had, and the positivity pass is skipped because b is false.
                                    break;
                        	}
                		fv[i].getInputer().setOpaque(false);
                        fv[i].getInputer().repaint();
                	}
                else
                	{
                        fv[i].getInputer().setOpaque(false);
                        fv[i].getInputer().repaint();
                	}
        	}

        // Local resistance, temperatures, pressures, the drop and the critical values are exempt,
        // so for example K = 0 or a negative gauge p2 passes.
        if(b) {
        // test if values are bigger then 0
			// local resistance, pressures and temperatures are not checked
            for(i = 0; i < TOTALNUMBEROFVALUES; i ++)
                {
                if(fv[i].isToInput() && i != KS && i != TC && i != P1 && i != P2 && i != DP && i != PL && i != TL)
                    {
                        // This pass has no break, so every non-positive field is marked and gets
                        // its own dialog.
                        if(fv[i].getValue() <= 0)
                            {
                                fv[i].getInputer().setOpaque(true);
                            	fv[i].getInputer().setBackground(Color.red);
                                fv[i].getInputer().repaint();
                            	showErrorWin(fv[i]);
                                b = false;
                            }
                        else
                            {
                                fv[i].getInputer().setOpaque(false);
                            	fv[i].getInputer().repaint();
                            }
                    }
                else
                    {
                        fv[i].getInputer().setOpaque(false);
                        fv[i].getInputer().repaint();
                    }
            }
        }
        return b;
    }

    /**
     * Only the symbol of the given field is shown, inside an HTML message.
     */
    public void showErrorWin(FisVal fv) {
        JOptionPane.showMessageDialog(getParent(),
                                                    "<html>Gas pressure drop: Value for " + fv.getSymbol()
                                                    + " must be greater then 0</html>",
                                                    "Value less than zero",
                                                    JOptionPane.WARNING_MESSAGE,
                                                    IconService.info);        
        }

    public void showErrorWin(FisVal fv1, FisVal fv2, String s) {
        JOptionPane.showMessageDialog(getParent(),
                                                    s,
                                                    "Input error!",
                                                    JOptionPane.WARNING_MESSAGE,
                                                    IconService.info);                
        }
	
    /**
     * Method producing report
     */
    @Override
    public String getReport()
    {

	// Fields showing n/a are left out, and the rest are packed into fvForReport in index order.
	int count = 0;
	for(int i = 0; i < TOTALNUMBEROFVALUES; i ++)
    	{
            if(fv[i].getStringValue().equals("n/a") == false)
		{
                    fvForReport[count] = fv[i];
                    count ++;
		}
    	}
        String header = "Gas pressure drop calculator<br>CALCULATION REPORT";
        String footer = "Thank you for using this software <br>http://www.calculators.example";
        String s = Report.createCombinedReport(fvForReport, count, 
                        header, footer);

        rep.setContentType("text/html; charset=UTF-8");
        rep.setText(s);
        rep.setCaretPosition(0);
        // The returned text uses newlines where the pane uses br tags. Other HTML tags stay in the
        // returned text.
        return s.replace("<br>", "\n");
    }
    
    /**
     * Method producing report for email
     */
    @Override
    public String getEmailReport()
    {
        // Runs full validation first, so invalid input yields a fixed URL-encoded message (spaces
        // written as %20) instead of a report.
        if(testInput())
            {
                int count = 0;
                for(int i = 0; i < TOTALNUMBEROFVALUES; i ++)
                    {
                        if(fv[i].getStringValue().equals("n/a") == false)
                            {
                                fvForReport[count] = fv[i];
                                count ++;
                            }
                    }
                String header = "Isothermal gas flow rate and pressure drop calculator";
                // Uses the same n/a filter as getReport, but with a different header and the email
                // report format.
                String s = Report.emailReport(header, fvForReport, count);
                return s;
            }
        else
            return "Wrong%20number%20input";   	
    }

    /**
     * Method giving margins between panel and his items
     */
    @Override
    public Insets getInsets()
    {
    	// A 5 pixel margin on every side of the panel.
    	return new Insets(5, 5, 5, 5);
    }


    /**
     * Method for selecting pane for output to the tabbed pane
     * 
     * @param e - event for tabbed pane
     */
    @Override
 public void stateChanged(ChangeEvent e)
    {
        // These indexes must match the order of the addTab calls in the constructor.
        final int   CALCULATOR = 0;
        final int   FLUID = 1;
        final int   PIPE = 2;
        final int   ROUGHNESS = 3;
        final int   REPORT = 4;
        final int   HELP = 5;
                                        
	// Each branch attaches this panel only to the table on the visible tab, so edits made in a
	// hidden table are not applied to the fields.
	int selectedPane = tabbedPaneCenter.getSelectedIndex();
		switch (selectedPane) {
			case CALCULATOR:
				// Recomputes kinematic viscosity when returning to the calculator, because the
				// fluid table edits the dynamic viscosity and the gas constant, when dynamic
				// viscosity is the input or a gas was picked.
				if (fv[MI].isToInput() || fluidPicked)
					calculateFluidProperties();
				fluidPicked = false;
                                // Leaving the fluid, pipe or surface tab detaches all three, so
                                // table changes no longer reach the fields while the calculator is
                                // shown.
                                fluidTable.removeCalculatorPanelObserver(this);
                                pipeTable.removeListener(this);
  		                surfaceTable.removeListener(this);
				break;
			case FLUID:
				// Attached before the properties are passed, so edits made on this tab reach
				// updateIsGas and the shared fields.
				fluidTable.addCalculatorPanelObserver(this);
                                // The map holds the panel's own FisVal objects for R and the
                                // dynamic viscosity, so the table edits them in place.
                                fluidTable.setFluidProperties(getFluidProperties());
                                pipeTable.removeListener(this);
                                surfaceTable.removeListener(this);
				break;
			case PIPE:
				// getPipeTable already registered this panel at construction, so pipe selections
				// reach it from the start until the Calculator tab is next selected.
				pipeTable.addListener(this);
				fluidTable.removeCalculatorPanelObserver(this);
                                surfaceTable.removeListener(this);
				break;
			case ROUGHNESS:
                                pipeTable.removeListener(this);
				fluidTable.removeCalculatorPanelObserver(this);
                                // The surface table has no listener at construction, so roughness
                                // reaches the fields only after this tab has been shown.
                                surfaceTable.addListener(this);
				break;
			case REPORT:
                                // The report is rebuilt from the current field values, even if no
                                // new calculation has run.
                                getReport();
				break;
			case HELP:
				// set help as HTML 
				helpText.setContentType("text/html");
                        helpText.setText(helpContent);
                helpText.setCaretPosition(0);
				break;
			default:
				break;
		}
			
    }

    /**
     * Returns url for the online theory page.
     *
     * @return url.
     */
    @Override
    public String getTheoryPage() {
        return "http://www.calculators.example/pipe-valve-fitting-flow/"
                    + "compressible-gas-flow.php#isothermal-compressible-flow-in-pipe";
    }
        
        /**
     * Method gives name of the calculation module
     * 
     * @return - String with the name of calculation module
     */
    @Override
    public String getCalculatorName()
    {
        // This name is also passed to PrintController in printResults.
        return "Gas pressure drop";
    }
	
    @Override
	protected void setAllFisVals()
	{
    	// Clearing first keeps the list at exactly the current fv entries when called more than
    	// once.
    	this.allFisVals.clear();
    	this.allFisVals.addAll(Arrays.asList(fv));   		
	}

    @Override
	public ArrayList<FisVal> getAllFisVals() {
		return allFisVals;
	}

        @Override
    public int getKeyStroke() {              
    return KeyEvent.VK_S;
    }

    private JPanel getFluidTable() {
        fluidTable = new PFC_FluidTable();
        fluidTable.setbGasOnly(true);
        
        return fluidTable;
    }	

    private HashMap<String, FisVal> getFluidProperties() {
        // The two keys name the shared fields for R and the dynamic viscosity.
        HashMap<String, FisVal> props = new HashMap<>();
        props.put("gas_constant", fv[RC]);
        props.put("dynamic_viscosity", fv[MI]);
                
        return props;
    }
	
    /**
     * Always derives NI from MI through the normal density of the gas constant on the form,
     * whichever viscosity radio button is selected. The value read into ni first is replaced.
     */
    private void calculateFluidProperties() {
        // Calculate kinematic viscosity from dynamic viscosity and normal density
        Float ni = fv[NI].getSIValue();
        Float mi = fv[MI].getSIValue();
        // Uses the same 101325 Pa and 273.15 K normal state as roNor in calculate, but with the
        // gas constant currently on the form.
        Float ro = IdealGas.ro(101325.0f, fv[RC].getSIValue(), 273.15f);
        ni = KinVisc.kinematicViscosity( mi, ro);
        // The result is written through SI conversion, so the field shows it in its selected unit.
        fv[NI].setValueFromSI(ni.toString());
    }

    @Override
    public void updateIsGas(boolean isGas) {  
        // gas calculator always gas; the call marks a gas picked on the Fluid tab
        fluidPicked = true;
    }
    
    @Override
    public void printResults() {
        PrintController.printResults(rep, getCalculatorName());
    }
    	    
    @Override
    public void K_FactorChanged(double totalK) {
        // KS is dimensionless, so the total arrives through setValue without unit conversion.
        fv[KS].setValue(String.valueOf(totalK));
    } 
    
    @Override
    public void notifyObserver(int i) {
         // Both ends get the same level, so p1 and p2 are always read on one pressure basis.
         fv[P1].setPressureLevel(i);
         fv[P2].setPressureLevel(i);
         updateTitledBorder(i);
    }
    
        private void updateTitledBorder(int i) {
        // Only 0 and 1 have labels. Any other value keeps the previous text, which is null before
        // the first update.
        switch (i) {
            case 0:
                pressure_level = "Absolute";
                break;
            case 1:
                pressure_level = "Gauge";
                break;
            default:
                break;
        }
        // notify change API to redraw border
        setTitledBorder();
    }
    
    private void setTitledBorder() {

        // Changing the title of the shared border object relabels the pressures pane, and repaint
        // makes it visible.
        titledBorder.setTitle(pressure_level + " pressures and temperature");
        repaint();
    }
    
    private JPanel getPipeTable() {
        pipeTable = new PFC_PipeTable();
        // Registered at creation, unlike the surface table, so pipe changes are received before
        // the Pipe tab is ever opened.
        pipeTable.addListener(this);
        
        return pipeTable;
    }	    

    @Override
    public void pipeDiameterChanged(Pipe pipe) {
       // The inner diameter of the chosen pipe is written as the SI diameter, with the extra
       // argument 4 passed to setValueFromSI.
       fv[DC].setValueFromSI(String.valueOf(pipe.getID()), 4);
    }

    private JPanel getPipeRoughnessTable() {
        surfaceTable = new PFC_SurfaceTable();
        
        return surfaceTable;
    }    

	    @Override
    public void setSurfaceRoughness(double roughness) {
        // Roughness arrives in SI and is converted to the roughness field's selected unit.
        fv[KR].setValueFromSI(String.valueOf(roughness));
    }    
} // end class
