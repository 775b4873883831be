package com.quarovio.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TabulatedExcelTest {

    @TempDir
    Path dir;

    @Test
    void negativeValuesAndExponentsStayAndALoneDashIsWrittenAsZero() throws Exception {
        File file = dir.resolve("rows.xlsx").toFile();
        // the file chooser answers with the file; no confirmation dialog
        DownloadService ds = new DownloadService(null) {
            @Override
            void downloadExcel() {
                excelFileName = file;
            }

            @Override
            void showConfirmationDialog(String title, String text) {
            }
        };
        ds.downloadExcel(new String[] {"T", "k", "H"}, new String[] {" [°C]", " [ - ]", " [in]"},
                new ArrayList<>(List.of(new ArrayList<>(List.of("-5", "1.2E-5", "-")))));
        try (XSSFWorkbook wb = new XSSFWorkbook(file)) {
            XSSFRow row = wb.getSheet("Tabulated results").getRow(2);
            assertEquals(-5, row.getCell(0).getNumericCellValue());
            assertEquals(1.2E-5, row.getCell(1).getNumericCellValue());
            assertEquals(0, row.getCell(2).getNumericCellValue());
        }
    }
}
