/*
 * Keeps a short history of the HTML shown in a JEditorPane and exposes it through a toolbar combo
 * box. Listeners on the pane's current document, re-attached whenever the pane swaps documents,
 * start a 250 ms single-shot timer that restarts on each further change. When the timer fires, the
 * pane text is pushed to the front of the list unless it is blank or equal, ignoring whitespace,
 * to the newest entry. Choosing an entry writes it back into the pane while loadingFromHistory is
 * set, so the reload is not captured again.
 */
package com.quarovio.components;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Lightweight report history for the existing JEditorPane reportPane.
 *
 * <p>Every document change creates a debounced snapshot in the combo box.</p>
 */
public final class ReportHistorySupport {

   /**
    * When an eleventh snapshot is added, the oldest one is dropped.
    */
   private static final int MAX_REPORTS = 10;

   private final JEditorPane reportPane;
   private final JComboBox<String> combo;
   private final List<String> reports = new ArrayList<>();
   /**
    * Set while a stored report is written back, so the document events that write causes do not
    * schedule a capture.
    */
   private boolean loadingFromHistory = false;
   private Timer captureTimer;

   private ReportHistorySupport(JEditorPane reportPane) {
      this.reportPane = reportPane;
      this.combo = new JComboBox<>();
   }

   /**
    * Installs the history bar and returns a component that can be placed above the report pane.
    */
   public static JComponent install(JEditorPane reportPane) {
      ReportHistorySupport support = new ReportHistorySupport(reportPane);
      return support.createToolbar();
   }

   private JComponent createToolbar() {
      JPanel bar = new JPanel(new BorderLayout());
      JPanel left = new JPanel(new FlowLayout(FlowLayout.LEFT, 6, 4));

      JLabel lbl = new JLabel("Report history:");
      // Fixes the combo width to fit the longest label, so the toolbar does not resize as entries
      // change.
      combo.setPrototypeDisplayValue("Last calculation report 10");
      // Stays disabled until refreshCombo finds at least one report.
      combo.setEnabled(false);

      JButton btnCurrent = new JButton("Current");
      JButton btnClear = new JButton("Clear history");

      left.add(lbl);
      left.add(combo);
      left.add(btnCurrent);
      left.add(btnClear);
      bar.add(left, BorderLayout.WEST);

      combo.addActionListener(e -> showSelectedReport());
      btnCurrent.addActionListener(e -> {
         if (!reports.isEmpty()) {
            combo.setSelectedIndex(0);
            showReport(reports.get(0));
         }
      });
      // Only the list is emptied; the pane keeps its text, and the next document change captures
      // it again as the first entry.
      btnClear.addActionListener(e -> {
         reports.clear();
         refreshCombo();
      });

      installDocumentWatcher();
      return bar;
   }

   private void installDocumentWatcher() {
      attachDocumentListener();
      // The pane may install a new document, for example when its content type changes; without
      // this hook, edits to the new document would go unnoticed.
      reportPane.addPropertyChangeListener("document", new PropertyChangeListener() {
         @Override
         public void propertyChange(PropertyChangeEvent evt) {
            attachDocumentListener();
         }
      });
   }

   private void attachDocumentListener() {
      reportPane.getDocument().addDocumentListener(new DocumentListener() {
         @Override
         public void insertUpdate(DocumentEvent e) {
            scheduleCapture();
         }

         @Override
         public void removeUpdate(DocumentEvent e) {
            scheduleCapture();
         }

         @Override
         public void changedUpdate(DocumentEvent e) {
            scheduleCapture();
         }
      });
   }

   /**
    * Debounce example: changes at 0, 100 and 200 ms restart the same timer, giving one capture at
    * about 450 ms.
    */
   private void scheduleCapture() {
      if (loadingFromHistory) {
         return;
      }
      if (captureTimer != null && captureTimer.isRunning()) {
         captureTimer.restart();
         return;
      }
      captureTimer = new Timer(250, e -> captureCurrentReport());
      captureTimer.setRepeats(false);
      captureTimer.start();
   }

   private void captureCurrentReport() {
      if (loadingFromHistory) {
         return;
      }

      String html = reportPane.getText();
      if (html == null || html.trim().isEmpty()) {
         return;
      }

      // Whitespace-only differences do not create a new entry.
      if (!reports.isEmpty() && normalize(reports.get(0)).equals(normalize(html))) {
         return;
      }

      reports.add(0, html);
      while (reports.size() > MAX_REPORTS) {
         reports.remove(reports.size() - 1);
      }
      refreshCombo();
      // Selecting index 0 fires the combo's action listener, which reloads the new snapshot
      // through showReport while loadingFromHistory is set.
      combo.setSelectedIndex(0);
   }

   private void refreshCombo() {
      combo.removeAllItems();
      for (int i = 0; i < reports.size(); i++) {
         if (i == 0) {
            combo.addItem("Last calculation report");
         } else {
            // Entry i after the newest is labelled "Previous report i", so list index and label
            // number match.
            combo.addItem("Previous report " + i);
         }
      }
      combo.setEnabled(!reports.isEmpty());
   }

   private void showSelectedReport() {
      int index = combo.getSelectedIndex();
      if (index < 0 || index >= reports.size()) {
         return;
      }
      showReport(reports.get(index));
   }

   private void showReport(String html) {
      loadingFromHistory = true;
      try {
         reportPane.setContentType("text/html; charset=UTF-8");
         reportPane.setText(html);
         reportPane.setCaretPosition(0);
      } finally {
         // The flag is cleared on a later event-queue turn, so that document events from setText
         // are handled while it is still set.
         SwingUtilities.invokeLater(() -> loadingFromHistory = false);
      }
   }

   private String normalize(String s) {
      // For example, "a\n   b " becomes "a b".
      return s.replaceAll("\\s+", " ").trim();
   }
}
