/*
 * Models a pump curve as a list of measured (head, flow) working points, plus coefficients a, b
 * and c of the quadratic H = a + bQ + cQ² and a stored n. Helpers pick the points with the largest
 * flow or head, evaluate the quadratic, give a two-term pipeline head, and solve for the flow at
 * which head is zero.
 */
package com.quarovio.entities;

import java.util.ArrayList;
import java.util.List;

public class PumpCurve {

    //private variables
    private double a;
    private double b;
    private double c;
    private double n;
    /**
     * Only the array constructor fills this default list. The other constructors and setWp store
     * the caller's list itself, so add and remove change that list.
     */
    private List<WorkingPoint> wp = new ArrayList<>();

    public PumpCurve(List<WorkingPoint> wp) {
        this.wp = wp;
    }

    public PumpCurve(double[] head, double[] flow) {
        // Iterates by head length. A shorter flow array throws ArrayIndexOutOfBoundsException, and
        // extra flow entries are ignored.
        for (int i = 0; i < head.length; i++) {
            WorkingPoint worPoint = new WorkingPoint();
            worPoint.head = head[i];
            worPoint.flow = flow[i];
            wp.add(worPoint);
        }
    }

    public PumpCurve(double a, double b, double c, double n, List<WorkingPoint> wp) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.n = n;
        this.wp = wp;
    }

    public void remove(WorkingPoint wp) {
        this.wp.remove(wp);
    }

    /**
     * Removes by index. remove(WorkingPoint) matches by identity, because WorkingPoint does not
     * override equals.
     */
    public void remove(int selectedWorkingPoint) {
        this.wp.remove(selectedWorkingPoint);
    }

    public void add(WorkingPoint wp) {
        this.wp.add(wp);
    }

    public double getA() {
        return a;
    }

    public void setA(double a) {
        this.a = a;
    }

    public double getB() {
        return b;
    }

    public void setB(double b) {
        this.b = b;
    }

    public double getC() {
        return c;
    }

    public void setC(double c) {
        this.c = c;
    }

    public double getN() {
        return n;
    }

    public void setN(double n) {
        this.n = n;
    }

    public List<WorkingPoint> getWp() {
        return wp;
    }

    public void setWp(List<WorkingPoint> wp) {
        this.wp = wp;
    }

    //find working point for maximum flow, Qmax
    public WorkingPoint getMaxQWP() {
        // Starting at 0 with a strict comparison, this returns null for an empty list or when
        // every flow is 0 or less. On ties the first point wins.
        double maxQ = 0;
        WorkingPoint wpMaxQ = null;

        for (int i = 0; i < wp.size(); i++) {
            if (wp.get(i).flow > maxQ) {
                maxQ = wp.get(i).flow;
                wpMaxQ = wp.get(i);
            }
        }
        return wpMaxQ;
    }

    public WorkingPoint getMaxHWP() {
        WorkingPoint wpMaxH = null;
        // Same rule as for flow: returns null if no head exceeds 0, and keeps the first point on
        // ties.
        double maxH = 0;
        for (int i = 0; i < wp.size(); i++) {
            if (wp.get(i).head > maxH) {
                maxH = wp.get(i).head;
                wpMaxH = wp.get(i);
            }
        }
        return wpMaxH;
    }

    public static WorkingPoint getHQ(double a, double b, double c, double Q) {
        // Example: a=50, b=0, c=-0.5, Q=4 gives H = 50 - 8 = 42.
        double H = a + b * Q + c * Math.pow(Q, 2);
        WorkingPoint wpH = new WorkingPoint(H, Q);
        return wpH;
    }

    public double getH(double Q) {
        return a + b * Q + c * Q * Q;
    }

    /**
     * Has no linear term. Example: a=10, b=0.2, Q=5 gives 10 + 5 = 15.
     */
    public static double pipelineHead(double a, double b, double Q) {
        return a + b * Q * Q;
    }

    //  a+b*Q+c*Q^2 = 0
    public WorkingPoint getQforHzero(double a, double b, double c) {
        // The parameters shadow the fields. Example: a=50, b=0, c=-2 gives sqrt(400)=20 and
        // (0-20)/(-4)=5, which is kept. A negative discriminant yields NaN, which passes the check
        // below unchanged. c=0 divides by zero.
        double Q = (-b - Math.pow((b * b - 4 * a * c), 0.5)) / (2 * c);
        if (Q < 0) {
            Q = (-b + Math.pow((b * b - 4 * a * c), 0.5)) / (2 * c);
        }
        return new WorkingPoint(0, Q);
    }
}
