package com.quarovio.streamCalculations;

/**
 *This class contains formula for calculation flow coefficients which are modeling flow resistances
 *
 */
public abstract class FlowCoefficient 
{
	/**
	* Calculates Kv as a flow coefficient from known mass flow rate Q and pres drop.
	* @param Q mass flow rate in m3/s
	* @param ro density in kg/m3
	* @param dp pressure drop in pipeline
	* @return Kv
	*/
	public static final float kvFromFlow(float Q, float ro, float dp){
		double Kv = ro/1000;
		Kv= Kv/(dp/100000.0);
		// For example, Q = 0.001 m3/s, ro = 1000 and dp = 100000 Pa give Kv = 3.6. dp = 0 gives
		// infinity.
		Kv=3600.0*Q*Math.pow(Kv,0.5);
		return (float) Kv;
	}
	
	/**
	 * Calculates Cv flow coefficient from known mass flow
	 * @param Q mass flow rate in m3/s
	 * @param ro density in kg/m3
	 * @param dp pressure drop in pipeline
	 * @return Cv
	 */
	public static final float cvFromFlow(float Q, float ro, float dp){
		double Cv = ro/1000;
		Cv= Cv/(dp/6895.0);
		Cv=15850.322*Q*Math.pow(Cv,0.5);
		return (float) Cv;
	}
	
	/**
	 * Calculates Kv as a flow coefficient from Cv.
	 * @param Cv
	 * @return Kv
	 */
	public static final float kvFromCv(float Cv){
		// kvFromCv and cvFromKv use the same factor 0.865, so a round trip returns the input up to
		// float rounding.
		double Kv= Cv*0.865;
		return (float) Kv;
	}
	/**
	 * Calculates Cv as a flow coefficient from Kv.
	 * @param Kv
	 * @return Cv
	 */
	public static final float cvFromKv(float Kv){
		double Cv= Kv/0.865;
		return (float) Cv;
	}
	
	/**
	 * Coefficient Cone is a relation between Cv through plane area and Cg trough cross section.
	 * For plane are it equals to one.
	 * @param Cg 
	 * @param Cv
	 * @return Cone
	 */
	public static final float coneRatio(float Cg, float Cv){
		double Cone=Cg/Cv;
		return (float) Cone;
	}
	/**
	 * from the Coefficient Cone recalculates to Cv
	 * @param Cg
	 * @param Cone
	 * @return Cv
	 */
	public static final float cvFromConeRatio(float Cg, float Cone){
		double Cv=Cg/Cone;
		return (float) Cv;
	}
	
	/**
	 * Measuring of Cv from known flow rate Qn for gass measurement
	 * @param Qn
	 * @param p1
	 * @param p2
	 * @param roN
	 * @param t1
	 * @return Cv
	 */
	public static final float cvFromGasFlow(float Qn, float p1, float p2, float roN, float t1 ){
		
		// convert to US custumary units
		p1= p1/6895;
		p2= p2/6895;
		
		if((p2/p1)<0.5){
			// Same clamp as Flow.valveFlowRateGas, so a Cv measured here reproduces that method's
			// flow.
			p2= p1/2;
		}
		
		double Cv = (p1-p2)*p2;
		Cv=Cv/((roN/1.225)*(t1*1.8));
		Cv= Math.pow(Cv, 0.5);
		// Reverses the /127100 scaling of Flow.valveFlowRateGas.
		Qn=Qn*127100;
		// Qn is here is US customary units
		Cv= Qn/(1360*Cv);
		
		return (float)Cv;
	}
	
	
	/**
	 * Methods for calculation of  Cg flow coefficient trough nozzle
	 * @param pu
	 * @param pd
	 * @param rho
	 * @param q
	 * @param tu
	 * @param k1
	 * @param kappa
	 * @param R
	 * @return Cg
	 */
	public static final float gasCoefficientFromFlow(float pu, float pd, float rho, 
			float q, float tu, float k1, float kappa, float R){
		boolean isCritical=false;
		// Same critical-ratio test and unit steps as Flow.nozzleFlowRate, solved for Cg instead of
		// the flow.
		if((pu/pd)>Math.pow(((kappa+1)/2), (kappa/(kappa-1)))){
			isCritical=true;
		}
		double Cg=1;
		double S= 287/R;
		pu= pu/100000;
		pd= pd/100000;
		q=q*3600;
		
		if(!isCritical){
			Cg = pu-pd;
			Cg=Cg/(double)pu;
			Cg=Math.sin(k1*Math.pow(Cg, 0.5)*Math.PI/180);
		}
		
		Cg= (pu*Cg)/2;
		Cg= 13.57*Cg/Math.pow((S*tu), 0.5);
		Cg= q/Cg;
		
		return (float)Cg;
	}
	
	
	/**
	 * Kg characteristic to Cg
	 * @param Cg
	 * @param rho
	 * @param T
	 * @return Kg
	 */
	public static final float kgFromCg(float Cg, float rho, float T){
		// kgFromCg and cgFromKg use the same S and 13.57, so they invert each other.
		double S=rho/1.293219;
		double Kg= Cg*13.57/Math.pow((S*T), 0.5);
		
		return (float)Kg;
	}
	
	
	/**
	 * Kg characteristic to Cg
	 * @param Kg
	 * @return Cg
	 */
	public static final float cgFromKg(float Kg, float rho,float T){
		double S=rho/1.293219;
		double Cg= Kg*Math.pow((S*T), 0.5)/13.57;
		
		return (float)Cg;
	}
	
	
	
}
