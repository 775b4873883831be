/*
 * Swing calculator panel that finds the pressure drop, the flow rate or the pipe diameter of a
 * natural gas line under three models: isothermal compressible flow with a Van der Waals or
 * Redlich-Kwong Z factor, Renouard-type formulas, and incompressible Darcy flow. Every quantity
 * lives in the fisVals array, addressed by the index constants below. The radio buttons and check
 * boxes only flip which FisVal entries are inputs and record the chosen mode in ct,
 * calculationType and calcModelType. startCalculation validates the inputs, runs the calculation
 * for calculationType, writes results back into fisVals in SI units, rebuilds the report and saves
 * preferences. Gas properties come from the NaturalGasPanel, and tab changes decide whether the
 * pipe and surface tables feed diameter and roughness values into fisVals.
 */
package com.quarovio.panels;

import com.quarovio.components.PFC_PipeTable;
import com.quarovio.components.PFC_PressureSelector;
import com.quarovio.components.PFC_ResultsTable;
import com.quarovio.components.PFC_SurfaceTable;
import com.quarovio.components.ReportHistorySupport;
import com.quarovio.components.UiStyle;
import com.quarovio.controllers.PrintController;
import com.quarovio.equipment.Pipe;
import com.quarovio.interfaces.K_FactorListener;
import com.quarovio.interfaces.PipeDiameterListener;
import com.quarovio.interfaces.PressureSelectorObserver;
import com.quarovio.interfaces.SurfaceListener;
import com.quarovio.matter.FisVal;
import com.quarovio.matter.RealGas;
import com.quarovio.service.IconService;
import com.quarovio.streamCalculations.Diameter;
import com.quarovio.streamCalculations.Flow;
import com.quarovio.streamCalculations.FrictionCoefficient;
import com.quarovio.streamCalculations.MassFlow;
import com.quarovio.streamCalculations.Pressure;
import com.quarovio.streamCalculations.PressureDrop;
import com.quarovio.streamCalculations.ReNumber;
import com.quarovio.streamCalculations.Velocity;
import com.quarovio.tools.AllUnits;
import com.quarovio.tools.IconCreator;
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
import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Natural gas pressure drop calculator (isothermal compressible flow, Renouard
 * equation and incompressible flow).
 */
public final class Renoar extends CalculatorPanel implements ActionListener, ChangeListener, PressureSelectorObserver, PipeDiameterListener, K_FactorListener, SurfaceListener {

    @Override
    protected void startValues() {
    }

    /**
     * Result the user asked for. Each constant selects one branch inside each of the three
     * calculate methods, and its name() is what savePreferences stores and loadPreferences parses
     * back.
     */
    public enum CalcType {

        PRESSURE_DROP, FLOW_RATE, DIAMETER
    }

    /**
     * Current result type. It starts as PRESSURE_DROP and is replaced by loadPreferences,
     * setCalculationValues or the three setFor methods.
     */
    private CalcType ct = CalcType.PRESSURE_DROP;
    private static final long serialVersionUID = 1L;
    /**
     * Shows the result of calculations formatted for print
     */
    JEditorPane reportPane = new JEditorPane();
    /**
     * Shows help contents
     */
    JEditorPane helpText = new JEditorPane();

    // fisVal index
    private static final int QC = 0;  //Flow rate standard
    private static final int GC = 1;  //Mass flow rate
    private static final int LC = 2;  //length
    private static final int DC = 3;  //diameter
    private static final int TC = 4;  //temperature
    private static final int Q1 = 5;  //Flow rate position 1
    private static final int Q2 = 6;  //Flow rate position 2
    private static final int P1 = 7;  //pressure on position 1 (start)
    private static final int P2 = 8;  //pressure on position 2 (end)
    private static final int DP = 9;  //pressure drop
    private static final int V1 = 10;  //velocity position 1
    private static final int V2 = 11;  //velocity position 2
    private static final int KR = 12;  //pipe roughness
    private static final int KS = 13;  //local resistance coefficient
    private static final int LA = 14;  //friction coefficient
    private static final int RE = 15;  //Reynolds number
    private static final int MI = 16;  //dynamic viscosity
    private static final int RO1 = 17;  //density position 1
    private static final int RO2 = 18;   //density position 2
    private static final int CP = 19;   //specific heat 1 atm.
    private static final int EL = 20;   //equivalent length

    /**
     * Length of fisVals and fvForReport, one slot for each index constant from QC = 0 to EL = 20,
     * so it must grow whenever a new index is added.
     */
    private static final int TOTALNUMBEROFVALUES = 21;

    //calculation types
    private static final int PRESSURE = 0;
    private static final int FLOW = 1;
    private static final int CALCULATION = 2;

    // calculation model: 0 - isothermal, 1 - Renouard, 2 - incompressible
    private static final int ISOTHERMAL = 0;
    /**
     * RENOAR and INCOMPRESSIBLE also index the third row of radioButtons, so these values must
     * stay 0, 1 and 2 to match the button order in getSelectionPane.
     */
    private static final int RENOAR = 1;
    private static final int INCOMPRESSIBLE = 2;
    /**
     * Selected model and the column picked in radioButtons[2]; loadPreferences accepts a stored
     * value only in the range ISOTHERMAL..INCOMPRESSIBLE so that index stays valid.
     */
    private int calculationType = ISOTHERMAL;

    /**
     * All calculator values. Each slot is filled in the constructor before fisValTable, the
     * selection pane or any preference code reads it, and the calculate methods read and write it
     * in SI units.
     */
    private FisVal[] fisVals = new FisVal[TOTALNUMBEROFVALUES];
    /**
     * Scratch array for reports: getReport and getEmailReport copy the entries to show into its
     * leading slots and pass the count of used slots along, so later slots may still hold entries
     * from an earlier call.
     */
    private FisVal[] fvForReport = new FisVal[TOTALNUMBEROFVALUES];

    boolean illegal = false;

    /**
     * Panels holding the input selection radio buttons
     */
    private JPanel fisValPanels[] = new JPanel[4];

    /**
     * fisVal table showing variables and values
     */
    public PFC_ResultsTable fisValTable;

    /**
     * Selector for absolute or gauge pressure
     */
    private PFC_PressureSelector pressureSelector;

    //check box group
    private ButtonGroup calcType = new ButtonGroup();
    /**
     * Calculation type buttons; they share the calcType ButtonGroup and each one routes through
     * actionPerformed to a setFor method.
     */
    private JRadioButton chkPress = new JRadioButton("Pressure Drop", true);
    private JRadioButton chkFlow = new JRadioButton("Flow rate", false);
    private JRadioButton chkDiameter = new JRadioButton("Diameter", false);

    /**
     * When ticked and ct is PRESSURE_DROP, the diameter is derived from an entered velocity
     * instead of being typed in.
     */
    private JCheckBox chkVelocityInput = new JCheckBox("Input velocity");
    private JPanel paneCalcModel = new JPanel();
    private ButtonGroup calcModel = new ButtonGroup();
    /**
     * Equation of state choice; its state is kept as a string in calcModelType, which the
     * compressible branches compare to pick the Z-factor routine.
     */
    private JRadioButton chkVanDerWaals = new JRadioButton("Van der Waals", false);
    private JRadioButton chkRedlichKwong = new JRadioButton("Redlich-Kwong", true);

    // [0] pressures, [1] flow rates, [2] calculation type
    private ButtonGroup radioButtonGroups[] = new ButtonGroup[3];
    /**
     * Row 0 holds the p1/p2 choice, row 1 the q/w choice, both using two columns; row 2 holds the
     * three calculation models in the order ISOTHERMAL, RENOAR, INCOMPRESSIBLE.
     */
    private JRadioButton radioButtons[][] = new JRadioButton[3][3];
    private JPanel paneCheckType = new JPanel();
    private JPanel paneVelocity = new JPanel();

    /**
     * Tab order here fixes the index constants in stateChanged (0 calculator to 5 help), so adding
     * or moving a tab needs both places changed.
     */
    private JTabbedPane tabbedPaneCenter;

    /**
     * scrollPane for editorPane(reportPane and helpPane)
     */
    JScrollPane scrollPane;
    JScrollPane scrollPaneHelp;

    //contains help page HTML
    private String s = "";

    /**
     * List for saved FisVal
     */
    private ArrayList<FisVal> allFisVals = new ArrayList<>();

    /**
     * Access to preferences and history
     */
    private PreferencesFisVal preferences = new PreferencesFisVal();

    /**
     * Define class to store user settings and variables. See PreferencesFisVal
     */
    private Class node = Renoar.class;

    /**
     * Hash map used for navigation history
     */
    private HashMap<String, String> calculationValues = new HashMap<>();

    /**
     * Label prefix for the pressure panel border, set by updateTitledBorder from the pressure
     * level.
     */
    private String pressure_level;

    /**
     * Border of the panel holding pressures and temperature
     */
    TitledBorder titledBorder = BorderFactory.createTitledBorder("");

    /**
     * Table for pipe diameter selection
     */
    private PFC_PipeTable pipeTable;

    /**
     * Table for pipe roughness selection
     */
    private PFC_SurfaceTable surfaceTable;

    /**
     * Panel to handle gas mixture components and properties
     */
    private NaturalGasPanel ngPanel = new NaturalGasPanel();

    private static final String VAN_DER_WAALS = "Van der Waals";
    private static final String REDLICH_KWONG = "Redlich Kwong";
    /**
     * Starts as Redlich Kwong to match chkRedlichKwong being created selected; only the two string
     * constants are ever assigned, and the calculations compare against them with equals.
     */
    private String calcModelType = REDLICH_KWONG;

    /**
     * Mirrors chkVelocityInput; the calculations read this flag rather than the check box.
     */
    private boolean isVelocityInput = false;

    /**
     * Builds every FisVal first, then the table and panels that read them, then loads preferences
     * and the help page. The order matters: getSelectionPane reads symbols and names of P1, P2, QC
     * and GC, and loadPreferences ends in setCalculationInput, which needs the radio buttons to
     * exist.
     */
    public Renoar() {

        calcType.add(chkPress);
        calcType.add(chkFlow);
        chkPress.addActionListener(this);
        chkFlow.addActionListener(this);
        calcType.add(chkDiameter);
        chkVelocityInput.addActionListener(this);

        calcModel.add(chkVanDerWaals);
        calcModel.add(chkRedlichKwong);
        chkVanDerWaals.addActionListener(this);
        chkRedlichKwong.addActionListener(this);
        chkDiameter.addActionListener(this);

        // sTemp is reused for every unit list below; each AllUnits call passes the count of
        // leading entries just filled, so leftovers from an earlier set lie beyond that count.
        String[] sTemp = new String[7];
        Unit[] uTemp = new Unit[20];
        sTemp[0] = "m";
        sTemp[1] = "l";
        uTemp = AllUnits.getStandardFlowRate(sTemp, 2);
        fisVals[QC] = new FisVal("volumetric flow rate at standard conditions", "<html>q<sub>s</sub>", true, 1, 0, uTemp);

        sTemp[0] = "s";
        sTemp[1] = "m";
        sTemp[2] = "l";
        sTemp[3] = "xl";
        uTemp = AllUnits.getFlowRate(sTemp, 4);
        fisVals[Q1] = new FisVal("volumetric flow rate at the start on actual conditions", "<html>q<sub>1</sub>", false, 1, 2, uTemp);

        sTemp[0] = "s";
        sTemp[1] = "m";
        sTemp[2] = "l";
        sTemp[3] = "xl";
        uTemp = AllUnits.getFlowRate(sTemp, 4);
        fisVals[Q2] = new FisVal("volumetric flow rate at the end on actual conditions", "<html>q<sub>2</sub>", false, 1, 2, uTemp);

        sTemp[0] = "xxs";
        sTemp[1] = "xs";
        sTemp[2] = "s";
        sTemp[3] = "m";
        sTemp[4] = "l";
        uTemp = AllUnits.getMassFlow(sTemp, 5);
        fisVals[GC] = new FisVal("mass flow rate", "<html>w", false, 1, 2, uTemp);

        sTemp[0] = "xs";
        sTemp[1] = "s";
        sTemp[2] = "m";
        uTemp = AllUnits.getDiameter(sTemp, 3);
        fisVals[DC] = new FisVal("diameter", "<html>D", true, 1, 1, uTemp);

        sTemp[0] = "xs";
        sTemp[1] = "s";
        sTemp[2] = "m";
        sTemp[3] = "l";

        uTemp = AllUnits.getLength(sTemp, 4);
        fisVals[LC] = new FisVal("length", "<html>L", true, 1, 1, uTemp);

        // The equivalent length reuses the same unit array as the length, so both offer the same
        // length units.
        fisVals[EL] = new FisVal("equivalent length", "<html>L eqv", false, 3, 1, uTemp);

        fisVals[LC].setDistance_type(1);
        fisVals[EL].setDistance_type(1);

        // pressures
        sTemp[0] = "xs";
        sTemp[1] = "s";
        sTemp[2] = "m";
        sTemp[3] = "l";
        sTemp[4] = "xl";
        uTemp = AllUnits.getPressure(sTemp, 5);
        fisVals[P1] = new FisVal("pressure on the pipe start", "<html>p<sub>1</sub>", true, 1, 7, uTemp);
        fisVals[P2] = new FisVal("pressure on the pipe end", "<html>p<sub>2</sub>", false, 1, 7, uTemp);
        fisVals[DP] = new FisVal("pressure drop", "<html>p<sub>1</sub>-p<sub>2</sub>", false, 1, 7, uTemp);

        // Only the two absolute-or-gauge pressures get the pressure flag; the pressure drop is a
        // difference and is left unflagged.
        fisVals[P1].setIsPressure(true);
        fisVals[P2].setIsPressure(true);

        // Created before getSelectionPane runs, since the selection pane places it in its layout;
        // this panel is passed in as its observer, and notifyObserver receives the new level.
        pressureSelector = new PFC_PressureSelector(this);

        sTemp[0] = "s";
        sTemp[1] = "m";
        sTemp[2] = "l";
        sTemp[3] = "xl";
        uTemp = AllUnits.getVelocity(sTemp, 4);
        fisVals[V1] = new FisVal("velocity at the start", "<html>V<sub>1</sub>", false, 3, 0, uTemp);

        sTemp[0] = "s";
        sTemp[1] = "m";
        sTemp[2] = "l";
        sTemp[3] = "xl";
        uTemp = AllUnits.getVelocity(sTemp, 4);
        fisVals[V2] = new FisVal("velocity at the end", "<html>V<sub>2</sub>", false, 3, 0, uTemp);

        sTemp[0] = "m";
        uTemp = AllUnits.getTemperature(sTemp, 1);
        fisVals[TC] = new FisVal("temperature", "<html>T", true, 1, 0, uTemp);
        fisVals[TC].isTemperature = true; //marks this value as a temperature

        sTemp[0] = "m";
        sTemp[1] = "l";
        uTemp = AllUnits.getDensity(sTemp, 2);
        fisVals[RO1] = new FisVal("density at the start", "<html>\u03c1<sub>1</sub>", false, 1, 0, uTemp);
        fisVals[RO2] = new FisVal("density at the end", "<html>\u03c1<sub>2</sub>", false, 1, 0, uTemp);

        sTemp[0] = "xs";
        sTemp[1] = "s";
        uTemp = AllUnits.getDiameter(sTemp, 2);
        fisVals[KR] = new FisVal("pipe roughness", "<html>kr", true, 1, 1, uTemp);

        fisVals[KS] = new FisVal("local resistance coefficient", "<html>K", true, 2, 0);

        fisVals[LA] = new FisVal("friction coefficient", "<html>f", false, 4, 0);

        fisVals[RE] = new FisVal("Reynolds number", "<html>Re", false, 4, 0);

        sTemp[0] = "xl";
        sTemp[1] = "xxl";
        uTemp = AllUnits.getDynVisc(sTemp, 2);
        fisVals[MI] = new FisVal("dynamic viscosity", "<html>\u03bc", false, 1, 0, uTemp);

        sTemp[0] = "m";
        sTemp[1] = "l";
        uTemp = AllUnits.getSpecHeat(sTemp, 2);
        fisVals[CP] = new FisVal("mixture specific heat at 1 atm", "<html>c<sub>p</sub>", false, 1, 0, uTemp);

        // Built only after all 21 slots are filled, because the table is given the whole array.
        fisValTable = new PFC_ResultsTable(fisVals);

        // <editor-fold defaultstate="collapsed" desc="Inicialize selector, calculator, report pane">
        JPanel paneInput = new JPanel();
        paneInput.setLayout(new BorderLayout());
        // getSelectionPane also fills radioButtons and fisValPanels, so nothing that reads those
        // arrays may run before this line.
        paneInput.add("North", getSelectionPane());
        paneInput.setPreferredSize(new Dimension(360, 400));

        JPanel paneCalculator = new JPanel();
        JPanel paneFlow = new JPanel();
        JPanel panePipeProperties = new JPanel();
        JPanel panePressure = new JPanel();
        JPanel paneGasProperties = new JPanel();

        // Each group uses a six-row grid even where it holds fewer fields, so the four groups line
        // up in the 2 x 2 calculator grid.
        paneFlow.setLayout(new GridLayout(6, 1));
        paneFlow.setBorder(BorderFactory.createTitledBorder("Flow rates & velocities"));
        paneFlow.add(fisVals[QC].getInputer());
        paneFlow.add(fisVals[Q1].getInputer());
        paneFlow.add(fisVals[Q2].getInputer());
        paneFlow.add(fisVals[GC].getInputer());
        paneFlow.add(fisVals[V1].getInputer());
        paneFlow.add(fisVals[V2].getInputer());

        panePressure.setLayout(new GridLayout(6, 1));
        panePressure.setBorder(BorderFactory.createTitledBorder(titledBorder));
        panePressure.add(fisVals[TC].getInputer());
        panePressure.add(fisVals[P1].getInputer());
        panePressure.add(fisVals[P2].getInputer());
        panePressure.add(fisVals[DP].getInputer());

        panePipeProperties.setLayout(new GridLayout(6, 1));
        panePipeProperties.setBorder(BorderFactory.createTitledBorder("Pipe properties"));
        panePipeProperties.add(fisVals[LC].getInputer());
        panePipeProperties.add(fisVals[DC].getInputer());
        panePipeProperties.add(fisVals[KR].getInputer());
        panePipeProperties.add(fisVals[EL].getInputer());
        panePipeProperties.add(fisVals[KS].getInputer());
        panePipeProperties.add(fisVals[LA].getInputer());

        paneGasProperties.setLayout(new GridLayout(6, 1));
        paneGasProperties.setBorder(BorderFactory.createTitledBorder("Gas properties"));
        paneGasProperties.add(fisVals[RO1].getInputer());
        paneGasProperties.add(fisVals[RO2].getInputer());
        paneGasProperties.add(fisVals[MI].getInputer());
        paneGasProperties.add(fisVals[CP].getInputer());
        paneGasProperties.add(fisVals[RE].getInputer());

        paneCalculator.setLayout(new GridLayout(2, 2));
        paneCalculator.add(paneFlow);
        paneCalculator.add(panePressure);
        paneCalculator.add(panePipeProperties);
        paneCalculator.add(paneGasProperties);
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="Report pane">
        JPanel paneReport = new JPanel();

        // Both scroll bars stay visible so a wide HTML report can be scrolled sideways.
        scrollPane = new JScrollPane(reportPane,
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

        paneReport.setLayout(new BorderLayout());
        paneReport.add("Center", scrollPane);
        // Adds copy support to the report and puts the report history controls above it.
        installCopyPopup(reportPane);
        paneReport.add(ReportHistorySupport.install(reportPane), "North");
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="Help pane">
        JPanel paneHelp = new JPanel();
        helpText.setEditable(false);
        helpText.setBackground(new Color(175, 209, 255));
        helpText.setForeground(new Color(4, 47, 102));
        helpText.setFont(UiStyle.fontM());
        helpText.setEditorKit(new HTMLEditorKit());

        scrollPaneHelp = new JScrollPane(helpText,
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

        paneHelp.setLayout(new BorderLayout());
        paneHelp.add("Center", scrollPaneHelp);
        // </editor-fold>

        // Calculator in the center, input panel on the east side
        // <editor-fold defaultstate="collapsed" desc="Calculator and input panel creation">
        JPanel calcAndInputPanel = new JPanel(new BorderLayout());
        
        // The calculator grid can scroll both ways, while the input column scrolls only
        // vertically, so its width comes from paneInput's preferred width of 360.
        JScrollPane scrollPaneCalculator = new JScrollPane(paneCalculator,
                javax.swing.JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        JScrollPane scrollPaneInput = new JScrollPane(paneInput, 
                javax.swing.JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        
        scrollPaneCalculator.setBorder(null);
        scrollPaneInput.setBorder(null);
        
        // Set a reasonable scroll increment (units, not pixels)
        scrollPaneCalculator.getVerticalScrollBar().setUnitIncrement(16);
        scrollPaneCalculator.getHorizontalScrollBar().setUnitIncrement(16);
        scrollPaneInput.getVerticalScrollBar().setUnitIncrement(16);
        scrollPaneInput.getHorizontalScrollBar().setUnitIncrement(16);
        
        calcAndInputPanel.add(scrollPaneCalculator, BorderLayout.CENTER);
        calcAndInputPanel.add(scrollPaneInput, BorderLayout.EAST);

        // Cap the content size
        calcAndInputPanel.setMaximumSize(new Dimension(UiStyle.getCalculatorWorkspaceMaxWidth(), UiStyle.getCalculatorWorkspaceMaxHeight()));
        calcAndInputPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        calcAndInputPanel.setAlignmentY(Component.TOP_ALIGNMENT);

        // The X-axis BoxLayout honours the maximum size set above, so the workspace stops growing
        // past the UiStyle limits instead of stretching with the window.
        JPanel workspaceWrapper = new JPanel();
        workspaceWrapper.setLayout(new BoxLayout(workspaceWrapper, BoxLayout.X_AXIS));
        workspaceWrapper.add(calcAndInputPanel);
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="Tabbed pane with main panels">
        IconCreator iconCreator = new IconCreator();

        JPanel paneFluid = new JPanel();
        paneFluid.setLayout(new FlowLayout(FlowLayout.LEFT));
        paneFluid.add(ngPanel);
        // Tabs are added in the order the constants in stateChanged expect: Calculator 0, Gas
        // mixture 1, Pipe 2, Pipe surface 3, Report 4, Help 5.
        tabbedPaneCenter = new JTabbedPane();
        tabbedPaneCenter.addTab("Calculator", iconCreator.createFlatImageIcon("calculator.svg"), workspaceWrapper);
        tabbedPaneCenter.addTab("Gas mixture", iconCreator.createFlatImageIcon("fluid.svg"), paneFluid);
        tabbedPaneCenter.addTab("Pipe", iconCreator.createFlatImageIcon("pipe.svg"), getPipeTable());
        tabbedPaneCenter.addTab("Pipe surface", iconCreator.createFlatImageIcon("roughness.svg"), getPipeRoughnessTable());
        tabbedPaneCenter.addTab("Report", iconCreator.createFlatImageIcon("report.svg"), paneReport);
        tabbedPaneCenter.addTab("Help", iconCreator.createFlatImageIcon("help.svg"), paneHelp);
        tabbedPaneCenter.setPreferredSize(new Dimension(600, 400));
        // Tab switches reach stateChanged, which rebuilds the report, loads the help page or wires
        // the pipe and surface tables.
        tabbedPaneCenter.addChangeListener(this);
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="Title header for calculator">
        JPanel paneTitle = new JPanel();
        JLabel lblTitle = new JLabel("Natural gas pressure drop calculator");
        lblTitle.setFont(customFont);
        paneTitle.add(lblTitle);
        FlowLayout titleLayout = new FlowLayout();
        titleLayout.setAlignment(FlowLayout.LEFT);
        paneTitle.setLayout(titleLayout);
        // </editor-fold>

        this.setLayout(new BorderLayout());
        this.add("North", paneTitle);
        this.add("Center", tabbedPaneCenter);

        // Runs after the whole UI exists, because it ends in setCalculationInput, which selects
        // radio buttons and calls the setFor methods.
        loadPreferences();
        // Fills allFisVals only after loadPreferences, so the list holds the same FisVal objects
        // that were just loaded.
        setAllFisVals();

        // <editor-fold defaultstate="collapsed" desc="Read help html file">
        try {
            // The help page is read once. Lines are joined with line breaks. On an IOException
            // the error goes to standard output and the help keeps whatever was read so far.
            URL fileURL = Renoar.class.getResource("RenoarHelp.htm");
            try (BufferedReader br = new BufferedReader(new InputStreamReader(fileURL.openStream()))) {
                String sTemp1;
                while ((sTemp1 = br.readLine()) != null) {
                    s += sTemp1 + "\n";
                }
            }
        } catch (FileNotFoundException e) {
            System.out.println("ERROR 1 " + e.toString());
        } catch (IOException e) {
            System.out.println("ERROR 2 " + e.toString());
        }
        // </editor-fold>
    }

    /**
     * Switches every value to the default unit of the given unit system; all 21 slots are filled
     * in the constructor, so the loop never meets an empty slot.
     */
    @Override
    public void convertUnits(String system) {
        for (FisVal fisVal : fisVals) {
            fisVal.setDefaultUnit(system);
        }
    }

    /**
     * Returns the table built in the constructor over the same FisVal objects the calculations
     * update.
     */
    @Override
    public PFC_ResultsTable getTable() {
        return fisValTable;
    }

    /**
     * Runs one calculation. Nothing is calculated, reported or saved unless testInput passes, but
     * when isTracked is true markCalculation runs whether or not the input was accepted.
     */
    @Override
    public void startCalculation(boolean isTracked) {
        // testInput returns true if all values are ok
        // if all input are ok than calculating
        if (testInput()) {
            // Each calculate method reads its inputs from fisVals and writes its results back
            // there; a value outside 0..2 would skip calculation but still rebuild the report and
            // save.
            switch (calculationType) {
                case ISOTHERMAL:
                    calculateIsothermaal();
                    break;
                case RENOAR:
                    calculate();
                    break;
                case INCOMPRESSIBLE:
                    calculateIncompressible();
                    break;
                default:
                    break;
            }
            // The report is rebuilt right away so the Report tab shows the new results, and
            // preferences are saved only after a calculation has run.
            getReport();
            savePreferences();
        }
        
        if (isTracked) {
            markCalculation();
        }
    }

    // ACTION EVENT
    @Override
    public void actionPerformed(ActionEvent e) {
        // Handles every button and check box that registered this panel: pressure and flow choices
        // change input flags directly, while the others delegate to a setFor method.
        Object obj = e.getSource();

        // fisVals[P1].setIsToInput() or fisVals[P2].setIsToInput()
        if (obj == radioButtons[0][0]) {    //P1
            // With p1 entered, p2 becomes a result; in velocity mode the entered velocity follows
            // the entered pressure, so V1 becomes the input and V2 a result.
            fisVals[P1].setIsToInput(true);
            fisVals[P2].setIsToInput(false);
            if (isVelocityInput) {
                fisVals[V1].setIsToInput(fisVals[P1].isToInput());
                fisVals[V2].setIsToInput(fisVals[P2].isToInput());
            }
        } else if (obj == radioButtons[0][1]) { //P2
            fisVals[P1].setIsToInput(false);
            fisVals[P2].setIsToInput(true);
            if (isVelocityInput) {
                fisVals[V1].setIsToInput(fisVals[P1].isToInput());
                fisVals[V2].setIsToInput(fisVals[P2].isToInput());
            }

            // fisVals[GC].setIsToInput() or fisVals[QC].setIsToInput()
        } else if (obj == radioButtons[1][0]) {
            // Standard volume flow is entered and mass flow is computed, or the reverse in the
            // next branch; the calculations read these flags to decide which one to convert.
            fisVals[QC].setIsToInput(true);
            fisVals[GC].setIsToInput(false);
        } else if (obj == radioButtons[1][1]) {
            fisVals[QC].setIsToInput(false);
            fisVals[GC].setIsToInput(true);

        } else if (obj == chkPress) {
            // Calculation type, model and equation of state buttons each call a method that also
            // sets the matching state field, so actionPerformed itself keeps no state.
            setForPressureDrop();
        } else if (obj == chkFlow) {
            setForFlowRate();
        } else if (obj == chkDiameter) {
            setForDiameter();
        } else if (obj == radioButtons[2][0]) {
            setForIsothermal();
        } else if (obj == radioButtons[2][1]) {
            serForRenoar();
        } else if (obj == radioButtons[2][2]) {
            setForIncompressible();

        } else if (obj == chkVanDerWaals) {
            setForVanDerWaals();
        } else if (obj == chkRedlichKwong) {
            setForRedlichKwong();
        } else if (obj == chkVelocityInput) {
            // The check box state is passed in, so setVelocityInput also serves callers that must
            // force velocity input off.
            setVelocityInput(chkVelocityInput.isSelected());
        }
    }

    /**
     * Sets isVelocityInput and the input flags of DC, V1 and V2. Velocity input replaces a typed
     * diameter, and the entered velocity sits at the same end as the entered pressure. Example: ct
     * PRESSURE_DROP, box ticked, P2 entered gives DC computed, V1 computed, V2 entered.
     */
    private void setVelocityInput(boolean selected) {
        isVelocityInput = selected;
        // In diameter mode the diameter is always a result, whatever the velocity box says.
        if (ct == CalcType.DIAMETER) {
            fisVals[DC].setIsToInput(false);
        } else {
            fisVals[DC].setIsToInput(!isVelocityInput);
        }
        // V1 and V2 take their flags from P1 and P2, so exactly one velocity is an input when
        // exactly one pressure is.
        if (isVelocityInput) {
            fisVals[V1].setIsToInput(fisVals[P1].isToInput());
            fisVals[V2].setIsToInput(fisVals[P2].isToInput());
        } else {
            fisVals[V1].setIsToInput(false);
            fisVals[V2].setIsToInput(false);
        }
    }
    
    /**
     * Isothermal flow uses the chosen equation of state and the local resistance and roughness
     * inputs, so all of them are switched on.
     */
    private void setForIsothermal() {
        chkVanDerWaals.setEnabled(true);
        chkRedlichKwong.setEnabled(true);
        fisVals[KS].setIsToInput(true);
        fisVals[KR].setIsToInput(true);
        calculationType = ISOTHERMAL;
    }

    /**
     * The Renouard branch reads neither the Z-factor choice nor the entered K, so the equation of
     * state buttons are disabled and K and roughness stop being inputs; calculate still reads the
     * roughness field for the Reynolds and friction display.
     */
    private void serForRenoar() {
        chkVanDerWaals.setEnabled(false);
        chkRedlichKwong.setEnabled(false);
        fisVals[KS].setIsToInput(false);
        fisVals[KR].setIsToInput(false);
        calculationType = RENOAR;        
    }
    
    /**
     * Same input set as the isothermal model: the incompressible branch also uses Z for densities
     * and the friction and resistance inputs for the Darcy drop.
     */
    private void setForIncompressible() {
        chkVanDerWaals.setEnabled(true);
        chkRedlichKwong.setEnabled(true);
        fisVals[KS].setIsToInput(true);
        fisVals[KR].setIsToInput(true);
        calculationType = INCOMPRESSIBLE;        
    }
    
    /**
     * Pressure drop becomes a result while diameter and one flow rate are inputs. The flow flags
     * are taken from the q/w radio buttons, because setForFlowRate may have turned both off.
     */
    private void setForPressureDrop() {
        ct = CalcType.PRESSURE_DROP;
        fisVals[DC].setIsToInput(true);
        fisVals[DP].setIsToInput(false);
        
        fisVals[QC].setIsToInput(radioButtons[1][0].isSelected());
        fisVals[GC].setIsToInput(radioButtons[1][1].isSelected());
        
        // The q/w choice is re-enabled here since flow rate mode disables it.
        radioButtons[1][0].setEnabled(true);
        radioButtons[1][1].setEnabled(true);
        // Selects the button itself so the button matches when this is called from
        // setCalculationInput rather than from a click.
        chkPress.setSelected(true);

        // Velocity input is allowed only in this mode; re-applying the current check box state
        // restores the DC and velocity flags that the other modes cleared.
        chkVelocityInput.setEnabled(true);
        setVelocityInput(chkVelocityInput.isSelected());
    }

    /**
     * Flow rate mode takes diameter and pressure drop as inputs and computes both q and w, so the
     * q/w choice is disabled and both flow flags are cleared.
     */
    private void setForFlowRate() {
        ct = CalcType.FLOW_RATE;
        fisVals[DC].setIsToInput(true);
        fisVals[DP].setIsToInput(true);
        fisVals[QC].setIsToInput(false);
        fisVals[GC].setIsToInput(false);
        
        // Disabled rather than deselected, so the user's q/w choice is still there when
        // setForPressureDrop or setForDiameter reads it.
        radioButtons[1][0].setEnabled(false);
        radioButtons[1][1].setEnabled(false);
        chkFlow.setSelected(true);
        
        // Velocity input is forced off and its box disabled, which also makes DC an input again
        // through setVelocityInput.
        chkVelocityInput.setEnabled(false);
        setVelocityInput(false);
    }

    /**
     * Diameter mode takes the pressure drop and one flow rate as inputs and computes DC; velocity
     * input is forced off because the velocities are results here.
     */
    private void setForDiameter() {
        ct = CalcType.DIAMETER;
        fisVals[DC].setIsToInput(false);
        fisVals[DP].setIsToInput(true);
        
        fisVals[QC].setIsToInput(radioButtons[1][0].isSelected());
        fisVals[GC].setIsToInput(radioButtons[1][1].isSelected());
        
        radioButtons[1][0].setEnabled(true);
        radioButtons[1][1].setEnabled(true);
        chkDiameter.setSelected(true);
        
        chkVelocityInput.setEnabled(false);
        setVelocityInput(false);
    }

    /**
     * Only the string and the button change; the next calculation picks the Van der Waals Z
     * routine through calcModelType.
     */
    private void setForVanDerWaals() {
        calcModelType = VAN_DER_WAALS;
        chkVanDerWaals.setSelected(true);
    }

    /**
     * Counterpart of setForVanDerWaals for the Redlich-Kwong Z routine.
     */
    private void setForRedlichKwong() {
        calcModelType = REDLICH_KWONG;
        chkRedlichKwong.setSelected(true);
    }

    // <editor-fold defaultstate="collapsed" desc="INCOMPRESSIBLE">
    private void calculateIncompressible() {
        // Incompressible model: one density at the mean pressure with the mean Z is used along the
        // whole pipe, so start and end velocities and actual flows are equal. Each branch for ct
        // fills the pressures, flows, densities and velocities, and the shared tail writes Re,
        // friction factor, viscosity, cp and equivalent length.
        float d = fisVals[DC].getSIValue();
        float kr = fisVals[KR].getSIValue();
        float ks = fisVals[KS].getValue();
        float l = fisVals[LC].getSIValue();
        float p1 = fisVals[P1].getSIValue();
        float p2 = fisVals[P2].getSIValue();
        float T = fisVals[TC].getSIValue();
        float dpTemp = fisVals[DP].getSIValue();
        float G = fisVals[GC].getSIValue();
        // Mixture density from the gas panel, used only to convert between standard volume flow QC
        // and mass flow GC.
        float roStand = ngPanel.getDensity();
                
        float pCritical = (float) ngPanel.getCriticalPressure();
        float tCritical = (float) ngPanel.getCriticalTemperature();
        float R = (float) ngPanel.getGasConstant();
 
        // Viscosity and cp are evaluated at the entered temperature T, which stays fixed for the
        // whole calculation.
        float mi = (float) ngPanel.getViscosity(T);
        float cp = (float) ngPanel.getSpecificHeat(T);  
        // Z1 and Z2 default to 1, so if calcModelType matched neither constant the densities would
        // be ideal-gas values.
        float ro1 = 0, ro2 = 0, Z1 = 1, Z2 = 1, q1 = 0, q2 = 0, Re = 0, la = 0, dpDiff;
        int iTemp = 0;
        float diff = 1;
        boolean bEnd = false;
        
        // Pressure drop mode: the drop depends on density, density depends on both end pressures,
        // and one end pressure depends on the drop, so the drop is iterated to a fixed point.
        if (ct == CalcType.PRESSURE_DROP) {
            // Whichever of w and q is entered is converted to the other with the mixture density,
            // so both shown values agree before iterating.
            if (fisVals[GC].isToInput()) {
                G = fisVals[GC].getSIValue();
                float Q = Flow.volumeFlowFromMassFlow(G, roStand);
                fisVals[QC].setValueFromSI(String.valueOf(Q));
            } else {
                float Q = fisVals[QC].getSIValue();
                G = MassFlow.massFromVolume(Q, roStand);
                fisVals[GC].setValueFromSI(String.valueOf(G));
            }

            // Each pass recomputes Z at the current end pressures; the first pass uses the
            // pressures read from the fields, later passes use the end pressure computed by the
            // previous pass.
            while (!bEnd) {
                if (calcModelType.equals(VAN_DER_WAALS)) {
                    Z1 = (float) RealGas.getZ_VanDerWaals(p1, T, pCritical, tCritical, R);
                    Z2 = (float) RealGas.getZ_VanDerWaals(p2, T, pCritical, tCritical, R);
                } else if (calcModelType.equals(REDLICH_KWONG)) {
                    Z1 = (float) RealGas.getZ_RedlichKwong(p1, T, pCritical, tCritical, R);
                    Z2 = (float) RealGas.getZ_RedlichKwong(p2, T, pCritical, tCritical, R);
                }
                
                // Density is taken at the arithmetic mean pressure with the mean Z. Example: p1 =
                // 1,600,000 and p2 = 1,200,000 give pm = 1,400,000, and Z1 = 0.96 with Z2 = 0.97
                // gives Zm = 0.965.
                float Zm = (Z1 + Z2) / 2;
                float pm = (p1 + p2) / 2;
                float ro = (float) RealGas.ro(pm, T, R, Zm);
                ro1 = (float) RealGas.ro(p1, T, R, Z1);
                ro2 = (float) RealGas.ro(p2, T, R, Z2);
                
                // With velocity input the diameter follows from mass flow, mean density and the
                // entered velocity; the entered velocity is taken from V1 when V1 is an input,
                // otherwise from V2.
                if (isVelocityInput) {
                    float v1;
                    if (fisVals[V1].isToInput()) {
                        v1 = fisVals[V1].getSIValue();
                    } else {
                        v1 = fisVals[V2].getSIValue();
                    }
                    float v2 = v1;
                    
                    // The new diameter is written back to the DC field in every pass, so the
                    // display shows the latest value even if the loop later stops at its cap.
                    d = (float) Diameter.diameterFromMassFlux(G, ro, v1);
                    fisVals[DC].setValueFromSI(String.valueOf(d));
                }
                
                // Reynolds number uses mass flow, diameter and viscosity, so it is computed once
                // per pass after the diameter is settled.
                Re = ReNumber.reynoldsFromMassFlow(G, d, mi);
                la = FrictionCoefficient.frictionFactor(d, Re, kr);
                
                if (isVelocityInput) {
                    float v1;
                    if (fisVals[V1].isToInput()) {
                        v1 = fisVals[V1].getSIValue();
                    } else {
                        v1 = fisVals[V2].getSIValue();
                    }
                    float v2 = v1;
                    
                    q1 = Flow.flowFromVelocityAndDiameter(v1, d);
                    q2 = q1;                    
                } else {
                    // Without velocity input the velocity comes from mass flux at the mean
                    // density; one value serves both ends in this model.
                    float v1 = Velocity.velocityFromMassFlux(G, d, ro);
                    float v2 = v1;
                    
                    q1 = Flow.flowFromVelocityAndDiameter(v1, d);
                    q2 = q1;
                }
                
                // Darcy drop from the actual flow, diameter, length, mean density, friction factor
                // and the entered K.
                float dp = PressureDrop.darcyPressureDrop(q1, d, l, ro, la, ks);
                // Relative change between previous and current pressure drop
                dpDiff = Math.abs((dp - dpTemp) / dp);
                
                // The entered end pressure is re-read from its field each pass and the other end
                // is recomputed from the new drop; passing -dp works upstream from p2 to p1.
                if (fisVals[P2].isToInput()) {
                    p2 = fisVals[P2].getSIValue();
                    p1 = PressureDrop.pressureDifference(p2, -dp);
                    fisVals[P1].setValueFromSI(String.valueOf(p1));
                } else {
                    p1 = fisVals[P1].getSIValue();
                    p2 = Pressure.pressureAfterDrop(p1, dp);
                    fisVals[P2].setValueFromSI(String.valueOf(p2));
                }

                // The next pass compares against this drop; the first pass compared against the DP
                // field, so a DP left from an earlier run can end the loop early. If dp is 0 the
                // relative change is NaN, the test fails and only the 1000-pass cap ends the loop.
                dpTemp = dp;
                iTemp++;
                
                // Exit calculation when relative change is below 1e-6 or after 1000 iterations
                if (Math.abs(dpDiff) < 0.000001 || iTemp >= 1000) {
                    // Final velocity and flow follow the same rule as inside the loop, entered
                    // velocity or mass-flux velocity, so the written results match the last pass.
                    float v1;
                    if (isVelocityInput) {
                        if (fisVals[V1].isToInput()) {
                            v1 = fisVals[V1].getSIValue();
                        } else {
                            v1 = fisVals[V2].getSIValue();
                        }
                    } else {
                        v1 = Velocity.velocityFromMassFlux(G, d, ro);
                    }
                    float v2 = v1;
                    q1 = Flow.flowFromVelocityAndDiameter(v1, d);
                    q2 = q1;

                    // Set values to fisVals
                    fisVals[V1].setValueFromSI(String.valueOf(v1));
                    fisVals[V2].setValueFromSI(String.valueOf(v2));
                    fisVals[Q1].setValueFromSI(String.valueOf(q1));
                    fisVals[Q2].setValueFromSI(String.valueOf(q2));
                    fisVals[DP].setValueFromSI(String.valueOf(dp));
                    fisVals[RO1].setValueFromSI(String.valueOf(ro1));
                    fisVals[RO2].setValueFromSI(String.valueOf(ro2));
                    
                    // Ends the loop after the results above are written, on convergence or at the
                    // 1000th pass.
                    bEnd = true;
                }            
            }
        } else if (ct == CalcType.FLOW_RATE) {
            // Flow rate mode: the pressure drop is entered, so both end pressures and densities
            // are fixed before iterating on the flow.
            float dp = fisVals[DP].getSIValue();
            // The branch tests P1 instead of P2; since the radio buttons keep exactly one pressure
            // as input, both forms pick the same end.
            if (!fisVals[P1].isToInput()) {
                p2 = fisVals[P2].getSIValue();
                p1 = PressureDrop.pressureDifference(p2, -dp);
                fisVals[P1].setValueFromSI(String.valueOf(p1));
            } else {
                p1 = fisVals[P1].getSIValue();
                p2 = Pressure.pressureAfterDrop(p1, dp);
                fisVals[P2].setValueFromSI(String.valueOf(p2));
            }
            
            // Z and densities are computed once here, because with both pressures fixed they do
            // not change during the flow iteration.
            if (calcModelType.equals(VAN_DER_WAALS)) {
                Z1 = (float) RealGas.getZ_VanDerWaals(p1, T, pCritical, tCritical, R);
                Z2 = (float) RealGas.getZ_VanDerWaals(p2, T, pCritical, tCritical, R);
            } else if (calcModelType.equals(REDLICH_KWONG)) {
                Z1 = (float) RealGas.getZ_RedlichKwong(p1, T, pCritical, tCritical, R);
                Z2 = (float) RealGas.getZ_RedlichKwong(p2, T, pCritical, tCritical, R);
            }
            
            float Zm = (Z1 + Z2) / 2;
            float pm = (p1 + p2) / 2;
            float ro = (float) RealGas.ro(pm, T, R, Zm);
            ro1 = (float) RealGas.ro(p1, T, R, Z1);
            ro2 = (float) RealGas.ro(p2, T, R, Z2);

            // Iteration starts from the mass flow in the GC field, as read at the top of the
            // method, and from the diameter in the DC field.
            iTemp = 0;
            float Qtemp;
            // Iterate until converged, at most 1000 times
            while (Math.abs(diff) > 0.000001 && iTemp < 1000) {
                // Each pass turns the current mass flow into an actual flow q1, then asks
                // Darcy-Weisbach for the flow that the fixed drop would carry with the current
                // friction factor.
                float v1 = Velocity.velocityFromMassFlux(G, d, ro);
                q1 = Flow.flowFromVelocityAndDiameter(v1, d);
                float v2 = v1;
                
                q2 = q1;
                Re = ReNumber.reynoldsFromMassFlow(G, d, mi);
                la = FrictionCoefficient.frictionFactor(d, Re, kr);
                Qtemp = Flow.pipeFlowDarcyWeisbach(d, dp, ro, la, l, ks);
                // The new mass flow feeds the next pass's Reynolds number, so the friction factor
                // and the flow converge together.
                G = MassFlow.massFromVolume(Qtemp, ro);
                // Relative change between the Darcy flow and the flow the pass started from; if q1
                // is 0 the ratio is NaN, the while test fails and the loop stops.
                diff = Math.abs((Qtemp - q1) / q1);
                iTemp++;
            }
            // Standard flow is derived from the converged mass flow with the mixture density, the
            // reverse of the conversion used in the other modes.
            float Q = Flow.volumeFlowFromMassFlow(G, roStand);
            float v1 = Velocity.velocityFromMassFlux(G, d, ro);
            float v2 = v1;

            q1 = Flow.flowFromVelocityAndDiameter(v1, d);
            q2 = q1;
            fisVals[V1].setValueFromSI(String.valueOf(v1));
            fisVals[V2].setValueFromSI(String.valueOf(v2));
            fisVals[Q1].setValueFromSI(String.valueOf(q1));
            fisVals[Q2].setValueFromSI(String.valueOf(q2));
            fisVals[QC].setValueFromSI(String.valueOf(Q));
            fisVals[GC].setValueFromSI(String.valueOf(G));
            fisVals[RO1].setValueFromSI(String.valueOf(ro1));
            fisVals[RO2].setValueFromSI(String.valueOf(ro2));
            
        } else if (ct == CalcType.DIAMETER) {
            // Diameter mode iterates the diameter with the drop and the flow fixed, and caps the
            // loop at 10,000 passes.
            int counter = 0;
            diff = 1;
            float Q;
            // Same w/q conversion as pressure drop mode; QC is written from the entered mass flow,
            // or GC from the entered standard flow.
            if (fisVals[GC].isToInput()) {
                G = fisVals[GC].getSIValue();
                float Q1 = Flow.volumeFlowFromMassFlow(G, roStand);
                fisVals[QC].setValueFromSI(String.valueOf(Q1));
            } else {
                Q = fisVals[QC].getSIValue();
                G = MassFlow.massFromVolume(Q, roStand);
                fisVals[GC].setValueFromSI(String.valueOf(G));
            }

            // Pressures are fixed from the entered drop before the loop, so Z, densities and the
            // mean density stay constant during the diameter search.
            float dp = fisVals[DP].getSIValue();
            if (fisVals[P2].isToInput()) {
                p2 = fisVals[P2].getSIValue();
                p1 = PressureDrop.pressureDifference(p2, -dp);
                fisVals[P1].setValueFromSI(String.valueOf(p1));
            } else {
                p1 = fisVals[P1].getSIValue();
                p2 = Pressure.pressureAfterDrop(p1, dp);
                fisVals[P2].setValueFromSI(String.valueOf(p2));
            }

            if (calcModelType.equals(VAN_DER_WAALS)) {
                Z1 = (float) RealGas.getZ_VanDerWaals(p1, T, pCritical, tCritical, R);
                Z2 = (float) RealGas.getZ_VanDerWaals(p2, T, pCritical, tCritical, R);
            } else if (calcModelType.equals(REDLICH_KWONG)) {
                Z1 = (float) RealGas.getZ_RedlichKwong(p1, T, pCritical, tCritical, R);
                Z2 = (float) RealGas.getZ_RedlichKwong(p2, T, pCritical, tCritical, R);
            }

            float Zm = (Z1 + Z2) / 2;
            float pm = (p1 + p2) / 2;
            float ro = (float) RealGas.ro(pm, T, R, Zm);
            ro1 = (float) RealGas.ro(p1, T, R, Z1);
            ro2 = (float) RealGas.ro(p2, T, R, Z2);

            // Velocity and actual flow are computed from the starting diameter in the DC field,
            // and this q1 is the flow passed to every pass of the diameter loop.
            float v1 = Velocity.velocityFromMassFlux(G, d, ro);
            q1 = Flow.flowFromVelocityAndDiameter(v1, d);
            float v2 = v1;
            q2 = q1;
            // d_temp holds the previous diameter; the loop stops when the relative change (d -
            // d_temp) / d falls to 1e-6 or below.
            float d_temp = d;
            while (Math.abs(diff) > 0.000001) {
                Re = ReNumber.reynoldsFromMassFlow(G, d_temp, mi);
                la = FrictionCoefficient.frictionFactor(d_temp, Re, kr);
                // Each pass uses the friction factor at the previous diameter and passes the
                // current d as the starting guess for the pressure-loss formula.
                d = Diameter.pipeDiameterFromPressureLoss(dp, q1, l, ks, ro, d, la);
                diff = Math.abs((d - d_temp) / d);
                counter++;
                // The cap is checked before d_temp is updated, so when it ends the loop d holds
                // the newest value and the code below uses it.
                if (counter >= 10000) {
                    break;
                }
                d_temp = d;
            }
            // After the search all outputs are recomputed from the final diameter, so Re and the
            // friction factor match the diameter that is shown.
            Q = Flow.volumeFlowFromMassFlow(G, roStand);
            v1 = Velocity.velocityFromMassFlux(G, d, ro);
            v2 = v1;
            q1 = Flow.flowFromVelocityAndDiameter(v1, d);
            q2 = q1;
            Re = ReNumber.reynoldsFromMassFlow(G, d, mi);
            la = FrictionCoefficient.frictionFactor(d, Re, kr);
            fisVals[V1].setValueFromSI(String.valueOf(v1));
            fisVals[V2].setValueFromSI(String.valueOf(v2));
            fisVals[Q1].setValueFromSI(String.valueOf(q1));
            fisVals[Q2].setValueFromSI(String.valueOf(q2));
            fisVals[QC].setValueFromSI(String.valueOf(Q));
            fisVals[DC].setValueFromSI(String.valueOf(d));
            fisVals[RO1].setValueFromSI(String.valueOf(ro1));
            fisVals[RO2].setValueFromSI(String.valueOf(ro2));
            
        }
        
        // Set results
        fisVals[RE].setValue(String.valueOf(Re));
        // Re and the friction factor are dimensionless and set with setValue, while viscosity, cp
        // and equivalent length go through SI conversion.
        fisVals[LA].setValue(String.valueOf(la));
        fisVals[MI].setValueFromSI(String.valueOf(mi));
        fisVals[CP].setValueFromSI(String.valueOf(cp));
        // Equivalent length comes from the final diameter, friction factor and K, so it is 0
        // whenever K is 0, as in the defaults.
        float el = FrictionCoefficient.l_ekv(d, la, ks);
        fisVals[EL].setValueFromSI(String.valueOf(el));
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Isothermal">
    private void calculateIsothermaal() {
        // Isothermal compressible model: each end has its own Z, density and velocity, and the
        // drop or flow comes from PressureDrop, MassFlow or Diameter routines that take Zm, T, R,
        // friction factor and K. All three ct branches finish in the shared block that writes Re,
        // friction factor, viscosity, cp and equivalent length.
        float T = fisVals[TC].getSIValue();
        float p1 = fisVals[P1].getSIValue();
        float p2 = fisVals[P2].getSIValue();
        float d = fisVals[DC].getSIValue();
        float kr = fisVals[KR].getSIValue();
        float ks = fisVals[KS].getValue();
        float l = fisVals[LC].getSIValue();
        float dpTemp = fisVals[DP].getSIValue();

        // Mixture density from the gas panel; here it only converts between QC and GC, while the
        // line calculations use the Z-based densities.
        float ro = ngPanel.getDensity();
        float pCritical = (float) ngPanel.getCriticalPressure();
        float tCritical = (float) ngPanel.getCriticalTemperature();
        float mi = (float) ngPanel.getViscosity(T);
        float cp = (float) ngPanel.getSpecificHeat(T);
        float R = (float) ngPanel.getGasConstant();

        float Z1 = 1;
        float Z2 = 1;
        float Re = 0;
        float la = 0;
        float q1 = 0, q2 = 0;

        boolean bEnd = false;
        int iTemp = 0;

        // Pressure drop mode: mass flow and diameter are fixed, so Re and friction are computed
        // once and the loop only refreshes Z at the changing end pressures.
        if (ct == CalcType.PRESSURE_DROP) {
            float G;
            // QC not being an input means GC is; the two flags are kept opposite by the q/w radio
            // buttons.
            if (!fisVals[QC].isToInput()) {
                G = fisVals[GC].getSIValue();
                float Q = Flow.volumeFlowFromMassFlow(G, ro);
                // temp volume flow
                fisVals[QC].setValueFromSI(String.valueOf(Q));
            } else {
                float Q = fisVals[QC].getSIValue();
                G = MassFlow.massFromVolume(Q, ro);
                fisVals[GC].setValueFromSI(String.valueOf(G));
            }

            // With velocity input the diameter is sized from the density at the entered pressure
            // and the velocity entered at the same end, since setVelocityInput pairs V1 with P1
            // and V2 with P2.
            if (isVelocityInput) {
                if (fisVals[P1].isToInput()) {
                    if (calcModelType.equals(VAN_DER_WAALS)) {
                        Z1 = (float) RealGas.getZ_VanDerWaals(p1, T, pCritical, tCritical, R);
                    } else if (calcModelType.equals(REDLICH_KWONG)) {
                        Z1 = (float) RealGas.getZ_RedlichKwong(p1, T, pCritical, tCritical, R);
                    }

                    float ro1 = (float) RealGas.ro(p1, T, R, Z1);
                    float v1 = fisVals[V1].getSIValue();

                    d = (float) Diameter.diameterFromMassFlux(G, ro1, v1);
                    fisVals[DC].setValueFromSI(String.valueOf(d));
                    
                } else if (fisVals[P2].isToInput()) {
                    if (calcModelType.equals(VAN_DER_WAALS)) {
                        Z2 = (float) RealGas.getZ_VanDerWaals(p2, T, pCritical, tCritical, R);
                    } else if (calcModelType.equals(REDLICH_KWONG)) {
                        Z2 = (float) RealGas.getZ_RedlichKwong(p2, T, pCritical, tCritical, R);
                    }

                    float ro2 = (float) RealGas.ro(p2, T, R, Z2);
                    float v2 = fisVals[V2].getSIValue();

                    d = (float) Diameter.diameterFromMassFlux(G, ro2, v2);
                    fisVals[DC].setValueFromSI(String.valueOf(d));                    
                }
            }

            // Computed before the loop because G and d no longer change; the loop only refreshes Z
            // and the end pressures.
            Re = ReNumber.reynoldsFromMassFlow(G, d, mi);
            la = FrictionCoefficient.frictionFactor(d, Re, kr);

            // Iterates until the drop settles, because Zm depends on both end pressures and one of
            // them depends on the drop.
            while (!bEnd) {
                iTemp++;
                if (calcModelType.equals(VAN_DER_WAALS)) {
                    Z1 = (float) RealGas.getZ_VanDerWaals(p1, T, pCritical, tCritical, R);
                    Z2 = (float) RealGas.getZ_VanDerWaals(p2, T, pCritical, tCritical, R);
                } else if (calcModelType.equals(REDLICH_KWONG)) {
                    Z1 = (float) RealGas.getZ_RedlichKwong(p1, T, pCritical, tCritical, R);
                    Z2 = (float) RealGas.getZ_RedlichKwong(p2, T, pCritical, tCritical, R);
                }
                // Mean compressibility of the two ends, passed to the isothermal drop routine.
                float Zm = (Z1 + Z2) / 2;
                
                float dp;
                if (fisVals[P2].isToInput()) {
                    p2 = fisVals[P2].getSIValue();
                    // With p2 entered the drop is found working upstream, and p1 is rebuilt from
                    // p2 with the drop's sign reversed.
                    dp = PressureDrop.iterativeUpstreamPressure(p2, d, l, T, R, Zm, G, la, ks);
                    p1 = PressureDrop.pressureDifference(p2, -dp);
                    fisVals[P1].setValueFromSI(String.valueOf(p1));
                    fisVals[DP].setValueFromSI(String.valueOf(dp));
                } else {
                    p1 = fisVals[P1].getSIValue();
                    // With p1 entered the drop is found working downstream from p1.
                    dp = PressureDrop.iterativePressureDrop(p1, d, l, T, R, Zm, G, la, ks);
                    // A drop of at least p1 ends the loop after this pass, since another pass
                    // could not produce a usable p2.
                    if (dp >= p1) {
                        bEnd = true;
                    }
                    p2 = Pressure.pressureAfterDrop(p1, dp);
                    // The warning appears in every pass in which p2 is not positive, and the
                    // values are still written so the user sees them.
                    if (p2 <= 0) {
                        JOptionPane.showMessageDialog(this.getParent(),
                                "Pressure drop is too high. Pressure at pos. 2 is less than zero", "Too high pressure drop",
                                JOptionPane.WARNING_MESSAGE, IconService.info);
                    }
                    
                    fisVals[P2].setValueFromSI(String.valueOf(p2));
                    fisVals[DP].setValueFromSI(String.valueOf(dp));
                }

                // Relative change of drop magnitude against the previous pass, with a tighter
                // tolerance of 1e-7 than the incompressible model. The first pass compares against
                // the DP field, and dp = 0 gives NaN, leaving only the 1000-pass cap.
                float dpDiff = Math.abs(Math.abs(dp) - Math.abs(dpTemp)) / Math.abs(dp);
                if (Math.abs(dpDiff) < 0.0000001 || iTemp >= 1000) {
                    float ro1 = (float) RealGas.ro(p1, T, R, Z1);
                    float ro2 = (float) RealGas.ro(p2, T, R, Z2);
                    // Final results depend on velocity mode: the entered velocity keeps its field
                    // and only the other end is derived from mass flux at its own density; without
                    // velocity input both ends are derived.
                    if (isVelocityInput && fisVals[V1].isToInput()) {
                        float v2 = Velocity.velocityFromMassFlux(G, d, ro2);
                        q1 = Flow.flowFromVelocityAndDiameter(fisVals[V1].getSIValue(), d);
                        q2 = Flow.flowFromVelocityAndDiameter(v2, d);
                        fisVals[V2].setValueFromSI(String.valueOf(v2));
                        fisVals[Q2].setValueFromSI(String.valueOf(q2));
                        fisVals[Q1].setValueFromSI(String.valueOf(q1));
                    } else if (isVelocityInput && fisVals[V2].isToInput()) {
                        float v1 = Velocity.velocityFromMassFlux(G, d, ro1);
                        q1 = Flow.flowFromVelocityAndDiameter(v1, d);
                        q2 = Flow.flowFromVelocityAndDiameter(fisVals[V2].getSIValue(), d);
                        fisVals[V1].setValueFromSI(String.valueOf(v1));
                        fisVals[Q1].setValueFromSI(String.valueOf(q1));
                        fisVals[Q2].setValueFromSI(String.valueOf(q2));
                    } else if (!isVelocityInput) {
                        float v1 = Velocity.velocityFromMassFlux(G, d, ro1);
                        float v2 = Velocity.velocityFromMassFlux(G, d, ro2);
                        q1 = Flow.flowFromVelocityAndDiameter(v1, d);
                        q2 = Flow.flowFromVelocityAndDiameter(v2, d);
                        fisVals[V1].setValueFromSI(String.valueOf(v1));
                        fisVals[Q1].setValueFromSI(String.valueOf(q1));
                        fisVals[V2].setValueFromSI(String.valueOf(v2));
                        fisVals[Q2].setValueFromSI(String.valueOf(q2));
                    }
                    
                    fisVals[RO1].setValueFromSI(String.valueOf(ro1));
                    fisVals[RO2].setValueFromSI(String.valueOf(ro2));
                    bEnd = true;
                }
                // Kept for the next pass's convergence test.
                dpTemp = dp;
            }
            
        } else if (ct == CalcType.FLOW_RATE) {
            // Flow rate mode: the entered drop fixes both end pressures, and then the mass flow is
            // iterated because the friction factor depends on it through Re.
            float dp = fisVals[DP].getSIValue();
            if (fisVals[P2].isToInput()) {
                p2 = fisVals[P2].getSIValue();
                p1 = PressureDrop.pressureDifference(p2, -dp);
                fisVals[P1].setValueFromSI(String.valueOf(p1));
            } else {
                p1 = fisVals[P1].getSIValue();
                p2 = Pressure.pressureAfterDrop(p1, dp);
                fisVals[P2].setValueFromSI(String.valueOf(p2));
            }
            if (calcModelType.equals(VAN_DER_WAALS)) {
                Z1 = (float) RealGas.getZ_VanDerWaals(p1, T, pCritical, tCritical, R);
                Z2 = (float) RealGas.getZ_VanDerWaals(p2, T, pCritical, tCritical, R);
            } else if (calcModelType.equals(REDLICH_KWONG)) {
                Z1 = (float) RealGas.getZ_RedlichKwong(p1, T, pCritical, tCritical, R);
                Z2 = (float) RealGas.getZ_RedlichKwong(p2, T, pCritical, tCritical, R);
            }

            // End densities computed once, since both pressures are fixed for the rest of this
            // branch.
            float ro1 = (float) RealGas.ro(p1, R, T, Z1);
            float ro2 = (float) RealGas.ro(p2, R, T, Z2);
            float Zm = (Z1 + Z2) / 2;
            // Qi and G start from the values in the QC and GC fields, so a previous result or a
            // typed value is the first guess.
            float Qi = fisVals[QC].getSIValue();
            float G = fisVals[GC].getSIValue();
            float Q = fisVals[QC].getSIValue();
            float diff;

            int jTemp = 0;
            bEnd = false;
            // Each pass takes Re and friction from the current G, asks MassFlow.gasFlowRate for a
            // new G, and measures convergence on Q = G / ro.
            while (!bEnd) {

                Re = ReNumber.reynoldsFromMassFlow(G, d, mi);
                la = FrictionCoefficient.frictionFactor(d, Re, kr);

                G = MassFlow.gasFlowRate(p1, p2, d, l, T, R, Zm, G, la, ks);
                // Q is mass flow divided by the mixture density, the same conversion used for QC
                // in the other branches.
                Q = G / ro;
                diff = Math.abs(Q - Qi) / Q;
                // Relative change of Q against the previous pass. Example: Qi = 0.2780 and Q =
                // 0.2781 give diff of about 3.6e-4, so iteration continues until the change is
                // below 1e-6.
                if (Math.abs(diff) < 0.000001 || jTemp > 1000) {
                    float v1 = Velocity.velocityFromMassFlux(G, d, ro1);
                    float v2 = Velocity.velocityFromMassFlux(G, d, ro2);
                    q1 = Flow.flowFromVelocityAndDiameter(v1, d);
                    q2 = Flow.flowFromVelocityAndDiameter(v2, d);
                    fisVals[V1].setValueFromSI(String.valueOf(v1));
                    fisVals[V2].setValueFromSI(String.valueOf(v2));
                    fisVals[Q1].setValueFromSI(String.valueOf(q1));
                    fisVals[Q2].setValueFromSI(String.valueOf(q2));
                    fisVals[RO1].setValueFromSI(String.valueOf(ro1));
                    fisVals[RO2].setValueFromSI(String.valueOf(ro2));
                    bEnd = true;
                }
                Qi = Q;
                jTemp++;
                // When 1001 passes go by without converging, the warning is shown and the loop
                // breaks before the velocity, actual flow and density fields are written; only QC
                // and GC are updated below.
                if (jTemp > 1000) {
                    JOptionPane.showMessageDialog(this.getParent(),
                            "Gas pressure drop: Flow is on the edge between two flow regimes", "Unstable flow",
                            JOptionPane.WARNING_MESSAGE, IconService.info);
                    break;
                }
            }
            // QC and GC are written whether or not the loop converged.
            fisVals[QC].setValueFromSI(String.valueOf(Q));
            fisVals[GC].setValueFromSI(String.valueOf(G));
            
        } else if (ct == CalcType.DIAMETER) {
            // Diameter mode: pressures, Z and densities are fixed from the entered drop, then the
            // diameter is iterated with Re and friction taken at the previous diameter.
            int counter = 0;
            double diff = 1;
            float dp = fisVals[DP].getSIValue();
            if (fisVals[P2].isToInput()) {
                p2 = fisVals[P2].getSIValue();
                p1 = PressureDrop.pressureDifference(p2, -dp);
                fisVals[P1].setValueFromSI(String.valueOf(p1));                
            } else {
                p1 = fisVals[P1].getSIValue();
                p2 = Pressure.pressureAfterDrop(p1, dp);
                fisVals[P2].setValueFromSI(String.valueOf(p2));                
            }
            if (calcModelType.equals(VAN_DER_WAALS)) {
                Z1 = (float) RealGas.getZ_VanDerWaals(p1, T, pCritical, tCritical, R);
                Z2 = (float) RealGas.getZ_VanDerWaals(p2, T, pCritical, tCritical, R);
            } else if (calcModelType.equals(REDLICH_KWONG)) {
                Z1 = (float) RealGas.getZ_RedlichKwong(p1, T, pCritical, tCritical, R);
                Z2 = (float) RealGas.getZ_RedlichKwong(p2, T, pCritical, tCritical, R);
            }
            
            float Zm = (Z1 + Z2) / 2;
            float ro1 = (float) RealGas.ro(p1, R, T, Z1);
            float ro2 = (float) RealGas.ro(p2, R, T, Z2);

            // The w/q conversion uses the mixture density, as in the other branches.
            float G;
            if (fisVals[GC].isToInput()) {
                G = fisVals[GC].getSIValue();
                float Q = Flow.volumeFlowFromMassFlow(G, ro);
                // volume flow
                fisVals[QC].setValueFromSI(String.valueOf(Q));
            } else {
                float Q = fisVals[QC].getSIValue();
                G = MassFlow.massFromVolume(Q, ro);
                fisVals[GC].setValueFromSI(String.valueOf(G));
            }

            // Iteration starts from the diameter in the DC field, so a field value of 0 feeds a
            // zero diameter into the first Reynolds number.
            d = fisVals[DC].getSIValue();
            float d_temp = d;
            // Stops when the relative diameter change is 1e-6 or less, or after 10,000 passes.
            while (Math.abs(diff) > 0.000001) {
                Re = ReNumber.reynoldsFromMassFlow(G, d_temp, mi);
                la = FrictionCoefficient.frictionFactor(d_temp, Re, kr);
                // New diameter from the isothermal relation between p1, p2, G, Zm, T, length and
                // K, with the previous diameter as the starting value.
                d = Diameter.gasPipeDiameter(p1, p2, G, Zm, R, T, l, ks, d_temp, la);
                diff = (d - d_temp) / d;
                d_temp = d;
                counter++;
                if (counter >= 10000) {
                    break;
                }
            }
            // Velocities use each end's own density, so V2 exceeds V1 when ro2 is below ro1; Re
            // and friction are recomputed at the final diameter.
            float v1 = Velocity.velocityFromMassFlux(G, d, ro1);
            float v2 = Velocity.velocityFromMassFlux(G, d, ro2);
            Re = ReNumber.reynoldsFromMassFlow(G, d, mi);
            la = FrictionCoefficient.frictionFactor(d, Re, kr);
            fisVals[V1].setValueFromSI(String.valueOf(v1));
            fisVals[V2].setValueFromSI(String.valueOf(v2));
            fisVals[DC].setValueFromSI(String.valueOf(d));
            fisVals[RO1].setValueFromSI(String.valueOf(ro1));
            fisVals[RO2].setValueFromSI(String.valueOf(ro2));
        }
        
        // The same shared tail as the incompressible method; the equivalent length uses the final
        // d and friction factor of whichever branch ran.
        fisVals[RE].setValue(String.valueOf(Re));
        fisVals[LA].setValue(String.valueOf(la));
        fisVals[MI].setValueFromSI(String.valueOf(mi));
        fisVals[CP].setValueFromSI(String.valueOf(cp));
        float el = FrictionCoefficient.l_ekv(d, la, ks);
        fisVals[EL].setValueFromSI(String.valueOf(el));
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Renouard calculate">
    private void calculate() {
        // Renouard-type model built on the weymouth and gasPipeFlowRate routines, which take
        // pressures, diameter, length, mixture density and standard flow but no friction factor or
        // K. Densities use Z = 1 and a fixed 518.8 rather than the gas panel's constant. Re and
        // friction are computed afterwards only to fill their fields.
        float d = fisVals[DC].getSIValue();
        float l = fisVals[LC].getSIValue();

        // Mixture density from the gas panel, passed to every flow and diameter routine of this
        // model as well as to the w/q conversion.
        float roStand = ngPanel.getDensity();  
        float T = fisVals[TC].getSIValue();
        float p1 = 0;
        // p2 starts from its field and p1 from 0; each branch overwrites whichever one it needs
        // before use.
        float p2 = fisVals[P2].getSIValue();

        float Q = 0;
        float G = 0;
        float mi = (float) ngPanel.getViscosity(T);
        float cp = (float) ngPanel.getSpecificHeat(T);

        // Cleared only when the downstream routine reports a drop too large for p1; then
        // velocities and actual flows are left as they were.
        boolean bDp = true;

        // flow rate not to input means the inputer is off, and it is counting it's norm
        if (ct == CalcType.PRESSURE_DROP) {
            
            // QC or GC to calc
            if (!fisVals[QC].isToInput()) {
                // G
                G = fisVals[GC].getSIValue();
                Q = Flow.volumeFlowFromMassFlow(G, roStand);
                fisVals[QC].setValueFromSI(String.valueOf(Q));
            } else {
                // Q
                Q = fisVals[QC].getSIValue();
                G = MassFlow.massFromVolume(Q, roStand);
                fisVals[GC].setValueFromSI(String.valueOf(G));
            }

            // Velocity input sizes the diameter from the actual flow at the entered pressure and
            // temperature and the velocity entered at the same end.
            if (isVelocityInput) {
                // Calculate diameter from actual flow and velocity at pressure input point
                if (fisVals[P1].isToInput()) {
                    // Calculate using input pressure
                    p1 = fisVals[P1].getSIValue();
                    float v1 = fisVals[V1].getSIValue();
                    // Actual flow is derived from standard flow at the entered pressure and
                    // temperature, without a Z factor in this model.
                    float q1 = Flow.actualFlowFromStandard(Q, p1, T);
                    d = Diameter.diameterFromFlowVelocity(q1, v1);
                    fisVals[DC].setValueFromSI(String.valueOf(d));
                    
                } else if (fisVals[P2].isToInput()) {
                    // Calculate using p2
                    p2 = fisVals[P2].getSIValue();
                    float v2 = fisVals[V2].getSIValue();
                    float q2 = Flow.actualFlowFromStandard(Q, p2, T);
                    d = Diameter.diameterFromFlowVelocity(q2, v2);
                    fisVals[DC].setValueFromSI(String.valueOf(d));
                }
            }
  
            // If p2 is input, find p1, else find p2
            if (!fisVals[P1].isToInput()) {
                // p1 to calc
                p2 = fisVals[P2].getSIValue();
                // p2 entered: the routine returns the drop needed upstream, and p1 is rebuilt from
                // p2 with the drop's sign reversed.
                float dp = PressureDrop.weymouthUpstreamPressure(p2, d, l, roStand, Q);
                p1 = PressureDrop.pressureDifference(p2, -dp);
                fisVals[DP].setValueFromSI(String.valueOf(dp));
                fisVals[P1].setValueFromSI(String.valueOf(p1));
            } else {
                // p2 to calc
                p1 = fisVals[P1].getSIValue();
                // p1 entered: the routine returns the drop toward the end.
                float dp = PressureDrop.weymouthDownstreamPressure(p1, d, l, roStand, Q);

                // A returned drop of exactly 0 is treated as the signal that the drop would exceed
                // p1, so nothing downstream is written.
                if (dp == 0) {
                    showErrorWin(fisVals[P1],"Natural gas pressure drop: Pressure drop p1-p2 is higher than inlet pressure - p1!");
                    bDp = false;
                } else {
                    p2 = PressureDrop.pressureDifference(p1, dp);

                    // p2 is less than 2.013 bar (30psi)
                    if (p2 < 201325) {
                        // Only a warning; the low p2 is still shown. testInput blocks an entered
                        // p2 below the same value, but a computed p2 can still fall under it.
                        JOptionPane.showMessageDialog(this,
                                "Natural gas pressure drop: Calculation might be inaccurate because absolute p2 < 2.013 bar (30 psi)",
                                "WARNING!", JOptionPane.WARNING_MESSAGE, IconService.info);
                    }
                    fisVals[DP].setValueFromSI(String.valueOf(dp));
                    fisVals[P2].setValueFromSI(String.valueOf(p2));
                }
            }   
            
            // Densities use the fixed 518.8 with Z = 1 at each end pressure and the entered
            // temperature, independent of the chosen equation of state.
            float ro1 = (float) RealGas.ro(p1, 518.8, T, 1);
            float ro2 = (float) RealGas.ro(p2, 518.8, T, 1);

            fisVals[RO1].setValueFromSI(String.valueOf(ro1));
            fisVals[RO2].setValueFromSI(String.valueOf(ro2));
            
        } else if (ct == CalcType.FLOW_RATE) {
            // Flow rate mode: end pressures come straight from the entered drop, then the flow
            // follows from the formula in one step with no iteration.
            float dp = fisVals[DP].getSIValue();
            if (!fisVals[P1].isToInput()) {
                // p1 to calc
                p2 = fisVals[P2].getSIValue();
                p1 = PressureDrop.pressureDifference(p2, -dp);
                fisVals[P1].setValueFromSI(String.valueOf(p1));
            } else {
                // p2 to calc
                p1 = fisVals[P1].getSIValue();
                // p2 is found with pressureDifference here, whereas the other two models use
                // Pressure.pressureAfterDrop for the same step.
                p2 = PressureDrop.pressureDifference(p1, dp);

                // p2 is less than 2.013 bar (30psi)
                if (p2 < 201325) {
                    JOptionPane.showMessageDialog(this,
                            "Natural gas pressure drop: Calculation might be inaccurate because absolute p2 < 2.013 bar (30 psi)",
                            "WARNING!", JOptionPane.WARNING_MESSAGE, IconService.info);
                }
                fisVals[P2].setValueFromSI(String.valueOf(p2));
            }

            float ro1 = (float) RealGas.ro(p1, 518.8, T, 1);
            float ro2 = (float) RealGas.ro(p2, 518.8, T, 1);

            // Standard flow from both pressures, mixture density, length and diameter; mass flow
            // then follows with the mixture density.
            Q = Flow.gasPipeFlowRate(p1, p2, roStand, l, d);
            G = MassFlow.massFromVolume(Q, roStand);
            
            fisVals[GC].setValueFromSI(String.valueOf(G));
            fisVals[QC].setValueFromSI(String.valueOf(Q));
            fisVals[RO1].setValueFromSI(String.valueOf(ro1));
            fisVals[RO2].setValueFromSI(String.valueOf(ro2));
            
        } else if (ct == CalcType.DIAMETER) {
            // qc or gc to calc
            if (!fisVals[QC].isToInput()) {
                // G fisVals[GC].isToInput()
                G = fisVals[GC].getSIValue();
                // Diameter mode takes the same w/q conversion as pressure drop mode before fixing
                // the pressures.
                Q = Flow.volumeFlowFromMassFlow(G, roStand);
                fisVals[QC].setValueFromSI(String.valueOf(Q));
            } else {
                // Q fisVals[QC].isToInput()
                Q = fisVals[QC].getSIValue();
                G = MassFlow.massFromVolume(Q, roStand);
                fisVals[GC].setValueFromSI(String.valueOf(G));
            }
            float dp = fisVals[DP].getSIValue();
            if (!fisVals[P1].isToInput()) {
                // p1 to calc
                p2 = fisVals[P2].getSIValue();
                p1 = PressureDrop.pressureDifference(p2, -dp);
                fisVals[P1].setValueFromSI(String.valueOf(p1));
            } else {
                // p2 to calc
                p1 = fisVals[P1].getSIValue();
                p2 = PressureDrop.pressureDifference(p1, dp);

                // p2 is less than 2.013 bar (30psi)
                if (p2 < 201325) {
                    JOptionPane.showMessageDialog(this,
                            "Natural gas pressure drop: Calculation might be inaccurate because absolute p2 < 2.013 bar (30 psi)",
                            "WARNING!", JOptionPane.WARNING_MESSAGE, IconService.info);
                }
                fisVals[P2].setValueFromSI(String.valueOf(p2));
            }

            // Diameter comes in one step from both pressures, the standard flow, length and
            // mixture density.
            d = Diameter.weymouthDiameter(p1, p2, Q, l, roStand);
            fisVals[DC].setValueFromSI(String.valueOf(d));
            
            float ro1 = (float) RealGas.ro(p1, 518.8, T, 1);
            float ro2 = (float) RealGas.ro(p2, 518.8, T, 1);

            fisVals[RO1].setValueFromSI(String.valueOf(ro1));
            fisVals[RO2].setValueFromSI(String.valueOf(ro2));
        }        

        // Actual flows at each end come from the standard flow at that end's pressure, so the
        // lower-pressure end has the larger actual flow and velocity.
        if (bDp) {
            float q1 = Flow.actualFlowFromStandard(Q, p1, T);
            float q2 = Flow.actualFlowFromStandard(Q, p2, T);

            // With velocity input the entered velocity stays as typed and only the other end's
            // velocity is derived from its actual flow and d.
            if (isVelocityInput) {
                if (fisVals[V1].isToInput()) {
                    float v2 = Velocity.velocityFromDiameter(q2, d);
                    fisVals[V2].setValueFromSI(String.valueOf(v2));
                    
                } else if (fisVals[V2].isToInput()) { 
                    
                    float v1 = Velocity.velocityFromDiameter(q1, d);
                    fisVals[V1].setValueFromSI(String.valueOf(v1));
                }
            } else {
                float v1 = Velocity.velocityFromDiameter(q1, d);
                float v2 = Velocity.velocityFromDiameter(q2, d);
                fisVals[V1].setValueFromSI(String.valueOf(v1));
                fisVals[V2].setValueFromSI(String.valueOf(v2));                
            }
            fisVals[Q1].setValueFromSI(String.valueOf(q1));
            fisVals[Q2].setValueFromSI(String.valueOf(q2));
        }

        // Roughness is read from its field even though the Renouard model turns it off as an
        // input, so the value left there decides the shown friction factor.
        float kr = fisVals[KR].getSIValue();
        // Re and friction are for display only; this model's pressures, flows and diameter do not
        // use them.
        float Re = ReNumber.reynoldsFromMassFlow(G, d, mi);
        float la = FrictionCoefficient.frictionFactor(d, Re, kr);
        fisVals[RE].setValue(String.valueOf(Re));
        fisVals[LA].setValue(String.valueOf(la));
        fisVals[MI].setValueFromSI(String.valueOf(mi));
        fisVals[CP].setValueFromSI(String.valueOf(cp));
        // EL is shown as 0 because this model has no local losses; the entered K is kept.
        fisVals[EL].setValueFromSI(String.valueOf(0));
    }
    // </editor-fold>

    private void savePreferences() {
        // Stores every value, the result type name, the pressure level and the model index under
        // this class's node; P1's level is enough because P1 and P2 always share one level.
        preferences.savePreferences(TOTALNUMBEROFVALUES, fisVals, node);
        preferences.saveCalculationValue("calcType", ct.toString(), node);
        preferences.saveCalculationValue("pressureLevel", fisVals[P1].getPressureLevel(), node);
        preferences.saveCalculationValue("usedFormula", calculationType, node);
    }

    /**
     * Resets to defaults first, so any entry missing from preferences keeps its default; then
     * restores the pressure level, values, result type and model, and finally syncs the controls.
     */
    @Override
    protected void loadPreferences() {
        defaultValues();

        // Setting p1 pressure level based on loaded value
        int pressureLevel = preferences.loadCalculationValue("pressureLevel", fisVals[P1].getPressureLevel(), node);
        // P1 and P2 always get the same level, and the border label is updated to match.
        fisVals[P1].setPressureLevel(pressureLevel);
        fisVals[P2].setPressureLevel(pressureLevel);
        updateTitledBorder(pressureLevel);

        // Loads stored values and input flags; setCalculationInput below reads those flags to
        // select the radio buttons.
        preferences.loadPreferences(TOTALNUMBEROFVALUES, fisVals, node);

        // Get what user selected as calculation/result type
        String savedCalcType = preferences.loadCalculationValue("calcType", ct.name(), node);
        // An unknown stored name throws IllegalArgumentException, which is caught so ct keeps the
        // default that defaultValues set.
        try {
            ct = CalcType.valueOf(savedCalcType);
        } catch (IllegalArgumentException iae) {
            // Default is already set, just use it
        }

        // Only 0 to 2 is accepted, keeping radioButtons[2][calculationType] in setCalculationInput
        // inside the array.
        int savedCalculationType = preferences.loadCalculationValue("usedFormula", calculationType,node);
        if (savedCalculationType >= ISOTHERMAL &&
            savedCalculationType <= INCOMPRESSIBLE) {
            calculationType = savedCalculationType;
        }

        // Preset the selection panel from the loaded settings
        setCalculationInput();
    }

    /**
     * Snapshot of modes, pressure level and gas composition for navigation history. The same map
     * instance is cleared and refilled on every call, so a caller holding an earlier result sees
     * it change.
     */
    @Override
    public HashMap<String, String> getCalculationValues() {
        if (calculationValues != null) {
            calculationValues.clear();
        }

        // Keys here must match the keys that setCalculationValues reads back; pressure level is
        // stored as "pressure_level", not the preference key "pressureLevel".
        calculationValues.put("calcType", String.valueOf(ct));
        calculationValues.put("pressure_level", String.valueOf(fisVals[P1].getPressureLevel()));
        calculationValues.put("usedFormula", String.valueOf(calculationType));

        // Each component's m value is stored as text, so setCalculationValues can put it straight
        // back into the component's text field.
        calculationValues.put("methane", String.valueOf(ngPanel.methane.getComponent().m));
        calculationValues.put("ethan", String.valueOf(ngPanel.ethan.getComponent().m));
        calculationValues.put("propane", String.valueOf(ngPanel.propane.getComponent().m));
        calculationValues.put("butane", String.valueOf(ngPanel.butane.getComponent().m));
        calculationValues.put("isobutane", String.valueOf(ngPanel.isobutane.getComponent().m));
        calculationValues.put("pentane", String.valueOf(ngPanel.pentane.getComponent().m));
        calculationValues.put("isopentane", String.valueOf(ngPanel.isopentane.getComponent().m));
        calculationValues.put("hexane", String.valueOf(ngPanel.hexane.getComponent().m));
        calculationValues.put("nitrogen", String.valueOf(ngPanel.nitrogen.getComponent().m));
        calculationValues.put("carbon_dioxide", String.valueOf(ngPanel.carbon_dioxide.getComponent().m));

        return calculationValues;
    }

    /**
     * Restores a history snapshot made by getCalculationValues. A missing calcType or an unknown
     * name makes valueOf throw, and a missing or non-numeric pressure_level or usedFormula makes
     * Integer.valueOf throw, before anything else is changed.
     */
    @Override
    public void setCalculationValues(HashMap<String, String> calculationValues) {
        // calculationType is taken as stored, with no range check like the one in loadPreferences.
        ct = CalcType.valueOf(calculationValues.get("calcType"));
        calculationType = Integer.valueOf(calculationValues.get("usedFormula"));
        fisVals[P1].setPressureLevel(Integer.valueOf(calculationValues.get("pressure_level")));
        fisVals[P2].setPressureLevel(Integer.valueOf(calculationValues.get("pressure_level")));
        // Controls are synced before the composition is changed, so the setFor methods see the
        // restored ct.
        setCalculationInput();

        // The text fields are filled first and then componentRatioChanged runs once, so the
        // mixture properties are recomputed from the whole restored composition.
        ngPanel.methane.setText(calculationValues.get("methane"));
        ngPanel.ethan.setText(calculationValues.get("ethan"));
        ngPanel.propane.setText(calculationValues.get("propane"));
        ngPanel.butane.setText(calculationValues.get("butane"));
        ngPanel.isobutane.setText(calculationValues.get("isobutane"));
        ngPanel.pentane.setText(calculationValues.get("pentane"));
        ngPanel.isopentane.setText(calculationValues.get("isopentane"));
        ngPanel.hexane.setText(calculationValues.get("hexane"));
        ngPanel.nitrogen.setText(calculationValues.get("nitrogen"));
        ngPanel.carbon_dioxide.setText(calculationValues.get("carbon_dioxide"));
        
        ngPanel.componentRatioChanged();      
    }

    /**
     * Sets input form based on saved settings
     */
    private void setCalculationInput() {
        // setSelected on a radio button does not fire action events, so the flags are copied to
        // the buttons here and the matching setFor method is called explicitly below.
        radioButtons[1][0].setSelected(fisVals[QC].isToInput());
        radioButtons[1][1].setSelected(fisVals[GC].isToInput());

        // The pressure buttons only show the stored flags; their effect on V1 and V2 comes from
        // setVelocityInput inside the setFor call below.
        radioButtons[0][0].setSelected(fisVals[P1].isToInput());
        radioButtons[0][1].setSelected(fisVals[P2].isToInput());

        // The setFor methods read the q/w buttons just set above, so those must be selected first.
        if (null != ct) switch (ct) {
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

        // Set previously selected value to pressureSelector
        pressureSelector.setLevel(fisVals[P1].getPressureLevel());

        // Only the model button is selected here; the setFor method for that model is not called,
        // so the K, roughness and equation of state controls are not changed by this line.
        radioButtons[2][calculationType].setSelected(true);
    }

    /**
     * Default values to use on clear and first run
     */
    private void defaultValues() {
        // Default values and unit indexes for each index; slots left null, such as the unit of KS
        // or the value of EL, are handed to setDefaultValues as null.
        Float[] fvDefault = new Float[TOTALNUMBEROFVALUES];
        Integer[] unitsDefault = new Integer[TOTALNUMBEROFVALUES];
        fvDefault[QC] = 1000.0f;
        fvDefault[GC] = 3600.0f;
        fvDefault[DC] = 82.5f;
        fvDefault[LC] = 1000.0f;
        fvDefault[P1] = 16.0f;
        fvDefault[P2] = 12.0f;
        fvDefault[DP] = 4.0f;
        fvDefault[V1] = 1.0f;
        fvDefault[V2] = 1.0f;
        fvDefault[TC] = 288.0f;
        fvDefault[Q1] = 1.0f;
        fvDefault[Q2] = 1.0f;
        fvDefault[KR] = 0.05f;
        fvDefault[KS] = 0.0f;
        fvDefault[LA] = 0f;
        fvDefault[RE] = 0f;
        fvDefault[MI] = 0f;
        fvDefault[CP] = 1.0f;
        fvDefault[RO1] = 0.7f;
        fvDefault[RO2] = 0.7f;

        // Unit indexes point into each FisVal's own unit list, so the same number means different
        // units for different quantities.
        unitsDefault[QC] = 2;
        unitsDefault[GC] = 2;
        unitsDefault[DC] = 1;
        unitsDefault[LC] = 0;
        unitsDefault[P1] = 7;
        unitsDefault[P2] = 7;
        unitsDefault[DP] = 7;
        unitsDefault[V1] = 0;
        unitsDefault[V2] = 0;
        unitsDefault[TC] = 0;
        unitsDefault[Q1] = 2;
        unitsDefault[Q2] = 2;
        unitsDefault[KR] = 2;
        unitsDefault[MI] = 0;
        unitsDefault[CP] = 1;
        unitsDefault[RO1] = 0;
        unitsDefault[RO2] = 0;

        // Level 0 is the level updateTitledBorder labels Absolute.
        fisVals[P1].setPressureLevel(0);
        fisVals[P2].setPressureLevel(0);

        // set default calculation and result type
        ct = CalcType.PRESSURE_DROP;
        calculationType = ISOTHERMAL;

        // Applies the defaults to the FisVal objects; loadPreferences then overrides them with
        // stored values.
        preferences.setDefaultValues(TOTALNUMBEROFVALUES, fisVals, fvDefault, unitsDefault);
    }

    /**
     * Test fisVal inputs.
     *
     * @return boolean true if no problems detected
     */
    private boolean testInput() {
        // Two passes over every value: first each input must parse as a number, then each input
        // except pressures, drop, temperature and K must be above zero. The Renouard model then
        // needs an entered p2 of at least 201325 and a length of at least 1 in SI units.
        boolean b = true;
        int i = 0;
        int total;
        // The switch has only a default branch, so every model checks all TOTALNUMBEROFVALUES
        // entries.
        switch (calculationType) {
            default:
                total = TOTALNUMBEROFVALUES;
                break;
        }
        // Check if number is set in fisVal
        for (i = 0; i < total; i++) {
            // Only inputs are checked; result fields are reset to their normal look so a red mark
            // from an earlier run disappears.
            if (fisVals[i].isToInput()) {
                // On the first unparsable input the loop stops, so entries after it keep whatever
                // look they had.
                b = fisVals[i].test(fisVals[i].getStringValue());
                if(!b) {
                    fisVals[i].getInputer().setOpaque(true);
                    fisVals[i].getInputer().setBackground(Color.red);
                    fisVals[i].getInputer().repaint();  
                    JOptionPane.showMessageDialog(this.getParent(),
                            "<html>Value for " + fisVals[i].getSymbol() + " is not a valid number</html>",
                            "Wrong number input",
                            JOptionPane.WARNING_MESSAGE, IconService.info);
                    
                    break;
                } else {
                    fisVals[i].getInputer().setOpaque(false);
                    fisVals[i].getInputer().repaint();                  
                }                
            } else {
                fisVals[i].getInputer().setOpaque(false);
                fisVals[i].getInputer().repaint();                
            }
        }
        
        // The positivity pass runs only if every input parsed, so each run reports at most one
        // problem.
        if (b) {
            for (i = 0; i < total; i++) {
                // Don't test p1, p2, dp, T and k
                if (fisVals[i].isToInput() && i != 7 && i != 8 && i != 9 && i != 4 && i != 13) {
                    // Compared in display units; a unit change does not change the sign, so 0 or a
                    // negative number is rejected in any unit. Example: a diameter of 0 fails,
                    // while a temperature of 0 is never checked here.
                    if (fisVals[i].getValue() <= 0) {
                        fisVals[i].getInputer().setOpaque(true);
                        fisVals[i].getInputer().setBackground(Color.red);
                        fisVals[i].getInputer().repaint();
                        showErrorWin(fisVals[i]);
                        b = false;
                        break;
                    } else {
                        fisVals[i].getInputer().setOpaque(false);
                        fisVals[i].getInputer().repaint();                        
                    }
                } else {
                    fisVals[i].getInputer().setOpaque(false);
                    fisVals[i].getInputer().repaint();
                }
            }
        }

        // p2 in the Renouard model has to be at least 2.013 bar absolute
        if (b && calculationType == RENOAR && fisVals[P2].isToInput()) {
            // Only an entered p2 is checked; when p2 is computed, calculate shows its own warning
            // instead.
            float ptemp = fisVals[P2].getSIValue();
            if (ptemp < 201325) {
                fisVals[P2].getInputer().setOpaque(true);
                fisVals[P2].getInputer().setBackground(Color.red);
                fisVals[P2].getInputer().repaint();
                showErrorWin(fisVals[P2],
                        "Natural gas calculator: Value of p2 must be greater than 2.013 bar (30 psi)");
                b = false;
            } else {
                fisVals[P2].getInputer().setOpaque(false);
                fisVals[P2].getInputer().repaint();
            }
        }

        // Length L in the Renouard model must be at least 1m
        if (b && calculationType == RENOAR) {
            // Length is compared in SI units, so a length typed in other units is converted first;
            // 0.5 fails and 1.0 passes.
            float Ltemp = fisVals[LC].getSIValue();
            if (Ltemp < 1) {
                fisVals[LC].getInputer().setOpaque(true);
                fisVals[LC].getInputer().setBackground(Color.red);
                fisVals[LC].getInputer().repaint();
                showErrorWin(fisVals[LC],
                        "Natural gas calculator: Value of L must be greater than 1m (3.3 ft)");
                b = false;
            } else {
                fisVals[LC].getInputer().setOpaque(false);
                fisVals[LC].getInputer().repaint();
            }
        }

        return b;
    }

    /**
     * Shows error window if a value is not greater than zero.
     */
    public void showErrorWin(FisVal fv) {
        // Uses the value's symbol in an HTML message for the not-above-zero case.
        JOptionPane.showMessageDialog(this.getParent(),
                "<html>Natural gas calculator: Value for " + fv.getSymbol() + " must be greater then 0</html>",
                "Value less than zero", JOptionPane.WARNING_MESSAGE, IconService.info);
    }

    /**
     * Shows the given message with the title "Input error!".
     */
    public void showErrorWin(FisVal fv1, FisVal fv2, String s) {
        JOptionPane.showMessageDialog(this.getParent(),
                s, "Input error!", JOptionPane.WARNING_MESSAGE, IconService.info);
    }

    /**
     * Shows an input error message.
     */
    public void showErrorWin(FisVal fv, String s) {
        // Shows the given message text with the title "Input error".
        JOptionPane.showMessageDialog(this.getParent(),
                s, "Input error", JOptionPane.WARNING_MESSAGE, IconService.info);
    }

    /**
     * Builds the calculation report and shows it in the report pane
     *
     * @return String Report
     */
    @Override
    public String getReport() {
        // Collects every value whose text is neither "n/a" nor "-" into the leading slots of
        // fvForReport, builds the HTML report, shows it in reportPane and returns a copy with line
        // breaks.
        int count = 0;
        int total;

        // Both branches give TOTALNUMBEROFVALUES, so the model does not change which values are
        // listed.
        switch (calculationType) {
            case RENOAR:
                total = TOTALNUMBEROFVALUES;
                break;
            default:
                total = TOTALNUMBEROFVALUES;
                break;
        }

        for (int i = 0; i < total; i++) {
            // Skipped values do not leave gaps: count only grows for kept ones, and the report
            // routine reads just the first count slots.
            if (!fisVals[i].getStringValue().equals("n/a") && !fisVals[i].getStringValue().equals("-")) {
                fvForReport[count] = fisVals[i];
                count++;
            }
        }

        String header = "Natural gas pipe line pressure drop calculator<br>CALCULATION REPORT";
        String footer = "Thank you for using this software <br>http://www.vendor.example";
        // Only the first count slots of fvForReport are passed along with the count, so entries
        // left there from earlier calls are not read.
        String s = Report.createCombinedReport(fvForReport, count, header, footer);

        // Content type is set before the text so the pane parses it as HTML, and the caret is
        // moved to the top so the view opens at the header.
        reportPane.setContentType("text/html; charset=UTF-8");
        reportPane.setText(s);
        reportPane.setCaretPosition(0);

        // The returned copy swaps HTML line breaks for newlines, while the pane keeps the HTML
        // version.
        return s.replace("<br>", "\n");
    }

    /**
     * Get email report
     *
     * @return email report text
     */
    @Override
    public String getEmailReport() {
        // Builds the e-mail text from the same kind of filtered value list; unlike getReport it
        // drops only "n/a" entries and shortens the list for the Renouard model.
        int count = 0;
        int total;

        switch (calculationType) {
            case RENOAR:
                // For Renouard only indices 0 to 16 are scanned, so RO1, RO2, CP and EL (17 to 20)
                // never appear in the e-mail.
                total = 17;
                break;
            default:
                total = TOTALNUMBEROFVALUES;
                break;
        }

        for (int i = 0; i < total; i++) {
            if (!fisVals[i].getStringValue().equals("n/a")) {
                fvForReport[count] = fisVals[i];
                count++;
            }
        }

        String header = "Compressible natural gas flow calculator";
        String s = Report.emailReport(header, fvForReport, count);

        return s;
    }

    /**
     * Adds a 5-pixel margin on every side of the panel.
     */
    @Override
    public java.awt.Insets getInsets() {
        return new java.awt.Insets(5, 5, 5, 5);
    }

    // <editor-fold defaultstate="expanded" desc="stateChanged">
    @Override
    public void stateChanged(ChangeEvent e) {
        // Tab positions as added in the constructor; they must be changed together with the addTab
        // order.
        final int CALCULATOR    = 0;
        final int FLUID         = 1;
        final int PIPE          = 2;
        final int ROUGHNESS     = 3;
        final int REPORT        = 4;
        final int HELP          = 5;
        
        // Radio buttons also registered this listener, so their change events land here too; the
        // switch looks only at the selected tab, so such an event repeats the action for whichever
        // tab is showing.
        int selectedPane = tabbedPaneCenter.getSelectedIndex();
        
        // The report is rebuilt from current values every time the Report tab is shown.
        switch (selectedPane) {
            case REPORT:
                getReport();
                break;            
            // The help HTML read in the constructor is loaded into the pane each time the Help tab
            // is shown, with the caret moved to the top.
            case HELP:
                helpText.setContentType("text/html; charset=UTF-8");
                helpText.setText(s);
                helpText.setCaretPosition(0);
                break;
            // Only the table on the visible tab is registered as a source, so a selection in the
            // pipe table updates the diameter and one in the surface table updates the roughness.
            case PIPE:
                pipeTable.addListener(this);
                surfaceTable.removeListener(this);
                break;
            case ROUGHNESS:
                pipeTable.removeListener(this);
                surfaceTable.addListener(this);
                break;
            // Back on the calculator both tables are detached, so no table selection can overwrite
            // typed values.
            case CALCULATOR:
                pipeTable.removeListener(this);
                surfaceTable.removeListener(this);
                break;
            default:
                break;                
        }
    }
    // </editor-fold>

    @Override
    public String getTheoryPage() {
        // Return correct theory page based on choosed model
        switch (calculationType) {
            // Picks the theory page for the current model; RENOAR and any other value fall to the
            // default branch.
            case ISOTHERMAL:
                return "https://www.vendor.example/pipe-valve-fitting-flow/compressible-gas-flow.xhtml#isothermal-compressible-flow-in-pipe";
            case INCOMPRESSIBLE:
                return "https://www.vendor.example/pipe-valve-fitting-flow/flow-in-pipes.xhtml#friction";
            default:
                // use RENOAR as default
                return "https://www.vendor.example/pipe-valve-fitting-flow/compressible-gas-flow.xhtml#renouard";
        }
    }

    /**
     * Name used in the report print title.
     */
    @Override
    public String getCalculatorName() {
        return "Natural gas pressure drop";
    }

    /**
     * Rebuilds the list in the fisVals order, holding the same FisVal objects as the array.
     */
    @Override
    protected void setAllFisVals() {
        // Clear list for new insert.
        allFisVals.clear();

        // The list and the array share their elements, so later value changes show through
        // getAllFisVals.
        allFisVals.addAll(Arrays.asList(fisVals));
    }

    /**
     * Method that returns fisVals
     *
     * @return ArrayList<FisVal> allFisVals
     */
    @Override
    public ArrayList<FisVal> getAllFisVals() {
        return allFisVals;
    }

    /**
     * Keyboard code for this calculator.
     */
    @Override
    public int getKeyStroke() {
        return 78; // N
    }

    /**
     * Prints the HTML currently in reportPane, which is only as fresh as the last getReport call.
     */
    @Override
    public void printResults() {
        PrintController.printResults(reportPane, getCalculatorName());
    }

    /**
     * Method that controls change of pressure for value 1 and 2 in table
     *
     * @param pressureLevel
     */
    @Override
    public void notifyObserver(int pressureLevel) {
        // Set pressure level of p1 and p2
        fisVals[P1].setPressureLevel(pressureLevel);
        // Both pressures always share one level, matching what loadPreferences and
        // setCalculationValues do.
        fisVals[P2].setPressureLevel(pressureLevel);

        // The border title follows the level so users see whether the pressures are absolute or
        // gauge.
        updateTitledBorder(pressureLevel);
    }

    /**
     * Level 0 is labelled Absolute and 1 Gauge; any other level keeps the previous label.
     */
    private void updateTitledBorder(int pressureLevel) {
        switch (pressureLevel) {
            case 0:
                pressure_level = "Absolute";
                break;
            case 1:
                pressure_level = "Gauge";
                break;
            // An unknown level leaves pressure_level unchanged, so the border keeps its previous
            // title.
            default:
                break;
        }
        setTitledBorder();
    }

    /**
     * Method that set Titled border
     *
     */
    private void setTitledBorder() {
        // The shared titledBorder object was given to the pressure panel in the constructor, so
        // setting its title and repainting is enough to update it.
        titledBorder.setTitle(pressure_level + " pressures and temperature");
        repaint();
    }

    /**
     * Creates the pipe table and registers this panel at once, so the table can set the diameter
     * before the Pipe tab has been visited.
     */
    private JPanel getPipeTable() {
        pipeTable = new PFC_PipeTable();
        pipeTable.addListener(this);

        return pipeTable;
    }

    // pipeDiameterListener
    @Override
    public void pipeDiameterChanged(Pipe pipe) {
        // Pipe inside diameter, passed with unit index 4
        fisVals[DC].setValueFromSI((String.valueOf(pipe.getID())), 4);
    }

    // K_FactorListener
    @Override
    public void K_FactorChanged(double totalK) {
        // K is dimensionless, so the total is set as the plain value with no SI conversion.
        fisVals[KS].setValue(String.valueOf(totalK));
    }

    /**
     * Creates checkBoxes without values, used to set what to calculate and show
     * more.
     *
     * @return JPanel with checkBoxes calculation model
     */
    private JPanel getSelectionPane() {
        
        //Panel that contains the calculation type
        paneCheckType.setLayout(new GridLayout(3, 1));
        // Builds the input column: calculation type, velocity box, p1/p2 choice, q/w choice,
        // pressure selector, model choice and equation of state. Rows 0 and 1 of radioButtons are
        // created in the loop and then replaced by the labelled buttons below, which are the ones
        // grouped, shown and given action listeners.
        paneCheckType.setBorder(BorderFactory.createTitledBorder("Calculate for"));
        paneCheckType.add(chkPress);
        paneCheckType.add(chkFlow);
        paneCheckType.add(chkDiameter);

        paneVelocity.setLayout(new FlowLayout(FlowLayout.LEFT));
        paneVelocity.setBorder(BorderFactory.createTitledBorder("Input velocity"));
        paneVelocity.add(chkVelocityInput);

        // Panel that contains the calculation model
        paneCalcModel.setLayout(new GridLayout(2, 1));
        paneCalcModel.setBorder(BorderFactory.createTitledBorder("Calculation model"));
        paneCalcModel.add(chkVanDerWaals);
        paneCalcModel.add(chkRedlichKwong);

        // Creates the panels and button groups for rows 0 and 1; row 2 gets its panel and group
        // further down.
        for (int iTemp = 0; iTemp < 2; iTemp++) {
            fisValPanels[iTemp] = new JPanel();
            radioButtonGroups[iTemp] = new ButtonGroup();
            radioButtons[iTemp][0] = new JRadioButton();
            radioButtons[iTemp][1] = new JRadioButton();
            radioButtons[iTemp][0].addChangeListener(this);
            radioButtons[iTemp][1].addChangeListener(this);
        }

        //     <editor-fold defaultstate="expanded" desc="P1 & P2">
        // checkboxes - P1 & P2
        fisValPanels[0].setLayout(new GridLayout(2, 1));
        // The p1 button starts selected, matching P1 being created as an input in the constructor.
        radioButtons[0][0] = new JRadioButton(
                fisVals[P1].getSymbol() + " - " + fisVals[P1].getName(), true);
        radioButtons[0][1] = new JRadioButton(
                fisVals[P2].getSymbol() + " - " + fisVals[P2].getName(), false);

        radioButtonGroups[0].add(radioButtons[0][0]);
        radioButtonGroups[0].add(radioButtons[0][1]);
        fisValPanels[0].setBorder(
                BorderFactory.createTitledBorder("Select input variable"));
        fisValPanels[0].add(radioButtons[0][0]);
        fisValPanels[0].add(radioButtons[0][1]);
        //     </editor-fold>

        //     <editor-fold defaultstate="expanded" desc="QC & GC">
        // checkboxes - QC & GC
        fisValPanels[1].setLayout(new GridLayout(2, 1));
        // The q button starts selected, matching QC being created as an input.
        radioButtons[1][0] = new JRadioButton(
                fisVals[QC].getSymbol() + " - " + fisVals[QC].getName(), true);
        radioButtons[1][1] = new JRadioButton(
                fisVals[GC].getSymbol() + " - " + fisVals[GC].getName(), false);

        radioButtonGroups[1].add(radioButtons[1][0]);
        radioButtonGroups[1].add(radioButtons[1][1]);
        fisValPanels[1].setBorder(
                BorderFactory.createTitledBorder("Select input variable"));
        fisValPanels[1].add(radioButtons[1][0]);
        fisValPanels[1].add(radioButtons[1][1]);
        //     </editor-fold>

        //     <editor-fold defaultstate="expanded" desc="CALCULATION MODEL">
        // calculation model
        fisValPanels[2] = new JPanel();
        // Model buttons in the order ISOTHERMAL, RENOAR, INCOMPRESSIBLE, so calculationType can
        // index this row directly.
        fisValPanels[2].setLayout(new GridLayout(3, 1));
        radioButtons[2][0] = new JRadioButton(
                "Isothermal compressible gas flow", true);
        radioButtons[2][1] = new JRadioButton(
                "Isothermal compressible gas flow - Renouard equation", false);
        radioButtons[2][2] = new JRadioButton("Incompressible flow", false);
        
        // Change events from these buttons go to stateChanged, which acts only on the selected
        // tab.
        radioButtons[2][0].addChangeListener(this);
        radioButtons[2][1].addChangeListener(this);
        radioButtons[2][2].addChangeListener(this);

        // Action events from these buttons reach actionPerformed, which switches the model.
        radioButtons[2][0].addActionListener(this);
        radioButtons[2][1].addActionListener(this);
        radioButtons[2][2].addActionListener(this);
        radioButtonGroups[2] = new ButtonGroup();
        radioButtonGroups[2].add(radioButtons[2][0]);
        radioButtonGroups[2].add(radioButtons[2][1]);
        radioButtonGroups[2].add(radioButtons[2][2]);
        fisValPanels[2].setBorder(
                BorderFactory.createTitledBorder("Select calculation type"));
        fisValPanels[2].add(radioButtons[2][0]);
        fisValPanels[2].add(radioButtons[2][1]);
        fisValPanels[2].add(radioButtons[2][2]);
        //     </editor-fold>

        // Add action listener to radio buttons
        for (int iTemp = 0; iTemp < 2; iTemp++) {
            // The p1/p2 and q/w buttons get their action listeners only here, after the labelled
            // versions have replaced the ones created in the first loop.
            radioButtons[iTemp][0].addActionListener(this);
            radioButtons[iTemp][1].addActionListener(this);
        }

        // input panel
        JPanel paneInputVal = new JPanel();
        // paneInputVal is filled but only its children are placed in the GroupLayout below; adding
        // them there moves each component into selector.
        paneInputVal.setLayout(new BoxLayout(paneInputVal, BoxLayout.Y_AXIS));
        paneInputVal.add(paneCheckType);
        paneInputVal.add(paneVelocity);
        paneInputVal.add(fisValPanels[0]);
        paneInputVal.add(fisValPanels[1]);
        paneInputVal.add(pressureSelector);
        paneInputVal.add(fisValPanels[2]);
        paneInputVal.add(paneCalcModel);
        // makes a total input pane
        JPanel selector = new JPanel();

        // One parallel horizontal group gives all sections the same left edge, and one sequential
        // vertical group stacks them top to bottom in the same order.
        GroupLayout layout = new GroupLayout(selector);
        //JPanel in which components are placed.
        selector.setLayout(layout);
        //Generate automatically gaps between components
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);

        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(paneCheckType)
                .addComponent(paneVelocity)
                .addComponent(fisValPanels[0])
                .addComponent(fisValPanels[1])
                .addComponent(pressureSelector)
                .addComponent(fisValPanels[2])
                .addComponent(paneCalcModel)
        );
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(paneCheckType)
                .addComponent(paneVelocity)
                .addComponent(fisValPanels[0])
                .addComponent(fisValPanels[1])
                .addComponent(pressureSelector)
                .addComponent(fisValPanels[2])
                .addComponent(paneCalcModel)
        );

        // The returned panel is placed at the top of paneInput by the constructor.
        return selector;
    }

    /**
     * Unlike the pipe table, the surface table is not registered here; stateChanged adds this
     * panel as its listener only when the Pipe surface tab is shown.
     */
    private JPanel getPipeRoughnessTable() {
        surfaceTable = new PFC_SurfaceTable();

        return surfaceTable;
    }

    /**
     * Sets pipe roughness from a value in SI units
     *
     * @param roughness
     */
    @Override
    public void setSurfaceRoughness(double roughness) {
        // Roughness arrives in SI units and is converted to the field's current display unit.
        fisVals[KR].setValueFromSI(String.valueOf(roughness));
    }

}
