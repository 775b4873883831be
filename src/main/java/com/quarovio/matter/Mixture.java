/*
 * Computes gas-mixture properties from MixtureComponent objects along two separate paths. Instance
 * methods work on the list given to the list constructor: getDensity derives mass fractions g,
 * then volume fractions r, then partial pressures, and the other getters weight component values
 * by whatever g holds at that moment. Static methods work on a class-wide array built by the (n,
 * type) constructor, whose fractions the caller sets through setMassRates or setVolumeRates before
 * asking for densities or sums.
 */
package com.quarovio.matter;

import java.util.List;

public class Mixture {

	/**
	 * Shared by every Mixture; each call to the array constructor replaces it for all callers, and
	 * only the static methods read it.
	 */
	private static MixtureComponent[] component;
	/**
	 * Loop bound for the static methods; the array constructor keeps it equal to the array length.
	 */
	private static int numComponents = 2;	
	private List<MixtureComponent> allComponents;

	/**
	 * Builds one component per type code; type needs at least n entries.
	 */
	public Mixture(int n, int[] type) {
		numComponents = n;
		component = new MixtureComponent[n];
		for (int i = 0; i < n; i++) {
			component[i] = new MixtureComponent(type[i]);		
		}
	}
	/**
	 * Keeps the caller's list itself, so later add and remove calls change that list too.
	 */
	public Mixture(List<MixtureComponent> components){
		allComponents = components;
	}
	public void addComponent(MixtureComponent component){
		allComponents.add(component);
	}
	public void removeComponent(MixtureComponent component){
		allComponents.remove(component);
	}
	public double totalComponentsMass(){
		double total = 0;
		for(MixtureComponent comp : allComponents){
			total += comp.m;
		}
		return total;
	}
	/**
	 * Turns mass fractions into mole-based fractions (g/M)/Σ(g/M); fed from setMassRatios this
	 * reduces to m/Σm, so the example below gives r = 0.5 each.
	 */
	private void setVolumeRatios(){
		double sum = 0.0;
		for (MixtureComponent comp : allComponents) {
			sum += comp.g / comp.M;
		}

		for (MixtureComponent component : allComponents) {
			component.r = component.g / (sum * component.M);
		}		
	}
	/**
	 * Sets g = m·M/Σ(m·M), so the g values sum to 1; with m = 1 for methane (16.03) and propane
	 * (44.06), g ≈ 0.267 and 0.733.
	 */
	private void setMassRatios(){
		double sum = 0.0;
		for(MixtureComponent comp : allComponents){
			sum += comp.m * comp.M;
		}
		for(MixtureComponent comp : allComponents){
			comp.g = comp.m * comp.M / sum;
		}
	}
	public double getStandardDensity(){
		return getDensity(101325, 288.15);
	}
	public double getDensity(double pressure, double temperature) {		
		//1. calculate mass and volume fractions
		//2. calculate partial pressures
		//3. accounting for gas compressibility, calculate densities of components
		//4. total density of a mixture
		
		double rho = 0.0;
		// Order matters: r is derived from g, and partial pressures from r. Each component's
		// density comes from RealGas.ro at its own partial pressure, and the sum is the mixture
		// density; with r = 0.5 at 101325 Pa each component sees 50662.5 Pa.
		setMassRatios();
		setVolumeRatios();
		calculatePartialPressure(pressure);
		for (MixtureComponent comp : allComponents) {
			comp.rho = RealGas.ro(comp.p, comp.R, temperature, comp.pc, comp.Tc);
			rho += comp.rho;
		}
		
		return rho;
	}
	private void calculatePartialPressure(double totalPressure) {
		for(MixtureComponent comp : allComponents){
			comp.p = comp.r * totalPressure;
		}
		
	}
	public double getLowerHeatValue(){
		double lhp = 0.0;
		for(MixtureComponent comp : allComponents){
			lhp += comp.g * comp.Hd;
		}
		return lhp;
	}
	/**
	 * Sums m·M without normalizing, so it equals the mixture molar mass only when the m values add
	 * up to 1.
	 */
	public double getMolarMass(){
		double M = 0.0;
		for(MixtureComponent comp : allComponents){
			M += comp.m * comp.M;
		}
		return M;
	}	
	/**
	 * This and the getters below weight by g as it stands, which only getDensity or a direct field
	 * write refreshes.
	 */
	public double getCriticalPressure(){
		double pc = 0.0;
		for(MixtureComponent comp : allComponents){
			pc += comp.g * comp.pc;
		}
		return pc;
	}	
	public double getCriticalTemperature(){
		double tc = 0.0;
		for(MixtureComponent comp : allComponents){
			tc += comp.g * comp.Tc;
		}
		return tc;
	}
	
	public double getGasConstant() {
		double R = 0.0;
		for (MixtureComponent comp : allComponents) {
			R += comp.g * comp.R;
		}
		return R;
	}
	
	public double getViscosity(double temp){
		double mi = 0.0;
		for(MixtureComponent comp : allComponents){
			mi += comp.g * comp.getViscosity(temp);
		}
		return mi;
	}
	public double getSpecificHeat(double temp){
		double cp = 0.0;
		for(MixtureComponent comp : allComponents){
			cp += comp.g * comp.getSpecificHeat(temp);
		}
		return cp;
	}
	
	public static void setVolumeRates(float[] vr) {
		for (int i = 0; i < numComponents; i++) {
			component[i].r = vr[i];
		}
	}

	/**
	 * Derives r from g by the same formula as setVolumeRatios, over the static array.
	 */
	public static void setVolumeRates() {
		double sum = 0.0;
		for (int i = 0; i < numComponents; i++) {
			sum += component[i].g / component[i].M;
		}
		for (int i = 0; i < numComponents; i++) {
			component[i].r = component[i].g / (sum * component[i].M);
		}
	}

	public static void setMassRates(float[] mr) {
		for (int i = 0; i < numComponents; i++) {
			component[i].g = mr[i];
		}
	}

	/**
	 * Inverse direction: g = r·M/Σ(r·M) from the volume fractions.
	 */
	public static void setMassRates() {
		double sum = 0;
		for (int i = 0; i < numComponents; i++) {
			sum += component[i].r * component[i].M;
		}
		for (int i = 0; i < numComponents; i++) {
			component[i].g = component[i].r * component[i].M / sum;
		}
	}

	public static double gasConstant() {
		double R = 0.0;
		for (int i = 0; i < numComponents; i++) {
			R += component[i].g * component[i].R;
		}

		return R;
	}

	private static void partialPressure(double pmix) {
		for (int i = 0; i < numComponents; i++) {
			component[i].p = component[i].r * pmix;
		}
	}

	/**
	 * Each component's density is computed at its partial pressure r·pmix, so r must be set first.
	 */
	public static double gasDensity(double pmix, double T) {
		partialPressure(pmix);
		gasConstant();
		for (int i = 0; i < numComponents; i++) {
			component[i].rho = RealGas.ro(component[i].p, component[i].R, T, component[i].pc, component[i].Tc);

		}
		double rho = 0.0;
		for (int i = 0; i < numComponents; i++) {
			rho += component[i].rho;
		}
		return rho;
	}

	/**
	 * Weights each liquid density by r; components whose rhoLiq is 0 add nothing.
	 */
	public static double liquidDensity() {
		double rhoMixture = 0.0;
		for (int i = 0; i < numComponents; i++) {
			rhoMixture += component[i].r * component[i].rhoLiq;
		}
		return rhoMixture;
	}
	
	public static double lowerHeatPower(){
		double lhp = 0.0;
		for(int i = 0; i < numComponents; i++){
			lhp += component[i].g * component[i].Hd;
		}		
		return lhp;
	}

}
