/*
 * Shows one JTable of pipe data for each supported pipe standard and lets the user pick a standard
 * from a combo box, a schedule or size from a spinner, and diameter and mass units from two more
 * combo boxes. Choosing a standard swaps the spinner's list and the table in the scroll pane, then
 * sets that standard's default value. Each spinner change is pushed as a filter into the active
 * table model. Selecting a row looks up a Pipe in that table's model, shows a summary in the top
 * label and passes the pipe to every registered PipeDiameterListener. The standard, the size or
 * schedule, and the unit indices are kept in a per-user Preferences node; they are restored on the
 * event thread after construction, and the listeners do the applying and saving as the values are
 * set.
 */
package com.quarovio.components;

import com.quarovio.controllers.PreferencesController;
import com.quarovio.equipment.Pipe;
import com.quarovio.interfaces.AbstractPipeTableModel;
import com.quarovio.interfaces.PipeDiameterListener;
import com.quarovio.tablemodels.PipeEnTableModel;
import com.quarovio.tablemodels.PipeTableCastModel;
import com.quarovio.tablemodels.PipeTableConcreteModel;
import com.quarovio.tablemodels.PipeTableModel;
import com.quarovio.tools.AllUnits;
import com.quarovio.tools.Unit;
import com.quarovio.xml.TableEnPEHDPipesXML;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerListModel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * All tables in one GUI
 *
 */
@SuppressWarnings("serial")
public class PFC_PipeTable extends JPanel
{
    /**
     * Shows spinnerModel; its change listener forwards each value to the current standard's model
     * and saves it as a preference.
     */
    JSpinner spinner;
    JComboBox<String> cmbStandards;
    /**
     * Shared by the spinner and setStandard: setList swaps in a whole list per standard, and
     * setValue accepts only an element of the current list.
     */
    SpinnerListModel spinnerModel;
    JTable tableAnsi;
    JTable tableAnsiSS;
    JTable tableSanitary;
    JTable tablePVC;
    JTable tableASTMHDPE;
    JTable tableDINHDPE;
    JTable tableAPI;
    JTable tableEn;
    JTable tablePrecise;
    JTable tableCopper;
    JTable tableConcrete;
    JTable tablePitCast;
    JTable tableCentrifugallyCast;
    JTable tableIronCast;
    /**
     * Created around tableAnsi by createTablePanel; setActiveTable later swaps its viewport view,
     * so it must exist before the first standard selection.
     */
    JScrollPane scroll;
    /**
     * Stays null until the first standard selection; only setActiveTable assigns it, and it is
     * used only to fill the scroll pane.
     */
    JTable activeTable = null;
    /**
     * Last pipe looked up by a row selection, shared by the selection listeners of all fourteen
     * tables; it becomes null when a lookup finds nothing.
     */
    Pipe currentPipe;
    /**
     * Created in createTopPanel and rewritten by the selection listeners with either a pipe
     * summary or the no-selection text.
     */
    JLabel lblSelected_temp;
    private static final String SELECTED_PIPE = "Selected pipe: ";
    private static final String PIPE_STANDARD = "Pipe standard: ";
    private static final String PIPE_SCHEDULE = "Pipe schedule: ";
    private static final String PIPE_SIZE = "Pipe size: ";
    private static final String DIMENSION = "Pipe dimension unit: ";
    private static final String MASS = "Mass unit: ";
    /**
     * Drives every switch in this class: which list the spinner holds, which model receives
     * spinner values and how a selected row is read. It is null until the constructor resolves the
     * saved label, and null again if setStandard gets a label that no Standard carries.
     */
    private Standard actualStandard;

    /**
     * Display labels for schedules, gauges, wall types, classes and SDR ratios. The name text, not
     * the constant, is what the spinner shows, what setCurrentSCH receives and what is stored
     * under the schedule preference, so editing a label stops a stored value from matching.
     */
    private enum Schedule
    {
        SCH5("SCH 5"),
        SCH10("SCH 10"),
        SCH20("SCH 20"),
        SCH30("SCH 30"),
        SCH40("SCH 40"),
        SCH60("SCH 60"),
        SCH80("SCH 80"),
        SCH100("SCH 100"),
        SCH120("SCH 120"),
        SCH140("SCH 140"),
        SCH160("SCH 160"),
        STD("STD"),
        XS("XS"),
        XXS("XXS"),
        REGULAR("Regular"),
        EXTRA_STRONG("Extra strong"),
        GAUGE10("Gauge 10"),
        GAUGE11("Gauge 11"),
        GAUGE12("Gauge 12"),
        GAUGE14("Gauge 14"),
        GAUGE16("Gauge 16"),
        GAUGE18("Gauge 18"),
        GAUGE20("Gauge 20"),
        GAUGE22("Gauge 22"),
        WALL_A("Wall A"),
        WALL_B("Wall B"),
        WALL_C("Wall C"),
        CLASS_50("CLASS 50"),
        CLASS_100("CLASS 100"),
        CLASS_150("CLASS 150"),
        CLASS_200("CLASS 200"),
        CLASS_250("CLASS 250"),
        CLASS_A("CLASS A"),
        CLASS_B("CLASS B"),
        CLASS_C("CLASS C"),
        CLASS_D("CLASS D"),
        SDR_933("SDR 9.33"),
        SDR_11("SDR 11"),
        SDR_135("SDR 13.5"),
        SDR_17("SDR 17"),
        SDR_21("SDR 21"),
        SDR_26("SDR 26"),
        SDR_5("SDR 5"),
        SDR_6("SDR 6"),
        SDR_74("SDR 7.4"),
        SDR_900("SDR 9"),
        SDR_136("SDR 13.6"),
        SDR_176("SDR 17.6"),
        SDR_22("SDR 22"),
        SDR_33("SDR 33"),
        SDR_41("SDR 41"),
        SDR_51("SDR 51");

        private final String name;

        private Schedule(String s)
        {
            name = s;
        }
    }

    /**
     * Sizes for the EN 10305-1 list. Each label is parsed with Double.valueOf before it reaches
     * the EN model, so it must stay plain numeric text; for example, DN22 arrives as 22.0.
     */
    private enum PrecisePipeSize
    {
        DN6("6"),
        DN7("7"),
        DN8("8"),
        DN9("9"),
        DN10("10"),
        DN12("12"),
        DN14("14"),
        DN15("15"),
        DN16("16"),
        DN18("18"),
        DN20("20"),
        DN22("22"),
        DN25("25"),
        DN30("30"),
        DN32("32"),
        DN35("35"),
        DN38("38"),
        DN40("40"),
        DN45("45"),
        DN50("50"),
        DN55("55"),
        DN60("60"),
        DN70("70"),
        DN80("80"),
        DN90("90");

        private final String name;

        private PrecisePipeSize(String s)
        {
            name = s;
        }
    }

    /**
     * Sizes for the EN 10220 list. They are keyed by a DN constant but labelled with a different
     * number, and the label is what the spinner shows and what is parsed, so DN25 reaches
     * setCurrentDiameter as 33.7.
     */
    private enum PipeSize
    {
        DN15("21.3"),
        DN20("26.9"),
        DN25("33.7"),
        DN32("42.4"),
        DN40("48.3"),
        DN50("60.3"),
        DN65("76.1"),
        DN80("88.9"),
        DN100("114.3"),
        DN125("139.7"),
        DN150("168.3"),
        DN200("219.1"),
        DN250("273.1"),
        DN300("323.9"),
        DN350("355.6"),
        DN400("406.4"),
        DN450("457"),
        DN500("508"),
        DN600("610"),
        DN700("711"),
        DN800("813"),
        DN900("914"),
        DN1000("1016");

        private final String name;

        private PipeSize(String s)
        {
            name = s;
        }
    }

    /**
     * Each label is both a combo-box item and the value saved under the standard preference;
     * valueOfLabel and setStandard map the label back to its constant.
     */
    private enum Standard
    {
        ANSI_B36("ASME/ANSI B36.10 - Welded and seamless wrought steel pipe"),
        ANSI_SS("ASME/ANSI B36.19M - Stainless steel pipe"),
        API("API 5L - Specification for line pipe"),
        SANITARY("ASTM A270 - Stainless steel sanitary tubing"),
        PVC("ASTM D1785 - Poly-vinyl chloride (PVC) plastic pipes"),
        ASTMHDPE("ASTM D2513 - Polyethylene pipes (PEHD)"),
        DINHDPE("DIN 8714 - Polyethylene pipes (PEHD)"),
        EN("EN 10220 - Seamless and welded steel tubes"),
        COPPER("ASTM B42 - Seamless copper pipe"),
        PRECISE("EN 10305-1 Seamless Cold Drawn Precision Steel Tubes"),
        CONCRETE("ASTM C76 Reinforced Concrete Pipes"),
        PITCAST("ANSI A21.2 AWWA C102 - Pit Cast Pipes"),
        CENTRIFUGALLY("ANSI A21.6 AWWA C106 - Centrifugally cast pipe"),
        CASTIRON("AWWA 1908 - Cast iron");

        private final String name;

        private Standard(String s)
        {
            name = s;
        }

        /**
         * Linear search by exact, case-sensitive label text. It returns null when no constant
         * matches, and callers must handle that case.
         */
        public static Standard valueOfLabel(String label)
        {
            for (Standard e : values())
            {
                if (e.name.equals(label))
                {
                    return e;
                }
            }
            return null;
        }
    }

    /**
     * Schedule lists handed whole to SpinnerListModel when a standard is chosen. A list must not
     * be empty, and it must contain the default that setActiveTable sets for its standard.
     */
    private final List<String> ansiList = new ArrayList<>(
            Arrays.asList(Schedule.SCH5.name,
                    Schedule.SCH10.name,
                    Schedule.SCH20.name,
                    Schedule.SCH30.name,
                    Schedule.SCH40.name,
                    Schedule.SCH60.name,
                    Schedule.SCH80.name,
                    Schedule.SCH100.name,
                    Schedule.SCH120.name,
                    Schedule.SCH140.name,
                    Schedule.SCH160.name));

    private final List<String> ansiListSS = new ArrayList<>(
            Arrays.asList(Schedule.SCH5.name,
                    Schedule.SCH10.name,
                    Schedule.SCH40.name,
                    Schedule.SCH80.name));

    private final List<String> apiList = new ArrayList<>(
            Arrays.asList(Schedule.STD.name,
                    Schedule.XS.name,
                    Schedule.XXS.name));

    private final List<String> sanitaryList = new ArrayList<>(
            Arrays.asList(Schedule.GAUGE10.name,
                    Schedule.GAUGE11.name,
                    Schedule.GAUGE12.name,
                    Schedule.GAUGE14.name,
                    Schedule.GAUGE16.name,
                    Schedule.GAUGE18.name,
                    Schedule.GAUGE20.name,
                    Schedule.GAUGE22.name));

    private final List<String> pvcList = new ArrayList<>(
            Arrays.asList(Schedule.SCH40.name,
                    Schedule.SCH80.name,
                    Schedule.SCH120.name));

    private final List<String> astmHdpeList = new ArrayList<>(
            Arrays.asList(Schedule.SDR_933.name,
                    Schedule.SDR_11.name,
                    Schedule.SDR_135.name,
                    Schedule.SDR_17.name,
                    Schedule.SDR_21.name,
                    Schedule.SDR_26.name));

    private final List<String> dinHdpeList = new ArrayList<>(
            Arrays.asList(Schedule.SDR_5.name,
                    Schedule.SDR_6.name,
                    Schedule.SDR_74.name,
                    Schedule.SDR_900.name,
                    Schedule.SDR_11.name,
                    Schedule.SDR_136.name,
                    Schedule.SDR_17.name,
                    Schedule.SDR_176.name,
                    Schedule.SDR_21.name,
                    Schedule.SDR_22.name,
                    Schedule.SDR_26.name,
                    Schedule.SDR_33.name,
                    Schedule.SDR_41.name,
                    Schedule.SDR_51.name));

    private final List<String> copperList = new ArrayList<>(
            Arrays.asList(Schedule.REGULAR.name,
                    Schedule.EXTRA_STRONG.name));

    private final List<String> concreteList = new ArrayList<>(
            Arrays.asList(Schedule.WALL_A.name,
                    Schedule.WALL_B.name,
                    Schedule.WALL_C.name));

    private final List<String> pitCastList = new ArrayList<>(
            Arrays.asList(Schedule.CLASS_50.name,
                    Schedule.CLASS_100.name,
                    Schedule.CLASS_150.name,
                    Schedule.CLASS_200.name));

    /**
     * Holds the same labels as pitCastList; createTopPanel uses this list for both cast standards,
     * while setStandard picks each standard's own list.
     */
    private final List<String> centrifugallyCastList = new ArrayList<>(
            Arrays.asList(Schedule.CLASS_50.name,
                    Schedule.CLASS_100.name,
                    Schedule.CLASS_150.name,
                    Schedule.CLASS_200.name));

    private final List<String> ironCastList = new ArrayList<>(
            Arrays.asList(Schedule.CLASS_A.name,
                    Schedule.CLASS_B.name,
                    Schedule.CLASS_C.name,
                    Schedule.CLASS_D.name));

    /**
     * EN 10220 size labels in ascending order; getSizes also returns this list for any standard
     * other than PRECISE.
     */
    private final List<String> enList = new ArrayList<>(
            Arrays.asList(PipeSize.DN15.name,
                    PipeSize.DN20.name,
                    PipeSize.DN25.name,
                    PipeSize.DN32.name,
                    PipeSize.DN40.name,
                    PipeSize.DN50.name,
                    PipeSize.DN65.name,
                    PipeSize.DN80.name,
                    PipeSize.DN100.name,
                    PipeSize.DN125.name,
                    PipeSize.DN150.name,
                    PipeSize.DN200.name,
                    PipeSize.DN250.name,
                    PipeSize.DN300.name,
                    PipeSize.DN350.name,
                    PipeSize.DN400.name,
                    PipeSize.DN450.name,
                    PipeSize.DN500.name,
                    PipeSize.DN600.name,
                    PipeSize.DN700.name,
                    PipeSize.DN800.name,
                    PipeSize.DN900.name,
                    PipeSize.DN1000.name));

    /**
     * EN 10305-1 size labels in ascending order, used only for the PRECISE standard.
     */
    private final List<String> preciseList = new ArrayList<>(
            Arrays.asList(PrecisePipeSize.DN6.name,
                    PrecisePipeSize.DN7.name,
                    PrecisePipeSize.DN8.name,
                    PrecisePipeSize.DN9.name,
                    PrecisePipeSize.DN10.name,
                    PrecisePipeSize.DN12.name,
                    PrecisePipeSize.DN14.name,
                    PrecisePipeSize.DN15.name,
                    PrecisePipeSize.DN16.name,
                    PrecisePipeSize.DN18.name,
                    PrecisePipeSize.DN20.name,
                    PrecisePipeSize.DN22.name,
                    PrecisePipeSize.DN25.name,
                    PrecisePipeSize.DN30.name,
                    PrecisePipeSize.DN32.name,
                    PrecisePipeSize.DN35.name,
                    PrecisePipeSize.DN38.name,
                    PrecisePipeSize.DN40.name,
                    PrecisePipeSize.DN45.name,
                    PrecisePipeSize.DN50.name,
                    PrecisePipeSize.DN55.name,
                    PrecisePipeSize.DN60.name,
                    PrecisePipeSize.DN70.name,
                    PrecisePipeSize.DN80.name,
                    PrecisePipeSize.DN90.name));

    /**
     * Filled by createTable with every model in table-creation order, so unitChanged can apply a
     * unit to all tables and not only to the visible one.
     */
    private List<AbstractPipeTableModel> allTableModels = new ArrayList<>();
    /**
     * A plain list: a listener added twice is notified twice, and removeListener drops a single
     * occurrence.
     */
    private List<PipeDiameterListener> pipeDiameterListeners = new ArrayList<>();

    public static PreferencesController preferencesController = new PreferencesController();
    Class<?> node = PFC_PipeTable.class;
    /**
     * User preferences node named after the lower-cased class name; the keys are standard, size
     * and schedule (label strings) and diameter and weight (combo indices).
     */
    private final Preferences prefsNew = Preferences.userRoot().node(node.getName().toLowerCase());

    /**
     * Returns before any component exists, because all building and restoring is queued on the
     * event dispatch thread; the spinner, tables and labels are still null when the constructor
     * returns.
     */
    public PFC_PipeTable()
    {
        SwingUtilities.invokeLater(() ->
        {
            // Must come first: the combo selection below fires setStandard, which needs the
            // spinnerModel, tables and scroll pane that buildGUI creates.
            buildGUI();
            // actual standard
            final String standard = prefsNew.get("standard",
                    Standard.ANSI_B36.name);

            // Null if the stored label matches no Standard; when nothing is stored, the ANSI
            // B36.10 label is used.
            actualStandard = Standard.valueOfLabel(standard);
            // The saved size and schedule are read first: restoring the standard below saves
            // that standard's default in their place.
            final String savedSize = prefsNew.get("size", null);
            final String savedSchedule = prefsNew.get("schedule", null);
            // Setting the item fires the combo's action listener, which runs setStandard and
            // setActiveTable, may store the standard's default through the spinner listener, and
            // saves the standard.
            cmbStandards.setSelectedItem(standard);
            if (savedSize != null) prefsNew.put("size", savedSize);
            if (savedSchedule != null) prefsNew.put("schedule", savedSchedule);

            if (null == actualStandard)
            {
                prefsNew.get("schedule",
                        Schedule.SCH40.name);
            }
            else
            {
                // Moves the spinner to the restored value, or to each standard's default, and the
                // spinner listener then forwards it to the active model. The value must be in the
                // list setStandard just installed, because SpinnerListModel.setValue rejects
                // anything else.
                switch (actualStandard)
                {
                    case EN:
                    case PRECISE:
                        final String size = prefsNew.get("size",
                                PipeSize.DN25.name);

                        // For EN 10220, a stored size such as 33.7 is parsed by the spinner
                        // listener and passed to setCurrentDiameter.
                        spinner.setValue(size);
                        break;
                    case CONCRETE:
                        final String schedule = prefsNew.get("schedule",
                                Schedule.WALL_B.name);

                        spinner.setValue(schedule);
                        break;
                    case PITCAST:
                    case CENTRIFUGALLY:
                        final String schedule4 = prefsNew.get("schedule",
                                Schedule.CLASS_150.name);

                        spinner.setValue(schedule4);
                        break;
                    case CASTIRON:
                        final String schedule5 = prefsNew.get("schedule",
                                Schedule.CLASS_A.name);

                        spinner.setValue(schedule5);
                        break;
                    case ASTMHDPE:
                    case DINHDPE:
                        final String schedule6 = prefsNew.get("schedule",
                                Schedule.SDR_11.name);

                        spinner.setValue(schedule6);
                        break;
                    default:
                        final String schedule2 = prefsNew.get("schedule",
                                Schedule.SCH40.name);

                        spinner.setValue(schedule2);
                        break;
                }
            }
        });
    }

    /**
     * Creates the fourteen tables, each with a model that reads its own XML file, then stacks the
     * top controls above the scroll pane in a vertical BoxLayout. The scroll pane starts on the
     * ANSI B36.10 table, and the shown table changes only through setActiveTable.
     */
    private void buildGUI()
    {
        // Create tables
        tableAnsi = createTable(new PipeTableModel("ansipipes.xml"));
        tableAnsiSS = createTable(new PipeTableModel("ss-ansipipes.xml"));
        tableSanitary = createTable(new PipeTableModel("sanitary-imperial.xml"));
        tablePVC = createTable(new PipeTableModel("pvcpipes.xml"));
        tableASTMHDPE = createTable(new PipeTableModel("pehdansipipes.xml"));
        tableDINHDPE = createTable(new PipeTableModel("pehdenpipes.xml",
                new TableEnPEHDPipesXML()));
        tableCopper = createTable(new PipeTableModel("copperpipes.xml"));
        tableAPI = createTable(new PipeTableModel("apipipes.xml"));
        // EN 10220 and EN 10305-1 use PipeEnTableModel, filtered by diameter; concrete and the
        // three cast standards use their own model types; all others use PipeTableModel, filtered
        // by schedule. The spinner listener's casts rely on this pairing.
        tableEn = createTable(new PipeEnTableModel("enpipes.xml"));
        tablePrecise = createTable(new PipeEnTableModel("precision-pipes.xml"));
        tableConcrete = createTable(new PipeTableConcreteModel(
                "concretepipes.xml"));
        tablePitCast = createTable(new PipeTableCastModel("pitcastpipe.xml"));
        tableCentrifugallyCast = createTable(new PipeTableCastModel(
                "centrifugallycastpipe.xml"));
        tableIronCast = createTable(new PipeTableCastModel("ironcast.xml"));
        // Create top panel
        JPanel topPanel = new JPanel();
        JPanel tablePanel = new JPanel();
        // Layout panels
        createTopPanel(topPanel);
        createTablePanel(tablePanel, tableAnsi);

        // Layout main panel
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        // Left alignment on both panels keeps BoxLayout from offsetting them against each other.
        topPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        tablePanel.setAlignmentX(Component.LEFT_ALIGNMENT);

        add(topPanel);
        add(tablePanel);
    }

    /**
     * Wraps a model in a single-selection JTable. The table's selection listener resolves the
     * chosen row to a Pipe, updates the summary label and notifies listeners, and the model is
     * registered for unit changes.
     */
    private JTable createTable(AbstractPipeTableModel model)
    {
        JTable table = new JTable(model);
        // Four significant digits, used for the wall thickness shown in the EN summary.
        MathContext m = new MathContext(4);

        // Listener for selected table rows
        table.getSelectionModel().addListSelectionListener(event ->
        {
            // The value passed to getPipe comes from model column 3 for the EN standards and from
            // column 0 for the others. Converting to view indices keeps the lookup correct if the
            // user drags columns.
            int viewColumnEn = table.convertColumnIndexToView(3);
            int viewColumnAnsi = table.convertColumnIndexToView(0);
            // Skips the intermediate events of a mouse drag, so each finished selection is handled
            // once.
            if (!event.getValueIsAdjusting())
            {
                switch (actualStandard)
                {
                    case EN:
                    case PRECISE:
                        // String.valueOf accepts a cell of any type, while the other branches
                        // require column 0 to hold a String.
                        currentPipe = model.getPipe(String.valueOf(table.
                                getValueAt(table.getSelectedRow(), viewColumnEn)));
                        if (currentPipe == null)
                        {
                            lblSelected_temp.setText("No selection this moment");
                        }
                        else
                        {
                            // Wall thickness is multiplied by 1000, rounded to four significant
                            // digits and stripped of trailing zeros; for example, 0.00277 becomes
                            // 2.77000, then 2.770, then 2.77.
                            BigDecimal wt =
                                    BigDecimal.valueOf(currentPipe.getWT().
                                            doubleValue());
                            wt = wt.multiply(BigDecimal.valueOf(1000L)).round(m).stripTrailingZeros();
                            // toPlainString avoids the exponent form that stripTrailingZeros can
                            // produce: 0.01 gives 10.00, which strips to 1E+1 but prints as 10.
                            String stringWT = wt.toPlainString();
                            // Unlike the wall thickness, the getOD value is scaled by 1000 as a
                            // plain double with no rounding, so it keeps Double's own string form.
                            lblSelected_temp.setText(currentPipe.getNPS() + " " +
                                    currentPipe.getOD().doubleValue() * 1000 + " x " + stringWT + " ");
                        }
                        break;
                    case CONCRETE:
                    case PITCAST:
                    case CENTRIFUGALLY:
                    case CASTIRON:
                    case ASTMHDPE:
                    case DINHDPE:
                    case ANSI_B36:
                    case ANSI_SS:
                    case API:
                    case SANITARY:
                    case PVC:
                    case COPPER:
                        // Every other standard keys the lookup by column 0 and shows the NPS and
                        // schedule label.
                        currentPipe = model.getPipe((String) table.
                                getValueAt(table.getSelectedRow(), viewColumnAnsi));
                        if (currentPipe == null)
                        {
                            lblSelected_temp.setText("No selection this moment");
                        }
                        else
                        {
                            lblSelected_temp.setText(currentPipe.getNPS() + " " +
                                    currentPipe.getSCH());
                        }
                        break;
                    default:
                        currentPipe = model.getPipe((String) table.
                                getValueAt(table.getSelectedRow(), viewColumnAnsi));
                        if (currentPipe == null)
                        {
                            lblSelected_temp.setText("No selection this moment");
                        }
                        else
                        {
                            lblSelected_temp.setText(currentPipe.getNPS() + " " +
                                    currentPipe.getSCH());
                        }
                        break;
                }

                // Listeners hear only about successful lookups; a failed lookup just resets the
                // label.
                if (currentPipe != null)
                {
                    notifyListeners(currentPipe);
                }
            }
        });

        // Single selection matches getSelectedRow, which reports only one row.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        allTableModels.add(model);
        return table;
    }

    /**
     * Builds the selection label, standard combo, spinner and two unit combos, wires their
     * listeners, restores the saved unit indices and lays everything out in three rows.
     */
    private void createTopPanel(JPanel topPanel)
    {
        JLabel lblSelected = new JLabel(SELECTED_PIPE);
        JLabel lblStandard = new JLabel(PIPE_STANDARD);
        JLabel lblSchedule = new JLabel(PIPE_SCHEDULE);

        JLabel lblDimension = new JLabel(DIMENSION);
        JLabel lblWeight = new JLabel(MASS);
        lblSelected_temp = new JLabel("No selection this moment");

        // Items come from getStandards, so index 0 (ANSI B36.10) is selected before any listener
        // is attached, and no event fires for it.
        cmbStandards = new JComboBox<>(getStandards());
        cmbStandards.addActionListener((ActionEvent e) ->
        {
            // setStandard runs before the preference is saved, so the spinner listener may already
            // have stored the new standard's default schedule or size by the time the standard is
            // written.
            String standard = cmbStandards.getSelectedItem().toString();
            setStandard(standard);

            // The EN 10220 and EN 10305-1 lists hold sizes, so the row caption switches to size;
            // every other standard lists schedules.
            if (standard.equals(Standard.EN.name) ||
                    standard.equals(Standard.PRECISE.name))
            {
                lblSchedule.setText(PIPE_SIZE);
            }
            else
            {
                lblSchedule.setText(PIPE_SCHEDULE);
            }
            // preferences
            prefsNew.put("standard", standard);
        });

        // Picks the spinner's first list from the standard in effect, using the ANSI B36.10
        // schedules when none is set; setStandard replaces the list on every later standard
        // change.
        if (null == actualStandard)
        {
            spinnerModel = new SpinnerListModel(getSchedules(Standard.ANSI_B36));
        }
        else
        {
            switch (actualStandard)
            {
                case EN:
                    spinnerModel = new SpinnerListModel(getSizes(Standard.EN));
                    break;
                case PRECISE:
                    spinnerModel = new SpinnerListModel(getSizes(Standard.PRECISE));
                    break;
                case CONCRETE:
                    spinnerModel = new SpinnerListModel(getSchedules(Standard.CONCRETE));
                    break;
                case CENTRIFUGALLY:
                case PITCAST:
                    spinnerModel = new SpinnerListModel(getSchedules(Standard.CENTRIFUGALLY));
                    break;
                case CASTIRON:
                    spinnerModel = new SpinnerListModel(getSchedules(Standard.CASTIRON));
                    break;
                case ASTMHDPE:
                    spinnerModel = new SpinnerListModel(getSchedules(Standard.ASTMHDPE));
                    break;
                case DINHDPE:
                    spinnerModel = new SpinnerListModel(getSchedules(Standard.DINHDPE));
                    break;
                default:
                    spinnerModel = new SpinnerListModel(getSchedules(Standard.ANSI_B36));
                    break;
            }
        }

        // The change listener fires on programmatic setValue as well as on user input, so
        // restoring and switching standards also reach the models and the preferences.
        spinner = new JSpinner(spinnerModel);
        spinner.addChangeListener(e ->
        {
            if (null == actualStandard)
            {
                final String schedule = spinnerModel.getValue().toString();
                ((PipeTableModel) getActiveTableModel()).setCurrentSCH(schedule);
                // preferences
                prefsNew.put("schedule", schedule);
            }
            else
            {
                // Each cast must match the model type of that standard's table: PipeEnTableModel
                // for EN and PRECISE, PipeTableConcreteModel for CONCRETE, PipeTableCastModel for
                // the three cast standards and PipeTableModel for the rest.
                switch (actualStandard)
                {
                    case EN:
                    case PRECISE:
                        // Size labels are numeric text: Double.valueOf turns 33.7 into 33.7 and 22
                        // into 22.0, and it throws NumberFormatException on any non-numeric label.
                        final String size = spinnerModel.getValue().toString();
                        ((PipeEnTableModel) getActiveTableModel()).
                                setCurrentDiameter(Double.valueOf(size));
                        // preferences
                        prefsNew.put("size", size);
                        break;
                    case CONCRETE:
                        final String schedule4 = spinnerModel.getValue().toString();
                        ((PipeTableConcreteModel) getActiveTableModel()).
                                setCurrentSCH(schedule4);
                        // preferences
                        prefsNew.put("schedule", schedule4);
                        break;
                    case CENTRIFUGALLY:
                    case PITCAST:
                    case CASTIRON:
                        final String schedule3 = spinnerModel.getValue().toString();
                        ((PipeTableCastModel) getActiveTableModel()).
                                setCurrentSCH(schedule3);
                        // preferences
                        prefsNew.put("schedule", schedule3);
                        break;
                    default:
                        final String schedule2 = spinnerModel.getValue().toString();
                        ((PipeTableModel) getActiveTableModel()).
                                setCurrentSCH(schedule2);
                        // preferences
                        prefsNew.put("schedule", schedule2);
                        break;
                }
            }
        });

        // Units
        JComboBox<Unit> cmbUnitDiameter = new JComboBox<>(getUnits("diameter"));
        // Each unit array comes from AllUnits for a fixed code list; the selected Unit object is
        // passed on, while its index is what gets saved.
        JComboBox<Unit> cmbUnitWeight = new JComboBox<>(getUnits("weight"));

        // Applies the unit to all table models, then stores the combo index rather than the unit,
        // so a stored value stays meaningful only while AllUnits returns units in the same order.
        cmbUnitDiameter.addActionListener(e ->
        {
            unitChanged("diameter", (Unit) cmbUnitDiameter.getSelectedItem());
            // preferences
            prefsNew.putInt("diameter", cmbUnitDiameter.getSelectedIndex());
        });

        cmbUnitWeight.addActionListener(e ->
        {
            unitChanged("weight", (Unit) cmbUnitWeight.getSelectedItem());
            // preferences
            prefsNew.putInt("weight", cmbUnitWeight.getSelectedIndex());
        });
        // setSelectedIndex rejects an index outside the item range, so the stored index, or the
        // default 2, must exist in each combo.
        final int diameter = prefsNew.getInt("diameter", 2);
        final int weight = prefsNew.getInt("weight", 2);
        // The listeners are attached above, so these calls fire them and push the restored units
        // into every table model at startup.
        cmbUnitDiameter.setSelectedIndex(diameter);
        cmbUnitWeight.setSelectedIndex(weight);

        // Top panel
        GroupLayout topLayout = new GroupLayout(topPanel);
        // Two columns of three rows: captions trailing-aligned on the left, and on the right the
        // summary label, the standard combo, and a row holding the spinner and both unit
        // selectors, each row aligned on its baseline.
        topPanel.setLayout(topLayout);
        topLayout.setAutoCreateContainerGaps(true);
        topLayout.setAutoCreateGaps(true);

        // Create horizontal group
        topLayout.setHorizontalGroup(topLayout.createSequentialGroup().
                addGroup(topLayout.createParallelGroup(GroupLayout.Alignment.TRAILING).
                        addComponent(lblSelected).
                        addComponent(lblStandard).
                        addComponent(lblSchedule)).
                addGroup(topLayout.createParallelGroup(GroupLayout.Alignment.LEADING).
                        addComponent(lblSelected_temp, GroupLayout.PREFERRED_SIZE, 380, GroupLayout.PREFERRED_SIZE).
                        addComponent(cmbStandards, GroupLayout.PREFERRED_SIZE, 380, GroupLayout.PREFERRED_SIZE).
                        addGroup(topLayout.createSequentialGroup().
                                addComponent(spinner, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE).
                                addGap(40).
                                addComponent(lblDimension).
                                addComponent(cmbUnitDiameter, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE).
                                addComponent(lblWeight).
                                addComponent(cmbUnitWeight, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))));

        // Create vertical group
        topLayout.setVerticalGroup(topLayout.createSequentialGroup().
                addGroup(topLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).
                        addComponent(lblSelected).
                        addComponent(lblSelected_temp)).
                addGroup(topLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).
                        addComponent(lblStandard).
                        addComponent(cmbStandards)).
                addGroup(topLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).
                        addComponent(lblSchedule).
                        addComponent(spinner).
                        addComponent(lblDimension).
                        addComponent(cmbUnitDiameter).
                        addComponent(lblWeight).
                        addComponent(cmbUnitWeight)));
    }

    /**
     * Passes the unit to every model in allTableModels, so tables that are not shown already have
     * the same units when they become active.
     */
    private void unitChanged(String unitType, Unit unit)
    {
        for (AbstractPipeTableModel model : allTableModels)
        {
            model.setUnit(unitType, unit);
        }
    }

    /**
     * Returns the diameter or mass units for the combos; any other name yields null.
     */
    private Unit[] getUnits(String unitName)
    {
        Unit[] units = null;
        switch (unitName)
        {
            case "diameter":
                final String[] str = {"xs", "s"};
                units = AllUnits.getDiameter(str, str.length);
                break;
            case "weight":
                final String[] str2 = {"m"};
                units = AllUnits.getUnitMass(str2, str2.length);
                break;
            default:
                break;
        }
        return units;
    }

    /**
     * Maps a standard to its schedule list. EN and PRECISE have no case and get null, so they must
     * go through getSizes, as setStandard does.
     */
    private List<String> getSchedules(Standard std)
    {
        switch (std)
        {
            case CONCRETE:
                return concreteList;
            case CENTRIFUGALLY:
                return centrifugallyCastList;
            case PITCAST:
                return pitCastList;
            case CASTIRON:
                return ironCastList;
            case ASTMHDPE:
                return astmHdpeList;
            case DINHDPE:
                return dinHdpeList;
            case ANSI_B36:
                return ansiList;
            case ANSI_SS:
                return ansiListSS;
            case API:
                return apiList;
            case SANITARY:
                return sanitaryList;
            case PVC:
                return pvcList;
            case COPPER:
                return copperList;
        }
        return null;
    }

    /**
     * Returns the size list for EN or PRECISE; any other standard falls back to the EN 10220 list.
     */
    private List<String> getSizes(Standard std)
    {
        switch (std)
        {
            case EN:
                return enList;
            case PRECISE:
                return preciseList;
            default:
                return enList;
        }
    }

    /**
     * Combo items in display order; they are the Standard labels themselves, so the combo text is
     * exactly what setStandard and the standard preference compare.
     */
    private String[] getStandards()
    {
        return new String[]
        {
            Standard.ANSI_B36.name, // 0
            Standard.ANSI_SS.name, // 1
            Standard.API.name, // 2
            Standard.SANITARY.name, // 3
            Standard.PVC.name, // 4
            Standard.ASTMHDPE.name, // 5
            Standard.DINHDPE.name, // 6
            Standard.COPPER.name, // 7
            Standard.EN.name, // 8
            Standard.PRECISE.name, // 9
            Standard.CONCRETE.name, // 10
            Standard.PITCAST.name, // 11
            Standard.CENTRIFUGALLY.name, // 12
            Standard.CASTIRON.name // 13
        };
    }

    /**
     * Resolves a combo label to a Standard, loads its list into the spinner, then activates its
     * table; a label that matches nothing leaves actualStandard null and changes nothing else.
     */
    private void setStandard(String standard)
    {
        // Reset first so that a failed match cannot leave the previous standard in force.
        actualStandard = null;
        for (Standard std : Standard.values())
        {
            if (std.name.equals(standard))
            {
                actualStandard = std;
                if (actualStandard == Standard.EN || actualStandard == Standard.PRECISE)
                {
                    // The list is swapped before setActiveTable because SpinnerListModel.setValue
                    // accepts only a member of the current list, and each default belongs to the
                    // new standard's list.
                    spinnerModel.setList(getSizes(actualStandard));
                }
                else
                {
                    spinnerModel.setList(getSchedules(actualStandard));
                }
                setActiveTable();
            }
        }
    }

    /**
     * Selects the table for actualStandard, moves the spinner to that standard's default and shows
     * the table in the scroll pane. When the value changes, the spinner listener applies the
     * default to the table's model and saves it as the schedule or size preference.
     */
    private void setActiveTable()
    {
        switch (actualStandard)
        {
            case EN:
                activeTable = tableEn;
                // The EN 10220 default is the 33.7 label of DN25.
                spinnerModel.setValue(PipeSize.DN25.name);
                break;
            case PRECISE:
                activeTable = tablePrecise;
                spinnerModel.setValue(PrecisePipeSize.DN22.name);
                break;
            case CONCRETE:
                activeTable = tableConcrete;
                spinnerModel.setValue(Schedule.WALL_B.name);
                break;
            case CENTRIFUGALLY:
                activeTable = tableCentrifugallyCast;
                spinnerModel.setValue(Schedule.CLASS_150.name);
                break;
            case PITCAST:
                activeTable = tablePitCast;
                spinnerModel.setValue(Schedule.CLASS_150.name);
                break;
            case CASTIRON:
                activeTable = tableIronCast;
                spinnerModel.setValue(Schedule.CLASS_A.name);
                break;
            case ASTMHDPE:
                activeTable = tableASTMHDPE;
                spinnerModel.setValue(Schedule.SDR_11.name);
                break;
            case DINHDPE:
                activeTable = tableDINHDPE;
                spinnerModel.setValue(Schedule.SDR_11.name);
                break;
            case ANSI_B36:
                activeTable = tableAnsi;
                spinnerModel.setValue(Schedule.SCH40.name);
                break;
            case ANSI_SS:
                activeTable = tableAnsiSS;
                spinnerModel.setValue(Schedule.SCH40.name);
                break;
            case API:
                activeTable = tableAPI;
                spinnerModel.setValue(Schedule.STD.name);
                break;
            case SANITARY:
                activeTable = tableSanitary;
                spinnerModel.setValue(Schedule.GAUGE16.name);
                break;
            case PVC:
                activeTable = tablePVC;
                spinnerModel.setValue(Schedule.SCH40.name);
                break;
            case COPPER:
                activeTable = tableCopper;
                spinnerModel.setValue(Schedule.REGULAR.name);
                break;
            default:
                break;
        }
        // Replaces the table in the viewport; scroll must already exist, which the constructor
        // ensures by running buildGUI before any standard is selected.
        scroll.setViewportView(activeTable);
    }

    /**
     * Returns the model behind the current standard's table, typed as AbstractTableModel, and the
     * spinner listener casts it back to the concrete type. The lookup goes by actualStandard, so
     * it does not depend on activeTable having been assigned.
     */
    private AbstractTableModel getActiveTableModel()
    {
        switch (actualStandard)
        {
            case EN:
                return (PipeEnTableModel) tableEn.getModel();
            case PRECISE:
                return (PipeEnTableModel) tablePrecise.getModel();
            case CONCRETE:
                return (PipeTableConcreteModel) tableConcrete.getModel();
            case CENTRIFUGALLY:
                return (PipeTableCastModel) tableCentrifugallyCast.getModel();
            case PITCAST:
                return (PipeTableCastModel) tablePitCast.getModel();
            case CASTIRON:
                return (PipeTableCastModel) tableIronCast.getModel();
            case ASTMHDPE:
                return (PipeTableModel) tableASTMHDPE.getModel();
            case DINHDPE:
                return (PipeTableModel) tableDINHDPE.getModel();
            case ANSI_B36:
                return (PipeTableModel) tableAnsi.getModel();
            case ANSI_SS:
                return (PipeTableModel) tableAnsiSS.getModel();
            case API:
                return (PipeTableModel) tableAPI.getModel();
            case SANITARY:
                return (PipeTableModel) tableSanitary.getModel();
            case PVC:
                return (PipeTableModel) tablePVC.getModel();
            case COPPER:
                return (PipeTableModel) tableCopper.getModel();
            default:
                break;
        }
        return null;
    }

    /**
     * Wraps the given table in the shared scroll pane, which is the only component in the panel's
     * GroupLayout on both axes.
     */
    private void createTablePanel(JPanel tablePanel, JTable table)
    {
        scroll = new JScrollPane(table);
        // An always-visible vertical scroll bar keeps the width the same whether or not a table
        // needs scrolling.
        scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        GroupLayout topLayout = new GroupLayout(tablePanel);
        tablePanel.setLayout(topLayout);
        topLayout.setAutoCreateContainerGaps(true);
        topLayout.setAutoCreateGaps(true);

        // Create horizontal group
        topLayout.setHorizontalGroup(topLayout.createSequentialGroup().
                addComponent(scroll));

        // Create vertical group
        topLayout.setVerticalGroup(topLayout.createSequentialGroup().
                addComponent(scroll));

    }

    /**
     * Add PipeDiameterListener to receive notifications when a pipe is
     * selected in one of the tables
     *
     * @param listener Registered pipe diameter listener
     */
    public void addListener(PipeDiameterListener listener)
    {
        pipeDiameterListeners.add(listener);
    }

    public void removeListener(PipeDiameterListener listener)
    {
        // ArrayList removal drops the first matching occurrence; a listener that was never added
        // is ignored.
        pipeDiameterListeners.remove(listener);
    }

    /**
     * Run through list of pipe diameter listeners and send pipe diameter to each
     *
     * @param pipe Selected pipe
     */
    private void notifyListeners(Pipe pipe)
    {
        // Calls listeners in registration order, synchronously, on the thread that raised the
        // selection event, which for user clicks is the event dispatch thread.
        for (PipeDiameterListener listener : pipeDiameterListeners)
        {
            listener.pipeDiameterChanged(pipe);
        }
    }
}
