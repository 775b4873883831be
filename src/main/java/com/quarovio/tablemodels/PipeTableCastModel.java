/*
 * Serves a table of cast pipe dimensions read from an XML file, showing only the pipes of one
 * chosen schedule. The constructor loads every pipe into pipes through TableCastPipesXML and
 * builds the headers, but pipesSCH stays empty, so the table has no rows until setCurrentSCH
 * filters pipes into it. getValueAt reads only pipesSCH and divides each stored length by
 * coeffDistance. setUnit swaps that divisor together with the header symbols, then asks listeners
 * to rebuild the columns.
 */
package com.quarovio.tablemodels;

import com.quarovio.equipment.Pipe;
import com.quarovio.interfaces.AbstractPipeTableModel;
import com.quarovio.tools.NumbersUtil;
import com.quarovio.tools.Unit;
import com.quarovio.xml.TableCastPipesXML;

import java.util.ArrayList;
import java.util.List;

public class PipeTableCastModel extends AbstractPipeTableModel {
    /**
     * Divisor for every stored OD, ID and WT in getValueAt; with the default 0.0254 a stored
     * 0.1143 shows as 4.5.
     */
    double coeffDistance=0.0254;  //дюйм, в метрах
    double coeffWeight=1.48815;  //фнт/фут.значение в единицах СИ

    List<Pipe> pipes;
    /**
     * Pipes whose schedule equals currentSCH ignoring case; every row count, cell value and
     * getPipe lookup reads this list, not pipes.
     */
    List<Pipe> pipesSCH = new ArrayList<>();

    String currentSCH;
    String[] units = new String[4];
    String[] columnNames = new String[5];

    public PipeTableCastModel(String fileName){

            TableCastPipesXML tablePipesXML = new TableCastPipesXML();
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
        // Any other unitType changes neither symbols nor divisor, yet the headers are still
        // rebuilt and the structure event still fires.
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
        columnNames[1]="<html>External diameter"+"<br>"+"OD ["+units[0]+"]"+"</html>";
        columnNames[2]="<html>Internal diameter"+"<br>"+"ID ["+units[1]+"]"+"</html>";
        columnNames[3]="<html>Wall thickness"+"<br>"+"WT ["+units[2]+"]"+"</html>";
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // A row of -1 returns "0" instead of reaching pipesSCH.get, which would throw for a
        // negative index.
        if (rowIndex==-1){
            return "0";
        }
        switch (columnIndex){
            case 0:
                return pipesSCH.get(rowIndex).getNPS();
            case 1:
                return NumbersUtil.roundToSignificantFigures
                        (pipesSCH.get(rowIndex).getOD().doubleValue()/coeffDistance,4);
            case 2:
                return NumbersUtil.roundToSignificantFigures(pipesSCH.get(rowIndex).getID().doubleValue()/coeffDistance,4);
            case 3:
                return NumbersUtil.roundToSignificantFigures(pipesSCH.get(rowIndex).getWT().doubleValue()/coeffDistance,4);
            default:
                return "0";
        }
    }

    private void setPipesSCH(String SCH){ //накладывает шаблон на все трубы
        // Clearing first keeps rows of a previous schedule out of the new selection; an unmatched
        // schedule leaves the table empty.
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
            // Matches NPS exactly and case-sensitively, only among the current schedule's pipes;
            // the first match wins and null means none matched.
            if(p.getNPS().equals(s)){return p;}
        }
        return null;
    }
}
