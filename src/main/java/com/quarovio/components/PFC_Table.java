package com.quarovio.components;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * This class creates from passed attributes (table name, URL filled with table
 * data, number of columns and rows) a table data structure
 *
 */
public class PFC_Table extends JPanel {

    private static final long serialVersionUID = 1L;
    private String tableName;
    String tableURL;
    int colNumber;
    int rowNumber;
    /**
     * Fixed size: rowNumber must be at most 50, because rows 0 to rowNumber-1 are read below, and
     * colNumber at most 100.
     */
    String[][] content = new String[50][100];
    FLTableModel tm;
    private JTable table;

    /**
     * Builds new table from respective table name and table url.
     *
     * @param TableName
     * @param TableURL
     * @param ColumnNumber
     * @param RowNumber
     */
    public PFC_Table(String TableName, String TableURL, int ColumnNumber, int RowNumber) {
        tableName = TableName;
        tableURL = TableURL;
        colNumber = ColumnNumber;
        rowNumber = RowNumber;

        try {
            URL fileURL = PFC_Table.class.getResource(tableURL);
            BufferedReader br;

            // The resource holds one cell per line, row by row, with the first row giving the
            // column names.
            br = new BufferedReader(new InputStreamReader(fileURL.openStream()));

            /* reading data from inputstream, one line per cell, row by row,
            * and storing data into content array */
            for (int j = 0; j < rowNumber; j++) {
                for (int i = 0; i < colNumber; i++) {

                    // Past end of file readLine returns null, so a short file leaves null cells
                    // rather than failing.
                    content[j][i] = br.readLine();
                }
            }
            br.close();
        } catch (FileNotFoundException ex) {
            System.out.println("ERROR 1 " + ex.toString());
        } catch (IOException ex) {
            System.out.println("ERROR 2 " + ex.toString());
        }

        tm = new FLTableModel(colNumber, rowNumber - 1);

        /*initializing tableModel by copying first row of content[][] array into  cName[]*/
        /*copying rows (except the first) of content[][] array into data[][] of tableModel*/
        System.arraycopy(content[0], 0, tm.cName, 0, colNumber);
        // Copies references to the row arrays, so tm.data shares its rows with content.
        System.arraycopy(content, 1, tm.data, 0, rowNumber - 1);

        this.table = new JTable(tm);

        table.setFillsViewportHeight(true);

        table.setRowHeight(26);

        JScrollPane sp = new JScrollPane(table);

        setLayout(new BorderLayout());
        add("Center", sp);
        JLabel lblName = new JLabel("<html><p style='margin-top: 10px;margin-bottom: 5px; margin-left: 8px'>" + tableName + "</p></html>");
        lblName.setFont(UiStyle.fontMBold());
        add("North", lblName);
    }

    /**
     * Passes the data of respective object to calling method.
     *
     * @return JTable table
     */
    public JTable getTable() {
        /*Sets preferred width and height for the table header*/
        table.getTableHeader().setPreferredSize(new Dimension(50, 24));

        /*Sets the name of JTable*/
        table.setName(tableName);
        return table;
    }

    public JTable getAppletTable(int width, int height) {

        /*Sets preferred width and height for the table header*/
        table.getTableHeader().setPreferredSize(new Dimension(width, height));

        return table;
    }

    /**
     * Passes the table name to calling method.
     *
     * @return String Name
     */
    public String getTableName() {
        return tableName;
    }
}
