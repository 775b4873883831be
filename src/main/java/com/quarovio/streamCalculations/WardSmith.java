/*
 * Computes the choked pressure ratio and the critical mass flow through a bore, and sizes a bore
 * to carry a target mass flow. solveRequiredBoreDiameter bisects on the bore diameter d. At each
 * trial d, boreDiameterResidual forms beta and Newton-solves the pressure ratio, starting from the
 * beta-free closed form. It then evaluates criticalMassFlowEq1 and subtracts the target flow. The
 * LowBeta variants skip beta and use only the closed form. solveM4 and fannoFunction stand alone,
 * and no state is shared between calls.
 */
package com.quarovio.streamCalculations;

public class WardSmith {

	/**
	 * Closed form (2/(γ+1))^(γ/(γ−1)), independent of beta; for γ=1.4 this is 0.8333^3.5 ≈ 0.528.
	 */
	static public double solveCriticalPressureRatioLowBeta(double beta, double gamma) {
		//This one is beta unaware
		double P = Math.pow(2/(gamma+1), (gamma / (gamma - 1)));
		return P;
	}
	
	/**
	 * Newton iteration on the residual of criticalPressureResidual, started from the low-beta
	 * ratio. With beta=0 the start is already the root, because 2.4·0.528^0.2857 ≈ 2.4·0.8333 =
	 * 2.0. Returns NaN if a step never drops below 1e-12 within 10 iterations.
	 */
	public static double solveCriticalPressureRatio(double beta, double gamma) {
		
		double P = solveCriticalPressureRatioLowBeta(beta, gamma);

		double tolerance = 1e-12;
		int maxIterations = 10;

		for (int i = 0; i < maxIterations; i++) {

			double f = 2.0 - (gamma + 1.0) * Math.pow(P, (gamma - 1.0) / gamma)
					+ beta * beta * (gamma - 1.0) * Math.pow(P, (gamma + 1.0) / gamma);

			// Derivative of f with respect to P; both power terms carry the common factor
			// (γ²−1)/γ.
			double df = ((gamma * gamma - 1.0) / gamma) * (-Math.pow(P, -1.0 / gamma) + beta * beta * Math.pow(P, 1.0 / gamma));

			double pNew = P - f / df;

			if (Math.abs(pNew - P) < tolerance) {
				return pNew;
			}

			P = pNew;
		}

		return Double.NaN;
	}
	
	/**
	 * Bisection alternative over P in (0,1). It returns NaN when the residual has the same sign at
	 * both ends. Otherwise it returns the first midpoint with |residual| < 1e-14, or the midpoint
	 * after 200 halvings.
	 */
	public static double solveCriticalPressureRatioBisection(double beta, double gamma) {

		double lower = 1e-12;
		double upper = 0.999999999999;

		double fLower = criticalPressureResidual(lower, beta, gamma);
		double fUpper = criticalPressureResidual(upper, beta, gamma);

		// Check that a root exists
		if (fLower * fUpper > 0.0) {
			return Double.NaN;
		}

		for (int i = 0; i < 200; i++) {
			System.out.println("WardSmith: pressure ratio bisection iteration no: " + i);
			double mid = 0.5 * (lower + upper);
			double fMid = criticalPressureResidual(mid, beta, gamma);

			if (Math.abs(fMid) < 1e-14) {
				return mid;
			}

			// A sign change in [lower, mid] means the root lies there. fLower is refreshed only
			// when lower moves, so it always matches the current lower bound.
			if (fLower * fMid <= 0.0) {
				upper = mid;
			} else {
				lower = mid;
				fLower = fMid;
			}
		}

		return 0.5 * (lower + upper);
	}

	public static double criticalPressureResidual(double P, double beta, double gamma) {

		double exponent1 = (gamma - 1.0) / gamma;
		double exponent2 = (gamma + 1.0) / gamma;

		return 2.0 - (gamma + 1.0) * Math.pow(P, exponent1) + beta * beta * (gamma - 1.0) * Math.pow(P, exponent2);
	}
	
	public static double criticalMassFlowLowBeta(double cdCritical, double A2, double p1, double rho1, double gamma) {
		//This one is beta unaware

		double P = Math.pow(2.0 / (gamma + 1.0), gamma / (gamma - 1.0));

		double criticalFlowFunction = Math.sqrt(2.0*gamma / (gamma - 1.0) * (Math.pow(P, 2.0 / gamma) - Math.pow(P, (gamma + 1.0) / gamma)));

		return cdCritical * A2 * Math.sqrt(p1 * rho1) * criticalFlowFunction;
	}

	/**
	 * Inverts the low-beta critical flow for the bore area A2, then converts area to diameter with
	 * d = sqrt(4·A2/π).
	 */
	public static double solveRequiredBoreDiameterLowBeta(double p1, double rho1, double gamma, double cdCritical, double targetMassFlow) {

		double P = Math.pow(2.0 / (gamma + 1.0), gamma / (gamma - 1.0));

		double flowFunction = Math.sqrt(
				2.0 * gamma / (gamma - 1.0) * (Math.pow(P, 2.0 / gamma) - Math.pow(P, (gamma + 1.0) / gamma)));

		double A2 = targetMassFlow / (cdCritical * Math.sqrt(p1 * rho1) * flowFunction);

		return Math.sqrt(4.0 * A2 / Math.PI);
	}
	
	/**
	 * With beta=0 and P at the low-beta ratio, this reduces to criticalMassFlowLowBeta, since
	 * P^(2/γ)·(1−P^((γ−1)/γ)) = P^(2/γ) − P^((γ+1)/γ).
	 */
	public static double criticalMassFlowEq1(double cdCritical, double A2, double p1, double rho1, double beta, double gamma, double P) {
		//returns the mass flow rate for a given bore area and pressure ratio

		double pPower2Gamma = Math.pow(P, 2.0 / gamma);
		double pPowerGammaMinus1 = Math.pow(P, (gamma - 1.0) / gamma);

		double numerator = (1.0 - pPowerGammaMinus1);
		double denominator = (1.0 - beta * beta * pPower2Gamma);

		double flowTerm = (2.0 * gamma / (gamma - 1.0)) * p1 * rho1 * pPower2Gamma * (numerator / denominator);

		return cdCritical * A2 * Math.sqrt(flowTerm);
	}
	
	/**
	 * Bisection for M4 on [0.01, 0.999999] using m4Residual. Returns NaN if the residual does not
	 * change sign across that range.
	 */
	public static double solveM4(double phi, double gamma) {

		double lower = 0.01;
		double upper = 0.999999;

		double fLower = m4Residual(lower, phi, gamma);
		double fUpper = m4Residual(upper, phi, gamma);

		if (fLower * fUpper > 0.0) {
			return Double.NaN;
		}

		for (int i = 0; i < 200; i++) {

			double mid = 0.5 * (lower + upper);
			double fMid = m4Residual(mid, phi, gamma);

			if (Math.abs(fMid) < 1e-12) {
				return mid;
			}

			if (fLower * fMid <= 0.0) {
				upper = mid;
			} else {
				lower = mid;
				fLower = fMid;
			}
		}

		return 0.5 * (lower + upper);
	}

	private static double m4Residual(double M4, double phi, double gamma) {

		double m4Squared = M4 * M4;

		double pressureRatioFromMomentum = (1.0 + phi * gamma) / (1.0 + gamma * m4Squared);

		double numerator = (gamma + 1.0) / 2.0;
		double denominator = 1.0 + ((gamma - 1.0) / 2.0) * m4Squared;

		// The residual compares two expressions for the same pressure ratio, one from momentum and
		// one from the flow relation; a root is where they agree.
		double pressureRatioFromFlow = (phi / M4) * Math.sqrt(numerator / denominator);

		return pressureRatioFromMomentum - pressureRatioFromFlow;
	}

	/**
	 * Vanishes at Mach 1: term1 is 0 and the log argument is (γ+1)/(2·(γ+1)/2) = 1.
	 */
	public static double fannoFunction(double mach, double gamma) {

		double m2 = mach * mach;

		double term1 = (1.0 - m2) / (gamma * m2);

		double denominator = 2.0 * (1.0 + ((gamma - 1.0) / 2.0) * m2);

		double logArgument = ((gamma + 1.0) * m2) / denominator;

		double term2 = ((gamma + 1.0) / (2.0 * gamma)) * Math.log(logArgument);

		return term1 + term2;
	}

	/**
	 * The bracket runs from 1e-6·D to 0.999999·D, and each probe re-solves the pressure ratio for
	 * its own beta. The search stops at |mass-flow error| < 1e-10 or a bracket narrower than
	 * 1e-12.
	 */
	public static double solveRequiredBoreDiameter(double D, double p1, double rho1, double gamma, double cdCritical,
			double targetMassFlow) {

		double lower = D * 1e-6;
		double upper = D * 0.999999;

		double fLower = boreDiameterResidual(lower, D, p1, rho1, gamma, cdCritical, targetMassFlow);
		double fUpper = boreDiameterResidual(upper, D, p1, rho1, gamma, cdCritical, targetMassFlow);

		// Check that a root exists
		if (fLower * fUpper > 0.0) {
			return Double.NaN;
		}

		for (int i = 0; i < 200; i++) {

			double mid = 0.5 * (lower + upper);
			double fMid = boreDiameterResidual(mid, D, p1, rho1, gamma, cdCritical, targetMassFlow);

			if (Math.abs(fMid) < 1e-10) {
				return mid;
			}

			if (fLower * fMid <= 0.0) {
				upper = mid;
			} else {
				lower = mid;
				fLower = fMid;
			}

			if (Math.abs(upper - lower) < 1e-12) {
				return 0.5 * (lower + upper);
			}
		}

		return 0.5 * (lower + upper);
	}

	private static double boreDiameterResidual(double d, double D, double p1, double rho1, double gamma,
			double cdCritical, double targetMassFlow) {

		double A1 = Math.PI * D * D / 4.0;
		double A2 = Math.PI * d * d / 4.0;
		// beta here is the area ratio (d/D)², which is the value the beta·beta terms in the
		// solvers receive.
		double beta = A2 / A1;

		double P = solveCriticalPressureRatio(beta, gamma);

		double massFlow = criticalMassFlowEq1(cdCritical, A2, p1, rho1, beta, gamma, P);

		return massFlow - targetMassFlow;
	}
}
