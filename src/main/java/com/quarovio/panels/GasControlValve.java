/*
 * Builds a Swing calculator panel for gas control valves that, in one of three modes, derives the
 * flow coefficient, the pressure drop or the flow rate from the other quantities, and also derives
 * density or temperature from the ideal gas relation and velocity or diameter from the flow.
 * Fourteen FisVal entries in the fv array, indexed by the QC to KA constants, hold every quantity.
 * The radio buttons and the three mode buttons only toggle which entries are inputs, and calculate
 * reads and writes those same entries. startCalculation runs testInput, then calculate, then
 * getReport, which renders into the Report tab, then savePreferences. Saved state comes back
 * through loadPreferences or setCalculationValues, which set the pressure level and input flags
 * before re-running the mode routine, because that routine copies the radio selections back into
 * the flags.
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
import com.quarovio.streamCalculations.Diameter;
import com.quarovio.streamCalculations.Flow;
import com.quarovio.streamCalculations.FlowCoefficient;
import com.quarovio.streamCalculations.MassFlow;
import com.quarovio.streamCalculations.Pressure;
import com.quarovio.streamCalculations.PressureDrop;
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
 * Acts as the listener for its own buttons and tabs, as the observer of the fluid table and the
 * pressure selector, and as the pipe table's diameter listener, so every callback lands in one of
 * the methods below.
 */
public final class GasControlValve extends CalculatorPanel implements ActionListener, ChangeListener,
        CalculatorPanelObserver, PressureSelectorObserver,
        PipeDiameterListener {

    private static final long serialVersionUID = 1L;
    /**
     * Report pane shown in the Report tab; getReport writes HTML into it and printResults prints
     * whatever it last held.
     */
    JEditorPane rep = new JEditorPane();
    /**
     * Read-only help pane; its text is set from helpContent each time the Help tab is selected.
     */
    JEditorPane helpText = new JEditorPane();
    // constants used for indexing
    private static final int QC = 0;
    private static final int GC = 1;
    private static final int VU = 2;
    private static final int DC = 3;
    private static final int CG = 4;
    private static final int KG = 5;
    private static final int PU = 6;
    private static final int PD = 7;
    private static final int DP = 8;
    private static final int TC = 9;
    private static final int RO = 10;
    private static final int RC = 11;
    private static final int KC = 12;
    private static final int KA = 13;
    /**
     * Equals the number of index constants above (0 to 13), and sizes fv, fvForReport, the default
     * arrays and every loop over the values.
     */
    private static final int TOTALNUMBEROFVALUES = 14;

    /**
     * Row indexes into rb, rbg and fvc, not into fv; the code also uses QC as the flow row because
     * QC and FLOW are both 0.
     */
    private static final int FLOW = 0;
    private static final int PRESSURE = 1;
    private static final int COEFF = 2;
    private static final int DENSITY = 3;
    /**
     * Single store of every quantity; constructor, calculate, testInput, reports and preferences
     * all address it through the index constants.
     */
    private FisVal[] fv = new FisVal[TOTALNUMBEROFVALUES];
    /**
     * Scratch array that getReport and getEmailReport refill from the front with the entries whose
     * text is not "n/a".
     */
    private FisVal[] fvForReport = new FisVal[TOTALNUMBEROFVALUES];
    /**
     * Five radio-row panels; the constructor lays out and adds only rows 0 to 3 to the input
     * column.
     */
    private JPanel[] fvc = new JPanel[5];
    public PFC_ResultsTable fisValTable;
    private PFC_PressureSelector pressureSelector;
    private ButtonGroup calculationType = new ButtonGroup();
    private JRadioButton chkCoeff = new JRadioButton("<html>Flow coefficient</html>", true);
    private JRadioButton chkFlow = new JRadioButton("<html>Flow rate</html>", false);
    private JRadioButton chkPress = new JRadioButton("<html>Pressure drop</html>", false);
    /**
     * Each row of rb pairs two buttons in the matching ButtonGroup, so exactly one of slot 0 or
     * slot 1 can be selected at a time.
     */
    private ButtonGroup[] rbg = new ButtonGroup[5];
    private JRadioButton[][] rb = new JRadioButton[5][2];
    private JPanel paneCheckType = new JPanel();
    private JTabbedPane tabbedPaneCenter;
    JScrollPane scrollPane;
    JScrollPane scrollPaneHelp;
    private String helpContent = "";

    private ArrayList<FisVal> allFisVals = new ArrayList<>();

    private PreferencesFisVal preferences = new PreferencesFisVal();

    /**
     * Class object used as the key for every preferences save and load call and for the recovery
     * handler.
     */
    @SuppressWarnings("rawtypes")
    private Class node = GasControlValve.class;

    /**
     * The same map instance is cleared, refilled and returned by getCalculationValues on each
     * call.
     */
    private HashMap<String, String> calculationValues = new HashMap<>();

    private PFC_FluidTable fluidTable;

    private PFC_PipeTable pipeTable;

    /**
     * Holds "Absolute" or "Gauge" once updateTitledBorder has run; it starts empty.
     */
    private String pressure_level = "";

    /**
     * Built while pressure_level is still empty, then retitled in place by setTitledBorder; the
     * pressure panel keeps this same border object, so retitling shows there.
     */
    TitledBorder titledBorder = BorderFactory.createTitledBorder(pressure_level + " pressures");

    /**
     * Everything is wired here in a fixed order: all fv entries exist before the results table and
     * the radio labels read their symbols and names, and only then are stored values loaded
     * through initializeCalculator.
     */
    public GasControlValve() {
        calculationType.add(chkCoeff);
        calculationType.add(chkFlow);
        calculationType.add(chkPress);
        chkCoeff.addActionListener(this);
        chkPress.addActionListener(this);
        chkFlow.addActionListener(this);
        // array of unit size keys
        String[] sTemp = new String[7];

        // array of units for the current value
        Unit[] uTemp = new Unit[20];
        // Only the leading slots of sTemp are refilled before each unit lookup, so later slots
        // keep keys from earlier steps; the count passed with the array always matches the number
        // just refilled.
        sTemp[0] = "s";
        sTemp[1] = "m";
        sTemp[2] = "l";
        sTemp[3] = "xl";

        // The count 4 matches the four keys filled just above.
        uTemp = AllUnits.getFlowRate(sTemp, 4);
        fv[QC] = new FisVal("volume flow rate", "<html>q", true, 1, 2, uTemp);

        // CG, KG, KC and KA get no unit list; calculate reads them with getValue rather than
        // getSIValue.
        fv[CG] = new FisVal("flow coefficient - imperial", "<html>C<sub>g</sub>", false, 2, 0);

        fv[KG] = new FisVal("flow coefficient - metric", "<html>K<sub>g</sub>", false, 2, 0);

        fv[KC] = new FisVal("valve factor", "<html>K<sub>1</sub>", true, 2, 0);

        fv[KA] = new FisVal("spec. heat ratio", "<html>\u03ba", true, 2, 0);

        sTemp[0] = "xxs";
        sTemp[1] = "xs";
        sTemp[2] = "s";
        sTemp[3] = "m";
        sTemp[4] = "l";

        uTemp = AllUnits.getMassFlow(sTemp, 5);
        fv[GC] = new FisVal("weight flow rate", "<html>w", false, 1, 0, uTemp);

        sTemp[0] = "xs";
        sTemp[1] = "s";
        sTemp[2] = "m";

        uTemp = AllUnits.getDiameter(sTemp, 3);
        fv[DC] = new FisVal("diameter", "<html>D", true, 1, 1, uTemp);

        sTemp[0] = "xs";
        sTemp[1] = "s";
        sTemp[2] = "m";
        sTemp[3] = "l";
        sTemp[4] = "xl";

        uTemp = AllUnits.getPressure(sTemp, 5);
        // DP, PU and PD are all built from the same uTemp array.
        fv[DP] = new FisVal("pressure drop", "<html>\u0394p", false, 1, 14, uTemp);
        fv[PU] = new FisVal("upstream pressure", "<html>p<sub>u</sub>", true, 1, 14, uTemp);
        fv[PD] = new FisVal("downstream pressure", "<html>p<sub>d</sub>", true, 1, 14, uTemp);
        // Only the upstream and downstream entries are flagged as pressures; they are the two
        // whose pressure level notifyObserver and the preference loader set.
        fv[PU].setIsPressure(true);
        fv[PD].setIsPressure(true);

        // The selector calls back notifyObserver with the chosen level.
        pressureSelector = new PFC_PressureSelector(this);

        sTemp[0] = "s";
        sTemp[1] = "m";
        sTemp[2] = "l";
        sTemp[3] = "xl";

        uTemp = AllUnits.getVelocity(sTemp, 4);
        fv[VU] = new FisVal("upstream velocity", "<html>v<sub>u</sub>", false, 3, 0, uTemp);

        sTemp[0] = "m";

        uTemp = AllUnits.getTemperature(sTemp, 1);
        fv[TC] = new FisVal("upstream temperature", "<html>T<sub>u</sub>", true, 1, 0, uTemp);
        fv[TC].isTemperature = true;

        sTemp[0] = "m";
        sTemp[1] = "l";

        uTemp = AllUnits.getSpecHeat(sTemp, 2);
        fv[RC] = new FisVal("gas constant", "<html>R", true, 1, 0, uTemp);

        sTemp[0] = "m";
        sTemp[1] = "l";

        uTemp = AllUnits.getDensity(sTemp, 2);
        fv[RO] = new FisVal("upstream density", "<html>\u03c1<sub>u</sub>", false, 1, 4, uTemp);

        // The results table is created only after all fourteen entries exist.
        fisValTable = new PFC_ResultsTable(fv);

        // ////////////////////////
        // // ALL INPUT-ALL INPUT
        // ////////////////////////

        paneCheckType.setLayout(new GridLayout(3, 1));
        paneCheckType.setBorder(BorderFactory.createTitledBorder("Calculate for"));
        paneCheckType.add(chkCoeff);
        paneCheckType.add(chkPress);
        paneCheckType.add(chkFlow);

        // The buttons made in this loop get the change listener, but rows 0 to 3 are replaced
        // below by labelled buttons that only receive action listeners in the later loop; row 4
        // keeps these originals.
        for (int iTemp = 0; iTemp < 5; iTemp++) {
            fvc[iTemp] = new JPanel();
            rbg[iTemp] = new ButtonGroup();
            rb[iTemp][0] = new JRadioButton();
            rb[iTemp][1] = new JRadioButton();
            rb[iTemp][0].addChangeListener(this);
            rb[iTemp][1].addChangeListener(this);
        }
        fvc[0].setLayout(new GridLayout(2, 1));

        // Row 0 offers q versus w, with q selected by default.
        rb[0][0] = new JRadioButton(fv[QC].getSymbol() + " - " + fv[QC].getName(), true);
        rb[0][1] = new JRadioButton(fv[GC].getSymbol() + " - " + fv[GC].getName(), false);
        rbg[0].add(rb[0][0]);
        rbg[0].add(rb[0][1]);

        fvc[0].setBorder(BorderFactory.createTitledBorder("Select input variable"));
        fvc[0].add(rb[0][0]);
        fvc[0].add(rb[0][1]);

        fvc[3].setLayout(new GridLayout(2, 1));

        // Row 3 chooses whether temperature or density is entered; the other one is derived from
        // the ideal gas relation in calculate.
        rb[3][0] = new JRadioButton(fv[TC].getSymbol() + " - " + fv[TC].getName(), true);
        rb[3][1] = new JRadioButton(fv[RO].getSymbol() + " - " + fv[RO].getName(), false);
        rbg[3].add(rb[3][0]);
        rbg[3].add(rb[3][1]);

        fvc[3].setBorder(BorderFactory.createTitledBorder("Select input variable"));
        fvc[3].add(rb[3][0]);
        fvc[3].add(rb[3][1]);

        fvc[2].setLayout(new GridLayout(2, 1));

        // The coefficient row starts with the metric Kg selected.
        rb[2][0] = new JRadioButton(fv[CG].getSymbol() + " - " + fv[CG].getName(), false);
        rb[2][1] = new JRadioButton(fv[KG].getSymbol() + " - " + fv[KG].getName(), true);
        rbg[2].add(rb[2][0]);
        rbg[2].add(rb[2][1]);

        fvc[2].setBorder(BorderFactory.createTitledBorder("Select input variable"));
        fvc[2].add(rb[2][0]);
        fvc[2].add(rb[2][1]);

        fvc[1].setLayout(new GridLayout(2, 1));

        // Row 1 chooses whether downstream pressure or pressure drop is entered; upstream pressure
        // is always an input.
        rb[1][0] = new JRadioButton(fv[PD].getSymbol() + " - " + fv[PD].getName(), true);
        rb[1][1] = new JRadioButton(fv[DP].getSymbol() + " - " + fv[DP].getName(), false);
        rbg[1].add(rb[1][0]);
        rbg[1].add(rb[1][1]);

        fvc[1].setBorder(BorderFactory.createTitledBorder("Select input variable"));
        fvc[1].add(rb[1][0]);
        fvc[1].add(rb[1][1]);

        // Action listeners go on all five rows, so actionPerformed sees clicks from the replaced
        // rows 0 to 3.
        for (int iTemp = 0; iTemp < 5; iTemp++) {
            rb[iTemp][0].addActionListener(this);
            rb[iTemp][1].addActionListener(this);
        }

        JPanel paneInputVal = new JPanel();
        paneInputVal.setLayout(new BoxLayout(paneInputVal, BoxLayout.Y_AXIS));
        paneInputVal.add(paneCheckType);
        paneInputVal.add(fvc[0]);
        paneInputVal.add(fvc[1]);
        paneInputVal.add(fvc[2]);
        paneInputVal.add(fvc[3]);
        paneInputVal.add(pressureSelector);

        JPanel paneInput = new JPanel();
        paneInput.setLayout(new BorderLayout());
        paneInput.add(BorderLayout.NORTH, paneInputVal);

        // /////////////////
        // CALCULATOR PANE
        // /////////////////
        paneInput.setPreferredSize(new Dimension(360, 400));
        // Panel with all
        JPanel paneCalculator = new JPanel();
        // Panel flow rate
        JPanel paneFlow = new JPanel();

        // Panel pressure
        JPanel panePressure = new JPanel();

        // Panel coeff
        JPanel paneCoefficient = new JPanel();

        JPanel paneProperties = new JPanel();

        // Each group uses a six-row grid, so every inputer takes one sixth of the group height
        // whatever the number added.
        paneFlow.setLayout(new GridLayout(6, 1));
        paneFlow.setBorder(BorderFactory.createTitledBorder("Flow rates, velocity and diameter"));
        paneFlow.add(fv[QC].getInputer());
        paneFlow.add(fv[GC].getInputer());
        paneFlow.add(fv[VU].getInputer());
        paneFlow.add(fv[DC].getInputer());

        panePressure.setLayout(new GridLayout(6, 1));
        // createTitledBorder wraps the shared titledBorder inside an outer titled border with no
        // title, so the visible text is the inner one that setTitledBorder changes.
        panePressure.setBorder(BorderFactory.createTitledBorder(titledBorder));
        panePressure.add(fv[PU].getInputer());
        panePressure.add(fv[PD].getInputer());
        panePressure.add(fv[DP].getInputer());

        paneProperties.setLayout(new GridLayout(6, 1));
        paneProperties.setBorder(BorderFactory.createTitledBorder("Gas properties"));
        paneProperties.add(fv[RO].getInputer());
        paneProperties.add(fv[TC].getInputer());

        paneProperties.add(fv[RC].getInputer());
        paneProperties.add(fv[KA].getInputer());

        paneCoefficient.setLayout(new GridLayout(6, 1));
        paneCoefficient.setBorder(BorderFactory.createTitledBorder("Coefficients"));
        paneCoefficient.add(fv[CG].getInputer());
        paneCoefficient.add(fv[KG].getInputer());

        paneCoefficient.add(fv[KC].getInputer());
        // -------------------------------------------
        paneCalculator.setLayout(new GridLayout(2, 2));
        paneCalculator.add(paneFlow);

        paneCalculator.add(panePressure);
        paneCalculator.add(paneProperties);
        paneCalculator.add(paneCoefficient);

        // ///////////////
        // REPORT PANEL
        // ///////////////

        JPanel paneReport = new JPanel();
        scrollPane = new JScrollPane(rep, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        paneReport.setLayout(new BorderLayout());
        paneReport.add(BorderLayout.CENTER, scrollPane);
        // Adds a copy popup to the report pane and puts the report history control above it.
        installCopyPopup(rep);
        paneReport.add(ReportHistorySupport.install(rep), BorderLayout.NORTH);

        // //////////////
        // HELP PANEL
        // //////////////

        JPanel paneHelp = new JPanel();
        helpText.setEditable(false);
        helpText.setBackground(new Color(175, 209, 255));
        scrollPaneHelp = new JScrollPane(helpText, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        paneHelp.setLayout(new BorderLayout());
        paneHelp.add(BorderLayout.CENTER, scrollPaneHelp);

        JPanel calcAndInputPanel = new JPanel(new BorderLayout());
        // The calculator grid scrolls both ways, while the input column on the right only scrolls
        // vertically.
        JScrollPane scrollPaneCalculator = new JScrollPane(paneCalculator,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        JScrollPane scrollPaneInput = new JScrollPane(paneInput,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPaneCalculator.setBorder(null);
        scrollPaneInput.setBorder(null);
        scrollPaneCalculator.getVerticalScrollBar().setUnitIncrement(16);
        scrollPaneCalculator.getHorizontalScrollBar().setUnitIncrement(16);
        scrollPaneInput.getVerticalScrollBar().setUnitIncrement(16);
        scrollPaneInput.getHorizontalScrollBar().setUnitIncrement(16);
        calcAndInputPanel.add(scrollPaneCalculator, BorderLayout.CENTER);
        calcAndInputPanel.add(scrollPaneInput, BorderLayout.EAST);
        // BoxLayout honours the maximum size, so the workspace stops growing past the UiStyle
        // limits instead of stretching over a wide window.
        calcAndInputPanel.setMaximumSize(new Dimension(UiStyle.getCalculatorWorkspaceMaxWidth(), UiStyle.getCalculatorWorkspaceMaxHeight()));
        calcAndInputPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        calcAndInputPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        JPanel workspaceWrapper = new JPanel();
        workspaceWrapper.setLayout(new BoxLayout(workspaceWrapper, BoxLayout.X_AXIS));
        workspaceWrapper.add(calcAndInputPanel);

        JPanel paneFluid = new JPanel();
        paneFluid.setLayout(new BorderLayout());
        paneFluid.add(BorderLayout.CENTER, getFluidTable());

        IconCreator iconCreator = new IconCreator();
        tabbedPaneCenter = new JTabbedPane();
        tabbedPaneCenter.addTab("Calculator", iconCreator.createFlatImageIcon("calculator.svg"), workspaceWrapper);
        tabbedPaneCenter.addTab("Fluid", iconCreator.createFlatImageIcon("fluid.svg"), paneFluid);
        // getPipeTable registers this panel as pipe listener right away, so diameter changes are
        // received before any tab switch.
        tabbedPaneCenter.addTab("Pipe", iconCreator.createFlatImageIcon("pipe.svg"), getPipeTable());
        tabbedPaneCenter.addTab("Report", iconCreator.createFlatImageIcon("report.svg"), paneReport);
        tabbedPaneCenter.addTab("Help", iconCreator.createFlatImageIcon("help.svg"), paneHelp);
        tabbedPaneCenter.setPreferredSize(new Dimension(600, 400));
        // Tab switches go to stateChanged, which dispatches on the selected tab index.
        tabbedPaneCenter.addChangeListener(this);

        String[] tableColumnsNames = new String[TOTALNUMBEROFVALUES];

        for (int j = 0; j < TOTALNUMBEROFVALUES; j++) {
            tableColumnsNames[j] = fv[j].getSymbol();

        }

        JPanel paneTitle = new JPanel();
        JLabel lblTitle = new JLabel("Gas control valve calculator");
        lblTitle.setFont(customFont);
        paneTitle.add(lblTitle);
        FlowLayout titleLayout = new FlowLayout();
        titleLayout.setAlignment(FlowLayout.LEFT);
        paneTitle.setLayout(titleLayout);
        // Title on top, tabs filling the rest.
        setLayout(new BorderLayout());
        add(BorderLayout.NORTH, paneTitle);
        add(BorderLayout.CENTER, tabbedPaneCenter);
        try {
            // Stored values are loaded here; a NumberFormatException from that step is handed to
            // the recovery routine together with the preferences key.
            initializeCalculator();
        } catch (NumberFormatException ex) {
            handlePreferencesRecovery(ex, node);
        }

        try {
            // The help page is read once into helpContent line by line, adding a newline after
            // each line; read errors are printed to standard output and leave the text as far as
            // it got.
            URL fileURL = ControlValve.class.getResource("GasControlValveHelp.htm");
            try (BufferedReader br = new BufferedReader(new InputStreamReader(fileURL.openStream()));) {
                String sTemp1;
                while ((sTemp1 = br.readLine()) != null) {
                    helpContent += sTemp1 + "\n";
                }

            }
        } catch (FileNotFoundException e) {
            System.out.println("ERROR 1 " + e.toString());
        } catch (IOException e) {
            System.out.println("ERROR 2 " + e.toString());
        }

    }

    /**
     * Converts all values to the default units of the given measurement system.
     *
     * @param system Measurement system to convert to.
     */
    @Override
    public void convertUnits(String system) {
        // Every entry gets the new system's default unit, including the unitless coefficient
        // entries.
        for (FisVal f : fv) {
            f.setDefaultUnit(system);
        }
    }

    @Override
    public PFC_ResultsTable getTable() {
        return fisValTable;
    }
    // Starts calculation

    @Override
    public void startCalculation(boolean flag) {
        // Calculation, report refresh and saving happen only when all inputs pass testInput.
        if (testInput()) {

            calculate();

            getReport();

            savePreferences();

        }
        // markCalculation runs whenever flag is true, even if testInput failed.
        if (flag) {
            markCalculation();
        }
    }

    // Actions manager

    @Override
    public void actionPerformed(ActionEvent e) {
        // Mode buttons reconfigure rows and flags through the calculate routines; a click in a
        // radio row only flips the two input flags of that pair, so the entry picked becomes an
        // input and its partner an output.
        Object obj = e.getSource();
        if (obj == chkCoeff) {
            calculateCoeff();
        } else if (obj == chkFlow) {
            calculateFlow();
        } else if (obj == chkPress) {
            calculatePress();
        } else if (obj == rb[QC][0]) {
            // QC
            fv[QC].setIsToInput(true);
            // GC
            fv[GC].setIsToInput(false);
        } else if (obj == rb[QC][1]) {
            // QC
            fv[QC].setIsToInput(false);
            // GC
            fv[GC].setIsToInput(true);
        } else if (obj == rb[COEFF][0]) {
            // CG
            fv[CG].setIsToInput(true);
            // KG
            fv[KG].setIsToInput(false);
        } else if (obj == rb[COEFF][1]) {
            // CG
            fv[CG].setIsToInput(false);
            // KG
            fv[KG].setIsToInput(true);
        } else if (obj == rb[DENSITY][0]) {
            // TC
            fv[TC].setIsToInput(true);
            // RO
            fv[RO].setIsToInput(false);
        } else if (obj == rb[DENSITY][1]) {
            // TC
            fv[TC].setIsToInput(false);
            // RO
            fv[RO].setIsToInput(true);
        } else if (obj == rb[PRESSURE][0]) {
            // PD
            fv[PD].setIsToInput(true);
            // DP
            fv[DP].setIsToInput(false);
        } else if (obj == rb[PRESSURE][1]) {
            // PD
            fv[PD].setIsToInput(false);
            // DP
            fv[DP].setIsToInput(true);
        }

    }

    // action subroutines

    private void calculateCoeff() {
        // In coefficient mode the coefficient row is disabled because both Cg and Kg are results;
        // the flow and pressure rows stay usable. The density row is never disabled in any mode.
        rb[QC][0].setEnabled(true);
        rb[QC][1].setEnabled(true);

        rb[COEFF][0].setEnabled(false);
        rb[COEFF][1].setEnabled(false);

        rb[PRESSURE][0].setEnabled(true);
        rb[PRESSURE][1].setEnabled(true);

        fv[CG].setIsToInput(false);
        fv[KG].setIsToInput(false);

        // Flags are copied from the current selections, so switching back to a mode restores the
        // pairs the user picked earlier.
        fv[QC].setIsToInput(rb[QC][0].isSelected());
        fv[GC].setIsToInput(rb[QC][1].isSelected());

        fv[PD].setIsToInput(rb[PRESSURE][0].isSelected());
        fv[DP].setIsToInput(rb[PRESSURE][1].isSelected());

        // calculate Cg
        chkCoeff.setSelected(true);
    }

    private void calculateFlow() {
        // In flow mode q and w are both results, so their row is disabled and both flags cleared.
        rb[QC][0].setEnabled(false);
        rb[QC][1].setEnabled(false);

        rb[COEFF][0].setEnabled(true);
        rb[COEFF][1].setEnabled(true);

        rb[PRESSURE][0].setEnabled(true);
        rb[PRESSURE][1].setEnabled(true);

        fv[QC].setIsToInput(false);
        fv[GC].setIsToInput(false);

        fv[CG].setIsToInput(rb[COEFF][0].isSelected());
        fv[KG].setIsToInput(rb[COEFF][1].isSelected());

        fv[PD].setIsToInput(rb[PRESSURE][0].isSelected());
        fv[DP].setIsToInput(rb[PRESSURE][1].isSelected());
        // calculate QC
        chkFlow.setSelected(true);
    }

    private void calculatePress() {
        // In pressure-drop mode both pd and dp are results, so their row is disabled and both
        // flags are cleared below.
        rb[QC][0].setEnabled(true);
        rb[QC][1].setEnabled(true);

        rb[COEFF][0].setEnabled(true);
        rb[COEFF][1].setEnabled(true);

        rb[PRESSURE][0].setEnabled(false);
        rb[PRESSURE][1].setEnabled(false);
        fv[QC].setIsToInput(rb[QC][0].isSelected());
        fv[GC].setIsToInput(rb[QC][1].isSelected());

        fv[CG].setIsToInput(rb[COEFF][0].isSelected());
        fv[KG].setIsToInput(rb[COEFF][1].isSelected());

        fv[DP].setIsToInput(false);
        fv[PD].setIsToInput(false);
        // calculate DP
        chkPress.setSelected(true);
    }

    // calculation subroutines
    private void calculate() {
        // declaration

        float Q, G, d, ro, T, dp, pu, pd, v, Cg, Kg, k1, R, kappa;

        // All values are read up front, including output entries whose contents are stale; each
        // branch overwrites what it computes before later steps use it.
        Q = fv[QC].getSIValue();
        G = fv[GC].getSIValue();

        d = fv[DC].getSIValue();
        ro = fv[RO].getSIValue();
        T = fv[TC].getSIValue();

        dp = fv[DP].getSIValue();

        pu = fv[PU].getSIValue();
        pd = fv[PD].getSIValue();

        v = fv[VU].getSIValue();

        // Coefficients, valve factor and heat ratio are taken as shown, with no unit conversion.
        Cg = fv[CG].getValue();
        Kg = fv[KG].getValue();
        k1 = fv[KC].getValue();
        // R is reassigned from the gas constant entry in both density branches below before any
        // formula uses it.
        R = fv[KC].getValue();

        kappa = fv[KA].getValue();

        // Density or temperature is settled first, from upstream pressure and the gas constant,
        // and written back, so every mode branch below works with one consistent pair of ro and T.
        if (fv[RO].isToInput() == false) {
            T = fv[TC].getSIValue();
            R = fv[RC].getSIValue();
            ro = IdealGas.ro(pu, R, T);
            fv[RO].setValueFromSI(String.valueOf(ro));

        } else {
            ro = fv[RO].getSIValue();
            R = fv[RC].getSIValue();
            T = IdealGas.T(pu, ro, R);
            fv[TC].setValueFromSI(String.valueOf(T));
        }

        // The three mode buttons share one ButtonGroup, so exactly one of these branches runs.
        if (chkCoeff.isSelected()) {
            // Calculate Cg

            if (fv[GC].isToInput()) {
                // Known Flow Rate
                G = fv[GC].getSIValue();

                // Whichever of w and q is the input, the other is derived with the density found
                // above and written back.
                Q = Flow.volumeFlowFromMassFlow(G, ro);

                fv[QC].setValueFromSI(String.valueOf(Q));

            } else {
                // Unknown Flow Rate
                Q = fv[QC].getSIValue();

                G = MassFlow.massFromVolume(Q, ro);

                fv[GC].setValueFromSI(String.valueOf(G));
            }

            // With dp entered, pd is derived from pu and dp; otherwise pu and pd are passed to the
            // same helper to get dp. Both paths write their result back.
            if (fv[DP].isToInput()) {
                // Known pressure Drop
                pd = Pressure.pressureAfterDrop(pu, dp);

                fv[PD].setValueFromSI(String.valueOf(pd));

            } else {
                // Unknown pressure Drop
                dp = Pressure.pressureAfterDrop(pu, pd);

                fv[DP].setValueFromSI(String.valueOf(dp));
            }

            // Cg comes from both pressures, density, volume flow, temperature, valve factor, heat
            // ratio and gas constant, and Kg is then derived from Cg so both coefficients agree.
            Cg = FlowCoefficient.gasCoefficientFromFlow(pu, pd, ro, Q, T, k1, kappa, R);

            // calculate Kg from Cg
            Kg = FlowCoefficient.kgFromCg(Cg, ro, T);

            // setValue is used rather than setValueFromSI because the coefficients carry no unit
            // list.
            fv[KG].setValue(String.valueOf(Kg));
            fv[CG].setValue(String.valueOf(Cg));
        } else if (chkPress.isSelected()) {
            // The object is to find downstream pressure

            if (fv[GC].isToInput()) {

                // Calculating flow
                G = fv[GC].getSIValue();

                Q = Flow.volumeFlowFromMassFlow(G, ro);

                fv[QC].setValueFromSI(String.valueOf(Q));

            } else {

                // Unknown Flow Rate
                Q = fv[QC].getSIValue();

                G = MassFlow.massFromVolume(Q, ro);

                fv[GC].setValueFromSI(String.valueOf(G));

            }

            // Whichever coefficient is entered, the other is derived from it with the same density
            // and temperature.
            if (fv[CG].isToInput()) {
                // Known Cg
                Cg = fv[CG].getValue();

                // calculate Kg from Cg
                Kg = FlowCoefficient.kgFromCg(Cg, ro, T);

                fv[KG].setValue(String.valueOf(Kg));
            } else {
                // Unknown Cg
                Kg = fv[KG].getValue();

                Cg = FlowCoefficient.cgFromKg(Kg, ro, T);

                fv[CG].setValue(String.valueOf(Cg));
            }

            // The drop comes from the choked-flow helper, and pd is the difference from pu; both
            // are written in SI.
            dp = PressureDrop.chokedFlowPressureDrop(Q, Cg, ro, T, k1, pu, kappa, R);
            pd = PressureDrop.pressureDifference(pu, dp);
            fv[DP].setValueFromSI(String.valueOf(dp));
            fv[PD].setValueFromSI(String.valueOf(pd));

        } else if (chkFlow.isSelected()) {

            // Same coefficient pairing as in pressure-drop mode.
            if (fv[CG].isToInput()) {
                // Known Cg
                Cg = fv[CG].getValue();

                // calculate Kg from Cg
                Kg = FlowCoefficient.kgFromCg(Cg, ro, T);

                fv[KG].setValue(String.valueOf(Kg));
            } else {
                // Unknown Cg
                Kg = fv[KG].getValue();

                Cg = FlowCoefficient.cgFromKg(Kg, ro, T);

                fv[CG].setValue(String.valueOf(Cg));
            }

            // Same pressure pairing as in coefficient mode.
            if (fv[DP].isToInput()) {

                // Known pressure Drop
                pd = Pressure.pressureAfterDrop(pu, dp);

                fv[PD].setValueFromSI(String.valueOf(pd));

            } else {

                // Unknown pressure Drop
                dp = Pressure.pressureAfterDrop(pu, pd);

                fv[DP].setValueFromSI(String.valueOf(dp));
            }

            // Volume flow comes from the nozzle formula, then mass flow from it and the density,
            // and both are written back.
            Q = Flow.nozzleFlowRate(pu, pd, ro, Cg, T, k1, kappa, R);
            G = MassFlow.massFromVolume(Q, ro);
            fv[QC].setValueFromSI(String.valueOf(Q));
            fv[GC].setValueFromSI(String.valueOf(G));
        }

        // Uses the Q left by the mode branch: with the diameter entered, upstream velocity is
        // derived, otherwise the diameter is sized from the entered velocity.
        if (fv[DC].isToInput()) {

            v = Velocity.velocityFromDiameter(Q, d);

            fv[VU].setValueFromSI(String.valueOf(v));

        } else {

            d = Diameter.diameterFromFlowVelocity(Q, v);

            fv[DC].setValueFromSI(String.valueOf(d));
        }

    }

    /**
     * Stores all fourteen values, the three mode booleans and the pressure level under this
     * class's preferences key.
     */
    private void savePreferences() {

        preferences.savePreferences(TOTALNUMBEROFVALUES, fv, node);

        preferences.saveCalculationValue("pressure", chkPress.isSelected(),
                node);
        preferences.saveCalculationValue("flow", chkFlow.isSelected(), node);
        preferences.saveCalculationValue("coefficient", chkCoeff.isSelected(), node);
        preferences.saveCalculationValue("pressureLevel", fv[PU].getPressureLevel(),
                node);

    }

    /**
     * Loads preference previously saved.
     */
    @Override
    protected void loadPreferences() {

        // Defaults are applied first, so any value missing from the stored preferences keeps its
        // default.
        defaultValues();

        // The stored level falls back to the current one; it is applied to both pressures and the
        // panel title before the values are loaded.
        int iTemp = preferences.loadCalculationValue("pressureLevel",
                fv[PU].getPressureLevel(), node);

        fv[PU].setPressureLevel(iTemp);
        fv[PD].setPressureLevel(iTemp);

        updateTitledBorder(iTemp);

        preferences.loadPreferences(TOTALNUMBEROFVALUES, fv, node);
        // Radio buttons must mirror the loaded flags before the mode routine below copies the
        // selections back into the flags.
        setCalculationInput();

        // Modes are tried in the order pressure, flow, coefficient, each falling back to the
        // current selection; with the constructor default, coefficient mode wins when nothing is
        // stored.
        if (preferences.loadCalculationValue("pressure", chkPress.isSelected(),
                node)) {
            calculatePress();
        } else if (preferences.loadCalculationValue("flow", chkFlow.isSelected(),
                node)) {
            calculateFlow();
        } else if (preferences.loadCalculationValue("coefficient",
                chkCoeff.isSelected(), node)) {
            calculateCoeff();
        }
    }

    /**
     * Calling setSelected(false) on a grouped radio button does not clear it, so each row ends up
     * selected on whichever side has a true flag; if both flags are false, as for Cg and Kg in
     * coefficient mode, the row keeps its previous selection.
     */
    private void setCalculationInput() {
        rb[QC][0].setSelected(fv[QC].isToInput());
        rb[QC][1].setSelected(fv[GC].isToInput());
        rb[PRESSURE][0].setSelected(fv[PD].isToInput());
        rb[PRESSURE][1].setSelected(fv[DP].isToInput());
        rb[COEFF][0].setSelected(fv[CG].isToInput());
        rb[COEFF][1].setSelected(fv[KG].isToInput());
        rb[DENSITY][0].setSelected(fv[TC].isToInput());
        rb[DENSITY][1].setSelected(fv[RO].isToInput());
        // The pressure selector is set to show the level held by the upstream entry.
        pressureSelector.setLevel(fv[PU].getPressureLevel());

    }

    /**
     * Gets calculation values to be saved for calculation tracking.
     *
     * @return calculationValues are all fields, textfield and combo values that
     * are needed to be retrieved to be able to perform the current
     * calculation's state
     */
    @Override
    public HashMap<String, String> getCalculationValues() {
        // Records only the mode and the pressure level, under the key pressure_level, which
        // differs from the preferences key pressureLevel.
        if (calculationValues != null) {
            calculationValues.clear();
        }
        calculationValues.put("pressure", String.valueOf(chkPress.isSelected()));
        calculationValues.put("flow", String.valueOf(chkFlow.isSelected()));
        calculationValues.put("coefficient", String.valueOf(chkCoeff.isSelected()));
        calculationValues.put("pressure_level", String.valueOf(fv[PU].getPressureLevel()));
        return calculationValues;
    }

    /**
     * Sets calculation values to the saved state for calculation tracking.
     *
     * @param calculationValues are all fields, textfield and combo values that are
     * needed to be retrieved to be able to perform the current
     * calculation's state
     */
    @Override
    public void setCalculationValues(HashMap<String, String> calculationValues) {

        // Integer.valueOf throws NumberFormatException if the pressure_level key is absent, since
        // it receives null.
        fv[PU].setPressureLevel(Integer.valueOf(calculationValues.get("pressure_level")));
        fv[PD].setPressureLevel(Integer.valueOf(calculationValues.get("pressure_level")));

        setCalculationInput();

        // Boolean.valueOf yields false for a missing key or any text other than true, so a map
        // without mode keys leaves the mode unchanged.
        if (Boolean.valueOf(calculationValues.get("pressure"))) {
            calculatePress();
        } else if (Boolean.valueOf(calculationValues.get("flow"))) {
            calculateFlow();
        } else if (Boolean.valueOf(calculationValues.get("coefficient"))) {
            calculateCoeff();
        }
    }

    /**
     * Used only to set default values.
     */
    private void defaultValues() {
        // Parallel arrays indexed like fv; KC and KA get no unit default, matching their missing
        // unit lists.
        Float[] fvDefault = new Float[TOTALNUMBEROFVALUES];

        Integer[] unitsDefault = new Integer[TOTALNUMBEROFVALUES];

        fvDefault[QC] = 500.0f;
        fvDefault[GC] = 3600.0f;
        fvDefault[DC] = 50.0f;
        fvDefault[DP] = 30.0f;
        fvDefault[VU] = 1.0f;
        fvDefault[CG] = 1.293f;
        fvDefault[KG] = 273f;
        fvDefault[RO] = 62.0f;
        // The default upstream pressure of 45 exceeds the downstream 25 and the drop 30, all using
        // unit index 14, so the pressure check in testInput passes on the defaults.
        fvDefault[PU] = 45f;
        fvDefault[PD] = 25.0f;
        fvDefault[TC] = 288.0f;
        fvDefault[RC] = 287.0f;
        fvDefault[KC] = 100.0f;
        fvDefault[KA] = 1.4f;

        unitsDefault[QC] = 2;
        unitsDefault[GC] = 0;
        unitsDefault[DC] = 1;
        unitsDefault[DP] = 14;
        unitsDefault[PU] = 14;
        unitsDefault[PD] = 14;
        unitsDefault[VU] = 0;
        unitsDefault[RO] = 4;
        unitsDefault[TC] = 0;
        unitsDefault[RC] = 0;

        // Level 0 gives the title text Absolute.
        fv[PU].setPressureLevel(0);
        fv[PD].setPressureLevel(0);
        updateTitledBorder(0);

        preferences.setDefaultValues(TOTALNUMBEROFVALUES, fv,
                fvDefault, unitsDefault);
    }

    @Override
    protected void startValues() {
    }

    /**
     * Tests input for wrong values or missing ones
     *
     * @return Returns true if no error is found, false otherwise<br>
     * To make the test, each value is checked if
     * <ul>
     * <li>Input value exists, is numeric and greater than zero</li>
     * <li>Upstream pressure is greater than the downstream pressure or the pressure drop</li>
     * </ul>
     */
    private boolean testInput() {
        // bTemp carries the verdict through all three steps; each step only runs while it is still
        // true.
        boolean bTemp = true;
        int iTemp = 0;

        // ///////////////////////////////////////////////////////////////////
        // -------------------------------------------------------------------
        // 1st step - check if Values are valid numbers
        // -------------------------------------------------------------------
        // //////////////////////////////////////////////////////////////////
        for (iTemp = 0; iTemp < TOTALNUMBEROFVALUES; iTemp++) {
            // Only entries flagged as inputs are checked; outputs have their red highlight
            // cleared.
            if (fv[iTemp].isToInput()) {
                bTemp = fv[iTemp].test(fv[iTemp].getStringValue());
                if (bTemp == false) {
                    fv[iTemp].getInputer().setOpaque(true);
                    fv[iTemp].getInputer().setBackground(Color.red);
                    fv[iTemp].getInputer().repaint();
                    // The loop breaks at the first bad entry, so later entries keep whatever
                    // highlight they had from an earlier run.
                    JOptionPane.showMessageDialog(this.getParent(),
                            "<html>Value for " + fv[iTemp].getSymbol()
                                    + " is not a valid number</html>",
                            "Wrong number input", JOptionPane.WARNING_MESSAGE, IconService.info);
                    break;
                } else {
                    fv[iTemp].getInputer().setOpaque(false);
                    fv[iTemp].getInputer().repaint();
                }

            } else {
                fv[iTemp].getInputer().setOpaque(false);
                fv[iTemp].getInputer().repaint();
            }
        }
        // //////////////////////////////////////////////////////////////////
        // -----------------------------------------
        // 2nd step - check if Values are <= 0
        // -----------------------------------------
        // //////////////////////////////////////////////////////////////////
        if (bTemp == true) {
            for (iTemp = 0; iTemp < TOTALNUMBEROFVALUES; iTemp++) {
                if (fv[iTemp].isToInput()) {
                    // The test uses the displayed value, so 0 or -5 in any unit is rejected; the
                    // first offending entry stops the loop.
                    if (fv[iTemp].getValue() <= 0) {
                        fv[iTemp].getInputer().setOpaque(true);
                        fv[iTemp].getInputer().setBackground(Color.red);
                        fv[iTemp].getInputer().repaint();
                        showErrorWin(fv[iTemp]);
                        bTemp = false;
                        break;
                    } else {
                        fv[iTemp].getInputer().setOpaque(false);
                        fv[iTemp].getInputer().setOpaque(false);
                    }
                } else {
                    fv[iTemp].getInputer().setOpaque(false);
                    fv[iTemp].getInputer().setOpaque(false);
                }
            }
        }
        if (bTemp == true) {
            // Pressures are compared in SI, so pu and pd in different units still compare
            // correctly; for example pu 45 and pd 25 pass, while pu 25 and pd 25 fail because
            // equal values are rejected.
            float fTempPu = fv[PU].getSIValue();

            if (fv[PD].isToInput()) {
                float fTempPd = fv[PD].getSIValue();
                if (fTempPu <= fTempPd) {
                    fv[PU].getInputer().setOpaque(true);
                    fv[PD].getInputer().setOpaque(true);
                    fv[PU].getInputer().setBackground(Color.red);
                    fv[PD].getInputer().setBackground(Color.red);
                    fv[PU].getInputer().repaint();
                    fv[PD].getInputer().repaint();
                    // Both offending inputs are highlighted before the message appears.
                    showErrorWin(fv[PU], fv[PD], "<html>Value of " + fv[PU].getSymbol()
                            + " must be greater then " + fv[PD].getSymbol()
                            + "</html>");
                    bTemp = false;
                } else {
                    fv[PU].getInputer().setOpaque(false);
                    fv[PD].getInputer().setOpaque(false);
                    fv[PU].getInputer().repaint();
                    fv[PD].getInputer().repaint();
                }

            } else if (fv[DP].isToInput()) // pressure drop
            {
                // When DP is an input, pu is compared with dp. In pressure-drop mode neither
                // PD nor DP is an input, so this branch is skipped.
                float fTempDp = fv[DP].getSIValue();
                if (fTempPu <= fTempDp) {
                    fv[PU].getInputer().setOpaque(true);
                    fv[DP].getInputer().setOpaque(true);
                    fv[PU].getInputer().setBackground(Color.red);
                    fv[DP].getInputer().setBackground(Color.red);
                    fv[PU].getInputer().repaint();
                    fv[DP].getInputer().repaint();
                    showErrorWin(fv[PU], fv[DP], "<html>Value of " + fv[PU].getSymbol()
                            + " must be greater then " + fv[DP].getSymbol()
                            + "</html>");
                    bTemp = false;
                } else {
                    fv[PU].getInputer().setOpaque(false);
                    fv[DP].getInputer().setOpaque(false);
                    fv[PU].getInputer().repaint();
                    fv[DP].getInputer().repaint();
                }
            }
        }
        return bTemp;

    }

    /**
     * Dialog for a value that is zero or negative, naming the entry by its symbol.
     */
    public void showErrorWin(FisVal f) {

        JOptionPane.showMessageDialog(this.getParent(), "<html>Gas control valve: Value for " + f.getSymbol() + " must be greater then 0</html>",
                "Value less than zero", JOptionPane.WARNING_MESSAGE, IconService.info);
    }

    /**
     * Shows the given message text as is, under the title "Input error!".
     */
    public void showErrorWin(FisVal f1, FisVal f2, String s) {

        JOptionPane.showMessageDialog(this.getParent(), s,
                "Input error!", JOptionPane.WARNING_MESSAGE, IconService.info);
    }

    @Override
    public String getReport() {
        // Packs every entry whose text is not "n/a" to the front of fvForReport; for example, if
        // two of the fourteen show "n/a", twelve slots are filled and iTemp ends at 12.
        int iTemp = 0;

        // Loop it's for to fill the array for available outputs
        for (int i = 0; i < TOTALNUMBEROFVALUES; i++) {
            if (!fv[i].getStringValue().equals("n/a")) {
                fvForReport[iTemp] = fv[i];
                iTemp++;
            }
        }

        String header = " Gas control valve calculator<br>CALCULATION REPORT", footer = "Thank you for using this software <br>http://www.calcsite.example";
        // Only the first iTemp slots are meant for the report, so the count goes along with the
        // array.
        String s = Report.createCombinedReport(fvForReport, iTemp, header, footer);

        // The content type is set before the text so the HTML is rendered rather than shown raw.
        rep.setContentType("text/html; charset=UTF-8");
        rep.setText(s);
        // The caret goes back to the start so the pane scrolls to the top; the returned copy turns
        // each line break tag into a newline.
        rep.setCaretPosition(0);

        // Returns a String with all the report
        return s.replace("<br>", "\n");
    }

    @Override
    public String getEmailReport() {
        // Refills the same fvForReport array as getReport, using the same "n/a" filter.
        int iTemp = 0;

        // Loop is for to fill the array for available outputs
        for (int i = 0; i < TOTALNUMBEROFVALUES; i++) {
            if (!fv[i].getStringValue().equals("n/a")) {
                fvForReport[iTemp] = fv[i];
                iTemp++;
            }
        }

        String s = Report.emailReport("Gas control valve sizing calculator",
                fvForReport, iTemp);

        // Returns a String with all the report
        return s;
    }

    @Override
    public Insets getInsets() {
        // Gives the panel a 5-pixel margin on every side.
        return new Insets(5, 5, 5, 5);
    }

    /**
     * Method to perform tasks according to the tabbedPane selection.
     *
     * @param e the change event
     */
    @Override
    public void stateChanged(ChangeEvent e) {
        // These indexes match the order in which the tabs were added; the method reads only the
        // selected tab, whatever the event source.
        final int CALCULATOR = 0, FLUID = 1, PIPE = 2, REPORT = 3, HELP = 4;

        // This will always be the selected tab
        int selectedPane = tabbedPaneCenter.getSelectedIndex();

        // Switches the selected tab
        switch (selectedPane) {
            case CALCULATOR:
                // On the calculator tab the panel stops observing both the fluid and the pipe
                // tables.
                fluidTable.removeCalculatorPanelObserver(this);
                pipeTable.removeListener(this);
                break;
            case FLUID:
                fluidTable.addCalculatorPanelObserver(this);
                // The fluid table is handed the density, gas constant and heat ratio entries under
                // the keys built by getFluidProperties.
                fluidTable.setFluidProperties(getFluidProperties());

                // Stop listening to pipe changes while the fluid tab is shown
                pipeTable.removeListener(this);
                break;
            case PIPE:
                pipeTable.addListener(this);
                // Stop observing fluid changes while the pipe tab is shown
                fluidTable.removeCalculatorPanelObserver(this);
                break;
            case REPORT:
                // Refreshes the report
                getReport();
                break;
            case HELP:
                // The help text is reset on every visit, which also returns the caret to the top.
                helpText.setContentType("text/html");
                helpText.setText(helpContent);
                helpText.setCaretPosition(0);
                break;
            default:
                break;
        }
    }

    @Override
    public String getTheoryPage() {
        return "https://www.calcsite.example/theory/gas-pressure-regulator-sizing";
    }

    @Override
    public String getCalculatorName() {
        return "Gas control valve";
    }

    @Override
    protected void setAllFisVals() {
        // Clearing first keeps repeated calls from adding the entries twice.
        allFisVals.clear();
        allFisVals.addAll(Arrays.asList(fv));
    }

    @Override
    public ArrayList<FisVal> getAllFisVals() {
        return allFisVals;
    }

    @Override
    public int getKeyStroke() {
        // Key G is the keystroke for this calculator.
        return KeyEvent.VK_G;
    }

    private JPanel getFluidTable() {
        // The fluid table is limited to gases.
        fluidTable = new PFC_FluidTable();
        fluidTable.setbGasOnly(true);
        return fluidTable;
    }

    // This will get the respective fluid's properties
    private HashMap<String, FisVal> getFluidProperties() {
        // A new map is built on each call; the keys must match what the fluid table expects.
        HashMap<String, FisVal> props = new HashMap<>();

        props.put("density", fv[RO]);
        props.put("gas_constant", fv[RC]);
        props.put("spec_heat_ratio", fv[KA]);

        return props;
    }

    @Override
    public void updateIsGas(boolean isGas) {
        // Not used
    }

    @Override
    public void printResults() {
        // Prints the report pane as last rendered.
        PrintController.printResults(rep, getCalculatorName());
    }

    @Override
    public void notifyObserver(int level) {
        // Upstream and downstream pressures always share one level, and the title follows it.
        fv[PU].setPressureLevel(level);
        fv[PD].setPressureLevel(level);
        updateTitledBorder(level);
    }

    private void updateTitledBorder(int level) {
        // Levels other than 0 and 1 keep the previous text.
        switch (level) {
            case 0:
                pressure_level = "Absolute";
                break;
            case 1:
                pressure_level = "Gauge";
                break;
            default:
                break;
        }
        setTitledBorder();
    }

    private void setTitledBorder() {
        // Repainting shows the new title at once.
        titledBorder.setTitle("Diameter and " + pressure_level + " pressures");
        this.repaint();
    }

    private JPanel getPipeTable() {
        // The listener is registered when the table is created; stateChanged later adds or removes
        // it as tabs change.
        pipeTable = new PFC_PipeTable();
        pipeTable.addListener(this);
        return pipeTable;
    }

    /**
     * The pipe's inner diameter replaces the diameter entry; its input flag is left unchanged and
     * no recalculation runs.
     */
    @Override
    public void pipeDiameterChanged(Pipe pipe) {
        // set the confirmed diameter
        fv[DC].setValueFromSI(String.valueOf(pipe.getID()), 4);
    }
}
