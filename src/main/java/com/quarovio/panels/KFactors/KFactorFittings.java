/*
 * Assembles a calculator screen where the user builds a total resistance coefficient K from many
 * fitting and valve panels. A scrollable column of those panels sits on the left of a split pane,
 * with a resistance table on the right. Each panel is wired to report to this screen and to the
 * table; this screen rounds the total it receives, shows it in a label and forwards it to its own
 * registered listeners. Resistances supplied from outside are routed by their K type to the
 * matching panel. Reports and printing read the resistances exposed statically by the table model
 * together with the last total, and the split-pane divider position is kept in user preferences.
 */
package com.quarovio.panels.KFactors;

import com.quarovio.components.PFC_KFactorTable;
import com.quarovio.components.PFC_ResultsTable;
import com.quarovio.components.UiStyle;
import com.quarovio.controllers.K_FactorCounterController;
import com.quarovio.controllers.PrintController;
import com.quarovio.entities.K_Resistance;
import com.quarovio.interfaces.K_FactorListener;
import com.quarovio.matter.FisVal;
import com.quarovio.panels.CalculatorPanel;
import com.quarovio.tablemodels.KFactorTableModel;
import com.quarovio.tools.NumbersUtil;
import com.quarovio.tools.Report;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.BoxLayout;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

public class KFactorFittings extends CalculatorPanel implements K_FactorListener, PropertyChangeListener
{
	private static final long serialVersionUID = 1L;

	private JSplitPane splitPane;
	
	/**
	 * Last total after rounding and clamping in K_FactorChanged; as a double it starts at 0, so
	 * the label reads the prefix followed by 0.0 until a panel reports.
	 */
	private double kValue = 0;
	String kValuePrefix = "Total calculated K: ";
	JLabel lblK_Value;

	/**
	 * Right-hand table; it receives this screen in its constructor and is also handed to every
	 * fitting panel's addListener, so it is wired to the panels directly as well as through this
	 * screen.
	 */
	PFC_KFactorTable table;

	/**
	 * One panel per fitting or valve type; add, remove and removeAllResistances each name every
	 * one of these fields, and each also needs a layout slot and a listener wiring line in the
	 * constructor.
	 */
	KFactorElbow e;
	KFactorStandardElbow se;
	KFactorReturnBend rb;
	KFactorMitreBend mb;
	KFactorStandardTee st;
	KFactorPipeEntrance pe;
	KFactorPipeExit pexit;
	KFactorEnlargement en;
	KFactorContraction co;
	KFactorGateFullBoreValve vGfb;
	KFactorGateReducedBoreValve vGrb;
	KFactorGlobeValve vGv;
	KFactorSwingCheckAngledValve vScav;
	KFactorSwingCheckValve vScv;
	KFactorLiftCheckValve vLcv;
	KFactorTiltingDiscCheckValve vTdcv;
	KFactorStopCheckValve vStcv;
	KFactorStopCheckAngledValve vStcav;
	KFactorBallValve vBv;
	KFactorButterflyValve vBtv;
	KFactorFootPoppetValve vFpv;
	KFactorFootHingedValve vFhv;
	KFactorPlugStraightValve vPsv;
	KFactorThreeWayValve vTwv;

	/**
	 * Notified from K_FactorChanged in insertion order; being a plain list it keeps duplicates, so
	 * a listener added twice hears each change twice.
	 */
	private List<K_FactorListener> allListeners = new ArrayList<K_FactorListener>();

	Class node = KFactorFittings.class;
	/**
	 * Node named after this class's fully qualified name; the only key written to it in this class
	 * is "location", the divider position.
	 */
	private final Preferences prefs = Preferences.userRoot().node(node.getName());
	private List<JPanel> resistancePanels = new ArrayList<JPanel>();

	public KFactorFittings()
	{
		// Created before anything else because the split pane and every panel's addListener call
		// below need it.
		table = new PFC_KFactorTable(this);

		// Twenty-one row containers hold 24 panels: pane2, pane3 and pane4 each carry two panels,
		// the rest one each.
		JPanel pane1 = new JPanel();
		JPanel pane2 = new JPanel();
		JPanel pane3 = new JPanel();
		JPanel pane4 = new JPanel();
		JPanel pane5 = new JPanel();
		JPanel pane6 = new JPanel();
		JPanel pane7 = new JPanel();
		JPanel pane8 = new JPanel();
		JPanel pane9 = new JPanel();
		JPanel pane10 = new JPanel();
		JPanel pane11 = new JPanel();
		JPanel pane12 = new JPanel();
		JPanel pane13 = new JPanel();
		JPanel pane14 = new JPanel();
		JPanel pane15 = new JPanel();
		JPanel pane16 = new JPanel();
		JPanel pane17 = new JPanel();
		JPanel pane18 = new JPanel();
		JPanel pane19 = new JPanel();
		JPanel pane20 = new JPanel();
		JPanel pane21 = new JPanel();
		e = new KFactorElbow();
		se = new KFactorStandardElbow();
		rb = new KFactorReturnBend();
		mb = new KFactorMitreBend();
		st = new KFactorStandardTee();
		pe = new KFactorPipeEntrance();
		pexit = new KFactorPipeExit();
		en = new KFactorEnlargement();
		co = new KFactorContraction();
		vGfb = new KFactorGateFullBoreValve();
		vGrb = new KFactorGateReducedBoreValve();
		vGv = new KFactorGlobeValve();
		vScav = new KFactorSwingCheckAngledValve();
		vScv = new KFactorSwingCheckValve();
		vLcv = new KFactorLiftCheckValve();
		vTdcv = new KFactorTiltingDiscCheckValve();
		vStcav = new KFactorStopCheckAngledValve();
		vStcv = new KFactorStopCheckValve();
		vBv = new KFactorBallValve();
		vBtv = new KFactorButterflyValve();
		vFpv = new KFactorFootPoppetValve();
		vFhv = new KFactorFootHingedValve();
		vPsv = new KFactorPlugStraightValve();
		vTwv = new KFactorThreeWayValve();

		JLabel lblTitle = new JLabel("K factor calculator for fittings and valves");
		lblTitle.setFont(customFont);

		lblK_Value = new JLabel(kValuePrefix + kValue);
		lblK_Value.setFont(UiStyle.fontM());

		JPanel paneTop = new JPanel();
		paneTop.setLayout(new BoxLayout(paneTop, BoxLayout.Y_AXIS));
		paneTop.add(lblTitle);
		paneTop.add(lblK_Value);

		pane1.setLayout(new GridBagLayout());
		pane2.setLayout(new GridBagLayout());
		pane3.setLayout(new GridBagLayout());
		pane4.setLayout(new GridBagLayout());
		pane5.setLayout(new GridBagLayout());
		pane6.setLayout(new GridBagLayout());
		pane7.setLayout(new GridBagLayout());
		pane8.setLayout(new GridBagLayout());
		pane9.setLayout(new GridBagLayout());
		pane10.setLayout(new GridBagLayout());
		pane11.setLayout(new GridBagLayout());
		pane12.setLayout(new GridBagLayout());
		pane13.setLayout(new GridBagLayout());
		pane14.setLayout(new GridBagLayout());
		pane15.setLayout(new GridBagLayout());
		pane16.setLayout(new GridBagLayout());
		pane17.setLayout(new GridBagLayout());
		pane18.setLayout(new GridBagLayout());
		pane19.setLayout(new GridBagLayout());
		pane20.setLayout(new GridBagLayout());
		pane21.setLayout(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.FIRST_LINE_START;

		// Only gridx is fixed while gridy stays relative, so in a container holding two panels the
		// second is placed below the first in column 0.
		gbc.gridx = 0;
		pane1.add(e, gbc);
		pane2.add(rb, gbc);
		pane2.add(se, gbc);
		pane3.add(mb, gbc);
		pane3.add(st, gbc);
		pane4.add(pe, gbc);
		pane4.add(pexit, gbc);
		pane5.add(en, gbc);
		pane6.add(co, gbc);

		pane7.add(vGfb, gbc);
		pane8.add(vGrb, gbc);
		pane9.add(vGv, gbc);
		pane10.add(vScav, gbc);
		pane11.add(vScv, gbc);
		pane12.add(vLcv, gbc);
		pane13.add(vTdcv, gbc);
		pane14.add(vStcv, gbc);
		pane15.add(vStcav, gbc);

		pane16.add(vBv, gbc);
		pane17.add(vBtv, gbc);
		pane18.add(vFpv, gbc);
		pane19.add(vFhv, gbc);
		pane20.add(vPsv, gbc);
		pane21.add(vTwv, gbc);

		JPanel pane = new JPanel();
		pane.setLayout(new GridBagLayout());

		// The same constraints object is reused; gridy rises by one per container, so the rows
		// stack top to bottom from pane1 to pane21, fittings first and valves after.
		gbc.gridx = 0;
		gbc.gridy = 0;
		pane.add(pane1, gbc);
		gbc.gridy++;
		pane.add(pane2, gbc);
		gbc.gridy++;
		pane.add(pane3, gbc);
		gbc.gridy++;
		pane.add(pane4, gbc);
		gbc.gridy++;
		pane.add(pane5, gbc);
		gbc.gridy++;
		pane.add(pane6, gbc);
		gbc.gridy++;
		pane.add(pane7, gbc);
		gbc.gridy++;
		pane.add(pane8, gbc);
		gbc.gridy++;
		pane.add(pane9, gbc);
		gbc.gridy++;
		pane.add(pane10, gbc);
		gbc.gridy++;
		pane.add(pane11, gbc);
		gbc.gridy++;
		pane.add(pane12, gbc);
		gbc.gridy++;
		pane.add(pane13, gbc);
		gbc.gridy++;
		pane.add(pane14, gbc);
		gbc.gridy++;
		pane.add(pane15, gbc);
		gbc.gridy++;
		pane.add(pane16, gbc);
		gbc.gridy++;
		pane.add(pane17, gbc);
		gbc.gridy++;
		pane.add(pane18, gbc);
		gbc.gridy++;
		pane.add(pane19, gbc);
		gbc.gridy++;
		pane.add(pane20, gbc);
		gbc.gridy++;
		pane.add(pane21, gbc);

		JScrollPane scrollPane = new JScrollPane(pane);
		scrollPane.setPreferredSize(new Dimension(500, 600));
		// Scrolls 10 pixels per unit step, for example per arrow click on the vertical bar.
		scrollPane.getVerticalScrollBar().setUnitIncrement(10);
		// Stored divider position in pixels, defaulting to 750 when nothing has been saved yet.
		int x = prefs.getInt("location", 750);

		// Left side holds the scrolling column of panels, right side the table.
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, scrollPane, table);

		splitPane.setOneTouchExpandable(true);
		// restores the stored divider location
		splitPane.setDividerLocation(x);
		// add to this instance as a property change listener
		splitPane.addPropertyChangeListener(this);

		setLayout(new BorderLayout());
		add("North", paneTop);
		add("Center", splitPane);

		// Each of the 24 panels gets this screen as its K_FactorListener plus the table, which is
		// how panel changes can reach K_FactorChanged below.
		e.addListener(this, table);
		rb.addListener(this, table);
		se.addListener(this, table);
		mb.addListener(this, table);
		st.addListener(this, table);
		pe.addListener(this, table);
		pexit.addListener(this, table);
		en.addListener(this, table);
		co.addListener(this, table);
		vGfb.addListener(this, table);
		vGrb.addListener(this, table);
		vGv.addListener(this, table);
		vScav.addListener(this, table);
		vScv.addListener(this, table);
		vLcv.addListener(this, table);
		vTdcv.addListener(this, table);
		vStcv.addListener(this, table);
		vStcav.addListener(this, table);
		vBv.addListener(this, table);
		vBtv.addListener(this, table);
		vFpv.addListener(this, table);
		vFhv.addListener(this, table);
		vPsv.addListener(this, table);
		vTwv.addListener(this, table);
	}

	@Override
	public HashMap<String, String> getCalculationValues()
	{
		return null;
	}

	@Override
	public void setCalculationValues(HashMap<String, String> calculationValues)
	{

	}

	@Override
	public Insets getInsets()
	{
		// Fixed 5-pixel inset on every side, returned as a new object on each call.
		return new Insets(5, 5, 5, 5);
	}

	@Override
	protected void setAllFisVals()
	{

	}

	@Override
	public void startCalculation(boolean isTracked)
	{

	}

	@Override
	public PFC_ResultsTable getTable()
	{
		// A new results-table wrapper is built on every call, around the same underlying table and
		// model.
		return new PFC_ResultsTable(table.getTable(), table.getTableModel());
	}

	@Override
	public String getReport()
	{
		String header = "Resistance coefficient K <br>CALCULATION REPORT";
		String footer = "Thank you for using this software <br>https://www.hydraulics-app.example";
		// The report uses the resistances exposed by the static KFactorTableModel.getResistances()
		// and the last rounded total, not the panels directly.
		String s = Report.createResistanceReport(KFactorTableModel.getResistances(), kValue, header, footer);
		return s;
	}

	@Override
	public String getEmailReport()
	{
		String header = "Resistance coefficient K <br>CALCULATION REPORT";
		// Same data and header as getReport, but built by the HTML variant and without a footer.
		return Report.createHTMLResistanceReport(KFactorTableModel.getResistances(), kValue, header);
	}

	@Override
	public void printResults()
	{
		String header = "Resistance coefficient K <br>CALCULATION REPORT";
		String footer = "Thank you for using this software <br>https://www.hydraulics-app.example";

		String s = Report.createResistanceReport(KFactorTableModel.getResistances(), kValue, header, footer);
		// The editor pane renders HTML, where plain newlines collapse into spaces, so each one is
		// turned into a line break before display.
		s = s.replace("\n", "<br>");

		JEditorPane rep = new JEditorPane();
		rep.setContentType("text/html; charset=UTF-8");
		rep.setText(s);
		// Moving the caret to the start keeps the view at the top of the report before it is
		// handed to the print controller.
		rep.setCaretPosition(0);

		PrintController.printResults(rep, getCalculatorName());
	}

	@Override
	public String getTheoryPage()
	{
		return "https://www.hydraulics-app.example/pipe-valve-fitting-flow/flow-in-valves-fittings.xhtml#resistance-coefficient";
	}

	@Override
	protected void loadPreferences()
	{

	}

	@Override
	public String getCalculatorName()
	{
		return "K factor - fittings and valves";
	}

	@Override
	protected void startValues()
	{

	}

	@Override
	public int getKeyStroke()
	{
		return KeyEvent.VK_K;
	}

	@Override
	public ArrayList<FisVal> getAllFisVals()
	{
		return null;
	}

	@Override
	public void K_FactorChanged(double totalK)
	{
		// The incoming total is rounded by NumbersUtil first; any result below 0.00001, including
		// zero and negatives, then becomes exactly 0, so a rounded 0.000004 shows as 0.0.
		this.kValue = NumbersUtil.roundToSignificantFigures(totalK);
		
		if(this.kValue < 0.00001)
		{
			this.kValue = 0;
		}

		this.lblK_Value.setText(kValuePrefix + kValue);

		// Listeners receive the rounded and clamped value, not the raw total passed in.
		for (K_FactorListener listener : allListeners)
		{
			listener.K_FactorChanged(kValue);
		}

	}

	public void addListener(K_FactorListener listener)
	{
		allListeners.add(listener);
	}

	public void removeListener(K_FactorListener listener)
	{
		// Removes only the first matching entry, as List.remove(Object) does; a listener that was
		// never added is ignored.
		allListeners.remove(listener);
	}

	public void addAll()
	{
		// Hands the controller's full resistance list to the table in a single call.
		table.K_ListChanged(K_FactorCounterController.getAllResistances());
	}

	// This will add resistance to the table resistances
	public void addOneResistance(Object[] values)
	{
		// values: name, number, K value, ..., type name
		K_Resistance.K_Type type = K_Resistance.K_Type.valueOf((String) values[4]);

		// Every entry read must be a String: a non-String throws ClassCastException, an
		// unparseable K or count throws NumberFormatException, and an unknown type name in
		// values[4] throws IllegalArgumentException; values[3] is never read.
		K_Resistance k = new K_Resistance((String) values[0], (Double.valueOf((String) values[2])), type);
		k.number = Integer.valueOf((String) values[1]);

		// The same K_Resistance object goes to add once per counted unit, so a count of 3 sends it
		// to its panel three times while the table's addOne runs only once; a count of 0 or less
		// skips the panels but still adds it to the table.
		for (int i = 0; i < k.number; i++)
		{
			// this addresses the K_Resistance engine
			add(k);
			
		}
		
		// this addresses the resistance table engine
		table.getTableModel().addOne(k);
	}

	public void add(K_Resistance kResistance)
	{
		// Routes by type to the matching panel; a type with no case falls to default and is
		// dropped, and a null type makes the enum switch throw NullPointerException.
		// STOP_CHECK_GLOBE_VALVE goes to vStcv, PLUG_VALVE to vPsv and THREE_WAY to vTwv.
		switch (kResistance.getType())
		{
		case ELBOW:
			e.add(kResistance);
			break;

		case RETURN_BEND:
			rb.add(kResistance);
			break;

		case STANDARD_ELBOW:
			se.add(kResistance);
			break;

		case MITRE_BEND:
			mb.add(kResistance);
			break;

		case TEE:
			st.add(kResistance);
			break;

		case ENTRANCE:
			pe.add(kResistance);
			break;

		case EXIT:
			pexit.add(kResistance);
			break;

		case ENLARGEMENT:
			en.add(kResistance);
			break;

		case CONTRACTION:
			co.add(kResistance);
			break;

		case GATE_VALVE_FULL_BORE:
			vGfb.add(kResistance);
			break;

		case GATE_VALVE_REDUCED_BORE:
			vGrb.add(kResistance);
			break;

		case GLOBE_VALVE:
			vGv.add(kResistance);
			break;

		case SWING_CHECK_ANGLED_VALVE:
			vScav.add(kResistance);
			break;

		case SWING_CHECK_VALVE:
			vScv.add(kResistance);
			break;

		case LIFT_CHECK_VALVE:
			vLcv.add(kResistance);
			break;

		case TILTING_DISK_CHECK_VALVE:
			vTdcv.add(kResistance);
			break;

		case STOP_CHECK_GLOBE_VALVE:
			vStcv.add(kResistance);
			break;

		case STOP_CHECK_ANGLED_VALVE:
			vStcav.add(kResistance);
			break;

		case BALL_VALVE:
			vBv.add(kResistance);
			break;

		case BUTTERFLY_VALVE:
			vBtv.add(kResistance);
			break;

		case FOOT_POPPET_VALVE:
			vFpv.add(kResistance);
			break;

		case FOOT_HINGED_VALVE:
			vFhv.add(kResistance);
			break;

		case PLUG_VALVE:
			vPsv.add(kResistance);
			break;

		case THREE_WAY:
			vTwv.add(kResistance);
			break;

		default:
			break;

		}
	}

	public void remove(K_Resistance kResistance)
	{
		// Uses the same routing as add; the two switches must stay in step so a resistance is
		// removed from the panel that received it.
		switch (kResistance.getType())
		{
		case ELBOW:
			e.remove(kResistance);
			break;

		case RETURN_BEND:
			rb.remove(kResistance);
			break;

		case STANDARD_ELBOW:
			se.remove(kResistance);
			break;

		case MITRE_BEND:
			mb.remove(kResistance);
			break;

		case TEE:
			st.remove(kResistance);
			break;

		case ENTRANCE:
			pe.remove(kResistance);
			break;

		case EXIT:
			pexit.remove(kResistance);
			break;

		case ENLARGEMENT:
			en.remove(kResistance);
			break;

		case CONTRACTION:
			co.remove(kResistance);
			break;

		case GATE_VALVE_FULL_BORE:
			vGfb.remove(kResistance);
			break;

		case GATE_VALVE_REDUCED_BORE:
			vGrb.remove(kResistance);
			break;

		case GLOBE_VALVE:
			vGv.remove(kResistance);
			break;

		case SWING_CHECK_ANGLED_VALVE:
			vScav.remove(kResistance);
			break;

		case SWING_CHECK_VALVE:
			vScv.remove(kResistance);
			break;

		case LIFT_CHECK_VALVE:
			vLcv.remove(kResistance);
			break;

		case TILTING_DISK_CHECK_VALVE:
			vTdcv.remove(kResistance);
			break;

		case STOP_CHECK_GLOBE_VALVE:
			vStcv.remove(kResistance);
			break;

		case STOP_CHECK_ANGLED_VALVE:
			vStcav.remove(kResistance);
			break;

		case BALL_VALVE:
			vBv.remove(kResistance);
			break;

		case BUTTERFLY_VALVE:
			vBtv.remove(kResistance);
			break;

		case FOOT_POPPET_VALVE:
			vFpv.remove(kResistance);
			break;

		case FOOT_HINGED_VALVE:
			vFhv.remove(kResistance);
			break;

		case PLUG_VALVE:
			vPsv.remove(kResistance);
			break;

		case THREE_WAY:
			vTwv.remove(kResistance);
			break;

		default:
			break;

		}
	}

	// This removes all resistances
	public void removeAllResistances()
	{
		// Clears each of the 24 panels in turn; the table model is not touched here.
		e.removeAllResistances();
		rb.removeAllResistances();
		se.removeAllResistances();
		mb.removeAllResistances();
		st.removeAllResistances();
		pe.removeAllResistances();
		pexit.removeAllResistances();
		en.removeAllResistances();
		co.removeAllResistances();

		vGfb.removeAllResistances();
		vGrb.removeAllResistances();
		vGv.removeAllResistances();
		vScav.removeAllResistances();
		vScv.removeAllResistances();
		vLcv.removeAllResistances();

		vTdcv.removeAllResistances();
		vStcv.removeAllResistances();
		vStcav.removeAllResistances();
		vBv.removeAllResistances();
		vBtv.removeAllResistances();
		vFpv.removeAllResistances();
		vFhv.removeAllResistances();
		vPsv.removeAllResistances();
		vTwv.removeAllResistances();
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		// Runs for any bound property change on the split pane, not only divider moves, so the
		// position may be rewritten without changing; the constructor reads it back on the next
		// start.
		prefs.putInt("location", splitPane.getDividerLocation());
	}

	public List<K_Resistance> getAllResistances()
	{
		// Reads this table's model instance, whereas the report methods use the static
		// KFactorTableModel.getResistances().
		return table.getTableModel().getAllResistances();
	}

	public String[] getColumnNames()
	{
		return table.getTableModel().getColumnNames();
	}

}
