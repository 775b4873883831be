/*
 * Builds a Swing panel that computes isothermal compressible air flow in a pipe in one of three
 * modes: pressure drop, flow rate or diameter. All inputs and results live in one FisVal array
 * addressed by the index constants below, and the mode plus the two radio-button pairs decide
 * which entries are inputs. startCalculation validates the inputs, converts them to SI, runs
 * calculate, writes back the values that are not inputs, rebuilds the HTML report and saves
 * preferences. Tab changes attach this panel to the pipe and surface tables or detach it, and
 * those callbacks, like the K-factor source and the pressure selector, write straight into the
 * array.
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
import com.quarovio.matter.Air;
import com.quarovio.matter.FisVal;
import com.quarovio.matter.RealGas;
import com.quarovio.service.IconService;
import com.quarovio.streamCalculations.Area;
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
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Diameter and length here are summated.
 */
public final class AirPressureDrop extends CalculatorPanel implements ActionListener, ChangeListener, K_FactorListener,
                                                                PressureSelectorObserver, PipeDiameterListener, SurfaceListener {

    private static final long serialVersionUID = 1L;

    /**
     * Selects which quantity calculate solves for; it also drives which fields the setFor methods
     * mark as inputs, and it is persisted by name in preferences and calculation values.
     */
    public enum CalcType { PRESSURE_DROP, FLOW_RATE, DIAMETER }
    /**
     * defaultValues resets the mode to PRESSURE_DROP; loadPreferences overrides it only when the
     * stored name matches a constant.
     */
    private CalcType ct = CalcType.PRESSURE_DROP;

    /**
     * Holds the HTML report written by getReport; printResults prints this pane as it stands.
     */
    JEditorPane reportPane = new JEditorPane();
    /**
     * Filled with helpContent only when the Help tab is selected.
     */
    JEditorPane helpText = new JEditorPane();
    //indexes for fisVal
    private static final int QC   = 0,
                            GC    = 1,
                            LC    = 2,
                            DC    = 3,
                            KR    = 4,
                            KS    = 5,
                            V1    = 6,
                            V2    = 7,
                            AC    = 8,
                            LA    = 9,
                            RE    = 10,
                            P1    = 11,
                            P2    = 12,
                            DP    = 13,
                            TC    = 14,
                            EL    = 15,
                            TOTALNUMBEROFVALUES = 16;

//fisVals indexes required for radio buttons
    private static final int PRESSURE = 0,
                             FLOW = 1;

    /**
     * One entry per quantity, addressed by the index constants above; the input vector,
     * outSIResults and preference storage use the same order, so adding a quantity means raising
     * TOTALNUMBEROFVALUES and keeping every array in step.
     */
    private FisVal[] fisVals = new FisVal[TOTALNUMBEROFVALUES];
    /**
     * Scratch array for getReport and getEmailReport: fields not shown as n/a are packed at the
     * front and only the first count are passed on, so stale entries past count are never read.
     */
    private FisVal[] fvForReport = new FisVal[TOTALNUMBEROFVALUES];
    /**
     * Index PRESSURE holds the p1/p2 choice and index FLOW holds the volumetric/mass flow choice.
     */
    private JPanel[] fisValPanels = new JPanel[2];
    public PFC_ResultsTable fisValTable;
    private PFC_PressureSelector pressureSelector;
    private ButtonGroup[] radioButtonGroups = new ButtonGroup[2];
    /**
     * The first index, PRESSURE or FLOW, picks the pair; the second, 0 or 1, picks the first or
     * second quantity of that pair, so [1][0] is volumetric flow and [0][1] is end pressure.
     */
    private JRadioButton[][] radioButtons = new JRadioButton[2][2];
    private ButtonGroup calcType = new ButtonGroup();
    private JRadioButton chkPress = new JRadioButton("Pressure Drop",true),
                         chkFlow = new JRadioButton("Flow rate",false),
                         chkDiameter = new JRadioButton("Diameter",false);
    private JPanel paneCheckType = new JPanel();

    JLabel lbl1 = new JLabel("Flow regime:");
    /**
     * Set by calculate from the regime code; it stays unchanged when the code is not 1, 2 or 3.
     */
    private String strFlowRegime = "LAMINAR";
    private JTabbedPane tabbedPaneCenter;
    Object [][] sTableValues;
    /**
     * Results of the last successful calculate, in SI except for the dimensionless RE, LA and KS.
     */
    float[] outSIResults = new float[TOTALNUMBEROFVALUES];
    JTable tableValues;
    JScrollPane scrollPane, scrollPaneHelp;
    private String helpContent = "";
    /**
     * Filled by setAllFisVals as a list copy of the fisVals references, returned by getAllFisVals.
     */
    private ArrayList<FisVal> allFisVals = new ArrayList<>();
    private PreferencesFisVal preferences = new PreferencesFisVal();
    /**
     * Passed as the node to every preference call, so stored values are keyed by this class.
     */
    private Class node = AirPressureDrop.class;
    /**
     * Reused map returned by getCalculationValues; it is cleared on each call before being
     * refilled.
     */
    private HashMap<String, String> calculationValues = new HashMap<>();
    private PFC_PipeTable pipeTable;
    private PFC_SurfaceTable surfaceTable;
    /**
     * Label text chosen by updateTitledBorder and read by setTitledBorder.
     */
    private String pressure_level;
    /**
     * Inner border of the pressure panel; setTitledBorder changes its title and repaints to show
     * the current pressure level.
     */
    TitledBorder titledBorder = BorderFactory.createTitledBorder("");

    /**
     * Builds every field, then the input selectors, the five tabs and the title, then loads stored
     * values through initializeCalculator and reads the help page. Fields must exist before the
     * layout code because each quadrant panel takes the fields' inputers.
     */
    public AirPressureDrop () {
        super();
        calcType.add(chkPress);
        calcType.add(chkFlow);
        calcType.add(chkDiameter);
        chkPress.addActionListener(this);
        chkFlow.addActionListener(this);
        chkDiameter.addActionListener(this);

        // sTemp is reused for each quantity and never cleared, so each AllUnits call reads its
        // first count entries as they stand at that moment.
        String[] sTemp = new String[7];
        Unit[] uTemp = new Unit[20];

        ////////////////////////// INPUTTERS
                // For volumetric flow
                sTemp[0] = "s";
                sTemp[1] = "m";
                sTemp[2] = "l";
                sTemp[3] = "xl";
                uTemp = AllUnits.getFlowRate(sTemp, 4);
                fisVals[QC] =  new FisVal("volumetric flow rate at normal conditions", "<html>q<sub>n</sub>", true, 1, 2, uTemp);
                
        // For mass flow
                sTemp[0] = "xxs";
                sTemp[1] = "xs";
                sTemp[2] = "s";
                sTemp[3] = "m";
                sTemp[4] = "l";
                uTemp = AllUnits.getMassFlow(sTemp, 5);
                fisVals[GC] = new FisVal("mass flow rate", "<html>w", false, 1, 2, uTemp);
                
        // For pipe diameter
                sTemp[0] = "xs";
                sTemp[1] = "s";
                sTemp[2] = "m";
                uTemp = AllUnits.getDiameter(sTemp, 3);
                fisVals[DC] = new FisVal("diameter","<html>D", true, 1, 1, uTemp);
                // Equivalent length reuses the diameter unit array just built rather than the
                // length units below.
                fisVals[EL] = new FisVal("equivalent length","<html>L eqv", false, 3, 1, uTemp);

        // For pipe length
                sTemp[0] = "xs";
                sTemp[1] = "s";
                sTemp[2] = "m";
                uTemp = AllUnits.getLength(sTemp, 3);
                fisVals[LC] = new FisVal("length","<html>L", true, 1, 0, uTemp);
                fisVals[LC].setDistance_type(1);
        // For pipe roughness
                sTemp[0] = "xs";
                sTemp[1] = "s";
                uTemp = AllUnits.getDiameter(sTemp, 2);
                fisVals[KR] = new FisVal("pipe roughness","<html>kr", true, 1, 1, uTemp);
                // Friction coefficient, like KS and RE, is built without units; the SI input and
                // output helpers therefore move these three by plain value instead of SI
                // conversion.
                fisVals[LA] = new FisVal("friction coefficient", "<html>f", false, 4, 0);

        // For loss factor and local resistance
                fisVals[KS] = new FisVal("local resistance coefficient", "<html>K", true, 2, 0);

        // For pressure
                sTemp[0] = "xs";
                sTemp[1] = "s";
                sTemp[2] = "m";
                sTemp[3] = "l";
                sTemp[4] = "xl";
                uTemp = AllUnits.getPressure(sTemp, 5);
                fisVals[P1] =   new FisVal("pressure on the pipe start", "<html>p<sub>1</sub>",  true, 1, 7, uTemp);
                fisVals[P2] =   new FisVal("pressure on the pipe end", "<html>p<sub>2</sub>", false, 1, 7, uTemp);
                fisVals[DP] =   new FisVal("pressure drop", "<html>p<sub>1</sub>-p<sub>2</sub>", false, 1, 7, uTemp);
                // Only the two end pressures are flagged as pressures; DP shares their units but
                // not this flag, and notifyObserver sets the pressure level on these two only.
                fisVals[P1].setIsPressure(true);
                fisVals[P2].setIsPressure(true);

        //PressureSelectorObserver
                pressureSelector = new PFC_PressureSelector(this);

        // For velocity
                sTemp[0] = "s";
                sTemp[1] = "m";
                sTemp[2] = "l";
                sTemp[3] = "xl";
                uTemp = AllUnits.getVelocity(sTemp, 4);
                fisVals[V1] = new FisVal("velocity", "<html>v<sub>1</sub>", false, 3, 0, uTemp);
                fisVals[V2] = new FisVal("velocity", "<html>v<sub>2</sub>", false, 3, 0, uTemp);

        // For cross section area
                sTemp[0] = "s";
                sTemp[1] = "m";
                sTemp[2] = "l";
                uTemp = AllUnits.getArea(sTemp, 4);
                fisVals[AC] = new FisVal("cross section area","<html>A", false, 3, 0, uTemp);

        // Reynolds number
                fisVals[RE] = new FisVal("Reynolds number","<html>Re<sub>1</sub>",false, 4, 0);

        // Temperature
                sTemp[0] = "m";
                uTemp = AllUnits.getTemperature(sTemp, 1);
                fisVals[TC] = new FisVal("temperature", "<html>T", true, 1, 0, uTemp);
                fisVals[TC].isTemperature = true;

                // The results table is created after all sixteen entries exist, so it receives a
                // fully populated array.
                fisValTable = new PFC_ResultsTable(fisVals);
                // Three rows, one per mode button, shown in the order flow rate, pressure drop,
                // diameter.
                paneCheckType.setLayout(new GridLayout(3,1));
                paneCheckType.setBorder(BorderFactory.createTitledBorder("Calculate for"));
                paneCheckType.add(chkFlow);
                paneCheckType.add(chkPress);
                paneCheckType.add(chkDiameter);

        //########################### START OF CALCULATOR PANE  ############################

        tabbedPaneCenter = new JTabbedPane();

        //pane with inputters
            for (int iTemp = 0; iTemp < 2; iTemp++) {
                fisValPanels[iTemp] = new JPanel();
                radioButtonGroups[iTemp] = new ButtonGroup();
                radioButtons[iTemp][0] = new JRadioButton();
                radioButtons[iTemp][1] = new JRadioButton();
                radioButtons[iTemp][0].addChangeListener(this);
                radioButtons[iTemp][1].addChangeListener(this);
            }

        fisValPanels[0].setLayout(new GridLayout(2,1));
        // Labels combine each field's symbol and name; start pressure and volumetric flow begin
        // selected, and setCalculationInput later overwrites these selections from the stored
        // input flags.
        radioButtons[0][0] = new JRadioButton(fisVals[P1].getSymbol() + " - " + fisVals[P1].getName() , true);
        radioButtons[0][1] = new JRadioButton(fisVals[P2].getSymbol() + " - " + fisVals[P2].getName(), false);
        radioButtonGroups[0].add( radioButtons[0][0] );
        radioButtonGroups[0].add( radioButtons[0][1] );
        fisValPanels[0].setBorder(BorderFactory.createTitledBorder("Select input variable"));
        fisValPanels[0].add(radioButtons[0][0]);
        fisValPanels[0].add(radioButtons[0][1]);

        fisValPanels[1].setLayout(new GridLayout(2,1));
        radioButtons[1][0] = new JRadioButton(fisVals[QC].getSymbol() + " - " + fisVals[QC].getName() , true);
        radioButtons[1][1] = new JRadioButton(fisVals[GC].getSymbol() + " - " + fisVals[GC].getName(), false);
        radioButtonGroups[1].add( radioButtons[1][0] );
        radioButtonGroups[1].add( radioButtons[1][1] );
        fisValPanels[1].setBorder(BorderFactory.createTitledBorder("Select input variable"));
        fisValPanels[1].add(radioButtons[1][0]);
        fisValPanels[1].add(radioButtons[1][1]);

        // Action listeners go on the labelled buttons, so actionPerformed can match them by
        // identity against the radioButtons entries.
        for (int iTemp = 0; iTemp < 2; iTemp++) {
            radioButtons[iTemp][0].addActionListener(this);
            radioButtons[iTemp][1].addActionListener(this);
        }

        JPanel paneInputVal = new JPanel();
        paneInputVal.setLayout(new BoxLayout(paneInputVal, BoxLayout.Y_AXIS));
        paneInputVal.add(paneCheckType);
        // The pressure pair sits above the flow pair, with the pressure selector at the bottom of
        // the input column.
        paneInputVal.add(fisValPanels[PRESSURE]);
        paneInputVal.add(fisValPanels[FLOW]);
        paneInputVal.add(pressureSelector);

        JPanel paneInput = new JPanel();
        
        paneInput.setLayout(new BorderLayout());
        paneInput.add("North",  paneInputVal);
        paneInput.setPreferredSize(new Dimension(360,400));

        //set panels for the calculator
        JRootPane paneCalculator = new JRootPane();
        JPanel paneFlowInput =      new JPanel();
        JPanel paneFlowOutput =     new JPanel();
        JPanel panePress =          new JPanel();
        JPanel panePipeProperties = new JPanel();
        JPanel paneFlowRegime =     new JPanel();
        
        //set pane configuration
        paneFlowRegime.add(lbl1);

        // Each quadrant uses a six-row grid; GridLayout gives every row the same height, so rows
        // stay aligned across the four equally sized quadrants even when fewer than six components
        // are added.
        panePress.setLayout(new GridLayout(6,1));
        // Wraps titledBorder, whose title setTitledBorder later changes to name absolute or gauge
        // pressures.
        panePress.setBorder(BorderFactory.createTitledBorder(titledBorder));
        panePress.add(fisVals[TC].getInputer());
        panePress.add(fisVals[P1].getInputer());
        panePress.add(fisVals[P2].getInputer());
        panePress.add(fisVals[DP].getInputer());
        
        panePipeProperties.setLayout(new GridLayout(6,1));
        panePipeProperties.setBorder(BorderFactory.createTitledBorder("Pipe properties"));
        panePipeProperties.add(fisVals[DC].getInputer());
        panePipeProperties.add(fisVals[LC].getInputer());
        panePipeProperties.add(fisVals[KR].getInputer());
        panePipeProperties.add(fisVals[AC].getInputer());
        panePipeProperties.add(fisVals[EL].getInputer());
        panePipeProperties.add(fisVals[KS].getInputer());

        paneFlowInput.setLayout(new GridLayout(6,1));
        paneFlowInput.setBorder(BorderFactory.createTitledBorder("Flow rates"));
        paneFlowInput.add(fisVals[QC].getInputer());
        paneFlowInput.add(fisVals[GC].getInputer());
        // The flow regime label sits with the flow rates; calculate rewrites its text after each
        // run.
        paneFlowInput.add(paneFlowRegime);

        paneFlowOutput.setLayout(new GridLayout(6,1));
        paneFlowOutput.setBorder(BorderFactory.createTitledBorder("Velocities and Reynolds number"));
        paneFlowOutput.add(fisVals[V1].getInputer());
        paneFlowOutput.add(fisVals[V2].getInputer());
        paneFlowOutput.add(fisVals[LA].getInputer());
        paneFlowOutput.add(fisVals[RE].getInputer());

//add panels to calculatorPanel
        paneCalculator.getContentPane().setLayout(new GridLayout(2,2));
        paneCalculator.getContentPane().add(paneFlowInput);
        paneCalculator.getContentPane().add(panePress);
        paneCalculator.getContentPane().add(panePipeProperties);
        paneCalculator.getContentPane().add(paneFlowOutput);
        paneCalculator.setPreferredSize(new Dimension(600,400));

    //######################## END OF CALCULATOR PANE ####################################
    //######################## START OF REPORT PANE ####################################

        JPanel paneReport = new JPanel();
        scrollPane = new JScrollPane(reportPane, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);        
        paneReport.setLayout(new BorderLayout());
        paneReport.add("Center", scrollPane);
        // The copy popup and the report history bar both act on reportPane, whose content
        // getReport replaces on every run.
        installCopyPopup(reportPane);
        paneReport.add(ReportHistorySupport.install(reportPane), BorderLayout.NORTH);

    //######################## END OF REPORT PANE ####################################
    //######################## START OF HELP PANE ####################################

        JPanel paneHelp = new JPanel();
        helpText.setEditable(false);
        helpText.setBackground(new Color(175,209,255));
        scrollPaneHelp = new JScrollPane(helpText, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        paneHelp.setLayout(new BorderLayout());
        paneHelp.add("Center", scrollPaneHelp);

    //######################## END OF HELP PANE ####################################

        JPanel calcAndInputPanel = new JPanel(new BorderLayout());
        // The calculator scrolls both ways as needed; the input column never shows a horizontal
        // bar.
        JScrollPane scrollPaneCalculator = new JScrollPane(paneCalculator, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        JScrollPane scrollPaneInput = new JScrollPane(paneInput, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPaneCalculator.setBorder(null);
        scrollPaneInput.setBorder(null);
        // Each scroll-arrow click moves 16 pixels on both panes.
        scrollPaneCalculator.getVerticalScrollBar().setUnitIncrement(16);
        scrollPaneCalculator.getHorizontalScrollBar().setUnitIncrement(16);
        scrollPaneInput.getVerticalScrollBar().setUnitIncrement(16);
        scrollPaneInput.getHorizontalScrollBar().setUnitIncrement(16);
        calcAndInputPanel.add(scrollPaneCalculator, BorderLayout.CENTER);
        calcAndInputPanel.add(scrollPaneInput, BorderLayout.EAST);
        // The workspace is capped at the UiStyle maximum and pinned to the top left inside the
        // horizontal box.
        calcAndInputPanel.setMaximumSize(new Dimension(UiStyle.getCalculatorWorkspaceMaxWidth(), UiStyle.getCalculatorWorkspaceMaxHeight()));
        calcAndInputPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        calcAndInputPanel.setAlignmentY(Component.TOP_ALIGNMENT);

        JPanel workspaceWrapper = new JPanel();
        workspaceWrapper.setLayout(new BoxLayout(workspaceWrapper, BoxLayout.X_AXIS));
        workspaceWrapper.add(calcAndInputPanel);

        IconCreator iconCreator = new IconCreator();
        // Tab order defines the indices CALCULATOR to HELP used in stateChanged; reordering tabs
        // requires changing those constants too.
        tabbedPaneCenter.addTab("Calculator", iconCreator.createFlatImageIcon("calculator.svg"), workspaceWrapper);
        // getPipeTable also registers this panel as the pipe table's listener right away.
        tabbedPaneCenter.addTab("Pipe", iconCreator.createFlatImageIcon("pipe.svg"), getPipeTable());
        tabbedPaneCenter.addTab("Pipe surface", iconCreator.createFlatImageIcon("roughness.svg"), getPipeRoughnessTable());
        tabbedPaneCenter.addTab("Report", iconCreator.createFlatImageIcon("report.svg"), paneReport);
        tabbedPaneCenter.addTab("Help", iconCreator.createFlatImageIcon("help.svg"), paneHelp);

        tabbedPaneCenter.setPreferredSize(new Dimension(600, 400));
        // Registered after all tabs are added, so the selection made by the first addTab does not
        // reach stateChanged, whose switch uses pipeTable and surfaceTable.
        tabbedPaneCenter.addChangeListener(this);
        String[] tableColumnsNames = new String[TOTALNUMBEROFVALUES];
        for (int j=0; j<TOTALNUMBEROFVALUES; j++) tableColumnsNames[j] = fisVals[j].getSymbol();

//set pane for title
        JPanel paneTitle = new JPanel();
        JLabel lblTitle = new JLabel("Air pressure drop calculator");
        lblTitle.setFont(customFont);
        paneTitle.add(lblTitle);
        FlowLayout titleLayout = new FlowLayout();
        titleLayout.setAlignment(FlowLayout.LEFT);
        paneTitle.setLayout(titleLayout);

//set this CalculatorPanel
        this.setLayout(new BorderLayout());
        this.add("North", paneTitle);
        this.add("Center", tabbedPaneCenter);
        // initializeCalculator comes from CalculatorPanel; a NumberFormatException raised there is
        // handed to handlePreferencesRecovery together with this class's node.
        try {
            initializeCalculator();
        } catch (NumberFormatException ex) {
            handlePreferencesRecovery(ex, node);
        }
        //read help file
        try {
            // The help page is a resource beside this class; its lines are appended to helpContent
            // with newline endings and shown only when the Help tab opens.
            URL fileURL = AirPressureDrop.class.getResource("AirPressureDropHelp.htm");
            try ( BufferedReader br = new BufferedReader(new InputStreamReader(fileURL.openStream()))) { String sTemp1; while ((sTemp1 = br.readLine()) != null) { helpContent += sTemp1 + "\n"; } }
        } catch(FileNotFoundException e) {
            // Read failures are printed to standard output and leave helpContent holding whatever
            // lines were read before the failure.
            System.out.println("ERROR 1 "+e.toString());
        } catch(IOException e) {
            System.out.println("ERROR 2 "+e.toString());
        }
    }


    @Override
    public void convertUnits(String system) {
        // Switches the default unit of every field to the named system.
        for (FisVal fisVal : fisVals) {
            fisVal.setDefaultUnit(system);
        }
    }

    @Override
    public PFC_ResultsTable getTable () {
        return fisValTable;
    }

    /**
     * Builds the SI input vector for calculate: every index is filled, input or not, using
     * getSIValue except for RE, LA and KS, which are dimensionless and read with getValue. Output
     * fields therefore carry their last values, which calculate uses as starting points, e.g. DP
     * seeds dpTemp.
     */
    private float[] inputSIValuesForCalculation(FisVal[] fv) {
        float[] valuesToInputSI = new float[TOTALNUMBEROFVALUES];
            for (int iTemp = 0; iTemp < TOTALNUMBEROFVALUES; iTemp++) {
                        if (iTemp != RE && iTemp != LA && iTemp != KS) valuesToInputSI[iTemp] = fv[iTemp].getSIValue();
                        else valuesToInputSI[iTemp] = fv[iTemp].getValue();
            }
        return valuesToInputSI;
    }

    /**
     * Writes results back only to fields that are not inputs, so entered values are never
     * overwritten; RE, LA and KS use setValue, all others setValueFromSI. Values travel as strings
     * via String.valueOf, e.g. 0.0175f becomes "0.0175".
     */
    private void outputValuesFromCalculation(float[] outSIResults) {
        for (int iTemp = 0; iTemp < TOTALNUMBEROFVALUES; iTemp++) {
            if (!fisVals[iTemp].isToInput()) {
                 if (iTemp != RE && iTemp != LA && iTemp != KS) fisVals[iTemp].setValueFromSI(String.valueOf(outSIResults[iTemp]));
                 else fisVals[iTemp].setValue(String.valueOf(outSIResults[iTemp]));
            }
        }
    }

    @Override
    public void startCalculation(boolean isTracked) {
        // Results are applied, reported and saved only when every input passes testInput and
        // calculate does not return null; on either failure the fields keep their previous values.
        if ( testInput() ) { // there is no wrong or empty input
                float[] results = calculate(inputSIValuesForCalculation(fisVals));
                if (results != null) {
                    outSIResults = results;
                    outputValuesFromCalculation(outSIResults);
                    this.getReport();
                    savePreferences();
                }
        }
        // Track the calculation only when requested by the caller
        if (isTracked) markCalculation();
    }

    @Override
    public void actionPerformed (ActionEvent e) {
        final Object obj = e.getSource();
        if        (obj == chkPress) {
                             setForPressureDrop();
        } else if (obj == chkFlow) {
                             setForFlowRate();
        } else if (obj == chkDiameter) {
                             setForDiameter();
        } else if (obj == radioButtons[0][0]) {  // PRESSURE ON THE PIPE START IS CHOSEN
                   fisVals[P1].setIsToInput(true);
                   fisVals[P2].setIsToInput(false);
        } else if (obj == radioButtons[0][1]) {  // PRESSURE ON THE PIPE END IS CHOSEN
                   fisVals[P1].setIsToInput(false);
                   fisVals[P2].setIsToInput(true);
        } else if (obj == radioButtons[1][0]) {  // VOLUMETRIC FLOW IS CHOSEN
                   fisVals[QC].setIsToInput(true);
                   fisVals[GC].setIsToInput(false);
        } else if (obj == radioButtons[1][1]) {  // MASS FLOW IS CHOSEN
                   fisVals[QC].setIsToInput(false);
                   fisVals[GC].setIsToInput(true);
        }
    }

    /**
     * Pressure drop becomes an output while diameter and the selected flow quantity become inputs;
     * the p1/p2 roles are left as the pressure buttons set them.
     */
    private void setForPressureDrop() {
        ct = CalcType.PRESSURE_DROP;
        fisVals[DP].setIsToInput(false);
        fisVals[QC].setIsToInput(radioButtons[1][0].isSelected());
        fisVals[GC].setIsToInput(radioButtons[1][1].isSelected());
        fisVals[DC].setIsToInput(true);
        radioButtons[1][0].setEnabled(true);
        radioButtons[1][1].setEnabled(true);
        chkPress.setSelected(true);
    }

    /**
     * Pressure drop and diameter are inputs and both flow quantities become outputs; the flow
     * buttons are disabled here, and setForPressureDrop or setForDiameter re-enable them and
     * re-read their selection.
     */
    private void setForFlowRate() {
        ct = CalcType.FLOW_RATE;
        fisVals[DP].setIsToInput(true);
        fisVals[QC].setIsToInput(false);
        fisVals[GC].setIsToInput(false);
        radioButtons[1][0].setEnabled(false);
        radioButtons[1][1].setEnabled(false);
        fisVals[DC].setIsToInput(true);
        chkFlow.setSelected(true);
    }

    /**
     * Diameter becomes an output while pressure drop and the selected flow quantity become inputs;
     * the flow buttons are re-enabled for that choice.
     */
    private void setForDiameter () {
        ct = CalcType.DIAMETER;
        fisVals[DC].setIsToInput(false);
        fisVals[DP].setIsToInput(true);
        fisVals[QC].setIsToInput(radioButtons[1][0].isSelected());
        fisVals[GC].setIsToInput(radioButtons[1][1].isSelected());
        radioButtons[1][0].setEnabled(true);
        radioButtons[1][1].setEnabled(true);
        chkDiameter.setSelected(true);
    }

    /**
     * Solves for the quantity chosen by ct and returns all sixteen values in index order; it
     * returns null, after a warning dialog, only when the pressure-drop branch finds p2 at or
     * below zero. Each branch iterates because density, Reynolds number and friction factor depend
     * on the unknown. The DIAMETER branch reads from and writes to fisVals directly instead of
     * using inputSIValue.
     */
    private float[] calculate (float[] inputSIValue) {
        float[] outResult = new float[TOTALNUMBEROFVALUES];  //array for values which are returned
        boolean bEnd = false; // end indicator for the iteration loop

        float T = inputSIValue[TC];
        float Q = inputSIValue[QC];
        float G = inputSIValue[GC];
        float d = inputSIValue[DC];
        float l = inputSIValue[LC];
        // roNor converts between volumetric and mass flow in every branch.
        float roNor = 1.293f;
        // Viscosity depends only on the entered temperature, so it is computed once for the whole
        // calculation.
        float mi = (float) Air.getViscosity(T);

        float kr = inputSIValue[KR];
        float ks = inputSIValue[KS];

        float p1 = inputSIValue[P1];
        float p2 = inputSIValue[P2];
        float dp = 0;

        float // OUTPUT DATA
                v1 = 0,
                v2 = 0,
                A = 0,
                Re = 0,
                la = 0;

        //for pressure drop function   and  for real gases
        float R = 287f; // Specific gas constant J/(kg*K)
        float pCritical = 3.77e6f;  // Critical pressure [Pa]
        float tCritical = 132.2f;    // Critical temperature [K]
        // Seeded with the DP field's SI value, so the first convergence test compares against the
        // previous result held there.
        float dpTemp = inputSIValue[DP];

        int iTemp = 0;

        // Each pass recomputes densities and compressibility from the latest p1 and p2; the first
        // pass uses the p1 and p2 fields, including whichever one is an output and still holds its
        // previous value.
        if (ct == CalcType.PRESSURE_DROP) {
                 while (!bEnd) {
                           iTemp++;
                            //using equations of state for real gasses
                            float ro1 = (float) RealGas.ro(p1,R,T,pCritical,tCritical);
                            float ro2 = (float) RealGas.ro(p2,R,T,pCritical,tCritical);
                            float Z1 = (float) RealGas.getZ(p1, T, pCritical, tCritical);
                            float Z2 = (float) RealGas.getZ(p2, T, pCritical, tCritical);
                            // Mean of the two compressibility factors, passed to every
                            // pressure-drop, flow and diameter formula below.
                            float Zm = (Z1+Z2)/2f;

                            //for calculation we need mass flow
                            if (!fisVals[QC].isToInput()) { // second is selected -> MASS FLOW
                                    G = inputSIValue[GC];
                                    Q = Flow.volumeFlowFromMassFlow(G, roNor);
                            } else { //first is selected -> VOLUMETRIC FLOW
                                    Q = inputSIValue[QC];
                                    G = MassFlow.massFromVolume(Q, roNor);
                            }

                            // calculate velocities
                            v1 = Velocity.velocityFromMassFlux(G, d, ro1);
                            v2 = Velocity.velocityFromMassFlux(G, d, ro2);

                            // calculate pipe area
                            A = Area.circleArea(d);
                            Re = ReNumber.reynoldsFromMassFlow(G, d, mi);
                            la = FrictionCoefficient.frictionFactor(d, Re, kr);  // friction coefficient_

                            // When p2 is given, the drop is solved from the downstream side and p1
                            // is derived from p2 and the negated drop; otherwise p2 follows from
                            // p1 and the drop.
                            if (fisVals[P2].isToInput()) {
                                    p2 = inputSIValue[P2];
                                    dp = PressureDrop.iterativeUpstreamPressure(p2, d, l, T, R, Zm, G, la, ks);
                                    p1 = PressureDrop.pressureDifference(p2, -dp);
                            } else {
                                    p1 = inputSIValue[P1];
                                    dp = PressureDrop.iterativePressureDrop(p1, d, l, T, R, Zm, G, la, ks);
                                    p2 = Pressure.pressureAfterDrop(p1, dp);
                                    // Only this direction checks for a non-positive p2; returning
                                    // null makes startCalculation skip output, report and saving.
                                    if (p2<=0) {
                                        JOptionPane.showMessageDialog(this.getParent(),"Pressure drop is too high. Pressure at pos. 2 is less than zero", "Too high pressure drop", JOptionPane.WARNING_MESSAGE,IconService.info);
                                        return null;
                                    }
                                    
                            }
                            // Relative change of the drop between passes; the loop stops below
                            // 1e-5 or after 100 passes. Example: dp = 100000 after 99999.5 gives
                            // 0.5/100000 = 5e-6, which ends it. If dp is zero the ratio is NaN,
                            // the comparison fails and the loop runs to the pass limit.
                            float dpDiff = (Math.abs(dp) - Math.abs(dpTemp))/dp;
                            if ((Math.abs(dpDiff) < 0.00001) || (iTemp >= 100)) bEnd = true;  // converged or iteration limit reached
                            dpTemp = dp;
                } // end of while loop

            } else if (ct == CalcType.FLOW_RATE) {
                
                // The pressures are fixed first from the drop and the given end, so densities and
                // Zm are computed once outside the flow loop.
                dp = inputSIValue[DP];

                if (!fisVals[P1].isToInput()) { //P1 is not selected, P2 is selected -> known: pressure drop and p2; unknown p1
                        p2 = inputSIValue[P2];
                        p1 = PressureDrop.pressureDifference(p2, -dp);
                } else {   // P2 is not selected, P1 is selected -> known: pressure drop and p1; unknown p2
                        p1 = inputSIValue[P1];
                        p2 = Pressure.pressureAfterDrop(p1, dp);
                }
                //using equations of state for real gasses
                float ro1 = (float) RealGas.ro(p1,R,T,pCritical,tCritical);
                float ro2 = (float) RealGas.ro(p2,R,T,pCritical,tCritical);
                float Z1 = (float) RealGas.getZ(p1, T, pCritical, tCritical);
                float Z2 = (float) RealGas.getZ(p2, T, pCritical, tCritical);
                float Zm = (Z1+Z2)/2f;

                // Qi starts at the volumetric flow field and G at the mass flow field; gasFlowRate
                // refines G from the previous G on each pass.
                float Qi = Q;
                float diff = 1;
                int jTemp = 0;
                // Loops until the relative change of Q is at most 1e-10, or warns of an unstable
                // regime after 10000 passes and keeps the last values. In float arithmetic a
                // non-zero relative change cannot be that small, so the loop ends only when Q
                // repeats exactly. Example: Q = 0.1400001 after 0.14 gives about 7e-7 and
                // continues.
                while (Math.abs(diff) > 1.0e-10) {
                        v1 = Velocity.velocityFromMassFlux(G, d, ro1);
                        v2 = Velocity.velocityFromMassFlux(G, d, ro2);
                        Re = ReNumber.reynoldsFromMassFlow(G, d, mi);
                        la = FrictionCoefficient.frictionFactor(d, Re, kr);
                        G = MassFlow.gasFlowRate(p1, p2, d, l, T, R, Zm, G, la, ks);
                        Q = G/roNor;
                        diff = (Q-Qi)/Q; Qi = Q; ++jTemp;
                        if (jTemp == 10000) {
                            JOptionPane.showMessageDialog(this.getParent(),"Air pressure drop: Flow is on the edge between two flow regimes", "Unstable flow", JOptionPane.WARNING_MESSAGE,IconService.info);
                            break;
                        }
                }
            // calculate pipe area
            A = Area.circleArea(d);
            // G is recomputed from the final Q, so the returned pair is consistent through roNor.
            G = MassFlow.massFromVolume(Q, roNor);
            
        } else if (ct == CalcType.DIAMETER) {
            int counter     = 0;
            double diff     = 1.0;

            // Reads the drop and the chosen pressure from the fields in SI and writes the derived
            // pressure straight back, since this branch does not take them from inputSIValue.
            dp = fisVals[DP].getSIValue();
            if (fisVals[P2].isToInput()) { // second is selected -> DOWNSTREAM PRESSURE
                    p2 = fisVals[P2].getSIValue();
                    p1 = PressureDrop.pressureDifference(p2, -dp);
                    fisVals[P1].setValueFromSI(String.valueOf(p1));
            } else { // first is selected -> UPSTREAM PRESSURE
                    p1 = fisVals[P1].getSIValue();
                    p2 = Pressure.pressureAfterDrop(p1, dp);
                    fisVals[P2].setValueFromSI(String.valueOf(p2));
            }
            //using equations of state for real gasses
            float ro1 = (float) RealGas.ro(p1,R,T,pCritical,tCritical);
            float ro2 = (float) RealGas.ro(p2,R,T,pCritical,tCritical);
            // This branch uses the Redlich-Kwong compressibility, while the other two modes use
            // getZ.
            float Z1 = (float) RealGas.getZ_RedlichKwong(p1, T, pCritical, tCritical, R);
            float Z2 = (float) RealGas.getZ_RedlichKwong(p2, T, pCritical, tCritical, R);
            float Zm = (Z1+Z2)/2f;


            if (!fisVals[QC].isToInput()) { // second is selected -> MASS FLOW
                    G = fisVals[GC].getSIValue();
                    Q = Flow.volumeFlowFromMassFlow(G,roNor);
                    fisVals[QC].setValueFromSI(String.valueOf(Q));
            } else { //first is selected -> VOLUME FLOW
                    Q = fisVals[QC].getSIValue();
                    G = MassFlow.massFromVolume(Q,roNor);
                    fisVals[GC].setValueFromSI(String.valueOf(G));
            }

            // The diameter field, an output in this mode, still holds the previous result and
            // seeds the iteration.
            d = fisVals[DC].getSIValue();
            float d_temp = d;
            // Refines d using the friction factor at the previous diameter until the relative
            // change is at most 1e-6; after 10000 passes it stops silently with the last estimate.
            while ( (Math.abs(diff) > 1.0e-6) ) {
                    Re = ReNumber.reynoldsFromMassFlow(G, d_temp, mi);
                    la = FrictionCoefficient.frictionFactor(d_temp, Re, kr);  // la is unitless!
                    d = Diameter.gasPipeDiameter(p1, p2, G, Zm, R, T, l, ks, d_temp, la);
                    diff = (d - d_temp) / d; d_temp = d;
                    ++counter;
                    if ( counter >= 10000 ) {
                        break;
                    }
            }
            // Velocities, Reynolds number, friction factor and area are recomputed at the final d
            // and written to the fields here; outputValuesFromCalculation later writes the same
            // values again from outResult.
            v1 = Velocity.velocityFromMassFlux(G, d, ro1);
            v2 = Velocity.velocityFromMassFlux(G, d, ro2);
            Re = ReNumber.reynoldsFromMassFlow(G, d, mi);
            la = FrictionCoefficient.frictionFactor(d, Re, kr);
            A = Area.circleArea(d);
            fisVals[V1].setValueFromSI(String.valueOf(v1));
            fisVals[V2].setValueFromSI(String.valueOf(v2));
            fisVals[RE].setValue(String.valueOf(Re));
            fisVals[LA].setValue(String.valueOf(la));
            fisVals[AC].setValueFromSI(String.valueOf(A));
            fisVals[DC].setValueFromSI(String.valueOf(d));
        }

        // Codes 1, 2 and 3 map to the regime label; the d and Re used are those left by the chosen
        // branch.
        int fRegime = FrictionCoefficient.flowRegime(d, Re, kr);
        final int LAMINAR = 1,
        SMOOTH = 2,
        TURBULENT = 3;
        switch(fRegime) {
            case LAMINAR: strFlowRegime = "LAMINAR"; break;
            case SMOOTH: strFlowRegime = "HIDR. SMOOTH PIPE"; break;
            case TURBULENT: strFlowRegime = "TURBULENT"; break;
        }
        // Equivalent length follows from d, la and ks in every mode and is written to its field
        // here as well as returned.
        float el = FrictionCoefficient.l_ekv(d, la, ks);

        fisVals[EL].setValueFromSI(String.valueOf(el));
        lbl1.setText("Flow regime: " + strFlowRegime);

        // The returned array mirrors the index constants so outputValuesFromCalculation can write
        // it back slot by slot; input slots are filled too but skipped there.
        outResult[QC] = Q;
        outResult[GC] = G;
        outResult[LC] = l;
        outResult[DC] = d;
        outResult[KR] = kr;
        outResult[KS] = ks;
        outResult[V1] = v1;
        outResult[V2] = v2;
        outResult[AC] = A;
        outResult[LA] = la;
        outResult[RE] = Re;
        outResult[P1] = p1;
        outResult[P2] = p2;
        outResult[DP] = dp;
        outResult[TC] = T;
        outResult[EL] = el;
        return outResult;
    }

    /**
     * Stores all field values, the mode name and p1's pressure level under the keys
     * loadPreferences reads back.
     */
    private void savePreferences() {
        preferences.savePreferences(TOTALNUMBEROFVALUES, fisVals, node);
        preferences.saveCalculationValue("calcType", ct.toString(), node);
        preferences.saveCalculationValue("pressureLevel", fisVals[P1].getPressureLevel(), node);
    }


    @Override
    protected void loadPreferences() {
        defaultValues();
        int pressureLevel = preferences.loadCalculationValue("pressureLevel", fisVals[P1].getPressureLevel(), node);
        fisVals[P1].setPressureLevel(pressureLevel);
        fisVals[P2].setPressureLevel(pressureLevel);
        updateTitledBorder(pressureLevel);
        preferences.loadPreferences(TOTALNUMBEROFVALUES, fisVals, node);
        final String calculationType = preferences.loadCalculationValue("calcType", ct.name(), node);
        try {
            ct = CalcType.valueOf(calculationType);
        } catch (IllegalArgumentException e) {
            // ignore — stored value is not a valid calculation type
        }
        setCalculationInput();
    }

    /**
     * Copies the fields' input flags into the button selections, then reapplies the mode, whose
     * setFor methods read those selections. setSelected fires no action events, so actionPerformed
     * is not re-entered.
     */
    private void setCalculationInput() {
        // PRESSURE and FLOW double as column indices 0 and 1 here: [FLOW][PRESSURE] is volumetric
        // flow and [PRESSURE][FLOW] is end pressure.
        radioButtons[FLOW][PRESSURE].setSelected(fisVals[QC].isToInput());
        radioButtons[FLOW][FLOW].setSelected(fisVals[GC].isToInput());
        radioButtons[PRESSURE][PRESSURE].setSelected(fisVals[P1].isToInput());
        radioButtons[PRESSURE][FLOW].setSelected(fisVals[P2].isToInput());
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
        } // end of if
        // Moves the selector to p1's level; p2 always receives the same level.
        pressureSelector.setLevel(fisVals[P1].getPressureLevel());
    }

    @Override
    public HashMap<String, String> getCalculationValues() {
        if (calculationValues != null) calculationValues.clear();
        calculationValues.put("calcType", String.valueOf(ct));
        calculationValues.put("pressure_level", String.valueOf(fisVals[P1].getPressureLevel()));
        return calculationValues;
    }

    @Override
    public void setCalculationValues(HashMap<String, String> calculationValues) {
        ct = CalcType.valueOf(calculationValues.get("calcType"));
        fisVals[P1].setPressureLevel(Integer.valueOf(calculationValues.get("pressure_level")));
        fisVals[P2].setPressureLevel(Integer.valueOf(calculationValues.get("pressure_level")));
        setCalculationInput();
    }

    /**
     * Builds default values and unit indices for preferences.setDefaultValues; KS, LA and RE get
     * no unit index because they were built without units.
     */
    private void defaultValues() {
        Float[] fvDefault = new Float[TOTALNUMBEROFVALUES];
        Integer[] unitsDefault = new Integer[TOTALNUMBEROFVALUES];

        fvDefault[QC] = 500f;
        fvDefault[GC] = 3600f;
        fvDefault[LC] = 100f;
        fvDefault[DC] = 60f;
        fvDefault[KR] = 0.02f;
        fvDefault[KS] = 0f;
        fvDefault[P1] = 6f;
        fvDefault[P2] = 5f;
        fvDefault[DP] = 1f;
        fvDefault[V1] = 1f;
        fvDefault[V2] = 1f;
        fvDefault[AC] = 1f;
        fvDefault[RE] = 1f;
        fvDefault[LA] = 0.02f;
        fvDefault[TC] = 273f;
        fvDefault[EL] = 0f;

        unitsDefault[QC] = 2;
        unitsDefault[GC] = 2;
        unitsDefault[DC] = 1;
        unitsDefault[LC] = 1;
        unitsDefault[KR] = 0;
        unitsDefault[P1] = 7;
        unitsDefault[P2] = 7;
        unitsDefault[DP] = 7;
        unitsDefault[V1] = 0;
        unitsDefault[V2] = 0;
        unitsDefault[AC] = 0;
        unitsDefault[TC] = 0;
        unitsDefault[EL] = 0;

        // Both pressures start at level 0, which updateTitledBorder shows as absolute.
        fisVals[P1].setPressureLevel(0);
        fisVals[P2].setPressureLevel(0);
        ct = CalcType.PRESSURE_DROP;
        preferences.setDefaultValues(TOTALNUMBEROFVALUES, fisVals, fvDefault, unitsDefault);
    }

    @Override
    protected void startValues() {    }

    /**
     * Validates inputs in two passes over indices below TC, so temperature and equivalent length
     * are not checked. The first pass stops at the first string rejected by test, marks it red and
     * shows one dialog. The second pass runs only if every string passed and reports each
     * offending field on its own.
     */
    private boolean testInput() {
        boolean b = true;
        int i = 0;
        for (i = 0; i < TC; i++) {
            if (fisVals[i].isToInput()) {
                b = fisVals[i].test(fisVals[i].getStringValue());
                if (!b) {
                        fisVals[i].getInputer().setOpaque(true);
                        fisVals[i].getInputer().setBackground(Color.red);
                        fisVals[i].getInputer().repaint();
                        JOptionPane.showMessageDialog(this.getParent(), "<html>Value for " + fisVals[i].getSymbol() + "  is not a valid number </html>", "Wrong number input", JOptionPane.WARNING_MESSAGE,IconService.info);
                        break;
                }
                    fisVals[i].getInputer().setOpaque(false);
                    fisVals[i].getInputer().repaint();
            } else {
                fisVals[i].getInputer().setOpaque(false);
                fisVals[i].getInputer().repaint();
            }
        }
        if (b) { // test if there are any zeros. Zero is not allowed
            for (i = 0; i < TC; i++) {
                // KS and the three pressures are exempt from the positive-value rule; every other
                // input must be above zero.
                if ( fisVals[i].isToInput() && (i != KS && i != TC && i != P1 && i != P2 && i != DP) ) {
                    // Zero or negative values are marked red and reported one dialog per field;
                    // the loop keeps going so every offending field is highlighted.
                    if (fisVals[i].getValue() <= 0f) {
                        fisVals[i].getInputer().setOpaque(true);
                        fisVals[i].getInputer().setBackground(Color.red);
                        fisVals[i].getInputer().repaint();
                        showErrorWin(fisVals[i]);
                        b = false;
                    } else {
                        fisVals[i].getInputer().setOpaque(false);
                        fisVals[i].getInputer().repaint();
                    }
                } else  {
                    fisVals[i].getInputer().setOpaque(false);
                    fisVals[i].getInputer().repaint();
                }
            }
        }
        return b;
    }

        /**
         * Prints the icon width to standard output and shows the greater-than-zero warning for one
         * field; testInput may call it several times in a row.
         */
        private void showErrorWin(FisVal fv) {
                System.out.println("Icon: " + IconService.info.getIconWidth());
                JOptionPane.showMessageDialog(this.getParent(), "<html>Air pressure drop: Value for " + fv.getSymbol() + " must be greater then 0</html>", "Value less than zero", JOptionPane.WARNING_MESSAGE,IconService.info);
        }

    @Override
    public String getReport () {

        int count = 0;
        for ( int i = 0; i < TOTALNUMBEROFVALUES; i++ ) {
            if ( !fisVals[i].getStringValue().equals("n/a") ) {
                fvForReport[count] = fisVals[i];
                ++count;
            }
        }
        String header = "Air pressure drop calculator <br>CALCULATION REPORT";
        String footer = "Thank you for using this software <br>http://www.hydraulics-site.example";

        String s = Report.createCombinedReport(fvForReport, count, header, footer);
        reportPane.setContentType("text/html; charset=UTF-8");
        reportPane.putClientProperty("JEditorPane.honorDisplayProperties", Boolean.TRUE);
        reportPane.setFont(UiStyle.fontM());
        reportPane.setText(s);
        reportPane.setCaretPosition(0);
        // The returned text swaps each <br> for a newline but keeps any other HTML tags.
        return s.replace("<br>", "\n");
    }

    @Override
    public String getEmailReport() {
        int count = 0;
        for (int i = 0; i < TOTALNUMBEROFVALUES; i++) {
            if (!fisVals[i].getStringValue().equals("n/a")) {
                fvForReport[count] = fisVals[i];
                ++count;
            }
        }
        
        String s = Report.simpleReportNoHTML(fvForReport, count);
        return s;
    }


    @Override
    public Insets getInsets() {
        return new Insets(5,5,5,5);
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        final int CALCULATOR = 0, PIPE = 1, ROUGHNESS = 2, REPORT = 3, HELP = 4;
        //STATE CHANGED HAPPENS IF TABS ARE MANIPULATED (SELECTED PANE CHANGES)
        final int selectedPane;
        selectedPane = tabbedPaneCenter.getSelectedIndex();
        switch (selectedPane) {
            case CALCULATOR:    //here we are getting back to the calculator
                // Returning to the calculator detaches both tables, so later table selections no
                // longer change the diameter or roughness.
                pipeTable.removeListener(this);
                surfaceTable.removeListener(this);
                break;
            case PIPE:          //pipe IS SELECTED
                pipeTable.addListener(this);
                surfaceTable.removeListener(this);
                break;
            case ROUGHNESS:     //surface INTERFACE IS SELECTED
                pipeTable.removeListener(this);
                surfaceTable.addListener(this);
                break;
            case REPORT://REPORT is selected
                // The report reflects the fields as they are now, including values entered since
                // the last calculation.
                getReport();
                break;
            case HELP:  //help file displayed
                helpText.setContentType("text/html");
                helpText.setText(helpContent);
                helpText.setCaretPosition(0);
                break;
            default:
                // unexpected tab index — no listener changes needed
                break;
        }
    }

    @Override
    public String getTheoryPage(){
        return "https://www.hydraulics-site.example/pipe-valve-fitting-flow/compressible-gas-flow.xhtml#isothermal-compressible-flow-in-pipe";
    }

    @Override
    public String getCalculatorName() {
        return "Air pressure drop";
    }

    /**
     * Rebuilds the list from the array; clearing first keeps repeated calls from adding
     * duplicates.
     */
    @Override
    protected void setAllFisVals() {
        allFisVals.clear();
        allFisVals.addAll(Arrays.asList(fisVals));
    }

    @Override
    public ArrayList<FisVal> getAllFisVals() {
        return allFisVals;
    }

    @Override
    public int getKeyStroke() {
        return KeyEvent.VK_A;
    }

    @Override
    public void printResults() {
        // Prints whatever report getReport last wrote into reportPane.
        PrintController.printResults(reportPane, getCalculatorName());
    }

    @Override
    public void K_FactorChanged(double totalK) {
        fisVals[KS].setValue(String.valueOf(totalK));
    }

    @Override
    public void notifyObserver(int i) {
        fisVals[P1].setPressureLevel(i);
        fisVals[P2].setPressureLevel(i);
        updateTitledBorder(i);
    }

    private void updateTitledBorder (int i) {
        // Level 0 gives "Absolute" and level 1 "Gauge"; any other value keeps the previous text.
        switch (i) {
            case 0: pressure_level = "Absolute"; break;
            case 1: pressure_level = "Gauge"; break;
            default:
                // unknown pressure-level selection — keep current border text
                break;
        }
        setTitledBorder();
    }

    private void setTitledBorder() {
        // Example: level 1 gives the title "Gauge pressures and temperature".
        titledBorder.setTitle(pressure_level +" pressures and temperature");
        this.repaint();
    }

    /**
     * Creates the pipe table and registers this panel at once; stateChanged later adds or removes
     * the registration by tab.
     */
    private JPanel getPipeTable() {
        pipeTable = new PFC_PipeTable();
        pipeTable.addListener(this);
        return pipeTable;
    }

    @Override
    public void pipeDiameterChanged(Pipe pipe) {
        fisVals[DC].setValueFromSI(String.valueOf(pipe.getID()), 4);
    }

    /**
     * Unlike the pipe table, no listener is registered here; stateChanged adds it when the Pipe
     * surface tab opens.
     */
    private JPanel getPipeRoughnessTable() {
        surfaceTable = new PFC_SurfaceTable();
        return surfaceTable;
    }

    @Override
    public void setSurfaceRoughness(double roughness) {
        fisVals[KR].setValueFromSI(String.valueOf(roughness));
    }

}
