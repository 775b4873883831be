package com.quarovio.streamCalculations;

public abstract class FrictionFactor {

	/**
	 * Returns tabulated friction factor for given index
	 * @param i, table index
	 * @return friction factor, or 0 for an unknown index
	 */
	public static final float frictionFactorByIndex(int i){
		// Valid indices are 0 to 22, and the values never increase with the index. Any other index
		// returns 0, which callers must not divide by.
		switch (i) {
		case 0:return (float)0.037;
		case 1:return (float)0.033;
		case 2:return (float)0.030;
		case 3:return (float)0.027;
		case 4:return (float)0.025;
		case 5:return (float)0.023;
		case 6:return (float)0.022;
		case 7:return (float)0.021;
		case 8:return (float)0.019;
		case 9:return (float)0.018;
		case 10:return (float)0.018;
		case 11:return (float)0.017;
		case 12:return (float)0.016;
		case 13:return (float)0.015;
		case 14:return (float)0.014;
		case 15:return (float)0.014;
		case 16:return (float)0.013;
		case 17:return (float)0.013;
		case 18:return (float)0.013;
		case 19:return (float)0.012;
		case 20:return (float)0.012;
		case 21:return (float)0.012;
		case 22:return (float)0.012;
		default: return 0f;
			
		}

	}
}
