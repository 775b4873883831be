/*
 * Builds a Swing calculator panel that joins a pump curve to a circular pipe or rectangular
 * channel and solves one of two cases. In the PIPELINE case it iterates the flow until the
 * pipeline curve H = A + B·Q² meets the pump curve scaled to the variable speed. In the HEAD_FLOW
 * case it derives a variable speed from the entered head and flow, then solves the pipe diameter
 * or channel height that matches them. Sixteen FisVal slots, indexed by the constants LC to PW,
 * hold every input and result, and the radio buttons decide which slots are inputs.
 * startCalculation runs testInput, then calculate, then getReport; calculate saves preferences and
 * pushes curves and the working point to the diagram. The Fluid, Pipe and Pipe surface tabs write
 * density, viscosity, diameter and roughness back through listener callbacks that stateChanged
 * attaches and detaches as tabs change.
 */
package com.quarovio.panels;

import com.quarovio.components.PFC_FluidTable;
import com.quarovio.components.PFC_PipeTable;
import com.quarovio.components.PFC_PumpDiagram;
import com.quarovio.components.PFC_PumpTable;
import com.quarovio.components.PFC_ResultsTable;
import com.quarovio.components.PFC_SurfaceTable;
import com.quarovio.components.ReportHistorySupport;
import com.quarovio.controllers.PrintController;
import com.quarovio.entities.WorkingPoint;
import com.quarovio.equipment.Pipe;
import com.quarovio.interfaces.CalculatorPanelObserver;
import com.quarovio.interfaces.K_FactorListener;
import com.quarovio.interfaces.PipeDiameterListener;
import com.quarovio.interfaces.SurfaceListener;
import com.quarovio.interfaces.UnitObserver;
import com.quarovio.matter.FisVal;
import com.quarovio.service.IconService;
import com.quarovio.service.PrintService;
import com.quarovio.streamCalculations.Area;
import com.quarovio.streamCalculations.Diameter;
import com.quarovio.streamCalculations.DynVisc;
import com.quarovio.streamCalculations.FrictionCoefficient;
import com.quarovio.streamCalculations.KinVisc;
import com.quarovio.streamCalculations.Power;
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
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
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
 * Retrieve pump data and draw flow characteristics of installed pump
 * for actual flow rate change speed of pump.
 * Do pump performance calculation - find out new flow and pressure value
 * for new pump rotation.
 * Calculate pipe diameter for given pump data and flow characteristics
 * of installed pump.
 * 
 */
public class PumpPerformance extends CalculatorPanel implements ActionListener, ChangeListener, CalculatorPanelObserver, K_FactorListener, PipeDiameterListener, SurfaceListener, UnitObserver {

   /**
    * Left empty; defaults are set in defaultValues, which loadPreferences calls before reading
    * stored values.
    */
   @Override protected void startValues() {
   }
      
   /**
    * PIPELINE finds the operating point for a given pipe; HEAD_FLOW finds the pipe size for a
    * given head and flow.
    */
   public static enum CalcType { PIPELINE, HEAD_FLOW };
   /**
    * Read by calculate to pick the branch, and by setForCircular and setForChannel to decide
    * whether the size fields are inputs.
    */
   private CalcType ct = CalcType.PIPELINE;
   private static final long serialVersionUID = 1L;
   
   /**
    * Report view; getReport fills it and printResults prints it.
    */
   JEditorPane rep = new JEditorPane();
   JEditorPane helpText = new JEditorPane();   
   /**
    * Stays false while the constructor runs, so updateDiagram() does not start a calculation
    * before the tables and diagram exist.
    */
   boolean isCalculatorLoaded = false;
   
   /**
    * Indices into fv and fvForReport. The first twelve (LC to PC) are the values shown in the
    * results table; QC, NC, NA and PW are shown only by the pump table.
    */
   private static final int LC = 0;
   private static final int DC = 1;
   private static final int KR = 2;
   private static final int RO = 3;
   private static final int NI = 4;
   private static final int MI = 5;
   private static final int KS = 6;
   private static final int EL = 7;
   private static final int HT = 8;
   private static final int WT = 9;
   private static final int EQ = 10;
   private static final int PC = 11;
   private static final int QC = 12;
   private static final int NC = 13;
   private static final int NA = 14;
   private static final int PW = 15;
   /**
    * Built from a copy of fv[0..11], so it shares those FisVal objects with fv.
    */
   private PFC_ResultsTable fisValTable;
 
   /**
    * Must equal the number of index constants (0 to 15); every loop over fv and the preference
    * calls use it as the length.
    */
   private static final int TOTALNUMBEROFVALUES = 16; 
   /**
    * The results table takes fv[0] to fv[11], which ends at PC and leaves out the pump-only
    * values.
    */
   private static final int TOTALNUMBEROFVALUESFORTABLE = 12; 
   private FisVal[] fv = new FisVal[TOTALNUMBEROFVALUES];
   /**
    * Compacted copy that getReport builds from the fields not shown as "n/a"; getEmailReport reads
    * it as the last getReport call left it.
    */
   private FisVal[] fvForReport = new FisVal[TOTALNUMBEROFVALUES];

   private ButtonGroup pipeType = new ButtonGroup();
   private ButtonGroup inputViscosity = new ButtonGroup();
   private JRadioButton chkCircular = new JRadioButton("Circular pipe", true);   
   private JRadioButton chkChannel = new JRadioButton("Rectangle channel", false);   
   private JRadioButton chkKinematic = new JRadioButton("Kinematic viscosity", true);   
   private JRadioButton chkDynamic = new JRadioButton("Dynamic viscosity", false);   
   private ButtonGroup calcType = new ButtonGroup();
   private JRadioButton chkHeadFlow = new JRadioButton("Head and flow value", true);   
   private JRadioButton chkDiameter = new JRadioButton("Pipe diameter", false);   
   private JButton btnPrint;
      
   /**
    * True for a circular pipe and false for a rectangular channel; it is saved to preferences and
    * exchanged through get/setCalculationValues.
    */
   private boolean bIsCircular = true;
   private JPanel paneCheckPipeType = new JPanel();
   private JPanel paneViscosity = new JPanel();
   private JPanel paneCheckType = new JPanel();
   private JTabbedPane tabbedPaneCenter;
   JScrollPane scrollPane;
   JScrollPane scrollPaneHelp;
   JScrollPane scrollPaneReport;
   /**
    * Filled once in the constructor from the bundled help file and loaded into helpText when the
    * Help tab is selected.
    */
   private String helpContent = "";
   
   private float tempHeight;
   private float tempWidth;
   private float tempDiameter;   
   
   /**
    * Default values indexed like fv; rebuilt on every defaultValues call.
    */
   Float[] fvDefault;
   
   private ArrayList<FisVal> allFisVals = new ArrayList<FisVal>();
   
   private PreferencesFisVal preferences = new PreferencesFisVal();
   /**
    * Class used as the preference node, so stored values are kept per calculator.
    */
   private Class node = PumpPerformance.class;
   /**
    * Reused on each getCalculationValues call: it is cleared and then refilled.
    */
   private HashMap<String, String> calculationValues = new HashMap<String, String>();
   
   private PFC_FluidTable fluidTable;
   private PFC_PipeTable pipeTable;
   private PFC_SurfaceTable surfaceTable;
   private PFC_PumpTable pumpTable;
   private PFC_PumpDiagram paneDiagram;
   private PrintService ps = new PrintService();
   /**
    * Set when the Fluid tab is shown, so that returning to the Calculator tab rebuilds kinematic
    * viscosity from the table's dynamic viscosity.
    */
   private boolean fluidTableShown = false;
   

   /**
    * Order matters: every fv entry is created before the results table, pump table and input panes
    * read it, and the preferences are loaded only after the layout is complete.
    */
   public PumpPerformance() {
      //check boxes
      chkCircular.setMargin(new java.awt.Insets(10,10,10,10));
      chkChannel.setMargin(new java.awt.Insets(10,10,10,10));
      chkHeadFlow.setMargin(new java.awt.Insets(10,10,10,10));
      chkKinematic.setMargin(new java.awt.Insets(10,10,10,10));
      chkDynamic.setMargin(new java.awt.Insets(10,10,10,10));
      chkDiameter.setMargin(new java.awt.Insets(10,10,10,10));
      
      pipeType.add(chkCircular);
      pipeType.add(chkChannel);
      inputViscosity.add(chkKinematic);
      inputViscosity.add(chkDynamic);
      calcType.add(chkHeadFlow);
      calcType.add(chkDiameter);
      chkCircular.addActionListener(this);
      chkChannel.addActionListener(this);
      chkKinematic.addActionListener(this);
      chkDynamic.addActionListener(this);
      chkHeadFlow.addActionListener(this);
      chkDiameter.addActionListener(this);
      
      String[] sTemp = new String[7];
      Unit[] uTemp;
      
      sTemp[0] = "xs";
      sTemp[1] = "s";
      sTemp[2] = "m";
      // The short codes in sTemp choose which units AllUnits returns; the count argument tells how
      // many entries of sTemp are used, so stale entries beyond it are ignored.
      uTemp = AllUnits.getDiameter(sTemp, 3);
      fv[DC] = new FisVal("pipe diameter","<html>D", true, 1, 1, uTemp);
      fv[HT] = new FisVal("channel height","<html>H",false,1,1,uTemp);
      fv[WT] = new FisVal("channel width","<html>W",false,1,1,uTemp);

      sTemp[0] = "xs";
      sTemp[1] = "s";
      sTemp[2] = "m";
      uTemp = AllUnits.getLength(sTemp, 3);
      fv[LC] = new FisVal("pipe length","<html>L",true,1,1,uTemp);
      fv[EQ]  = new FisVal("equivalent length", "<html>L eqv",false, 3, 1, uTemp);
      fv[EL] = new FisVal("pipeline elevation difference","<html>E",true,1,1,uTemp);
      // The same distance type is applied to all three length-based values that share this unit
      // list.
      fv[LC].setDistance_type(1);
      fv[EQ].setDistance_type(1);
      fv[EL].setDistance_type(1);

      // roughness
      sTemp[0] = "xs";
      sTemp[1] = "s";
      uTemp = AllUnits.getDiameter(sTemp, 2);
      fv[KR] = new FisVal("pipe roughness","<html>kr",true,1,1,uTemp);

      // density
      sTemp[0] = "m";
      sTemp[1] = "l";      
      uTemp = AllUnits.getDensity(sTemp, 2);
      fv[RO] = new FisVal("density","<html>\u03c1",true,1,0,uTemp);

      // kinematic viscosity
      sTemp[0] = "m";
      sTemp[1] = "l";
      sTemp[2] = "xxl";
      uTemp = AllUnits.getKinVisc(sTemp, 3);
      fv[NI] = new FisVal("kinematic viscosity","<html>\u03bd",true,1,1,uTemp);

      // dynamic viscosity
      sTemp[0] = "xl";
      sTemp[1] = "xxl";
      uTemp = AllUnits.getDynVisc(sTemp, 2);
      fv[MI] = new FisVal("dynamic viscosity","<html>\u03bc",false,1,0,uTemp);

      fv[KS] = new FisVal("K factor - minor losses coefficient","<html>K ",true,2,0);
      
      // pump pressure head
      sTemp[0] = "xs";
      sTemp[1] = "s";
      sTemp[2] = "m";
      sTemp[3] = "l";
      sTemp[4] = "xl";
      uTemp = AllUnits.getPressure(sTemp, 5);
      fv[PC] = new FisVal("pump pressure head", "<html>H",false,1, 5, uTemp);
      // Only PC and QC register this panel as a unit observer, so updateUnit is called for changes
      // to those two fields alone.
      fv[PC].addUnitObserver(this);
      
      //specify default unit 2
      sTemp[0] = "s";
      sTemp[1] = "m";
      sTemp[2] = "l";
      sTemp[3] = "xl";
      uTemp = AllUnits.getFlowRate(sTemp, 4);
      fv[QC] = new FisVal("pump volume flow rate", "<html>Q", false, 1, 2, uTemp);
      fv[QC].addUnitObserver(this);
      
      // revolutions in rpm
      sTemp[0] = "s";
      sTemp[1] = "m";
      uTemp = AllUnits.getRevolutions(sTemp, 4);
      fv[NC] = new FisVal("original pump rpm", "<html>n<sub>orig</sub>", true, 1,2,uTemp);
      fv[NA] = new FisVal("variable pump rpm", "<html>n<sub>var</sub>", true, 1,2,uTemp);

      // pump power
      sTemp[0] = "s";
      sTemp[1] = "m";
      sTemp[2] = "xs";
      uTemp = AllUnits.getPower(sTemp, 3);
      fv[PW] = new FisVal("pump power", "<html>P",false,1,0,uTemp);
      
      // create fisValues table and put to panel
      FisVal[] fvForResultsTable = new FisVal[TOTALNUMBEROFVALUESFORTABLE];
      // The copy keeps the first twelve FisVal references (LC to PC) for the results table.
      System.arraycopy(fv, 0, fvForResultsTable, 0, TOTALNUMBEROFVALUESFORTABLE);
      fisValTable = new PFC_ResultsTable(fvForResultsTable);  
      
      //check panels structure
      paneCheckPipeType.setLayout(new GridLayout(1, 2));
      paneCheckPipeType.setBorder(BorderFactory.createTitledBorder("Select pipe shape"));
      paneCheckPipeType.add(chkCircular);
      paneCheckPipeType.add(chkChannel);
      
      paneViscosity.setLayout(new GridLayout(1,2));
      paneViscosity.setBorder(BorderFactory.createTitledBorder("Select input viscosity"));
      paneViscosity.add(chkKinematic);
      paneViscosity.add(chkDynamic);
      
      paneCheckType.setLayout(new GridLayout(1, 2));
      paneCheckType.setBorder(BorderFactory.createTitledBorder("Calculate:"));
      paneCheckType.add(chkHeadFlow);
      paneCheckType.add(chkDiameter);
      
      // panels
      JPanel paneCalculator = new JPanel();
      JPanel panePipeInput = new JPanel();
      JPanel paneFluidProperties = new JPanel();
      JPanel panePumpTable = new JPanel();
      JPanel paneSelection = new JPanel();
      
      // pipe input parameters
      panePipeInput.setLayout(new GridLayout(8, 1));
      panePipeInput.setBorder(BorderFactory.createTitledBorder("Pipe properties"));
      panePipeInput.add(fv[LC].getInputer());
      panePipeInput.add(fv[DC].getInputer());
      panePipeInput.add(fv[HT].getInputer());
      panePipeInput.add(fv[WT].getInputer());
      panePipeInput.add(fv[KR].getInputer());
      panePipeInput.add(fv[KS].getInputer());
      panePipeInput.add(fv[EL].getInputer());
      panePipeInput.add(fv[EQ].getInputer());
      
      // fluid properties
      paneFluidProperties.setLayout(new GridLayout(3, 1));
      paneFluidProperties.setBorder(BorderFactory.createTitledBorder("Fluid properties"));
      paneFluidProperties.add(fv[RO].getInputer());
      paneFluidProperties.add(fv[NI].getInputer());
      paneFluidProperties.add(fv[MI].getInputer());
      
      // define vertical box layout
      JPanel panePipeFluid = new JPanel();
      panePipeFluid.setLayout(new BoxLayout(panePipeFluid, BoxLayout.Y_AXIS));
      
      // Caps the height at the preferred height so that the vertical BoxLayout does not stretch
      // the input grids, while the glue below takes the spare space.
      panePipeInput.setMaximumSize(new Dimension(Integer.MAX_VALUE, panePipeInput.getPreferredSize().height));
      paneFluidProperties.setMaximumSize(new Dimension(Integer.MAX_VALUE, paneFluidProperties.getPreferredSize().height));   
      
      panePipeFluid.add(panePipeInput);
      panePipeFluid.add(paneFluidProperties);       
      panePipeFluid.add(Box.createVerticalGlue());
      
      JPanel panePipe = new JPanel(new BorderLayout());
      panePipe.add(panePipeFluid, BorderLayout.CENTER);
      
      // panel with selection
      paneSelection.setLayout(new BoxLayout(paneSelection, BoxLayout.Y_AXIS));
      paneSelection.add(paneCheckType);
      paneSelection.add(paneCheckPipeType);
      paneSelection.add(paneViscosity);
      
      paneDiagram = new PFC_PumpDiagram();
      JPanel panePumpDiagram = new JPanel();
      panePumpDiagram.setBorder(BorderFactory.createTitledBorder("Pump performance diagram"));
      panePumpDiagram.setLayout(new BorderLayout());
      panePumpDiagram.add(BorderLayout.CENTER, paneDiagram);
      
      JPanel paneDiagramBottom = new JPanel();
      btnPrint = new JButton("Print diagram");
      btnPrint.addActionListener(this);
      paneDiagramBottom.add(btnPrint);
      panePumpDiagram.add(BorderLayout.SOUTH, paneDiagramBottom);
      
      JPanel paneSelectionFluid = new JPanel();
      paneSelectionFluid.setLayout(new BorderLayout());
      paneSelectionFluid.add(BorderLayout.NORTH, paneSelection);
      paneSelectionFluid.add(BorderLayout.CENTER, panePumpDiagram);
      
      // The pump table edits flow, head, both speeds and power directly and owns the pump
      // controller that every calculation queries.
      pumpTable = new PFC_PumpTable(fv[QC], fv[PC], fv[NC], fv[NA], fv[PW]);
      pumpTable.setAlignmentX(Component.LEFT_ALIGNMENT);
      panePumpTable.add(pumpTable);
      JPanel panePump = new JPanel();
      panePump.setLayout(new BorderLayout());
      panePump.add(BorderLayout.WEST, panePumpTable);
      panePump.setBorder(BorderFactory.createTitledBorder("Pump performance"));
        
      // paneInput
      JPanel paneInput = new JPanel();
      paneInput.setLayout(new GridLayout(1, 3));      
      paneInput.add(panePipe);
      paneInput.add(panePump);
      paneInput.add(paneSelectionFluid);
      
      paneCalculator.setLayout(new GridLayout(1, 1));   
      paneCalculator.add(paneInput);
      
       // paneReport
      JPanel paneReport = new JPanel();            
      scrollPaneReport = new JScrollPane(rep,JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);    
      paneReport.setLayout(new BorderLayout());
      paneReport.add(BorderLayout.CENTER, scrollPaneReport);
      installCopyPopup(rep);

      // Adds the report-history control above the report view.
      paneReport.add(ReportHistorySupport.install(rep), BorderLayout.NORTH);
 
      // paneHelp
      JPanel paneHelp = new JPanel();
      helpText.setEditable(false);
      helpText.setBackground(new Color(175,209,255));
      scrollPaneHelp = new JScrollPane(helpText,JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
      paneHelp.setLayout(new BorderLayout());
      paneHelp.add(BorderLayout.CENTER, scrollPaneHelp);
      
      JPanel calcAndInputPanel = new JPanel(new BorderLayout());
      
      JScrollPane scrollPaneInput = new JScrollPane(paneCalculator
            , JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      scrollPaneInput.setBorder(null);
      scrollPaneInput.getVerticalScrollBar().setUnitIncrement(16);
      scrollPaneInput.getHorizontalScrollBar().setUnitIncrement(16);
      calcAndInputPanel.add(scrollPaneInput, BorderLayout.CENTER);
      
      calcAndInputPanel.setMaximumSize(new Dimension(1900, 950));
      calcAndInputPanel.setAlignmentX(LEFT_ALIGNMENT);
      calcAndInputPanel.setAlignmentY(TOP_ALIGNMENT);
      
      JPanel workspaceWrapper = new JPanel();
      workspaceWrapper.setLayout(new BoxLayout(workspaceWrapper, BoxLayout.X_AXIS));
      workspaceWrapper.add(calcAndInputPanel);
       
      JPanel paneFluid = new JPanel();
      paneFluid.setLayout(new BorderLayout());
      paneFluid.add(BorderLayout.CENTER, getFluidTable());    

      IconCreator iconCreator = new IconCreator();
      
      tabbedPaneCenter = new JTabbedPane();
      tabbedPaneCenter.addTab("Calculator",iconCreator.createFlatImageIcon("calculator.svg"), workspaceWrapper);
      tabbedPaneCenter.addTab("Fluid",iconCreator.createFlatImageIcon("fluid.svg"), paneFluid);
      tabbedPaneCenter.addTab("Pipe",iconCreator.createFlatImageIcon("pipe.svg"), getPipeTable());
      tabbedPaneCenter.addTab("Pipe surface", iconCreator.createFlatImageIcon("roughness.svg"), getPipeRoughnessTable()); 
      tabbedPaneCenter.addTab("Report",iconCreator.createFlatImageIcon("report.svg"), paneReport);
      tabbedPaneCenter.addTab("Help",iconCreator.createFlatImageIcon("help.svg"), paneHelp);
      tabbedPaneCenter.setPreferredSize(new Dimension(600, 400));

      // Registered after all tabs exist, so stateChanged can rely on fluidTable, pipeTable and
      // surfaceTable being set.
      tabbedPaneCenter.addChangeListener(this);
            
      //title panel
      JPanel paneTitle = new JPanel();
      JLabel lblTitle = new JLabel("Pump performance calculator");      
      lblTitle.setFont(customFont);
      paneTitle.add(lblTitle);
      FlowLayout titleLayout = new FlowLayout();
      titleLayout.setAlignment(FlowLayout.LEFT);
      paneTitle.setLayout(titleLayout);

      //main panel
      setLayout(new BorderLayout());
      add(BorderLayout.NORTH, paneTitle);
      add(BorderLayout.CENTER, tabbedPaneCenter);

      // preferences
      try {
         // A NumberFormatException from stored preferences is passed to handlePreferencesRecovery
         // instead of stopping construction.
         initializeCalculator();
      } catch (NumberFormatException ex) {
         handlePreferencesRecovery(ex, node);
      }
      
      // get help content
      try {
         // Reads the help page next to this class line by line and keeps the newlines. On an IO
         // error it only prints a message, so the Help tab shows whatever was read.
         URL fileURL = PumpPerformance.class.getResource("PumpPerformanceHelp.htm");
         BufferedReader br = new BufferedReader(new InputStreamReader(fileURL.openStream()));
         String line;
         while ((line = br.readLine()) != null) {
            helpContent += line + "\n";
         }
         br.close();
      } catch (FileNotFoundException e) {                        
         System.out.println("ERROR 1 " + e.toString());
      } catch (IOException e) {
         System.out.println("ERROR 2 " + e.toString());
      }    
      
      // From here on, unit changes may trigger a full recalculation through updateDiagram().
      isCalculatorLoaded = true;
   } // end constructor
   
   /**
    * Sets text for flow rate and operating point pressure head
    */
   private void setResultsText(WorkingPoint wp) {
      
      // set flow rate
      fv[QC].setValue(String.valueOf(wp.getFlow()));
      
      // set working point pressure head
      fv[PC].setValue(String.valueOf(wp.getHead()));
      
      // calculate and set pump power
      float p = Power.hydraulicPower(fv[QC].getSIValue(), fv[PC].getSIValue());
      // Power comes from the SI flow and head, which are read back after the two setValue calls
      // above, and is stored through the SI converter so it shows in its chosen unit.
      fv[PW].setValueFromSI(String.valueOf(p));
   }
   
    /**
    * Start calculation and generation report when calculate button is clicked.
    */
   @Override
   public final void startCalculation(boolean isTracked) {
      // No calculation and no report run unless every input passes testInput.
      if (testInput()) {
         calculate();
         getReport();
      }
      // Tracking runs even when validation failed.
      if (isTracked) {
         markCalculation();
      }
   }
   
   @Override
   public void actionPerformed(ActionEvent e) {
      // Each source is checked on its own; one event matches at most one branch because every
      // branch compares against a different component.
      Object obj = e.getSource();

      // Pipe shape
      if (obj == chkCircular) {
         // The shape handlers set bIsCircular, which the calculation-type handlers later read to
         // decide whether D or H/W are inputs.
         setForCircular();            
      } else if (obj == chkChannel) {
         setForChannel();
      }
      
      // Viscosity 
      if (obj == chkKinematic) {
         // Exactly one of the two viscosity fields is an input; calculate derives the other from
         // it using the density.
         fv[NI].setIsToInput(true);
         fv[MI].setIsToInput(false);
      } else if (obj == chkDynamic) {
         fv[NI].setIsToInput(false);
         fv[MI].setIsToInput(true);
      }

      // Calculate type
      if (obj == chkHeadFlow) {
         // The "Head and flow value" button selects PIPELINE mode, in which head and flow are
         // results.
         setForPipeline();
      } else if (obj == chkDiameter){
         // The "Pipe diameter" button selects HEAD_FLOW mode, in which head and flow are inputs
         // and the pipe size is a result.
         setForHeadFlow();
      }
      
      // print diagram
      if (obj == btnPrint) {
         // Prints only the diagram component, not the report.
         ps.print(paneDiagram);
      }
   }
   
   /**
    * Sets inputs for pipeline calculation
    */
   private void setForPipeline() {
      
      // In this mode the flow and head come from the operating point, while the variable speed and
      // the pipe size are entered.
      ct = CalcType.PIPELINE;
      
      fv[QC].setIsToInput(false); 
      fv[PC].setIsToInput(false);
      fv[NA].setIsToInput(true);
      
      // A circular pipe takes D as input; a channel takes H and W instead.
      fv[DC].setIsToInput(bIsCircular);
      fv[HT].setIsToInput(!bIsCircular);
      fv[WT].setIsToInput(!bIsCircular);
      
      // Keeps the radio buttons in step with ct when this method is called from
      // setCalculationInput rather than from a click.
      chkDiameter.setSelected(ct == CalcType.HEAD_FLOW);
      chkHeadFlow.setSelected(ct == CalcType.PIPELINE);
   }
   
   /**
    * Sets inputs for head/flow calculation
    */
   private void setForHeadFlow() {
      
      // Flow and head are entered here; the variable speed is computed by calculateOperatingPoint
      // and the size by calculateDiameter.
      ct = CalcType.HEAD_FLOW;
      
      fv[QC].setIsToInput(true); 
      fv[PC].setIsToInput(true);
      fv[NA].setIsToInput(false);
      
      fv[DC].setIsToInput(false);
      fv[HT].setIsToInput(false);
      fv[WT].setIsToInput(!bIsCircular);
      
      // Syncs the radio buttons with ct, as in setForPipeline.
      chkDiameter.setSelected(ct == CalcType.HEAD_FLOW);
      chkHeadFlow.setSelected(ct == CalcType.PIPELINE);
   }
   
   /**
    * D becomes an input only in PIPELINE mode; H and W are marked omitted so they drop out as
    * inputs for a round pipe.
    */
   private void setForCircular() {
      
      fv[DC].setIsToInput(ct==CalcType.PIPELINE);
      fv[HT].setIsToInput(false);
      fv[WT].setIsToInput(false);
      fv[HT].setOmitted(true);
      fv[WT].setOmitted(true);
      bIsCircular = true;
      chkCircular.setSelected(true);
      // Keeps the channel sizes in SI before they are hidden.
      tempHeight = fv[HT].getSIValue();
      tempWidth = fv[WT].getSIValue();
   }
   
   /**
    * H is an input only in PIPELINE mode; in HEAD_FLOW mode it is the value that calculateDiameter
    * solves.
    */
   private void setForChannel() {
      fv[DC].setIsToInput(false);
      fv[HT].setIsToInput(ct==CalcType.PIPELINE);
      fv[WT].setIsToInput(true);
      fv[HT].setOmitted(false);
      fv[WT].setOmitted(false);
      bIsCircular = false;
      chkChannel.setSelected(true);
      tempDiameter = fv[DC].getSIValue();
   }
   
   /**
    * Sets new pressure value and new flow value in the table and on the diagram
    */
   private void calculateOperatingPoint() {
      
      // The pump controller returns a speed from the entered head and flow in their chosen units
      // and the current variable speed; the result replaces NA.
      double r2 = pumpTable.getPumpController().getPumpRevs(fv[PC].getValue(), fv[QC].getValue(), fv[NA].getValue());
      fv[NA].setValue(String.valueOf(r2));

      // Change flow and head on operating point
      pumpTable.getPumpController().revsChanged(fv[NC].getSIValue(), fv[NA].getSIValue());
      
      // Head and flow are passed back unchanged, so the main effect here is to refresh the power
      // from them.
      setResultsText(new WorkingPoint(fv[PC].getValue(), fv[QC].getValue()));
   }
   
   /**
    * Calculates pipe diameter (or channel height) for given head and flow
    */
   private void calculateDiameter() {
      
      // Counts passes of the fixed-point loop below, which is capped at 10000.
      int counter = 0;
      double diff = 1;
      // Entered pump head in Pa; the elevation share is removed below so that only friction loss
      // is left to size the pipe.
      float dp = fv[PC].getSIValue();
      float Q = fv[QC].getSIValue();
      float d = fv[DC].getSIValue();
      float l = fv[LC].getSIValue();
      float ro = fv[RO].getSIValue();
      float kr = fv[KR].getSIValue();
      float ks = fv[KS].getValue();
      float el = fv[EL].getSIValue();

      float Re, v, f;
                 
      //calculate press diff for elevation in Pa 
      dp -= el * ro * 9.81f;
      
      //caclulate viscosity
      float ni, mi;
      // Whichever viscosity is not an input is derived from the other and the density, and is
      // written back so the form shows both.
      if (!fv[MI].isToInput()) { 
         ni = fv[NI].getSIValue();
         mi = DynVisc.dynamicViscosity(ni, ro);
         fv[MI].setValueFromSI(String.valueOf(mi));                
      } else {  
         mi = fv[MI].getSIValue();
         ni = KinVisc.kinematicViscosity(mi, ro);
         fv[NI].setValueFromSI(String.valueOf(ni));
      }
      
      d = fv[DC].getSIValue();
         
      //calculate
      double d_temp = d;
      // Fixed-point iteration on the diameter, starting from the value in D. It ends when the
      // relative change (d − d_prev)/d falls to 0.0001 or below; for example, going from 0.0500 m
      // to 0.0501 m gives about 0.002 and another pass follows.
      while (Math.abs(diff) > 0.0001) {
         v = Velocity.velocityFromDiameter(Q, d);
         if (bIsCircular) {
            Re = ReNumber.reynoldsFromVelocity(v, d, ni);
            f = FrictionCoefficient.frictionFactor(d, Re, kr);        
         } else {
            // For a channel, d stands for the equivalent diameter: the height is solved for the
            // fixed width, and the hydraulic diameter of that rectangle drives Reynolds number and
            // friction.
            float w = fv[WT].getSIValue();
            float d_ekv = d;
            float h = Diameter.solveRectangleSide(d_ekv, w);
            float d_hydr = Diameter.harmonicDiameter(h, w);            
            Re = ReNumber.reynoldsFromVelocity(v, d_hydr, ni);
            f = FrictionCoefficient.frictionFactor(d_hydr, Re, kr);            
         }
         // New diameter from the friction pressure drop, flow, length, K factor, density, the
         // previous diameter and the friction factor of this pass.
         d = Diameter.pipeDiameterFromPressureLoss(dp, Q, l, ks, ro, d, f); //dp, Q, l, ks, ro, d, f
         // Relative change with its sign; the loop test takes the absolute value, so overshoot in
         // either direction keeps iterating.
         diff = (d - d_temp) / d;
         d_temp = d;
         // Hard cap: if the iteration has not converged after 10000 passes, the last d is kept.
         if (++counter >= 10000) {
            break;
         }
      }

      // A circular pipe reports the diameter; a channel converts the final equivalent diameter
      // back into the height for the entered width.
      if (bIsCircular) {
         fv[DC].setValueFromSI(String.valueOf(d));
      } else {
         float w = fv[WT].getSIValue();
         float d_ekv = d;
         float h = Diameter.solveRectangleSide(d_ekv, w);  
         fv[HT].setValueFromSI(String.valueOf(h));
      }    
      
      // parameters for duagram (pipeline curve)
      double coeffA = fv[EL].getSIValue() * fv[RO].getSIValue() * 9.81;
      // coeffA is the static head ρ·g·E; with E = 40 m and ρ = 1000 kg/m³ it is 392400 Pa before
      // being divided into the head unit.
      coeffA /= fv[PC].getInputer().coeff(); // Converting SI units to chosen units 
      // dp already excludes elevation, so coeffB holds only the friction share. Both coefficients
      // are in SI here: dp in Pa and Q in m³/s.
      double coeffB = dp / Math.pow(Q, 2d);
      // The curve is drawn in chosen units, H = Hsi / cP and Qsi = Q·cQ, so B becomes Bsi·cQ²/cP.
      // For example, Bsi = 8, cQ = 0.5 and cP = 2 give B = 1.
      coeffB = coeffB * Math.pow(fv[QC].getInputer().coeff(), 2) / fv[PC].getInputer().coeff();  // Converting SI units to chosen units 

      // set working point
      updateDiagram(new WorkingPoint(fv[PC].getValue(), fv[QC].getValue()), coeffA, coeffB);
   }
      
   /**
    * Perform calculation - either pump performance or calculating diamater.
    */
   private void calculate() {
      
      // change pump data by revolutions
      pumpTable.getPumpController().revsChanged(fv[NC].getValue(), fv[NA].getValue());
      // Scales the pump data to the current speeds and refreshes the table before either branch
      // reads the pump controller.
      pumpTable.getPumpTableModel().fireTableDataChanged();  
      
      // Case pump selection
      if (ct == CalcType.HEAD_FLOW) {
         // Order matters: the speed must be found first, because calculateDiameter then draws the
         // working point from the head and flow that this call wrote back.
         calculateOperatingPoint();
         calculateDiameter();
    
         // The HEAD_FLOW path saves preferences and returns before the operating-point loop below.
         savePreferences();
         return;
      }
      
      // Case pipeline

      float dp;
      float Q, Re;
      float v, f;
      float l = fv[LC].getSIValue();
      float ro = fv[RO].getSIValue();
      float kr = fv[KR].getSIValue();
      float ks = fv[KS].getValue();
      float el;
      float d = 0.0f;
      float d_ekv = 0.0f;
     
      //viscosity      
      float ni, mi;
      // Same viscosity pairing as in calculateDiameter: the non-input value is derived and written
      // back.
      if (!fv[MI].isToInput()) { 
         ni = fv[NI].getSIValue();
         mi = DynVisc.dynamicViscosity(ni, ro);
         fv[MI].setValueFromSI(String.valueOf(mi));                
      } else {  
         mi = fv[MI].getSIValue();
         ni = KinVisc.kinematicViscosity(mi, ro);
         fv[NI].setValueFromSI(String.valueOf(ni));
      }
            
      // The starting guess is the pump table's average flow, converted from the chosen flow unit
      // to m³/s.
      Q = (float) pumpTable.getPumpController().getAverageFlow() * fv[QC].getInputer().coeff();
      // Starts above the tolerance so that the loop runs at least once.
      double diffQ = 1;
      int passes = 0;
      WorkingPoint wp = null;
      double coeffA = 0;
      double coeffB = 0;

      // Calculation itself
      while (diffQ > 0.0001) {
         // common 
         if (bIsCircular) {
            // A circular pipe uses D directly for area, Reynolds number, friction and pressure
            // drop.
            d = fv[DC].getSIValue();
            float A = Area.circleArea(d);
            v = Velocity.velocityFromFlowArea(Q, A);
            Re = ReNumber.reynoldsFromVelocity(v, d, ni);
            f = FrictionCoefficient.frictionFactor(d, Re, kr);
            dp = PressureDrop.darcyPressureDrop(Q, d, l, ro, f, ks);
            el = FrictionCoefficient.l_ekv(d, f, ks);
         } else {
            float w = fv[WT].getSIValue();
            float h = fv[HT].getSIValue();
            // A channel uses an equivalent diameter from H and W for Reynolds number, friction and
            // losses, but the true rectangle area for the velocity.
            d_ekv = Diameter.equivalentDiameter(h, w);

            float A = Area.rectangleArea(w, h);
            v = Velocity.velocityFromFlowArea(Q, A);
            Re = ReNumber.reynoldsFromVelocity(v, d_ekv, ni);
            f = FrictionCoefficient.frictionFactor(d_ekv, Re, kr);
            dp = PressureDrop.darcyPressureDrop(Q, d_ekv, l, ro, f, ks);
            el = FrictionCoefficient.l_ekv(d_ekv, f, ks);
            // Shows the channel's equivalent diameter in D, which is not an input for a channel.
            fv[DC].setValueFromSI(String.valueOf(d_ekv));
         }
         // specific
         fv[EQ].setValueFromSI(String.valueOf(el));
                  
         // parameters for duagram (pipeline curve)
         coeffA = fv[EL].getSIValue() * fv[RO].getSIValue() * 9.81;
         coeffA /= fv[PC].getInputer().coeff(); // Converting SI units to chosen units 
         // dp here is the friction loss at the current Q, so B = dp/Q² makes the pipeline curve
         // pass through that loss at that flow.
         coeffB = dp / Math.pow(Q, 2d);
         coeffB = coeffB * Math.pow(fv[QC].getInputer().coeff(), 2) / fv[PC].getInputer().coeff();  // Converting SI units to chosen units 

         // change pump data by revolutions
         pumpTable.getPumpController().revsChanged(fv[NC].getSIValue(), fv[NA].getSIValue());
         pumpTable.getPumpTableModel().fireTableDataChanged();
         
         // calculate working point 
         wp = pumpTable.getPumpController().calculateActualWorkingPoint(coeffA, coeffB);
         // Relative flow change between passes. For example, a guess of 0.010 m³/s followed by a
         // new flow of 0.012 m³/s gives 0.2, so the loop continues with Q = 0.012.
         diffQ = Math.abs((wp.getFlow() * fv[QC].getInputer().coeff() - Q) / Q);        
         Q = (float) wp.getFlow() * fv[QC].getInputer().coeff();
         // Stops after 10000 passes and keeps the last working point if the flow never settles.
         if (++passes >= 10000) {
            break;
         }
      }

      // wp is set because the loop always runs at least once.
      updateDiagram(wp, coeffA, coeffB);
      setResultsText(wp);
      
      savePreferences();
   } // end calculate
   
   /**
    * Pushes the working point, the original and scaled curves and their points, the pipeline
    * curve, the axis labels and the speed text to the diagram, then repaints it.
    */
   private void updateDiagram(WorkingPoint wp, double coeffA, double coeffB) {
      
      paneDiagram.setWorkingPoint(wp);
      paneDiagram.setWorkingPointsVariable(pumpTable.getPumpController().getVariableWorkingPoints());
      paneDiagram.setWorkingPoints(pumpTable.getPumpController().getWorkingPoints());
      paneDiagram.setPumpCurve(pumpTable.getPumpController().getPcOriginal());
      paneDiagram.setVariableWorkingPoints(pumpTable.getPumpController().getVariableWorkingPoints());
      paneDiagram.setVariablePumpCurve(pumpTable.getPumpController().getPcVariable());
      // A and B must already be in the chosen head and flow units.
      paneDiagram.setPipelineCurve(coeffA, coeffB);
      paneDiagram.setText(fv[QC].getShownSymbol(), fv[PC].getShownSymbol(), fv[QC].getInputer().getSelectedUnit(), fv[PC].getInputer().getSelectedUnit());
      paneDiagram.setRpmString(fv[NC].getStringValue(), fv[NA].getStringValue(), fv[NC].getInputer().getSelectedUnit(), fv[NA].getInputer().getSelectedUnit());
      paneDiagram.repaint(); 
   }
   
   /**
    * Recalculates, then redraws from the controller's actual working point and the pipeline
    * coefficients the diagram already holds.
    */
   private void updateDiagram() {
      // Guards against unit callbacks fired while the constructor is still building the panel.
      if (isCalculatorLoaded) {
         calculate();
         updateDiagram(pumpTable.getPumpController().getActualWorkingPoint(), paneDiagram.getPipelineCoeffA(), paneDiagram.getPipelineCoeffB());
      }
   }
   
   /**
    * Stores all sixteen values together with the shape flag and the mode name, which
    * loadPreferences reads back under the same keys.
    */
   private void savePreferences() {
      preferences.savePreferences(TOTALNUMBEROFVALUES, fv, node);
      preferences.saveCalculationValue("bIsCircular", bIsCircular, node);
      preferences.saveCalculationValue("calcType", ct.toString(), node);
   }
   
   @Override protected void loadPreferences() {
      // Defaults go in first, so any value missing from the stored preferences keeps its default.
      defaultValues();  
      preferences.loadPreferences(TOTALNUMBEROFVALUES, fv, node);
      String calculationType = preferences.loadCalculationValue("calcType", ct.name(), node);
      // A stored name that matches no CalcType throws IllegalArgumentException; it is ignored, and
      // ct keeps the PIPELINE value set by defaultValues.
      try {
         ct = CalcType.valueOf(calculationType);
      } catch (IllegalArgumentException e) { }
      bIsCircular = preferences.loadCalculationValue("bIsCircular", bIsCircular, node);      
      // Applies the loaded shape and mode to the input flags and radio buttons.
      setCalculationInput();
   }
  
   /**
    * Exports only the shape flag; the mode is not part of this map.
    */
   @Override
   public HashMap<String, String> getCalculationValues() {
      if (calculationValues != null) {
         calculationValues.clear();
      }
      calculationValues.put("bIsCircular", String.valueOf(bIsCircular));
      return calculationValues;
   }

   @Override
   public void setCalculationValues(HashMap<String, String> calculationValues) {
      // A missing key gives a null string, which Boolean.valueOf turns into false, so the channel
      // shape is chosen.
      bIsCircular = Boolean.valueOf(calculationValues.get("bIsCircular"));
      setCalculationInput();
   }
   
   /**
    * The shape is applied before the mode, and each setter reads the flag the other one uses, so
    * both flags must be set before this call.
    */
   private void setCalculationInput() {
      if (bIsCircular) {
         setForCircular();
      } else {
         setForChannel();         
      }
      // Re-applying the mode sets the D, H, W, QC, PC and NA input flags again, after the shape
      // handler has set some of them.
      if (null != ct) switch (ct) {
         case PIPELINE:
            setForPipeline();
            break;
         case HEAD_FLOW:
            setForHeadFlow();
            break;
         default:
            break;
      }  
   }
   
   /**
    * Fills default values and unit indices and resets mode and shape to PIPELINE and circular; the
    * preferences helper then copies them into fv.
    */
   private void defaultValues() {

      fvDefault = new Float[TOTALNUMBEROFVALUES];
      Integer[] unitsDefault = new Integer[TOTALNUMBEROFVALUES];

      // values
      fvDefault[QC] = 100.0f;
      fvDefault[DC] = 50.0f;
      fvDefault[LC] = 50.0f;
      fvDefault[RO] = 1000.0f;
      fvDefault[NI] = 1.006f;
      fvDefault[MI] = 1.0f / 1000;
      fvDefault[KR] = 0.1f;
      fvDefault[KS] = 0.0f;
      fvDefault[HT] = 40.0f;
      fvDefault[WT] = 60.0f;
      fvDefault[EQ] = 0.0f;
      fvDefault[EL] = 40.0f;
      fvDefault[PC] = 1.0f;
      fvDefault[NC] = 1500.0f;
      fvDefault[NA] = 1500.0f;
 
      // unints
      unitsDefault[QC]=2;
      unitsDefault[DC]=1;
      unitsDefault[LC]=0;
      unitsDefault[RO]=0;
      unitsDefault[NI]=1;
      unitsDefault[MI]=0;
      unitsDefault[KR]=1;
      unitsDefault[HT]=1;
      unitsDefault[WT]=1;
      unitsDefault[EQ]=0;
      unitsDefault[EL]=0;   
      unitsDefault[PC]=5;
      unitsDefault[PW]=1;
      unitsDefault[NC]=1;
      unitsDefault[NA]=1;      

      // input
      ct = CalcType.PIPELINE;
      bIsCircular = true;
      
      // Applies the defaults to all TOTALNUMBEROFVALUES fields.
      preferences.setDefaultValues(TOTALNUMBEROFVALUES, fv, fvDefault, unitsDefault);
   }
   
   /**
    * Returns true only if every input field parses as a number and, apart from KS, EQ and EL, is
    * greater than zero; the first field that fails is painted red and reported in a dialog.
    */
   private boolean testInput() {
      boolean b = true;

      // The number-format check stops at the first bad field, which stays red.
      for (int i = 0; i < TOTALNUMBEROFVALUES; i++) {
         // Non-input fields are never tested; their red highlight is cleared so that a marking
         // from an earlier failure does not remain.
         if (fv[i].isToInput()) {
            b = fv[i].test(fv[i].getStringValue());
            if (b == false) {
               fv[i].getInputer().setOpaque(true);
               fv[i].getInputer().setBackground(java.awt.Color.red);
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
      
      // check for value less than zero
      if (b) {
         // The sign check runs only after every field passed the format check.
         for (int i = 0; i < TOTALNUMBEROFVALUES; i++) {
            // K factor, equivalent length and elevation may be zero, and elevation may also be
            // negative, so they skip the positive check.
            if (fv[i].isToInput()&&(i!=KS)&&(i!=EQ)&&(i!=EL)) {
               // Zero is rejected along with negatives; for example, an entered speed of 0 rpm
               // fails here.
               if (fv[i].getValue() <= 0.0f) {
                  fv[i].getInputer().setOpaque(true);
                  fv[i].getInputer().setBackground(java.awt.Color.red);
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
      // true means calculate may run.
      return b;
   }
   
   /**
    * Shared warning dialog for the positive-value check; it names the field by its symbol.
    */
   private void showErrorWin(FisVal fv) {
      JOptionPane.showMessageDialog(getParent(),
         "<html>Pump performance: Value for " + fv.getSymbol() + " must be greater then 0</html>",
         "Value less than zero", JOptionPane.WARNING_MESSAGE,IconService.info); 
      }

   @Override
   public String getReport() {
      
      // Compacts the fields not shown as "n/a" to the front of fvForReport, so count is the number
      // of valid entries passed to the report builder.
      int count = 0;
      for (int i = 0; i < TOTALNUMBEROFVALUES; i++) {
         if (!fv[i].getStringValue().equals("n/a")) {
            fvForReport[count] = fv[i];
            count++;
         }
      }
      String header = "Pump performance calculator<br>CALCULATION REPORT";      
      String footer = "Thank you for using this software <br>http://www.quarovio.com";   
      
      String s = Report.createCombinedReport(fvForReport, count, header, footer);
      rep.setContentType("text/html; charset=UTF-8");
      rep.setText(s);
      rep.setCaretPosition(0);
      // The HTML goes to the report pane; the return value swaps "<br>" for newlines for text use.
      return s.replace("<br>", "\n");
   }
   
   @Override
   public String getEmailReport() {
      
      // Counts the fields the same way getReport does, but reads fvForReport as the last getReport
      // call filled it.
      int count = 0;
      for (int i = 0; i < TOTALNUMBEROFVALUES; i++) {
         if (!fv[i].getStringValue().equals("n/a")) {
            count++;
         }
      }
      String header = "Pump performance calculator";
      String s = Report.emailReport(header, fvForReport, count);
      
      return s;
   }
   
   /**
    * Gives the panel a 5-pixel margin on every side.
    */
   @Override
   public java.awt.Insets getInsets() { return new java.awt.Insets(5,5,5,5); }    

   @Override 
   public void stateChanged(ChangeEvent e) { 
      // Tab indices follow the order of addTab in the constructor; the Report tab (4) has no case
      // and falls to default.
      final int CALCULATOR = 0;
      final int FLUID = 1;
      final int PIPE = 2;
      final int ROUGHNESS = 3;
      final int HELP = 5;
      
      // Listeners are attached only to the table on the selected tab and removed from the others,
      // so only the visible table can write values into fv.
      int selectedPane = tabbedPaneCenter.getSelectedIndex();
      
      switch (selectedPane) {
         case CALCULATOR:
            // Leaving the Fluid tab rebuilds the kinematic viscosity from the table's values
            // before the calculator is used.
            calculateFluidProperties();
            fluidTable.removeCalculatorPanelObserver(this);
            pipeTable.removeListener(this);
            surfaceTable.removeListener(this);            
            break;
         case FLUID:
            // When kinematic viscosity is the input, MI is brought up to date first, so the fluid
            // table shows a dynamic viscosity that matches.
            if (!fv[MI].isToInput()) {
               fv[MI].setValueFromSI(String.valueOf(DynVisc.dynamicViscosity(fv[NI].getSIValue(), fv[RO].getSIValue())));
            }
            // Tells calculateFluidProperties that the table may have changed density or dynamic
            // viscosity.
            fluidTableShown = true;
            fluidTable.addCalculatorPanelObserver(this);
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
            fluidTable.removeCalculatorPanelObserver(this);
            surfaceTable.addListener(this);
            break;
         // Reloads the help HTML each time and scrolls to the top.
         case HELP:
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
      return "https://www.quarovio.com/pipe-valve-fitting-flow/flow-in-pipes.xhtml#darcy";
   }
   
   @Override
   public String getCalculatorName() {
      return "Pump performance";
   }
   
   /**
    * Rebuilds the list from all sixteen fv entries in index order.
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
        return KeyEvent.VK_P;
    }
   
   /**
    * Creates the fluid table and keeps it in fluidTable, which stateChanged uses later.
    */
   private JPanel getFluidTable() {
      fluidTable = new PFC_FluidTable();
      return fluidTable;
   }
   
   /**
    * Shares the live FisVal objects, so edits in the fluid table change fv[RO] and fv[MI]
    * directly.
    */
   private HashMap<String, FisVal> getFluidProperties() {
      HashMap<String, FisVal> props = new HashMap<String, FisVal>();
      props.put("density", fv[RO]);
      props.put("dynamic_viscosity", fv[MI]);
      
      return props;
   }
   
   private void calculateFluidProperties() {
      // NI is rebuilt from MI and RO when MI is the input or the fluid table was shown, because
      // the fluid table supplies only density and dynamic viscosity.
      if (!fluidTableShown && !fv[MI].isToInput()) {
         return;
      }
      // Resets the flag, so the next switch to the Calculator tab skips the rebuild unless the
      // Fluid tab is shown again or MI is the input.
      fluidTableShown = false;
      Float ni = fv[NI].getSIValue();
      Float mi = fv[MI].getSIValue();
      Float ro = fv[RO].getSIValue();
      // The value read into ni above is replaced by ν = μ/ρ from the current dynamic viscosity and
      // density.
      ni = KinVisc.kinematicViscosity(mi, ro);
      fv[NI].setValueFromSI(ni.toString());
   }

   @Override
   public void updateIsGas(boolean isGas) {
      // not implemented for now
   }
   
   @Override
   public void printResults() {
      PrintController.printResults(rep, getCalculatorName());
   }
   
   @Override
   public void K_FactorChanged(double totalK) {
      // The K factor is dimensionless, so it is set in its shown value without any SI conversion.
      fv[KS].setValue(String.valueOf(totalK));
   }
   
   private JPanel getPipeTable() {
      pipeTable = new PFC_PipeTable();
      // The pipe table is listening from the start, before any tab change; stateChanged then adds
      // or removes the listener as tabs change.
      pipeTable.addListener(this);
      return pipeTable;
   }
   
   private JPanel getPipeRoughnessTable() {
      surfaceTable = new PFC_SurfaceTable();
      return surfaceTable;
   }
      
   @Override
   public void pipeDiameterChanged(Pipe pipe) {
      // The pipe's internal diameter arrives in SI and is converted to the unit chosen for D.
      fv[DC].setValueFromSI(String.valueOf(pipe.getID()), 4);
   }
   
   @Override
   public void setSurfaceRoughness(double roughness) {
      // Roughness arrives in SI and is shown in the unit chosen for kr.
      fv[KR].setValueFromSI(String.valueOf(roughness));
   }
   
   @Override
   public void convertUnits(String system) {
      // Switches every field, inputs and results alike, to the default unit of the given system.
      for (FisVal fisVal : fv) {
         fisVal.setDefaultUnit(system);
      }      
   }
   
   @Override
   public PFC_ResultsTable getTable() {
      return fisValTable;
   }

   @Override
   public void updateUnit(FisVal fisVal, float oldUnit, float newUnit) {
      // skip the leading "<html>" of the symbol
      String symbol = fisVal.getSymbol().substring(6);
      // Only fv[PC] and fv[QC] register as unit observers, so "H" here means the pump head; the
      // pump controller rescales its stored points from the old unit to the new one.
      if (symbol.equals("H")) {
         pumpTable.getPumpController().headUnitChanged(oldUnit, newUnit);
         pumpTable.getPumpTableModel().fireTableDataChanged();
      } else if (symbol.equals("Q")) {
         pumpTable.getPumpController().flowUnitChanged(oldUnit, newUnit);
         pumpTable.getPumpTableModel().fireTableDataChanged();
      }
      // Recalculates and redraws so that the diagram and results follow the new unit; this does
      // nothing during construction.
      updateDiagram();
   }
}
