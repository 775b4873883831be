/*
 * Holds one mixture component's constants and working values. The constructor fills name, symbol,
 * molar mass, gas constant, heat value, liquid density and critical point from a fixed table keyed
 * by the type code, and keeps that code so the property getters can pass temperature-dependent
 * lookups to the matching substance class. The fields p, rho, r and g start at zero and are
 * written by Mixture while it computes fractions and densities.
 */
package com.quarovio.matter;

/**
 * r volume fraction/ratio, g mass fraction
 */
public class MixtureComponent {
	public String name;                 //name of component
	public String symbol;               //symbol
	public double M;					//molar mass g/mol
	public double R;                    //specific gas constant           [J/(kg*K)]
	public double p;                    //partial pressure                [Pa]
	public double rho;                  //density of the component in     [kg/m^3]
	public double rhoLiq;				//liquid density                  [kg/m^3]
	public double Hd;                   //lower heat value                [J/kg]
	public double r;					//volume fraction                 [-]
	public double g;					//mass fraction                   [-]
	/**
	 * Mixture treats m as an amount per component: it normalizes m·M into g, and getMolarMass sums
	 * m·M.
	 */
	public double m;					//molar
	public double pc;					//critical pressure               [Pa]
	public double Tc;					//critical temperature            [K]
	public double cp;                   //specific heat in constant pressure [J/kg/K]
	
	
//	TYPES OF MIXTURE COMPONENTS
	public static final int BUTANE = 0;
	public static final int PROPANE = 1;
	public static final int METHANE = 2;
	public static final int ETHAN = 3;
	public static final int I_BUTANE = 4;
	public static final int I_PENTANE = 5;
	public static final int PENTANE = 6;
	public static final int HEXANE = 7;
	public static final int NITROGEN = 8;
	public static final int CARBON_DIOXIDE = 9;
	public static final int HYDROGEN = 10;
	public static final int OXYGEN = 11;
	
	
	/**
	 * Set once by the constructor; chooses which substance class the getters call.
	 */
	private int type;
	/**
	 * Each R matches the universal gas constant divided by M, e.g. 8314/16.03 ≈ 518.7 for methane
	 * against 518.8 here. Entries with rhoLiq 0 have no liquid density in this table, so
	 * Mixture.liquidDensity counts them as nothing.
	 */
	public MixtureComponent(int componentType){
		super();
		this.type = componentType;
		switch(componentType){
		case BUTANE:
			this.name = "Butane";
			this.symbol = "C4H10";
			this.M = 58.12;
			this.R = 143.2;
			this.Hd = 45.707E6;
			this.rhoLiq = 600;
			this.pc = 3.49E6;
			this.Tc = 425.8;
			break;
		case I_BUTANE:
			this.name = "Isobutane";
			this.symbol = "C4H10";
			this.M = 58.12;
			this.R = 143.2;
			this.Hd = 45.613E6;
			this.rhoLiq = 563;
			this.pc = 3.65E6;
			this.Tc = 407.7;
			break;
		case PROPANE:
			this.name = "Propane";
			this.symbol = "C3H8";
			this.M = 44.06;
			this.R = 188.8;
			this.Hd = 46.343E6;
			this.rhoLiq = 530;
			this.pc = 4.26E6;
			this.Tc = 369.8;
			break;
		case METHANE:
			this.name = "Methane";
			this.symbol = "CH4";
			this.M = 16.03;
			this.R = 518.8;
			this.Hd = 50.0E6;
			this.rhoLiq = 0;
			this.pc = 4.5992E6;
			this.Tc = 190.56;
			break;		
		case ETHAN:
			this.name = "Ethane";
			this.symbol = "C2H6";
			this.M = 30.07;
			this.R = 276.0;
			this.Hd = 47.5E6;
			this.rhoLiq = 0;
			this.pc = 4.89E6;
			this.Tc = 305.3;
			break;
		case I_PENTANE:
			this.name = "Isopentane";
			this.symbol = "C5H12";
			this.M = 72.15;
			this.R = 115.2;
			this.Hd = 45.241E6;
			this.rhoLiq = 616;
			this.pc = 3.38E6;
			this.Tc = 460.9;
			break;
		case PENTANE:
			this.name = "Pentane";
			this.symbol = "C5H12";
			this.M = 72.15;
			this.R = 115.2;
			this.Hd = 45.35E6;
			this.rhoLiq = 620.9;
			this.pc = 3.36E6;
			this.Tc = 469.8;
			break;
		case HEXANE:
			this.name = "Hexane";
			this.symbol = "C6H14";
			this.M = 86.18;
			this.R = 96.47;
			this.Hd = 44.752E6;
			this.rhoLiq = 655;
			this.pc = 3.02E6;
			this.Tc = 507.6;
			break;	
		case NITROGEN:
			this.name = "Nitrogen";
			this.symbol = "N2";
			this.M = 28.013;
			this.R = 296.8;
			this.Hd = 0;
			this.rhoLiq = 0;
			this.pc = 3.4E6;
			this.Tc = 126.15;
			break;
		case CARBON_DIOXIDE:
			this.name = "Carbon dioxide";
			this.symbol = "CO2";
			this.M = 44.01;
			this.R = 188.92;
			this.Hd = 0;
			this.rhoLiq = 0;
			this.pc = 7.38E6;
			this.Tc = 304.13;
			break;
		case HYDROGEN:
			this.name = "Hydrogen";
			this.symbol = "H2";
			this.M = 2.016;
			this.R = 4124.2;
			this.Hd = 119.96E6;
			this.rhoLiq = 0;
			this.pc = 1.3E6;
			this.Tc = 33.15;
			break;
		case OXYGEN:
			this.name = "Oxygen";
			this.symbol = "O2";
			this.M = 32;
			this.R = 260.0;
			this.Hd = 0;
			this.rhoLiq = 0;
			this.pc = 5.01E6;
			this.Tc = 154.55;
			break;
		// An unknown code leaves every number at zero and the name null; the getters then return 0
		// through their own default branches.
		default:
			break;			
		}		
			
		
	}	
	
	
	/**
	 * Isomers share one class: butane and isobutane both use Butane, pentane and isopentane both
	 * use Pentane, so each pair gets the same value at a given temperature.
	 */
	public double getViscosity(double temp){
		switch(type){
		case BUTANE:
		case I_BUTANE:
			return Butane.getViscosity(temp);
		case PROPANE:
			return Propane.getViscosity(temp);
		case METHANE:
			return Methane.getViscosity(temp);
		case OXYGEN:
			return Oxygen.getViscosity(temp);
		case NITROGEN:
			return Nitrogen.getViscosity(temp);
		case CARBON_DIOXIDE:
			return CarbonDioxide.getViscosity(temp);
		case HYDROGEN:
			return Hydrogen.getViscosity(temp);
		case ETHAN:
			return Ethane.getViscosity(temp);
		case PENTANE:
		case I_PENTANE:
			return Pentane.getViscosity(temp);
		case HEXANE:
			return Hexane.getViscosity(temp);
		default:
			return 0;
		}
	}
	/**
	 * Same type-to-class mapping as getViscosity; unknown types give 0.
	 */
	public double getKinematicViscosity(double temp){
		switch(type){
		case BUTANE:
		case I_BUTANE:
			return Butane.getKinematicViscosity(temp);
		case PROPANE:
			return Propane.getKinematicViscosity(temp);
		case METHANE:
			return Methane.getKinematicViscosity(temp);
		case OXYGEN:
			return Oxygen.getKinematicViscosity(temp);
		case NITROGEN:
			return Nitrogen.getKinematicViscosity(temp);
		case CARBON_DIOXIDE:
			return CarbonDioxide.getKinematicViscosity(temp);
		case HYDROGEN:
			return Hydrogen.getKinematicViscosity(temp);
		case ETHAN:
			return Ethane.getKinematicViscosity(temp);
		case PENTANE:
		case I_PENTANE:
			return Pentane.getKinematicViscosity(temp);
		case HEXANE:
			return Hexane.getKinematicViscosity(temp);
		default:
			return 0;
		}
	}
	
	/**
	 * Mixture.getSpecificHeat weights these results by mass fraction; both pentanes give 0 here
	 * through Pentane.
	 */
	public double getSpecificHeat(double temp){
		switch(type){
		case BUTANE:
		case I_BUTANE:
			return Butane.getSpecificHeat(temp);
		case PROPANE:
			return Propane.getSpecificHeat(temp);
		case METHANE:
			return Methane.getSpecificHeat(temp);
		case OXYGEN:
			return Oxygen.getSpecificHeat(temp);
		case NITROGEN:
			return Nitrogen.getSpecificHeat(temp);
		case CARBON_DIOXIDE:
			return CarbonDioxide.getSpecificHeat(temp);
		case HYDROGEN:
			return Hydrogen.getSpecificHeat(temp);
		case ETHAN:
			return Ethane.getSpecificHeat(temp);
		case PENTANE:
		case I_PENTANE:
			return Pentane.getSpecificHeat(temp);
		case HEXANE:
			return Hexane.getSpecificHeat(temp);
		default:
			return 0;
		}
	}
	
	/**
	 * Returns 1 for every component and state, the ideal-gas value; Mixture's densities come from
	 * RealGas instead.
	 */
	public double getCompressibilityFactor(){
		return 1.0;
	}
}
