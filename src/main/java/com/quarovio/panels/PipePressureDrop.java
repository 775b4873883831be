/*
 * Implements a Swing calculator panel that applies pipe-flow relations to a circular pipe, a
 * rectangular channel or an annulus, solving for pressure drop, flow rate or size. Every quantity
 * lives in the fv array, addressed by the index constants, and each FisVal carries an isToInput
 * flag that says whether the user supplies it or calculate() writes it. Radio buttons and the
 * setFor* methods keep those flags in line with the ct and pt state. startCalculation runs
 * testInput, calculate and getReport in that order, and calculate saves preferences on each run.
 * Tab changes attach this panel to the fluid, pipe or surface table, whose callbacks write values
 * into fv.
 */
package com.quarovio.panels;

import com.quarovio.components.PFC_FluidTable;
import com.quarovio.components.PFC_PipeTable;
import com.quarovio.components.PFC_ResultsTable;
import com.quarovio.components.PFC_SurfaceTable;
import com.quarovio.components.ReportHistorySupport;
import com.quarovio.components.UiStyle;
import com.quarovio.controllers.PrintController;
import com.quarovio.equipment.Pipe;
import com.quarovio.interfaces.CalculatorPanelObserver;
import com.quarovio.interfaces.K_FactorListener;
import com.quarovio.interfaces.PipeDiameterListener;
import com.quarovio.interfaces.SurfaceListener;
import com.quarovio.matter.FisVal;
import com.quarovio.service.IconService;
import com.quarovio.streamCalculations.Area;
import com.quarovio.streamCalculations.Diameter;
import com.quarovio.streamCalculations.DynVisc;
import com.quarovio.streamCalculations.Flow;
import com.quarovio.streamCalculations.FrictionCoefficient;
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
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Acts as listener for its own radio buttons and tab pane, and as observer or listener for the
 * fluid, pipe and surface tables that it creates in the constructor.
 */
public class PipePressureDrop extends CalculatorPanel implements ActionListener, ChangeListener, CalculatorPanelObserver, K_FactorListener, PipeDiameterListener, SurfaceListener {

	/**
	 * Selects which quantity calculate() solves for. It is stored in ct and saved by name(), so
	 * renaming a constant stops stored names from matching. loadPreferences then falls back to the
	 * default, and setCalculationValues throws.
	 */
	public enum CalcType {

		PRESSURE_DROP, FLOW_RATE, DIAMETER
	};
	/**
	 * Selects the cross-section, and so which of DC, HT/WT or D1/D2 calculate() reads and writes.
	 * It is saved by name, like CalcType.
	 */
	public enum PipeType {

		CIRCULAR, RECTANGLE, ANNULAR
	}
	/**
	 * Changed only by the setFor* methods, defaultValues, loadPreferences and
	 * setCalculationValues.
	 */
	private CalcType ct = CalcType.PRESSURE_DROP;
	private PipeType pt = PipeType.CIRCULAR;
	private static final long serialVersionUID = 1;
	/**
	 * Receives the HTML report from getReport and is the component printResults prints.
	 */
	JEditorPane rep = new JEditorPane(); //create report(output) window
	/**
	 * Holds helpContent, which is loaded into it each time the Help tab is selected.
	 */
	JEditorPane helpText = new JEditorPane();
	//connection between calculation parameters (FisVal and Arrays)
	private static final int QC = 0;
	/**
	 * Every slot 0..20 must be filled, because loops over fv call methods on each entry.
	 */
	private static final int GC = 1;
	/**
	 * Slot indices into fv and fvForReport. testInput and the report methods walk them in index
	 * order, so the lowest failing index is the one reported and report entries keep this order.
	 */
	private static final int LC = 2;
	private static final int DC = 3;
	private static final int KR = 4;
	private static final int RO = 5;
	private static final int NI = 6;
	private static final int MI = 7;
	private static final int KS = 8;
	private static final int VC = 9;
	private static final int AC = 10;
	private static final int LA = 11;
	private static final int RE = 12;
	private static final int P1 = 13;
	private static final int P2 = 14;
	private static final int DP = 15;
	private static final int HT = 16;
	private static final int WT = 17;
	private static final int EL = 18;
	private static final int D1 = 19;   //outer diameter for annulus
	private static final int D2 = 20;   //inner diameter for annulus
	/**
	 * Must equal the number of index constants above; it sizes both arrays and bounds every loop
	 * over them.
	 */
	private static final int TOTALNUMBEROFVALUES = 21;
	/**
	 * These three indices address fvc, rbg and rb, not fv; each names a pair of quantities of
	 * which exactly one is the input.
	 */
	private static final int PRESSURE = 0;
	private static final int FLOW = 1;
	private static final int VISCOSITY = 2;

	/**
	 * Shared by the whole panel: the inputers shown on screen, the results table, preferences and
	 * reports all read these same FisVal objects.
	 */
	private FisVal[] fv = new FisVal[TOTALNUMBEROFVALUES];			//array of values used in calculation
	/**
	 * Rebuilt on each report call as a compacted list of the entries that are not "n/a". Slots
	 * past the current count keep entries from an earlier call.
	 */
	private FisVal[] fvForReport = new FisVal[TOTALNUMBEROFVALUES];   //array of values used in report
	//array of JPanels of groupped values
	private JPanel[] fvc = new JPanel[3];							//array of containers
	private PFC_ResultsTable fisValTable;							//table with results for FisVal

	private ButtonGroup calcType = new ButtonGroup();
	private JRadioButton chkPress = new JRadioButton("Pressure Drop", true);
	private JRadioButton chkFlow = new JRadioButton("Flow rate", false);
	private JRadioButton chkDiameter = new JRadioButton("Diameter", false);
	/**
	 * Despite its place among the calculation-type buttons, the constructor adds this one to the
	 * pipeType group.
	 */
	private JRadioButton chkAnnular = new JRadioButton("Annular (ring-shaped)", false);
	private ButtonGroup pipeType = new ButtonGroup();
	private JRadioButton chkCircular = new JRadioButton("Circular pipe", true);
	private JRadioButton chkChannel = new JRadioButton("Rectangle channel", false);
	/**
	 * Set true by setForCircular and false by the other two shape methods; it is saved and
	 * exchanged alongside pt, while calculate() branches on pt.
	 */
	private boolean bIsCircular = true;   //true if round pipe is calculated; false otherwise

	JLabel lbl1 = new JLabel("Flow regime:");
	/**
	 * Keeps its previous text whenever calculate() yields a regime code other than 1, 2 or 3.
	 */
	private String strFlowRegime = "LAMINAR";

	
	/**
	 * Indexed [group][choice]. Choice 0 is the first quantity of the pair and is selected at
	 * start.
	 */
	private ButtonGroup[] rbg = new ButtonGroup[3];
	private JRadioButton[][] rb = new JRadioButton[3][3];

	//container for radio-button for calculation parameters
	private JPanel paneCheckType = new JPanel();
	private JPanel paneCheckPipeType = new JPanel();

	private JTabbedPane tabbedPaneCenter;
	/**
	 * Set by updateIsGas while the Fluid tab is open, and read and cleared when the Calculator tab
	 * is selected again.
	 */
	private boolean fluidPicked = false; // a fluid was picked on the Fluid tab
	JScrollPane scrollPane;
	JScrollPane scrollPaneHelp;
	
	/**
	 * Filled once in the constructor by appending each help file line with a newline; it stays
	 * empty if reading fails.
	 */
	private String helpContent = "";

	private ArrayList<FisVal> allFisVals = new ArrayList<FisVal>();
	private PreferencesFisVal preferences = new PreferencesFisVal();
	/**
	 * Class passed to every preferences call as the storage node for this calculator.
	 */
	private Class node = PipePressureDrop.class;
	/**
	 * The same map instance is returned from every getCalculationValues call, so a caller holding
	 * it sees it cleared and refilled on the next call.
	 */
	private HashMap<String, String> calculationValues = new HashMap<String, String>();
	/**
	 * The three tables are created while tabs are added in the constructor; stateChanged
	 * dereferences them on every tab change.
	 */
	private PFC_FluidTable fluidTable;
	private PFC_PipeTable pipeTable;
	private PFC_SurfaceTable surfaceTable;
	@Override
	protected void startValues() {
	}

	/**
	 * Builds every fv slot before anything reads them. The results table and the radio-button
	 * labels read symbols and names from fv, so the FisVal blocks must come first.
	 */
	public PipePressureDrop() {

		calcType.add(chkPress);
		calcType.add(chkFlow);
		calcType.add(chkDiameter);

		pipeType.add(chkCircular);
		pipeType.add(chkChannel);
		pipeType.add(chkAnnular);

		chkPress.addActionListener(this);
		chkFlow.addActionListener(this);
		chkDiameter.addActionListener(this);
		chkCircular.addActionListener(this);
		chkChannel.addActionListener(this);
		chkAnnular.addActionListener(this);
		//create all FisVals

//flow rate		
		String[] sTemp = new String[7];
		// sTemp is reused by every unit group below. Each AllUnits call gets a count of the
		// leading entries set for that group, while later entries keep tags from earlier groups.
		sTemp[0] = "s";
		sTemp[1] = "m";
		sTemp[2] = "l";
		sTemp[3] = "xl";
		Unit[] uTemp;
		uTemp = AllUnits.getFlowRate(sTemp, 4);
		fv[QC] = new FisVal("volume flow rate", "<html>q", true, 1, 2, uTemp);

//mass flow
		sTemp[0] = "xxs";
		sTemp[1] = "xs";
		sTemp[2] = "s";
		sTemp[3] = "m";
		sTemp[4] = "l";
		uTemp = AllUnits.getMassFlow(sTemp, 5);
		fv[GC] = new FisVal("weight flow rate", "<html>w", false, 1, 2, uTemp);

//pipe diameter
		sTemp[0] = "xs";
		sTemp[1] = "s";
		sTemp[2] = "m";

		uTemp = AllUnits.getDiameter(sTemp, 3);
		// DC, HT, WT, D1 and D2 all receive this same Unit array object, so the four shape sizes
		// use the same unit choices as the pipe diameter.
		fv[DC] = new FisVal("pipe diameter", "<html>D", true, 1,
				1, uTemp);

//channel height
		fv[HT] = new FisVal("channel height", "<html>H", false, 1,
				1, uTemp);
//channel width
		fv[WT] = new FisVal("channel width", "<html>W", false, 1,
				1, uTemp);


//outside diameter for annulus
		fv[D1] = new FisVal("outside diameter", "<html>D1", false, 1,
				1, uTemp);

//inside diameter for annulus
		fv[D2] = new FisVal("inside diameter", "<html>D2", false, 1,
				1, uTemp);
//pipe length

		sTemp[0] = "s";
		sTemp[1] = "m";
		sTemp[2] = "l";
		uTemp = AllUnits.getLength(sTemp, 3);
		fv[LC] = new FisVal("pipe length", "<html>L", true, 1, 1, uTemp);

//equivalent length

		fv[EL] = new FisVal("equivalent length", "<html>L eqv", false, 3, 0, uTemp);
		// The pipe length and the equivalent length get the same distance type, so the two length
		// values are set up alike.
		fv[LC].setDistance_type(1);
		fv[EL].setDistance_type(1);
//pipe roughness

		sTemp[0] = "xs";
		sTemp[1] = "s";
		uTemp = AllUnits.getDiameter(sTemp, 2);
		fv[KR] = new FisVal("pipe roughness", "<html>kr", true, 1,
				1, uTemp);
//density
		sTemp[0] = "m";
		sTemp[1] = "l";
		uTemp = AllUnits.getDensity(sTemp, 2);
		fv[RO] = new FisVal("density", "<html>\u03c1", true, 1, 0, uTemp);

//kinematic viscosity
		sTemp[0] = "m";
		sTemp[1] = "l";
		sTemp[2] = "xxl";
		uTemp = AllUnits.getKinVisc(sTemp, 3);
		fv[NI] = new FisVal("kinematic viscosity", "<html>\u03bd", true, 1, 1, uTemp);

//dynamic viscosity
		sTemp[0] = "xl";
		sTemp[1] = "xxl";
		uTemp = AllUnits.getDynVisc(sTemp, 2);
		fv[MI] = new FisVal("dynamic viscosity", "<html>\u03bc", false, 1,
				0, uTemp);
//friction coefficient
		fv[LA] = new FisVal("friction coefficient", "<html>f", false, 4, 0);
//K factor

		fv[KS] = new FisVal("K factor - minor losses coefficient", "<html>K ", true, 2,
				0);

//pressures
		sTemp[0] = "xs";
		sTemp[1] = "s";
		sTemp[2] = "m";
		sTemp[3] = "l";
		sTemp[4] = "xl";
		uTemp = AllUnits.getPressure(sTemp, 5);
		//pressure on the pipe start
		fv[P1] = new FisVal("pressure on the pipe start", "<html>p<sub>1</sub>", true, 1, 7, uTemp);
		//pressure on the pipe end
		fv[P2] = new FisVal("pressure on the pipe end", "<html>p<sub>2</sub>", false, 1, 7, uTemp);
		//pressure drop in the pipe
		fv[DP] = new FisVal("pressure drop", "<html>p<sub>1</sub>-<html>p<sub>2</sub>", false, 1, 7, uTemp);

//velocity
		sTemp[0] = "s";
		sTemp[1] = "m";
		sTemp[2] = "l";
		sTemp[3] = "xl";
		uTemp = AllUnits.getVelocity(sTemp, 4);
		fv[VC] = new FisVal("velocity", "<html>V", false, 3, 0, uTemp);
// pipe area
		sTemp[0] = "s";
		sTemp[1] = "m";
		sTemp[2] = "l";
		uTemp = AllUnits.getArea(sTemp, 4);
		fv[AC] = new FisVal("cross section area", "<html>A", false, 3, 0, uTemp);

 
//Reynolds number
		fv[RE] = new FisVal("Reynolds number", "<html>Re", false, 4, 0);

		// Must follow the FisVal construction, because the table is built from the fv array.
		fisValTable = new PFC_ResultsTable(fv);  //create table for FisVal data

		paneCheckType.setLayout(new GridLayout(3, 1));
		paneCheckType.setBorder(BorderFactory.createTitledBorder("Calculate for"));
		paneCheckType.add(chkPress);
		paneCheckType.add(chkFlow);
		paneCheckType.add(chkDiameter);

		paneCheckPipeType.setLayout(new GridLayout(3, 1));
		paneCheckPipeType.setBorder(BorderFactory.createTitledBorder("Select pipe shape"));
		paneCheckPipeType.add(chkCircular);
		paneCheckPipeType.add(chkChannel);
		paneCheckPipeType.add(chkAnnular);

		// Creates the three group panels and button groups; the buttons made here are replaced by
		// labelled ones in the blocks that follow.
		for (int iTemp = 0; iTemp < fvc.length; iTemp++) {
			fvc[iTemp] = new JPanel();
		//group of each two parameters	
			rbg[iTemp] = new ButtonGroup();
			rb[iTemp][0] = new JRadioButton();
			rb[iTemp][1] = new JRadioButton();
			rb[iTemp][0].addChangeListener(this);
			rb[iTemp][1].addChangeListener(this);
		}
		// Pressure pair: choice 0 is p1 and starts selected, matching P1 being built as an input
		// and P2 as an output.
		fvc[PRESSURE].setLayout(new GridLayout(2, 1));
		rb[PRESSURE][0] = new JRadioButton(fv[P1].getSymbol() + " - "
				+ fv[P1].getName(), true);
		rb[PRESSURE][1] = new JRadioButton(fv[P2].getSymbol() + " - "
				+ fv[P2].getName(), false);
		rbg[PRESSURE].add(rb[PRESSURE][0]);
		rbg[PRESSURE].add(rb[PRESSURE][1]);
		fvc[PRESSURE].setBorder(
				BorderFactory.createTitledBorder("Select input variable"));
		fvc[PRESSURE].add(rb[PRESSURE][0]);
		fvc[PRESSURE].add(rb[PRESSURE][1]);

		fvc[FLOW].setLayout(new GridLayout(2, 1));
		rb[FLOW][0] = new JRadioButton(fv[QC].getSymbol() + " - "
				+ fv[QC].getName(), true);
		rb[FLOW][1] = new JRadioButton(fv[GC].getSymbol() + " - "
				+ fv[GC].getName(), false);
		rbg[FLOW].add(rb[FLOW][0]);
		rbg[FLOW].add(rb[FLOW][1]);
		fvc[FLOW].setBorder(
				BorderFactory.createTitledBorder("Select input variable"));
		fvc[FLOW].add(rb[FLOW][0]);
		fvc[FLOW].add(rb[FLOW][1]);

		fvc[VISCOSITY].setLayout(new GridLayout(2, 1));
		rb[VISCOSITY][0] = new JRadioButton(fv[NI].getSymbol() + " - "
				+ fv[NI].getName(), true);
		rb[VISCOSITY][1] = new JRadioButton(fv[MI].getSymbol() + " - "
				+ fv[MI].getName(), false);
		rbg[VISCOSITY].add(rb[VISCOSITY][0]);
		rbg[VISCOSITY].add(rb[VISCOSITY][1]);
		fvc[VISCOSITY].setBorder(
				BorderFactory.createTitledBorder("Select input variable"));
		fvc[VISCOSITY].add(rb[VISCOSITY][0]);
		fvc[VISCOSITY].add(rb[VISCOSITY][1]);

		// Action listeners go on the labelled buttons that now sit in rb; actionPerformed matches
		// on these exact instances.
		for (int iTemp = 0; iTemp < fvc.length; iTemp++) {
			rb[iTemp][0].addActionListener(this);
			rb[iTemp][1].addActionListener(this);
		}
		JPanel paneInputVal = new JPanel();
		// Five rows: calculation type, pipe shape, then the pressure, flow and viscosity choice
		// panels.
		paneInputVal.setLayout(new GridLayout(5, 1));
		paneInputVal.add(paneCheckType);
		paneInputVal.add(paneCheckPipeType);
		paneInputVal.add(fvc[PRESSURE]);
		paneInputVal.add(fvc[FLOW]);
		paneInputVal.add(fvc[VISCOSITY]);

		JPanel paneInput = new JPanel();
		paneInput.setLayout(new BorderLayout());
		paneInput.add("North", paneInputVal);
		paneInput.setPreferredSize(new Dimension(360, 400));

		JPanel paneCalculator = new JPanel();
		JPanel paneFlowInput = new JPanel();
		JPanel paneFlowOutput = new JPanel();
		JPanel panePress = new JPanel();
		JPanel paneFluidProperties = new JPanel();
		JPanel paneFlowRegime = new JPanel();
		paneFlowRegime.add(lbl1);
		// Panel "Pressures"
		panePress.setLayout(new GridLayout(6, 1));
		panePress.setBorder(
				BorderFactory.createTitledBorder("Pressures"));
		// The cast relies on getInputer returning a JPanel for every FisVal placed in these
		// panels.
		panePress.add((JPanel) (fv[P1].getInputer()));  //pressure on the pipe start
		panePress.add((JPanel) (fv[P2].getInputer()));  //pressure on the pipe end
		panePress.add((JPanel) (fv[DP].getInputer()));     //pressure drop
		// Panel "Fluid properties"
		paneFluidProperties.setLayout(new GridLayout(6, 1));
		paneFluidProperties.setBorder(
				BorderFactory.createTitledBorder("Fluid properties"));
		paneFluidProperties.add((JPanel) (fv[RO].getInputer()));   //density 
		paneFluidProperties.add((JPanel) (fv[NI].getInputer()));   //kinematic viscosity
		paneFluidProperties.add((JPanel) (fv[MI].getInputer()));   //dynamic viscosity
		paneFluidProperties.add((JPanel) (fv[KS].getInputer()));   //K factor
		paneFluidProperties.add((JPanel) (fv[KR].getInputer()));   //pipe roughness
		// Panel "Flow rates and pipe properties"
		paneFlowInput.setLayout(new GridLayout(8, 1));
		paneFlowInput.setBorder(BorderFactory.createTitledBorder("Flow rates and pipe properties"));
		// All five size inputs are laid out for every shape; the setFor* methods change their
		// input flags and set unused ones to "n/a".
		paneFlowInput.add((JPanel) (fv[QC].getInputer()));    //volume flow rate						
		paneFlowInput.add((JPanel) (fv[GC].getInputer()));    //mass flow rate
		paneFlowInput.add((JPanel) (fv[LC].getInputer()));    //pipe length
		paneFlowInput.add((JPanel) (fv[DC].getInputer()));    //pipe diameter
		paneFlowInput.add((JPanel) (fv[HT].getInputer()));    //rectangle channel height
		paneFlowInput.add((JPanel) (fv[WT].getInputer()));    //rectangle channel width
		paneFlowInput.add((JPanel) (fv[D1].getInputer()));
		paneFlowInput.add((JPanel) (fv[D2].getInputer()));
		// Panel "Flow results"
		paneFlowOutput.setLayout(new GridLayout(6, 1));
		paneFlowOutput.setBorder(
				BorderFactory.createTitledBorder("Flow results"));
		paneFlowOutput.add((JPanel) (fv[VC].getInputer()));   //velocity
		paneFlowOutput.add((JPanel) (fv[AC].getInputer()));   //area
		paneFlowOutput.add((JPanel) (fv[EL].getInputer()));   //equivalent length
		paneFlowOutput.add((JPanel) (fv[LA].getInputer()));   //friction coefficient
		paneFlowOutput.add((JPanel) (fv[RE].getInputer()));   //Reynolds number
		paneFlowOutput.add(paneFlowRegime);

		paneCalculator.setLayout(new GridLayout(2, 2));
		
		paneCalculator.add(paneFlowInput);
		paneCalculator.add(panePress);
		paneCalculator.add(paneFlowOutput);
		paneCalculator.add(paneFluidProperties);
	
		JPanel paneReport = new JPanel();
		scrollPane = new JScrollPane(rep,
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		paneReport.setLayout(new BorderLayout());
		paneReport.add("Center", scrollPane);
		installCopyPopup(rep);
		// Places the report history component above the report pane, wired to the same editor
		// pane.
		paneReport.add(ReportHistorySupport.install(rep), BorderLayout.NORTH);
		
		JPanel paneHelp = new JPanel();
		       helpText.setEditable(false);
		       helpText.setBackground(new Color(175,209,255));
		       scrollPaneHelp = new JScrollPane(helpText,
		               JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
		               JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		       paneHelp.setLayout(new BorderLayout());
		       paneHelp.add("Center", scrollPaneHelp);

		JPanel calcAndInputPanel = new JPanel(new BorderLayout());
		JScrollPane scrollPaneCalculator = new JScrollPane(paneCalculator,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		JScrollPane scrollPaneInput = new JScrollPane(paneInput,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		// Remove the borders from the scroll panes
		scrollPaneCalculator.setBorder(null);
		scrollPaneInput.setBorder(null);

		// Increase scroll speed
		scrollPaneCalculator.getVerticalScrollBar().setUnitIncrement(16);
		scrollPaneCalculator.getHorizontalScrollBar().setUnitIncrement(16);
		scrollPaneInput.getVerticalScrollBar().setUnitIncrement(16);
		scrollPaneInput.getHorizontalScrollBar().setUnitIncrement(16);

		// Add the scroll panes to the combined panel
		calcAndInputPanel.add(scrollPaneCalculator, BorderLayout.CENTER);
		calcAndInputPanel.add(scrollPaneInput, BorderLayout.EAST);		
		// limit maximum size
		calcAndInputPanel.setMaximumSize(new Dimension(UiStyle.getCalculatorWorkspaceMaxWidth(),
				UiStyle.getCalculatorWorkspaceMaxHeight()));
		calcAndInputPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		calcAndInputPanel.setAlignmentY(Component.TOP_ALIGNMENT);

		JPanel workspaceWrapper = new JPanel();
		// BoxLayout honours the maximum size set on calcAndInputPanel, so the workspace stops
		// growing at the UiStyle limits instead of filling the tab.
		workspaceWrapper.setLayout(new BoxLayout(workspaceWrapper, BoxLayout.X_AXIS));
		workspaceWrapper.add(calcAndInputPanel);

		JPanel paneFluid = new JPanel();
		paneFluid.setLayout(new BorderLayout());
		paneFluid.add(BorderLayout.CENTER, getFluidTable());

		IconCreator iconCreator = new IconCreator();
		// Tab order here defines the indices 0 to 5 that stateChanged switches on; adding,
		// removing or reordering a tab means updating those constants too.
		tabbedPaneCenter = new JTabbedPane();
		tabbedPaneCenter.addTab("Calculator", iconCreator.createFlatImageIcon("calculator.svg"), workspaceWrapper);
		tabbedPaneCenter.addTab("Fluid", iconCreator.createFlatImageIcon("fluid.svg"), paneFluid);
		tabbedPaneCenter.addTab("Pipe", iconCreator.createFlatImageIcon("pipe.svg"), getPipeTable());
		tabbedPaneCenter.addTab("Pipe surface", iconCreator.createFlatImageIcon("roughness.svg"), getPipeRoughnessTable());
		tabbedPaneCenter.addTab("Report", iconCreator.createFlatImageIcon("report.svg"), paneReport);
		tabbedPaneCenter.addTab("Help", iconCreator.createFlatImageIcon("help.svg"), paneHelp);
		tabbedPaneCenter.setPreferredSize(new Dimension(600, 400));
		// Registered only after all six tabs exist, so stateChanged always finds fluidTable,
		// pipeTable and surfaceTable created.
		tabbedPaneCenter.addChangeListener(this);

		JPanel paneTitle = new JPanel();
		JLabel lblTitle = new JLabel("Pressure drop and flow rate calculator");
		// customFont is inherited from CalculatorPanel.
		lblTitle.setFont(customFont);
		paneTitle.add(lblTitle);
		FlowLayout titleLayout = new FlowLayout();
		titleLayout.setAlignment(FlowLayout.LEFT);
		paneTitle.setLayout(titleLayout);

		setLayout(new BorderLayout());

		add(BorderLayout.NORTH, paneTitle);
		add(BorderLayout.CENTER, tabbedPaneCenter);
		// Runs after the whole UI is built. A NumberFormatException from it is handed to
		// handlePreferencesRecovery together with this class's preference node.
		try {
			initializeCalculator();
		} catch (NumberFormatException ex) {
			handlePreferencesRecovery(ex, node);
		}
		// The help page is loaded from next to this class. Read errors are only printed, leaving
		// helpContent empty or partial.
		try {
          // The help page is looked up relative to this class's package on the classpath.
          URL fileURL = PipePressureDrop.class.
               getResource("PipePressureDropHelp.htm");
          BufferedReader br = new BufferedReader(
               new InputStreamReader(fileURL.openStream()));
          String sTemp1 = null;
          // Each read line is appended with a trailing newline. The help pane parses the text as
          // HTML, so the line breaks do not affect layout.
          while ((sTemp1 = br.readLine()) != null) {
               helpContent = helpContent + sTemp1 + "\n";
          }
          br.close();
     } catch (FileNotFoundException e) {
          System.out.println("ERROR 1 " + e.toString());
     } catch (IOException e) {
          System.out.println("ERROR 2 " + e.toString());
     }     
	}
	@Override
//Event convert to SI units for each FisVal value

	public void convertUnits(String system) {
		// Passes the system name to every FisVal; this method starts no recalculation.
		for (FisVal fisVal : fv) {
			fisVal.setDefaultUnit(system);
		}
	}

	@Override
	public PFC_ResultsTable getTable() {
		return fisValTable;
	}

	/**
	 * Description: test input values, if all correct call method calculate() and getReport(); mark the calculation if it is tracked
	 *
	 * @param isTracked
	 */
	@Override
	
	public final void startCalculation(boolean isTracked) {
		
		// Calculation and report run only when every input passes testInput.
		if (testInput()) {
			calculate();
			getReport();
		}
		// Marking happens whenever tracking is requested, even if testInput rejected the input and
		// nothing was calculated.
		if (isTracked) {
			markCalculation();
		}
	}

	/**
	 * Description: manages the choice of input variables, calculation type and pipe shape in response to radio button push
	 * Parameters: ActionEvent e;
	 * Return: none
	 *
	 * @param e
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Compared by identity against the stored buttons. Each pair branch sets one flag true and
		// its partner false, so exactly one of each pair stays an input. The type and shape
		// branches delegate to the setFor* methods.
		Object obj = e.getSource();
		
		//responce to a radio button push
	//pressure	
		if (obj == rb[PRESSURE][0]) {  //p1
			fv[P1].setIsToInput(true);
			fv[P2].setIsToInput(false);
		} else if (obj == rb[PRESSURE][1]) { //p2
			fv[P1].setIsToInput(false);
			fv[P2].setIsToInput(true);
		} 
//flow		
		else if (obj == rb[FLOW][0]) { //volume flow
			fv[QC].setIsToInput(true);
			fv[GC].setIsToInput(false);
//viscosity				
		} else if (obj == rb[FLOW][1]) { //mass flow
			fv[QC].setIsToInput(false);
			fv[GC].setIsToInput(true);
		} else if (obj == rb[VISCOSITY][0]) { //kinematic viscosity
			fv[NI].setIsToInput(true);
			fv[MI].setIsToInput(false);
		} else if (obj == rb[VISCOSITY][1]) { //dynamic viscosity
			fv[NI].setIsToInput(false);
			fv[MI].setIsToInput(true);
		} else if (obj == chkPress) {   //radio button on pressure drop calculation
			setForPressureDrop();
		} else if (obj == chkFlow) {   //radio button on flow rate calculation
			setForFlowRate();
		} else if (obj == chkDiameter) {  //radio button on diameter calculation
			setForDiameter();
		} else if (obj == chkCircular) {   //radio button on circular pipe
			setForCircular();
		} else if (obj == chkChannel) {   //radio button on rectangle channel
			setForChannel();
		} else if (obj == chkAnnular) {   //radio button on annular pipe
			setForAnnular();
		} 
	}

	/**
	 * Shape inputs follow pt, so with pt RECTANGLE only HT and WT become inputs. The flow buttons
	 * are re-enabled because flow-rate mode disables them. The pressure pair is left as it is.
	 */
	private void setForPressureDrop() {
			
        ct = CalcType.PRESSURE_DROP;
        chkPress.setSelected(true);
        fv[HT].setIsToInput(pt == PipeType.RECTANGLE);
        fv[WT].setIsToInput(pt == PipeType.RECTANGLE);
        fv[DC].setIsToInput(pt == PipeType.CIRCULAR);
        fv[D1].setIsToInput(pt == PipeType.ANNULAR);
        fv[D2].setIsToInput(pt == PipeType.ANNULAR);
        fv[DP].setIsToInput(false);  //pressure drop is calculated
        //flow
        rb[FLOW][0].setEnabled(true);
        rb[FLOW][1].setEnabled(true);
        // QC and GC take their flags from the current button selection, restoring the user's
        // choice after flow-rate mode cleared both.
        fv[QC].setIsToInput(rb[FLOW][0].isSelected());
        fv[GC].setIsToInput(rb[FLOW][1].isSelected());
        fvc[FLOW].setEnabled(true);
	}

	/**
	 * The pressure drop becomes the input, and both QC and GC become results. The flow buttons are
	 * disabled so actionPerformed cannot mark one of them as input again.
	 */
	private void setForFlowRate() {
			

        ct = CalcType.FLOW_RATE;
        chkFlow.setSelected(true);
        fv[HT].setIsToInput(pt == PipeType.RECTANGLE);
        fv[WT].setIsToInput(pt == PipeType.RECTANGLE);
        fv[DC].setIsToInput(pt == PipeType.CIRCULAR);
        fv[D1].setIsToInput(pt == PipeType.ANNULAR);
        fv[D2].setIsToInput(pt == PipeType.ANNULAR);
        fv[DP].setIsToInput(true);  //pressure drop is input
        //flow
        fv[QC].setIsToInput(false);
        fv[GC].setIsToInput(false);
        rb[FLOW][0].setEnabled(false);
        rb[FLOW][1].setEnabled(false);
	}

	/**
	 * DC, HT and D2 are the fields calculate() writes the solved size back into, one per shape.
	 * They become outputs, while WT and D1 keep their flags because the solver holds them fixed.
	 */
	private void setForDiameter() {
			
        ct = CalcType.DIAMETER;
        chkDiameter.setSelected(true);
		fv[DC].setIsToInput(false);
		fv[HT].setIsToInput(false);
		fv[D2].setIsToInput(false);
		fv[DP].setIsToInput(true);  //pressure drop is input
		//flow
		rb[FLOW][0].setEnabled(true);
		rb[FLOW][1].setEnabled(true);
		fv[QC].setIsToInput(rb[FLOW][0].isSelected());
		fv[GC].setIsToInput(rb[FLOW][1].isSelected());
		//pressure
		fv[P1].setIsToInput(rb[PRESSURE][0].isSelected());
		fv[P2].setIsToInput(rb[PRESSURE][1].isSelected());				
	}

	/**
	 * DC stays an output in DIAMETER mode because it is the value solved for. The other shapes'
	 * fields become "n/a", which keeps them out of both reports.
	 */
	private void setForCircular() {
          fv[DC].setIsToInput(ct != CalcType.DIAMETER);
          fv[HT].setIsToInput(false);
          fv[WT].setIsToInput(false);
       	  fv[D1].setIsToInput(false);
       	  fv[D2].setIsToInput(false);
          // "n/a" fields are not inputs, so testInput never parses them.
          fv[HT].setValue("n/a");
          fv[WT].setValue("n/a");
          fv[D1].setValue("n/a");
          fv[D2].setValue("n/a");
		  pt = PipeType.CIRCULAR;
		  bIsCircular = true;
		  chkCircular.setSelected(true);
	}

	/**
	 * The width stays an input in every mode because the DIAMETER solver holds it fixed and solves
	 * for the height. DC is not set to "n/a" here, so it keeps its last value and still appears in
	 * reports.
	 */
	private void setForChannel() {
			
		fv[DC].setIsToInput(false);
		fv[HT].setIsToInput(ct != CalcType.DIAMETER);
		fv[WT].setIsToInput(true);
		fv[D1].setIsToInput(false);
		fv[D2].setIsToInput(false);
		fv[D1].setValue("n/a");
	    fv[D2].setValue("n/a");
		pt = PipeType.RECTANGLE;
		bIsCircular = false;
		chkChannel.setSelected(true);
		
	}
	/**
	 * D1 is always an input because the annulus solver holds the outer diameter fixed. D2 becomes
	 * a result in DIAMETER mode.
	 */
	private void setForAnnular() {
			
       fv[DC].setIsToInput(false);
       fv[HT].setIsToInput(false);
       fv[WT].setIsToInput(false);
          fv[HT].setValue("n/a");
          fv[WT].setValue("n/a");
       fv[D1].setIsToInput(true);
       fv[D2].setIsToInput(ct != CalcType.DIAMETER);
       pt = PipeType.ANNULAR;
       bIsCircular = false;
       chkAnnular.setSelected(true);		
}	
	/**
	 * Description: check radio buttons, calculate and get results for either pressure drop or flow rate or diameter Parameters: none
	 * Return: none
	 */
	private void calculate() {
//copy values in local fields
		float Q = fv[QC].getSIValue();
		// All inputs are read in SI units. Q holds the current QC value, which FLOW_RATE uses as
		// its starting guess, and ks is a plain number read with getValue.
		float l = fv[LC].getSIValue();
		float ro = fv[RO].getSIValue();
		float kr = fv[KR].getSIValue();
		float ks = fv[KS].getValue();
		float A = 0.0f;
		float Re = 0.0f;
		float la = 0.0f;
		float d = 0.0f;
		float d_ekv = 0.0f;
		int fRegime = 0;
		float ni, mi;
//Calculate kinematic, or dynamic viscosity
		if (!fv[MI].isToInput()) {
			// Viscosity is resolved before the switch because every branch needs ni. Whichever of
			// ni and mi is not the input is derived from the other and density, then written back
			// so the screen shows it.
			ni = fv[NI].getSIValue();
			mi = DynVisc.dynamicViscosity(ni, ro);
			fv[MI].setValueFromSI(String.valueOf(mi));
		} else {
			mi = fv[MI].getSIValue();
			ni = KinVisc.kinematicViscosity(mi, ro);
			fv[NI].setValueFromSI(String.valueOf(ni));
		}
//---------------------------------for PRESSURE DROP CALCULATION----------------------------------------------------------	
		if (null != ct) {
			// Each case fills its own results. d, d_ekv, la and fRegime are left set for the
			// shared regime and equivalent-length code after the switch.
			switch (ct) {
				case PRESSURE_DROP: {
//check input option of Q or G; calculate the one which is not on input and set it as value
					if (!fv[QC].isToInput()) {
						// Whichever of Q and G is not the input is derived from the other through
						// density, so Q is current before the velocity is computed.
						float G = fv[GC].getSIValue();
						Q = Flow.volumeFlowFromMassFlow(G, ro); //calc Q from GC
						fv[QC].setValueFromSI(String.valueOf(Q));
					} else {
						Q = fv[QC].getSIValue();
						float G = MassFlow.massFromVolume(Q, ro); //calc GC from Q
						fv[GC].setValueFromSI(String.valueOf(G));
					}
//calculate the flow velocity 
					if (pt == PipeType.CIRCULAR) {
						// The flow area comes from the active shape: DC for a circle, WT and HT
						// for a channel, D1 and D2 for an annulus.
						d = fv[DC].getSIValue();
						A = Area.circleArea(d);
					} else if (pt == PipeType.RECTANGLE) {
						float w = fv[WT].getSIValue();
						float h = fv[HT].getSIValue();
						A = Area.rectangleArea(w, h);
					} else  // != PipeType.CIRCULAR && != PipeType.RECTANGLE
					{
						float d1 = fv[D1].getSIValue();
						float d2 = fv[D2].getSIValue();
						A = Area.annulusArea(d1, d2);
					}
					// Velocity and area are written back immediately; later steps use the local v.
					float v = Velocity.velocityFromFlowArea(Q, A);
					fv[VC].setValueFromSI(String.valueOf(v));
					fv[AC].setValueFromSI(String.valueOf(A));
					//calculate quantities depending of circular pipe or channel
					float dp;
					if (pt == PipeType.CIRCULAR) {
						// The circle uses DC for everything. The channel and annulus use two
						// diameters: d_hydr feeds the Reynolds number, friction factor and regime,
						// while d_ekv feeds the pressure drop and later the equivalent length.
						d = fv[DC].getSIValue();
						Re = ReNumber.reynoldsFromVelocity(v, d, ni);
						la = FrictionCoefficient.frictionFactor(d, Re, kr);
						dp = PressureDrop.darcyPressureDrop(Q, d, l, ro, la, ks);
						fRegime = FrictionCoefficient.flowRegime(d, Re, kr);
					} else if (pt == PipeType.RECTANGLE) {
						float w = fv[WT].getSIValue();
						float h = fv[HT].getSIValue();
						// Channel hydraulic diameter from width and height, and a separate
						// equivalent diameter from height and width for the Darcy pressure drop.
						float d_hydr = Diameter.harmonicDiameter(w, h);
						Re = ReNumber.reynoldsFromVelocity(v, d_hydr, ni);
						la = FrictionCoefficient.frictionFactor(d_hydr, Re, kr);
						d_ekv = Diameter.equivalentDiameter(h, w);
						dp = PressureDrop.darcyPressureDrop(Q, d_ekv, l, ro, la, ks);
						fRegime = FrictionCoefficient.flowRegime(d_hydr, Re, kr);
					} else // pt == PipeType.ANNULAR
					{
						float d1 = fv[D1].getSIValue();
						float d2 = fv[D2].getSIValue();
						// Annulus hydraulic diameter from the two diameters, and a
						// quadrature-based equivalent diameter for the pressure drop.
						float d_hydr = Diameter.diameterDifference(d1, d2);
						Re = ReNumber.reynoldsFromVelocity(v, d_hydr, ni);
						la = FrictionCoefficient.frictionFactor(d_hydr, Re, kr);
						d_ekv = Diameter.quadratureDiameter(d1, d2);
						dp = PressureDrop.darcyPressureDrop(Q, d_ekv, l, ro, la, ks);
						fRegime = FrictionCoefficient.flowRegime(d_hydr, Re, kr);
					}
					// Re and f have no units, so they are set directly rather than through SI
					// conversion.
					fv[RE].setValue(String.valueOf(Re));
					fv[LA].setValue(String.valueOf(la));
					fv[DP].setValueFromSI(String.valueOf(dp));
//check pressure input option	
					if (!fv[P1].isToInput()) {
						// Whichever pressure is not the input is derived from the other and dp;
						// the P1 path passes -dp.
						float p2 = fv[P2].getSIValue();
						float p1 = PressureDrop.pressureDifference(p2, -dp);
						fv[P1].setValueFromSI(String.valueOf(p1));
					} else {
						float p1 = fv[P1].getSIValue();
						float p2 = Pressure.pressureAfterDrop(p1, dp);

						fv[P2].setValueFromSI(String.valueOf(p2));
					}
					break;
				}
//---------------------------------------------------------------------------------------------------
				case FLOW_RATE: {
					// The pressure pair is settled first, because it depends only on the input dp
					// and not on the flow being solved.
					float dp = fv[DP].getSIValue();
//check pressure input option	
					if (!fv[P1].isToInput()) {
						float p2 = fv[P2].getSIValue();
						float p1 = PressureDrop.pressureDifference(p2, -dp);
						fv[P1].setValueFromSI(String.valueOf(p1));
					} else {
						float p1 = fv[P1].getSIValue();
						float p2 = Pressure.pressureAfterDrop(p1, dp);
						fv[P2].setValueFromSI(String.valueOf(p2));
					}
					//set up an iterative calculation, until achieving a tolerance of 0.00001
					float diff = 1f;
					// Fixed-point iteration. The friction factor depends on Re, which depends on
					// Q, so each pass recomputes velocity, Re and f from the current Q and then a
					// new Q from dp. For example, Q=0.010 and Qtemp=0.012 give diff=0.2, so the
					// loop continues; if the next Qtemp is 0.01200005, diff is about 4e-6 and the
					// loop stops.
					int iTemp = 0;
					while (Math.abs(diff) > 0.00001) {
						if (pt == PipeType.CIRCULAR) {
							d = fv[DC].getSIValue();
							A = Area.circleArea(d);
						} else if (pt == PipeType.RECTANGLE) {
							float w = fv[WT].getSIValue();
							float h = fv[HT].getSIValue();
							A = Area.rectangleArea(w, h);
						} else {
							float d1 = fv[D1].getSIValue();
							float d2 = fv[D2].getSIValue();
							A = Area.annulusArea(d1, d2);
						}
						float v = Velocity.velocityFromFlowArea(Q, A);
						float Qtemp;
						if (pt == PipeType.CIRCULAR) {
							d = fv[DC].getSIValue();
							Re = ReNumber.reynoldsFromVelocity(v, d, ni);
							la = FrictionCoefficient.frictionFactor(d, Re, kr);
							Qtemp = Flow.pipeFlowDarcyWeisbach(d, dp, ro, la, l, ks);
							fRegime = FrictionCoefficient.flowRegime(d, Re, kr);
						} else if (pt == PipeType.RECTANGLE) {
							float w = fv[WT].getSIValue();
							float h = fv[HT].getSIValue();
							float d_hydr = Diameter.harmonicDiameter(w, h);
							Re = ReNumber.reynoldsFromVelocity(v, d_hydr, ni);
							la = FrictionCoefficient.frictionFactor(d_hydr, Re, kr);
							d_ekv = Diameter.equivalentDiameter(h, w);
							Qtemp = Flow.pipeFlowDarcyWeisbach(d_ekv, dp, ro, la, l, ks);
							fRegime = FrictionCoefficient.flowRegime(d_hydr, Re, kr);
						} else // pt == PipeType.ANNULAR
						{
							float d1 = fv[D1].getSIValue();
							float d2 = fv[D2].getSIValue();
							float d_hydr = Diameter.diameterDifference(d1, d2);
							Re = ReNumber.reynoldsFromVelocity(v, d_hydr, ni);
							la = FrictionCoefficient.frictionFactor(d_hydr, Re, kr);
							d_ekv = Diameter.quadratureDiameter(d1, d2);
							Qtemp = Flow.pipeFlowDarcyWeisbach(d_ekv, dp, ro, la, l, ks);
							fRegime = FrictionCoefficient.flowRegime(d_hydr, Re, kr);
						}

						// Q is the divisor. A zero starting Q makes diff infinite, or NaN when
						// Qtemp is also zero. A NaN fails the loop test, so the loop stops after
						// that pass.
						diff = (Qtemp - Q) / Q;
						Q = Qtemp;
						iTemp++;

						// After 100 passes without settling, the user gets a warning and the last
						// Q is kept as the result.
						if (iTemp == 100) {
							JOptionPane.showMessageDialog(getParent(), "Flow is on the edge between turbulent and laminar", "Unstable flow", JOptionPane.WARNING_MESSAGE, IconService.info);
							break;
						}
					}  //end of calculation for Q ---------------------------
					// Results after the loop: A, Re and la come from the last pass, while G and v
					// are recomputed from the final Q.
					float G = MassFlow.massFromVolume(Q, ro);
					float v = Velocity.velocityFromFlowArea(Q, A);
					fv[AC].setValueFromSI(String.valueOf(A));
					fv[VC].setValueFromSI(String.valueOf(v));
					fv[RE].setValue(String.valueOf(Re));
					fv[LA].setValue(String.valueOf(la));
					fv[GC].setValueFromSI(String.valueOf(G));
					fv[QC].setValueFromSI(String.valueOf(Q));
					break;
				}
					//---------------------------------------------------------------------------------------------------------------------
				case DIAMETER: {
					// Both the diameter and the pressure drop are inputs here, so the loop below
					// uses them directly.
					int counter = 0;
					double diff = 1;
					float dp = fv[DP].getSIValue();
//check pressure input option	
                    if (fv[P2].isToInput()) {  //calc P1
                        // This tests P2's flag, while the other cases test P1's. The outcome is
                        // the same as long as exactly one of the pair is an input.
                        float p2 = fv[P2].getSIValue();
                        float p1 = PressureDrop.pressureDifference(p2, -dp);
                        fv[P1].setValueFromSI(String.valueOf(p1));
					} else {  //calc P2
						float p1 = fv[P1].getSIValue();
						float p2 = Pressure.pressureAfterDrop(p1, dp);
						fv[P2].setValueFromSI(String.valueOf(p2));
					}
//check input option of Q or G; calculate the one which is not on input and set it as value
					if (!fv[QC].isToInput()) {
						float G = fv[GC].getSIValue();
						Q = Flow.volumeFlowFromMassFlow(G, ro); //calc Q from GC
						fv[QC].setValueFromSI(String.valueOf(Q));
					} else {
						Q = fv[QC].getSIValue();
						float G = MassFlow.massFromVolume(Q, ro); //calc GC from Q
						fv[GC].setValueFromSI(String.valueOf(G));
					}

					// The current DC value is the starting guess for the circle and the channel. An
					// annulus starts from its outer diameter D1, the upper bound of its equivalent
					// diameter (DC is not one of its inputs).
					d = pt == PipeType.ANNULAR ? fv[D1].getSIValue() : fv[DC].getSIValue();
					// d_temp holds the previous guess, so each pass can measure its relative
					// change.
					double d_temp = d;
					// iterate the diameter until the relative change is below 0.0001
					while (Math.abs(diff) > 0.0001) {
						// Each pass: velocity from the current guess, then Re and f for the active
						// shape, then a new diameter from the pressure-loss relation. A guess of
						// 0.1 followed by 0.08 gives diff=(0.08-0.1)/0.08=-0.25, whose magnitude
						// is above 1e-4, so the loop continues.
						float v = Velocity.velocityFromDiameter(Q, d);
						if (pt == PipeType.CIRCULAR) {
							Re = ReNumber.reynoldsFromVelocity(v, d, ni);
							la = FrictionCoefficient.frictionFactor(d, Re, kr);
						} else if (pt == PipeType.RECTANGLE) {
							float w = fv[WT].getSIValue();   // rectangle width is constant
							// For a channel the iterated d is its equivalent diameter. The height
							// is solved from it with the width fixed, and Re uses the resulting
							// hydraulic diameter.
							d_ekv = d;   // d = d_ekv
							float h = Diameter.solveRectangleSide(d_ekv, w);
							float d_hydr = Diameter.harmonicDiameter(h, w);
							Re = ReNumber.reynoldsFromVelocity(v, d_hydr, ni);
							la = FrictionCoefficient.frictionFactor(d_hydr, Re, kr);
						} else  // annular pipe
						{
							float d1 = fv[D1].getSIValue();
							d_ekv = d;   // d = d_ekv
							// For an annulus the iterated d is its equivalent diameter. The inner
							// diameter D2 is solved from it with D1 fixed.
							float d2 = Diameter.complementaryDiameter(d1, d_ekv);
							float d_hydr = Diameter.diameterDifference(d1, d2);
							Re = ReNumber.reynoldsFromVelocity(v, d_hydr, ni);
							la = FrictionCoefficient.frictionFactor(d_hydr, Re, kr);
						}
						// The previous guess d is passed in along with the friction factor from
						// this pass.
						d = Diameter.pipeDiameterFromPressureLoss(dp, Q, l, ks, ro, d, la);
						diff = (d - d_temp) / d;
						d_temp = d;
						counter++;
						// After 10000 passes the loop stops without any message, and the last d is
						// used as the result.
						if (counter >= 10000) {
							break;
						}
					}

					//quantities are calculated depending of circular or rectangle shape, or annular pipe
					float v;
					// The converged d is mapped back to the shape's own field: DC for a circle, HT
					// (with the width fixed) for a channel, D2 for an annulus. Each branch
					// updates fRegime.
					if (pt == PipeType.CIRCULAR) {
						v = Velocity.velocityFromDiameter(Q, d);
						A = Area.circleArea(d);
						fRegime = FrictionCoefficient.flowRegime(d, Re, kr);
						fv[DC].setValueFromSI(String.valueOf(d));
					} else if (pt == PipeType.RECTANGLE) {
						float w = fv[WT].getSIValue();   // rectangle width is constant
						d_ekv = d;           // d = d_ekv
						// The height is solved again from the converged d, because the loop's h
						// was local to the loop.
						float h = Diameter.solveRectangleSide(d_ekv, w);
						v = Velocity.rectangularChannelVelocity(Q, h, w);
						fRegime = FrictionCoefficient.flowRegime(Diameter.harmonicDiameter(h, w), Re, kr);
						A = Area.rectangleArea(w, h);
						fv[HT].setValueFromSI(String.valueOf(h));
					} else  //annular pipe
					{
						float d1 = fv[D1].getSIValue();
						d_ekv = d;             // d = d_ekv
						// The inner diameter is solved again from the converged d and written to
						// D2, the field the annulus reports as its solved size.
						float d2 = Diameter.complementaryDiameter(d1, d_ekv);
						A = Area.annulusArea(d1, d2);
						v = Velocity.velocityFromFlowArea(Q, A);
						fv[D2].setValueFromSI(String.valueOf(d2));
						fRegime = FrictionCoefficient.flowRegime(Diameter.diameterDifference(d1, d2), Re, kr);
					}
					fv[VC].setValueFromSI(String.valueOf(v));
					fv[RE].setValue(String.valueOf(Re));
					fv[LA].setValue(String.valueOf(la));
					fv[AC].setValueFromSI(String.valueOf(A));
					break;
				}
				default:
					break;
			}
		}
//watch out flow regimes
		final int LAMINAR = 1;
		final int SMOOTH = 2;
		final int TURBULENT = 3;
		if (fRegime != 0) {
			switch (fRegime) {
				case LAMINAR:
					strFlowRegime = "Laminar";
					break;
				case SMOOTH:
					strFlowRegime = "Hydraulically smooth";
					break;
				case TURBULENT:
					strFlowRegime = "Turbulent";
					break;
			}
		}
		// Runs on every calculation, so the label repeats the last known regime when no new one
		// was set.
		lbl1.setText("Flow regime: " + strFlowRegime);
//Our results
		//equivalent length
		float el;
		// The circle uses d, which every case sets for a circle. Other shapes use d_ekv, the same
		// diameter their pressure drop or size was based on.
		if (pt == PipeType.CIRCULAR) {
		   el = FrictionCoefficient.l_ekv(d, la, ks);
		}
		else {
		   el = FrictionCoefficient.l_ekv(d_ekv, la, ks);  
		}
		fv[EL].setValueFromSI(String.valueOf(el));

		// Every successful calculation saves the fv values together with the type and shape names.
		savePreferences();
	}   //end of calculate();
	//end calculation of pressure drop, flow rate or diameter

	private void savePreferences() {
		// Types are saved with toString(), which for these enums equals name(), so loadPreferences
		// can parse them back with valueOf.
		preferences.savePreferences(TOTALNUMBEROFVALUES, fv, node);
		preferences.saveCalculationValue("bIsCircular", bIsCircular, node);
		preferences.saveCalculationValue("calcType", ct.toString(), node);
		preferences.saveCalculationValue("pipeType", pt.toString(), node);
	}

	@Override
	protected void loadPreferences() {
		// defaultValues also resets ct and pt. The "current" fallbacks below are therefore the
		// defaults, so a stored "FOO" leaves ct at PRESSURE_DROP.
		defaultValues();  //first set defaults
		preferences.loadPreferences(TOTALNUMBEROFVALUES, fv, node);  //then load prefs

		// The current name is given as the default value, so a missing key yields a valid name.
		String calculationType = preferences.loadCalculationValue("calcType", ct.name(), node);
		try {
			ct = CalcType.valueOf(calculationType);
		} catch (IllegalArgumentException ex) {
			// keep the current calculation type
		}

		String pipeTypeDefault = preferences.loadCalculationValue("pipeType", pt.name(), node);
		try {
			pt = PipeType.valueOf(pipeTypeDefault);
		} catch (IllegalArgumentException ex) {
			// keep the current pipe type
		}

		bIsCircular = preferences.loadCalculationValue("bIsCircular", bIsCircular, node);
		// Runs last, so buttons and flags are rebuilt from the restored values.
		setCalculationInput();

	}

	/**
	 * @return method return data for different calculation parameters; method is used in another classes to send data
	 */
	@Override
	public HashMap<String, String> getCalculationValues() {
		// Refills the one shared map rather than creating a new one; keys match those read by
		// setCalculationValues.
		if (calculationValues != null) {
			calculationValues.clear();
		}
		calculationValues.put("bIsCircular", String.valueOf(bIsCircular));
        calculationValues.put("calcType", String.valueOf(ct));
        calculationValues.put("pipeType", String.valueOf(pt));
		return calculationValues;
	}

	/**
	 * set data for different calculation parameters; method is used in another classes to send data
	 *
	 * @param calculationValues
	 */
	@Override
	public void setCalculationValues(HashMap<String, String> calculationValues) {
		// No fallback here, unlike loadPreferences. A missing bIsCircular gives false, a missing
		// type throws NullPointerException, and an unknown name throws IllegalArgumentException
		// from valueOf.
		bIsCircular = Boolean.valueOf(calculationValues.get("bIsCircular"));
		ct = CalcType.valueOf(calculationValues.get("calcType"));
		pt = PipeType.valueOf(calculationValues.get("pipeType"));
		setCalculationInput();
	}

	private void setCalculationInput() {
		// Buttons are set from the flags first. setSelected fires no ActionEvent, so
		// actionPerformed does not run for these calls.
		rb[FLOW][0].setSelected(fv[QC].isToInput());
		rb[FLOW][1].setSelected(fv[GC].isToInput());
		rb[VISCOSITY][0].setSelected(fv[NI].isToInput());
		rb[VISCOSITY][1].setSelected(fv[MI].isToInput());
		rb[PRESSURE][0].setSelected(fv[P1].isToInput());
		rb[PRESSURE][1].setSelected(fv[P2].isToInput());
        // The type method runs before the shape method, so the shape method has the last word on
        // shape fields. For example, DIAMETER with RECTANGLE ends with HT as output and WT as
        // input.
        if (null != ct) {
            switch (ct) {
                case PRESSURE_DROP:
                    setForPressureDrop();
                    break;
                case FLOW_RATE:
                    setForFlowRate();
                    break;
                case DIAMETER:
                    setForDiameter();
                    break;
                default:
                    break;
            }
        }
        // Unlike ct just above, pt is not checked for null, so a null pt would throw here.
        switch (pt) {
            case CIRCULAR:
                setForCircular();
                break;
            case RECTANGLE:
                setForChannel();
                break;
            case ANNULAR:
                setForAnnular();
                break;
            default:
                break;
        }
	}

	/**
	 * Values are given in the unit chosen by the matching unitsDefault index, not necessarily in
	 * SI.
	 */
	private void defaultValues() {
		Float[] fvDefault = new Float[TOTALNUMBEROFVALUES];
		Integer[] unitsDefault = new Integer[TOTALNUMBEROFVALUES];
		fvDefault[QC] = 100.0f;
		fvDefault[GC] = 100.0f;
		fvDefault[DC] = 100.0f;
		fvDefault[LC] = 50.0f;
		fvDefault[RO] = 1000.0f;
		fvDefault[NI] = 1.006f;
		fvDefault[MI] = 1.0E-3f;
		fvDefault[KR] = 0.1f;
		fvDefault[KS] = 0.0f;
		fvDefault[P1] = 6.0f;
		fvDefault[P2] = 1.0f;
		fvDefault[DP] = 5.0f;
		fvDefault[VC] = 1.0f;
		fvDefault[AC] = 1.0f;
		fvDefault[RE] = 1.0f;
		fvDefault[LA] = 0.02f;
        fvDefault[HT] = 100.0f;  //channel height
        fvDefault[WT] = 200.0f;  //channel width		
        fvDefault[EL] = 0.0f;
        fvDefault[D1] = 200.0f;  //outer diameter
        fvDefault[D2] = 100.0f;  //inner diameter
		// KS, LA and RE get no unit index. They are the slots built without a unit array.
		unitsDefault[QC] = 2;
		unitsDefault[GC] = 2;
		unitsDefault[DC] = 1;
		unitsDefault[LC] = 0;
		unitsDefault[RO] = 0;
		unitsDefault[NI] = 1;
		unitsDefault[MI] = 0;
		unitsDefault[KR] = 1;
		unitsDefault[P1] = 7;
		unitsDefault[P2] = 7;
		unitsDefault[DP] = 7;
		unitsDefault[VC] = 0;
		unitsDefault[AC] = 0;
 		unitsDefault[HT] = 2;
		unitsDefault[WT] = 2;
		unitsDefault[EL] = 0;
		unitsDefault[D1] = 2;
		unitsDefault[D2] = 2;
		// Resetting the type and shape here is what gives loadPreferences its fallback when stored
		// names do not parse.
		ct = CalcType.PRESSURE_DROP;
        pt = PipeType.CIRCULAR;
		bIsCircular = true;
		preferences.setDefaultValues(TOTALNUMBEROFVALUES, fv, fvDefault, unitsDefault);
	}

	//check number input
	private boolean testInput() {
		//test for valid numbers
		boolean b = true;
		// First pass: input fields must parse as numbers. The first failure is shown in red with a
		// dialog and ends the pass, so fields after it keep their previous highlight. Non-input
		// fields are always un-highlighted.
		for (int i = 0; i < TOTALNUMBEROFVALUES; i++) {
			if (fv[i].isToInput()) {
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
		// Test for zeroes
		if (b) {
			// Second pass, only if every input parsed: inputs must be above zero in displayed
			// units. The exceptions are KS, P1, P2 and DP, which may be zero or negative. For
			// example, LC=0 is rejected and KS=0 is accepted.
			for (int i = 0; i < TOTALNUMBEROFVALUES; i++) {
				if (fv[i].isToInput() && (i != KS && i != P1 && i != P2 && i != DP)) {
					if (fv[i].getValue() <= 0) {
						fv[i].getInputer().setOpaque(true);
						fv[i].getInputer().setBackground(Color.red);
						fv[i].getInputer().repaint();
						showErrorWin(fv[i]);
						// Stops at the first non-positive field, leaving later fields' highlight
						// as it was.
						return b = false;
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
       * The parameter hides the fv array field, so fv inside this method is the single failing
       * value.
       */
      private void showErrorWin(FisVal fv)
   {
      JOptionPane.showMessageDialog(getParent(),
           "<html>Pressure Drop: Value for " + fv.getSymbol() +
           " must be greater then 0</html>",
           "Value less than zero", JOptionPane.WARNING_MESSAGE, IconService.info);
   }

	// Make report with results and show it in the report pane
	@Override
	public String getReport() {

		// Compacts the entries not marked "n/a" into the front of fvForReport. count tells the
		// report builder how many leading entries belong to this report.
		int count = 0;
		for (int i = 0; i < TOTALNUMBEROFVALUES; i++) {

			if (!fv[i].getStringValue().equals("n/a")) {
				fvForReport[count] = fv[i];
				count++;
			}
		}
		String header = "Pressure drop calculator<br>CALCULATION REPORT";
		String footer = "Thank you for using this software <br>http://www.fluid-hydraulics.example";
		// The pane shows the HTML report, and the scroll is reset to the top.
		String s = Report.createCombinedReport(fvForReport, count, header, footer);
		rep.setContentType("text/html; charset=UTF-8");
		rep.setText(s);
		rep.setCaretPosition(0);
		// The returned copy swaps HTML line breaks for newlines; other markup is left in place.
		return s.replace("<br>", "\n");

	}

	@Override
	public String getEmailReport() {
		// Same compaction as getReport, writing into the same fvForReport array.
		int count = 0;
		for (int i = 0; i < TOTALNUMBEROFVALUES; i++) {
			if (!fv[i].getStringValue().equals("n/a")) {
				fvForReport[count] = fv[i];
				count++;
			}
		}
		String header = "Pipe pressure drop calculator";
		String s = Report.emailReport(header, fvForReport, count);
		return s;
	}

	/**
	 * method for setting minimal insets of CalculatorPanel components
	 *
	 * @return insets of 5 pixels on each side
	 */
	@Override
	public Insets getInsets() {
		return new Insets(5, 5, 5, 5);
	}
	/**
	 * Name: stateChanged method Description: change in tab pane, call method to calculate fluid data
	 */
@Override
public void stateChanged(ChangeEvent e) {
    // These indices must match the addTab order in the constructor.
    final int CALCULATOR = 0;
    final int FLUID = 1;
    final int PIPE = 2;
    final int ROUGHNESS = 3;
    final int REPORT = 4;
    final int HELP = 5;
    int selectedPane;

    // Only the selected table stays connected. Report and Help change no listeners, so the
    // listener set by the previously open tab stays active. The pipe table starts out listening
    // from its creation.
    selectedPane = this.tabbedPaneCenter.getSelectedIndex();

    switch (selectedPane) {
        case CALCULATOR:
            // The fluid table sets density and dynamic viscosity, so the kinematic value is
            // rebuilt from them when dynamic viscosity is the input or a fluid was picked.
            if (fv[MI].isToInput() || fluidPicked) {
                // Reading MI and RO here reflects any values the fluid table wrote while its tab
                // was open.
                this.calculateFluidProperties();
            }
            fluidPicked = false;
            // Leaving the data tabs detaches all three tables, so table callbacks no longer change
            // fv while the calculator is shown.
            fluidTable.removeCalculatorPanelObserver(this);
            pipeTable.removeListener(this);
            surfaceTable.removeListener(this);
            break;
        case FLUID:
            fluidTable.addCalculatorPanelObserver(this);
            // The table receives the density and dynamic-viscosity FisVal objects themselves,
            // under the keys set in getFluidProperties.
            fluidTable.setFluidProperties(this.getFluidProperties());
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
            fluidTable.removeCalculatorPanelObserver(this);
            surfaceTable.addListener(this);
            break;
        // The report is rebuilt from current fv values each time this tab is opened.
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
		return "https://www.fluid-hydraulics.example/theory/darcy.xhtml#darcy";
	}

	@Override
	public String getCalculatorName() {
		return "Pipe pressure drop and flow rate";
	}

	@Override
	protected void setAllFisVals() {
		// Rebuilt from fv on each call; getAllFisVals returns the same list object and reflects fv
		// only as of the last rebuild.
		allFisVals.clear();
		allFisVals.addAll(Arrays.asList(fv));
	}

	@Override
	public ArrayList<FisVal> getAllFisVals() {
		return allFisVals;
	}
	
	@Override
	public int getKeyStroke() {
		return KeyEvent.VK_P;
	}

	private JPanel getFluidTable() {
		fluidTable = new PFC_FluidTable();
		return fluidTable;
	}
	
	private HashMap<String, FisVal> getFluidProperties() {
		// The Fluid tab reads and writes density and dynamic viscosity only, which is why
		// kinematic viscosity is rebuilt on return.
		HashMap<String, FisVal> props = new HashMap<String, FisVal>();
		props.put("density", fv[RO]);
		props.put("dynamic_viscosity", fv[MI]);		
		return props;
	}
	
	/**
	* Recalculates kinematic viscosity from dynamic viscosity and density
	*/
   private void calculateFluidProperties() {
	  // Reads the dynamic viscosity and density in SI and writes the derived kinematic viscosity
	  // back in SI.
	  Float ni = fv[NI].getSIValue(), mi = fv[MI].getSIValue(), ro = fv[RO].getSIValue();
      ni = KinVisc.kinematicViscosity(mi, ro);
      fv[NI].setValueFromSI(ni.toString());
   }
   
   @Override
   public void updateIsGas(boolean isGas) {
	   // not needed for this calculator; the call marks a fluid picked on the Fluid tab
	   fluidPicked = true;
   } 
   
	@Override
	public void printResults() {
		PrintController.printResults(rep, getCalculatorName());
	}
	
    /**
     * sets the total minor losses coefficient K
     *
     * @param totalK  total K factor
     */	
   @Override
   public void K_FactorChanged(double totalK) {
		// KS has no unit array, so the total is written as a plain value; no recalculation
		// follows.
		fv[KS].setValue(String.valueOf(totalK));
   }
   
   private JPanel getPipeTable() {
		pipeTable = new PFC_PipeTable();
		// Attached at creation, so diameter picks reach this panel even before the Pipe tab is
		// first selected.
		pipeTable.addListener(this);
		return pipeTable;
	}
   
   private JPanel getPipeRoughnessTable() {
		surfaceTable = new PFC_SurfaceTable();
		return surfaceTable;
	}
   
	@Override
    public void pipeDiameterChanged(Pipe pipe) {
        // The chosen pipe's inner diameter is written in SI, with 4 passed as the extra argument.
        fv[DC].setValueFromSI(String.valueOf(pipe.getID()), 4);
        // Picking a pipe switches the shape to circular, setting the other shapes' sizes to "n/a"
        // and selecting the circular button.
        setForCircular();
    }

	@Override
	public void setSurfaceRoughness(double roughness) {
		// Roughness arrives in SI and is written as such; it takes effect on the next calculation.
		fv[KR].setValueFromSI(String.valueOf(roughness));	
	}
}
