package com.quarovio.streamCalculations;

abstract public class PressureDrop {
	

	/**
	 * Calculation of the total pressure drop along the pipe length:
	 * Dp = p1 - p2
	 * 
	 * Dp - pressure drop, [Pa]
	 * p1, p2 - pressures upstream and downstream, [Pa]
	 * 
	 * @param p1 - pressure upstream, [Pa]
	 * @param p2 - pressure downstream, [Pa]
	 * @return Pressure drop [Pa]
	 */
	public static final float pressureDifference(float p1, float p2) {
		return p1 - p2;
	}
	
	/**
	 * Calculation of the total pressure drop along the pipe length:
	 * Dp = p1 - p2
	 * 
	 * Dp - pressure drop, [Pa]
	 * p1, p2 - pressures upstream and downstream, [Pa]
	 * idx - index of values
	 * @param p1 - pressure upstream, [Pa]
	 * @param p2 - pressure downstream, [Pa]
	 * @return Pressure drop [Pa]
	 */
	public static final float pressureDifferenceIndexed(float p1, float p2, int idx) {
		// idx is ignored, so the result equals pressureDifference.
		return pressureDifference(p1, p2);
	}
	
	/**
	 * Orifice: Calculation of the pressure drop
	 * on the orifice in large liquid stream
	 * 
	 * Dp = 8*ro*Q^2/(c^2 * E^2 * PI^2 * d2^4)
	 * 
	 * Dp - pressure drop, [Pa]
	 * d1, d2 - upstream and orifice diameters, [m]
	 * Q - volumetric flow, [m^3/sec]
	 * c - discharge coefficient [-]
	 * E - value is obtained from equation E=Sqrt( 1 / ( 1-(d2/d1)^4 ) )
	 * ro - standard density [kg/m^3]
	 * 
	 * @param Q - volumetric flow, [m^3/sec]
	 * @param d1 - upstream pipe diameter, [m]
	 * @param d2 - orifice diameter, [m]
	 * @param ro - standard density [kg/m^3]
	 * @param C - discharge coefficient [-]
	 * @return pressure drop [Pa]
	 */
	public static final float orificeDropLiquid(float Q, float d1, float d2, float ro, float C) {
		double q2 = Math.pow(Q, 2);
		double c2 = Math.pow(C, 2);
		double d24 = Math.pow(d2, 4);
		
		// E^2 equals 1/(1 - (d2/d1)^4), so d2 must be smaller than d1. Equal diameters make E
		// infinite and the result 0, and a larger d2 gives NaN.
		double E = Math.pow(d2/d1, 4);
		E = 1 - E;
		E = Math.sqrt(1/E);
		double E2 = Math.pow(E, 2);
		double dp = c2 * E2 * Math.pow(Math.PI, 2) * d24;
		
		dp =  8 * ro * q2 / dp ;
		return (float) dp;
	}

	/**
	 * Darcy-Weisbach correlation for the calculation of pressure drop
	 * 
	 * Calculation of the total pressure drop along the pipe length:
	 * Dp = 8*ro*Q^2*(la*L/d + ks) / (d^4 * Pi^2 )
	 * 
	 * Dp - pressure drop, [Pa]
	 * d - internal pipe diameter, [m]
	 * Q - volumetric flow, [m^3/sec]
	 * la - friction factor [-]
	 * L - pipe length, [m]
	 * ro - standard density [kg/m^3]
	 * ks - K-factor [-]
	 * 
	 * @param Q - volumetric flow, [m^3/sec]
	 * @param d - internal pipe diameter, [m]
	 * @param L - pipe length, [m]
	 * @param la - friction factor [-]
	 * @param ro - standard density [kg/m^3]
	 * @param ks - K-factor [-]
	 * @return pressure drop [Pa]
	 */
	public static final float darcyPressureDrop(float Q, float d, float L, float ro, float la, float ks) {
		double q2 = Math.pow(Q, 2);
		double d4 = Math.pow(d, 4);
		// Example: Q = 0.01, d = 0.1, L = 100, ro = 1000, la = 0.02 and ks = 0 give coeff = 20.
		// The result is 16 / 9.87e-4, about 16211 Pa.
		double coeff = la * L / d + ks;
		double dp = d4 * Math.PI * Math.PI;
		dp =  8 * ro * q2 * coeff / dp ;
		return (float) dp;
	}
	
	/**
	 * Weymouth Equation of the available charts to calculate pressure drop in gas transportation system.
	 * This method calculates the pressure drop from the upstream pressure.
	 * 
	 * The Weymouth equations is:
	 * Q = A * d^(16/3) * ( p1^2 - p2^2 )^0.333 / (T * l * Z * ro^(1/3) )
	 * 
	 * where:
	 * A - Weymouth constant
	 * d - pipe diameter [cm]
	 * T - temperature [K]
	 * l - pipeline length [m]
	 * p1, p2 - upstream and downstream pressures [bar]
	 * ro - density [kg/m^3]
	 * Z - compressibility [-]
	 * Q - normal flow rate [normal meter^3 / sec]
	 * 
	 * p2 = Sqrt( p1^2 - Q^(1,82) * 46742 * (ro/1.226) * (l/1000) * D^(-4.82) )
	 * 
	 * The equation is valid for the case of turbulent flow, for given values of
	 * the friction coefficient Ф, or for the selected efficiency ratio of the
	 * pipeline, Ф = 1.0.
	 * 
	 * @param p1 - upstream pressure [Pa]
	 * @param d - internal pipe diameter [m]
	 * @param l - pipe length [m]
	 * @param ro - density [kg/m^3]
	 * @param Q - volumetric flow, [m^3/sec]
	 * @return pressure drop [Pa]
	 */
	public static final float weymouthDownstreamPressure(float p1, float d, float l, float ro, float Q) {
		// Flow goes from per second to per hour, d from metres to millimetres, l from metres to
		// kilometres and p1 from Pa to bar. This matches the units of the formula above.
		double qpow = Math.pow(Q*3600, 1.82);
		double dpow = Math.pow(d*1000, -4.82);
		double coeff = 46742 * (ro/1.226) * (l/1000) * qpow * dpow;
		double p1bar = p1 / 100000.0;
		
		double dp = Math.pow(p1bar, 2) - coeff;
		// When coeff reaches or exceeds p1^2 the square root would be NaN, so 0 is returned
		// instead.
		if(dp >0 ) {			
			// The result is the drop p1 - p2 converted back from bar to Pa, not p2 itself.
			dp = 100000 * (p1bar - Math.pow(dp, 0.5)) ;
			return (float) dp;
		}else {
			return 0f;
		}
	}
	
	/**
	 * Weymouth Equation of the available charts to calculate pressure drop in gas transportation system.
	 * This method calculates the inlet pressure for given values of downstream pressure, gas flow rate, pipe diameter and length
	 * 
	 * The Weymouth equations is:
	 * Q = A * d^(16/3) * ( p1^2 - p2^2 )^0.333 / (T * l * Z * ro^(1/3) )
	 * 
	 * where:
	 * A - Weymouth constant
	 * d - pipe diameter [cm]
	 * T - temperature [K]
	 * l - pipeline length [m]
	 * p1, p2 - upstream and downstream pressures [bar]
	 * ro - density [kg/m^3]
	 * Z - compressibility [-]
	 * Q - normal flow rate [normal meter^3 / sec]
	 * 
	 * p2 = Sqrt( p1^2 - Q^(1,82) * 46742 * (ro/1.226) * (l/1000) * D^(-4.82) )
	 * 
	 * This formula should be used in two cases:
	 * 1. To find pressure drop in horizontal pipes with given inlet and outlet pressures;
	 * 2. To find inlet pressure if flow rate and outlet pressure are given.
	 * The equation is valid for the case of turbulent flow, for given values of
	 * the friction coefficient Ф, or for the selected efficiency ratio of the
	 * pipeline, Ф = 1.0.
	 * 
	 * @param p2 - downstream pressure [Pa]
	 * @param d - internal pipe diameter [m]
	 * @param l - pipe length [m]
	 * @param ro - density [kg/m^3]
	 * @param Q - volumetric flow, [m^3/sec]
	 * @return pressure drop [Pa]
	 */
	
	public static final float weymouthUpstreamPressure(float p2, float d, float l, float ro, float Q) {
		double qpow = Math.pow(Q*3600, 1.82);
		double dpow = Math.pow(d*1000, -4.82);
		double coeff = 46742 * (ro/1.226) * (l/1000) * qpow * dpow;
		double p2bar = p2 / 100000.0;
		
		// This returns the drop sqrt(p2^2 + coeff) - p2 in Pa, not the upstream pressure. Adding a
		// non-negative coeff keeps the radicand positive.
		double dp = 100000 * ( Math.pow( (coeff + Math.pow(p2bar, 2)), 0.5 ) - p2bar)  ;
		return (float) dp;
	}
	
	/**
	 * Iterative calculation of downstream pressure using equation:
	 * p2 = Math.sqrt( p1^2 - ( la * L / d + ksi + 2 * ln(p1/p2) ) * Zm * R * T * G^2 / ( Pi^2 / 16 * d^4 ) )
	 * 
	 * @param p1 - pressure before drop, [Pa]
	 * @param d - internal pipe diameter, [m]
	 * @param L - pipe length, [m]
	 * @param T - temperature, [K]
	 * @param R - universal gas constant, [J/mol/K]
	 * @param Zm - medium compressibility
	 * @param G - specific gravity [-]
	 * @param la - friction factor [-]
	 * @param ksi - K-factor [-]
	 * @return pressure drop [Pa]
	 */
	public static final float iterativePressureDrop(float p1, float d, float L, float T, float R, float Zm, float G, float la, float ksi) {
		double G2 = Math.pow(G, 2);
		double d2 = Math.pow(d, 2);
		double A2 = Math.pow(d2 * Math.PI / 4, 2);
		// The loop starts from p2 = p1, so the log term is 0 on the first pass and that pass gives
		// the isothermalGasDrop result. There is no iteration limit. The loop ends only when an
		// estimate changes by at most 1 or the radicand goes negative.
		double p2Temp = p1;
		
		double p2 = p2Temp; double diff = 1e6;
		do{
			double coeff = la * L / d + ksi + 2*Math.log(p1/p2Temp);
			coeff = coeff * Zm * R * T * G2 / A2;
			p2 = Math.pow(p1, 2) - coeff; 
			
			// A negative radicand sets p2 to 0, so the whole inlet pressure is returned as the
			// drop.
			if( p2 < 0 ) {
				p2 = 0;
				break;
			}
			
			p2 = Math.pow( p2, 0.5 );
			diff = Math.abs(p2 - p2Temp);
			p2Temp = p2;			
		} while(diff > 1);
		
		double dp = p1 - p2;
		return (float) dp;
	}
	
	/**
	 * Iterative calculation of upstream pressure using equation:
	 * p1 = Math.sqrt( p2^2 + ( la * L / d + ksi + 2 * ln(p1/p2) ) * Zm * R * T * G^2 / ( Pi^2 / 16 * d^4 ) )
	 * 
	 * @param p2 - pressure after drop, [Pa]
	 * @param d - internal pipe diameter, [m]
	 * @param L - pipe length, [m]
	 * @param T - temperature, [K]
	 * @param R - universal gas constant, [J/mol/K]
	 * @param Zm - medium compressibility
	 * @param G - specific gravity [-]
	 * @param la - friction factor [-]
	 * @param ksi - K-factor [-]
	 * @return pressure drop [Pa]
	 */
	public static final float iterativeUpstreamPressure(float p2, float d, float L, float T, float R, float Zm, float G, float la, float ksi) {
		double G2 = Math.pow(G, 2);
		double d2 = Math.pow(d, 2);
		double A2 = Math.pow(d2 * Math.PI / 4, 2);
		// The loop starts from p1 = p2, so the first pass has no log term. It repeats until
		// successive estimates differ by at most 1, and returns p1 - p2 rather than p1.
		double p1Temp = p2;
		
		double dp = 10;
		double p1 = p1Temp;
		do {
			double coeff = la * L / d + ksi + 2*Math.log(p1Temp/p2);
			coeff = coeff * Zm * R * T * G2 / A2;
			p1 = Math.pow(p2, 2) + coeff; 
			p1 = Math.pow( p1, 0.5 );
			dp = Math.abs(p1 - p1Temp);
			p1Temp = p1;			
		} while(dp > 1);
		
		
		dp = p1 - p2;
		return (float) dp;
	}
	
	/**
	 * Calculate pressure drop for given volumetric flow through valve/orifice using Kv coefficient
	 * 
	 * Dp = (Q / (Kv/3600))^2 * ro / 1000 * 100000, Pa
	 * 
	 * where Kv - valve/orifice coefficient
	 * Q - volumetric flow, m^3/sec
	 * Dp - pressure drop, [Pa]
	 * ro - density, [kg/m^3]
	 * 
	 * @param Q - volumetric flow, m^3/sec
	 * @param Kv - valve/orifice coefficient
	 * @param ro - density, [kg/m^3]
	 * @return pressure drop, Pa
	 */
	public static final float valveDropFromKv(float Q, float Kv, float ro) {
		// Kv is per hour and Q per second, so Kv/3600 aligns the units. Example: Q = 0.01, Kv = 36
		// and ro = 1000 give a ratio of 1 and 100000 Pa.
		double dp = Q / (Kv/3600);
		dp = Math.pow(dp, 2);
		dp = (ro/1000) * dp * 100000 ;
		return (float) dp;
	}
	
	/**
	 * Pressure drop through choked flow throttling device
	 * 
	 * S = 287 / R
	 * 
	 * Qm = 3600 * q
	 * 
	 * dP = pu * ( asin( Sqrt(S * tu) / 13.57 * Qm * 2 / (Cg * pu) ) [deg] / K1 )^2
	 * 
	 * dP is limited by pu - pd_critical
	 * 
	 * @param q normal volumetric flow, m^3/sec
	 * @param Cg relief flow coefficient
	 * @param rho standard density, [kg/m3]
	 * @param tu inlet temperature, K
	 * @param K1 reducer effect coefficient
	 * @param pu inlet pressure, [Pa]
	 * @param kappa specific heat capacity ratio, [-]
	 * @param R universal gas constant, [J/mol/K]
	 * @return pressure drop, [Pa]
	 */
	public static final float chokedFlowPressureDrop(float q, float Cg, float rho, float tu, float K1, float pu, float kappa, float R) {
		double S = 287f / R;
		// q becomes per hour and pu becomes bar; the result is converted back to Pa on return.
		q = q * 3600f;
		pu = (float) (pu / 100000.0);
		
		// critical downstream pressure
		double pdcritical = pu / Math.pow( (kappa + 1)/2f, kappa / (kappa - 1) ) ;
		
		// pressure drop
		double dp = Math.pow(S * tu, 0.5) / (13.57 * 1) ;
		dp = dp * q * 2 / (Cg * pu);
		// An asin argument above 1 (flow at or above choked capacity) gives NaN.
		dp = Math.asin(dp) * 180 / Math.PI;
		dp = dp / K1; dp = dp * dp * pu;
		
		// The drop is capped at pu - pdcritical, NaN included. For kappa = 1.4, pdcritical is about
		// 0.5283 * pu.
		if( !(dp <= (pu - pdcritical)) ) {
			return (float)(pu - pdcritical) * 100000;
		}else {
			return (float) dp * 100000;
		}
	}
	
	/**
	 * Calculation of pressure drop using equation for isothermal gas flow:
	 * 
	 * p2 = Sqrt( p1^2 - ( la * L / d + ksi ) * Zm * R * T * G^2 / ( Pi^2 / 16 * d^4 ) )
	 * 
	 * @param p1 - pressure before drop, [Pa]
	 * @param d - internal pipe diameter, [m]
	 * @param L - pipe length, [m]
	 * @param T - temperature, [K]
	 * @param R - universal gas constant, [J/mol/K]
	 * @param Zm - medium compressibility
	 * @param G - specific gravity [-]
	 * @param la - friction factor [-]
	 * @param ksi - K-factor [-]
	 * @return pressure drop [Pa]
	 */
	public static final float isothermalGasDrop(float p1, float d, float L, float T, float R, float Zm, float G, float la, float ksi) {
		double G2 = Math.pow(G, 2);
		double d2 = Math.pow(d, 2);
		double A2 = Math.pow(d2 * Math.PI / 4, 2);
		
		double coeff = la * L / d + ksi;
		coeff = coeff * Zm * R * T * G2 / A2;
		double p2 = Math.pow(p1, 2) - coeff; 
		
		// A non-positive radicand means the outlet pressure is taken as 0, so the whole p1 is
		// returned as the drop.
		if( p2 > 0 ) {
			p2 = Math.pow( p2, 0.5 );
			return (float) (p1 - p2);
		}else {
			return (p1 - 0f);
		}
	}

    /**
     * Head loss, Pa
     * @param v flow velocity
     * @param d_ekv equivalent diameter
     * @param l path length
     * @param rho density, [kg/m3]
     * @param f friction factor
     * @param k K-factor
     * @return head loss [Pa]
     */
    public static float frictionHeadLoss(float v, float d_ekv, float l, float rho, float f, float k) {
        // Example: v = 2 and rho = 1000 give 2000 Pa. With f = 0.02, l = 50, d_ekv = 0.1 and k =
        // 0.5 the total is 10.5 * 2000 = 21000 Pa.
        double dp = rho * Math.pow(v, 2) / 2;
        dp *= (f * l / d_ekv + k);
        return (float) dp;
    }
}
