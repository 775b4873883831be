/*
 * A Swing calculator panel that links volumetric and mass flow, fluid density, pipe diameter,
 * velocity and cross-section area, for a liquid or for an ideal gas whose density comes from
 * pressure, temperature and gas constant. Three pairs of radio buttons choose which member of each
 * pair is typed in. actionPerformed turns those choices into isToInput flags on the shared fv
 * array, and calculate reads SI values and writes back every derived one. startCalculation runs
 * testInput before calculate and getReport. The fluid and pipe tabs register this panel as
 * observer or listener only while their tab is selected, and push gas mode or a pipe's inside
 * diameter back.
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
import com.quarovio.streamCalculations.Area;
import com.quarovio.streamCalculations.Diameter;
import com.quarovio.streamCalculations.Flow;
import com.quarovio.streamCalculations.MassFlow;
import com.quarovio.streamCalculations.Velocity;
import com.quarovio.tools.AllUnits;
import com.quarovio.tools.IconCreator;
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
import javax.swing.ScrollPaneConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class FlowRate extends CalculatorPanel implements ActionListener, ChangeListener, CalculatorPanelObserver,
		PressureSelectorObserver, PipeDiameterListener {

	private static final long serialVersionUID = 1L;
	JEditorPane rep = new JEditorPane();
	JEditorPane helpText = new JEditorPane();

	/**
	 * Indices into fv. The array order differs from the on-screen order, so code that touches a
	 * quantity must use these names rather than a position.
	 */
	private final static int QC = 0;
	private final static int GC = 1;
	private final static int DC = 2;
	private final static int VC = 3;
	private final static int AC = 4;
	private final static int PC = 5;
	private final static int RO = 6;
	private final static int TC = 7;
	private final static int RC = 8;
	private final static int TOTALNUMBEROFVALUES = 9;

	/**
	 * These match the row order of rb, rbg and fvc: row 0 is flow, row 1 is density and row 2 is
	 * velocity or diameter.
	 */
	private final static int FLOW = 0;
	private final static int DENSITY = 1;
	private final static int DIAMETER = 2;

	/**
	 * fvForReport is scratch space for getReport and getEmailReport. Each call refills its first
	 * count slots with the entries of fv that are not "n/a".
	 */
	private FisVal[] fv = new FisVal[9];
	private FisVal[] fvForReport = new FisVal[9];
	private JPanel[] fvc = new JPanel[3];
	public PFC_ResultsTable fisValTable;
	private PFC_PressureSelector pressureSelector;
	private ButtonGroup fluidType;
	private JRadioButton chkGas, chkLiquid;
	private JPanel paneFluidType;
	/**
	 * Each row holds a pair of radio buttons in its own group, so exactly one member of each pair
	 * can be chosen as input.
	 */
	private ButtonGroup[] rbg = new ButtonGroup[3];
	private JRadioButton[][] rb = new JRadioButton[3][2];
	private JTabbedPane tabbedPaneCenter;
	JScrollPane scrollPane, scrollPaneHelp;
	private String helpContent = "";
	/**
	 * In liquid mode T, R and p are set to "n/a", are never inputs, and are left out of reports.
	 */
	private boolean bIsGas = false;
	private ArrayList<FisVal> allFisVals = new ArrayList<FisVal>();
	/**
	 * Key under which values and calculation settings are saved and loaded.
	 */
	private Class node = FlowRate.class;
	private HashMap<String, String> calculationValues = new HashMap<>();
	private PFC_FluidTable fluidTable;
	private PFC_PipeTable pipeTable;
	private String pressure_level;
	/**
	 * A single shared border on the properties column, whose title setTitledBorder rewrites when
	 * the pressure level changes.
	 */
	TitledBorder titledBorder = BorderFactory.createTitledBorder("");

	public FlowRate() {

		fluidType = new ButtonGroup();
		chkGas = new JRadioButton("<html>Gas</html>", false);
		chkLiquid = new JRadioButton("<html>Liquid</html>", true);
		fluidType.add(chkGas);
		fluidType.add(chkLiquid);
		chkGas.addActionListener(this);
		chkLiquid.addActionListener(this);
		// sTemp is reused without being cleared, so entries past the count given to AllUnits keep
		// older codes. For example, after the five mass-flow codes, the three diameter codes leave
		// sTemp[3]="m" and sTemp[4]="l".
		String[] sTemp = new String[7];
		Unit[] uTemp = new Unit[20];

		sTemp[0] = "s";
		sTemp[1] = "m";
		sTemp[2] = "l";
		sTemp[3] = "xl";
		uTemp = AllUnits.getFlowRate(sTemp, 4);
		fv[0] = new FisVal("volumetric flow rate", "<html>q", true, 1, 3, uTemp);

		sTemp[0] = "xxs";
		sTemp[1] = "xs";
		sTemp[2] = "s";
		sTemp[3] = "m";
		sTemp[4] = "l";
		uTemp = AllUnits.getMassFlow(sTemp, 5);
		fv[1] = new FisVal("mass flow rate", "<html>w", false, 1, 2, uTemp);

		sTemp[0] = "xs";
		sTemp[1] = "s";
		sTemp[2] = "m";
		uTemp = AllUnits.getDiameter(sTemp, 3);
		fv[2] = new FisVal("diameter", "<html>D", false, 1, 1, uTemp);

		sTemp[0] = "xs";
		sTemp[1] = "s";
		sTemp[2] = "m";
		sTemp[3] = "l";
		sTemp[4] = "xl";
		uTemp = AllUnits.getPressure(sTemp, 5);
		// The pressure selector receives this panel and reports level changes through
		// notifyObserver.
		fv[5] = new FisVal("pressure of gas", "<html>p", true, 1, 7, uTemp);
		fv[5].setIsPressure(true);
		pressureSelector = new PFC_PressureSelector(this);

		sTemp[0] = "s";
		sTemp[1] = "m";
		sTemp[2] = "l";
		sTemp[3] = "xl";
		uTemp = AllUnits.getVelocity(sTemp, 4);
		fv[3] = new FisVal("velocity", "<html>v", true, 1, 0, uTemp);

		sTemp[0] = "s";
		sTemp[1] = "m";
		sTemp[2] = "l";
		uTemp = AllUnits.getArea(sTemp, 3);
		fv[4] = new FisVal("cross section area", "<html>A", false, 3, 0, uTemp);

		sTemp[0] = "m";
		uTemp = AllUnits.getTemperature(sTemp, 1);
		fv[7] = new FisVal("temperature", "<html>T", true, 1, 0, uTemp);
		fv[7].isTemperature = true;

		sTemp[0] = "m";
		sTemp[1] = "l";
		uTemp = AllUnits.getDensity(sTemp, 2);
		fv[6] = new FisVal("density", "<html>\u03C1", false, 1, 0, uTemp);

		sTemp[0] = "m";
		sTemp[1] = "l";
		uTemp = AllUnits.getSpecHeat(sTemp, 2);
		fv[8] = new FisVal("gas constant", "<html>R", true, 1, 0, uTemp);

		fisValTable = new PFC_ResultsTable(fv);

		paneFluidType = new JPanel();
		paneFluidType.setLayout(new GridLayout(2, 1));
		paneFluidType.setBorder(BorderFactory.createTitledBorder("Calculate for"));
		paneFluidType.add(chkGas);
		paneFluidType.add(chkLiquid);

		tabbedPaneCenter = new JTabbedPane();

		for (int iTemp = 0; iTemp < 3; iTemp++) {
			fvc[iTemp] = new JPanel();
			rbg[iTemp] = new ButtonGroup();
			rb[iTemp][0] = new JRadioButton();
			rb[iTemp][1] = new JRadioButton();

			rb[iTemp][0].addChangeListener(this);
			rb[iTemp][1].addChangeListener(this);
		}

		// Row 0 chooses whether q or w is typed in; the other is derived.
		fvc[0].setLayout(new GridLayout(2, 1));
		rb[0][0] = new JRadioButton(fv[0].getSymbol() + " - " + fv[0].getName(), true);
		rb[0][1] = new JRadioButton(fv[1].getSymbol() + " - " + fv[1].getName(), false);
		rbg[0].add(rb[0][0]);
		rbg[0].add(rb[0][1]);
		fvc[0].setBorder(BorderFactory.createTitledBorder("Select input variable"));
		fvc[0].add(rb[0][0]);
		fvc[0].add(rb[0][1]);

		// Row 2 is listed in the fv order v then D. Its first button makes velocity the input and
		// its second makes diameter the input.
		fvc[2].setLayout(new GridLayout(2, 1));
		rb[2][0] = new JRadioButton(fv[3].getSymbol() + " - " + fv[3].getName(), true);
		rb[2][1] = new JRadioButton(fv[2].getSymbol() + " - " + fv[2].getName(), false);
		rbg[2].add(rb[2][0]);
		rbg[2].add(rb[2][1]);
		fvc[2].setBorder(BorderFactory.createTitledBorder("Select input variable"));
		fvc[2].add(rb[2][0]);
		fvc[2].add(rb[2][1]);

		// Row 1 chooses density directly or temperature. actionPerformed moves pressure and gas
		// constant together with temperature.
		fvc[1].setLayout(new GridLayout(2, 1));
		rb[1][0] = new JRadioButton(fv[6].getSymbol() + " - " + fv[6].getName(), true);
		rb[1][1] = new JRadioButton(fv[7].getSymbol() + " - " + fv[7].getName(), false);
		rbg[1].add(rb[1][0]);
		rbg[1].add(rb[1][1]);
		fvc[1].setBorder(BorderFactory.createTitledBorder("Select input variable"));
		fvc[1].add(rb[1][0]);
		fvc[1].add(rb[1][1]);

		// These listeners are added after the final buttons above are built, so actionPerformed
		// receives clicks on the buttons that are displayed.
		for (int iTemp = 0; iTemp < 3; iTemp++) {
			rb[iTemp][0].addActionListener(this);
			rb[iTemp][1].addActionListener(this);
		}

		// Five stacked rows: fluid type, then the three choice rows, then the pressure selector.
		JPanel paneInputVal = new JPanel();
		paneInputVal.setLayout(new GridLayout(5, 1));
		paneInputVal.add(paneFluidType);
		paneInputVal.add(fvc[0]);
		paneInputVal.add(fvc[1]);
		paneInputVal.add(fvc[2]);
		paneInputVal.add(pressureSelector);

		JPanel paneInput = new JPanel();
		paneInput.setLayout(new BorderLayout());
		paneInput.add("North", paneInputVal);
		paneInput.setPreferredSize(new Dimension(360, 400));

		JPanel paneCalculator = new JPanel();
		JPanel paneFlow = new JPanel();
		JPanel paneProperties = new JPanel();

		// Flow values in display order: q, w, D, A, v.
		paneFlow.setLayout(new GridLayout(12, 1));
		paneFlow.setBorder(BorderFactory.createTitledBorder("Flow rates and velocities"));
		paneFlow.add(fv[0].getInputer());
		paneFlow.add(fv[1].getInputer());
		paneFlow.add(fv[2].getInputer());
		paneFlow.add(fv[4].getInputer());
		paneFlow.add(fv[3].getInputer());

		// The title of this border comes from setTitledBorder and reflects the absolute or gauge
		// pressure level.
		paneProperties.setLayout(new GridLayout(12, 1));
		paneProperties.setBorder(BorderFactory.createTitledBorder(titledBorder));
		paneProperties.add(fv[6].getInputer());
		paneProperties.add(fv[5].getInputer());
		paneProperties.add(fv[7].getInputer());
		paneProperties.add(fv[8].getInputer());

		paneCalculator.setLayout(new GridLayout(1, 2));
		paneCalculator.add(paneFlow);
		paneCalculator.add(paneProperties);

		JPanel paneReport = new JPanel();
		scrollPane = new JScrollPane(rep, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		paneReport.setLayout(new BorderLayout());
		paneReport.add("Center", scrollPane);
		installCopyPopup(rep);
		// ReportHistorySupport.install returns a component that sits above the report view and is
		// tied to the same rep pane.
		paneReport.add(ReportHistorySupport.install(rep), "North");

		JPanel paneHelp = new JPanel();
		helpText.setEditable(false);
		helpText.setBackground(new Color(175, 209, 255));
		scrollPaneHelp = new JScrollPane(helpText, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		paneHelp.setLayout(new BorderLayout());
		paneHelp.add("Center", scrollPaneHelp);

		// Calculator panel with the input selection panel on its right
		JPanel calcAndInputPanel = new JPanel(new BorderLayout());

		// Wrap calculator in scroll pane for responsiveness
		JScrollPane scrollPaneCalculator = new JScrollPane(paneCalculator, 
		    ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, 
		    ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		// Wrap input panel in scroll pane
		JScrollPane scrollPaneInput = new JScrollPane(paneInput, 
		    ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, 
		    ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		scrollPaneCalculator.setBorder(null);
		scrollPaneInput.setBorder(null);

		// add responsive scroll increments
		scrollPaneCalculator.getVerticalScrollBar().setUnitIncrement(16);
		scrollPaneCalculator.getHorizontalScrollBar().setUnitIncrement(16);
		scrollPaneInput.getVerticalScrollBar().setUnitIncrement(16);
		scrollPaneInput.getHorizontalScrollBar().setUnitIncrement(16);

		calcAndInputPanel.add(scrollPaneCalculator, BorderLayout.CENTER);
		calcAndInputPanel.add(scrollPaneInput, BorderLayout.EAST);
		// BoxLayout respects the maximum size, so the workspace stops growing at the UiStyle
		// limits instead of filling a large window.
		calcAndInputPanel.setMaximumSize(new Dimension(
			UiStyle.getCalculatorWorkspaceMaxWidth(), UiStyle.getCalculatorWorkspaceMaxHeight()));
		calcAndInputPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		calcAndInputPanel.setAlignmentY(Component.TOP_ALIGNMENT);
		JPanel workspaceWrapper = new JPanel();
		workspaceWrapper.setLayout(new BoxLayout(workspaceWrapper, BoxLayout.X_AXIS));
		workspaceWrapper.add(calcAndInputPanel);

		JPanel paneFluid = new JPanel();
		paneFluid.setLayout(new BorderLayout());
		paneFluid.add(BorderLayout.CENTER, getFluidTable());

		IconCreator iconCreator = new IconCreator();
		// The order of these tabs must match the index constants in stateChanged, because the
		// index alone picks what happens on a tab switch.
		tabbedPaneCenter = new JTabbedPane();
		tabbedPaneCenter.addTab("Calculator", iconCreator.createFlatImageIcon("calculator.svg"), workspaceWrapper);
		tabbedPaneCenter.addTab("Fluid", iconCreator.createFlatImageIcon("fluid.svg"), paneFluid);
		tabbedPaneCenter.addTab("Pipe", iconCreator.createFlatImageIcon("pipe.svg"), getPipeTable());
		tabbedPaneCenter.addTab("Report", iconCreator.createFlatImageIcon("report.svg"), paneReport);
		tabbedPaneCenter.addTab("Help", iconCreator.createFlatImageIcon("help.svg"), paneHelp);
		tabbedPaneCenter.setPreferredSize(new Dimension(600, 400));
		// Each tab switch calls stateChanged, which attaches or detaches the fluid and pipe
		// observers.
		tabbedPaneCenter.addChangeListener(this);

		// create array of column names from the value symbols
		String[] tableColumnsNames = new String[TOTALNUMBEROFVALUES];
		for (int j = 0; j < TOTALNUMBEROFVALUES; j++) {
			tableColumnsNames[j] = fv[j].getSymbol();
		}

		// add title panel
		JPanel paneTitle = new JPanel();
		JLabel lblTitle = new JLabel("Pipe diameter calculator");
		lblTitle.setFont(customFont);
		paneTitle.add(lblTitle);
		FlowLayout titleLayout = new FlowLayout();
		titleLayout.setAlignment(FlowLayout.LEFT);
		paneTitle.setLayout(titleLayout);

		this.setLayout(new BorderLayout());
		this.add("North", paneTitle);
		this.add("Center", tabbedPaneCenter);
		repaint();

		// A NumberFormatException raised during initialization goes to handlePreferencesRecovery
		// along with this panel's preferences node.
		try {
			initializeCalculator();
		} catch (NumberFormatException ex) {
			handlePreferencesRecovery(ex, node);
		}

		String sTemp1;
		try {
			// The help HTML is read from a resource beside this class, one line at a time, and
			// kept in helpContent. It is shown only when the Help tab is selected.
			URL fileURL = FlowRate.class.getResource("FlowRateHelp.htm");
			try (BufferedReader br = new BufferedReader(new InputStreamReader(fileURL.openStream()))) {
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

	@Override
	public void convertUnits(String system) {
		// Each value switches its default unit to the given unit system.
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
		// Values and the report are refreshed only when every input passes testInput.
		// markCalculation still runs for a tracked call even when the input was rejected.
		if (testInput()) {
			calculate();
			getReport();
		}
		
		if (isTracked) {
			markCalculation();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		Object obj = e.getSource();
		// Each branch sets the flags of one pair so that one member is input and the other is
		// derived. The density row also moves p, T and R as a group and enables the pressure
		// selector only when temperature-based density is chosen.
		if (obj == chkGas) {
			setForGas();
		} else if (obj == chkLiquid) {
			setForLiquid();
		} else if (obj == rb[0][0]) {
			fv[QC].setIsToInput(true);
			fv[GC].setIsToInput(false);
		} else if (obj == rb[0][1]) {
			fv[QC].setIsToInput(false);
			fv[GC].setIsToInput(true);
		} else if (obj == rb[2][0]) {
			fv[VC].setIsToInput(true);
			fv[DC].setIsToInput(false);
		} else if (obj == rb[2][1]) {
			fv[VC].setIsToInput(false);
			fv[DC].setIsToInput(true);
		} else if (obj == rb[1][0]) {
			fv[RO].setIsToInput(true);
			fv[TC].setIsToInput(false);
			fv[PC].setIsToInput(false);
			pressureSelector.setEnabled(false);
			fv[RC].setIsToInput(false);
		} else if (obj == rb[1][1]) {
			fv[RO].setIsToInput(false);
			fv[TC].setIsToInput(true);
			fv[PC].setIsToInput(true);
			pressureSelector.setEnabled(true);
			fv[RC].setIsToInput(true);
		}
	}

	/**
	 * The flags are taken from the buttons' current selection, so returning to gas mode restores
	 * whichever density choice was made before.
	 */
	private void setForGas() {
		bIsGas = true;
		chkGas.setSelected(true);
		rb[1][0].setEnabled(true);
		rb[1][1].setEnabled(true);

		fv[TC].setIsToInput(rb[1][1].isSelected());
		fv[RO].setIsToInput(rb[1][0].isSelected());

		fv[RC].setIsToInput(rb[1][1].isSelected());

		fv[PC].setIsToInput(rb[1][1].isSelected());

		pressureSelector.setEnabled(rb[1][1].isSelected());
	}

	/**
	 * Density is forced to be the input. T, R and p get "n/a", which makes getReport and
	 * getEmailReport skip them.
	 */
	private void setForLiquid() {
		bIsGas = false;
		chkLiquid.setSelected(true);
		rb[1][0].setEnabled(false);
		rb[1][1].setEnabled(false);
		fv[TC].setIsToInput(false);
		fv[RC].setIsToInput(false);
		fv[PC].setIsToInput(false);
		pressureSelector.setEnabled(false);
		fv[RO].setIsToInput(true);
		fv[TC].setValue("n/a");
		fv[RC].setValue("n/a");
		fv[PC].setValue("n/a");
	}

	/**
	 * The order of steps matters: density first, then the flow pair that needs density, then the
	 * velocity and diameter pair that needs volume flow, and area last from the final diameter.
	 */
	private void calculate() {
		float volumeFlow, massFlow, diameter;
		float density = fv[RO].getSIValue();
		float pressure = 0.0F, velocity = fv[VC].getSIValue(), area = 0.0F, temperature = 0.0F;
		float gasConstant = 287.0F;

		volumeFlow = fv[QC].getSIValue();
		massFlow = fv[GC].getSIValue();
		diameter = fv[DC].getSIValue();
		if (bIsGas) {
			// For a gas whose density is not typed in, density comes from IdealGas.ro using p, R
			// and T and is written back to the density field, so later steps and the report use
			// the derived value.
			if (!fv[RO].isToInput()) {
				pressure = fv[PC].getSIValue();
				temperature = fv[TC].getSIValue();
				gasConstant = fv[RC].getSIValue();
				density = IdealGas.ro(pressure, gasConstant, temperature);
				fv[RO].setValueFromSI(String.valueOf(density));
			} // END RO COMPARISON
		} else {
			density = fv[RO].getSIValue();
		} // END ISGAS COMPARISON

		// When w was chosen as input, q is derived from w and density; otherwise w is derived from
		// q. The result is written into the field of the non-input member.
		if (!fv[QC].isToInput()) {
			massFlow = fv[GC].getSIValue();
			volumeFlow = Flow.volumeFlowFromMassFlow(massFlow, density);
			fv[QC].setValueFromSI(String.valueOf(volumeFlow));
		} else {
			volumeFlow = fv[QC].getSIValue();
			massFlow = MassFlow.massFromVolume(volumeFlow, density);
			fv[GC].setValueFromSI(String.valueOf(massFlow));
		}
		// When D is the input, velocity is derived from q and D. When v is the input, D is derived
		// from q and v and replaces the local diameter, so area below always uses the diameter
		// that is shown.
		if (!fv[VC].isToInput()) {
			velocity = Velocity.velocityFromDiameter(volumeFlow, diameter);
			fv[VC].setValueFromSI(String.valueOf(velocity));
		} else {
			diameter = Diameter.diameterFromFlowVelocity(volumeFlow, velocity);
			fv[DC].setValueFromSI(String.valueOf(diameter));
		}
		area = Area.circleArea(diameter);
		
		fv[AC].setValueFromSI(String.valueOf(area));
		// Values are saved after each successful calculation, so the next load starts from them.
		savePreferences();
	}

	/**
	 * The keys "bIsGas" and "pressureLevel" must match the ones read in loadPreferences.
	 */
	private void savePreferences() {
		preferences.savePreferences(TOTALNUMBEROFVALUES, fv, node);
		preferences.saveCalculationValue("bIsGas", bIsGas, node);
		preferences.saveCalculationValue("pressureLevel", fv[5].getPressureLevel(), node);
	}

	@Override
	protected void loadPreferences() {
		// Defaults are set first. The current pressure level and bIsGas are then passed as
		// fallback arguments to the loads. The border title is updated before the values are
		// loaded, and setCalculationInput syncs the buttons at the end.
		defaultValues();
		int pressureLevel = preferences.loadCalculationValue("pressureLevel", fv[5].getPressureLevel(), node);
		fv[5].setPressureLevel(pressureLevel);
		updateTitledBorder(pressureLevel);
		preferences.loadPreferences(TOTALNUMBEROFVALUES, fv, node);
		bIsGas = preferences.loadCalculationValue("bIsGas", bIsGas, node);
		setCalculationInput();
	}

	@Override
	public HashMap<String, String> getCalculationValues() {
		if (calculationValues != null) {
			calculationValues.clear();
		}
		
		calculationValues.put("bIsGas", String.valueOf(bIsGas));
		calculationValues.put("pressure_level", String.valueOf(fv[5].getPressureLevel()));
		
		return calculationValues;
	}

	@Override
	public void setCalculationValues(HashMap<String, String> calculationValues) {
		// Boolean.valueOf gives false for a missing key. Integer.valueOf throws
		// NumberFormatException when "pressure_level" is missing or not numeric.
		this.bIsGas = Boolean.valueOf(calculationValues.get("bIsGas"));
		this.fv[5].setPressureLevel(Integer.valueOf(calculationValues.get("pressure_level")));
		setCalculationInput();
	}

	private void setCalculationInput() {
		// setSelected does not fire ActionEvents, so these calls only mirror the flags already
		// stored and leave them unchanged.
		rb[0][0].setSelected(fv[QC].isToInput());
		rb[0][1].setSelected(fv[GC].isToInput());
		rb[2][0].setSelected(fv[VC].isToInput());
		rb[2][1].setSelected(fv[DC].isToInput());
		rb[1][0].setSelected(fv[RO].isToInput());
		rb[1][1].setSelected(fv[TC].isToInput());
		
		// The mode is applied after the buttons, so liquid mode can still override the density-row
		// flags and blank out T, R and p.
		if (bIsGas) {
			setForGas();
		} else {
			setForLiquid();
		}
		pressureSelector.setLevel(fv[5].getPressureLevel());
	}

	/**
	 * Defaults for each quantity, indexed by the fv constants: values plus one unit index each.
	 * Pressure level 0, which updateTitledBorder shows as absolute, and liquid mode are reset at
	 * the same time.
	 */
	private void defaultValues() {
		Float[] fvDefault = new Float[TOTALNUMBEROFVALUES];
		Integer[] unitsDefault = new Integer[TOTALNUMBEROFVALUES];
		fvDefault[QC] = 2.0F;
		fvDefault[GC] = 3600.0F;
		fvDefault[DC] = 60.0F;
		fvDefault[VC] = 2.0F;
		fvDefault[AC] = 1.0F;
		fvDefault[PC] = 6.0F;
		fvDefault[RO] = 1000.0F;
		fvDefault[TC] = 273.0F;
		fvDefault[RC] = 287.0F;
		unitsDefault[QC] = 2;
		unitsDefault[GC] = 2;
		unitsDefault[DC] = 1;
		unitsDefault[VC] = 0;
		unitsDefault[AC] = 0;
		unitsDefault[PC] = 7;
		unitsDefault[RO] = 0;
		unitsDefault[TC] = 0;
		unitsDefault[RC] = 0;
		fv[PC].setPressureLevel(0);
		bIsGas = false;
		preferences.setDefaultValues(TOTALNUMBEROFVALUES, fv, fvDefault, unitsDefault);
	}

	@Override
	protected void startValues() {
	}

	/**
	 * The check runs in two passes. The first checks that each input parses as a number and stops
	 * at the first bad one with a red highlight and a dialog. The second runs only when all inputs
	 * parse and requires every input except temperature to be above zero. Fields that are not
	 * inputs have their highlight cleared, while fields after a stopping point keep their previous
	 * look.
	 */
	private boolean testInput() {
		boolean b = true;
		int i = 0;
		for (i = 0; i < TOTALNUMBEROFVALUES; i++) {
			if (fv[i].isToInput()) {
				b = fv[i].test(fv[i].getStringValue());
				if (!b) {
					fv[i].getInputer().setOpaque(true);
					fv[i].getInputer().setBackground(Color.red);
					fv[i].getInputer().repaint();
					JOptionPane.showMessageDialog(this.getParent(),
							"<html>" + "Value for " + fv[i].getSymbol() + " is not a valid number" + "</html>",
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
		if (b == true) {
			for (i = 0; i < TOTALNUMBEROFVALUES; i++) {
				// Temperature is exempt, so zero or a negative temperature passes this check.
				if (fv[i].isToInput() && i != TC) {
					if (fv[i].getValue() <= 0.0F) {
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
		return b;
	}

	public void showErrorWin(FisVal fv) {
		JOptionPane.showMessageDialog(this.getParent(),
				"<html>" + "Flow rate: Value for " + fv.getSymbol() + " must be greater then 0" + "</html>",
				"Value less than zero", JOptionPane.WARNING_MESSAGE, IconService.info);
	}

	public void showErrorWin(FisVal fv1, FisVal fv2, String s) {
		JOptionPane.showMessageDialog(this.getParent(), s, "Input error!", JOptionPane.WARNING_MESSAGE, IconService.info);
	}

	@Override
	public String getReport() {
		int count = 0;
		for (int i = 0; i < TOTALNUMBEROFVALUES; i++) {
			if (!fv[i].getStringValue().equals("n/a")) {
				fvForReport[count] = fv[i];
				count++;
			}
		}
		String header = "Pipe diameter calculator" + "<br>CALCULATION REPORT";
		String footer = "Thank you for using this software <br>http://www.hydraulic-tools.example";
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
				count++;
			}
		}
		String header = "Pipe diameter calculator";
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
		return "https://www.hydraulic-tools.example/pipe-valve-fitting-flow/flow-in-pipes.xhtml#pipe_diameter";
	}

	@Override
	public String getCalculatorName() {
		return "Pipe diameter";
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
		return KeyEvent.VK_I;
	}

	/**
	 * This also sets the fluidTable field, which stateChanged depends on. It is called once from
	 * the constructor.
	 */
	private JPanel getFluidTable() {
		fluidTable = new PFC_FluidTable();
		return fluidTable;
	}

	private JPanel getPipeTable() {
		pipeTable = new PFC_PipeTable();
		return pipeTable;
	}
	
	/**
	 * The map carries the density and gas-constant FisVal objects themselves, not copies of their
	 * current values.
	 */
	private HashMap<String, FisVal> getFluidProperties() {
		HashMap<String, FisVal> props = new HashMap<>();
		props.put("density", fv[RO]);	
		props.put("gas_constant", fv[RC]);
		return props;
	}

	@Override
	public void updateIsGas(boolean isGas) {
		if (isGas && !bIsGas) {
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
		fv[PC].setPressureLevel(i);
		updateTitledBorder(i);
	}
	
	/**
	 * 0 shows as absolute and 1 as gauge. Any other value keeps the previous label.
	 */
	private void updateTitledBorder(int i) {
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
		titledBorder.setTitle(pressure_level + " pressure, temperature and fluid properties");
		repaint();
	}

	@Override
	public void pipeDiameterChanged(Pipe pipe) {
		fv[2].setValueFromSI(String.valueOf(pipe.getID()), 4);
		rb[2][1].setSelected(true);
		fv[3].setIsToInput(false);
		fv[2].setIsToInput(true);
	}
}
