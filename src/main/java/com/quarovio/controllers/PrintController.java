/*
 * Prints a report through a JEditorPane with a header naming the report and a footer with the time
 * and date the method was called. printResults prints a pane it is given; printMixture first
 * builds an HTML pane listing the mixture's components and physical values, then prints it the
 * same way.
 */
package com.quarovio.controllers;

import com.quarovio.components.PFC_MixtureComponent;
import com.quarovio.matter.FisVal;

import java.awt.print.PrinterException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.List;

import javax.swing.JEditorPane;

public class PrintController {
    /**
     * Prints the calculation report with header and footer.
     */
    public static void printResults(JEditorPane txt, String calculatorName) {
        String header = "Calculation report by: {0}";
        // The calculator name is filled in once here; the line after the footer then escapes the
        // result for the page-level MessageFormat.
        header = java.text.MessageFormat.format(header, calculatorName);
        String footer = "Created by vendor-site.example at {0, time} on {0, date}";
        // The time and date are filled in now, so every printed page shows the moment printing was
        // started.
        footer = java.text.MessageFormat.format(footer, new Date());
        // JEditorPane printing runs the header through MessageFormat again with the page number as
        // its argument, so apostrophes are doubled and opening braces quoted to keep the name text
        // literal.
        MessageFormat headerFormat = new MessageFormat(header.replace("'", "''").replace("{", "'{'"));
        MessageFormat footerFormat = new MessageFormat(footer);
        try {
            // Shows the print dialog, prints with the default service and no extra attributes, and
            // with interactive set to false the call returns once printing is finished.
            txt.print(headerFormat, footerFormat, true, null, null, false);
        } catch (PrinterException ex) {
            System.out.println("Printer error: " + ex.toString());
        }
    }
    /**
     * Prints the mixture composition report with header and footer.
     */
    public static void printMixture(List<PFC_MixtureComponent> txt, List<FisVal> fvList, String mixtureName, String calculatorName) {
        JEditorPane pane = new JEditorPane();
        pane.setContentType("text/html; charset=UTF-8");
        StringBuilder text = new StringBuilder();
        text.append("<br>");
        for(PFC_MixtureComponent txt1: txt) {
            // Each component becomes one line of the form "label: text", ended by an HTML line
            // break.
            text.append(txt1.getLabel().getText()).append(": ").append(txt1.getText()).append("<br>");
        }
        text.append("<br>");
        for(FisVal fv: fvList) {
            // Each physical value is printed as symbol=value followed by its current unit.
            text.append(fv.getSymbol()).append("=").append(fv.getValue()).append(" ").append(fv.getCurrentUnit().toString()).append("<br>");
        }
        text.append("<br>");
        pane.setText(text.toString());
        String header = "{0} composition report";
        header = java.text.MessageFormat.format(header, mixtureName);
        String footer = "Created by vendor-site.example at {0, time} on {0, date}";
        footer = java.text.MessageFormat.format(footer, new Date());
        MessageFormat headerFormat = new MessageFormat(header.replace("'", "''").replace("{", "'{'"));
        MessageFormat footerFormat = new MessageFormat(footer);
        try {
            pane.print(headerFormat, footerFormat, true, null, null, false);
        } catch (PrinterException ex) {
            System.out.println("Printer error: " + ex.toString());
        }
    }    
}
