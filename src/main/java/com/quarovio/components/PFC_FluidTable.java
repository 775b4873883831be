/*
 * Shows a set of fluid property tables as cards in a CardLayout, one card for each TableModel
 * constant, and lets the user switch between them with a toolbar, narrow rows with a text filter,
 * and pick one fluid. The whole GUI is built later on the event thread through invokeLater, so
 * setbGasOnly and setFluidProperties called right after construction are still seen by that build.
 * Picking a row sends the model index to setFluid. setFluid tells the visible model which fluid
 * was chosen, works out whether it is a gas from the model's class, and passes that flag to every
 * registered CalculatorPanelObserver. Custom cards also get an Open/Save/Add/Remove/Edit toolbar
 * whose actions go to that table's custom model.
 */
package com.quarovio.components;

import com.formdev.flatlaf.extras.FlatSVGIcon;
import com.quarovio.interfaces.CalculatorPanelObserver;
import com.quarovio.matter.FisVal;
import com.quarovio.tablemodels.AirTableModel;
import com.quarovio.tablemodels.CustomFluidTableModel;
import com.quarovio.tablemodels.CustomGasTableModel;
import com.quarovio.tablemodels.CustomLiquidTableModel;
import com.quarovio.tablemodels.FluidTableModel;
import com.quarovio.tablemodels.GasFuelTableModel;
import com.quarovio.tablemodels.GasTableModel;
import com.quarovio.tablemodels.LiquidFuelTableModel;
import com.quarovio.tablemodels.LiquidTableModel;
import com.quarovio.tablemodels.NamedFluidTableModel;
import com.quarovio.tablemodels.SteamTableModel;
import com.quarovio.tablemodels.WaterTableModel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.PatternSyntaxException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableRowSorter;

//TODO: Refactoring needed
/**
 * Panel is used for various tables to be displayed, edited and calculated
 *
 * Holds inner classes DoubleComparator, DecimalFormatRenderer and
 * PFC_FluidToolbar
 *
 */
public class PFC_FluidTable extends JPanel {

    /**
     * Label prefixes, restored as they are when a table loses its selection and prepended to the
     * chosen fluid's name and symbol in setFluid.
     */
    private static final String SELECTED_FLUID = "Selected fluid: ";
    private static final String FLUID_SYMBOL = "Fluid symbol: ";

    /**
     * Enum is used to distinquish between table models
     */
    public enum TableModel {

        /**
         * Each constant's toString() is also the name of its card in panelTables, so buildGUI and
         * setTable find the same card by the same name.
         */
        LIQUID,
        LIQUID_FUEL,
        WATER,
        STEAM,
        AIR,
        GAS,
        GAS_FUEL,
        GAS_CUSTOM,
        LIQUID_CUSTOM
    }

    /**
     * Holds the view index, not the model index, of the row last selected in a custom table; only
     * the custom table listener writes it.
     */
    private int lastSelectedRow;

    private LiquidTableModel liquidTable;
    private LiquidFuelTableModel liquidFuelTable;
    private NamedFluidTableModel waterTable;
    private NamedFluidTableModel steamTable;
    private NamedFluidTableModel airTable;
    private GasTableModel gasTable;
    private CustomGasTableModel gasCustom;
    private CustomLiquidTableModel liquidCustom;
    private GasFuelTableModel gasFuelTable;
    /**
     * Model of the card now shown; setTable switches it, and setFluid and setIsGas read it no
     * matter which table sent the selection.
     */
    private FluidTableModel currentTableModel;
    
    private JLabel lblSelectedFluid;
    private JLabel lblFluidSymbol;

    /**
     * The layout and its panel go together: every table card is added to panelTables, and cl.show
     * flips between them by card name.
     */
    private CardLayout cl = new CardLayout();
    private JPanel panelTables = new JPanel(cl);
    private JPanel panelCustomGas = new JPanel();

    /**
     * One property map shared by every table model; setFluidProperties hands the same instance to
     * each of them.
     */
    private HashMap<String, FisVal> fluidProperties;

    /**
     * Standard tables by type, filled by setTables; in gas-only mode the liquid, liquid fuel and
     * water entries are never created.
     */
    HashMap<TableModel, JTable> tables = new HashMap<>();

    /**
     * Custom tables by type; every value is built by createCustomTable as a PFC_CustomTable, which
     * is what lets buildGUI cast the entries.
     */
    HashMap<TableModel, JTable> customTables = new HashMap<>();

    /**
     * Holds every model, standard and custom, that createAndSetTableModel registered; setTable and
     * setFluidProperties look up models here.
     */
    HashMap<TableModel, FluidTableModel> tableModels = new HashMap<>();

    /**
     * One row sorter per model, created with it; setTable copies the matching one into
     * currentSorter so the filter acts on the visible card only.
     */
    HashMap<TableModel, TableRowSorter<AbstractTableModel>> tableSorters = new HashMap<>();

    private TableRowSorter<AbstractTableModel> currentSorter;

    /**
     * Gas/liquid flag from the last setIsGas call; sent to observers after each fluid selection.
     */
    private boolean isGas;

    private List<CalculatorPanelObserver> cpList
            = new ArrayList<>();

    JTextField txtFilter = new JTextField(10);

    /**
     * One unit selector handed to every model as its subject and opened by the "Set units" button.
     */
    PFC_UnitSelector unitSelector = PFC_UnitSelector.getUnitSelectorInstance();
    
    /**
     * Gas-only mode drops the liquid, liquid fuel, water and custom liquid tables and their
     * buttons; it is read only while the deferred GUI builds.
     */
    private boolean bGasOnly = false;
    
    private PFC_FluidToolbar fluidToolbar;

    /**
     * Building is deferred to the event dispatch thread, so nothing from buildGUI exists yet when
     * the constructor returns.
     */
    public PFC_FluidTable() {
        SwingUtilities.invokeLater(() -> {
            buildGUI();
        });

    }

    /**
     * Sets fluid's properties
     *
     * @param fluidProperties the fluidProperties to set
     */
    public void setFluidProperties(HashMap<String, FisVal> fluidProperties) {
        // Clears the old map only when a different instance replaces it; passing the same map
        // again, as buildGUI does, keeps its contents.
        if (this.fluidProperties != null && this.fluidProperties != fluidProperties) {
            this.fluidProperties.clear();
        }

        this.fluidProperties = fluidProperties;
        // Before buildGUI has run, tableModels is empty and the map is only stored; buildGUI calls
        // this again once all models exist.
        for (Iterator<Map.Entry<TableModel, FluidTableModel>> it = tableModels.entrySet().iterator(); it.hasNext();) {
            Map.Entry<TableModel, FluidTableModel> pair = it.next();
            pair.getValue().setFluidProperties(this.fluidProperties);
        }
    }

    /**
     * Steps run in a set order: the toolbar is created before any setTitle call, standard cards
     * are added before setTable shows one, and setFluidProperties runs after the custom models
     * exist so they get the map too.
     */
    private void buildGUI() {
        JPanel paneSelectionInfo = new JPanel();
        paneSelectionInfo.setLayout(new BoxLayout(paneSelectionInfo, BoxLayout.Y_AXIS));

        JPanel paneFilter = new JPanel();
        paneFilter.setLayout(new FlowLayout(FlowLayout.LEFT));

        lblSelectedFluid = new JLabel(SELECTED_FLUID);
        lblFluidSymbol = new JLabel(FLUID_SYMBOL);
        txtFilter.setFont(UiStyle.fontM());
        txtFilter.setToolTipText("Enter few letters of the fluid name");

        JLabel lblSearchImage = new JLabel(createFlatIcon("search.svg", 16));

        paneFilter.add(lblSearchImage);
        paneFilter.add(txtFilter);

        paneSelectionInfo.add(lblSelectedFluid);
        paneSelectionInfo.add(Box.createVerticalStrut(2));
        paneSelectionInfo.add(lblFluidSymbol);

        paneSelectionInfo.setAlignmentX(LEFT_ALIGNMENT);
        paneSelectionInfo.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        JPanel paneInfo = new JPanel();
        paneInfo.setLayout(new BorderLayout());
        paneInfo.add(paneSelectionInfo, BorderLayout.WEST);
        paneInfo.add(paneFilter, BorderLayout.EAST);

        JPanel paneTop = new JPanel();
        paneTop.setLayout(new BorderLayout());

        paneTop.add(BorderLayout.NORTH, paneInfo);
        // getFluidToolbar creates fluidToolbar here; the setTitle calls below would fail on null
        // if this came later.
        paneTop.add(BorderLayout.SOUTH, getFluidToolbar());

        //Create the tables
        setTables();

        //Fill the tables
        for (Iterator<Map.Entry<TableModel, JTable>> iterator = getTables().entrySet().iterator(); iterator.hasNext();) {
            Map.Entry<TableModel, JTable> singleTable = iterator.next();
            JScrollPane pane = new JScrollPane();
            pane.getViewport().add(singleTable.getValue());
            // The card name is the enum name, the same key setTable passes to cl.show.
            panelTables.add(pane, singleTable.getKey().toString());
        }

        //Set initial table
        if (bGasOnly) {
            cl.show(panelTables, TableModel.GAS.toString());
            currentTableModel = gasTable;
            setTable(PFC_FluidTable.TableModel.GAS);
        } else {
            cl.show(panelTables, TableModel.LIQUID.toString());
            currentTableModel = liquidTable;
            setTable(PFC_FluidTable.TableModel.LIQUID);
        }
        
        fluidToolbar.setTitle(currentTableModel.getModelName());

        //Prepare images for toolbar
        ImageIcon imgOpen = createFlatIcon("open.svg", 16);
        ImageIcon imgSave = createFlatIcon("save.svg", 16);
        ImageIcon imgAdd = createFlatIcon("add.svg", 16);
        ImageIcon imgDelete = createFlatIcon("cancel.svg", 16);

        setCustomTables();

        // Applies a map stored before the models existed; it is the same instance, so it is not
        // cleared.
        if (fluidProperties != null) {
            setFluidProperties(fluidProperties);
        }

        //Create toolbars above custom tables
        for (Iterator iterator = getCustomTables().entrySet().iterator(); iterator.hasNext();) {
            Map.Entry<TableModel, PFC_CustomTable> customTable = (Map.Entry) iterator.next();
            JToolBar toolbar = new JToolBar();

            JButton btnOpen = new JButton("Open", imgOpen);
            JButton btnSave = new JButton("Save", imgSave);
            JButton btnAdd = new JButton("Add", imgAdd);
            JButton btnDelete = new JButton("Remove", imgDelete);
            JCheckBox chkEdit = new JCheckBox("Edit mode");

            btnOpen.addActionListener((ActionEvent e) -> {
                openFile(customTable.getValue());
            });

            btnSave.addActionListener((ActionEvent e) -> {
                saveFile(customTable.getValue());
            });

            btnAdd.addActionListener((ActionEvent e) -> {
                addRow(customTable.getValue());
            });

            btnDelete.addActionListener((ActionEvent e) -> {
                removeRow(customTable.getValue());
            });

            // Edit mode is set per custom table from the box's current state, not toggled blindly.
            chkEdit.addActionListener((ActionEvent e) -> {
                changeEditMode(chkEdit.isSelected(), customTable.getValue());
            });

            toolbar.add(btnOpen);
            toolbar.add(btnSave);
            toolbar.add(btnAdd);
            toolbar.add(btnDelete);
            toolbar.add(chkEdit);
            toolbar.setFloatable(false);
            toolbar.setMargin(new Insets(5, 5, 5, 5));
            toolbar.setAlignmentX(LEFT_ALIGNMENT);

            JScrollPane pane = new JScrollPane();
            pane.getViewport().add(customTable.getValue());

            JPanel customPanel = new JPanel();
            customPanel.setLayout(new BorderLayout());
            customPanel.add(BorderLayout.NORTH, toolbar);
            customPanel.add(BorderLayout.CENTER, pane);

            // Custom cards go into the same CardLayout as the standard ones, under the enum name,
            // so the toolbar switches to them the same way.
            panelTables.add(customPanel, customTable.getKey().toString());
        }

        this.setLayout(new BorderLayout());

        this.add(BorderLayout.NORTH, paneTop);
        this.add(BorderLayout.CENTER, panelTables);

        // This listens for changes in the textbox and brings back rows which has the filtered string
        txtFilter.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changedUpdate(DocumentEvent e) {
                newFilter();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                newFilter();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                newFilter();
            }
        });

    }
    
    /**
     * Loads the SVG from the icons path at size by size pixels; the color filter maps every color
     * to the look and feel's label foreground, so icons match the theme's text color.
     */
    private FlatSVGIcon createFlatIcon(String imgName, int size) {
        
        FlatSVGIcon icon = new FlatSVGIcon("icons/" + imgName, size, size)
                               .setColorFilter(new FlatSVGIcon.ColorFilter(color -> UIManager.getColor("Label.foreground")));
        
        return icon;
    }

    /**
     * Sets table representing current fluid type
     *
     * @param model the model to set
     */
    void setTable(PFC_FluidTable.TableModel model) {
        cl.show(panelTables, model.toString());
        currentSorter = tableSorters.get(model);
        txtFilter.setText("");
        newFilter();
        currentTableModel = tableModels.get(model);
        
        fluidToolbar.setTitle(currentTableModel.getModelName());
    }

    void openUnitSelector() {
        unitSelector.showDialog();
    }

    /**
     * Cards are later added in HashMap order, which does not matter because CardLayout finds cards
     * by name.
     */
    private void setTables() {
        
        if (!bGasOnly) {
            tables.put(TableModel.LIQUID, createTable(TableModel.LIQUID));
            tables.put(TableModel.LIQUID_FUEL, createTable(TableModel.LIQUID_FUEL));
            tables.put(TableModel.WATER, createTable(TableModel.WATER));
        }
        tables.put(TableModel.STEAM, createTable(TableModel.STEAM));
        tables.put(TableModel.AIR, createTable(TableModel.AIR));
        tables.put(TableModel.GAS, createTable(TableModel.GAS));
        tables.put(TableModel.GAS_FUEL, createTable(TableModel.GAS_FUEL));
    }

    private void setCustomTables() {
        customTables.put(TableModel.GAS_CUSTOM, createCustomTable(TableModel.GAS_CUSTOM));
        if (!bGasOnly) {
            customTables.put(TableModel.LIQUID_CUSTOM, createCustomTable(TableModel.LIQUID_CUSTOM));
        }        
    }

    //TODO: Create tables inner class - singleton 
    private HashMap<PFC_FluidTable.TableModel, JTable> getTables() {
        return tables;
    }

    private HashMap<PFC_FluidTable.TableModel, JTable> getCustomTables() {
        return customTables;
    }

    /**
     * The table allows one selected row. Its listener turns the view row into a model row, because
     * sorting and filtering reorder the view; for example, view row 0 under a filter might be
     * model row 12. If the selection is empty or filtered away, the labels are reset instead.
     */
    private JTable createTable(PFC_FluidTable.TableModel model) {
        JTable table = new JTable();
        createAndSetTableModel(table, model);
        table.setPreferredScrollableViewportSize(new Dimension(500, 70));
        table.setFillsViewportHeight(true);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getSelectionModel().addListSelectionListener(
                new ListSelectionListener() {
                    @Override
                    public void valueChanged(ListSelectionEvent event) {

                        int viewRow = table.getSelectedRow();
                        if (viewRow < 0) {
                            lblSelectedFluid.setText(SELECTED_FLUID);
                            lblFluidSymbol.setText(FLUID_SYMBOL);
                            //Selection got filtered away.
                        } else {
                            int modelRow
                                    = table.convertRowIndexToModel(viewRow);
                            setFluid(modelRow);
                        }

                    }
                }
        );

        return table;
    }

    /**
     * Several rows may be selected here, but getSelectedRow gives only the first selected view
     * row, so setFluid always gets the topmost one.
     */
    private JTable createCustomTable(PFC_FluidTable.TableModel model) {
        JTable table = new PFC_CustomTable();
        createAndSetTableModel(table, model);

        table.setPreferredScrollableViewportSize(new Dimension(500, 70));
        table.setFillsViewportHeight(true);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.getSelectionModel().addListSelectionListener(
                new ListSelectionListener() {
                    @Override
                    public void valueChanged(ListSelectionEvent event) {

                        int viewRow = table.getSelectedRow();
                        if (viewRow < 0) {
                            lblSelectedFluid.setText(SELECTED_FLUID);
                            lblFluidSymbol.setText(FLUID_SYMBOL);
                            //Selection got filtered away.
                        } else {
                            int modelRow
                                    = table.convertRowIndexToModel(viewRow);
                            setFluid(modelRow);
                            PFC_FluidTable.this.lastSelectedRow = viewRow;
                        }

                    }
                }
        );

        return table;
    }

    /**
     * Creates the toolbar lazily on first call; later calls return the same instance.
     */
    private JPanel getFluidToolbar() {
        if (fluidToolbar == null) {
            fluidToolbar = new PFC_FluidToolbar();
        }
       
        return fluidToolbar;
    }
            
    /**
     * Creates filter for table
     */
    private void newFilter() {
        RowFilter<AbstractTableModel, Object> rf;
        //If current expression doesn't parse, don't update.
        try {
            rf = RowFilter.regexFilter("(?i)" + txtFilter.getText(), 0);
        } catch (PatternSyntaxException e) {
            return;
        }
        
        // currentSorter is null until setTable first runs, so this must not be reached before the
        // initial setTable in buildGUI.
        currentSorter.setRowFilter(rf);
        
        
    }

    /**
     * Every case follows one pattern: get the shared model, register it and a new sorter, give the
     * model the sorter and a DoubleComparator, set it on the table, then install the decimal
     * renderer on one numeric column. The renderer goes on after setModel because setting a model
     * rebuilds the table's columns and drops renderers set earlier. The renderer column differs by
     * model: 3, 4 or 7. A null model does nothing.
     */
    private void createAndSetTableModel(JTable table, PFC_FluidTable.TableModel model) {

        if (null != model) {
            switch (model) {
                case LIQUID: {
                    liquidTable = LiquidTableModel.getInstance();
                    tableModels.put(model, liquidTable);
                    TableRowSorter<AbstractTableModel> sorter = new TableRowSorter<>(liquidTable);
                    tableSorters.put(model, sorter);
                    liquidTable.setDoubleSorter(sorter, new DoubleComparator());
                    setTableModel(table, liquidTable);
                    table.getColumnModel().getColumn(3).setCellRenderer(new DecimalFormatRenderer());
                    table.setRowSorter(sorter);
                    liquidTable.setUnitSelectorSubject(unitSelector);
                    break;
                }
                case LIQUID_FUEL: {
                    liquidFuelTable = LiquidFuelTableModel.getInstance();
                    tableModels.put(model, liquidFuelTable);
                    TableRowSorter<AbstractTableModel> sorter = new TableRowSorter<>(liquidFuelTable);
                    tableSorters.put(model, sorter);
                    liquidFuelTable.setDoubleSorter(sorter, new DoubleComparator());
                    setTableModel(table, liquidFuelTable);
                    table.getColumnModel().getColumn(3).setCellRenderer(new DecimalFormatRenderer());
                    table.setRowSorter(sorter);
                    liquidFuelTable.setUnitSelectorSubject(unitSelector);
                    break;
                }
                case WATER: {
                    // Water, steam and air load their data from the XML name given; the other
                    // models take no file.
                    waterTable = WaterTableModel.getInstance("water.xml");
                    tableModels.put(model, waterTable);
                    TableRowSorter<AbstractTableModel> sorter = new TableRowSorter<>(waterTable);
                    tableSorters.put(model, sorter);
                    waterTable.setDoubleSorter(sorter, new DoubleComparator());
                    setTableModel(table, waterTable);
                    table.getColumnModel().getColumn(4).setCellRenderer(new DecimalFormatRenderer());
                    table.setRowSorter(sorter);
                    waterTable.setUnitSelectorSubject(unitSelector);
                    break;
                }
                case STEAM: {
                    steamTable = SteamTableModel.getInstance("steam.xml");
                    tableModels.put(model, steamTable);
                    TableRowSorter<AbstractTableModel> sorter = new TableRowSorter<>(steamTable);
                    tableSorters.put(model, sorter);
                    steamTable.setDoubleSorter(sorter, new DoubleComparator());
                    setTableModel(table, steamTable);
                    table.setRowSorter(sorter);
                    table.getColumnModel().getColumn(4).setCellRenderer(new DecimalFormatRenderer());
                    steamTable.setUnitSelectorSubject(unitSelector);
                    break;
                }
                case AIR: {
                    airTable = AirTableModel.getInstance("air.xml");
                    tableModels.put(model, airTable);
                    TableRowSorter<AbstractTableModel> sorter = new TableRowSorter<>(airTable);
                    tableSorters.put(model, sorter);
                    airTable.setDoubleSorter(sorter, new DoubleComparator());
                    setTableModel(table, airTable);
                    table.getColumnModel().getColumn(4).setCellRenderer(new DecimalFormatRenderer());
                    table.setRowSorter(sorter);
                    airTable.setUnitSelectorSubject(unitSelector);
                    break;
                }
                case GAS: {
                    gasTable = GasTableModel.getInstance();
                    tableModels.put(model, gasTable);
                    TableRowSorter<AbstractTableModel> sorter = new TableRowSorter<>(gasTable);
                    tableSorters.put(model, sorter);
                    gasTable.setDoubleSorter(sorter, new DoubleComparator());
                    setTableModel(table, gasTable);
                    table.getColumnModel().getColumn(3).setCellRenderer(new DecimalFormatRenderer());
                    table.setRowSorter(sorter);
                    gasTable.setUnitSelectorSubject(unitSelector);
                    break;
                }
                case GAS_FUEL: {
                    gasFuelTable = GasFuelTableModel.getInstance();
                    tableModels.put(model, gasFuelTable);
                    TableRowSorter<AbstractTableModel> sorter = new TableRowSorter<>(gasFuelTable);
                    tableSorters.put(model, sorter);
                    gasFuelTable.setDoubleSorter(sorter, new DoubleComparator());
                    setTableModel(table, gasFuelTable);
                    table.getColumnModel().getColumn(7).setCellRenderer(new DecimalFormatRenderer());
                    table.setRowSorter(sorter);
                    gasFuelTable.setUnitSelectorSubject(unitSelector);
                    break;
                }
                case GAS_CUSTOM: {
                    gasCustom = CustomGasTableModel.getCustomInstance();
                    tableModels.put(model, gasCustom);
                    TableRowSorter<AbstractTableModel> sorter = new TableRowSorter<>(gasCustom);
                    tableSorters.put(model, sorter);
                    gasCustom.setDoubleSorter(sorter, new DoubleComparator());
                    setTableModel(table, gasCustom);
                    table.getColumnModel().getColumn(3).setCellRenderer(new DecimalFormatRenderer());
                    // Links the custom table to its model so the Open/Save/Add/Remove/Edit actions
                    // in buildGUI reach it.
                    setCustomTableModel((PFC_CustomTable) table, gasCustom);
                    table.setRowSorter(sorter);
                    gasCustom.setUnitSelectorSubject(unitSelector);
                    break;
                }
                case LIQUID_CUSTOM: {
                    liquidCustom = CustomLiquidTableModel.getCustomInstance();
                    tableModels.put(model, liquidCustom);
                    TableRowSorter<AbstractTableModel> sorter = new TableRowSorter<>(liquidCustom);
                    tableSorters.put(model, sorter);
                    liquidCustom.setDoubleSorter(sorter, new DoubleComparator());
                    setTableModel(table, liquidCustom);
                    table.getColumnModel().getColumn(3).setCellRenderer(new DecimalFormatRenderer());
                    setCustomTableModel((PFC_CustomTable) table, liquidCustom);
                    table.setRowSorter(sorter);
                    liquidCustom.setUnitSelectorSubject(unitSelector);
                    break;
                }
            }

        }

    }

    /**
     * Adds row in active custom table
     */
    private void addRow(PFC_CustomTable table) {
        // All five custom toolbar actions only forward to the model that the given table returns
        // from getCustomModel.
        table.getCustomModel().addRow();
    }

    /**
     * Removes row from active custom table
     */
    private void removeRow(PFC_CustomTable table) {
        table.getCustomModel().removeRow();
    }

    /**
     * Saves active table to disk
     */
    private void saveFile(PFC_CustomTable table) {
        table.getCustomModel().saveFile();
    }

    /**
     * Opens table from disk
     */
    private void openFile(PFC_CustomTable table) {
        table.getCustomModel().openFile();
    }

    /**
     * Change active custom table edit mode
     */
    private void changeEditMode(boolean bEdit, PFC_CustomTable table) {
        table.getCustomModel().setEditMode(bEdit);
    }

    /**
     * The row is read from currentTableModel, so it is right only for the visible table. Observers
     * are told last so they get the isGas value that setIsGas just worked out.
     */
    private void setFluid(int modelRow) {
        //Find out the name of the data in the selected row.
        String fluidName
                = currentTableModel.getFluidName(modelRow);
        //Set the selected fluid name
        lblSelectedFluid.setText(SELECTED_FLUID + " "
                + currentTableModel.getNameForLabel(modelRow, fluidName));
        //Set the selected fluid symbol
        lblFluidSymbol.setText(FLUID_SYMBOL + " " + currentTableModel.getFluidSymbol(modelRow));

        currentTableModel.setSelectedFluid(fluidName, modelRow);

        setIsGas();

        currentTableModel.changeFluidProperties();

        this.updateCalculatorPanelObservers();
    }

    /**
     * Chooses by the model's runtime class: liquid, liquid fuel, water and custom liquid give
     * false; steam, gas, gas fuel, custom gas and air give true. If no branch matches, isGas keeps
     * its previous value.
     */
    private void setIsGas() {
        if (currentTableModel instanceof LiquidTableModel) {
            isGas = false;
        } else if (currentTableModel instanceof SteamTableModel) {
            isGas = true;
        } else if (currentTableModel instanceof GasTableModel) {
            isGas = true;
        } else if (currentTableModel instanceof GasFuelTableModel) {
            isGas = true;
        } else if (currentTableModel instanceof CustomGasTableModel) {
            isGas = true;
        } else if (currentTableModel instanceof LiquidFuelTableModel) {
            isGas = false;
        } else if (currentTableModel instanceof WaterTableModel) {
            isGas = false;
        } else if (currentTableModel instanceof AirTableModel) {
            isGas = true;
        } else if (currentTableModel instanceof CustomLiquidTableModel) {
            isGas = false;
        }
    }

    /**
     * Duplicates are allowed, and an observer added twice is told twice; remove drops only its
     * first occurrence.
     */
    public void addCalculatorPanelObserver(CalculatorPanelObserver cp) {
        cpList.add(cp);
    }

    public void removeCalculatorPanelObserver(CalculatorPanelObserver cp) {
        cpList.remove(cp);
    }

    /**
     * Each observer gets the same flag, in the order it was registered.
     */
    private void updateCalculatorPanelObservers() {
        for (CalculatorPanelObserver cp : cpList) {
            cp.updateIsGas(isGas);
        }
    }

    private void setTableModel(JTable table, AbstractTableModel tm) {
        table.setModel(tm);
    }

    private void setCustomTableModel(PFC_CustomTable table, CustomFluidTableModel model) {
        table.setCustomModel(model);
    }

    /**
     * @return the bGasOnly
     */
    public boolean isbGasOnly() {
        return bGasOnly;
    }

    /**
     * @param bGasOnly the bGasOnly to set
     */
    public void setbGasOnly(boolean bGasOnly) {
        this.bGasOnly = bGasOnly;
    }

    /**
     * Sorts numeric columns by casting both cells to Double, so a cell of any other type throws
     * ClassCastException. Double.compareTo puts NaN above positive infinity and -0.0 below 0.0.
     */
    public class DoubleComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            Double d1 = (Double) o1;
            Double d2 = (Double) o2;
            return d1.compareTo(d2);
        }

        /**
         * Compares this <code>Comparator</code> to another object.
         *
         * @param o2 the object reference with which to compare.
         * @return <code>true</code> if this object is the same as the obj
         * argument; <code>false</code> otherwise.
         * @see #hashCode()
         * @see java.util.Hashtable
         */
        @Override
        public boolean equals(Object o2) {
            // Equality is identity through Object.equals; the constant hashCode below stays
            // consistent with it.
            return super.equals(o2);
        }

        @Override
        public int hashCode() {
            int hash = 5;
            return hash;
        }

    } // End of inner class DoubleComparator implements Comparator

    /**
     * Row of buttons that switch the visible table card, with a title label under it. Its contents
     * are also built through invokeLater, which runs after the outer buildGUI has finished, and it
     * reads bGasOnly then.
     */
    class PFC_FluidToolbar extends JPanel {
        
        JLabel lblTitle = new JLabel();
        
        PFC_FluidToolbar() {
            SwingUtilities.invokeLater(() -> {
                buildGUI();
            });
        }

        private PFC_FluidToolbar buildGUI() {
            
            //Toolbar for table type
            JToolBar tools = new JToolBar();
            tools.setFloatable(false);
            tools.setMargin(new Insets(5, 5, 5, 5));

            JButton btnGas = createButton("Gas", "Select gas fluid", PFC_FluidTable.TableModel.GAS);
            JButton btnAir = createButton("Air", "Select air properties", PFC_FluidTable.TableModel.AIR);
            JButton btnSteam = createButton("Steam", "Select steam properties", PFC_FluidTable.TableModel.STEAM);
            JButton btnGasFuel = createButton("Fuel gas", "Select gas fuel properties", PFC_FluidTable.TableModel.GAS_FUEL);
            JButton btnGasCustom = createButton("Custom gas", "Select/Enter custom gas", PFC_FluidTable.TableModel.GAS_CUSTOM);

            JButton btnLiquid = createButton("Liquid", "Select liquid fluid", PFC_FluidTable.TableModel.LIQUID);
            JButton btnWater = createButton("Water", "Select water properties", PFC_FluidTable.TableModel.WATER);
            JButton btnLiquidFuel = createButton("Fuel liquid", "Select liquid fuel properties", PFC_FluidTable.TableModel.LIQUID_FUEL);
            JButton btnLiquidCustom = createButton("Custom liquid", "Select/Enter custom liquid", PFC_FluidTable.TableModel.LIQUID_CUSTOM);
            
            // Buttons for tables left out in gas-only mode are still created but never added, so
            // they cannot be clicked.
            if (!bGasOnly) {
                tools.add(btnLiquid);
            }
            tools.add(btnGas);
            tools.addSeparator();
            if (!bGasOnly) {
                tools.add(btnWater);
            }
            tools.add(btnAir);
            if (!bGasOnly) {
                tools.add(btnLiquidFuel);
            }
            // TODO: add flammables etc
            tools.add(btnGasFuel);
            tools.addSeparator();
            tools.add(btnSteam);
            tools.addSeparator();
            if (!bGasOnly) {
                tools.add(btnLiquidCustom);
            }
            tools.add(btnGasCustom);
            tools.addSeparator();
            JButton btnUnits = new JButton("Set units");
            btnUnits.addActionListener((ActionEvent e) -> {
                PFC_FluidTable.this.openUnitSelector();
            });            
            
            tools.add(btnUnits);

            this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            lblTitle.setFont(UiStyle.fontM());
            lblTitle.setBorder(new EmptyBorder(5, 5, 5, 10));
            
            tools.setAlignmentX(LEFT_ALIGNMENT);
            lblTitle.setAlignmentX(LEFT_ALIGNMENT);
            
            this.add(tools);
            this.add(lblTitle);
            
            return this;

        }
        
        /**
         * Safe to call before buildGUI runs, because lblTitle is created with the field and only
         * gets added to the panel later.
         */
        void setTitle(String modelName) {
            lblTitle.setText("Table for " + modelName);
        }


        /**
         * Each button calls setTable for its own enum constant.
         */
        private JButton createButton(String text, String tooltip, PFC_FluidTable.TableModel model) {

            JButton btn = new JButton();
            btn.setText(text);
            btn.setToolTipText(tooltip);

            btn.addActionListener((ActionEvent e) -> {
                PFC_FluidTable.this.setTable(model);
            });

            return btn;
        }

    } // End of inner class PFC_FluidToolbar

    // Renderer class for table column formatting
    /**
     * Helper class for formating double type table cells
     */
    //TODO: refactoring maybe is needed in this class
    class DecimalFormatRenderer extends DefaultTableCellRenderer {

        /**
         * English symbols keep '.' as the decimal point, "E" as the exponent and '-' as the minus
         * sign whatever the default locale is, so Double.parseDouble can read the formatted text
         * back.
         */
        private NumberFormat df = NumberFormat.getInstance(Locale.ENGLISH);
        final DecimalFormatSymbols newSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
        private DecimalFormat formatter = (DecimalFormat) df;

        @Override
        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            // Stays 0.0 if parsing fails, so an unreadable cell shows 0.0 after the error dialog.
            Double v = 0.0;
            formatter.applyPattern("0.00000E000");
            String expo = newSymbols.getExponentSeparator();
            char minus = newSymbols.getMinusSign();
            try {
                String s = value.toString();
                String sresult = formatter.format(Double.parseDouble(s));
                // Positive exponents get an explicit '+': 123.456789 formats as "1.23457E002",
                // becomes "1.23457E+002" and parses to 123.457. For 0.000123456 the text
                // "1.23456E-004" already contains "E-", so it is left as it is and parses to
                // 1.23456E-4.
                if (!sresult.contains(expo + minus)) {
                    sresult = sresult.replace(expo, expo + "+");
                }
                v = Double.parseDouble(sresult);

            } catch (NumberFormatException ex) {
                JOptionPane.showMessageDialog(null, "Table value error");
            } catch (ClassCastException ex2) {
                JOptionPane.showMessageDialog(null, "Table value error");
            }
            return super.getTableCellRendererComponent(table,
                    v, isSelected, hasFocus, row, column);
        }
    }


}
