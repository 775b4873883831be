/*
 * Builds and drives a Swing calculator for flow through a classical Venturi tube. From two
 * diameters, an upstream pressure with either a downstream pressure or a pressure drop, and fluid
 * properties, it works out the discharge coefficient, expansion factor, volumetric and mass flow,
 * both velocities and both Reynolds numbers. Every method shares the nineteen-entry FisVal array
 * fv through the index constants. startCalculation runs testInput, then calculate, getReport and
 * savePreferences in that order, and calculate writes its results back into fv and redraws the
 * tube canvas. The radio pairs and the gas/liquid choice decide which value of each pair is typed
 * in and which is derived, and the Fluid and Pipe tabs have this panel registered as their
 * listener only while they are selected.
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
import com.quarovio.streamCalculations.ExpansionCoeff;
import com.quarovio.streamCalculations.Flow;
import com.quarovio.streamCalculations.KinVisc;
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
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**     Flow through Venturi tube
 */

public final class VenturiFlow extends CalculatorPanel
		implements ActionListener, ChangeListener, CalculatorPanelObserver, PressureSelectorObserver, PipeDiameterListener {

	private static final long serialVersionUID = 1L;

	/**
	 * The values match the positions of the three items added to chlType in the constructor, so
	 * getSelectedIndex can be compared with them directly in setType, calculate, testReValue and
	 * testInput.
	 */
	private static final int WELDED = 0;
	private static final int CASTED = 1;
	private static final int MACHINED = 2;

	/**
	 * Holds the VenturiCanvas in its centre once the constructor adds it after
	 * initializeCalculator.
	 */
	JPanel paneImage = new JPanel();
	/**
	 * Report pane that getReport fills with HTML; printResults prints whatever it currently holds.
	 */
	JEditorPane rep = new JEditorPane();
	JEditorPane helpText = new JEditorPane();

	// local flags for the calculator
	boolean bIsGas = true;
	private boolean fluidPicked = false; // a fluid was picked on the Fluid tab

	// symbolic constants for better readability

	private static final int D1 = 0;
	private static final int D2 = 1;
	private static final int P1 = 2;
	private static final int P2 = 3;
	private static final int DP = 4;
	private static final int NI = 5;
	private static final int MI = 6;
	private static final int TC = 7;
	private static final int RO = 8;
	private static final int RC = 9;
	private static final int QC = 10;
	private static final int GC = 11;
	private static final int V1 = 12;
	private static final int V2 = 13;
	private static final int RE = 14;
	private static final int RD = 15;
	private static final int CC = 16;
	private static final int EC = 17;
	private static final int KA = 18;

	/**
	 * Loop bound for testInput, getReport, getEmailReport and the preference calls, so it must
	 * equal the length of fv and fvForReport and cover indices D1 (0) through KA (18).
	 */
	private static final int TOTALNUMBEROFVALUES = 19;

	private static final int PRESSURE = 0;
	private static final int GAS = 1;
	private static final int VISCOSITY = 2;

	// creating array of quantities

	private FisVal[] fv = new FisVal[19];
	/**
	 * Reused buffer: the report methods pack into its front every fv entry whose text is not
	 * "n/a", and they pass only that count on, so any leftover tail entries are ignored.
	 */
	private FisVal[] fvForReport = new FisVal[19]; // temporary array

	// input panes on side panel: one for each set of radio buttons

	private JPanel[] fvc = new JPanel[3];

	// results table
	public PFC_ResultsTable fisValTable;

	// panel for pressure selector
	private PFC_PressureSelector pressureSelector;

	/**
	 * Makes Gas and Liquid mutually exclusive; each of the two buttons routes to setForGas or
	 * setForLiquid through actionPerformed.
	 */
	private ButtonGroup fluidType = new ButtonGroup(); // group for gas/liquid
	private JRadioButton chkGas = new JRadioButton("Gas", true);
	private JRadioButton chkLiquid = new JRadioButton("Liquid", false);

	/**
	 * Its state reaches bISO only through actionPerformed, and only after uiInitialized is set;
	 * defaultValues, loadPreferences and setCalculationValues set the flag and the box together.
	 */
	private JCheckBox chkISO = new JCheckBox("Use ISO constraints in calculation");
	// tube type
	private JComboBox<String> chlType;
	/**
	 * Static, so all VenturiFlow instances share one ISO setting. It gates the range checks in
	 * testInput and the Reynolds warning in testReValue.
	 */
	static boolean bISO = false;

	static boolean isShowed = false;

	// calculation of C - coefficient of discharge
	private boolean cIsCalculated;
	/**
	 * When selected, calculate overwrites C with the constant for the chosen tube type, and
	 * testInput and testReValue apply the type-specific ISO limits. When cleared, C is taken as
	 * typed.
	 */
	private JCheckBox chkC;

	// radio button groups and radio buttons
	private ButtonGroup[] rbg = new ButtonGroup[3];
	/**
	 * Three pairs of mutually exclusive choices: [0] picks p2 or the pressure drop as input, [1]
	 * picks T or density, [2] picks kinematic or dynamic viscosity. Index [n][0] is the default
	 * choice in each pair.
	 */
	private JRadioButton[][] rb = new JRadioButton[3][2];

	// tabbed panel
	private JTabbedPane tabbedPaneCenter;

	// scrollpanes
	JScrollPane scrollPaneReport;
	JScrollPane scrollPaneHelp;

	/**
	 * Filled once in the constructor from the bundled help resource, then shown whenever the Help
	 * tab is selected.
	 */
	private String helpContent = "";
	/**
	 * Created lazily by getVenturiCanvas. calculate dereferences it directly, so it must already
	 * exist before any calculation runs.
	 */
	private VenturiCanvas vc;

	// list for calculator results
	private ArrayList<FisVal> allFisVals = new ArrayList<FisVal>();

	/**
	 * Persists the fv values and the extra flags under the node class, so the values survive
	 * between sessions.
	 */
	private PreferencesFisVal preferences = new PreferencesFisVal();
	/**
	 * Key passed to every preferences call and to handlePreferencesRecovery, so stored values are
	 * kept separate from those of other calculators.
	 */
	private Class node = VenturiFlow.class;
	/**
	 * A single map reused by getCalculationValues: each call clears and refills it, so a map a
	 * caller kept from an earlier call changes as well.
	 */
	private HashMap<String, String> calculationValues = new HashMap<String, String>();

	private PFC_FluidTable fluidTable;
	private PFC_PipeTable pipeTable;

	/**
	 * Text put into the pressure border title; it holds "absolute" for level 0 and "gauge" for
	 * level 1, and any other level leaves the previous text in place.
	 */
	private String pressure_level;
	/**
	 * Kept as a field so setTitledBorder can change its title later and have panePress show the
	 * new text.
	 */
	TitledBorder titledBorder = BorderFactory.createTitledBorder("");

	// Constructor. It creates the GUI of the calculator

	public VenturiFlow() {

		// The constructor first creates the FisVals and the controls, then lays out the six tabs,
		// then runs initializeCalculator, and only after that attaches the canvas and the fluid
		// table and reads the help text.
		JPanel paneCheckGas = new JPanel();				// ==> place in Input			

		// Scratch arrays reused for every quantity. Only the first n codes, with n passed to each
		// AllUnits call, are used, so leftovers from an earlier quantity do no harm.
		String sTemp[] = new String[7];
		Unit[] uTemp = new Unit[20];

		/*****************************************************
		 * Input controls creation
		 *****************************************************/

		fluidType.add(chkGas);
		fluidType.add(chkLiquid);

		// constructing tube type drop down
		chlType = new JComboBox<String>();
		chlType.addItem("welded tube");
		chlType.addItem("casted tube");
		chlType.addItem("machined tube");
		chlType.addActionListener(this);

		// panel with ISO constraints checkbox
		JPanel paneISO = new JPanel();
		paneISO.setLayout(new FlowLayout());
		paneISO.add(chkISO);

		// to specify which action listeners are active
		chkGas.addActionListener(this);
		chkLiquid.addActionListener(this);
		chkISO.addActionListener(this);

		// ============   DEFINING FISICAL QUANTITIES ====================

		// --------- Diameters and Dp ----------------
		sTemp[0] = "xs";
		sTemp[1] = "s";
		sTemp[2] = "m";
		// D1 and D2 below are given the same unit array returned here.
		uTemp = AllUnits.getDiameter(sTemp, 3);

		fv[D1] = new FisVal("bigger diameter", "<html>D<sub>1</sub>",
				true, 1, 1, uTemp);

		fv[D2] = new FisVal("smaller diameter", "<html>D<sub>2</sub>",
				true, 1, 1, uTemp);

		sTemp[0] = "xs";
		sTemp[1] = "s";
		sTemp[2] = "m";
		sTemp[3] = "l";
		sTemp[4] = "xl";
		uTemp = AllUnits.getPressure(sTemp, 5);

		fv[P1] = new FisVal("pressure on bigger diameter",
				"<html>p<sub>1</sub>", true, 1, 0, uTemp);

		fv[P2] = new FisVal("pressure on smaller diameter",
				"<html>p<sub>2</sub>", true, 1, 0, uTemp);

		fv[DP] = new FisVal("pressure drop", "<html>p<sub>1</sub>-p<sub>2</sub>",
				false, 1, 0, uTemp);

		// Only p1 and p2 are marked as pressures, so the absolute/gauge level set in
		// notifyObserver and loadPreferences is applied to these two and not to the pressure drop.
		fv[P1].setIsPressure(true);
		fv[P2].setIsPressure(true);

		// Passing this makes notifyObserver receive the level chosen in the selector.
		pressureSelector = new PFC_PressureSelector(this);

		// ------------ Fluid properties ---------

		sTemp[0] = "m";
		sTemp[1] = "l";
		sTemp[2] = "xxl";
		uTemp = AllUnits.getKinVisc(sTemp, 3);

		// NI starts as an input and MI as a derived value, which matches rb[2][0] being selected
		// by default.
		fv[NI] = new FisVal("kinematic viscosity", "<html>\u03bd", true, 1, 1, uTemp);

		sTemp[0] = "xl";
		sTemp[1] = "xxl";
		uTemp = AllUnits.getDynVisc(sTemp, 2);

		fv[MI] = new FisVal("dynamic viscosity", "<html>\u03bc", false, 1, 0, uTemp);

		sTemp[0] = "m";
		uTemp = AllUnits.getTemperature(sTemp, 1);

		fv[TC] = new FisVal("temperature", "<html>T", true, 1, 0, uTemp);
		// Flagged as a temperature on the FisVal itself.
		fv[TC].isTemperature = true;

		sTemp[0] = "m";
		sTemp[1] = "l";
		uTemp = AllUnits.getDensity(sTemp, 2);

		fv[RO] = new FisVal("density", "<html>\u03c1", false, 1, 0, uTemp);

		sTemp[0] = "m";
		sTemp[1] = "l";
		uTemp = AllUnits.getSpecHeat(sTemp, 2);

		fv[RC] = new FisVal("gas constant", "<html>R", true, 1, 0, uTemp);

		// ----------- Flow rate and velocity --------------

		sTemp[0] = "s";
		sTemp[1] = "m";
		sTemp[2] = "l";
		sTemp[3] = "xl";
		uTemp = AllUnits.getFlowRate(sTemp, 4);

		fv[QC] = new FisVal("volumetric flow rate", "<html>q",	false, 3, 2, uTemp);

		sTemp[0] = "s";
		sTemp[1] = "m";
		sTemp[2] = "l";
		uTemp = AllUnits.getMassFlow(sTemp, 3);

		fv[GC] = new FisVal("mass flow rate", "<html>w", false, 3, 0, uTemp);

		sTemp[0] = "s";
		sTemp[1] = "m";
		sTemp[2] = "l";
		sTemp[3] = "xl";
		uTemp = AllUnits.getVelocity(sTemp, 4);

		fv[V1] = new FisVal("velocity", "<html>V<sub>1</sub>", false, 3, 0, uTemp);
		fv[V2] = new FisVal("velocity", "<html>V<sub>2</sub>", false, 3, 0, uTemp);

		// No unit array is given, since Reynolds numbers are dimensionless; calculate sets them
		// with setValue rather than setValueFromSI.
		fv[RE] = new FisVal("Reynolds number", "<html>Re<sub>D</sub>", false, 4, 0);
		fv[RD] = new FisVal("Reynolds number", "<html>Re<sub>d</sub>", false, 4, 0);

		// ----- Constants -----	

		fv[CC] = new FisVal("coefficient of discharge", "<html>C", true, 4, 0);
		fv[EC] = new FisVal("expansion factor", "<html>e", false, 4, 0);
		fv[KA] = new FisVal("spec. heat ratio", "<html>\u03ba", true, 2, 0);

		// The results table is built from the same fv array, so it shows the values calculate
		// writes back.
		fisValTable = new PFC_ResultsTable(fv);

		// ============ Defining panes for side panel ==============
		tabbedPaneCenter = new JTabbedPane();

		// Creates a panel, a group and two buttons for each pair. The rb entries made here are
		// replaced below by labelled buttons, and the action listeners added after that attach to
		// the labelled ones.
		for (int iTemp = 0; iTemp < 3; iTemp++) {
			fvc[iTemp] = new JPanel();
			rbg[iTemp] = new ButtonGroup();
			rb[iTemp][0] = new JRadioButton();
			rb[iTemp][1] = new JRadioButton();
			rb[iTemp][0].addChangeListener(this);
			rb[iTemp][1].addChangeListener(this);
		}

		/*---------------------------------------------------------------
		-- Creating panes with two radio buttons each
		----------------------------------------------------------------*/

		// Pane for p2 and Dp
		fvc[0].setLayout(new GridLayout(2, 1));

		// Button labels are built from each FisVal's symbol and name, so renaming a quantity
		// updates its radio label too.
		rb[0][0] = new JRadioButton(fv[P2].getSymbol() + " - " + fv[P2].getName(), true);
		rb[0][1] = new JRadioButton(fv[DP].getSymbol() + " - " + fv[DP].getName(), false);

		rbg[0].add(rb[0][0]);
		rbg[0].add(rb[0][1]);

		fvc[0].setBorder(BorderFactory.createTitledBorder("Select input variable"));
		fvc[0].add(rb[0][0]);
		fvc[0].add(rb[0][1]);

		// Pane for T and Ro 
		fvc[1].setLayout(new GridLayout(2, 1));

		rb[1][0] = new JRadioButton(fv[TC].getSymbol() + " - " + fv[TC].getName(), true);
		rb[1][1] = new JRadioButton(fv[RO].getSymbol() + " - " + fv[RO].getName(), false);

		rbg[1].add(rb[1][0]);
		rbg[1].add(rb[1][1]);

		fvc[1].setBorder(BorderFactory.createTitledBorder("Select input variable"));
		fvc[1].add(rb[1][0]);
		fvc[1].add(rb[1][1]);

		// Pane for niu and mi
		fvc[2].setLayout(new GridLayout(2, 1));

		rb[2][0] = new JRadioButton(fv[NI].getSymbol() + " - " + fv[NI].getName(), true);
		rb[2][1] = new JRadioButton(fv[MI].getSymbol() + " - " + fv[MI].getName(), false);

		rbg[2].add(rb[2][0]);
		rbg[2].add(rb[2][1]);

		fvc[2].setBorder(BorderFactory.createTitledBorder("Select input variable"));
		fvc[2].add(rb[2][0]);
		fvc[2].add(rb[2][1]);

		// Registered after every rb entry has been replaced, so actionPerformed receives events
		// from the buttons that are actually shown.
		for (int iTemp = 0; iTemp < 3; iTemp++) {
			rb[iTemp][0].addActionListener(this);
			rb[iTemp][1].addActionListener(this);
		}

		// gas/liquid flowing: place it in separate panel

		paneCheckGas.setLayout(new GridLayout(2, 1));
		paneCheckGas.setBorder(BorderFactory.createTitledBorder("Flowing fluid"));
		paneCheckGas.add(chkGas);
		paneCheckGas.add(chkLiquid);

		// Coefficient of discharge is calculated or entered

		JPanel paneCoefDisch = new JPanel();

		// Selected by default to agree with cIsCalculated = true on the next lines, so C starts as
		// a derived value.
		chkC = new JCheckBox("C - coefficient of discharge is calculated", true);
		chkC.addActionListener(this);
		paneCoefDisch.setLayout(new GridLayout(1, 1));
		paneCoefDisch.add(chkC);
		cIsCalculated = true;

		// ======= Total creation of the panel on the right side =========

		// panel for input value on right side
		JPanel paneInputVal = new JPanel();
		// Six rows hold the gas/liquid pane, the three radio panes, the pressure selector and the
		// C checkbox, in that order.
		paneInputVal.setLayout(new GridLayout(6, 1));

		paneInputVal.add(paneCheckGas);
		paneInputVal.add(fvc[0]);
		paneInputVal.add(fvc[1]);
		paneInputVal.add(fvc[2]);
		paneInputVal.add(pressureSelector);
		paneInputVal.add(paneCoefDisch);

		JPanel paneInput = new JPanel();
		paneInput.setLayout(new BorderLayout());
		paneInput.add("North", paneInputVal);
		paneInput.setPreferredSize(new Dimension(360, 400));

		/*************************************************************
		 * Panels in central tabbed panel
		 *************************************************************/

		// combo for tube type
		JPanel paneVenturiType = new JPanel();

		JLabel venturiType = new JLabel("Select Venturi type: ");

		paneVenturiType.add(venturiType);
		paneVenturiType.add(chlType);

		//-------------------- Calculator panel ---------------------

		JPanel paneCalculator = new JPanel();

		JPanel paneLeft = new JPanel();
		JPanel paneRight = new JPanel();
		JPanel panePress = new JPanel();
		JPanel paneFluid = new JPanel();
		JPanel paneFluidProperties = new JPanel();
		JPanel paneTubeProperties = new JPanel();
		JPanel paneFlow = new JPanel();

		// left half (diameters, pressures, fluid):

		panePress.setLayout(new GridLayout(6, 1));
		// The border passed in is the titledBorder field, so later title changes in
		// setTitledBorder show on this pane.
		panePress.setBorder(BorderFactory.createTitledBorder(titledBorder));
		panePress.add(fv[D1].getInputer());
		panePress.add(fv[D2].getInputer());
		panePress.add(fv[P1].getInputer());
		panePress.add(fv[P2].getInputer());
		panePress.add(fv[DP].getInputer());

		paneFluidProperties.setLayout(new GridLayout(6, 1));
		paneFluidProperties.setBorder(BorderFactory.createTitledBorder("Fluid properties"));
		paneFluidProperties.add(fv[NI].getInputer());
		paneFluidProperties.add(fv[MI].getInputer());
		paneFluidProperties.add(fv[TC].getInputer());
		paneFluidProperties.add(fv[RO].getInputer());
		paneFluidProperties.add(fv[RC].getInputer());
		paneFluidProperties.add(fv[KA].getInputer());

		// right half (flow, coefficients)

		paneTubeProperties.setLayout(new GridLayout(6, 1));
		paneTubeProperties.setBorder(BorderFactory
				.createTitledBorder("Coefficients and tube type"));
		paneTubeProperties.add(fv[CC].getInputer());
		paneTubeProperties.add(fv[EC].getInputer());
		paneTubeProperties.add(paneVenturiType);
		paneTubeProperties.add(paneISO);

		paneFlow.setLayout(new GridLayout(6, 1));
		paneFlow.setBorder(BorderFactory.createTitledBorder("Flow rates and velocities"));
		paneFlow.add(fv[QC].getInputer());
		paneFlow.add(fv[GC].getInputer());
		paneFlow.add(fv[V1].getInputer());
		paneFlow.add(fv[V2].getInputer());
		paneFlow.add(fv[RE].getInputer());
		paneFlow.add(fv[RD].getInputer());

		// total for panel in center

		paneLeft.setLayout(new GridLayout(2, 1));
		paneLeft.add(panePress);
		paneLeft.add(paneFluidProperties);

		paneRight.setLayout(new GridLayout(2, 1));
		paneRight.add(paneFlow);
		paneRight.add(paneTubeProperties);

		paneCalculator.setLayout(new GridLayout(1, 2));
		paneCalculator.add(paneLeft);
		paneCalculator.add(paneRight);

		paneFluid.setLayout(new BorderLayout());

		// ----------- Image panel ----------

		paneImage.setLayout(new BorderLayout());

		// A line border drawn in the look-and-feel separator colour, with 10 pixels of padding
		// inside it around the canvas.
		paneImage.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(
						UIManager.getColor("Separator.foreground")),
				BorderFactory.createEmptyBorder(10, 10, 10, 10)));

		// ---------- Report panel ----------

		JPanel paneReport = new JPanel();
		scrollPaneReport = new JScrollPane(rep,
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

		paneReport.setLayout(new BorderLayout());
		paneReport.add("Center", scrollPaneReport);

		// Adds a copy menu to the report pane and puts the report history control above it.
		installCopyPopup(rep);
		paneReport.add(ReportHistorySupport.install(rep), BorderLayout.NORTH);

		// -------------- Help panel --------------

		JPanel paneHelp = new JPanel();

		helpText.setEditable(false);
		// The help pane is read-only and has a fixed light-blue background.
		helpText.setBackground(new Color(175, 209, 255));

		scrollPaneHelp = new JScrollPane(helpText,
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

		paneHelp.setLayout(new BorderLayout());
		paneHelp.add("Center", scrollPaneHelp);

		// ==================== Total for panel ===============

		//================ calculator (center), input (right) ==========

		JPanel calcAndInputPanel = new JPanel(new BorderLayout());

		JScrollPane scrollPaneCalculator = new JScrollPane(paneCalculator,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		JScrollPane scrollPaneInput = new JScrollPane(paneInput,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		scrollPaneCalculator.setBorder(null);
		scrollPaneInput.setBorder(null);

		// Scrolls 16 pixels per wheel or arrow step on both scroll panes.
		scrollPaneCalculator.getVerticalScrollBar().setUnitIncrement(16);
		scrollPaneCalculator.getHorizontalScrollBar().setUnitIncrement(16);
		scrollPaneInput.getVerticalScrollBar().setUnitIncrement(16);
		scrollPaneInput.getHorizontalScrollBar().setUnitIncrement(16);

		calcAndInputPanel.add(scrollPaneCalculator, BorderLayout.CENTER);
		calcAndInputPanel.add(scrollPaneInput, BorderLayout.EAST);
		// Caps the workspace at the shared UiStyle size; the X-axis BoxLayout wrapper honours this
		// cap and keeps the panel at its top-left.
		calcAndInputPanel.setMaximumSize(new Dimension(
				UiStyle.getCalculatorWorkspaceMaxWidth(),
				UiStyle.getCalculatorWorkspaceMaxHeight()));
		calcAndInputPanel.setAlignmentX(LEFT_ALIGNMENT);
		calcAndInputPanel.setAlignmentY(TOP_ALIGNMENT);

		JPanel workspaceWrapper = new JPanel();
		workspaceWrapper.setLayout(new BoxLayout(workspaceWrapper, BoxLayout.X_AXIS));
		workspaceWrapper.add(calcAndInputPanel);

		// =========================================================

		IconCreator iconCreator = new IconCreator();

		paneImage.setLayout(new BorderLayout());

		tabbedPaneCenter = new JTabbedPane();
		// stateChanged relies on this tab order: Calculator 0, Fluid 1, Pipe 2, Image 3, Report 4,
		// Help 5. Reordering the tabs means changing the constants there.
		tabbedPaneCenter.addTab("Calculator", iconCreator.createFlatImageIcon("calculator.svg"), workspaceWrapper);
		tabbedPaneCenter.addTab("Fluid", iconCreator.createFlatImageIcon("fluid.svg"), paneFluid);
		// getPipeTable both creates pipeTable and registers this panel as its listener.
		tabbedPaneCenter.addTab("Pipe", iconCreator.createFlatImageIcon("pipe.svg"), getPipeTable());
		tabbedPaneCenter.addTab("Image", iconCreator.createFlatImageIcon("drawing.svg"), paneImage);
		tabbedPaneCenter.addTab("Report", iconCreator.createFlatImageIcon("report.svg"), paneReport);
		tabbedPaneCenter.addTab("Help", iconCreator.createFlatImageIcon("help.svg"), paneHelp);
		tabbedPaneCenter.setPreferredSize(new Dimension(600, 400));
		// From here on, every tab switch calls stateChanged.
		tabbedPaneCenter.addChangeListener(this);

		JPanel paneTitle = new JPanel();
		JLabel lblTitle = new JLabel("Classical Venturi tube calculator");
		lblTitle.setFont(customFont);
		paneTitle.add(lblTitle);
		FlowLayout titleLayout = new FlowLayout();
		titleLayout.setAlignment(FlowLayout.LEFT);
		paneTitle.setLayout(titleLayout);

		setLayout(new BorderLayout());
		add("North", paneTitle);
		add("Center", tabbedPaneCenter);

		try {
			// A NumberFormatException from initialisation is passed, together with this class's
			// preference node, to handlePreferencesRecovery.
			initializeCalculator();
		} catch (NumberFormatException ex) {
			handlePreferencesRecovery(ex, node);
		}

		// getVenturiCanvas returns the existing canvas if initialisation already created it, and
		// otherwise builds one from the current D1 and D2.
		paneImage.add("Center", getVenturiCanvas());

		// fluidTable is assigned only here, so stateChanged can call it only after the constructor
		// reaches this point.
		paneFluid.add("Center", getFluidTable());

		// Get help contents from VenturiFlowHelp.htm
		// Creating buffered reader
		// ------------- READING HELP FILES --------------
		try {	

			// Looked up next to this class in its package.
			URL fileURL = VenturiFlow.class.getResource("VenturiFlowHelp.htm");

			BufferedReader br = new BufferedReader(new InputStreamReader(fileURL.openStream()));
			try {
				String sTemp1;
				// Each line is appended with "\n" added back, because readLine removes the line
				// ending.
				while ((sTemp1 = br.readLine()) != null)
					helpContent += sTemp1 + "\n";
			} finally {
				// The finally block closes the reader even when a read fails part way through.
				if (br != null) {
					br.close();
				}
			}
		} catch (FileNotFoundException e) {
			// A read error is only printed, and helpContent keeps whatever lines were read before
			// the failure.
			System.out.println("ERROR 1 " + e.toString());
		} catch (IOException e) {
			System.out.println("ERROR 2 " + e.toString());
		}

	}

	// ------------ Creating canvas -------------

	private VenturiCanvas getVenturiCanvas() {

		// Built only once, from the diameters as they are at the first call. Later changes reach
		// the canvas through calculate, which sets vc.D1 and vc.D2.
		if (vc == null)
			vc = new VenturiCanvas(fv[D1].getValue(), fv[D2].getValue());

		return vc;
	}

	/* Converting units to and from System International
	 */
	@Override

	public void convertUnits(String system) {

		// Switches every quantity, inputs and results alike, to the default unit of the chosen
		// system.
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
		// The report, the saved preferences and uiInitialized are updated only when every check
		// passes. A failed check leaves the previous results on screen.
		if (testInput()) {
			calculate();
			getReport();
			savePreferences();
			uiInitialized = true;
		}
		// A tracked calculation is marked even when the input was rejected.
		if (isTracked)
			markCalculation();
	}

	private void setForGas() {

		// Both T/ρ buttons become enabled again, and the input flags of T and ρ follow whichever
		// of the two is selected.
		bIsGas = true;
		rb[1][0].setEnabled(true);
		rb[1][1].setEnabled(true);

		chkGas.setSelected(true);

		// R and κ become inputs again, since the gas branch of calculate reads them.
		fv[TC].setIsToInput(rb[1][0].isSelected());
		fv[RO].setIsToInput(rb[1][1].isSelected());
		fv[RC].setIsToInput(true);
		fv[KA].setIsToInput(true);

	}

	private void setForLiquid() {

		// T, R, κ and e are not used in the liquid branch of calculate, so they are made
		// non-inputs and set to "n/a". testInput skips their format check and the report methods
		// leave them out.
		bIsGas = false;
		rb[1][0].setEnabled(false);
		rb[1][1].setEnabled(false);

		chkLiquid.setSelected(true);

		fv[TC].setIsToInput(false);
		fv[RC].setIsToInput(false);
		fv[KA].setIsToInput(false);

		// Density must be typed in for a liquid, because no ideal-gas relation is used to derive
		// it.
		fv[RO].setIsToInput(true);

		fv[TC].setValue("n/a");
		fv[RC].setValue("n/a");
		fv[KA].setValue("n/a");
		fv[EC].setValue("n/a");

	}

	private void setType() {

		// With a manual C the typed value is kept, so changing the tube type only triggers a
		// recalculation.
		if (cIsCalculated) {
			int type = chlType.getSelectedIndex();

			switch (type) {

			case WELDED:
				fv[CC].setValue("0.985");
				break;

			case CASTED:
				fv[CC].setValue("0.984");
				break;

			case MACHINED:
				fv[CC].setValue("0.995");
				break;
			default:
				break;
			}
		}
		// Recalculates right away only after one calculation has already succeeded, so events
		// fired while the panel is being set up do not start a calculation.
		if (uiInitialized)
			startCalculation(false);
	}

	/**implementing ActionListener**/

	@Override
	public void actionPerformed(ActionEvent e) {

		// Each source changes only input flags or settings. Apart from a tube-type change, no
		// event here recalculates.
		Object obj = e.getSource();

		// gas or liquid
		if (obj == chkGas)
			setForGas();
		else if (obj == chkLiquid)
			setForLiquid();

		// Dp or p2
		else if (obj == rb[0][0]) {
			// Each radio branch makes one value of a pair the input and the other the derived
			// value, so calculate can tell which way to compute.
			fv[P2].setIsToInput(true);
			fv[DP].setIsToInput(false);
		}
		else if (obj == rb[0][1]) {
			fv[P2].setIsToInput(false);
			fv[DP].setIsToInput(true);
		}
		// T or ro
		else if (obj == rb[1][0]) {
			fv[TC].setIsToInput(true);
			fv[RO].setIsToInput(false);
		}
		else if (obj == rb[1][1]) {
			fv[TC].setIsToInput(false);
			fv[RO].setIsToInput(true);
		}
		// niu or mi
		else if (obj == rb[2][0]) {
			fv[NI].setIsToInput(true);
			fv[MI].setIsToInput(false);
		}
		else if (obj == rb[2][1]) {
			fv[NI].setIsToInput(false);
			fv[MI].setIsToInput(true);
		}
		// tube type
		else if (obj == chlType) {
			// setType loads the tube's C constant when C is calculated, and then recalculates if a
			// calculation has already run.
			setType();
		}
		// calculate coefficient of discharge
		else if (obj == chkC) {
			// The C field becomes editable exactly when automatic calculation is off.
			cIsCalculated = chkC.isSelected();
			fv[CC].setIsToInput(!cIsCalculated);
		}
		// ISO check
		else if (obj == chkISO) {

			// Before the first successful calculation, a click on the box does not change bISO.
			if (uiInitialized)
				bISO = chkISO.isSelected();
		}

	}

	/*******************************************************************
	 * Calculation
	 *******************************************************************/

	private void calculate() {
		// Classical values in entering

		float d1 = fv[D1].getSIValue();
		// All lengths and pressures are read in SI units, so the derived values below are SI and
		// are written back with setValueFromSI.
		float d2 = fv[D2].getSIValue();
		float p1 = fv[P1].getSIValue();
		float p2 = fv[P2].getSIValue();

		float dp = 0f;
		float R = 0f;
		float ro = 0f;
		float T = 0f;
		float ni = 0f;
		float mi = 0f;
		float e = 1.0f;

		// tube type
		if (chkC.isSelected()) {

			// Same tube constants as setType. They are applied again here so C always matches the
			// current selection while the checkbox is on.
			int type = chlType.getSelectedIndex();

			switch (type) {

			case WELDED:
				fv[CC].setValue("0.985");
				break;

			case CASTED:
				fv[CC].setValue("0.984");
				break;

			case MACHINED:
				fv[CC].setValue("0.995");
				break;
			}
		}

		// C is read after any automatic update above, so the flow formula uses the current
		// constant.
		float C = fv[CC].getValue();

		// Getting or calculating pressure
		if (!fv[P2].isToInput()) {
			// p2 and Δp are resolved first, because the expansion factor and the flow rate below
			// both need the final p2. Example: p1 = 104325 and Δp = 3000 give p2 = 101325.
			dp = fv[DP].getSIValue();
			p2 = Pressure.pressureAfterDrop(p1, dp);
			fv[P2].setValueFromSI(String.valueOf(p2));
		}
		else {
			// p2 is read a second time here and overrides the value read at the top of the method.
			p2 = fv[P2].getSIValue();
			dp = PressureDrop.pressureDifference(p1, p2);
			fv[DP].setValueFromSI(String.valueOf(dp));
		}

		// For gas
		if (bIsGas) {
			// The expansion factor applies only to gas. For a liquid, e stays at 1.0 and the flow
			// formula gets no expansion correction.
			float kappa = fv[KA].getValue();

			//calculating expansion number
			e = ExpansionCoeff.expansionFactorNozzle(p1, p2, kappa, d1, d2);

			// e is written back before density is resolved, so the report shows the factor that
			// was actually used.
			fv[EC].setValue(String.valueOf(e));

			// Getting or calulating density
			if (!fv[RO].isToInput()) {
				// With T as input, density is derived from p1, R and T. Otherwise T is derived
				// from p1, ρ and R. The pressure used is p1, not p2.
				T = fv[TC].getSIValue();
				R = fv[RC].getSIValue();
				ro = IdealGas.ro(p1, R, T);

				fv[RO].setValueFromSI(String.valueOf(ro));
			}
			else {
				ro = fv[RO].getSIValue();
				R = fv[RC].getSIValue();
				T = IdealGas.T(p1, ro, R);
				fv[TC].setValueFromSI(String.valueOf(T));
			}
		} else {
			// A liquid always takes density as input, which setForLiquid makes sure of.
			ro = fv[RO].getSIValue();
		}

		// Getting or calculating viscosity
		if (!fv[MI].isToInput()) {
			// Viscosity is resolved after density, because converting between ν and μ needs ρ.
			ni = fv[NI].getSIValue();
			mi = DynVisc.dynamicViscosity(ni, ro);
			fv[MI].setValueFromSI(String.valueOf(mi));
		}
		else {
			mi = fv[MI].getSIValue();
			ni = KinVisc.kinematicViscosity(mi, ro);
			fv[NI].setValueFromSI(String.valueOf(ni));
		}

		// Calculating flow rate depending on pressures
		float Q = Flow.expandedOrificeFlowRate(p1, p2, ro, d1, d2, C, e);
		// Mass flow is derived from the volumetric flow and the upstream density.
		float G = MassFlow.massFromVolume(Q, ro);

		// velocities at D1 and D2
		float v1 = Velocity.velocityFromDiameter(Q, d1);
		// v1 and v2 come from the same flow through different diameters, so for d1 > d2 the throat
		// velocity v2 is the larger one.
		float v2 = Velocity.velocityFromDiameter(Q, d2);

		// Reynolds numbers
		float Re = ReNumber.reynoldsFromVelocity(v1, d1, ni);
		// Both Reynolds numbers use the same kinematic viscosity with each section's own velocity
		// and diameter.
		float Red = ReNumber.reynoldsFromVelocity(v2, d2, ni);

		// Passing results
		fv[QC].setValueFromSI(String.valueOf(Q));
		// These fields are outputs only, so writing them never overwrites a typed value.
		fv[GC].setValueFromSI(String.valueOf(G));
		fv[V1].setValueFromSI(String.valueOf(v1));
		fv[V2].setValueFromSI(String.valueOf(v2));
		fv[RE].setValue(String.valueOf(Re));
		fv[RD].setValue(String.valueOf(Red));

		// repainting tube
		vc.D1 = (int) (fv[D1].getSIValue() * 1000);
		// The canvas takes whole numbers of thousandths of the SI diameter, so 0.2 becomes 200 and
		// 0.1 becomes 100, and the cast drops any fraction.
		vc.D2 = (int) (fv[D2].getSIValue() * 1000);

		// testReValue runs after the results are written. It can only warn, and the results stay
		// on screen.
		vc.repaint();

		// Test for Re number validity
		testReValue();
	}

	/*******************************************************************
	 * Testing Re number validity
	 *******************************************************************/
	private void testReValue() {
		// Applies only with automatic C. The welded type uses the initial limits of 200000 to
		// 2000000. For example, Re = 150000 with ISO on opens a warning.
		if (chkC.isSelected()) {
			int type = chlType.getSelectedIndex();
			int ReLow = 200000;
			int ReHigh = 2000000;
			float Re = fv[RE].getValue();

			switch (type) {

			case CASTED:
				ReLow = 200000;
				ReHigh = 2000000;
				break;

			case MACHINED:
				ReLow = 200000;
				ReHigh = 1000000;
				break;
			}

			// Outside the ISO mode the Reynolds range is not checked at all.
			if (bISO) {
				if (Re < ReLow || ReHigh < Re) {
					showErrorWin(fv[RE], fv[RE], "<html>In order to comply with ISO 5167 value of Re number must be between " + ReLow
							+ " and " + ReHigh + ".<br>Reynolds number calculated is Re = " + Re + ". Results might be inaccurate.</html>");
				}
			}
		}
	}

	/*******************************************************************
	 * Checking input *
	 *******************************************************************/

	private boolean testInput() {

		// Four stages run in order: number format, positivity, d1 > d2 with p1 above p2 or Δp,
		// then the ISO ranges. Each stage runs only while b is still true.
		boolean b = true; // flag == false if there are invalid inputs
		int i = 0;

		// testing correct format of the input numbers
		for (i = 0; i < TOTALNUMBEROFVALUES; i++) {
			// Only values currently marked as input are parsed, so derived fields may hold any
			// text, including "n/a".
			if (fv[i].isToInput()) {
				// For a liquid, T, R, κ and e hold "n/a", so they are skipped. b then keeps its
				// value from the last field that was checked.
				if (bIsGas || i != TC && i != RC && i != KA && i != EC) {
					b = fv[i].test(fv[i].getStringValue());
				}
				if (!b) {
					fv[i].getInputer().setOpaque(true);
					fv[i].getInputer().setBackground(Color.red);
					fv[i].getInputer().repaint();
					JOptionPane.showMessageDialog(
							getParent(),
							"<html>Value for " + fv[i].getSymbol()
							+ " is not a valid number</html>",
							"Wrong number input",
							JOptionPane.WARNING_MESSAGE,
							IconService.info);
					// Stops at the first bad number and highlights it in red, so only one dialog
					// appears per attempt.
					break;
				}
				else {
					fv[i].getInputer().setOpaque(true);
					fv[i].getInputer().repaint();
				}
			}
			else {
				fv[i].getInputer().setOpaque(true);
				fv[i].getInputer().repaint();
			}
		}

		// Testing for < 0 values
		if (b) {
			// Zero or negative inputs are rejected. p1, p2 and Δp are left out of this check, and
			// their ordering is checked in the next stages.
			for (i = 0; i < TOTALNUMBEROFVALUES; i++) {

				// Pressures are handled by the ordering checks below rather than by this sign
				// check.
				if (fv[i].isToInput() && i != P1 && i != P2 && i != DP) {
					// For a liquid, an input flag on T or R moves this check to the next index.
					if (!bIsGas && (i == TC || i == RC))
						i++;
					if (fv[i].getValue() <= 0) {
						fv[i].getInputer().setOpaque(true);
						fv[i].getInputer().setBackground(Color.red);
						fv[i].getInputer().repaint();
						showErrorWin(fv[i]);
						b = false;
						break;
					}
					else {
						fv[i].getInputer().setOpaque(false);
						fv[i].getInputer().repaint();
					}
				}
				else {
					fv[i].getInputer().setOpaque(false);
					fv[i].getInputer().repaint();
				}
			}
		}

		/*-----------------------------------------------------
		  Checking for input errors (wrong values of d1, d2 and p1, p2)
		  
		  Checking that is d1 > d2 and p1 > p2
		 -----------------------------------------------------*/
		if (b) {
			// The inlet must be strictly wider than the throat; equal diameters are also rejected.
			float d1 = fv[D1].getSIValue();
			float d2 = fv[D2].getSIValue();
			if (d1 <= d2) {
				fv[D1].getInputer().setOpaque(true);
				fv[D2].getInputer().setOpaque(true);
				fv[D1].getInputer().setBackground(Color.red);
				fv[D2].getInputer().setBackground(Color.red);
				fv[D1].getInputer().repaint();
				fv[D2].getInputer().repaint();
				showErrorWin(fv[D1], fv[D2], "<html>Value of " + fv[D1].getSymbol()
						+ " must be greater than " + fv[D2].getSymbol() + ".</html>");
				b = false;
			} else {
				fv[D1].getInputer().setOpaque(false);
				fv[D2].getInputer().setOpaque(false);
				fv[D1].getInputer().repaint();
				fv[D2].getInputer().repaint();
			}
		}

		// checking pressure
		if (b) {
			float p1 = fv[P1].getSIValue();
			// The pressure check follows the selected input. With Δp as input, p1 must exceed Δp
			// so that the derived p2 stays above zero; for example, p1 = 3000 with Δp = 3000 is
			// rejected.
			if (fv[P2].isToInput()) {
				// check p2
				float p2 = fv[P2].getSIValue();
				if (p1 <= p2) {
					fv[P1].getInputer().setOpaque(true);
					fv[P2].getInputer().setOpaque(true);
					fv[P1].getInputer().setBackground(Color.red);
					fv[P2].getInputer().setBackground(Color.red);
					fv[P1].getInputer().repaint();
					fv[P2].getInputer().repaint();
					showErrorWin(fv[P1], fv[P2], "<html>Value of " + fv[P1].getSymbol()
							+ " must be greater than " + fv[P2].getSymbol() + ".</html>");
					b = false;
				} else {
					fv[P1].getInputer().setOpaque(false);
					fv[P2].getInputer().setOpaque(false);
					fv[P1].getInputer().repaint();
					fv[P2].getInputer().repaint();
				}
			} else {
				// check Dp
				float dp = fv[DP].getSIValue();
				// Equality also fails, because p2 = p1 − Δp would be zero.
				if (p1 <= dp) {
					fv[P1].getInputer().setOpaque(true);
					fv[DP].getInputer().setOpaque(true);
					fv[P1].getInputer().setBackground(Color.red);
					fv[DP].getInputer().setBackground(Color.red);
					fv[P1].getInputer().repaint();
					fv[DP].getInputer().repaint();
					showErrorWin(fv[P1], fv[DP], "<html> Value of " + fv[P1].getSymbol()
							+ " must be greater than " + fv[DP].getSymbol() + ".</html>");
					b = false;
				} else {
					fv[P1].getInputer().setOpaque(false);
					fv[DP].getInputer().setOpaque(false);
					fv[P1].getInputer().repaint();
					fv[DP].getInputer().repaint();
				}
			}
		}

		// check ISO
		if (bISO) {
			// This block runs whenever bISO is set, but each check inside it also requires b, so
			// an earlier failure is not reported a second time. Example: D = 0.2 and d = 0.1 give
			// β = 0.5.
			float D = fv[D1].getSIValue();
			float d = fv[D2].getSIValue();
			float beta = d / D;
			float p1 = fv[P1].getSIValue();
			float p2 = fv[P2].getSIValue();
			float dp = fv[DP].getSIValue();
			float DLow = 0.2f;
			float DHigh = 1.2f;
			float betaLow = 0.4f;
			float betaHigh = 0.7f;

			float pRatio;

			// The ratio uses whichever pressure is typed in. For example, p1 = 104325 and p2 =
			// 101325 give about 0.971, while p1 = 200000 and Δp = 60000 give 0.7, which fails the
			// 0.75 limit below for gas.
			if (fv[P2].isToInput())
				pRatio = p2 / p1;
			else
				pRatio = (p1 - dp) / p1;

			// The ISO diameter and β limits apply only to automatic C. With a manual C these
			// checks are skipped, as the error messages tell the user.
			if (chkC.isSelected()) {

				int type = chlType.getSelectedIndex();

				// The welded limits are the initial values above: D from 0.2 to 1.2 m and β from
				// 0.4 to 0.7. Casted allows 0.1–0.8 m and 0.3–0.75, and machined allows 0.05–0.25
				// m and 0.4–0.75.
				switch (type) {
				case WELDED:
					break;
				case CASTED:
					DLow = 0.1f;
					DHigh = 0.8f;
					betaLow = 0.3f;
					betaHigh = 0.75f;
					break;
				case MACHINED:
					DLow = 0.05f;
					DHigh = 0.25f;
					betaLow = 0.4f;
					betaHigh = 0.75f;
					break;
				}

				// D is compared in SI metres against the limits of the selected tube type, and the
				// bounds themselves are allowed.
				if (b && (D < DLow || DHigh < D)) {
					fv[D1].getInputer().setOpaque(true);
					fv[D1].getInputer().setBackground(Color.red);
					fv[D1].getInputer().repaint();
					showErrorWin(fv[D1], fv[D1], "<html>In order to comply with ISO 5167 value of " + fv[D1].getSymbol()
							+ " must be bigger than " + DLow + "m and smaller than " + DHigh + "m<br>"
							+ "If you want to use those values, you can uncheck automatic calculation of coefficient of disharge C and enter it manualy</html>");
					b = false;
				}
				// With the default β of 0.5, all three tube types pass this check.
				if (b && (beta < betaLow || betaHigh < beta)) {
					fv[D1].getInputer().setOpaque(true);
					fv[D1].getInputer().setBackground(Color.red);
					fv[D1].getInputer().repaint();
					fv[D2].getInputer().setOpaque(true);
					fv[D2].getInputer().setBackground(Color.red);
					fv[D2].getInputer().repaint();
					showErrorWin(fv[D1], fv[D2], "<html>In order to comply with ISO 5167 value of " +
							fv[D2].getSymbol() + " and " + fv[D1].getSymbol() + " ratio (" + fv[D2].getSymbol() + "/" +
							fv[D1].getSymbol() + ")" + " must be bigger than " + betaLow + " and smaller than " +
							betaHigh + "<br>If you want to use those values, you can uncheck automatic calculation" +
							" of coefficient of disharge C and enter it manualy</html>");
					b = false;
				}
				// The pressure-ratio limit applies only to gas. A liquid has no expansion factor,
				// so it is exempt.
				if (b && pRatio < 0.75 && fv[P2].isToInput() && bIsGas) {
					fv[P1].getInputer().setOpaque(true);
					fv[P1].getInputer().setBackground(Color.red);
					fv[P1].getInputer().repaint();
					fv[P2].getInputer().setOpaque(true);
					fv[P2].getInputer().setBackground(Color.red);
					fv[P2].getInputer().repaint();
					showErrorWin(fv[P1], fv[P2], "<html>In order to comply with ISO 5167 value of " +
							fv[P2].getSymbol() + " and " + fv[P1].getSymbol() + " ratio (" + fv[P2].getSymbol() + "/" +
							fv[P1].getSymbol() + ") must be bigger than 0.75" + "<br>" + "Calculation of" +
							" expansion coefficient " + fv[EC].getSymbol() + " can not be done</html>");
					b = false;
				}
				if (b && pRatio < 0.75 && fv[DP].isToInput() && bIsGas) {
					fv[P1].getInputer().setOpaque(true);
					fv[P1].getInputer().setBackground(Color.red);
					fv[P1].getInputer().repaint();
					fv[DP].getInputer().setOpaque(true);
					fv[DP].getInputer().setBackground(Color.red);
					fv[DP].getInputer().repaint();
					showErrorWin(fv[P1], fv[DP], "<html>In order to comply with ISO 5167 value of " +
							fv[DP].getSymbol() + " and " + fv[P1].getSymbol() + " ratio (" +
							fv[DP].getSymbol() + "/" + fv[P1].getSymbol() + ") must be bigger than 0.75<br>" +
							"Calculation of" + " expansion coefficient " + fv[EC].getSymbol() + " can not be done</html>");
					b = false;
				}
			}
		}
		// false means calculate does not run and the earlier results remain in place.
		return b;
	}

	/*------------------------------------------------------------
	 * ALERT DIALOG to show when Less or equal to zero
	 ------------------------------------------------------------*/
	public void showErrorWin(FisVal fv) {
		// Warning used by the positivity stage of testInput, naming the symbol of the rejected
		// value.
		JOptionPane.showMessageDialog(
				getParent(),
				"<html>Venturi: Value for " + fv.getSymbol()
				+ " must be greater then 0</html>",
				"Value less than zero",
				JOptionPane.WARNING_MESSAGE,
				IconService.info);
	}

	/**
	 * Shows the given HTML message as an input-error warning over the parent container.
	 */
	public void showErrorWin(FisVal fv1, FisVal fv2, String s) {
		JOptionPane.showMessageDialog(
				getParent(),
				s,
				"Input error!",
				JOptionPane.WARNING_MESSAGE,
				IconService.info);
	}

	/*----------------------------------------------------
	 * PREFERENCES SAVING AND LOADING
	 *---------------------------------------------------*/

	private void savePreferences() {
		// Writes all nineteen values and the extra settings under the class node. loadPreferences
		// reads them back with the same keys.
		preferences.savePreferences(TOTALNUMBEROFVALUES, fv, node);
		preferences.saveCalculationValue("isGas", bIsGas, node);
		preferences.saveCalculationValue("ISO", bISO, node);
		preferences.saveCalculationValue("type", chlType.getSelectedIndex(), node);
		preferences.saveCalculationValue("calculate_C", cIsCalculated, node);
		// The pressure level is stored from p1 alone, because notifyObserver and loadPreferences
		// always set p1 and p2 together.
		preferences.saveCalculationValue("pressureLevel", fv[P1].getPressureLevel(), node);
	}

	@Override
	protected void loadPreferences() {
		// Defaults are applied first, so any key missing from the store falls back to them. Each
		// load call receives the current value as its fallback.
		defaultValues();

		// The pressure level is restored and applied to p1 and p2 before their stored values are
		// loaded.
		int pressureLevel = preferences.loadCalculationValue("pressureLevel", fv[P1].getPressureLevel(), node);

		fv[P1].setPressureLevel(pressureLevel);
		fv[P2].setPressureLevel(pressureLevel);
		updateTitledBorder(pressureLevel);

		// The stored values also bring back each field's input flag, which setCalculationInput
		// below reads to select the matching radio buttons.
		preferences.loadPreferences(TOTALNUMBEROFVALUES, fv, node);
		bIsGas = preferences.loadCalculationValue("isGas", bIsGas, node);
		bISO = preferences.loadCalculationValue("ISO", bISO, node);
		cIsCalculated = preferences.loadCalculationValue("calculate_C", cIsCalculated, node);
		chkISO.setSelected(bISO);
		chkC.setSelected(cIsCalculated);
		getVenturiCanvas();

		// A stored index outside the combo's range is ignored, and defaultValues' welded selection
		// is kept.
		int typeIndex = preferences.loadCalculationValue("type", chlType.getSelectedIndex(), node);
		// Selecting an index can notify actionPerformed, which runs setType and, once
		// uiInitialized is set, a recalculation.
		if (typeIndex >= 0 && typeIndex < chlType.getItemCount())
			chlType.setSelectedIndex(typeIndex);

		// Runs last, so the radio buttons, the gas/liquid mode and the pressure selector reflect
		// everything restored above.
		setCalculationInput();

	}

	/*-----------------------------------------------------------
	 * #### Calculation values saving and loading #####
	 *-----------------------------------------------------------
	 */

	@Override
	public HashMap<String, String> getCalculationValues() {

		// The map is created with the field, so the check is always true here and the old entries
		// are cleared.
		if (calculationValues != null)
			calculationValues.clear();

		// Stored as strings. setCalculationValues parses these same keys back, including
		// "pressure_level", which differs from the preferences key "pressureLevel".
		calculationValues.put("isGas", String.valueOf(bIsGas));
		calculationValues.put("ISO", String.valueOf(bISO));
		calculationValues.put("type", String.valueOf(chlType.getSelectedIndex()));
		calculationValues.put("calculate_C", String.valueOf(cIsCalculated));
		calculationValues.put("pressure_level", String.valueOf(fv[P1].getPressureLevel()));

		return calculationValues;
	}

	@Override
	public void setCalculationValues(HashMap<String, String> calculationValues) {

		// Every key written by getCalculationValues must be present, because the integer keys are
		// parsed with Integer.valueOf and the index is used without a range check.
		bIsGas = Boolean.parseBoolean(calculationValues.get("isGas"));
		bISO = Boolean.parseBoolean(calculationValues.get("ISO"));
		cIsCalculated = Boolean.parseBoolean(calculationValues.get("calculate_C"));
		chkISO.setSelected(bISO);
		chkC.setSelected(cIsCalculated);
		getVenturiCanvas();
		// As in loadPreferences, this can fire the combo's action event and so run setType.
		chlType.setSelectedIndex(Integer.valueOf(calculationValues.get("type")));
		fv[P1].setPressureLevel(Integer.valueOf(calculationValues.get("pressure_level")));
		fv[P2].setPressureLevel(Integer.valueOf(calculationValues.get("pressure_level")));

		// Syncs the radio buttons and gas/liquid controls with the flags just restored.
		setCalculationInput();
	}

	private void setCalculationInput() {
		// The radio buttons are set from each FisVal's input flag, so the UI follows the loaded
		// state rather than the reverse.
		rb[0][0].setSelected(fv[P2].isToInput());
		rb[0][1].setSelected(fv[DP].isToInput());
		rb[1][0].setSelected(fv[TC].isToInput());
		rb[1][1].setSelected(fv[RO].isToInput());
		rb[2][0].setSelected(fv[NI].isToInput());
		rb[2][1].setSelected(fv[MI].isToInput());

		// Runs after the radios are set, because setForGas takes the T/ρ input flags from rb[1].
		if (bIsGas)
			setForGas();
		else
			setForLiquid();

		// Moves the pressure selector to p1's level without changing the stored values.
		pressureSelector.setLevel(fv[P1].getPressureLevel());
	}

	private void defaultValues() {
		// Default values and unit indices are built per index and passed together to
		// preferences.setDefaultValues; unit index 0 selects the first unit in each FisVal's list.
		Float[] fvDefault = new Float[TOTALNUMBEROFVALUES];
		Integer[] unitsDefault = new Integer[TOTALNUMBEROFVALUES];

		fvDefault[D1] = 200f;
		fvDefault[D2] = 100f;
		// The defaults are consistent: p1 − p2 = 104325 − 101325 = 3000, which equals the default
		// Δp, and the diameters give β = 100/200 = 0.5.
		fvDefault[P1] = 104325f;
		fvDefault[P2] = 101325f;
		fvDefault[DP] = 3000f;
		fvDefault[NI] = 13.4f; // air
		fvDefault[MI] = 10.0f;
		fvDefault[TC] = 288.0f;
		fvDefault[RO] = 1.29f;
		fvDefault[RC] = 287.0f;
		fvDefault[KA] = 1.4f;

		fvDefault[QC] = 10.0f;
		fvDefault[GC] = 10.0f;
		fvDefault[V1] = 10.0f;
		fvDefault[V2] = 10.0f;
		fvDefault[RE] = 10.0f;
		fvDefault[RD] = 10.0f;

		fvDefault[CC] = 0.985f;
		fvDefault[EC] = 1.0f;

		unitsDefault[D1] = 1;
		unitsDefault[D2] = 1;
		unitsDefault[P1] = 0;
		unitsDefault[P2] = 0;
		unitsDefault[DP] = 0;
		unitsDefault[NI] = 0;
		unitsDefault[MI] = 0;
		unitsDefault[TC] = 0;
		unitsDefault[RO] = 0;
		unitsDefault[RC] = 0;
		unitsDefault[KA] = 0;
		unitsDefault[QC] = 2;
		unitsDefault[GC] = 2;
		unitsDefault[V1] = 0;
		unitsDefault[V2] = 0;
		unitsDefault[RE] = 0;
		unitsDefault[RD] = 0;
		unitsDefault[CC] = 0;
		unitsDefault[EC] = 0;

		// Level 0 matches the "absolute" label in updateTitledBorder.
		fv[P1].setPressureLevel(0);
		fv[P2].setPressureLevel(0);
		bIsGas = true;
		// ISO checking starts switched on and the tube type is reset to index 0 (welded), so the
		// welded ISO limits apply first.
		bISO = true;
		cIsCalculated = true;
		chkISO.setSelected(bISO);
		chkC.setSelected(cIsCalculated);
		if (chlType.getItemCount() > 0)
			chlType.setSelectedIndex(0);
		// preferences.setDefaultValues receives the filled value and unit arrays for all nineteen
		// entries. KA's unit index is set even though KA was built without a unit array.
		preferences.setDefaultValues(TOTALNUMBEROFVALUES, fv, fvDefault, unitsDefault);

	}

	@Override
	protected void startValues() {

	}

	/*---------------------------------------------------
	 * GETTING ALL RESULTS SHOWN IN REPORT FORMAT
	 ---------------------------------------------------*/

	@Override
	public String getReport() {

		// Leaves out every value showing "n/a". For a liquid this drops T, R, κ and e, so fifteen
		// entries are reported.
		int count = 0;
		for (int i = 0; i < TOTALNUMBEROFVALUES; i++) {
			if (!fv[i].getStringValue().equals("n/a")) {
				fvForReport[count] = fv[i];
				count++;
			}
		}
		String header = "Venturi flow calculator"
				+ "<br>CALCULATION REPORT";
		String footer = "Thank you for using this software <br>http://www.fluidtools.example";

		// Only the first count entries of fvForReport are passed, so anything left from a longer
		// earlier report is ignored.
		String s = Report.createCombinedReport(fvForReport, count, header, footer);

		rep.setContentType("text/html; charset=UTF-8");
		rep.setText(s);
		rep.setCaretPosition(0);
		// The pane keeps the HTML, while the returned copy has each <br> replaced by a newline.
		return s.replace("<br>", "\n");
	}

	/*---------------------------------------------------
	 * GETTING RESULTS IN e-mail REPORT FORMAT
	 ---------------------------------------------------*/

	@Override
	public String getEmailReport() {
		// Uses the same "n/a" filter as getReport, but with a shorter header and the email layout.
		int count = 0;
		for (int i = 0; i < TOTALNUMBEROFVALUES; i++) {
			if (!fv[i].getStringValue().equals("n/a")) {
				fvForReport[count] = fv[i];
				count++;
			}
		}
		String header = "Venturi tube calculator";

		String s = Report.emailReport(header, fvForReport, count);

		return s;
	}

	@Override
	public Insets getInsets() {
		// Adds a 5-pixel margin on every side of the panel.
		return new Insets(5, 5, 5, 5);
	}

	/*-----------------------------------------------------------
	 * Implementation of ChangeListener
	 *-----------------------------------------------------------*/

	@Override
	public void stateChanged(ChangeEvent e) {

		// These indices must match the order in which the tabs were added in the constructor; the
		// Image tab (3) needs no action.
		final int CALCULATOR = 0;
		final int FLUID = 1;
		final int PIPE = 2;
		final int REPORT = 4;
		final int HELP = 5;

		// Whatever the event source, the action depends only on the tab now selected.
		int selectedPane = tabbedPaneCenter.getSelectedIndex();

		switch (selectedPane) {
			case CALCULATOR:
				// Returning to the calculator rebuilds ν from μ and ρ when μ is the input or a
				// fluid was picked. The fluid table is handed the density and dynamic viscosity
				// fields, not kinematic viscosity.
				if (fv[MI].isToInput() || fluidPicked)
					calculateFluidProperties();
				// Cleared after use, so ν is derived again only after a new fluid pick.
				fluidPicked = false;
				// The tables are attached only while their own tab is shown, so picks made on them
				// reach this panel only from there.
				fluidTable.removeCalculatorPanelObserver(this);
				pipeTable.removeListener(this);
				break;
			case FLUID:
				// Attaches to the fluid table and hands it the FisVal objects for ρ, μ, R and κ,
				// which it can then set directly.
				fluidTable.addCalculatorPanelObserver(this);
				fluidTable.setFluidProperties(getFluidProperties());
				pipeTable.removeListener(this);
				break;
			case PIPE:
				// Attaches to the pipe table so a picked pipe reaches pipeDiameterChanged.
				pipeTable.addListener(this);
				fluidTable.removeCalculatorPanelObserver(this);
				break;
			case REPORT:
				// The report is rebuilt on every visit, so it reflects the current fv contents.
				getReport();
				break;
			case HELP:
				// The HTML content type is set before the text, so the help page is rendered
				// rather than shown as raw markup.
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
		return "https://www.fluidtools.example/pipe-valve-fitting-flow/flow-in-valves-fittings.xhtml#flow-discharge-Venturi-nozzle-orifice";
	}

	@Override
	public String getCalculatorName() {
		return "Classical Venturi tube";
	}

	@Override
	protected void setAllFisVals() {
		// Rebuilt from fv each time, keeping index order, so it holds the same FisVal objects that
		// calculate updates.
		allFisVals.clear();
		allFisVals.addAll(Arrays.asList(fv));

	}

	@Override
	public ArrayList<FisVal> getAllFisVals() {
		return allFisVals;
	}

	@Override
	public int getKeyStroke() {
		// Keyboard shortcut V selects this calculator.
		return KeyEvent.VK_V;
	}

	// Fluid table methods

	private JPanel getFluidTable() {
		// Each call creates a new table and replaces the field; the constructor calls it once.
		fluidTable = new PFC_FluidTable();
		return fluidTable;
	}

	private HashMap<String, FisVal> getFluidProperties() {

		// The keys name the fluid properties the fluid table may write into.
		HashMap<String, FisVal> props = new HashMap<String, FisVal>();

		props.put("density", fv[RO]);
		props.put("dynamic_viscosity", fv[MI]);
		props.put("gas_constant", fv[RC]);
		props.put("spec_heat_ratio", fv[KA]);

		return props;
	}

	private void calculateFluidProperties() {
		Float ni, mi, ro;

		// Only μ and ρ determine the result. ν is recomputed from them and written back in SI
		// units.
		ni = fv[NI].getSIValue();
		mi = fv[MI].getSIValue();
		ro = fv[RO].getSIValue();

		ni = KinVisc.kinematicViscosity(mi, ro);

		fv[NI].setValueFromSI(ni.toString());
	}

	@Override
	public void updateIsGas(boolean isGas) {
		// Marks that a fluid was picked, so that returning to the Calculator tab rebuilds ν from
		// the new μ and ρ.
		fluidPicked = true;
		// The mode is switched only when it actually changes, so the T/R/κ fields are not reset to
		// "n/a" again for a liquid that is already set.
		if (isGas && !bIsGas)
			setForGas();
		else if (!isGas && bIsGas)
			setForLiquid();
	}

	@Override
	public void printResults() {
		// Prints the report pane under the calculator's name, so it shows the last report that
		// getReport produced.
		PrintController.printResults(rep, getCalculatorName());
	}

	// Pressure selector
	@Override
	public void notifyObserver(int i) {

		// p1 and p2 always receive the same level; Δp has no level, because it is not marked as a
		// pressure.
		fv[P1].setPressureLevel(i);
		fv[P2].setPressureLevel(i);
		updateTitledBorder(i);

	}

	private void updateTitledBorder(int i) {

		// Only levels 0 and 1 have a label; any other value keeps the previous text.
		if (i == 0)
			pressure_level = "absolute";
		else if (i == 1)
			pressure_level = "gauge";

		setTitledBorder();
	}

	private void setTitledBorder() {

		// Repainting the panel makes the new border title appear right away.
		titledBorder.setTitle("Diameters and " + pressure_level + " pressures");
		this.repaint();

	}

	private JPanel getPipeTable() {
		// pipeTable is registered as a listener from the start, before any tab switch adds or
		// removes it.
		pipeTable = new PFC_PipeTable();
		pipeTable.addListener(this);
		return pipeTable;
	}

	@Override
	public void pipeDiameterChanged(Pipe pipe) {
		// The pipe's inner diameter, given in SI, becomes the inlet diameter D1; D2 is left
		// unchanged.
		fv[D1].setValueFromSI(String.valueOf(pipe.getID()), 4);
	}
}
