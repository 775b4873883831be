package com.quarovio.tablemodels;

import com.quarovio.components.PFC_FluidTable;
import com.quarovio.components.PFC_UnitSelector;
import com.quarovio.entities.LiquidFuelType;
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

/**
 * Same structure as GasTableModel, for liquid fuels with six columns: name, symbol, density,
 * viscosity, lower heat value per mass and molar mass.
 */
public class LiquidFuelTableModel extends AbstractTableModel implements Serializable, FluidTableModel, UnitSelectorInterface  
{  
    private static final long serialVersionUID = 1L;
    private TableXML tableXMLReader;
    private List<LiquidFuelType> allLiquids;
    private Object[][] liquidsForTable;
    private String[] columnNames = new String[6]; // column names without units
    private String[] columnNamesWithUnit = new String[6];
    private LiquidFuelType liquidFuel = new LiquidFuelType(); // needed inside LiquidFuelTableModel in method getValueSI, necessary to initialize
    private LiquidFuelType selectedLiquid;
    private static LiquidFuelTableModel singleInstance = null;
    private HashMap<String, FisVal> fluidProperties;
    private PFC_UnitSelector unitSelector;
    private static final int COL_DENSITY = 2;
    private static final int COL_VISCOSITY = 3;
    private static final int COL_LHV = 4;
    private static final int COL_MOLAR_MASS = 5;
    private double[] oldCoeff = new double[6];
    private NumbersUtil numbersUtil = new NumbersUtil();
    public static final PFC_FluidTable.TableModel tableModel = PFC_FluidTable.TableModel.LIQUID_FUEL;
    public boolean isGas;
    private LoadPreferences loadPreferences;
    
    /** This private constructor create data structure for table.
     *  It reads liquid fuel properties via TableXML object field 'tableXMLReader', putting them into field 'allLiquids'.
     *  Initializing Object type array field 'liquidsForTable' by calling 'createTableElements' method.
     *  Setting column name arrays and converting values to the preferred units. 
     * */     
    private LiquidFuelTableModel()
    {
      // Order matters. The table array and columnNamesWithUnit must both exist before
      // calculateFromPreferences parses the headers and converts the values.
      tableXMLReader = new TableXML();
      tableXMLReader.readXML("liquid_fuel.xml", liquidFuel);
      allLiquids = liquidFuel.getFluids();
      
      createTableElements();
      columnNames = getColumnNames(); // column names without units, used when building names for a newly selected unit.
      columnNamesWithUnit = getColumnNamesWithUnit();  
      calculateFromPreferences();
    }
    
    /** Converts all values from initial units to the units stored in preferences (read from column names). */
    private void calculateFromPreferences()
    {
        // Must run before any conversion, because the zeros in a fresh oldCoeff array would turn
        // every value into 0.
        setInitialUnitCoeff();
        UnitsXML unitsXML = UnitsXML.getInstance();
        
        int start, end ;
        String symbol;
        Double coeff;
        
        // Every header from column 2 on must contain brackets and a symbol known to UnitsXML. A
        // missing bracket makes substring throw, and a null coefficient throws when unboxed.
        for (int i = 2; i < columnNamesWithUnit.length; i++)
        {
            start = columnNamesWithUnit[i].indexOf("[")+1;
            end = columnNamesWithUnit[i].indexOf("]");
            symbol =  columnNamesWithUnit[i].substring(start, end);
            
            coeff = unitsXML.findUnitCoeffBySymbol(symbol);
            calculateTableElements(i, coeff);
        }
    } 
    
    /** Singleton access.
     *  @return LiquidFuelTableModel single instance.
     */
    public static LiquidFuelTableModel getInstance()
    {
        if( singleInstance == null )
        {
           singleInstance = new LiquidFuelTableModel();
        }
        return singleInstance;
    }
    

    /** @indexRow is a row index of liquid in a table.
     *  @return 'name' of liquid at row position 'indexRow'. */
    @Override
    public String getFluidName(int indexRow)
    {
        return  liquidsForTable[indexRow][0].toString();
    }
    
    
   /** @indexRow is a row index of liquid in a table.
     *  @name is label to be shown on the calculator start gui.
     *  @return 'name' of liquid at row position 'indexRow'. */
    @Override
    public String getNameForLabel(int indexRow, String name)
    {
        // The name argument is not used, so the label is always the name in the table.
        return liquidsForTable[indexRow][0].toString();
    }
    

    /** @indexRow is a row index of liquid in a table.
     *  @return 'symbol' of liquid at row position 'indexRow'. */
    @Override
    public String getFluidSymbol(int indexRow)
    {
        return liquidsForTable[indexRow][1].toString();
    }
    
  
    /** This method creates Table data structure, a 2D array of Object type. It iterates through list 'allLiquids'
     * and takes all required values from this list to 2D array.
     */
    private void createTableElements()
    {
        int row = 0;
        // Column order must match the COL_ constants and getColumnNames.
        liquidsForTable = new Object[allLiquids.size()][6];      
    
        //prepare data structure
        for (LiquidFuelType l : allLiquids)
        {
            liquidsForTable[row][0] = l.getName();
            liquidsForTable[row][1] = l.getSymbol();
            liquidsForTable[row][2] = l.getDensity();
            liquidsForTable[row][3] = l.getViscosity();
            liquidsForTable[row][4] = l.getLHV_Mass();
            liquidsForTable[row][5] = l.getMolarMass();
            
            row++;
        }     
    }
    
    @Override
    public Object getValueAt(int row, int col) 
    {        
        // There is no isCellEditable override, so AbstractTableModel keeps every cell read-only.
        return liquidsForTable[row][col]; 
    }
     
    @Override
    public int getColumnCount()
    {
        return columnNames.length;
    }
    
    @Override
    public int getRowCount()
    {
        return liquidsForTable.length;
    }
    
    @Override
    public String getColumnName(int col) 
    {   
        return columnNamesWithUnit[col];
    }
    
    /** Returning reference to selected LiquidFuelType object. */
    public LiquidFuelType getSelectedFluid()
    {   
        return selectedLiquid;
    }  
    
    /** @param name is a name of selected liquid, @param row the row index within a table*/
    @Override
    public void setSelectedFluid(String name, int row)
    {   
        // The match ignores case and the first match wins; with no match the previous selection
        // stays. The row argument is not used.
        for( LiquidFuelType f : allLiquids)  
           if(f.getName().equalsIgnoreCase(name))
           {
              selectedLiquid = f;
              break;
           }       
    }
    
    
    /** Sets the map of fluid properties that will be filled with values of the selected liquid. */
    @Override
    public void setFluidProperties(HashMap<String, FisVal> fluidProperties) 
    {
        // The previously held map is emptied before it is replaced, so passing the same map again
        // leaves it empty.
        if (this.fluidProperties != null)
            this.fluidProperties.clear();
        
        this.fluidProperties = fluidProperties;
    }
     
    /** This method sets the values of known properties in the fluid properties map from the selected liquid. */
    @Override
    public void changeFluidProperties() 
    {
        Map.Entry<String, FisVal> pair;
        // setFluidProperties and setSelectedFluid must have run first, or this throws on null.
        // Only the three keys below are filled, and molar mass is never copied. Values come from
        // the LiquidFuelType object, not from the table, so table unit choices do not affect them.
        Iterator it = fluidProperties.entrySet().iterator();
        FisVal fv;
                
        while(it.hasNext())
        {
            pair = (Map.Entry<String, FisVal>) it.next();
            
            if(pair.getKey().equals("density")) 
            {
                fv = pair.getValue();
                fv.setValueFromSI(liquidFuel.getValueSI(selectedLiquid.getDensity(), "kg/m\u00b3").toString());
            }
            else if(pair.getKey().equals("lower_heat_value_mass")) 
            {
                fv = pair.getValue();
                fv.setValueFromSI(liquidFuel.getValueSI(selectedLiquid.getLHV_Mass(), "MJ/kg").toString());  
            }
            else if(pair.getKey().equals("dynamic_viscosity")) 
            {
                fv = pair.getValue();
                fv.setValueFromSI(liquidFuel.getValueSI(selectedLiquid.getViscosity(), "cP").toString()); 
            }
        }
}
    
    /** Sets the comparator for all numeric columns. */
    public void setDoubleSorter( TableRowSorter sorter, PFC_FluidTable.DoubleComparator comparator)
    {
      // Columns 2 to 5 hold Double values. Columns 0 and 1 keep the sorter's default comparator.
      for(int i = 2; i < columnNamesWithUnit.length; i++ )
          sorter.setComparator(i,comparator);
    }
    
    /** This method is called after selection of a unit for a property.
     * It calls method in order to convert number and dispay it in the table cell for column property. 
     * @param unitType is type of unit, @param unitSymbol is a symbol of unit, @param unitCoeff is a coeficient for transforming
     * value of cell from SI unit to needed one.*/
    @Override
    public void unitSelected(PFC_UnitSelector.UnitType unitType, String unitSymbol, double unitCoeff)
    {
       int i = 0;
       switch(unitType)
       {
           case MOLAR_MASS:
                      i = COL_MOLAR_MASS;
                      break;
               
           case DENSITY:
                      i = COL_DENSITY;
                      break;
                   
          case VISCOSITY:
                      i = COL_VISCOSITY;
                      break;
                   
          case LHV_MASS_UNIT:
                      i = COL_LHV;
                      break;                              
               
            // Types that have no column here, for example SPEC_HEAT, leave the table untouched.
            default: // unit types not shown in this table                            
                      return; 
       }
       
        // The header is built as base name plus " [symbol]</html>", since the base names carry no
        // closing tag.
        setColumnName(i, columnNames[i] +" [" +unitSymbol+"]</html>"); 
        calculateTableElements( i, unitCoeff);
    }

    /** This method sets reference to object which send signal to observers whenever user selects different unit for property. */
    @Override
    public void setUnitSelectorSubject(PFC_UnitSelector selector)
    {
      unitSelector = selector;
      unitSelector.addUnitSelector(this);  
    }
    
    /** Every change of the name of unit is reflected on tittle of property column. 
     * @param col is index of a column, @param name is a new name of column*/
    private void setColumnName(int col, String name)
    {
        columnNamesWithUnit[col] = name; 
        // A structure change makes the table reread the column names, so the new unit appears in
        // the header.
        fireTableStructureChanged();
    }
    
    /** This method calculates value for a property in needed unit, then sets cell with new value, and signals table to revalidate.
    * @param col is column index, @param coeff is coeficient of conversion.*/
    private void calculateTableElements(int col, double coeff)
    {   
        for(int i=0; i< liquidsForTable.length; i++)
        {
            // Converts as value × oldCoeff / coeff, rounded to 5 significant figures. Example:
            // density 850 with oldCoeff 1 converted to a unit with coeff 1000 gives 0.85. Each
            // conversion starts from the previously rounded value.
            liquidsForTable[i][col] = (Double)liquidsForTable[i][col] * oldCoeff[col] / coeff;
            liquidsForTable[i][col] =  numbersUtil.roundToSignificantFigures((Double)liquidsForTable[i][col], 5);
        }
          
        // Remembered so the next conversion of this column starts from the unit now shown.
        oldCoeff[col] = coeff;
        fireTableRowsUpdated(0, liquidsForTable.length - 1);
    }
    
    
    /** Sets coefficients of the units in which values are read, so they can be converted to other units. */
    private void setInitialUnitCoeff()
    {
        // Indexes 0 and 1 are never read, and the assignment order does not matter. Because column
        // 4 starts at 1e6, an LHV value v read from the file shows as v × 1e6 / coeff of the
        // preferred unit.
        oldCoeff[2] = 1; //because at the begining I use SI units.
        oldCoeff[5] = 1;
        oldCoeff[4] = 1e6;
        oldCoeff[3] = 1e-3; // In viscosity I calculate from cP to Pa*s. 
    }
    
    /** @return array of String objects representing names of columns (Headers).*/
    public String[] getColumnNames() 
    {
       return new String[] {
            "<html>Fluid<br>name</html>",  //html label allows a line break in the header.
            "<html>Fluid<br>symbol</html>", 
            "<html>Density<br>\u03c1", 
            "<html>Viscosity<br>\u03bc",
            "<html>Lower heat value<br>LHV",     
            "<html>Molar mass<br>M"};    
    }
    
    /** @return String type  array with column names including unit postfixes. */
    public String[] getColumnNamesWithUnit() 
    {   
        loadPreferences = LoadPreferences.getInstance();
        String rhoUnit = loadPreferences.getColumnNamesWithUnit(getColumnNames()[2], PFC_UnitSelector.UnitType.DENSITY);
        String viscocityUnit = loadPreferences.getColumnNamesWithUnit(getColumnNames()[3], PFC_UnitSelector.UnitType.VISCOSITY);
        // The LHV header uses the LHV_MASS_UNIT preference, the same type that unitSelected maps
        // to column 4.
        String lowerHeatMassUnit = loadPreferences.getColumnNamesWithUnit(getColumnNames()[4],PFC_UnitSelector.UnitType.LHV_MASS_UNIT);
        String molarMassUnit = loadPreferences.getColumnNamesWithUnit(getColumnNames()[5],PFC_UnitSelector.UnitType.MOLAR_MASS);

       
        return  new String[] {
            "<html>Fluid<br>name</html>", 
            "<html>Fluid<br>symbol</html>",  
            rhoUnit, 
            viscocityUnit,
            lowerHeatMassUnit,
            molarMassUnit
            }; 
    }

    @Override
    public String getModelName() 
    {
       return "liquid fuels";
    }
}
