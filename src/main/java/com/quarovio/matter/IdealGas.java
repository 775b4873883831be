package com.quarovio.matter;

/**
 * Class provides methods to calculate the characteristics of an ideal gas. The
 * default equation is: p/density = R * TK. All SI units.
 *
 *
 */
public class IdealGas {
    // variables
    static float p, ro, v, T, R;

    /**
     * Calculates the pressure of an ideal gas
     * 
     * @param density
     *            - density of the gas in kg/m^3
     * @param gasConst
     *            - specific gas constant J/kg*K
     * @param temperature
     *            - temperature in K
     * @return static float pressure (N/m^2)
     */
    public static float p(float density, float gasConst, float temperature) {
	ro = density;
	R = gasConst;
	T = temperature;
	// the values p, V, TK need not to be given as SI units. All the units
	// have
	// to be equal in the equation below

	return ro * R * T;
    }

    /**
     * Calculates the density of an ideal gas
     * 
     * @param pressure
     *            - pressure in N/m^2
     * @param gasConst
     *            - specific gas constant J/kg*K
     * @param temperature
     *            - temperature in K
     * @return static float the density
     */
    public static float ro(float pressure, float gasConst, float temperature) {
	p = pressure;
	R = gasConst;
	T = temperature;
	// the values p, V, TK need not to be given as SI units. All the units
	// have
	// to be equal in the equation below

	return p / (R * T);
    }

    /**
     * Calculates the temperature of an ideal gas
     * 
     * @param pressure
     *            - pressure in N/m^2
     * @param density
     *            - density in kg/m^3
     * @param gasConst
     *            - specific gas constant J/kg*K
     * @return the temperature in the unit corresponding to the specific gas
     *         constant R
     */
    public static float T(float pressure, float density, float gasConst) {
	p = pressure;
	ro = density;
	R = gasConst;
	// the values p, V, TK need not to be given as SI units. All the units
	// have
	// to be equal in the equation below

	return p / (R * ro);
    }

    public static float T2(float p1, float p2, float T1) {

	// At constant density, T scales with pressure: 300 K with p2 = 2*p1 gives 600 K.
	return (T1 * p2 / p1);
    }

    public static float rho2(float p1, float p2, float rho1) {

	return (rho1 * p2 / p1);

    }
}
