/*
 * Serves a table of surface roughness ranges read from an XML file, one material group at a time.
 * The constructor loads every entry into surfaces, then immediately filters the default group into
 * surfacesGroup, so rows exist before any selection is made. setCurrentGroup refilters and
 * notifies listeners, getSurfaceGroups lists the distinct groups for choosing, and setUnit changes
 * the shared divisor and the header symbols.
 */
package com.quarovio.tablemodels;

import com.quarovio.entities.SurfaceRoughness;
import com.quarovio.tools.NumbersUtil;
import com.quarovio.tools.Unit;
import com.quarovio.xml.TableSurfaceXML;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class SurfaceTableModel extends AbstractTableModel {

    List<SurfaceRoughness> surfaces=new ArrayList<>();
    List<SurfaceRoughness> surfacesGroup=new ArrayList<>();
    String[] columnNames=new String[3];
    String currentGroup="Seamless steel pipes (commercial)";
    String[] units={"mm", "mm"};
    /**
     * Static, so a setUnit call on any instance rescales the values of every instance.
     */
    public static double coeffDistance=0.001;  //мм, в метрах

    public SurfaceTableModel(String fileName) {
        TableSurfaceXML tableXML = new TableSurfaceXML();
        surfaces = tableXML.readXML(fileName);
        setSurfaceGroup(currentGroup);
        setColumnNames();
    }

    @Override
    public int getRowCount() {
        return surfacesGroup.size();
    }

    @Override
    public int getColumnCount() {
        return 3;
    }

    @Override
    public String getColumnName(int i){
        return columnNames[i];
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (rowIndex==-1){
            // -1 returns the integer 0 instead of reaching surfacesGroup.get with a negative
            // index.
            return 0;
        }
        switch (columnIndex){
            case 0: return surfacesGroup.get(rowIndex).getConditionName();
            // The stored value is divided by 1000*coeffDistance; at the default 0.001 the divisor
            // is 1 and values show unchanged, while a coefficient of 1 turns a stored 0.05 into
            // 0.00005.
            case 1: return NumbersUtil.roundToSignificantFigures(
                    surfacesGroup.get(rowIndex).getMinimum()/(1000*coeffDistance),4);
            case 2: return NumbersUtil.roundToSignificantFigures(
                    surfacesGroup.get(rowIndex).getMaximum()/(1000*coeffDistance),4);
            default: return 0;
        }
    }

    private void setSurfaceGroup(String group){
        surfacesGroup.clear();
        for (SurfaceRoughness s:surfaces){
            if (s.getGroup().equalsIgnoreCase(group)){surfacesGroup.add(s);}
        }
        fireTableDataChanged();
    }

    public String getCurrentGroup() {
        return currentGroup;
    }

    public void setCurrentGroup(String currentGroup) {
        this.currentGroup = currentGroup;
        setSurfaceGroup(currentGroup);
    }

    public List<String> getSurfaceGroups(){
        List<String> groups=new ArrayList<>();
        for (SurfaceRoughness s:surfaces){
            groups.add(s.getGroup());
            // Removing duplicates after every addition keeps first-seen order, so groups A, B, A
            // give [A, B].
            removeDuplicates(groups);
        }
        return groups;
    }

    public SurfaceRoughness getSurfaceRoughness(String name){
        for (SurfaceRoughness s:surfacesGroup){
            // Searches only the current group, with an exact, case-sensitive name match; null when
            // none matches.
            if (s.getConditionName().equals(name))
                return s;
        }
        return null;
    }

    /**
     * Works in place: the caller's list is emptied and refilled with the first occurrence of each
     * string, in original order.
     */
    private void removeDuplicates(List<String> list){
        List<String> groups=new ArrayList<>();
        boolean b;
        for (String s:list){
            b=false;
            for (String t:groups){
                if(t.equals(s))
                    b=true;
            }
            if (!b) groups.add(s);
        }
        list.removeAll(list);
        for (String s:groups) list.add(s);
    }
    
    
    public void setUnit(String unitType, Unit unit){
        // Only "diameter" is handled; any other unitType leaves symbols and divisor unchanged but
        // still rebuilds the headers.
        switch (unitType){
            case "diameter":
                units[0]=unit.symbol;
                units[1]=unit.symbol;

                coeffDistance=unit.coeff;
                break;
        }
        setColumnNames();
        fireTableStructureChanged();  //вызов header
    }

    public String getUnit(){
        return units[0];
    }
    
    
    public void setColumnNames(){
        columnNames[0]="<html>Surface condition</html>";
        columnNames[1]="<html>Minimum roughness, k<sub>r min</sub> ["+units[0]+"]"+"</html>";
        columnNames[2]="<html>Maximum roughness, k<sub>r max</sub> ["+units[1]+"]"+"</html>";
    }
}
