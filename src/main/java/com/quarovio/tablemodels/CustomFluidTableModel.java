package com.quarovio.tablemodels;

/**
 * A fluid table the user can edit: rows can be added and removed, and the table loaded from and
 * saved to a file.
 */
public interface CustomFluidTableModel extends FluidTableModel {

	/**
	 * Adds new row in JTable with default values.
	 */
	public void addRow();

	/**
	 * Removes selected row in JTable.
	 */
	public void removeRow();

	/**
	 * Opens a file and loads its fluids into the table.
	 */
	public void openFile();

	/**
	 * Saves table data into a file.
	 */
	public void saveFile();

	/**
	 * Sets fluid table model to be in edit mode TRUE or in view mode FALSE.
	 * Edit mode enables editing of table fields and view mode disables it.
	 */
	public void setEditMode(boolean editMode);
}
