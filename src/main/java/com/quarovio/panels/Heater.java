/*
 * Swing panel that computes the thermal power of a heater or cooler from flow, fluid properties
 * and temperatures, or the flow from a given power. Ten FisVal quantities live in fv and are
 * addressed by the GC…DT constants. Three radio-button pairs decide which member of each pair
 * (mass/volumetric flow, velocity/diameter, ΔT/outlet temperature) is typed in and which is
 * derived. startCalculation runs testInput, then calculate, then getReport, then savePreferences.
 * The tab listener attaches this panel to the fluid and pipe tables, so their selections write
 * straight into the density, specific-heat and diameter values.
 */
package com.quarovio.panels;

import com.quarovio.components.PFC_FluidTable;
import com.quarovio.components.PFC_PipeTable;
import com.quarovio.components.PFC_ResultsTable;
import com.quarovio.components.ReportHistorySupport;
import com.quarovio.components.UiStyle;
import com.quarovio.controllers.PrintController;
import com.quarovio.equipment.Pipe;
import com.quarovio.heatCalculations.ThermalPower;
import com.quarovio.interfaces.CalculatorPanelObserver;
import com.quarovio.interfaces.PipeDiameterListener;
import com.quarovio.matter.FisVal;
import com.quarovio.service.IconService;
import com.quarovio.streamCalculations.Diameter;
import com.quarovio.streamCalculations.Flow;
import com.quarovio.streamCalculations.MassFlow;
import com.quarovio.streamCalculations.Velocity;
import com.quarovio.tools.AllUnits;
import com.quarovio.tools.IconCreator;
import com.quarovio.tools.PreferencesFisVal;
import com.quarovio.tools.Report;
import com.quarovio.tools.Unit;

import java.awt.BorderLayout;
import java.awt.Color;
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
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Heater/Chiller
 */
public final class Heater extends CalculatorPanel implements ActionListener, ChangeListener, CalculatorPanelObserver, PipeDiameterListener {
    private static final long serialVersionUID = 1L;

    /**
     * Report pane filled by getReport. printResults prints it, and the constructor adds a copy
     * popup and a report-history bar to it.
     */
    JEditorPane rep = new JEditorPane();
    /**
     * Shows helpContent, which is loaded into it each time the Help tab is selected.
     */
    JEditorPane helpText = new JEditorPane();

    /**
     * Indexes into fv and fvForReport. The validation loops in testInput walk every index, from GC
     * through DT.
     */
    private static final int GC = 0;
    private static final int QC = 1;
    private static final int RO = 2;
    private static final int DC = 3;
    private static final int VC = 4;
    private static final int CC = 5;
    private static final int PC = 6;
    private static final int T1 = 7;
    private static final int T2 = 8;
    private static final int DT = 9;

    /**
     * Length of fv and fvForReport and the loop bound used by testInput, getReport, getEmailReport
     * and the preference calls.
     */
    private static final int TOTALNUMBEROFVALUES = 10;
    private FisVal[] fv = new FisVal[TOTALNUMBEROFVALUES];
    /**
     * Compacted list built by getReport and getEmailReport from the fv entries whose text is not
     * "n/a". It is passed together with the number of filled slots, so slots past that count may
     * still hold entries from an earlier report.
     */
    private FisVal[] fvForReport = new FisVal[TOTALNUMBEROFVALUES];
    /**
     * One titled panel per radio pair, indexed by FLOW, VELOCITY and TEMPERATURE rather than by
     * the fv constants.
     */
    private JPanel[] fvc = new JPanel[3];

    /**
     * Built from fv in the constructor after all ten values exist, and returned by getTable.
     */
    public PFC_ResultsTable fisValTable;

    /**
     * Indexes into fvc, rbg and rb; they are unrelated to the fv indexes above.
     */
    private static final int FLOW = 0;
    private static final int VELOCITY = 1;
    private static final int TEMPERATURE = 2;

    private ButtonGroup calcType = new ButtonGroup();

    /**
     * chkPower selects power mode, where P is derived; chkFlow selects flow mode, where G and Q
     * are derived from P.
     */
    private JRadioButton chkPower = new JRadioButton("Power", true);
    private JRadioButton chkFlow = new JRadioButton("Flow rate", false);
    
    private ButtonGroup device = new ButtonGroup();
    private JRadioButton chkHeater = new JRadioButton("Heater", true);
    private JRadioButton chkChiller = new JRadioButton("Cooler", false);

    /**
     * Mirrors chkPower and decides the branch taken in calculate. It is stored under the "power"
     * key.
     */
    private boolean bForPower = true;
    /**
     * Decides the sign in T2 = T1 ± ΔT when ΔT is the input. defaultValues resets it to false, and
     * it is stored under the "chiller" key.
     */
    private boolean isChiller = true;
    private ButtonGroup[] rbg = new ButtonGroup[3];
    /**
     * rb[group][0] selects the first quantity of a pair as input (GC, VC, DT) and rb[group][1] the
     * second (QC, DC, T2).
     */
    private JRadioButton[][] rb = new JRadioButton[3][2];

    /**
     * The order in which tabs are added fixes the indexes that stateChanged switches on.
     */
    private JTabbedPane tabbedPaneCenter; //Center pane

    JScrollPane scrollPane;
    JScrollPane scrollPaneHelp;
    /**
     * Accumulated line by line from HeaterHelp.htm in the constructor. It keeps only what was read
     * if an IOException stops the reading.
     */
    private String helpContent = "";
    /**
     * Refilled by setAllFisVals and handed out as the same list by getAllFisVals.
     */
    private ArrayList<FisVal> allFisVals = new ArrayList<FisVal>();
    private PreferencesFisVal preferences = new PreferencesFisVal();
    /**
     * Class used as the preferences key for every save and load and for handlePreferencesRecovery.
     */
    private Class node = Heater.class;
    /**
     * One map reused across calls; getCalculationValues clears and refills it each time.
     */
    private HashMap<String, String> calculationValues = new HashMap<String, String>();

    /**
     * Both tables are created while the constructor builds the tabs, before the tab change
     * listener is added, so stateChanged can dereference them.
     */
    private PFC_FluidTable fluidTable;
    private PFC_PipeTable pipeTable;

    public Heater() {
        // Layout sequence
        JPanel paneCheckType = new JPanel();
        JPanel paneDevice = new JPanel();

        paneCheckType.setLayout(new GridLayout(2, 1));
        paneCheckType.setBorder(BorderFactory.createTitledBorder("Calculate for"));
        paneCheckType.add(chkPower);
        paneCheckType.add(chkFlow);
        
        // sTemp carries the unit-size keys passed to AllUnits together with a count. It is reused
        // for every quantity, so slots beyond the current count keep strings from earlier
        // quantities. Each AllUnits call replaces uTemp.
        String[] sTemp = new String[7];
        Unit[] uTemp = new Unit[20];
        
        calcType.add(chkPower);
        calcType.add(chkFlow);
        
        device.add(chkHeater);
        device.add(chkChiller);
        
        chkPower.addActionListener(this);
        chkFlow.addActionListener(this);
        chkHeater.addActionListener(this);
        chkChiller.addActionListener(this);
        
        sTemp[0] = "s";
        sTemp[1] = "m";
        sTemp[2] = "l";
        uTemp = AllUnits.getMassFlow(sTemp, 3);

        fv[GC] = new FisVal("mass flow rate", "<html>w", true, 1, 0, uTemp);

        sTemp[0] = "s";
        sTemp[1] = "m";
        sTemp[2] = "l";
        sTemp[3] = "xl";
        uTemp = AllUnits.getFlowRate(sTemp, 4);

        fv[QC] = new FisVal("volumetric flow rate", "<html>q", false, 1, 2, uTemp);

        sTemp[0] = "m";
        sTemp[1] = "l";
        uTemp = AllUnits.getDensity(sTemp, 2);
        
        fv[RO] = new FisVal("density", "<html>\u03c1", true, 1, 0, uTemp);

        sTemp[0] = "xs";
        sTemp[1] = "s";
        sTemp[2] = "m";
        uTemp = AllUnits.getDiameter(sTemp, 3);
        
        fv[DC] = new FisVal("diameter", "<html>D", true, 1, 1, uTemp);

        sTemp[0] = "s";
        sTemp[1] = "m";
        sTemp[2] = "l";
        sTemp[3] = "xl";
        uTemp = AllUnits.getVelocity(sTemp, 4);
        
        fv[VC] = new FisVal("velocity", "<html>V", false, 1, 0, uTemp);
        
        // sTemp[0] is not reassigned here and still holds "s" from the velocity step; only slots 1
        // and 2 are overwritten.
        sTemp[1] = "m";
        sTemp[2] = "l";
        uTemp = AllUnits.getSpecHeat(sTemp, 2);

        fv[CC] = new FisVal("specific heat", "<html>c", true, 1, 0, uTemp);
        
        
        sTemp[0] = "m";
        uTemp = AllUnits.getTemperature(sTemp, 1); 

        fv[T1] = new FisVal("inlet temperature", "<html>T<sub>1</sub>", true, 1, 0, uTemp);
        // Only T1 and T2 get the temperature flag; ΔT uses the temperature-difference units
        // instead.
        fv[T1].isTemperature = true;
        
        sTemp[0] = "m";
        uTemp = AllUnits.getTemperature(sTemp, 1); 

        fv[T2] = new FisVal("outlet temperature", "<html>T<sub>2</sub>", true, 1, 0, uTemp);
        fv[T2].isTemperature = true;
        
        sTemp[0] = "m";
        uTemp = AllUnits.getTemperatureDifference(sTemp, 1); 

        fv[DT] = new FisVal("temperature difference", "<html>\u0394T", false, 1, 1, uTemp);
        
        sTemp[0] = "s";
        sTemp[1] = "m";
        sTemp[2] = "xs";
        uTemp = AllUnits.getHeatPower(sTemp, 3);        

        fv[PC] = new FisVal("thermal power", "<html>P", false, 1, 0, uTemp);
        
        // Must follow the creation of all ten FisVal objects, because the table is built from the
        // fv array.
        fisValTable = new PFC_ResultsTable(fv);

        paneDevice.setLayout(new FlowLayout());
        paneDevice.add(chkHeater);
        paneDevice.add(chkChiller);
        
        tabbedPaneCenter = new JTabbedPane();

        // Creates the panels, the button groups and a first set of buttons with change listeners.
        // The labelled buttons created below then take their slots in rb.
        for (int iTemp = 0; iTemp < 3; iTemp++) {
            fvc[iTemp] = new JPanel();
            rbg[iTemp] = new ButtonGroup();
            rb[iTemp][0] = new JRadioButton();
            rb[iTemp][1] = new JRadioButton();
            rb[iTemp][0].addChangeListener(this);
            rb[iTemp][1].addChangeListener(this);
        }

        fvc[FLOW].setLayout(new GridLayout(2, 1));
        // Initial selections are mass flow, diameter and outlet temperature. With these, G, D and
        // T2 are typed in, and Q, V and ΔT are derived.
        rb[FLOW][0] = new JRadioButton(fv[GC].getSymbol() + " - " + fv[GC].getName(), true);
        rb[FLOW][1] = new JRadioButton(fv[QC].getSymbol() + " - " + fv[QC].getName(), false);

        rbg[FLOW].add(rb[FLOW][0]);
        rbg[FLOW].add(rb[FLOW][1]);

        fvc[FLOW].setBorder(BorderFactory.createTitledBorder("Select input variable"));
        fvc[FLOW].add(rb[FLOW][0]);
        fvc[FLOW].add(rb[FLOW][1]);
        
        fvc[VELOCITY].setLayout(new GridLayout(2, 1));
        rb[VELOCITY][0] = new JRadioButton(fv[VC].getSymbol() + " - " + fv[VC].getName(), false);
        rb[VELOCITY][1] = new JRadioButton(fv[DC].getSymbol() + " - " + fv[DC].getName(), true);
        rbg[VELOCITY].add(rb[VELOCITY][0]);
        rbg[VELOCITY].add(rb[VELOCITY][1]);

        fvc[VELOCITY].setBorder(BorderFactory.createTitledBorder("Select input variable"));
        fvc[VELOCITY].add(rb[VELOCITY][0]);
        fvc[VELOCITY].add(rb[VELOCITY][1]);
        
        fvc[TEMPERATURE].setLayout(new GridLayout(2, 1));
        rb[TEMPERATURE][0] = new JRadioButton(fv[DT].getSymbol() + " - " + fv[DT].getName(), false);
        rb[TEMPERATURE][1] = new JRadioButton(fv[T2].getSymbol() + " - " + fv[T2].getName(), true);
        rbg[TEMPERATURE].add(rb[TEMPERATURE][0]);
        rbg[TEMPERATURE].add(rb[TEMPERATURE][1]);

        fvc[TEMPERATURE].setBorder(BorderFactory.createTitledBorder("Select input variable"));
        fvc[TEMPERATURE].add(rb[TEMPERATURE][0]);
        fvc[TEMPERATURE].add(rb[TEMPERATURE][1]);        

        // Action listeners are attached to the labelled buttons that now sit in rb, which are the
        // objects actionPerformed compares the event source against.
        for (int iTemp = 0; iTemp < 3; iTemp++) {
            rb[iTemp][0].addActionListener(this);
            rb[iTemp][1].addActionListener(this);
        }

        JPanel paneInputVal = new JPanel();
        // Four rows: the calculate-for choice followed by the three input-choice panels.
        paneInputVal.setLayout(new GridLayout(4, 1));
        paneInputVal.add(paneCheckType);
        paneInputVal.add(fvc[FLOW]);
        paneInputVal.add(fvc[VELOCITY]);
        paneInputVal.add(fvc[TEMPERATURE]);

        JPanel paneInput = new JPanel();
        paneInput.setLayout(new BorderLayout());
        paneInput.add("North", paneInputVal);
        paneInput.setPreferredSize(new Dimension(360, 400));

        // The 2×2 content grid gets three panels, so its fourth cell stays empty.
        JRootPane paneCalculator = new JRootPane();
        JPanel paneFlowrates = new JPanel();
        JPanel paneProperties = new JPanel();
        JPanel paneTemperatures = new JPanel();
        
        // Six rows for four entries keeps the row height equal to that of the other two six-row
        // panels, which hold four and three entries.
        paneFlowrates.setLayout(new GridLayout(6, 1));
        paneFlowrates.setBorder(BorderFactory.createTitledBorder("Flow Rates, Velocitiy & Power"));
        
        paneFlowrates.add(fv[GC].getInputer());
        paneFlowrates.add(fv[QC].getInputer());
        paneFlowrates.add(fv[VC].getInputer());
        paneFlowrates.add(fv[PC].getInputer());
        
        paneProperties.setLayout(new GridLayout(6, 1));
        paneProperties.setBorder(BorderFactory.createTitledBorder("Diameter & Fluid Properties"));
        
        paneProperties.add(fv[DC].getInputer());
        paneProperties.add(fv[RO].getInputer());
        paneProperties.add(fv[CC].getInputer());
        paneProperties.add(paneDevice);
        
        paneTemperatures.setLayout(new GridLayout(6, 1));
        paneTemperatures.setBorder(BorderFactory.createTitledBorder("Temperatures"));
        
        paneTemperatures.add(fv[T1].getInputer());
        paneTemperatures.add(fv[T2].getInputer());
        paneTemperatures.add(fv[DT].getInputer());
        
        paneCalculator.getContentPane().setLayout(new GridLayout(2, 2));
        paneCalculator.getContentPane().add(paneFlowrates);
        paneCalculator.getContentPane().add(paneProperties);
        paneCalculator.getContentPane().add(paneTemperatures);

        JPanel paneReport = new JPanel();
        scrollPane = new JScrollPane(rep, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        paneReport.setLayout(new BorderLayout());
        paneReport.add("Center", scrollPane);
        installCopyPopup(rep);
        paneReport.add(ReportHistorySupport.install(rep), BorderLayout.NORTH);

        JPanel paneHelp = new JPanel();

        helpText.setEditable(false);

        helpText.setBackground(new Color(175, 209, 255));
        scrollPaneHelp = new JScrollPane(helpText, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        paneHelp.setLayout(new BorderLayout());
        paneHelp.add("Center", scrollPaneHelp);

        JPanel calcAndInputPanel = new JPanel(new BorderLayout());

        JScrollPane scrollPaneCalculator = new JScrollPane(paneCalculator,
            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
            JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        JScrollPane scrollPaneInput = new JScrollPane(paneInput,
            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        scrollPaneCalculator.setBorder(null);
        scrollPaneInput.setBorder(null);
        // Scrolls 16 pixels per wheel or arrow step instead of the default single pixel.
        scrollPaneCalculator.getVerticalScrollBar().setUnitIncrement(16);
        scrollPaneCalculator.getHorizontalScrollBar().setUnitIncrement(16);
        scrollPaneInput.getVerticalScrollBar().setUnitIncrement(16);
        scrollPaneInput.getHorizontalScrollBar().setUnitIncrement(16);

        calcAndInputPanel.add(scrollPaneCalculator, BorderLayout.CENTER);
        calcAndInputPanel.add(scrollPaneInput, BorderLayout.EAST);

        // The X-axis BoxLayout of workspaceWrapper honours this maximum size, so the workspace
        // does not stretch past the UiStyle limits on large windows.
        calcAndInputPanel.setMaximumSize(new Dimension(
            UiStyle.getCalculatorWorkspaceMaxWidth(),UiStyle.getCalculatorWorkspaceMaxHeight()));
        calcAndInputPanel.setAlignmentX(LEFT_ALIGNMENT);
        calcAndInputPanel.setAlignmentY(TOP_ALIGNMENT);

        JPanel workspaceWrapper = new JPanel();
        workspaceWrapper.setLayout(new BoxLayout(workspaceWrapper, BoxLayout.X_AXIS));
        workspaceWrapper.add(calcAndInputPanel);

        JPanel paneFluid = new JPanel();
        paneFluid.setLayout(new BorderLayout());
        paneFluid.add("Center", getFluidTable());

        IconCreator iconCreator = new IconCreator();

        // Tab order Calculator, Fluid, Pipe, Report, Help must match the constants 0–4 in
        // stateChanged.
        tabbedPaneCenter = new JTabbedPane();
        tabbedPaneCenter.addTab("Calculator", iconCreator.createFlatImageIcon("calculator.svg"), workspaceWrapper);
        tabbedPaneCenter.addTab("Fluid", iconCreator.createFlatImageIcon("fluid.svg"), paneFluid);
        tabbedPaneCenter.addTab("Pipe", iconCreator.createFlatImageIcon("pipe.svg"), getPipeTable());
        tabbedPaneCenter.addTab("Report", iconCreator.createFlatImageIcon("report.svg"), paneReport);
        tabbedPaneCenter.addTab("Help",iconCreator.createFlatImageIcon("help.svg"), paneHelp);
        tabbedPaneCenter.setPreferredSize(new Dimension(600, 400));
        // Added after the tabs, so inserting the first tab, which selects it, does not call
        // stateChanged during construction.
        tabbedPaneCenter.addChangeListener(this);
        
        JPanel paneTitle = new JPanel();
        JLabel lblTitle = new JLabel("Thermal energy calculator");
        lblTitle.setFont(customFont);
        paneTitle.add(lblTitle);
        FlowLayout titleLayout = new FlowLayout();
        titleLayout.setAlignment(FlowLayout.LEFT);
        paneTitle.setLayout(titleLayout);

        setLayout(new BorderLayout());
        add("North", paneTitle);
        add("Center", tabbedPaneCenter);
        
        // A NumberFormatException from initialization is passed with node to
        // handlePreferencesRecovery instead of aborting construction.
        try {
            initializeCalculator();
        } catch (NumberFormatException ex) {
            handlePreferencesRecovery(ex, node);
        }
        
        try {
            // The name is resolved relative to this class's package on the classpath.
            URL fileURL = Heater.class.getResource("HeaterHelp.htm");
            
            try (BufferedReader br = new BufferedReader(new InputStreamReader(fileURL.openStream()))) {
                String sTemp1;
                
                // Each line is appended with a newline, so the HTML keeps its line structure.
                while((sTemp1 = br.readLine()) != null) {
                    helpContent += sTemp1 + "\n";
                }
            }
        } catch (FileNotFoundException e) {
            System.out.println("ERROR 1 " + e.toString());
        } catch (IOException e) {
            System.out.println("ERROR 2 " + e.toString());
        }
    }

    
    @Override
    public void convertUnits(String system) {
        for (FisVal fisVal: fv) {
            fisVal.setDefaultUnit(system);
        }
    }
    
    
    /**
     * 
     * @return fisValTable - public JTable with FisVal's
     */
    @Override
    public PFC_ResultsTable getTable() {
        return fisValTable;
    }

    /**
     * Starts using button in calculator interface
     */
    @Override
    public void startCalculation(boolean isTracked) {
        
        // The report and preferences are updated only when validation passes. markCalculation runs
        // whenever isTracked is true, even after a failed validation.
        if(testInput()){
            calculate();
            getReport();
            savePreferences();
        }
        if (isTracked) {
            markCalculation();
        }
    }

    /**
     * Power mode: P becomes an output, and whichever flow button is selected decides whether G or
     * Q is typed in. Both flow buttons stay enabled.
     */
    private void setForPower() {
        
        bForPower = true;
        fv[PC].setIsToInput(false);
        fv[GC].setIsToInput(rb[FLOW][0].isSelected()); // property of radio button for weight flow rate
        fv[QC].setIsToInput(rb[FLOW][1].isSelected()); // property of radio button for volumetric flow rate
        rb[FLOW][0].setEnabled(true);
        rb[FLOW][1].setEnabled(true);
        chkPower.setSelected(true);
    }

    /**
     * Flow mode: P is the only flow-related input, so G and Q are both outputs. The flow pair is
     * disabled because neither choice applies.
     */
    private void setForFlow() {
        
        bForPower = false;
        fv[PC].setIsToInput(true);
        fv[GC].setIsToInput(false); // property of radio button for weight flow rate
        fv[QC].setIsToInput(false); // property of radio button for volumetric flow rate
        rb[FLOW][0].setEnabled(false);
        rb[FLOW][1].setEnabled(false);
        chkFlow.setSelected(true);
    }

    /**
     * Switches to heater and recalculates at once without tracking. Validation dialogs can
     * therefore appear here, and the radio button is selected only after the calculation.
     */
    private void setForHeater() {
        
        isChiller = false;
        startCalculation(false);
        chkHeater.setSelected(true);
    }

    private void setForChiller() {
        
        isChiller = true;
        startCalculation(false);
        chkChiller.setSelected(true);
    }

    /**
     * Catches actions from radiobuttons
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        
        Object obj = e.getSource();

        if (obj == chkPower) {
            setForPower();
        } else if (obj == chkFlow) {
            setForFlow();
        } else if (obj == chkHeater) {
            setForHeater();
        } else if (obj == chkChiller) {
            setForChiller();
        } else if (obj == rb[FLOW][0]) {
            fv[GC].setIsToInput(true);
            fv[QC].setIsToInput(false);
        } else if (obj == rb[FLOW][1]) {
            fv[GC].setIsToInput(false);
            fv[QC].setIsToInput(true);
        } else if (obj == rb[VELOCITY][0]) {
            fv[VC].setIsToInput(true);
            fv[DC].setIsToInput(false);
        } else if (obj == rb[VELOCITY][1]) {
            fv[VC].setIsToInput(false);
            fv[DC].setIsToInput(true);
        } else if (obj == rb[TEMPERATURE][0]) {
            fv[DT].setIsToInput(true);
            fv[T2].setIsToInput(false);
        } else if (obj == rb[TEMPERATURE][1]) {
            fv[DT].setIsToInput(false);
            fv[T2].setIsToInput(true);
        }
    }

    /**
     * Order matters: the temperatures come first because ΔT feeds the power and flow formulas, and
     * velocity or diameter come last because they need the Q computed in the middle step. All
     * values are read and written in SI.
     */
    private void calculate() {
        
        float G = fv[GC].getSIValue();  //weight flow rate
        float Q = fv[QC].getSIValue();  //volumetric flow rate
        float v = fv[VC].getSIValue();  //velocity
        float t2 = fv[T2].getSIValue();//outlet temperature
        float ro = fv[RO].getSIValue(); //density
        float d = fv[DC].getSIValue();  //diameter
        float c = fv[CC].getSIValue();  //specific heat
        float t1 = fv[T1].getSIValue(); //inlet temperature
        float dt = fv[DT].getSIValue(); //difference of inlet/outlet temperatures
        float P = fv[PC].getSIValue(); //heater power
        
        if(fv[T2].isToInput()){
            // With SI values t1 = 343 and t2 = 363, dt = |363 − 343| = 20. The absolute value
            // keeps ΔT non-negative for both heating and cooling, and isChiller is not consulted
            // in this branch.
            dt = t2 - t1;
            dt = Math.abs(dt);
            fv[DT].setValueFromSI(String.valueOf(dt));
        }
        else {
            // With t1 = 343 and dt = 20, a heater gives t2 = 363 and a cooler gives t2 = 323.
            if(!isChiller) {
                t2 = t1 + dt;
            }
            else {
                t2 = t1 - dt;
            }
            fv[T2].setValueFromSI(String.valueOf(t2));
        }
        
        if(bForPower) {
            // Whichever of G and Q is not typed in is derived from the other one using the
            // density.
            if(!fv[GC].isToInput()) {
                G = MassFlow.massFromVolume(Q, ro); // convertion of volumetric flow rate to mass flow rate
                fv[GC].setValueFromSI(String.valueOf(G));
            }
            else {
                Q = Flow.volumeFlowFromMassFlow(G, ro);
                fv[QC].setValueFromSI(String.valueOf(Q));
            }
        // In power mode P is always recomputed from the mass flow, the specific heat and ΔT.
        P = ThermalPower.thermalEnergy(G, c, dt);
        fv[PC].setValueFromSI(String.valueOf(P));
        }
        else {
            // Flow mode: mass flow comes from the entered power, specific heat and dt, then
            // volumetric flow from density. When T2 is the input, dt is not checked by testInput
            // and can be zero when T2 equals T1.
            G = MassFlow.massFlowFromPower(P, c, dt);
            
            Q = Flow.volumeFlowFromMassFlow(G, ro);
            fv[GC].setValueFromSI(String.valueOf(G));
            fv[QC].setValueFromSI(String.valueOf(Q));
        }
        
        // With the diameter as input, the velocity follows from Q and D; otherwise the diameter
        // follows from Q and the typed velocity.
        if(!fv[VC].isToInput()){
            v = Velocity.velocityFromDiameter(Q, d);
            fv[VC].setValueFromSI(String.valueOf(v));
        }
        else {
                d = Diameter.diameterFromFlowVelocity(Q, v);
                fv[DC].setValueFromSI(String.valueOf(d));
            }
    }
    
    /**
     * Saves all ten values plus the two mode flags under node. The "power" and "chiller" keys must
     * match those read in loadPreferences.
     */
    private void savePreferences() {
        preferences.savePreferences(TOTALNUMBEROFVALUES, fv, node);
        preferences.saveCalculationValue("power", bForPower, node);
        preferences.saveCalculationValue("chiller", isChiller, node);
    }
    
    @Override
    protected void loadPreferences() {
        defaultValues();
        preferences.loadPreferences(TOTALNUMBEROFVALUES, fv, node);
        bForPower = preferences.loadCalculationValue("power", bForPower, node);
        isChiller = preferences.loadCalculationValue("chiller", isChiller, node);
        setCalculationInput();
    }

    @Override
    public HashMap<String, String> getCalculationValues() {
        if (calculationValues != null) {
            calculationValues.clear();
        }
        
        calculationValues.put("power", String.valueOf(bForPower));
        calculationValues.put("chiller", String.valueOf(isChiller));

        return calculationValues;
    }

    @Override
    public void setCalculationValues(HashMap<String, String> calculationValues) {
        
        // Boolean.valueOf gives true only for "true" in any letter case, so a missing or null key
        // selects flow mode or heater mode.
        bForPower = Boolean.valueOf(calculationValues.get("power"));
        isChiller = Boolean.valueOf(calculationValues.get("chiller"));
        setCalculationInput();
    }
    
    /**
     * Button states come from the FisVal input flags first, because setForPower reads the rb[FLOW]
     * selection back into the GC and QC flags. The heater/cooler step last triggers
     * startCalculation(false). setSelected does not fire action events, so actionPerformed is not
     * invoked by these calls.
     */
    private void setCalculationInput() {
        
        rb[FLOW][0].setSelected(fv[GC].isToInput());
        rb[FLOW][1].setSelected(fv[QC].isToInput());
        rb[VELOCITY][0].setSelected(fv[VC].isToInput());
        rb[VELOCITY][1].setSelected(fv[DC].isToInput());
        rb[TEMPERATURE][0].setSelected(fv[DT].isToInput());
        rb[TEMPERATURE][1].setSelected(fv[T2].isToInput());
        
        if(bForPower) {
            setForPower();
        }
        else {
            setForFlow();
        }
        
        if(isChiller) {
            setForChiller();
        }
        else {
            setForHeater();
        }
    }

    private void defaultValues() {
        
        Float[] fvDefault = new Float[TOTALNUMBEROFVALUES];
        Integer[] unitsDefault = new Integer[TOTALNUMBEROFVALUES];
        
        fvDefault[GC] = 2F;
        fvDefault[QC] = 25F;
        fvDefault[RO] = 1000f;
        fvDefault[DC] = 60F;
        fvDefault[VC] = 5F;
        fvDefault[CC] = 4186f;
        fvDefault[T1] = 343F;
        fvDefault[T2] = 363F;
        fvDefault[DT] = 20F;
        fvDefault[PC] = 10000F; 
        
        unitsDefault[GC] = 0;
        unitsDefault[QC] = 2;
        unitsDefault[RO] = 0;
        unitsDefault[DC] = 1;
        unitsDefault[VC] = 0;
        unitsDefault[T1] = 0;
        unitsDefault[T2] = 0;
        unitsDefault[DT] = 0;
        unitsDefault[PC] = 0;
        unitsDefault[CC] = 0;
        
        bForPower = true;
        isChiller = false;
        
        preferences.setDefaultValues(TOTALNUMBEROFVALUES, fv, fvDefault, unitsDefault);
    }

    @Override
    protected void startValues() {
    }

    
    /**
     * Method tests if input strings are legal numbers
     * If legal it checks boundaries and returns true value 
     * if everything is OK
     */
    private boolean testInput() {
        
        boolean b = true;
        int i = 0;
        for (i = 0; i < TOTALNUMBEROFVALUES; i++) {  //test legal Float numbers in fisVal inputers
            if (fv[i].isToInput()) {
                b = fv[i].test(fv[i].getStringValue()); //tests only Float form
                if (!b) {
                    fv[i].getInputer().setOpaque(true);
                    fv[i].getInputer().setBackground(Color.red);
                    fv[i].getInputer().repaint();

                    JOptionPane.showMessageDialog(getParent(),
                            "<html>Value for " + fv[i].getSymbol() + " is not a valid number</html>",
                            "Wrong number input",
                            JOptionPane.WARNING_MESSAGE,
                            IconService.info);
                    break;
                } else {
                    fv[i].getInputer().setOpaque(false);
                    fv[i].getInputer().repaint();
                }
            } else {
                fv[i].getInputer().setOpaque(false);
                fv[i].getInputer().repaint();
            }
        }
        
        if (b) {
            // The second pass runs only after every format check passed and requires inputs to be
            // greater than zero. Inlet and outlet temperatures are skipped here, so zero or negative
            // temperatures are allowed.
            for (i = 0; i < TOTALNUMBEROFVALUES; i++) {  //test valid NUMBERS (min-max) in fisVal inputers
                 if (fv[i].isToInput() 
                    &&  i != T1 &&  i != T2) {
                    // For example, a typed ΔT of 0 or a density of −5 is rejected here. A ΔT
                    // derived from equal T1 and T2 is not an input, so it is not checked.
                    if (fv[i].getValue() <= 0) {
                        fv[i].getInputer().setOpaque(true);
                        fv[i].getInputer().setBackground(Color.red);
                        fv[i].getInputer().repaint();
                        showErrorWin(fv[i]);
                        b = false;
                        break;
                    } else {
                        fv[i].getInputer().setOpaque(false);
                        fv[i].getInputer().repaint();
                    }
                } else {
                    fv[i].getInputer().setOpaque(false);
                    fv[i].getInputer().repaint();
                }
            }
        }
        
        return b;
    }

    /**
     * Shows a warning that the value must be greater than zero.
     */
    public void showErrorWin(FisVal fv) {
        JOptionPane.showMessageDialog(getParent(),
                "<html>Thermal power: Value for " + fv.getSymbol() + " must be greater then 0</html>",
                "Value less than zero",
                JOptionPane.WARNING_MESSAGE,
                IconService.info);
    }

    public void showErrorWin(FisVal fv1, FisVal fv2, String s) {
        // Only the text s is shown; fv1 and fv2 are not read.
        JOptionPane.showMessageDialog(getParent(),
                s,
                "Input error!",
                JOptionPane.WARNING_MESSAGE,
                IconService.info);
    }

    /**
     * @return results of calculation from JEditor pane
     */
    @Override
    public String getReport() {

        // Collects every value whose text is not "n/a", builds the HTML report and shows it
        // scrolled to the top. It returns the same text with only the <br> tags turned into
        // newlines, so other markup remains.
        int count = 0;

        for (int i = 0; i < TOTALNUMBEROFVALUES; i++) {
            if (!fv[i].getStringValue().equals("n/a")) {
                fvForReport[count] = fv[i];
                count++;
            }
        }

        String header = " <br> CALCULATION REPORT";

        String footer = "Thank you for using this software <br> www.engsoft.example";

        String s = Report.createCombinedReport(fvForReport, count, header, footer);

        rep.setContentType("text/html; charset=UTF-8");
        rep.setText(s);
        rep.setCaretPosition(0);

        return s.replace("<br>", "\n");
    }

    @Override
    public String getEmailReport() {

        // Uses the same compaction into fvForReport as getReport but leaves the report pane
        // untouched.
        int count = 0;

        for (int i = 0; i < TOTALNUMBEROFVALUES; i++) {
            if (!fv[i].getStringValue().equals("n/a")) {
                fvForReport[count] = fv[i];
                count++;
            }
        }

        String header = "Heater/Chiler calculator";

        String s = Report.emailReport(header, fvForReport, count);
        return s;
    }

    @Override
    public Insets getInsets() {
        // Fixed 5-pixel margin on every side of the panel.
        return new Insets(5, 5, 5, 5);
    }

    /**
     * Selecting CalculatorPane, FluidPane, HelpPane and ReportPane in tabbed interface
     * fills specific report in JEditor pane
     */
    @Override
    public void stateChanged(ChangeEvent e) {
        // Entering the Fluid tab subscribes to fluid changes and pushes the density and
        // specific-heat values, and entering the Pipe tab subscribes to pipe choices. Calculator
        // unsubscribes from both tables. Report and Help leave the subscriptions as the previous
        // tab set them.
        final int CALCULATOR = 0;
        final int FLUID = 1;
        final int PIPE = 2;
        final int REPORT = 3;
        final int HELP = 4;

        int selectedPane = tabbedPaneCenter.getSelectedIndex();
        switch (selectedPane) {
            case CALCULATOR:
                fluidTable.removeCalculatorPanelObserver(this);
                pipeTable.removeListener(this);
                break;

            case FLUID:
                fluidTable.addCalculatorPanelObserver(this);
                fluidTable.setFluidProperties(getFluidProperties());
                pipeTable.removeListener(this);
                break;
            case PIPE:
                pipeTable.addListener(this);
                fluidTable.removeCalculatorPanelObserver(this);
                break;
            case REPORT:
                getReport();
                break;

            case HELP:
                helpText.setContentType("text/html");
                helpText.setText(helpContent);
                helpText.setCaretPosition(0);
                break;
        }
    }

    /**
     * Get theory page
     * @return url 
     */
    @Override
    public String getTheoryPage() {
        // Fixed address of the theory page for this calculator.
        String url = "https://www.engsoft.example/pipe-valve-fitting-flow/flow-in-pipes.xhtml#heat_power";
        return url;
    }
    
    
    /**
     * Get calculator name
     * @return name
     */
    @Override
    public String getCalculatorName() {
        return "Thermal energy";
    }

    @Override
    protected void setAllFisVals() {
        // Replaces the contents with the ten fv entries in index order.
        allFisVals.clear();
        allFisVals.addAll(Arrays.asList(fv));
    }
    
    
    /**
     * Get allFisVals list
     * @return allFisVal
     */
    @Override
    public ArrayList<FisVal> getAllFisVals() {
        // Returns the live list, which changes on the next setAllFisVals.
        return allFisVals;
    }
    
    
    /**
     * Get T keystroke
     */
    @Override
    public int getKeyStroke() {
        // Key code for T, used as this calculator's keystroke.
        return KeyEvent.VK_T;
    }
    
    
    /**
     * Get fluidTable
     */
    private JPanel getFluidTable() {
        
        // Stores the table in the field that stateChanged uses to add and remove this panel as an
        // observer.
        fluidTable = new PFC_FluidTable();
        
        return fluidTable;      
    }
    
    private HashMap<String, FisVal> getFluidProperties() {
        // Hands the FisVal objects themselves to the table rather than numbers. "spec_heat" and
        // "spec_heat_press" both map to CC, so either key fills the same specific heat.
        HashMap<String, FisVal> props = new HashMap<String, FisVal>();   
        
        props.put("density", fv[RO]);
        props.put("spec_heat", fv[CC]);
        props.put("spec_heat_press", fv[CC]);
        
        return props;
    }
    
    @Override
    public void updateIsGas(boolean isGas) {}
    
    /**
     * Print results
     */
    @Override
    public void printResults() {
        // Prints the current contents of the report pane under the calculator name.
        PrintController.printResults(rep, getCalculatorName());
    }
    
    
    /**
     * Get pipeTable
     */
    private JPanel getPipeTable() {
        // Registers the listener immediately, so pipe choices reach the diameter even before the
        // Pipe tab has been selected.
        pipeTable = new PFC_PipeTable();
        pipeTable.addListener(this);
        return pipeTable;
    }

    
    /**
     * Takes the inner diameter of the selected pipe as diameter input
     * 
     * @param pipe 
     */
    @Override
    public void pipeDiameterChanged(Pipe pipe) {
        // Writes the pipe's inner diameter as the SI diameter and makes the diameter the input of
        // the velocity pair. Since setSelected fires no action event, the input flags are set
        // directly here, and no recalculation is started.
        fv[DC].setValueFromSI(String.valueOf(pipe.getID()), 4);
        rb[VELOCITY][1].setSelected(true);
        fv[VC].setIsToInput(false);
        fv[DC].setIsToInput(true);
    }
    
}
