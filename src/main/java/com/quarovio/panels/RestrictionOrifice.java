/*
 * Swing calculator panel for choked gas flow through a thick restriction orifice. In flow mode it
 * derives mass flow, volume flow and velocity from a given bore; in diameter mode it derives the
 * bore from a given flow. Every quantity lives in one FisVal array indexed by the int constants
 * below. Radio buttons decide which member of each pair is an input, and calculate() reads those
 * inputs and writes the derived values back into the same array. startCalculation() runs
 * testInput() before calculate(), then rebuilds the report and saves preferences; tab changes add
 * and remove this panel as a listener of the fluid, pipe and surface tables.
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
import com.quarovio.streamCalculations.Mach;
import com.quarovio.streamCalculations.MassFlow;
import com.quarovio.streamCalculations.Pressure;
import com.quarovio.streamCalculations.PressureDrop;
import com.quarovio.streamCalculations.ReNumber;
import com.quarovio.streamCalculations.Velocity;
import com.quarovio.tools.AllUnits;
import com.quarovio.tools.IconCreator;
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
import javax.swing.JComboBox;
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
 * Panel that owns all widgets and state of the calculator. It receives pressure-level changes from
 * the pressure selector, pipe and roughness picks from the tables, and fluid picks from the fluid
 * table; the K-factor callback does nothing here.
 */
public final class RestrictionOrifice extends CalculatorPanel
		implements ActionListener, ChangeListener,
		CalculatorPanelObserver,
		K_FactorListener,
		PressureSelectorObserver,
		PipeDiameterListener,
		SurfaceListener {
	private static final long serialVersionUID = 1L;
	/**
	 * Holds the HTML report written by getReport(); printResults() prints this same pane.
	 */
	JEditorPane rep = new JEditorPane();
	JEditorPane helpText = new JEditorPane();

	/**
	 * True means the bore is an input and the flow is computed, false means the flow is an input
	 * and the bore is computed. The value is persisted both through preferences and through
	 * calculation values.
	 */
	boolean bForFlow = true;
	boolean ilegal = false;
	private boolean fluidPicked = false; // a fluid was picked on the Fluid tab

	private static final int DC = 0; // pipe inside diameter
	private static final int DB = 1; // bore diameter
	private static final int TH = 2; // plate/wall thickness
	private static final int DR = 3; // diameter ratio
	private static final int TR = 4; // plate/wall thickness ratio
	private static final int P1 = 5; // upstream pressure
	private static final int P2 = 6; // downstream pressure
	private static final int DP = 7; // pressure drop
	private static final int PC = 8; // critical pressure
	private static final int PR = 9; // critical pressure ratio, phi
	private static final int QC = 10; // volumetric flow rate
	private static final int GC = 11; // mass flow rate
	private static final int VC = 12; // velocity
	private static final int CD = 13; // coefficient of discharge
	private static final int RE = 14; // Reynolds number
	private static final int FA = 15; // Fanning friction factor
	private static final int MF = 16; // mean friction factor
	private static final int T1 = 17; // temperature
	private static final int KA = 18; // spec. heat ratio, kappa
	private static final int RO = 19; // density
	private static final int MI = 20; // dynamic viscosity
	private static final int NI = 21; // kinematic viscosity
	private static final int RC = 22; // specific gas constant
	private static final int ZC = 23; // compressibility
	private static final int KR = 24; // surface roughness
	/**
	 * Sizes fv and fvForReport and bounds every loop over them. A new index must be below this
	 * count and must get a FisVal in the constructor, because testInput() and getReport()
	 * dereference every slot.
	 */
	private static final int TOTALNUMBEROFVALUES = 25;
	private static final int PRESSURE = 0;
	private static final int DENSITY = 1;
	private static final int VISCOSITY = 2;
	private static final int FLOW = 3;

	/**
	 * Central state of the calculator: each FisVal holds a value, its unit and an input flag.
	 * calculate() reads the inputs as SI values and writes results back with setValueFromSI or
	 * setValue.
	 */
	private FisVal[] fv = new FisVal[TOTALNUMBEROFVALUES];

	/**
	 * Scratch array that getReport() and getEmailReport() fill from the front with the entries not
	 * showing "n/a". Only the first count entries belong to the current report; later slots may
	 * still hold entries from an earlier call.
	 */
	private FisVal[] fvForReport = new FisVal[TOTALNUMBEROFVALUES];

	/**
	 * One titled panel per radio pair: 0 is p2/Δp, 1 is T1/ρ, 2 is ν/μ and 3 is q/w.
	 */
	private JPanel[] fvc = new JPanel[4];

	public PFC_ResultsTable fisValTable;

	private PFC_PressureSelector pressureSelector;

	private ButtonGroup calcType = new ButtonGroup();
	private JRadioButton chkDiameter = new JRadioButton("Bore diameter", false);
	private JRadioButton chkFlow = new JRadioButton("Flow rate", true);
	static boolean isShowed = false;

	static int calcWidth;
	static int calcHeight;
	JLabel lblChoked = new JLabel("Flow is choked");
	/**
	 * These labels also act as state: flowRegimeCheck() sets their text and flowStatus() reads it
	 * back into the report.
	 */
	JLabel lblFlowRegime = new JLabel("Flow regime: REATTACHED / PLATEAU");
	JLabel lblCorrelationApplicable = new JLabel("t/d within plateau region: YES");
	private JComboBox<String> chlKappa = new JComboBox<String>();
	JPanel paneKappa = new JPanel();
	private ButtonGroup[] rbg = new ButtonGroup[4];
	/**
	 * Only columns 0 and 1 of each row are ever created; they are the two choices of the pair in
	 * fvc of the same index.
	 */
	private JRadioButton[][] rb = new JRadioButton[4][4];
	private JPanel paneCheckType = new JPanel();
	private JTabbedPane tabbedPaneCenter;
	JScrollPane scrollPane, scrollPaneHelp;

	/**
	 * Plateau limits on t/d. calculate() sets delta to 0.30 and epsilon to a start value of 6,
	 * then recomputes epsilon from the friction model. flowStatus() prints whatever the last run
	 * left here, and both are 0 before any run.
	 */
	float delta, epsilon;

	private String helpContent = "";
	/**
	 * Filled by setAllFisVals() with the same FisVal objects as fv, not with copies made by this
	 * class.
	 */
	private ArrayList<FisVal> allFisVals = new ArrayList<>();

	private PreferencesFisVal preferences = new PreferencesFisVal();

	/**
	 * Class object used as the key under which preferences are stored and loaded.
	 */
	private Class node = RestrictionOrifice.class;

	/**
	 * Reused map: getCalculationValues() clears and refills it on every call, so a caller holding
	 * an earlier result sees the new contents.
	 */
	private HashMap<String, String> calculationValues = new HashMap<>();
	private PFC_FluidTable fluidTable;
	private PFC_PipeTable pipeTable;
	private PFC_SurfaceTable surfaceTable;

	/**
	 * Title prefix for the pressure panel: updateTitledBorder() sets "Absolute" for level 0 and
	 * "Gauge" for level 1.
	 */
	private String pressure_level;
	/**
	 * paneDiameters gets a new titled border that wraps this one, so changing this title relabels
	 * the pressure panel.
	 */
	TitledBorder titledBorder;

	/**
	 * Construction order matters: every FisVal must exist before the radio labels read their
	 * symbols and before PFC_ResultsTable is built from fv. Likewise all widgets and tables must
	 * exist before initializeCalculator() runs.
	 */
	public RestrictionOrifice() {

		titledBorder = BorderFactory.createTitledBorder("");
		calcType.add(chkFlow);
		calcType.add(chkDiameter);
		chkDiameter.addActionListener(this);
		chkFlow.addActionListener(this);
		// One array is reused for all unit groups. The count passed with it gives how many leading
		// entries apply, so the entries past that count still hold values from earlier groups.
		String[] sTemp = new String[7];
		Unit[] uTemp;

		sTemp[0] = "xs";
		sTemp[1] = "s";
		sTemp[2] = "m";
		uTemp = AllUnits.getDiameter(sTemp, 3);
		fv[DC] = new FisVal("Pipe internal diameter", "<html>D", true, 1, 1, uTemp);
		fv[DB] = new FisVal("Bore diameter", "<html>d", true, 1, 1, uTemp);
		fv[TH] = new FisVal("Plate thickness", "<html>t", true, 1, 1, uTemp);
		fv[DR] = new FisVal("Diameter ratio", "<html>d/D", false, 4, 0);
		fv[TR] = new FisVal("Plate thickness ratio", "<html>t/d", false, 4, 0);

		sTemp[0] = "xs";
		sTemp[1] = "s";
		sTemp[2] = "m";
		sTemp[3] = "l";
		sTemp[4] = "xl";
		uTemp = AllUnits.getPressure(sTemp, 5);
		fv[P1] = new FisVal("Upstream pressure", "<html>p<sub>1</sub>", true, 1, 0, uTemp);
		fv[P2] = new FisVal("Downstream pressure", "<html>p<sub>2</sub>", true, 1, 0, uTemp);
		fv[DP] = new FisVal("Pressure drop", "<html>\u0394p</sub>", false, 1, 0, uTemp);
		fv[PC] = new FisVal("Critical pressure", "<html>p*", false, 3, 0, uTemp);
		fv[PR] = new FisVal("Critical pressure ratio", "<html>p*/p<sub>1</sub>", false, 4, 0);
		// Only p1 and p2 are flagged as pressures. Their level is later set together by
		// notifyObserver() and setCalculationValues().
		fv[P1].setIsPressure(true);
		fv[P2].setIsPressure(true);
		// The selector gets this panel as its observer, so a level change arrives in
		// notifyObserver().
		pressureSelector = new PFC_PressureSelector(this);

		sTemp[0] = "m";
		sTemp[1] = "l";
		sTemp[2] = "xxl";
		uTemp = AllUnits.getKinVisc(sTemp, 3);
		fv[NI] = new FisVal("Kinematic viscosity", "<html>\u03bd", false, 1, 1, uTemp);
		sTemp[0] = "xl";
		sTemp[1] = "xxl";
		uTemp = AllUnits.getDynVisc(sTemp, 2);
		fv[MI] = new FisVal("Dynamic viscosity", "<html>\u03bc", true, 1, 2, uTemp);
		sTemp[0] = "m";
		uTemp = AllUnits.getTemperature(sTemp, 1);
		fv[T1] = new FisVal("Temperature", "<html>T<sub>1</sub>", true, 1, 0, uTemp);
		fv[T1].isTemperature = true;
		sTemp[0] = "m";
		sTemp[1] = "l";
		uTemp = AllUnits.getDensity(sTemp, 2);
		fv[RO] = new FisVal("Density", "<html>\u03c1<sub>1</sub>", false, 1, 0, uTemp);
		sTemp[0] = "m";
		sTemp[1] = "l";
		uTemp = AllUnits.getSpecHeat(sTemp, 2);
		fv[RC] = new FisVal("Specific gas constant", "<html>R", true, 1, 0, uTemp);

		sTemp[0] = "s";
		sTemp[1] = "m";
		sTemp[2] = "l";
		sTemp[3] = "xl";
		uTemp = AllUnits.getFlowRate(sTemp, 4);
		fv[QC] = new FisVal("Volume flow rate", "<html>q<sub>1</sub>", false, 3, 2, uTemp);
		sTemp[0] = "xs";
		sTemp[1] = "s";
		sTemp[2] = "m";
		sTemp[3] = "l";
		uTemp = AllUnits.getMassFlow(sTemp, 4);
		fv[GC] = new FisVal("Mass flow rate", "<html>w", true, 3, 2, uTemp);
		sTemp[0] = "s";
		sTemp[1] = "m";
		sTemp[2] = "l";
		sTemp[3] = "xl";
		uTemp = AllUnits.getVelocity(sTemp, 4);
		fv[VC] = new FisVal("Velocity", "<html>V<sub>1</sub>", false, 3, 0, uTemp);
		fv[RE] = new FisVal("Reynolds number", "<html>Re", false, 4, 0);
		fv[CD] = new FisVal("Discharge coefficient", "<html>C<sub>d</sub><sup>*</sup>", false, 4, 0);
		fv[KA] = new FisVal("Spec. heat ratio", "<html>\u03ba", true, 2, 0);
		fv[FA] = new FisVal("Fanning friction factor", "<html>f", false, 4, 0);
		fv[MF] = new FisVal("Mean friction factor", "<html>f_mean", false, 4, 0);
		fv[ZC] = new FisVal("Compressibility", "<html>Z", true, 2, 0);

		sTemp[0] = "xs";
		sTemp[1] = "s";
		uTemp = AllUnits.getDiameter(sTemp, 2);
		fv[KR] = new FisVal("bore surface roughness", "<html>kr", true, 1, 1, uTemp);

		// The results table is built only after all 25 slots of fv are filled.
		fisValTable = new PFC_ResultsTable(fv);

		paneCheckType.setLayout(new GridLayout(2, 1));
		paneCheckType.setBorder(BorderFactory.createTitledBorder("Calculate for"));
		paneCheckType.add(chkFlow);
		paneCheckType.add(chkDiameter);

		// Creates the four button groups and panels. The radio buttons made in this loop are
		// replaced by the labelled ones below, and only those replacements join the groups and get
		// action listeners.
		for (int i = 0; i < 4; i++) {
			fvc[i] = new JPanel();
			rbg[i] = new ButtonGroup();
			rb[i][0] = new JRadioButton();
			rb[i][1] = new JRadioButton();
			rb[i][0].addChangeListener(this);
			rb[i][1].addChangeListener(this);

		}

		// Pair 0 sets which of p2 and Δp is entered; p2 is selected by default, so Δp starts as a
		// result.
		fvc[0].setLayout(new GridLayout(2, 1));
		rb[0][0] = new JRadioButton(fv[P2].getSymbol() + " - " + fv[P2].getName(), true);
		rb[0][1] = new JRadioButton(fv[DP].getSymbol() + " - " + fv[DP].getName(), false);
		rbg[0].add(rb[0][0]);
		rbg[0].add(rb[0][1]);
		fvc[0].setBorder(BorderFactory.createTitledBorder("Select input variable"));
		fvc[0].add(rb[0][0]);
		fvc[0].add(rb[0][1]);

		fvc[1].setLayout(new GridLayout(2, 1));
		rb[1][0] = new JRadioButton(fv[T1].getSymbol() + " - " + fv[T1].getName(), true);
		rb[1][1] = new JRadioButton(fv[RO].getSymbol() + " - " + fv[RO].getName(), false);
		rbg[1].add(rb[1][0]);
		rbg[1].add(rb[1][1]);
		fvc[1].setBorder(BorderFactory.createTitledBorder("Select input variable"));
		fvc[1].add(rb[1][0]);
		fvc[1].add(rb[1][1]);

		fvc[2].setLayout(new GridLayout(2, 1));
		rb[2][0] = new JRadioButton(fv[NI].getSymbol() + " - " + fv[NI].getName(), false);
		rb[2][1] = new JRadioButton(fv[MI].getSymbol() + " - " + fv[MI].getName(), true);
		rbg[2].add(rb[2][0]);
		rbg[2].add(rb[2][1]);
		fvc[2].setBorder(BorderFactory.createTitledBorder("Select input variable"));
		fvc[2].add(rb[2][0]);
		fvc[2].add(rb[2][1]);

		fvc[3].setLayout(new GridLayout(2, 1));
		// Pair 3 picks q or w as the known flow. It only matters in diameter mode, so both buttons
		// start disabled because flow mode is the default.
		rb[3][0] = new JRadioButton(fv[QC].getSymbol() + " - " + fv[QC].getName(), false);
		rb[3][1] = new JRadioButton(fv[GC].getSymbol() + " - " + fv[GC].getName(), true);
		rbg[3].add(rb[3][0]);
		rbg[3].add(rb[3][1]);
		fvc[3].setBorder(BorderFactory.createTitledBorder("Select input variable"));
		fvc[3].add(rb[3][0]);
		fvc[3].add(rb[3][1]);
		rb[3][0].setEnabled(false);
		rb[3][1].setEnabled(false);

		// actionPerformed() finds the source by identity, so these listeners must be attached to
		// the final button objects created above.
		for (int i = 0; i < 4; i++) {
			rb[i][0].addActionListener(this);
			rb[i][1].addActionListener(this);
		}

		JPanel paneInputVal = new JPanel();
		paneInputVal.setLayout(new BoxLayout(paneInputVal, BoxLayout.Y_AXIS));
		// Stacking order of the input column: mode choice, pressure pair, flow pair,
		// temperature/density pair, viscosity pair, then the pressure-level selector.
		paneInputVal.add(paneCheckType);
		paneInputVal.add(fvc[0]);
		paneInputVal.add(fvc[3]);
		paneInputVal.add(fvc[1]);
		paneInputVal.add(fvc[2]);
		paneInputVal.add(pressureSelector);

		JPanel paneInput = new JPanel();
		paneInput.setLayout(new BorderLayout());
		paneInput.add("North", paneInputVal);
		paneInput.setPreferredSize(new Dimension(360, 400));

		JPanel paneCalculator = new JPanel();
		JPanel paneDiameters = new JPanel();
		JPanel paneFlowrates = new JPanel();
		JPanel paneFluidProperties = new JPanel();
		JPanel paneAction = new JPanel();

		JPanel paneChoked = new JPanel(new FlowLayout(FlowLayout.LEFT));
		paneChoked.add(lblChoked);

		JPanel paneFlowRegime = new JPanel(new FlowLayout(FlowLayout.LEFT));
		paneFlowRegime.add(lblFlowRegime);

		JPanel paneCorrelationApplicable = new JPanel(new FlowLayout(FlowLayout.LEFT));
		paneCorrelationApplicable.add(lblCorrelationApplicable);

		// Every result panel uses seven rows even when it has fewer fields, which keeps the row
		// heights equal across the 2x2 grid.
		paneDiameters.setLayout(new GridLayout(7, 1));
		paneDiameters.setBorder(BorderFactory.createTitledBorder(titledBorder));
		paneDiameters.add(fv[P1].getInputer());
		paneDiameters.add(fv[P2].getInputer());
		paneDiameters.add(fv[DP].getInputer());
		paneDiameters.add(fv[PC].getInputer());
		paneDiameters.add(fv[PR].getInputer());

		paneFlowrates.setLayout(new GridLayout(7, 1));
		paneFlowrates.setBorder(BorderFactory.createTitledBorder("Flow and discharge characteristics"));
		paneFlowrates.add(fv[QC].getInputer());
		paneFlowrates.add(fv[GC].getInputer());
		paneFlowrates.add(fv[VC].getInputer());
		paneFlowrates.add(fv[CD].getInputer());

		paneFlowrates.add(fv[FA].getInputer());
		paneFlowrates.add(fv[MF].getInputer());

		paneFluidProperties.setLayout(new GridLayout(7, 1));
		paneFluidProperties.setBorder(BorderFactory.createTitledBorder("Fluid properties"));
		paneFluidProperties.add(fv[NI].getInputer());
		paneFluidProperties.add(fv[MI].getInputer());
		paneFluidProperties.add(fv[T1].getInputer());
		paneFluidProperties.add(fv[RO].getInputer());
		paneFluidProperties.add(fv[RC].getInputer());
		paneFluidProperties.add(fv[KA].getInputer());
		paneFluidProperties.add(fv[ZC].getInputer());
		paneAction.setLayout(new GridLayout(7, 1));
		paneAction.setBorder(BorderFactory.createTitledBorder("Orifice geometry, flow status"));

		paneAction.add(fv[DC].getInputer());
		paneAction.add(fv[DB].getInputer());
		paneAction.add(fv[TH].getInputer());
		paneAction.add(fv[KR].getInputer());
		paneAction.add(fv[RE].getInputer());
		paneAction.add(paneChoked);
		paneAction.add(paneFlowRegime);

		JPanel paneReport = new JPanel();
		scrollPane = new JScrollPane(rep, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		paneReport.setLayout(new BorderLayout());
		paneReport.add(scrollPane, BorderLayout.CENTER);
		// The report pane gets a copy popup and a history bar above the scroll area.
		installCopyPopup(rep);
		paneReport.add(ReportHistorySupport.install(rep), BorderLayout.NORTH);

		JPanel paneHelp = new JPanel();
		helpText.setEditable(false);
		helpText.setBackground(new Color(175, 209, 255)); // set the background color
		scrollPaneHelp = new JScrollPane(helpText, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		paneHelp.setLayout(new BorderLayout());
		paneHelp.add(BorderLayout.CENTER, scrollPaneHelp);

		JPanel calcAndInputPanel = new JPanel(new BorderLayout());
		JScrollPane scrollPaneCalculator = new JScrollPane(paneCalculator, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		JScrollPane scrollPaneInput = new JScrollPane(paneInput, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		/* setting visual settings */
		scrollPaneCalculator.setBorder(null);
		scrollPaneInput.setBorder(null);
		scrollPaneCalculator.getVerticalScrollBar().setUnitIncrement(16);
		scrollPaneCalculator.getHorizontalScrollBar().setUnitIncrement(16);
		scrollPaneInput.getVerticalScrollBar().setUnitIncrement(16);
		scrollPaneInput.getHorizontalScrollBar().setUnitIncrement(16);
		calcAndInputPanel.add(scrollPaneCalculator, "Center");
		calcAndInputPanel.add(scrollPaneInput, "East");
		calcAndInputPanel
				.setMaximumSize(new Dimension(UiStyle.getCalculatorWorkspaceMaxWidth(), UiStyle.getCalculatorWorkspaceMaxHeight()));
		calcAndInputPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		calcAndInputPanel.setAlignmentY(Component.TOP_ALIGNMENT);
		JPanel workspaceWrapper = new JPanel();
		workspaceWrapper.setLayout(new BoxLayout(workspaceWrapper, BoxLayout.X_AXIS));
		workspaceWrapper.add(calcAndInputPanel);

		// add panel for fluid properties
		JPanel paneFluid = new JPanel();
		paneFluid.setLayout(new BorderLayout());
		paneFluid.add("Center", getFluidTable());

		IconCreator iconCreator = new IconCreator();
		tabbedPaneCenter = new JTabbedPane();
		// The order of these tabs defines the indices that stateChanged() hard-codes as
		// CALCULATOR=0 through HELP=5; inserting or moving a tab requires changing those
		// constants.
		tabbedPaneCenter.addTab("Calculator", iconCreator.createFlatImageIcon("calculator.svg"), workspaceWrapper);
		tabbedPaneCenter.addTab("Fluid", iconCreator.createFlatImageIcon("fluid.svg"), paneFluid);
		tabbedPaneCenter.addTab("Pipe", iconCreator.createFlatImageIcon("pipe.svg"), getPipeTable());
		tabbedPaneCenter.addTab("Pipe surface", iconCreator.createFlatImageIcon("roughness.svg"), getPipeRoughnessTable());
		tabbedPaneCenter.addTab("Report", iconCreator.createFlatImageIcon("report.svg"), paneReport);
		tabbedPaneCenter.addTab("Help", iconCreator.createFlatImageIcon("help.svg"), paneHelp);
		tabbedPaneCenter.setPreferredSize(new Dimension(600, 400));
		// stateChanged() reads only the selected tab index and not the event source.
		tabbedPaneCenter.addChangeListener(this);

		paneCalculator.setLayout(new GridLayout(2, 2));
		paneCalculator.add(paneDiameters);
		paneCalculator.add(paneFlowrates);
		paneCalculator.add(paneFluidProperties);
		paneCalculator.add(paneAction);

		JPanel paneTitle = new JPanel();
		JLabel lblTitle = new JLabel("Restriction orifice calculator");
		lblTitle.setFont(customFont);
		paneTitle.add(lblTitle);
		FlowLayout titleLayout = new FlowLayout();
		titleLayout.setAlignment(FlowLayout.LEFT);
		paneTitle.setLayout(titleLayout);

		setLayout(new BorderLayout());

		add(BorderLayout.NORTH, paneTitle);
		add("Center", tabbedPaneCenter);

		// A NumberFormatException raised while initializing is passed to
		// handlePreferencesRecovery() with this class as the preferences node.
		try {
			initializeCalculator();
		} catch (NumberFormatException ex) {
			handlePreferencesRecovery(ex, node);
		}

		/* Add help panel text */
		try {
			// The help HTML is read once, line by line, into helpContent and is put into the help
			// pane only when the Help tab is selected. A read error is printed to standard output
			// and leaves helpContent empty or partly filled.
			URL fileURL = RestrictionOrifice.class.getResource("RestrictionOrificeHelp.htm");
			try (BufferedReader br = new BufferedReader(new InputStreamReader(fileURL.openStream()))) {
				String sTemp1;
				while ((sTemp1 = br.readLine()) != null) {
					// The content is HTML and is shown only when the Help tab is selected.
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
			uiInitialized = true;
		}
		if (isTracked) {
			markCalculation();
		}
	}

	@Override
	/** GUI code for changing checkboxes */
	public void actionPerformed(ActionEvent e) {

		// Get e's associated object
		Object obj = e.getSource();
		if (obj == rb[0][0]) {
			fv[P2].setIsToInput(true);
			fv[DP].setIsToInput(false);
		} else if (obj == rb[0][1]) {
			fv[P2].setIsToInput(false);
			fv[DP].setIsToInput(true);
		} else if (obj == rb[1][0]) {
			fv[T1].setIsToInput(true);
			fv[RO].setIsToInput(false);
		} else if (obj == rb[1][1]) {

			fv[T1].setIsToInput(false);
			fv[RO].setIsToInput(true);
		} else if (obj == rb[2][0]) {
			fv[NI].setIsToInput(true);
			fv[MI].setIsToInput(false);
		} else if (obj == rb[2][1]) {

			fv[NI].setIsToInput(false);
			fv[MI].setIsToInput(true);

		} else if (obj == rb[3][0]) {
			fv[QC].setIsToInput(true);
			fv[GC].setIsToInput(false);

		} else if (obj == rb[3][1]) {
			fv[QC].setIsToInput(false);
			fv[GC].setIsToInput(true);
		} else if (obj == chkDiameter) {
			setForDiameter();
		} else if (obj == chkFlow) {
			setForFlowRate();
		}
	}

	/**
	 * Diameter mode: the bore becomes a result. q and w take their input flags from the current
	 * pair-3 selection, so exactly one of them becomes the entered flow.
	 */
	private void setForDiameter() {

		bForFlow = false;
		fv[DB].setIsToInput(false);
		rb[3][0].setEnabled(true);
		rb[3][1].setEnabled(true);
		fv[QC].setIsToInput(rb[3][0].isSelected());
		fv[GC].setIsToInput(rb[3][1].isSelected());
		fvc[3].setEnabled(true);
		chkDiameter.setSelected(true);
	}

	/**
	 * Flow mode: the bore is an input and both q and w are results. The pair-3 buttons are
	 * disabled but keep their selection, so setForDiameter() later restores the same choice.
	 */
	private void setForFlowRate() {

		bForFlow = true;
		fv[DB].setIsToInput(true);
		fv[QC].setIsToInput(false);
		fv[GC].setIsToInput(false);
		rb[3][0].setEnabled(false);
		rb[3][1].setEnabled(false);
		chkFlow.setSelected(true);

	}

	/**
	 * Steps run in a fixed order because each one feeds the next: geometry gate, p2 or Δp,
	 * temperature or density, viscosity from that density, then one branch per mode. Every stop
	 * that fails returns before the posting step, so the fields keep their previous values. The
	 * run continues past warnings: low beta, Reynolds number below 10000, and a differing low-beta
	 * cross-check.
	 */
	private void calculate() {
		// pipe diameter
		float D = fv[DC].getSIValue();
		// orifice diameter
		float d = fv[DB].getSIValue();
		// plate/wall thickness
		float t = fv[TH].getSIValue();
		// upstream pressure
		float p1 = fv[P1].getSIValue();

		// specific gas constant
		float R = fv[RC].getSIValue();
		// mass flow rate
		float w = fv[GC].getSIValue();

		float Y = 1f;
		// Reynolds number
		float Re = 0;
		// volumetric flow rate
		float q1 = 0;
		// velocity
		float v = 0;

		// friction factor
		float f = 0.02f;// different from zero
		// spec. heat ratio
		float kappa = fv[KA].getValue();
		// Fixed discharge coefficient used by every mass-flow, bore and Mach step below. The CD
		// field is displayed but never read here.
		float Cd_crit = 0.838f;
		// bore surface roughness
		float kr = fv[KR].getSIValue();

		float Z = fv[ZC].getValue();

		// delta is the lower plateau limit. Example: the defaults t = 10 mm and d = 6 mm give t/d
		// = 1.667, which passes the delta gate.
		delta = 0.30f;
		epsilon = 6f;

		// Scale factor from Fanning to mean friction factor. Example: f_fanning = 0.005 gives
		// f_mean = 1.25 × 0.005 = 0.00625.
		float frictionMultiplierK = 1.25f;

		float A1 = Area.circleArea(D);
		float A2 = Area.circleArea(d);

		// t/d here uses whatever the DB field holds. In diameter mode that is the previous result
		// or the default, not the bore computed below, so this gate applies in flow mode only. A
		// ratio exactly equal to delta also stops the run, so in flow mode the code after this
		// sees only t/d > delta.
		float t_over_d = t / d;
		// Ratio of the bore area to the pipe area. Example for circles: d = 6 mm and D = 80 mm
		// give beta = (6/80)² = 0.005625.
		float betaWS = A2 / A1;

		// 1) CHECK IF WALL THICKNESS IS TOO SMALL
		if (bForFlow && t_over_d <= delta) {
			if (uiInitialized) {
				JOptionPane.showMessageDialog(this,
						"The plate thickness is too small for the Ward-Smith reattached-flow model.\n\n"
								+ "The required condition is:\n"
								+ "t/d > \u03B4\n\n"
								+ "Please increase the plate thickness or reduce the bore diameter.",
						"Ward-Smith model not applicable",
						JOptionPane.INFORMATION_MESSAGE);
			}
			return;
		}
		// This only warns, so a large area ratio still goes on to the pressure and flow steps.
		lowBetaCheck(A1, A2);

		// calculate DP or P2
		float p2;
		// Exactly one of p2 and Δp is an input, and the other is derived from p1. testInput() has
		// already required p1 to exceed whichever of the two was entered.
		if (fv[P2].isToInput()) {
			p2 = fv[P2].getSIValue();
			float dp = PressureDrop.pressureDifference(p1, p2);
			fv[DP].setValueFromSI(String.valueOf(dp));
		} else {
			float dp = fv[DP].getSIValue();
			p2 = Pressure.pressureAfterDrop(p1, dp);
			fv[P2].setValueFromSI(String.valueOf(p2));
		}
		// calculate upstream temperature or density

		float ro1;
		// The ideal-gas temperature is printed for comparison only and is then replaced by the
		// real-gas value that uses compressibility Z. The real-gas value is what reaches the T1
		// field.
		if (fv[RO].isToInput()) {
			ro1 = fv[RO].getSIValue();
			float t1 = IdealGas.T(p1, ro1, R);
			System.out.println("t1_ideal: " + t1);
			t1 = (float) RealGas.T(p1, ro1, R, Z);
			System.out.println("t1_real: " + t1);
			fv[T1].setValueFromSI(String.valueOf(t1));
		} else {
			float t1 = fv[T1].getSIValue();
			ro1 = IdealGas.ro(p1, R, t1);
			ro1 = (float) RealGas.T(p1, t1, R, Z);
			fv[RO].setValueFromSI(String.valueOf(ro1));
		}

		// calculate dynamic or kinematic viscosity
		float mi;
		// Viscosity conversion uses ro1 from the step above, so the density step must come first.
		if (!fv[MI].isToInput()) {
			float ni = fv[NI].getSIValue();
			mi = DynVisc.dynamicViscosity(ni, ro1);
			fv[MI].setValueFromSI(String.valueOf(mi));
		} else {
			mi = fv[MI].getSIValue();
			float ni = KinVisc.kinematicViscosity(mi, ro1);
			fv[NI].setValueFromSI(String.valueOf(ni));
		}
		// MODE FOR FLOW RATE DETERMINATION
		if (bForFlow) {
			// 1) DETERMINE PHI IN CRITICAL REGION >> OTHERWISE NOT CHOKED
			float p_ratio_critical = (float) Pressure.criticalPressureRatioWS(betaWS, kappa);
			if (Float.isNaN(p_ratio_critical)) {
				if (uiInitialized) {
					JOptionPane.showMessageDialog(this,
							"Unable to determine the critical pressure ratio for the specified operating conditions.\n\n"
									+ "Please review the input data and calculation conditions.",
							"Calculation could not be completed",
							JOptionPane.INFORMATION_MESSAGE);
				}
				return;
			}
			float pc = Pressure.pressureFromRatio(p_ratio_critical, p1);

			/* 2) CHECK CHOKED FLOW CONDITION */
			boolean bCritical = p2 <= pc;
			if (!bCritical) {
				if (uiInitialized) {
					JOptionPane.showMessageDialog(this,
							"Choked flow condition is not satisfied.\n"
									+ "The downstream pressure must be equal to or lower than the critical pressure.",
							"Calculation could not be completed",
							JOptionPane.INFORMATION_MESSAGE);
				}
				return;
			}

			// 3) MASS FLOW RATE

			/*
			 * 1. CHOKED FLOW EQUATION
			 */
			w = (float) MassFlow.criticalMassFlow(Cd_crit, A2, p1, ro1, betaWS, kappa, p_ratio_critical);

			Pressure.pressureFromRatio(betaWS, kappa);

			/*
			 * 2. CHOKED FLOW APPROXIMATION FOR beta -> 0
			 */
			float w_check = (float) MassFlow.criticalMassFlowLowBeta(Cd_crit, A2, p1, ro1, kappa);

			// 4) CHECK LOW BETA ASSUMPTION BY COMPARING
			// FULL-MODEL AND LOW-BETA SOLUTIONS

			lowBetaCheckFlow(w, w_check, 1f);

			// q1 and v are computed with the pipe diameter D, so v is the upstream pipe velocity
			// and not the bore velocity.
			q1 = Flow.volumeFlowFromMassFlow(w, ro1);
			v = Velocity.velocityFromDiameter(q1, D);

			// 4) REYNOLDS NUMBER
			Re = ReNumber.reynoldsFromMassFlow(w, d, mi);

			if (Re < 10000f) {
				if (uiInitialized) {
					JOptionPane.showMessageDialog(this,
							"The Reynolds number is below the high-Reynolds-number range assumed by the Ward-Smith model.\n\n"
									+ "Calculated results may be outside the validated range of the correlation.",
							"Ward-Smith model applicability warning",
							JOptionPane.WARNING_MESSAGE);
				}
			}

			// 5) FANNING FRICTION FACTOR
			f = FrictionCoefficient.frictionFactor(d, Re, kr);

			float f_fanning = FrictionCoefficient.fanning(f);

			// 6) MEAN FRICTION FACTOR
			float f_mean = frictionMultiplierK * f_fanning;

			/* 5) CALCULATE MACH NUMBER M4 */
			float M4 = Mach.machNumberFromPhi(Cd_crit, kappa);
			if (Float.isNaN(M4)) {
				if (uiInitialized) {
					JOptionPane.showMessageDialog(this,
							"Unable to determine the Mach number M4.\n"
									+ "Please review the specified operating conditions.",
							"Calculation could not be completed",
							JOptionPane.INFORMATION_MESSAGE);
				}
				return;
			}

			/* 6) CHECK CORRELATION APPLICABILITY */
			float psi = FrictionCoefficient.fannoFunction(M4, kappa);
			// The upper plateau limit is the Fanno length ratio plus delta. Example: if L_over_D
			// returned 4.0, epsilon would be 4.3 and the default t/d of 1.667 would pass.
			epsilon = FrictionCoefficient.L_over_D(psi, f_mean) + delta;
			if (t_over_d >= epsilon) {
				if (uiInitialized) {
					JOptionPane.showMessageDialog(this,
							"The plate thickness is outside the Ward-Smith reattached-flow plateau region.\n\n"
									+ "The required condition is:\n"
									+ "t/d < \u03B5\n\n"
									+ "Please reduce the plate thickness or increase bore diameter.",
							"Ward-Smith model not applicable",
							JOptionPane.INFORMATION_MESSAGE);
				}
				return;
			}
			// Sets the regime labels. The same call with the same arguments repeats after the
			// branch, so the labels end up unchanged.
			flowRegimeCheck(t / d, delta, epsilon);

			// 6) POST RESULTS
			fv[GC].setValueFromSI(String.valueOf(w));
			fv[QC].setValueFromSI(String.valueOf(q1));
			fv[VC].setValueFromSI(String.valueOf(v));
			fv[PR].setValue(String.valueOf(p_ratio_critical));
			fv[PC].setValueFromSI(String.valueOf(pc));
			fv[RE].setValue(String.valueOf(Re));
			fv[FA].setValue(String.valueOf(f_fanning));
			fv[MF].setValue(String.valueOf(f_mean));

		} else // MODE FOR BORE DIAMETER DETERMINATION
		{
			// volume flow rate known
			if (fv[QC].isToInput()) {
				q1 = fv[QC].getSIValue();
				w = MassFlow.massFromVolume(q1, ro1);
				// velocity in inlet pipe
				v = Velocity.velocityFromDiameter(q1, D);
				fv[GC].setValueFromSI(String.valueOf(w));
				fv[VC].setValueFromSI(String.valueOf(v));
			} else // mass flow rate known
			{
				w = fv[GC].getSIValue();
				q1 = Flow.volumeFlowFromMassFlow(w, ro1);
				// velocity in inlet pipe
				v = Velocity.velocityFromDiameter(q1, D);
				fv[QC].setValueFromSI(String.valueOf(q1));
				fv[VC].setValueFromSI(String.valueOf(v));
			}

			// 1) WARD SMITH EQUATION NUMERIC

			d = (float) Diameter.requiredBoreDiameter(D, p1, ro1, kappa, Cd_crit, w);

			if (Float.isNaN(d) && uiInitialized) {
				JOptionPane.showMessageDialog(this,
						"Unable to determine a valid bore diameter for the specified operating conditions.\n\n"
								+ "The required mass flow may be outside the range supported by the current geometry and calculation model.",
						"Bore diameter could not be determined",
						JOptionPane.INFORMATION_MESSAGE);
			}

			// 2) LOW BETA EQUATION (VALIDITY!)
			float dLowBeta = (float) Diameter.requiredBoreDiameterLowBeta(p1, ro1, kappa, Cd_crit, w);

			// 3) CHECK LOW BETA ASSUMPTION BY COMPARING
			// FULL-MODEL AND LOW-BETA SOLUTIONS WITH FIXED COMPARISON VALUE
			lowBetaCheckDiameter(d, dLowBeta, 1f);

			// Reynolds number uses the computed bore, so it reflects the new geometry and not the
			// DB field.
			Re = ReNumber.reynoldsFromMassFlow(w, d, mi);

			if (Re < 10000f) {
				if (uiInitialized) {
					JOptionPane.showMessageDialog(this,
							"The Reynolds number is below the high-Reynolds-number range assumed by the Ward-Smith model.\n\n"
									+ "Calculated results may be outside the validated range of the correlation.",
							"Ward-Smith model applicability warning",
							JOptionPane.WARNING_MESSAGE);
				}
			}

			// 3) FANNING FRICTION FACTOR
			f = FrictionCoefficient.frictionFactor(d, Re, kr);

			float f_fanning = FrictionCoefficient.fanning(f);

			// 4) MEAN FRICTION FACTOR
			float f_mean = frictionMultiplierK * f_fanning;

			/* 4) CALCULATE MACH NUMBER M4 */
			float M4 = Mach.machNumberFromPhi(Cd_crit, kappa);
			if (Float.isNaN(M4)) {
				if (uiInitialized) {
					JOptionPane.showMessageDialog(this,
							"Unable to determine the Mach number M4.\n"
									+ "Please review the specified operating conditions.",
							"Calculation could not be completed",
							JOptionPane.INFORMATION_MESSAGE);
				}
				return;
			}

			float psi = FrictionCoefficient.fannoFunction(M4, kappa);

			epsilon = FrictionCoefficient.L_over_D(psi, f_mean) + delta;

			// 3) CHECK CORRELATION APPLICABILITY
			t_over_d = t / d;
			if (t_over_d >= epsilon) {
				if (uiInitialized) {
					JOptionPane.showMessageDialog(this,
							"The plate thickness is outside the Ward-Smith reattached-flow plateau region.\n\n"
									+ "The required condition is:\n"
									+ "t/d < \u03B5\n\n"
									+ "Please reduce the plate thickness or increase bore diameter.",
							"Ward-Smith model not applicable",
							JOptionPane.INFORMATION_MESSAGE);
				}
				return;
			}
			flowRegimeCheck(t / d, delta, epsilon);

			/* 5) CHECK LOW-BETA APPLICABILITY */
			A1 = Area.circleArea(D);
			// Beta and the critical ratio are recomputed from the computed bore, so in diameter
			// mode the choked check can only run after d is known. The lowBetaCheck at the top of
			// the method used the DB field instead.
			A2 = Area.circleArea(d);
			betaWS = A2 / A1;

			lowBetaCheck(A1, A2);

			/* 6) CHECK CHOKED FLOW CONDITION */
			// 1) DETERMINE PHI IN CRITICAL REGION >> OTHERWISE NOT CHOKED
			float p_ratio_critical = (float) Pressure.criticalPressureRatioWS(betaWS, kappa);
			float pc = Pressure.pressureFromRatio(p_ratio_critical, p1);

			// Same choke test as in flow mode, but here the critical ratio comes from the beta of
			// the computed bore.
			boolean bCritical = p2 <= pc;
			if (!bCritical) {
				if (uiInitialized) {
					JOptionPane.showMessageDialog(this,
							"Choked flow condition is not satisfied.\n"
									+ "The downstream pressure must be equal to or lower than the critical pressure.",
							"Calculation could not be completed",
							JOptionPane.INFORMATION_MESSAGE);
				}
				return;
			}

			// 6) POST RESULTS
			fv[DB].setValueFromSI(String.valueOf(d));
			fv[PR].setValue(String.valueOf(p_ratio_critical));
			fv[PC].setValueFromSI(String.valueOf(pc));
			fv[RE].setValue(String.valueOf(Re));
			fv[FA].setValue(String.valueOf(f_fanning));
			fv[MF].setValue(String.valueOf(f_mean));

		}
		// Ratios are written for both modes from d, which is the computed bore in diameter mode.
		// Example: d = 6 mm and D = 80 mm give 0.075, and t = 10 mm gives t/d = 1.667.
		fv[DR].setValue(String.valueOf(d / D));
		fv[TR].setValue(String.valueOf(t / d));
		// 7) CHECK CORRELATION APPLICABILITY
		flowRegimeCheck(t / d, delta, epsilon);
		return;
	}

	/**
	 * Warns when the full-model bore and the low-beta bore differ by more than the limit, in
	 * percent of the full-model value. Example: d = 6.0 mm and d_check = 6.1 mm give 100 × 0.1 /
	 * 6.0 = 1.67 %, which exceeds 1 and shows the dialog.
	 */
	private void lowBetaCheckDiameter(float d, float d_check, float LOW_BETA_WARNING_LIMIT) {

		/* difference between full-model and low-beta diameter in percent */
		double lowBetaDiameterDifference = 100.0 * Math.abs(d - d_check) / (double) d;

		/* warn if the difference exceeds the limit */
		if (lowBetaDiameterDifference > LOW_BETA_WARNING_LIMIT) {
			if (uiInitialized) {
				JOptionPane.showMessageDialog(this,
						"The bore diameter calculated with the full Ward-Smith model\n"
								+ "differs from the low-beta approximation by "
								+ String.format("%.2f", lowBetaDiameterDifference)
								+ " %.\n\n"
								+ "The orifice area may no longer be sufficiently small\n"
								+ "relative to the upstream flow area for the beta -> 0\n"
								+ "approximation to provide a close consistency check.",
						"Ward-Smith low-beta consistency warning",
						JOptionPane.WARNING_MESSAGE);
			}
		}

	}

	private void lowBetaCheckFlow(float w, float w_check, float LOW_BETA_WARNING_LIMIT) {
		// Difference in percent of the full-model flow w. Example: w = 0.100 kg/s and w_check =
		// 0.1005 kg/s give 0.5 %, which stays within a limit of 1 with no dialog.
		float lowBetaDifference = (float) (100.0 * Math.abs(w - w_check) / w);
		boolean lowBetaConsistent = lowBetaDifference <= LOW_BETA_WARNING_LIMIT;
		if (!lowBetaConsistent) {
			if (uiInitialized) {
				JOptionPane.showMessageDialog(this,
						"The full Ward-Smith result differs from the low-beta approximation by "
								+ String.format("%.2f", lowBetaDifference)
								+ " %.\n\n"
								+ "The orifice area may no longer be sufficiently small relative to "
								+ "the upstream flow area for the low-porosity assumption to be "
								+ "considered a close approximation.",
						"Ward-Smith model applicability warning",
						JOptionPane.WARNING_MESSAGE);
			}
		}
	}

	/**
	 * Warns, without stopping the run, when the area ratio exceeds 0.10. For circles that is d/D
	 * above about 0.316: d/D = 0.30 gives 0.09 and no warning, while d/D = 0.35 gives 0.1225 and a
	 * warning.
	 */
	private void lowBetaCheck(float A1, float A2) {

		final float MAX_BETA_WS = 0.10f;// where beta = orifice/pipeArea
		// 10% orifice/pipe area ratio

		/* CHECK LOW-POROSITY APPLICABILITY */
		float betaWS = A2 / A1;
		if (betaWS > MAX_BETA_WS) {
			if (uiInitialized) {
				JOptionPane.showMessageDialog(this,
						"The orifice-to-pipe area ratio is relatively large.\n\n"
								+ "Ward-Smith's analysis is intended for low-porosity configurations "
								+ "where the orifice area is small compared with the upstream flow area.\n\n"
								+ "Current beta = "
								+ betaWS
								+ "\n"
								+ "Recommended engineering limit = "
								+ MAX_BETA_WS,
						"Ward-Smith model applicability warning",
						JOptionPane.WARNING_MESSAGE);
			}
		}
	}

	/**
	 * Boundaries: t/d < delta is separated; delta <= t/d <= epsilon is the plateau; above epsilon
	 * is friction-dominated. calculate has already rejected t/d >= epsilon, and in flow mode
	 * t/d <= delta, before calling this.
	 */
	private void flowRegimeCheck(float tdRatio, float delta, float epsilon) {
		String regime;
		boolean plateauCorrelationApplicable;

		if (tdRatio < delta) {
			regime = "SHORT / SEPARATED REGION";
			plateauCorrelationApplicable = false;
		} else if (tdRatio <= epsilon) {
			regime = "REATTACHED / WARD-SMITH PLATEAU REGION";
			plateauCorrelationApplicable = true;
		} else {
			regime = "FRICTION-DOMINATED / FANNO CHOKING REGION";
			plateauCorrelationApplicable = false;
		}

		// The regime text is copied into the report by flowStatus().
		lblFlowRegime.setText(regime);
		// The label ends in "true" or "false", and flowStatus() turns that into YES or NO by
		// searching for "true".
		lblCorrelationApplicable.setText(
				"t/d within plateau region: " + plateauCorrelationApplicable);
	}

	/**
	 * These keys must match the ones loadPreferences() reads. The map returned by
	 * getCalculationValues() uses a separate key, "pressure_level", for the same level.
	 */
	private void savePreferences() {
		preferences.savePreferences(TOTALNUMBEROFVALUES, fv, node);
		preferences.saveCalculationValue("bForFlow", bForFlow, node);
		preferences.saveCalculationValue("pressureLevel", fv[P1].getPressureLevel(), node);
	}

	@Override
	protected void loadPreferences() {
		defaultValues();

		int pressureLevel = preferences.loadCalculationValue("pressureLevel", fv[P1].getPressureLevel(), node);
		fv[P1].setPressureLevel(pressureLevel);
		fv[P2].setPressureLevel(pressureLevel);
		updateTitledBorder(pressureLevel); // apply loaded pressure level

		preferences.loadPreferences(TOTALNUMBEROFVALUES, fv, node);

		// The mode is read last and then setCalculationInput() syncs the radio buttons and the
		// input flags to it.
		bForFlow = preferences.loadCalculationValue("bForFlow", bForFlow, node);
		setCalculationInput(); // load panel
	}

	@Override
	public HashMap<String, String> getCalculationValues() {
		if (calculationValues != null) {
			calculationValues.clear();
		}
		calculationValues.put("bForFlow", String.valueOf(bForFlow));
		calculationValues.put("pressure_level", String.valueOf(fv[P1].getPressureLevel()));

		return calculationValues;
	}

	@Override
	public void setCalculationValues(HashMap<String, String> calculationValues) {
		this.bForFlow = Boolean.valueOf(calculationValues.get("bForFlow"));
		fv[P1].setPressureLevel(Integer.valueOf(calculationValues.get("pressure_level")));
		fv[P2].setPressureLevel(Integer.valueOf(calculationValues.get("pressure_level")));
		setCalculationInput();
	}

	/**
	 * Copies the input flags into the radio buttons. setSelected fires no ActionEvent, so
	 * actionPerformed() does not run and the flags stay as they were. The mode setter that follows
	 * then overrides the q/w flags in flow mode.
	 */
	private void setCalculationInput() {
		rb[3][0].setSelected(fv[QC].isToInput());
		rb[3][1].setSelected(fv[GC].isToInput());
		rb[0][0].setSelected(fv[P2].isToInput());
		rb[0][1].setSelected(fv[DP].isToInput());
		rb[1][0].setSelected(fv[T1].isToInput());
		rb[1][1].setSelected(fv[RO].isToInput());
		rb[2][0].setSelected(fv[NI].isToInput());
		rb[2][1].setSelected(fv[MI].isToInput());

		if (bForFlow)
			setForFlowRate();
		else
			setForDiameter();

		// set calculator pressure level panel
		pressureSelector.setLevel(fv[P1].getPressureLevel());
	}

	/**
	 * Default values are in the units picked by unitsDefault, indices into each field's unit list.
	 * Slots left unassigned stay null in both arrays, for example DR and TR.
	 */
	private void defaultValues() {

		Float fvDefault[] = new Float[TOTALNUMBEROFVALUES];
		Integer unitsDefault[] = new Integer[TOTALNUMBEROFVALUES];

		fvDefault[P1] = 150000.0f;
		fvDefault[P2] = 101000.0f;
		fvDefault[DP] = 40000.0f;
		fvDefault[PC] = 125000.0f;
		fvDefault[PR] = 0.75f;
		fvDefault[DC] = 80.0f;
		fvDefault[DB] = 6.0f;
		fvDefault[TH] = 10.0f;
		fvDefault[QC] = 10.0f;
		fvDefault[GC] = 10.0f;
		fvDefault[VC] = 10.0f;

		fvDefault[T1] = 288f;
		fvDefault[RC] = 287f;
		fvDefault[RO] = 1.29f;
		fvDefault[RO] = 1.293f;
		fvDefault[NI] = 13.38f;
		fvDefault[MI] = 0.01f;
		fvDefault[KA] = 1.4f;
		fvDefault[ZC] = 1f;
		fvDefault[MF] = 0.02f;
		fvDefault[FA] = 0.005f;
		fvDefault[CD] = 0.838f;
		fvDefault[RE] = 1e5f;

		fvDefault[KR] = 0.01f;

		unitsDefault[P1] = 7;
		unitsDefault[P2] = 7;
		unitsDefault[PC] = 7;
		unitsDefault[DP] = 7;

		unitsDefault[DC] = 1;
		unitsDefault[DB] = 1;
		unitsDefault[TH] = 1;

		unitsDefault[QC] = 2;
		unitsDefault[GC] = 2;
		unitsDefault[VC] = 0;

		unitsDefault[T1] = 0;
		unitsDefault[RO] = 0;
		unitsDefault[RC] = 0;
		unitsDefault[NI] = 1;
		unitsDefault[MI] = 2;
		unitsDefault[KR] = 1;
		// Resets the pressure level and the mode to their defaults along with the values;
		// loadPreferences() then replaces them with the stored ones.
		fv[P1].setPressureLevel(0);
		fv[P2].setPressureLevel(0);
		fv[PC].setPressureLevel(0);
		bForFlow = true;

		preferences.setDefaultValues(TOTALNUMBEROFVALUES, fv, fvDefault, unitsDefault);

	}

	@Override
	protected void startValues() {
	}

	/**
	 * Validation runs in stages, and each stage runs only when the ones before it passed: every
	 * input parses as a number, inputs other than the pressures are positive, p1 exceeds p2 or Δp,
	 * D exceeds d when the bore is an input, and kappa is above 1. A failing field is painted red.
	 */
	private boolean testInput() {
		boolean b = true;
		int i = 0;

		/* ************Test if all input value are numbers *********** */

		for (i = 0; i < TOTALNUMBEROFVALUES; ++i) {
			if (fv[i].isToInput()) {
				// temperature is skipped, the following value is tested instead
				if (i == T1)
					i += 1;
				b = fv[i].test(fv[i].getStringValue());

				if (!b) {
					fv[i].getInputer().setOpaque(true);
					fv[i].getInputer().setBackground(Color.red);
					fv[i].getInputer().repaint();
					JOptionPane.showMessageDialog(getParent(),
							"<html>Value for " + fv[i].getSymbol() + " is not a valid number</html>",
							"Wrong number input", JOptionPane.WARNING_MESSAGE, IconService.info);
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
		/* ************Test with test specific for this calculator ********** */

		if (b) {
			// test on positive values of input variables, pressures excluded
			for (i = 0; i < TOTALNUMBEROFVALUES; i++) {
				// Pressures are exempt from the positivity test; their only check is the p1
				// ordering test further down.
				if (fv[i].isToInput() && i != P1 && i != P2 && i != DP) {
					// temperature is skipped, the following value is tested instead
					if (i == T1)
						i += 1;
					if (fv[i].getValue() <= 0) {
						fv[i].getInputer().setOpaque(true);
						fv[i].getInputer().setBackground(Color.red);
						fv[i].getInputer().repaint();
						b = false;
						break;
					} else {
						fv[i].getInputer().setOpaque(false);
						fv[i].getInputer().repaint();
					}
				} else {
					fv[i].getInputer().setOpaque(false);
				}
				fv[i].getInputer().repaint();
			}
		}
		if (b) {
			float p1 = fv[P1].getSIValue();
			if (fv[P2].isToInput()) {
				float p2 = fv[P2].getSIValue();
				// Equal pressures are rejected too, so p1 = p2 fails.
				if (p1 <= p2) {
					fv[P1].getInputer().setOpaque(true);
					fv[P2].getInputer().setOpaque(true);
					fv[P1].getInputer().setBackground(Color.red);
					fv[P2].getInputer().setBackground(Color.red);
					fv[P1].getInputer().repaint();
					fv[P2].getInputer().repaint();
					showErrorWin(fv[P1], fv[P2],
							"<html>Restriction orifice: Value of " + fv[P1].getSymbol()
									+ " must be greater then " + fv[P2].getSymbol() + "</html>");
					b = false;
				} else {
					fv[P1].getInputer().setOpaque(false);
					fv[P2].getInputer().setOpaque(false);
					fv[P1].getInputer().repaint();
					fv[P2].getInputer().repaint();
				}
			} else {
				float dp = fv[DP].getSIValue();
				if (p1 <= dp) {
					fv[P1].getInputer().setOpaque(true);
					fv[DP].getInputer().setOpaque(true);
					fv[P1].getInputer().setBackground(Color.red);
					fv[DP].getInputer().setBackground(Color.red);
					fv[P1].getInputer().repaint();
					fv[DP].getInputer().repaint();
					showErrorWin(fv[P1], fv[DP],
							"<html>Restriction orifice: Value of " + fv[P1].getSymbol()
									+ " must be greater then " + fv[DP].getSymbol() + "</html>");
					b = false;
				} else {
					fv[P1].getInputer().setOpaque(false);
					fv[DP].getInputer().setOpaque(false);
					fv[P1].getInputer().repaint();
					fv[DP].getInputer().repaint();
				}
			}
		}

		if (b) {
			float D = fv[DC].getSIValue();
			// DB is an input only in flow mode, so a computed bore in diameter mode is never
			// checked against D here.
			if (fv[DB].isToInput()) {
				float d = fv[DB].getSIValue();
				if (D <= d) {
					fv[DC].getInputer().setOpaque(true);
					fv[DB].getInputer().setOpaque(true);
					fv[DC].getInputer().setBackground(Color.red);
					fv[DB].getInputer().setBackground(Color.red);
					fv[DC].getInputer().repaint();
					fv[DB].getInputer().repaint();
					showErrorWin(fv[P1], fv[P2],
							"<html>Restriction orifice: Value of " + fv[DC].getSymbol()
									+ " must be greater then " + fv[DB].getSymbol() + "</html>");
					b = false;
				} else {
					fv[DC].getInputer().setOpaque(false);
					fv[DB].getInputer().setOpaque(false);
					fv[DC].getInputer().repaint();
					fv[DB].getInputer().repaint();
				}
			}
		}

		if (b) {
			float kappa = fv[KA].getValue();
			// Kappa of 1 or below is rejected.
			if (kappa <= 1) {
				fv[KA].getInputer().setOpaque(true);
				fv[KA].getInputer().setBackground(Color.red);
				fv[KA].getInputer().repaint();
				showErrorWin(fv[P1], fv[P2],
						"<html>Restriction orifice: Value of " + fv[KA].getSymbol()
								+ " must be greater then 1 </html>");
				b = false;
			} else {
				fv[KA].getInputer().setOpaque(false);
				fv[KA].getInputer().repaint();
			}
		}

		return b;
	}

	public void showErrorWin(FisVal fv) {
		JOptionPane.showMessageDialog(getParent(),
				"<html>Restriction orifice: Value for " + fv.getSymbol()
						+ " must be greater then 0</html>",
				"Value less than zero", JOptionPane.WARNING_MESSAGE, IconService.info);
	}

	public void showErrorWin(FisVal fv1, FisVal fv2, String s) {
		JOptionPane.showMessageDialog(getParent(), s,
				"Input error!", JOptionPane.WARNING_MESSAGE, IconService.info);
	}

	@Override
	public String getReport() {
		int count = 0;
		for (int i = 0; i < TOTALNUMBEROFVALUES; i++) {
			if (!(fv[i].getStringValue().equals("n/a"))) {
				fvForReport[count] = fv[i];
				count++;
			}
		}

		String header = "Restriction orifice calculator<br>CALCULATION REPORT";
		String footer = "Thank you for using this software <br> www.vendor.example";
		String s = Report.createCombinedReport(fvForReport, count, header, flowStatus(), footer);
		rep.setContentType("text/html; charset=UTF-8");
		rep.setText(s);
		rep.setCaretPosition(0);
		return s.replace("<br>", "\n");
	}

	/**
	 * Ratios are recomputed from the current field values rather than from calculate()'s locals,
	 * so after an early return they describe the inputs as entered. Example: d = 6 mm, D = 80 mm
	 * and t = 10 mm give 0.075, 0.005625 and about 1.667 before rounding.
	 */
	private String flowStatus() {

		double diameterRatio = fv[DB].getSIValue() / fv[DC].getSIValue();
		String ratio = String.valueOf(NumbersUtil.roundToSignificantFigures(diameterRatio));

		double betaRatio = (Math.pow(fv[DB].getSIValue(), 2)) / (Math.pow(fv[DC].getSIValue(), 2));
		String bWSratio = String.valueOf(NumbersUtil.roundToSignificantFigures(betaRatio));

		double boreRatio = fv[TH].getSIValue() / fv[DB].getSIValue();
		String bRatio = String.valueOf(NumbersUtil.roundToSignificantFigures(boreRatio));

		String choked = lblChoked.getText();

		String regime = lblFlowRegime.getText();

		String correlation = lblCorrelationApplicable.getText().contains("true") ? "YES" : "NO";

		return "<br><b>WARD-SMITH MODEL CHECK</b>"

				+ "<br><br>Flow condition:<br>"
				+ choked

				+ "<br><br>Diameter ratio (d/D):<br>"
				+ ratio

				+ "<br><br>Area ratio (β = A2/A1):<br>"
				+ bWSratio

				+ "<br><br>Thickness ratio (t/d):<br>"
				+ bRatio

				+ "<br><br>Lower plateau limit (δ):<br>"
				+ delta

				+ "<br><br>Upper plateau limit (ε):<br>"
				+ epsilon

				+ "<br><br>Flow regime:<br>"
				+ regime

				+ "<br><br>Plateau condition δ &lt; t/d &lt; ε :<br>"
				+ correlation

				+ "<br><br>Calculation method:<br>"
				+ "Full Ward-Smith critical-flow model, Eq. (1) + Eq. (2)"
				+ "<br><br>";

	}

	@Override
	public String getEmailReport() {
		int count = 0;
		for (int i = 0; i < TOTALNUMBEROFVALUES; i++) {
			if (!(fv[i].getStringValue().equals("n/a"))) {
				fvForReport[count] = fv[i];
				count++;
			}
		}

		String header = "Restriction orifice calculator";
		String s = Report.emailReport(header, fvForReport, count);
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
		final int ROUGHNESS = 3;
		final int REPORT = 4;
		final int HELP = 5;

		int selectedPane = tabbedPaneCenter.getSelectedIndex();

		switch (selectedPane) {
			// Leaving any other tab for the calculator detaches this panel from the fluid, pipe
			// and surface tables, so changes made there no longer reach it.
			case CALCULATOR:
				// Returning to the calculator recomputes NI from MI and RO when MI is the input or
				// a fluid was picked, since the fluid table may have changed those two without
				// touching NI.
				if (fv[MI].isToInput() || fluidPicked)
					calculateFluidProperties();
				fluidPicked = false;
				// remove calculator as observer of fluid props
				fluidTable.removeCalculatorPanelObserver(this);
				// remove pipe listener
				pipeTable.removeListener(this);
				// remove surface listener
				surfaceTable.removeListener(this);
				break;
			case FLUID:
				// The fluid table receives the live FisVal objects for R, μ, κ and ρ, not string
				// copies; NI and T1 are not passed.
				fluidTable.addCalculatorPanelObserver(this);
				fluidTable.setFluidProperties(getFluidProperties());
				// remove pipe listener
				pipeTable.removeListener(this);
				// remove surface listener
				surfaceTable.removeListener(this);
				break;
			// While this tab is shown, a pipe pick arrives in pipeDiameterChanged(), which sets D
			// and forces flow mode.
			case PIPE:
				// add pipe table listener
				pipeTable.addListener(this);
				// remove calculator as observer of fluid props
				fluidTable.removeCalculatorPanelObserver(this);
				// remove surface listener
				surfaceTable.removeListener(this);
				break;
			// This case removes the pipe listener but leaves the fluid observer as it is.
			case ROUGHNESS:
				// remove pipe listener
				pipeTable.removeListener(this);
				// add surface listener
				surfaceTable.addListener(this);
				break;
			case REPORT:
				// The report is rebuilt from the current fields each time the tab is opened, even
				// when no calculation has run.
				getReport();
				break;
			case HELP:
				// The help text is set into the pane on every visit, which also scrolls it back to
				// the top.
				helpText.setContentType("text/html");
				helpText.setText(helpContent);
				helpText.setCaretPosition(0);
				break;
		}
	}

	@Override
	public String getTheoryPage() {
		return "https://www.vendor.example/pipe-valve-fitting-flow/flow-in-valves-fittings.xhtml#choked-flow";
	}

	@Override
	public String getCalculatorName() {
		return "Restriction orifice calculator";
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
		return KeyEvent.VK_D;
	}

	private JPanel getFluidTable() {
		// The fluid table is limited to gases, since every step in calculate() uses gas relations.
		fluidTable = new PFC_FluidTable();
		fluidTable.setbGasOnly(true);
		return fluidTable;
	}

	private HashMap<String, FisVal> getFluidProperties() {
		HashMap<String, FisVal> props = new HashMap<>();
		props.put("gas_constant", fv[RC]);
		props.put("dynamic_viscosity", fv[MI]);
		props.put("spec_heat_ratio", fv[KA]);
		props.put("density", fv[RO]);
		return props;
	}

	private void calculateFluidProperties() {
		// Calculate kinematic viscosity from dynamic
		Float mi = fv[MI].getSIValue();
		Float rho = fv[RO].getSIValue();
		Float ni = KinVisc.kinematicViscosity(mi, rho);
		fv[NI].setValueFromSI(ni.toString());
	}

	@Override
	public void updateIsGas(boolean isGas) {
		fluidPicked = true;
	}

	@Override
	public void printResults() {
		PrintController.printResults(rep, getCalculatorName());
	}

	@Override
	public void K_FactorChanged(double totalK) {
	}

	@Override
	public void notifyObserver(int i) {
		fv[P1].setPressureLevel(i);
		fv[P2].setPressureLevel(i);
		updateTitledBorder(i);
	}

	private void updateTitledBorder(int i) {
		// Levels other than 0 and 1 leave the previous title text in place.
		switch (i) {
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
		titledBorder.setTitle(pressure_level + " pressures");
		repaint();
	}

	private JPanel getPipeTable() {
		pipeTable = new PFC_PipeTable();
		pipeTable.addListener(this);
		return pipeTable;
	}

	private JPanel getPipeRoughnessTable() {
		surfaceTable = new PFC_SurfaceTable();
		return surfaceTable;
	}

	@Override
	public void pipeDiameterChanged(Pipe pipe) {
		// The pipe's inside diameter is taken as an SI value. Any pick switches the panel back to
		// flow mode, where the bore is an input again.
		fv[DC].setValueFromSI(String.valueOf(pipe.getID()), 4);
		setForFlowRate();
	}

	@Override
	public void setSurfaceRoughness(double roughness) {
		// The roughness value is passed on as an SI value into the bore-roughness field.
		fv[KR].setValueFromSI(String.valueOf(roughness));
	}
}
