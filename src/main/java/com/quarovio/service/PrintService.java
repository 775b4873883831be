/*
 * Prints a Swing panel as a single page and offers a static console print with a timestamp. The
 * instance print method sets up a portrait US Letter page with half-inch margins. Its Printable
 * paints the panel into a white off-screen image the size of the imageable area and draws that
 * image at the area's origin. The job runs only if the user confirms the print dialog, and a
 * PrinterException is logged, not thrown.
 */
package com.quarovio.service;

import com.quarovio.tools.PFCLogger;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import javax.swing.JPanel;

public class PrintService {

    private static final DateTimeFormatter TIME_FORMAT;

    static {
        TIME_FORMAT = DateTimeFormatter.ofPattern("HH:mm:ss");
    }

    public void print(JPanel panel) {
        PrinterJob printerJob = PrinterJob.getPrinterJob();

        // Create custom PageFormat
        PageFormat pageFormat = createCustomPageFormat(printerJob);

        printerJob.setPrintable((graphics, pf, pageIndex) -> {
            // Page 0 is the only page, so content beyond the imageable area is clipped instead of
            // continuing on more pages.
            if (pageIndex > 0) {
                return Printable.NO_SUCH_PAGE;
            }

            Graphics2D g2d = (Graphics2D) graphics;
            g2d.translate(pf.getImageableX(), pf.getImageableY());

            printPanelContent(panel, g2d, pf.getImageableWidth(), pf.getImageableHeight());

            return Printable.PAGE_EXISTS;
        }, pageFormat);

        if (printerJob.printDialog()) {
            try {
                printerJob.print();
            } catch (PrinterException e) {
                PFCLogger.error("Print service", e);
            }
        }
    }

    private PageFormat createCustomPageFormat(PrinterJob printerJob) {
        PageFormat pageFormat = printerJob.defaultPage();

        Paper paper = new Paper();
        // At 72 points per inch, 612 x 792 is 8.5 x 11 inches. The 36-point margins leave a 540 x
        // 720 imageable area.
        double paperWidth = 612.0;
        double paperHeight = 792.0;
        double margin = 36.0;

        paper.setSize(paperWidth, paperHeight);
        paper.setImageableArea(margin, margin,
                paperWidth - 2 * margin,
                paperHeight - 2 * margin);

        pageFormat.setPaper(paper);
        pageFormat.setOrientation(PageFormat.PORTRAIT);

        return pageFormat;
    }

    private void printPanelContent(JPanel panel, Graphics2D g2d, double width, double height) {
        // Sizes are truncated to whole pixels at one pixel per point. The panel paints at its own
        // size without scaling, so anything past 540 x 720 is cut off.
        BufferedImage img = new BufferedImage((int) width, (int) height,
                BufferedImage.TYPE_INT_ARGB);

        Graphics2D imgGraphics = img.createGraphics();
        // TYPE_INT_ARGB starts fully transparent, so the white fill makes any area the panel
        // leaves unpainted print as white.
        imgGraphics.setColor(Color.WHITE);
        imgGraphics.fillRect(0, 0, (int) width, (int) height);

        panel.paint(imgGraphics);

        g2d.drawImage(img, 0, 0, null);
        imgGraphics.dispose();
    }

    /**
     * Unrelated to the printer: writes the message to standard output with the local time
     * prefixed, for example "[09:30:00] saved".
     */
    public static void print(String message) {
        String currentTime = LocalTime.now().format(TIME_FORMAT);
        String log = "[" + currentTime + "] " + message;
        System.out.println(log);
    }

}
