package com.quarovio.tablemodels;

import com.quarovio.components.PFC_FluidTable;
import com.quarovio.components.PFC_UnitSelector;
import com.quarovio.entities.GasType;
import com.quarovio.entities.LoadPreferences;
import com.quarovio.interfaces.UnitSelectorInterface;
import com.quarovio.matter.FisVal;
import com.quarovio.service.NumbersUtil;
import com.quarovio.xml.TableXML;
import com.quarovio.xml.UnitsXML;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

/** This class is the TableModel for gases. Most of the methods that are not explained are overridden ones from AbstractTableModel.
 *  This class reads basic properties of gases via TableXML and reacts on unit selection from PFC_UnitSelector. 
 *  It is responsible to convert the values to the selected units and show them in the table. It implements methods from 
 *  FluidTableModel interface.
 *  It is designed as Singleton class. Based on selected gas, it changes given fluid properties.
 *  */
public class GasTableModel extends AbstractTableModel implements Serializable, FluidTableModel, UnitSelectorInterface  
{
    
    private static final long serialVersionUID = 1L;
    private TableXML tableXML;
    private List<GasType> allGases;
    private Object[][] gasesForTable;
    private String[] columnNames = new String[9]; // column names without units
    private String[] columnNamesWithUnit = new String[9];
    private GasType gas = new GasType(); // needed inside GasTableModel in method getValueSI, necessary to initialize
    private GasType selectedGas; 
    private static GasTableModel singleInstance;
    private static boolean editMode = false;
    private HashMap<String, FisVal> fluidProperties;
    private int selectedRow;
    private PFC_UnitSelector unitSelector;
    private static final int COL_DENSITY = 2;
    private static final int COL_VISCOSITY = 3;
    private static final int COL_MOLAR_MASS = 4; 
    private static final int COL_GAS_CONSTANT = 5;
    private static final int COL_SPEC_HEAT_PRESS = 6;
    private static final int COL_SPEC_HEAT_VOL = 7;
    private static final int COL_HEAT_RATIO = 8;
    private double[] oldCoeff = new double[9];
    private NumbersUtil numbersUtil = new NumbersUtil();
    public static final PFC_FluidTable.TableModel tableModel = PFC_FluidTable.TableModel.GAS;
    private LoadPreferences loadPreferences;

    /** This private constructor create data structure for table.
     *  It reads gas properties via TableXML object private reference 'tableXML', 
     *  then putting them into private list 'allGases'. Initializing Object type array private 'gasesForTable' by
     *  calling private 'createTableElements' method. Setting column name arrays and converting values to the preferred units.
     */
    private GasTableModel()
    {
      // Order matters. The table array must exist before calculateFromPreferences converts it.
      // columnNamesWithUnit must also be filled first, because the unit symbols are parsed out of
      // those headers.
      tableXML = new TableXML();
      tableXML.readXML("gas.xml", gas);
      allGases = gas.getFluids(); // gets all fluid objects read from the XML file.
      
      createTableElements();
      columnNames = getColumnNames(); // column names without units, used when building names for a newly selected unit.
      columnNamesWithUnit = getColumnNamesWithUnit(); // column names with units taken from preferences.
      // Values from gas.xml are taken to be in the units set by setInitialUnitCoeff, and this
      // converts them once into the units stored in preferences.
      calculateFromPreferences();
    }

   
    /** Converts all values from initial units to the units stored in preferences (read from column names). */
    private void calculateFromPreferences()
    {
        // Must run before any conversion. A fresh double array holds zeros, and
        // calculateTableElements multiplies by oldCoeff, so every value would otherwise become 0.
        setInitialUnitCoeff();
        UnitsXML unitsXML = UnitsXML.getInstance();
        
        int start, end ;
        String symbol;
        Double coeff;
        
        // Columns 0 and 1 are name and symbol text. Only columns 2 and up hold Double values that
        // can be converted.
        for (int i = 2; i < columnNamesWithUnit.length; i++)
        {
            // Every numeric header must contain "[" and "]"; without them indexOf returns -1 and
            // substring throws. The heat ratio header yields the symbol " - ", spaces included.
            start = columnNamesWithUnit[i].indexOf("[")+1;
            end = columnNamesWithUnit[i].indexOf("]");
            symbol =  columnNamesWithUnit[i].substring(start, end);
            
            // The result is unboxed for calculateTableElements, so a null from the lookup throws
            // NullPointerException.
            coeff = unitsXML.findUnitCoeffBySymbol(symbol);
            calculateTableElements(i, coeff);
        }
    }
    
    
    /** Singleton access.
     *  @return GasTableModel single instance.
     */
    
    public static GasTableModel getInstance()
    {
        if( singleInstance == null )
        {
            singleInstance = new GasTableModel();
            return singleInstance;
        }
        else
            return singleInstance;
    }
 
    
    /** @indexRow is a row index of gase in a table.
     *  @return name of gas at row position 'Index row'. */
    
    @Override
    public String getFluidName(int indexRow)
    {
        // Column 0 holds the name and column 1 the symbol. Both stay as read and are never
        // converted.
        return  gasesForTable[indexRow][0].toString();
    }
    
    
   /** @indexRow is a row index of gase in a table.
     *  @name is the name of the fluid which can differ from get name.
     *  @return name of gas at row position 'Index row'. */
    @Override
    public String getNameForLabel(int indexRow, String name)
    {
       // The name argument is not used, so the label is always the name in the table.
       return gasesForTable[indexRow][0].toString();
    }
    
    
    /** @return 'symbol' of gas at row position 'indexRow'. */
    @Override
    public String getFluidSymbol(int indexRow)
    {
        return gasesForTable[indexRow][1].toString();
    }
    
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        return editMode;
    }
    
  
    /** This method creates Table data structure, a 2D array of Object type. It iterates through list 'allGases'
     * and takes all required values from this list to 2D array.
     */
    private void createTableElements()
    {
        // Column order here must match the COL_ constants, getColumnNames and the indexes chosen
        // in unitSelected.
        int row = 0;
        gasesForTable = new Object[allGases.size()][9];      
    
        //prepare data structure
        for (GasType l : allGases)
        {
            gasesForTable[row][0] = l.getName();
            gasesForTable[row][1] = l.getSymbol();
            gasesForTable[row][2] = l.getDensity();
            gasesForTable[row][3] = l.getViscosity();
            gasesForTable[row][4] = l.getMolarMass();
            gasesForTable[row][5] = l.getGasConstant();
            gasesForTable[row][6] = l.getSpecHeatPressure();
            gasesForTable[row][7] = l.getSpecHeatVolume();
            gasesForTable[row][8] = l.getHeatRatio();
            
            row++;
        }     
    }
    
    @Override
    public Object getValueAt(int row, int col) 
    {        
        if(row == gasesForTable.length+1)
            return "";
                
        return gasesForTable[row][col];
    }
     
    @Override
    public int getColumnCount()
    {
        return columnNames.length;
    }
    
    @Override
    public int getRowCount()
    {
        return gasesForTable.length;
    }

    @Override
    public String getColumnName(int col) 
    {
        return columnNamesWithUnit[col];
    }
    
    /** Returning reference to selected GasType object. */
    public GasType getSelectedFluid()
    {
        return selectedGas;
    }  
    
    /** @param name is a name of selected gas, @param row the row index within a table*/
    @Override
    public void setSelectedFluid(String name, int row)
    {
        // The match ignores case and the first match wins. When no gas matches, the previous
        // selection and row stay unchanged.
        for( GasType f : allGases)  
           if(f.getName().equalsIgnoreCase(name))
           {
             selectedGas = f;
             selectedRow = row;
             break;
           }       
    }
    
    
    /** @fluidProperties reference to HashMap object which should be filled with values of gases.
    */
    @Override
    public void setFluidProperties(HashMap<String, FisVal> fluidProperties) 
    {
        // The previously held map is emptied before it is replaced, so passing the same map again
        // leaves it empty.
        if (this.fluidProperties != null)
            this.fluidProperties.clear();
        
        this.fluidProperties = fluidProperties;
    }
    
    /** Sets the values of known properties in the fluid properties map from the selected gas. */    
    @Override
    public void changeFluidProperties() 
    {
        // setFluidProperties and setSelectedFluid must have run first; otherwise fluidProperties
        // or selectedGas is null and this throws. Keys not handled below are left as they are.
        Map.Entry<String, FisVal> pair;
        Iterator it = fluidProperties.entrySet().iterator();
        FisVal fv;
                
        while(it.hasNext())
        {
            pair = (Map.Entry<String, FisVal>) it.next();
            
            switch(pair.getKey()) // pair.getKey() is String key in hashMap.
            {       
                case "density":  
                           fv = pair.getValue();
                           // Values come from the GasType object, not from the table array. They
                           // are the values as read and do not depend on the units chosen for the
                           // table columns. The second argument names the unit the stored value is
                           // in.
                           fv.setValueFromSI(gas.getValueSI(selectedGas.getDensity(), "kg/m\u00b3").toString());
                           break;
                    
                case "dynamic_viscosity":  
                           fv = pair.getValue();
                           fv.setValueFromSI(gas.getValueSI(selectedGas.getViscosity(), "cP").toString());  
                           break;
                    
                case "gas_constant":
                           fv = pair.getValue();
                           fv.setValueFromSI(gas.getValueSI(selectedGas.getGasConstant(), "J/kgK").toString()); 
                           break; 
                           
                case "spec_heat_ratio":
                            fv = pair.getValue();
                            // Heat ratio and Cp are passed with setValue, without going through an
                            // SI conversion.
                            fv.setValue(gas.getValue(selectedGas.getHeatRatio()).toString()); 
                            break;
                            
                case "spec_heat_press":
                            fv = pair.getValue();
                            fv.setValue(gas.getValue(selectedGas.getSpecHeatPressure()).toString()); 
                            break;   
            }
        }
}  
 
    /** Sets the comparator for all numeric columns. */
    public void setDoubleSorter( TableRowSorter sorter, PFC_FluidTable.DoubleComparator comparator)
    {
      // Columns 2 onward hold Double values. Columns 0 and 1 keep the sorter's default comparator.
      for(int i = 2; i < columnNamesWithUnit.length; i++ )
          sorter.setComparator(i,comparator);
    }

    /** This method is called by unitSelectorSubject. In this method we calling function for column name change, and function 
    for cell values changing.
     * @param unitType is type of unit, @param unitSymbol is a symbol of unit, @param unitCoeff is a coeficient for transforming
     * value of cell from SI unit to needed one.*/
    @Override
    public void unitSelected(PFC_UnitSelector.UnitType unitType, String unitSymbol, double unitCoeff)
    {
       int i = 0;
       switch(unitType)
       {
           case DENSITY:  
                      i = 2;
                      break;
               
           case VISCOSITY:
                      i = 3;
                      break;
                   
          case SPEC_HEAT:
                      i = 6;
                      break;
                      
          case HEAT_RATIO:
                      i = 8;
                      break;
               
          case MOLAR_MASS:
                      i = 4;
                      break;
                      
          case GAS_CONSTANT:
                      i = 5;
                      break;
                      
            // Types that have no column here, for example LHV_MASS_UNIT, leave the table
            // untouched.
            default: // unit types not shown in this table                            
                      return; 
       }
       
        // The header is built as base name plus " [symbol]</html>", since the base names in
        // columnNames carry no closing tag.
        setColumnName(i, columnNames[i] +" [" +unitSymbol+"]</html>");
        calculateTableElements( i, unitCoeff);
        // Cp and Cv share one unit, so the same coefficient converts both columns.
        if(i == 6) // If specific heat pressure is changed then specific heat volume must be changed, too.
           calculateTableElements( 7, unitCoeff);
    }

    /** @param selector is the reference to the PFC_UnitSelector object. */
    @Override
    public void setUnitSelectorSubject(PFC_UnitSelector selector)
    {
      unitSelector = selector;
      unitSelector.addUnitSelector(this);  
    }
    
    /** With every change of unit it change name of units inside the braket next to the 
    quantities.
     * @param col is column for which is changed name,  @param name is a new name of column*/
    private void setColumnName(int col, String name)
    {
        columnNamesWithUnit[col] = name; 
        
        // Column 7 gets the Cp header text with "Cp" replaced by "Cv", so both headers always show
        // the same unit.
        if(col == 6) // If specific heat pressure is changed then specific heat volume must be changed, too.
            columnNamesWithUnit[7] = name.replace("Cp", "Cv");
        
        // A structure change makes the table reread the column names, so the new unit appears in
        // the header.
        fireTableStructureChanged();
    }
    
    /** Function calculating values of cells in the column when sign from unit change showed up.
    * @param col is column index, @param coeff is coeficient of conversion.*/
    private void calculateTableElements(int col, double coeff)
    {   
        for(int i=0; i< gasesForTable.length; i++)
        {
           // Converts from the unit now shown to the new one as value × oldCoeff / coeff. Example:
           // viscosity 0.0181 with oldCoeff 1e-3 converted to a unit with coeff 1 gives 0.0181 ×
           // 1e-3 / 1 = 1.81e-5. Each conversion starts from the previously rounded value, so
           // switching units back and forth can shift the last digits.
           gasesForTable[i][col] = (Double)gasesForTable[i][col] * oldCoeff[col] / coeff; 
           gasesForTable[i][col] =  numbersUtil.roundToSignificantFigures((Double)gasesForTable[i][col]);
        }
          
        // Remembered so the next conversion of this column starts from the unit now shown.
        oldCoeff[col] = coeff;
        fireTableRowsUpdated(0, gasesForTable.length - 1);
    }
    

    
    /** Sets coefficients of the units in which values are read, so they can be converted to other units. */
    private void setInitialUnitCoeff()
    {
        // Indexes 0 and 1 stay 0. They are never read, because only columns 2 to 8 are converted.
        oldCoeff[2] = 1; //because at the begining I use SI units.
        oldCoeff[3] = 1e-3; // In viscosity I calculate from cP to Pa*s. 
        oldCoeff[4] = 1;
        oldCoeff[5] = 1;
        oldCoeff[6] = 1;
        oldCoeff[7] = 1;
        oldCoeff[8] = 1;
    }
    
    /** @return array of String objects representing names of columns (Headers).*/
    public String[] getColumnNames() 
    {
       return new String[] {
            "<html>Fluid<br>name</html>", 
            "<html>Fluid<br>symbol</html>",  
            "<html>Density<br>\u03c1", 
            "<html>Viscosity<br>\u03bc",
            "<html>Molar mass<br>M", 
            "<html>Gas constant<br>R",
            "<html>Specific heat<br>Cp",
            "<html>Specific heat<br>Cv", 
            "<html>Heat ratio<br>\u03ba"};
    }
    
    /** @return array of String objects with column names including unit postfixe */
    public String[] getColumnNamesWithUnit() 
    {   
        // Each call looks up the stored unit choice for one column. The heat ratio column has no
        // unit preference and always shows "[ - ]".
        loadPreferences = LoadPreferences.getInstance();
        String rhoUnit = loadPreferences.getColumnNamesWithUnit(getColumnNames()[2], PFC_UnitSelector.UnitType.DENSITY);
        String viscocityUnit = loadPreferences.getColumnNamesWithUnit(getColumnNames()[3], PFC_UnitSelector.UnitType.VISCOSITY);
        String molarMassUnit = loadPreferences.getColumnNamesWithUnit(getColumnNames()[4],PFC_UnitSelector.UnitType.MOLAR_MASS);
        String gasConstant = loadPreferences.getColumnNamesWithUnit(getColumnNames()[5],PFC_UnitSelector.UnitType.GAS_CONSTANT);
        String specHeatUnitPress = loadPreferences.getColumnNamesWithUnit(getColumnNames()[6], PFC_UnitSelector.UnitType.SPEC_HEAT);
        // Cv uses the SPEC_HEAT preference, the same as Cp, matching how unitSelected converts
        // both columns together.
        String specHeatUnitVolume = loadPreferences.getColumnNamesWithUnit(getColumnNames()[7],PFC_UnitSelector.UnitType.SPEC_HEAT);
       
        return  new String[] {
            "<html>Fluid<br>name</html>", 
            "<html>Fluid<br>symbol</html>",  
            rhoUnit, 
            viscocityUnit,
            molarMassUnit, 
            gasConstant,
            specHeatUnitPress,
            specHeatUnitVolume, 
            getColumnNames()[8] + "[ - ]" }; 
    }
    

    @Override
    public String getModelName() 
    {
       return "gases";
    }
}
