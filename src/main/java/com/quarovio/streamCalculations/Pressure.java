package com.quarovio.streamCalculations;

abstract public class Pressure {
	
	/**
	 * Pressure calculation after some drop:
	 * p1 = p - dp
	 * 
	 * p1 - Pressure after drop
	 * p - pressure initial
	 * dp - pressure drop [Pa]
	 * 
	 * @param p - pressure before pressure drop  [Pa]
	 * @param dp - pressure drop [Pa]
	 * @return - pressure after falling
	 */
	public static final float pressureAfterDrop(float p, float dp) {
		return p - dp;
	}
	
	/**
	 * idx is ignored, so the result equals pressureAfterDrop.
	 */
	public static final float pressureAfterDropIndexed(float p, float dp, int idx) {
		return pressureAfterDrop(p, dp);
	}
	
	/**
	 * Pressure calculation after some pressure increasing:
	 * p = p0 + dp
	 * 
	 * p - Pressure after rise
	 * p0 - pressure initial
	 * dp - pressure rise [Pa]
	 * 
	 * @param p - pressure before pressure rise [Pa]
	 * @param dp - pressure rise [Pa]
	 * @return - pressure after rise
	 */
	public static final float pressureRise(float p, float dp) {
		return p + dp;
	}
	
	/**
	 * idx is ignored, so the result equals pressureRise.
	 */
	public static final float pressureRiseIndexed(float p, float dp, int idx) {
		return pressureRise(p, dp);
	}
	
	/**
	 * Find outlet pressure for given flow through valve
	 * 
	 * @param Qn: Volumetric flow in normal conditions [meter^3/hr]
	 * @param p1: Pressure before valve [Pa]
	 * @param roN: Density in normal conditions [kg/meter^3]
	 * @param t1: Temperature before valve [Kelvin]
	 * @param Cv: Flow coefficient
	 * @return outlet pressure [Pa]
	 */
	public static final float outletPressureFromCv(float Qn, float p1, float roN, float t1, float Cv) {
		// p1 is scaled by 1/6895 here and multiplied by 6895 at the end, so the returned pressure
		// is in the same unit as the p1 passed in.
		p1 = p1 / ( 6895f );
		Qn = Qn * ( 127100f );
		double K = Qn / (  ( 1360f )*Cv ) ;
		K = Math.pow(K, 2);
		K = K * ( roN/1.225 ) * ( t1*1.8 );
		// Beyond the choked flow the root has no real value; 0 there gives the clamped p1 / 2.
		double p2 = Math.sqrt( Math.max( 0, Math.pow( p1, 2 ) - 4 * K ) );
		p2 = p1 + p2;
		p2 = p2 / 2;
		// The outlet pressure is clamped so it never falls below half of the scaled inlet
		// pressure.
		if(p2/p1 < 0.5) {
			p2 = p1 / 2f;
		}
		p2 = p2 * ( 6895 );
		return (float) p2;
	}
	
	/**
	 * This uses the same part1 and part2 as orificeKResidual. Example: C = 0.6 and d2/d1 = 0.5
	 * give (0.9798 - 0.15) / (0.9798 + 0.15) = 0.7345, so dp = 1000 returns about 734.5.
	 */
	public static float orificeDpFraction(float C, float d1, float d2, float dp) {
		float betta = d2/d1;
		double betta2 = Math.pow(betta, 2);
		double betta4 = Math.pow(betta, 4);
		double C2 = Math.pow(C, 2);
		
		double part1 = 1 - C2;
		part1 = part1*betta4;
		part1 = 1 - part1;
		part1 = Math.pow(part1, 0.5);
		
		double part2 = C*betta2;
		
		return ( (float) ( (part1 - part2)/(part1 + part2) ) )*dp;
	}

    public static double criticalPressureRatio(float gamma) {
        // Example: gamma = 1.4 gives (2/2.4)^3.5 = 0.5283. gamma = 1 makes the exponent infinite
        // with a base of 1, and Math.pow then returns NaN.
        return Math.pow(2.0 / (gamma + 1.0), gamma / (gamma - 1.0));
    }

    public static double criticalPressureRatioWS(float betaWS, float gamma) {
        return WardSmith.solveCriticalPressureRatio(betaWS, gamma);
    }

    public static float pressureFromRatio(float p_ratio, float p) {
        // p_ratio is dimensionless, so the result keeps the unit of p.
        return p * p_ratio;
    }

	public static double criticalPressureRatioLowBeta(float betaWS, float gamma) {
		return WardSmith.solveCriticalPressureRatioLowBeta(betaWS, gamma);
	}
}
