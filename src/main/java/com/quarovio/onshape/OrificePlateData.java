/*
 * Mutable holder for an orifice plate's dimensions in millimetres: three plate sizes, four handle
 * sizes and four title block texts. It is filled through the no-argument constructor and one
 * setter per value. Each getter returns what was last set. Until a setter is called, a dimension
 * reads 0.0 and a text reads null.
 */
package com.quarovio.onshape;

/**
 * Dimensions and title block texts of an orifice plate with handle, sent to the CAD service.
 * All dimensions are in millimetres.
 */
public class OrificePlateData {

    // Plate
    private double plateOD;
    private double orificeID;
    private double plateThickness;

    // Handle
    private double handleHoleID;
    private double handleLength;
    private double handleThickness;
    private double handleWidth;

    // Title block
    private String title1;
    private String title2;
    private String title3;
    private String name;

    /**
     * Creates an empty instance whose values are all 0.0 or null. Each value must be set one by
     * one, in any order.
     */
    public OrificePlateData() {
    }

    public double getPlateOD() {
        return plateOD;
    }

    /**
     * Stores the value as given; neither this setter nor any other here checks its range or sign,
     * or compares it with other values.
     */
    public void setPlateOD(double plateOD) {
        this.plateOD = plateOD;
    }

    public double getOrificeID() {
        return orificeID;
    }

    public void setOrificeID(double orificeID) {
        this.orificeID = orificeID;
    }

    public double getPlateThickness() {
        return plateThickness;
    }

    public void setPlateThickness(double plateThickness) {
        this.plateThickness = plateThickness;
    }

    public double getHandleHoleID() {
        return handleHoleID;
    }

    public void setHandleHoleID(double handleHoleID) {
        this.handleHoleID = handleHoleID;
    }

    public double getHandleLength() {
        return handleLength;
    }

    public void setHandleLength(double handleLength) {
        this.handleLength = handleLength;
    }

    public double getHandleThickness() {
        return handleThickness;
    }

    public void setHandleThickness(double handleThickness) {
        this.handleThickness = handleThickness;
    }

    public double getHandleWidth() {
        return handleWidth;
    }

    public void setHandleWidth(double handleWidth) {
        this.handleWidth = handleWidth;
    }

    /**
     * The title block texts are kept exactly as set; null is allowed and is returned unchanged.
     */
    public String getTitle1() {
        return title1;
    }

    public void setTitle1(String title1) {
        this.title1 = title1;
    }

    public String getTitle2() {
        return title2;
    }

    public void setTitle2(String title2) {
        this.title2 = title2;
    }

    public String getTitle3() {
        return title3;
    }

    public void setTitle3(String title3) {
        this.title3 = title3;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
