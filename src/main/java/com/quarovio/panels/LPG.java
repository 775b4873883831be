package com.quarovio.panels;

import com.quarovio.components.PFC_PipeTable;
import com.quarovio.components.PFC_PressureSelector;
import com.quarovio.components.PFC_ResultsTable;
import com.quarovio.components.ReportHistorySupport;
import com.quarovio.components.UiStyle;
import com.quarovio.controllers.PrintController;
import com.quarovio.equipment.Pipe;
import com.quarovio.heatCalculations.ThermalPower;
import com.quarovio.interfaces.PipeDiameterListener;
import com.quarovio.interfaces.PressureSelectorObserver;
import com.quarovio.matter.FisVal;
import com.quarovio.matter.Mixture;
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
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Propane butane mixture. Propane / butane mixture transport. Propane butane
 * calculator is designed for calculation propane butane mixture flow, velocity
 * and piping diameter. Calculator is suitable for engineers working in
 * petrochemical industry, LPG industry, in LPG transport by gas network, for
 * engineers designing and installing LPG gasification systems, where LPG
 * mixture flow rate determination is different than it is for natural gas.
 * 
 */

public final class LPG extends CalculatorPanel implements ActionListener, ChangeListener, PressureSelectorObserver, PipeDiameterListener {

    private static final long serialVersionUID = 1L;

    /**
     * Text report.
     */

    JEditorPane rep = new JEditorPane();

    /**
     * Help text.
     */

    JEditorPane helpText = new JEditorPane();

    /**
     * Is calculation for power or flow. Calculation shall be for power (true) or
     * for flow (false).
     */

    boolean bPower = true;

    /**
     * Is wrong input occurs.
     */

    boolean illegal = false;

    /**
     * Liquid volume flow rate.
     */

    private static final int QL = 0;

    /**
     * Liquid phase velocity.
     */

    private static final int VL = 1;

    /**
     * Normal (volume) flow rate, used as calculation input.
     */

    private static final int QN = 2;

    /**
     * Gas velocity.
     */

    private static final int VG = 3;

    /**
     * Mass flow rate.
     */

    private static final int GC = 4;

    /**
     * Pipe diameter for gas.
     */

    private static final int DG = 5;

    /**
     * Pipe diameter for liquid.
     */

    private static final int DL = 6;

    /**
     * Power.
     */

    private static final int PW = 7;

    /**
     * LPG pressure.
     */

    private static final int PC = 8;

    /**
     * LPG temperature
     */

    private static final int TC = 9;

    /**
     * LPG gas constant
     */

    private static final int RC = 10;

    /**
     * Total number of physical values in the list.
     */

    private static final int TOTALNUMBEROFVALUES = 11;

    /**
     * Physical values used in the calculator.
     */

    private FisVal[] fv = new FisVal[TOTALNUMBEROFVALUES];

    /**
     * Calculator values used for report.
     */

    private FisVal[] fvForReport = new FisVal[TOTALNUMBEROFVALUES];

    /**
     * Panels with variables input.
     */

    private JPanel[] fvc = new JPanel[3];

    public PFC_ResultsTable fisValTable;

    /**
     * Panel of pressure input.
     */

    private PFC_PressureSelector pressureSelector;

    /**
     * Constant indicating flow calculation type.
     */

    private static final int FLOW = 0;

    /**
     * Constant indicating gas velocity calculation type.
     */

    private static final int GASVELOCITY = 1;

    /**
     * Constant indicating liquid velocity calculation type.
     */

    private static final int LIQUIDVELOCITY = 2;

    /**
     * Calculation type.
     */

    private ButtonGroup calcType = new ButtonGroup();

    /**
     * Is calculation for power or flow.
     */

    private JRadioButton chkPower = new JRadioButton("Heat power", true);

    /**
     * Is calculation for power or flow.
     */

    private JRadioButton chkFlow = new JRadioButton("Flow rate", false);

    /**
     * Information, whether the LPG calculator is setVisible.
     */

    static boolean isShowed = false;

    /**
     * Width of calculator.
     */

    static int calcWidth;

    /**
     * Height of calculator.
     */

    static int calcHeight;

    /**
     * Propane butane composition.
     */

    private JComboBox<String> percentage;

    final int BUTANE = 0;

    final int PROPANE = 1;

    /**
     * Radio buttons for FisVal input selection.
     */

    private ButtonGroup[] rbg = new ButtonGroup[3];

    /**
     * Radio buttons for FisVal input selection.
     */

    private JRadioButton[][] rb = new JRadioButton[3][3];

    /**
     * Variables for calculator input gui.
     */

    private JTabbedPane tabbedPaneCenter;

    /**
     * Scroll area for report.
     */

    JScrollPane scrollPane;

    /**
     * Scroll area for help text.
     */

    JScrollPane scrollPaneHelp;

    /**
     * Help text.
     */

    private String helpContent = "";

    /**
     * All fisical values - for printing purposes
     */

    private ArrayList<FisVal> allFisVals = new ArrayList<>();

    /**
     * Calculator preferences, web and persistent ( desktop ) based for fisical values
     * ( FisVal array includes calculator input and output values )
     */

    private PreferencesFisVal preferences = new PreferencesFisVal();

    /**
     * Calculator node for persistent preferences
     */

    private Class node = LPG.class;

    /**
     * Calculator values used for web session storage
     */

    private HashMap<String, String> calculationValues = new HashMap<>();

    /**
     * Pipe table for choice of inner diameter of pipe for gas and liquid phase
     */

    private PFC_PipeTable pipeTable;

    /**
     * Pressure information for title border
     */

    private String pressure_level = "";

    /**
     * Title border for pressure, temperature and gas constant
     */

    TitledBorder titledBorder = BorderFactory.createTitledBorder("");


    /**
     *
     * Constructor of propane butane calculator panel. Method assigns values to all
     * panels used also in other calculators. Method adds every panel to container
     * and sets correct position.
     *
     */

    public LPG()  {
        JPanel paneButtons = new JPanel();
        JPanel paneCheckType = new JPanel();

        String[] sTemp;
        Unit[] uTemp;

        // set propane butane composition - 11 different compositions are available

        percentage = new JComboBox<String>();

        percentage.addItem("propane 0% - butane 100%");
        percentage.addItem("propane 10% - butane 90%");
        percentage.addItem("propane 20% - butane 80%");
        percentage.addItem("propane 30% - butane 70%");
        percentage.addItem("propane 40% - butane 60%");
        percentage.addItem("propane 50% - butane 50%");
        percentage.addItem("propane 60% - butane 40%");
        percentage.addItem("propane 70% - butane 30%");
        percentage.addItem("propane 80% - butane 20%");
        percentage.addItem("propane 90% - butane 10%");
        percentage.addItem("propane 100% - butane 0%");
        // This is the initial choice only. defaultValues selects index 5, and stored preferences
        // may select another.
        percentage.setSelectedIndex(3);

        //Set terms of calculation

        calcType.add(chkPower);
        calcType.add(chkFlow);
        sTemp = new String [10];
        uTemp = new Unit [20];

        // chkPower and chkFlow buttons have this object as action listener

        chkPower.addActionListener(this);
        chkFlow.addActionListener(this);

        /*
         * Initialize units for every physical variable of calculator props
         */

        sTemp[0] = "s";
        sTemp[1] = "m";
        sTemp[2] = "l";
        sTemp[3] = "xl";

        // Each unit group reuses sTemp with its own count. Entries beyond that count are left from
        // the previous group and are not cleared.
        uTemp = AllUnits.getFlowRate(sTemp, 4);
        fv[QL] = new FisVal("liquid volume flow rate", "<html>q <sub>liq</sub>", false, 1, 2, uTemp);
        fv[QN] = new FisVal("gas normal flow rate", "<html>q <sub>gas</sub>", false, 1, 2, uTemp);

        sTemp[0] = "s";
        sTemp[1] = "m";
        sTemp[2] = "l";
        sTemp[3] = "xl";

        uTemp = AllUnits.getVelocity(sTemp, 4);
        fv[VL] = new FisVal("liquid phase velocity", "<html>V <sub>liq</sub>", false, 1, 0, uTemp);
        fv[VG] = new FisVal("gas phase velocity", "<html>V <sub>gas</sub>", false, 1, 0, uTemp);

        sTemp[0] = "s";
        sTemp[1] = "m";
        sTemp[2] = "l";

        uTemp = AllUnits.getMassFlow(sTemp, 3);
        fv[GC] = new FisVal("weight flow rate", "<html>w", true, 1, 2, uTemp);

        sTemp[0] = "s";
        sTemp[1] = "m";
        sTemp[2] = "xs";

        uTemp = AllUnits.getHeatPower(sTemp, 3);
        fv[PW] = new FisVal("thermal power", "<html>P", false, 1, 1, uTemp);

        sTemp[0] = "xs";
        sTemp[1] = "s";
        sTemp[2] = "m";
        sTemp[3] = "l";
        sTemp[4] = "xl";

        uTemp = AllUnits.getPressure(sTemp, 5);
        fv[PC] = new FisVal("pressure", "<html>p", true, 1, 7, uTemp);
        fv[PC].setIsPressure(true);

        pressureSelector = new PFC_PressureSelector(this);

        sTemp[0] = "m";

        uTemp = AllUnits.getTemperature(sTemp, 1);
        fv[TC] = new FisVal("temperature", "<html>T", true, 1, 0, uTemp);
        fv[TC].isTemperature = true;

        sTemp[0] = "m";
        sTemp[1] = "l";

        uTemp = AllUnits.getSpecHeat(sTemp, 2);
        fv[RC] = new FisVal("gas constant", "<html>R", false, 1, 0, uTemp);

        sTemp[0] = "xs";
        sTemp[1] = "s";
        sTemp[2] = "m";

        uTemp = AllUnits.getDiameter(sTemp, 3);
        fv[DL] = new FisVal("diameter of liquid phase pipe", "<html>D <sub>liq</sub>", true, 1, 2, uTemp);
        fv[DG] = new FisVal("diameter of gas phase pipe", "<html>D <sub>gas</sub>", true, 1, 2, uTemp);

        // Set the table with physical values ( FisVal array )

        fisValTable = new PFC_ResultsTable(fv);

        //Set the calculation type choice

        paneCheckType.setLayout(new GridLayout(2, 1));
        paneCheckType.setBorder(BorderFactory.createTitledBorder("Calculate for"));
        paneCheckType.add(chkPower);
        paneCheckType.add(chkFlow);

        JPanel paneLPGComposition = new JPanel();

        paneLPGComposition.add(percentage);

        //Set center panel of the calculator

        tabbedPaneCenter = new JTabbedPane();

        for (int iTemp = 0; iTemp < 3; iTemp++) {
            fvc[iTemp] = new JPanel();
            rbg[iTemp] = new ButtonGroup();
            rb[iTemp][0] = new JRadioButton();
            rb[iTemp][1] = new JRadioButton();
            rb[iTemp][2] = new JRadioButton();

            // Action chandge listener are added to the radio button

            rb[iTemp][0].addChangeListener(this);
            rb[iTemp][1].addChangeListener(this);
            rb[iTemp][2].addChangeListener(this);
        }

        // Add panel for mass, normal flow rate or liquid volume flow rate input

        fvc[0].setLayout(new GridLayout(3, 1));

        rb[0][0] = new JRadioButton(fv[GC].getSymbol() + " - " + fv[GC].getName(), true);
        rb[0][1] = new JRadioButton(fv[QL].getSymbol() + " - " + fv[QL].getName(), false);
        rb[0][2] = new JRadioButton(fv[QN].getSymbol() + " - " + fv[QN].getName(), false);

        rbg[0].add(rb[0][0]);
        rbg[0].add(rb[0][1]);
        rbg[0].add(rb[0][2]);

        fvc[0].setBorder(BorderFactory.createTitledBorder("Select input variable"));

        fvc[0].add(rb[0][0]);
        fvc[0].add(rb[0][1]);
        fvc[0].add(rb[0][2]);

        // Add panel for gas velocity or diameter input

        fvc[1].setLayout(new GridLayout(2, 1));

        rb[1][0] = new JRadioButton(fv[VG].getSymbol() + " - " + fv[VG].getName(), false);
        rb[1][1] = new JRadioButton(fv[DG].getSymbol() + " - " + fv[DG].getName(), true);

        rbg[1].add(rb[1][0]);
        rbg[1].add(rb[1][1]);

        fvc[1].setBorder(BorderFactory.createTitledBorder("Select input variable"));

        fvc[1].add(rb[1][0]);
        fvc[1].add(rb[1][1]);

        // Add panel for liquid velocity or diameter input

        fvc[2].setLayout(new GridLayout(2, 1));

        rb[2][0] = new JRadioButton(fv[VL].getSymbol() + " - " + fv[VL].getName(), false);
        rb[2][1] = new JRadioButton(fv[DL].getSymbol() + " - " + fv[DL].getName(), true);

        rbg[2].add(rb[2][0]);
        rbg[2].add(rb[2][1]);

        fvc[2].setBorder(BorderFactory.createTitledBorder("Select input variable"));
        fvc[2].add(rb[2][0]);
        fvc[2].add(rb[2][1]);

        // Add listeners to array of radio buttons, the same listener for FLOW, GASVELOCITY, LIQUIDVELOCITY and GAS input is used

        for (int iTemp = 0; iTemp < 3; iTemp++) {
            // Only columns 0 and 1 exist in every group, so the third flow button gets its
            // listener separately below.
            rb[iTemp][0].addActionListener(this);
            rb[iTemp][1].addActionListener(this);
        }

        rb[FLOW][2].addActionListener(this);

        // add radio button panels to also other input panels with pressure input

        JPanel paneInputVal = new JPanel();

        paneInputVal.setLayout(new BoxLayout(paneInputVal, BoxLayout.Y_AXIS));

        paneInputVal.add(paneCheckType);

        paneInputVal.add(fvc[0]);
        paneInputVal.add(fvc[1]);
        paneInputVal.add(fvc[2]);
        paneInputVal.add(pressureSelector);

        // Set layout for input panel containing all panels with radio buttons

        JPanel paneInput = new JPanel();
        paneInput.setLayout(new BorderLayout());

        paneInput.add(BorderLayout.NORTH, paneInputVal);

        paneInput.setPreferredSize(new Dimension(360, 400));

        //Set the calculator output panel

        JRootPane paneCalculator = new JRootPane();

        JPanel paneUp = new JPanel();
        JPanel paneDown = new JPanel();
        JPanel paneFlow = new JPanel();
        JPanel paneVelocity = new JPanel();
        JPanel paneLPGPropety = new JPanel();
        JPanel paneCalcProperty = new JPanel();

        paneButtons.setLayout(new FlowLayout());
        // Set flow panel

        paneFlow.setLayout(new GridLayout(6, 1));
        paneFlow.setBorder(BorderFactory.createTitledBorder("Flow & power"));

        paneFlow.add(fv[GC].getInputer());
        paneFlow.add(fv[QL].getInputer());
        paneFlow.add(fv[QN].getInputer());
        paneFlow.add(fv[PW].getInputer());

        //Set velocity panel

        paneVelocity.setLayout(new GridLayout(6, 1));
        paneVelocity.setBorder(BorderFactory.createTitledBorder("Velocity & diameter"));

        paneVelocity.add(fv[VG].getInputer());
        paneVelocity.add(fv[DG].getInputer());
        paneVelocity.add(fv[VL].getInputer());
        paneVelocity.add(fv[DL].getInputer());

        //Set LPG properties panel

        paneLPGPropety.setLayout(new GridLayout(6, 1));
        // The titledBorder field supplies the title that updateTitledBorder rewrites with the
        // pressure level.
        paneLPGPropety.setBorder(BorderFactory.createTitledBorder(titledBorder));

        paneLPGPropety.add(fv[PC].getInputer());
        paneLPGPropety.add(fv[TC].getInputer());
        paneLPGPropety.add(fv[RC].getInputer());

        //Set calculator properties panel

        paneCalcProperty.setLayout(new GridLayout(6, 1));
        paneCalcProperty.setBorder(BorderFactory.createTitledBorder("Calculation properties"));

        paneCalcProperty.add(paneLPGComposition);

        // Set layot of calculator panel

        paneUp.setLayout(new GridLayout(1, 2));
        paneUp.add(paneFlow);
        paneUp.add(paneVelocity);

        paneDown.setLayout(new GridLayout(1, 2));
        paneDown.add(paneLPGPropety);
        paneDown.add(paneCalcProperty);

        paneCalculator.getContentPane().setLayout(new GridLayout(2, 1));
        paneCalculator.getContentPane().add(paneUp);
        paneCalculator.getContentPane().add(paneDown);

        JPanel paneReport = new JPanel();
        scrollPane = new JScrollPane(rep, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

        paneReport.setLayout(new BorderLayout());
        paneReport.add(BorderLayout.CENTER, scrollPane);

        installCopyPopup(rep);

        paneReport.add(ReportHistorySupport.install(rep), BorderLayout.NORTH);

        JPanel paneHelp = new JPanel();

        helpText.setEditable(false);
        helpText.setBackground(new Color(175, 209, 255));

        // Set scroll bar

        scrollPaneHelp = new JScrollPane(helpText, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        paneHelp.setLayout(new BorderLayout());
        paneHelp.add(BorderLayout.CENTER, scrollPaneHelp);

        JPanel calcAndInputPanel = new JPanel(new BorderLayout());

        JScrollPane scrollPaneCalculator = new JScrollPane(paneCalculator, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // The input column scrolls vertically only; horizontal overflow is not scrollable.
        JScrollPane scrollPaneInput = new JScrollPane(paneInput, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        scrollPaneCalculator.setBorder(null);
        scrollPaneInput.setBorder(null);

        scrollPaneCalculator.getVerticalScrollBar().setUnitIncrement(16);
        scrollPaneCalculator.getHorizontalScrollBar().setUnitIncrement(16);
        scrollPaneInput.getVerticalScrollBar().setUnitIncrement(16);
        scrollPaneInput.getHorizontalScrollBar().setUnitIncrement(16);

        calcAndInputPanel.add(scrollPaneCalculator, BorderLayout.CENTER);
        calcAndInputPanel.add(scrollPaneInput, BorderLayout.EAST);
        calcAndInputPanel.setMaximumSize(new Dimension(UiStyle.getCalculatorWorkspaceMaxWidth(), UiStyle.getCalculatorWorkspaceMaxHeight()));
        calcAndInputPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        calcAndInputPanel.setAlignmentY(Component.TOP_ALIGNMENT);

        JPanel workspaceWrapper = new JPanel();
        workspaceWrapper.setLayout(new BoxLayout(workspaceWrapper, BoxLayout.X_AXIS));
        workspaceWrapper.add(calcAndInputPanel);

        IconCreator iconCreator = new IconCreator();
        tabbedPaneCenter = new JTabbedPane();
        tabbedPaneCenter.addTab("Calculator", iconCreator.createFlatImageIcon("calculator.svg"), workspaceWrapper);
        tabbedPaneCenter.addTab("Pipe", iconCreator.createFlatImageIcon("pipe.svg"), getPipeTable());
        tabbedPaneCenter.addTab("Report", iconCreator.createFlatImageIcon("report.svg"), paneReport);
        tabbedPaneCenter.addTab("Help", iconCreator.createFlatImageIcon("help.svg"), paneHelp);
        tabbedPaneCenter.setPreferredSize(new Dimension(600, 400));

        tabbedPaneCenter.addChangeListener(this);

        JPanel paneTitle = new JPanel();
        JLabel titleLabel = new JLabel("LPG calculator");
        titleLabel.setFont(customFont);

        paneTitle.add(titleLabel);
        FlowLayout titleLayout = new FlowLayout();
        titleLayout.setAlignment(FlowLayout.LEFT);
        paneTitle.setLayout(titleLayout);

        setLayout(new BorderLayout());
        add(BorderLayout.NORTH, paneTitle);
        add(BorderLayout.CENTER, tabbedPaneCenter);

        // A NumberFormatException raised while initializing is passed to handlePreferencesRecovery
        // with this calculator's preference node.
        try {
            // Inicjalizuj calculator propany i butanu.

            initializeCalculator();
        } catch (NumberFormatException ex) {
            handlePreferencesRecovery(ex, node);
        }

        // Get help text from html file.

        try {
            // The help HTML is read once here and shown when the Help tab opens. Lines are
            // concatenated without separators.
            URL fileURL = LPG.class.getResource("LPGHelp.htm");
            try (BufferedReader br = new BufferedReader(new InputStreamReader(fileURL.openStream()))) {
                String sTemp1;

                while ((sTemp1 = br.readLine()) != null)
                    helpContent = helpContent + sTemp1 + "\n";
            }

        } catch (FileNotFoundException e) {
            System.out.println("ERROR 1 " + e.toString());
        } catch (IOException e) {
            System.out.println("ERROR 2 " + e.toString());
        }
    }

    /**
     * Converts SI units to other available defined units.
     *
     * @param system Measurement system.
     */

    @Override
    public void convertUnits(String system) {
        // Every value, input and output alike, switches to the default unit of the chosen system.
        for (FisVal fisVal : fv)
            fisVal.setDefaultUnit(system);
    }

    /**
     * Returns table with physical values and units used by calculator
     */

    @Override
    public PFC_ResultsTable getTable() {
        return fisValTable;
    }

    /**
     * Start calculation, save preferences and display results, if possible
     */

    @Override
    public void startCalculation(boolean isTracked) {
        // Calculation, report and saved preferences happen only after input passes both checks.
        // The report is built after calculate so it shows the derived values. A tracked run is
        // marked even when the input is rejected.
        if (testInput()) {

            calculate();
            getReport();
            savePreferences();

        }

        if (isTracked)
            markCalculation();

    }


    /**
     * Set not possible inputs and calculated value for power calculation
     */

    private void setForPower() {
        // Power mode: PW becomes an output, and the flow radio buttons decide which single flow
        // value is the input.
        bPower = true;
        fv[PW].setIsToInput(false);

        rb[FLOW][0].setEnabled(true);
        rb[FLOW][1].setEnabled(true);
        rb[FLOW][2].setEnabled(true);

        // Input flags are copied from the radio buttons, which also restores the choice made
        // before a switch to flow mode.
        fv[GC].setIsToInput(rb[FLOW][0].isSelected());
        fv[QL].setIsToInput(rb[FLOW][1].isSelected());
        fv[QN].setIsToInput(rb[FLOW][2].isSelected());

        chkPower.setSelected(true);
    }

    /**
     * Set not possible inputs and inputed values for flow calculation
     */

    private void setForFlow() {
        // Flow mode: PW is the only input on the flow side. All three flow values become outputs
        // and their radio buttons are disabled.
        bPower = false;
        fv[PW].setIsToInput(true);

        fv[GC].setIsToInput(false);
        fv[QL].setIsToInput(false);
        fv[QN].setIsToInput(false);

        rb[FLOW][0].setEnabled(false);
        rb[FLOW][1].setEnabled(false);
        rb[FLOW][2].setEnabled(false);

        chkFlow.setSelected(true);
    }

    /**
     * Method actionPerformed gets object which is addction event listener and if the
     * object is right radio button, the input physical value
     * is set, or type of calculation is set to flow, or to heat flow
     *
     * @param e Action event.
     */

    @Override
    public void actionPerformed(ActionEvent e) {
        Object obj = e.getSource();
        // Within each group, exactly one value becomes input and its partners become outputs.
        if (obj == chkPower) {
            setForPower();
        } else if (obj == chkFlow) {
            setForFlow();
        } else if (obj == rb[FLOW][0]) {
            fv[GC].setIsToInput(true);
            fv[QL].setIsToInput(false);
            fv[QN].setIsToInput(false);
        } else if (obj == rb[FLOW][1]) {
            fv[GC].setIsToInput(false);
            fv[QL].setIsToInput(true);
            fv[QN].setIsToInput(false);
        } else if (obj == rb[FLOW][2]) {
            fv[GC].setIsToInput(false);
            fv[QL].setIsToInput(false);
            fv[QN].setIsToInput(true);
        } else if (obj == rb[GASVELOCITY][0]) {
            fv[VG].setIsToInput(true);
            fv[DG].setIsToInput(false);
        } else if (obj == rb[GASVELOCITY][1]) {
            fv[VG].setIsToInput(false);
            fv[DG].setIsToInput(true);
        } else if (obj == rb[LIQUIDVELOCITY][0]) {
            fv[VL].setIsToInput(true);
            fv[DL].setIsToInput(false);
        } else if (obj == rb[LIQUIDVELOCITY][1]) {
            fv[VL].setIsToInput(false);
            fv[DL].setIsToInput(true);
        }

    }

    /**
     * Set mixture rates and gas constant with selected propane butane composition
     */

    private void setFluidProperties() {
        // The combo index gives the propane fraction in steps of ten percent: index 3 gives 0.3
        // propane and 0.7 butane. The order of the combo items must stay in step with this
        // arithmetic.
        int iTemp = percentage.getSelectedIndex();
        float propanePercent = iTemp * 10.0f / 100.0f;
        float butanePercent = 1.0f - propanePercent;

        int[] composition = new int[] {1, 0 };

        // The new Mixture object is not kept. Only the static Mixture calls below are used
        // afterwards.
        new Mixture(2, composition);

        float[] volumeRates = new float[] { propanePercent, butanePercent };

        // Volume rates are given propane first, butane second. Mass rates are derived after them,
        // and both are set before the gas constant is read.
        Mixture.setVolumeRates(volumeRates);

        Mixture.setMassRates();

        // RC always shows the gas constant of the chosen composition. Any value entered or loaded
        // for it is overwritten here.
        fv[RC].setValueFromSI(String.valueOf(Mixture.gasConstant()));
    }

    /**
     * Method calculate is calculates density at working conditions,
     * volume flow rates (for liquid, at standard and working conditions),
     * velocity for gas and liquid phase and/or diameter for gas and liquid phase.
     */

    private void calculate() {
        // Fluid properties are set first so that the densities, heat value and gas constant below
        // all belong to the composition currently selected.
        setFluidProperties();

        // Reference density at 101325 Pa and 273 K. Normal flow QN is converted to and from mass
        // flow with this density.
        float roNormal = (float) (Mixture.gasDensity(101325.0, 273.0));


        // Working density uses the entered pressure and temperature in SI units. The gas pipe is
        // sized with it.
        float ro = (float) (Mixture.gasDensity(fv[PC].getSIValue(), fv[TC].getSIValue()));

        float Qnor = 0.0f;
        float Qgas = 0.0f;
        float Qliq = 0.0f;
        float G = 0.0f;
        float Vgas = 0.0f;
        float Vliq = 0.0f;
        float d = 0.0f;
        float P = 0.0f;
        float Hd = 0.0f;
        float roLiquid = 0.0f;

        roLiquid = (float) (Mixture.liquidDensity());

        Hd = (float) (Mixture.lowerHeatPower());

        // For power calculation
        if (bPower) {
            //Get input values
            if (fv[QN].isToInput()) {
                // Normal flow is the input. Mass flow follows from the normal density, then liquid
                // volume flow from the liquid density.
                Qnor = fv[QN].getSIValue();

                // form mass flow and power
                G = MassFlow.massFromVolume(Qnor, roNormal);

                // form normal to working mass flow
                Qliq = Flow.volumeFlowFromMassFlow(G, roLiquid);
                fv[GC].setValueFromSI(String.valueOf(G));
                fv[QL].setValueFromSI(String.valueOf(Qliq));

            } else if (fv[GC].isToInput()) {
                // Mass flow is the input. Both volume flows are derived from it, each with its own
                // density.
                G = fv[GC].getSIValue();

                // calculate volume flow for normal and working conditions
                Qnor = Flow.volumeFlowFromMassFlow(G, roNormal);

                Qliq = Flow.volumeFlowFromMassFlow(G, roLiquid);

                fv[QN].setValueFromSI(String.valueOf(Qnor));
                fv[QL].setValueFromSI(String.valueOf(Qliq));

            } else {
                // Any state other than QN or GC input is treated as liquid volume flow input.
                Qliq = fv[QL].getSIValue();

                //calculate mass flow and normal volume flow

                G = MassFlow.massFromVolume(Qliq, roLiquid);

                Qnor = Flow.volumeFlowFromMassFlow(G, roNormal);

                fv[GC].setValueFromSI(String.valueOf(G));

                fv[QN].setValueFromSI(String.valueOf(Qnor));
            }

            // calculate power

            P = ThermalPower.heatFlow(G, Hd);
            // P is always written back in power mode, so PW is an output there.
            fv[PW].setValueFromSI(String.valueOf(P));

        } else {

            // opposite calculation - form power to mass and volume flow

            P = fv[PW].getSIValue();

            // Flow mode reverses the chain: mass flow comes from power and the lower heat value,
            // then both volume flows come from the mass flow.
            G = MassFlow.massFlowFromEnthalpy(P, Hd);

            Qliq = Flow.volumeFlowFromMassFlow(G, roLiquid);

            Qnor = Flow.volumeFlowFromMassFlow(G, roNormal);

            fv[GC].setValueFromSI(String.valueOf(G));
            fv[QL].setValueFromSI(String.valueOf(Qliq));
            fv[QN].setValueFromSI(String.valueOf(Qnor));
        }

        // volume flow at working conditions for liquid and gas phase calculation
        Qgas = Flow.flowAtDensity(Qnor, roNormal, ro);

        // assign values for gas and liquid phase flow rate and velocity

        if (fv[DG].isToInput()) {
            // Qgas is the normal flow converted to working density, so velocity and diameter refer
            // to working conditions. With D gas as input the velocity is derived; otherwise the
            // entered velocity gives the diameter.
            d = fv[DG].getSIValue();
            Vgas = Velocity.velocityFromDiameter(Qgas, d);
            fv[VG].setValueFromSI(String.valueOf(Vgas));
        } else {
            Vgas = fv[VG].getSIValue();
            d = Diameter.diameterFromFlowVelocity(Qgas, Vgas);
            fv[DG].setValueFromSI(String.valueOf(d));
        }

        // The liquid phase uses Qliq and its own pair of inputs. d is reused and from here holds
        // the liquid diameter.
        if (fv[DL].isToInput()) {
            d = fv[DL].getSIValue();
            Vliq = Velocity.velocityFromDiameter(Qliq, d);
            fv[VL].setValueFromSI(String.valueOf(Vliq));
        } else {
            Vliq = fv[VL].getSIValue();
            d = Diameter.diameterFromFlowVelocity(Qliq, Vliq);
            fv[DL].setValueFromSI(String.valueOf(d));
        }
    }

    /**
     * Method test input values of selected fisical values and shows warning
     * message if the input is illegal.
     *
     * @return <code>true</code> if calculation can be made, otherwise <code>false</code>.
     */

    private boolean testInput() {
        boolean b = true;

        int i = 0;

        // The loop stops one short of TOTALNUMBEROFVALUES, so RC, the last index and never an
        // input, is not tested.
        for (i = 0; i < TOTALNUMBEROFVALUES - 1; i++) {
            if (fv[i].isToInput()) {
                // Only the first invalid number is reported. The break leaves the remaining fields
                // unchecked and their highlight unchanged.
                b = fv[i].test(fv[i].getStringValue());

                if (!b) {
                    fv[i].getInputer().setOpaque(true);
                    fv[i].getInputer().setBackground(Color.red);
                    fv[i].getInputer().repaint();

                    JOptionPane.showMessageDialog(getParent(), "<html>Value for " + fv[i].getSymbol() + " is not a valid number</html>", "Wrong number input",
                            JOptionPane.WARNING_MESSAGE, IconService.info);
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

        // The positive-value pass runs only when every input parsed, so getValue is never read
        // from a field that failed the number test.
        if (b) {
            // test non zero values
            for (i = 0; i < TOTALNUMBEROFVALUES - 1; i++) {
                if (fv[i].isToInput()) {
                    // Zero counts as illegal, not only negative values; the temperature is tested
                    // in kelvin. Checking stops at the first such field, and only that field is
                    // reported.
                    if ((i == TC ? fv[i].getSIValue() : fv[i].getValue()) <= 0.0) {
                        fv[i].getInputer().setOpaque(true);
                        fv[i].getInputer().setBackground(Color.red);
                        fv[i].getInputer().repaint();

                        // Show the message about illegal value
                        showErrorWin(fv[i]);

                        b = false;
                        return b;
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
     * Display an error window
     *
     * @param fv fisVal with illegal value.
     */

    public void showErrorWin(FisVal fv) {
        JOptionPane.showMessageDialog(getParent(), "<html>LPG: Value for " + fv.getSymbol() + " must be greater then 0</html>", "Value less than zero",
                JOptionPane.WARNING_MESSAGE, IconService.info);
    }

    /**
     * Display an error window
     *
     * @param fv1 first fisVal with illegal value
     * @param fv2 second fisVal with illegal value
     * @param errorMessage message to display
     */

    public void showErrorWin(FisVal fv1, FisVal fv2, String errorMessage) {
        // Only errorMessage is shown; the two values are not used.
        JOptionPane.showMessageDialog(getParent(), errorMessage, "Input error!", JOptionPane.WARNING_MESSAGE, IconService.info);
    }

    /**
     * Method saves calculator preferences for desktop app
     */

    private void savePreferences() {
        // The mode, composition index and pressure level are stored beside the values so that
        // loadPreferences can restore the same setup.
        preferences.savePreferences(TOTALNUMBEROFVALUES, fv, node);
        preferences.saveCalculationValue("power", bPower, node);
        preferences.saveCalculationValue("percentage", percentage.getSelectedIndex(), node);
        preferences.saveCalculationValue("pressureLevel", fv[PC].getPressureLevel(), node);
    }

    /**
     * Method loads calculator preferences
     */

    @Override
    protected void loadPreferences() {
        // Defaults are applied first so that any key missing from storage keeps its default.
        defaultValues();

        // The stored pressure level falls back to the current level and is shown in the border
        // before the values are loaded.
        int pressureLevel = preferences.loadCalculationValue("pressureLevel", fv[PC].getPressureLevel(), node);
        fv[PC].setPressureLevel(pressureLevel);
        updateTitledBorder(pressureLevel);

        preferences.loadPreferences(TOTALNUMBEROFVALUES, fv, node);

        bPower = preferences.loadCalculationValue("power", bPower, node);
        int percentageIndex = preferences.loadCalculationValue("percentage", percentage.getSelectedIndex(), node);
        // A stored index outside the combo range is ignored, and the default composition stays.
        if (percentageIndex >= 0 && percentageIndex < percentage.getItemCount())
            percentage.setSelectedIndex(percentageIndex);

        // Radio buttons, mode and pressure selector are brought in line with the loaded flags and
        // values.
        setCalculationInput();

    }

    @Override
    public HashMap<String, String> getCalculationValues() {
        if (calculationValues != null)
            calculationValues.clear();

        // Keys must match those read in setCalculationValues. This map uses pressure_level, while
        // stored preferences use pressureLevel.
        calculationValues.put("power", String.valueOf(bPower));

        calculationValues.put("percentage", String.valueOf(percentage.getSelectedIndex()));

        calculationValues.put("pressure_level", String.valueOf(fv[PC].getPressureLevel()));
        return calculationValues;
    }

    @Override
    public void setCalculationValues(HashMap<String, String> calculationValues) {
        // A missing power entry yields false, which means flow mode. Integer.parseInt and
        // Integer.valueOf throw NumberFormatException for a missing or non-numeric entry.
        // setSelectedIndex throws IllegalArgumentException for an index outside 0 to 10.
        bPower = Boolean.valueOf(calculationValues.get("power"));

        percentage.setSelectedIndex(Integer.parseInt(calculationValues.get("percentage")));
        fv[PC].setPressureLevel(Integer.valueOf(calculationValues.get("pressure_level")));

        setCalculationInput();

    }


    /**
     * Set the inputs of calculations
     */

    private void setCalculationInput() {
        // Radio buttons follow the input flags here, the reverse of actionPerformed. setSelected
        // fires no action event, so the flags are not changed back.
        rb[FLOW][0].setSelected(fv[GC].isToInput());
        rb[FLOW][1].setSelected(fv[QL].isToInput());
        rb[FLOW][2].setSelected(fv[QN].isToInput());

        rb[GASVELOCITY][0].setSelected(fv[VG].isToInput());
        rb[GASVELOCITY][1].setSelected(fv[DG].isToInput());

        rb[LIQUIDVELOCITY][0].setSelected(fv[VL].isToInput());
        rb[LIQUIDVELOCITY][1].setSelected(fv[DL].isToInput());

        // Set gas constant for the selected composition

        setFluidProperties();

        // The mode is applied after the radio buttons so that setForPower copies the restored flow
        // choice into the flags.
        if (bPower) {
            setForPower();
        } else {
            setForFlow();
        }

        pressureSelector.setLevel(fv[PC].getPressureLevel());
    }

    /**
     * Method sets default values of calculator properties.
     */
    private void defaultValues() {

        // Both arrays are indexed by the value constants and hold an entry for each of the eleven
        // values.
        Float[] fvDefault = new Float[TOTALNUMBEROFVALUES];
        Integer[] unitsDefault = new Integer[TOTALNUMBEROFVALUES];

        fvDefault[QL] = 10.0f;
        fvDefault[VL] = 2.0f;
        fvDefault[QN] = 2500.0f;
        fvDefault[VG] = 8.0f;
        fvDefault[GC] = 60.0f;
        fvDefault[DG] = 25.0f;
        fvDefault[DL] = 8.0f;
        fvDefault[PW] = 25.0f;
        fvDefault[PC] = 1.113f;
        fvDefault[TC] = 288.0f;
        fvDefault[RC] = 415.0f;


        unitsDefault[QL] = 2;
        unitsDefault[VL] = 0;
        unitsDefault[QN] = 2;
        unitsDefault[VG] = 0;
        unitsDefault[GC] = 2;
        unitsDefault[DG] = 1;
        unitsDefault[DL] = 1;
        unitsDefault[PW] = 0;
        unitsDefault[PC] = 0;
        unitsDefault[TC] = 0;
        unitsDefault[RC] = 0;

        // Level 0 is shown as absolute pressure by updateTitledBorder.
        fv[PC].setPressureLevel(0);

        bPower = true;
        // Index 5 is the propane 50% - butane 50% mixture.
        percentage.setSelectedIndex(5);

        preferences.setDefaultValues(TOTALNUMBEROFVALUES, fv, fvDefault, unitsDefault);

    }

    /**
     * Field initialization
     */

    @Override
    protected void startValues() {
    }

    /**
     * This method creates and returns calculation report, HTML part only for web
     */

    @Override
    public String getReport() {

        int count = 0;

        // Set for report only physical variables which are used in the calculator

        for (int i = 0; i < TOTALNUMBEROFVALUES; i++) {
            // Values showing "n/a" are left out, and the rest are packed to the front of
            // fvForReport. Entries past count may still hold references from an earlier report, so
            // count must always travel with the array.
            if (!fv[i].getStringValue().equals("n/a")) {
                fvForReport[count] = fv[i];
                count++;

            }
        }

        String header = "LPG Calculator<br>"+"CALCULATION REPORT";
        String footer = "Thank you for using this software <br>http://www.calculator-site.example";
        String s = Report.createCombinedReport(fvForReport, count, header, footer);

        rep.setContentType("text/html; charset=UTF-8");
        rep.setText(s);
        rep.setCaretPosition(0); // for visibility
        // The editor keeps the HTML. The caller gets the same text with <br> turned into line
        // breaks.
        return s.replace("<br>", "\n");

    }

    /**
     * This method returns calculation report, text part only for web
     */

    @Override
    public String getEmailReport() {

        int count = 0;

        // Set for report only physical variables which are used in the calculator

        for (int i = 0; i < TOTALNUMBEROFVALUES; i++) {
            // Same filtering as getReport; only the first count entries are valid.
            if (!fv[i].getStringValue().equals("n/a")) {
                fvForReport[count] = fv[i];
                count++;

            }
        }

        String header = "LPG calculator";
        String s = Report.emailReport(header, fvForReport, count);

        return s;

    }

    /**
     * Sets margins around the display (top, left, bottom, right).
     */

    @Override
    public Insets getInsets() {
        return new Insets(5, 5, 5, 5);
    }

    /**
     * Updates pipe table listener, report or help text when a tab is selected
     */

    @Override
    public void stateChanged(ChangeEvent e) {

        final int CALCULATOR = 0;
        final int PIPE = 1;
        final int REPORT = 2;
        final int HELP = 3;

        // Case numbers follow the order of the addTab calls in the constructor; changing the tab
        // order needs these constants changed too. The pipe table reports diameter choices only
        // while this listener is registered. It is registered at creation and when the Pipe tab
        // opens, and removed on the Calculator tab. The report is rebuilt each time its tab opens.
        switch (tabbedPaneCenter.getSelectedIndex()) {
            case CALCULATOR -> pipeTable.removeListener(this);
            case PIPE -> pipeTable.addListener(this);
            case REPORT -> getReport();
            case HELP -> {
                helpText.setContentType("text/html");
                helpText.setText(helpContent);
                helpText.setCaretPosition(0);
            }
        }
    }

    /**
     * Returns url address for calculator theory page.
     *
     */

    @Override
    public String getTheoryPage() {
        return "https://www.calculator-site.example/pipe-valve-fitting-flow/density-viscosity-specific-volume.xhtml#mixture";
    }

    /**
     * Returns calculator name
     */

    @Override
    public String getCalculatorName() {
        return "LPG";
    }

    /**
     * Fils the array of all fisical values in order to print all it was input and output values of the calculator
     */

    @Override
    protected void setAllFisVals() {

        // Cleared first so that repeated calls do not add the values twice.
        allFisVals.clear();
        allFisVals.addAll(Arrays.asList(fv));
    }

    /**
     * Returns all fisical values - for report printing
     *
     * @return fisical values
     */

    @Override
    public ArrayList<FisVal> getAllFisVals() {
        return allFisVals;
    }

    /**
     * Adds key stroke for printing
     */

    @Override
    public int getKeyStroke() {
        return KeyEvent.VK_L;
    }


    /**
     * Sends calculation results to printer
     */

    @Override
    public void printResults() {
        PrintController.printResults(rep, getCalculatorName());
    }


    //Pressure selector
    @Override
    public void notifyObserver(int level) {
        // The pressure level is stored on PC and shown in the border title; nothing is
        // recalculated here.
        fv[PC].setPressureLevel(level);
        updateTitledBorder(level);
    }

    private void updateTitledBorder(int level) {

        // Levels other than 0 and 1 leave the previous label in place.
        switch(level) {
            case 0:
                pressure_level = "Absolute";
                break;
            case 1:
                pressure_level = "Gauge";
                break;
        }

        setTitledBorder();
    }

    private void setTitledBorder() {

        titledBorder.setTitle(pressure_level + " pressure, temperature and gas constant");
        repaint();
    }

    //Pipe table - start

    private JPanel getPipeTable() {

        pipeTable = new PFC_PipeTable();
        pipeTable.addListener(this);

        return pipeTable;
    }

    @Override
    public void pipeDiameterChanged(Pipe pipe) {

        // Options map to dialog results by position: gas is YES_OPTION and liquid is NO_OPTION.
        // Cancel or closing the dialog changes nothing.
        Object[] options = {"<html>Gas phase D <sub>gas</sub></html>", "<html>Liquid phase D <sub>liq</sub></html>", "Cancel"};

        int n = JOptionPane.showOptionDialog(
                this,
                "This pipe is for gas or liquid phase?",
                "Pipe selection",
                JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null,
                options,
                options[0]); //default button title

        if(n == JOptionPane.YES_OPTION) {
            fv[DG].setValueFromSI(String.valueOf(pipe.getID()), 4);

            // setSelected fires no action event, so the input flags are set explicitly below
            // instead of through actionPerformed.
            rb[GASVELOCITY][1].setSelected(true);
            fv[VG].setIsToInput(false);
            fv[DG].setIsToInput(true);
        } else

        if(n == JOptionPane.NO_OPTION) {
            fv[DL].setValueFromSI(String.valueOf(pipe.getID()), 4);

            rb[LIQUIDVELOCITY][1].setSelected(true);
            fv[VL].setIsToInput(false);
            fv[DL].setIsToInput(true);
        }
    }

    //Pipe table - stop

}
