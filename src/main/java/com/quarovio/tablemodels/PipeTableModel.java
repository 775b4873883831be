/*
 * Serves a five-column table of pipe dimensions and unit weight, read from an XML file and
 * narrowed to one schedule at a time. Either constructor reads every pipe into pipes and builds
 * the headers; rows appear only after setCurrentSCH copies the matching pipes into pipesSCH and
 * notifies listeners. getValueAt divides lengths by coeffDistance and weight by coeffWeight, and
 * setUnit replaces one of these divisors along with its header symbol before asking the table to
 * rebuild its columns.
 */
package com.quarovio.tablemodels;

import com.quarovio.equipment.Pipe;
import com.quarovio.interfaces.AbstractPipeTableModel;
import com.quarovio.tools.NumbersUtil;
import com.quarovio.tools.Unit;
import com.quarovio.xml.TablePipesXML;

import java.util.ArrayList;
import java.util.List;

public class PipeTableModel extends AbstractPipeTableModel {
    /**
     * Divides OD, ID and WT; at the default 0.0254 a stored 0.0603 shows as about 2.374.
     */
    double coeffDistance=0.0254;  //дюйм, в метрах
    /**
     * Divides the stored unit weight; at the default 1.48815 a stored 14.8815 shows as 10.
     */
    double coeffWeight=1.48815;  //фнт/фут.значение в единицах СИ

    List<Pipe> pipes;
    List<Pipe> pipesSCH = new ArrayList<>();

    String currentSCH;
    String[] units = new String[4];
    String[] columnNames = new String[5];
    TablePipesXML tablePipesXML;

    public PipeTableModel(String fileName){
            tablePipesXML = new TablePipesXML();
            pipes = new ArrayList<>();
            pipes = tablePipesXML.readXML(fileName);

            setColumnNames();
    }

    /**
     * Uses the reader supplied by the caller instead of creating one; in this class it is used
     * only to read fileName here.
     */
    public PipeTableModel(String fileName, TablePipesXML tablePipesXML){
        this.tablePipesXML = tablePipesXML;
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
        return 5;
    }

    @Override
    public String getColumnName(int col) {
        return columnNames[col];
    }

    @Override
    public void setUnit(String unitType, Unit unit){
        // "diameter" relabels the three length columns and sets coeffDistance; "weight" relabels
        // column 4 and sets coeffWeight; other values change neither, though headers are still
        // rebuilt.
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
        columnNames[1]="<html>Outside diameter"+"<br>"+"OD ["+units[0]+"]"+"</html>";
        columnNames[2]="<html>Inside diameter"+"<br>"+"ID ["+units[1]+"]"+"</html>";
        columnNames[3]="<html>Wall thickness"+"<br>"+"WT ["+units[2]+"]"+"</html>";
        columnNames[4]="<html>Unit weight"+"<br>"+"w ["+units[3]+"]"+"</html>";
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // -1 yields "0" before any list access, since pipesSCH.get would throw for a negative
        // index.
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
            case 4:
                // Weight is the only column divided by coeffWeight instead of coeffDistance.
                return NumbersUtil.roundToSignificantFigures(pipesSCH.get(rowIndex).getW().doubleValue()/coeffWeight,4);
            default:
                return "0";
        }
    }

    private void setPipesSCH(String SCH){ //накладывает шаблон на все трубы
        // Rebuilt from scratch on each call so only pipes whose schedule equals SCH, ignoring
        // case, remain.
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
        // Exact NPS match within the current schedule only; returns the first match or null.
        for (Pipe p:pipesSCH) {
            if(p.getNPS().equals(s)){return p;}
        }
        return null;
    }
}
