package com.quarovio.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarovio.components.UiStyle;
import com.quarovio.matter.FisVal;
import com.quarovio.panels.CalculatorPanel;
import com.quarovio.panels.GasOfftake;
import com.quarovio.panels.PipePressureDrop;
import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExportWindowTest {

    @TempDir
    Path dir;

    @BeforeAll
    static void style() {
        UiStyle.init(UiStyle.UI_SMALL);
    }

    /**
     * The file choosers answer with the given files; no confirmation dialog.
     */
    private static DownloadService service(File word, File excel) {
        return new DownloadService(null) {
            @Override
            void downloadWord() {
                wordFileName = word;
            }

            @Override
            void downloadExcel() {
                excelFileName = excel;
            }

            @Override
            void showConfirmationDialog(String title, String text) {
            }
        };
    }

    private static FisVal fisVal(CalculatorPanel cp, String name) {
        return cp.getAllFisVals().stream().filter(fv -> fv.getName().equals(name)).findFirst().orElseThrow();
    }

    private static <T> T onEdt(java.util.concurrent.Callable<T> task) throws Exception {
        Object[] result = new Object[1];
        Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = task.call();
            } catch (Exception ex) {
                failure[0] = ex;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }

    private static void click(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
                ((AbstractButton) child).doClick();
                return;
            } else if (child instanceof Container) {
                click((Container) child, text);
            }
        }
    }

    @Test
    void wordExportListsNamesSymbolsValuesAndUnitsWithoutNaValues() throws Exception {
        File word = dir.resolve("outflow.docx").toFile();
        onEdt(() -> {
            GasOfftake gas = new GasOfftake();
            fisVal(gas, "upstream pressure").setValue("2.5");
            fisVal(gas, "pipe length").getInputer().setValueText("n/a");
            service(word, null).downloadWord(gas);
            return null;
        });
        List<String> lines;
        try (XWPFDocument doc = new XWPFDocument(new FileInputStream(word))) {
            lines = doc.getParagraphs().stream().map(XWPFParagraph::getText).collect(Collectors.toList());
        }
        assertEquals("Gas outflow calculator calculation results", lines.get(0));
        assertEquals(List.of("1. upstream pressure (p1)", "p1 = 2.5 bar"), lines.subList(1, 3));
        // a list value has no unit label
        assertTrue(lines.contains("\u03ba = 1.4 "), lines.toString());
        assertFalse(lines.stream().anyMatch(l -> l.contains("pipe length") || l.endsWith("= -")), lines.toString());
    }

    @Test
    void excelExportHoldsNameSymbolUnitValueRowsWithoutNaValues() throws Exception {
        File excel = dir.resolve("pipe.xlsx").toFile();
        onEdt(() -> {
            PipePressureDrop pipe = new PipePressureDrop();
            fisVal(pipe, "pipe length").getInputer().setUnit("m");
            fisVal(pipe, "pipe length").setValue("42");
            fisVal(pipe, "channel height").getInputer().setValueText("n/a");
            service(null, excel).downloadExcel(pipe);
            return null;
        });
        List<String> rows = new ArrayList<>();
        try (XSSFWorkbook wb = new XSSFWorkbook(excel)) {
            for (Row row : wb.getSheet("Report")) {
                rows.add(Arrays.stream(new int[] {0, 1, 2, 3}).mapToObj(i -> String.valueOf(row.getCell(i)))
                        .collect(Collectors.joining("|")));
            }
        }
        assertEquals("Name|Symbol|Unit|Value", rows.get(1));
        assertTrue(rows.contains("pipe length|L|m|42.0"), rows.toString());
        assertFalse(rows.stream().anyMatch(r -> r.startsWith("channel height")), rows.toString());
    }

    @Test
    void storedResultRowsSaveAndOpenAsJson() throws Exception {
        File json = dir.resolve("rows.json").toFile();
        PipePressureDrop pipe = onEdt(() -> {
            PipePressureDrop p = new PipePressureDrop();
            click(p.getTable(), "Store");
            fisVal(p, "pipe roughness").setValue("0.05");
            click(p.getTable(), "Store");
            return p;
        });
        ArrayList<ArrayList<String>> rows = pipe.getTable().getSICalculations();
        FisVal[] columns = pipe.getAllFisVals().toArray(new FisVal[0]);
        DownloadService ds = service(null, null);
        ds.saveJson(ds.getResultsJson(columns, rows), json);
        String[][] opened = ds.openJson(json, columns.length);
        assertEquals(2, rows.size());
        assertEquals(rows, Arrays.stream(opened).map(r -> new ArrayList<>(List.of(r))).collect(Collectors.toList()));
    }
}
