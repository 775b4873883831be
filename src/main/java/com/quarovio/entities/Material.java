package com.quarovio.entities;

import com.quarovio.tools.Unit;

/**
 * Pipe material chosen in the material table: specification, type, grade, location and
 * temperature, the specified minimum yield strength (SMYS) in {@code unit}, and the design factors
 * E, F and T used by the pipe wall thickness calculation.
 */
public class Material {

    private String specification;
    private String type;
    private String grade;
    private String location;
    private String temperature;
    private double SMYS;
    private Unit unit;
    private double e_factor;
    private double f_factor;
    private double t_factor;

    public Material() {
    }

    /**
     * @param specification the material specification to set
     */
    public void setSpecification(String specification) {
        this.specification = specification;
    }

    /**
     * @param type the pipe type (longitudinal joint) to set
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @param grade the grade to set
     */
    public void setGrade(String grade) {
        this.grade = grade;
    }

    /**
     * @param location the location class to set
     */
    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * @param temperature the temperature range to set
     */
    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    /**
     * @return the specified minimum yield strength, in {@link #getUnit()}
     */
    public double getSMYS() {
        return SMYS;
    }

    /**
     * @param SMYS the specified minimum yield strength, in {@link #getUnit()}
     */
    public void setSMYS(double SMYS) {
        this.SMYS = SMYS;
    }

    /**
     * @return the unit of the SMYS
     */
    public Unit getUnit() {
        return unit;
    }

    /**
     * @param unit the unit of the SMYS
     */
    public void setUnit(Unit unit) {
        this.unit = unit;
    }

    /**
     * @return the longitudinal joint factor E
     */
    public double getE_factor() {
        return e_factor;
    }

    /**
     * @param e_factor the longitudinal joint factor E
     */
    public void setE_factor(double e_factor) {
        this.e_factor = e_factor;
    }

    /**
     * @return the design factor F
     */
    public double getF_factor() {
        return f_factor;
    }

    /**
     * @param f_factor the design factor F
     */
    public void setF_factor(double f_factor) {
        this.f_factor = f_factor;
    }

    /**
     * @return the temperature derating factor T
     */
    public double getT_factor() {
        return t_factor;
    }

    /**
     * @param t_factor the temperature derating factor T
     */
    public void setT_factor(double t_factor) {
        this.t_factor = t_factor;
    }
}
