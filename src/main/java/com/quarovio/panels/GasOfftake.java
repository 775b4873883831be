/*
 * Calculates compressible gas outflow through an orifice or pipe end, either the mass and volume
 * flow for a given diameter or the diameter for a given flow. All quantities live in the fv array,
 * indexed by the constants below. Paired radio buttons decide which member of each pair is an
 * input and which is derived. startCalculation runs testInput, calculate, getReport and
 * savePreferences in that order. calculate derives the missing pair members and takes the
 * expansion factor from a CraneYResult. With pipe length enabled, it iterates the friction factor,
 * and in diameter mode also the diameter, until each changes by no more than 1%. The Fluid, Pipe
 * and Pipe surface tabs push values back through listener callbacks. stateChanged attaches those
 * listeners when a tab is selected, and returning to the Calculator tab detaches all three.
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
import com.quarovio.service.IconService;
import com.quarovio.streamCalculations.CraneYResult;
import com.quarovio.streamCalculations.Diameter;
import com.quarovio.streamCalculations.DynVisc;
import com.quarovio.streamCalculations.Flow;
import com.quarovio.streamCalculations.FrictionCoefficient;
import com.quarovio.streamCalculations.KFactor;
import com.quarovio.streamCalculations.KinVisc;
import com.quarovio.streamCalculations.MassFlow;
import com.quarovio.streamCalculations.Pressure;
import com.quarovio.streamCalculations.PressureDrop;
import com.quarovio.streamCalculations.ReNumber;
import com.quarovio.streamCalculations.Velocity;
import com.quarovio.streamCalculations.YFactor;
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
import javax.swing.JCheckBox;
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
 * Registered as the action listener for the mode buttons, radio buttons, length checkbox and kappa
 * combo, and as the change listener for the tabbed pane. The remaining interfaces receive values
 * from the pressure selector and the fluid, pipe, surface and K-factor tables.
 */
public final class GasOfftake extends CalculatorPanel implements ActionListener, ChangeListener, CalculatorPanelObserver,K_FactorListener,
		PressureSelectorObserver, PipeDiameterListener, SurfaceListener {
	private static final long serialVersionUID = 1L;
	JEditorPane rep = new JEditorPane();
	JEditorPane helpText = new JEditorPane();
	/**
	 * bForFlow true means the diameter is an input and the flows are computed; false means the
	 * reverse. bLength true adds pipe length, roughness and viscosity to the model and enables the
	 * friction iteration.
	 */
	boolean bForFlow = true, bLength = true;
	boolean ilegal = false;
	/**
	 * Indices into fv and fvForReport. TOTALNUMBEROFVALUES must stay one past the highest index,
	 * because preferences, testInput and the reports loop over exactly that many entries.
	 */
	private static final int P1 = 0;
	private static final int P2 = 1;
	private static final int DP = 2;
	private static final int DC = 3;
	private static final int QC = 4;
	private static final int GC = 5;
	private static final int VC = 6;
	private static final int YC = 7;
	private static final int RE = 8;
	private static final int T1 = 9;
	private static final int RO = 10;
	private static final int RC = 11;
	private static final int KC = 12;
	private static final int FC = 13;
	private static final int LC = 14;
	private static final int NI = 15;
	private static final int MI = 16;
	private static final int KR = 17;
	private static final int KA = 18;
	private static final int DPC = 19;
	private static final int DPCR = 20;
	private static final int TOTALNUMBEROFVALUES = 21;

	/**
	 * Receives kappa from the fluid table under the "spec_heat_ratio" key. It is outside fv, so it
	 * is never saved, reported, unit-converted or tested; updateKappaSelection only compares it
	 * with the two supported values.
	 */
	private FisVal fluidKappa;

	/**
	 * Result of the most recent YFactor.calculate call. It stays null until calculate first runs,
	 * and getReport checks for that before adding the flow-regime line.
	 */
	CraneYResult crane = null;


	/**
	 * Row indices into fvc, rbg and rb. In each row, button 0 selects the first quantity of the
	 * pair and is selected by default, and button 1 selects the second.
	 */
	private static final int PRESSURE = 0;
	private static final int DENSITY = 1;
	private static final int VISCOSITY = 2;
	private static final int FLOW = 3;

	private FisVal[] fv = new FisVal[TOTALNUMBEROFVALUES];
	/**
	 * Filled by getReport and getEmailReport with only the entries whose text is not "n/a". Only
	 * the first count slots are valid; later slots keep entries from an earlier call.
	 */
	private FisVal[] fvForReport = new FisVal[TOTALNUMBEROFVALUES];

	private JPanel[] fvc = new JPanel[4];
	public PFC_ResultsTable fisValTable;
	private PFC_PressureSelector pressureSelector;

	private ButtonGroup calcType = new ButtonGroup();
	private JRadioButton chkDiameter = new JRadioButton("Diameter", false);
	private JRadioButton chkFlow = new JRadioButton("Flow rate", true);

	static boolean isShowed = false;
	static int calcWidth, calcHeight;
	JLabel lblChoked=new JLabel("Flow is choked");

	private JComboBox<String> chlKappa = new JComboBox<>();
	JPanel paneKappa = new JPanel();

	private ButtonGroup[] rbg = new ButtonGroup[4];
	private JRadioButton[][] rb = new JRadioButton[4][4];

	
	private JPanel paneCheckType = new JPanel();
	private JTabbedPane tabbedPaneCenter;
	
	JScrollPane scrollPane;
	JScrollPane scrollPaneHelp;
	
	private JLabel lblKappaInfo = new JLabel();

	private String helpContent = "";
	private JCheckBox chkLength = new JCheckBox("Enter pipe length", true);
	private ArrayList<FisVal> allFisVals = new ArrayList<>();
	private PreferencesFisVal preferences = new PreferencesFisVal();
	/**
	 * Key under which preferences and calculation values for this panel are stored and loaded.
	 */
	private Class<GasOfftake> node = GasOfftake.class;
	/**
	 * Reused by every getCalculationValues call, so a caller's map is cleared and refilled on the
	 * next call.
	 */
	private HashMap<String, String> calculationValues = new HashMap<>();
	private PFC_FluidTable fluidTable;
	private PFC_PipeTable pipeTable;
	private PFC_SurfaceTable surfaceTable;
	/**
	 * Title prefix set by updateTitledBorder. A level other than 0 or 1 leaves the previous text
	 * in place.
	 */
	private String pressure_level;
	private boolean fluidPicked = false; // a fluid was picked on the Fluid tab
	/**
	 * Wrapped as the border of the pressures group, so setTitledBorder can retitle that group by
	 * changing this one shared object.
	 */
	TitledBorder titledBorder = BorderFactory.createTitledBorder("");

	/**
	 * Builds every FisVal before fisValTable and the radio labels, because both read fv. It then
	 * assembles the tabs, restores stored state through initializeCalculator and reads the help
	 * page into helpContent.
	 */
	public GasOfftake() {

		calcType.add(chkFlow);
		calcType.add(chkDiameter);
		chkDiameter.addActionListener(this);
		chkFlow.addActionListener(this);
		chkLength.addActionListener(this);

		Unit[] uTemp;
		// Reused for every unit group. The count passed to each AllUnits call says how many
		// leading entries are filled, and entries past it still hold values from an earlier group.
		String[] sTemp = new String[7];

		// d=diameter
		sTemp[0] = "xs";
		sTemp[1] = "s";
		sTemp[2] = "m";
		uTemp = AllUnits.getDiameter(sTemp, 3);
		fv[DC] = new FisVal("tube diameter", "<html>D", true, 1, 1, uTemp);

		// pressure unit (INPUT)
		sTemp[0] = "xs";
		sTemp[1] = "s";
		sTemp[2] = "m";
		sTemp[3] = "l";
		sTemp[4] = "xl";
		uTemp = AllUnits.getPressure(sTemp, 5);
		// P1 and P2 share the same unit array, and DP and DPC below reuse it too, so all pressure
		// fields offer the same units.
		fv[P1] = new FisVal("upstream pressure", "<html>p<sub>1</sub>", true, 1, 0, uTemp);
		fv[P2] = new FisVal("downstream pressure", "<html>p<sub>2</sub>", true, 1, 0, uTemp);

		// Created as an output. actionPerformed makes it the input in place of p2 when the second
		// pressure radio is chosen.
		fv[DP] = new FisVal("pressure drop", "<html>\u0394p</sub>", false, 1, 0, uTemp);
		fv[DPC] = new FisVal("critical pressure drop", "<html>\u0394p<sub>c</sub>", false, 3, 0, uTemp);
		// A ratio built without a unit array, so setValue rather than setValueFromSI writes it.
		fv[DPCR] = new FisVal("critical pressure drop ratio", "<html>(\u0394p/p1)<sub>c</sub>", false, 4, 0);

		fv[P1].setIsPressure(true);
		fv[P2].setIsPressure(true);
		// The selector reports level changes through notifyObserver, which applies them to P1 and
		// P2.
		pressureSelector = new PFC_PressureSelector(this);

		sTemp[0] = "m";
		sTemp[1] = "l";
		sTemp[2] = "xxl";
		uTemp = AllUnits.getKinVisc(sTemp, 3);
		fv[NI] = new FisVal("kinematic viscosity", "<html>\u03bd", true, 1, 1, uTemp);

		sTemp[0] = "xl";
		sTemp[1] = "xxl";
		uTemp = AllUnits.getDynVisc(sTemp, 2);
		fv[MI] = new FisVal("dynamic viscosity", "<html>\u03bc", false, 1, 0, uTemp);

		sTemp[0] = "m";
		uTemp = AllUnits.getTemperature(sTemp, 1);
		fv[T1] = new FisVal("temperature", "<html>T<sub>1</sub>", true, 1, 0, uTemp);
		// testInput checks this field's SI value, not its displayed value, when it tests for
		// values at or below zero.
		fv[T1].isTemperature = true;

		sTemp[0] = "m";
		sTemp[1] = "l";
		uTemp = AllUnits.getDensity(sTemp, 2);
		fv[RO] = new FisVal("density", "<html>\u03c1<sub>1</sub>", false, 1, 0, uTemp);

		sTemp[0] = "m";
		sTemp[1] = "l";
		uTemp = AllUnits.getSpecHeat(sTemp, 2);
		fv[RC] = new FisVal("gas constant", "<html>R", true, 1, 0, uTemp);

		sTemp[0] = "s";
		sTemp[1] = "m";
		sTemp[2] = "l";
		sTemp[3] = "xl";
		uTemp = AllUnits.getFlowRate(sTemp, 4);
		fv[QC] = new FisVal("volume flow rate", "<html>q<sub>1</sub>", false, 3, 2, uTemp);

		sTemp[0] = "xs";
		sTemp[1] = "s";
		sTemp[2] = "m";
		sTemp[3] = "l";
		uTemp = AllUnits.getMassFlow(sTemp, 4);
		fv[GC] = new FisVal("mass flow rate", "<html>w", false, 3, 2, uTemp);

		sTemp[0] = "s";
		sTemp[1] = "m";
		sTemp[2] = "l";
		sTemp[3] = "xl";
		uTemp = AllUnits.getVelocity(sTemp, 4);
		fv[VC] = new FisVal("velocity", "<html>V<sub>1</sub>", false, 3, 0, uTemp);

		fv[RE] = new FisVal("Reynolds number in front of orifice", "<html>Re<sub>D</sub>", false, 4,
				0);
		fv[YC] = new FisVal("expansion factor", "<html>Y", false, 4, 0);

		String[] kappa = {"1.3", "1.4"};
		// The option order "1.3", "1.4" must match updateKappaSelection, which selects index 0 for
		// 1.3 and index 1 for 1.4. calculate reads the chosen value through getSelectedValue.
		fv[KA] = new FisVal("isentropic coefficient", "<html>\u03ba", kappa, 5);
		// Created to be handed to the fluid table by getFluidProperties, so the table's kappa has
		// a place to go without overriding the calculator's own choice.
		fluidKappa = new FisVal("user selected isentropic coefficient", "<html>\u03ba",  true, 2, 0);

		sTemp[0] = "xs";
		sTemp[1] = "s";
		uTemp = AllUnits.getDiameter(sTemp, 2);
		fv[KR] = new FisVal("pipe roughness", "<html>kr", true, 1, 1, uTemp);

		sTemp[0] = "xs";
		sTemp[1] = "s";
		sTemp[2] = "m";
		uTemp = AllUnits.getDiameter(sTemp, 3);

		fv[LC] = new FisVal("pipe length", "<html>L", true, 1, 0, uTemp);
		fv[LC].setDistance_type(1);
		fv[FC] = new FisVal("friction coefficient", "<html>f", false, 4, 0);
		fv[KC] = new FisVal("K factor - minor losses coefficient", "<html>K ", true, 2, 0);

		// The results table is built over the same fv array, so it sees every value that calculate
		// writes.
		fisValTable = new PFC_ResultsTable(fv);


		paneCheckType.setLayout(new GridLayout(2, 1));
		paneCheckType.setBorder(BorderFactory.createTitledBorder("Calculate for"));
		paneCheckType.add(chkFlow);
		paneCheckType.add(chkDiameter);

		JPanel paneLength = new JPanel();
		paneLength.setLayout(new FlowLayout(FlowLayout.LEFT));
		paneLength.add(chkLength);
		chlKappa.addItem("<html>Two atomic gases &#954 = 1.4 </html>");
		chlKappa.addItem("<html>Three atomic gases &#954 = 1.3 </html>");
		// A kappa selection reaches actionPerformed, which calls calculate directly, without
		// testInput or a report update.
		chlKappa.addActionListener(this);

		paneKappa.add(chlKappa);

		// Creates the panels, groups and placeholder buttons for the four rows. The labelled
		// buttons created below replace rb[m][0] and rb[m][1], and action listeners are attached
		// only after that replacement.
		for (int m = 0; m < 4; m++) {
			fvc[m] = new JPanel();
			rbg[m] = new ButtonGroup();
			rb[m][0] = new JRadioButton();
			rb[m][1] = new JRadioButton();
			rb[m][0].addChangeListener(this);
			rb[m][1].addChangeListener(this);

		}

		fvc[PRESSURE].setLayout(new GridLayout(2, 1));
		rb[PRESSURE][0] = new JRadioButton(fv[P2].getSymbol() + " - " + fv[P2].getName(), true);
		rb[PRESSURE][1] = new JRadioButton(fv[DP].getSymbol() + " - " + fv[DP].getName(), false);
		rbg[PRESSURE].add(rb[PRESSURE][0]);
		rbg[PRESSURE].add(rb[PRESSURE][1]);

		fvc[PRESSURE].setBorder(BorderFactory.createTitledBorder("Select input variable"));
		fvc[PRESSURE].add(rb[PRESSURE][0]);
		fvc[PRESSURE].add(rb[PRESSURE][1]);

		fvc[DENSITY].setLayout(new GridLayout(2, 1));
		rb[DENSITY][0] = new JRadioButton(fv[T1].getSymbol() + " - " + fv[T1].getName(), true);
		rb[DENSITY][1] = new JRadioButton(fv[RO].getSymbol() + " - " + fv[RO].getName(), false);
		rbg[DENSITY].add(rb[DENSITY][0]);
		rbg[DENSITY].add(rb[DENSITY][1]);

		fvc[DENSITY].setBorder(BorderFactory.createTitledBorder("Select input variable"));
		fvc[DENSITY].add(rb[DENSITY][0]);
		fvc[DENSITY].add(rb[DENSITY][1]);

		fvc[VISCOSITY].setLayout(new GridLayout(2, 1));
		rb[VISCOSITY][0] = new JRadioButton(fv[NI].getSymbol() + " - " + fv[NI].getName(), true);
		rb[VISCOSITY][1] = new JRadioButton(fv[MI].getSymbol() + " - " + fv[MI].getName(), false);
		rbg[VISCOSITY].add(rb[VISCOSITY][0]);
		rbg[VISCOSITY].add(rb[VISCOSITY][1]);

		fvc[VISCOSITY].setBorder(BorderFactory.createTitledBorder("Select input variable"));
		fvc[VISCOSITY].add(rb[VISCOSITY][0]);
		fvc[VISCOSITY].add(rb[VISCOSITY][1]);

		fvc[FLOW].setLayout(new GridLayout(2, 1));
		rb[FLOW][0] = new JRadioButton(fv[QC].getSymbol() + " - " + fv[QC].getName(), true);
		rb[FLOW][1] = new JRadioButton(fv[GC].getSymbol() + " - " + fv[GC].getName(), false);
		rbg[FLOW].add(rb[FLOW][0]);
		rbg[FLOW].add(rb[FLOW][1]);

		fvc[FLOW].setBorder(BorderFactory.createTitledBorder("Select input variable"));
		fvc[FLOW].add(rb[FLOW][0]);
		fvc[FLOW].add(rb[FLOW][1]);

		// Flow-rate inputs start disabled because the default mode computes flow from the
		// diameter. setForDiameter enables them and setForFlowRate disables them again.
		rb[FLOW][0].setEnabled(false);
		rb[FLOW][1].setEnabled(false);

		// Attached here, after every labelled button exists, so actionPerformed can compare the
		// event source with the buttons that are actually shown.
		for (int m = 0; m < 4; m++) {
			rb[m][0].addActionListener(this);
			rb[m][1].addActionListener(this);
		}

		JPanel paneInputVal = new JPanel();// variable to calculate

		paneInputVal.setLayout(new BoxLayout(paneInputVal, BoxLayout.Y_AXIS));
		paneInputVal.add(paneCheckType);
		paneInputVal.add(fvc[PRESSURE]);

		paneInputVal.add(fvc[FLOW]);
		paneInputVal.add(fvc[DENSITY]);
		paneInputVal.add(fvc[VISCOSITY]);

		paneInputVal.add(pressureSelector);

		JPanel paneInput = new JPanel();

		paneInput.setLayout(new BorderLayout());
		paneInput.add(BorderLayout.NORTH, paneInputVal);

		paneInput.setPreferredSize(new Dimension(360, 400));
		

		JPanel paneDiameters = new JPanel();// pressures
		JPanel paneFlowrates = new JPanel();// flows
		JPanel paneFluidProperties = new JPanel();// viscosity and density

		JPanel paneAction = new JPanel();// diameter, length and resistances
		JPanel paneCalculator = new JPanel();
		JPanel paneChoked = new JPanel(new FlowLayout(FlowLayout.LEFT));
		paneChoked.add(lblChoked);

		// Seven rows hold six components, leaving a spare row. The group's title comes from
		// titledBorder, so changes of pressure level show here.
		paneDiameters.setLayout(new GridLayout(7, 1));
		paneDiameters.setBorder(BorderFactory.createTitledBorder(titledBorder));
		paneDiameters.add(fv[P1].getInputer());
		paneDiameters.add(fv[P2].getInputer());
		paneDiameters.add(fv[DP].getInputer());
		paneDiameters.add(fv[DPC].getInputer());
		paneDiameters.add(fv[DPCR].getInputer());
		paneDiameters.add(paneChoked);

		paneFlowrates.setLayout(new GridLayout(7, 1));
		paneFlowrates.setBorder(BorderFactory.createTitledBorder("Flow rates, velocity and expansion factor"));
		paneFlowrates.add(fv[QC].getInputer());
		paneFlowrates.add(fv[GC].getInputer());
		paneFlowrates.add(fv[VC].getInputer());
		paneFlowrates.add(fv[YC].getInputer());

		paneFluidProperties.setLayout(new GridLayout(7, 1));
		paneFluidProperties.setBorder(BorderFactory.createTitledBorder("Fluid properties"));

		paneFluidProperties.add(fv[NI].getInputer());
		paneFluidProperties.add(fv[MI].getInputer());
		paneFluidProperties.add(fv[T1].getInputer());
		paneFluidProperties.add(fv[RO].getInputer());
		paneFluidProperties.add(fv[RC].getInputer());
		paneFluidProperties.add(fv[KA].getInputer());
		paneFluidProperties.add(lblKappaInfo);

		paneAction.setLayout(new GridLayout(7, 1));
		paneAction.setBorder(BorderFactory.createTitledBorder("Diameter, length and resistances"));
		paneAction.add(fv[DC].getInputer());
		paneAction.add(fv[LC].getInputer());
		paneAction.add(paneLength);
		paneAction.add(fv[KC].getInputer());
		paneAction.add(fv[FC].getInputer());
		paneAction.add(fv[RE].getInputer());
		paneAction.add(fv[KR].getInputer());
	

		JPanel paneReport = new JPanel();
		scrollPane = new JScrollPane(rep, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		paneReport.setLayout(new BorderLayout());
		paneReport.add(scrollPane, BorderLayout.CENTER);
		installCopyPopup(rep);
		paneReport.add(ReportHistorySupport.install(rep), BorderLayout.NORTH);

		JPanel paneHelp = new JPanel();

		helpText.setEditable(false);
		helpText.setBackground(new Color(175, 209, 255));

		scrollPaneHelp = new JScrollPane(helpText, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

		paneHelp.setLayout(new BorderLayout());
		paneHelp.add(BorderLayout.CENTER, scrollPaneHelp);

		JPanel calcAndInputPanel= new JPanel(new BorderLayout());
		JScrollPane scrollPaneCalculator = new JScrollPane(paneCalculator, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		JScrollPane scrollPaneInput = new JScrollPane(paneInput, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		scrollPaneCalculator.setBorder(null);
		scrollPaneInput.setBorder(null);
		scrollPaneCalculator.getVerticalScrollBar().setUnitIncrement(16);
		scrollPaneCalculator.getHorizontalScrollBar().setUnitIncrement(16);
		scrollPaneInput.getVerticalScrollBar().setUnitIncrement(16);
		scrollPaneInput.getHorizontalScrollBar().setUnitIncrement(16);
		calcAndInputPanel.add(scrollPaneCalculator, BorderLayout.CENTER);
		calcAndInputPanel.add(scrollPaneInput, BorderLayout.EAST);
		// Cap the workspace size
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
		// Tab order must match the CALCULATOR..HELP constants in stateChanged, which switches on
		// the selected index.
		tabbedPaneCenter.addTab("Calculator", iconCreator.createFlatImageIcon("calculator.svg"), workspaceWrapper);
		tabbedPaneCenter.addTab("Fluid", iconCreator.createFlatImageIcon("fluid.svg"), paneFluid);
		tabbedPaneCenter.addTab("Pipe", iconCreator.createFlatImageIcon("pipe.svg"), getPipeTable());
		tabbedPaneCenter.addTab("Pipe surface", iconCreator.createFlatImageIcon("roughness.svg"), getPipeRoughnessTable());
		tabbedPaneCenter.addTab("Report", iconCreator.createFlatImageIcon("report.svg"), paneReport);
		tabbedPaneCenter.addTab("Help", iconCreator.createFlatImageIcon("help.svg"), paneHelp);
		tabbedPaneCenter.setPreferredSize(new Dimension(600, 400));
		// Every tab switch runs stateChanged, which attaches or detaches the table listeners and
		// refreshes the report or help text.
		tabbedPaneCenter.addChangeListener(this);

		
		paneCalculator.setLayout(new GridLayout(2, 2));
		paneCalculator.add(paneDiameters);
		paneCalculator.add(paneFlowrates);
		paneCalculator.add(paneFluidProperties);
		paneCalculator.add(paneAction);

		JPanel paneTitle = new JPanel();

		JLabel lblTitle = new JLabel("Compressible gas outflow calculator");
		lblTitle.setFont(customFont);
		paneTitle.add(lblTitle);

		FlowLayout fl = new FlowLayout();

		fl.setAlignment(FlowLayout.LEFT);
		paneTitle.setLayout(fl);

		setLayout(new BorderLayout());
		add(BorderLayout.NORTH, paneTitle);
		add(BorderLayout.CENTER, tabbedPaneCenter);
		repaint();

		// A NumberFormatException from initializeCalculator is passed, with node, to
		// handlePreferencesRecovery.
		try {
			initializeCalculator();
		
		} catch (NumberFormatException ex) {
			handlePreferencesRecovery(ex, node);
		}

		try {

			// Reads the help resource once, line by line, appending a newline to each line. An
			// IOException is only printed, and helpContent keeps whatever was read before the
			// error.
			URL fileURL = GasOfftake.class.getResource("GasOfftakeHelp.htm");

			String sTemp1;
			try (BufferedReader br = new BufferedReader(new InputStreamReader(fileURL.openStream()))) {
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

	/**
	 * Switches every entry in fv to the default unit of the chosen system. fluidKappa is not in fv
	 * and is left unchanged.
	 */
	@Override
	public void convertUnits(String sSystem) {
		for (FisVal i : fv) {
			i.setDefaultUnit(sSystem);
		}
	}

	@Override
	public PFC_ResultsTable getTable() {
		return fisValTable;
	}
	
	/**
	 * Calculation, report and saved preferences happen only when every input passes testInput.
	 * markCalculation still runs for tracked requests even when validation fails.
	 */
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

	/**
	 * Each pair handler sets exactly one of its two input flags, which keeps the invariant that
	 * one member is entered and the other derived. Viscosity buttons change nothing while pipe
	 * length is off, because viscosity is then unused. A kappa combo change recalculates
	 * immediately.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		Object obj = e.getSource();
		if (obj == rb[PRESSURE][0]) {
			fv[P2].setIsToInput(true);
			fv[DP].setIsToInput(false);
		} else if (obj == rb[PRESSURE][1]) {
			fv[P2].setIsToInput(false);
			fv[DP].setIsToInput(true);
		} else if (obj == rb[DENSITY][0]) {
			fv[T1].setIsToInput(true);
			fv[RO].setIsToInput(false);
		} else if (obj == rb[DENSITY][1]) {
			fv[T1].setIsToInput(false);
			fv[RO].setIsToInput(true);
		} else if (obj == rb[VISCOSITY][0]) {
			if (bLength) {
				fv[NI].setIsToInput(true);
				fv[MI].setIsToInput(false);
			}
		} else if (obj == rb[VISCOSITY][1]) {
			if (bLength) {
				fv[NI].setIsToInput(false);
				fv[MI].setIsToInput(true);
			}
		} else if (obj == rb[FLOW][0]) {
			fv[QC].setIsToInput(true);
			fv[GC].setIsToInput(false);
		} else if (obj == rb[FLOW][1]) {
			fv[QC].setIsToInput(false);
			fv[GC].setIsToInput(true);
		} else if (obj == chkDiameter) {
			setForDiameter();
		} else if (obj == chkFlow) {
			setForFlowRate();
		} else if (obj == chkLength) {
			setLengthSelection();
		} else if (obj == chlKappa) {
			calculate();
		}
	}
	
	/**
	 * With length off, length, roughness, friction, Re and both viscosities show "n/a". getReport
	 * and getEmailReport therefore skip them, and calculate takes the no-friction branch. With
	 * length on, the viscosity input follows whichever viscosity radio is selected.
	 */
	private void setLengthSelection() {
		bLength = chkLength.isSelected();
		rb[VISCOSITY][0].setEnabled(bLength);
		rb[VISCOSITY][1].setEnabled(bLength);
		fv[LC].setIsToInput(bLength);
		fv[KR].setIsToInput(bLength);

		if (bLength) {
			fv[NI].setIsToInput(rb[VISCOSITY][0].isSelected());
			fv[MI].setIsToInput(rb[VISCOSITY][1].isSelected());
		} else {
			fv[LC].setValue("n/a");
			fv[FC].setValue("n/a");
			fv[RE].setValue("n/a");
			fv[NI].setValue("n/a");
			fv[MI].setValue("n/a");
			fv[KR].setValue("n/a");
			fv[NI].setIsToInput(false);
			fv[MI].setIsToInput(false);
			fv[KR].setIsToInput(false);
		}
	}

	/**
	 * Makes the diameter an output and turns on one flow input, chosen by the current flow radio.
	 * setCalculationInput relies on the radios being set before this runs.
	 */
	private void setForDiameter() {
		bForFlow = false;
		fv[DC].setIsToInput(false);
		rb[FLOW][0].setEnabled(true);
		rb[FLOW][1].setEnabled(true);
		fv[QC].setIsToInput(rb[FLOW][0].isSelected());
		fv[GC].setIsToInput(rb[FLOW][1].isSelected());
		fvc[FLOW].setEnabled(true);
		chkDiameter.setSelected(true);
	}

	/**
	 * Makes the diameter the input and both flows outputs. It also selects the Flow rate button,
	 * so calls from a pipe-table pick keep the mode buttons consistent.
	 */
	private void setForFlowRate() {
		bForFlow = true;
		fv[DC].setIsToInput(true);
		fv[QC].setIsToInput(false);
		fv[GC].setIsToInput(false);
		rb[FLOW][0].setEnabled(false);
		rb[FLOW][1].setEnabled(false);
		chkFlow.setSelected(true);
	}

	/**
	 * Assumes testInput has passed, so p1 exceeds p2 or the drop and K is at least 1. It first
	 * completes the pressure pair and the density/temperature pair. It then either iterates with
	 * pipe friction or uses K alone. Every derived and recomputed value is written back at the
	 * end.
	 */
	private void calculate() {
		float d = fv[DC].getSIValue(); // in [m]
		float p1 = fv[P1].getSIValue();
		float K = fv[KC].getValue();
		float R = fv[RC].getSIValue();

		float w = fv[GC].getSIValue();
		float KL = K;
		float Y = 1;
		float Re = 0;
		float Q = 0;
		float v = 0;


		// Starting guess for the friction factor. Each convergence test divides by the previous f,
		// so f must be nonzero. For example, if the first call returns 0.025, the change is
		// |0.02-0.025|/0.02 = 0.25, above 0.01, so the loop runs again.
		float f = 0.02f;// f - friction factor
		float kappa = fv[KA].getInputer().getSelectedValue();
		

		float dp;
		// Whichever of p2 or the drop is the input produces the other from p1, so calculation can
		// proceed with both known.
		if (fv[P2].isToInput()) {// fX[dp,p2]
			float p2 = fv[P2].getSIValue();
			dp = PressureDrop.pressureDifference(p1, p2);		
			fv[DP].setValueFromSI(String.valueOf(dp));
		} else {
			dp = fv[DP].getSIValue();
			float p2 = Pressure.pressureAfterDrop(p1, dp);
			fv[P2].setValueFromSI(String.valueOf(p2));
		}

		float ro;
		// The ideal-gas relation with p1 and the gas constant R turns density into temperature or
		// temperature into density, depending on which was entered.
		if (fv[RO].isToInput())
		{
			ro = fv[RO].getSIValue();
			float t1 = IdealGas.T(p1, ro, R);
			fv[T1].setValueFromSI(String.valueOf(t1));
		} else {
			float t1 = fv[T1].getSIValue();
			ro = IdealGas.ro(p1, R, t1);		
			fv[RO].setValueFromSI(String.valueOf(ro));
		}

		// pipe resistances- movement resistances - calculatin OutFlowRate versus
		// Diameter taking account calculation Moody friction coefficient - iteration method
		if (bLength) {

			// Viscosity is needed only here, for the Reynolds number. The pair member that was not
			// entered is derived from the entered one and the density.
			float l = fv[LC].getSIValue();
			float mi;
			if (fv[MI].isToInput()) {
				mi = fv[MI].getSIValue();
				float ni = KinVisc.kinematicViscosity(mi, ro);
		
				fv[NI].setValueFromSI(String.valueOf(ni));
			} else {
				float ni = fv[NI].getSIValue();
				mi = DynVisc.dynamicViscosity(ni, ro);			
				fv[MI].setValueFromSI(String.valueOf(mi));
			}


			float kr = fv[KR].getSIValue();
			// Provisional diameter used for the pipe friction K on the first pass, before any
			// diameter has been computed.
			float dTemp = 0.005f;// small value of diameter for initial calculation

			if (!bForFlow) {
				// Starting above the 0.01 tolerance keeps the loop from exiting on its first pass,
				// before a real diameter change has been measured.
				float deltaTemp = 0.1f;// initial value of error due to diameter to flow rate calculation
				if (!fv[QC].isToInput()) {// fX[gc]- mass flow
					w = fv[GC].getSIValue();
					Q = Flow.volumeFlowFromMassFlow(w, ro);
					fv[QC].setValueFromSI(String.valueOf(Q));				
				} else {
					Q = fv[QC].getSIValue();
					w = MassFlow.massFromVolume(Q, ro);				
					fv[GC].setValueFromSI(String.valueOf(w));
				}

				double delta;
				// Each pass adds pipe friction to K, clamps the total to the range 1.2 to 99.9,
				// gets Y and the effective drop, and solves for the diameter, velocity, Re and a
				// new friction factor. Inside a do-while, continue jumps to the condition, so
				// dTemp is updated only once friction has settled. The loop ends when both
				// relative changes are at most 0.01.
				do {
					KL = KFactor.addPipeFrictionK(K, f, l, dTemp);
					// Out-of-range K values are clamped here without a dialog, unlike the
					// fixed-diameter branch below.
					if (KL > 100) {
						KL = 99.90f;
					}
					if (KL < 1.2f) {
						KL = 1.20f;
					}
					
					crane = YFactor.calculate(kappa, dp, p1, KL);
					Y = crane.getY();				
					d = Diameter.orificeDiameterFromFlow(Y, w, crane.getEffectiveDp(),  KL,  ro);
					v = Velocity.velocityFromMassFlux(w, d, ro);
				
					Re = ReNumber.reynoldsFromMassFlow(w, d, mi);
					float f1 = FrictionCoefficient.frictionFactor(d, Re, kr);

					// Relative change of the friction factor between passes, compared against the
					// 1% tolerance.
					delta = Math.abs((f - f1) / f);
					f = f1;
					if ((delta > 0.01)) {
						continue;
					}
					// Relative diameter change. For example, a new d of 0.021 against dTemp 0.020
					// gives 0.001/0.021, about 0.048, which is above 0.01, so another pass
					// follows.
					deltaTemp = Math.abs((d - dTemp) / d);
					dTemp = d; // for next iteration check
				} while ((delta > 0.01) || deltaTemp > 0.01);

			} else {
				// dimeter is given
				double delta;// change of friction factor due to calculated Re  - one iteration

				// With the diameter fixed, only the friction factor is iterated. A warning dialog
				// appears on every pass that clamps K.
				do {
					
					KL = KFactor.addPipeFrictionK(K, f, l, d);
					if (KL > 100) {
						JOptionPane.showMessageDialog(getParent(), "<html>Pipe resistance in terms of length to diameter ratio is too high. Results might be inaccurate.<br>K="
								+ Float.toString(KL) + "</html>", "Pipe resistance too high", JOptionPane.WARNING_MESSAGE, IconService.info);
						KL = 99.90f;
					}
					if (KL < 1.2f) {
						JOptionPane.showMessageDialog(getParent(), "<html>Pipe resistance can not be less than K=1.2. Results might be inaccurate.<br>K="
								+ Float.toString(KL) + "</html>", "Pipe resistance too low", JOptionPane.WARNING_MESSAGE, IconService.info);
						KL = 1.20f;
					}

					crane = YFactor.calculate(kappa, dp, p1, KL);
					Y = crane.getY();
					// Mass flow comes from the orifice relation, using the effective pressure drop
					// reported by the Y-factor result rather than dp itself.
					w = MassFlow.orificeMassFlow(Y, d, crane.getEffectiveDp(),  KL,  ro);				
					Q = Flow.volumeFlowFromMassFlow(w, ro);
					v = Velocity.velocityFromMassFlux(w, d, ro);
					Re = ReNumber.reynoldsFromMassFlow(w, d, mi);
					
					float f1 = FrictionCoefficient.frictionFactor(d, Re, kr);
					delta = Math.abs((f - f1) / f);
					f = f1;
				} while (delta > 0.01);
			}

			// Re and f are written only in length mode. Otherwise setLengthSelection has already
			// set them to "n/a".
			fv[RE].setValue(String.valueOf(Re));
			fv[FC].setValue(String.valueOf(f));

		} else {
			// Calculate Y-factor
			
			crane = YFactor.calculate(kappa, dp, p1,K);
			// Without pipe length, the entered K is used unclamped. testInput has already made
			// sure it is at least 1.
			Y = crane.getY();

			if (bForFlow) {
				w = MassFlow.orificeMassFlow(Y, d, crane.getEffectiveDp(),  K,  ro);				
				Q = Flow.volumeFlowFromMassFlow(w, ro);
			} else {
				if (!fv[QC].isToInput()) {
					w = fv[GC].getSIValue();
					Q = Flow.volumeFlowFromMassFlow(w, ro);
				} else {
					Q = fv[QC].getSIValue();
					w = MassFlow.massFromVolume(Q, ro);
				}		
				d = Diameter.orificeDiameterFromFlow(Y, w, crane.getEffectiveDp(),  K,  ro);
		
			}
			v = Velocity.velocityFromMassFlux(w, d, ro);
		}

		// The label reports whether the latest Y-factor result marked the flow as choked.
		if (crane != null) {
			if (crane.isChoked()) {
				lblChoked.setText("CHOKED FLOW");
			} else {
				lblChoked.setText("SUBCRITICAL FLOW");
			}
		}

		// Writes the critical drop, ratio, Y, both flows, velocity and diameter in both modes.
		// Entered values are therefore rewritten from their SI form as well.
		fv[DPC].setValueFromSI(String.valueOf(crane.getCriticalDp()));
		fv[DPCR].setValue(String.valueOf(crane.getCriticalDpRatio()));
		fv[YC].setValue(String.valueOf(Y));
		fv[GC].setValueFromSI(String.valueOf(w));
		fv[QC].setValueFromSI(String.valueOf(Q));
		fv[VC].setValueFromSI(String.valueOf(v));
		fv[DC].setValueFromSI(String.valueOf(d));

	}

	/**
	 * Stores every fv value together with the two mode flags and P1's pressure level.
	 * loadPreferences reads them back under the same keys.
	 */
	private void savePreferences() {
		preferences.savePreferences(TOTALNUMBEROFVALUES, fv, node);
		preferences.saveCalculationValue("bForFlow", bForFlow, node);
		preferences.saveCalculationValue("bLength", bLength, node);
		preferences.saveCalculationValue("pressureLevel", fv[P1].getPressureLevel(), node);
	}

	/**
	 * Defaults are set first, so keys that are missing from storage fall back to them. The
	 * pressure level is applied to P1 and P2 before the stored values are loaded.
	 * setCalculationInput then brings the buttons and input flags into line with the loaded state.
	 */
	@Override
	protected void loadPreferences() {
		defaultValues();
		int pressureLevel = preferences.loadCalculationValue("pressureLevel", fv[P1].getPressureLevel(), node);
		fv[P1].setPressureLevel(pressureLevel);
		fv[P2].setPressureLevel(pressureLevel);
		updateTitledBorder(pressureLevel);
		preferences.loadPreferences(TOTALNUMBEROFVALUES, fv, node);	
		bForFlow = preferences.loadCalculationValue("bForFlow", bForFlow, node);
		bLength = preferences.loadCalculationValue("bLength", bLength, node);
		setCalculationInput();
	}

	/**
	 * Keys are "bForFlow", "bLength" and "pressure_level". setCalculationValues expects the same
	 * three keys.
	 */
	@Override
	public HashMap<String, String> getCalculationValues() {
		if (calculationValues != null) {
			calculationValues.clear();
		}
		calculationValues.put("bForFlow", String.valueOf(bForFlow));
		calculationValues.put("bLength", String.valueOf(bLength));
		calculationValues.put("pressure_level", String.valueOf(fv[P1].getPressureLevel()));
		return calculationValues;
	}

	/**
	 * A missing flag key yields false, because Boolean.valueOf(null) is false. A missing
	 * "pressure_level" makes Integer.valueOf throw NumberFormatException.
	 */
	@Override
	public void setCalculationValues(HashMap<String, String> calculationValues) {
		bForFlow = Boolean.valueOf(calculationValues.get("bForFlow"));
		bLength = Boolean.valueOf(calculationValues.get("bLength"));
		fv[P1].setPressureLevel(Integer.valueOf(calculationValues.get("pressure_level")));
		fv[P2].setPressureLevel(Integer.valueOf(calculationValues.get("pressure_level")));
		setCalculationInput();
	}

	/**
	 * The radios are set from the input flags before the mode methods run, because setForDiameter
	 * reads the flow radios. chkLength is set before setLengthSelection, which reads it.
	 */
	private void setCalculationInput() {
		rb[FLOW][0].setSelected(fv[QC].isToInput());
		rb[FLOW][1].setSelected(fv[GC].isToInput());
		rb[PRESSURE][0].setSelected(fv[P2].isToInput());
		rb[PRESSURE][1].setSelected(fv[DP].isToInput());
		rb[DENSITY][0].setSelected(fv[T1].isToInput());
		rb[DENSITY][1].setSelected(fv[RO].isToInput());
		rb[VISCOSITY][0].setSelected(fv[NI].isToInput());
		rb[VISCOSITY][1].setSelected(fv[MI].isToInput());
		if (bForFlow) {
			setForFlowRate();
		} else {
			setForDiameter();
		}
		chkLength.setSelected(bLength);
		setLengthSelection();	
		pressureSelector.setLevel(fv[P1].getPressureLevel());
	}

	/**
	 * Default state is flow from diameter with pipe length off and absolute pressure level.
	 * Indices not assigned here stay null in both arrays and are left for setDefaultValues to
	 * handle.
	 */
	private void defaultValues() {
		Float[] fvDefault = new Float[TOTALNUMBEROFVALUES];
		Integer[] unitsDefault = new Integer[TOTALNUMBEROFVALUES];

		fvDefault[P1] = 150000f;
		fvDefault[P2] = 101325f;
		fvDefault[DP] = 40000f;
		fvDefault[DC] = 20f;
		fvDefault[QC] = 10f;
		fvDefault[GC] = 10f;
		fvDefault[VC] = 10f;
		fvDefault[T1] = 288f;
		fvDefault[RC] = 287f;// gas constant
		fvDefault[RO] = 1.29f;// density
		fvDefault[KC] = 1.5f;
		fvDefault[RO] = (float) 1.293;
		fvDefault[NI] = (float) 13.38;
		fvDefault[MI] = (float) 13.38;
		fvDefault[LC] = 2f;
		fvDefault[KR] = 0.1f;

		fvDefault[KA] = 1.4f;


		unitsDefault[P1] = 7;
		unitsDefault[P2] = 7;
		unitsDefault[DP] = 7;
		unitsDefault[DC] = 1;
		unitsDefault[QC] = 2;
		unitsDefault[GC] = 2;
		unitsDefault[VC] = 0;
		unitsDefault[T1] = 0;
		unitsDefault[RO] = 0;
		unitsDefault[RC] = 0;
		unitsDefault[LC] = 0;
		unitsDefault[NI] = 1;
		unitsDefault[MI] = 0;
		unitsDefault[KR] = 1;
	

		// Level 0 is shown as "Absolute" by updateTitledBorder.
		fv[P1].setPressureLevel(0);
		fv[P2].setPressureLevel(0);
		bForFlow = true;
		bLength = false;

		preferences.setDefaultValues(TOTALNUMBEROFVALUES, fv, fvDefault, unitsDefault);
	}

	/**
	 * Deliberately empty. Default values are supplied through defaultValues in loadPreferences
	 * instead.
	 */
	@Override
	protected void startValues() {
	}

	/**
	 * Runs four checks, each only if the previous one passed: numeric parsing, positivity, p1
	 * against the downstream pressure or drop, and K of at least 1. A failing field is painted red
	 * and, except in the positivity check, a dialog is shown.
	 */
	private boolean testInput() {
		boolean b = true;
		int i = 0;

		// Stops at the first entered value that does not parse. Outputs have any red highlight
		// cleared.
		for (i = 0; i < TOTALNUMBEROFVALUES; i++) {
			if (fv[i].isToInput()) {
				b = fv[i].test(fv[i].getStringValue());
				if (!b) {

					fv[i].getInputer().setOpaque(true);
					fv[i].getInputer().setBackground(Color.red);
					fv[i].getInputer().repaint();
					JOptionPane.showMessageDialog(getParent(), "<html>Value for " + fv[i].getSymbol() + " is not a valid number</html>",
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

		// test for input less than zero

		if (b) {
			// Pressures are skipped here and checked against each other below. Every other input
			// must be above zero, and this check marks the field red without showing a dialog.
			for (i = 0; i < TOTALNUMBEROFVALUES; i++) {
				if (fv[i].isToInput()) {
					if ((i == P1) || (i == P2) || (i == DP)) {
						fv[i].getInputer().setOpaque(false);
					} else {
						// Temperature is compared in SI units. For example, -10 in a Celsius-style
						// unit passes because its SI value is positive, while the other fields are
						// compared as displayed.
						if ((i == T1 ? fv[i].getSIValue() : fv[i].getValue()) <= 0.0) {

							fv[i].getInputer().setOpaque(true);
							fv[i].getInputer().setBackground(Color.red);
							fv[i].getInputer().repaint();
							b = false;
							break;
						} else {
							fv[i].getInputer().setOpaque(false);
							fv[i].getInputer().repaint();
						}
					}
				} else {
					fv[i].getInputer().setOpaque(false);
				}
				fv[i].getInputer().repaint();
			}
		}
		// The downstream pressure or the drop must be strictly below p1. For example, p1 = 150000
		// with p2 = 101325 passes, and p2 = 150000 fails.
		if (b) {
			float p1 = fv[P1].getSIValue();
			if (fv[P2].isToInput()) {
				float p2 = fv[P2].getSIValue();
				if (p1 <= p2) {
					fv[P1].getInputer().setOpaque(true);
					fv[P2].getInputer().setOpaque(true);
					fv[P1].getInputer().setBackground(Color.red);
					fv[P2].getInputer().setBackground(Color.red);
					fv[P1].getInputer().repaint();
					fv[P2].getInputer().repaint();
					showErrorWin(fv[P1], fv[P2],
							"<html>Gas outflow: Value of " + fv[P1].getSymbol() + " must be greater then " + fv[P2].getSymbol() + "</html>");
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
							"<html>Gas outflow: Value of " + fv[P1].getSymbol() + " must be greater then " + fv[DP].getSymbol() + "</html>");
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
			// A K below 1 is reset to 1.0 and the run is rejected, so the next attempt passes this
			// check with K = 1.0.
			if (fv[KC].getValue() < 1) {
				// test of K factor
				fv[KC].setValue("1.0");
				fv[KC].getInputer().setOpaque(true);
				fv[KC].getInputer().setBackground(Color.red);
				fv[KC].getInputer().repaint();
				JOptionPane.showMessageDialog(getParent(), "<html>Gas outflow: Resistance factor can not be less than K=1.0.</hhtml>", "Resistance coefficient too low", JOptionPane.WARNING_MESSAGE, IconService.info);
				b = false;
			} else {
				fv[KC].getInputer().setOpaque(false);
				fv[KC].getInputer().repaint();
			}
		}

		return b;
	}

	/**
	 * Message for a value that must be greater than zero.
	 */
	public void showErrorWin(FisVal fv) {

		JOptionPane.showMessageDialog(getParent(), "<html>Gas outflow: Value for " + fv.getSymbol() + " must be greater then 0</html>",
				"Value less than zero", JOptionPane.WARNING_MESSAGE, IconService.info);
	}

	/**
	 * Shows the given message text as an input-error dialog.
	 */
	public void showErrorWin(FisVal fv1, FisVal fv2, String s) {

		JOptionPane.showMessageDialog(getParent(), s, "Input error!", JOptionPane.WARNING_MESSAGE, IconService.info);
	}

	/**
	 * Rebuilds the HTML report from the current values without recalculating. It adds the flow
	 * regime only once a Y-factor result exists. The returned text replaces only <br> with
	 * newlines and keeps any other tags.
	 */
	@Override
	public String getReport() {
		// sending string representation of results to JEditorPane rep.
		int count = 0;
		// Skip values that are not applicable
		for (int i = 0; i < TOTALNUMBEROFVALUES; i++) {

			if (!fv[i].getStringValue().equals("n/a")) {
				fvForReport[count] = fv[i];
				count++;
			}
		}
		String header = "Compressible gas outflow calculator<br>CALCULATION REPORT";
		String footer = "Thank you for using this software <br> www.engineering-tools.example";
		String flowStatus = "";
		if (crane != null) {
			if (crane.isChoked()) {
				flowStatus = "<br><br><b>FLOW REGIME</b><br>CHOKED FLOW";
			} else {
				flowStatus = "<br><br><b>FLOW REGIME</b><br>SUBCRITICAL FLOW";
			}
		}
		String s = Report.createCombinedReport(fvForReport, count, header, flowStatus, footer);

		rep.setContentType("text/html; charset=UTF-8");
		rep.setText(s);
		rep.setCaretPosition(0);
		// The displayed pane receives the HTML, while callers receive the line-broken form.
		return s.replace("<br>", "\n");
	}
	
	/**
	 * Applies the same "n/a" filter as getReport, but omits the flow regime and leaves the report
	 * pane untouched.
	 */
	@Override
	public String getEmailReport() {
		int count = 0;
		// Skip values that are not applicable
		for (int i = 0; i < TOTALNUMBEROFVALUES; i++) {

			if (!fv[i].getStringValue().equals("n/a")) {
				fvForReport[count] = fv[i];
				count++;
			}
		}
		String header = "Gas outflow calculator";
		String s = Report.emailReport(header, fvForReport, count);
		return s;
	}

	/**
	 * Fixed 5-pixel margin on every side of the panel.
	 */
	@Override
	public Insets getInsets() {
		return new Insets(5, 5, 5, 5);
	}

	/**
	 * Decides what to do from the selected tab index rather than from the event source.
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		final int CALCULATOR = 0, FLUID = 1, PIPE = 2, ROUGHNESS = 3, REPORT = 4, HELP = 5;
		int selectedPane = tabbedPaneCenter.getSelectedIndex();
		
		switch (selectedPane) {
		// Leaving a table tab detaches its listener, so table selections only affect the
		// calculator while that tab is open. Returning here syncs κ, and when μ is the input or a
		// gas was picked also ν, with what the fluid table set.
		case CALCULATOR: 
			// Viscosity is recomputed when the dynamic value is the input, or when a gas was just
			// picked and may have changed the dynamic viscosity.
			if (fv[MI].isToInput() || fluidPicked) {
				calculateFluidProperties();
			}
			fluidPicked = false;
			updateKappaSelection();
			fluidTable.removeCalculatorPanelObserver(this);
			pipeTable.removeListener(this);
			surfaceTable.removeListener(this);
			break;
		case FLUID: 
			fluidTable.addCalculatorPanelObserver(this);
			// Hands the table the calculator's own FisVal objects for gas constant, viscosity,
			// kappa and density.
			fluidTable.setFluidProperties(getFluidProperties());
			pipeTable.removeListener(this);
			surfaceTable.removeListener(this);
			break;
		case PIPE: 
			pipeTable.addListener(this);
			fluidTable.removeCalculatorPanelObserver(this);
			surfaceTable.removeListener(this);
			break;
		case ROUGHNESS: 
			pipeTable.removeListener(this);
			surfaceTable.addListener(this);
			break;
		case REPORT: 
			// Regenerates the report from the current values, which may be newer than the last
			// calculation.
			getReport();
			break;
		case HELP: 
			// Reloads the same cached help text each time the tab is opened.
			helpText.setContentType("text/html");
			helpText.setText(helpContent);
			helpText.setCaretPosition(0);
			break;
		default: break;
		}
	}

	@Override
	public String getTheoryPage() {
		return "https://www.engineering-tools.example/valves-fittings.xhtml#discharge-nozzle-orifice";
	}

	@Override
	public String getCalculatorName() {
		return "Gas outflow calculator";
	}

	/**
	 * Copies the fv entries into allFisVals. fluidKappa is not part of it.
	 */
	@Override
	protected void setAllFisVals() {
		allFisVals.clear();
		allFisVals.addAll(Arrays.asList(fv));
	}
	
	@Override
	public ArrayList<FisVal> getAllFisVals(){
		return allFisVals;
	}
	
	/**
	 * Key code associated with this calculator.
	 */
	@Override
	public int getKeyStroke() {
		return KeyEvent.VK_D;
	}
	
	/**
	 * Restricts the fluid table to gases.
	 */
	private JPanel getFluidTable() {
		fluidTable = new PFC_FluidTable();
		
		// Set property for gas calculator
		fluidTable.setbGasOnly(true);
		
		return fluidTable;
	}
	
	/**
	 * The keys are the names the fluid table reads. Values are the live FisVal objects, so
	 * fluidKappa is how the table's kappa reaches updateKappaSelection.
	 */
	private HashMap<String, FisVal> getFluidProperties() {
		// Create HashMap which returns fluid properties from calculator
		HashMap<String, FisVal> props = new HashMap<>();
		props.put("gas_constant", fv[RC]);
		props.put("dynamic_viscosity", fv[MI]);
		props.put("spec_heat_ratio", fluidKappa);
		props.put("density", fv[RO]);
		return props;
	}

	/**
	 * A fluid kappa within 0.001 of 1.3 or 1.4 selects the matching option. Any other value, such
	 * as 1.67, leaves the selection unchanged and shows a warning with a tooltip.
	 */
	private void updateKappaSelection() {
		float actualKappa = fluidKappa.getValue();
		if (Math.abs(actualKappa - 1.3f) < 0.001f) {
			fv[KA].getInputer().setSelected(0);
			lblKappaInfo.setText("");
			lblKappaInfo.setToolTipText(null);
		} else if (Math.abs(actualKappa - 1.4f) < 0.001f) {
			fv[KA].getInputer().setSelected(1);
			lblKappaInfo.setText("");
			lblKappaInfo.setToolTipText(null);
		} else {
			lblKappaInfo.setText("\u26a0 Fluid \u03ba = " + actualKappa);
			lblKappaInfo.setToolTipText("<html>Y-factor data are available for \u03ba = 1.3 and 1.4 only.<br>" +
			"Please select the appropriate value for the calculation.<br>" +
			"The calculated result should be considered approximate.</html>");
		}
	}
	
	/**
	 * Does nothing when pipe length is off, because viscosity is then unused. Otherwise it derives
	 * the kinematic value from the dynamic viscosity and the current density field.
	 */
	private void calculateFluidProperties() {
		if (!bLength) {
			return;
		}
		Float mi, rho, ni; // Dynamic viscosity, density, and kinematic viscosity
		
		mi = fv[MI].getSIValue();
		rho = fv[RO].getSIValue();
		
		// Calculate kinematic viscosity
		ni = KinVisc.kinematicViscosity(mi, rho);
		
		// Update kinematic viscosity value
		fv[NI].setValueFromSI(ni.toString());
	}

	/**
	 * Ignores the argument; any call sets the flag that stateChanged consumes on return to the
	 * Calculator tab.
	 */
	@Override
	public void updateIsGas(boolean isGas) {
		// The call marks a gas picked on the Fluid tab
		fluidPicked = true;
	}
	
	@Override
	public void printResults() {
		PrintController.printResults(rep, getCalculatorName());
	}

	/**
	 * The total K is written as entered, and testInput later raises anything below 1 to 1.0.
	 */
	@Override
	public void K_FactorChanged(double totalK) {
		fv[KC].setValue(String.valueOf(totalK));
	}

	/**
	 * The selected level applies to P1 and P2 only, and the pressures group title is updated to
	 * match.
	 */
	@Override
	public void notifyObserver(int i) {
		fv[P1].setPressureLevel(i);
		fv[P2].setPressureLevel(i);
		updateTitledBorder(i);
	}

	/**
	 * Maps level 0 to "Absolute" and level 1 to "Gauge" before retitling the group.
	 */
	private void updateTitledBorder(int i) {
		switch(i) {
		case 0:
			pressure_level = "Absolute";
			break;
		case 1:
			pressure_level = "Gauge";
			break;
		default: break;	
		}
		setTitledBorder();
	}
	
	private void setTitledBorder() {
		titledBorder.setTitle(pressure_level + " pressures");
		repaint();

	}
	
	/**
	 * The listener is attached at creation, so pipe picks reach the calculator even before the
	 * Pipe tab is first selected.
	 */
	private JPanel getPipeTable() {
		pipeTable=new PFC_PipeTable();
		pipeTable.addListener(this); // To get a response from a table
		return pipeTable;
	}

	/**
	 * A picked pipe sets the diameter from its inner diameter and switches to flow mode, because
	 * the diameter is then an input.
	 */
	@Override
	public void pipeDiameterChanged(Pipe pipe) {
		fv[DC].setValueFromSI(String.valueOf(pipe.getID()), 4);
		setForFlowRate();
	}
	
	private JPanel getPipeRoughnessTable() {
		surfaceTable = new PFC_SurfaceTable();
		return surfaceTable;
	}

	/**
	 * Ignored while pipe length is off, so the roughness field keeps showing "n/a".
	 */
	@Override
	public void setSurfaceRoughness(double roughness) {
		if (bLength) {
			fv[KR].setValueFromSI(String.valueOf(roughness));	
		}
	}
	

}
