/*
 * Shows a pump's head/flow curve points in an editable table with a toolbar above it, and below
 * the table the input panels for the pump's current working parameters. The five FisVal values are
 * stored by the constructor, and their input panels are laid out later on the Swing event thread
 * by buildGUI. Toolbar actions hand file and row work to the shared PumpController, then tell
 * PumpTableModel that its structure changed so the JTable reloads. The row selection listener
 * records the selected model row, which the Remove action then passes to the controller.
 */
package com.quarovio.components;

import com.formdev.flatlaf.extras.FlatSVGIcon;
import com.formdev.flatlaf.extras.FlatSVGIcon.ColorFilter;
import com.quarovio.controllers.PumpController;
import com.quarovio.matter.FisVal;
import com.quarovio.tablemodels.PumpTableModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PFC_PumpTable extends JPanel {

	JToolBar toolbar;
	JTable table;
	
	/**
	 * Field initializers run in textual order, so the controller already exists when it is passed
	 * to PumpTableModel.getSingleInstance on the next line.
	 */
	PumpController pumpController =  new PumpController();
	PumpTableModel pumpTableModel = PumpTableModel.getSingleInstance(pumpController);
	
	/**
	 * Model index of the last selected row; it keeps its old value when the selection is cleared,
	 * so Remove checks the live selection first.
	 */
	int selectedWorkingPoint;
	
	FisVal flow, head,
	revs_orig, revs_var,
	power;
	
	/**
	 * Only stores the values; all components are created later by buildGUI.
	 */
	public PFC_PumpTable(FisVal flow_, FisVal head_, FisVal revs_orig_, FisVal revs_var_, 
			FisVal power_) {

		this.head = head_;
		this.flow = flow_;
		this.revs_orig = revs_orig_;
		this.revs_var = revs_var_;
		this.power = power_;
		
		// buildGUI runs after the constructor returns, so toolbar and table stay null until then
		// and their getters return null if called earlier.
		javax.swing.SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				buildGUI(flow_.getInputer(), head_.getInputer(), revs_orig_.getInputer(), 
						revs_var_.getInputer(), power_.getInputer());
			}
		});
	}

	/**
	 * The parameters are the values' input panels and hide the FisVal fields of the same names,
	 * which is why the listeners below use this.flow and the like.
	 */
	private void buildGUI(JPanel flow, JPanel head, JPanel revs_orig, JPanel revs_var, JPanel power){
		//create icons support
		ImageIcon imgDelete;
		ImageIcon imgOpen, imgSave, imgAdd;
		imgOpen = createFlatIcon("open.svg");
		imgSave = createFlatIcon("save.svg");
		imgAdd = createFlatIcon("add.svg");
		imgDelete = createFlatIcon("cancel.svg");
		//end icons support
				
		toolbar = new JToolBar();

		JButton btnOpen = new JButton("Open", imgOpen);
		JButton btnSave = new JButton("Save", imgSave);
		JButton btnAdd = new JButton("Add", imgAdd);
		JButton btnDelete = new JButton("Remove", imgDelete);
		JCheckBox chkEdit = new JCheckBox("Edit mode");
		// The this-qualified names are the FisVal fields, not the JPanel parameters.
		btnOpen.addActionListener(e -> pumpController.openFile(this.flow, this.head, this.revs_orig, this.revs_var));
		
		btnSave.addActionListener(e -> pumpController.saveFile(this.flow, this.head, this.revs_orig, this.revs_var));
		
		// Firing a structure change makes the JTable re-read both columns and rows after the
		// controller adds a point.
		btnAdd.addActionListener(e -> {
			pumpController.addWorkingPoint();
			pumpTableModel.fireTableStructureChanged();
		});
				
		btnDelete.addActionListener(e -> {
			// getSelectedRow is -1 when nothing is selected, so the stored index is only used
			// while a row is actually selected.
			if(table.getSelectedRow() != -1) {
				pumpController.removeWorkingPoint(selectedWorkingPoint);
				pumpTableModel.fireTableStructureChanged();
			} else
				JOptionPane.showMessageDialog (null, "Select row to remove." );
		});
		
		// The model's edit flag is toggled, then a structure change is fired so the table redraws
		// under the new mode.
		chkEdit.addActionListener(e -> {
			pumpTableModel.setEditMode(chkEdit.isSelected());
			pumpTableModel.fireTableStructureChanged();
		});
		
		toolbar.add(btnOpen);
		toolbar.add(btnSave);
		toolbar.add(btnAdd);
		toolbar.add(btnDelete);
		toolbar.add(chkEdit);
		
		toolbar.setFloatable(false);
		toolbar.setMargin(new Insets(5, 5, 5, 5));
		toolbar.setAlignmentX(Component.LEFT_ALIGNMENT);

		table = new JTable(pumpTableModel);
		table.setPreferredScrollableViewportSize(new Dimension(350, 120));
		table.setFillsViewportHeight(true);
		// Single selection keeps selectedWorkingPoint tied to exactly one row.
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION );

		table.getSelectionModel().addListSelectionListener(new ListSelectionListener(){

			@Override
			public void valueChanged(ListSelectionEvent e) {
				// No row sorter is set here, so view and model indices match; the conversion still
				// maps them correctly if sorting is enabled.
				int viewRow = table.getSelectedRow();
				if (viewRow >= 0) {
					int modelRow = 
							table.convertRowIndexToModel(viewRow);
					selectedWorkingPoint = modelRow;
				}
			}
		});

		JScrollPane paneTableScroll = new JScrollPane(table);
		paneTableScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		JPanel paneTable = new JPanel();
		paneTable.setLayout(new BorderLayout() );
		paneTable.add(BorderLayout.CENTER,paneTableScroll);
		paneTable.setBorder(BorderFactory.createTitledBorder("Pump head/flow curve points"));
		
		// Stacks the parameter panels top to bottom in the order added, with glue taking up any
		// extra height.
		JPanel paneSouth = new JPanel();
		paneSouth.setLayout(new BoxLayout(paneSouth, BoxLayout.Y_AXIS));
		paneSouth.setBorder(BorderFactory.createTitledBorder("Pump actual working parameters"));
		paneSouth.add(revs_orig);
		paneSouth.add(revs_var);
		paneSouth.add(flow);
		paneSouth.add(head);
		paneSouth.add(power);
		paneSouth.add(Box.createVerticalGlue());
		
		JPanel paneCenter = new JPanel(new BorderLayout());
		paneCenter.add(BorderLayout.CENTER,paneTable);
		paneCenter.add(BorderLayout.SOUTH,paneSouth);
		
		JPanel pumpTablePanel = new JPanel();
		pumpTablePanel.setLayout(new BorderLayout());
		pumpTablePanel.add(BorderLayout.NORTH,toolbar);
		pumpTablePanel.add(BorderLayout.CENTER, paneCenter);
		// This panel keeps JPanel's default FlowLayout, so the inner panel is shown at its
		// preferred size.
		this.add(pumpTablePanel);

	}

	/**
	 * Loads the image relative to PFC_Frame's class and scales it smoothly to 20×20 pixels.
	 */
	private ImageIcon createImageIcon(String path){
		Image image = new ImageIcon(PFC_Frame.class.getResource(path)).getImage();
		Image newImage = image.getScaledInstance(20, 20,  java.awt.Image.SCALE_SMOOTH);  
		ImageIcon newIcon = new ImageIcon(newImage);
		return newIcon;
	}
	
	/**
	 * Loads the SVG from the icons folder at 24×24, and the color filter maps every color to the
	 * theme's label foreground.
	 */
	private FlatSVGIcon createFlatIcon(String imgName) {
		FlatSVGIcon icon = new FlatSVGIcon("icons/"+ imgName ,24,24)
				.setColorFilter( new ColorFilter( color -> UIManager.getColor("Label.foreground") ));
		return icon;
	}

	public JToolBar getToolbar() {
		return toolbar;
	}

	public JTable getTable() {
		return table;
	}

	public PumpController getPumpController() {
		return pumpController;
	}

	public PumpTableModel getPumpTableModel() {
		return pumpTableModel;
	}

	/**
	 * Only the field is replaced; the button listeners read it when clicked, but the JTable keeps
	 * the model it was built with.
	 */
	public void setPumpTableModel(PumpTableModel pumpTableModel) {
		this.pumpTableModel = pumpTableModel;
	}


}
