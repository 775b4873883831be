/*
 * Swing calculator panel that takes pipe and throat diameters, the upstream pressure and either
 * the downstream pressure or the pressure difference, plus fluid properties. From these it works
 * out flow rates, velocities, Reynolds numbers, discharge and expansion coefficients, pressure
 * loss and a resistance coefficient for the three nozzle types in chlType. Each quantity lives in
 * one slot of fisVals, indexed by the int constants, and three radio pairs decide which member of
 * each pair is entered and which is derived. A run goes startCalculation, testInput, calculate,
 * getReport, savePreferences. The pressure selector, fluid table and pipe table feed values back
 * through listener callbacks, and the static bISO is shared by all instances.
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
import com.quarovio.streamCalculations.DischargeCoeff;
import com.quarovio.streamCalculations.DynVisc;
import com.quarovio.streamCalculations.ExpansionCoeff;
import com.quarovio.streamCalculations.Flow;
import com.quarovio.streamCalculations.KFactor;
import com.quarovio.streamCalculations.KinVisc;
import com.quarovio.streamCalculations.MassFlow;
import com.quarovio.streamCalculations.Pressure;
import com.quarovio.streamCalculations.PressureDrop;
import com.quarovio.streamCalculations.ReNumber;
import com.quarovio.streamCalculations.Velocity;
import com.quarovio.tools.AllUnits;
import com.quarovio.tools.IconCreator;
import com.quarovio.tools.PFCLogger;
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
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The listener roles are split by method: actionPerformed handles the combo, check box and radio
 * buttons, stateChanged handles the centre tabs, notifyObserver handles the pressure selector,
 * pipeDiameterChanged handles the pipe table and updateIsGas handles the fluid table.
 */
public final class Nozzle extends CalculatorPanel implements ActionListener, ChangeListener, CalculatorPanelObserver,
		PressureSelectorObserver, PipeDiameterListener {
	private static final long serialVersionUID = 1L;

	/**
	 * Indices of the items in chlType, in the order they are added in the constructor, so
	 * getSelectedIndex can be compared with them directly in testReValue and testInput.
	 */
	private static final int NOZZLE = 0;
	private static final int LONGRADIUSNOZZLE = 1;
	private static final int VENTURI = 2;

	/**
	 * Holds the HTML report written by getReport; printResults prints this pane.
	 */
	JEditorPane rep = new JEditorPane(); // report of calculation
	JEditorPane helpText = new JEditorPane();

	/**
	 * True selects gas mode. It is read by calculate and testInput, saved under "isGas", and
	 * changed through setForGas, setForLiquid and preference or calculation-value loading.
	 */
	boolean bIsGas = true;
	private boolean fluidPicked = false; // a fluid was picked on the Fluid tab

	/**
	 * Slot indices shared by fisVals and fvForReport. TOTALNUMBEROFVALUES sizes both arrays, the
	 * default arrays and the preference loops, so a new quantity needs a new index below it and a
	 * larger total.
	 */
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
	private static final int RE = 14; // Re1
	private static final int RD = 15; // Re2
	private static final int CC = 16;
	private static final int EC = 17;
	private static final int KA = 18;
	private static final int PL = 19;
	private static final int KC = 20;
	private static final int TOTALNUMBEROFVALUES = 21;

	/**
	 * PRESSURE is passed as the default unit index for the four pressure values, so they start on
	 * the first entry of the pressure unit list.
	 */
	private static final int PRESSURE = 0;
	private static final int GAS = 1;
	private static final int VISCOSITY = 2;

	/**
	 * fisVals holds the live objects behind the inputers and the results table. fvForReport is
	 * scratch space that the report methods refill from the front on every call.
	 */
	private FisVal[] fisVals = new FisVal[TOTALNUMBEROFVALUES];
	private FisVal[] fvForReport = new FisVal[TOTALNUMBEROFVALUES];
	private JPanel[] fisValPanels = new JPanel[3];

	public PFC_ResultsTable fisValTable;
	private PFC_PressureSelector pressureSelector;
	private ButtonGroup fluidType = new ButtonGroup();
	private JRadioButton chkGas = new JRadioButton("Gas", true);
	private JRadioButton chkLiquid = new JRadioButton("Liquid", false);
	private JCheckBox chkISO = new JCheckBox("Use ISO constraints in calculation");
	private JComboBox<String> chlType;
	/**
	 * Static, so one ISO switch is shared by every Nozzle instance. It is written from chkISO,
	 * preferences, calculation values and defaultValues, and read by testInput and testReValue.
	 */
	static boolean bISO = false;
	static boolean isShowed = false;

	/**
	 * Row 0 chooses p2 or p1-p2, row 1 chooses T or density, and row 2 chooses kinematic or
	 * dynamic viscosity. The unchosen member of each row is derived in calculate.
	 */
	private ButtonGroup[] radioButtonGroups = new ButtonGroup[3];
	private JRadioButton[][] radioButtons = new JRadioButton[3][2];

	private JTabbedPane tabbedPaneRight;

	JScrollPane scrollPane;

	JScrollPane scrollPaneHelp;
	private JTabbedPane tabbedPaneCenter;

	private String helpContent = "";

	private ArrayList<FisVal> allFisVals = new ArrayList<>();
	private PreferencesFisVal preferences = new PreferencesFisVal();
	/**
	 * Class used as the preferences node for every save and load here, and for
	 * handlePreferencesRecovery.
	 */
	private Class node = Nozzle.class;
	/**
	 * The same map instance is cleared and refilled by each getCalculationValues call.
	 */
	private HashMap<String, String> calculationValues = new HashMap<>();
	private PFC_FluidTable fluidTable;
	private PFC_PipeTable pipeTable;

	/**
	 * Word placed in the pressure panel title: "absolute" for level 0 and "gauge" for level 1.
	 */
	private String pressure_level;

	TitledBorder titledBorder = BorderFactory.createTitledBorder(""); // title is set in setTitledBorder

	/**
	 * Builds every FisVal first, because the panels below ask for their inputers. It then lays out
	 * the tabs, loads defaults and preferences through initializeCalculator, and reads the help
	 * text.
	 */
	public Nozzle() {
		JPanel paneCheckGas = new JPanel();

		// sTemp is reused for each unit group. The count passed to AllUnits tells how many leading
		// entries apply, since later slots can still hold strings from an earlier, longer group.
		String[] sTemp = new String[7];
		Unit[] uTemp = new Unit[20];
		fluidType.add(chkGas);
		fluidType.add(chkLiquid);
		chlType = new JComboBox<>();
		chlType.addItem("nozzle");
		chlType.addItem("long radius nozzle");
		chlType.addItem("Venturi nozzle");
		chlType.addActionListener(this);
		JPanel paneISO = new JPanel();
		paneISO.setLayout(new FlowLayout());
		paneISO.add(chkISO);
		chkGas.addActionListener(this);
		chkLiquid.addActionListener(this);
		chkISO.addActionListener(this);

		// creating FisVal objects for all used variables:
		// name, symbol, for inputting (yes/no), number of decimals, default unit, unit array
		// units are in xs, s, m
		sTemp[0] = "xs";
		sTemp[1] = "s";
		sTemp[2] = "m";
		uTemp = AllUnits.getDiameter(sTemp, 3);

		fisVals[D1] = new FisVal("diameter of tube", "<html>D<sub>1</sub>", true, 1, 1, uTemp);
		fisVals[D2] = new FisVal("diameter of nozzle throat", "<html>D<sub>2</sub>", true, 1, 1, uTemp);
		// units are in xs, s, m, l, xl
		sTemp[0] = "xs";
		sTemp[1] = "s";
		sTemp[2] = "m";
		sTemp[3] = "l";
		sTemp[4] = "xl";
		uTemp = AllUnits.getPressure(sTemp, 5);

		// DP and PL are created as not entered. DP becomes an input only when radio row 0 picks
		// it; PL is always a result.
		fisVals[P1] = new FisVal("pressure in front of nozzle", "<html>p<sub>1</sub>", true, 1, PRESSURE, uTemp);
		fisVals[P2] = new FisVal("pressure after nozzle", "<html>p<sub>2</sub>", true, 1, PRESSURE, uTemp);
		fisVals[DP] = new FisVal("pressure difference", "<html>p<sub>1</sub>-p<sub>2</sub>", false, 1, PRESSURE, uTemp);
		fisVals[PL] = new FisVal("total pressure loss", "<html>p<sub>L</sub>", false, 1, PRESSURE, uTemp);
		// mark these values as pressures
		fisVals[P1].setIsPressure(true);
		fisVals[P2].setIsPressure(true);
		// setting pressureSelector for this calculator
		pressureSelector = new PFC_PressureSelector(this);
		// units are in m, l, xxl
		sTemp[0] = "m";
		sTemp[1] = "l";
		sTemp[2] = "xxl";
		uTemp = AllUnits.getKinVisc(sTemp, 3);
		// Kinematic viscosity starts as the entered member, matching radio row 2 index 0 being
		// selected by default.
		fisVals[NI] = new FisVal("kinematic viscosity", "<html>\u03bd", true, 1, 1, uTemp);
		// dynamic viscosity
		// units are xl, xxl
		sTemp[0] = "xl";
		sTemp[1] = "xxl";
		uTemp = AllUnits.getDynVisc(sTemp, 2);
		// dynamic viscosity as default value is not inputting
		fisVals[MI] = new FisVal("dynamic viscosity", "<html>\u03bc", false, 1, 0, uTemp);
		// temperature
		// units are in m only
		sTemp[0] = "m";
		uTemp = AllUnits.getTemperature(sTemp, 1);

		fisVals[TC] = new FisVal("temperature", "<html>T", true, 1, 0, uTemp);
		fisVals[TC].isTemperature = true;
		// density
		sTemp[0] = "m";
		sTemp[1] = "l";
		uTemp = AllUnits.getDensity(sTemp, 2);
		// density as default value is not inputting
		fisVals[RO] = new FisVal("density", "<html>\u03c1", false, 1, 0, uTemp);
		// gas constant
		// units are m, l
		sTemp[0] = "m";
		sTemp[1] = "l";
		uTemp = AllUnits.getSpecHeat(sTemp, 2);
		fisVals[RC] = new FisVal("gas constant", "<html>R", true, 1, 0, uTemp);
		// Q
		// units from s, m, l, xl
		sTemp[0] = "s";
		sTemp[1] = "m";
		sTemp[2] = "l";
		sTemp[3] = "xl";
		uTemp = AllUnits.getFlowRate(sTemp, 4);
		// volume flow as default value is not inputting
		fisVals[QC] = new FisVal("volume flow rate", "<html>q", false, 3, 2, uTemp);
		// mass flow rate, calculated value is not inputting
		// units are from s, m, l
		sTemp[0] = "s";
		sTemp[1] = "m";
		sTemp[2] = "l";
		uTemp = AllUnits.getMassFlow(sTemp, 3);
		fisVals[GC] = new FisVal("weight flow rate", "<html>w", false, 3, 0, uTemp);
		// v1, v2
		// units are from s, m, l, xl
		sTemp[0] = "s";
		sTemp[1] = "m";
		sTemp[2] = "l";
		sTemp[3] = "xl";
		uTemp = AllUnits.getVelocity(sTemp, 4);
		fisVals[V1] = new FisVal("velocity in front of nozzle", "<html>V<sub>1</sub>", false, 3, 0, uTemp);
		fisVals[V2] = new FisVal("velocity in nozzle throat", "<html>V<sub>2</sub>", false, 3, 0, uTemp);
		// Re
		fisVals[RE] = new FisVal("Reynolds number in front of nozzle", "<html>Re<sub>D</sub>", false, 4, 0);
		fisVals[RD] = new FisVal("Reynolds number in nozzle throat", "<html>Re<sub>d</sub>", false, 4, 0);
		// CC
		fisVals[CC] = new FisVal("coefficient of discharge", "<html>C", false, 4, 0);
		// EC
		fisVals[EC] = new FisVal("expansion factor", "<html>e", false, 4, 0);
		// kappa
		fisVals[KA] = new FisVal("spec. heat ratio", "<html>\u03ba", true, 2, 0);
		fisVals[KC] = new FisVal("resistance coefficient", "<html>K", false, 4, 0);

		// The results table is built from the same fisVals array, so values written by calculate
		// show there.
		fisValTable = new PFC_ResultsTable(fisVals);
		tabbedPaneRight = new JTabbedPane();

		// Creates one panel and one exclusive group per radio row. The buttons are then built with
		// the symbol and name of the two FisVals they choose between, and index 0 is selected.
		for (int iTemp = 0; iTemp < 3; iTemp++) { // creating 3 panels for
													// radio buttons
			fisValPanels[iTemp] = new JPanel(); // creating panel
			radioButtonGroups[iTemp] = new ButtonGroup(); // creating button
															// group
			radioButtons[iTemp][0] = new JRadioButton(); // and 2 radio buttons
			radioButtons[iTemp][1] = new JRadioButton();

			radioButtons[iTemp][0].addChangeListener(this);
			radioButtons[iTemp][1].addChangeListener(this);
		}
		// first panel
		fisValPanels[0].setLayout(new GridLayout(2, 1));
		radioButtons[0][0] = new JRadioButton(fisVals[P2].getSymbol() + " - " + fisVals[P2].getName(), true);
		radioButtons[0][1] = new JRadioButton(fisVals[DP].getSymbol() + " - " + fisVals[DP].getName(), false);
		radioButtonGroups[0].add(radioButtons[0][0]);
		radioButtonGroups[0].add(radioButtons[0][1]);
		fisValPanels[0].setBorder(BorderFactory.createTitledBorder("Select input variable"));
		fisValPanels[0].add(radioButtons[0][0]);
		fisValPanels[0].add(radioButtons[0][1]);
		// second panel
		fisValPanels[1].setLayout(new GridLayout(2, 1));
		radioButtons[1][0] = new JRadioButton(fisVals[TC].getSymbol() + " - " + fisVals[TC].getName(), true);
		radioButtons[1][1] = new JRadioButton(fisVals[RO].getSymbol() + " - " + fisVals[RO].getName(), false);
		radioButtonGroups[1].add(radioButtons[1][0]);
		radioButtonGroups[1].add(radioButtons[1][1]);
		fisValPanels[1].setBorder(BorderFactory.createTitledBorder("Select input variable"));
		fisValPanels[1].add(radioButtons[1][0]);
		fisValPanels[1].add(radioButtons[1][1]);
		// third panel
		fisValPanels[2].setLayout(new GridLayout(2, 1));
		radioButtons[2][0] = new JRadioButton(fisVals[NI].getSymbol() + " - " + fisVals[NI].getName(), true);
		radioButtons[2][1] = new JRadioButton(fisVals[MI].getSymbol() + " - " + fisVals[MI].getName(), false);
		radioButtonGroups[2].add(radioButtons[2][0]);
		radioButtonGroups[2].add(radioButtons[2][1]);
		fisValPanels[2].setBorder(BorderFactory.createTitledBorder("Select input variable"));
		fisValPanels[2].add(radioButtons[2][0]);
		fisValPanels[2].add(radioButtons[2][1]);
		// adding action listeners to buttons
		for (int iTemp = 0; iTemp < 3; iTemp++) {
			radioButtons[iTemp][0].addActionListener(this);
			radioButtons[iTemp][1].addActionListener(this);
		}

		paneCheckGas.setLayout(new GridLayout(2, 1));
		paneCheckGas.setBorder(BorderFactory.createTitledBorder("Flowing fluid"));
		paneCheckGas.add(chkGas);
		paneCheckGas.add(chkLiquid);
		// overall panel for all input variables
		JPanel paneInputVal = new JPanel();
		// Five rows hold the fluid type, the three input choices and the pressure selector.
		paneInputVal.setLayout(new GridLayout(5, 1));
		paneInputVal.add(paneCheckGas);
		paneInputVal.add(fisValPanels[0]);
		paneInputVal.add(fisValPanels[1]);
		paneInputVal.add(fisValPanels[2]);
		paneInputVal.add(pressureSelector);

		JPanel paneInput = new JPanel();
		paneInput.setLayout(new BorderLayout());
		paneInput.add("North", paneInputVal);
		paneInput.setPreferredSize(new Dimension(360, 400));

		JPanel paneNozzleType = new JPanel();
		JLabel nozzleType = new JLabel("Select nozzle type: ");
		paneNozzleType.add(nozzleType);
		paneNozzleType.add(chlType);

		// panels for center of MainPanel
		// overall panel
		JPanel paneCalculator = new JPanel();
		JPanel paneFluid = new JPanel();
		JPanel paneLeft = new JPanel();
		JPanel paneRight = new JPanel();
		JPanel panePress = new JPanel();
		JPanel paneFluidProperties = new JPanel();
		JPanel paneTubeProperties = new JPanel();
		JPanel paneFlow = new JPanel();

		panePress.setLayout(new GridLayout(6, 1));
		// panePress gets a new titled border that wraps the shared titledBorder, so the title
		// later set on titledBorder by setTitledBorder is what heads this panel.
		panePress.setBorder(BorderFactory.createTitledBorder(titledBorder));
		panePress.add(fisVals[D1].getInputer());
		panePress.add(fisVals[D2].getInputer());
		panePress.add(fisVals[P1].getInputer());
		panePress.add(fisVals[P2].getInputer());
		panePress.add(fisVals[DP].getInputer());

		paneFluidProperties.setLayout(new GridLayout(6, 1));
		paneFluidProperties.setBorder(BorderFactory.createTitledBorder("Fluid properties"));
		paneFluidProperties.add(fisVals[NI].getInputer());
		paneFluidProperties.add(fisVals[MI].getInputer());
		paneFluidProperties.add(fisVals[TC].getInputer());
		paneFluidProperties.add(fisVals[RO].getInputer());
		paneFluidProperties.add(fisVals[RC].getInputer());
		paneFluidProperties.add(fisVals[KA].getInputer());

		paneTubeProperties.setLayout(new GridLayout(6, 1));
		paneTubeProperties.setBorder(BorderFactory.createTitledBorder("Coefficients and nozzle type"));
		paneTubeProperties.add(fisVals[CC].getInputer());
		paneTubeProperties.add(fisVals[EC].getInputer());
		paneTubeProperties.add(fisVals[PL].getInputer());
		paneTubeProperties.add(fisVals[KC].getInputer());
		paneTubeProperties.add(paneNozzleType);
		paneTubeProperties.add(paneISO);

		paneFlow.setLayout(new GridLayout(6, 1));
		paneFlow.setBorder(BorderFactory.createTitledBorder("Flow rates and velocities"));
		paneFlow.add(fisVals[QC].getInputer());
		paneFlow.add(fisVals[GC].getInputer());
		paneFlow.add(fisVals[V1].getInputer());
		paneFlow.add(fisVals[V2].getInputer());
		paneFlow.add(fisVals[RE].getInputer());
		paneFlow.add(fisVals[RD].getInputer());

		paneLeft.setLayout(new GridLayout(2, 1));
		paneLeft.add(panePress);
		paneLeft.add(paneFluidProperties);
		paneRight.setLayout(new GridLayout(2, 1));
		paneRight.add(paneFlow);
		paneRight.add(paneTubeProperties);
		paneCalculator.setLayout(new GridLayout(1, 2));
		paneCalculator.add(paneLeft);
		paneCalculator.add(paneRight);

		JPanel paneReport = new JPanel();
		scrollPane = new JScrollPane(rep, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		paneReport.setLayout(new BorderLayout());
		paneReport.add("Center", scrollPane);
		// The report pane gets a copy popup and a history bar placed above the scroll pane.
		installCopyPopup(rep);
		paneReport.add(ReportHistorySupport.install(rep), BorderLayout.NORTH);

		JPanel paneHelp = new JPanel();
		helpText.setEditable(false);
		helpText.setBackground(new Color(175, 209, 255)); // for help background
		scrollPaneHelp = new JScrollPane(helpText, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		paneHelp.setLayout(new BorderLayout());
		paneHelp.add("Center", scrollPaneHelp);

		// calculator workspace and input panel, limited to a maximum size and
		// anchored top-left
		JPanel calcAndInputPanel = new JPanel(new BorderLayout());
		// The calculator area scrolls both ways and the input column only vertically. Both sit in
		// a panel capped at the UiStyle maximum size and pinned top-left; the horizontal BoxLayout
		// around it honours that maximum.
		JScrollPane scrollPaneCalculator = new JScrollPane(paneCalculator,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		JScrollPane scrollPaneInput = new JScrollPane(paneInput, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPaneCalculator.setBorder(null);
		scrollPaneInput.setBorder(null);
		scrollPaneCalculator.getVerticalScrollBar().setUnitIncrement(16);
		scrollPaneCalculator.getHorizontalScrollBar().setUnitIncrement(16);
		scrollPaneInput.getVerticalScrollBar().setUnitIncrement(16);
		scrollPaneInput.getHorizontalScrollBar().setUnitIncrement(16);
		calcAndInputPanel.add(scrollPaneCalculator, BorderLayout.CENTER);
		calcAndInputPanel.add(scrollPaneInput, BorderLayout.EAST);
		calcAndInputPanel.setMaximumSize(
				new Dimension(UiStyle.getCalculatorWorkspaceMaxWidth(), UiStyle.getCalculatorWorkspaceMaxHeight()));
		calcAndInputPanel.setAlignmentX(JComponent.LEFT_ALIGNMENT);
		calcAndInputPanel.setAlignmentY(JComponent.TOP_ALIGNMENT);

		JPanel workspaceWrapper = new JPanel();
		workspaceWrapper.setLayout(new BoxLayout(workspaceWrapper, BoxLayout.X_AXIS));
		workspaceWrapper.add(calcAndInputPanel);

		IconCreator iconCreator = new IconCreator();
		// Tab order must match the constants in stateChanged: Calculator 0, Fluid 1, Pipe 2,
		// Report 3, Help 4.
		tabbedPaneCenter = new JTabbedPane();
		tabbedPaneCenter.addTab("Calculator", iconCreator.createFlatImageIcon("calculator.svg"), workspaceWrapper);
		tabbedPaneCenter.addTab("Fluid", iconCreator.createFlatImageIcon("fluid.svg"), paneFluid);
		// getPipeTable also registers this panel as a listener, so pipe selections reach D1 before
		// the Pipe tab is ever opened.
		tabbedPaneCenter.addTab("Pipe", iconCreator.createFlatImageIcon("pipe.svg"), getPipeTable());
		tabbedPaneCenter.addTab("Report", iconCreator.createFlatImageIcon("report.svg"), paneReport);
		tabbedPaneCenter.addTab("Help", iconCreator.createFlatImageIcon("help.svg"), paneHelp);
		tabbedPaneCenter.setPreferredSize(new Dimension(600, 400));
		tabbedPaneCenter.addChangeListener(this);
		paneFluid.setLayout(new BorderLayout());
		paneFluid.add("Center", getFluidTable());

		// panels for overall Panel
		JPanel paneTitle = new JPanel();
		JLabel lblTitle = new JLabel("Nozzle and Venturi nozzle calculator");
		lblTitle.setFont(customFont);
		paneTitle.add(lblTitle);
		FlowLayout titleLayout = new FlowLayout();
		titleLayout.setAlignment(FlowLayout.LEFT);
		paneTitle.setLayout(titleLayout);

		// adding paneTitle and center to the mainpanel
		setLayout(new BorderLayout());
		add("North", paneTitle);
		add("Center", tabbedPaneCenter);

		// initializeCalculator comes from the superclass. A NumberFormatException raised during it
		// is passed to handlePreferencesRecovery together with this panel's preferences node.
		try {
			initializeCalculator();
		} catch (NumberFormatException ex) {
			handlePreferencesRecovery(ex, node);
		}

		// Reads NozzleHelp.htm from beside this class line by line, keeping the line breaks;
		// stateChanged shows it when the Help tab is chosen. An IO error is logged, and
		// helpContent keeps whatever was read before the failure.
		try {
			URL fileURL = Nozzle.class.getResource("NozzleHelp.htm");
			try (BufferedReader br = new BufferedReader(new InputStreamReader(fileURL.openStream()))) {
				String sTemp1 = "";
				while ((sTemp1 = br.readLine()) != null) {
					helpContent += sTemp1 + "\n";
				}
			}
		} // try
		catch (FileNotFoundException e) {
			PFCLogger.error("ERROR 1 " + e.toString());
		} catch (IOException e) {
			PFCLogger.error("ERROR 2 " + e.toString());
		}
	}// end Nozzle

	@Override
	public void convertUnits(String system) {
		// Hands the unit-system name to each FisVal; no recalculation follows.
		for (FisVal fisVal : fisVals) {
			fisVal.setDefaultUnit(system);
		}
	}

	@Override
	public PFC_ResultsTable getTable() {
		return fisValTable;
	}

	/**
	 * Calculation, report and saving run only when testInput accepts the input. markCalculation
	 * runs whenever isTracked is true, even if the input was rejected.
	 */
	@Override
	public void startCalculation(boolean isTracked) {
		if (testInput()) { // testing input
			calculate(); // if input is well, make calculation
			getReport(); // and creating a report
			savePreferences();
		}
		if (isTracked) {
			markCalculation();
		}

	}

	/**
	 * The T/density choice follows the current row 1 selection, while R and kappa become entered
	 * values. EC is left as it is until calculate writes it.
	 */
	private void setForGas() {
		bIsGas = true;
		radioButtons[1][0].setEnabled(true);
		radioButtons[1][1].setEnabled(true);
		chkGas.setSelected(true);
		fisVals[TC].setIsToInput(radioButtons[1][0].isSelected());
		fisVals[RO].setIsToInput(radioButtons[1][1].isSelected());
		fisVals[RC].setIsToInput(true);
		fisVals[KA].setIsToInput(true);
	}

	/**
	 * Density becomes the only entered member of row 1. T, R, kappa and e are set to "n/a", which
	 * makes testInput's parse check skip them and the reports leave them out.
	 */
	private void setForLiquid() {
		bIsGas = false;
		radioButtons[1][0].setEnabled(false);
		radioButtons[1][1].setEnabled(false);
		chkLiquid.setSelected(true);
		fisVals[TC].setIsToInput(false);
		fisVals[RC].setIsToInput(false);
		fisVals[KA].setIsToInput(false);
		fisVals[RO].setIsToInput(true);
		fisVals[TC].setValue("n/a");
		fisVals[RC].setValue("n/a");
		fisVals[KA].setValue("n/a");
		fisVals[EC].setValue("n/a");
	}

	@Override
	public void actionPerformed(ActionEvent e) { // events from radio buttons,
													// check boxes and choice
		Object obj = e.getSource();
		// The first chain only switches mode or flips isToInput flags, so no recalculation happens
		// until the next startCalculation.
		if (obj == chkGas) {
			setForGas();
		} else if (obj == chkLiquid) {
			setForLiquid();
		} else if (obj == radioButtons[0][0]) {
			fisVals[P2].setIsToInput(true);
			fisVals[DP].setIsToInput(false);
		} else if (obj == radioButtons[0][1]) {
			fisVals[P2].setIsToInput(false);
			fisVals[DP].setIsToInput(true);
		} else if (obj == radioButtons[1][0]) {
			fisVals[TC].setIsToInput(true);
			fisVals[RO].setIsToInput(false);
		} else if (obj == radioButtons[1][1]) {
			fisVals[TC].setIsToInput(false);
			fisVals[RO].setIsToInput(true);
		} else if (obj == radioButtons[2][0]) {
			fisVals[NI].setIsToInput(true);
			fisVals[MI].setIsToInput(false);
		} else if (obj == radioButtons[2][1]) {
			fisVals[NI].setIsToInput(false);
			fisVals[MI].setIsToInput(true);
		} // else if

		// JComboBox fires action events when its selection is set in code, for example during
		// preference loading. The uiInitialized guard keeps those from starting a calculation
		// before the panel is ready.
		if (obj == chlType) {
			if (uiInitialized) {
				startCalculation(false);
			}
		} else if (obj == chkISO) {
			if (uiInitialized) {
				bISO = chkISO.isSelected();
			} // if
		} // else if
	}// actionPerformed

	/**
	 * Assumes testInput has passed, so d1 > d2, p1 exceeds p2 or dp, and entered values are
	 * positive. The steps run in dependency order: pressures, expansion factor, density or
	 * temperature, viscosity, then the discharge-coefficient iteration. Derived values are written
	 * back into fisVals so the table and report show them.
	 */
	private void calculate() {
		boolean bEnd = false;
		int iTemp = 0;
		// variable assigned to parameters used in calculations
		float d1 = fisVals[D1].getSIValue(); // diameter 1 (big)
		float d2 = fisVals[D2].getSIValue(); // diameter 2 (throat)
		float p1 = fisVals[P1].getSIValue(); // pressure 1
		float p2 = fisVals[P2].getSIValue(); // pressure 2
		float dp = 0;
		float R; // gas constant
		float ro = 0; // density
		float T; // temperature
		float ni = 0; // kinematic viscosity
		float mi = 0; // dynamic viscosity
		float e = 1; // expansion coeff
		// The first flow estimate uses Cprev = 1. C keeps 0.6 only if the Re test fails on the
		// first pass, and in that case 0.6 is what pL and K are computed with.
		float C = (float) 0.6; // discharge coeff
		float Cprev = (float) 1; // discharge coeff of previous step
		float K = 0; // K coeff
		float pL = 0;

		// calculation of pressures if one of them is inputted and creating
		// values
		if (!fisVals[P2].isToInput()) {
			dp = fisVals[DP].getSIValue(); // p1 and p1-p2 are inputted, get p2
			p2 = Pressure.pressureAfterDrop(p1, dp); // p2 is calculated
			fisVals[P2].setValueFromSI(String.valueOf(p2)); // and showed in
															// report
		}
		// if p1 and p2 are inputted get p1-p2
		else {
			p2 = fisVals[P2].getSIValue();
			dp = PressureDrop.pressureDifference(p1, p2); // calculate p1-p2
			fisVals[DP].setValueFromSI(String.valueOf(dp)); // and showed in
															// report
		}

		// Only gases get an expansion factor, from p1, p2, kappa and both diameters. Liquids pass
		// the initial e = 1 to the flow formula.
		if (bIsGas) { // it is gas
			// calculate expansion coeff e
			float kappa = fisVals[KA].getValue();
			e = ExpansionCoeff.expansionFactorNozzle(p1, p2, kappa, d1, d2);
			fisVals[EC].setValue(String.valueOf(e));

			// calculate T or Ro
			if (!fisVals[RO].isToInput()) { // TC is inputted therefore Ro must
											// be calculated
				T = fisVals[TC].getSIValue();
				R = fisVals[RC].getSIValue();
				ro = IdealGas.ro(p1, R, T); // calculating ro
				fisVals[RO].setValueFromSI(String.valueOf(ro));
			} // if
			else {
				ro = fisVals[RO].getSIValue();
				R = fisVals[RC].getSIValue();
				T = IdealGas.T(p1, ro, R); // calculating TC
				fisVals[TC].setValueFromSI(String.valueOf(T));
			} // else
		} // if
		else { // is liquid
			ro = fisVals[RO].getSIValue(); // ro is inputted value
		}
		// calculate ni or mi
		if (!fisVals[MI].isToInput()) { // NI is inputted therefore MI must be
										// calculated
			ni = fisVals[NI].getSIValue();
			mi = DynVisc.dynamicViscosity(ni, ro); // calculating mi
			fisVals[MI].setValueFromSI(String.valueOf(mi));
		} // if
		else { // mi is inputted value
			mi = fisVals[MI].getSIValue();
			ni = KinVisc.kinematicViscosity(mi, ro); // calculating ni
			fisVals[NI].setValueFromSI(String.valueOf(ni));
		} // else

		// looking for flow rate
		// loop until C converges, Re is out of range or 100 iterations are done
		while (!bEnd) {
			iTemp++; // number of iterations
			float Q = Flow.expandedOrificeFlowRate(p1, p2, ro, d1, d2, Cprev, e);
			float G = MassFlow.massFromVolume(Q, ro); // calculate
														// mass flow
			float v1 = Velocity.velocityFromDiameter(Q, d1); // calculate
																// velocity1
			float v2 = Velocity.velocityFromDiameter(Q, d2); // calculate
																// velocity2
			float Re = ReNumber.reynoldsFromVelocity(v1, d1, ni); // calculate
																	// Re1
			float Red = ReNumber.reynoldsFromVelocity(v2, d2, ni); // calculate
																	// Re2
			if (testReValue(Re)) { // Re value is legal
				// calculate C
				int type = chlType.getSelectedIndex(); // getting type of
														// nozzle
				C = DischargeCoeff.dischargeCoeffByType(Re, d2 / d1, type); // calculate
				// test if value of C is close enough to value from previous
				// step
				if ((Math.abs(Cprev - C)) / Cprev < 0.0001) { // if test is OK,
																// show results
					fisVals[QC].setValueFromSI(String.valueOf(Q));
					fisVals[GC].setValueFromSI(String.valueOf(G));
					fisVals[V1].setValueFromSI(String.valueOf(v1));
					fisVals[V2].setValueFromSI(String.valueOf(v2));
					fisVals[RE].setValue(String.valueOf(Re));
					fisVals[RD].setValue(String.valueOf(Red));
					if (bIsGas) {
						fisVals[EC].setValue(String.valueOf(e));
					} // if
					else {
						fisVals[EC].setValue("n/a");
					} // else
					fisVals[CC].setValue(String.valueOf(C));
					bEnd = true; // to end the loop because everything is done
				} // if
				else { // C value is not near enough to Cprev
					Cprev = C; // next step
				} // else
					// if there is no solution, stop after 100 iterations
				if (iTemp == 100) {
					bEnd = true;
				} // if
			} // if
			else { // if Re value is out of range

				bEnd = true;
			} // else
		} // while

		// The pressure loss and K come from the last C, both diameters and the pressure
		// difference, and they are written even when the loop stopped early.
		pL = Pressure.orificeDpFraction(C, d1, d2, dp);
		K = KFactor.orificeKResidual(C, d1, d2);

		fisVals[PL].setValueFromSI(String.valueOf(pL));
		fisVals[KC].setValue(String.valueOf(K));

	}// calculate

	/**
	 * Chooses the Reynolds range for the selected nozzle type. A value outside the range is
	 * rejected only while bISO is on; otherwise every Re passes and the range goes unused.
	 */
	private boolean testReValue(float Re) {
		int type = chlType.getSelectedIndex(); // getting type of nozzle
		// ISO Re value constraints
		int ReLow = 70000;
		int ReHigh = 10000000;

		// test if ISO Re value constraints are fulfilled
		float d1 = fisVals[D1].getSIValue(); // diameter 1 (big)
		float d2 = fisVals[D2].getSIValue(); // diameter 2 (throat)

		// Plain nozzle: with D1 200 and D2 100, d2/d1 is 0.5, which is above 0.44, so the range
		// becomes 20000 to 10000000. With D2 80 the ratio is 0.4 and the default 70000 to 10000000
		// stays. Venturi uses 150000 to 2000000.
		switch (type) {
		case NOZZLE:
			if ((d2 / d1) > 0.44) {
				ReLow = 20000;
				ReHigh = 10000000;
			}
			break;
		case LONGRADIUSNOZZLE:
			ReLow = 10000;
			ReHigh = 10000000;
			break;
		case VENTURI:
			ReLow = 150000;
			ReHigh = 2000000;
			break;
		default:
			break;
		}// switch

		if (bISO) {
			if (((Re < ReLow) || (ReHigh < Re))) {
				showErrorWin(fisVals[RE], fisVals[RE], "<html>In order to comply with ISO 5167 value of Re number must be between "
						+ ReLow + " and " + ReHigh + ".<br>Reynolds number calculated is Re = " + Re
						+ ". Results might be inaccurate.</html>");
				return false;
			}
		}
		return true;
	}// testReValue

	/**
	 * Four checks run in turn, each only if the earlier ones left b true: number parsing,
	 * positivity, diameter order and pressure order. The ISO block runs last and tests b before
	 * each of its checks. The first failure paints the inputers red, shows a dialog and makes the
	 * method return false.
	 */
	private boolean testInput() {
		boolean b = true;
		int i = 0;
		// Each entered value's text must pass FisVal.test. In liquid mode T, R, kappa and e are
		// skipped, and b keeps its true value for them. The loop stops at the first bad value.
		for (i = 0; i < TOTALNUMBEROFVALUES; i++) {
			if (fisVals[i].isToInput()) {
				if (bIsGas || (!((i == TC) || (i == RC) || (i == KA) || (i == EC)))) {
					b = fisVals[i].test(fisVals[i].getStringValue());
				}
				if (!b) {
					fisVals[i].getInputer().setOpaque(true);
					fisVals[i].getInputer().setBackground(Color.red);
					fisVals[i].getInputer().repaint();
					JOptionPane.showMessageDialog(this.getParent(),
							"<html>Value for " + fisVals[i].getSymbol() + " is not a valid number</html>",
							"Wrong number input", JOptionPane.WARNING_MESSAGE, IconService.info);
					break;
				} // if
				else {
					fisVals[i].getInputer().setOpaque(true);
					fisVals[i].getInputer().repaint();
				} // else
			} // if
			else {
				fisVals[i].getInputer().setOpaque(true);
				fisVals[i].getInputer().repaint();
			} // else
		} // for

		if (b) {
			// testing if all values are greater than 0
			for (i = 0; i < 20; i++) {
				if (fisVals[i].isToInput() && (i != P2) && (i != P1) && (i != DP)) {
					// for liquids values not used are skipped
					if (bIsGas || ((!(i == TC)) && (!(i == RC)) && (!(i == KC)))) {
					} else {
						i++;
					}
					if (fisVals[i].getValue() <= 0) {
						System.out.println(fisVals[i].getName() + " " + fisVals[i].getValue());
						fisVals[i].getInputer().setOpaque(true);
						fisVals[i].getInputer().setBackground(Color.red);
						fisVals[i].getInputer().repaint();
						showErrorWin(fisVals[i]);
						b = false;
						break;
					} // if
					else {
						fisVals[i].getInputer().setOpaque(false);
						fisVals[i].getInputer().repaint();
					} // else
				} // if
				else {
					fisVals[i].getInputer().setOpaque(false);
					fisVals[i].getInputer().repaint();
				} // else
			} // for
		} // if

		// D1 must be strictly larger than D2, so equal diameters such as 100 and 100 are rejected.
		if (b) {
			// testing d1 and d2
			float d1 = fisVals[D1].getSIValue();
			float d2 = fisVals[D2].getSIValue();
			if (d1 <= d2) {
				fisVals[D1].getInputer().setOpaque(true);
				fisVals[D2].getInputer().setOpaque(true);
				fisVals[D1].getInputer().setBackground(Color.red);
				fisVals[D2].getInputer().setBackground(Color.red);
				fisVals[D1].getInputer().repaint();
				fisVals[D2].getInputer().repaint();
				showErrorWin(fisVals[D1], fisVals[D2],
						"<html>Value of " + fisVals[D1].getSymbol() + " must be greater than "
								+ fisVals[D2].getSymbol() + "</html>");
				b = false;
			} // if
			else {
				fisVals[D1].getInputer().setOpaque(false);
				fisVals[D2].getInputer().setOpaque(false);
				fisVals[D1].getInputer().repaint();
				fisVals[D2].getInputer().repaint();
			} // else
		}

		// When p2 is entered, p1 must exceed it. When the difference is entered, p1 must exceed
		// the difference instead.
		if (b) {
			// testing p1 and p2
			float p1 = fisVals[P1].getSIValue();
			// testing if p2 is inputted
			if (fisVals[P2].isToInput()) { // value is in p2
				float p2 = fisVals[P2].getSIValue();
				if (p1 <= p2) {
					fisVals[P1].getInputer().setOpaque(true);
					fisVals[P2].getInputer().setOpaque(true);
					fisVals[P1].getInputer().setBackground(Color.red);
					fisVals[P2].getInputer().setBackground(Color.red);
					fisVals[P1].getInputer().repaint();
					fisVals[P2].getInputer().repaint();
					showErrorWin(fisVals[P1], fisVals[P2], "<html>Value of " + fisVals[P1].getSymbol()
							+ " must be greater than " + fisVals[P2].getSymbol() + "</html>");
					b = false;
				} // if
				else {
					fisVals[P1].getInputer().setOpaque(false);
					fisVals[P2].getInputer().setOpaque(false);
					fisVals[P1].getInputer().repaint();
					fisVals[P2].getInputer().repaint();
				} // else
			} // if
			else { // value is in dp
				float dp = fisVals[DP].getSIValue();
				if (p1 <= dp) {
					fisVals[P1].getInputer().setOpaque(true);
					fisVals[DP].getInputer().setOpaque(true);
					fisVals[P1].getInputer().setBackground(Color.red);
					fisVals[DP].getInputer().setBackground(Color.red);
					fisVals[P1].getInputer().repaint();
					fisVals[DP].getInputer().repaint();
					showErrorWin(fisVals[P1], fisVals[DP], "<html> Value of " + fisVals[P1].getSymbol()
							+ " must be greater than " + fisVals[DP].getSymbol() + "</html>");
					b = false;
				} // if
				else {
					fisVals[P1].getInputer().setOpaque(false);
					fisVals[DP].getInputer().setOpaque(false);
					fisVals[P1].getInputer().repaint();
					fisVals[DP].getInputer().repaint();
				} // else
			} // else
		} // if

		// if it is ISO calculation test inputted data
		if (bISO) {
			float D = fisVals[D1].getSIValue();
			float d = fisVals[D2].getSIValue();
			float beta = d / D;
			float p1 = fisVals[P1].getSIValue();
			float p2 = fisVals[P2].getSIValue();
			float pRatio;
			float dp = fisVals[DP].getSIValue();
			float DLow = (float) 0.05;
			float DHigh = (float) 0.5;
			float betaLow = (float) 0.3;
			float betaHigh = (float) 0.8;

			if (fisVals[P2].isToInput()) {
				pRatio = p2 / p1;
			} // if
			else {
				pRatio = (p1 - dp) / p1;
			} // else

			int type = chlType.getSelectedIndex(); // getting type of nozzle
			switch (type) {
			case NOZZLE:
				// nothing to do
				break;
			case LONGRADIUSNOZZLE:
				DLow = (float) 0.05;
				DHigh = (float) 0.63;
				betaLow = (float) 0.2;
				betaHigh = (float) 0.8;
				break;
			case VENTURI:
				DLow = (float) 0.065;
				DHigh = (float) 0.5;
				betaLow = (float) 0.316;
				betaHigh = (float) 0.775;
				break;
			default:
				break;
			}

			// test if D is not in boundaries
			if (b && ((D < DLow) || (DHigh < D))) {

				fisVals[D1].getInputer().setOpaque(true);
				fisVals[D1].getInputer().setBackground(Color.red);
				fisVals[D1].getInputer().repaint();

				showErrorWin(fisVals[D1], fisVals[D1],
						"<html>In order to comply with ISO 5167 value of " + fisVals[D1].getSymbol()
								+ " must be bigger than " + DLow + "m and smaller than " + DHigh + "m.</html>");
				b = false;
			} // if
				// test if diameter ratio is not in boundaries
			if (b && ((beta < betaLow) || (betaHigh < beta))) {

				fisVals[D1].getInputer().setOpaque(true);
				fisVals[D1].getInputer().setBackground(Color.red);
				fisVals[D1].getInputer().repaint();
				fisVals[D2].getInputer().setOpaque(true);
				fisVals[D2].getInputer().setBackground(Color.red);
				fisVals[D2].getInputer().repaint();

				showErrorWin(fisVals[D1], fisVals[D2],
						"<html>In order to comply with ISO 5167 value of " + fisVals[D2].getSymbol() + " and "
								+ fisVals[D1].getSymbol() + " ratio (" + fisVals[D2].getSymbol() + "/"
								+ fisVals[D1].getSymbol() + ") must be bigger than " + betaLow + " and smaller than "
								+ betaHigh + ".</html>");
				b = false;
			} // if

			// gases only
			// test constraint for p2/p1
			if (b && ((pRatio < 0.75) && (fisVals[P2].isToInput() && bIsGas))) {

				fisVals[P1].getInputer().setOpaque(true);
				fisVals[P2].getInputer().setOpaque(true);
				fisVals[P1].getInputer().setBackground(Color.red);
				fisVals[P2].getInputer().setBackground(Color.red);
				fisVals[P1].getInputer().repaint();
				fisVals[P2].getInputer().repaint();

				showErrorWin(fisVals[P1], fisVals[P2],
						"<html>In order to comply with ISO 5167 value of " + fisVals[P2].getSymbol() + " and "
								+ fisVals[P1].getSymbol() + " ratio (" + fisVals[P2].getSymbol() + "/"
								+ fisVals[P1].getSymbol() + ") must be bigger than 0.75." + "<br>Calculation of expansion coefficient "
								+ fisVals[EC].getSymbol() + " can not be done</html>");
				b = false;
			}
			if (b && ((pRatio < 0.75) && (fisVals[DP].isToInput() && bIsGas))) {

				fisVals[P1].getInputer().setOpaque(true);
				fisVals[DP].getInputer().setOpaque(true);
				fisVals[P1].getInputer().setBackground(Color.red);
				fisVals[DP].getInputer().setBackground(Color.red);
				fisVals[P1].getInputer().repaint();
				fisVals[DP].getInputer().repaint();

				showErrorWin(fisVals[P1], fisVals[DP],
						"<html>In order to comply with ISO 5167 value of " + fisVals[DP].getSymbol() + " and "
								+ fisVals[P1].getSymbol() + " ratio (" + fisVals[DP].getSymbol() + "/"
								+ fisVals[P1].getSymbol() + ") must be bigger than 0.75." + "<br>Calculation of expansion coefficient "
								+ fisVals[EC].getSymbol() + " can not be done</html>");
				b = false;

			} // if

		}

		return b;
	}// testInput

	/**
	 * Shows the positivity warning for one value; the caller has already painted its inputer.
	 */
	public void showErrorWin(FisVal fisVal) {
		// put error message in dialog box
		JOptionPane.showMessageDialog(this.getParent(),
				"<html>Nozzle: Value for " + fisVal.getSymbol() + " must be greater then 0</html>", "Value less than zero",
				JOptionPane.WARNING_MESSAGE, IconService.info);
	}

	/**
	 * Only the message s is shown. Callers paint the affected inputers before calling.
	 */
	public void showErrorWin(FisVal fisVal1, FisVal fisVal2, String s) {
		JOptionPane.showMessageDialog(this.getParent(), s, "Input error!", JOptionPane.WARNING_MESSAGE, IconService.info);
	}

	/**
	 * The pressure level is taken from P1 alone, because every place in this class that sets a
	 * level sets P1 and P2 together.
	 */
	private void savePreferences() {
		preferences.savePreferences(TOTALNUMBEROFVALUES, fisVals, node);
		preferences.saveCalculationValue("isGas", bIsGas, node);
		preferences.saveCalculationValue("ISO", bISO, node);
		preferences.saveCalculationValue("type", chlType.getSelectedIndex(), node);
		preferences.saveCalculationValue("pressureLevel", fisVals[P1].getPressureLevel(), node);

	}

	/**
	 * Defaults are applied first, so a value missing from the stored preferences keeps its
	 * default. The pressure level and border title are restored next, then the stored values and
	 * flags. setCalculationInput runs last to sync the radios and gas or liquid mode with the
	 * loaded flags.
	 */
	@Override
	protected void loadPreferences() {
		// default values are set first, after that preferences are loaded
		defaultValues();

		// set radio button for absolute or gauge pressure and set titledborder
		// text
		int pressureLevel = preferences.loadCalculationValue("pressureLevel", fisVals[P1].getPressureLevel(), node);
		fisVals[P1].setPressureLevel(pressureLevel);
		fisVals[P2].setPressureLevel(pressureLevel);
		updateTitledBorder(pressureLevel);

		preferences.loadPreferences(TOTALNUMBEROFVALUES, fisVals, node);
		bIsGas = preferences.loadCalculationValue("isGas", bIsGas, node);
		bISO = preferences.loadCalculationValue("ISO", bISO, node);
		chkISO.setSelected(bISO);
		// JComboBox.setSelectedIndex throws IllegalArgumentException for an index outside its
		// items. A stored index out of range is therefore ignored and the default type stays.
		int typeIndex = preferences.loadCalculationValue("type", chlType.getSelectedIndex(), node);
		if (typeIndex >= 0 && typeIndex < chlType.getItemCount())
			chlType.setSelectedIndex(typeIndex);

		setCalculationInput();
	}

	@Override
	public HashMap<String, String> getCalculationValues() {
		if (calculationValues != null)
			calculationValues.clear();
		calculationValues.put("isGas", String.valueOf(bIsGas));
		calculationValues.put("ISO", String.valueOf(bISO));
		calculationValues.put("type", String.valueOf(chlType.getSelectedIndex()));
		calculationValues.put("pressure_level", String.valueOf(fisVals[P1].getPressureLevel()));
		return calculationValues;
	}

	@Override
	public void setCalculationValues(HashMap<String, String> calculationValues) {
		bIsGas = Boolean.parseBoolean(calculationValues.get("isGas"));
		bISO = Boolean.parseBoolean(calculationValues.get("ISO"));
		chkISO.setSelected(bISO);
		chlType.setSelectedIndex(Integer.parseInt(calculationValues.get("type")));
		fisVals[P1].setPressureLevel(Integer.valueOf(calculationValues.get("pressure_level")));
		fisVals[P2].setPressureLevel(Integer.valueOf(calculationValues.get("pressure_level")));
		setCalculationInput();
	}

	/**
	 * The radios are set before the mode is applied, because setForGas reads row 1's selection.
	 * setSelected on a radio button fires no action event, so actionPerformed does not run here.
	 */
	private void setCalculationInput() {
		radioButtons[0][0].setSelected(fisVals[P2].isToInput());
		radioButtons[0][1].setSelected(fisVals[DP].isToInput());
		radioButtons[1][0].setSelected(fisVals[TC].isToInput());
		radioButtons[1][1].setSelected(fisVals[RO].isToInput());
		radioButtons[2][0].setSelected(fisVals[NI].isToInput());
		radioButtons[2][1].setSelected(fisVals[MI].isToInput());

		if (bIsGas) {
			setForGas();
		} else {
			setForLiquid();
		}
		pressureSelector.setLevel(fisVals[P1].getPressureLevel());
	}

	/**
	 * Builds default values and unit indices per slot and hands them to the preferences helper. It
	 * also resets the pressure level to 0, gas mode, ISO on and the first nozzle type.
	 */
	private void defaultValues() {
		Float[] fvDefault = new Float[TOTALNUMBEROFVALUES];
		Integer[] unitsDefault = new Integer[TOTALNUMBEROFVALUES];
		// initial default values
		fvDefault[D1] = (float) 200;
		fvDefault[D2] = (float) 100;
		fvDefault[P1] = (float) 104325;
		fvDefault[P2] = (float) 101325;
		fvDefault[DP] = (float) 3000;
		fvDefault[NI] = (float) 13.4;
		fvDefault[MI] = (float) 10;
		fvDefault[TC] = (float) 288;
		fvDefault[RO] = (float) 1.29;
		fvDefault[RC] = (float) 287;
		fvDefault[KA] = (float) 1.4;
		fvDefault[QC] = (float) 10;
		fvDefault[GC] = (float) 10;
		fvDefault[V1] = (float) 10;
		fvDefault[V2] = (float) 10;
		fvDefault[RE] = (float) 10;
		fvDefault[CC] = (float) 0.985;
		fvDefault[EC] = (float) 1;
		fvDefault[PL] = (float) 10;
		fvDefault[KC] = (float) 10;

		// default units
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
		unitsDefault[CC] = 0;
		unitsDefault[EC] = 0;
		unitsDefault[PL] = 0;
		unitsDefault[KC] = 0;

		fisVals[P1].setPressureLevel(0);
		fisVals[P2].setPressureLevel(0);

		bIsGas = true;
		bISO = true;
		chkISO.setSelected(bISO);
		if (chlType.getItemCount() > 0) {
			chlType.setSelectedIndex(0);
		}
		preferences.setDefaultValues(TOTALNUMBEROFVALUES, fisVals, fvDefault, unitsDefault);
	}

	@Override
	protected void startValues() {
	}

	/**
	 * Copies every slot whose text is not "n/a" to the front of fvForReport, and count tells the
	 * report builder how many to use. In liquid mode, T, R, kappa and e drop out, leaving 17 of 21
	 * if no other slot reads "n/a".
	 */
	@Override
	public String getReport() {

		int count = 0;
		for (int i = 0; i < TOTALNUMBEROFVALUES; i++) {
			if (!(fisVals[i].getStringValue().equals("n/a"))) {
				fvForReport[count] = fisVals[i];
				count++;
			}
		}
		String header = "Nozzle calculator" + "<br>" + "CALCULATION REPORT";
		String footer = "Thank you for using this software <br>http://www.fluidtools.example";
		String s = Report.createCombinedReport(fvForReport, count, header, footer);
		rep.setContentType("text/html; charset=UTF-8");
		rep.setText(s);
		rep.setCaretPosition(0);

		// The pane keeps the HTML, while the caller gets the same text with <br> turned into line
		// breaks.
		return s.replace("<br>", "\n");
	}

	@Override
	public String getEmailReport() { // this report is used for email
		int count = 0;
		for (int i = 0; i < TOTALNUMBEROFVALUES; i++) {
			if (!(fisVals[i].getStringValue().equals("n/a"))) {
				fvForReport[count] = fisVals[i];
				count++;
			}
		}
		String header = "Nozzle calculator";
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
		final int REPORT = 3;
		final int HELP = 4;
		int selectedPane = tabbedPaneCenter.getSelectedIndex();
		switch (selectedPane) {
		case CALCULATOR:
			// The fluid table supplies density and dynamic viscosity (see getFluidProperties), so
			// kinematic viscosity is derived from them again on return when dynamic viscosity is
			// the input or a fluid was picked.
			if (fisVals[MI].isToInput() || fluidPicked)
				calculateFluidProperties();
			fluidPicked = false;
			fluidTable.removeCalculatorPanelObserver(this);
			pipeTable.removeListener(this);
			break;
		case FLUID:
			// The table receives the current density, dynamic viscosity, gas constant and kappa
			// objects, so it can show and change them.
			fluidTable.addCalculatorPanelObserver(this);
			fluidTable.setFluidProperties(getFluidProperties());
			pipeTable.removeListener(this);
			break;
		case PIPE:
			pipeTable.addListener(this);
			fluidTable.removeCalculatorPanelObserver(this);
			break;
		case REPORT:
			// Rebuilds the report from current values without recalculating.
			getReport();
			break;
		case HELP:
			// The help text read in the constructor is set again on every visit, and the caret
			// returns to the top.
			helpText.setContentType("text/html");
			helpText.setText(helpContent);
			helpText.setCaretPosition(0);
			break;
		}

	}

	@Override
	public String getTheoryPage() {
		return "https://www.fluidtools.example/pipe-valve-fitting-flow/flow-in-valves-fittings.xhtml#flow-discharge-Venturi-nozzle-orifice";
	}

	@Override
	public String getCalculatorName() {
		return "Nozzle";
	}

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
		return KeyEvent.VK_N;

	}

	private JPanel getFluidTable() {
		fluidTable = new PFC_FluidTable();
		return fluidTable;
	}

	/**
	 * The map holds the panel's own FisVal objects, so anything the fluid table writes into them
	 * lands directly in fisVals.
	 */
	private HashMap<String, FisVal> getFluidProperties() {
		HashMap<String, FisVal> props = new HashMap<>();
		props.put("density", fisVals[RO]);
		props.put("dynamic_viscosity", fisVals[MI]);
		props.put("gas_constant", fisVals[RC]);
		props.put("spec_heat_ratio", fisVals[KA]);
		return props;
	}

	/**
	 * Recomputes kinematic viscosity from the current dynamic viscosity and density. The first
	 * read of ni is overwritten before it is used.
	 */
	private void calculateFluidProperties() {
		Float ni = fisVals[NI].getSIValue();
		Float mi = fisVals[MI].getSIValue();
		Float ro = fisVals[RO].getSIValue();
		ni = KinVisc.kinematicViscosity(mi, ro);
		fisVals[NI].setValueFromSI(ni.toString());
	}

	@Override
	public void updateIsGas(boolean isGas) {
		fluidPicked = true;
		if (isGas && !bIsGas) {
			setForGas();
		} else if (!isGas && bIsGas) {
			setForLiquid();
		}
	}

	@Override
	public void printResults() {
		PrintController.printResults(rep, this.getCalculatorName());
	}

	@Override
	public void notifyObserver(int i) {
		fisVals[P1].setPressureLevel(i);
		fisVals[P2].setPressureLevel(i);
		updateTitledBorder(i);
	}

	/**
	 * Level 0 maps to "absolute" and level 1 to "gauge"; any other value keeps the previous word
	 * in the title.
	 */
	private void updateTitledBorder(int i) {
		switch (i) {
		case 0:
			pressure_level = "absolute";
			break;
		case 1:
			pressure_level = "gauge";
			break;
		default:
			break;
		}
		setTitledBorder();
	}

	/**
	 * The repaint makes the new title visible at once.
	 */
	private void setTitledBorder() {
		titledBorder.setTitle("Diameters and " + pressure_level + " pressures");
		repaint();
	}

	private JPanel getPipeTable() {
		pipeTable = new PFC_PipeTable();
		pipeTable.addListener(this);
		return pipeTable;
	}

	@Override
	public void pipeDiameterChanged(Pipe pipe) {
		fisVals[D1].setValueFromSI(String.valueOf(pipe.getID()), 4);
	}
}
