/*
 * Draws a head-over-flow chart: the pump curve at original and variable speed, the pipeline curve,
 * the working point with dashed guides to both axes, a legend and axis captions. Callers hand in
 * the curves, working point, pipeline coefficients and texts through setters, and paintComponent
 * draws nothing until the working point and both curves exist. Each paint recomputes the scale
 * fields xRatio and yRatio from the largest flow and head. The path and line helpers read those
 * fields, so they give correct pixels only after that step. circleWP keeps the last painted marker
 * for the tooltip.
 */
package com.quarovio.components;

import com.quarovio.entities.PumpCurve;
import com.quarovio.entities.WorkingPoint;
import com.quarovio.panels.PumpPerformance;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.UIManager;

public class PFC_PumpDiagram extends JPanel {

    PumpPerformance pp;
    /**
     * Each row is [flow, head] for the lowest, middle and highest flow point, as built by
     * createPoints.
     */
    float[][] points = new float[3][2];
    float[][] variablePoints = new float[3][2];
    float[][] pipelinePoints = new float[3][2];
    private PumpCurve pcOriginal;
    private PumpCurve pcVariable;
    private double pipelineCoeffA;
    private double pipelineCoeffB;

    int yOffset = 0;
    /**
     * Data units per pixel, set by paintComponent; a flow divided by xRatio gives its x offset
     * from the origin.
     */
    float xRatio;
    float yRatio;

    WorkingPoint workingPoint;
    List<WorkingPoint> wpVariable;
    String flowString;
    String headString;
    String headUnit;
    String flowUnit;
    String nOriginal;
    String nVariable;
    Ellipse2D.Float circleWP;

    public PFC_PumpDiagram() {
        // A non-null tooltip registers the panel with the tooltip manager so that
        // getToolTipText(MouseEvent) is consulted; this text itself is never returned.
        setToolTipText("Constructor");
    }

    public void setWorkingPoint(WorkingPoint wp) {
        this.workingPoint = wp;
    }

    public void setWorkingPointsVariable(List<WorkingPoint> wpVariable) {
        this.wpVariable = wpVariable;
    }

    public void setWorkingPoints(List<WorkingPoint> workingPoints) {
        points = createPoints(workingPoints);
    }

    public void setVariableWorkingPoints(List<WorkingPoint> variableWorkingPoints) {
        variablePoints = createPoints(variableWorkingPoints);
    }

    public void setText(String flow, String head, String flowUnit, String headUnit) {
        // Tags are stripped because the strings are drawn with drawString, which would print them
        // literally.
        flow = flow.replace("<html>", "").replace("</html>", "");
        head = head.replace("<html>", "").replace("</html>", "");
        this.flowString = flow + " [" + flowUnit + "]";
        this.headString = head + " [" + headUnit + "]";
        this.flowUnit = flowUnit;
        this.headUnit = headUnit;
    }

    public void setRpmString(String n_orig, String n_variable, String n_orig_unit, String n_variable_unit) {
        this.nOriginal = n_orig + "" + n_orig_unit;
        this.nVariable = n_variable + "" + n_variable_unit;
    }

    /**
     * Picks the highest-flow point, the lowest-flow point and the one at index size/2. For flows
     * 5, 1, 3, 8 that gives 8 (index 3), 1 (index 1) and 3 (index 2). On ties the first occurrence
     * wins, and an empty list throws IndexOutOfBoundsException.
     */
    private float[][] createPoints(List<WorkingPoint> wp) {
        float[][] p = new float[3][2];
        int size = wp.size();
        double max = 0;
        int i = 0;
        int pos = 0;
        // max starts at 0, so if no flow is positive, pos stays 0 and the first element stands in
        // for the maximum.
        for (WorkingPoint w : wp) {
            if (w.getFlow() > max) {
                max = w.getFlow();
                pos = i;
            }
            i++;
        }

        double maxQ = wp.get(pos).getFlow();
        double maxH = wp.get(pos).getHead();

        double min = max;
        i = 0;
        for (WorkingPoint w : wp) {
            if (w.getFlow() < min) {
                min = w.getFlow();
                pos = i;
            }
            i++;
        }

        double minQ = wp.get(pos).getFlow();
        double minH = wp.get(pos).getHead();

        pos = size / 2;
        double avgQ = wp.get(pos).getFlow();
        double avgH = wp.get(pos).getHead();

        p[0][0] = (float) minQ;
        p[0][1] = (float) minH;
        p[1][0] = (float) avgQ;
        p[1][1] = (float) avgH;
        p[2][0] = (float) maxQ;
        p[2][1] = (float) maxH;

        return p;
    }

    private float[][] ratioCalc(float[][] p, float xRatio, float yRatio) {
        float[][] y = new float[3][2];

        for (int i = 0; i < y.length; i++) {
            y[i][0] = p[i][0] / xRatio;
            y[i][1] = p[i][1] / yRatio;
        }
        return y;
    }

    /**
     * Builds the pipeline curve in pixels from origin (x, y), sampling flow at 0, 5, … 100 percent
     * of its flow limit; y minus head/yRatio because screen y grows downward.
     */
    private Path2D pathCurvePipeline(float x, float y, float a, float b) {

        int step = 5;

        Path2D path = new Path2D.Float();
        WorkingPoint wp_old = new WorkingPoint();
        WorkingPoint wp_actual = new WorkingPoint();

        wp_old.setFlow(0);
        wp_old.setHead(PumpCurve.pipelineHead(a, b, 0));
        path.moveTo(x + (wp_old.getFlow() / xRatio), y - (wp_old.getHead() / yRatio));

        // Drawn no further than 20 percent past the working flow, and never beyond the chart's
        // flow range.
        double maxQ = Math.min(getMaxQ(), workingPoint.getFlow() * 1.2);
        double maxH = getMaxH();

        for (int i = 0; i <= 100; i += step) {
            wp_actual.setFlow(maxQ * i / 100);
            wp_actual.setHead(PumpCurve.pipelineHead(a, b, wp_actual.getFlow()));
            // The control point is the previous sample, so each segment is straight; the first
            // pass at flow 0 adds a zero-length segment.
            path.quadTo(x + wp_old.getFlow() / xRatio, y - wp_old.getHead() / yRatio,
                    x + wp_actual.getFlow() / xRatio, y - wp_actual.getHead() / yRatio);

            // The segment crossing the chart top is kept before stopping, so the curve ends just
            // above the plot.
            if (wp_actual.getHead() > maxH) {
                return path;
            }

            wp_old.setFlow(wp_actual.getFlow());
            wp_old.setHead(wp_actual.getHead());
        }

        return path;

    }

    /**
     * Same sampling for a pump curve, starting at head A for zero flow and running over the full
     * chart flow range.
     */
    private Path2D pathCurvePump(float x, float y, PumpCurve pc) {

        int step = 5;

        Path2D path = new Path2D.Float();
        WorkingPoint wp_old = new WorkingPoint();
        WorkingPoint wp_actual = new WorkingPoint();

        wp_old.setFlow(0);
        wp_old.setHead(pc.getA());
        path.moveTo(x + (wp_old.getFlow() / xRatio), y - (wp_old.getHead() / yRatio));

        double maxQ = getMaxQ();
        double maxH = 0;

        for (int i = 0; i <= 100; i += step) {
            wp_actual.setFlow(maxQ * i / 100);
            wp_actual.setHead(pc.getH(wp_actual.getFlow()));
            path.quadTo(x + wp_old.getFlow() / xRatio, y - wp_old.getHead() / yRatio,
                    x + wp_actual.getFlow() / xRatio, y - wp_actual.getHead() / yRatio);

            // maxH is 0 here, so sampling stops after the first negative head, whose segment still
            // dips below the flow axis.
            if (wp_actual.getHead() < maxH) {
                return path;
            }

            wp_old.setFlow(wp_actual.getFlow());
            wp_old.setHead(wp_actual.getHead());
        }

        return path;

    }

    private Ellipse2D.Float getPoint(float x, float y, float centerX, float centerY) {
        WPGraphics wp = new WPGraphics(x, y, centerX, centerY);
        return wp.getPoint();
    }

    /**
     * x1 to y2 arrive as data coordinates and are overwritten with pixels relative to origin (x,
     * y).
     */
    private Line2D getLine(double x, double y, double x1, double y1, double x2, double y2) {
        x1 = x + (x1 / xRatio);
        x2 = x + (x2 / xRatio);
        y1 = y - (y1 / yRatio);
        y2 = y - (y2 / yRatio);
        return new Line2D.Double(x1, y1, x2, y2);
    }

    @Override
    public String getToolTipText(MouseEvent event) {
        if (circleWP != null && circleWP.contains(event.getPoint())) {
            return "Working point: Q=" + workingPoint.getFlow() + flowUnit + "  H=" + workingPoint.getHead() + headUnit;
        }
        return null;
    }

    @Override
    public void paintComponent(Graphics g) {
        // Drawing on a copy keeps the stroke, font and hints set below out of the caller's
        // Graphics; the copy is disposed on both exits.
        Graphics2D g2d = (Graphics2D) g.create();
        super.paintComponent(g2d);
        // Until the first calculation hands over the curves and the working point there is
        // nothing to draw.
        if (workingPoint == null || pcOriginal == null || pcVariable == null) {
            g2d.dispose();
            return;
        }

        int margin = 20;
        int marginTop = 45 + 20;
        int xSize = getSize().width - (2 * margin);
        int ySize = getSize().height - margin - marginTop;

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        int xOrigin = (0 + margin);
        int yOrigin = (0 + ySize + marginTop + yOffset);

        // Example: a largest flow of 120 across a 600 px plot gives 0.2 units per pixel.
        xRatio = (float) getMaxQ() / xSize;
        yRatio = (float) getMaxH() / ySize;

        Font font = UiStyle.fontM();
        Font fontTitle = g2d.getFont();
        fontTitle.deriveFont(16);
        FontMetrics metrics = g2d.getFontMetrics(font);
        metrics = g2d.getFontMetrics(font);
        g2d.setFont(font);

        //Rectangles
        Rectangle2D.Float rectLegend = new Rectangle2D.Float(1, 24 + 12, xSize + margin - 1, 16);
        //Lines
        Line2D.Float legendLineOriginal = new Line2D.Float(rectLegend.x + 1 * xSize / 12, rectLegend.y + 2, rectLegend.x + 4 * xSize / 12, rectLegend.y + 2);
        // The width is split into twelfths: each legend line spans three, starting at 1/12, 5/12
        // and 9/12, with its name above and, for the pump curves, the speed text one line below.
        Line2D.Float legendLineVariable = new Line2D.Float(rectLegend.x + 5 * xSize / 12, rectLegend.y + 2, rectLegend.x + 8 * xSize / 12, rectLegend.y + 2);
        Line2D.Float legendLinePipeline = new Line2D.Float(rectLegend.x + 9 * xSize / 12, rectLegend.y + 2, rectLegend.x + 12 * xSize / 12, rectLegend.y + 2);

        //draw legend description
        g2d.setColor(new Color(96, 165, 250));
        g2d.draw(legendLineOriginal);
        g2d.drawString("Original rpm", rectLegend.x + 1 * xSize / 12, rectLegend.y - 2);
        g2d.drawString(nOriginal, rectLegend.x + 1 * xSize / 12, rectLegend.y + 2 + metrics.getHeight());

        g2d.setColor(new Color(239, 68, 68));
        g2d.draw(legendLineVariable);
        g2d.drawString("Variable rpm", rectLegend.x + 5 * xSize / 12, rectLegend.y - 2);
        g2d.drawString(nVariable, rectLegend.x + 5 * xSize / 12, rectLegend.y + 2 + metrics.getHeight());

        g2d.setColor(new Color(68, 239, 68));
        g2d.draw(legendLinePipeline);
        g2d.drawString("Pipeline", rectLegend.x + 9 * xSize / 12, rectLegend.y - 2);

        g2d.setColor(UIManager.getColor("Label.foreground"));
        //Draw pump axis
        g2d.drawLine(margin, marginTop - 10, margin, marginTop + ySize);
        g2d.drawLine(margin, marginTop + ySize, margin + xSize, marginTop + ySize);

        g2d.setColor(new Color(96, 165, 250));
        g2d.draw(pathCurvePump(xOrigin, yOrigin, pcOriginal));

        g2d.setColor(new Color(239, 68, 68));
        g2d.draw(pathCurvePump(xOrigin, yOrigin, pcVariable));

        g2d.setColor(new Color(68, 239, 68));
        g2d.draw(pathCurvePipeline(xOrigin, yOrigin, (float) pipelineCoeffA, (float) pipelineCoeffB));

        g2d.setColor(UIManager.getColor("Label.foreground"));
        // The centre is given as pixel offsets from the origin; WPGraphics makes a 6 px circle
        // from it.
        circleWP = getPoint(xOrigin, yOrigin, (float) workingPoint.getFlow() / xRatio, (float) workingPoint.getHead() / yRatio);
        g2d.fill(circleWP);

        final float[] dash1 = {10.0f};
        BasicStroke dashed = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash1, 0.0f);
        g2d.setStroke(dashed);

        g2d.draw(getLine(xOrigin, yOrigin, 0, workingPoint.getHead(), workingPoint.getFlow(), workingPoint.getHead()));

        g2d.draw(getLine(xOrigin, yOrigin, workingPoint.getFlow(), workingPoint.getHead(), workingPoint.getFlow(), 0));

        int flowSize = g2d.getFontMetrics().stringWidth(flowString);
        int fontHeight = metrics.getHeight();
        // The flow caption is right-aligned to the plot edge, one text line below the axis.
        g2d.drawString(flowString, 0 + xSize + margin - flowSize, 0 + ySize + marginTop + fontHeight);
        String wpFlow = String.valueOf(workingPoint.getFlow());
        int wpFlowSize = g2d.getFontMetrics().stringWidth(wpFlow);

        int xWP = (int) (xOrigin + (workingPoint.getFlow() / xRatio));
        int xHead = (0 + xSize + margin) - flowSize;
        // The working flow value starts at the point's x, unless it would run into the caption;
        // then it ends 2 px left of the caption.
        if ((xWP + wpFlowSize) > xHead) {
            g2d.drawString(wpFlow, xHead - wpFlowSize - 2, 0 + ySize + marginTop + fontHeight);

        } else {
            g2d.drawString(wpFlow, xWP, 0 + ySize + marginTop + fontHeight);
        }

        String wpHead = String.valueOf(workingPoint.getHead());
        int wpSize = g2d.getFontMetrics().stringWidth(wpHead);
        // Rotated text runs upward from its start, so yWP is the top of the head value when it
        // starts at the working point's height.
        int yWP = (0 + yOrigin) - (int) (workingPoint.getHead() / yRatio) - wpSize;
        int headSize = g2d.getFontMetrics().stringWidth(headString);
        // Starting at marginTop + 2 + headSize puts the caption's top 2 px below the top margin.
        int yHead = marginTop + 2 + headSize;

        AffineTransform affineTransform = new AffineTransform();
        affineTransform.rotate(Math.toRadians(-90), 0, 0);
        Font rotatedFont = font.deriveFont(affineTransform);
        g2d.setFont(rotatedFont);
        g2d.drawString(headString, margin - 4, yHead);

        // A value that would reach into the caption goes just below it with a 4 px gap.
        if (yWP < yHead) {
            g2d.drawString(wpHead, margin - 4, yHead + wpSize + 4);
        } else {
            g2d.drawString(wpHead, margin - 4, yWP + wpSize);
        }

        g2d.dispose();
    }

    public void setPumpCurve(PumpCurve pcOriginal) {
        this.pcOriginal = pcOriginal;
    }

    /**
     * pcOriginal must already be set. The variable curve's head at the original's highest flow
     * goes into variablePoints[2] when positive; otherwise the flow where that curve reaches zero
     * head is stored, with head 0.
     */
    public void setVariablePumpCurve(PumpCurve pcVariable) {
        this.pcVariable = pcVariable;

        float maxQ = (float) pcOriginal.getMaxQWP().getFlow();
        float maxH = (float) PumpCurve.getHQ(pcVariable.getA(), pcVariable.getB(), pcVariable.getC(), maxQ).getHead();

        if (((maxH - (yOffset * yRatio)) > (0))) {
            variablePoints[2][0] = maxQ;
            variablePoints[2][1] = maxH;
        } else {
            variablePoints[2][0] = (float) pcVariable.getQforHzero(pcVariable.getA(), pcVariable.getB(), pcVariable.getC()).getFlow();
            variablePoints[2][1] = 0;
        }

    }

    /**
     * Takes the largest of both curves' highest flows and the working flow, adding 20 percent only
     * when the working flow is largest or tied: 100, 80, 110 gives 132, while 100, 80, 90 gives
     * 100.
     */
    private double getMaxQ() {
        double maxQ1 = (float) pcOriginal.getMaxQWP().getFlow();
        double maxQ2 = (float) pcVariable.getMaxQWP().getFlow();
        double maxQ3 = (float) workingPoint.getFlow();
        double maxQ = Math.max(maxQ1, maxQ2);
        maxQ = Math.max(maxQ, maxQ3);
        if (maxQ == maxQ3) {
            maxQ = maxQ * 1.2;
        }
        return maxQ;
    }

    /**
     * No headroom here, so the highest head sits exactly at the top edge of the plot.
     */
    private double getMaxH() {
        double maxH1 = pcOriginal.getMaxHWP().getHead();
        double maxH2 = pcVariable.getMaxHWP().getHead();
        double maxH3 = (float) workingPoint.getHead();
        double maxH = Math.max(maxH1, maxH2);
        maxH = Math.max(maxH, maxH3);
        return maxH;
    }

    public void setPipelineCurve(double coeffA, double coeffB) {
        this.pipelineCoeffA = coeffA;
        this.pipelineCoeffB = coeffB;
    }

    public double getPipelineCoeffA() {
        return pipelineCoeffA;
    }

    public double getPipelineCoeffB() {
        return pipelineCoeffB;
    }

    /**
     * The marker's top-left corner is the centre minus d/2 (3 px), measured from origin (x, y)
     * with y flipped for the screen.
     */
    class WPGraphics extends Ellipse2D.Float {

        Ellipse2D.Float point;
        float xTop;
        float yTop;
        int d = 6;

        WPGraphics(float x, float y, float centerX, float centerY) {
            this.xTop = x + centerX - (d / 2);
            this.yTop = y - centerY - (d / 2);

        }

        public Ellipse2D.Float getPoint() {
            point = new Ellipse2D.Float(xTop, yTop, d, d);
            return point;
        }
    }

}
