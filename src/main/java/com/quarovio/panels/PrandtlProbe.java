/*
 * Builds and drives a Swing calculator for a Prandtl probe, which turns the probe's pressure
 * readings and the fluid's properties into flow velocity, Mach number, sound speed and, if a
 * diameter is given, volumetric and mass flow. Every quantity lives in the shared fv array,
 * indexed by the constants below; radio buttons decide which fields are inputs and which are
 * results. startCalculation runs testInput, calculate, getReport and savePreferences in that
 * order, and calculate only runs on input that passed. The bIsGas and bIsCompressible flags choose
 * among the compressible gas, incompressible gas and liquid paths, and setForGas and setForLiquid
 * keep the fields and buttons matched to those flags. The fluid and pipe tables are attached as
 * observers or detached as the user switches tabs.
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
import com.quarovio.streamCalculations.Flow;
import com.quarovio.streamCalculations.Mach;
import com.quarovio.streamCalculations.MassFlow;
import com.quarovio.streamCalculations.Pressure;
import com.quarovio.streamCalculations.PressureDrop;
import com.quarovio.streamCalculations.SoundVelocity;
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
 * One object serves as listener for its own buttons, the tab pane, the fluid table, the
 * pressure-level selector and the pipe table, so every callback below writes into the same fv
 * array.
 */
public final class PrandtlProbe extends CalculatorPanel implements ActionListener, ChangeListener,
		CalculatorPanelObserver, PressureSelectorObserver, PipeDiameterListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Report pane: getReport fills it and printResults prints it.
	 */
	JEditorPane rep = new JEditorPane();
	JEditorPane helpText = new JEditorPane();
	/**
	 * When checked, the diameter is an input and flow rates are computed; when unchecked, the
	 * diameter and both flow rates show n/a.
	 */
	JCheckBox chkD = new JCheckBox();

	/**
	 * bIsGas is true for both gas modes and false only for liquid; bIsCompressible picks the
	 * iterative path over the direct one within gas.
	 */
	boolean bIsGas = true;
	boolean bIsCompressible = true;
	boolean bIsSupersonic = false;
	boolean illegal = false;
	/**
	 * Set by calculate when the Mach number falls outside the accepted range, so velocity and flow
	 * fields are left as "****" instead of being overwritten.
	 */
	boolean bMachOutOfRange = false;

	/**
	 * Input indices 0 to 7 into fv; testInput loops over exactly this range, and the constructor's
	 * layout loops rely on this order.
	 */
	private static final int PT = 0;
	private static final int PC = 1;
	private static final int PD = 2;
	private static final int RO = 3;
	private static final int KA = 4;
	private static final int RC = 5;
	private static final int TC = 6;
	private static final int DC = 7;

	/**
	 * Output indices 8 to 12, laid out by the constructor's 8..12 loop.
	 */
	private static final int VC = 8;
	private static final int MC = 9;
	private static final int CC = 10;
	private static final int QC = 11;
	private static final int GC = 12;

	/**
	 * Must equal the number of indices above, since it sizes fv and bounds the report and
	 * preferences loops.
	 */
	private static final int TOTALNUMBEROFVALUES = 13;

	private static final int PRESSURE = 0;

	@SuppressWarnings("unused")
	private static final int GAS = 1;

	/**
	 * fvForReport is scratch space that getReport and getEmailReport refill, packing the non-n/a
	 * values at the front.
	 */
	private FisVal[] fv = new FisVal[TOTALNUMBEROFVALUES];
	private FisVal[] fvForReport = new FisVal[TOTALNUMBEROFVALUES];

	/**
	 * fvc[0] holds the total/dynamic pressure choice and fvc[1] the temperature/density choice;
	 * each rb[k] pair belongs to rbg[k].
	 */
	private JPanel[] fvc = new JPanel[2];

	public PFC_ResultsTable fisValTable;
	private PFC_PressureSelector pressureSelector;

	private ButtonGroup fluidType = new ButtonGroup();
	private JRadioButton chkGasIncompressible = new JRadioButton("Ideal gas - incompressible flow M < 0.1", false);
	private JRadioButton chkGasCompressible = new JRadioButton("Ideal gas - compressible flow", true);
	private JRadioButton chkLiquid = new JRadioButton("Liquid", false);

	private ButtonGroup[] rbg = new ButtonGroup[3];
	private JRadioButton[][] rb = new JRadioButton[3][3];

	private JTabbedPane tabbedPaneCenter;

	JScrollPane scrollPane;
	JScrollPane scrollPaneHelp;
	private String helpContent = "";

	/**
	 * Rebuilt from fv by setAllFisVals and handed out by reference through getAllFisVals.
	 */
	private ArrayList<FisVal> allFisVals = new ArrayList<>();

	private PreferencesFisVal preferences = new PreferencesFisVal();

	/**
	 * Class used as the key under which preferences are saved and loaded.
	 */
	@SuppressWarnings("rawtypes")
	private Class node = PrandtlProbe.class;

	private HashMap<String, String> calculationValues = new HashMap<>();

	private PFC_FluidTable fluidTable;
	private PFC_PipeTable pipeTable;

	/**
	 * Text prefix of the pressure panel title; updateTitledBorder leaves it unchanged for levels
	 * other than 0 and 1.
	 */
	private String pressure_level;

	/**
	 * Shared border object: the pressure panel wraps it, so retitling it in setTitledBorder
	 * changes the visible title.
	 */
	TitledBorder titledBorder = BorderFactory.createTitledBorder("");

	/**
	 * Creates every FisVal with its unit list, builds the five tabs and then applies stored
	 * preferences; a NumberFormatException from initializeCalculator goes to
	 * handlePreferencesRecovery instead of aborting construction.
	 */
	public PrandtlProbe( ) {

		int i = 0;

		chkD.setSelected(true);

		JPanel paneInput1 = new JPanel();
		JPanel paneInput2 = new JPanel();
		JPanel paneOutput = new JPanel();
		JPanel paneCheckGas = new JPanel();
		JPanel paneD = new JPanel();

		// Reused size-code list: each block fills only its first n entries and passes n to
		// AllUnits, so entries beyond n are leftovers from earlier blocks.
		String[] sTemp = new String[7];
		Unit[] uTemp = new Unit[20];

		chkGasIncompressible.addActionListener(this);
		chkGasCompressible.addActionListener(this);
		chkLiquid.addActionListener(this);
		chkD.addActionListener(this);

		fluidType.add(chkGasIncompressible);
		fluidType.add(chkGasCompressible);
		fluidType.add(chkLiquid);

		/***************** DIAMETER **************************************/

		sTemp[0] = "xs";
		sTemp[1] = "s";
		sTemp[2] = "m";

		uTemp = AllUnits.getDiameter(sTemp, 3);
		fv[DC] = new FisVal("diameter", "<html>D", true, 1, 1, uTemp);

		/********************* PRESSURES ***************************************/

		sTemp[0] = "xs";
		sTemp[1] = "s";
		sTemp[2] = "m";
		sTemp[3] = "l";
		sTemp[4] = "xl";

		uTemp = AllUnits.getPressure(sTemp, 5);
		// Static and total pressure share one unit list; only these two are marked as pressures,
		// and only they get a pressure level (absolute or gauge) later.
		fv[PC] = new FisVal("static pressure", "<html>p", true, 1, PRESSURE, uTemp);
		fv[PT] = new FisVal("total pressure", "<html>p<sub>t</sub>", true, 1, PRESSURE, uTemp);
		fv[PD] = new FisVal("dynamic pressure", "<html>p<sub>d</sub>", false, 1, PRESSURE, uTemp);

		fv[PC].setIsPressure(true);
		fv[PT].setIsPressure(true);

		// Passing this makes notifyObserver receive the level the user picks.
		pressureSelector = new PFC_PressureSelector(this);

		/***************** TEMPERATURE *********************************************/

		sTemp[0] = "m";

		uTemp = AllUnits.getTemperature(sTemp, 1);
		fv[TC] = new FisVal("temperature", "<html>T", true, 1, 0, uTemp);
		fv[TC].isTemperature = true;

		/*********** DENSITY *******************************************/

		sTemp[0] = "m";
		sTemp[1] = "l";

		uTemp = AllUnits.getDensity(sTemp, 2);
		fv[RO] = new FisVal("density", "<html>\u03c1", false, 1, 0, uTemp);

		/********************** GAS CONSTANT AND SPECIFIC HEAT RATIO *****************************************/

		sTemp[0] = "m";
		sTemp[1] = "l";

		uTemp = AllUnits.getSpecHeat(sTemp, 2);
		fv[RC] = new FisVal("gas constant", "<html>R", true, 1, 0, uTemp);
		// The heat-capacity ratio is dimensionless, so it is built without a unit list.
		fv[KA] = new FisVal("relation of spec. heat", "<html>\u03ba", true, 2, 0);

		/***************************** MACH ************************************/
		fv[MC] = new FisVal("Mach number", "<html>M", false, 4, 0);

		/******************************** Flow rate ******************************/

		sTemp[0] = "s";
		sTemp[1] = "m";
		sTemp[2] = "l";
		sTemp[3] = "xl";

		uTemp = AllUnits.getFlowRate(sTemp, 4);
		fv[QC] = new FisVal("volumetric flow rate", "<html>q", false, 3, 2, uTemp);

		/******************************** Mass flow ******************************/

		sTemp[0] = "s";
		sTemp[1] = "m";
		sTemp[2] = "l";

		uTemp = AllUnits.getMassFlow(sTemp, 3);
		fv[GC] = new FisVal("mass flow rate", "<html>w", false, 3, 0, uTemp);

		/******************************* VELOCITY *******************************/

		sTemp[0] = "s";
		sTemp[1] = "m";
		sTemp[2] = "l";
		sTemp[3] = "xl";

		uTemp = AllUnits.getVelocity(sTemp, 4);
		fv[VC] = new FisVal("velocity", "<html>V", false, 3, 0, uTemp);

		// ************** SOUND SPEED ***************************
		sTemp[0] = "s";
		sTemp[1] = "m";
		sTemp[2] = "l";
		sTemp[3] = "xl";

		uTemp = AllUnits.getVelocity(sTemp, 4);

		fv[CC] = new FisVal("sound speed", "<html>c", false, 3, 0, uTemp);

		// The results table is given the same fv array, so it sees the values calculate writes.
		fisValTable = new PFC_ResultsTable(fv);

		/******************************* ADD PANELS TO pane ***************************************/

		paneD.add(chkD);
		// A Swing component has only one parent, so adding these inputers to the calculator panels
		// further down moves them out of these early grids.
		paneD.add(fv[DC].getInputer());

		paneInput1.setLayout(new GridLayout(4, 1));
		for (i = 0; i < 3; i++) {
			paneInput1.add(fv[i].getInputer());
		}
		paneInput1.add(paneD);

		paneInput2.setLayout(new GridLayout(4, 1));
		for (i = 3; i < 7; i++) {
			paneInput2.add(fv[i].getInputer());
		}

		paneOutput.setLayout(new GridLayout(5, 1));
		for (i = 8; i < 13; i++) {
			paneOutput.add(fv[i].getInputer());
		}

		// Creates the panel and button group for each of the two input-choice pairs.
		for (int iTemp = 0; iTemp < 2; iTemp++) {
			fvc[iTemp] = new JPanel();
			rbg[iTemp] = new ButtonGroup();
			rb[iTemp][0] = new JRadioButton();
			rb[iTemp][1] = new JRadioButton();

			rb[iTemp][0].addChangeListener(this);
			rb[iTemp][1].addChangeListener(this);
		}

		/*************************** DEFINE RADIO BUTTON PANELS **********************************/

		fvc[0].setLayout(new GridLayout(2, 1));
		// Labels combine symbol and name; total pressure and temperature start as the selected
		// inputs.
		rb[0][0] = new JRadioButton(fv[PT].getSymbol() + " - " + fv[PT].getName(), true);
		rb[0][1] = new JRadioButton(fv[PD].getSymbol() + " - " + fv[PD].getName(), false);
		rbg[0].add(rb[0][0]);
		rbg[0].add(rb[0][1]);
		fvc[0].setBorder(BorderFactory.createTitledBorder("Select input variable"));
		fvc[0].add(rb[0][0]);
		fvc[0].add(rb[0][1]);

		fvc[1].setLayout(new GridLayout(2, 1));
		rb[1][0] = new JRadioButton(fv[TC].getSymbol() + " - " + fv[TC].getName(), true);
		rb[1][1] = new JRadioButton(fv[RO].getSymbol() + " - " + fv[RO].getName(), false);
		rbg[1].add(rb[1][0]);
		rbg[1].add(rb[1][1]);
		fvc[1].setBorder(BorderFactory.createTitledBorder("Select input variable"));
		fvc[1].add(rb[1][0]);
		fvc[1].add(rb[1][1]);

		/******************************* DEFINE TYPE OF FLUID PANEL *******************************************/

		paneCheckGas.setLayout(new GridLayout(3, 1));
		paneCheckGas.setBorder(BorderFactory.createTitledBorder("Calculate for"));
		paneCheckGas.add(chkGasIncompressible);
		paneCheckGas.add(chkGasCompressible);
		paneCheckGas.add(chkLiquid);

		/*************** DESIGNATE LISTENERS FOR RADIO BUTTONS *****************/

		for (int iTemp = 0; iTemp < 2; iTemp++) {
			rb[iTemp][0].addActionListener(this);
			rb[iTemp][1].addActionListener(this);
		}

		/***************************** INPUT PANEL ******************************************/

		JPanel paneInputVal = new JPanel();
		// Fixed preferred size for the right-hand input column; the four stacked groups share its
		// height equally through the 4x1 grid.
		paneInputVal.setPreferredSize(new Dimension(360, 400));
		paneInputVal.setLayout(new GridLayout(4, 1));
		paneInputVal.add(paneCheckGas);
		paneInputVal.add(fvc[0]);
		paneInputVal.add(fvc[1]);
		paneInputVal.add(pressureSelector);

		JPanel paneInput = new JPanel();
		paneInput.setLayout(new BorderLayout());
		paneInput.add("North", paneInputVal);

		/******************* CALCULATOR PANEL *******************************/

		/************** INDIVIDUAL PANELS ***********************************/
		JPanel paneCalculator = new JPanel();
		JPanel paneFluid = new JPanel();
		JPanel panePress = new JPanel();
		JPanel paneFluidProperties = new JPanel();
		JPanel paneFlow = new JPanel();
		JPanel paneFluidType = new JPanel();
		/************** PRESSURE PANEL ***************************************/
		panePress.setLayout(new GridLayout(6, 1));
		// Wraps the shared titledBorder so later setTitle calls on it show up on this panel.
		panePress.setBorder(BorderFactory.createTitledBorder(titledBorder));
		// Moves the pressure and diameter inputers here from their earlier grids.
		panePress.add(fv[PT].getInputer());
		panePress.add(fv[PC].getInputer());
		panePress.add(fv[PD].getInputer());
		panePress.add(fv[DC].getInputer());

		/************** FLUID PROPERTIES PANEL ***********************************/
		paneFluidProperties.setLayout(new GridLayout(6, 1));
		paneFluidProperties.setBorder(BorderFactory.createTitledBorder("Fluid properties"));
		paneFluidProperties.add(fv[RO].getInputer());
		paneFluidProperties.add(fv[KA].getInputer());
		paneFluidProperties.add(fv[RC].getInputer());
		paneFluidProperties.add(fv[TC].getInputer());

		/************** FLOW PANEL ***********************************/
		paneFlow.setLayout(new GridLayout(6, 1));
		paneFlow.setBorder(BorderFactory.createTitledBorder("Velocities & flow rates"));
		paneFlow.add(fv[VC].getInputer());
		paneFlow.add(fv[MC].getInputer());
		paneFlow.add(fv[CC].getInputer());
		paneFlow.add(fv[QC].getInputer());
		paneFlow.add(fv[GC].getInputer());
		/************** FLUID TYPE PANEL ***********************************/
		paneFluidType.setLayout(new BorderLayout());
		paneFluidType.setBorder(BorderFactory.createTitledBorder(""));

		/************** COMBINE THEM IN NEW CALCULATOR PANEL **********************/

		paneCalculator.setLayout(new GridLayout(2, 2));
		paneCalculator.add(panePress);
		paneCalculator.add(paneFluidProperties);
		paneCalculator.add(paneFlow);
		paneCalculator.add(paneFluidType);

		
		// **************** REPORT PAGE ***********************************

		JPanel paneReport = new JPanel();
		scrollPane = new JScrollPane(rep, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		paneReport.setLayout(new BorderLayout());
		paneReport.add("Center", scrollPane);
		installCopyPopup(rep);
		// The report history control sits above the report text.
		paneReport.add(ReportHistorySupport.install(rep), BorderLayout.NORTH);

		// ************** HELP PAGE ***********************************

		JPanel paneHelp = new JPanel();

		helpText.setEditable(false);
		helpText.setBackground(new Color(175, 209, 255));
		scrollPaneHelp = new JScrollPane(helpText, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		paneHelp.setLayout(new BorderLayout());
		paneHelp.add("Center", scrollPaneHelp);

		
		/***************************** COMBINE CALCULATOR AND INPUT PANELS ***************************************/

		JPanel calcAndInputPanel = new JPanel(new BorderLayout());
		
		// The calculator area scrolls both ways; the input column scrolls only vertically, so it
		// keeps its width.
		JScrollPane scrollPaneCalculator = new JScrollPane(paneCalculator, 
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		JScrollPane scrollPaneInput = new JScrollPane(paneInput, 
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPaneCalculator.setBorder(null);
		scrollPaneInput.setBorder(null);
		scrollPaneCalculator.getVerticalScrollBar().setUnitIncrement(16);
		scrollPaneCalculator.getHorizontalScrollBar().setUnitIncrement(16);
		scrollPaneInput.getVerticalScrollBar().setUnitIncrement(16);
		scrollPaneInput.getHorizontalScrollBar().setUnitIncrement(16);
		
		calcAndInputPanel.add(scrollPaneCalculator, BorderLayout.CENTER);
		calcAndInputPanel.add(scrollPaneInput, BorderLayout.EAST);
		// Caps the workspace size, and the top-left alignment keeps the BoxLayout wrapper from
		// centering it when the window is larger.
		calcAndInputPanel.setMaximumSize(new Dimension(UiStyle.getCalculatorWorkspaceMaxWidth(), UiStyle.getCalculatorWorkspaceMaxHeight()));
		calcAndInputPanel.setAlignmentX(0.0f);
		calcAndInputPanel.setAlignmentY(0.0f);

		JPanel workspaceWrapper = new JPanel();
		workspaceWrapper.setLayout(new BoxLayout(workspaceWrapper, BoxLayout.X_AXIS));
		workspaceWrapper.add(calcAndInputPanel);

		IconCreator iconCreator = new IconCreator();
		
		/***************************************** TABBED PANE CENTER **************************************************/
		
		tabbedPaneCenter = new JTabbedPane();
		tabbedPaneCenter.addTab("Calculator", iconCreator.createFlatImageIcon("calculator.svg"), workspaceWrapper);
		tabbedPaneCenter.addTab("Fluid", iconCreator.createFlatImageIcon("fluid.svg"), paneFluid);
		// getPipeTable also sets the pipeTable field and registers this panel, so diameter picks
		// arrive even before the Pipe tab is first opened.
		tabbedPaneCenter.addTab("Pipe", iconCreator.createFlatImageIcon("pipe.svg"), getPipeTable());
		tabbedPaneCenter.addTab("Report", iconCreator.createFlatImageIcon("report.svg"), paneReport);
		tabbedPaneCenter.addTab("Help", iconCreator.createFlatImageIcon("help.svg"), paneHelp);
		tabbedPaneCenter.setPreferredSize(new Dimension(600, 400));

		// Registered after all tabs are added, so adding the first tab cannot call stateChanged;
		// fluidTable is created just below and must exist before any tab switch.
		tabbedPaneCenter.addChangeListener(this);

		/******************** FLUID TABLE ********************************************************/

		paneFluid.setLayout(new BorderLayout());
		paneFluid.add("Center",getFluidTable());
		
		/***********************/
		/** MAIN PANEL LAYOUT **/
		/**********************/

		JPanel paneTitle = new JPanel();
		JLabel lblTitle = new JLabel("Prandtl probe calculator");
		lblTitle.setFont(customFont);
		paneTitle.add(lblTitle);

		FlowLayout titleLayout = new FlowLayout();
		titleLayout.setAlignment(FlowLayout.LEFT);
		paneTitle.setLayout(titleLayout);

		setLayout(new BorderLayout());

		add("North", paneTitle);
		add("Center", tabbedPaneCenter);

		
		/******************** SET PREFERENCES IF ANY **********************************************/
		try {
			// Loads saved preferences or defaults; NumberFormatException is the only failure
			// caught here.
			initializeCalculator();
		} catch (NumberFormatException ex) {
			handlePreferencesRecovery(ex,node);
		}

		/************************** LOAD HELP TEXT *************************************/

		try {
			// The help HTML is read once into helpContent and only shown when the Help tab is
			// selected.
			URL fileURL = PrandtlProbe.class.getResource("PrandtlProbeHelp.htm");

			try (BufferedReader br = new BufferedReader(new InputStreamReader(fileURL.openStream()))) {
				String sTemp1;
				while ((sTemp1 = br.readLine()) != null) {
					// Each line is appended with its newline restored, since readLine strips it.
					helpContent = helpContent + sTemp1 + "\n";
				}
			}
		} catch (FileNotFoundException e) {
			// FileNotFoundException is an IOException, so it must be caught first; either way the
			// error is printed and helpContent keeps whatever was read.
			System.out.println("ERROR 1 " + e.toString());
		} catch (IOException e) {
			System.out.println("ERROR 2 " + e.toString());
		}
	}



	@Override
	protected void startValues() {
	}



	@Override
	public void convertUnits(String system) {

		// Every FisVal switches its default unit to the chosen system.
		for (FisVal fisVal : fv) {
			fisVal.setDefaultUnit(system);
		}

	}

	@Override
	public PFC_ResultsTable getTable() {
		return fisValTable;
	}

	@Override
	public void startCalculation(boolean isTracked){

		// Calculation, report and saving happen only for input that passed validation, so invalid
		// entries are never written to preferences.
		if (testInput() == true) {
			calculate();
			getReport();
			savePreferences();
		}
		// markCalculation runs when tracking is requested, whether or not validation passed.
		if (isTracked) {
			markCalculation();
		}

	}

	/************************ ACTION *****************************************/

	@Override
	public void actionPerformed(ActionEvent e) {
		// Sources are matched by identity against the fields created in the constructor.
		Object obj = e.getSource();
		if (obj == chkGasIncompressible) {
			// The flag is set before setForGas, which reads it to select the matching radio
			// button.
			bIsCompressible = false;
			// The uiInitialized guard (from the base class) keeps these switches from resetting
			// fields before the UI is fully set up.
			if(uiInitialized) setForGas();
		} else if (obj == chkGasCompressible) {
			bIsCompressible = true;
			if(uiInitialized) setForGas();
		} else if (obj == chkLiquid) {
			if(uiInitialized) setForLiquid();
		} else if (obj == chkD) {
			fv[DC].setIsToInput(chkD.isSelected());
			if (chkD.isSelected() == false) {
				// With the diameter switched off it shows n/a, which getReport skips; switching it
				// back on resets it to 0.
				fv[DC].setValue("n/a");
			} else {
				fv[DC].setValue("0");
			}
		}
		// ***************** Radiobuttons **********************
		else if (obj == rb[0][0]) {
			// Each radio pair makes one member an input and the other a result of calculate.
			fv[PT].setIsToInput(true);
			fv[PD].setIsToInput(false);
		} else if (obj == rb[0][1]) {
			fv[PT].setIsToInput(false);
			fv[PD].setIsToInput(true);
		} else if (obj == rb[1][0]) {
			fv[TC].setIsToInput(true);
			fv[RO].setIsToInput(false);
		} else if (obj == rb[1][1]) {
			fv[TC].setIsToInput(false);
			fv[RO].setIsToInput(true);
		}

	}

	/************ END ACTION *****************************************/

	/**** RADIO BUTTON CHANGE LISTENERS FOR STATIC, TOTAL AND DIFFERENTIAL PRESSURES *********/

	public void pdIsSelected(int i) {
		// For total pressure (i == 0) on a liquid whose static pressure was switched off, static
		// pressure becomes an input again and all three pressures restart at 0.
		if (i == 0 && bIsGas == false && fv[PC].isToInput() == false) {
			fv[PC].setIsToInput(true);
			fv[PT].setValue("0");
			fv[PC].setValue("0");
			fv[PD].setValue("0");
		}
		
		// For dynamic pressure (i == 1), a liquid needs neither static nor total pressure, so both
		// become n/a; a gas still needs static pressure for the ideal gas relation, so it is
		// switched back on if it was off.
		if (i == 1) {
			if (bIsGas == false ) {
				fv[PC].setIsToInput(false);
				fv[PT].setValue("n/a");
				fv[PC].setValue("n/a");
			} else {
				if(fv[PC].isToInput() == false) {
					fv[PC].setIsToInput(true);
					fv[PT].setValue("0");
					fv[PC].setValue("0");
				}	
			
			}
		}

	}

	/***********/
	/** MATH **/
	/**********/

	private void calculate() {
		// One pass counter is shared by both iteration loops, so if the subsonic loop ends on its
		// limit (count 101), the supersonic loop stops after a single pass.
		int count = 0;
		float pt = fv[PT].getSIValue();
		float p = fv[PC].getSIValue();
		float pd = fv[PD].getSIValue();

		float R = 0;
		float ro = 0;
		float T = 0;
		float v = 0;
		float c = 0;
		float M = 0;
		float kapa = 0;

		// With static pressure known, the missing member of the total/dynamic pair is derived;
		// with the defaults, total 101325 and static 101320 give a dynamic pressure of 5, which
		// matches the default.
		if (fv[PC].isToInput()) {
			if(fv[PT].isToInput() == false) {
				p = fv[PC].getSIValue();
				pd = fv[PD].getSIValue();
				pt = Pressure.pressureRise(p, pd);
				fv[PT].setValueFromSI(String.valueOf(pt));		
			} else {
				pt = fv[PT].getSIValue();
				p = fv[PC].getSIValue();
				pd = PressureDrop.pressureDifference(pt, p);
				fv[PD].setValueFromSI(String.valueOf(pd));
			}


		}

		// Gases get density from static pressure, gas constant and temperature, or temperature
		// from density; either way R and T are set for the Mach computations below.
		if (bIsGas) {
			if (fv[RO].isToInput() == false) {
				T = fv[TC].getSIValue();
				R = fv[RC].getSIValue();
				ro = IdealGas.ro(p, R, T);
				fv[RO].setValueFromSI(String.valueOf(ro));
			} else {
				ro = fv[RO].getSIValue();
				R = fv[RC].getSIValue();
				T = IdealGas.T(p, ro, R);
				fv[TC].setValueFromSI(String.valueOf(T));
			}
		} else {
			// A liquid's density is always an input here, since setForLiquid forces it.
			ro = fv[RO].getSIValue();
		} 


		if (bIsGas) {
			if (bIsCompressible) {

				// p is static pressure
				bIsSupersonic = false;
				bMachOutOfRange = false;
				count = 0;

				// kappa is read without unit conversion because it is dimensionless.
				kapa = fv[KA].getValue();

				// Initial guess for M of 0.5
				M = 0.5f;
				float vcorrected = 0;
				float dv = 1;
				boolean bTemp = true;

				while (bTemp) {
					v = Velocity.velocityFromStagnationPressure(pt, p, ro, M, kapa);
					M = Mach.machNumber(v,R,T,kapa);
					// calculation of M depends of R, T, kappa
					if (M > 1) {
						bIsSupersonic = true;
						bTemp = false;
					} else if (M < 0.025f) {
						// M is below the range this calculation accepts
						bMachOutOfRange = true;
						// Below Mach 0.025 a warning is shown and the outputs are marked "****";
						// bMachOutOfRange stays true, which blocks the field updates and the flow
						// rates further down.
						smallMach();

						fv[MC].setValue("****");
						fv[VC].setValue("****");
						fv[CC].setValue("****");
						bTemp = false;
					} else {
						bMachOutOfRange = false;
					}

					vcorrected = Velocity.velocityFromStagnationPressure(pt, p, ro, M, kapa);

					// Relative change in velocity; for example v = 100 and vcorrected = 99.995
					// give 0.00005, below the 0.0001 tolerance, so the loop ends.
					dv = (v - vcorrected) / v;
					if (Math.abs(dv) < 0.0001) {
						bTemp = false;
					}
					// Hard limit of about 100 passes in case the iteration does not settle.
					if (++count > 100) {
						bTemp = false;
					}
				}
				// ----------------------------------------------------------------------------------
				if (M >= 1) {
					bIsSupersonic = true;
					bTemp = true;

					while (bTemp) {
						v = Velocity.pitotVelocityCompressible(pt, p, ro, M, kapa);
						M = Mach.machNumber(v,R,T,kapa);
						vcorrected = Velocity.pitotVelocityCompressible(pt, p, ro, M, kapa);

						dv = (v - vcorrected) / v;
						if (Math.abs(dv) < 0.0001) {
							bTemp = false;
						}
						if (++count > 100) {
							bTemp = false;
						}
					}
				}
				// -------------------------------------------------------------------------------------------------
				if (bMachOutOfRange == false) { // values for M less than 0.025 will not update fields
					// Sound speed is derived from velocity and Mach, then all three results are
					// written in SI.
					c = SoundVelocity.soundVelocity(v,M);
					fv[VC].setValueFromSI(String.valueOf(v));
					fv[CC].setValueFromSI(String.valueOf(c));
					fv[MC].setValue(String.valueOf(M));
				}
			} else { // incompressible gas

				bMachOutOfRange = false;

				// The incompressible path uses the pressure pair when static pressure is an input
				// and the dynamic pressure alone otherwise.
				if(fv[PC].isToInput()) {
					v = Velocity.incompressibleVelocity(pt, p, ro);
				} else {
					pd = fv[PD].getSIValue();
					v = Velocity.velocityFromDynamicPressure(pd, ro);
				}
				fv[VC].setValueFromSI(String.valueOf(v));
				kapa = fv[KA].getValue();
				// Mach is computed here only to check that the incompressible assumption holds.
				M = Mach.machNumber(v,R,T,kapa);
				c = SoundVelocity.soundVelocity(v,M);

				// Above Mach 0.1 the velocity already written at the line above is replaced by
				// "****", and the user is advised to switch to compressible flow.
				if (M > 0.1f) {

					bMachOutOfRange = true;
					bigMach();
					fv[MC].setValue("****");
					fv[VC].setValue("****");
					fv[CC].setValue("****");
				} else {
					bMachOutOfRange = false;
					fv[MC].setValue(String.valueOf(M));
					fv[CC].setValueFromSI(String.valueOf(c));

				}
			}
		} else {
			// Liquids
			bMachOutOfRange = false;
			if(fv[PC].isToInput()) {
				v = Velocity.incompressibleVelocity(pt, p, ro);
			} else {
				pd = fv[PD].getSIValue();
				v = Velocity.velocityFromDynamicPressure(pd, ro);
			}
			fv[VC].setValueFromSI(String.valueOf(v));
		}

		// Flow rates need both a diameter input and a valid velocity: volumetric flow comes from
		// velocity and diameter, mass flow from volumetric flow times density.
		if (fv[DC].isToInput()) {
			if (bMachOutOfRange == false) {
				float d = fv[DC].getSIValue();
				float Q = Flow.flowFromVelocityAndDiameter(v,d);
				fv[QC].setValueFromSI(String.valueOf(Q));
				float G = MassFlow.massFromVolume(Q,ro);
				fv[GC].setValueFromSI(String.valueOf(G));

			} else {
				fv[QC].setValue("****");
				fv[GC].setValue("****");
			}
		} else {
			fv[QC].setValue("n/a");
			fv[GC].setValue("n/a") ;
		}
	}

	/**
	 * Validates in four stages, each run only if the previous one passed: every input among
	 * indices 0..7 must parse, non-pressure inputs must be positive, kappa must exceed 1, and
	 * static pressure must be below total. The first failure paints its field red, shows a dialog
	 * and returns false.
	 */
	private boolean testInput() {

		boolean b = true;

		int i = 0;

		for (i = 0; i < 8; i++) {
			if (fv[i].isToInput()) {

				if (bIsGas == false && (i == 6 || i == 5)) {
					i++;
				}
				b = fv[i].test(fv[i].getStringValue());

				if (b == false) {
					// setOpaque(true) is needed because Swing only paints a component's background
					// when it is opaque.
					fv[i].getInputer().setOpaque(true);
					fv[i].getInputer().setBackground(Color.red);
					fv[i].getInputer().repaint();
					JOptionPane.showMessageDialog(getParent(), "<html>Value for " + fv[i].getSymbol() + " is not a valid number</html>",
							"Wrong number input", JOptionPane.WARNING_MESSAGE, IconService.info);
					// Stops at the first bad value so only one dialog is shown.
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

		if (b == true) {
			for (i = 0; i < 8; i++) {
				// Pressures (indices 0 to 2) skip the positivity test; for them only the
				// total-versus-static comparison below applies.
				if (fv[i].isToInput() && (i != 1 && i != 0 && i !=2)) {

					if (bIsGas == false && (i == 6 || i == 5 || i == 4)) {
						i++;
					}

					// Zero counts as invalid too: for example a temperature, density or diameter
					// of 0 is rejected here.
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
		
		
		
		if (b == true && fv[KA].isToInput()) {
			// Values of 1 or less are rejected, so kappa = 1.0 fails while the default 1.3 passes.
			if (fv[KA].getValue() <= 1) {
				fv[KA].getInputer().setOpaque(true);
				fv[KA].getInputer().setBackground(Color.red);
				fv[KA].getInputer().repaint();
				showErrorKapaWin(fv[KA]);
				b = false;
			} else {
				fv[KA].getInputer().setOpaque(false);
				fv[KA].getInputer().repaint();
			}
		}
		
		if (b && fv[PC].isToInput()) {
			float p = fv[PC].getSIValue();
			if (fv[PT].isToInput()) {
				float pt = fv[PT].getSIValue();
				// Equal pressures are rejected too; for example static 101325 with total 101325
				// gives an error, while the defaults 101320 and 101325 pass.
				if (p >= pt) {
					fv[PC].getInputer().setOpaque(true);
					fv[PT].getInputer().setOpaque(true);
					fv[PC].getInputer().setBackground(Color.red);
					fv[PT].getInputer().setBackground(Color.red);
					fv[PC].getInputer().repaint();
					fv[PT].getInputer().repaint();
	
					showErrorWin(fv[PT], fv[PC], "<html>Prandtl probe: Value of " + fv[PT].getSymbol() + " must be greater then "
							+ fv[PC].getSymbol() + "</html>");
					b = false;
				} else {
					fv[PC].getInputer().setOpaque(false);
					fv[PT].getInputer().repaint();
				}
			}
		}
		return b;
	}

	private void showErrorWin(FisVal fv) {
		JOptionPane.showMessageDialog(getParent(), "<html>Prandtl probe: Value for " + fv.getSymbol() + " must be greater then 0</html>", "Value less than zero",
				JOptionPane.WARNING_MESSAGE, IconService.info);
	}

	private void showErrorKapaWin(FisVal fv) {
		JOptionPane.showMessageDialog(getParent(), "<html>Prandtl probe: Value for " + fv.getSymbol() + " must be greater then 1</html>",
				"Value less than one", JOptionPane.WARNING_MESSAGE, IconService.info);
	}

	private void smallMach() {
		JOptionPane.showMessageDialog(getParent(),
				"<html>Prandtl probe: Value for Mach number is less than 0.025. You should switch to incompressible flow</html>",
				"Incompressible flow", JOptionPane.WARNING_MESSAGE, IconService.info);
	}

	private void bigMach() {
		JOptionPane.showMessageDialog(getParent(),
				"<html>Prandtl probe: Value for Mach number is higher than 0.1. You should switch to compressible flow</html>",
				"Incompressible flow", JOptionPane.WARNING_MESSAGE, IconService.info);
	}

	private void showErrorWin(FisVal fv1, FisVal fv2, String s) {
		JOptionPane.showMessageDialog(getParent(), s, "Input error!", JOptionPane.WARNING_MESSAGE, IconService.info);
	}

	/********** GAS OR LIQUID FLUID ****************************************************/

	private void setForGas(){

		// Fields are reset only when switching from liquid to gas; if already in gas mode, only
		// the compressible/incompressible buttons are re-synced.
		if (bIsGas == false) {
			bIsGas = true;
			rb[1][0].setEnabled(true);
			rb[1][1].setEnabled(true);
			// The temperature/density input flags are restored from the radio selection, which
			// setForLiquid left on density.
			fv[TC].setIsToInput(rb[1][0].isSelected());
			fv[RO].setIsToInput(rb[1][1].isSelected());
			fv[RC].setIsToInput(true);
			fv[KA].setIsToInput(true);
			fv[TC].setValue("0");
			fv[RC].setValue("0");
			fv[KA].setValue("0");
			fv[MC].setValue("");
			fv[CC].setValue("");
			// Static pressure is needed for the ideal gas relation, so it is switched back on if
			// liquid mode had disabled it.
			if (fv[PC].isToInput() == false) {
				fv[PC].setIsToInput(true);
				fv[PT].setValue("0");
				fv[PC].setValue("0");
			}
		}
		fvc[1].setEnabled(!bIsCompressible);
		chkGasIncompressible.setSelected(!bIsCompressible);
		chkGasCompressible.setSelected(bIsCompressible);
	}

	private void setForLiquid() {
		// Acts only on a switch from gas: density becomes the fixed input, the temperature/density
		// choice is locked, and gas-only quantities show n/a so reports skip them.
		if (bIsGas == true) {
			bIsGas = false;
			rb[1][0].setEnabled(false);
			rb[1][1].setEnabled(false);
			rb[1][1].setSelected(true);
			fv[TC].setIsToInput(false);
			fv[TC].setValue("n/a");
			fv[RC].setIsToInput(false);
			fv[RC].setValue("n/a");
			fv[RO].setIsToInput(true);
			fv[KA].setIsToInput(false);
			fv[KA].setValue("n/a");
			fv[MC].setValue("n/a");
			fv[CC].setValue("n/a");
			// With dynamic pressure as input, a liquid needs neither static nor total pressure.
			if (fv[PD].isToInput()) {
				fv[PC].setIsToInput(false);
				fv[PT].setValue("n/a");
				fv[PC].setValue("n/a");
			}
		}
		chkLiquid.setSelected(true);
	}



	private void savePreferences(){
		// Stores every value and unit, the three fluid-mode selections and the pressure level
		// under this class's preferences key.
		preferences.savePreferences(TOTALNUMBEROFVALUES, fv, node);
		preferences.saveCalculationValue("incompressible", chkGasIncompressible.isSelected(), node);
		preferences.saveCalculationValue("compressible", chkGasCompressible.isSelected(), node);
		preferences.saveCalculationValue("liquid", chkLiquid.isSelected(), node);
		preferences.saveCalculationValue("pressureLevel", fv[PC].getPressureLevel(), node);
	}

	@Override
	protected void loadPreferences( ) {
		
		// The pressure level is applied before the values load so the panel title already shows
		// absolute or gauge.
		fv[PT].setPressureLevel(
				preferences.loadCalculationValue("pressureLevel", fv[PT].getPressureLevel(), node));
		fv[PC].setPressureLevel(
				preferences.loadCalculationValue("pressureLevel", fv[PC].getPressureLevel(), node));
		updateTitledBorder(fv[PT].getPressureLevel());
		
		boolean bPrefs = preferences.loadPreferences(TOTALNUMBEROFVALUES, fv, node);

		// With nothing stored, the built-in defaults are applied.
		if (bPrefs == false) {
			defaultValues();
		}
		
		// Radio buttons are set from the input flags just loaded, before the fluid mode is
		// applied.
		setCalculationInput();


		// The fluid mode is checked in the order incompressible, compressible, liquid; each lookup
		// falls back to the button's current state.
		if (preferences.loadCalculationValue("incompressible", chkGasIncompressible.isSelected(), node)) {
			bIsCompressible = false;
			setForGas();
		} else if (preferences.loadCalculationValue("compressible", chkGasCompressible.isSelected(), node)) {
			bIsCompressible = true;
			setForGas();
		} else if (preferences.loadCalculationValue("liquid", chkLiquid.isSelected(), node)) {
			setForLiquid();
		}
	}

	/************************************** CALCULATION VALUES *************************************************/

	@Override
	public HashMap<String, String> getCalculationValues() {
		// The same map instance is cleared and refilled on every call, so a caller that kept an
		// earlier result sees it change.
		if(calculationValues != null) calculationValues.clear();
		calculationValues.put("incompressible", String.valueOf(chkGasIncompressible.isSelected()));
		calculationValues.put("compressible", String.valueOf(chkGasCompressible.isSelected()));
		calculationValues.put("liquid", String.valueOf(chkLiquid.isSelected()));
		calculationValues.put("pressure_level", String.valueOf(fv[PC].getPressureLevel()));

		return calculationValues;
	}

	@Override
	public void setCalculationValues(HashMap<String, String> calculationValues) {
		bIsCompressible = !Boolean.valueOf(calculationValues.get("incompressible"));
		bIsCompressible = Boolean.valueOf(calculationValues.get("compressible"));
		// Values are stored as strings and parsed back here; bIsCompressible is set first because
		// setForGas reads it.
		if(Boolean.valueOf(calculationValues.get("liquid"))) {
			setForLiquid();
		} else {
			setForGas();
		}
		// A missing or non-numeric pressure_level makes Integer.valueOf throw
		// NumberFormatException.
		fv[PC].setPressureLevel(Integer.valueOf(calculationValues.get("pressure_level")));
		fv[PT].setPressureLevel(Integer.valueOf(calculationValues.get("pressure_level")));

		setCalculationInput();
	}


	/**
	 * Copies the FisVal input flags onto both radio pairs and the stored level onto the pressure
	 * selector, so the UI matches the loaded state.
	 */
	private void setCalculationInput() {
		//Pressure
		rb[0][0].setSelected(fv[PT].isToInput());
		rb[0][1].setSelected(fv[PD].isToInput());
		//Temperature & density
		rb[1][0].setSelected(fv[TC].isToInput());
		rb[1][1].setSelected(fv[RO].isToInput());
		pressureSelector.setLevel(fv[PC].getPressureLevel());
	}


	/*********************** SET DEFAULT VALUES ***************************************************/

	@SuppressWarnings("boxing")
	private void defaultValues() {
		// Default values for every index; unitsDefault holds positions in each FisVal's unit list,
		// not unit codes.
		Float[] fvDefault = new Float[TOTALNUMBEROFVALUES];

		Integer[] unitsDefault = new Integer[TOTALNUMBEROFVALUES];

		fvDefault[QC] = 1f;
		fvDefault[GC] = 1f;
		fvDefault[DC] = 100f;

		fvDefault[VC] = 1f;

		fvDefault[PC] = 101320f;
		fvDefault[PD] = 5f;
		// Total 101325 minus static 101320 equals the default dynamic pressure of 5, so the
		// defaults pass the total-above-static check.
		fvDefault[PT] = 101325f;
		fvDefault[RO] = 1.295f;
		fvDefault[RC] = 287f;
		fvDefault[TC] = 288f;
		fvDefault[KA] = 1.3f;
		fvDefault[MC] = 0.01f;
		fvDefault[CC] = 1f;


		unitsDefault[QC] = 2;
		unitsDefault[GC] = 0;
		unitsDefault[DC] = 1;

		unitsDefault[VC] = 2;

		unitsDefault[PC] = 0;
		unitsDefault[PD] = 0;
		unitsDefault[PT] = 0;
		unitsDefault[RO] = 7;
		unitsDefault[RC] = 0;
		unitsDefault[TC] = 0;
		unitsDefault[KA] = 0;
		unitsDefault[MC] = 0;
		unitsDefault[CC] = 0;

		fv[PT].setPressureLevel(0);
		fv[PC].setPressureLevel(0);

		bIsCompressible = false;
		chkGasIncompressible.setSelected(false);
		chkGasCompressible.setSelected(true);
		chkLiquid.setSelected(false);

		// setForGas runs before the defaults are written, so its zero resets cannot overwrite
		// them.
		setForGas();

		preferences.setDefaultValues(TOTALNUMBEROFVALUES, fv, fvDefault, unitsDefault);
	}

	/*************************** REPORT *****************************************/

	@Override
	public String getReport() {

		int count = 0;

		// Fields showing n/a are left out, and the rest are packed at the front of fvForReport
		// with count as their number.
		for (int i = 0; i < TOTALNUMBEROFVALUES; i++) {
			if (fv[i].getStringValue().equals("n/a") == false) {
				fvForReport[count] = fv[i];
				count++;
			}
		}

		String header = "Prandtl probe calculator" + "<br>" + "CALCULATION REPORT";

		String footer = "Thank you for using this software " + "<br>" + "http://www.hydrotools.example";

		// The HTML goes to the report pane; the returned copy swaps each <br> for a newline to
		// give plain text.
		final String s = Report.createCombinedReport(fvForReport, count, header, footer);

		rep.setContentType("text/html; charset=UTF-8");
		rep.setText(s);
		rep.setCaretPosition(0);
		return s.replace("<br>", "\n");
	}

	@Override
	public String getEmailReport() {

		int count = 0;

		// Uses the same n/a filter as getReport, so both reports list the same quantities.
		for (int i = 0; i < TOTALNUMBEROFVALUES; i++) {
			if (fv[i].getStringValue().equals("n/a") == false) {
				fvForReport[count] = fv[i];
				count++;
			}
		}

		String header = "Prandtl Probe Calculator";

		String s = Report.emailReport(header, fvForReport, count);

		return s;
	}

	
	@Override
	public Insets getInsets() {
		// Fixed 5-pixel margin on all sides of the panel.
		return new Insets(5, 5, 5, 5);
	}

	/**************************** CHANGE TAB IN TABBED PANE ****************************/

	@Override
	public void stateChanged(ChangeEvent e) {

		final int CALCULATOR = 0;
		final int FLUID = 1;
		final int PIPE = 2;
		final int REPORT = 3;
		final int HELP = 4;


		// The selected tab is read whatever the event source; observers stay attached only while
		// their tab is shown, so table edits reach this panel only then.
		int selectedPane = tabbedPaneCenter.getSelectedIndex();

		switch (selectedPane) {
		case CALCULATOR:
			fluidTable.removeCalculatorPanelObserver(this);
			pipeTable.removeListener(this);
			break;
		case FLUID:
			fluidTable.addCalculatorPanelObserver(this);		
			// The fluid table receives this panel's own FisVal objects for density, gas constant
			// and kappa.
			fluidTable.setFluidProperties(getFluidProperties());
			pipeTable.removeListener(this);
			break;
		case PIPE:
			// Pipe selections update the diameter only while listening; returning to the
			// Calculator or Fluid tab detaches the listener.
			pipeTable.addListener(this);
			fluidTable.removeCalculatorPanelObserver(this);
			break;
		case REPORT:
			// The report is regenerated on each visit, so it reflects the current field values
			// even without a new calculation.
			getReport();
			
			break;
		case HELP:
			// Help content is set on each visit from the text loaded in the constructor.
			helpText.setContentType("text/html");
			helpText.setText(helpContent);
			helpText.setCaretPosition(0);
			break;
		default:
			break;
		}
	}

	/** Address of the theory page for this calculator **/
	@Override
	public String getTheoryPage() {
		return "https://www.hydrotools.example/pipe-valve-fitting-flow/flow-in-pipes.xhtml#pressure";
	}


	@Override
	public String getCalculatorName() {
		return "Prandtl probe";
	}

	@Override
	protected void setAllFisVals() {
		allFisVals.clear();
		allFisVals.addAll(Arrays.asList(fv));	
	}

	@Override
	public ArrayList<FisVal> getAllFisVals() {
		return this.allFisVals;
	}

	@Override
	public int getKeyStroke() {
		// Keyboard shortcut key for selecting this calculator.
		return KeyEvent.VK_E;
	}

	private JPanel getFluidTable() {
		fluidTable = new PFC_FluidTable();		
		return fluidTable;
	}
	
	/**
	 * The map holds references to the live FisVal entries, not new objects.
	 */
	private HashMap<String,FisVal> getFluidProperties(){
		HashMap<String,FisVal> props = new HashMap<>();
		props.put("density", fv[RO]);
		props.put("gas_constant", fv[RC]);
		props.put("spec_heat_ratio", fv[KA]);
	
		return props;
	}

	@Override
	public void updateIsGas(boolean isGas) {
		// Switches only when the requested mode differs from the current one; going to gas keeps
		// the current compressible choice.
		if(isGas && !bIsGas) {
			setForGas();
		} else if (!isGas && bIsGas) {
			setForLiquid();
		}
	}

	@Override
	public void printResults() {
		PrintController.printResults(rep, getCalculatorName());
	}



	@Override
	public void notifyObserver(int i) {
		// The selector's level applies to both absolute-capable pressures and to the panel title.
		fv[PC].setPressureLevel(i);
		fv[PT].setPressureLevel(i);
		updateTitledBorder(i);

	}

	private void updateTitledBorder(int i) {

		switch(i) {

		// Level 0 is titled "Absolute" and 1 "Gauge"; other levels keep the previous text.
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
		titledBorder.setTitle(pressure_level + " pressures and diameter");
		// repaint is needed because changing a TitledBorder's title does not by itself redraw the
		// component.
		repaint();
	}

	private JPanel getPipeTable() {
		pipeTable = new PFC_PipeTable();
		pipeTable.addListener(this);
		return pipeTable;
	}



	@Override
	public void pipeDiameterChanged(Pipe pipe) {
		// The selected pipe's inner diameter is written in SI units.
		fv[DC].setValueFromSI(String.valueOf(pipe.getID()),4);
	}
}
