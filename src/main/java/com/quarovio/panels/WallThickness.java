package com.quarovio.panels;

import com.quarovio.components.PFC_ResultsTable;
import com.quarovio.controllers.PrintController;
import com.quarovio.matter.FisVal;
import com.quarovio.streamCalculations.Diameter;
import com.quarovio.streamCalculations.WallThicknessCalculation;
import com.quarovio.tools.AllUnits;
import com.quarovio.tools.Report;
import com.quarovio.tools.Unit;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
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
import javax.swing.ButtonGroup;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Calculates the minimum wall thickness of a pipe, using either the outer
 * diameter or the inner diameter.
 */
public final class WallThickness extends CalculatorPanel implements
        ActionListener, ChangeListener {

    JEditorPane rep = new JEditorPane();
    JEditorPane helpText = new JEditorPane();
    private static final long serialVersionUID = 1L;
    // indexes of values in the fv array
    private static final int DO = 0; //Outer diameter of pipe
    private static final int DI = 1; //Inner diameter of pipe
    private static final int PC = 2; //Design pressure
    private static final int PM = 3; //Maximum allowed working pressure
    private static final int SC = 4; //Allowable stress value
    private static final int CA = 5; //Corrosion allowance
    private static final int UTP = 6; //Undertolerance allowance
    private static final int EC = 7; //Longitudinal efficiency
    private static final int WC = 8; //Weld joint reduction factor
    private static final int YC = 9; //Coefficient Y
    private static final int TC = 10; //Minimum wall thickness

    /**
     * Raise this whenever a new index is added, because every array and loop here is sized by it.
     */
    private static final int TOTALNUMBEROFVALUES = 11;

    private FisVal[] fv = new FisVal[TOTALNUMBEROFVALUES];
    private FisVal[] fvForReport = new FisVal[TOTALNUMBEROFVALUES];
    /**
     * Sized for the single diameter radio group; the loops below run i < 1 to match.
     */
    private JPanel[] fvc = new JPanel[1];
    public PFC_ResultsTable fisValTable;
    private ButtonGroup[] rbg = new ButtonGroup[2];
    private JRadioButton[][] rb = new JRadioButton[2][2];
    private JTabbedPane tabbedPaneRight;
    Object[][] sTableValues;
    float[] outSIResults = new float[TOTALNUMBEROFVALUES];
    JTable tableValues;
    JScrollPane scrollPane, scrollPaneHelp;
    private String helpContent = "";

    public WallThickness() {
        String[] sTemp = new String[7];
        Unit[] uTemp = new Unit[20];

        //must be initialized according to the order of UNITS in Units in AllUnits class
        sTemp[0] = "xs";
        sTemp[1] = "s";

        //get values of units from AllUnits class according to number of available units
        uTemp = AllUnits.getDistance(sTemp, 2);

        //create instance of FisVal with name, symbol, isToInput, value type and unit type
        fv[DO] = new FisVal("outside pipe diameter", "<html>D<sub>O</sub>", true, 1, 2, uTemp);
        fv[DI] = new FisVal("inside pipe diameter", "<html>D<sub>I</sub>", false, 1, 2, uTemp);
        fv[CA] = new FisVal("corrosion allowance", "<html>CA", true, 1, 1, uTemp);
        fv[TC] = new FisVal("minimum wall thickness", "<html>t", false, 1, 2, uTemp);
        // E, UTP, W and Y have no unit array. These are the four indexes that are read and written
        // without SI conversion.
        fv[EC] = new FisVal("longitudianl efficiency", "<html>E", true, 2, 0);
        fv[UTP] = new FisVal("undertolerance allowance, as decimal", "<html>UTP", true, 2, 0);
        fv[WC] = new FisVal("weld joint reduction factor", "<html>W", true, 2, 0);
        fv[YC] = new FisVal("coefficient of material", "<html>Y", true, 2, 0);

        //define unit sizes to display
        sTemp[0] = "xs";
        sTemp[1] = "s";
        sTemp[2] = "m";
        sTemp[3] = "l";
        sTemp[4] = "xl";

        //get units of pressure for these fisVals
        uTemp = AllUnits.getPressure(sTemp, 5);
        fv[PC] = new FisVal("design pressure", "<html>P", true, 1, 7, uTemp);
        fv[PM] = new FisVal("maximum allowed working pressure", "<html>MAWP", false, 1, 7, uTemp);
        fisValTable = new PFC_ResultsTable(fv);

        //define unit sizes to display
        sTemp[0] = "xs";
        sTemp[1] = "s";
        sTemp[2] = "m";
        sTemp[3] = "l";
        sTemp[4] = "xl";

        //get units of stress for this fisVal
        uTemp = AllUnits.getStress(sTemp, 5);
        fv[SC] = new FisVal("allowable stress at temperature", "<html>S", true, 1, 2, uTemp);

        //right tabbed pane for selection, report and help
        tabbedPaneRight = new JTabbedPane();

        for (int i = 0; i < 1; i++) {
            fvc[i] = new JPanel();
            rbg[i] = new ButtonGroup();
            rb[i][0] = new JRadioButton();
            rb[i][1] = new JRadioButton();

            rb[i][0].addChangeListener(this);
            rb[i][1].addChangeListener(this);
        }

        //layout of the radio button panel
        fvc[0].setLayout(new GridLayout(2, 1));
        //radio buttons
        rb[0][0] = new JRadioButton(fv[DO].getSymbol() + " - " + fv[DO].getName(), true);
        rb[0][1] = new JRadioButton(fv[DI].getSymbol() + " - " + fv[DI].getName(), false);
        rbg[0].add(rb[0][0]);
        rbg[0].add(rb[0][1]);
        fvc[0].setBorder(BorderFactory.createTitledBorder("Input one from following two"));
        //add radio buttons to the panel
        fvc[0].add(rb[0][0]);
        fvc[0].add(rb[0][1]);
        for (int i = 0; i < 1; i++) {
            rb[i][0].addActionListener(this);
            rb[i][1].addActionListener(this);
        }

        JPanel paneInputVal = new JPanel();
        paneInputVal.setLayout(new GridLayout(1, 1));
        paneInputVal.add(fvc[0]);

        JPanel paneInput = new JPanel();
        paneInput.setLayout(new BorderLayout());
        paneInput.add("North", paneInputVal);

        //calculator panel holding the input groups and the pipe drawing
        JRootPane paneCalculator = new JRootPane();

        JPanel panePressure = new JPanel();
        JPanel paneDiameter = new JPanel();

        // Five rows for the five inputers added below; paneDiameter likewise.
        panePressure.setLayout(new GridLayout(5, 1));
        panePressure.setBorder(BorderFactory.createTitledBorder("Pressures and stresses"));
        panePressure.add(fv[PC].getInputer());
        panePressure.add(fv[SC].getInputer());
        panePressure.add(fv[EC].getInputer());
        panePressure.add(fv[WC].getInputer());
        panePressure.add(fv[YC].getInputer());

        paneDiameter.setLayout(new GridLayout(5, 1));
        paneDiameter.setBorder(BorderFactory.createTitledBorder("Diameters and wall thickness"));
        paneDiameter.add(fv[DO].getInputer());
        paneDiameter.add(fv[DI].getInputer());
        paneDiameter.add(fv[TC].getInputer());
        paneDiameter.add(fv[CA].getInputer());
        paneDiameter.add(fv[UTP].getInputer());

        // A 2x2 grid holding three components, so the fourth cell stays empty.
        paneCalculator.getContentPane().setLayout(new GridLayout(2, 2));
        paneCalculator.getContentPane().add(panePressure);
        paneCalculator.getContentPane().add(paneDiameter);
        // panePipe is a field initializer, which runs before the constructor body, so it is
        // non-null here.
        paneCalculator.getContentPane().add(panePipe);

        paneCalculator.setPreferredSize(new Dimension(600, 400));

        //define panel for Report
        JPanel paneReport = new JPanel();
        scrollPane = new JScrollPane(rep, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        paneReport.setLayout(new BorderLayout());
        paneReport.add("Center", scrollPane);

        //define panel for Help
        JPanel paneHelp = new JPanel();
        helpText.setEditable(false);
        helpText.setBackground(new Color(175, 209, 255));
        scrollPaneHelp = new JScrollPane(helpText, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        paneHelp.setLayout(new BorderLayout());
        paneHelp.add("Center", scrollPaneHelp);

        // Tab order gives Selection 0, Report 1, Help 2. This must match REPORT and HELP in
        // stateChanged.
        tabbedPaneRight.addTab("Selection", paneInput);

        tabbedPaneRight.addTab("Report", paneReport);

        tabbedPaneRight.addTab("Help", paneHelp);

        tabbedPaneRight.setPreferredSize(new Dimension(300, 100));
        tabbedPaneRight.addChangeListener(this); //to react when pane is changed

        //table
        String[] tableColumnsNames = new String[TOTALNUMBEROFVALUES];
        // Every fv slot must be assigned by this point; a null slot would throw here.
        for (int j = 0; j < TOTALNUMBEROFVALUES; j++) {
            tableColumnsNames[j] = fv[j].getSymbol();
        }

        //define title panel
        JPanel paneTitle = new JPanel();
        JLabel lblTitle = new JLabel("Wall thickness calculator");
        lblTitle.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 16));
        paneTitle.add(lblTitle);
        FlowLayout titleLayout = new FlowLayout();
        titleLayout.setAlignment(FlowLayout.LEFT);
        paneTitle.setLayout(titleLayout);

        //form layout
        setLayout(new BorderLayout());
        add("North", paneTitle);
        add("Center", paneCalculator);
        add("East", tabbedPaneRight);
        // Defaults must be set before the first calculation. startCalculation also calls
        // getReport, which fills rep.
        startValues();
        startCalculation();

        //define help text
        //html
        try {
            URL fileURL = AirPressureDrop.class.getResource("AirPressureDropHelp.htm");
            try (BufferedReader br = new BufferedReader(new InputStreamReader(fileURL.openStream()))) {

                String sTemp1;

                while ((sTemp1 = br.readLine()) != null) {
                    // readLine strips line terminators, so the lines are joined with no separator
                    // between them.
                    helpContent += sTemp1 + "\n";
                }
            }
        } catch (FileNotFoundException e) {
            // FileNotFoundException is a subclass of IOException, so its catch must come first.
            System.out.println("ERROR 1 " + e.toString());
        } catch (IOException e) {
            System.out.println("ERROR 2 " + e.toString());
        }

    }

    @Override
    public PFC_ResultsTable getTable() {

        return fisValTable;
    }

    /**
     * calculates input values to SI units for further calculations
     *
     * @param fv values to convert
     * @return values in SI units; dimensionless values as entered
     */
    private float[] inputSIValuesForCalculation(FisVal[] fv) {
        float[] valuesToInputSI = new float[TOTALNUMBEROFVALUES];
        for (int i = 0; i < TOTALNUMBEROFVALUES; i++) {
            // The index list must match the one in outputValuesFromCalculation, or units would be
            // converted one way only.
            if (i != EC && i != UTP && i != WC && i != YC) {
                valuesToInputSI[i] = fv[i].getSIValue();
            } else {
                valuesToInputSI[i] = fv[i].getValue();
            }
        }
        return valuesToInputSI;
    }

    /**
     * sets fisVal values according to calculated values (in SI) from calculation
     *
     * @param outSIResults calculated values in SI units
     */
    private void outputValuesFromCalculation(float[] outSIResults) {
        for (int i = 0; i < TOTALNUMBEROFVALUES; i++) {
            // Only outputs are overwritten, so user inputs keep their entered values. A non-input
            // slot that calculate does not fill is set from 0.0.
            if (fv[i].isToInput() == false) {
                if (i != EC && i != UTP && i != WC && i != YC) {
                    fv[i].setValueFromSI(String.valueOf(outSIResults[i]));
                } else {
                    fv[i].setValue(String.valueOf(outSIResults[i]));
                }
            }
        }
    }

    @Override
    public void startCalculation() {
        // testInput always returns true, so every call recalculates and refreshes the report.
        if (testInput() == true) {
            outSIResults = calculate(inputSIValuesForCalculation(fv));
            outputValuesFromCalculation(outSIResults);
            getReport();
        }
    }

    private static final int DIAMETER = 0;
    /**
     * Static, so the outer/inner choice is shared by all WallThickness instances. It is true when
     * D_O is the input.
     */
    private static boolean outD = true;

    @Override
    public void actionPerformed(ActionEvent e) {
        //radio buttons
        Object obj = e.getSource(); //to find out which radio button is pressed

        // Exactly one of DO and DI is an input at a time. Switching only changes the flags and
        // outD; no recalculation happens here.
        if (obj == rb[0][1]) {
            fv[DI].setIsToInput(true);
            fv[DO].setIsToInput(false);
            outD = false;
        } else if (obj == rb[0][0]) {
            fv[DI].setIsToInput(false);
            fv[DO].setIsToInput(true);
            outD = true;
        }
    }

    /**
     * calculates wall thickness and the other diameter according to input values
     *
     * @param inputSIValue input values in SI units
     * @return float[] array for values in SI units
     */
    private float[] calculate(float[] inputSIValue) {
        float[] outResult = new float[TOTALNUMBEROFVALUES];
        float dout = inputSIValue[DO];
        float din = inputSIValue[DI];
        float p = inputSIValue[PC];
        float s = inputSIValue[SC];
        float ca = inputSIValue[CA];
        float utp = inputSIValue[UTP];

        float e = inputSIValue[EC];
        float w = inputSIValue[WC];
        float Y = inputSIValue[YC];

        float t;

        // Only TC, DI, DO and PM are filled in outResult; every other slot stays 0.
        if (outD == true) { //calculate inside diameter and thickness based on outside diameter
            t = WallThicknessCalculation.computeWallThicknessFromOuterDiameter(p, dout, s, e, w, Y, ca, utp); //wall thickness minimal value
            din = Diameter.reduceByWallThickness(dout, t);
        } else { //calculate thickness based on inner diameter
            t = WallThicknessCalculation.computeWallThicknessFromInnerDiameter(p, din, s, e, w, Y, ca, utp);
            // The same helper is called with -t to go from the inner diameter to the outer one.
            dout = Diameter.reduceByWallThickness(din, -t);
        }

        outResult[TC] = t;
        outResult[DI] = din;
        outResult[DO] = dout;
        // MAWP of the wall left after under-tolerance and corrosion allowance: the outside-diameter
        // relation of the thickness, solved for p.
        float tp = (t - ca) / (1 + utp);
        outResult[PM] = 2 * s * e * w * tp / (dout - 2 * Y * tp);

        return outResult;
    }

    /**
     * Values are strings in each FisVal's current unit, not SI. PM is an output, so 100 is
     * overwritten by the first calculation.
     */
    private void startValues() {
        fv[DO].setValue("2.0");
        fv[DI].setValue("1.5");
        fv[PC].setValue("30");
        fv[PM].setValue("100");
        fv[SC].setValue("240");
        fv[CA].setValue("1");
        fv[UTP].setValue("0.125");
        fv[EC].setValue("1");
        fv[WC].setValue("1");
        fv[YC].setValue("0.4");
    }

    @Override
    public HashMap<String, String> getCalculationValues() {
        return null;
    }

    @Override
    public void setCalculationValues(HashMap<String, String> calculationValues) {

    }

    /**
     * input values are not checked here
     *
     * @return always true
     */
    private boolean testInput() {
        boolean b = true;
        int i = 0;
        return b;
    }

    /**
     * shows error message
     *
     */
    public void showErrorWin(FisVal fv) {
        JOptionPane.showMessageDialog(getParent(),
                "<html>Value for " + fv.getSymbol()
                + " must be greater then 0</html>",
                "Value less than zero", JOptionPane.WARNING_MESSAGE);

    }

    public void showErrorWin(FisVal fv1, FisVal fv2, String s) {
        JOptionPane.showMessageDialog(getParent(), s, "Input error!", JOptionPane.WARNING_MESSAGE);

    }

    @Override
    public String getReport() {
        int count = 0;
        for (int i = 0; i < TOTALNUMBEROFVALUES; i++) {

            // Values shown as "n/a" are left out. Slots at or past count may still hold entries
            // from an earlier call; only the first count are passed.
            if (!fv[i].getStringValue().equals("n/a")) {
                fvForReport[count] = fv[i];
                count++;
            }
        }
        String header = "Wall thickness calculator <br>CALCULATION REPORT";
        String footer = "Thank you for using this software <br>http://www.hydrosoft.example";

        String s = Report.createCombinedReport(fvForReport, count, header, footer);
        rep.setContentType("text/html; charset=UTF-8");
        rep.setText(s);
        rep.setCaretPosition(0);
        // rep keeps the HTML; the returned copy turns <br> into line breaks.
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
        String header = "Wall thickness calculator";

        String s = Report.emailReport(header, fvForReport, count);
        return s;
    }

    @Override
    public Insets getInsets() {
        return new Insets(5, 5, 5, 5);
    }

    @Override
    public void stateChanged(ChangeEvent e) {

        // These must match the tab order set in the constructor.
        int REPORT = 1;
        int HELP = 2;

        // Runs for every change event, and rebuilds the report each time the Report tab is
        // current.
        int selectedPane = tabbedPaneRight.getSelectedIndex();

        // refresh the report or show the help when its tab is selected
        if (selectedPane == REPORT) {
            getReport();

        } else if (selectedPane == HELP) {
            helpText.setContentType("text/html");
            helpText.setText(helpContent);
            helpText.setCaretPosition(0);

        }

    }

    @Override
    public String getTheoryPage() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getCalculatorName() {
        return "Wall thickness";
    }
    /**
     * Stays empty until setAllFisVals runs; getAllFisVals returns this same list.
     */
    private ArrayList<FisVal> allFisVals = new ArrayList<>();

    private void setAllFisVals() {
        allFisVals.clear();
        allFisVals.addAll(Arrays.asList(fv));
    }

    @Override
    public ArrayList<FisVal> getAllFisVals() {
        setAllFisVals();
        return allFisVals;
    }

    @Override
    public int getKeyStroke() {
        return KeyEvent.VK_W;
    }

    @Override
    public void printResults() {
        PrintController.printResults(rep, getCalculatorName());
    }

    /**
     * Declared last, but field initializers run before the constructor body, so the constructor
     * can use it.
     */
    private PipePanel panePipe = new PipePanel();

}
