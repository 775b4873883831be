package com.quarovio.streamCalculations;

public class SpecificGravity {
	
	/**
	 * API number from specific gravity
	 * 
	 *   API = 141.5/s.g - 131.5
	 *          
	 * @param s_g specific gravity, [-]
	 * @return API gravity, [-]
	 */
    public static float apiFromSpecificGravity(float s_g) {
        // Example: s_g = 1 gives 141.5 - 131.5 = 10.
        return (float) (141.5/s_g - 131.5);
    }
	
    /**
     * Specific gravity from API units
     * 
           141.5
    s.g = --------
         131.5+API
     * 
     * @param API gravity, [-]
     * @return specific gravity, [-]
     */
    public static float specificGravityFromApi(float API) {
        double api = 141.5/(131.5+API);
		return (float) api;
    }
	
	/**
	 * Baume scale from specific gravity
	 * degB  = 140 / s.g - 130, for s.g less than 1
	 * degB  = 145 - 145 / s.g, otherwise
	 * 
	 * where s.g - specific gravity
	 * 
	 * @param s_g - specific gravity [-]
	 * @return Baume scale, deg.
	 */
	public static float baumeFromSpecificGravity(float s_g) {
        // s_g of exactly 1 takes the heavy branch and gives 0, while the light formula would give
        // 10 there.
        if(s_g < 1) {
		    return 140f/s_g - 130f;
        }else {
            return 145f - 145/s_g;
        }
	}
	
	/**
	 * Density from specific gravity
	 * ρ = s.g * 999, [kg/m^3]
	 * 
	 * where: s.g - specific gravity
	 * 
	 * @param s_g - specific gravity, [-]
	 * @return density, [kg/m^3]
	 */
	public static float densityFromSpecificGravity(float s_g) {
		// Each unit of specific gravity maps to 999 kg/m^3.
		return 999f*s_g;
	}	
	
	/**
	 * Specific gravity from Baume (deg.)
	 * 
	 * s.g = 140 / (130+°Bx)
	 * 
	 * @param Baume
	 * @return Specific gravity
	 */
	public static float specificGravityFromLightBaume(float Baume) {
		// This is the inverse of the light branch, 140/s_g - 130.
		return 140f/(130+Baume);
	}
	
	public static float specificGravityFromHeavyBaume(float Baume) {
		// This is the inverse of the heavy branch, 145 - 145/s_g. A Baume of 145 divides by zero.
		return 145f/(145-Baume);
	}
}
