package com.quarovio.streamCalculations;

/**
 * Minor losses expressed as a K-factor:
 * a non-dimentional number defined by the following equation:
 * 
 * Dp = (K * ro * v^2)/2
 * 
 * Dp - pressure drop, [Pa]
 * K - K-factor, [-]
 * ro - density, [kg/m^3]
 * v - velocity in the respective pipe, [m/s]
 *
 */
abstract public class KFactor {
	/**
	 * Fitting loss by type
	 * 
	 * @param type of fitting [-]
	 * @param ft friction factor [-]
	 * @return loss coefficient
	 */
	public static final float fittingLossByType(int type, float ft) {
		// Each known type scales the friction factor by a fixed multiplier. For example, type 6
		// with ft = 0.015 gives 24 * 0.015 = 0.36. Types outside 0 to 11 return 0 instead of
		// throwing, so they add no loss.
		switch(type) {
		case 0: return 20f*ft;
		case 1: return 14f*ft;
		case 2: return 12f*ft;
		case 3: return 12f*ft;
		case 4: return 14f*ft;
		case 5: return 17f*ft;
		case 6: return 24f*ft;
		case 7: return 30f*ft;
		case 8: return 34f*ft;
		case 9: return 38f*ft;
		case 10: return 42f*ft;
		case 11: return 50f*ft;
		default: return 0f;
		}
	}
	/**
	 * Loss coefficient of a bend made of several sections
	 * 
	 * Kb = (n - 1) * (PI/4 * ft * rd + 0.5 * K) + K
	 * 
	 * @param rd - bend radius to diameter ratio
	 * @param n - number of bends
	 * @param ft - friction factor
	 * @param K - loss coefficient of a single bend
	 * @return loss coefficient
	 */
	public static final float multiBendLossK(float rd, float n, float ft, float K) {
		float Kb = 0f;
		// Example: rd = 1.5, n = 3, ft = 0.02 and K = 0.24 give 0.0236 + 0.12 = 0.1436. Times (n -
		// 1) that is 0.2871, and adding K gives 0.527. With n = 1 the result is just K.
		Kb = (float) (Math.PI/4.0 * ft * rd + 0.5 * K);
		Kb = (n - 1) * Kb;
		Kb = Kb + K;
		return Kb;
	}
	/**
	 * Split flow through branch by type
	 * @param type: 0=line flow, 1=branch flow
	 * @param ft: friction factor
	 * @return loss coefficient
	 */
	public static final float branchFlowK(int type, float ft) {
		// Types other than 0 and 1 return 0.
		switch(type) {
		case 0: return 30f*ft;
		case 1: return 16f*ft;
		default: return 0f;
		}
	}
	/**
	 * Strainer loss coefficient
	 * @param ft: friction factor
	 * @return loss coefficient
	 */
	public static final float strainerK(float ft) {
		return 50f*ft;
	}
	/**
	 * Entrance loss coefficient by type
	 * @param type: entrance type index, 0 to 6
	 * @param ft: friction factor
	 * @return loss coefficient
	 */
	public static final float entranceK(int type, float ft) {
		switch(type) {
		case 0: return 2f*ft;
		case 1: return 4f*ft;
		case 2: return 8f*ft;
		case 3: return 15f*ft;
		case 4: return 25f*ft;
		case 5: return 40f*ft;
		case 6: return 60f*ft;
		default: return 0f;
		}
	}
	/**
	 * Pipe entry K
	 * @param k: pipe entry type index, 0 or 1
	 * @param ft: friction factor
	 * @return loss coefficient
	 */
	public static final float pipeEntryK(int k, float ft) {
		switch(k) {
		case 0: return 20f*ft;
		case 1: return 60f*ft;
		default: return 0f;
		}
		
	}
	/**
	 * Contraction Coefficient
	 * @param i: contraction case index, 0 to 5
	 * @param j: 0 selects the fixed coefficient 0.78
	 * @return loss coefficient
	 */
	public static final float contractionCoefficient(int i, int j) {
		// j is tested first, so when j is 0 the index i is ignored. Otherwise an i outside 0 to 5
		// gives 0.
		if(j==0) {
			return 0.78f;
		}else {
			switch(i) {
			case 0: return 0.5f;
			case 1: return 0.28f;
			case 2: return 0.24f;
			case 3: return 0.15f;
			case 4: return 0.09f;
			case 5: return 0.04f;
			default: return 0f;
			}
		}
	}
	/**
	 * Bypass factor by case
	 * @param type of occasion, [-]
	 * @return loss coefficient
	 */
	public static final float bypassFactor(int type) {
		// The three known cases all give 1, and any other type gives 0.
		switch(type) {
		case 0: return 1f;
		case 1: return 1f;
		case 2: return 1f;
		default: return 0f;
		}
	}
	
	/**
	 * Rescale the K-factor by ratio of internal diameters of the pipe 
	 * and the orifice
	 * 
	 * @param K2 - K-factor from bigger diameter
	 * @param beta - ratio of internal diameters d1/d2
	 * @return K2 * beta^4
	 */
	public static final float rescaleKByBetaFourth(float K2, float beta) {
		// Example: beta = 0.5 gives beta^4 = 0.0625, so K2 = 2.0 becomes 0.125.
		float b2 = beta * beta;
		float b4 = b2 * b2;
		double K1 = K2 * b4;
		return (float) K1;
	}
	
	/**
	 * Add pipe friction effect (laminar or turbulent)
	 * 
	 * @param K - K-factor to add pipeline friction to
	 * @param f - pipe friction factor for specific Re
	 * @param l - pipe length [m]
	 * @param D - internal pipe diameter [m]
	 * @return K-factor accounting pipe friction
	 */
	public static final float addPipeFrictionK(float K, float f, float l, float D) {
		// Only the local copy of K changes. For example, f = 0.02, l = 10 and D = 0.1 add 2.0.
		return K += f * l / D;
	}

	/**
	 * Returns (sqrt(1 - (1 - C^2) * beta^4) / (C * beta^2) - 1)^2 with beta = d2/d1. For C = 0.6
	 * and beta = 0.5 this is 0.9798 / 0.15 - 1 = 5.53, which squares to about 30.6.
	 */
	public static float orificeKResidual(float C, float d1, float d2) {
		float betta = d2/d1;
		double betta2 = Math.pow(betta, 2);
		double betta4 = Math.pow(betta, 4);
		double C2 = Math.pow(C, 2);
		
		double part1 = 1 - C2;
		part1 = part1*betta4;
		part1 = 1 - part1;
		part1 = Math.pow(part1, 0.5);
		
		double part2 = C*betta2;
		
		return (float) Math.pow((part1 / part2 - 1), 2);
	}
	
	/**
	 * alfa is in degrees. Example: alfa = 60 and beta = 0.5 give 0.75 * 0.8 * 0.5 / 0.0625 = 4.8.
	 */
	public static final float formula_1(float alfa, float beta) {
		float b2 = beta * beta;
		float b4 = b2 * b2;
		
		float alfaRad = (float) (Math.PI * alfa / 180f);
		
		double K2 = 1f - b2;
		K2 = K2 * 0.8 * Math.sin(alfaRad / 2f);
		K2 = K2 / b4;
		
		return (float) K2;
	}
	
	public static final float formula_2(float alfa, float beta) {
		float b2 = beta * beta;
		float b4 = b2 * b2;
		
		float alfaRad = (float) (Math.PI * alfa / 180f);
		
		double K2 = 1f - b2;
		K2 = K2 * 0.5 * Math.pow(Math.sin(alfaRad / 2f), 0.5);
		K2 = K2 / b4;
		
		return (float) K2;
	}
	
	public static final float formula_3(float alfa, float beta) {
		float b2 = beta * beta;
		float b4 = b2 * b2;
		
		float alfaRad = (float) (Math.PI * alfa / 180f);
		
		double K2 = Math.pow((1f - b2), 2);
		K2 = K2 * 2.6 * Math.sin(alfaRad / 2f);
		K2 = K2 / b4;
		
		return (float) K2;
	}
	
	/**
	 * Example: beta = 0.5 gives 0.5625 / 0.0625 = 9.
	 */
	public static final float formula_4(float beta) {
		float b2 = beta * beta;
		float b4 = b2 * b2;
		
		double K2 = Math.pow((1f - b2), 2);
		K2 = K2 / b4;
		
		return (float) K2;
	}
	
	public static final float formula_5(float K1, float alfa, float beta) {
		double K2 = K1 / Math.pow(beta, 4) + formula_1(alfa, beta) + formula_3(alfa, beta);
		return (float) K2;
	}
	
	public static final float formula_6(float K1, float alfa, float beta) {
		double K2 = K1 / Math.pow(beta, 4);
		return (float) K2 + formula_2(alfa, beta) + formula_4(beta);
	}
	
	/**
	 * Both branches evaluate (K1 + beta * (0.5 * i + i^2)) / beta^4 with i = 1 - beta^2. This
	 * holds because formula_2 at 180 degrees has a sine factor of 1, so the branches differ only
	 * by float rounding.
	 */
	public static final float formula_7(float K1, float beta, boolean bTeta) {
		double K2 = 0;
		if(bTeta) {
			K2 = K1 / Math.pow(beta, 4);
			K2 += beta * (formula_2(180f, beta) + formula_4(beta));
		}else {
			double i = 1 - Math.pow(beta, 2);
			K2 = K1 + beta*(0.5 * i + Math.pow(i, 2));
			K2 = K2 / Math.pow(beta, 4);
			
		}
		return (float) K2;
	}
	
	public static final float ft(float d) {
		float ft = FrictionCoefficient.frictionFactor(d, 1e10f, 1e-4f);
		return ft;
	}
	
	public static final float valve_a(float d, int c) {
		float K1 = ft(d);
		K1 = K1 * c;
		return K1;
	}
	
	public static final float gate_valve_b(float d, int c, float alfa, float beta) {
		float K1 = valve_a(d, c);
		float K2 = formula_5(K1, alfa, beta);
		return K2;
	}
	
	public static final float gate_valve_c(float d, int c, float alfa, float beta) {
		float K1 = valve_a(d, c);
		float K2 = formula_6(K1, alfa, beta);
		return K2;
	}
	
	public static final float check_valve_e(float d, int c, float beta, boolean bTeta) {
		float K1 = valve_a(d, c);
		float K2 = formula_7(K1, beta, bTeta);
		return K2;
	}
	
	public static final float globe_valve_f(float d, int c, float beta, boolean bTeta) {
		float K2 = check_valve_e(d, c, beta, bTeta);
		return K2;
	}
	
	public static final float angle_valve_g(float d, int c, float beta, boolean bTeta) {
		float K2 = check_valve_e(d, c, beta, bTeta);
		return K2;
	}
	
	/**
	 * Only alfa 5 selects the lower multipliers 40, 30 and 20. Any other value takes 120, 90 and
	 * 60.
	 */
	public static final float check_valve_h(float d, int alfa) {
		switch(alfa) {
		case 5: 
			if (d < 0.2) {
				return 40f * ft(d);
			}else if (d < 0.35f) {
				return 30f * ft(d);
			}else {				
				return 20f * ft(d);
			}
		default:
			if (d < 0.2) {
				return 120f * ft(d);
			}else if (d < 0.35f) {
				return 90f * ft(d);
			}else {				
				return 60f * ft(d);
			}
		}
	}
	
	public static final float butterfly_valve_i(float d) {
		if (d < 0.2) {
			return 45f * ft(d);
		}else if (d < 0.35f) {
			return 35f * ft(d);
		}else {				
			return 25f * ft(d);
		}		
	}
}
