/*
 * Relates pressure, density and temperature of a real gas through a compressibility factor Z. The
 * reduced-state formula getZ gives density directly, and pressure and temperature by fixed-point
 * iteration, while the van der Waals and Redlich-Kwong methods solve their cubic for volume by
 * Newton's method. The static fields are overwritten by every call, so they hold only the latest
 * call's inputs and results.
 */
package com.quarovio.matter;

public class RealGas {
	static double p, ro, v, T, R, Z;

	/**
	 * Starts from the ideal pressure ρRT, recomputes Z at the current pressure estimate and
	 * repeats until two estimates differ by at most 1 Pa; the loop has no iteration cap.
	 */
	public static double p(double density, double gasConst, double temperature,
			double pressureC, double temperatureC) {
		ro = density;
		R = gasConst;
		T = temperature;
		double pc = pressureC;
		double Tc = temperatureC;

		double dp = 10.0; // initial difference between the last two iterated values
		double ptemp = ro * (R) * T; // initial pressure for Z=1

		while (Math.abs(dp) > 1.0) {
			double pr = ptemp / pc; // reducirani tlak
			double Tr = T / Tc; // reducirana temperatura
			Z = getZ(pr, Tr);
			p = Z * ro *R * T;
			dp = ptemp - p;
			ptemp = p;

		}
		return p;
	}

	/**
	 * Needs no iteration, since Z depends on the given pressure and not on the density.
	 */
	public static double ro(double pressure, double gasConst, double temperature,
			double pressureC, double temperatureC) {
		p = pressure;
		R = gasConst;
		T = temperature;
		double pc = pressureC;
		double Tc = temperatureC;

		double pr = p / pc; // reducirani tlak
		double Tr = T / Tc; // reducirana temperatura
		Z = getZ(pr, Tr);
		return p / (Z * R * T);
	}
	
	/**
	 * Takes Z from the caller; the parameter order p, T, R, Z differs from T(p, ro, R, Z).
	 */
	public static double ro(double p, double T, double R, double Z){
		double rho = p / (Z * R * T);
		return rho;
	}
	
	public static double T(double p, double ro, double R, double Z){
		double T = p / (ro * Z * R);
		return T;
	}

	/**
	 * Same scheme as p: starts from the ideal temperature p/(Rρ) and repeats until two estimates
	 * are within 1 K, with no iteration cap.
	 */
	public static double T(double pressure, double density, double gasConst,
			double pressureC, double temperatureC) {
		p = pressure;
		ro = density;
		R = gasConst;
		double pc = pressureC;
		double Tc = temperatureC;

		double dT = 10.0; // initial difference between the last two iterated values
		double Ttemp = p / (R * ro); // initial temperature for Z=1
		int itemp=0;
		while (Math.abs(dT) > 1.0) {
			itemp++;
			double pr = p / pc; // reducirani tlak
			double Tr = Ttemp / Tc; // reducirana temperatura
			Z = getZ(pr, Tr);
			T = p / (Z * R * ro);
			dT = Ttemp - T;
			Ttemp = T;
		}
		return T;
	}

	/**
	 * Z = 1 + 9·pr·(1 − 6/Tr²)/(128·Tr); for pr = 0.5 and Tr = 1.5 this gives about 0.961.
	 */
	private static double getZ(double pr, double Tr) {
		double Z = 1 + (9 * pr * (1 - 6 * Math.pow(Tr, -2))) / (128 * Tr);
		return Z;		
	}
	public static double getZ(double p, double T, double pc, double Tc){
		double pr = p / pc; // reducirani tlak
		double Tr = T / Tc; // reducirana temperatura
		double Z = 1 + (9 * pr * (1 - 6 * Math.pow(Tr, -2))) / (128 * Tr);
		return Z;
	}
	
	/**
	 * Starts from the ideal-gas volume RT/p and takes Newton steps on the cubic until the relative
	 * change drops to 1e-6 or 1000 steps pass; Z is then pv/RT.
	 */
	public static double getZ_VanDerWaals(double p, double T, double pc, double Tc, double R){
		double Z = 1.0;
		double diff = 1.0;
		double a = 27*Math.pow(R, 2)*Math.pow(Tc, 2)/(64*pc);
		double b = R*Tc/(8*pc);
		
		double v = R*T/p;
		int iTemp = 0;
		while(diff > 1.e-6 && iTemp < 1000){
			iTemp++;
			//val = p*v^3 - (b*p + R*T) * v^2 + a*v - a*b
			double f = p*Math.pow(v, 3) - (b*p+R*T)*Math.pow(v, 2) + a*v - a*b;
			//val = 3*p*v^2 - 2*(b*p + R*T)*v + a
			double f_prim = 3*p*Math.pow(v, 2) - 2*(b*p+R*T)*v + a;
			double v_new = v - f/f_prim;
			diff = Math.abs((v-v_new)/v);
			v = v_new;
		}
		Z = p*v/(R*T);
		return Z;
	}
	

	/**
	 * Same Newton scheme with Redlich-Kwong a and b; the cubic is multiplied through by √T, so a
	 * enters without division.
	 */
	public static double getZ_RedlichKwong(double p, double T, double pc, double Tc, double R){
		double Z = 1.0;
		double diff = 1.0;
		
		double a = 0.42748*Math.pow(R, 2)*Math.pow(Tc, 2.5) / pc;
		double b = 0.08664*R*Tc / pc;
		
		double v = R*T/p;
		double T_root = Math.pow(T, 0.5);
		
		int iTemp = 0;
		while(diff > 1.e-6 && iTemp < 1000){
			iTemp++;
			double f = T_root*p*Math.pow(v, 3) - R*T*T_root*Math.pow(v, 2);
			f = f - (T_root * Math.pow(b, 2)*p + R*T*T_root*b - a)*v - a*b;
			
			double f_prim = 3*T_root*p*Math.pow(v, 2) - 2*R*T*T_root*v;
			f_prim -= T_root*Math.pow(b, 2)*p + R*T*T_root*b - a;
			
			double v_new = v - f / f_prim;
			diff = Math.abs((v-v_new)/v);
			v = v_new;

		}
		Z = p*v/(R*T);		
		return Z;
	}
	
	
}
