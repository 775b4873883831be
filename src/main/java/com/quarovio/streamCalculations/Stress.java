package com.quarovio.streamCalculations;

/**
 * Methods for pipe hoop stress 
 *
 */
public class Stress {

	/**
	 * Hoop stress
	 * 
	 *	s = p*d / (2*ta*e*w*Y)
	 *	ta = t - t*utp - ca
	 * 
	 * @param p internal pressure design, kPa
	 * @param d outside diameter of pipe, mm
	 * @param e joint quality factor
	 * @param w weld joint strength reduction factor
	 * @param Y temperature coefficient
	 * @param ca allowance for threading, grooving, or corrosion, mm
	 * @param utp undertolerance for pipe, fraction
	 * @param t pipe thickness
	 * @return hoop stress
	 */
	public static float hoopStress(float p, float d, float e, float w, float Y, float ca, float utp, float t) {
		float s_net = 0;
		
		// The undertolerance is a fraction of t and ca is subtracted after it. Example: t = 10,
		// utp = 0.125 and ca = 1 give ta = 7.75. A ta of zero or below gives an infinite or
		// negative stress.
		float ta = t - t * utp - ca;
		
		// Example: p = 1000, d = 100, ta = 7.75 and e = w = Y = 1 give 100000 / 15.5, about 6452.
		s_net = d*p/(2*ta*e*w*Y);
		
		return s_net;
	}	
	
	/**
	 * Calculated hoop stess by given pipe thickness and geometry data
	 * 
	S = (PDo) / (2*Tp*E*F*T)

	where:

	S = Hoop stress in pipe section, p.u. of p (without fraction)
	P = Internal pressure, psig
	Do = External diameter of the pipe section, in.
	Tp = Wall thickness of the pipe section, in.
	E = Longitudinal joint factor
	F = Design factor
	T  = Temperature derating factor, Temperature derating factor
	fraction
	 * 
	 * @param p Internal pressure, psig
	 * @param Dout external diameter of the pipe section, in.
	 * @param t Wall thickness of the pipe section, in.
	 * @param E	Longitudinal joint factor
	 * @param F	Design factor
	 * @param T Temperature derating factor, Temperature derating factor fraction
	 * @return hoop stress
	 */
	public static float hoopStressFromThickness(float p, float Dout, float t, float E, float F, float T) {
		
		// The result keeps the unit of p. For example, p = 1000, Dout = 10, t = 0.5 and E = F = T
		// = 1 give 10000.
		float S = p*Dout/(2*t) / (E*F*T);
		
		return S;
	}
	
	/**
	 * Calculated hoop stress by given pipe thickness and geometry data
	 * 
	Sр = (Р*(Dout)) / (2*t_actual_corroded*EF*T)

	где:

	Sр = Hoop stress in pipe section, p.u. of p (without fraction)
	Р = Internal pressure, psig
	Do = External diameter of the pipe section, in.
	t_actual_corroded = Wall thickness of the pipe section, in.
	EF = Longitudinal joint factor
	T  = Temperature derating factor, Temperature derating factor fraction
	UTP: under - tolerance of pipe, in % 12.5%.
	CA: permissible depth of corrosion, in.
	 * 
	 * @param p Internal pressure, psig
	 * @param Dout External diameter of the pipe section, in.
	 * @param t Wall thickness of the pipe section, in.
	 * @param E Longitudinal joint factor
	 * @param F Design factor
	 * @param T Temperature derating factor, Temperature derating factor fraction
	 * @param CA permissible depth of corrosion, in.
	 * @param UTP under tolerance of pipe, in %, i.e. 2,5%
	 * @return Hoop stress, psi
	 */
	public static float hoopStressCorroded(float p, float Dout, float t, float E, float F, float T, float CA, float UTP) {
		
		// UTP multiplies t directly, so 12.5% must be passed as 0.125.
		float ta = t - t * UTP - CA;
		float S = hoopStressFromThickness(p, Dout, ta, E, F, T);
		
		return S;
	}
}
