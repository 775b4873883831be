package com.quarovio.streamCalculations;

import com.quarovio.matter.IdealGas;

/**
*
* This class stores different flow functions 
 */
public abstract class Flow 
{


	/**
	 * Calculate flow rate in orifice.
	 * @param dp  pressure drop on the orifice, in Pa
	 * @param ro  density in front of orifice, in kg/m3
	 * @param d1  cylinder diametar before orifice, in mm.
	 * @param d2  orifice diametar, in mm.
	 * @param C  flux flux coeficient, unitless.
	 * @return V  Volume flux rate, in m3/s
	 */
	public static final float orificeFlowRate(float dp, float ro, float d1, float d2, float C){
		// m2 = beta^2, so m2^2 on the next line is beta^4. d2 >= d1 makes the root zero or
		// negative, which gives infinity or NaN.
		double m2 = Math.pow(d2/d1,2);
		double q= Math.pow(d2,2)*Math.PI/4;
		q=q*(1/(Math.sqrt(1-Math.pow(m2,2))));
		q=q*Math.sqrt((2*dp/(ro)));
		q=C*q;
		return (float)q;
	}
	
	/**
	 * Calculate flow rate in orifice.
	 * @param p1  pressure in front of orifice, in Pa
	 * @param p2  pressure behind orifice, in Pa
	 * @param ro  density in front of orifice, in kg/m3
	 * @param d1  cylinder diametar before orifice, in mm.
	 * @param d2  orifice diametar, in mm.
	 * @param C  flux flux coeficient, unitless.
	 * @return V  Volume flux rate, in m3/s
	 */
	public static final float orificeFlowRateFromPressures(float p1, float p2, float ro, float d1, float d2, float C){
		// p2 > p1 gives a negative dp and a NaN flow from the square root.
		float dp= p1-p2;
		return orificeFlowRate(dp,ro,d1,d2,C);
	}
	
	/**
	 * Calculates gas flow trough orifice.
	 * No isentropic exponent calculation is included.
	 * No variable density consideration is included.
	 * @param p1  pressure in front of orifice, in Pa
	 * @param p2  pressure behind orifice, in Pa
	 * @param T Gas Temperature, in K
	 * @param R Gas constant, in J/kg
	 * @param d1  cylinder diametar before orifice, in mm.
	 * @param d2  orifice diametar, in mm.
	 * @param C  flux flux coeficient, unitless.
	 * @return V  Volume flux rate, in m3/s
	 */
	public static final float orificeGasFlowRate(float p1, float p2, float T, float R, float d1, float d2, float C){
		// Density is taken at the upstream pressure p1 only. The drop p1 - p2 does not change it.
		float ro= IdealGas.ro(p1, R, T);
		float dp= p1-p2;
		return orificeFlowRate(dp, ro, d1, d2, C);
	}
	
	/**
	 * Calculates flow rate from velocity and diameter of the tube.
	 * @param v velocity in pipe, in m/s.
	 * @param d diameter pipe, in mm.
	 * @return Volume flux rate, in m3/s
	 */
	public static final float flowFromVelocityAndDiameter(float v, float d){
		float q= v*(((float)Math.pow(d, 2))*(float)Math.PI/4) ;
		return q;
	}
	
	/**
	 * Calculates flow rate from mass flow rate and given density. 
	 * @param G mass flow rate in kg/s
	 * @param ro density, in kg/m3
	 * @return Volume flux rate, in m3/s
	 */
	public static final float volumeFlowFromMassFlow (float G, float ro){
		float q= G/ro;
		return q;
	}
	
	
	
	/**
	 * Calculates flow rate from measured flow rate and pressure drops.
	 * No variable density consideration is included.
	 * @param Q1  flux rate from measurement, in m3/s.
	 * @param dp1  pressure drop in measurement, in Pa.
	 * @param dp2  desired pressure drop, in Pa.
	 * @return Q2 Desired flux rate, in m3/s
	 */
	public static final float flowRateScaledByPressure(float Q1, float dp1, float dp2){
		// Flow scales with the square root of the drop. For example, dp2 = 4*dp1 doubles Q1. dp1 =
		// 0 gives infinity or NaN.
		float root= (float) Math.sqrt(dp2/dp1);
		float Q2= Q1*root;
		return Q2;
	}
	
	
	/**
	 * Calculates Gas flow rate trough the orifice by including gas expansion factor.
	 * @param p1  pressure in front of orifice, in Pa
	 * @param p2  pressure behind orifice, in Pa
	 * @param ro  density in front of orifice, in kg/m3
	 * @param d1  cylinder diametar before orifice, in mm.
	 * @param d2  orifice diametar, in mm.
	 * @param C  flux flux coeficient, unitless.
	 * @param e  gas expansion factor
	 * @return V  Volume flux rate, in m3/s
	 */
	public static final float expandedOrificeFlowRate(float p1, float p2, float ro, float d1, float d2, float C, float e){
		return e*orificeFlowRateFromPressures(p1,p2,ro,d1,d2,C);
	}
	
	/**
	 * Calculates flow rate in pipe using Darcy-Weisbach equation.
	 * @param d  tube diameter, in mm
	 * @param dp  pres drop in Pa.
	 * @param ro  density, in kg/m3.
	 * @param la  lambda- friction factor, unitless
	 * @param l  length of considered tube, in m
	 * @param ks  coefficient for local resistance
	 * @return V  Volume flux rate, in m3/s
	 */
	public static final float pipeFlowDarcyWeisbach(float d, float dp, float ro, float la, float l, float ks ){
		double Q=Math.PI*Math.pow(d, 2)*Math.pow(dp,0.5);
		// la*l/d needs l and d in the same unit, yet d is documented in mm and l in m.
		Q=Q/Math.pow((8*ro*(la*l/d+ks)), 0.5);
		return (float)Q; 
	}
	
	/**
	 * Calculates natural gas flow rate in pipe using DIN formula- case u_2N/beta^2 *p_2N =4mbar.
	 * @param p1  input pressure, in Pa.
	 * @param p2  pres drop in pipeline , in Pa.
	 * @param ro  density, in kg/m3.
	 * @param l  length of considered tube, in m
	 * @param d  tube diameter, in mm
	 * @return V  Volume flux rate, in m3/s
	 */
	public static final float gasPipeFlowRate(float p1, float p2, float ro, float l, float d){
		// d*1000 is raised to -4.82, then combined with a pressure difference in bar squared
		// (Pa/100000). The 1/1.82 power on line 448 undoes the 1.82 flow exponent.
		double dpow= Math.pow(d*1000, -4.82);
		double coeff = 46742*ro/1.226*(l/1000)*dpow;
		double pressDif= (Math.pow((p1/100000.0),2))-(Math.pow((p2/100000.0), 2));
		double Q= (pressDif)/coeff;
		Q= Math.pow(Q, 1000.0/1820);
		// Converts a per-hour flow to per-second.
		Q=Q/3600;
		
		return (float) Q;
	}
	
	/**
	 * Calculates actual velocity for gas known for normal conditions.
	 * @param Qstand standard flow rate, in m3/s
	 * @param p pressure, in Pa
	 * @param T temperature, in K
	 * @return actual flow rate, in  m3/s
	 */
	public static final float actualFlowFromStandard(float Qstand, float p , float T){
		// Reference state is 101325 Pa and 273.15 K. For example, Qstand = 1 at p = 202650 Pa and
		// T = 273.15 K gives 0.5 m3/s.
		double Q= Qstand*(101325.0/p)*(T/273.15);
		return (float)Q;
	}
	
	/**
	 * Calculates the flux rate in pipeline given with density one different from working density
	 * @param Q1 known flow rate, in m3/s
	 * @param ro1 density of known flow rate, in kg/m3
	 * @param ro2 desired density, in kg/m3
	 * @return flow rate at density ro2, in m3/s
	 */
	public static final float flowAtDensity (float Q1, float ro1, float ro2){
		// Keeps mass flow constant: Q1*ro1 = Q2*ro2.
		double Q = Q1*ro1/ro2;
		return (float) Q;
	}
	
	
	/*---------------------************************----------------------
	 * Methods for calculation of liquid flow trough valve
	 *------------------------------------------------------------------
	 *---------------------************************----------------------
	 */
	
	/**
	 * Calculates flux rate trough valve for liquid stream.
	 * @param dp  pressure difference in pipeline
	 * @param Kv  Flow coefficient, it depends on a valve and equals Kv value from its technical description plate. 
	 * @param ro  density in front of orifice, in kg/m3
	 * @return V  Volume flux rate, in m3/s
	 */
	public static final float valveFlowRate(float dp, float Kv, float ro){
		// dp is taken in bar, ro is relative to 1000 kg/m3, and Kv is per hour. For example, dp =
		// 100000 Pa, ro = 1000 and Kv = 3.6 give 0.001 m3/s. kvFromFlow inverts this.
		double Q = dp/100000.0;
		Q= Q/(ro/1000);
		Q= Math.pow(Q,0.5);
		Q= Q*(Kv/3600);
		return (float) Q;
	}
	
	/**
	 * Calculates flux rate trough valve for gas stream.
	 * The gas is ideal gas
	 * @param dp  pressure difference in pipeline
	 * @param p1 pressure in front of valve
	 * @param Cone ratio of Cg to Cv
	 * @param Cg Cg value from value from technical description plate, it is valid for valve flow rate trough plane area
	 * @param roN Normalised density of gas, equals one of the air roN= 1.23 kg/Nm3
	 * @param T1 temperature
	 * @return V  Volume flux rate, in m3/s
	 */
	public static final float gasValveFlowRate(float dp, float p1, float Cone, float Cg, float roN, float T1 ){
		double Qn = dp/p1;
		Qn= Math.pow(Qn,0.5);
		// Capping the argument at pi/2 holds sin at its peak of 1, so flow does not fall as the
		// drop grows further.
		Qn= Qn*59.64/Cone;
		// check Qn to maximal value 0.5 pi= 1.5708
		if(Qn>1.5708)
			Qn=1.5708;
		Qn= Math.sin(Qn);
		// Qn is here is US customary units
		Qn= Cg*(p1/6895)*Qn;
		// T1*1.8 converts kelvin to degrees Rankine, and roN/1.225 is the density relative to air.
		double xTemp= 520/((roN/1.225)*(T1*1.8));
		Qn= Math.pow(xTemp, 0.5)*Qn;
		//convert Qn to SI volume units
		Qn=Qn/127100;
		return (float)Qn;
	}
	
	
	/**
	 * Calculate Normal flow rate of gas through the valve from its Cv value.
	 * The pressure drop is limited to half of the inlet pressure.
	 */
	public static final float valveFlowRateGas(float p1, float p2, float roN, float t1, float Cv ){
		
		//change to the imperial units
		p1= p1/6895;
		// p1 and p2 are reassigned in psi from here on. cvFromGasFlow uses the same steps and
		// inverts this method.
		p2= p2/6895;
		
		
		if((p2/p1)<0.5){
			// (p1-p2)*p2 peaks at p2 = p1/2, so clamping freezes flow at that maximum once p2/p1 <
			// 0.5.
			p2= p1/2;
		}
		
		double Qn = (p1-p2)*p2;
		Qn=Qn/((roN/1.225)*(t1*1.8));
		Qn= Math.pow(Qn, 0.5);
		// Qn is here is US customary units
		Qn= 1360*Cv*Qn;
		
		//convert Qn to SI volume units
		Qn=Qn/127100;
		return (float)Qn;
	}
	
	/*---------------------************************----------------------
	 * Methods for calculation of  flow trough nozzle
	 *------------------------------------------------------------------
	 *---------------------************************----------------------
	 */
	/**
	 * Calculates flow rate through nozzle.
	 * @param pu upstream pressure, in Pa
	 * @param pd downstream pressure,in Pa
	 * @param rho density
	 * @param cg gas flow coefficient Cg
	 * @param tu upstream temperature, in K
	 * @param k1 inverse Mach number angle
	 * @param kappa isentropic exponent
	 * @param R gas constant, in J/kg
	 * @return Flow rate
	 */
	public static final float nozzleFlowRate(float pu, float pd, float rho, float cg, float tu, float k1, float kappa, float R){
		boolean isCritical=false;
		// Critical ratio ((kappa+1)/2)^(kappa/(kappa-1)), about 1.893 for kappa = 1.4. When it is
		// exceeded, q stays 1, meaning the sine term is at its maximum. kappa = 1 divides by zero
		// in the exponent.
		if((pu/pd)>Math.pow(((kappa+1)/2), (kappa/(kappa-1)))){
			isCritical=true;
		}
		double q=1;
		double S= 287/R;
		pu= pu/100000;
		// Pressures are in bar from here on. The critical test above was done first, and the ratio
		// is unaffected by the conversion.
		pd= pd/100000;
		
		if(!isCritical){
			q = pu-pd;
			q=q/(double)pu;
			double l= k1*Math.pow(q, 0.5);
			// k1 is in degrees, hence the PI/180.
			q=Math.sin(l*Math.PI/180);
		}
		
		
		q= (pu*q)/2;
		q= cg*13.57*q/Math.pow((S*tu), 0.5);
		
		// Per-hour result converted to per-second. gasCoefficientFromFlow inverts this by
		// multiplying q by 3600.
		return (float)q/3600;
	}
	
	
	
	/*---------------------************************----------------------
	 * Methods for calculation of  flow rate et standard conditions 
	 *------------------------------------------------------------------
	 *---------------------************************----------------------
	 */
	
	/**
	 * Calculates Gas flow at normal or standard conditions 
	 * @param Q, gas flow rate in working conditions
	 * @param pStand, standard pressure, in Pa
	 * @param Tstand, standard temperature , in K
	 * @param p, pressure in working conditions, in Pa
	 * @param T, temperite in working conditions, in K
	 * @return, flux rate under standard conditions
	 */
	public static final float flowToStandardConditions(float Q, float pStand, float Tstand, float  p, float T){
		double Qstand= Q*(p/pStand)*(Tstand/T); 
		return (float)Qstand;
	}
	
	/**
	 * Calculate the flow rate under given condition from the known flow under standard conditions
	 * @param Qstand, gas flow rate on standard conditions
	 * @param pStand, know pressure in standard conditions, in Pa
	 * @param Tstand, known temperature in standard conditions, in K
	 * @param p, pressure of desired conditions, in Pa
	 * @param T, temperature of desired conditions, in K
	 * @return desired flow rate
	 */
	public static final float flowFromStandardConditions(float Qstand, float pStand, float Tstand, float p, float T){
		// Exact inverse of flowToStandardConditions for the same pStand, Tstand, p and T.
		double Q= Qstand/((p/pStand)*(Tstand/T));
		return (float) Q;
	}
}
