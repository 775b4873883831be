/*
 * Writes calculator results chosen by the user to Excel (.xlsx) or Word (.docx) reports, and saves
 * or loads tabulated results and pump working points as JSON. Each export first runs a save
 * dialog, which stores the chosen path in the static excelFileName or wordFileName. The create
 * methods then build the workbook or document in memory, and they write it only when that path is
 * not null. All dialogs share one JFileChooser and one Preferences node. Each dialog starts from
 * the stored "fileFolder" key and writes the folder the user finished in back to it, so the next
 * dialog opens there.
 */
package com.quarovio.service;

import com.quarovio.components.PFC_Frame;
import com.quarovio.entities.K_Resistance;
import com.quarovio.entities.WorkingPoint;
import com.quarovio.interfaces.PreferenceNodeClass;
import com.quarovio.matter.FisVal;
import com.quarovio.panels.CalculatorPanel;
import com.quarovio.panels.KFactors.KFactorFittings;
import com.quarovio.tools.Input;
import com.quarovio.tools.NumbersUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.Borders;
import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Implements PreferenceNodeClass so the preferences controller can clear this class's stored
 * folder through deletePreferences.
 */
public class DownloadService implements Serializable, PreferenceNodeClass {

    /**
     * The three filters are held as fields, so the same instances are passed on every dialog;
     * JFileChooser ignores a filter it already lists, so repeated addChoosableFileFilter calls do
     * not pile up entries.
     */
    private final FileNameExtensionFilter wordFilter = new FileNameExtensionFilter("Word files (*.docx)", "docx");
    private final FileNameExtensionFilter excelFilter = new FileNameExtensionFilter("Excel files (*.xlsx)", "xlsx");
    private final FileNameExtensionFilter filterJson = new FileNameExtensionFilter("Pipe flow calculation tabulated results (*.json)", "json");
    /**
     * Static, so every instance sees the path last picked in downloadWord; it is null after a
     * cancelled dialog, and that null tells createWordFisVal and createWordKFactor to skip writing
     * and the confirmation.
     */
    private static File wordFileName;
    /**
     * Static counterpart for Excel, set by the private downloadExcel() dialog and checked by the
     * three Excel builders before writing.
     */
    private static File excelFileName;
    /**
     * Reloaded from preferences before each dialog and replaced by the chooser's final directory
     * afterwards, so it only holds the last folder used.
     */
    private File fileFolder;
    private JFileChooser fileChooser;
    private PFC_Frame frame;
    /**
     * One node keyed by this class's name, so every instance reads and writes the same
     * "fileFolder" entry.
     */
    private Preferences prefs = Preferences.userRoot().node(DownloadService.class.getName());

    /**
     * With no frame, the dialogs get a null parent, which JOptionPane and JFileChooser accept.
     */
    public DownloadService() {
        createInstance();
    }

    public DownloadService(PFC_Frame frame) {
        this.frame = frame;
        createInstance();
    }

    /**
     * Both constructors end here: the chooser opens in the stored folder, and the instance
     * registers itself with the shared preferences controller.
     */
    private void createInstance() {
        // If no folder is stored yet, the default comes from getInitialDirectory: the Downloads
        // folder under the user's home when it exists, otherwise home itself.
        fileFolder = new File(prefs.get("fileFolder", getInitialDirectory().toString()));
        fileChooser = new JFileChooser(fileFolder);
        PFC_Frame.preferencesController.addPreferenceNodeClass(this);
    }

    /**
     * K-factor panels hold a list of resistances instead of plain values, so they get their own
     * report layout; every other panel is exported as a name, symbol, unit and value table.
     */
    public void downloadExcel(CalculatorPanel cp) {
        if (cp instanceof KFactorFittings) {
            downloadExcelKFactor(cp);
        } else {
            downloadExcel(cp.getAllFisVals(), cp.getCalculatorName());
        }
    }

    /**
     * Exports a grid: row 0 holds the bold symbols, row 1 the units, and from row 2 one row per
     * calculation, with the footer text in the row after the last. For example, two calculations
     * fill rows 2 and 3 and put the footer in row 4.
     */
    public void downloadExcel(String[] valueSymbols, String[] valueUnits, ArrayList<ArrayList<String>> allCalculation) {
        // The save dialog runs before any building, so a cancel still builds the workbook in
        // memory but skips the write and the confirmation.
        downloadExcel();
        XSSFWorkbook wb = null;
        XSSFSheet spreadsheet;
        XSSFRow row;
        XSSFCellStyle styleText;
        XSSFCellStyle styleNumber;
        XSSFFont font;
        FileOutputStream output;
        double v;

        try {
            //Blank workbook
            wb = new XSSFWorkbook();
            //Create a blank sheet
            spreadsheet = wb.createSheet("Tabulated results");
            //Create a style
            styleText = wb.createCellStyle();
            //Create a bold style
            font = wb.createFont();
            font.setBold(true);
            styleText.setFont(font);
            //Create a number style
            styleNumber = wb.createCellStyle();
            // Built-in format index 2 is set on every numeric data cell, not on the header or unit
            // rows.
            styleNumber.setDataFormat(2);

            //Create row and cell, header
            int i = 0, j = 0;
            row = spreadsheet.createRow(0);
            for (String s : valueSymbols) {
                row.createCell(i++).setCellValue(s);
                row.getCell(i - 1).setCellStyle(styleText);
            }
            //Units
            row = spreadsheet.createRow(1);
            i = 0;
            for (String s : valueUnits) {
                row.createCell(i++).setCellValue(s);
            }

            //Remaining fields
            i = 0;
            j = 2;
            for (ArrayList<String> list : allCalculation) {
                row = spreadsheet.createRow(j++);
                for (String s : list) {
                    // replace a lone dash (no value) by 0
                    if (s.equals("-")) s = "0";
                    // Any string other than a lone dash that is not a number makes Double.valueOf
                    // throw NumberFormatException, and only IOException is caught below.
                    v = Double.valueOf(s);
                    row.createCell(i++).setCellValue(v);
                    row.getCell(i - 1).setCellStyle(styleNumber);
                }
                // Resetting the column counter makes each calculation start again at column 0.
                i = 0;
            }

            // The column counter is 0 after the loop reset, so the footer lands in the first
            // column of the row after the data.
            row = spreadsheet.createRow(j);
            row.createCell(i++).setCellValue("Created by: https://www.quarovio.com");

            // The workbook is written and closed only when the dialog produced a file name; the
            // try-with-resources closes the stream even if write throws.
            if (excelFileName != null) {
                //Write the workbook in file system
                try (FileOutputStream out = new FileOutputStream(excelFileName)) {
                    wb.write(out);
                } finally {
                    wb.close();
                }
            }
        } catch (IOException ex) {
            // A failed write is only printed to the console; the method returns before the
            // confirmation dialog, so the user sees no message.
            System.out.println("Error 1 in opening Excel, by DownloadService.java. " + ex.toString());
            return;
        }
        //Message showing the file was saved at the directory
        if (excelFileName != null) {
            showConfirmationDialog("File saved", "File saved: \n" + excelFileName);
        }
    }

    /**
     * Adds no extra text, so createExcelFisVal writes just the values and the footer.
     */
    private void downloadExcel(List<FisVal> fisVals, String calculatorName) {
        createExcelFisVal(fisVals, null, calculatorName);
    }

    /**
     * The cast is safe here because downloadExcel(CalculatorPanel) calls this only for
     * KFactorFittings panels.
     */
    private void downloadExcelKFactor(CalculatorPanel cp) {
        List<K_Resistance> list = ((KFactorFittings) cp).getAllResistances();
        String[] columns = ((KFactorFittings) cp).getColumnNames();

        createExcelKFactor(list, columns, cp.getCalculatorName());
    }

    /**
     * Layout: row 0 is the bold title, row 1 the headers, then one row per resistance (name,
     * single K, count, K times count). After the data come a bold summary row, an empty row and
     * the footer. For three resistances this is data in rows 2 to 4, the summary in row 5, row 6
     * empty and the footer in row 7.
     */
    private void createExcelKFactor(List<K_Resistance> list, String[] columns, String calculatorName) {
        XSSFWorkbook wb = null;
        XSSFSheet spreadsheet;
        XSSFRow row;
        XSSFCellStyle style;
        XSSFFont font;
        XSSFCellStyle styleNumber;
        FileOutputStream output;
        // Running sum of each resistance's total K, rounded only once after the loop.
        double k_all = 0.;

        downloadExcel();

        try {
            //Blank workbook
            wb = new XSSFWorkbook();
            //Create a blank sheet
            spreadsheet = wb.createSheet("Report");
            //Create a style
            style = wb.createCellStyle();
            //Create a bold style
            font = wb.createFont();
            font.setBold(true);
            style.setFont(font);

            int i = 0; // add name and calculator type
            row = spreadsheet.createRow(i);
            row.createCell(0).setCellValue(calculatorName + " calculation results");
            row.getCell(0).setCellStyle(style);

            i++; // add titles of the results

            row = spreadsheet.createRow(i);
            // Header cells follow the data order below: columns[2] goes to cell 1 above the single
            // K, and columns[1] goes to cell 2 above the count.
            row.createCell(0).setCellValue(columns[0]);
            row.createCell(1).setCellValue(columns[2]);
            row.createCell(2).setCellValue(columns[1]);
            row.createCell(3).setCellValue(columns[3]);

            // Create a number style
            styleNumber = wb.createCellStyle();
            styleNumber.setDataFormat(2);
            // The number style goes on the header cells 2 and 3; the data cells keep the default
            // style.
            row.getCell(2).setCellStyle(styleNumber);
            row.getCell(3).setCellStyle(styleNumber);

            // add data rows
            i++;
            double k_single;
            double k_total;
            int number;
            String name;

            for (K_Resistance k : list) {
                row = spreadsheet.createRow(i++);
                name = k.getName();
                number = k.number;
                k_single = k.getSingleK();
                // The total for one line is its count times its single K; for example, K = 0.5
                // with 4 items gives 2.0.
                k_total = number * k_single;

                row.createCell(0).setCellValue(name);
                row.createCell(1).setCellValue(k_single);
                row.createCell(2).setCellValue(number);
                row.createCell(3).setCellValue(k_total);

                k_all = k_all + k_total;
            }

            //Round the K_all to significant figures
            k_all = NumbersUtil.roundToSignificantFigures(k_all);

            // The summary puts the label in column 0 and the rounded sum in column 3, directly
            // under the per-line totals, both in bold.
            row = spreadsheet.createRow(i++);
            row.createCell(0).setCellValue("Resulting resistance - K");
            row.createCell(3).setCellValue(k_all);
            row.getCell(0).setCellStyle(style);
            row.getCell(3).setCellStyle(style);

            // This row is created and left empty as a spacer; the next createRow replaces the
            // local reference for the footer.
            row = spreadsheet.createRow(i++);
            row = spreadsheet.createRow(i++);
            row.createCell(0).setCellValue("Created by: https://www.quarovio.com");

            if (excelFileName != null) {
                //Write the workbook in file system
                try (FileOutputStream out = new FileOutputStream(excelFileName)) {
                    wb.write(out);
                } finally {
                    wb.close();
                }
            }
        } catch (IOException ex) {
            System.out.println("Error 1 in opening Excel, by DownloadService.java. " + ex.toString());
            return;
        }
        //Message showing the file was saved at a directory
        if (excelFileName != null) {
            showConfirmationDialog("File saved", "File saved at: \n" + excelFileName);
        }
    }

    /**
     * Layout: row 0 is the bold title, row 1 the bold Name, Symbol, Unit and Value headers, then
     * one row for each value that is not "-". An optional text row and the footer follow.
     */
    private void createExcelFisVal(List<FisVal> fisVals, String addedText, String calculatorName) {
        XSSFWorkbook wb = null;
        XSSFSheet spreadsheet;
        XSSFRow row;
        XSSFCellStyle style;
        XSSFFont font;
        XSSFCellStyle styleNumber;
        FileOutputStream output;
        int i;

        downloadExcel();

        try {
            //Blank workbook
            wb = new XSSFWorkbook();
            //Create a blank sheet
            spreadsheet = wb.createSheet("Report");
            //Create a style
            style = wb.createCellStyle();
            //Create a bold style
            font = wb.createFont();
            font.setBold(true);
            style.setFont(font);

            i = 0; // add name and calculator type
            row = spreadsheet.createRow(i);
            row.createCell(0).setCellValue(calculatorName + " calculation results");
            row.getCell(0).setCellStyle(style);

            i++; // add titles of the results

            row = spreadsheet.createRow(i);
            row.createCell(0).setCellValue("Name");
            row.createCell(1).setCellValue("Symbol");
            row.createCell(2).setCellValue("Unit");
            row.createCell(3).setCellValue("Value");

            // Create a number style
            styleNumber = wb.createCellStyle();
            styleNumber.setDataFormat(2);
            // The number style is set on header cell 3, but the bold style set just after replaces
            // it.
            row.getCell(3).setCellStyle(styleNumber);

            row.getCell(0).setCellStyle(style);
            row.getCell(1).setCellStyle(style);
            row.getCell(2).setCellStyle(style);
            row.getCell(3).setCellStyle(style);


            i++;
            int type;
            String name, unit, symbol;
            // add data rows
            for (FisVal fv : fisVals) {
                // Because i only grows for written values, the data rows stay consecutive with no
                // blank rows where values are skipped.
                if (!fv.getStringValue().equals("-")) { // do not show physical values that are n/a (shown as "-")
                    row = spreadsheet.createRow(i++);

                    // HTML tags are stripped from the name and symbol so the cells hold plain
                    // text.
                    name = Input.removeHTMLtags(fv.getName());
                    symbol = Input.removeHTMLtags(fv.getSymbol());
                    row.createCell(0).setCellValue(name);
                    row.createCell(1).setCellValue(symbol);
                    type = fv.getType();
                    // only these types have a selected unit
                    if (type == 1 || type == 3 || type == 5) {
                        unit = Input.removeHTMLtags(fv.getInputer().getSelectedUnit());
                        row.createCell(2).setCellValue(unit);
                    }
                    // add value
                    row.createCell(3).setCellValue(fv.getValue());
                    row.getCell(3).setCellStyle(styleNumber);
                }
            }

            // add additional text at the end if not null
            if (addedText != null) {
                // When text is given, it takes the row just after the data, pushing the footer
                // down by one.
                row = spreadsheet.createRow(i++);
                row.createCell(0).setCellValue(addedText);
            }

            row = spreadsheet.createRow(i++);
            row.createCell(0).setCellValue("Created by: https://www.quarovio.com");

            if (excelFileName != null) {
                //Write the workbook in file system
                try (FileOutputStream out = new FileOutputStream(excelFileName)) {
                    wb.write(out);
                } finally {
                    wb.close();
                }
            }
        } catch (IOException ex) {
            System.out.println("Error 1 in opening Excel, by DownloadService.java. " + ex.toString());
            return;
        }

        //Message showing the file was saved at a directory
        if (excelFileName != null) {
            showConfirmationDialog("File saved", "File saved: \n" + excelFileName);
        }
    }

    /**
     * Shared Excel save dialog. It leaves excelFileName null on cancel, or sets it to the chosen
     * file with ".xlsx" appended when missing, and stores the final folder in preferences.
     */
    private void downloadExcel() {
        // The folder is re-read from preferences because another instance may have saved a newer
        // one in the same node.
        fileFolder = new File(prefs.get("fileFolder", getInitialDirectory().toString()));

        //only excel filter
        fileChooser.addChoosableFileFilter(excelFilter);
        fileChooser.setFileFilter(excelFilter);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setCurrentDirectory(fileFolder);

        //If canceled
        if ((JFileChooser.CANCEL_OPTION == fileChooser.showSaveDialog(frame))) {
            excelFileName = null;
            return;
        }

        //Selected file name
        excelFileName = fileChooser.getSelectedFile();
        fileFolder = fileChooser.getCurrentDirectory();

        // update the preferred folder
        prefs.put("fileFolder", fileFolder.toString());

        // The check is on the full path, so "report" becomes "report.xlsx" while "report.xlsx" is
        // kept.
        if (!excelFileName.getAbsolutePath().endsWith(".xlsx")) {
            String shortName = excelFileName.getAbsolutePath();
            String longName = shortName + ".xlsx";
            excelFileName = new File(longName);
        }
    }

    /**
     * Same dispatch as downloadExcel(CalculatorPanel): K-factor panels get the resistance report,
     * other panels the value list.
     */
    public void downloadWord(CalculatorPanel cp) {
        if (cp instanceof KFactorFittings) {
            downloadWordKFactor(cp);
        } else {
            downloadWord(cp.getAllFisVals(), cp.getCalculatorName());
        }
    }

    /**
     * Loads a file written by saveJson and turns its per-property columns back into
     * per-calculation rows: result[row][col] is the col-th property's row-th SI value. colNumber
     * must be at least the number of properties, and each property needs at least as many values
     * as the first. Returns null on cancel or when the file cannot be read.
     */
    public String[][] openJson(int colNumber) {
        JSONArray jsonArray = null;
        File jsonFileName;
        String[][] allCalculations;

        fileFolder = new File(prefs.get("fileFolder", getInitialDirectory().toString()));

        //only json filter
        fileChooser.addChoosableFileFilter(filterJson);
        fileChooser.setFileFilter(filterJson);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setCurrentDirectory(fileFolder);

        //If canceled
        if ((JFileChooser.CANCEL_OPTION == fileChooser.showOpenDialog(frame))) {
            // A cancelled dialog returns null before the stored folder is touched.
            return (String[][]) null;
        }

        //Selected file name
        jsonFileName = fileChooser.getSelectedFile();
        fileFolder = fileChooser.getCurrentDirectory();

        // update the preferred folder
        prefs.put("fileFolder", fileFolder.toString());

        try (FileInputStream fis = new FileInputStream(jsonFileName)) {
            JSONTokener tokener = new JSONTokener(fis);
            JSONObject root = new JSONObject(tokener);
            // Only the "Property" array is read; any other keys in the file are ignored.
            jsonArray = root.getJSONArray("Property");
        } catch (FileNotFoundException ex) {
            System.out.println("DownloadService, error in opening file: " + ex.toString());
        } catch (IOException ex) {
            System.out.println("DownloadService, error in opening file: " + ex.toString());
        } catch (JSONException ex) {
            System.out.println("DownloadService, error in reading file: " + ex.toString());
        }

        // Every caught failure leaves jsonArray null, so the three exception paths all end here
        // and return null.
        if (jsonArray == null) {
            System.out.println("DownloadService - json array is null");
            return (String[][]) null;
        }

        // the number of rows is taken from the first column
        JSONObject jsonObjectFV = jsonArray.getJSONObject(0);
        JSONArray jsonArrayFVStrings = jsonObjectFV.getJSONArray("siValues");
        int rowNumber = jsonArrayFVStrings.length();
        allCalculations = new String[rowNumber][colNumber];

        // build the string array
        for (int i = 0; i < jsonArray.length(); i++) {
            jsonObjectFV = jsonArray.getJSONObject(i);
            jsonArrayFVStrings = jsonObjectFV.getJSONArray("siValues");
            for (int j = 0; j < rowNumber; j++) {
                allCalculations[j][i] = jsonArrayFVStrings.getString(j);
            }
        }

        return allCalculations;
    }

    /**
     * Inverse of openJson: one save object per FisVal with its position as id, then each
     * calculation row is split so that its j-th string goes into the j-th object's SI values.
     * Every row may have at most fvList.length entries, since get(j) has no other bound.
     */
    public void saveJson(FisVal[] fvList, ArrayList<ArrayList<String>> allCalcs) {
        File jsonFileName;
        List<FisVal.FisValSave> fvSaveList = new ArrayList<>();
        FisVal.FisValSave fvSave;
        int i = 0, j;
        for (FisVal fv : fvList) {
            fvSave = fv.new FisValSave();
            fvSave.setName(fv.getName());
            // The first six characters of the symbol are dropped and the sub tags removed, leaving
            // the symbol text without that markup.
            fvSave.setSymbol(fv.getSymbol().substring(6).replace("<sub>", "").replace("</sub>", ""));
            fvSave.setId(i);
            fvSave.setUnit(fv.getCurrentUnit());

            fvSaveList.add(fvSave);
            i++;
        }

        j = 0;
        for (ArrayList<String> list : allCalcs) {
            for (String s : list) {
                fvSaveList.get(j).addSIValue(s);
                j++;
            }
            // j restarts at 0 for each calculation, so the row's first string always goes to
            // property 0.
            j = 0;
        }

        // org.json turns the list into an array of objects built from each FisValSave's getters,
        // so those getters decide the keys; openJson needs the "Property" key and an "siValues"
        // key on each entry. The JSON is built before the dialog, so a cancel just discards it.
        JSONObject json = new JSONObject().put("Property", fvSaveList).put("Calculator name", "Calculator name");

        fileFolder = new File(prefs.get("fileFolder", getInitialDirectory().toString()));

        //only json filter
        fileChooser.addChoosableFileFilter(filterJson);
        fileChooser.setFileFilter(filterJson);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setCurrentDirectory(fileFolder);

        //If canceled
        if ((JFileChooser.CANCEL_OPTION == fileChooser.showSaveDialog(frame))) {
            return;
        }

        //writing
        jsonFileName = fileChooser.getSelectedFile();
        fileFolder = fileChooser.getCurrentDirectory();

        // update the preferred folder
        prefs.put("fileFolder", fileFolder.toString());

        // Like the Excel dialog: "results" becomes "results.json", and a name already ending in
        // ".json" is kept.
        if (!jsonFileName.getAbsolutePath().endsWith(".json")) {
            String shortName = jsonFileName.getAbsolutePath();
            String longName = shortName + ".json";
            jsonFileName = new File(longName);
        }

        // Only failures are reported to the user; a successful save shows no confirmation here.
        try {
            FileOutputStream output = new FileOutputStream(jsonFileName);
            PrintWriter pw = new PrintWriter(output);
            pw.write(json.toString());
            pw.close();

            output.flush();
            output.close();
        } catch (FileNotFoundException ex) {
            System.out.println("DownloadService: " + ex.toString());
            JOptionPane.showMessageDialog(frame, "File could not be saved: \n" + jsonFileName, "Error",
                    JOptionPane.ERROR_MESSAGE);
        } catch (IOException ex) {
            System.out.println("DownloadService: " + ex.toString());
            JOptionPane.showMessageDialog(frame, "File could not be saved: \n" + jsonFileName, "Error",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Passes no extra text, so the Word report has only the values and the footer.
     */
    private void downloadWord(List<FisVal> fisVals, String calculatorName) {
        createWordFisVal(fisVals, null, calculatorName);
    }

    private void downloadWordKFactor(CalculatorPanel cp) {
        createWordKFactor(((KFactorFittings) cp).getAllResistances(), cp.getCalculatorName());
    }

    /**
     * Writes a centred bold title between double borders. Each resistance gets a numbered
     * paragraph "1. name" and a line with its single K, count and total; a rounded overall K and
     * the footer close the document.
     */
    private void createWordKFactor(List<K_Resistance> list, String calculatorName) {
        XWPFDocument doc;
        FileOutputStream output;
        // The dialog comes first; on cancel wordFileName is null and the document is built but
        // neither written nor confirmed.
        downloadWord();

        try {
            doc = new XWPFDocument();
            XWPFParagraph p1 = doc.createParagraph();
            p1.setAlignment(ParagraphAlignment.CENTER);
            p1.setBorderBottom(Borders.DOUBLE);
            p1.setBorderTop(Borders.DOUBLE);

            XWPFRun r1 = p1.createRun();
            r1.setBold(true);
            r1.setText(calculatorName + " calculation results");

            double k_all = 0;
            double k_single, k_total;
            int i = 1, number;
            String name;

            for (K_Resistance k : list) {
                p1 = doc.createParagraph();
                p1.setSpacingBefore(100);

                r1 = p1.createRun();
                name = k.getName();
                k_single = k.getSingleK();
                number = k.number;
                // Same per-line total as the Excel report; for example, K = 0.5 and n = 4 print
                // "total resistance: K=2.0".
                k_total = k_single * number;

                // The counter is incremented after it is concatenated, so numbering starts at 1.
                r1.setText(i++ + ". " + name);

                p1 = doc.createParagraph();
                r1 = p1.createRun();
                r1.setText("Item resistance K=" + k_single + "; total number n= " + number
                        + "; total resistance: K=" + k_total);

                k_all = k_all + k_total;
            }

            //Round the k_all to significant figures
            k_all = NumbersUtil.roundToSignificantFigures(k_all);

            p1 = doc.createParagraph();
            r1 = p1.createRun();
            r1.setText("Resulting resistance: K=" + k_all);

            p1 = doc.createParagraph();
            p1.setSpacingBefore(100);
            r1 = p1.createRun();
            r1.setText("Created by: https://www.quarovio.com");

            //save only if file name defined
            if (wordFileName != null) {
                //write the document in the file system
                try (FileOutputStream out = new FileOutputStream(wordFileName)) {
                    doc.write(out);
                } finally {
                    doc.close();
                }
            }
        } catch (IOException ex) {
            // Failures go only to the console; returning here skips the confirmation dialog.
            System.out.println("Error 2 in opening Word, by DownloadService.java: " + ex.toString());
            return;
        }

        //Message showing the file was saved at a directory
        if (wordFileName != null) {
            showConfirmationDialog("File saved", "File saved: \n" + wordFileName);
        }
    }

    /**
     * Writes the same centred title, then for each value other than "-" a numbered "n. name
     * (symbol)" paragraph. That is followed by a "symbol = value" line, with the unit added for
     * the types that have one.
     */
    private void createWordFisVal(List<FisVal> fisVals, String addedText, String calculatorName) {
        XWPFDocument doc;
        FileOutputStream output;
        downloadWord();

        try {
            doc = new XWPFDocument();
            XWPFParagraph p1 = doc.createParagraph();
            p1.setAlignment(ParagraphAlignment.CENTER);
            p1.setBorderBottom(Borders.DOUBLE);
            p1.setBorderTop(Borders.DOUBLE);

            XWPFRun r1 = p1.createRun();
            r1.setBold(true);
            r1.setText(calculatorName + " calculation results");

            int i = 1, type;
            String name, symbol, unit;

            for (FisVal fv : fisVals) {
                if (!fv.getStringValue().equals("-")) { // do not write physical values that are n/a (shown as "-")

                    p1 = doc.createParagraph();
                    p1.setSpacingBefore(100);

                    r1 = p1.createRun();
                    name = Input.removeHTMLtags(fv.getName());
                    symbol = Input.removeHTMLtags(fv.getSymbol());

                    // Numbering comes from a counter that only grows for written values, so the
                    // list stays 1, 2, 3 with no gaps for skipped values.
                    r1.setText(i++ + ". " + name + " (" + symbol + ")");

                    p1 = doc.createParagraph();
                    r1 = p1.createRun();
                    // The Word report uses the display string, while the Excel report stores the
                    // numeric getValue.
                    r1.setText(symbol + " = " + fv.getStringValue());

                    type = fv.getType();
                    // only these types have a selected unit
                    if (type == 1 || type == 3 || type == 5) {
                        unit = Input.removeHTMLtags(fv.getInputer().getSelectedUnit());
                        // The unit is added to the same run as the value line, so it appears after
                        // the value on that line.
                        r1.setText(" " + unit);
                    }
                }
            }

            // add additional text at the end if not null
            if (addedText != null) {
                // Optional text gets its own spaced paragraph before the footer.
                p1 = doc.createParagraph();
                p1.setSpacingBefore(100);
                r1 = p1.createRun();
                r1.setText(addedText);
            }

            p1 = doc.createParagraph();
            p1.setSpacingBefore(100);
            r1 = p1.createRun();
            r1.setText("Created by: https://www.quarovio.com");

            //save only if file name defined
            if (wordFileName != null) {
                //write the document in the file system
                try (FileOutputStream out = new FileOutputStream(wordFileName)) {
                    doc.write(out);
                } finally {
                    doc.close();
                }
            }
        } catch (IOException ex) {
            System.out.println("Error 1 in opening Word, by DownloadService.java: " + ex.toString());
            return;
        }

        //Message showing the file was saved at a directory
        if (wordFileName != null) {
            showConfirmationDialog("File saved", "File saved: \n" + wordFileName);
        }
    }

    /**
     * Used as the default whenever preferences have no "fileFolder" entry yet.
     */
    private File getInitialDirectory() {
        File downloads = new File(System.getProperty("user.home"), "Downloads");
        File initialDirectory;
        if (downloads.exists()) {
            initialDirectory = downloads;
        } else {
            initialDirectory = new File(System.getProperty("user.home"));
        }
        return initialDirectory;
    }

    /**
     * Word save dialog. It leaves wordFileName null on cancel, or sets it to the chosen file with
     * ".docx" appended when missing, and stores the final folder in preferences.
     */
    private void downloadWord() {
        fileFolder = new File(prefs.get("fileFolder", getInitialDirectory().toString()));

        //only word filter
        fileChooser.addChoosableFileFilter(wordFilter);
        fileChooser.setFileFilter(wordFilter);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setCurrentDirectory(fileFolder);

        //If canceled
        if ((JFileChooser.CANCEL_OPTION == fileChooser.showSaveDialog(frame))) {
            wordFileName = null;
            return;
        }

        //Selected file name
        wordFileName = fileChooser.getSelectedFile();
        fileFolder = fileChooser.getCurrentDirectory();

        // update the preferred folder
        prefs.put("fileFolder", fileFolder.toString());

        // For example, "summary" becomes "summary.docx", while "summary.docx" is kept as it is.
        if (!wordFileName.getAbsolutePath().endsWith(".docx")) {
            String shortName = wordFileName.getAbsolutePath();
            String longName = shortName + ".docx";
            wordFileName = new File(longName);
        }
    }

    @Override
    public void deletePreferences() {
        try {
            // Clearing the node removes "fileFolder", so the next dialog falls back to
            // getInitialDirectory; a backing store failure is only printed.
            prefs.clear();
        } catch (BackingStoreException ex) {
            System.out.println("Error when trying to delete preferences: " + ex.toString());
        }
    }

    /**
     * Shows an information message at the centre of the main frame.
     *
     * @param title the title of the dialog
     * @param text the message shown to the user
     */
    private void showConfirmationDialog(String title, String text) {
        JOptionPane.showMessageDialog(frame, text, title,
                JOptionPane.INFORMATION_MESSAGE, IconService.info);
    }

    /**
     * Saves two point lists plus both speeds in SI and the current units of speed, flow and head.
     * org.json builds each WorkingPoint entry from its getters, and openWorkingPointsJson reads
     * each entry back through the "flow" and "head" keys.
     */
    public void saveWorkingPointsJson(List<WorkingPoint> wpOriginal, List<WorkingPoint> wpVariable, FisVal q, FisVal h,
            FisVal revs_orig, FisVal revs_var) {

        File jsonFileName;

        // The units are saved separately from the SI speeds, so loading can restore the unit first
        // and then the value.
        JSONObject json = new JSONObject().put("WorkingPointsOriginal", wpOriginal)
                .put("WorkingPointsVariable", wpVariable).put("OriginalRevs", revs_orig.getSIValue())
                .put("VariableRevs", revs_var.getSIValue())
                .put("OriginalRevs_unit", revs_orig.getCurrentUnit())
                .put("VariableRevs_unit", revs_var.getCurrentUnit())
                .put("FlowRate_unit", q.getCurrentUnit())
                .put("Head_unit", h.getCurrentUnit());

        fileFolder = new File(prefs.get("fileFolder", getInitialDirectory().toString()));

        //only json filter
        fileChooser.addChoosableFileFilter(filterJson);
        fileChooser.setFileFilter(filterJson);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setCurrentDirectory(fileFolder);

        //If canceled
        if ((JFileChooser.CANCEL_OPTION == fileChooser.showSaveDialog(frame))) {
            return;
        }

        //writing
        jsonFileName = fileChooser.getSelectedFile();
        fileFolder = fileChooser.getCurrentDirectory();

        // update the preferred folder
        prefs.put("fileFolder", fileFolder.toString());

        // The name is completed the same way as in saveJson, by appending ".json" when the path
        // does not already end with it.
        if (!jsonFileName.getAbsolutePath().endsWith(".json")) {
            String shortName = jsonFileName.getAbsolutePath();
            String longName = shortName + ".json";
            jsonFileName = new File(longName);
        }

        try {
            FileOutputStream output = new FileOutputStream(jsonFileName);
            PrintWriter pw = new PrintWriter(output);
            pw.write(json.toString());
            pw.close();

            output.flush();
            output.close();
            // Unlike saveJson, a successful write shows a confirmation to the user.
            showConfirmationDialog("File saved", "Pump characteristics file saved");
        } catch (FileNotFoundException ex) {
            System.out.println("DownloadService: " + ex.toString());
            JOptionPane.showMessageDialog(frame, "File could not be saved: \n" + jsonFileName, "Error",
                    JOptionPane.ERROR_MESSAGE);
        } catch (IOException ex) {
            System.out.println("DownloadService: " + ex.toString());
            JOptionPane.showMessageDialog(frame, "File could not be saved: \n" + jsonFileName, "Error",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Fills the two caller-owned lists from a file written by saveWorkingPointsJson and sets the
     * units and speeds on the passed FisVals. It returns true only when every key was read and
     * both lists were rebuilt, and false on cancel or any read failure.
     */
    public boolean openWorkingPointsJson(List<WorkingPoint> workingPoints, // modified object with points from pump characteristics opened from json file
            List<WorkingPoint> variableWorkingPoints, // modified object with points from pump characteristics opened from json file 
            FisVal flow, // private field to set the measuring unit
            FisVal head, // private field to set the measuring unit
            FisVal revs_orig,
            FisVal revs_var) {

        JSONArray jsonArrayOriginal = null;
        JSONArray jsonArrayVariable = null;
        File jsonFileName;

        fileFolder = new File(prefs.get("fileFolder", getInitialDirectory().toString()));

        //only json filter
        fileChooser.addChoosableFileFilter(filterJson);
        fileChooser.setFileFilter(filterJson);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setCurrentDirectory(fileFolder);
        //If canceled
        if ((JFileChooser.CANCEL_OPTION == fileChooser.showOpenDialog(frame))) {
            return false;
        }
        //Selected file name
        jsonFileName = fileChooser.getSelectedFile();
        fileFolder = fileChooser.getCurrentDirectory();

        // update the preferred folder
        prefs.put("fileFolder", fileFolder.toString());

        // The lists are cleared only after every key has been read. A failed read leaves the
        // caller's points untouched, but the revs and units set before the failure stay changed.
        try (FileInputStream fis = new FileInputStream(jsonFileName)) {
            JSONTokener tokener = new JSONTokener(fis);
            JSONObject root = new JSONObject(tokener);
            jsonArrayOriginal = root.getJSONArray("WorkingPointsOriginal");
            jsonArrayVariable = root.getJSONArray("WorkingPointsVariable");
            // Each speed's unit is set before its SI value, so the value is applied while the
            // file's unit is already current.
            revs_orig.setCurrUnit(root.getString("OriginalRevs_unit"));
            revs_var.setCurrUnit(root.getString("VariableRevs_unit"));
            // setValueFromSI takes a string, so the number read as a double is converted back to
            // text.
            revs_orig.setValueFromSI(String.valueOf(root.getDouble("OriginalRevs")));
            revs_var.setValueFromSI(String.valueOf(root.getDouble("VariableRevs")));
            flow.setCurrUnit(root.getString("FlowRate_unit"));
            head.setCurrUnit(root.getString("Head_unit"));
        } catch (FileNotFoundException ex) {
            System.out.println("DownloadService, error in opening file: " + ex.toString());
            return false;
        } catch (IOException ex) {
            System.out.println("DownloadService, error in opening file: " + ex.toString());
            return false;
        } catch (JSONException ex) {
            System.out.println("DownloadService, error in reading file: " + ex.toString());
            return false;
        }

        if (jsonArrayOriginal == null || jsonArrayVariable == null) {
            System.out.println("DownloadService - json array is null");
            return false;
        }

        // Clearing the lists in place keeps the caller's list objects, which is why they act as
        // output parameters.
        workingPoints.clear();
        variableWorkingPoints.clear();
        WorkingPoint wp;

        for (int i = 0; i < jsonArrayOriginal.length(); i++) {
            wp = new WorkingPoint();
            // Each array entry must have numeric "flow" and "head" keys; a missing or non-numeric
            // one throws JSONException here, outside the try block, after the lists were already
            // cleared.
            wp.setFlow(jsonArrayOriginal.getJSONObject(i).getDouble("flow"));
            wp.setHead(jsonArrayOriginal.getJSONObject(i).getDouble("head"));
            workingPoints.add(wp);
        }

        for (int i = 0; i < jsonArrayVariable.length(); i++) {
            wp = new WorkingPoint();
            wp.setFlow(jsonArrayVariable.getJSONObject(i).getDouble("flow"));
            wp.setHead(jsonArrayVariable.getJSONObject(i).getDouble("head"));
            variableWorkingPoints.add(wp);
        }
        return true;
    }
}
