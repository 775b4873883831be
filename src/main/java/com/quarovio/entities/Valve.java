/*
 * Holds one valve or fitting entry: a per-item resistance K, a count number, and a running totalK,
 * together with bore, orifice and tilting flags, an image, angle alfa, diameters d1 and d2, and a
 * flow direction. The add and remove methods change number and totalK together, each item adding K
 * at the time of the call.
 */
package com.quarovio.entities;

public class Valve {

    private String name;
    /**
     * totalK is built from K as it stood at each call. Example: K=0.5 and add(3) gives totalK 1.5;
     * after setK(1), removeOne leaves totalK 0.5 with number 2.
     */
    private float K;
    private float totalK;

    private K_Resistance.K_Type type;

    private int number;
    private boolean reducedBore;
    private boolean hasOrifice;
    private boolean tilting;
    private boolean minVelocity;

    private String image;

    private int alfa;
    private float d1;
    private float d2;

    /**
     * Public and also settable, so it accepts any int, not only STRAIGHT or BRANCH. It defaults to
     * 0, which is STRAIGHT.
     */
    public int flowDirection;
    public static final int STRAIGHT = 0;
    public static final int BRANCH = 1;

    /**
     * K, totalK, number, alfa, d1 and d2 start at zero, and minVelocity starts false.
     */
    public Valve(String name, K_Resistance.K_Type type, boolean isReducedBore, boolean hasOrifice, boolean tilting, String image) {

        this.name = name;
        this.type = type;
        this.image = image;

        this.reducedBore = isReducedBore;
        this.tilting = tilting;
        this.hasOrifice = hasOrifice;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getK() {
        return K;
    }

    public void setK(float K) {
        this.K = K;
    }

    public K_Resistance.K_Type getType() {
        return type;
    }

    public void setType(K_Resistance.K_Type type) {
        this.type = type;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public boolean isReducedBore() {
        return reducedBore;
    }

    public void setReducedBore(boolean isReducedBore) {
        this.reducedBore = isReducedBore;
    }

    public boolean hasOrifice() {
        return hasOrifice;
    }

    /**
     * This setter shares the getter's name and differs only by its parameter.
     */
    public void hasOrifice(boolean hasOrifice) {
        this.hasOrifice = hasOrifice;
    }

    public boolean isTilting() {
        return tilting;
    }

    public void setTilting(boolean isTilting) {
        this.tilting = isTilting;
    }

    public float getTotalK() {
        return totalK;
    }

    public void setTotalK(float totalK) {
        this.totalK = totalK;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void addOne() {
        // Float accumulation can leave a small residue after equal adds and removes instead of
        // exactly 0.
        this.totalK += this.K;
        this.number++;
    }

    public void removeOne() {
        // Nothing stops removal below zero, so number and totalK can go negative.
        this.totalK -= this.K;
        this.number--;
    }

    /**
     * A negative i acts as a removal.
     */
    public void add(int i) {
        this.totalK += (i * this.K);
        this.number += (i);
    }

    public void remove(int i) {
        this.totalK -= (i * this.K);
        this.number -= (i);
    }

    public void removeAll() {
        // Resets the count and total but keeps K.
        this.totalK = 0;
        this.number = 0;
    }

    public int getAlfa() {
        return alfa;
    }

    public void setAlfa(int alfa) {
        this.alfa = alfa;
    }

    public boolean isMinVelocity() {
        return minVelocity;
    }

    public void setMinVelocity(boolean minVelocity) {
        this.minVelocity = minVelocity;
    }

    public float getD1() {
        return d1;
    }

    public void setD1(float d1) {
        this.d1 = d1;
    }

    public float getD2() {
        return d2;
    }

    public void setD2(float d2) {
        this.d2 = d2;
    }

    public int getFlowDirection() {
        return flowDirection;
    }

    public void setFlowDirection(int flowDirection) {
        this.flowDirection = flowDirection;
    }

    @Override
    public String toString() {
        return "Valve{" + "name=" + name + ", K=" + K + ", totalK=" + totalK + ", type=" + type + ", number=" + number + '}';
    }

}
