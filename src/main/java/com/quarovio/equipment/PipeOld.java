/*
 * Plain holder of pipe properties kept entirely as strings, with no parsing or checks. Each field
 * has a setter and a getter, and nominal size also has an overload that reads another field.
 */
package com.quarovio.equipment;

public class PipeOld {
	
	
	
	private String wallThickness;
	private String nominalPipeSize;
	private String outsideDiameter;
	private String insideDiameter;
	private String material;
	private String schedule;
	private String size;
	
	
	public void setWallThickness (String s){
		this.wallThickness = s;
	}
	
	public String getWallThickness (){
		return wallThickness;
	}
	
	/**
	 * This no-argument overload assigns nothing; it returns the wall thickness trimmed and throws
	 * NullPointerException if none was set.
	 */
	public String setNominalPipeSize(){
		return wallThickness.trim();
	}
	
	public void setNominalPipeSize(String s){
		this.nominalPipeSize = s;
	}
	
	public String getNominalPipeSize(){
		return nominalPipeSize;
	}
	
	public void setOutsideDiameter (String s){
		this.outsideDiameter = s;
	}
	
	public String getOutsideDiameter (){
		return outsideDiameter;
	}
	
	public void setInsideDiameter (String s){
		this.insideDiameter = s;
	}
	
	public String getInsideDiameter (){
		return insideDiameter;
	}
	
	public void setMaterial (String s){
		this.material = s;
	}
	
	public String getMaterial (){
		return material;
	}
	
	public void setSchedule (String s){
		this.schedule = s;
	}
	
	public String getSchedule (){
		return schedule;
	}
	
	public void setSize (String s){
		this.size = s;
	}
	
	public String getSize (){
		return size;
	}
	
	

}
