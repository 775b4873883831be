/*
 * Air fluid table model: a lazily created single instance whose property update first runs the
 * inherited update, then walks the inherited property map and sets the gas constant from an SI
 * value of 287 and the heat ratio to 1.4.
 */
package com.quarovio.tablemodels;

import com.quarovio.components.PFC_FluidTable;
import com.quarovio.matter.FisVal;

import java.util.Iterator;
import java.util.Map;

public class AirTableModel extends NamedFluidTableModel {

	private static AirTableModel singleInstance = null;
	public static final PFC_FluidTable.TableModel tableModel = PFC_FluidTable.TableModel.AIR;

	private AirTableModel(String fileName) {
		super(fileName);
	}

	/**
	 * Only the first call's fileName is used; later calls return the existing instance and ignore
	 * their argument.
	 */
	public static AirTableModel getInstance(String fileName) {
		if (singleInstance == null) {
			singleInstance = new AirTableModel(fileName);
		}
		return singleInstance;
	}

	/**
	 * Sets the air gas_constant to 287 [J/kg x K] (given in SI) and the
	 * spec_heat_ratio to 1.4.
	 */
	@Override
	public void changeFluidProperties() {
		super.changeFluidProperties();

		fluidProperties = super.getFluidProperties();

		Iterator<Map.Entry<String, FisVal>> it = fluidProperties.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, FisVal> pair = it.next();

			if (pair.getKey().equals("gas_constant")) {
				FisVal fv = pair.getValue();
				// The constant goes through the SI setter because 287 J/kg·K is an SI value, while
				// the dimensionless ratio below uses the plain setter.
				fv.setValueFromSI(String.valueOf(287.0));
				continue;
			}

			if (pair.getKey().equals("spec_heat_ratio")) {
				FisVal fv = pair.getValue();
				fv.setValue(String.valueOf(1.4));
				continue;
			}
		}
	}

	@Override
	public String getModelName() {
		return "air";
	}

}
