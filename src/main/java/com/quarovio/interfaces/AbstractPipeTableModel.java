/*
 * Swing table model base adding String-keyed access: fetch a Pipe, or assign a Unit.
 */
package com.quarovio.interfaces;

import com.quarovio.equipment.Pipe;
import com.quarovio.tools.Unit;

import javax.swing.table.AbstractTableModel;

public abstract class AbstractPipeTableModel extends AbstractTableModel {

    public abstract Pipe getPipe(String dest);

    public abstract void setUnit(String dest, Unit unit);

}
