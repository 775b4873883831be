/*
 * Holds one flange's pressure class, size and bolt geometry, and derives handle and orifice
 * dimensions from that geometry. The setters for bolt circle, bolt hole diameter and bolt count
 * must be called before the derived getters, because getMaxHandleWidth, getRecommendedHandleWidth
 * and getRecomendedOrificeOD compute from those fields on every call. getRecommendedHandleWidth
 * builds on getMaxHandleWidth, and the two enums supply the labels shown for class and size.
 */
package com.quarovio.entities;

import java.util.List;

public class Flange {

    private List<String> allPressureClasses;
    private List<String> allNPS;

    private Schedule pressureClass;
    private FlangeSize nps;
    private double flangeOD;
    private double boltCircleG;
    private double boltHoleD;
    private double recomendedOrificeOD;
    private double recommendedHandleWidth;
    private double boltNumber;

    /**
     * Pressure classes whose toString returns the label, so string conversion shows "SCH 150"
     * rather than ANSI150.
     */
    public enum Schedule {
        ANSI150("SCH 150"),
        ANSI300("SCH 300"),
        ANSI600("SCH 600");

        private final String name;

        private Schedule(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Sizes whose toString returns the label text, e.g. NPS15 shows as "1/2" and NPS100 as "4".
     */
    public enum FlangeSize {
        NPS15("1/2"),
        NPS20("3/4"),
        NPS25("1"),
        NPS32("1 1/4"),
        NPS40("1 1/2"),
        NPS50("2"),
        NPS65("2 1/2"),
        NPS80("3"),
        NPS90("3 1/2"),
        NPS100("4"),
        NPS125("5"),
        NPS150("6"),
        NPS200("8"),
        NPS250("10"),
        NPS300("12"),
        NPS350("14"),
        NPS400("16"),
        NPS450("18"),
        NPS500("20"),
        NPS600("24");

        private final String name;

        private FlangeSize(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Upper cap applied by getRecommendedHandleWidth.
     */
    private int maxHandleWidth = 40;

    public double getMaxHandleWidth() {
        // Clear width between adjacent bolt holes: the chord between neighbouring bolt centres on
        // a circle of diameter boltCircleG is boltCircleG·sin(π/n), less one hole diameter. With
        // G=100, 4 bolts and hole 18: 100·sin(π/4) ≈ 70.71, minus 18 ≈ 52.71. A bolt count of zero
        // gives an infinite angle and a NaN result.
        double angle = 2 * Math.PI / boltNumber;
        double chord = boltCircleG * Math.sin(angle / 2);
        return chord - boltHoleD;
    }

    public int getRecommendedHandleWidth() {
        // Leaves a margin of 4 below the maximum, caps at maxHandleWidth and truncates: 52.71 →
        // 48.71 → capped to 40; with 8 bolts on the same circle, 20.27 → 16.27 → 16. A NaN maximum
        // ends as 0 after the int cast.
        double recommendedHandleWidth = getMaxHandleWidth() - 4;
        return (int) Math.min(recommendedHandleWidth, maxHandleWidth);
    }

    public int getRecomendedOrificeOD() {
        // Bolt circle minus one hole diameter minus 2, truncated toward zero: G=100 and hole 18
        // give 80.
        double recommendedOrificeOD = getBoltCircleG() - getBoltHoleD() - 2;
        return (int) recommendedOrificeOD;
    }

    public Object getAllPressureClasses() {
        return allPressureClasses;
    }

    public Object getAllNPS() {
        return allNPS;
    }

    public Schedule getPressureClass() {
        return pressureClass;
    }

    public FlangeSize getNps() {
        return nps;
    }

    public void updateFlangeValues() {

    }

    /**
     * The double is autoboxed to a Double when returned as Object.
     */
    public Object getFlangeOD() {
        return flangeOD;
    }

    public double getBoltCircleG() {
        return boltCircleG;
    }

    public double getBoltCHoleG() {
        return boltHoleD;
    }

    public double getBoltHoleD() {
        return boltHoleD;
    }

    public double getBoltNumber() {
        return boltNumber;
    }

    public void setFlangeOD(double flangeOD) {
        this.flangeOD = flangeOD;
    }

    public void setBoltCircleG(double boltCircleG) {
        this.boltCircleG = boltCircleG;
    }

    public void setBoltHoleD(double boltHoleD) {
        this.boltHoleD = boltHoleD;
    }

    public void setBoltNumber(double boltNumber) {
        this.boltNumber = boltNumber;
    }

    public void setRecomendedOrificeOD(double recomendedOrificeOD) {
        this.recomendedOrificeOD = recomendedOrificeOD;
    }

    public void setRecommendedHandleWidth(double recommendedHandleWidth) {
        this.recommendedHandleWidth = recommendedHandleWidth;
    }

    public void setPressureClass(Schedule sch) {
        this.pressureClass = sch;
    }

    public void setNps(FlangeSize nps) {
        this.nps = nps;
    }
}
