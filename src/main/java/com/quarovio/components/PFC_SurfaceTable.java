/*
 * Shows surface roughness entries in a table, with a pipe-type selector and a unit selector, and
 * reports a chosen roughness value to registered SurfaceListener objects. Selecting a table row
 * looks up a SurfaceRoughness by that row's first model column and stores it in sr.
 * setSelectedSurface then rewrites the Min/Avg/Max button captions in the current unit and passes
 * the average to the listeners. The three buttons reuse sr and, once the user presses OK in a
 * confirmation dialog, send the minimum, average or maximum. The pipe-type and unit indices are
 * saved in user Preferences and restored when the top panel is built.
 */
package com.quarovio.components;

import com.quarovio.entities.SurfaceRoughness;
import com.quarovio.interfaces.SurfaceListener;
import com.quarovio.tablemodels.SurfaceTableModel;
import com.quarovio.tools.AllUnits;
import com.quarovio.tools.Unit;

import java.awt.Component;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This class is using TableModel to construct dropdown lists with surface roughness types, units and table.
 * For each row in the table, selecting a row will generate minimum, maximum and average surface roughness value.
 *
 */
public class PFC_SurfaceTable extends JPanel {

    private static final String SURFACE_COND = "Selected surface condition: ";
    private static final String PIPE_TYPE = "Pipe type: ";
    private static final String SELECT_ROUGHNESS = "Select roughness: ";
    private static final String DIMENSION = "Roughness dimension unit: ";
    private static final String MIN = "Min: ";
    private static final String MAX = "Max: ";
    private static final String AVG = "Avg: ";
    /**
     * Surface picked by the last table selection; it stays null until a row maps to a known entry,
     * and the button handlers do nothing while it is null.
     */
    private SurfaceRoughness sr;

    JComboBox<String> cmbPipeType;
    JComboBox<Unit> cmbUnitDiameter;
    JLabel lblPipeType = new JLabel(PIPE_TYPE);
    JLabel lblSurfaceCond = new JLabel(SURFACE_COND);
    JLabel lblCurrentSurfaceCond = new JLabel();
    JLabel lblSelectRoughness = new JLabel(SELECT_ROUGHNESS);
    JLabel lblDimension = new JLabel(DIMENSION);
    JButton btnMin = new JButton(MIN);
    JButton btnMax = new JButton(MAX);
    JButton btnAvg = new JButton(AVG);
    JScrollPane scroll;
    JTable table;
    /**
     * Shared model behind the table; it also supplies the pipe-type groups, the current unit name
     * and the lookup from a row key to a SurfaceRoughness.
     */
    SurfaceTableModel stm = new SurfaceTableModel("surface-roughness.xml");
    /**
     * Plain list, so adding the same listener twice means it is notified twice, and removeListener
     * drops only one occurrence.
     */
    private List<SurfaceListener> surfaceListeners = new ArrayList<>();
    Class node;
    private final Preferences prefsNew;

    /**
     * Creating new SurfaceTable
     */
    public PFC_SurfaceTable() {

        this.node = PFC_SurfaceTable.class;
        // The preference node is the lower-cased fully qualified class name, so every instance of
        // this panel reads and writes the same "type" and "unit" keys.
        prefsNew = Preferences.userRoot().node(node.getName().toLowerCase());

        // Components are created later on the event dispatch thread, so table, cmbPipeType,
        // cmbUnitDiameter and scroll are still null when the constructor returns.
        SwingUtilities.invokeLater(() -> {
                buildGUI();
               
        });
        

    }

    private void buildGUI() {
        table = new JTable(stm);

        btnMin.setToolTipText("Select minimal roughness");
        btnAvg.setToolTipText("Select average roughness");
        btnMax.setToolTipText("Select maximum roughness");

        btnMin.addActionListener(e -> {
            if (sr != null) {
                // Plain message without icon
                int i = JOptionPane.showConfirmDialog(btnMin, "Minimal roughness selected",
                        "Pipe surface roughness", JOptionPane.OK_CANCEL_OPTION, -1);
                // A return of 0 is JOptionPane.OK_OPTION; Cancel or closing the dialog sends
                // nothing.
                if (i == 0) {
                    notifyListeners(sr.getMinimum());
                }
            }

        });
        btnAvg.addActionListener(e -> {
            if (sr != null) {
                // Plain message without icon
                int i = JOptionPane.showConfirmDialog(btnAvg, "Average roughness selected",
                        "Pipe surface roughness", JOptionPane.OK_CANCEL_OPTION, -1);
                if (i == 0) {
                    // Same average that setSelectedSurface reports, taken from the raw stored
                    // values before notifyListeners scales it.
                    notifyListeners((sr.getMaximum() + sr.getMinimum()) / 2.0);

                }
            }

        });
        btnMax.addActionListener(e -> {
            if (sr != null) {
                // Plain message without icon
                int i = JOptionPane.showConfirmDialog(btnMax, "Maximum roughness selected",
                        "Pipe surface roughness", JOptionPane.OK_CANCEL_OPTION, -1);
                if (i == 0) {
                    notifyListeners(sr.getMaximum());
                }

            }

        });


        JPanel topPanel = new JPanel();
        JPanel tablePanel = new JPanel();

        createTopPanel(topPanel);
        createTablePanel(tablePanel, table);

        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        topPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        tablePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        add(topPanel);
        add(tablePanel);

    }

    private void createTopPanel(JPanel pane) {

        //Build Groups combobox.
        cmbPipeType = new JComboBox<>(getPipeTypes());
        // Switching pipe type changes the model's current group, which decides which rows the
        // table shows, and saves the new index.
        cmbPipeType.addActionListener(e -> {
            String pipeType = cmbPipeType.getSelectedItem().toString();
            stm.setCurrentGroup(pipeType);
            prefsNew.putInt("type", cmbPipeType.getSelectedIndex());

        });

        //Build Diameter units combobox.
        cmbUnitDiameter = new JComboBox<>(getUnits("diameter"));
        // Default unit is the second entry, matching the fallback of 1 used when reading the
        // "unit" preference below.
        cmbUnitDiameter.setSelectedIndex(1);

        cmbUnitDiameter.addActionListener(e -> {
            unitChanged("diameter", (Unit) cmbUnitDiameter.getSelectedItem());
            prefsNew.putInt("unit", cmbUnitDiameter.getSelectedIndex());
        });
        // The listeners are attached before the saved indices are restored, so restoring a
        // selection goes through the same code that updates the model. The saved indices must be
        // below each combo's item count, or setSelectedIndex throws IllegalArgumentException.
        int type = prefsNew.getInt("type", 0);
        int unit = prefsNew.getInt("unit", 1);
        cmbPipeType.setSelectedIndex(type);
        cmbUnitDiameter.setSelectedIndex(unit);

        GroupLayout topLayout = new GroupLayout(pane);
        pane.setLayout(topLayout);
        topLayout.setAutoCreateContainerGaps(true);
        topLayout.setAutoCreateGaps(true);

        // Set column direction
        topLayout.setHorizontalGroup(topLayout.createSequentialGroup()
                .addGroup(topLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                        .addComponent(lblSurfaceCond)
                        .addComponent(lblPipeType)
                        .addComponent(lblSelectRoughness))
                .addGroup(topLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(lblCurrentSurfaceCond, GroupLayout.PREFERRED_SIZE, 480, GroupLayout.PREFERRED_SIZE)
                        .addComponent(cmbPipeType, GroupLayout.PREFERRED_SIZE, 240, GroupLayout.PREFERRED_SIZE)
                        .addGroup(topLayout.createSequentialGroup()
                                .addComponent(btnMin, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE)
                                .addGap(20)
                                .addComponent(btnAvg, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE)
                                .addGap(20)
                                .addComponent(btnMax, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE)
                                .addGap(20)
                                .addComponent(lblDimension, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                                .addGap(20)
                                .addComponent(cmbUnitDiameter, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                        )
                ));

        // Set Row direction
        topLayout.setVerticalGroup(topLayout.createSequentialGroup()
                .addGroup(topLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(lblSurfaceCond)
                        .addComponent(lblCurrentSurfaceCond))
                .addGroup(topLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(lblPipeType)
                        .addComponent(cmbPipeType)
                )
                .addGroup(topLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(lblSelectRoughness)
                        .addComponent(btnMin)
                        .addComponent(btnAvg)
                        .addComponent(btnMax)
                        .addComponent(lblDimension)
                        .addComponent(cmbUnitDiameter))
        );
    }

    private void createTablePanel(JPanel pane, JTable table) {
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getSelectionModel().

                addListSelectionListener(new ListSelectionListener() {
                    // listen for selection and show the
                    // selected surface
                    public void valueChanged(ListSelectionEvent event) {

                        // Model column 0 holds the lookup key; converting it to a view index keeps
                        // the lookup correct if the user drags columns into a different order.
                        int viewColumn = table.convertColumnIndexToView(0);


                        // Selection events that are still adjusting (for example, during a mouse
                        // drag) are skipped, so the lookup and the listener notification run once
                        // for each final selection.
                        if (!event.getValueIsAdjusting()) {
                            // If the key matches no entry, sr becomes null and setSelectedSurface
                            // clears the button captions and the condition label.
                            sr = stm.getSurfaceRoughness(String.valueOf(table.getValueAt(table.getSelectedRow(), viewColumn)));
                            setSelectedSurface();
                        }
                    }
                });
        scroll = new JScrollPane(table);
        scroll.setVerticalScrollBarPolicy(
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        scroll.setHorizontalScrollBarPolicy(
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);


        GroupLayout topLayout = new GroupLayout(pane);
        pane.setLayout(topLayout);
        topLayout.setAutoCreateContainerGaps(true);
        topLayout.setAutoCreateGaps(true);

        // Add to row or column
        topLayout.setHorizontalGroup(topLayout.createSequentialGroup()
                .addComponent(scroll));    

        topLayout.setVerticalGroup(topLayout.createSequentialGroup()
                .addComponent(scroll));
    }

    private void setSelectedSurface() {

        if (sr != null) {
            BigDecimal avg, min, max;

            // Precision 3 rounds to three significant digits, not three decimal places.
            MathContext m = new MathContext(3);

            // Stored values are divided by 1000 and by the model's distance coefficient for the
            // shown unit. For example, minimum 10, maximum 30 and coefficient 1 give avg = 40 /
            // 2000 = 0.02, max = 0.03 and min = 0.01.
            avg = BigDecimal.valueOf(((sr.getMaximum() + sr.getMinimum())/ (2000.0 * SurfaceTableModel.coeffDistance))).round(m);

            max = BigDecimal.valueOf((sr.getMaximum())/ (1000.0 * SurfaceTableModel.coeffDistance)).round(m);
            min = BigDecimal.valueOf((sr.getMinimum())/ (1000.0 * SurfaceTableModel.coeffDistance)).round(m);

            // Each caption is the prefix, the rounded value and the model's current unit name, so
            // the captions change whenever the unit changes.
            btnMax.setText(MAX + max + " " + stm.getUnit());
            btnMin.setText(MIN + min + " " + stm.getUnit());
            btnAvg.setText(AVG + avg + " " + stm.getUnit());


            lblCurrentSurfaceCond.setText(sr.getConditionName());

            // Selecting a row or changing the unit also reports the average, in the stored scale
            // (mm) the Avg button sends, whatever unit is shown.
            notifyListeners((sr.getMaximum() + sr.getMinimum()) / 2.0);

        } else {
            // With no selection, each caption falls back to its bare prefix.
            btnMax.setText(MAX);
            btnMin.setText(MIN);
            btnAvg.setText(AVG);
            lblCurrentSurfaceCond.setText("");
        }
    }

    private String[] getPipeTypes() {
        // Converted to an array because the JComboBox constructor used in createTopPanel takes
        // one.
        List<String> groups = stm.getSurfaceGroups();
        String[] itemsArray = new String[groups.size()];
        itemsArray = groups.toArray(itemsArray);
        return itemsArray;
    }

    private Unit[] getUnits(String unitName) {
        Unit[] units = null;

        // Only "diameter" is handled; any other name returns null.
        switch (unitName) {
            case "diameter":
                String[] s = {"xs", "s"};
                units = AllUnits.getDiameter(s, s.length);
                break;
            default:
                break;
        }
        return units;
    }

    private void unitChanged(String unitType, Unit unit) {

        // The model takes the new unit first, because setSelectedSurface reads stm.getUnit() and
        // SurfaceTableModel.coeffDistance to rebuild the captions.
        stm.setUnit(unitType, unit);
        stm.setColumnNames();
        setSelectedSurface();
    }

    /**
     * Notifies the listeners when surface roughness value is set
     *
     * @param r selected surface roughness
     */
    private void notifyListeners(double r) {
        for (SurfaceListener listener : surfaceListeners) {
            // Each value is divided by 1000 before delivery, so the average from the example above
            // (min 10, max 30) arrives as 20 / 1000 = 0.02.
            listener.setSurfaceRoughness(r / 1000.0);
        }
    }

    /**
     * Adds listener for surface roughness value update
     *
     * @param listener the listener to add
     */
    public void addListener(SurfaceListener listener) {
        surfaceListeners.add(listener);
    }

    /**
     * Removes listener for surface roughness value update
     *
     * @param listener the listener to remove
     */
    public void removeListener(SurfaceListener listener) {
        surfaceListeners.remove(listener);
    }
}
