/*
 * Shows the pipes from an XML file that share one outside diameter. setCurrentDiameter filters the
 * full list into pipesSize, and the table rows are that filtered list. Values stay as read and are
 * divided by the current length or weight coefficient each time a cell is requested, so setUnit
 * only swaps coefficients and headers. getPipe maps a displayed wall thickness back to a pipe in
 * the current filter.
 */
package com.quarovio.tablemodels;

import com.quarovio.equipment.Pipe;
import com.quarovio.interfaces.AbstractPipeTableModel;
import com.quarovio.tools.NumbersUtil;
import com.quarovio.tools.Unit;
import com.quarovio.xml.TableEnPipesXML;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;

public class PipeEnTableModel extends AbstractPipeTableModel{

	/**
	 * Coefficients the stored values are divided by for display; with 0.001, an OD stored as
	 * 0.1143 shows as 114.3.
	 */
	double coeffDistance = 0.001;
	double coeffWeight = 1;
	List<Pipe> pipes;
	/**
	 * Pipes with the current outside diameter. The list is empty until setCurrentDiameter runs, so
	 * the table starts with no rows.
	 */
	List<Pipe> pipesSize = new ArrayList<>();
	double currentDiameter;

	/**
	 * Unit symbols for OD, ID, WT and weight; each stays null until setUnit sets it.
	 */
	String[] units = new String[4];
	String[] columnNames = new String[5];
	TableEnPipesXML tablePipesXML;

	public PipeEnTableModel(String fileName)	{
		tablePipesXML = new TableEnPipesXML();
		pipes = new ArrayList<>();
		
		pipes = tablePipesXML.readXML(fileName);
		
		setColumnNames();
	}
	
	public PipeEnTableModel(String fileName, TableEnPipesXML xml)	{
		tablePipesXML = xml;
		pipes = new ArrayList<>();
		pipes = tablePipesXML.readXML(fileName);
		setColumnNames();
	}
	
	@Override
	public int getRowCount()	{
		return pipesSize.size();		
	}
	
	@Override
	public int getColumnCount()	{
		return 5;		
	}
	
	@Override
	public String getColumnName(int col) {
        return columnNames[col];
    }
	
	/**
	 * A "diameter" type sets one symbol and coefficient for all three length columns, and "weight"
	 * sets them for the last column; any other type only rebuilds the headers. The structure event
	 * redraws the headers, and cells use the new coefficient on their next read.
	 */
	@Override
	public void setUnit(String unitType, Unit unit) {
		
		switch (unitType) {
		case "diameter":
			units[0] = unit.symbol;
			units[1] = unit.symbol;
			units[2] = unit.symbol;
			coeffDistance = unit.coeff;
			break;
		case "weight":
			units[3] = unit.symbol;
			coeffWeight = unit.coeff;
			break;
		}
		
		setColumnNames();
		
		fireTableStructureChanged();
		
	}
	
	private void setColumnNames()	{
		columnNames[0] = "<html>Nominal pipe size<br>DN</html>";
		columnNames[1] = "<html>Outside diameter<br>OD [" + units[0] + "]</html>";
		columnNames[2] = "<html>Inside diameter<br>ID [" + units[1] + "]</html>";
		columnNames[3] = "<html>Wall thickness<br>WT [" + units[2] + "]</html>";
		columnNames[4] = "<html>Unit weight<br>w [" + units[3] + "]</html>";	
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {

		// A row of -1 yields "0" instead of indexing the list.
		if(rowIndex == -1)
			return "0";
		
		switch (columnIndex) {
		case 0:
            return pipesSize.get(rowIndex).getNPS();
		case 1:
            // Each length or weight is divided by its display coefficient and rounded to four
            // significant figures.
            return NumbersUtil.roundToSignificantFigures(pipesSize.get(rowIndex).getOD().doubleValue() / coeffDistance, 4);
		case 2:
            return NumbersUtil.roundToSignificantFigures(pipesSize.get(rowIndex).getID().doubleValue() / coeffDistance, 4);
		case 3:
            return NumbersUtil.roundToSignificantFigures(pipesSize.get(rowIndex).getWT().doubleValue() / coeffDistance, 4);
		case 4:
            return NumbersUtil.roundToSignificantFigures(pipesSize.get(rowIndex).getW().doubleValue() / coeffWeight, 4);
		default:
			return "0";
		}

	}
	
	private void setPipesDiameter(double size){
		pipesSize.clear();
		// The size is always taken as millimetres, whatever coeffDistance is. The product is
		// compared with the stored OD within 1e-9 m, so a last-bit rounding difference still matches.
		size *= 0.001;
		for(Pipe pipe : pipes)
		{
			if(Math.abs(pipe.getOD().doubleValue() - size) < 1e-9)
			{
				pipesSize.add(pipe);
			}
		}
		
		fireTableDataChanged();
	}

	public double getCurrentDiameter()	{
		return currentDiameter;
	}

	public final void setCurrentDiameter(double currentDiameter)		{
		this.currentDiameter = currentDiameter;
		
		setPipesDiameter(currentDiameter);
	}

    /**
     * Finds the filtered pipe whose wall thickness equals the displayed value given. The text is
     * scaled back by coeffDistance, and both sides are rounded to three significant figures, so
     * "6.3" at 0.001 becomes 0.0063 and matches a stored 0.00630. Only pipesSize is searched, null
     * is returned when nothing matches, and text BigDecimal cannot parse throws.
     */
    @Override
    public Pipe getPipe(String wallThickness) {
        
        MathContext m = new MathContext(3);
        BigDecimal wt = new BigDecimal(wallThickness);
        wt = wt.multiply(new BigDecimal(coeffDistance));
        wt = wt.round(m);
        
        for(Pipe pipe : pipesSize) {
            // A BigDecimal made from a double keeps its full binary expansion. Rounding to three
            // digits, together with compareTo ignoring scale, makes near-equal values compare
            // equal.
            BigDecimal pipeWT = new BigDecimal(pipe.getWT().doubleValue());
            pipeWT = pipeWT.round(m);
            if(pipeWT.compareTo(wt) == 0)   {
                return pipe;
            }
        }

        return null;
    }


}
