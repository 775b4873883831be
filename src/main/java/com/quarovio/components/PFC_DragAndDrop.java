/*
 * Lets the user drag the selected row of a JTable to another place in the same table.
 * createTransferable records the selected view row as an Integer. importData converts that row and
 * the drop position from view to model indices, corrects the target for the removal of the dragged
 * row, and calls Reorderable.reorder on the model. It then reselects the moved row in view
 * coordinates.
 */
package com.quarovio.components;

import com.quarovio.interfaces.Reorderable;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

/**
 * Moves a table row by drag and drop within the same table. The table model must implement
 * Reorderable; the rows are passed to it as model indices.
 */
public class PFC_DragAndDrop extends TransferHandler {

    private static final long serialVersionUID = 1L;

    /**
     * Carries the dragged row's view index as an Integer, which has meaning only inside this
     * table; canImport enforces that.
     */
    private static final DataFlavor ROW_FLAVOR = new DataFlavor(Integer.class, "Row index");

    private final JTable table;

    public PFC_DragAndDrop(JTable table) {
        this.table = table;
    }

    @Override
    public int getSourceActions(JComponent c) {
        return MOVE;
    }

    @Override
    protected Transferable createTransferable(JComponent c) {
        // Captured when the drag starts; with no selection this is -1, which importData rejects.
        final Integer row = table.getSelectedRow();
        return new Transferable() {
            @Override
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] { ROW_FLAVOR };
            }

            @Override
            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return ROW_FLAVOR.equals(flavor);
            }

            @Override
            public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
                if (!isDataFlavorSupported(flavor)) {
                    throw new UnsupportedFlavorException(flavor);
                }
                return row;
            }
        };
    }

    @Override
    public boolean canImport(TransferSupport support) {
        return support.getComponent() == table && support.isDrop() && support.isDataFlavorSupported(ROW_FLAVOR);
    }

    @Override
    public boolean importData(TransferSupport support) {
        if (!canImport(support)) {
            return false;
        }
        int from;
        try {
            from = (Integer) support.getTransferable().getTransferData(ROW_FLAVOR);
        } catch (UnsupportedFlavorException | IOException ex) {
            return false;
        }
        if (from < 0) {
            return false;
        }
        // The drop row is a view position between rows; the row count means after the last one.
        int dropRow = ((JTable.DropLocation) support.getDropLocation()).getRow();
        int rowCount = table.getRowCount();
        if (dropRow < 0 || dropRow > rowCount) {
            dropRow = rowCount;
        }
        int modelFrom = table.convertRowIndexToModel(from);
        int modelTo = dropRow < rowCount ? table.convertRowIndexToModel(dropRow) : table.getModel().getRowCount();
        // reorder removes the row before inserting it, so a later position moves up by one.
        if (modelTo > modelFrom) {
            modelTo--;
        }
        // Example: dragging row 1 onto drop row 2 gives modelTo 2, lowered to 1, equal to
        // modelFrom. So a drop right above or below the row itself changes nothing and returns
        // false.
        if (modelTo == modelFrom) {
            return false;
        }
        ((Reorderable) table.getModel()).reorder(modelFrom, modelTo);
        // Converted back to a view index because a sorter may show the moved row elsewhere; -1
        // means it is filtered out, and then the selection is left alone.
        int view = table.convertRowIndexToView(modelTo);
        if (view >= 0) {
            table.getSelectionModel().setSelectionInterval(view, view);
        }
        return true;
    }
}
