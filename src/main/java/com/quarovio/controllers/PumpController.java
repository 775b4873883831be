/*
 * Keeps two pump curves built from editable (head, flow) tables. The original curve is at its
 * reference speed. The variable curve's points are the originals scaled by the speed ratio, flow
 * by the ratio and head by its square. Every edit, add, removal, file load, speed change or unit
 * change ends in calculatePumpCharacteristics. It refits A, B and C of H = A + B·Q^exp1 + C·Q^exp2
 * for both curves by least squares, solving 3×3 normal equations. The fit fills the shared static
 * head and flow arrays, and the Newton-Raphson solvers take their starting guess from them, so a
 * fit must come first.
 */
package com.quarovio.controllers;

import com.quarovio.entities.PumpCurve;
import com.quarovio.entities.WorkingPoint;
import com.quarovio.matrix.MatrixInverse;
import com.quarovio.matrix.MatrixMultiply;
import com.quarovio.matter.FisVal;
import com.quarovio.service.DownloadService;
import com.quarovio.tools.Input;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * In order to calculate the new pump characteristic at a new speed given the
 * characteristic at a certain speed, the affinity laws must be used:(n:speed,
 * Q:flow, H:head) Q2 = (n2/n1)·Q1, H2 = (n2/n1)^2·H1 By using these laws, the
 * original pump characteristic H = A + B·Q + C·Q^2 can be changed into the new
 * pump characteristic H = a + b·Q + c·Q^2: a = A·(n2/n1)^2 b = B· n2/n1 c =
 * C.
 */
public class PumpController {

    /**
     * Scratch copies of the heads and flows of the curve fitted last. They are static, so every
     * instance shares and overwrites them. The normal-equation builders read both, and the
     * working-point solvers take their starting flow from flow.
     */
    private static double[] head;
    private static double[] flow;

    /**
     * Exponents of the fitted form H = A + B·Q^exp1 + C·Q^exp2; the defaults 1 and 2 give an
     * ordinary quadratic. A change takes effect at the next refit and in the AnyExp evaluators.
     */
    private double exp1 = 1;
    private double exp2 = 2;

    private PumpCurve pcOriginal;
    private PumpCurve pcVariable;
    List<WorkingPoint> workingPoints;
    List<WorkingPoint> variableWorkingPoints;
    /**
     * Result of the last calculateActualWorkingPoint call; it becomes null when that solve does
     * not converge.
     */
    private WorkingPoint actualWorkingPoint = new WorkingPoint();
    /**
     * Speed ratio new/original set by revsChanged(double, double); editWorkingPoint uses it to
     * scale values typed into the original table before copying them into the variable one.
     */
    double revsRatio = 1;
    private DownloadService downloadService = new DownloadService();

    /**
     * Seeds both tables with the same six points, as (head, flow) pairs. They are built as
     * separate objects so that scaling the variable table never alters the original. Both curves
     * are then fitted.
     */
    public PumpController() {
        workingPoints = new ArrayList<>();

        workingPoints.add(new WorkingPoint(152, 0));
        workingPoints.add(new WorkingPoint(149, 15));
        workingPoints.add(new WorkingPoint(144, 30));
        workingPoints.add(new WorkingPoint(134, 45));
        workingPoints.add(new WorkingPoint(120, 60));
        workingPoints.add(new WorkingPoint(104, 75));

        pcOriginal = new PumpCurve(workingPoints);

        variableWorkingPoints = new ArrayList<>();

        variableWorkingPoints.add(new WorkingPoint(152, 0));
        variableWorkingPoints.add(new WorkingPoint(149, 15));
        variableWorkingPoints.add(new WorkingPoint(144, 30));
        variableWorkingPoints.add(new WorkingPoint(134, 45));
        variableWorkingPoints.add(new WorkingPoint(120, 60));
        variableWorkingPoints.add(new WorkingPoint(104, 75));

        pcVariable = new PumpCurve(variableWorkingPoints);

        calculatePumpCharacteristics();

    }

    /**
     * Solves against the variable curve. The starting guess comes from the static flow array, so
     * the curves must have been fitted first.
     */
    public WorkingPoint calculateActualWorkingPoint(double systemHead, double k) {
        actualWorkingPoint = getWorkingPointAnyExp(systemHead, k, pcVariable);
        return actualWorkingPoint;
    }

    public WorkingPoint getActualWorkingPoint() {
        return actualWorkingPoint;
    }

    public void workingPointChanged() {
        calculatePumpCharacteristics();
    }

    public void removeWorkingPoint(int selectedWorkingPoint) {
        // Three coefficients need at least three points, so the table is never allowed below three
        // rows.
        if (pcOriginal.getWp().size() <= 3) {
            JOptionPane.showMessageDialog(null, "Can't delete row as at least three lines are needed for calculation. Edit values instead.");
        } else {
            pcOriginal.remove(selectedWorkingPoint);
            pcVariable.remove(pcVariable.getWp().remove(selectedWorkingPoint));
            calculatePumpCharacteristics();
        }
    }
    
    public void openFile(FisVal flow, FisVal head, FisVal revs_orig, FisVal revs_var) {
        // The download service fills the two existing lists and reports success. Only on success
        // are the curves rebuilt from those lists and refitted; otherwise the old curves stay.
        boolean b = downloadService.openWorkingPointsJson(workingPoints, variableWorkingPoints, 
                flow, head, revs_orig, revs_var);
        if (b) {
            pcOriginal = new PumpCurve(workingPoints);
            pcVariable = new PumpCurve(variableWorkingPoints);
            calculatePumpCharacteristics();
        }
    }
    
    public void saveFile(FisVal flow, FisVal head, FisVal revs_orig, FisVal revs_var) {
        downloadService.saveWorkingPointsJson(workingPoints, variableWorkingPoints, flow, head, 
                revs_orig, revs_var);
    }

    private WorkingPoint createDefaultWorkingPoint() {
        WorkingPoint wp = new WorkingPoint();
        wp.setFlow(0);
        wp.setHead(0);
        return wp;
    }

    /**
     * Appends a zero point to each curve so both tables keep the same row count, which
     * editWorkingPoint and getAverageFlow index by, then refits.
     */
    public void addWorkingPoint() {
        pcOriginal.add(createDefaultWorkingPoint());
        pcVariable.add(createDefaultWorkingPoint());
        calculatePumpCharacteristics();
    }

    /**
     * Column 0 edits flow and column 1 edits head, in both tables at once. The variable copy is
     * scaled by revsRatio for flow and by its square for head. For example, with revsRatio 0.5 a
     * typed head of 120 becomes 30 in the variable table.
     */
    public void editWorkingPoint(String strVal, int row, int col) {
        strVal = Input.correct(strVal);
        
        try{
            switch (col) {
            case 0:
                pcOriginal.getWp().get(row).setFlow(Double.parseDouble(strVal));
                pcVariable.getWp().get(row).setFlow(Double.parseDouble(strVal) * revsRatio);
                break;
            case 1:
                pcOriginal.getWp().get(row).setHead(Double.parseDouble(strVal));
                pcVariable.getWp().get(row).setHead(Double.parseDouble(strVal) * Math.pow(revsRatio, 2));
                break;
            default:
                break;
        }
        } catch (NumberFormatException ex)
        {
            // A value that does not parse zeroes the whole row in both tables, not only the edited
            // cell, before the user is warned.
            pcOriginal.getWp().get(row).setHead(0);
            pcOriginal.getWp().get(row).setFlow(0);
            pcVariable.getWp().get(row).setHead(0);
            pcVariable.getWp().get(row).setFlow(0);
            JOptionPane.showMessageDialog(null, "You have entered a string where a number is expected.");
        }        

        // The refit runs even after a parse failure, so the coefficients match the zeroed row.
        calculatePumpCharacteristics();
    }

    /**
     * Fits the original curve first and the variable curve second. The static head and flow arrays
     * therefore end up holding the variable curve's data, which is what the working-point solvers
     * start from.
     */
    private void calculatePumpCharacteristics() {
        setCharacteristics(pcOriginal.getWp(), pcOriginal);
        setCharacteristics(pcVariable.getWp(), pcVariable);

    }

    /**
     * n2 is a speed ratio, not a speed. Each variable point is rebuilt from the original point at
     * the same index: flow times n2 and head times n2 squared. With n2 of 0.5, the seed point
     * (head 144, flow 30) becomes (36, 15).
     */
    public void revsChanged(double n2) {
        for (WorkingPoint wp : pcVariable.getWp()) {
            wp.setHead(pcOriginal.getWp().get(pcVariable.getWp().indexOf(wp)).getHead() * Math.pow(n2, 2));
            wp.setFlow(pcOriginal.getWp().get(pcVariable.getWp().indexOf(wp)).getFlow() * n2);
        }

        calculatePumpCharacteristics();
    }

    public void revsChanged(double revs_orig, double revs) {
        // The ratio is kept for later cell edits; 2900 to 1450 gives 0.5. An original speed of
        // zero makes the double division infinite, or NaN when both speeds are zero.
        revsRatio = revs / revs_orig;
        revsChanged(revsRatio);
    }

    /**
     * This method calculates the characteristic coefficients A,B and C given
     * the pump head and flow vector at a certain speed n1. Then these
     * coefficients are the constants of a 2nd power curve: H1 = A + B·Q1 + C
     * ·Q1^2.
     *
     * @param workingPoints
     * @param pumpCurve
     */
    public void setCharacteristics(List<WorkingPoint> workingPoints, PumpCurve pumpCurve) {
        head = null;
        flow = null;

        head = new double[workingPoints.size()];
        flow = new double[workingPoints.size()];

        int i = 0;
        double h;
        double q;
        for (WorkingPoint p : workingPoints) {
            h = p.getHead();
            q = p.getFlow();
            head[i] = h;
            flow[i] = q;
            i++;
        }

        // Least-squares normal equations. Matrix one holds n and sums of Q raised to exp1, exp2,
        // 2·exp1, exp1 + exp2 and 2·exp2. Matrix two holds ΣH, ΣH·Q^exp1 and ΣH·Q^exp2.
        // Multiplying the inverse by matrix two yields [A, B, C]. With the default exponents the
        // matrix is singular unless there are at least three distinct flows.
        double[][] invMat = MatrixInverse.inverse(getMatrixOneAnyExp());
        double[] result = MatrixMultiply.multiply(invMat, getMatrixTwoAnyExp());

        pumpCurve.setA(result[0]);
        pumpCurve.setB(result[1]);
        pumpCurve.setC(result[2]);
    }

    /**
     * This method calculates the characteristic coefficients A,B and C given
     * the pump head and flow vector at a certain speed n1. Then these
     * coefficients are the constants of a 2nd power curve: H1 = A + B·Q1 + C
     * ·Q1^2.
     *
     * @param heads
     * @param flows
     */
    public void setCharacteristics(List<Double> heads, List<Double> flows, PumpCurve pumpCurve) {
        int headSize = heads.size();
        int flowsSize = flows.size();

        head = new double[headSize];
        flow = new double[flowsSize];

        // The loop walks the length of heads, so flows must hold at least as many entries.
        for (int i = 0; i < headSize; i++) {
            head[i] = heads.get(i);
            flow[i] = flows.get(i);
        }

        double[][] invMat = MatrixInverse.inverse(getMatrixOneAnyExp());
        double[] result = MatrixMultiply.multiply(invMat, getMatrixTwoAnyExp());

        pumpCurve.setA(result[0]);
        pumpCurve.setB(result[1]);
        pumpCurve.setC(result[2]);
    }

    public double[] getCoefficients(PumpCurve pumpCurve) {
        double[] coeff = {pumpCurve.getA(), pumpCurve.getB(), pumpCurve.getC()};
        return coeff;
    }

    /**
     * Scales the pump characteristic given at speed n1 to speed n2 and sets
     * the resulting coefficients. According to affinity law:
     * n2=n1·(H2/H1)^0.5 and Q2=Q1·(H2/H1)^0.5
     *
     * @param heads
     * @param flows
     * @param n1
     * @param n2
     */
    public void setCharacteristics(List<Double> heads, List<Double> flows, double n1, double n2, PumpCurve pumpCurve) {
        //heads, flows vectors represent the initial pump characteristic for speed n1

        double revRatio = n2 / n1;
        // Both lists are overwritten in place, so the caller's data is scaled too. For example, n1
        // 2900 and n2 1450 give a ratio of 0.5, turning head 152 into 38 and flow 30 into 15.
        double revRatio2 = Math.pow(revRatio, 2);

        double h;
        for (int w = 0; w < heads.size(); w++) {
            h = heads.get(w);
            h = h * revRatio2;

            heads.set(w, h);
        }

        double q;
        for (int w = 0; w < flows.size(); w++) {
            q = flows.get(w);
            q = q * revRatio;

            flows.set(w, q);
        }

        //Set the new A,B,C parameters to the 2nd power pump characteristic:
        //H2 = a + b·Q2 + c ·Q2^2
        setCharacteristics(heads, flows, pumpCurve);
    }

    /**
     * This method generates the pump head corresponding to a flow 'q' according
     * to the pump characteristic: H = A + B·Q^2 + C ·Q^3.
     *
     * @param q
     * @return
     */
    public double getHead(double q, PumpCurve pumpCurve) {
        // Uses the fixed powers 2 and 3, not exp1 and exp2. It pairs with getWorkingPoint and with
        // getMatrixOne and getMatrixTwo.
        return pumpCurve.getA() + (pumpCurve.getB() * Math.pow(q, 2)) + (pumpCurve.getC() * Math.pow(q, 3));
    }

    public double getHeadAnyExp(double q, PumpCurve pumpCurve) {
        // Evaluates the fitted curve with the current exponents. With the defaults, A 150, B 0.1,
        // C −0.01 and Q 10 give 150 + 1 − 1 = 150.
        return pumpCurve.getA() + (pumpCurve.getB() * Math.pow(q, exp1)) + (pumpCurve.getC() * Math.pow(q, exp2));
    }

    /**
     * This method calculates the working point where the pump characteristic
     * [H=A+B*Q^2+C*Q^3] is equal to the system characteristic [H=Hs+k*Q^2]
     *
     * @param Hs
     * @param k
     * @return
     */
    public WorkingPoint getWorkingPoint(double Hs, double k, PumpCurve pumpCurve) {
        double[] wp = new double[2];
        double q = 0;
        double h = 0;

        // The starting flow is the midrange of the static flow array, that is, of the curve fitted
        // last, not necessarily of pumpCurve's own points.
        double q0 = getAverage(flow); //initial guess

        int counter = 0;

        double deltaQ; //deltaQ=(q-q0)/q0

        // Newton-Raphson on f(q) = A − Hs + (B − k)·q² + C·q³, whose derivative is 2(B − k)·q +
        // 3C·q². It stops when the relative step is at most 1e-5 or after 100 passes. It returns
        // the last iterate without signalling a missed convergence.
        do {
            //Calculate solution for flow, using Newton-Raphson method
            q = q0 - ((pumpCurve.getA() - Hs + ((pumpCurve.getB() - k) * Math.pow(q0, 2)) + (pumpCurve.getC() * Math.pow(q0, 3)))
                    / (2 * (pumpCurve.getB() - k) * q0 + 3 * pumpCurve.getC() * Math.pow(q0, 2)));
            deltaQ = (q - q0) / q0;

            q0 = q;

            counter++;
        } while (Math.abs(deltaQ) > 0.00001 && counter < 100);

        h = getHead(q, pumpCurve); //Inserts value of flow into pump characteristic equation for head

        wp[0] = h;
        wp[1] = q;

        return new WorkingPoint(wp[0], wp[1]);

    }

    /**
     * Normal-equation matrix for H = A + B·Q² + C·Q³. Its entries are the point count and ΣQ
     * raised to 2, 3, 4, 5 and 6, symmetric about the diagonal.
     */
    private double[][] getMatrixOne() {
        double[][] matrixOne = new double[3][3];

        double a1 = head.length;
        double a2 = getQ(flow, 2);
        double a3 = getQ(flow, 3);

        double b1 = a2;
        double b2 = getQ(flow, 4);
        double b3 = getQ(flow, 5);

        double c1 = a3;
        double c2 = b3;
        double c3 = getQ(flow, 6);

        matrixOne[0][0] = a1;
        matrixOne[0][1] = b1;
        matrixOne[0][2] = c1;
        matrixOne[1][0] = a2;
        matrixOne[1][1] = b2;
        matrixOne[1][2] = c2;
        matrixOne[2][0] = a3;
        matrixOne[2][1] = b3;
        matrixOne[2][2] = c3;

        return matrixOne;
    }

    /**
     * Right-hand side for the same cubic form: ΣH, ΣH·Q² and ΣH·Q³.
     */
    private double[] getMatrixTwo() {
        double[] matrixTwo = new double[3];

        double i = getHQ(head, flow, 0);
        double j = getHQ(head, flow, 2);
        double k = getHQ(head, flow, 3);

        matrixTwo[0] = i;
        matrixTwo[1] = j;
        matrixTwo[2] = k;

        return matrixTwo;
    }

    public double getPumpRevs(double head, double flow, double revs_standard) {
        double n;
        double q_temp = 0;
        double q0 = 0;
        double evar = 0;
        int counter = 0;

        double a;
        double b;
        double c;
        // The duty point (flow, head) lies on the parabola H = (head/flow²)·q² through the origin,
        // along which the affinity laws move a point as speed changes. Setting the variable curve
        // A + B·q + C·q² equal to that parabola and multiplying by d gives d·A + d·B·q + (d·C −
        // 1)·q² = 0.
        double d = Math.pow(flow, 2) / head;

        // Newton-Raphson starts from half the required flow and uses the same 1e-5 and 100-pass
        // stopping rule as the working-point solvers.
        q0 = flow / 2;

        a = d * pcVariable.getA();
        b = d * pcVariable.getB();
        c = d * pcVariable.getC() - 1;

        do {
            q_temp = q0 - (a + b * q0 + c * Math.pow(q0, 2)) / (b + 2 * c * q0);
            evar = (q_temp - q0) / q0; //Error between initial guess value and end result
            q0 = q_temp; //Assign outcome value to new initial guess value for next iteration 
            counter++;
        } while (Math.abs(evar) > 0.00001 && counter < 100);

        // When convergence is missed the user is warned, but the last iterate is still used below.
        if (counter >= 100) {
            System.out.println("No results for speed calculation in PumpController");
            JOptionPane.showMessageDialog(null, "No results available for this inputs.");
        }

        // Applies the affinity law Q2/Q1 = n2/n1 from the intersection flow q0 to the required
        // flow. For example, q0 60, flow 45 and revs_standard 2900 give 2900·45/60 = 2175. The
        // variable curve's quadratic coefficients are used whatever exp1 and exp2 are.
        n = revs_standard * flow / q0;

        return n;

    }

    public WorkingPoint getWorkingPointAnyExp(double Hs, double k, PumpCurve pumpCurve) {
        double[] wp = new double[2];
        double q = 0;
        double h = 0;

        double q0 = getAverage(flow); //initial guess

        int counter = 0;

        double deltaQ; //deltaQ=(q-q0)/q0

        // Newton-Raphson on f(q) = A − Hs + B·q^exp1 − k·q² + C·q^exp2, the gap to the system
        // curve Hs + k·q². The derivative is exp1·B·q^(exp1−1) − 2k·q + exp2·C·q^(exp2−1).
        do {
            //Calculate solution for flow, using Newton-Raphson method
            q = q0 - ((pumpCurve.getA() - Hs + (pumpCurve.getB() * (Math.pow(q0, exp1))) - (k * Math.pow(q0, 2)) + (pumpCurve.getC() * Math.pow(q0, exp2)))
                    / ((exp1 * pumpCurve.getB() * Math.pow(q0, exp1 - 1)) - (2 * k * q0) + (exp2 * pumpCurve.getC() * Math.pow(q0, exp2 - 1))));

            deltaQ = (q - q0) / q0;

            q0 = q;

            counter++;

        } while (Math.abs(deltaQ) > 0.00001 && counter < 100);
        // Reaching 100 passes counts as failure. The user is warned and null is returned, which
        // calculateActualWorkingPoint then stores as the actual point.
        if (counter >= 100) {
            JOptionPane.showMessageDialog(null, "Working point can't be calculated. Try with different inputs.", "No results available", JOptionPane.WARNING_MESSAGE);
            System.out.println("No results for working point in PumpController");
            return null;
        }

        h = getHeadAnyExp(q, pumpCurve);

        wp[0] = h;
        wp[1] = q;

        return new WorkingPoint(wp[0], wp[1]);
    }

    /**
     * Same normal equations as getMatrixOne, with general exponents. The diagonal sums use powers
     * 2·exp1 and 2·exp2, and the shared off-diagonal term uses exp1 + exp2. The first row and
     * column hold the count n, ΣQ^exp1 and ΣQ^exp2.
     */
    private double[][] getMatrixOneAnyExp() {
        double[][] matrixOne = new double[3][3];

        double a1 = head.length;

        double a2 = getQ(flow, exp1);
        double a3 = getQ(flow, exp2);

        double b1 = a2;
        double b2 = getQ(flow, 2 * exp1);
        double b3 = getQ(flow, exp1 + exp2);

        double c1 = a3;
        double c2 = b3;
        double c3 = getQ(flow, 2 * exp2);

        matrixOne[0][0] = a1;
        matrixOne[0][1] = b1;
        matrixOne[0][2] = c1;
        matrixOne[1][0] = a2;
        matrixOne[1][1] = b2;
        matrixOne[1][2] = c2;
        matrixOne[2][0] = a3;
        matrixOne[2][1] = b3;
        matrixOne[2][2] = c3;

        return matrixOne;
    }

    private double[] getMatrixTwoAnyExp() {
        double[] matrixTwo = new double[3];

        // Power 0 gives ΣH, since Math.pow returns 1 for a zero exponent even when the flow is 0.
        double i = getHQ(head, flow, 0);
        double j = getHQ(head, flow, exp1);
        double k = getHQ(head, flow, exp2);

        matrixTwo[0] = i;
        matrixTwo[1] = j;
        matrixTwo[2] = k;

        return matrixTwo;
    }

    private double getQ(double[] q, double pow) {
        double qPow = 0;

        for (int i = 0; i < q.length; i++) {
            qPow = qPow + Math.pow(q[i], pow);
        }

        return qPow;
    }

    /**
     * Iterates over the length of h, so q must be at least as long. The two static arrays are
     * sized alike by setCharacteristics(List<WorkingPoint>, PumpCurve).
     */
    private double getHQ(double[] h, double[] q, double pow) {
        double hqPow = 0;

        for (int i = 0; i < h.length; i++) {
            hqPow = hqPow + h[i] * (Math.pow(q[i], pow));
        }

        return hqPow;
    }

    /**
     * Starts from the first element, so an empty array throws ArrayIndexOutOfBoundsException;
     * getMin behaves the same way.
     */
    public double getMax(double[] m) {
        double max = m[0];

        for (int i = 0; i < m.length; i++) {
            if (m[i] > max) {
                max = m[i];
            }
        }

        return max;
    }

    public double getMin(double[] m) {
        double min = m[0];

        for (int i = 0; i < m.length; i++) {
            if (m[i] < min) {
                min = m[i];
            }
        }

        return min;
    }

    public double getAverageFlow() {
        // The array is sized by the original table but filled from the variable table. This relies
        // on add and remove keeping both tables the same length.
        double[] flows = new double[pcOriginal.getWp().size()];

        int i = 0;
        for (WorkingPoint wp : pcVariable.getWp()) {
            flows[i] = wp.getFlow();
            i++;
        }

        return getAverage(flows);
    }

    public double getAverage(double[] m) {
        // Returns the midrange, not the arithmetic mean: the seed flows 0 to 75 give 37.5 whatever
        // the points in between are.
        return (getMax(m) + getMin(m)) / 2;
    }

    public double getExp1() {
        return exp1;
    }

    public double getExp2() {
        return exp2;
    }

    public void setExp1(double exp1) {
        this.exp1 = exp1;
    }

    public void setExp2(double exp2) {
        this.exp2 = exp2;
    }

    public List<WorkingPoint> getWorkingPoints() {
        return workingPoints;
    }

    /**
     * Replacing a list here neither rebuilds the curves nor refits them.
     */
    public void setWorkingPoints(List<WorkingPoint> workingPoints) {
        this.workingPoints = workingPoints;
    }

    public List<WorkingPoint> getVariableWorkingPoints() {
        return variableWorkingPoints;
    }

    public void setVariableWorkingPoints(List<WorkingPoint> variableWorkingPoints) {
        this.variableWorkingPoints = variableWorkingPoints;
    }

    /**
     * Every head in both tables is multiplied by oldUnit/newUnit, and then both curves are
     * refitted. For example, oldUnit 1 and newUnit 2 halve each head.
     */
    public void headUnitChanged(float oldUnit, float newUnit) {
        for (WorkingPoint wp : pcOriginal.getWp()) {
           wp.setHead(wp.getHead() * oldUnit / newUnit); 
        }
        
        for (WorkingPoint wp : pcVariable.getWp()) {
           wp.setHead(wp.getHead() * oldUnit / newUnit); 
        }
        
        calculatePumpCharacteristics();
    }
    
    /**
     * Applies the same conversion to flows. The fitted B and C change with it, since they depend
     * on the flow scale.
     */
    public void flowUnitChanged(float oldUnit, float newUnit) {
        for (WorkingPoint wp : pcOriginal.getWp()) {
           wp.setFlow(wp.getFlow() * oldUnit / newUnit); 
        }
        
        for (WorkingPoint wp : pcVariable.getWp()) {
           wp.setFlow(wp.getFlow() * oldUnit / newUnit); 
        }
        
        calculatePumpCharacteristics();
    }

    public PumpCurve getPcOriginal() {
        return pcOriginal;
    }

    public void setPcOriginal(PumpCurve pcOriginal) {
        this.pcOriginal = pcOriginal;
    }

    public PumpCurve getPcVariable() {
        return pcVariable;
    }

    public void setPcVariable(PumpCurve pcVariable) {
        this.pcVariable = pcVariable;
    }

}
