/*
 * Swing calculator panel for a control valve that ties together flow rate, flow coefficient and
 * pressure drop. The user picks which of the three to compute, and three radio rows choose which
 * member of each pair of alternative inputs (q or w, v or D, Cv or Kv) is typed in. The mode
 * handlers and radio actions set each FisVal's input flag. startCalculation then validates the
 * flagged inputs, runs calculate to overwrite the unflagged values, rebuilds the HTML report and
 * stores values and mode in preferences. All state is shared through the fv array, and tab changes
 * attach or detach the fluid and pipe tables so that density and pipe inner diameter can be fed
 * back into fv.
 */
package com.quarovio.panels;

import com.quarovio.components.PFC_FluidTable;
import com.quarovio.components.PFC_PipeTable;
import com.quarovio.components.PFC_ResultsTable;
import com.quarovio.components.ReportHistorySupport;
import com.quarovio.components.UiStyle;
import com.quarovio.controllers.PrintController;
import com.quarovio.equipment.Pipe;
import com.quarovio.interfaces.CalculatorPanelObserver;
import com.quarovio.interfaces.PipeDiameterListener;
import com.quarovio.matter.FisVal;
import com.quarovio.service.IconService;
import com.quarovio.streamCalculations.Diameter;
import com.quarovio.streamCalculations.Flow;
import com.quarovio.streamCalculations.FlowCoefficient;
import com.quarovio.streamCalculations.MassFlow;
import com.quarovio.streamCalculations.PressureDrop;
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
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Listens to its own mode and row radio buttons (actions), to the tab pane (changes), to the fluid
 * table as an observer and to the pipe table for diameter changes.
 */
public final class ControlValve extends CalculatorPanel implements ActionListener, ChangeListener, CalculatorPanelObserver, PipeDiameterListener {

    private static final long serialVersionUID = 1L;
    /**
     * Report pane; getReport rewrites its HTML and printResults prints whatever it currently
     * holds.
     */
    JEditorPane rep = new JEditorPane();
    JEditorPane helpText = new JEditorPane();
    /**
     * Indexes into fv and fvForReport, with TOTALNUMBEROFVALUES as the array length. QC, GC and VC
     * (0, 1, 2) are also reused as row indexes for rb, rbg and fvc: row 0 is q/w, row 1 is v/D and
     * row 2 is Cv/Kv.
     */
    private static final int QC = 0;
    private static final int GC = 1;
    private static final int VC = 2;
    private static final int DC = 3;
    private static final int CV = 4;
    private static final int KV = 5;
    private static final int DP = 6;
    private static final int RO = 7;
    private static final int TOTALNUMBEROFVALUES = 8;
    private static final int FLOW = 0;
    private static final int VELOCITY = 1;
    private static final int COEFF = 2;
    /**
     * One FisVal per quantity; its input flag decides whether calculate reads it as given or
     * overwrites it with a derived value.
     */
    private FisVal[] fv = new FisVal[TOTALNUMBEROFVALUES];
    /**
     * Scratch array refilled by both report methods; after each fill only the first count entries
     * are meaningful, and later slots may still hold references from an earlier fill.
     */
    private FisVal[] fvForReport = new FisVal[TOTALNUMBEROFVALUES];
    private JPanel[] fvc = new JPanel[3];
    public PFC_ResultsTable fisValTable;
    private ButtonGroup calculationType = new ButtonGroup();
    private JRadioButton chkCoeff = new JRadioButton("<html>Flow coefficient</html>", true);
    private JRadioButton chkFlow = new JRadioButton("<html>Flow rate</html>", false);
    private JRadioButton chkPress = new JRadioButton("<html>Pressure drop</html>", false);
    private ButtonGroup[] rbg = new ButtonGroup[3];
    /**
     * rb[row][0] and rb[row][1] are the two exclusive choices of one row, held together by
     * rbg[row].
     */
    private JRadioButton[][] rb = new JRadioButton[3][2];
    private JPanel paneCheckType = new JPanel();
    private JTabbedPane tabbedPaneCenter;
    JScrollPane scrollPane;
    JScrollPane scrollPaneHelp;
    private String helpContent = "";
    private ArrayList<FisVal> allFisVals = new ArrayList<>();
    private PreferencesFisVal preferences = new PreferencesFisVal();
    /**
     * Class passed as the key for every preferences save and load and for preference recovery.
     */
    private Class node = ControlValve.class;
    /**
     * Reused by getCalculationValues, which clears and refills this one map on each call.
     */
    private HashMap<String, String> calculationValues = new HashMap<>();
    private PFC_FluidTable fluidTable;
    private PFC_PipeTable pipeTable;

    @SuppressWarnings("OverridableMethodCallInConstructor")
    public ControlValve() {

        calculationType.add(chkCoeff);
        calculationType.add(chkFlow);
        calculationType.add(chkPress);

        chkCoeff.addActionListener(this);
        chkPress.addActionListener(this);
        chkFlow.addActionListener(this);

        // sTemp is reused for every unit list below. Each AllUnits call receives a count, so only
        // the first n entries are read, and leftovers from an earlier, longer list are ignored;
        // for example, the diameter call passes 3 while index 3 and 4 still hold pressure-list
        // text from before.
        String[] sTemp = new String[7];
        Unit[] uTemp = new Unit[20];

        sTemp[0] = "s";
        sTemp[1] = "m";
        sTemp[2] = "l";
        sTemp[3] = "xl";

        uTemp = (AllUnits.getFlowRate(sTemp, 4));

        fv[QC] = new FisVal("volumetric flow rate", "<html>q", true, 1, 2, uTemp);
        // Cv and Kv are built without a unit list, and calculate reads them with getValue instead
        // of getSIValue.
        fv[CV] = new FisVal("flow coefficient - imperial", "<html>C<sub>v</sub>", false, 2, 0);
        fv[KV] = new FisVal("flow coefficient - metric", "<html>K<sub>v</sub>", false, 2, 0);

        sTemp[0] = "xxs";
        sTemp[1] = "xs";
        sTemp[2] = "s";
        sTemp[3] = "m";
        sTemp[4] = "l";

        uTemp = (AllUnits.getMassFlow(sTemp, 5));

        fv[GC] = new FisVal("mass flow rate", "<html>w", false, 1, 0, uTemp);
        sTemp[0] = "xs";
        sTemp[1] = "s";
        sTemp[2] = "m";

        uTemp = (AllUnits.getDiameter(sTemp, 3));

        fv[DC] = new FisVal("diameter", "<html>D", true, 1, 1, uTemp);

        sTemp[0] = "xs";
        sTemp[1] = "s";
        sTemp[2] = "m";
        sTemp[3] = "l";
        sTemp[4] = "xl";

        uTemp = (AllUnits.getPressure(sTemp, 5));

        fv[DP] = new FisVal("pressure drop", "<html>\u0394p", true, 1, 14, uTemp);

        sTemp[0] = "s";
        sTemp[1] = "m";
        sTemp[2] = "l";
        sTemp[3] = "xl";

        uTemp = (AllUnits.getVelocity(sTemp, 4));

        fv[VC] = new FisVal("velocity", "<html>v", false, 3, 0, uTemp);

        sTemp[0] = "m";
        sTemp[1] = "l";

        uTemp = (AllUnits.getDensity(sTemp, 2));

        fv[RO] = new FisVal("density", "<html>\u03c1", true, 1, 5, uTemp);
        // The results table is given the fv array itself.
        fisValTable = new PFC_ResultsTable(fv);

        paneCheckType.setLayout(new GridLayout(3, 1));
        paneCheckType.setBorder(BorderFactory.createTitledBorder("Calculate for"));
        paneCheckType.add(chkCoeff);
        paneCheckType.add(chkPress);
        paneCheckType.add(chkFlow);

        // Creates the three option panels and their button groups; the radio buttons are then
        // replaced one by one below.
        for (int iTemp = 0; iTemp < 3; iTemp++) {
            fvc[iTemp] = new JPanel();
            rbg[iTemp] = new ButtonGroup();
            rb[iTemp][0] = new JRadioButton();
            rb[iTemp][1] = new JRadioButton();
            rb[iTemp][0].addChangeListener(this);
            rb[iTemp][1].addChangeListener(this);
        }

        fvc[QC].setLayout(new GridLayout(2, 1));
        // Row 0 offers q or w and starts on q; each label joins the FisVal symbol and name.
        rb[0][0] = new JRadioButton(fv[QC].getSymbol() + " - " + fv[QC].getName(), true);
        rb[0][1] = new JRadioButton(fv[GC].getSymbol() + " - " + fv[GC].getName(), false);
        rbg[0].add(rb[0][0]);
        rbg[0].add(rb[0][1]);
        fvc[0].setBorder(BorderFactory.createTitledBorder("Select input variable"));
        fvc[0].add(rb[0][0]);
        fvc[0].add(rb[0][1]);

        fvc[1].setLayout(new GridLayout(2, 1));
        // Row 1 offers v or D and starts on D.
        rb[1][0] = new JRadioButton(fv[VC].getSymbol() + " - " + fv[VC].getName(), false);
        rb[1][1] = new JRadioButton(fv[DC].getSymbol() + " - " + fv[DC].getName(), true);
        rbg[1].add(rb[1][0]);
        rbg[1].add(rb[1][1]);
        fvc[1].setBorder(BorderFactory.createTitledBorder("Select input variable"));
        fvc[1].add(rb[1][0]);
        fvc[1].add(rb[1][1]);

        fvc[2].setLayout(new GridLayout(2, 1));
        // Row 2 offers Cv or Kv and starts on Kv.
        rb[2][0] = new JRadioButton(fv[CV].getSymbol() + " - " + fv[CV].getName(), false);
        rb[2][1] = new JRadioButton(fv[KV].getSymbol() + " - " + fv[KV].getName(), true);
        rbg[2].add(rb[2][0]);
        rbg[2].add(rb[2][1]);
        fvc[2].setBorder(BorderFactory.createTitledBorder("Select input variable"));
        fvc[2].add(rb[2][0]);
        fvc[2].add(rb[2][1]);

        // Action listeners go on the final radio buttons so that actionPerformed can flip the
        // matching pair of input flags.
        for (int iTemp = 0; iTemp < 3; iTemp++) {
            rb[iTemp][0].addActionListener(this);
            rb[iTemp][1].addActionListener(this);
        }

        JPanel paneInputVal = new JPanel();
        // Mode choice on top, followed by the q/w, v/D and Cv/Kv rows in that order.
        paneInputVal.setLayout(new GridLayout(4, 1));
        paneInputVal.add(paneCheckType);
        paneInputVal.add(fvc[QC]);
        paneInputVal.add(fvc[1]);
        paneInputVal.add(fvc[2]);

        JPanel paneInput = new JPanel();
        paneInput.setLayout(new BorderLayout());
        paneInput.add("North", paneInputVal);
        paneInput.setPreferredSize(new Dimension(360, 400));

        JPanel paneCalculator = new JPanel();

        JPanel paneFlow = new JPanel();
        JPanel paneProperties = new JPanel();

        paneFlow.setLayout(new GridLayout(12, 1));
        paneFlow.setBorder(BorderFactory.createTitledBorder("Flow rates and velocities"));
        paneFlow.add(fv[QC].getInputer());
        paneFlow.add(fv[GC].getInputer());
        paneFlow.add(fv[VC].getInputer());

        paneFlow.add(fv[DC].getInputer());

        paneProperties.setLayout(new GridLayout(12, 1));
        paneProperties.setBorder(BorderFactory.createTitledBorder("Flow coefficient, pressure drop"));
        paneProperties.add(fv[CV].getInputer());
        paneProperties.add(fv[KV].getInputer());
        paneProperties.add(fv[DP].getInputer());
        paneProperties.add(fv[RO].getInputer());

        paneCalculator.setLayout(new GridLayout(1, 2));

        paneCalculator.add(paneFlow);
        paneCalculator.add(paneProperties);

        JPanel paneReport = new JPanel();
        scrollPane = new JScrollPane(rep, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        paneReport.setLayout(new BorderLayout());
        paneReport.add("Center", scrollPane);
        // The report pane gets a copy popup and a history bar above the scroll pane.
        installCopyPopup(rep);
        paneReport.add(ReportHistorySupport.install(rep), BorderLayout.NORTH);

        JPanel paneHelp = new JPanel();
        helpText.setEditable(false);
        helpText.setBackground(new Color(175, 209, 255));
        scrollPaneHelp = new JScrollPane(helpText, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        paneHelp.setLayout(new BorderLayout());
        paneHelp.add("Center", scrollPaneHelp);

        JPanel calcAndInputPanel = new JPanel(new BorderLayout());
        JScrollPane scrollPaneCalculator = new JScrollPane(paneCalculator, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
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
        calcAndInputPanel.setAlignmentX(0.0f);
        calcAndInputPanel.setAlignmentY(0.0f);
        JPanel workspaceWrapper = new JPanel();
        workspaceWrapper.setLayout(new BoxLayout(workspaceWrapper, BoxLayout.X_AXIS));
        workspaceWrapper.add(calcAndInputPanel);
        JPanel paneFluid = new JPanel();
        paneFluid.setLayout(new BorderLayout());
        // getFluidTable and getPipeTable also store the tables in fields that stateChanged
        // dereferences, so both calls must run before the tab pane gets its change listener.
        paneFluid.add("Center", getFluidTable());

        IconCreator iconCreator = new IconCreator();
        // The order of addTab fixes the indexes tested in stateChanged; adding or moving a tab
        // must be mirrored there.
        tabbedPaneCenter = new JTabbedPane();
        tabbedPaneCenter.addTab("Calculator", iconCreator.createFlatImageIcon("calculator.svg"), workspaceWrapper);
        tabbedPaneCenter.addTab("Fluid", iconCreator.createFlatImageIcon("fluid.svg"), paneFluid);
        tabbedPaneCenter.addTab("Pipe", iconCreator.createFlatImageIcon("pipe.svg"), getPipeTable());
        tabbedPaneCenter.addTab("Report", iconCreator.createFlatImageIcon("report.svg"), paneReport);
        tabbedPaneCenter.addTab("Help", iconCreator.createFlatImageIcon("help.svg"), paneHelp);

        tabbedPaneCenter.setPreferredSize(new Dimension(600, 400));
        tabbedPaneCenter.addChangeListener(this);

        String[] tableColumnsNames;
        tableColumnsNames = new String[8];

        for (int j = 0; j < TOTALNUMBEROFVALUES; j++) {
            tableColumnsNames[j] = fv[j].getSymbol();
        }

        JPanel paneTitle = new JPanel();

        JLabel lblTitle = new JLabel("Control valve calculator");
        lblTitle.setFont(customFont);
        paneTitle.add(lblTitle);
        java.awt.FlowLayout titleLayout = new FlowLayout();
        titleLayout.setAlignment(FlowLayout.LEFT);
        paneTitle.setLayout(titleLayout);

        setLayout(new BorderLayout());
        add("North", paneTitle);
        add("Center", tabbedPaneCenter);
        // A NumberFormatException thrown while initializing is passed, together with this class as
        // preferences key, to the inherited recovery method instead of aborting construction.
        try {
            initializeCalculator();
        } catch (NumberFormatException ex) {
            handlePreferencesRecovery(ex, node);
        }

        // The help page is read once here and shown as HTML on the Help tab. On an I/O error the
        // message goes to standard output and the help stays empty.
        try {

            URL fileURL = ControlValve.class.getResource("ControlValveHelp.htm");
            try (BufferedReader br = new BufferedReader(new InputStreamReader(fileURL.openStream()))) {
                String sTemp1;
                while ((sTemp1 = br.readLine()) != null) {
                    helpContent = helpContent + sTemp1 + "\n";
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
        for (FisVal fisVal : fv) {
            fisVal.setDefaultUnit(system);
        }
    }

    @Override
    public PFC_ResultsTable getTable() {
        return fisValTable;
    }

    @Override
    public void startCalculation(boolean isTracked) {
        if (testInput()) {
            calculate();
            getReport();
            savePreferences();
        }
        if (isTracked) {
            markCalculation();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        Object obj = e.getSource();

        if (obj == chkCoeff) {
            calculateCoeff();
        } else if (obj == chkFlow) {
            calculateFlow();
        } else if (obj == chkPress) {
            calculatePress();
        } else if (obj == rb[QC][0]) {
            fv[QC].setIsToInput(true);
            fv[GC].setIsToInput(false);
        } else if (obj == rb[QC][1]) {
            fv[QC].setIsToInput(false);
            fv[GC].setIsToInput(true);
        } else if (obj == rb[GC][0]) {
            fv[VC].setIsToInput(true);
            fv[DC].setIsToInput(false);
        } else if (obj == rb[GC][1]) {
            fv[VC].setIsToInput(false);
            fv[DC].setIsToInput(true);
        } else if (obj == rb[VC][0]) {
            fv[CV].setIsToInput(true);
            fv[KV].setIsToInput(false);
        } else if (obj == rb[VC][1]) {
            fv[CV].setIsToInput(false);
            fv[KV].setIsToInput(true);
        }
    }

    /**
     * Coefficient mode: Cv and Kv become outputs, so their row is disabled, Δp is an input, and
     * the q/w row decides which flow is entered. Selecting chkCoeff matters when this runs from
     * loadPreferences or setCalculationValues rather than from a click.
     */
    private void calculateCoeff() {
        rb[QC][0].setEnabled(true);
        rb[QC][1].setEnabled(true);
        rb[VC][0].setEnabled(false);
        rb[VC][1].setEnabled(false);
        fv[CV].setIsToInput(false);
        fv[KV].setIsToInput(false);
        fv[DP].setIsToInput(true);
        fv[QC].setIsToInput(rb[QC][0].isSelected());
        fv[GC].setIsToInput(rb[QC][1].isSelected());

        chkCoeff.setSelected(true);
    }

    /**
     * Flow mode: q and w are both outputs, so their row is disabled; Δp is an input and the Cv/Kv
     * row picks which coefficient is entered.
     */
    private void calculateFlow() {
        rb[QC][0].setEnabled(false);
        rb[QC][1].setEnabled(false);
        rb[VC][0].setEnabled(true);
        rb[VC][1].setEnabled(true);
        fv[QC].setIsToInput(false);
        fv[GC].setIsToInput(false);

        fv[DP].setIsToInput(true);
        fv[CV].setIsToInput(rb[VC][0].isSelected());
        fv[KV].setIsToInput(rb[VC][1].isSelected());
        chkFlow.setSelected(true);

    }

    /**
     * Pressure mode: both rows are enabled and their current selections set the flow and
     * coefficient inputs, while Δp becomes the output. The v/D row is enabled in every mode and
     * never touched here.
     */
    private void calculatePress() {
        rb[QC][0].setEnabled(true);
        rb[QC][1].setEnabled(true);
        rb[VC][0].setEnabled(true);
        rb[VC][1].setEnabled(true);
        fv[QC].setIsToInput(rb[QC][0].isSelected());
        fv[GC].setIsToInput(rb[QC][1].isSelected());
        fv[CV].setIsToInput(rb[VC][0].isSelected());
        fv[KV].setIsToInput(rb[VC][1].isSelected());
        fv[DP].setIsToInput(false);
        chkPress.setSelected(true);
    }

    /**
     * Reads all values up front, then fills the unflagged ones from the flagged ones for the
     * selected mode. Flows, diameter, density, pressure drop and velocity are taken in SI, Cv and
     * Kv through getValue. The v/D pair is handled last for every mode, because it needs the final
     * volumetric flow.
     */
    private void calculate() {
        float volumeFlow = fv[QC].getSIValue();
        float massFlow = fv[GC].getSIValue();
        float diameter = fv[DC].getSIValue();
        float density = fv[RO].getSIValue();
        float pressureDrop = fv[DP].getSIValue();
        float velocity = fv[VC].getSIValue();
        float Cv = fv[CV].getValue();
        float Kv = fv[KV].getValue();

        if (chkCoeff.isSelected()) {

            // Whichever of w and q is the input is converted to the other through density, so both
            // fields agree before Kv is computed from q.
            if (fv[GC].isToInput()) {
                massFlow = fv[GC].getSIValue();
                volumeFlow = Flow.volumeFlowFromMassFlow(massFlow, density);
                fv[QC].setValueFromSI(String.valueOf(volumeFlow));
            } else {
                volumeFlow = fv[QC].getSIValue();
                massFlow = MassFlow.massFromVolume(volumeFlow, density);
                fv[GC].setValueFromSI(String.valueOf(massFlow));
            }

            // Kv is computed from q, density and Δp, and Cv is then derived from Kv; in this mode
            // the conversion never runs the other way.
            Kv = FlowCoefficient.kvFromFlow(volumeFlow, density, pressureDrop);
            Cv = FlowCoefficient.cvFromKv(Kv);
            fv[KV].setValue(String.valueOf(Kv));
            fv[CV].setValue(String.valueOf(Cv));

        } else if (chkPress.isSelected()) {
            if (fv[GC].isToInput()) {
                massFlow = fv[GC].getSIValue();
                volumeFlow = Flow.volumeFlowFromMassFlow(massFlow, density);
                fv[QC].setValueFromSI(String.valueOf(volumeFlow));
            } else {
                volumeFlow = fv[QC].getSIValue();
                massFlow = MassFlow.massFromVolume(volumeFlow, density);
                fv[GC].setValueFromSI(String.valueOf(massFlow));
            }

            // The entered coefficient is converted to the other one, so Kv holds a valid value in
            // both branches before the drop formula uses it.
            if (fv[CV].isToInput()) {
                Cv = fv[CV].getValue();
                Kv = FlowCoefficient.kvFromCv(Cv);
                fv[KV].setValue(String.valueOf(Kv));
            } else {
                Kv = fv[KV].getValue();
                Cv = FlowCoefficient.cvFromKv(Kv);
                fv[CV].setValue(String.valueOf(Cv));
            }

            // The computed drop is written back in SI, replacing whatever the Δp field showed.
            pressureDrop = PressureDrop.valveDropFromKv(volumeFlow, Kv, density);
            fv[DP].setValueFromSI(String.valueOf(pressureDrop));

        } else if (chkFlow.isSelected()) {

            if (fv[CV].isToInput()) {
                Cv = fv[CV].getValue();
                Kv = FlowCoefficient.kvFromCv(Cv);
                fv[KV].setValue(String.valueOf(Kv));
            } else {
                Kv = fv[KV].getValue();
                Cv = FlowCoefficient.cvFromKv(Kv);
                fv[CV].setValue(String.valueOf(Cv));
            }

            // Flow is computed from Δp, Kv and density, and mass flow from that flow; both
            // overwrite what the user had in q and w.
            volumeFlow = Flow.valveFlowRate(pressureDrop, Kv, density);
            massFlow = MassFlow.massFromVolume(volumeFlow, density);
            fv[QC].setValueFromSI(String.valueOf(volumeFlow));
            fv[GC].setValueFromSI(String.valueOf(massFlow));
        }

        // With D as input, v is computed from q and D; otherwise D comes from q and the velocity
        // read at the start. In flow mode q here is the freshly computed flow, not the field's old
        // value.
        if (fv[DC].isToInput()) {
            velocity = Velocity.velocityFromDiameter(volumeFlow, diameter);
            fv[VC].setValueFromSI(String.valueOf(velocity));
        } else {
            diameter = Diameter.diameterFromFlowVelocity(volumeFlow, velocity);
            fv[DC].setValueFromSI(String.valueOf(diameter));
        }
    }

    private void savePreferences() {
        // Values and all three mode flags are saved, so loadPreferences can restore the mode as
        // well as the numbers.
        preferences.savePreferences(TOTALNUMBEROFVALUES, fv, node);
        preferences.saveCalculationValue("pressure", chkPress.isSelected(), node);
        preferences.saveCalculationValue("flow", chkFlow.isSelected(), node);
        preferences.saveCalculationValue("coefficient", chkCoeff.isSelected(), node);
    }

    @Override
    protected void loadPreferences() {
        // Defaults are written first and stored preferences are loaded after them. The radios are
        // then synced to the loaded flags before a mode handler re-derives the flags. Modes are
        // tested pressure, flow, coefficient, so the first true one wins; if none is true no
        // handler runs and the loaded flags stand.
        defaultValues();
        preferences.loadPreferences(TOTALNUMBEROFVALUES, fv, node);
        setCalculationInput();
        if (preferences.loadCalculationValue("pressure", chkPress.isSelected(), node)) {
            calculatePress();
        } else if (preferences.loadCalculationValue("flow", chkFlow.isSelected(), node)) {
            calculateFlow();
        } else if (preferences.loadCalculationValue("coefficient", chkCoeff.isSelected(), node)) {
            calculateCoeff();
        }
    }

    /**
     * Maps each pair of flags onto its row. In a ButtonGroup, setting a button to false does not
     * deselect it, so when both flags of a pair are false, as Cv and Kv are in coefficient mode,
     * the row keeps its previous choice.
     */
    private void setCalculationInput() {
        rb[QC][0].setSelected(fv[QC].isToInput());
        rb[QC][1].setSelected(fv[GC].isToInput());
        rb[GC][0].setSelected(fv[VC].isToInput());
        rb[GC][1].setSelected(fv[DC].isToInput());
        rb[VC][0].setSelected(fv[CV].isToInput());
        rb[VC][1].setSelected(fv[KV].isToInput());
    }

    @Override
    public HashMap<String, String> getCalculationValues() {
        // The same map instance is returned each time, so a caller keeping an earlier result sees
        // it overwritten by the next call.
        if (calculationValues != null) {
            calculationValues.clear();
        }

        calculationValues.put("pressure", String.valueOf(chkPress.isSelected()));
        calculationValues.put("flow", String.valueOf(chkFlow.isSelected()));
        calculationValues.put("coefficient", String.valueOf(chkCoeff.isSelected()));
        return calculationValues;
    }

    @Override
    public void setCalculationValues(HashMap<String, String> calculationValues) {
        // Radios are synced to the current flags first, then the first mode whose value reads true
        // (pressure, flow, coefficient) is applied. Boolean.valueOf gives false for a missing key
        // or any text other than true in any case, so a map without a true entry leaves the mode
        // unchanged.
        setCalculationInput();
        if (Boolean.valueOf(calculationValues.get("pressure"))) {
            calculatePress();
        } else if (Boolean.valueOf(calculationValues.get("flow"))) {
            calculateFlow();
        } else if (Boolean.valueOf(calculationValues.get("coefficient"))) {
            calculateCoeff();
        }
    }

    private void defaultValues() {
        // Defaults are indexed like fv; Cv and Kv get no unit entry, matching their construction
        // without a unit list.
        Float[] fvDefault = new Float[TOTALNUMBEROFVALUES];
        Integer[] unitsDefault = new Integer[TOTALNUMBEROFVALUES];

        fvDefault[QC] = 500.0f;
        fvDefault[GC] = 3600.0f;
        fvDefault[DC] = 50.0f;
        fvDefault[VC] = 1f;
        fvDefault[DP] = 30.0f;
        // The Cv default is about 1.15 times the Kv default, the usual factor between the two
        // coefficients, so the pair starts out consistent.
        fvDefault[KV] = 1.12f;
        fvDefault[CV] = 1.293f;
        fvDefault[RO] = 60.0f;

        unitsDefault[QC] = 2;
        unitsDefault[GC] = 0;
        unitsDefault[DC] = 1;
        unitsDefault[VC] = 0;
        unitsDefault[DP] = 14;
        unitsDefault[RO] = 5;

        preferences.setDefaultValues(TOTALNUMBEROFVALUES, fv, fvDefault, unitsDefault);
    }

    @Override
    protected void startValues() {

    }

    /**
     * Two passes over the flagged inputs. First each string must pass FisVal.test; the first
     * failure turns its field red, shows a dialog and stops. Only when all parse does the second
     * pass require each flagged value above zero, again stopping at the first failure. Example: Δp
     * flagged and entered as 0 passes the first pass, then the second marks Δp and returns false.
     */
    private boolean testInput() {
        boolean b = true;

        int i = 0;
        // The format pass covers every index, density (RO = 7) included.
        for (i = 0; i < TOTALNUMBEROFVALUES; i++) {

            if ((fv[i].isToInput())) {
                b = fv[i].test(fv[i].getStringValue());
                if ((b == false)) {
                    fv[i].getInputer().setOpaque(true);
                    fv[i].getInputer().setBackground(Color.red);
                    fv[i].getInputer().repaint();
                    JOptionPane.showMessageDialog(this.getParent(), "<html>Value for " + fv[i].getSymbol()
                            + " is not a valid number</html>", "Wrong number input", JOptionPane.WARNING_MESSAGE, IconService.info);
                    break;
                } else {
                    fv[i].getInputer().setOpaque(false);
                    fv[i].getInputer().repaint();
                }
            } else {
                // Unflagged fields are made non-opaque, which clears a red mark left by an earlier
                // failed run.
                fv[i].getInputer().setOpaque(false);
                fv[i].getInputer().repaint();
            }
        }

        if ((b == true)) {

            // The bound 8 equals TOTALNUMBEROFVALUES; the check compares getValue with zero, so
            // zero and negative entries both fail.
            for (i = 0; i < 8; i++) {
                if ((fv[i].isToInput())) {
                    if ((fv[i].getValue() <= 0)) {
                        fv[i].getInputer().setOpaque(true);
                        fv[i].getInputer().setBackground(Color.red);
                        fv[i].getInputer().repaint();
                        showErrorWin(fv[i]);
                        b = false;
                        break;
                    } else {
                        fv[i].getInputer().setOpaque(false);
                        fv[i].getInputer().setOpaque(false);
                    }
                } else {
                    fv[i].getInputer().setOpaque(false);
                    fv[i].getInputer().setOpaque(false);
                }
            }
        }

        return b;
    }

    /**
     * Shown by testInput for the first flagged value that is zero or negative.
     */
    public void showErrorWin(FisVal fv) {
        JOptionPane.showMessageDialog(this.getParent(), "<html>Control valve: Value for " + fv.getSymbol() + " must be greater then 0</html>", "Value less than zero", JOptionPane.WARNING_MESSAGE, IconService.info);
    }

    public void showErrorWin(FisVal fv1, FisVal fv2, String s) {
        JOptionPane.showMessageDialog(this.getParent(), s, "Input error!", JOptionPane.WARNING_MESSAGE, IconService.info);
    }

    /**
     * Copies every FisVal whose string is not n/a to the front of fvForReport, renders them as an
     * HTML report into rep with the caret at the top, and returns the same text with each br tag
     * turned into a newline. Example: if v and D both show n/a, count is 6 and only those six
     * entries are passed.
     */
    @Override
    public String getReport() {

        int count = 0;
        for (int i = 0; i < TOTALNUMBEROFVALUES; i++) {
            if (!fv[i].getStringValue().equals("n/a")) {
                fvForReport[count] = fv[i];
                count = count + 1;
            }
        }
        String header = "Control valve calculator<br>CALCULATION REPORT";
        String footer = "Thank you for using this software <br>http://www.hydraulics-tools.example";
        String s = Report.createCombinedReport(fvForReport, count, header, footer);
        rep.setContentType("text/html; charset=UTF-8");
        rep.setText(s);
        rep.setCaretPosition(0);
        return s.replace("<br>", "\n");
    }

    @Override
    public String getEmailReport() {
        int count = 0;
        for (int i = 0; i < TOTALNUMBEROFVALUES; i++) {
            if (!fv[i].getStringValue().equals("n/a")) {
                fvForReport[count] = fv[i];
                count = count + 1;
            }
        }
        String s = Report.simpleReportNoHTML(fvForReport, count);
        return s;
    }

    @Override
    public Insets getInsets() {
        return new Insets(5, 5, 5, 5);
    }

    @Override
    public void stateChanged(ChangeEvent e) {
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

    @Override
    public String getTheoryPage() {
        return "https://www.hydraulics-tools.example/pipe-valve-fitting-flow/flow-in-valves-fittings.xhtml#flow-coefficient";
    }

    @Override
    public String getCalculatorName() {
        return "Control valve";
    }

    @Override
    protected void setAllFisVals() {
        allFisVals.clear();
        allFisVals.addAll(Arrays.asList(fv));
    }

    @Override
    public ArrayList<FisVal> getAllFisVals() {
        return allFisVals;
    }

    @Override
    public int getKeyStroke() {
        // Key code used for this calculator's keyboard shortcut.
        return KeyEvent.VK_C;
    }

    private JPanel getFluidTable() {
        // Keeps the table in a field, since stateChanged adds and removes this panel as its
        // observer.
        fluidTable = new PFC_FluidTable();
        return fluidTable;
    }

    private HashMap<String, FisVal> getFluidProperties() {
        // Hands the density FisVal itself to the fluid table under the key density, not a copy of
        // its value.
        HashMap<String, FisVal> props = new HashMap<>();

        props.put("density", fv[RO]);
        return props;
    }

    @Override
    public void updateIsGas(boolean isGas) {

    }

    @Override
    public void printResults() {
        // Prints the current content of rep, which is what getReport last wrote.
        PrintController.printResults(rep, getCalculatorName());
    }

    private JPanel getPipeTable() {
        // The listener is added at creation, so diameter changes reach this panel even before the
        // first tab change.
        pipeTable = new PFC_PipeTable();
        pipeTable.addListener(this);
        return pipeTable;
    }

    @Override
    public void pipeDiameterChanged(Pipe pipe) {
        fv[DC].setValueFromSI(String.valueOf(pipe.getID()), 4);
        rb[GC][1].setSelected(true);
        fv[VC].setIsToInput(false);
        fv[DC].setIsToInput(true);
    }
}
