/*
 * Describes a flange by pressure class and nominal size and derives handle and orifice dimensions
 * from its bolt pattern. Constructors fix the standard and the pressure-class list. Bolt count,
 * bolt circle and hole diameter stay zero until their setters run, and the derived getters read
 * those three fields on every call, so set them first.
 */
package com.quarovio.equipment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Flange {

	public enum FlangeStandard {
		ASME_B16_5
	};

	private FlangeStandard standard;
	private String pressureClass;
	private String nps;
	private String dn;

	private double flangeOD;
	private double flangeID;
	private int boltNumber;
	private double boltCircleG;
	private double boltHoleD;
	private double raisedFaceR;
	private double plateOD;

	private double recommendedHandleWidth;
	private double recomendedOrificeOD;

	/**
	 * Upper cap applied to the recommended handle width.
	 */
	private int maxHandleWidth = 40;

	private List<String> allPressureClasses = new ArrayList<>();
	private List<String> allNPS = new ArrayList<>();

	public Flange() {
		// A fixed-size list from Arrays.asList replaces the empty ArrayList set at the field, so
		// adding a class through it throws UnsupportedOperationException.
		this.allPressureClasses = Arrays.asList("150", "300", "600");
		this.pressureClass = "150";
		this.nps = "3";
		this.standard = FlangeStandard.ASME_B16_5;
	}

	public Flange(String nps, String pressureClass) {
		this.allPressureClasses = Arrays.asList("150", "300", "600");
		this.pressureClass = pressureClass;
		this.nps = nps;
		this.standard = FlangeStandard.ASME_B16_5;

	}

	/**
	 * Chord between adjacent bolt centres, boltCircleG times sin(pi/boltNumber), less one hole
	 * diameter: 8 bolts on 152.4 give 58.32 - 19 = 39.32. Zero bolts make the angle infinite and
	 * the result NaN.
	 */
	public double getMaxHandleWidth() {
		double angle = 2 * Math.PI / boltNumber;
		double chord = boltCircleG * Math.sin(angle / 2);

		return chord - boltHoleD;
	}

	public int getRecommendedHandleWidth() {

		// Also caches the value in the field: 39.32 - 4 = 35.32, min with 40, and the cast
		// truncates it to 35, while NaN casts to 0.
		recommendedHandleWidth = getMaxHandleWidth() - 4;

		return (int) Math.min(recommendedHandleWidth, maxHandleWidth);

	}

	public int getRecomendedOrificeOD() {

		// Example: 152.4 - 19 - 2 = 131.4, truncated to 131.
		recomendedOrificeOD = getBoltCircleG() - getBoltHoleD() - 2;

		return (int) recomendedOrificeOD;
	}

	public double getRecommendedOrificePlateOD() {
		// Same base as the orifice OD but 4 smaller and not truncated, giving 129.4.
		return boltCircleG - boltHoleD - 4;
	}

	public String getPressureClass() {
		return pressureClass;
	}

	public void setPressureClass(String pressureClass) {
		this.pressureClass = pressureClass;
	}

	public String getNps() {
		return nps;
	}

	public void setNps(String nps) {
		this.nps = nps;
	}

	public String getDn() {
		return dn;
	}

	public void setDn(String dn) {
		this.dn = dn;
	}

	public double getFlangeOD() {
		return flangeOD;
	}

	public void setFlangeOD(double flangeOD) {
		this.flangeOD = flangeOD;
	}

	public int getBoltNumber() {
		return boltNumber;
	}

	public void setBoltNumber(int boltNumber) {
		this.boltNumber = boltNumber;
	}

	public double getBoltCircleG() {
		return boltCircleG;
	}

	public void setBoltCircleG(double boltCircleG) {
		this.boltCircleG = boltCircleG;
	}

	public double getBoltHoleD() {
		return boltHoleD;
	}

	public void setBoltHoleD(double boltHoleD) {
		this.boltHoleD = boltHoleD;
	}

	public double getRaisedFaceR() {
		return raisedFaceR;
	}

	public void setRaisedFaceR(double raisedFaceR) {
		this.raisedFaceR = raisedFaceR;
	}

	public double getPlateOD() {
		return plateOD;
	}

	public void setPlateOD(double plateOD) {
		this.plateOD = plateOD;
	}

	public double getFlangeID() {
		return flangeID;
	}

	public void setFlangeID(double flangeID) {
		this.flangeID = flangeID;
	}

	public List<String> getAllPressureClasses() {
		return allPressureClasses;
	}

	public void setAllPressureClasses(List<String> allPressureClasses) {
		this.allPressureClasses = allPressureClasses;
	}

	public void setAllNPS(List<String> allNPS) {
		this.allNPS = allNPS;
	}

	@Override
	public String toString() {
		return "Flange{" + "pressureClass=" + pressureClass + ", nps=" + nps + ", dn=" + dn + '}';
	}

}
