/*
 * Keeps a table of stored calculation results, one column per FisVal, and lets the user store the
 * current values, restore a row back into them, remove rows, export to Excel and save or open JSON
 * files through DownloadService. Each column has a coefficient in actualCoeff that unitChanged
 * records when a value's unit changes. Values entering the table are divided by it, and values
 * leaving for saving are multiplied by it. The table sits behind a TableRowSorter, so every model
 * change calls modelStructureChanged, and the selection listener converts view rows to model rows
 * before Remove or Restore use them. Button enabling follows the row count and the current
 * selection.
 */
package com.quarovio.components;

import com.formdev.flatlaf.extras.FlatSVGIcon;
import com.formdev.flatlaf.extras.FlatSVGIcon.ColorFilter;
import com.quarovio.entities.K_Resistance;
import com.quarovio.matter.FisVal;
import com.quarovio.service.DownloadService;
import com.quarovio.tablemodels.KFactorTableModel;
import com.quarovio.tools.Input;
import com.quarovio.tools.NumbersUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DropMode;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

public class PFC_ResultsTable extends JPanel {

	private static final long serialVersionUID = 1L;
	final JTable table;
	/**
	 * Column count; it equals the length of fvList, and the column order follows that array.
	 */
	int columnNumber;
	FisVal[] fvList;

	private PFC_TableModel tm;
	private KFactorTableModel kftm;
	private JButton btnAdd;
	private JButton btnRemove;
	private JButton btnRemoveAll;
	private JButton btnRestore;
	private JButton btnExcel;
	private JButton btnSave;
	private JButton btnOpen;
	private TableRowSorter<AbstractTableModel> sorter;

	/**
	 * View index of the selected row, or -1.
	 */
	int selectedRow = -1;
	/**
	 * Model index of the selected row, used by both Remove and Restore; -1 when nothing is
	 * selected.
	 */
	int rowToRemove = -1;

	//to export, download ...
	private DownloadService ds = new DownloadService(null);
	/**
	 * Current coefficient per column; 0, the initial value, means values pass through unscaled.
	 */
	private double[] actualCoeff;
	
	private ImageIcon icoInfo;
	
	/**
	 * Only stores the table and factor model; the buttons, fvList, tm and sorter stay null, so
	 * only getTable and getResistancesFromTable work on an instance built this way.
	 */
	public PFC_ResultsTable(JTable table, KFactorTableModel tm) {
		
		this.table = table;
		this.kftm = tm;
	}

	public PFC_ResultsTable(FisVal[] fisval) {

		super(new BorderLayout());
		columnNumber = fisval.length;
		
		JLabel lblTableTitle = new JLabel("Store/Restore results");
		lblTableTitle.setFont(UiStyle.fontMBold());
		
		
		ImageIcon imgAdd, imgRemove, imgRemoveAll, imgRestore;
		ImageIcon imgSave, imgOpen, imgExcel;
		imgAdd = createFlatIcon("down-arrow.svg");
		imgRemove = createFlatIcon("cancel.svg");
		imgRemoveAll = createFlatIcon("cancel.svg");
		imgRestore = createFlatIcon("up-arrow.svg");
		imgSave = createFlatIcon("save.svg");
		imgOpen = createFlatIcon("open.svg");
		imgExcel = createFlatIcon("download.svg");

		btnAdd = new JButton("Store", imgAdd );
		btnRemove = new JButton("Remove", imgRemove);
		btnRemoveAll = new JButton("Remove all", imgRemoveAll);
		btnRestore = new JButton("Restore", imgRestore);
		btnExcel = new JButton("Excel", imgExcel);
		btnSave = new JButton("Save", imgSave);
		btnOpen = new JButton("Open", imgOpen);
		
		// Open is left enabled from the start; Remove and Restore follow the selection, while
		// Remove all, Excel and Save follow the row count.
		btnAdd.setEnabled(true);
		btnRemove.setEnabled(false);
		btnRemoveAll.setEnabled(false);
		btnRestore.setEnabled(false);
		btnExcel.setEnabled(false);
		btnSave.setEnabled(false);
		
		btnAdd.addActionListener(e -> addOneCalculation());
		btnRemove.addActionListener(e -> removeOneCalculation());
		icoInfo = createImageIcon("info.png", 24);
		btnRemoveAll.addActionListener(e -> {
			int choice = JOptionPane.showConfirmDialog(btnRemove, "Remove all items from the list?", 
					"Confirmation needed", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, icoInfo);
			if(choice == JOptionPane.YES_OPTION) {
				removeAllCalculations();
			}
		});
		btnRestore.addActionListener(e -> restoreCalculation());
		btnExcel.addActionListener(e -> exportCalculation());
		btnOpen.addActionListener(e -> openResults());
		btnSave.addActionListener(e -> saveResults());

		JPanel paneButtons = new JPanel();
		paneButtons.setLayout(new BoxLayout(paneButtons, BoxLayout.X_AXIS));
		paneButtons.add(Box.createRigidArea(new Dimension(20, 0)));
		paneButtons.add(lblTableTitle);
		paneButtons.add(Box.createRigidArea(new Dimension(20, 0)));
		paneButtons.add(btnAdd);
		paneButtons.add(btnRestore);
		paneButtons.add(Box.createRigidArea(new Dimension(20, 0)));
		paneButtons.add(btnRemove);
		paneButtons.add(btnRemoveAll);
		paneButtons.add(Box.createRigidArea(new Dimension(20, 0)));
		paneButtons.add(Box.createRigidArea(new Dimension(20, 0)));
		paneButtons.add(btnExcel);
		paneButtons.add(Box.createRigidArea(new Dimension(20, 0)));
		paneButtons.add(btnSave);
		paneButtons.add(btnOpen);

		// fvList must be assigned before getColNames runs, because it reads each value's symbol
		// and unit.
		this.fvList = fisval;
		actualCoeff = new double[fvList.length];
		tm = new PFC_TableModel(getColNames(), getCoefficients());
		
		// Gives each value's input panel a reference back to this table.
		for(FisVal fv:fvList) {
			fv.getInputer().setTable(this);
		}

		this.table = new JTable(tm);
		this.table.setPreferredScrollableViewportSize(new Dimension(300, 120));
		table.setFillsViewportHeight(true);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION );
		table.setRowHeight(20);
		table.getTableHeader().setPreferredSize(new Dimension(50,24));

		// JTable refuses drag support without a display (tests run headless).
		if (!GraphicsEnvironment.isHeadless()) {
			table.setDragEnabled(true);
		}
		// Rows are dropped between existing rows, and PFC_DragAndDrop handles the transfer.
		table.setDropMode(DropMode.INSERT_ROWS);
		table.setTransferHandler(new PFC_DragAndDrop(table));

		// After every add or remove the sorter is told the model changed, so its view-to-model
		// mapping is rebuilt.
		sorter = new TableRowSorter<AbstractTableModel>(tm);
		table.setRowSorter(sorter);

		// Converting to a model index keeps Remove and Restore pointing at the right row when the
		// view is sorted.
		table.getSelectionModel().addListSelectionListener(event -> {
			selectedRow = table.getSelectedRow();
			if (selectedRow < 0) {
				rowToRemove = -1;
			} else {
				rowToRemove = table.convertRowIndexToModel(selectedRow);
			}
			btnRemove.setEnabled(rowToRemove >= 0);
			btnRestore.setEnabled(rowToRemove >= 0);

		});

		JScrollPane scrollpane = new JScrollPane(table);
		this.add(BorderLayout.NORTH, paneButtons);
		this.add(BorderLayout.CENTER, scrollpane);
	}

	/**
	 * Loads the image relative to PFC_Frame's class and scales it smoothly to size by size pixels.
	 */
	private ImageIcon createImageIcon(String path, int size){
		Image image = new ImageIcon(PFC_Frame.class.getResource(path)).getImage();
		Image newImage = image.getScaledInstance(size, size,  java.awt.Image.SCALE_SMOOTH);  
		ImageIcon newIcon = new ImageIcon(newImage);
		return newIcon;
	}
	
	public JTable getTable() {
		return table;
	}

	
	/**
	 * Rescales each column from a coefficient of 1.0 to its current coefficient; openResults calls
	 * this after loading values that were saved multiplied by their coefficients.
	 */
	private void unitChanged() {
		int j = 0;
		for(FisVal fisVal:fvList) {
			tm.setCoefficient(1.0, actualCoeff[j], fisVal, j);

			j++;
		}
	}

	/**
	 * The headers are rebuilt first because they show the current unit; then only the first column
	 * whose FisVal equals fv gets the coefficient change and records the new coefficient, and an
	 * unmatched fv only refreshes the headers.
	 */
	public void unitChanged(double prevCoeff, double newCoeff, FisVal fv) {

		tm.setColumnNames(getColNames());
		tm.fireTableStructureChanged();
		int  i = 0;
		for(FisVal fisVal:fvList) {
			if(fisVal.equals(fv)) {
				
				tm.setCoefficient(prevCoeff, newCoeff, fisVal, i);
				actualCoeff[i] = newCoeff;
				return;
			}
			i++;
		}

	}

	/**
	 * Remove all, Excel and Save need at least one stored row.
	 */
	private void updateButtonEnabled() {
		boolean hasItems = table.getModel().getRowCount() > 0;
		btnRemoveAll.setEnabled(hasItems);
		btnExcel.setEnabled(hasItems);
		btnSave.setEnabled(hasItems);
	}
	
	private void addOneCalculation() {
		tm.addCalculation(fvList);
		sorter.modelStructureChanged();
		updateButtonEnabled();
	}

	/**
	 * Each value is parsed from its string form, so a non-numeric entry throws
	 * NumberFormatException; with coefficient 1000, an input of 5000 is stored as 5.0, and
	 * unscaled values skip the rounding.
	 */
	public void addOneCalculation(Object[] values) {
		double vals[] = new double[values.length];

		for(int i = 0; i < values.length; i++) {
			if(actualCoeff[i] == 0) {

				vals[i] = Double.valueOf(String.valueOf(values[i]));
			} else {
				vals[i] = Double.valueOf(String.valueOf(values[i])) 
						/ actualCoeff[i];
				vals[i] = NumbersUtil.roundToSignificantFigures(vals[i], 5);
			}
		}
		tm.addCalculation(vals);
		sorter.modelStructureChanged();
		updateButtonEnabled();
	}
	
	/**
	 * Nothing is removed when no row is selected, but the buttons are still refreshed.
	 */
	private void removeOneCalculation() {

		if(rowToRemove >= 0) {
			tm.removeCalculation(rowToRemove);
			sorter.modelStructureChanged();
		}
		updateButtonEnabled();
	}

	/**
	 * The emptied table leaves no row to remove, so Remove is switched off here directly.
	 */
	private void removeAllCalculations() {
		tm.removeAllCalculations();
		sorter.modelStructureChanged();
		btnRemove.setEnabled(false);		
		btnRemoveAll.setEnabled(false);
		updateButtonEnabled();
	}

	/**
	 * Copies the selected row into the values column by column, so the row must hold at least as
	 * many entries as fvList.
	 */
	private void restoreCalculation() {

		if(rowToRemove >= 0) {
			ArrayList<String> values = tm.getAllValues(rowToRemove);
			for(int i = 0; i< fvList.length; i++) {
				fvList[i].setValue(values.get(i));
			}
		}
	}

	/**
	 * Each header has the form "symbol [unit]</html>"; for "Q [m3/h]</html>" the symbol is the
	 * text before the first space, "Q", with tags stripped, and the unit runs from the character
	 * before '[' through ']', giving " [m3/h]".
	 */
	private void exportCalculation() {

		String[] valueSymbols = new String[getColNames().length];
		String[] valueUnits = new String[getColNames().length];
		int i = 0;
		for(String s: getColNames()) {
			valueSymbols[i] = Input.removeHTMLtags(s.substring(0,s.indexOf(' ')));
			valueUnits[i] = s.substring(s.indexOf('[') -  1, s.indexOf(']') + 1);
			i++;
		}
		ArrayList<ArrayList<String>> allCalculations = getCalculations();
		ds.downloadExcel(valueSymbols, valueUnits, allCalculations);
	}

	private void saveResults() {
		
		ds.saveJson(fvList, getSICalculations());
	}

	/**
	 * A null result leaves the current rows untouched; otherwise all rows are replaced, then
	 * rescaled to the current coefficients.
	 */
	private void openResults() {
		
		String[][] allCalcs = ds.openJson(fvList.length);

		if(allCalcs == null) return;

		tm.removeAllCalculations();
		
		for(int i = 0; i < allCalcs.length; i++) {
			tm.addCalculation(allCalcs[i]);
		}
		unitChanged();
		updateButtonEnabled();
	}

	private ArrayList<ArrayList<String>> getCalculations() {
		return tm.getCalculations();

	}

	public List<K_Resistance> getResistancesFromTable() {
		
		return this.kftm.getAllResistances();

	}
	
	/**
	 * Reverses the division done on entry: with coefficient 1000, a stored 5.0 is written as
	 * 5000.0 after rounding to 5 significant figures, and columns with coefficient 0 keep their
	 * text as is.
	 */
	public ArrayList<ArrayList<String>> getSICalculations() {

		int i = 0, j = 0;
		String v;
		ArrayList<ArrayList<String>> valuesLists = new ArrayList<ArrayList<String>>();

		for(ArrayList<String> list:getCalculations()) {
			ArrayList<String> values = new ArrayList<String>();
			for(String s:list) {
				// A "-" cell becomes "0" so it parses as a number when scaled.
				if(s.equals("-")) s = s.replaceAll("-", "0");
				if(actualCoeff[j] != 0) {
					double value = Double.valueOf(s) * actualCoeff[j];
					value = NumbersUtil.roundToSignificantFigures(value, 5);
					v = String.valueOf(value);
				} else v = s;
				values.add(j,v);
				j++;
			}
			valuesLists.add(i, values);
			j = 0;
			i++;
		}
		return valuesLists;
	}

	/**
	 * Columns without a unit get " [ - ]", so every header contains the space and brackets that
	 * exportCalculation splits on.
	 */
	private String[] getColNames() {

		String[] colNames = new String[columnNumber];
			
		for(int column = 0; column < columnNumber; column++) {
			String s = fvList[column].getSymbol();
			if(fvList[column].hasUnit()) {
				s += " [" +  fvList[column].getCurrentUnit() + "]";
			} else {
				s += " [ - ]";
			}
			colNames[column] = s + "</html>";
		}


		return colNames;
	}
	
	private double[] getCoefficients() {

		double[] coefficients = new double[columnNumber];
		
		for(int column = 0; column < columnNumber; column++) {
		}
		
		return coefficients;
	}
	
	/**
	 * Loads a row into the values using tm.getValueAt, so row is a model index, not a view index.
	 */
	public void getValue(int row) {

		for(int col = 0; col < columnNumber; col++) {
			fvList[col].setValue(String.valueOf(tm.getValueAt(row, col)));
		}
	}

	/**
	 * The color filter maps every icon color to the theme's label foreground.
	 */
	private FlatSVGIcon createFlatIcon(String imgName) {
		FlatSVGIcon icon = new FlatSVGIcon("icons/"+ imgName ,24,24)
				.setColorFilter( new ColorFilter( color -> UIManager.getColor("Label.foreground") ));
		return icon;
	}

	private ImageIcon createImageIcon(String path){
		Image image = new ImageIcon(PFC_Frame.class.getResource(path)).getImage();
		Image newImage = image.getScaledInstance(20, 20,  java.awt.Image.SCALE_SMOOTH);  
		ImageIcon newIcon = new ImageIcon(newImage);
		return newIcon;
	}
}
