package com.quarovio.streamCalculations;

/**
*
* Storage class for a solution of ejector flow
*/
public abstract class EjectorFlow 
{
	// density ratio ro2/ro1
	public static double s;
	// velocity coefficient of suction stream
	public static double fi2;
	// mass flow ratio G2/G1
	public static double mi_e;
	// side flow ratio GS/G2
	public static double cku;
	// velocity coefficient of out stream
	public static double fi3;
	// head loss coefficient
	public static double psi2;
	
	
	/**
	 * Calculates ejector.  All calculations are done on single mass flow.
	 * No suction
	 * Modifies static variables
	 * @param a1      half of angle o flow, in rad.
	 * @param a2
	 * @param ro1  input density, in kg/m^3.
	 * @param ro2  suction density, in kg/m^3.
	 * @param G1   input mass flow, in kg/s
	 * @param G2   suction mass flow, in kg/s
	 */
	public static final void calculateEjector(double a1, double a2, float ro1, float ro2, float G1, float G2, float ksi){
		// All methods below read the static fields this sets, so it must run before them; each
		// call overwrites the results of the previous one, and concurrent callers share them. The
		// division is done in float before widening to double.
		s= ro2/ro1;
		// G1 = 0 makes mi_e infinite or NaN, which then spreads through every later result.
		mi_e=G2/G1;
		double cosA1_2= Math.cos(a1)*Math.cos(a1);
		double cosA2_2= Math.cos(a2)*Math.cos(a2);
		double mi_e2= mi_e*mi_e;
		
		System.out.println("********************");
		// Common denominator of k1 and k2. For example, ksi = 0, mi_e = 1 and s = 1 give k = 1*2*2
		// = 4.
		double k= (1+ksi)*(1+mi_e)*(s+mi_e);
		double k1= s*cosA1_2 - mi_e2*cosA2_2;
		k1= k1/k;
		double k2= s*cosA1_2/k;
		
		System.out.println("K1 = "+(float)k1);
		
		//quad function roots
		double teta= 0.25*Math.pow(1+k1, 2)- k2;
		// Takes the larger root of teta^2 + (1+k1)*teta + k2 = 0. A negative discriminant makes
		// Math.pow return NaN, and NaN then propagates into fi2, fi3 and psi2.
		teta= -0.5*(1+k1) + Math.pow(teta,0.5);
		System.out.println("teta = "+(float)teta);
		
		// teta = -1 divides by zero here.
		fi2= -(teta/(1+teta));
		fi2= fi2*(mi_e/s);
		fi2= fi2*(Math.cos(a2)/Math.cos(a1));
		
		fi3= -teta*(s+mi_e)/(s*Math.cos(a1));
		psi2=-teta;
		
		System.out.println("fi2 = "+(float)fi2);
		System.out.println("fi3 = "+(float)fi3);
		System.out.println("psi2 = "+(float)psi2);
		
	}
	
	/**
	 * Calculates exit velocity for given input pressures and angles
	 * @param pt4      out pressure, in Pa.
	 * @param pt2  inlet pressure, in Pa
	 * @param ro1	   input density, in kg/m^3
	 * @param a1	   half of angle o flow, in rad.
	 * @param a2
	 * @return velocity v1, in m/s
	 */
	public static final double velocityFromPressureDrop(double pt4, double pt2, float ro1, double a1, double a2, float ksi){
		// Uses fi2, fi3, mi_e and s from the last calculateEjector call. The bracket built on
		// lines 78 to 80 is the same one pressureFromVelocity builds, so these two methods invert
		// each other.
		double v1= 2*fi3*(Math.cos(a1)+mi_e*fi2*Math.cos(a2));
		v1= v1 - (1+ksi)*(1+mi_e)*Math.pow(fi3, 2);
		v1= v1 - (s+mi_e)*Math.pow(fi2, 2);
		v1= v1*(s/(s+mi_e))*ro1;
		// If this quotient is negative (pt4 < pt2 with a positive bracket, or the reverse), the
		// square root below returns NaN.
		v1= 2*(pt4-pt2)/v1;
		v1= Math.pow(v1, 0.5);
		return v1;
	}
	
	/**
	 * Calculates only velocity of suction
	 * @param pt1  suction  pressure in Pa
	 * @param pt2  inlet pressure in Pa
	 * @param ro1	   input density, in kg/m^3
	 * @return velocity v1, in m/s
	 */
	public static final double velocityFromSimplePressureDrop(double pt1, double pt2, float ro1){
		// Inverse of inletPressureFromVelocity. The result is NaN when pt1 < pt2 and s*fi2^2 < 1.
		double v1= 2*(pt1-pt2);
		v1= v1/((1-s*fi2*fi2)*ro1);
		v1= Math.pow(v1, 0.5);
		return v1;
	}
	
	
	/**
	 * Calculates required pressure for given velocities
	 * @param pt2  inlet pressure, in Pa
	 * @param ro1	   input density, in kg/m^3
	 * @param a1	   half of angle on the input, in rad.
	 * @param a2	   half of angle on the out, in rad.
	 * @param ksi,  head loss on diffuser
	 * @param v1	  first stream  velocity in pipe 1, in m/s
	 * @return out pressure pt4, in Pa
	 */
	public static final double pressureFromVelocity(double pt2, float ro1, double a1, double a2, float ksi, double v1){
		// Same bracket as velocityFromPressureDrop, multiplied by the dynamic pressure
		// 0.5*s*ro1*v1^2/(s+mi_e).
		double pt4= 2*fi3*(Math.cos(a1)+mi_e*fi2*Math.cos(a2));
		pt4= pt4 - (1+ksi)*(1+mi_e)*Math.pow(fi3, 2);
		pt4= pt4 - (s+mi_e)*Math.pow(fi2, 2);
		pt4= pt4*0.5*((s*ro1*v1*v1)/(s+mi_e));
		pt4= pt4+pt2;
		return pt4;
	}
	
	/**
	 * Calculates required suction pressure from suction velocity
	 * @param pt2  inlet pressure, in Pa
	 * @param ro1	   input density, in kg/m^3
	 * @param v1 	initial velocity, in m/s
	 * @return suction pressure pt1, in Pa
	 */
	public static final double inletPressureFromVelocity(double pt2, float ro1, double v1){
		double pt1= pt2+0.5*(1-s*fi2*fi2)*ro1*v1*v1;
		return pt1;
	}
	
	/*---------------------************************----------------------
	 * Methods for ejectors with pragrams around mix tube
	 *------------------------------------------------------------------
	 *---------------------************************----------------------
	 */
	
	/**
	 * Calculates ejector with suction flow- mix pipe is cylindrical with diameter of suction pipeline
	 * Modifies static variables
	 * @param a1
	 * @param a2
	 * @param ro1
	 * @param ro2
	 * @param ros
	 * @param G1
	 * @param G2
	 * @param GS
	 * @param ksi
	 */
		public static final void calculateEjectorWithSuction(double a1, double a2, float ro1, float ro2, float ros, float G1, float G2, float GS, float ksi){
			
			/*Calculations is done on the assumption that from of the mix tube is conical,
			 * inlet cone angle is  a1, out is a2, in radians.
			 * the velocity behind ejector is given with one equation- it is searched for the
			 * pressure drop difference between inlet and suction in that case
			 * velocity coefficient are based on the same velocity 
			 * */
		s= ro2/ro1;
		mi_e=G2/G1;
		// G2 = 0 makes both mi_e and cku non-finite. This variant does not set psi2, so psi2 keeps
		// its value from the last calculateEjector call.
		cku=GS/G2;
		double cosA1_2= Math.cos(a1)*Math.cos(a1);
		double cosA2_2= Math.cos(a2)*Math.cos(a2);
		double mi_e2= mi_e*mi_e;
		
		System.out.println("********************");
		double k_imenilac= (s+mi_e)*ros + mi_e*cku*ro2*(1+ksi)*(1+mi_e+mi_e*cku);
		double k1= s*ros*cosA1_2 - mi_e2*(1+cku)*(ros+ro2*cku)*cosA2_2;
		k1= k1/k_imenilac;
		double k2= s*ros*cosA1_2;
		k2= k2/k_imenilac;
		
		System.out.println("K1 = "+(float)k1);
		System.out.println("K2 = "+(float)k2);
		
		//quad function roots
		double teta= 0.25*Math.pow(1+k1, 2)- k2;
		// Same larger-root choice as in calculateEjector, with k1 and k2 now weighted by the
		// densities.
		teta= -0.5*(1+k1) + Math.pow(teta,0.5);
		System.out.println("teta = "+(float)teta);
		
		fi2= -(mi_e/s)*(((ros+cku*ro2)*Math.cos(a2))/(s*ros*Math.cos(a1)));
		fi2=fi2*(teta/(1+teta));
		
		fi3= -(teta*((s+mi_e)*ros+mi_e*cku*ro2))/(s*ros*Math.cos(a1));
		
		System.out.println("fi2 = "+(float)fi2);
		System.out.println("fi3 = "+(float)fi3);
		}
		
		
		/**
		 * Calculates velocity for ejector with suction flow
		 * @param pt4
		 * @param pt2
		 * @param ro1
		 * @param ro2
		 * @param ros
		 * @param a1
		 * @param a2
		 * @param ksi
		 * @return velocity v1, in m/s
		 */
		public static final double velocityWithSuction(double pt4, double pt2, float ro1, float ro2, 
				float ros, double a1, double a2, float ksi){
			// Reads cku, mi_e, fi2, fi3 and s from the last calculateEjectorWithSuction call. The
			// ro2 and ros arguments must match the ones passed to that call.
			double v1= Math.cos(a1)+(1+cku)*mi_e*fi2*Math.cos(a2);
			v1=2*v1;
			double v1_temp= s*ros*fi3/((s+mi_e)*ros+mi_e*cku*ro2);
			v1= v1*v1_temp;
			v1_temp= (1+ksi)*(1+mi_e+mi_e*cku)*(s*ros*fi3*fi3);
			v1_temp= v1_temp/((s+mi_e)*ros+mi_e*cku*ro2);
			v1= v1-v1_temp;
			v1_temp= (1+cku)*s*ros*fi2*fi2;
			v1_temp= v1_temp/(ros+cku*ro2);
			v1= v1-v1_temp;
			v1_temp= pt4-pt2;
			// The bracket is divided by ro1 here, so a non-positive bracket gives NaN at the
			// square root.
			v1= 2*v1_temp/(ro1*v1);
			v1= Math.pow(v1, 0.5);
			System.out.println("v1="+v1);
			return v1;
		}
}
