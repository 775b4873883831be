/*
 * Builds plain text, HTML and URL-encoded reports from the first n entries of a FisVal array, and
 * a text report from a list of K_Resistance items. Every method is static and reads only its
 * arguments, so no state is shared between calls. The public builders put a header and footer
 * around one of the body builders. simpleText and simpleHtmlText split the items into an input
 * section and a results section, skipping omitted items and empty values. tableText lays the items
 * out as three tab-separated rows. Callers must pass an n no larger than the array length.
 */
package com.quarovio.tools;

import com.quarovio.entities.K_Resistance;
import com.quarovio.matter.FisVal;

import java.util.List;

/*
Report class.
Creates text and HTML reports of input data and calculated results.
 */
public abstract class Report {

    // combines input data and result data into one string
    public static String createSimpleReport(FisVal[] fv, int n, String headerText, String footerText) {
        // For example, header "H" and footer "F" give "H\n" + body + "F". The body already ends
        // with a blank line, so the footer follows it directly.
        String header = headerText;
        String footer = footerText;
        String text = header + '\n';
        text = text + simpleText(fv, n);
        text = text + footer;
        return text;
    }

    /**
     * For example, count 3, name "Speed", symbol "v", value "2.5" and unit "m/s" give "\t3. Speed
     * (v):\n\tv = 2.5 m/s\n\n". The unit part is left out when no unit is selected.
     */
    private static void appendFisVal(StringBuilder text, FisVal fv, int count) {
        text.append('\t').append(count).append(". ").append(fv.getName()).append(" (").append(fv.getSymbol()).append("):\n");
        text.append('\t').append(fv.getSymbol()).append(" = ").append(fv.getStringValue());
        if (fv.getInputer().getSelectedUnit() != null) {
            text.append(" ").append(fv.getInputer().getSelectedUnit());
        }
        text.append("\n\n");
    }

    private static void appendHtmlFisVal(StringBuilder text, FisVal fv, int count) {
        text.append("<br>").append(count).append(". ").append(fv.getName()).append(" (").append(fv.getSymbol()).append("):<br>");
        text.append(fv.getSymbol()).append(" = ").append(fv.getStringValue());
        if (fv.getInputer().getSelectedUnit() != null) {
            text.append(" ").append(fv.getInputer().getSelectedUnit());
        }
        text.append("<br>");
    }

    /**
     * Rejects null, blank text, "-", and "n/a" or "null" in any letter case, so " N/A " is
     * skipped. The trim only affects this test, and the append methods still write the untrimmed
     * text.
     */
    private static boolean isReportValue(FisVal fv) {
        String value = fv.getStringValue();
        if (value == null) {
            return false;
        }
        value = value.trim();
        return !value.isEmpty()
                && !value.equals("-")
                && !value.equalsIgnoreCase("n/a")
                && !value.equalsIgnoreCase("null");
    }

    /**
     * count is not reset between the two loops, so with two inputs and one result the result is
     * numbered 3. An item marked omitted appears in neither section.
     */
    private static String simpleText(FisVal[] fv, int n) {
        StringBuilder text = new StringBuilder();
        int count = 1;
        text.append("INPUT DATA\n\n");
        for (int i = 0; i < n; i++) {
            // write the input data:
            if (fv[i].isOmitted() || !fv[i].isToInput() || !isReportValue(fv[i])) {
                continue;
            }
            appendFisVal(text, fv[i], count++);
        }
        text.append("\nCALCULATED RESULTS\n\n");
        for (int i = 0; i < n; i++) {
            // write the calculated results:
            if (fv[i].isOmitted() || fv[i].isToInput() || !isReportValue(fv[i])) {
                continue;
            }
            appendFisVal(text, fv[i], count++);
        }
        return text.toString();
    }

    // simple report with HTML tags removed
    public static String simpleReportNoHTML(FisVal[] fv, int n) {
        // Only these four exact tags are removed, and any other markup in names or symbols stays
        // in the text.
        String report = simpleText(fv, n);
        String replace = report
                .replace("<html>", "")
                .replace("<sub>", "")
                .replace("</sub>", "")
                .replace("</html>", "");

        return replace;
    }

    // combines header, table text and footer into one string
    public static String createTableReport(FisVal[] fv, int n, String headerText, String footerText) {
        String header = headerText;
        String footer = footerText;
        String text = header + '\n';
        text = text + tableText(fv, n);
        text = text + footer;
        return text;
    }

    // returns table type report
    public static String tableText(FisVal[] fv, int n) {
        // table section of the report
        // add symbols
        int totalNum = n;
        // Each of the three rows ends with a tab after its last cell, so symbols a and b give
        // "a\tb\t\n".
        String sTemp = "";
        for (int i = 0; i < totalNum; i++) {
            sTemp = sTemp + fv[i].getSymbol() + '\t';
        }
        String text = sTemp + '\n';

        // add units
        sTemp = "";
        for (int i = 0; i < totalNum; i++) {
            if (fv[i].getInputer().getSelectedUnit() != null) {
                sTemp = sTemp + fv[i].getInputer().getSelectedUnit() + '\t';
            } else {
                // An item with no selected unit still writes its tab, which keeps the unit cells
                // aligned under their symbols.
                sTemp = sTemp + String.valueOf('\t');
            }
        }
        text = text + sTemp + '\n';

        // add values
        sTemp = "";
        // Values are written without the isReportValue filter, and a null value becomes the text
        // "null" through string concatenation.
        for (int i = 0; i < totalNum; i++) {
            sTemp = sTemp + fv[i].getStringValue() + '\t';
        }
        text = text + sTemp + '\n' + '\n';

        return text;
    }

    // creates an HTML report of input data and calculated results
    public static String createCombinedReport(FisVal[] fv, int n, String header, String footer) {
        // Passing null here means the additional results block is never added.
        return createCombinedReport(fv, n, header, null, footer);
    }

    public static String createCombinedReport(FisVal[] fv, int n, String header, String additionalResults, String footer) {
        StringBuilder text = new StringBuilder();
        text.append("<html>");
        text.append(header); // header text
        text.append(simpleHtmlText(fv, n));
        // The extra block goes between the item list and the footer, and only when it holds
        // non-blank text.
        if (additionalResults != null && !additionalResults.trim().isEmpty()) {
            text.append(additionalResults);
        }

        text.append("<br><br>");
        text.append(footer); // footer text
        text.append("</html>");
        return text.toString();
    }

    // html reports
    public static String createSimpleHtmlReport(FisVal[] fv, int n, String headerText, String footerText) {
        String header = headerText;
        String footer = footerText;
        String text = header + "<br>";
        text = text + simpleText(fv, n);
        text = text + footer;

        return text;
    }

    private static String simpleHtmlText(FisVal[] fv, int n) {
        StringBuilder text = new StringBuilder();
        int count = 1;
        text.append("<br><b>INPUT DATA</b><br>");
        for (int i = 0; i < n; i++) {
            // write the input data:
            if (fv[i].isOmitted() || !fv[i].isToInput() || !isReportValue(fv[i])) {
                continue;
            }
            appendHtmlFisVal(text, fv[i], count++);
        }
        text.append("<br><b>CALCULATED RESULTS</b><br>");
        for (int i = 0; i < n; i++) {
            // write the calculated results:
            if (fv[i].isOmitted() || fv[i].isToInput() || !isReportValue(fv[i])) {
                continue;
            }
            appendHtmlFisVal(text, fv[i], count++);
        }
        return text.toString();
    }

    public static String createTableHtmlReport(FisVal[] fv, int n, String headerText, String footerText) {
        String header = headerText;
        String footer = footerText;
        String text = header + "<br>";
        text = text + tableText(fv, n);
        text = text + footer;

        return text;
    }

    public static String createCombinedHtmlReport(FisVal[] fv, int n, String headerText, String footerText) {
        String header = headerText;
        String footer = footerText;
        // The header is joined to the table with no separator, and the item list follows the
        // table.
        String text = header + tableText(fv, n);
        text = text + simpleText(fv, n) + footer;
        return text;
    }

    // returns a short URL-encoded email report of data and results
    public static String emailReport(String header, FisVal[] fv, int totalNum) {
        // Unlike simpleText, every one of the first totalNum items is listed, numbered by its
        // array position, with no filtering. Each value is written after " : " rather than " = ".
        String text = ""; // email text
        for (int i = 0; i < totalNum; i++) {
            int count = i + 1;
            text = text + count + ". " + fv[i].getName() + " (" + fv[i].getSymbol() + "):\n";
            text = text + fv[i].getSymbol() + " : " + fv[i].getStringValue();
            if (fv[i].getInputer().getSelectedUnit() != null) {
                text = text + " " + fv[i].getInputer().getSelectedUnit();
            }
            text = text + "\n\n";
        }
        // put the header in front of the text, followed by an empty line
        text = header + "\n\n" + text;

        // The whole text, header included, is passed to Input.safeURLEncoding in a single call.
        return Input.safeURLEncoding(text);
    }
    
    public static String createResistanceReport(List<K_Resistance> resistances, double totalK, String header, String footer) {
        StringBuilder sb = new StringBuilder();
        sb.append(header).append("\n\n");
        int i = 1;
        for (K_Resistance kResistance : resistances) {
            sb.append(i).append(". ").append(kResistance.getName());
            sb.append(";\n");
            sb.append("Item resistance K=");
            sb.append(kResistance.getSingleK());
            sb.append("; total number n=");
            sb.append(kResistance.number);
            sb.append("; total resistance K=");
            // The per-item total is the single K times the count, so K 0.5 with n=4 prints 2.0.
            // totalK is printed exactly as passed in and is not summed here.
            sb.append(kResistance.getSingleK() * kResistance.number);
            sb.append("\n");
            sb.append("\n");
            i++;
        }
        sb.append("Resulting resistance: K=").append(totalK);
        sb.append("\n\n").append(footer);
        return sb.toString();
    }
    
    public static String createHTMLResistanceReport(List<K_Resistance> resistances, double totalK, String header) {
        // The plain report is built with an empty footer, and then any "<br>" in it, such as one
        // inside the header, is turned into a line break.
        return createResistanceReport(resistances, totalK, header, "").replace("<br>", "\n");
    }
}
