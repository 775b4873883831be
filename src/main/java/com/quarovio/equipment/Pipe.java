/*
 * Mutable pipe record of size, schedule, material and dimensions, held as nullable strings and
 * boxed doubles. Helper methods fill in dimensions, either through the pipe reference or on a Pipe
 * passed in, computing inside or outside diameter from the other one and the wall thickness.
 */
package com.quarovio.equipment;

import com.quarovio.tools.NumbersUtil;

public class Pipe {

	/**
	 * Target of createPipe; it stays null unless a subclass sets it, as AnsiPipe does with itself.
	 */
	Pipe pipe;

	String nps;
	String dn;
	String sch;

	String material;
	String size;
	String temper;

	Double od;
	Double id;
	Double wt;

	Double w;

	public void setNPS(String nps) {
		this.nps = nps;
	}

	public void setOD(Double od) {
		this.od = od;
	}

	public void setID(Double id) {
		this.id = id;
	}

	public void setWT(Double wt) {
		this.wt = wt;
	}

	public void setW(Double w) {
		this.w = w;
	}

	public void setSCH(String sch) {
		this.sch = sch;
	}

	public void setMaterial(String material) {
		this.material = material;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getNPS() {
		return nps;
	}

	public Double getOD() {
		return od;
	}

	public Double getID() {
		return id;
	}

	public Double getWT() {
		return wt;
	}

	public Double getW() {
		return w;
	}

	public String getSCH() {
		return sch;
	}

	public String getMaterial() {
		return material;
	}

	public String getSize() {
		return size;
	}

	public Pipe getPipe() {
		return pipe;
	}

	public String getDn() {
		return dn;
	}

	public void setDn(String dn) {
		this.dn = dn;
	}

	public String getTemper() {
		return temper;
	}

	public void setTemper(String temper) {
		this.temper = temper;
	}

	public void createPipe(String nps, Double od) {
		pipe.setNPS(nps);
		pipe.setOD(od);
	}
	
	public void calculateID (Pipe pipe, Double od, Double wt){
		// Writes to the argument, not this: od 88.9 and wt 5.49 give 77.92 before 4-figure
		// rounding, and a null od or wt throws on unboxing.
		pipe.setID(NumbersUtil.roundToSignificantFigures(od - 2 * wt, 4));
	}

	public void calculateOD (Pipe pipe, double id, double wt){
		// Inverse of calculateID: id plus twice the wall thickness.
		pipe.setOD(NumbersUtil.roundToSignificantFigures(id + 2 * wt, 4));
	}
	
	
	@Override
	public String toString() {
		return "Pipe{" + "nps=" + nps + ", sch=" + sch + '}';
	}

}
