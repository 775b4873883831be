/*
 * Builds the orifice plate calculator as a tabbed Swing panel whose 21 FisVal quantities sit in
 * the fv array at the index constants below. Radio buttons decide which member of each pair is
 * typed in and which is derived, and that choice is stored as each FisVal's isToInput flag.
 * startCalculation runs testInput, then calculate, then getReport and savePreferences. calculate
 * solves either the flow rates for a given orifice diameter or the orifice diameter for a given
 * flow, iterating the discharge coefficient until it settles. After loadPreferences or
 * setCalculationValues, setCalculationInput rebuilds the controls from the shared mode fields ct
 * and bIsGas and from the isToInput flags.
 */
package com.quarovio.panels;

import com.quarovio.components.PFC_FluidTable;
import com.quarovio.components.PFC_PipeTable;
import com.quarovio.components.PFC_PressureSelector;
import com.quarovio.components.PFC_ResultsTable;
import com.quarovio.components.PFC_StepPanel;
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
import com.quarovio.tools.Input;
import com.quarovio.tools.PFCLogger;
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
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The panel listens to its own buttons, combo box and tabs. It also observes the fluid table, the
 * pressure selector, the pipe table and the 3D step panel. Every callback therefore arrives in
 * this class and edits the same fv array that calculate reads.
 */
public final class Orifice extends CalculatorPanel implements ActionListener, ChangeListener, CalculatorPanelObserver, PressureSelectorObserver, PipeDiameterListener {

    /**
     * Selects the branch of calculate that runs. FLOW_RATE treats D2 as an input and solves the
     * three flows. DIAMETER treats one chosen flow as the input and solves D2. savePreferences and
     * getCalculationValues store the constant's name as a string, and valueOf parses it back.
     */
    public enum CalcType {
        FLOW_RATE,
        DIAMETER
    }

    // Currently used for calculation
    private CalcType ct = CalcType.FLOW_RATE;

    private static final long serialVersionUID = 1L;

    /**
     * getReport writes the HTML report into this pane, and printResults prints the pane.
     */
    JEditorPane rep = new JEditorPane();
    /**
     * Refilled from helpContent each time the Help tab is selected.
     */
    JEditorPane helpText = new JEditorPane();
    /**
     * Gas or liquid mode, read by calculate, testInput and the loaders. Only setForGas,
     * setForLiquid and the loaders change it.
     */
    boolean bIsGas = true;
    /**
     * updateIsGas sets it. Returning to the Calculator tab clears it, after it has forced the
     * kinematic viscosity to be recomputed.
     */
    private boolean fluidPicked = false; // a fluid was picked on the Fluid tab
    boolean illegal = false;

    // FisVal indexes
    private static final int D1 = 0;
    private static final int D2 = 1;
    private static final int P1 = 2;
    private static final int P2 = 3;
    private static final int DP = 4;
    private static final int NI = 5;     //kinematic viscosity
    private static final int MI = 6;     //dynamic viscosity
    private static final int TC = 7;     //temperature
    private static final int RO = 8;     //density
    private static final int RC = 9;     //gas constant
    private static final int KA = 10;    //spec. heat ratio
    private static final int QA = 11;    //volumetric flow rate at actual conditions
    private static final int GC = 12;    //mass flow rate
    private static final int V1 = 13;    //velocity before orifice
    private static final int V2 = 14;    //velocity in orifice
    private static final int RE = 15;    //Re number before orifice
    private static final int CC = 16;    //coefficient of discharge
    private static final int EC = 17;    //expansion coefficient
    private static final int PL = 18;    //total pressure loss
    private static final int KC = 19;    //resistance coefficient
    private static final int QS = 20;    //volumetric flow rate at standard conditions

    /**
     * Size of fv and fvForReport and the bound of every loop over them, including the preference
     * calls. It has to equal the number of index constants above, which run from D1 = 0 to QS =
     * 20.
     */
    private static final int TOTALNUMBEROFVALUES = 21;

    /**
     * PRESSURE is passed as the fifth FisVal constructor argument for P1, P2, DP and PL.
     */
    private static final int PRESSURE = 0; //index for pressureSelector fv
    private static final int GAS = 1;
    private static final int VISCOSITY = 2;
    private static final int FLOW = 3;

    /**
     * Indexes of the tap types in the order chlType's items are added. calculate and testReValue
     * compare chlType.getSelectedIndex against them, and the canvas type is that index plus one.
     */
    private static final int CORNER= 0; //free taps index
    private static final int DANDD = 1;
    private static final int INCH = 2;

    /*============================================================
     * Orifice.fv start... see abbrevations above
    ============================================================*/
    private FisVal[] fv = new FisVal[TOTALNUMBEROFVALUES];
    /**
     * getReport and getEmailReport refill this array from the front with the values not shown as
     * "n/a". They pass the count along, because entries beyond it can be left from an earlier,
     * longer fill.
     */
    private FisVal[] fvForReport = new FisVal[TOTALNUMBEROFVALUES];
    /**
     * Four bordered panels, each with one group of input-choice buttons. Panel 0 chooses between
     * p2 and the pressure difference, 1 between temperature and density, 2 between kinematic and
     * dynamic viscosity, and 3 between actual, standard and mass flow.
     */
    private JPanel[] fvc = new JPanel[4];				//FisVal objects container
    public PFC_ResultsTable fisValTable;				//for displaying fisVal objects

    /**
     * Built with this panel as its observer. notifyObserver applies a chosen level to P1 and P2,
     * and setCalculationInput pushes P1's level back into the selector.
     */
    private PFC_PressureSelector pressureSelector;

    private ButtonGroup calcType = new ButtonGroup();
    private JRadioButton chkFlow = new JRadioButton("Flow rate",true);
    private JRadioButton chkDiameter = new JRadioButton("Diameter",false);
    private JPanel paneCheckType = new JPanel();

    private ButtonGroup fluidType = new ButtonGroup();
    private JRadioButton chkGas = new JRadioButton("Gas",true);
    private JRadioButton chkLiquid = new JRadioButton("Liquid",false);
    /**
     * Mirrors the static bISO. actionPerformed copies the box into bISO once the UI is
     * initialized, and the loaders set the box from bISO.
     */
    private JCheckBox chkISO = new JCheckBox("Use ISO constraints in calculation");

    /**
     * Tap type choice. The order of its items must match CORNER, DANDD and INCH, because the index
     * is used directly in calculate and testReValue.
     */
    private JComboBox<String> chlType;

    /**
     * Drawing shown on the Image tab. getOrificeCanvas creates it, and calculate resizes it in
     * whole millimetres after each run.
     */
    private OrificeCanvas oc;
    private PFC_FluidTable fluidTable;

    static boolean isShowed = false;
    /**
     * Static, so every Orifice instance shares the ISO switch. It gates the extra limits in
     * testInput and the Reynolds limit in testReValue.
     */
    static boolean bISO = false;

    static int calcWidth;
    static int calcHeight;

    private ButtonGroup[] rbg = new ButtonGroup[4];
    /**
     * Indexed as rb[group][choice] with the same group numbering as fvc. Groups 0 to 2 have two
     * buttons and group 3 has three, so rb[0..2][2] stay null.
     */
    private JRadioButton[][] rb = new JRadioButton[4][3];
    /**
     * The constructor replaces this instance before adding tabs. stateChanged maps its selected
     * index onto the tab order set there.
     */
    JTabbedPane tabbedPaneCenter = new JTabbedPane();

    JScrollPane scrollPaneReport;
    JScrollPane scrollPaneHelp;
		
    /**
     * HTML read line by line from the help resource in the constructor. It stays empty, or holds
     * only what was read, if reading fails.
     */
    private String helpContent = "";
    /**
     * setAllFisVals fills it with every entry of fv, and getAllFisVals returns it as it is.
     */
    private ArrayList<FisVal> allFisVals = new ArrayList<>();
    
    private PreferencesFisVal preferences = new PreferencesFisVal();
    /**
     * The class used as the key for every preference read and write of this calculator.
     */
    private Class node = Orifice.class;    
    /**
     * A single map reused by getCalculationValues. Each call clears and refills it, so a caller
     * that keeps the returned map sees the contents of the latest call.
     */
    private HashMap<String, String> calculationValues = new HashMap<>();

    private PFC_PipeTable pipeTable;
    /**
     * calculate ends by passing the orifice diameter to this panel, so it must exist before any
     * calculation. The constructor creates it while adding the tabs.
     */
    private PFC_StepPanel stepPanel;
    /**
     * The word absolute or gauge that updateTitledBorder sets and setTitledBorder puts into the
     * diameters panel title.
     */
    private String pressure_level;
    /**
     * Used as the inner border of paneDiameters, so setTitledBorder can change the title in place
     * without replacing the border.
     */
    TitledBorder titledBorder = BorderFactory.createTitledBorder("");
	
    /**
     * Creates every value, control and tab first, because restoring state selects buttons, the
     * combo and the ISO box. Only then does it load saved or default state through
     * initializeCalculator; a NumberFormatException from that goes to handlePreferencesRecovery.
     * After loading it adds the canvas and the fluid table to their tabs and reads the help text.
     */
    public Orifice() {

        JPanel paneInput;
        JPanel paneCalculator;
        JPanel paneButtons = new JPanel();
        JPanel paneImage;
        JPanel paneFluid;

        JPanel paneDiameters;
        JPanel paneFlowrates;
        JPanel paneFluidProperties;
        JPanel paneAction;
        JPanel paneInputVal;

        JPanel paneCheckGas = new JPanel();
        JPanel paneReport;
        JPanel paneHelp;
		
        // sTemp holds the size codes handed to AllUnits, and each call gets a count saying how
        // many leading codes apply. The array is reused, so codes from an earlier set can remain
        // beyond that count.
        String sTemp[] = new String[7];
        Unit uTemp[] = new Unit[20];

        int iTemp;

        /*============================================================
        | Creating different panels
        ============================================================*/
        calcType.add(chkFlow);
        // Grouping makes each pair exclusive. The action listeners below then send every click to
        // actionPerformed.
        calcType.add(chkDiameter);
        fluidType.add(chkGas);
        fluidType.add(chkLiquid);
        chkGas.addActionListener(this);
        chkLiquid.addActionListener(this);
        chkISO.addActionListener(this);
        chkFlow.addActionListener(this);
        chkDiameter.addActionListener(this);

        /*============================================================
        | Creating values
        ============================================================*/
        // Diameters
        sTemp[0] = "xs";
        sTemp[1] = "s";
        sTemp[2] = "m";

        // D1 and D2 share one unit list built from three size codes.
        uTemp = AllUnits.getDiameter(sTemp, 3);
        fv[D1] = new FisVal("tube diameter", "<html>D<sub>1</sub>", true, 1, 1, uTemp);
        fv[D2] = new FisVal("orifice diameter", "<html>D<sub>2</sub>", true, 1, 1, uTemp);

        sTemp[0] = "xs";
        sTemp[1] = "s";
        sTemp[2] = "m";
        sTemp[3] = "l";
        sTemp[4] = "xl";

        uTemp = AllUnits.getPressure(sTemp, 5);

        fv[P1] = new FisVal("pressure in front of orifice", "<html>p<sub>1</sub>", true, 1, PRESSURE, uTemp);
        fv[P2] = new FisVal("pressure after orifice", "<html>p<sub>2</sub>", true, 1, PRESSURE, uTemp);
        fv[DP] = new FisVal("pressure difference", "<html>p<sub>1</sub>-p<sub>2</sub>", false, 1, PRESSURE, uTemp);
        fv[PL] = new FisVal("total pressure loss", "<html>p<sub>L</sub>", false, 1, PRESSURE, uTemp);

        // Only P1 and P2 are flagged as pressures. They are the two values whose pressure level
        // notifyObserver and the loaders set.
        fv[P1].setIsPressure(true);
        fv[P2].setIsPressure(true);

        // Created after the pressure values, with this panel as observer. setCalculationInput
        // later gives it P1's level.
        pressureSelector = new PFC_PressureSelector(this);

		
        // Viscosity
        sTemp[0] = "m";
        sTemp[1] = "l";
        sTemp[2] = "xxl";

        uTemp = AllUnits.getKinVisc(sTemp, 3);
        fv[NI] = new FisVal("kinematic viscosity","<html>\u03BD", true, 1, 1, uTemp);

        sTemp[0] = "xl";
        sTemp[1] = "xxl";

        uTemp = AllUnits.getDynVisc(sTemp, 2);
        fv[MI] = new FisVal("dynamic viscosity","<html>\u03BC", false, 1, 0, uTemp);

        //Gas properties
        sTemp[0] = "m";
        uTemp = AllUnits.getTemperature(sTemp, 1);

        fv[TC] = new FisVal("temperature","<html>T", true, 1, 0, uTemp);
        fv[TC].isTemperature = true;


        sTemp[0] = "m";
        sTemp[1] = "l";

        uTemp = AllUnits.getDensity(sTemp, 2);
        fv[RO] = new FisVal("density","<html>\u03C1", false, 1, 0, uTemp);

        sTemp[0] = "m";
        sTemp[1] = "l";

        uTemp = AllUnits.getSpecHeat(sTemp, 2);
        fv[RC] = new FisVal("gas constant","<html>R", true, 1, 0, uTemp);

        // KA has no unit list, and calculate reads it with getValue rather than getSIValue.
        fv[KA] = new FisVal("spec. heat ratio","<html>\u03BA", true, 2, 0);
		
		
        // Flow rate
        sTemp[0] = "m";
        sTemp[1] = "l";

        uTemp = AllUnits.getStandardFlowRate(sTemp, 2);
        fv[QS] = new FisVal("volumetric flow rate at standard conditions","<html>q<sub>s</sub>", false, 1, 0, uTemp);
		
        sTemp[0] = "s";
        sTemp[1] = "m";
        sTemp[2] = "l";
        sTemp[3] = "xl";

        uTemp = AllUnits.getFlowRate(sTemp, 4);
        fv[QA] = new FisVal("volumetric flow rate at actual conditions","<html>q", false, 3, 2, uTemp);

        sTemp[0] = "xxs";
        sTemp[1] = "xs";
        sTemp[2] = "s";
        sTemp[3] = "m";
        sTemp[4] = "l";

        uTemp = AllUnits.getMassFlow(sTemp, 5);
        fv[GC] = new FisVal("weight flow rate","<html>w", false, 3, 0, uTemp);

        //Velocities
        sTemp[0] = "s";
        sTemp[1] = "m";
        sTemp[2] = "l";
        sTemp[3] = "xl";

        uTemp = AllUnits.getVelocity(sTemp, 4);
        fv[V1] = new FisVal("velocity in front of orifice","<html>V<sub>1</sub>", false, 3, 0, uTemp);
        fv[V2] = new FisVal("velocity in orifice","<html>V<sub>2</sub>", false, 3, 0, uTemp);

        fv[RE] = new FisVal("Reynolds number in front of orifice","<html>Re<sub>D</sub>", false, 4, 0);
        fv[EC] = new FisVal("expansion factor","<html>e", false, 4, 0);
        fv[CC] = new FisVal("coefficient of discharge","<html>C", false, 4, 0);
        fv[KC] = new FisVal("resistance coefficient","<html>K", false, 4, 0);

        /*============================================================
         * Values table start
        ============================================================*/
        fisValTable = new PFC_ResultsTable(fv);
        //============================================================ values table start... end

        //============================================================ paneChekType START
        paneCheckType.setLayout(new GridLayout(2,1));
        paneCheckType.setBorder(BorderFactory.createTitledBorder("Calculate for"));
        paneCheckType.add(chkFlow);
        paneCheckType.add(chkDiameter);
        // ============================================================ paneCheckType END

        //============================================================ paneCheckGas START
        paneCheckGas.setLayout(new GridLayout(2,1));
        paneCheckGas.setBorder(BorderFactory.createTitledBorder("Flowing fluid"));
        paneCheckGas.add(chkGas);
        paneCheckGas.add(chkLiquid);
        // ============================================================ paneCheckGas END

        JPanel paneOrificeType = new JPanel();
        paneOrificeType.setLayout(new FlowLayout());
        JLabel orificeType = new JLabel("<html>Select tap type: </html>");

        chlType = new JComboBox<>();
        chlType.addItem("<html>corner taps</html>");
        chlType.addItem("<html>D & D/2 taps</html>");
        chlType.addItem("<html>1\" taps</html>");

        chlType.addActionListener(this);

        paneOrificeType.add(orificeType);
        paneOrificeType.add(chlType);

        JPanel paneISO = new JPanel();
        paneISO.setLayout(new FlowLayout());
        paneISO.add(chkISO);

        // fvc = FisVal container
        // rbg = Button group
        // rb = Radio Buttons

        for(iTemp = 0;iTemp < 4;iTemp++) {
            // Creates the four containers and their button groups. The plain buttons made here are
            // replaced by the labelled buttons built below for each group.
            fvc[iTemp] = new JPanel();
            rbg[iTemp] = new ButtonGroup();
            rb[iTemp][0]= new JRadioButton();
            rb[iTemp][1]= new JRadioButton();
            rb[iTemp][0].addChangeListener(this);
            rb[iTemp][1].addChangeListener(this);
        }
        //----------------------------------------------------------- fvc[0]
        fvc[0].setLayout(new GridLayout(2, 1));

        // Button labels combine each FisVal's symbol and name, so their text follows those
        // strings.
        rb[0][0] = new JRadioButton(fv[P2].getSymbol()+" - "+fv[P2].getName(), true);
        rb[0][1] = new JRadioButton(fv[DP].getSymbol()+" - "+fv[DP].getName(), false);

        rbg[0].add(rb[0][0]);
        rbg[0].add(rb[0][1]);

        fvc[0].setBorder(BorderFactory.createTitledBorder("Select input variable"));

        fvc[0].add(rb[0][0]);
        fvc[0].add(rb[0][1]);

        //----------------------------------------------------------- fvc[1]
        fvc[1].setLayout(new GridLayout(2, 1));

        rb[1][0] = new JRadioButton(fv[TC].getSymbol()+" - "+fv[TC].getName(), true);
        rb[1][1] = new JRadioButton(fv[RO].getSymbol()+" - "+fv[RO].getName(), false);

        rbg[1].add(rb[1][0]);
        rbg[1].add(rb[1][1]);

        fvc[1].setBorder(BorderFactory.createTitledBorder("Select input variable"));

        fvc[1].add(rb[1][0]);
        fvc[1].add(rb[1][1]);

        //----------------------------------------------------------- fvc[2]
        fvc[2].setLayout(new GridLayout(2, 1));

        rb[2][0] = new JRadioButton(fv[NI].getSymbol()+" - "+fv[NI].getName(), true);
        rb[2][1] = new JRadioButton(fv[MI].getSymbol()+" - "+fv[MI].getName(), false);

        rbg[2].add(rb[2][0]);
        rbg[2].add(rb[2][1]);

        fvc[2].setBorder(BorderFactory.createTitledBorder("Select input variable"));

        fvc[2].add(rb[2][0]);
        fvc[2].add(rb[2][1]);

        //----------------------------------------------------------- fvc[3]
        fvc[3].setLayout(new GridLayout(3, 1));

        rb[3][0] = new JRadioButton(fv[QA].getSymbol()+" - "+fv[QA].getName(), true);
        rb[3][1] = new JRadioButton(fv[QS].getSymbol()+" - "+fv[QS].getName(), false);
        rb[3][2] = new JRadioButton(fv[GC].getSymbol()+" - "+fv[GC].getName(), false);

        rbg[3].add(rb[3][0]);
        rbg[3].add(rb[3][1]);
        rbg[3].add(rb[3][2]);

        fvc[3].setBorder(BorderFactory.createTitledBorder("Select input variable"));

        fvc[3].add(rb[3][0]);
        fvc[3].add(rb[3][1]);
        fvc[3].add(rb[3][2]);

        // Adding radiobutton actionListener
        for(iTemp = 0;iTemp < 4;iTemp++) {
            rb[iTemp][0].addActionListener(this);
            rb[iTemp][1].addActionListener(this);
        }

        // The loop above only covers the first two buttons of each group, because groups 0 to 2
        // have no third button. The third flow button gets its listener here.
        rb[3][2].addActionListener(this);

        //----------------------------------------------------------- end fvc[]

        //=============================================================================
        // Orifice.paneInfo START
        //=============================================================================
        paneInputVal = new JPanel();
        // The input choices stack vertically: calculation type, fluid, pressure pair, flow,
        // temperature or density, viscosity, and then the pressure selector.
        paneInputVal.setLayout(new BoxLayout(paneInputVal, BoxLayout.Y_AXIS));

        paneInputVal.add(paneCheckType);
        paneInputVal.add(paneCheckGas);

        paneInputVal.add(fvc[0]);
        paneInputVal.add(fvc[3]);
        paneInputVal.add(fvc[1]);
        paneInputVal.add(fvc[2]);
        paneInputVal.add(pressureSelector);

        paneInput = new JPanel();

        paneInput.setLayout(new BorderLayout());
        paneInput.add("North", paneInputVal);
        paneInput.setPreferredSize(new Dimension(360, 750));
        //=============================================================================
        // Orifice.paneInfo END
        //=============================================================================

        //============================================================
        // Creating other calculatorPanels
        //============================================================
        paneDiameters = new JPanel();
        paneFlowrates = new JPanel();
        paneImage = new JPanel();
        paneFluid = new JPanel();
        paneFluidProperties = new JPanel();
        paneAction = new JPanel();
        paneCalculator = new JPanel();
        JPanel paneKinViscInput = new JPanel();

        paneFluid.setLayout(new BorderLayout());

        paneImage.setLayout(new BorderLayout());       
        paneImage.setBorder(BorderFactory.createCompoundBorder(
		BorderFactory.createLineBorder(UIManager.getColor("Separator.foreground")), 
			BorderFactory.createEmptyBorder(10, 10, 10, 10)));

        //NASTAVOVANIE POCTU RIADKOV VO VNUTRI PANELOV
        paneDiameters.setLayout(new GridLayout(6,1));
        // Each of the four result panels uses a six-row grid, so this panel's five inputers leave
        // one row empty. Wrapping titledBorder lets setTitledBorder retitle the panel later.
        paneDiameters.setBorder(BorderFactory.createTitledBorder(titledBorder));
        paneDiameters.add(fv[D1].getInputer());
        paneDiameters.add(fv[D2].getInputer());
        paneDiameters.add(fv[P1].getInputer());
        paneDiameters.add(fv[P2].getInputer());
        paneDiameters.add(fv[DP].getInputer());
		
        paneFlowrates.setLayout(new GridLayout(6,1));
        paneFlowrates.setBorder(BorderFactory.createTitledBorder("Flow rates and velocities"));

        paneFlowrates.add(fv[QA].getInputer());
        paneFlowrates.add(fv[QS].getInputer());
        paneFlowrates.add(fv[GC].getInputer());
        paneFlowrates.add(fv[V1].getInputer());
        paneFlowrates.add(fv[V2].getInputer());
        paneFlowrates.add(fv[RE].getInputer());

        paneFluidProperties.setLayout(new GridLayout(6,1));
        paneFluidProperties.setBorder(BorderFactory.createTitledBorder("Fluid properties"));
        paneFluidProperties.add(fv[NI].getInputer());
        paneFluidProperties.add(fv[MI].getInputer());
        paneFluidProperties.add(fv[TC].getInputer());
        paneFluidProperties.add(fv[RO].getInputer());
        paneFluidProperties.add(fv[RC].getInputer());
        paneFluidProperties.add(fv[KA].getInputer());

        paneButtons.setLayout(new FlowLayout());		

        paneAction.setLayout(new GridLayout(6,1));
        paneAction.setBorder(BorderFactory.createTitledBorder("Coefficients and orifice type"));
        // Besides the four coefficient fields, this panel holds the tap type combo and the ISO
        // checkbox. Both feed calculate and testInput.
        paneAction.add(fv[CC].getInputer());
        paneAction.add(fv[EC].getInputer());
        paneAction.add(fv[PL].getInputer());
        paneAction.add(fv[KC].getInputer());
        paneAction.add(paneOrificeType);
        paneAction.add(paneISO);

        paneReport = new JPanel();
        scrollPaneReport = new JScrollPane(rep, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        paneReport.setLayout(new BorderLayout());
        paneReport.add("Center", scrollPaneReport);
        // Add copy popup menu to report
        installCopyPopup(rep);
        paneReport.add(ReportHistorySupport.install(rep), "North");


        // Help panel
        paneHelp = new JPanel();
        helpText.setEditable(false);
        helpText.setBackground(new Color(175, 209, 255));
        scrollPaneHelp = new JScrollPane(helpText, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        paneHelp.setLayout(new BorderLayout());
        paneHelp.add("Center", scrollPaneHelp);
        

        // A 2 by 2 grid: diameters and pressures, flow rates and velocities, fluid properties, and
        // coefficients.
        paneCalculator.setLayout(new GridLayout(2,2));
        paneCalculator.add(paneDiameters);
		
        paneCalculator.add(paneFlowrates);
		
        paneCalculator.add(paneFluidProperties);
		
        paneCalculator.add(paneAction);

        JPanel calcAndInputPanel = new JPanel(new BorderLayout());

        JScrollPane scrollPaneCalculator = new JScrollPane(paneCalculator, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // The input column never scrolls sideways, so its controls wrap into the preferred width
        // set above.
        JScrollPane scrollPaneInput = new JScrollPane(paneInput, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        // Remove borders from scroll panes to get seamless appearance
        scrollPaneCalculator.setBorder(null);
        scrollPaneInput.setBorder(null);
        
        // Faster scrolling
        scrollPaneCalculator.getVerticalScrollBar().setUnitIncrement(16);
        scrollPaneCalculator.getHorizontalScrollBar().setUnitIncrement(16);
        scrollPaneInput.getVerticalScrollBar().setUnitIncrement(16);
        scrollPaneInput.getHorizontalScrollBar().setUnitIncrement(16);
        
        calcAndInputPanel.add(scrollPaneCalculator, BorderLayout.CENTER);
        calcAndInputPanel.add(scrollPaneInput, BorderLayout.EAST);

        // Set maximum size for the calculation and input panel
        calcAndInputPanel.setMaximumSize(new Dimension(
                com.quarovio.components.UiStyle.getCalculatorWorkspaceMaxWidth(),
                com.quarovio.components.UiStyle.getCalculatorWorkspaceMaxHeight()));
        calcAndInputPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        calcAndInputPanel.setAlignmentY(Component.TOP_ALIGNMENT);

        // Create a wrapper panel for the calculation area
        JPanel workspaceWrapper = new JPanel();
        // BoxLayout honours the maximum size set on calcAndInputPanel, so the workspace does not
        // stretch past the UiStyle limits in large windows.
        workspaceWrapper.setLayout(new BoxLayout(workspaceWrapper, BoxLayout.X_AXIS));
        workspaceWrapper.add(calcAndInputPanel);

        // Creates tab icons from SVG
        IconCreator iconCreator = new IconCreator();

        tabbedPaneCenter = new JTabbedPane();
        // The order of these tabs fixes the indexes that stateChanged switches on: 0 Calculator, 1
        // Fluid, 2 Pipe, 3 3D model, 4 Image, 5 Report, 6 Help. getPipeTable and getStepPanel
        // create those two components at this point.
        tabbedPaneCenter.addTab("Calculator", iconCreator.createFlatImageIcon("calculator.svg"), workspaceWrapper);
        tabbedPaneCenter.addTab("Fluid", iconCreator.createFlatImageIcon("fluid.svg"), paneFluid);
        tabbedPaneCenter.addTab("Pipe", iconCreator.createFlatImageIcon("pipe.svg"), getPipeTable());
        tabbedPaneCenter.addTab("3D model", iconCreator.createFlatImageIcon("box.svg"), getStepPanel());
        tabbedPaneCenter.addTab("Image", iconCreator.createFlatImageIcon("drawing.svg"), paneImage);
        tabbedPaneCenter.addTab("Report", iconCreator.createFlatImageIcon("report.svg"), paneReport);
        tabbedPaneCenter.addTab("Help", iconCreator.createFlatImageIcon("help.svg"), paneHelp);

        // Set preferred size for consistent layout
        tabbedPaneCenter.setPreferredSize(new Dimension(600, 400));

        // Only the tabbed pane reports changes to stateChanged. Each switch of tab runs the branch
        // for the newly selected tab.
        tabbedPaneCenter.addChangeListener(this);
				
        JPanel paneTitle = new JPanel();
        JLabel lblTitle = new JLabel("Orifice plate calculator");
        lblTitle.setFont(customFont);
        paneTitle.add(lblTitle);
        FlowLayout titleLayout = new FlowLayout();
        titleLayout.setAlignment(FlowLayout.LEFT);
        paneTitle.setLayout(titleLayout);

        //============================================================
        // Positioning other clculatorPanels
        //============================================================
        this.setLayout(new BorderLayout());

        this.add("North", paneTitle);
        this.add("Center", tabbedPaneCenter);

        // Load any saved values or use default if none are found
        try {
            // Loading comes after every control exists, because restoring state selects radio
            // buttons, sets the combo index and ticks the ISO box.
            initializeCalculator();
        } catch (NumberFormatException ex) {
            handlePreferencesRecovery(ex, node);
        }
        // painting Orifice image
        paneImage.add("Center", getOrificeCanvas());
        // getOrificeCanvas creates the canvas lazily, so a canvas already made during loading is
        // the one added here. The fluid table is only created at this point, after loading.
        paneFluid.add("Center", getFluidTable());

        // Load help text from resource
        try {
            // The help resource is resolved next to this class. Each line is appended with a
            // newline, and I/O errors are printed to standard output, leaving the help text as far
            // as it was read.
            URL fileURL = Orifice.class.getResource("OrificeHelp.htm");
            try (BufferedReader br = new BufferedReader(new InputStreamReader(fileURL.openStream()))) {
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
     * Creates the canvas once from the current D1 and D2 converted from metres to millimetres: 0.2
     * m and 0.1 m give 200 and 100. Later calls return the same canvas. loadPreferences calls it
     * before setting the tap type, because selecting a combo item runs actionPerformed, which
     * writes oc.type.
     */
    private OrificeCanvas getOrificeCanvas() {
		
        // Drawn in mm with the shown values as labels, as calculate() draws it.
        if(oc == null) {
            oc = new OrificeCanvas(fv[D1].getSIValue() * 1000, fv[D2].getSIValue() * 1000, 2);
            oc.d1Text = Input.correct(String.valueOf(fv[D1].getValue()));
            oc.d2Text = Input.correct(String.valueOf(fv[D2].getValue()));
        }

        return oc;
    }

    /**
     * Passes the chosen unit system to every FisVal in fv, results included. Nothing is
     * recalculated here.
     */
    @Override
    public void convertUnits(String sUnit) {

        for (FisVal fisVal : fv) {
            fisVal.setDefaultUnit(sUnit);
        }
    }

    @Override
    public PFC_ResultsTable getTable() {
		
        return fisValTable;
    }

    /**
     * Calculation, report and saving run only when testInput passes, so invalid input leaves the
     * previous results and saved preferences as they were. markCalculation still runs whenever it
     * is requested, even after a failed test.
     */
    @Override
    public void startCalculation(boolean bMarkCalculation) {

        if(testInput()) {
			
            calculate();
            getReport();

            savePreferences();
        }

        if (bMarkCalculation) {
            markCalculation();
        }
		
    }

    /**
     * Each input-choice button makes its own quantity the input and the others in its group
     * derived, which decides the branches calculate takes. The mode buttons hand over to
     * setForFlowRate, setForDiameter, setForGas and setForLiquid.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        Object obj = e.getSource();

        if(obj == rb[0][0]) {           //p2 index 3
            fv[P2].setIsToInput(true);	//p2-index 3
            fv[DP].setIsToInput(false);	//dp-index 4
        } else if(obj == rb[0][1]) {	//dp - index 4
            fv[P2].setIsToInput(false);
            fv[DP].setIsToInput(true);
        } else if(obj == rb[3][0]) {	//QA - index 11
            fv[QA].setIsToInput(true);
            fv[QS].setIsToInput(false);
            fv[GC].setIsToInput(false);
        } else if(obj == rb[3][1]) {
            fv[QA].setIsToInput(false);
            fv[QS].setIsToInput(true);
            fv[GC].setIsToInput(false);
        } else if(obj == rb[3][2]) {
            fv[QA].setIsToInput(false);
            fv[QS].setIsToInput(false);
            fv[GC].setIsToInput(true);
        } else if(obj == rb[1][0]) {	//TC - index 7
            fv[TC].setIsToInput(true);
            fv[RO].setIsToInput(false);
        } else if(obj == rb[1][1]) {
            fv[TC].setIsToInput(false);
            fv[RO].setIsToInput(true);
        } else if(obj == rb[2][0]) {	//NI - index 5
            fv[NI].setIsToInput(true);
            fv[MI].setIsToInput(false);
        } else if(obj == rb[2][1]) {
            fv[NI].setIsToInput(false);
            fv[MI].setIsToInput(true);
        } else if(obj == chkFlow) {
            setForFlowRate();
        } else if(obj == chkDiameter) {
            setForDiameter();
        } else if(obj == chkGas)  {
            setForGas();
        } else if(obj == chkLiquid) {
            setForLiquid();
        } else if(obj == chlType) {

             // The canvas type is the combo index plus one, so corner taps draw as type 1 and 1"
             // taps as type 3. Nothing changes if the input test fails. A recalculation follows
             // only once the UI is initialized.
             if(testInput()) {
                oc.type = chlType.getSelectedIndex() + 1;
                oc.repaint();
                if (uiInitialized) {
                   startCalculation(false);
                }
             }

        } else if(obj == chkISO) {
            // The flag changes only after initialization, so loading code sets bISO and the box
            // itself.
            if (uiInitialized) {
                bISO = chkISO.isSelected();
            }
        }

    }

    /**
     * In flow-rate mode D2 is an input and all three flows are results, so their choice buttons
     * are disabled. The selection in group 3 is kept, and setForDiameter reads it back when the
     * mode switches.
     */
    private void setForFlowRate() {
        ct = CalcType.FLOW_RATE;
        chkFlow.setSelected(true);
        
        fv[D2].setIsToInput(true);
        fv[QA].setIsToInput(false);
        fv[QS].setIsToInput(false);
        fv[GC].setIsToInput(false);
        
        rb[3][0].setEnabled(false);
        rb[3][1].setEnabled(false);
        rb[3][2].setEnabled(false);
    }

    /**
     * In diameter mode D2 becomes a result and the flow chosen in group 3 becomes the only flow
     * input. Standard flow can be picked only for gases.
     */
    private void setForDiameter() {
        ct = CalcType.DIAMETER;
        chkDiameter.setSelected(true);

        fv[D2].setIsToInput(false);
        fv[QA].setIsToInput(rb[3][0].isSelected());
        fv[QS].setIsToInput(rb[3][1].isSelected());
        fv[GC].setIsToInput(rb[3][2].isSelected());

        rb[3][0].setEnabled(true);
        rb[3][1].setEnabled(chkGas.isSelected()); // standard flow rate only for gases
        rb[3][2].setEnabled(true);
    }
    
    /**
     * Enables the temperature or density choice and makes the gas constant and heat ratio inputs.
     * Standard flow stays disabled in flow-rate mode, where all flows are results. The calculation
     * type is not changed.
     */
    private void setForGas() {

        bIsGas = true;
        rb[1][0].setEnabled(true); // temperature
        rb[1][1].setEnabled(true); // density

        rb[3][1].setEnabled(!chkFlow.isSelected());
        fv[KA].setIsToInput(true); // spec heat ratio
        fv[RC].setIsToInput(true); // gas constant

        chkGas.setSelected(true);
    }
    
    /**
     * A liquid needs its density given directly, so the temperature choice is disabled and density
     * becomes the input. Gas-only quantities are set to "n/a", which keeps them out of the
     * reports.
     */
    private void setForLiquid() {

        bIsGas = false;
        rb[1][0].setEnabled(false); // temperature
        rb[1][1].setEnabled(false); // density
        rb[1][1].setSelected(true); // density

        // if standard flow rate was selected for gases
        rb[3][0].setSelected( rb[3][0].isSelected()|| rb[3][1].isSelected() );
        rb[3][1].setEnabled(false);
        rb[3][1].setSelected(false);

        // A standard-flow choice has just been moved to actual flow. For example, a gas diameter
        // run with q_s as input ends with rb[3][0] selected and QA as input after switching to
        // liquid. In flow-rate mode both flags stay false because all flows are results.
        fv[QA].setIsToInput(chkDiameter.isSelected() && rb[3][0].isSelected());
        fv[QS].setIsToInput(chkDiameter.isSelected() && rb[3][1].isSelected());
        fv[KA].setIsToInput(false);
        fv[RC].setIsToInput(false);

        fv[TC].setIsToInput(false);
        fv[RO].setIsToInput(true);

        // Set not applicable values
        fv[KA].setValue("n/a");
        // Together with EC and QS, these values are skipped by getReport and getEmailReport
        // because their text is "n/a".
        fv[TC].setValue("n/a");
        fv[RC].setValue("n/a");
        fv[EC].setValue("n/a");
        fv[QS].setValue("n/a");

        chkLiquid.setSelected(true);
    }
    
    /**
     * Reads SI values and completes the pressure pair, density and viscosity in that order. It
     * then runs the branch for ct and ends with pressure loss, resistance coefficient and the
     * canvas and 3D model updates. Only values derived in this call are written back, and inputs
     * stay as entered. Callers run testInput first.
     */
    private void calculate() {
	  boolean bEnd = false;
	  short i;							//iteration counter
	  short type;
	  
	  //Values for the calculation
	  float d1 = fv[D1].getSIValue();
	  float d2 = fv[D2].getSIValue();
	  float p1 = fv[P1].getSIValue();
	  float dp;
	  float p2;
	  // Standard pressure and temperature in SI units, used for every conversion to or from q_s.
	  float pStand = (float)101325;
	  float ro;
	  float T = 0;
	  float Tstand = (float)288.15;
	  float R;
	  float ni;
	  float mi;
	  float Q;
	  float Qstand = 0;
	  // Cprev seeds the first flow or diameter estimate. C keeps 0.6 if no pass gets past the
	  // Reynolds test, and that value then feeds the pressure loss and K at the end.
	  float Cprev = (float)0.61;
	  float C = (float)0.6;
	  float e;
	  // Only gases replace this from KA, and liquids use an expansion factor of 1, so this default
	  // is not read for them.
	  float kapa = (float)1.4;
	  float v1;
	  float v2;
	  float G;
	  float Re;
	  // Tap distances, set per tap type inside each iteration. They start at 0, matching corner
	  // taps.
	  float L1 = 0;
	  float L2 = 0;
	  float K;
	  float pL;	 
	 		
	   //Pressure difference
       if(!fv[P2].isToInput())
       {
            // Whichever of P2 and DP is not the input is derived from P1 and the other one and
            // written back. Both branches below then have p1, p2 and dp.
            dp = fv[DP].getSIValue();
            p2 = Pressure.pressureAfterDrop(p1,dp);
            fv[P2].setValueFromSI(String.valueOf(p2));
       }
       else
       {
            p2 = fv[P2].getSIValue();
            dp = PressureDrop.pressureDifference(p1,p2);
            fv[DP].setValueFromSI(String.valueOf(dp));
       }

       //Density
       if(bIsGas) {
           // For a gas, one of temperature or density is the input and the other is derived from
           // p1 and R through the ideal gas relation. A liquid always takes density as input and
           // leaves T at 0, which only the gas-only standard-flow conversions would read.
           if(!fv[RO].isToInput()) {
               T = fv[TC].getSIValue();
               R = fv[RC].getSIValue();
               ro = IdealGas.ro(p1,R,T);
               fv[RO].setValueFromSI(String.valueOf(ro));
           } else {
               ro = fv[RO].getSIValue();
               R = fv[RC].getSIValue();
               T = IdealGas.T(p1,ro,R);
               fv[TC].setValueFromSI(String.valueOf(T));
           }
           // The heat ratio is dimensionless, so its displayed value is used directly.
           kapa = fv[KA].getValue();
       }
       else {
           ro = fv[RO].getSIValue();
       }


       //for either liquid or gas
       if(!fv[MI].isToInput()) {
            // The viscosity not chosen as input is derived from the other one and the density just
            // settled, so the density step must come first.
            ni = fv[NI].getSIValue();
            mi = DynVisc.dynamicViscosity(ni,ro);
            fv[MI].setValueFromSI(String.valueOf(mi));
       } else {
            mi = fv[MI].getSIValue();
            ni = KinVisc.kinematicViscosity(mi,ro);
            fv[NI].setValueFromSI(String.valueOf(ni));
       }

       // Both branches loop on the discharge coefficient, because C depends on Re and beta, which
       // depend on the flow or the diameter computed with the previous C.
       switch(ct) {
           //===========================================================================
           case FLOW_RATE:
               //===========================================================================
               i=0;
               // Iterating gas and liquid calculation
               while (!bEnd) {
                   // Each pass computes flow from Cprev, then velocities, Re, and a new C from Re,
                   // the tap distances and beta = d2/d1. It repeats with C as the next Cprev until
                   // the relative change is below one part in a million. Results go into fv only
                   // on the converging pass. A failed Reynolds check or the hundredth pass also
                   // ends the loop.
                   i++;
                   //Compressibility coeff:
                   if (bIsGas) {
                       e = ExpansionCoeff.expansionFactorIso(p1, dp, kapa, d1, d2);
                   } else {
                       e = (float) 1;
                   }
                   //Flow rate:

                   Q = Flow.expandedOrificeFlowRate(p1, p2, ro, d1, d2, Cprev, e);
                   //Flow rate at standard conditions
                   if (bIsGas) {
                       // T is the temperature given or derived in the density step above.
                       Qstand = Flow.flowToStandardConditions(Q, pStand, Tstand, p1, T);
                   }
                   //Mass flow rate:
                   G = MassFlow.massFromVolume(Q, ro);
                   //Velocties:
                   v1 = Velocity.velocityFromDiameter(Q, d1);
                   v2 = Velocity.velocityFromDiameter(Q, d2);
                   //Re number
                   Re = ReNumber.reynoldsFromVelocity(v1, d1, ni);
                   // testReValue shows a dialog and returns false only in ISO mode, so outside ISO
                   // mode every Re passes here.
                   if (testReValue(Re)) {
                       type = (short) chlType.getSelectedIndex();

                       switch (type) {
                           case CORNER:    //Corner taps
                               L1 = 0;
                               L2 = 0;
                               break;
                           case DANDD: //D & D/2 taps
                               L1 = (float) 1;
                               L2 = (float) 0.47;
                               break;
                           case INCH:   //1" taps
                               // For 1" taps both distances are 0.0254 divided by d1. With d1 =
                               // 0.2 this gives 0.127.
                               L1 = (float) (0.0254 / d1);
                               L2 = L1;
                               break;
                           default:
                       }

                       //Discharge coefficient:
                       if(d1 > 0.07112) {
                           // When d1 is above 0.07112 in SI units the plain correlation is used.
                           // Smaller pipes use the variant that also takes d1.
                           C = DischargeCoeff.orificeDischargeCoeff(Re, L1, L2, d2/d1);
                       } else {
                           C = DischargeCoeff.dischargeCoeffWithCorrection(Re,L1,L2,d2/d1,d1);
                       }

                       // Relative change test. With Cprev = 0.61 and C = 0.6 the change is about
                       // 0.0164, so another pass runs with Cprev = 0.6.
                       if (Math.abs(Cprev - C) / Cprev < 1e-6) {
                           fv[QA].setValueFromSI(String.valueOf(Q));
                           if (bIsGas)
                               fv[QS].setValueFromSI(String.valueOf(Qstand));

                           fv[GC].setValueFromSI(String.valueOf(G));
                           fv[V1].setValueFromSI(String.valueOf(v1));
                           fv[V2].setValueFromSI(String.valueOf(v2));
                           fv[RE].setValue(String.valueOf(Re));
                           if (bIsGas)
                               fv[EC].setValue(String.valueOf(e));
                           else
                               fv[EC].setValue("n/a");
                           fv[CC].setValue(String.valueOf(C));
                           bEnd = true;
                       } else {
                           bEnd = false;
                           Cprev = C;
                       }
                       // This cap sits inside the Reynolds branch and stops a loop that does not
                       // converge after its hundredth pass.
                       if (i == 100) bEnd = true;
                   } else {
                       bEnd = true;
                   }
               }
               break;
           //===========================================================================
           case DIAMETER:

               //Pressure difference
               dp = fv[DP].getSIValue();
               // dp is read again from DP, which the pressure step above filled in either case.
               // Then P1 or P2, whichever is not the input, is recomputed from the other and dp
               // and written back.
               if (fv[P2].isToInput()) {
                   p2 = fv[P2].getSIValue();
                   p1 = PressureDrop.pressureDifference(p2, -dp);
                   fv[P1].setValueFromSI(String.valueOf(p1));
               } else {
                   p1 = fv[P1].getSIValue();
                   p2 = Pressure.pressureAfterDrop(p1, dp);
                   fv[P2].setValueFromSI(String.valueOf(p2));
               }

               //Flow rate
               if (fv[GC].isToInput()) {
                   // The single flow input from group 3 yields the other two. Mass flow comes
                   // through density, and standard flow is computed only for gases, from p1 and T.
                   G = fv[GC].getSIValue();
                   Q = Flow.volumeFlowFromMassFlow(G, ro);

                   fv[QA].setValueFromSI(String.valueOf(Q));

                   if (bIsGas) {
                       Qstand = Flow.flowToStandardConditions(Q, pStand, Tstand, p1, T);
                       fv[QS].setValueFromSI(String.valueOf(Qstand));
                   }
               } else if(fv[QA].isToInput()) {
                   Q = fv[QA].getSIValue();
                   G = MassFlow.massFromVolume(Q, ro);
                   fv[GC].setValueFromSI(String.valueOf(G));
                   // Calculate flow at std. conditions
                   if (bIsGas) {
                       Qstand = Flow.flowToStandardConditions(Q, pStand, Tstand, p1, T);
                       fv[QS].setValueFromSI(String.valueOf(Qstand));
                   }
               } else {
                   // Means QS is set as input variable
                   Qstand = fv[QS].getSIValue();
                   Q = Flow.flowFromStandardConditions(Qstand,pStand, Tstand, p1, T);

                   // Then the other actual flow methods are calculated
                   G = MassFlow.massFromVolume(Q, ro);
                   fv[QA].setValueFromSI(String.valueOf(Q));
                   fv[GC].setValueFromSI(String.valueOf(G));
               }

               // Iterate gas and liquid both
               i = 0;
               // Each pass computes e, the velocities and Re with the d2 of the previous pass,
               // which on the first pass is the stored D2. It then estimates a new d2 from Cprev,
               // the flow and dp, and recomputes C with the new beta. On convergence D2, the
               // velocities, Re, e and C are written. The flows were already written before the
               // loop.
               while (!bEnd) {
                   i++;
                   //Compressibility coeff:
                   if (bIsGas) {
                       e = ExpansionCoeff.expansionFactorIso(p1, dp, kapa, d1, d2);
                   } else {
                       e = (float) 1;
                   }
                   //Velocties:
                   v1 = Velocity.velocityFromDiameter(Q, d1);
                   v2 = Velocity.velocityFromDiameter(Q, d2);

                   //Re number
                   Re = ReNumber.reynoldsFromVelocity(v1, d1, ni);

                   //Test Reynolds
                   if (testReValue(Re)) {
                       type = (short) chlType.getSelectedIndex();

                       switch (type) {
                           case CORNER:    //Corner taps
                               L1 = 0;
                               L2 = 0;
                               break;
                           case DANDD:  //D & D/2 taps
                               L1 = 1;
                               L2 = (float) 0.47;
                               break;
                           case INCH:    //1" taps
                               L1 = (float) (0.0254/d1);
                               L2 = L1;
                               break;
                           default:
                       }
                       //Orifice diameter
                       d2 = (float)Diameter.approachCorrectedDiameter(d1, dp, ro, Cprev, Q, e);

                       //Discharge coefficient:
                       if(d1 > 0.07112) {
                           C = DischargeCoeff.orificeDischargeCoeff(Re, L1, L2, d2/d1);
                       } else {
                           C = DischargeCoeff.dischargeCoeffWithCorrection(Re,L1,L2,d2/d1,d1);
                       }

                       // Same relative test as the flow-rate branch. Here the hundredth-pass cap
                       // below applies whether or not the Reynolds check passed.
                       if(Math.abs(Cprev - C) / Cprev < 1e-6) {
                           fv[D2].setValueFromSI(String.valueOf(d2));
                           fv[V1].setValueFromSI(String.valueOf(v1));
                           fv[V2].setValueFromSI(String.valueOf(v2));
                           fv[RE].setValue(String.valueOf(Re));
                           if(bIsGas) {
                               fv[EC].setValue(String.valueOf(e));
                           } else {
                               fv[EC].setValue("n/a");
                           }
                           fv[CC].setValue(String.valueOf(C));
                           bEnd = true;
                       } else {
                           bEnd = false;
                           Cprev = C;
                       }
                   } else {
                       bEnd = true;
                   }
                   if (i == 100) bEnd = true;
               }
               break;
           //===========================================================================
       }



       //Pressure loss:
       pL = Pressure.orificeDpFraction(C, d1, d2, dp);
       // The loss and K use the final C, d1, d2 and dp of whichever branch ran. In a diameter run
       // d2 is the last iterated value rather than the one read from D2.
       fv[PL].setValueFromSI(String.valueOf(pL));

       //K-residual coefficient:
       K = KFactor.orificeKResidual(C, d1, d2);
       fv[KC].setValue(String.valueOf(K));

       // The canvas takes whole millimetres by truncation, so 0.0995 m becomes 99. The labels show
       // the values in the user's display unit.
       oc.d1 = (int)((fv[D1].getSIValue() * 1000));
       oc.d2 = (int)((fv[D2].getSIValue() * 1000));
       oc.d1Text = Input.correct(String.valueOf(fv[D1].getValue()));
       oc.d2Text = Input.correct(String.valueOf(fv[D2].getValue()));
       oc.type = chlType.getSelectedIndex() + 1;
       oc.repaint();

       // The 3D model receives the orifice diameter in SI units after every calculation.
       stepPanel.setOrificeSize(fv[D2].getSIValue());
}

    /**
     * Finds the lowest allowed Re for the selected taps from the stored D1 and D2. In ISO mode
     * only, a lower Re is rejected with a dialog; otherwise the method always returns true. For
     * corner and D and D/2 taps the limit is 5000, raised to 16000·beta² when beta exceeds 0.56:
     * beta = 0.6 gives 5760.
     */
    private boolean testReValue(float Re) {
        
        int type;
        float ReLow = 5000; //corner and D&D/2 taps
        float ReLowInch = 5000; //1" taps
        float d1;
        float d2;

        type = chlType.getSelectedIndex();
        // testing Reynolds number
        d1 = fv[D1].getSIValue();
        d2 = fv[D2].getSIValue();

        // If beta > .56, minimum value of Re = 16000*beta^2
        switch(type)
        {
            case CORNER:
                if (d2/d1 > 0.56)
                {
                    ReLow = 16000*d2/d1*d2/d1;
                }
                break;
            case DANDD:
                if (d2/d1 > 0.56)
                {
                    ReLow = 16000*d2/d1*d2/d1;
                }
                break;
            case INCH:
                // For 1" taps both limits apply: 5000, and 170·beta² times D1 in millimetres. Beta
                // = 0.5 and D1 = 0.2 m give 170 × 0.25 × 200 = 8500.
                ReLowInch = 170*d2/d1*d2/d1*d1*1000;
                break;
        }
        
        //test depends on iso
        if(bISO) {

            if(Re < ReLow) {
                showErrorWin(fv[RE], fv[RE],"<html>In order to comply with ISO 5167 value of Re number must be bigger than " + ReLow + ".<br>Reynolds number calculated is Re = " + Re + ". Results might be inaccurate.</html>");
                return false;
            }

            if(type == INCH) {
                
                if(Re < ReLowInch) {
                    showErrorWin(fv[RE], fv[RE],"<html>In order to comply with ISO 5167 value of Re number must be bigger than " + ReLowInch + ".<br>Reynolds number calculated is Re = " + Re + ". Results might be inaccurate.</html>");
                    return false;
                }
            }

            return true;
        }
        
        return true;
    }

    /**
     * Runs staged checks, each stage only if the earlier ones passed. Every input must parse,
     * non-pressure inputs must be above zero, D1 must exceed D2, an input heat ratio must exceed
     * 1, and P1 must exceed whichever of P2 or DP is the input. A failure paints the inputers
     * involved red and shows one dialog; passing fields are made non-opaque again. With ISO on,
     * size, beta and pressure-ratio limits follow.
     */
    private boolean testInput() {

        boolean b = true;
        
        int i = 0;
        
        // Every index is checked here; only the values set as input are validated.
        for(i=0;i<TOTALNUMBEROFVALUES;i++) {
            if(fv[i].isToInput()) {
                if(!bIsGas && (i == TC || i == RC)) {
                    i++;
                }
                
                b = fv[i].test(fv[i].getStringValue());
                // The first value that fails to parse stops the loop, so only one dialog appears.
                if(!b) {
                    fv[i].getInputer().setOpaque(true);
                    fv[i].getInputer().setBackground(Color.red);
                    fv[i].getInputer().repaint();
                    JOptionPane.showMessageDialog(getParent(), "<html>Value for " + fv[i].getSymbol() +" is not a valid number</html>", "Wrong number input", JOptionPane.WARNING_MESSAGE, IconService.info);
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

        if(b) {

            for(i=0;i<TOTALNUMBEROFVALUES;i++) {
                // Pressures are tested separately below
                if(fv[i].isToInput() && i!= P1 && i!= P2 && i!= DP) {
                    if(!bIsGas && (i == TC || i == RC)) {
                        i++;
                    }
                    
                    // The test uses the displayed value, and zero counts as invalid, so a
                    // diameter, flow or viscosity of 0 is rejected.
                    if(fv[i].getValue() <= 0.0) {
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
                }
                fv[i].getInputer().repaint();
            }
        }

        if(b) {
            //---------------------------------------- testing diameters

            float d1 = fv[D1].getSIValue();
            float d2 = fv[D2].getSIValue();

            // Equal diameters fail too, because beta = d2/d1 must stay below 1.
            if(d1 <= d2)
            {
                fv[D1].getInputer().setOpaque(true);
                fv[D2].getInputer().setOpaque(true);

                fv[D1].getInputer().setBackground(Color.red);
                fv[D2].getInputer().setBackground(Color.red);
                
                showErrorWin(fv[D1], fv[D2], "<html>Value of " + fv[D1].getSymbol() + " must be greater then " + fv[D2].getSymbol() +"</html>");
                fv[D1].getInputer().repaint();
                fv[D2].getInputer().repaint();

                b = false;
            } else {
                fv[D1].getInputer().setOpaque(false);
                fv[D2].getInputer().setOpaque(false);
                fv[D1].getInputer().repaint();
                fv[D2].getInputer().repaint();
            }
        }

        if(b) { //kapa testing
       
            if(fv[KA].isToInput()) {
                // A heat ratio of exactly 1 fails. For liquids KA is not an input, so this test is
                // skipped.
                if(fv[KA].getValue() <= 1) {
                    fv[KA].getInputer().setOpaque(true);
                    fv[KA].getInputer().setBackground(Color.red);
                    fv[KA].getInputer().repaint();
                    showErrorKapaWin(fv[KA]);
                    b = false;
                } else {
                    fv[KA].getInputer().setOpaque(false);
                    fv[KA].getInputer().repaint();
                }
            } else {
                fv[KA].getInputer().setOpaque(false);
                fv[KA].getInputer().repaint();
            }
        }

        if(b) { //pressure test
       
            float p1 = fv[P1].getSIValue();
            // Only the pressure pair member chosen as input is compared with P1, because the other
            // one is derived during calculation.
            if(fv[P2].isToInput())
            {
                float p2 = fv[P2].getSIValue();
                
                if(p1 <= p2)
                {
                    fv[P1].getInputer().setOpaque(true);
                    fv[P2].getInputer().setOpaque(true);

                    fv[P1].getInputer().setBackground(Color.red);
                    fv[P2].getInputer().setBackground(Color.red);
                    fv[P1].getInputer().repaint();
                    fv[P2].getInputer().repaint();

                    showErrorWin(fv[P1], fv[P2], "<html>Value of " + fv[P1].getSymbol() + " must be greater then " + fv[P2].getSymbol() + "</html>");
                    b = false;
                } else {
                    fv[P1].getInputer().setOpaque(false);
                    fv[P2].getInputer().setOpaque(false);
                    fv[P1].getInputer().repaint();
                    fv[P2].getInputer().repaint();
                }
            } else {
                float dp = fv[DP].getSIValue();
                // With DP as input, P1 must exceed DP, which keeps p1 - dp above zero. The
                // defaults, p1 = 104325 and dp = 3000, pass.
                if(p1 <= dp)
                {
                    fv[P1].getInputer().setOpaque(true);
                    fv[DP].getInputer().setOpaque(true);

                    fv[P1].getInputer().setBackground(Color.red);
                    fv[DP].getInputer().setBackground(Color.red);
                    fv[P1].getInputer().repaint();
                    fv[DP].getInputer().repaint();

                    showErrorWin(fv[P1], fv[DP], "<html>Value of " + fv[P1].getSymbol() + " must be greater then " + fv[DP].getSymbol() + "</html>");
                    b = false;
                } else {
                    fv[P1].getInputer().setOpaque(false);
                    fv[DP].getInputer().setOpaque(false);
                    fv[P1].getInputer().repaint();
                    fv[DP].getInputer().repaint();
                }
            }
        }

        //Testing for ISO constraints
        if(bISO) {

            // The ISO checks run only while b is still true and stop at the first failure. The
            // limits are D1 from 0.05 to 1.00 m, D2 of at least 0.0125 m, beta from 0.1 to 0.75,
            // and for gases a p2/p1 ratio of at least 0.75.
            float D = fv[D1].getSIValue();
            float d = fv[D2].getSIValue();
            float beta = d/D;
            float p1 = fv[P1].getSIValue();
            float p2 = fv[P2].getSIValue();
            float dp = fv[DP].getSIValue();
            float pRatio;
            float DLow = (float)0.05;
            float DHigh = (float)1.00;
            float betaLow = (float)0.1;
            float betaHigh = (float)0.75;
            float dLow = (float)0.0125;

            // The ratio comes from P2 or from P1 minus DP, whichever pressure is the input. p1 =
            // 104325 with dp = 3000 gives about 0.971 and passes, while p1 = 200000 with p2 =
            // 100000 gives 0.5 and fails for a gas.
            if(fv[P2].isToInput()) {
                pRatio = p2/p1;
            } else {
                pRatio = (p1-dp)/p1;
            }
            if(b && (D < DLow || DHigh < D)) {
                fv[D1].getInputer().setOpaque(true);
                fv[D1].getInputer().setBackground(Color.red);
                fv[D1].getInputer().repaint();
                showErrorWin(fv[D1], fv[D1],"<html>In order to comply with ISO 5167 value of " + fv[D1].getSymbol()+" must be bigger than " + DLow + "m and smaller than " + DHigh + "m.</html>");
                b = false;
            } 

            if(b && d < dLow) {
                fv[D2].getInputer().setOpaque(true);
                fv[D2].getInputer().setBackground(Color.red);
                fv[D2].getInputer().repaint();
                showErrorWin(fv[D2], fv[D2],"<html>In order to comply with ISO 5167 value of " + fv[D2].getSymbol() +" must be bigger than " + dLow + "m.</html>");
                b = false;
            } 

            if(b && (beta < betaLow || betaHigh < beta)) {
                fv[D1].getInputer().setOpaque(true);
                fv[D1].getInputer().setBackground(Color.red);
                fv[D1].getInputer().repaint();
                fv[D2].getInputer().setOpaque(true);
                fv[D2].getInputer().setBackground(Color.red);
                fv[D2].getInputer().repaint();
                showErrorWin(fv[D1], fv[D2],"<html>In order to comply with ISO 5167 value of " + fv[D2].getSymbol() + " and " + fv[D1].getSymbol()+" ratio (" + fv[D2].getSymbol() + "/" + fv[D1].getSymbol() + ") must be bigger than " + betaLow + " and smaller than " + betaHigh + ".</html>");
                b = false;
            } 

            if(b && pRatio < 0.75 && fv[P2].isToInput() && bIsGas) {
                fv[P1].getInputer().setOpaque(true);
                fv[P1].getInputer().setBackground(Color.red);
                fv[P1].getInputer().repaint();
                fv[P2].getInputer().setOpaque(true);
                fv[P2].getInputer().setBackground(Color.red);
                fv[P2].getInputer().repaint();
                showErrorWin(fv[P1], fv[P2],"<html>In order to comply with ISO 5167 value of " + fv[P2].getSymbol() + " and " + fv[P1].getSymbol() + " ratio (" + fv[P2].getSymbol() + "/" + fv[P1].getSymbol() + ") must be bigger than 0.75.<br>Calculation of expansion coefficient " + fv[EC].getSymbol() + " can not be done.</html>");
                b = false;
            } 

            if(b && pRatio < 0.75 && fv[DP].isToInput() && bIsGas) {
                fv[P1].getInputer().setOpaque(true);
                fv[P1].getInputer().setBackground(Color.red);
                fv[P1].getInputer().repaint();
                fv[DP].getInputer().setOpaque(true);
                fv[DP].getInputer().setBackground(Color.red);
                fv[DP].getInputer().repaint();
                showErrorWin(fv[P1], fv[DP],"<html>In order to comply with ISO 5167 value of " + fv[DP].getSymbol() + " and " + fv[P1].getSymbol() + " ratio (" + fv[DP].getSymbol() + "/" + fv[P1].getSymbol() + ") must be bigger than 0.75.<br>Calculation of expansion coefficient " + fv[EC].getSymbol() + " can not be done.</html>");
                b = false;
            } 

        }
				
        return b;
    }

    /**
     * Standard "greater than 0" dialog for one value, used by the positivity stage of testInput.
     */
    public void showErrorWin(FisVal fv)
    {
        JOptionPane.showMessageDialog(getParent(), "<html>Orifice: Value for " + fv.getSymbol() +" must be greater then 0</html>", "Value less than zero", JOptionPane.WARNING_MESSAGE, IconService.info);
    }

    /**
     * Shows the given message in a warning dialog over the parent container.
     */
    public void showErrorWin(FisVal fv1, FisVal fv2, String message)
    {
        JOptionPane.showMessageDialog(getParent(), message, "Input error!", JOptionPane.WARNING_MESSAGE, IconService.info);
    }

    private void showErrorKapaWin(FisVal fv)
    {
        JOptionPane.showMessageDialog(getParent(), "<html>Value for " + fv.getSymbol() +" must be greater then 1</html>", "Value less than 1", JOptionPane.WARNING_MESSAGE, IconService.info);
    }

    /**
     * Stores all 21 values and the fluid, ISO, tap type, pressure level and calculation type
     * settings under node. loadPreferences reads the same keys, so the two methods must be changed
     * together.
     */
    private void savePreferences() {
        preferences.savePreferences(TOTALNUMBEROFVALUES, fv, node);
        preferences.saveCalculationValue("isGas", bIsGas, node);
        preferences.saveCalculationValue("ISO", bISO, node);
        preferences.saveCalculationValue("type", chlType.getSelectedIndex(), node);
        preferences.saveCalculationValue("pressureLevel", fv[P1].getPressureLevel(), node);
        preferences.saveCalculationValue("calcType", ct.toString(), node);
    }
	
    /**
     * Loads saved preferences values
     */
    @Override
    protected void loadPreferences() {
        // Clear all values and set defaults
        defaultValues();
        
        // Load pressure level
        int pressureLevel = preferences.loadCalculationValue("pressureLevel", fv[P1].getPressureLevel(), node);
        // defaultValues has just reset everything, so each load here receives a defaulted value as
        // its fallback argument. Both pressure values take the loaded level, and the panel title
        // follows it.
        fv[P1].setPressureLevel(pressureLevel);
        fv[P2].setPressureLevel(pressureLevel);
        updateTitledBorder(pressureLevel);
        
        // Load calculation type
        String calculationType = preferences.loadCalculationValue("calcType", ct.name(), node);
        // An unknown saved string keeps FLOW_RATE, which defaultValues set just before.
        try {
            ct = CalcType.valueOf(calculationType);
        } catch (IllegalArgumentException e) {
            // Keep the default value if the saved one is invalid
        }
        
        // Load FisVal values
        preferences.loadPreferences(TOTALNUMBEROFVALUES, fv, node);
        
        // Load boolean settings
        bIsGas = preferences.loadCalculationValue("isGas", bIsGas, node);
        bISO = preferences.loadCalculationValue("ISO", bISO, node);
        // The box is set from bISO directly, because actionPerformed copies the box into bISO only
        // after initialization.
        chkISO.setSelected(bISO);
        
        // Load orifice type
        getOrificeCanvas();
        // The canvas must exist before the combo index changes, because the combo's action event
        // writes the canvas type.
        int typeIndex = preferences.loadCalculationValue("type", chlType.getSelectedIndex(), node);
        // Ensure type is valid (between 0 and the number of items in chlType)
        if (typeIndex >= 0 && typeIndex < chlType.getItemCount()) {
            // Out-of-range stored indexes are ignored, so the combo keeps its current selection.
            chlType.setSelectedIndex(typeIndex);
        }
        
        // Set calculation input based on loaded values
        setCalculationInput();
    }

    /**
     * Gets all calculation values from the calculator
     * @return HashMap containing all calculation values
     */
    @Override
    public HashMap<String, String> getCalculationValues() {
        // Clear previous values
        if (calculationValues != null) {
            // The keys are isGas, ISO, type, calcType and pressure_level. setCalculationValues
            // reads the same keys, while the preferences use pressureLevel for the level.
            calculationValues.clear();
        }
        
        calculationValues.put("isGas", String.valueOf(bIsGas));
        calculationValues.put("ISO", String.valueOf(bISO));
        calculationValues.put("type", String.valueOf(chlType.getSelectedIndex()));
        calculationValues.put("calcType", String.valueOf(ct));
        calculationValues.put("pressure_level", String.valueOf(fv[P1].getPressureLevel()));
        return calculationValues;
    }

    /**
     * Sets calculation values from the provided map
     * @param calculationValues HashMap containing calculation values to be set
     */
    @Override
    public void setCalculationValues(HashMap<String, String> calculationValues) {

        // A missing, blank or unknown calcType falls back to FLOW_RATE and writes a log line.
        String calcTypeString = calculationValues.get("calcType");
        if (calcTypeString == null || calcTypeString.trim().isEmpty()) {
            ct = CalcType.FLOW_RATE;
            PFCLogger.info("Orifice calcType missing from saved file; using FLOW_RATE");
        } else {
            try {
                ct = CalcType.valueOf(calcTypeString);
            } catch (IllegalArgumentException ex) {
                ct = CalcType.FLOW_RATE;
                PFCLogger.info("Unknown Orifice calcType: " + calcTypeString + "; using FLOW_RATE");
            }
        }

        // A missing isGas or ISO entry reads as false, because Boolean.valueOf returns false for
        // null.
        this.bIsGas = Boolean.valueOf(calculationValues.get("isGas"));

        this.bISO = Boolean.valueOf(calculationValues.get("ISO"));
        this.chkISO.setSelected(bISO);

        // A missing type or pressure_level entry makes Integer.valueOf throw
        // NumberFormatException. Setting the combo index also fires its action event before
        // setCalculationInput runs.
        this.chlType.setSelectedIndex(Integer.valueOf(calculationValues.get("type")));
        this.fv[P1].setPressureLevel(Integer.valueOf(calculationValues.get("pressure_level")));
        this.fv[P2].setPressureLevel(Integer.valueOf(calculationValues.get("pressure_level")));

        setCalculationInput();

    }

    /**
     * Copies the isToInput flags into the radio buttons first, then applies the calculation mode,
     * then the fluid mode. The order matters: setForDiameter rebuilds the flow flags from the
     * group 3 buttons set here. setForGas and setForLiquid then read chkFlow and chkDiameter,
     * which the mode step has just selected.
     */
    private void setCalculationInput() {
        rb[0][0].setSelected(fv[P2].isToInput());
        rb[0][1].setSelected(fv[DP].isToInput());

        rb[1][0].setSelected(fv[TC].isToInput());
        rb[1][1].setSelected(fv[RO].isToInput());

		rb[2][0].setSelected(fv[NI].isToInput());
        rb[2][1].setSelected(fv[MI].isToInput());

        // Only the flow-rate input of a diameter calculation is flagged; setForDiameter reads it back.
        rb[3][0].setSelected(fv[QA].isToInput());
        rb[3][1].setSelected(fv[QS].isToInput());
        rb[3][2].setSelected(fv[GC].isToInput());

        if(null != ct) {
            switch(ct) {
                case FLOW_RATE:
                    setForFlowRate();
                    break;
                case DIAMETER:
                    setForDiameter();
                    break;
            }
        }
		
        if(bIsGas) {
            setForGas();
        } else {
            setForLiquid();
        }

        // The selector shows P1's level, which the loaders have just set on both pressures.
        pressureSelector.setLevel(fv[P1].getPressureLevel());
    }
	
    /**
     * Fills the default arrays by fv index and hands them to the preferences helper together with
     * the unit indexes. It also resets the modes to gas, flow rate and ISO on, and both pressure
     * levels to 0.
     */
    private void defaultValues() {
		
        //Default values
        Float [] fvDefault = new Float[21];
        Integer[] unitsDefault = new Integer[21];
		
        // D1 = 200 and D2 = 100 in diameter unit 1 give beta = 0.5, inside the ISO range.
        fvDefault[D1] = (float) 200.000;
        fvDefault[D2] = (float) 100.000;

        // P1 - P2 = 104325 - 101325 = 3000, the DP default, so the defaults agree whichever
        // pressure is the input.
        fvDefault[P1] = (float) 104325.000;
        fvDefault[P2] = (float) 101325.000;
        fvDefault[DP] = (float) 3000.000;


        fvDefault[NI] = (float) 13.4;
        fvDefault[MI] = (float) 10.00;

        fvDefault[TC] = (float) 288;
        fvDefault[RO] = (float) 1.29;
        fvDefault[RC] = (float) 287;
        fvDefault[KA] = (float) 1.4;


        fvDefault[QA] = (float) 10;
        fvDefault[GC] = (float) 10;

        fvDefault[V1] = (float) 10;
        fvDefault[V2] = (float) 10;

        fvDefault[RE] = (float) 10;


        fvDefault[CC] = (float) 10;
        fvDefault[EC] = (float) 10;
        fvDefault[PL] = (float) 10;
        fvDefault[KC] = (float) 10;

        // Default unit indexes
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

        unitsDefault[QA] = 2;
        unitsDefault[GC] = 2;

        unitsDefault[V1] = 0;
        unitsDefault[V2] = 0;

        unitsDefault[RE] = 0;

        unitsDefault[CC] = 0;
        unitsDefault[EC] = 0;
        unitsDefault[PL] = 0;
        unitsDefault[KC] = 0;
		
        fv[P1].setPressureLevel(0);
        fv[P2].setPressureLevel(0);

        ct = CalcType.FLOW_RATE;
		bIsGas = true;
        bISO = true;
        chkISO.setSelected(bISO);
		
        preferences.setDefaultValues(TOTALNUMBEROFVALUES, fv, fvDefault, unitsDefault);
    }

    @Override
    protected void startValues() {
        // No specific start values needed for Orifice
    }

    /**
     * Puts the values not shown as "n/a" at the front of fvForReport and builds the HTML report
     * from them with the header and footer. It shows the report in rep from the top and returns
     * the same text with each <br> turned into a newline. A liquid run drops KA, TC, RC, EC and
     * QS, so 16 of the 21 values are listed.
     */
    @Override
    public String getReport() {

        int i;
        int count = 0;

        // Only values that apply are added to the report
        for(i = 0; i < TOTALNUMBEROFVALUES; i++) {
			
            if(!fv[i].getStringValue().equals("n/a")) {
                fvForReport[count] = fv[i];
                count++;
            }
			
        }
		
        String header = "Orifice calculator<br>CALCULATION REPORT";
        String footer = "Thank you for using this software <br>https://www.quarovio.com";
        String s = Report.createCombinedReport(fvForReport, count, header, footer);

        rep.setContentType("text/html; charset=UTF-8");
        rep.setText(s);
        rep.setCaretPosition(0);

        return s.replace("<br>","\n");
    }

    /**
     * Same "n/a" filter as getReport but with a plain header and no footer, and it leaves rep as
     * it is.
     */
    @Override
    public String getEmailReport() {
		
        int i;
        int count = 0;

        // Only values that apply are added to the report
        for(i = 0; i < TOTALNUMBEROFVALUES; i++) {
			
            if(!fv[i].getStringValue().equals("n/a")) {
                fvForReport[count] = fv[i];
                count++;
            }
			
        }
		
        String header = "Orifice plate calculator";
        String s = Report.emailReport(header, fvForReport, count);
        return s;
    }

    @Override
    public Insets getInsets() {
        return new Insets(5,5,5,5);
    }

    /**
     * The local constants must match the addTab order in the constructor. Leaving the Fluid or
     * Pipe tab detaches this panel from that component, so its updates reach fv only while its tab
     * is open. The 3D model and Image tabs need no action.
     */
    @Override
    public void stateChanged(ChangeEvent e) {
        final int CALCULATOR = 0;
        final int FLUID = 1;
        final int PIPE = 2;
        final int REPORT = 5;
        final int HELP = 6;
		
        int selectedPane = tabbedPaneCenter.getSelectedIndex();

        switch (selectedPane) {
            case CALCULATOR:
            	// Returning here recomputes NI from MI and RO, which the fluid table may have
            	// changed, when MI is the input or a fluid was picked.
            	if (fv[MI].isToInput() || fluidPicked)
            	    calculateFluidProperties();
            	// Picking a fluid or typing the dynamic viscosity can change MI and RO without
            	// updating NI, so NI is recomputed here before any calculation uses it.
            	fluidPicked = false;
                fluidTable.removeCalculatorPanelObserver(this);
                pipeTable.removeListener(this);
                break;
            case FLUID:
                fluidTable.addCalculatorPanelObserver(this);
                // The map holds the calculator's own FisVal objects, so the table works on those
                // same instances rather than on copies.
                fluidTable.setFluidProperties(getFluidProperties());
                pipeTable.removeListener(this);
                break;
            case PIPE:
                pipeTable.addListener(this);
                fluidTable.removeCalculatorPanelObserver(this);
                break;
            case REPORT:
                // The report is rebuilt from the current fv values each time the tab is opened.
                getReport();
                break;
		
            case HELP:
                // The content type is set before the text, so the help text is rendered as HTML.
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
        return "https://www.quarovio.com/pipe-valve-fitting-flow/flow-in-valves-fittings.xhtml#flow-discharge-Venturi-nozzle-orifice";
    }
    
    @Override
    public String getCalculatorName() {
        return "Orifice";
    }

    /**
     * Refills the list from fv, so getAllFisVals returns these same FisVal objects.
     */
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
        return KeyEvent.VK_O;
    }
    
    /**
     * Creates a new table on each call. The constructor calls it once, when it adds the Fluid tab.
     */
    private JPanel getFluidTable() {
        fluidTable = new PFC_FluidTable();
        return fluidTable;
    }
	
    //- FLUID PROPERTIES IMPL.
	
    private HashMap<String, FisVal> getFluidProperties() {
        // Fixed keys that name the fluid properties exchanged with the fluid table. Kinematic
        // viscosity and temperature are not included.
        HashMap<String, FisVal> props = new HashMap<>();
		
        props.put("density", fv[RO]);
        props.put("dynamic_viscosity", fv[MI]);
        props.put("gas_constant", fv[RC]);
        props.put("spec_heat_ratio", fv[KA]);
		
        return props;
    }
	
    /**
     * Recomputes NI from MI and RO in SI units and writes it back. It is called when the
     * Calculator tab is shown again.
     */
    private void calculateFluidProperties() {
		
		Float ni = fv[NI].getSIValue();
		Float mi = fv[MI].getSIValue();
		Float ro = fv[RO].getSIValue();
		
		ni = KinVisc.kinematicViscosity(mi, ro);
        fv[NI].setValueFromSI(ni.toString());
    }

    /**
     * Receives the phase of the picked fluid, records that a fluid was picked, and switches mode
     * only when the phase differs. Picking another fluid of the same phase leaves the buttons and
     * input flags unchanged.
     */
    @Override
    public void updateIsGas(boolean isGas) {
        fluidPicked = true;
        if(isGas && !bIsGas) {
            setForGas();
        } else if (!isGas && bIsGas) {
            setForLiquid();
        }
    }

    /**
     * Prints the HTML held in rep, which is the report from the last getReport call.
     */
    @Override
    public void printResults() {
        PrintController.printResults(rep, getCalculatorName());
    }
    
    // Pressure handling section
    @Override
    public void notifyObserver(int i){
		
        // Set pressure level on the pressure values
        fv[P1].setPressureLevel(i);
        // The same level goes to both pressures so that their difference and ratio are formed on
        // one basis. The diameters panel title follows the level.
        fv[P2].setPressureLevel(i);
        updateTitledBorder(i);
    }
	
    /**
     * Level 0 gives absolute and level 1 gives gauge. Any other level keeps the previous word.
     */
    private void updateTitledBorder(int pLevel) {
		
        switch (pLevel) {
            case 0:
                pressure_level = "absolute";
                break;
            case 1:
                pressure_level = "gauge";
                break;
        }
		
        setTitledBorder();
    }
    
    // Updates title of the diameters and pressures panel
    private void setTitledBorder() {
        // Changes the shared border's title and repaints so the new text shows at once.
        titledBorder.setTitle("Diameters and " + pressure_level + " pressures");
        repaint();
    }
    
    // Pipe table section
    private JPanel getPipeTable() {
        // The table is attached from the start. stateChanged detaches it on the Calculator and
        // Fluid tabs and attaches it again on the Pipe tab.
        pipeTable = new PFC_PipeTable();
        pipeTable.addListener(this);
        return pipeTable;
    }
	
    /**
     * The 3D panel keeps this panel as a listener and receives the orifice diameter from
     * calculate.
     */
    private JPanel getStepPanel() {
        stepPanel = new PFC_StepPanel();
        stepPanel.addListener(this);
        return stepPanel;
    }
    
    @Override
    public void pipeDiameterChanged(Pipe p) {
        // Copies the value from p.getID(), in SI units, into D1 with precision 4. Nothing is
        // recalculated until the next calculation.
        fv[D1].setValueFromSI(String.valueOf(p.getID()), 4); // precision 4
    }
}
