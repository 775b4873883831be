/*
 * Stores one (head, flow) pair. The getters round to five significant figures through NumbersUtil
 * while the fields keep full precision. PumpCurve, in the same package, reads the raw fields
 * directly.
 */
package com.quarovio.entities;

import com.quarovio.service.NumbersUtil;

public class WorkingPoint {

    double head;
    double flow;

    NumbersUtil numbersUtil = new NumbersUtil();

    public WorkingPoint() {
        head = 0;
        flow = 0;
    }

    public WorkingPoint(double head, double flow) {
        this.head = head;
        this.flow = flow;
    }

    public double getHead() {
        return numbersUtil.roundToSignificantFigures(head, 5);
    }

    public void setHead(double head) {
        this.head = head;
    }

    public double getFlow() {
        return numbersUtil.roundToSignificantFigures(flow, 5);
    }

    public void setFlow(double flow) {
        this.flow = flow;
    }

    @Override
    public String toString() {
        // Prints the unrounded values, unlike the getters.
        return "WorkingPoint{" + "head=" + head + ", flow=" + flow + '}';
    }

}
