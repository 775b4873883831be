/*
 * Swing panel that computes a Reynolds number from a pipe diameter, one flow quantity (velocity,
 * volumetric flow or mass flow) and one viscosity (kinematic or dynamic), getting density from
 * pressure, temperature and gas constant for a gas when a conversion needs it. All quantities live
 * in one FisVal array indexed by the int constants. Radio-button handlers flip each entry's input
 * flag, and updateRhoIsNeeded, setForGas and setForLiquid keep the density-related flags
 * consistent with those choices. startCalculation runs testInput, then calculate, which fills the
 * derived entries and the result, then getReport, which renders the non-zero entries into the
 * Report tab. stateChanged attaches this panel to the fluid table and the pipe table only while
 * their tabs are open; the fluid table receives the shared FisVal objects for density, dynamic
 * viscosity and gas constant, and the pipe table sends a diameter back.
 */
package com.quarovio.panels;

import com.quarovio.components.PFC_FluidTable;
import com.quarovio.components.PFC_PipeTable;
import com.quarovio.components.PFC_PressureSelector;
import com.quarovio.components.PFC_ResultsTable;
import com.quarovio.components.ReportHistorySupport;
import com.quarovio.components.UiStyle;
import com.quarovio.controllers.PrintController;
import com.quarovio.equipment.Pipe;
import com.quarovio.interfaces.CalculatorPanelObserver;
import com.quarovio.interfaces.PipeDiameterListener;
import com.quarovio.interfaces.PressureSelectorObserver;
import com.quarovio.matter.FisVal;
import com.quarovio.matter.IdealGas;
import com.quarovio.service.IconService;
import com.quarovio.streamCalculations.DynVisc;
import com.quarovio.streamCalculations.Flow;
import com.quarovio.streamCalculations.KinVisc;
import com.quarovio.streamCalculations.MassFlow;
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
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 *
 * Calculator for Reynolds Number
 */
public final class Reynolds extends CalculatorPanel implements ActionListener, ChangeListener, CalculatorPanelObserver, PressureSelectorObserver, PipeDiameterListener {

    private static final long serialVersionUID = 1L;

    JEditorPane reportPane = new JEditorPane();
    JEditorPane helpText = new JEditorPane();
    /**
     * Selects the gas branch in updateRhoIsNeeded and calculate; a liquid never takes density from
     * pressure, temperature and gas constant.
     */
    private boolean bIsGas = true;
    private boolean rhoIsNeeded = false;//when mass flow rate or dynamic viscosity is input
    private boolean bIlegal = false;
    /**
     * Set by updateIsGas when the fluid table reports a choice, and cleared when the Calculator
     * tab is selected again, after calculateFluidProperties has read it.
     */
    private boolean fluidPicked = false;//a fluid was picked on the Fluid tab

    //WARNING do not change order!!
    private final static int DC = 0;
    private final static int VC = 1;
    private final static int QC = 2;
    private final static int GC = 3;
    private final static int RO = 4;
    private final static int NI = 5;
    private final static int MI = 6;
    private final static int PC = 7;
    private final static int TC = 8;
    private final static int RC = 9;
    private final static int RE = 10;
    /**
     * Size of fisVals, fvForReport and the arrays handed to the preferences helper. RE must stay
     * the highest index, because both testInput loops stop at TOTALNUMBEROFVALUES - 1 and so never
     * check the result as an input.
     */
    private final static int TOTALNUMBEROFVALUES = 11;

    /**
     * Row indices into radioButtons and radioButtonGroups. Row FLOW holds V, q and w; row RHO
     * holds the temperature route and direct density; row VISCOSITY holds ν and μ.
     */
    private final static int FLOW = 0;
    private final static int RHO = 1;
    private final static int VISCOSITY = 2;

    /**
     * Single store for every quantity. The results table, the preferences helper, the reports and
     * the fluid table (through getFluidProperties) all work on these same objects.
     */
    private FisVal fisVals[] = new FisVal[TOTALNUMBEROFVALUES];
    /**
     * Scratch array refilled by getReport and getEmailReport. Only the first count entries of each
     * call are passed on, so entries left over from an earlier, longer report are never read.
     */
    private FisVal fvForReport[] = new FisVal[TOTALNUMBEROFVALUES];

    private JPanel fisValPanels[] = new JPanel[3];
    public PFC_ResultsTable fisValTable;

    private PFC_PressureSelector pressureSelector;

    private ButtonGroup fluidType = new ButtonGroup();
    private JRadioButton chkGas = new JRadioButton("Gas", true);
    private JRadioButton chkLiquid = new JRadioButton("Liquid", false);

    private ButtonGroup radioButtonGroups[] = new ButtonGroup[3];
    private JRadioButton radioButtons[][] = new JRadioButton[4][3];

    private JPanel paneCheckType = new JPanel();

    private JTabbedPane tabbedPaneCenter;
    JScrollPane scrollPane;
    JScrollPane scrollPaneHelp;

    private String helpContent = "";

    private ArrayList<FisVal> allFisVals = new ArrayList<>();
    private PreferencesFisVal preferences = new PreferencesFisVal();
    /**
     * Key passed to every preferences load and save, and to handlePreferencesRecovery.
     */
    Class node = Reynolds.class;
    /**
     * Reused by getCalculationValues, which clears and refills it on each call.
     */
    private HashMap<String, String> calculationValues = new HashMap<>();

   private PFC_FluidTable fluidTable;
   private PFC_PipeTable pipeTable;
   /**
    * Label word shown in the fluid-properties border title; set only by updateTitledBorder.
    */
   private String pressure_level;
    
     /**
      * Inner border of the fluid-properties panel, kept as a field so setTitledBorder can change
      * its title after the panel is built.
      */
     TitledBorder titledBorder = BorderFactory.createTitledBorder("");

    /**
     * Builds every FisVal, the radio-button groups and the five tabs, then loads saved inputs and
     * reads the help page. The tab listener is registered only after all tabs exist, so
     * stateChanged is never run while fluidTable or pipeTable is still null.
     */
    public Reynolds() {

        JPanel paneCheckGas = new JPanel();

        paneCheckType.setLayout(new GridLayout(2, 1));
        paneCheckType.setBorder(BorderFactory.createTitledBorder("Calculate for"));
        paneCheckType.add(chkGas);
        paneCheckType.add(chkLiquid);
        // One scratch array of unit size keys is overwritten for each quantity. The count passed
        // with it always equals the number of leading entries set just before, so leftovers from
        // an earlier quantity lie beyond that count.
        String sTemp[] = new String[7];
        Unit uTemp[] = new Unit[20];

        fluidType.add(chkGas);
        fluidType.add(chkLiquid);
        chkGas.addActionListener(this);
        chkLiquid.addActionListener(this);

        sTemp[0] = "xs";
        sTemp[1] = "s";
        sTemp[2] = "m";
        uTemp = AllUnits.getDiameter(sTemp, 3);
        // The third constructor argument is true only for D, V and ν. V and ν are the radio
        // options that start selected, and D has no radio button.
        this.fisVals[DC] = new FisVal("diameter", "<html>D", true, 1, 1, uTemp);

        sTemp[0] = "xs";
        sTemp[1] = "s";
        sTemp[2] = "m";
        sTemp[3] = "l";
        sTemp[4] = "xl";
        uTemp = AllUnits.getPressure(sTemp, 5);
        fisVals[PC] = new FisVal("pressure", "<html>p", false, 1, 0, uTemp);
        fisVals[PC].setIsPressure(true);
        // The selector reports level changes back through notifyObserver.
        pressureSelector = new PFC_PressureSelector(this);

        sTemp[0] = "m";
        uTemp = AllUnits.getTemperature(sTemp, 1);
        fisVals[TC] = new FisVal("temperature", "<html>T", false, 1, 0, uTemp);
        fisVals[TC].isTemperature = true;

        sTemp[0] = "m";
        sTemp[1] = "l";
        uTemp = AllUnits.getDensity(sTemp, 2);
        fisVals[RO] = new FisVal("density", "<html>ρ", false, 1, 0, uTemp);

        sTemp[0] = "m";
        sTemp[1] = "l";
        uTemp = AllUnits.getSpecHeat(sTemp, 2);
        fisVals[RC] = new FisVal("gas constant", "<html>R", false, 1, 0, uTemp);

        sTemp[0] = "s";
        sTemp[1] = "m";
        sTemp[2] = "l";
        sTemp[3] = "xl";
        uTemp = AllUnits.getFlowRate(sTemp, 4);
        fisVals[QC] = new FisVal("volumetric flow rate", "<html>q", false, 1, 2, uTemp);

        sTemp[0] = "s";
        sTemp[1] = "m";
        sTemp[2] = "l";
        uTemp = AllUnits.getMassFlow(sTemp, 3);
        fisVals[GC] = new FisVal("mass flow rate", "<html>w", false, 1, 0, uTemp);

        sTemp[0] = "s";
        sTemp[1] = "m";
        sTemp[2] = "l";
        sTemp[3] = "xl";
        uTemp = AllUnits.getVelocity(sTemp, 4);
        fisVals[VC] = new FisVal("velocity", "<html>V", true, 1, 0, uTemp);

        sTemp[0] = "m";
        sTemp[1] = "l";
        sTemp[2] = "xxl";
        uTemp = AllUnits.getKinVisc(sTemp, 3);
        fisVals[NI] = new FisVal("kinematic viscosity", "<html>ν", true, 1, 0, uTemp);

        sTemp[0] = "xl";
        sTemp[1] = "xxl";
        uTemp = AllUnits.getDynVisc(sTemp, 2);
        fisVals[MI] = new FisVal("dynamic viscosity", "<html>μ", false, 1, 0, uTemp);

        // The result has no unit array, so calculate writes it with setValue instead of
        // setValueFromSI.
        fisVals[RE] = new FisVal("Reynolds number", "<html>Re", false, 4, 0);

        // The results table is built over the same array, so values written by calculate show up
        // there without copying.
        fisValTable = new PFC_ResultsTable(fisVals);

        tabbedPaneCenter = new JTabbedPane();

        // Each row gets three buttons here, so the listener loop after the panels can reach column
        // 2 of every row without a null entry. Only row FLOW uses its third button later.
        for (int iTemp = 0; iTemp < 3; iTemp++) {
            fisValPanels[iTemp] = new JPanel();
            radioButtonGroups[iTemp] = new ButtonGroup();
            radioButtons[iTemp][0] = new JRadioButton();
            radioButtons[iTemp][1] = new JRadioButton();
            radioButtons[iTemp][2] = new JRadioButton();
            radioButtons[iTemp][0].addChangeListener(this);
            radioButtons[iTemp][1].addChangeListener(this);
            radioButtons[iTemp][2].addChangeListener(this);
        }

        fisValPanels[0].setLayout(new GridLayout(3, 1));
        // These buttons replace the ones from the loop above. The initial selection (V,
        // temperature route, ν) matches the input flags given to the FisVal constructors.
        radioButtons[0][0] = new JRadioButton(fisVals[VC].getSymbol() + " - " + fisVals[VC].getName(), true);
        radioButtons[0][1] = new JRadioButton(fisVals[QC].getSymbol() + " - " + fisVals[QC].getName(), false);
        radioButtons[0][2] = new JRadioButton(fisVals[GC].getSymbol() + " - " + fisVals[GC].getName(), false);

        radioButtonGroups[0].add(radioButtons[0][0]);
        radioButtonGroups[0].add(radioButtons[0][1]);
        radioButtonGroups[0].add(radioButtons[0][2]);
        fisValPanels[0].setBorder(BorderFactory.createTitledBorder("Select input variable"));
        fisValPanels[0].add(radioButtons[0][0]);
        fisValPanels[0].add(radioButtons[0][1]);
        fisValPanels[0].add(radioButtons[0][2]);

        fisValPanels[1].setLayout(new GridLayout(2, 1));
        radioButtons[1][0] = new JRadioButton(fisVals[TC].getSymbol() + " - " + fisVals[TC].getName(), true);
        radioButtons[1][1] = new JRadioButton(fisVals[RO].getSymbol() + " - " + fisVals[RO].getName(), false);

        radioButtonGroups[1].add(radioButtons[1][0]);
        radioButtonGroups[1].add(radioButtons[1][1]);
        fisValPanels[1].setBorder(BorderFactory.createTitledBorder("Select input variable"));
        fisValPanels[1].add(radioButtons[1][0]);
        fisValPanels[1].add(radioButtons[1][1]);

        fisValPanels[2].setLayout(new GridLayout(2, 1));
        radioButtons[2][0] = new JRadioButton(fisVals[NI].getSymbol() + " - " + fisVals[NI].getName(), true);
        radioButtons[2][1] = new JRadioButton(fisVals[MI].getSymbol() + " - " + fisVals[MI].getName(), false);

        radioButtonGroups[2].add(radioButtons[2][0]);
        radioButtonGroups[2].add(radioButtons[2][1]);
        fisValPanels[2].setBorder(BorderFactory.createTitledBorder("Select input variable"));
        fisValPanels[2].add(radioButtons[2][0]);
        fisValPanels[2].add(radioButtons[2][1]);

        // Action events, not change events, drive the input-flag switching in actionPerformed.
        for (int iTemp = 0; iTemp < 3; iTemp++) {
            radioButtons[iTemp][0].addActionListener(this);
            radioButtons[iTemp][1].addActionListener(this);
            radioButtons[iTemp][2].addActionListener(this);
        }

        JPanel paneInputVal = new JPanel();
        paneInputVal.setLayout(new GridLayout(5, 1));
        paneInputVal.add(this.paneCheckType);
        paneInputVal.add(this.fisValPanels[0]);
        paneInputVal.add(this.fisValPanels[1]);
        paneInputVal.add(this.fisValPanels[2]);
        paneInputVal.add(this.pressureSelector);
        

        JPanel paneInput = new JPanel();
        paneInput.setLayout(new BorderLayout());
        paneInput.add("North", paneInputVal);
        paneInput.setPreferredSize(new Dimension(360, 400));

        JPanel paneCalculator = new JPanel();
        JPanel paneFlow = new JPanel();
        JPanel paneFluidProperties = new JPanel();
        // Both property columns use a 12-row grid inside a 1-by-2 grid, so rows in the two columns
        // get the same height even though they hold different numbers of inputs.
        paneFluidProperties.setLayout(new GridLayout(12, 1));
        // Wrapping the field border lets setTitledBorder retitle it for absolute or gauge
        // pressure.
        paneFluidProperties.setBorder(BorderFactory.createTitledBorder(this.titledBorder));
        paneFluidProperties.add(fisVals[RO].getInputer());
        paneFluidProperties.add(fisVals[NI].getInputer());
        paneFluidProperties.add(fisVals[MI].getInputer());
        paneFluidProperties.add(fisVals[PC].getInputer());//pressure
        paneFluidProperties.add(fisVals[TC].getInputer());
        paneFluidProperties.add(fisVals[RC].getInputer());

        paneFlow.setLayout(new GridLayout(12, 1));
        paneFlow.setBorder(BorderFactory.createTitledBorder("Flow rates and velocities"));
        paneFlow.add(fisVals[DC].getInputer());
        paneFlow.add(fisVals[QC].getInputer());
        paneFlow.add(fisVals[GC].getInputer());
        paneFlow.add(fisVals[VC].getInputer());
        paneFlow.add(fisVals[RE].getInputer());

        paneFlow.add(paneCheckGas);

        paneCalculator.setLayout(new GridLayout(1, 2));
        paneCalculator.add(paneFlow);
        paneCalculator.add(paneFluidProperties);

        JPanel paneReport = new JPanel();
        this.scrollPane = new JScrollPane(reportPane, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        paneReport.setLayout(new BorderLayout());
        paneReport.add("Center", this.scrollPane);
        installCopyPopup(reportPane);
        paneReport.add(ReportHistorySupport.install(reportPane), "North");

        JPanel paneHelp = new JPanel();
        helpText.setEditable(false);
        helpText.setBackground(new Color(175, 209, 255));
        this.scrollPaneHelp = new JScrollPane(helpText, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        paneHelp.setLayout(new BorderLayout());
        paneHelp.add("Center", this.scrollPaneHelp);

        JPanel calcAndInputPanel = new JPanel(new BorderLayout());

        // Basic setup
        JScrollPane scrollPaneCalculator = new JScrollPane(paneCalculator,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        JScrollPane scrollPaneInput = new JScrollPane(paneInput,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        scrollPaneCalculator.setBorder(null);
        scrollPaneInput.setBorder(null);

        // Faster scrolling in both scroll panes
        scrollPaneCalculator.getVerticalScrollBar().setUnitIncrement(16);
        scrollPaneCalculator.getHorizontalScrollBar().setUnitIncrement(16);
        scrollPaneInput.getVerticalScrollBar().setUnitIncrement(16);
        scrollPaneInput.getHorizontalScrollBar().setUnitIncrement(16);

        // Add them to the panel
        calcAndInputPanel.add(scrollPaneCalculator, BorderLayout.CENTER);
        calcAndInputPanel.add(scrollPaneInput, BorderLayout.EAST);

        calcAndInputPanel.setMaximumSize(new Dimension(UiStyle.getCalculatorWorkspaceMaxWidth(), UiStyle.getCalculatorWorkspaceMaxHeight()));
        calcAndInputPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        calcAndInputPanel.setAlignmentY(Component.TOP_ALIGNMENT);

        // Wrapper that keeps the workspace at its maximum size
        JPanel workspaceWrapper = new JPanel();
        workspaceWrapper.setLayout(new BoxLayout(workspaceWrapper, BoxLayout.X_AXIS));
        workspaceWrapper.add(calcAndInputPanel);

        JPanel paneFluid = new JPanel();
        paneFluid.setLayout(new BorderLayout());
        // getFluidTable and getPipeTable assign the fluidTable and pipeTable fields as a side
        // effect, and stateChanged depends on those assignments.
        paneFluid.add(BorderLayout.CENTER, getFluidTable());
        
        IconCreator iconCreator = new IconCreator();
        tabbedPaneCenter = new JTabbedPane();
        tabbedPaneCenter.addTab("Calculator", iconCreator.createFlatImageIcon("calculator.svg"), workspaceWrapper);
        tabbedPaneCenter.addTab("Fluid", iconCreator.createFlatImageIcon("fluid.svg"), paneFluid);
        // getPipeTable registers this panel as a listener at once, so diameter changes arrive
        // until the first switch to the Calculator or Fluid tab removes it.
        tabbedPaneCenter.addTab("Pipe", iconCreator.createFlatImageIcon("pipe.svg"), getPipeTable());
        tabbedPaneCenter.addTab("Report", iconCreator.createFlatImageIcon("report.svg"), paneReport);
        tabbedPaneCenter.addTab("Help", iconCreator.createFlatImageIcon("help.svg"), paneHelp);
        tabbedPaneCenter.setPreferredSize(new Dimension(600, 400));
        tabbedPaneCenter.addChangeListener(this);

        JPanel paneTitle = new JPanel();
        JLabel lblTitle = new JLabel("Reynolds number calculator");
        lblTitle.setFont(this.customFont);
        paneTitle.add(lblTitle);

        FlowLayout titleLayout = new FlowLayout();
        titleLayout.setAlignment(FlowLayout.LEFT);
        paneTitle.setLayout(titleLayout);

        this.setLayout(new BorderLayout());
        this.add("North", paneTitle);
        this.add("Center", tabbedPaneCenter);
        
        try {
            this.initializeCalculator();
        } catch (NumberFormatException ex) {
            handlePreferencesRecovery(ex, node);
        }

        // Lees helptext-bestand (html)
        try {
            // The resource is looked up next to this class, read once here, and shown only when
            // the Help tab is selected.
            URL fileURL = Reynolds.class.getResource("ReynoldsHelp.htm");
            try (BufferedReader br = new BufferedReader(new InputStreamReader(fileURL.openStream()))) {
                String sTemp1;
                while ((sTemp1 = br.readLine()) != null) {
                    // readLine drops line ends, so each line is joined with a line break to keep
                    // the last word of one line apart from the first word of the next.
                    this.helpContent = this.helpContent + sTemp1 + "\n";
                }
            }
        } catch (FileNotFoundException e) {
            // On a read error the help text stays as much as was read, possibly empty, and the
            // panel still works.
            System.out.println("ERROR 1 " + e.toString());
        } catch (IOException e) {
            System.out.println("ERROR 2 " + e.toString());
        }

    }

    /**
     * Passes the same unit choice to every entry, the result included.
     */
    public void convertUnits(String s) {
        for (FisVal fisVal : fisVals) {
            fisVal.setDefaultUnit(s);
        }
    }

    public PFC_ResultsTable getTable() {

        return this.fisValTable;
    }

    /**
     * Rho is needed when mass flow rate or dynamic viscosity is input
     */
    public void updateRhoIsNeeded() {
        // Density matters only when mass flow or dynamic viscosity is the input, because those are
        // the two conversions that need ρ. For example, choosing V and ν makes rhoIsNeeded false,
        // so ρ, p, T, R, w and μ are set to "0" and getReport leaves them out.
        this.rhoIsNeeded = radioButtons[FLOW][2].isSelected() || radioButtons[VISCOSITY][1].isSelected();

        // For a liquid this flag stands as set here. For a gas the branch below may turn it off
        // again when the temperature route is selected.
        this.fisVals[RO].setIsToInput(this.rhoIsNeeded);
        // In the liquid case nothing on the RHO row is changed here, because setForLiquid has
        // already disabled it and made ρ the only density input.
        if (this.rhoIsNeeded) {
            if (this.bIsGas) {
                radioButtons[RHO][0].setEnabled(true);
                radioButtons[RHO][1].setEnabled(true);
                
                if (radioButtons[RHO][0].isSelected()) { //temperature, pressure etc
                    this.fisVals[PC].setIsToInput(true);
                    pressureSelector.setEnabled(true);
                    this.fisVals[TC].setIsToInput(true);
                    this.fisVals[RC].setIsToInput(true);
                    this.fisVals[RO].setIsToInput(false);
                }else{//rho is known
                    this.fisVals[PC].setIsToInput(false);
                    pressureSelector.setEnabled(false);
                    this.fisVals[TC].setIsToInput(false);
                    this.fisVals[RC].setIsToInput(false);
                    this.fisVals[RO].setIsToInput(true);
                    this.fisVals[PC].setValue("0");
                    this.fisVals[TC].setValue("0");
                    this.fisVals[RC].setValue("0");
                }
            }
        } else {//rho is NOT needed at all
            // w and μ are zeroed too: they are computed only when ρ is known, and a stale value
            // would otherwise appear in the report.
            this.fisVals[RO].setValue("0");
            this.fisVals[PC].setValue("0");
            this.fisVals[TC].setValue("0");
            this.fisVals[RC].setValue("0");
            this.fisVals[GC].setValue("0");
            this.fisVals[MI].setValue("0");
            if (this.bIsGas) {
                radioButtons[RHO][0].setEnabled(false);
                radioButtons[RHO][1].setEnabled(false);
        
                this.fisVals[TC].setIsToInput(false);
                this.fisVals[RC].setIsToInput(false);
                this.fisVals[PC].setIsToInput(false);
                pressureSelector.setEnabled(false);
            }
        }
    }
    
    /**
     * markCalculation runs whenever isTracked is true, even if testInput rejected the input and
     * nothing was calculated.
     */
    public void startCalculation(boolean isTracked){
        if (this.testInput()) {
            this.calculate();
            this.getReport();
        }
        if(isTracked){
            this.markCalculation();
        }
    }
    
    /**
     * Dispatches on the identity of the event source. Only the FLOW and VISCOSITY buttons can
     * change whether ρ is needed, so only they call updateRhoIsNeeded. The RHO buttons are enabled
     * only for a gas that needs ρ, so they switch between the temperature route and direct density
     * without that check.
     */
    public void actionPerformed(ActionEvent e) {
        Object obj = e.getSource();
        if (obj == this.chkGas) {
            this.setForGas();
        } else if (obj == this.chkLiquid) {
            this.setForLiquid();
        } else if (obj == radioButtons[FLOW][0]) { //velocity is input
            this.fisVals[VC].setIsToInput(true);
            this.fisVals[QC].setIsToInput(false);
            this.fisVals[GC].setIsToInput(false);
            this.updateRhoIsNeeded();
        } else if (obj == radioButtons[FLOW][1]) { //flow is input
            this.fisVals[VC].setIsToInput(false);
            this.fisVals[QC].setIsToInput(true);
            this.fisVals[GC].setIsToInput(false);
            this.updateRhoIsNeeded();
        } else if (obj == radioButtons[FLOW][2]) { //mass flow is input
            this.fisVals[VC].setIsToInput(false);
            this.fisVals[QC].setIsToInput(false);
            this.fisVals[GC].setIsToInput(true);
            this.updateRhoIsNeeded();
        } else if (obj == radioButtons[RHO][0]) { //temperature, pressure and gas constant are input
            this.fisVals[TC].setIsToInput(true);
            this.fisVals[RO].setIsToInput(false);
            this.fisVals[PC].setIsToInput(true);
            pressureSelector.setEnabled(true);
            this.fisVals[RC].setIsToInput(true);            
        } else if (obj == radioButtons[RHO][1]) { //rho is known
            this.fisVals[TC].setIsToInput(false);
            this.fisVals[RO].setIsToInput(true);
            this.fisVals[PC].setIsToInput(false);
            pressureSelector.setEnabled(false);
            this.fisVals[RC].setIsToInput(false);
            
            // Zeroed so the report leaves out p, T and R when ρ is entered directly.
            this.fisVals[PC].setValue("0");
            this.fisVals[TC].setValue("0");
            this.fisVals[RC].setValue("0");
        } else if (obj == radioButtons[VISCOSITY][0]) {
            this.fisVals[NI].setIsToInput(true);
            this.fisVals[MI].setIsToInput(false);
            // UPDATE ISRHONEEDED
            this.updateRhoIsNeeded();
        } else if (obj == radioButtons[VISCOSITY][1]) {
            this.fisVals[NI].setIsToInput(false);
            this.fisVals[MI].setIsToInput(true);
            // UPDATE ISRHONEEDED
            this.updateRhoIsNeeded();
        }

    }

    /**
     * Actions for when gas is checked
     */
    private void setForGas() {
        // The inputs follow the RHO radio choice only when ρ is needed. Otherwise
        // updateRhoIsNeeded has already turned them off. Selecting chkGas keeps the radio in step
        // when this runs from setCalculationInput or updateIsGas instead of a click.
        this.bIsGas = true;
        if (this.rhoIsNeeded) {
            this.radioButtons[RHO][0].setEnabled(true);
            this.radioButtons[RHO][1].setEnabled(true);
            this.fisVals[TC].setIsToInput(radioButtons[RHO][0].isSelected());
            this.fisVals[RC].setIsToInput(radioButtons[RHO][0].isSelected());
            this.fisVals[PC].setIsToInput(radioButtons[RHO][0].isSelected());
            pressureSelector.setEnabled(radioButtons[RHO][0].isSelected());
            this.fisVals[RO].setIsToInput(radioButtons[RHO][1].isSelected());
        }
        this.chkGas.setSelected(true);

    }

    /**
     * Actions for when liquid is checked
     */
    private void setForLiquid() {
        // A liquid cannot use the ideal-gas route, so p, T and R are switched off and zeroed, and
        // ρ becomes the direct input whenever a conversion needs it.
        this.bIsGas = false;
        this.radioButtons[RHO][0].setEnabled(false);
        this.radioButtons[RHO][1].setEnabled(false);
        this.fisVals[TC].setIsToInput(false);
        this.fisVals[RC].setIsToInput(false);
        this.fisVals[PC].setIsToInput(false);
        pressureSelector.setEnabled(false);
        this.fisVals[TC].setValue("0");
        this.fisVals[RC].setValue("0");
        this.fisVals[PC].setValue("0");
        if (this.rhoIsNeeded) {
            this.fisVals[RO].setIsToInput(true);
        }
        this.chkLiquid.setSelected(true);
    }

    /**
     * Steps run in dependency order. Density comes first because mass flow and μ conversions need
     * it. Next the flow choice yields V and q, then the viscosity choice yields ν. After that w
     * and μ are filled in when ρ is known, and Re comes last. Example trace with a gas, w selected
     * and the temperature route: ρ comes from p, R and T, q from w and ρ, V from q and D, and all
     * three derived values are written back to their FisVals.
     */
    private void calculate() {
        if (!this.bIlegal) {
            float velocity = 0.000f;
            float volumeFlow = 0.000f;
            float massFlow = 0.000f;
            float density = 0.000f;
            float kinematicViscosity = 0.000f;
            float dynamicViscosity = 0.000f;
            float pressure = 0.000f;
            float temperature = 0.000f;
            float gasConstant = 0.000f;

            float diameter = this.fisVals[DC].getSIValue();

            // When ρ is not needed it stays 0, and the ρ-based fill-ins further down are skipped.
            if (rhoIsNeeded) {
                if (this.bIsGas) {
                    if (this.radioButtons[RHO][0].isSelected()) {
                        pressure = fisVals[PC].getSIValue();
                        temperature = fisVals[TC].getSIValue();
                        gasConstant = fisVals[RC].getSIValue();
                        density = IdealGas.ro(pressure, gasConstant, temperature);
                        this.fisVals[RO].setValueFromSI(String.valueOf(density));
                    } else {//rho of gas is given
                        density = fisVals[RO].getSIValue();
                    }
                } else {//liquid
                    density = fisVals[RO].getSIValue();
                }
            } // END OF RHO IS NEEDED

            if (this.fisVals[VC].isToInput()) {
                velocity = this.fisVals[VC].getSIValue();
                volumeFlow = Flow.flowFromVelocityAndDiameter(velocity, diameter);
                this.fisVals[QC].setValueFromSI(String.valueOf(volumeFlow));
            } else if (this.fisVals[QC].isToInput()) {
                volumeFlow = this.fisVals[QC].getSIValue();
                velocity = Velocity.velocityFromDiameter(volumeFlow, diameter);
                this.fisVals[VC].setValueFromSI(String.valueOf(velocity));
            } else if (this.fisVals[GC].isToInput()) {
                massFlow = this.fisVals[GC].getSIValue();
                volumeFlow = Flow.volumeFlowFromMassFlow(massFlow, density);
                velocity = Velocity.velocityFromDiameter(volumeFlow, diameter);
                this.fisVals[QC].setValueFromSI(String.valueOf(volumeFlow));
                this.fisVals[VC].setValueFromSI(String.valueOf(velocity));
            }

            if (this.fisVals[MI].isToInput()) {
                dynamicViscosity = this.fisVals[MI].getSIValue();
                kinematicViscosity = KinVisc.kinematicViscosity(dynamicViscosity, density);
                this.fisVals[NI].setValueFromSI(String.valueOf(kinematicViscosity));
            } else {
                kinematicViscosity = this.fisVals[NI].getSIValue();
            }
            // END INPUT VISCOSITY

            
            if (rhoIsNeeded) {
                // An input mass flow is left as typed; otherwise w is derived from q and ρ for
                // display.
                if (!this.fisVals[GC].isToInput()) {
                    massFlow = MassFlow.massFromVolume(volumeFlow, density);
                    this.fisVals[GC].setValueFromSI(String.valueOf(massFlow));
                }
                if (!this.fisVals[MI].isToInput()) {
                    dynamicViscosity = DynVisc.dynamicViscosity(kinematicViscosity, density);
                    this.fisVals[MI].setValueFromSI(String.valueOf(dynamicViscosity));
                }
            }

            float reynolds = ReNumber.reynoldsFromVelocity(velocity, diameter, kinematicViscosity);

            this.fisVals[RE].setValue(String.valueOf(reynolds));
        }
        // Runs after each calculation attempt, so the last inputs and flags are restored on the
        // next load.
        this.savePreferences();
    }

    /**
     * Test if input by user is correct.
     *
     * @return boolean
     */
    private boolean testInput() {
        // Two passes over every entry except the result. The first checks that each input string
        // parses and stops at the first bad one with a red field and a dialog. The second runs
        // only if all parsed, and requires each input to be above 0. Entries that are not inputs
        // have any red marking removed.
        int i = 0;

        boolean b = true;

        for (i = 0; i < TOTALNUMBEROFVALUES - 1; i++) {
            if (this.fisVals[i].isToInput()) {
                if (!this.bIsGas && (i == PC || i == TC || i == RC)) {
                    i++;
                }
                b = this.fisVals[i].test(this.fisVals[i].getStringValue());
                if (!b) {
                    this.fisVals[i].getInputer().setOpaque(true);
                    this.fisVals[i].getInputer().setBackground(Color.red);
                    this.fisVals[i].getInputer().repaint();
                    JOptionPane.showMessageDialog(this.getParent(),
                            "<html>Value for " + this.fisVals[i].getSymbol() + " is not a valid number</html>", "Wrong number input",
                            javax.swing.JOptionPane.WARNING_MESSAGE, IconService.info);
                    break;
                } else {
                    this.fisVals[i].getInputer().setOpaque(false);
                    this.fisVals[i].getInputer().repaint();
                }
            } else {
                this.fisVals[i].getInputer().setOpaque(false);
                this.fisVals[i].getInputer().repaint();
            }
        }

        //Testing if values are greater than 0.
        if (b) {
            for (i = 0; i < TOTALNUMBEROFVALUES - 1; i++) {
                if (this.fisVals[i].isToInput()) {
                    if (!this.bIsGas && (i == PC || i == TC || i == RC)) {
                        i++;
                    }
                    // Temperature is checked on its SI value and may be exactly 0. Every other
                    // input is checked on its displayed value and must be strictly positive.
                    if (i != TC) {
                        if (this.fisVals[i].getValue() <= 0) {
                            this.fisVals[i].getInputer().setOpaque(true);
                            this.fisVals[i].getInputer().setBackground(Color.red);
                            this.fisVals[i].getInputer().repaint();
                            showErrorWin(this.fisVals[i]);
                            b = false;
                            break;
                        } else {
                            this.fisVals[i].getInputer().setOpaque(false);
                            this.fisVals[i].getInputer().repaint();
                        }
                    } else { //Temperature may be 0, but may not be below 0
                        if (this.fisVals[TC].getSIValue() < 0) {
                            showErrorWin(this.fisVals[i]);
                            b = false;
                            break;
                        } else {
                            this.fisVals[i].getInputer().setOpaque(false);
                            this.fisVals[i].getInputer().repaint();
                        }
                    }
                } else {
                    this.fisVals[i].getInputer().setOpaque(false);
                    this.fisVals[i].getInputer().repaint();
                }
            }
        }

        return b;
    }

    /**
     * Shown by the second pass of testInput for a non-positive value or a negative temperature.
     */
    public void showErrorWin(FisVal fisVal) {
        JOptionPane.showMessageDialog(this.getParent(),
                "<html>Reynolds: Value for " + fisVal.getSymbol() + " must be greater then 0</html>", "Value less than zero", javax.swing.JOptionPane.WARNING_MESSAGE, IconService.info);
    }

    public void showErrorWin(FisVal fv1, FisVal fv2, String message) {
        JOptionPane.showMessageDialog(this.getParent(),
                message, "Input error!", javax.swing.JOptionPane.WARNING_MESSAGE, IconService.info);
    }

    /**
     * Stores all FisVals together with the gas flag, the ρ flag and the pressure level under the
     * class key. loadPreferences reads back the same three names.
     */
    private void savePreferences() {
        preferences.savePreferences(TOTALNUMBEROFVALUES, fisVals, node);
        preferences.saveCalculationValue("bIsGas", bIsGas, node);
        preferences.saveCalculationValue("rhoIsNeeded", rhoIsNeeded, node);
        preferences.saveCalculationValue("pressureLevel", fisVals[PC].getPressureLevel(), node);
    }

    @Override
    protected void loadPreferences() {
        // Defaults are applied first, so any value or flag with no stored entry keeps its default.
        // The current pressure level, just set to 0 by defaultValues, is the fallback for the
        // stored one.
        defaultValues();
        
        int pressureLevel = preferences.loadCalculationValue("pressureLevel", fisVals[PC].getPressureLevel(), node);
        fisVals[PC].setPressureLevel(pressureLevel);
        updateTitledBorder(pressureLevel);
        
        preferences.loadPreferences(TOTALNUMBEROFVALUES, fisVals, node);
        bIsGas = this.preferences.loadCalculationValue("bIsGas", bIsGas, node);
        rhoIsNeeded = this.preferences.loadCalculationValue("rhoIsNeeded", rhoIsNeeded, node);
        // The radio buttons are brought in line with the restored input flags only after all
        // values are loaded.
        this.setCalculationInput();
    }

    @Override
    public HashMap<String, String> getCalculationValues() {
        if (calculationValues != null) {
            calculationValues.clear();
        }
        // These keys are the ones setCalculationValues reads back. They are separate from the
        // preference names, which use "pressureLevel".
        calculationValues.put("bIsGas", String.valueOf(bIsGas));
        calculationValues.put("rhoIsNeeded", String.valueOf(rhoIsNeeded));
        calculationValues.put("pressure_level", String.valueOf(fisVals[PC].getPressureLevel()));
        return calculationValues;
    }

    @Override
    public void setCalculationValues(HashMap<String, String> calculationValues) {
        // A missing key gives false for the Boolean.valueOf calls, while a missing pressure level
        // makes Integer.valueOf throw NumberFormatException.
        this.bIsGas = Boolean.valueOf(calculationValues.get("bIsGas"));
        this.rhoIsNeeded = Boolean.valueOf(calculationValues.get("rhoIsNeeded"));
        this.fisVals[PC].setPressureLevel(Integer.valueOf(calculationValues.get("pressure_level")));
        this.setCalculationInput();
    }

    /**
     * The radio selections are copied from the restored input flags first, because
     * updateRhoIsNeeded reads the radios, not the flags. Calling setSelected does not fire
     * actionPerformed, so the gas or liquid state is applied explicitly afterwards.
     */
    private void setCalculationInput() {

        radioButtons[FLOW][0].setSelected(fisVals[VC].isToInput());
        radioButtons[FLOW][1].setSelected(fisVals[QC].isToInput());
        radioButtons[FLOW][2].setSelected(fisVals[GC].isToInput());
        radioButtons[VISCOSITY][0].setSelected(fisVals[NI].isToInput());
        radioButtons[VISCOSITY][1].setSelected(fisVals[MI].isToInput());
        radioButtons[RHO][0].setSelected(fisVals[TC].isToInput());
        radioButtons[RHO][1].setSelected(fisVals[RO].isToInput());

        this.updateRhoIsNeeded();

        if (this.bIsGas) {
            this.setForGas();
        } else {
            this.setForLiquid();
        }
        
        this.pressureSelector.setLevel(fisVals[PC].getPressureLevel());

    }

    /**
     * Defaults to a liquid that needs ρ. Entries without a default value or unit stay null in the
     * arrays handed to setDefaultValues.
     */
    private void defaultValues() {

        Float[] fvDefault = new Float[TOTALNUMBEROFVALUES];
        Integer[] unitsDefault = new Integer[TOTALNUMBEROFVALUES];

        fvDefault[DC] = 100.000f;
        fvDefault[VC] = 2.000f;
        fvDefault[QC] = 0.000f;
        fvDefault[NI] = 0.00001f;

        unitsDefault[DC] = 1;
        unitsDefault[VC] = 0;
        unitsDefault[QC] = 2;
        unitsDefault[GC] = 2;
        unitsDefault[RO] = 0;
        unitsDefault[NI] = 0;
        unitsDefault[MI] = 0;
        unitsDefault[PC] = 7;
        unitsDefault[RC] = 0;
        unitsDefault[TC] = 0;
        this.fisVals[PC].setPressureLevel(0);

        this.bIsGas = false;
        this.rhoIsNeeded = true;

        this.preferences.setDefaultValues(TOTALNUMBEROFVALUES, fisVals, fvDefault, unitsDefault);
    }

    /**
     * Not used at the moment
     */
    @Override
    protected void startValues() {
    }

    /**
     * Entries whose string is exactly "0" are skipped. That is how the zeroing in
     * updateRhoIsNeeded, setForLiquid and the RHO handlers keeps unused quantities out of the
     * report. The HTML is shown in the Report tab, and the returned copy has each <br> turned into
     * a newline.
     */
    public String getReport() {
        int count = 0;
        // Getting the values to report
        for (int i = 0; i < TOTALNUMBEROFVALUES; i++) {
            if (!this.fisVals[i].getStringValue().equals("0")) {
                this.fvForReport[count] = this.fisVals[i];
                count++;
            }
        }

        String header = "Reynolds number calculator<br>CALCULATION REPORT";
        String footer = "Thank you for using this software <br>http://www.site.example";
        String s = Report.createCombinedReport(fvForReport, count, header, footer);

        this.reportPane.setContentType("text/html; charset=UTF-8");
        this.reportPane.setText(s);
        this.reportPane.setCaretPosition(0);
        return s.replace("<br>", "\n");
    }

    /**
     * Uses the same selection of non-"0" entries as getReport, but only returns the text and does
     * not touch the report pane.
     */
    public String getEmailReport() {
        int count = 0;
        // Getting the values to report
        for (int i = 0; i < TOTALNUMBEROFVALUES; i++) {
            if (!this.fisVals[i].getStringValue().equals("0")) {
                this.fvForReport[count] = this.fisVals[i];
                count++;
            }
        }
        String header = "Reynolds number calculator";
        String s = Report.emailReport(header, this.fvForReport, count);
        return s;
    }

    public Insets getInsets() {
        return new Insets(5, 5, 5, 5);
    }

    /**
     * The cases follow the addTab order in the constructor, so reordering the tabs means updating
     * these constants. The fluid and pipe tables are observed only while their tab is open. Back
     * on the calculator tab, ν is recomputed from μ and ρ when μ is the input or a fluid was picked,
     * since the fluid tab holds the same FisVal objects.
     */
    public void stateChanged(ChangeEvent e) {
        // These must match the addTab order in the constructor: Calculator, Fluid, Pipe, Report,
        // Help.
        final int CALCULATOR = 0;
        final int FLUID = 1;
        final int PIPE = 2;
        final int REPORT = 3;
        final int HELP = 4;

        int selectedPane = this.tabbedPaneCenter.getSelectedIndex();

        switch (selectedPane) {
            case CALCULATOR:
                // Must run before fluidPicked is reset, because calculateFluidProperties reads
                // that flag.
                this.calculateFluidProperties();
                this.fluidPicked = false;
                this.fluidTable.removeCalculatorPanelObserver(this);
                this.pipeTable.removeListener(this);
                break;
            case FLUID:
                this.fluidTable.addCalculatorPanelObserver(this);
                // The fluid table receives the live density, dynamic-viscosity and gas-constant
                // FisVals, so a picked fluid writes into the calculator's own values.
                this.fluidTable.setFluidProperties(this.getFluidProperties());
                this.pipeTable.removeListener(this);
                break;
            case PIPE:
                this.pipeTable.addListener(this);
                this.fluidTable.removeCalculatorPanelObserver(this);
                break;
            case REPORT:
                this.getReport();
                break;
            case HELP:
                this.helpText.setContentType("text/html");
                this.helpText.setText(this.helpContent);
                this.helpText.setCaretPosition(0);
            default:
                break;
        }
    }

    public String getTheoryPage() {
        return "https://www.site.example/theory.xhtml#reynolds_number";
    }

    /**
     * Collect all the fisVals
     */
    protected void setAllFisVals() {
        // Rebuilds the list from the array. Until this is called, getAllFisVals returns an empty
        // list.
        this.allFisVals.clear();
        this.allFisVals.addAll(Arrays.asList(fisVals));
    }

    /**
     * Get all the fisVals
     */
    @Override
    public ArrayList<FisVal> getAllFisVals() {
        return this.allFisVals;
    }

    @Override
    public String getCalculatorName() {
        return "Reynolds number calculator";
    }

    /**
     * get the keystroke associated with the calculator
     *
     * @return key to initialise the calculator
     */
    @Override
    public int getKeyStroke() {
        return KeyEvent.VK_R;
    }
    
    private JPanel getFluidTable() {
        fluidTable = new PFC_FluidTable();
        return fluidTable;
    }
    
    private HashMap<String, FisVal> getFluidProperties() {
        // The key strings are the names under which the fluid table looks up each property.
        HashMap<String, FisVal> props = new HashMap<>();
        props.put("density", this.fisVals[RO]);
        props.put("dynamic_viscosity", this.fisVals[MI]);
        props.put("gas_constant", this.fisVals[RC]);
        return props;
    }
    
    /**
     * This overwrites ν with μ/ρ only when μ is the selected input or a fluid was picked. For example, μ = 0.001 Pa·s and ρ =
     * 1000 kg/m³ give ν = 0.000001 m²/s. While ρ is not needed it reads "0", and the entered ν is
     * kept.
     */
    private void calculateFluidProperties() {
        Float kinematicViscosity = fisVals[NI].getSIValue();
        Float dynamicViscosity = fisVals[MI].getSIValue();
        Float density = fisVals[RO].getSIValue();
        // A density of 0 or less skips the update, which also avoids dividing by zero.
        if (density <= 0 || !(fisVals[MI].isToInput() || fluidPicked)) {
            return;
        }
        kinematicViscosity = KinVisc.kinematicViscosity(dynamicViscosity, density);
        this.fisVals[NI].setValueFromSI(kinematicViscosity.toString());
    }

    @Override
    public void updateIsGas(boolean bIsGas) {
        // Called by the fluid table. The gas or liquid setup runs only when the reported type
        // differs from the current one, so an unchanged type leaves the RHO radio choice and the
        // input flags as they are.
        this.fluidPicked = true;
        if (bIsGas && !this.bIsGas) {
            this.setForGas();
        } else if (!bIsGas && this.bIsGas) {
            this.setForLiquid();
        }
    }
    
    public void printResults(){
        PrintController.printResults(this.reportPane, this.getCalculatorName());
    }

    /**
     * Called by the pressure selector. The level is stored on the pressure FisVal so it is saved
     * with the preferences, and the border title follows it.
     */
    public void notifyObserver(int pressureLevel) {
        this.fisVals[PC].setPressureLevel(pressureLevel);
        this.updateTitledBorder(pressureLevel);
    }
    
    private void updateTitledBorder(int pressureLevel){
        // Only levels 0 and 1 set a label; any other level keeps the previous one.
        switch(pressureLevel){
            case 0: this.pressure_level = "Absolute";
                break;
            case 1: this.pressure_level = "Gauge";     
                break;
        }
        this.setTitledBorder();
    }
    
    private void setTitledBorder(){
        this.titledBorder.setTitle(this.pressure_level + " pressure, temperature and fluid properties");
        repaint();
    }
     private JPanel getPipeTable() {
        pipeTable = new PFC_PipeTable();
        pipeTable.addListener(this);
        return pipeTable;
    }

    @Override
    public void pipeDiameterChanged(Pipe pipe) {
        // The pipe's inner diameter is written into D. Because this listener is attached only
        // while the Pipe tab is open, apart from the time before the first tab switch, a pipe
        // choice updates D without running a calculation.
        this.fisVals[DC].setValueFromSI(String.valueOf(pipe.getID()), 4);
    }

}
