/*
 * A panel listing K resistances from the shared KFactorTableModel instance, with a name filter and
 * Add, Remove and Remove all buttons. Table selection is tracked as a model index converted from
 * the sorted and filtered view row. Add and Remove change one entry in the model, tell the sorter
 * the structure changed, and pass the affected K_Resistance to KFactorFittings; Remove all clears
 * both. K_ListChanged replaces the model's list and resets the column widths. All widgets, the
 * model and the sorter are created in buildGUI through invokeLater, so they are null until that
 * task has run.
 */
package com.quarovio.components;

import com.formdev.flatlaf.extras.FlatSVGIcon;
import com.quarovio.entities.K_Resistance;
import com.quarovio.interfaces.K_TableListener;
import com.quarovio.panels.KFactors.KFactorFittings;
import com.quarovio.tablemodels.KFactorTableModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.regex.PatternSyntaxException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

public class PFC_KFactorTable extends JPanel implements K_TableListener {

	/**
	 * Obtained from KFactorTableModel.getInstance, so other holders of the instance see the same
	 * data.
	 */
	private KFactorTableModel tm;
	private final String prefix = "Total K: ";
	private JButton btnAdd, btnRemove, btnRemoveAll;
	private TableRowSorter<AbstractTableModel> sorter;
	JTextField txtFilter = new JTextField(10);
	JTable table;
	/**
	 * selectedResistance is a model index and selectedRow a view index, both -1 for none; a
	 * cleared selection leaves selectedResistance at its last value.
	 */
	private int selectedResistance = -1, selectedRow = -1;
	private KFactorFittings kff;
	private ImageIcon icoInfo;

	public PFC_KFactorTable(KFactorFittings kff) {
		this.kff = kff;
		SwingUtilities.invokeLater(() -> buildGUI());
	}

	private void buildGUI() {
		setBorder(new EmptyBorder(0, 10, 0, 10));

		ImageIcon imgAdd = createFlatIcon("add.svg");
		ImageIcon imgRemove = createFlatIcon("cancel.svg");
		ImageIcon imgRemoveAll = createFlatIcon("cancel.svg");
		btnAdd = new JButton("Add", imgAdd);
		btnRemove = new JButton("Remove", imgRemove);
		btnRemoveAll = new JButton("Remove all", imgRemoveAll);
		// Add and Remove start disabled and are enabled once a row is selected.
		btnAdd.setEnabled(false);
		btnRemove.setEnabled(false);
		btnAdd.addActionListener((ActionEvent e) -> {
			addOneResistance();
			updateButtonEnabled();
		});
		btnRemove.addActionListener((ActionEvent e) -> {
			removeOneResistance();
			updateButtonEnabled();
		});
		// Loaded here, before any Remove all click can show the dialog.
		this.icoInfo = createImageIcon("info.png", 24);
		btnRemoveAll.addActionListener((ActionEvent e) -> {
			// Buttons are refreshed after either answer; only Yes clears the list.
			int i = JOptionPane.showConfirmDialog(btnRemove, "Remove all items from the list?", "Confirmation needed",
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, icoInfo);
			if (i == JOptionPane.YES_OPTION) {
				removeAllResistances();
			}
			updateButtonEnabled();
		});

		JPanel paneButtons = new JPanel();
		paneButtons.setLayout(new BoxLayout(paneButtons, BoxLayout.X_AXIS));
		paneButtons.add(btnAdd);
		paneButtons.add(btnRemove);
		paneButtons.add(Box.createRigidArea(new Dimension(20, 0)));
		paneButtons.add(btnRemoveAll);
		paneButtons.add(Box.createRigidArea(new Dimension(20, 0)));

		JPanel paneFilter = new JPanel();
		paneFilter.setLayout(new FlowLayout(FlowLayout.LEFT));

		txtFilter.setFont(UiStyle.fontM());
		txtFilter.setToolTipText("Enter few letters of the resistance name");
		// Every edit of the filter text re-applies the filter.
		txtFilter.getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				newFilter();
			}

			public void insertUpdate(DocumentEvent e) {
				newFilter();
			}

			public void removeUpdate(DocumentEvent e) {
				newFilter();
			}
		});
		JLabel lblSearchImage = new JLabel(createImageIcon("search.png"));

		paneFilter.add(lblSearchImage);
		paneFilter.add(txtFilter);

		paneButtons.add(paneFilter);

		JPanel paneInfo = new JPanel();

		paneInfo.setLayout(new BorderLayout());

		paneInfo.add(paneButtons, BorderLayout.WEST);

		JPanel paneTop = new JPanel();
		paneTop.setLayout(new BorderLayout());
		paneTop.add(BorderLayout.NORTH, paneInfo);

		// NEW TABLE for K_Resistances
		table = new JTable();

		// TABLE EXTENDING ABSTRACT TABLE MODEL
		tm = KFactorTableModel.getInstance();
		table.setModel(tm);
		table.setPreferredScrollableViewportSize(new Dimension(500, 70));
		table.setFillsViewportHeight(true);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// sorter in the filter
		sorter = new TableRowSorter<AbstractTableModel>(tm);
		table.setRowSorter(sorter);

		// selection listener
		table.getSelectionModel().addListSelectionListener((ListSelectionEvent event) -> {

			this.selectedRow = table.getSelectedRow();

			if (this.selectedRow >= 0) {
				// Model index used by the add and remove actions.
				this.selectedResistance = table.convertRowIndexToModel(selectedRow);
			}
			btnAdd.setEnabled((this.selectedResistance >= 0));
			btnRemove.setEnabled(this.selectedResistance >= 0);
			btnRemoveAll.setEnabled(table.getRowCount() > 0);
		});

		JScrollPane pane = new JScrollPane();
		pane.getViewport().add(table);

		setLayout(new BorderLayout());
		add(BorderLayout.NORTH, paneTop);
		add(BorderLayout.CENTER, pane);

	}

	private ImageIcon createImageIcon(String path, int size) {
		Image image = new ImageIcon(PFC_Frame.class.getResource(path)).getImage();
		Image newImage = image.getScaledInstance(size, size, java.awt.Image.SCALE_SMOOTH);
		return new ImageIcon(newImage);
	}

	/**
	 * Case-insensitive regex on column 0 that matches anywhere in the name, so "elb" keeps "Elbow
	 * 90"; empty text keeps every row, and invalid text such as "(" leaves the previous filter in
	 * place.
	 */
	private void newFilter() {
		RowFilter<AbstractTableModel, Object> rf = null;

		int col = 0;
		try {
			rf = RowFilter.regexFilter("(?i)" + txtFilter.getText(), col);
		} catch (PatternSyntaxException e) {
			return;
		}

		sorter.setRowFilter(rf);
	}

	/**
	 * Based on visible rows after filtering, so a filter that hides every row disables all three
	 * buttons.
	 */
	private void updateButtonEnabled() {
		btnRemoveAll.setEnabled((table.getRowCount() > 0));
		btnRemove.setEnabled((table.getRowCount() > 0));
		btnAdd.setEnabled((table.getRowCount() > 0));
	}

	private void removeAllResistances() {
		tm.removeAll();
		// The sorter is told the model changed so its view-to-model mapping matches the new rows.
		sorter.modelStructureChanged();
		btnRemoveAll.setEnabled(false);
		kff.removeAllResistances();
	}

	private void removeOneResistance() {
		if (table.getRowCount() > 0) {

			// Removes by model index and returns the removed entry for KFactorFittings.
			K_Resistance kResistance = tm.removeOne(selectedResistance);
			sorter.modelStructureChanged();
			kff.remove(kResistance);
		}
		// Keeps the index in range after removing the last row; with 3 rows and index 2, removal
		// leaves 2 rows and the index becomes 1.
		if (selectedResistance >= tm.getRowCount())
			selectedResistance -= 1;
	}

	private void addOneResistance() {
		if ((table.getRowCount() > 0) && (selectedResistance >= 0)) {
			// Duplicates the selected entry by model index and passes the new one on.
			K_Resistance kResistance = tm.addOne(selectedResistance);
			sorter.modelStructureChanged();
			kff.add(kResistance);
		}
	}

	/**
	 * Column 0 gets 325 px and every other column 100 px.
	 */
	public void resizeColumnWidth(JTable table) {
		TableColumnModel columnModel = table.getColumnModel();
		for (int column = 0; column < table.getColumnCount(); column++) {
			int width = 100; // default column width
			if (column == 0)
				width = 325;
			columnModel.getColumn(column).setPreferredWidth(width);
		}
	}

	@Override
	public void K_ListChanged(List<K_Resistance> list) {
		// The model's list is replaced and its table rows rebuilt before the sorter is told the
		// structure changed.
		tm.setResistances(list);
		tm.createTableList();
		sorter.modelStructureChanged();
		resizeColumnWidth(table);
		// With auto-resize off the fixed widths are kept and the scroll pane scrolls horizontally
		// when they exceed its width.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

	}

	/**
	 * Loads a resource relative to PFC_Frame and scales it to 20x20; the two-argument overload
	 * takes the size.
	 */
	private ImageIcon createImageIcon(String path) {
		Image image = new ImageIcon(PFC_Frame.class.getResource(path)).getImage();
		Image newImage = image.getScaledInstance(20, 20, java.awt.Image.SCALE_SMOOTH);
		return new ImageIcon(newImage);
	}

	private FlatSVGIcon createFlatIcon(String imgName) {
		FlatSVGIcon icon = new FlatSVGIcon("icons/" + imgName, 24, 24);
		icon.setColorFilter(new FlatSVGIcon.ColorFilter(color -> UIManager.getColor("Label.foreground")));
		return icon;
	}

	public KFactorTableModel getTableModel() {
		return this.tm;
	}

	public JTable getTable() {
		return this.table;
	}

}
