/*
 * Serves a table of concrete pipe dimensions read from an XML file through TableConcretePipesXML,
 * showing only the pipes of one selected schedule. Rows come from pipesSCH, which stays empty
 * after construction until setCurrentSCH filters the loaded pipes into it and notifies listeners.
 * Each length cell is the stored value divided by coeffDistance. setUnit replaces that divisor and
 * the header symbols together and fires a structure change, so headers and values stay in step.
 */
package com.quarovio.tablemodels;

import com.quarovio.equipment.Pipe;
import com.quarovio.interfaces.AbstractPipeTableModel;
import com.quarovio.tools.NumbersUtil;
import com.quarovio.tools.Unit;
import com.quarovio.xml.TableConcretePipesXML;

import java.util.ArrayList;
import java.util.List;

public class PipeTableConcreteModel extends AbstractPipeTableModel {
    /**
     * Shared divisor for ID, OD and WT; with the default 0.0254 a stored 0.3048 is shown as 12.
     */
    double coeffDistance=0.0254;  //дюйм, в метрах
    double coeffWeight=1.48815;  //фнт/фут.значение в единицах СИ

    List<Pipe> pipes;
    List<Pipe> pipesSCH = new ArrayList<>();

    String currentSCH;
    String[] units = new String[4];
    String[] columnNames = new String[5];

    public PipeTableConcreteModel(String fileName){

            TableConcretePipesXML tablePipesXML = new TableConcretePipesXML();
            pipes = new ArrayList<>();
            pipes = tablePipesXML.readXML(fileName);

            setColumnNames();
    }

    @Override
    public int getRowCount() {
        return pipesSCH.size();
    }

    @Override
    public int getColumnCount() {
        return 4;
    }

    @Override
    public String getColumnName(int col) {
        return columnNames[col];
    }

    @Override
    public void setUnit(String unitType, Unit unit){
        // "diameter" puts one symbol on all three length headers; an unknown unitType alters
        // nothing but still rebuilds headers and fires.
        switch (unitType){
            case "diameter":
                units[0]=unit.symbol;
                units[1]=unit.symbol;
                units[2]=unit.symbol;

                coeffDistance=unit.coeff;
                break;
            case "weight":
                units[3]=unit.symbol;

                coeffWeight=unit.coeff;
                break;
        }
        setColumnNames();
        fireTableStructureChanged();  //вызов header
    }

    private void setColumnNames(){
        columnNames[0]="<html>Nominal pipe size"+"<br>"+"NPS"+"</html>";
        columnNames[1]="<html>Inside diameter"+"<br>"+"ID ["+units[0]+"]"+"</html>";
        columnNames[2]="<html>Outside diameter"+"<br>"+"OD ["+units[1]+"]"+"</html>";
        columnNames[3]="<html>Wall thickness"+"<br>"+"WT ["+units[2]+"]"+"</html>";
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // -1 is answered with "0" so pipesSCH.get never sees a negative index.
        if (rowIndex==-1){
            return "0";
        }
        // Column 1 is the inside diameter and column 2 the outside diameter, the same order as the
        // headers in setColumnNames.
        switch (columnIndex){
            case 0:
                return pipesSCH.get(rowIndex).getNPS();
            case 1:
                return NumbersUtil.roundToSignificantFigures
                        (pipesSCH.get(rowIndex).getID().doubleValue()/coeffDistance,4);
            case 2:
                return NumbersUtil.roundToSignificantFigures(pipesSCH.get(rowIndex).getOD().doubleValue()/coeffDistance,4);
            case 3:
                return NumbersUtil.roundToSignificantFigures(pipesSCH.get(rowIndex).getWT().doubleValue()/coeffDistance,4);
            default:
                return "0";
        }
    }

    private void setPipesSCH(String SCH){ //накладывает шаблон на все трубы
        // The schedule comparison ignores case, so "std" and "STD" select the same pipes.
        pipesSCH.clear();
        for (Pipe pipe : pipes) {
            if (pipe.getSCH().equalsIgnoreCase(SCH)) {
                pipesSCH.add(pipe);
            }
        }
        fireTableDataChanged();
    }

    public String getCurrentSCH() {
        return currentSCH;
    }

    public final void setCurrentSCH(String currentSCH) {
        this.currentSCH = currentSCH;
        setPipesSCH(currentSCH);
    }

    @Override
    public Pipe getPipe(String s){
        for (Pipe p:pipesSCH) {
            // NPS must match exactly; only the current schedule is searched, and null is returned
            // when nothing matches.
            if(p.getNPS().equals(s)){return p;}
        }
        return null;
    }
}
