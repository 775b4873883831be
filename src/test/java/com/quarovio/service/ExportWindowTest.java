/*
 * Drives file exports and the stored-calculation table's Save, Remove all and Open as a user
 * would, with each dialog answered by answering, then reads the written Word, Excel and JSON files
 * back with Apache POI or the service and checks their contents. answering installs a global AWT
 * window listener for the length of one action run on the event thread; when a modal dialog opens
 * it queues the answer, so the blocked action resumes. UiStyle is set once, before any panel is
 * built.
 */
package com.quarovio.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarovio.components.UiStyle;
import com.quarovio.matter.FisVal;
import com.quarovio.panels.CalculatorPanel;
import com.quarovio.panels.GasOfftake;
import com.quarovio.panels.PipePressureDrop;
import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Word, Excel and JSON files written and read through their file dialogs, answered as a user would. */
class ExportWindowTest {

    /**
     * JUnit gives each test a fresh folder, so the files of one test never meet another's.
     */
    @TempDir
    Path dir;

    @BeforeAll
    static void style() {
        UiStyle.init(UiStyle.UI_SMALL);
    }

    /**
     * Throws when the panel has no value of that exact name, so a renamed value fails the test at
     * once.
     */
    private static FisVal fisVal(CalculatorPanel cp, String name) {
        return cp.getAllFisVals().stream().filter(fv -> fv.getName().equals(name)).findFirst().orElseThrow();
    }

    /**
     * Depth-first in component order: searches inside a child only when that child is no match
     * itself, and returns null when nothing matches.
     */
    private static <T extends Component> T find(Container c, Class<T> type, Predicate<T> test) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && test.test(type.cast(child))) {
                return type.cast(child);
            } else if (child instanceof Container) {
                T found = find((Container) child, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static AbstractButton button(Container c, String text) {
        return find(c, AbstractButton.class, b -> text.equals(b.getText()));
    }

    /**
     * Runs the action on the event thread while the user answers its dialogs: the file chooser
     * with the given file, a message or a question with OK or Yes.
     */
    private static void answering(File file, Runnable action) {
        // Reacts only to dialogs opening; other windows, such as the main frame, are left alone.
        AWTEventListener user = e -> {
            if (e.getID() == WindowEvent.WINDOW_OPENED && e.getSource() instanceof JDialog) {
                JDialog dialog = (JDialog) e.getSource();
                // The answer is queued rather than given inside the event: the action's
                // invokeAndWait is blocked in the modal dialog's own event loop, which keeps
                // running queued tasks, so the answer runs once the dialog is up.
                SwingUtilities.invokeLater(() -> {
                    JFileChooser chooser = find(dialog, JFileChooser.class, f -> true);
                    if (chooser != null) {
                        chooser.setSelectedFile(file);
                        chooser.approveSelection();
                    } else {
                        find(dialog, AbstractButton.class, b -> List.of("OK", "Yes").contains(b.getText())).doClick();
                    }
                });
            }
        };
        // Registered before the action starts so that no dialog opens unseen, and removed in
        // finally so that it answers no dialogs in later tests.
        Toolkit.getDefaultToolkit().addAWTEventListener(user, AWTEvent.WINDOW_EVENT_MASK);
        try {
            // A dialog no one answers would block forever; the preemptive timeout fails the test
            // after 60 s instead.
            assertTimeoutPreemptively(Duration.ofSeconds(60), () -> SwingUtilities.invokeAndWait(action));
        } finally {
            Toolkit.getDefaultToolkit().removeAWTEventListener(user);
        }
    }

    @Test
    void wordExportListsNamesSymbolsValuesAndUnitsWithoutNaValues() throws Exception {
        File word = dir.resolve("outflow.docx").toFile();
        answering(word, () -> {
            GasOfftake gas = new GasOfftake();
            fisVal(gas, "upstream pressure").setValue("2.5");
            // A value whose text is n/a must be left out of the document.
            fisVal(gas, "pipe length").getInputer().setValueText("n/a");
            new DownloadService(null).downloadWord(gas);
        });
        List<String> lines;
        try (XWPFDocument doc = new XWPFDocument(new FileInputStream(word))) {
            lines = doc.getParagraphs().stream().map(XWPFParagraph::getText).collect(Collectors.toList());
        }
        assertEquals("Gas outflow calculator calculation results", lines.get(0));
        // Each value appears as a numbered line with name and symbol, then as symbol = value unit,
        // with 2.5 shown in bar.
        assertEquals(List.of("1. upstream pressure (p1)", "p1 = 2.5 bar"), lines.subList(1, 3));
        // a list value has no unit label
        assertTrue(lines.contains("\u03ba = 1.4 "), lines.toString());
        assertFalse(lines.stream().anyMatch(l -> l.contains("pipe length") || l.endsWith("= -")), lines.toString());
    }

    @Test
    void excelExportHoldsNameSymbolUnitValueRowsWithoutNaValues() throws Exception {
        File excel = dir.resolve("pipe.xlsx").toFile();
        answering(excel, () -> {
            PipePressureDrop pipe = new PipePressureDrop();
            // The unit is set before the value, so 42 is read in m.
            fisVal(pipe, "pipe length").getInputer().setUnit("m");
            fisVal(pipe, "pipe length").setValue("42");
            fisVal(pipe, "channel height").getInputer().setValueText("n/a");
            new DownloadService(null).downloadExcel(pipe);
        });
        List<String> rows = new ArrayList<>();
        try (XSSFWorkbook wb = new XSSFWorkbook(excel)) {
            for (Row row : wb.getSheet("Report")) {
                // Cells 0 to 3 joined by |; a missing cell prints as null and a numeric one in
                // Java's double form, hence 42.0 below.
                rows.add(Arrays.stream(new int[] {0, 1, 2, 3}).mapToObj(i -> String.valueOf(row.getCell(i)))
                        .collect(Collectors.joining("|")));
            }
        }
        assertEquals("Name|Symbol|Unit|Value", rows.get(1));
        assertTrue(rows.contains("pipe length|L|m|42.0"), rows.toString());
        assertFalse(rows.stream().anyMatch(r -> r.startsWith("channel height")), rows.toString());
    }

    @Test
    void tabulatedExcelKeepsNegativeValuesAndExponentsAndWritesALoneDashAsZero() throws Exception {
        File excel = dir.resolve("rows.xlsx").toFile();
        answering(excel, () -> new DownloadService(null).downloadExcel(new String[] {"T", "k", "H"},
                new String[] {" [°C]", " [ - ]", " [in]"}, new ArrayList<>(List.of(new ArrayList<>(List.of("-5", "1.2E-5", "-"))))));
        try (XSSFWorkbook wb = new XSSFWorkbook(excel)) {
            // Row 2 is the first data row: the lone - must become 0, and -5 and 1.2E-5 must stay
            // numeric.
            XSSFRow row = wb.getSheet("Tabulated results").getRow(2);
            assertEquals(-5, row.getCell(0).getNumericCellValue());
            assertEquals(1.2E-5, row.getCell(1).getNumericCellValue());
            assertEquals(0, row.getCell(2).getNumericCellValue());
        }
    }

    @Test
    void storedRowsSavedAsJsonOpenAfterRemoveAllWithTheirButtons() throws Exception {
        File json = dir.resolve("rows.json").toFile();
        // A one-element array lets the event-thread lambda hand the panel out.
        PipePressureDrop[] p = new PipePressureDrop[1];
        SwingUtilities.invokeAndWait(() -> {
            p[0] = new PipePressureDrop();
            button(p[0].getTable(), "Store").doClick();
            fisVal(p[0], "pipe roughness").setValue("0.05");
            button(p[0].getTable(), "Store").doClick();
        });
        // Two rows that differ in roughness; the test expects this list to still hold both after
        // Remove all and to equal what Open loads back.
        ArrayList<ArrayList<String>> rows = p[0].getTable().getSICalculations();
        answering(json, () -> button(p[0].getTable(), "Save").doClick());
        // No file is given: Remove all only asks for a confirmation, answered with OK or Yes.
        answering(null, () -> button(p[0].getTable(), "Remove all").doClick());
        assertEquals(List.of(), p[0].getTable().getSICalculations());
        answering(json, () -> button(p[0].getTable(), "Open").doClick());
        assertEquals(2, rows.size());
        assertEquals(rows, p[0].getTable().getSICalculations());
        for (String b : List.of("Remove all", "Excel", "Save")) {
            assertTrue(button(p[0].getTable(), b).isEnabled(), b);
        }
    }

    @Test
    void jsonWithoutStoredRowsOpensNothing() throws Exception {
        File json = dir.resolve("other.json").toFile();
        // A JSON object without stored rows, for which openJson must return null.
        Files.writeString(json.toPath(), "{\"Calculator name\": \"x\"}");
        String[][][] opened = new String[1][][];
        answering(json, () -> opened[0] = new DownloadService(null).openJson(3));
        assertNull(opened[0]);
    }
}
