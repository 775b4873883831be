package com.quarovio.tablemodels;

import com.quarovio.entities.K_Resistance;
import com.quarovio.tools.NumbersUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/* This class is responsible for storing all needed data for table. */
public class KFactorTableModel extends AbstractTableModel // implements Singleton
{
    private static KFactorTableModel singleInstance;
    private static final String[] columnNames = {"Resistance name", "No. of items", "Item resistance", "Total resistance"};
    /**
     * Both lists are static, so every instance and caller share them. getResistances and
     * getAllResistances return the live table list, not a copy.
     */
    private static List<K_Resistance> allResistances = new ArrayList<>();
    private static List<K_Resistance> listResistances = new ArrayList<>();
     
    /** Private constructor will be accessible only via static, non specific method */
    private KFactorTableModel()
    {
    }
    
    public void setResistances( List<K_Resistance> allResistances)
    {
        // Copies the elements into the shared list; the caller's list object itself is not kept.
        KFactorTableModel.allResistances.clear();
        KFactorTableModel.allResistances.addAll(allResistances);
    }
    
    /** This method creates K_Resistance from the given values. 
     * In addition it add that object to listResistances object. At the end it fire changes 
     * for the update of table view.
     * @param values is a Object type array of values from form */
    public void addResistance(Object[] values)
    {
        // values[1] and values[2] must be Strings holding numbers, or this throws
        // ClassCastException or NumberFormatException. Every resistance added here gets type
        // ANGLE_VALVE.
        K_Resistance k_resistance = new K_Resistance((String)values[0], Double.valueOf((String)values[2]), K_Resistance.K_Type.ANGLE_VALVE);
        k_resistance.number = Integer.valueOf((String)values[1]);
        
        listResistances.add(k_resistance);
        fireTableDataChanged();
    }
    
    public static List<K_Resistance> getResistances()
    {
        return listResistances;
    }
    
    /** This method fills the table list from allResistances.
     *  In addition, this method calculates number of resistances.
     */
    public void createTableList()
    {
        listResistances.clear();
        listResistances.addAll(allResistances);
        
        int i;
        K_Resistance k;
        HashMap<K_Resistance, Integer> hs = new HashMap<>();
        
        // Merges resistances that are equal by K_Resistance equals and hashCode into one row with
        // a count. i advances only when a new one is kept. A removal always happens before index i
        // and shifts the rest left, so the element now at i is still unchecked.
        for(i=0; i< listResistances.size(); )
        {
            k = listResistances.get(i);
            
            if(hs.containsKey(k)) //if is duplicated, only increment number of duplicated resistances
            {
                hs.put(k, hs.get(k) + 1);
                // remove(Object) drops the first equal element, which is the one kept earlier. The
                // later duplicate therefore survives and rows can change order. Example: [A, B, A]
                // ends as [B, A] with A counted 2.
                listResistances.remove(k);
            }
            else
            {
                hs.put(k, 1);
                i++;
            }
        }
        
        for(K_Resistance res : listResistances)
        {
            // Overwrites any earlier count. The objects are shared with allResistances, so their
            // number changes there too.
            res.number = hs.get(res);
        }
    }
    
    /** Singleton access.
     * @return KFactorTableModel object */
    public static KFactorTableModel getInstance()
    {
        if( singleInstance == null )
            singleInstance = new KFactorTableModel();

        return singleInstance;
    }
 
    public void removeAll()
    {
        listResistances.clear();
        fireTableDataChanged();
    }
    
    public void addAll(List<K_Resistance> resistances)
    {   
        listResistances.clear();
        listResistances.addAll(resistances);
        
        fireTableDataChanged();
    }
    
    public K_Resistance removeOne(int selected)
    {   
        K_Resistance k = listResistances.get(selected);
        // Each call takes one item off, and at zero the row disappears. In that case the returned
        // object carries number 0.
        k.number -= 1;
        
        if(k.number == 0)
            listResistances.remove(k);  
        
        fireTableDataChanged();
        return k;
    }
    
    public void addOne(K_Resistance resistance)
    {
        listResistances.add(resistance);
        fireTableDataChanged();
    }
    
    public K_Resistance addOne(int selected)
    {
        listResistances.get(selected).number += 1;
        fireTableDataChanged();
        
        return listResistances.get(selected);
    }
    
    @Override
    public int getRowCount() 
    {
        return listResistances.size();
    }
    
    @Override
    public int getColumnCount() 
    {
        return getColumnNames().length;
    }
    
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) 
    {
        switch(columnIndex)
        {
            case 0:
                return listResistances.get(rowIndex).getName();
               
            case 1:
                return listResistances.get(rowIndex).number;
             
            case 2:
                double kSingle = listResistances.get(rowIndex).getSingleK();
                return NumbersUtil.roundToSignificantFigures(kSingle);
                
            case 3:
                // Total resistance is the single K times the number of items, e.g. 0.5 × 3 = 1.5.
                double kTotal  = listResistances.get(rowIndex).getSingleK() * listResistances.get(rowIndex).number;
                return NumbersUtil.roundToSignificantFigures(kTotal);
                
            default:
                return "0"; 
        }
        
    }
    
    @Override
    public String getColumnName(int col)
    {
        return getColumnNames()[col];
    }
    
    /** @return array of String objects representing names of columns (Headers).*/
    public String[] getColumnNames() 
    {
       return columnNames;
    }
    
    public List<K_Resistance> getAllResistances()
    {
        return listResistances;
    }
    
    public void update()
    {
        fireTableDataChanged();
    }
}
