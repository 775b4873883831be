/*
 * Swing panel that calculates pipe wall thickness, hoop stress, or whether a given wall is thick
 * enough, from pressure, diameter, yield stress and the E, F and T coefficients. The radio buttons
 * and the allowance checkbox set the mode fields ct, outD, calculateT, calculateS and bAllowance,
 * and switch each FisVal in fv between user input and computed output. startCalculation validates
 * with testInput, converts the inputs to SI with inputSIValuesForCalculation, and passes them to
 * calculate, which calls the WallThickness, Stress and Diameter helpers. It then writes the
 * outputs back, rebuilds the HTML report and saves preferences. The pipe-size and material tabs
 * push values into fv through listener callbacks, and loadPreferences and setCalculationInput
 * restore the mode state.
 */
package com.quarovio.panels;

import com.quarovio.components.PFC_MaterialTable;
import com.quarovio.components.PFC_PipeTable;
import com.quarovio.components.PFC_ResultsTable;
import com.quarovio.components.ReportHistorySupport;
import com.quarovio.components.UiStyle;
import com.quarovio.controllers.PrintController;
import com.quarovio.entities.Material;
import com.quarovio.equipment.Pipe;
import com.quarovio.interfaces.CalculatorPanelObserver;
import com.quarovio.interfaces.PipeDiameterListener;
import com.quarovio.interfaces.PipeMaterialListener;
import com.quarovio.interfaces.PressureSelectorObserver;
import com.quarovio.matter.FisVal;
import com.quarovio.service.IconService;
import com.quarovio.streamCalculations.Diameter;
import com.quarovio.streamCalculations.Stress;
import com.quarovio.streamCalculations.WallThickness;
import com.quarovio.tools.AllUnits;
import com.quarovio.tools.IconCreator;
import com.quarovio.tools.NetTools;
import com.quarovio.tools.NumbersUtil;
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
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Calculator for pipe wall thickness
 */
public final class PipeWallThickness extends CalculatorPanel
        implements HyperlinkListener, ActionListener, ChangeListener, PipeDiameterListener, PipeMaterialListener,
                   CalculatorPanelObserver, PressureSelectorObserver {

    /**
     * Reacts only to ACTIVATED events, which are link clicks; hover enter and exit events are
     * ignored. The help pane registers this listener, so links in the help HTML open in the
     * external browser.
     */
    @Override
    public void hyperlinkUpdate(HyperlinkEvent e) {

        if (e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) {
            NetTools.openAbsoluteWebPage(e.getURL());
        }
    }

    /**
     * The constant names are saved as strings under "calcType" in preferences and in the
     * calculation-values map, and they are read back with valueOf. Renaming a constant therefore
     * stops older saved values from matching.
     */
    public enum CalcType {
        MINIMUM_WALL,
        ACTUAL_STRESS,
        CHECK_ACTUAL_WALL
    }
    /**
     * Holds the selected mode; setCalculationInput derives calculateT and calculateS from it, and
     * savePreferences stores its name.
     */
    private PipeWallThickness.CalcType ct = PipeWallThickness.CalcType.MINIMUM_WALL;

    private static final long serialVersionUID = 1L;

    /**
     * Report view; getReport fills it and printResults prints its current content.
     */
    JEditorPane rep = new JEditorPane();
    JEditorPane helpText = new JEditorPane();

    //index for fv[] elements
    private static final int DO = 0;   //outer pipe diameter
    private static final int DI = 1;// inner pipe diameter
    private static final int PC = 2;// internal pressure
    private static final int SC = 3; //specified minimum yield stress
    private static final int TC = 4; // minimum pipe wall thickness
    private static final int EC = 5;// longitudinal efficiency
    private static final int FC = 6;// design factor
    private static final int TTC = 7;// temperature deterioration factor
    private static final int CA = 8;// corrosion allowance
    private static final int UTP = 9;// mill tolerance allowance in percent
    /**
     * Sizes fv, fvForReport, outSIResults and every index loop, so each index constant above must
     * be unique and below this value. EC, UTP, FC and TTC are dimensionless and bypass SI
     * conversion everywhere.
     */
    private static final int TOTALNUMBEROFVALUES = 10;
    private JCheckBox checkAllowance = new JCheckBox("Corrosion and mill tolerance allowance");
    /**
     * Mirrors checkAllowance; when true, CA and MT become inputs and calculate uses the allowance
     * variants of the thickness and stress formulas.
     */
    private boolean bAllowance = false;
    /**
     * Each entry's isToInput flag decides whether testInput validates it as user input or
     * outputValuesFromCalculation overwrites it with a result.
     */
    private FisVal[] fv = new FisVal[TOTALNUMBEROFVALUES];

    /**
     * Compacted each time a report is built: only the first count slots hold current entries, and
     * later slots may keep entries from an earlier call.
     */
    private FisVal[] fvForReport = new FisVal[TOTALNUMBEROFVALUES];
    public PFC_ResultsTable fisValTable;

    //radiobuttons
    private ButtonGroup[] rbg = new ButtonGroup[3];
    /**
     * Row CALCULATIONTYPE (0) holds the three mode buttons and row DIAMETER (1) holds the two
     * diameter buttons; actionPerformed compares event sources against rb[0][..] and rb[1][..],
     * which match these row constants.
     */
    private JRadioButton[][] rb = new JRadioButton[3][6];

    /**
     * Shows the pass or fail verdict of the check mode; setCalculationInfo sets its text and
     * colour.
     */
    private JLabel lblCalculationInfo = new JLabel();

    //display report
    Object[][] sTableValues;
    /**
     * Last array returned by calculate, in SI units except for the dimensionless coefficients.
     */
    float[] outSIResults = new float[TOTALNUMBEROFVALUES];
    JTable tableValues;
    JScrollPane scrollPane;

    //help panel
    JScrollPane scrollPaneHelp;
    private String helpContent = "";
    /**
     * Row indexes into fvc, rbg and rb; TOTALPANELS counts these two rows.
     */
    private static final int CALCULATIONTYPE = 0;
    private static final int DIAMETER = 1;
    /**
     * True when the outer diameter is entered and the inner one derived, false for the reverse.
     * These three flags are static, so every instance of the panel shares them.
     */
    private static boolean outD = true;
    /**
     * With calculateS this encodes the mode: T and not S is minimum wall, S and not T is actual
     * stress, and neither is check actual wall. No code path sets both to true.
     */
    private static boolean calculateT = true;
    private static boolean calculateS = false;
    private static final int TOTALPANELS = 2; //calculation type and diameter panels
    private JPanel[] fvc = new JPanel[TOTALPANELS];
    private ArrayList<FisVal> allFisVals = new ArrayList<FisVal>();

    //pipe
    private PFC_PipeTable pipeTable;
    //material
    private PFC_MaterialTable materialTable;
    //preferences
    private HashMap<String, String> calculationValues = new HashMap<String, String>();
    /**
     * Stores values keyed by node, this panel's runtime class; savePreferences and loadPreferences
     * must use the same key names.
     */
    private PreferencesFisVal preferences = new PreferencesFisVal();
    private Class<? extends CalculatorPanel> node = this.getClass();

    private JTabbedPane tabbedPaneCenter = new JTabbedPane();

    /**
     * Builds the quantities, option panels and tabs, applies stored values, loads the help page,
     * and then registers the table listeners.
     */
    public PipeWallThickness() {
        // Only the first two size keys are filled before getDiameter is called with count 2; the
        // pressure and stress lists below fill five keys for count 5.
        String[] sTemp = new String[7];
        Unit[] uTemp = new Unit[20];

        sTemp[0] = "xs";
        sTemp[1] = "s";
        uTemp = AllUnits.getDiameter(sTemp, 2);
        // One diameter unit list is shared by Do, Di, CA and t, so all four are entered in length
        // units and convert to SI the same way.
        fv[DO] = new FisVal("outer pipe diameter", "<html>D<sub>o</sub>", true, 1, 2, uTemp);
        fv[DI] = new FisVal("inner pipe diameter", "<html>D<sub>i</sub>", false, 1, 2, uTemp);
        fv[CA] = new FisVal("corrosion allowance", "<html>CA", false, 1, 2, uTemp);
        fv[TC] = new FisVal("minimum pipe wall thickness", "<html>t", false, 1, 2, uTemp);
        // The coefficient quantities get no unit list, which is why the SI conversion helpers pass
        // them through as raw values.
        fv[FC] = new FisVal("design factor", "<html>F", true, 2, 0);
        fv[EC] = new FisVal("longitudianl efficiency", "<html>E", true, 2, 0);
        fv[UTP] = new FisVal("mill tolerance allowance in percent", "<html>MT", false, 2, 0);
        fv[TTC] = new FisVal("temperature deterioration factor", "<html>T", true, 2, 0);

        // Refills the key array, because getDiameter was given only the first two keys and the
        // pressure list needs five.
        sTemp[0] = "xs";
        sTemp[1] = "s";
        sTemp[2] = "m";
        sTemp[3] = "l";
        sTemp[4] = "xl";
        uTemp = AllUnits.getPressure(sTemp, 5);
        fv[PC] = new FisVal("internal pressure", "<html>P", true, 1, 14, uTemp);

        sTemp[0] = "xs";
        sTemp[1] = "s";
        sTemp[2] = "m";
        sTemp[3] = "l";
        sTemp[4] = "xl";
        uTemp = AllUnits.getStress(sTemp, 5);
        fv[SC] = new FisVal("specified minimum yield stress", "<html>SMYS", true, 1, 6, uTemp);

        //results table
        fisValTable = new PFC_ResultsTable(fv);

        //displays - value input
        for (int iTemp = 0; iTemp < TOTALPANELS; iTemp++) {

            // Creates the container panel and the button group for both option rows; the labelled
            // buttons that users see are created afterwards.
            fvc[iTemp] = new JPanel();
            rbg[iTemp] = new ButtonGroup();
            rb[iTemp][0] = new JRadioButton();
            rb[iTemp][1] = new JRadioButton();
            rb[iTemp][0].addChangeListener(this);
            rb[iTemp][1].addChangeListener(this);
        }

        fvc[CALCULATIONTYPE].setLayout(new GridLayout(3, 1));
        // The three mode buttons share one ButtonGroup, so selecting one deselects the others;
        // each sends its action events to actionPerformed.
        rb[CALCULATIONTYPE][0] = new JRadioButton("Calculate minimal wall thickness", true);
        rb[CALCULATIONTYPE][1] = new JRadioButton("Calculate actual stress in pipe wall", false);
        rb[CALCULATIONTYPE][2] = new JRadioButton("Check actual wall thickness", false);
        for (int iTemp = 0; iTemp < 3; iTemp++) {
            rb[CALCULATIONTYPE][iTemp].addActionListener(this);
        }
        rbg[CALCULATIONTYPE].add(rb[CALCULATIONTYPE][0]);
        rbg[CALCULATIONTYPE].add(rb[CALCULATIONTYPE][1]);
        rbg[CALCULATIONTYPE].add(rb[CALCULATIONTYPE][2]);
        fvc[CALCULATIONTYPE].setBorder(BorderFactory.createTitledBorder("Select calculation type"));
        fvc[CALCULATIONTYPE].add(rb[CALCULATIONTYPE][0]);
        fvc[CALCULATIONTYPE].add(rb[CALCULATIONTYPE][1]);
        fvc[CALCULATIONTYPE].add(rb[CALCULATIONTYPE][2]);

        // Labels are built from the FisVal symbol and name, so they match the input rows that the
        // buttons toggle.
        fvc[DIAMETER].setLayout(new GridLayout(2, 1));
        rb[DIAMETER][0] = new JRadioButton(fv[DO].getSymbol() + " - " + fv[DO].getName(), true);
        rb[DIAMETER][1] = new JRadioButton(fv[DI].getSymbol() + " - " + fv[DI].getName(), false);
        for (int iTemp = 0; iTemp < 2; iTemp++) {
            rb[DIAMETER][iTemp].addActionListener(this);
        }
        // The checkbox is handled in actionPerformed, which copies its state into bAllowance and
        // the CA and MT input flags.
        checkAllowance.addActionListener(this);
        rbg[DIAMETER].add(rb[DIAMETER][0]);
        rbg[DIAMETER].add(rb[DIAMETER][1]);
        fvc[DIAMETER].setBorder(BorderFactory.createTitledBorder("Select input variable"));
        fvc[DIAMETER].add(rb[DIAMETER][0]);
        fvc[DIAMETER].add(rb[DIAMETER][1]);

        JPanel paneInputVal = new JPanel();
        paneInputVal.setPreferredSize(new Dimension(360, 400));
        paneInputVal.setLayout(new GridLayout(3, 1));
        paneInputVal.add(fvc[CALCULATIONTYPE]);
        paneInputVal.add(fvc[DIAMETER]);

        paneInputVal.add(checkAllowance);

        JPanel paneInput = new JPanel();
        paneInput.setLayout(new BorderLayout());
        paneInput.add("North", paneInputVal);

        //display - calculation input
        JRootPane paneCalculator = new JRootPane();

        JPanel panePressure = new JPanel();
        JPanel paneDiameter = new JPanel();

        // Twelve grid rows for five inputs and a label keep each row at a fixed height instead of
        // stretching to fill the panel.
        panePressure.setLayout(new GridLayout(12, 1));
        panePressure.setBorder(BorderFactory.createTitledBorder("Pressures and stresses"));
        panePressure.add(fv[PC].getInputer());
        panePressure.add(fv[SC].getInputer());
        panePressure.add(fv[EC].getInputer());
        panePressure.add(fv[FC].getInputer());
        panePressure.add(fv[TTC].getInputer());
        // Placed under the pressure inputs so the check-mode verdict appears next to the stress
        // values it compares.
        panePressure.add(lblCalculationInfo);

        paneDiameter.setLayout(new GridLayout(12, 1));
        paneDiameter.setBorder(BorderFactory.createTitledBorder("Wall thickness and diameters"));
        paneDiameter.add(fv[TC].getInputer());
        paneDiameter.add(fv[DO].getInputer());
        paneDiameter.add(fv[DI].getInputer());
        paneDiameter.add(fv[CA].getInputer());
        paneDiameter.add(fv[UTP].getInputer());
        paneCalculator.getContentPane().setLayout(new GridLayout(1, 2));
        paneCalculator.getContentPane().add(panePressure);
        paneCalculator.getContentPane().add(paneDiameter);
        paneCalculator.setPreferredSize(new Dimension(600, 400));

        //display - report tab
        JPanel paneReport = new JPanel();
        // The report editor scrolls in both directions so wide HTML tables stay readable.
        scrollPane = new JScrollPane(rep,
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        paneReport.setLayout(new BorderLayout());
        paneReport.add("Center", scrollPane);
        // Adds the copy popup to the report editor, and the history controls go above it in the
        // North slot.
        installCopyPopup(rep);
        paneReport.add(ReportHistorySupport.install(rep), "North");
        //display - help tab
        JPanel paneHelp = new JPanel();
        helpText.setEditable(false);
        // Fixed light-blue background for the help text, independent of the look and feel.
        helpText.setBackground(new Color(175, 209, 255));

        scrollPaneHelp = new JScrollPane(helpText,
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        paneHelp.setLayout(new BorderLayout());
        paneHelp.add("Center", scrollPaneHelp);

        String[] tableColumnsNames = new String[TOTALNUMBEROFVALUES];
        for (int iTemp = 0; iTemp < TOTALNUMBEROFVALUES; iTemp++) {
            tableColumnsNames[iTemp] = fv[iTemp].getSymbol();
        }


        JPanel calcAndInputPanel = new JPanel(new BorderLayout());
        JScrollPane scrollPaneCalculator = new JScrollPane(paneCalculator,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        JScrollPane scrollPaneInput = new JScrollPane(paneInput,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        scrollPaneCalculator.setBorder(null);
        scrollPaneInput.setBorder(null);
        scrollPaneCalculator.getVerticalScrollBar().setUnitIncrement(16);
        scrollPaneCalculator.getHorizontalScrollBar().setUnitIncrement(16);

        scrollPaneInput.getVerticalScrollBar().setUnitIncrement(16);
        scrollPaneInput.getHorizontalScrollBar().setUnitIncrement(16);

        calcAndInputPanel.add(scrollPaneCalculator, BorderLayout.CENTER);
        calcAndInputPanel.add(scrollPaneInput, BorderLayout.EAST);
        // BoxLayout respects the maximum size, so the workspace stops growing at the UiStyle
        // limits; left and top alignment keep it pinned to the corner.
        calcAndInputPanel.setMaximumSize(new Dimension(UiStyle.getCalculatorWorkspaceMaxWidth(),
                UiStyle.getCalculatorWorkspaceMaxHeight()));
        calcAndInputPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        calcAndInputPanel.setAlignmentY(Component.TOP_ALIGNMENT);

        JPanel workspaceWrapper = new JPanel();
        // X_AXIS BoxLayout in the wrapper lets calcAndInputPanel honour its maximum size instead
        // of filling the tab as BorderLayout would.
        workspaceWrapper.setLayout(new BoxLayout(workspaceWrapper, BoxLayout.X_AXIS));
        workspaceWrapper.add(calcAndInputPanel);

        IconCreator iconCreator = new IconCreator();

        // The tab order here (calculator, pipe, material, report, help) must match the index
        // constants in stateChanged, or the report refresh will fire on the wrong tab.
        tabbedPaneCenter.addTab("Calculator", iconCreator.createFlatImageIcon("calculator.svg"),
                workspaceWrapper);
        tabbedPaneCenter.addTab("Pipe size", iconCreator.createFlatImageIcon("pipe.svg"),
                getPipeTable());
        tabbedPaneCenter.addTab("Pipe material", iconCreator.createFlatImageIcon("material.svg"),
                getMaterialTable());
        tabbedPaneCenter.addTab("Report", iconCreator.createFlatImageIcon("report.svg"),
                paneReport);
        tabbedPaneCenter.addTab("Help", iconCreator.createFlatImageIcon("help.svg"),
                paneHelp);
        tabbedPaneCenter.setPreferredSize(new Dimension(600, 400));
        // Tab switches reach stateChanged, which rebuilds the report when the Report tab becomes
        // visible.
        tabbedPaneCenter.addChangeListener(this);
        //titles
        JPanel paneTitle = new JPanel();
        JLabel lblTitle = new JLabel("Pipe wall thickness calculator");
        lblTitle.setFont(customFont);
        paneTitle.add(lblTitle);
        FlowLayout titleLayout = new FlowLayout();
        titleLayout.setAlignment(FlowLayout.LEFT);
        paneTitle.setLayout(titleLayout);
        //final setup
        setLayout(new BorderLayout());
        add("North", paneTitle);
        add("Center", tabbedPaneCenter);

        //set values from preferences in default units
        try {
            // Per the comment above, stored values are applied here; a NumberFormatException is
            // passed to handlePreferencesRecovery with this class as the preferences key.
            initializeCalculator();
        } catch (NumberFormatException ex) {
            handlePreferencesRecovery(ex, node);
        }

        //help file
        String sTemp1;
        URL fileURL;
        // Looks up the help page relative to this class's package on the classpath.
        fileURL = PipeWallThickness.class.getResource("PipeWallThicknessHelp.htm");
        try (BufferedReader br = new BufferedReader(new InputStreamReader(fileURL.openStream()))) {

            // Reads line by line and re-adds the newline that readLine strips, so the HTML keeps
            // its line structure.
            while (null != (sTemp1 = br.readLine())) {
                helpContent += sTemp1 + "\n";
            }
        } catch (FileNotFoundException e) {
            // Read errors are only printed to the console; the help tab then shows whatever text
            // was read before the failure.
            System.out.println("ERROR 1 " + e.toString());
        } catch (IOException e) {
            System.out.println("ERROR 2 " + e.toString());
        }
        // The content type is set before setText so the tags are rendered as HTML; caret 0 scrolls
        // the help to the top.
        helpText.setContentType("text/html");
        helpText.setText(helpContent);
        helpText.setCaretPosition(0);
        helpText.addHyperlinkListener(this);

        pipeTable.addListener(this);
        materialTable.addListener(this);
    }

    @Override
    public void convertUnits(String system) {
        // Changes the unit each quantity displays by default, based on the system name passed in.
        for (FisVal fisVal : fv) {
            fisVal.setDefaultUnit(system);
        }
    }

    @Override
    public PFC_ResultsTable getTable() {
        return fisValTable;
    }

    /**
     * Builds the SI input array for calculate. Coefficients are copied as entered, so MT 12.5
     * arrives as 12.5 and calculate divides it by 100; every other entry goes through getSIValue.
     * The parameter shadows the field of the same name.
     */
    private float[] inputSIValuesForCalculation(FisVal[] fv) {
        float[] valuesToInputSI = new float[TOTALNUMBEROFVALUES];
        for (int iTemp = 0; iTemp < TOTALNUMBEROFVALUES; iTemp++) {
            if (iTemp == EC || iTemp == UTP || iTemp == FC || iTemp == TTC) {
                valuesToInputSI[iTemp] = fv[iTemp].getValue();
            } else {
                valuesToInputSI[iTemp] = fv[iTemp].getSIValue();
            }
        }
        return valuesToInputSI;
    }

    /**
     * Writes back only the entries that are not user inputs. calculate leaves indices it does not
     * compute at 0, so with allowances off the non-input CA and MT are reset to 0.0.
     */
    private void outputValuesFromCalculation(float[] outSIResults) {
        for (int iTemp = 0; iTemp < TOTALNUMBEROFVALUES; iTemp++) {
            // Skipping inputs keeps user-typed values, even where calculate copied or recomputed
            // them in outResult.
            if (!fv[iTemp].isToInput()) {
                if (iTemp == EC || iTemp == UTP || iTemp == FC || iTemp == TTC) {
                    fv[iTemp].setValue(String.valueOf(outSIResults[iTemp]));//coefficients
                } else {
                    fv[iTemp].setValueFromSI(String.valueOf(outSIResults[iTemp]));
                }
            }
        }
    }

    /**
     * The results, report and preferences change only when validation passes; the tracking mark is
     * recorded even after a failed validation.
     */
    @Override
    public void startCalculation(boolean isTracked) {
        /* test input data */
        if (testInput()) {
            // The result array is kept in outSIResults as well as being applied to the inputs.
            outSIResults = calculate(inputSIValuesForCalculation(fv));
            outputValuesFromCalculation(outSIResults);
            getReport();
            savePreferences();

        }
        // Tracking runs after the report is rebuilt, so a tracked calculation sees the updated
        // values.
        if (isTracked) {
            markCalculation();
        }
    }

    /**
     * Handles three independent sources in turn (mode buttons, diameter buttons, allowance
     * checkbox), matched by object identity, so one event changes only one group of flags.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        Object obj = e.getSource();
        // Each mode makes the computed quantity an output. MINIMUM_WALL makes t an output and SMYS
        // an input; ACTUAL_STRESS makes t an input and SMYS an output; CHECK makes both inputs.
        if (obj == rb[0][0]) {
            calculateT = true;
            calculateS = false;
            fv[TC].setIsToInput(!calculateT);
            fv[SC].setIsToInput(!calculateS);
            ct = PipeWallThickness.CalcType.MINIMUM_WALL;
        } else if (obj == rb[0][1]) {
            calculateT = false;
            calculateS = true;
            fv[TC].setIsToInput(!calculateT);
            fv[SC].setIsToInput(!calculateS);
            ct = PipeWallThickness.CalcType.ACTUAL_STRESS;
        } else if (obj == rb[0][2]) {
            calculateT = false;
            calculateS = false;
            fv[TC].setIsToInput(!calculateT);
            fv[SC].setIsToInput(!calculateS);
            ct = CalcType.CHECK_ACTUAL_WALL;
        }

        // Exactly one of Do and Di is an input at a time, and outD records which one, so calculate
        // derives the other.
        if (obj == rb[1][1]) {
            fv[DI].setIsToInput(true);
            fv[DO].setIsToInput(false);
            outD = false;
        } else if (obj == rb[1][0]) {
            fv[DI].setIsToInput(false);
            fv[DO].setIsToInput(true);
            outD = true;
        }

        // CA and MT become inputs only while allowances are on; when they are not inputs,
        // outputValuesFromCalculation overwrites them with the 0 that calculate leaves in
        // outResult.
        if (obj == checkAllowance) {
            bAllowance = checkAllowance.isSelected();
            fv[CA].setIsToInput(bAllowance);
            fv[UTP].setIsToInput(bAllowance);
        }
    }

    /**
     * Works on the SI input array and returns a new array holding only derived values, with 0
     * elsewhere. The branches are chosen by the shared outD, calculateT, calculateS and bAllowance
     * fields, and check mode updates the verdict label as a side effect.
     */
    private float[] calculate(float[] inputSIValue) {
        float[] outResult = new float[TOTALNUMBEROFVALUES];
        float dout = inputSIValue[DO];
        float din = inputSIValue[DI];
        float p = inputSIValue[PC];
        float s = inputSIValue[SC];
        float ca = inputSIValue[CA];
        // Converts the percent to a fraction, for example 12.5 becomes 0.125, before it reaches
        // the allowance formulas.
        float utp = inputSIValue[UTP] / 100.0f;
        float e = inputSIValue[EC];
        float t = inputSIValue[TC];
        float F1 = inputSIValue[FC];
        float TF = inputSIValue[TTC];

        double sActual, sRelative;
        boolean correct;

        // Validation runs again here; on failure the inputs are returned unchanged, so writing
        // them back leaves the displayed values as they are.
        if (!testInput()) {
            return inputSIValue;
        }
        // t is computed only in MINIMUM_WALL; in the other modes the entered t is used to derive
        // the missing diameter, so Di or Do is refreshed in every mode.
        if (outD) {
            if (calculateT && !bAllowance) {
                t = WallThickness.hoopStressWallThickness(p, dout, s, e, F1, TF);
            } else if (calculateT && bAllowance) {
                t = WallThickness.outerDiameterWallThicknessWithAllowances(p, dout, s, e, F1, TF,
                        ca, utp);
            }
            // Derives the inner diameter from the given outer diameter and the current t, whether
            // t was computed or entered.
            din = Diameter.innerDiameter(dout, t);//inner diameter
            outResult[DI] = din;
            outResult[TC] = t;
        } else {
            if (calculateT && !bAllowance) {
                t = WallThickness.innerDiameterHoopWallThickness(p, din, s, e, F1, TF);
            } else if (calculateT && bAllowance) {
                t = WallThickness.innerDiameterWallThicknessWithAllowances(p, din, s, e, F1, TF,
                        ca, utp);
            }
            // Reuses innerDiameter with a negated thickness to get the outer diameter from the
            // inner one.
            dout = Diameter.innerDiameter(din, -t);//outer diameter
            outResult[DO] = dout;
            outResult[TC] = t;
        }
        // Stress formulas take the outer diameter, so an inner-diameter input is first converted
        // to Do.
        if (calculateS) {
            if (!outD) {
                dout = Diameter.innerDiameter(din, -t);//outer diameter
                outResult[DO] = dout;
            }
            if (!bAllowance) {

                // Without allowances the entered t is used as is; the corroded variant also takes
                // CA and the mill-tolerance fraction.
                s = Stress.hoopStressFromThickness(p, dout, t, e, F1, TF);
                outResult[SC] = s;

            } else {
                s = Stress.hoopStressCorroded(p, dout, t, e,
                        F1, TF, ca, utp);
                outResult[SC] = s;
            }
        }
        // Check mode: computes the actual hoop stress for the entered wall and compares it with
        // the entered SMYS.
        if (!calculateT && !calculateS) {
            if (!outD) {
                dout = Diameter.innerDiameter(din, -t);//outer diameter
                outResult[DO] = dout;
            }
            if (!bAllowance) {
                sActual = Stress.hoopStressFromThickness(p, dout, t, e, F1, TF);
                // Utilisation in percent, rounded to two significant figures, for example sActual
                // 28000 against SMYS 35000 gives 80.
                sRelative = NumbersUtil.roundToSignificantFigures((sActual / s) * 100.0d, 2);
                // The comparison is strict, so a wall whose actual stress exactly equals SMYS is
                // reported as not correct.
                correct = (s > sActual);
                setCalculationInfo(correct, sRelative);
            } else {
                sActual = Stress.hoopStressCorroded(p, dout, t, e,
                        F1, TF, ca, utp);
                sRelative = NumbersUtil.roundToSignificantFigures((sActual / s) * 100.0d, 2);
                correct = (s > sActual);
                setCalculationInfo(correct, sRelative);
            }
        } else {
            // Passing 0.0 clears the label in the other modes, so an old verdict does not stay
            // visible.
            setCalculationInfo(false, 0.0d);
        }
        return outResult;
    }

    /**
     * percent serves only as the clear signal: 0.0 blanks the label, and any other value shows the
     * correct or not-correct text without the number. If a real utilisation rounds to 0, the label
     * is cleared as well.
     */
    private void setCalculationInfo(boolean correct, double percent) {
        Color normal = javax.swing.UIManager.getColor("Label.foreground");
        Color error = javax.swing.UIManager.getColor("Component.error.foreground");
        Color success = javax.swing.UIManager.getColor("Component.success.foreground");

        // Fallback colours are used when the look and feel defines no error or success colour
        // keys.
        if (error == null) {
            error = new Color(220, 38, 38);
        }
        if (success == null) {
            success = new Color(34, 197, 94);
        }

        if (percent == 0.0d) {
            lblCalculationInfo.setText("");
            lblCalculationInfo.setForeground(normal);

            return;
        }
        if (correct) {
            lblCalculationInfo.setText("<html>Selected pipe wall thickness is correct.</html>");
            lblCalculationInfo.setForeground(success);
        } else {
            lblCalculationInfo.setText("<html>Selected pipe wall thickness is not correct.</html>");
            lblCalculationInfo.setForeground(error);
        }
    }

    @Override
    protected void startValues() {
    }

    /**
     * Stores all ten quantities plus the mode name and allowance flag under this class; the keys
     * must match those read in loadPreferences.
     */
    private void savePreferences() {
        preferences.savePreferences(TOTALNUMBEROFVALUES, fv, node);
        preferences.saveCalculationValue("calcType", ct.toString(), node);
        preferences.saveCalculationValue("corrosion allowance", bAllowance, node);
    }

    /**
     * Restores state in a fixed order: defaults, then stored quantities, then allowance and
     * diameter choice, then mode, and finally setCalculationInput, which syncs the mode flags and
     * radio buttons.
     */
    @Override
    protected void loadPreferences() {
        // Defaults go first so that any key missing from storage keeps a defined value.
        defaultValues();
        preferences.loadPreferences(TOTALNUMBEROFVALUES, fv, node);
        bAllowance = preferences.loadCalculationValue("corrosion allowance",
                bAllowance, node);
        checkAllowance.setSelected(bAllowance);
        fv[CA].setIsToInput(bAllowance);
        fv[UTP].setIsToInput(bAllowance);

        // The diameter radio buttons and outD follow Do's input flag as it stands after loading,
        // because no separate diameter key is saved.
        rb[1][0].setSelected(fv[DO].isToInput());
        rb[1][1].setSelected(fv[DI].isToInput());
        outD = fv[DO].isToInput();

        // Uses the current ct, MINIMUM_WALL after defaultValues, as the fallback if no mode was
        // stored.
        String calculationType = preferences.loadCalculationValue("calcType",
                ct.name(), node);
        // An unrecognised stored name makes valueOf throw, and ct keeps MINIMUM_WALL.
        try {
            ct = PipeWallThickness.CalcType.valueOf(calculationType);
        } catch (IllegalArgumentException ex) {
            //no need to handle
        }
        // Required because the mode radio buttons and the TC and SC flags are not set anywhere
        // else on load.
        setCalculationInput();
    }

    /**
     * Resets to minimum-wall mode with an outer-diameter input and no allowances. It does not
     * touch the mode radio buttons; loadPreferences calls setCalculationInput afterwards for that.
     */
    private void defaultValues() {
        // Unit indexes are given only for the quantities that have unit lists; the coefficient and
        // MT slots stay null.
        Float[] fvDefault = new Float[TOTALNUMBEROFVALUES];
        Integer[] unitsDefault = new Integer[TOTALNUMBEROFVALUES];
        // outer diameter
        fvDefault[DO] = (2.0f);
        unitsDefault[DO] = 1;
        // inner diameter
        fvDefault[DI] = (1.5f);
        unitsDefault[DI] = 1;
        // internal pressure
        fvDefault[PC] = (150.0f);
        unitsDefault[PC] = 14;
        // specified minimum yield stress
        fvDefault[SC] = (35000.0f);
        unitsDefault[SC] = 6;
        // corrosion allowance
        fvDefault[CA] = (0.00f);
        unitsDefault[CA] = 1;
        // mill tolerance allowance in percent
        fvDefault[UTP] = (12.50f);
        // longitudinal efficiency
        fvDefault[EC] = (1.00f);
        // design factor
        fvDefault[FC] = (1.00f);
        // temperature deterioration factor
        fvDefault[TTC] = (1.00f);
        // wall thickness
        fvDefault[TC] = (1.00f);
        unitsDefault[TC] = 1;
        // Sets ct and the allowance and diameter flags directly, since actionPerformed is not
        // triggered here.
        ct = CalcType.MINIMUM_WALL;
        bAllowance = false;
        checkAllowance.setSelected(bAllowance);
        fv[CA].setIsToInput(bAllowance);
        fv[UTP].setIsToInput(bAllowance);
        fv[DO].setIsToInput(true);
        fv[DI].setIsToInput(false);
        outD = true;
        // Applies the default numbers and unit indexes to fv through the preferences helper.
        preferences.setDefaultValues(TOTALNUMBEROFVALUES, fv, fvDefault, unitsDefault);
    }

    /**
     * setSelected on a radio button does not fire an ActionEvent, so actionPerformed never runs
     * here; the flags and the TC and SC input states must be set explicitly.
     */
    private void setCalculationInput() {
        switch (ct) {
            case MINIMUM_WALL:
                calculateT = true;
                calculateS = false;
                rb[0][0].setSelected(true);//"Calculate minimal wall thickness"
                break;
            case ACTUAL_STRESS:
                calculateT = false;
                calculateS = true;
                rb[0][1].setSelected(true);//"Calculate actual stress in pipe wall"
                break;
            case CHECK_ACTUAL_WALL:
                calculateT = false;
                calculateS = false;
                rb[0][2].setSelected(true);//"Check actual wall thickness"
                break;
            default:
                break;
        }
        // Applied after the switch so every mode, including the default branch, leaves TC and SC
        // flags consistent with calculateT and calculateS.
        fv[TC].setIsToInput(!calculateT);
        fv[SC].setIsToInput(!calculateS);
    }

    /**
     * Returns the same map instance each time, cleared and refilled, so a map from an earlier call
     * changes too. setCalculationValues reads the keys "calcType" and "allowance".
     */
    @Override
    public HashMap<String, String> getCalculationValues() {
        // The map is created with the field and never reassigned, so this null check always
        // passes.
        if (calculationValues != null) {
            calculationValues.clear();
        }
        calculationValues.put("calcType", String.valueOf(ct));
        calculationValues.put("allowance", String.valueOf(bAllowance));
        return calculationValues;
    }

    /**
     * Restores the mode and allowance from a map shaped like the one from getCalculationValues;
     * the diameter choice is not part of this map.
     */
    @Override
    public void setCalculationValues(HashMap<String, String> calculationValues) {
        // A missing or unknown calcType makes valueOf throw, so the map must come from
        // getCalculationValues or use the same constant names.
        ct = PipeWallThickness.CalcType.valueOf(calculationValues.get("calcType"));
        // Boolean.valueOf returns false for null or any text other than "true", so a missing
        // allowance key turns allowances off.
        bAllowance = Boolean.valueOf(calculationValues.get("allowance"));
        fv[CA].setIsToInput(Boolean.valueOf(calculationValues.get("allowance")));
        fv[UTP].setIsToInput(Boolean.valueOf(calculationValues.get("allowance")));
        checkAllowance.setSelected(Boolean.valueOf(calculationValues.get("allowance")));
        setCalculationInput();
    }

    /**
     * testInput() method tests input parameters before calculation and
     * marks invalid inputs; returns the result of the last performed check.
     */
    private boolean testInput() {
        // Three stages: a per-input test stops at the first failure, a t-versus-CA check runs when
        // t is entered, and every coefficient must be at most 1.0. Failed fields are painted red,
        // and each stage shows at most one dialog.
        boolean b = true;
        int i = 0;
        for (i = 0; i < TOTALNUMBEROFVALUES; i++) {
            if (fv[i].isToInput()) {
                // Only inputs are tested; outputs are skipped so that values left over from a
                // previous result cannot block a calculation.
                b = fv[i].test(fv[i].getStringValue());
                if (!b) {
                    // The field must be opaque for its background colour to paint; the pass
                    // branches reset opacity so earlier red marks disappear.
                    fv[i].getInputer().setOpaque(true);
                    fv[i].getInputer().setBackground(Color.red);
                    fv[i].getInputer().repaint();
                    showErrorWin("Value for "
                            + fv[i].getSymbol() + " should be greater than zero.");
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
        // Stops at the first invalid input so later stages do not show a second dialog.
        if (!b) {
            return false;
        }
        // When t is entered, it must exceed CA in SI units. The failure is reported only with
        // allowances on; with allowances off, t at or below CA passes, and b is overwritten by the
        // coefficient stage.
        if (!calculateT) {
            b = fv[TC].getSIValue() > fv[CA].getSIValue();
            if (bAllowance && !b) {
                if (!b) {
                    fv[TC].getInputer().setOpaque(true);
                    fv[TC].getInputer().setBackground(Color.red);
                    fv[TC].getInputer().repaint();
                    fv[CA].getInputer().setOpaque(true);
                    fv[CA].getInputer().setBackground(Color.red);
                    fv[CA].getInputer().repaint();
                    showErrorWin("Value for "
                            + fv[TC].getSymbol() + " should be greater than " + fv[CA].getSymbol());
                    return false;
                }
            } else {
                if (!calculateT
                        && (!bAllowance || b)) {
                    fv[TC].getInputer().setOpaque(false);
                    fv[TC].getInputer().repaint();
                    fv[CA].getInputer().setOpaque(false);
                    fv[CA].getInputer().repaint();
                }
            }
        }

        // test coefficients
        for (FisVal fisValue : new FisVal[]{fv[EC], fv[FC], fv[TTC]}) {
            // The coefficients are checked whether or not they are inputs. For example, E = 1.0
            // passes and E = 1.05 fails with a dialog, and the loop stops there.
            b = fisValue.getValue() <= 1.0f;
            if (!b) {
                fisValue.getInputer().setOpaque(true);
                fisValue.getInputer().setBackground(Color.red);
                fisValue.getInputer().repaint();
                showErrorWin("Value for "
                        + fisValue.getSymbol() + " should be less or equal to 1.0");
                break;
            } else {
                fisValue.getInputer().setOpaque(false);
                fisValue.getInputer().repaint();
            }
        }

        // Only the last stage decides the result here, because a failure in either earlier stage
        // has already returned false.
        return b;
    }

    /**
     * Displays/shows error message win.
     */
    public void showErrorWin(String s) {
        // The "<html>" prefix makes JOptionPane render the message as HTML; the dialog is a
        // warning with the info icon.
        JOptionPane.showMessageDialog(this.getParent(), "<html>" + s, "Error in data input",
                JOptionPane.WARNING_MESSAGE, IconService.info);
    }

    /**
     * Displays an input error message.
     */
    public void showErrorWin(FisVal fv1, FisVal fv2, String s) {
        // Shows s unchanged, without the HTML prefix; the two FisVal arguments do not affect the
        // dialog.
        JOptionPane.showMessageDialog(this.getParent(), s, "Input error!",
                JOptionPane.WARNING_MESSAGE, IconService.info);
    }

    @Override
    public String getReport() {

        // Compacts the entries whose text is not "n/a" to the front of fvForReport; count tells
        // Report how many slots are current.
        int count = 0;
        for (int i = 0; i < TOTALNUMBEROFVALUES; i++) {
            if (!fv[i].getStringValue().equals("n/a")) {
                fvForReport[count] = fv[i];
                count++;
            }
        }
        String header = "Pipe wall thickness calculator <br>CALCULATION REPORT";
        String footer = "Thank you for using this software <br>http://www.engineering-tools.example";
        String s = Report.createCombinedReport(fvForReport, count, header, footer);
        // The content type is set before setText so the editor parses the HTML and UTF-8 text.
        rep.setContentType("text/html; charset=UTF-8");
        rep.setText(s);
        rep.setCaretPosition(0);//this code scrolls the panel to the top with new input data

        // The returned text turns line breaks into newlines, but any other HTML tags in the report
        // remain.
        return s.replace("<br>", "\n");
    }

    @Override
    public String getEmailReport() {
        // Compacts the shown values the same way getReport does, but builds the text with the
        // email formatter and no footer.
        int count = 0;
        for (int i = 0; i < TOTALNUMBEROFVALUES; i++) {
            if (!fv[i].getStringValue().equals("n/a")) {
                fvForReport[count] = fv[i];
                count++;
            }
        }
        String header = "Pipe wall thickness calculator";
        String s = Report.emailReport(header, fvForReport, count);
        return s;
    }

    @Override
    public Insets getInsets() {
        // Returns a fresh fixed 5-pixel margin on every side.
        return new Insets(5, 5, 5, 5);
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // These indexes mirror the addTab order in the constructor.
        final int CALCULATOR = 0;
        final int PIPE = 1;
        final int MATERIAL = 2;
        final int REPORT = 3;
        final int HELP = 4;
        // The event source is ignored and the selected tab is read directly, so any change event
        // arriving while Report is shown rebuilds the report.
        final int selectedPane = tabbedPaneCenter.getSelectedIndex();
        switch (selectedPane) {
            case REPORT:
                getReport();
                break;
            case CALCULATOR:
                break;
            case PIPE:
                break;
            case MATERIAL:
                break;
            case HELP:
                break;
            default:
                break;
        }
    }

    @Override
    public String getTheoryPage() {
        return "https://www.engineering-tools.example/pipethickness/index.xhtml";
    }

    @Override
    public String getCalculatorName() {
        return "Pipe wall thickness";
    }

    @Override
    protected void setAllFisVals() {
        allFisVals.clear();
        // Refreshes the shared list from fv in index order; getAllFisVals returns this same list,
        // so callers see later refreshes.
        allFisVals.addAll(Arrays.asList(fv));
    }

    @Override
    public ArrayList<FisVal> getAllFisVals() {
        // Returns the live list filled by setAllFisVals, not a copy.
        return allFisVals;
    }

    @Override
    public int getKeyStroke() {
        return KeyEvent.VK_W;
    }

    @Override
    public void printResults() {
        PrintController.printResults(rep, getCalculatorName());
    }

    @Override
    public void updateIsGas(boolean isGas) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void notifyObserver(int i) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void pipeDiameterChanged(Pipe pipe) {
        // A selected pipe size overwrites Di, Do and t from SI values, whichever of them are
        // currently inputs.
        fv[DI].setValueFromSI(String.valueOf(pipe.getID()), 4);
        fv[DO].setValueFromSI(String.valueOf(pipe.getOD()), 4);
        fv[TC].setValueFromSI(String.valueOf(pipe.getWT()), 4);
    }

    private JPanel getPipeTable() {
        // Called while the constructor builds the tabs, so pipeTable is set before the
        // constructor's later listener registration.
        pipeTable = new PFC_PipeTable();
        pipeTable.addListener(this);
        return pipeTable;
    }

    private JPanel getMaterialTable() {
        materialTable = new PFC_MaterialTable();
        materialTable.addListener(this);
        return materialTable;
    }

    @Override
    public void pipeMaterialChanged(Material material) {
        // SMYS is multiplied by its unit's coeff to reach the SI value that setValueFromSI
        // expects.
        double s = material.getSMYS();
        s *= material.getUnit().coeff;
        fv[SC].setValueFromSI(String.valueOf(s));
        // The E, F and T factors are dimensionless, so they are set directly without unit
        // conversion.
        fv[EC].setValue(String.valueOf(material.getE_factor()));
        fv[FC].setValue(String.valueOf(material.getF_factor()));
        fv[TTC].setValue(String.valueOf(material.getT_factor()));
    }
}
