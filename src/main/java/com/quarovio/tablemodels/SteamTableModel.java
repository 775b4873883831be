/*
 * Provides the single steam property table. It reuses the named-fluid model loaded from fileName,
 * then after each property change overwrites the gas_constant and spec_heat_ratio entries with
 * fixed values.
 */
package com.quarovio.tablemodels;

import com.quarovio.components.PFC_FluidTable;
import com.quarovio.matter.FisVal;

import java.util.Iterator;
import java.util.Map;

public class SteamTableModel extends NamedFluidTableModel{

    private static SteamTableModel singleInstance=null;
    public static final PFC_FluidTable.TableModel tableModel=PFC_FluidTable.TableModel.STEAM;

    private SteamTableModel(String fileName){
        super(fileName);
    }

    /**
     * Only the first fileName is used; later calls return the existing instance unchanged.
     */
    public static SteamTableModel getInstance(String fileName){
        if (singleInstance == null) {
            singleInstance = new SteamTableModel(fileName);
        }
        return singleInstance;
    }

    @Override
    public void changeFluidProperties(){
        // The superclass runs first so the two fixed values written below are not replaced by its
        // update.
        super.changeFluidProperties();
        this.fluidProperties=super.getFluidProperties();
        //газовая постоянная и показатель адиабаты для водяного пара
        Iterator it=fluidProperties.entrySet().iterator();
        Map.Entry<String, FisVal> pair;
        FisVal fv;
        while(it.hasNext()){
            pair= (Map.Entry<String, FisVal>) it.next();

            // Keys must match exactly; a missing key is simply skipped. gas_constant is written
            // through setValueFromSI while spec_heat_ratio uses setValue.
            if(pair.getKey().equals("gas_constant")){
                fv=pair.getValue();
                fv.setValueFromSI(String.valueOf(461.52));
            }
            else if(pair.getKey().equals("spec_heat_ratio")){
                fv=pair.getValue();
                fv.setValue(String.valueOf(1.33));
            }
        }
    }

    @Override
    public String getModelName() {
        return "steam";
    }
}
