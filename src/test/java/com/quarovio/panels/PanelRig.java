package com.quarovio.panels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarovio.components.UiStyle;
import com.quarovio.matter.FisVal;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;

/**
 * Builds a calculator panel as PFC_Frame does (UiStyle first, stored settings cleared so the
 * defaults load) and works it through its own controls on the event thread. Values are entered
 * and read in SI units; buttons and tabs are found by their shown text.
 */
final class PanelRig {

   private PanelRig() {
   }

   static <T extends CalculatorPanel> T build(Class<T> type) throws Exception {
      UiStyle.init(UiStyle.UI_SMALL);
      Preferences.userRoot().node(type.getName()).clear();
      T panel = onEdt(() -> type.getDeclaredConstructor().newInstance());
      onEdt(() -> null); // work the constructor queued on the event thread
      return panel;
   }

   static <V> V onEdt(Callable<V> work) {
      AtomicReference<V> result = new AtomicReference<>();
      try {
         SwingUtilities.invokeAndWait(() -> {
            try {
               result.set(work.call());
            } catch (RuntimeException | Error e) {
               throw e;
            } catch (Exception e) {
               throw new IllegalStateException(e);
            }
         });
      } catch (InvocationTargetException e) {
         if (e.getCause() instanceof RuntimeException) {
            throw (RuntimeException) e.getCause();
         }
         throw new AssertionError(e.getCause());
      } catch (InterruptedException e) {
         throw new AssertionError(e);
      }
      return result.get();
   }

   static FisVal value(CalculatorPanel p, String name) {
      return p.getAllFisVals().stream().filter(f -> f.getName().equals(name)).findFirst()
            .orElseThrow(() -> new AssertionError("no value " + name));
   }

   static void set(CalculatorPanel p, String name, double si) {
      onEdt(() -> {
         FisVal f = value(p, name);
         if (f.hasUnit()) {
            f.setValueFromSI(String.valueOf(si));
         } else {
            f.setValue(String.valueOf(si));
         }
         return null;
      });
   }

   static double si(CalculatorPanel p, String name) {
      return value(p, name).getSIValue();
   }

   static String text(CalculatorPanel p, String name) {
      return value(p, name).getStringValue();
   }

   static void calculate(CalculatorPanel p) {
      onEdt(() -> {
         p.startCalculation(true);
         return null;
      });
   }

   /** Clicks the radio button, check box or button whose text, without HTML tags, starts so. */
   static void click(Container root, String label) {
      AbstractButton b = find(root, AbstractButton.class, c -> plain(c.getText()).startsWith(label));
      onEdt(() -> {
         b.doClick(0);
         return null;
      });
   }

   /** Selects a tab of the calculator and returns its page. */
   static Container open(CalculatorPanel p, String title) {
      JTabbedPane tabs = find(p, JTabbedPane.class, t -> t.indexOfTab(title) >= 0);
      onEdt(() -> {
         tabs.setSelectedIndex(tabs.indexOfTab(title));
         return null;
      });
      return (Container) tabs.getComponentAt(tabs.indexOfTab(title));
   }

   /** Opens a tab and returns the plain text of the editor pane on it (Report, Help). */
   static String tab(CalculatorPanel p, String title) throws Exception {
      Container page = open(p, title);
      Document doc = find(page, JEditorPane.class, e -> true).getDocument();
      return doc.getText(0, doc.getLength());
   }

   /** The shown value of a result is on the Report tab as "symbol = value unit". */
   static void assertReported(CalculatorPanel p, String name) throws Exception {
      String report = tab(p, "Report");
      assertTrue(report.contains("= " + text(p, name)), name + " not in report:\n" + report);
   }

   /** The field was marked red by testInput. */
   static void assertMarked(CalculatorPanel p, String name) {
      assertTrue(value(p, name).getInputer().isOpaque());
      assertEquals(Color.red, value(p, name).getInputer().getBackground());
   }

   /**
    * Stores the shown values in the results table (its row holds the shown value), changes one
    * value and restores the stored row.
    */
   static void assertStoredAndRestored(CalculatorPanel p, String name) {
      double shown = Double.parseDouble(text(p, name));
      click(p.getTable(), "Store");
      JTable table = p.getTable().getTable();
      int row = table.getRowCount() - 1;
      int column = p.getAllFisVals().indexOf(value(p, name));
      assertEquals(shown, Double.parseDouble(String.valueOf(table.getModel().getValueAt(row, column))), Math.abs(shown) * 1e-4);
      onEdt(() -> {
         value(p, name).setValue("12345");
         table.setRowSelectionInterval(row, row);
         return null;
      });
      click(p.getTable(), "Restore");
      assertEquals(shown, Double.parseDouble(text(p, name)), Math.abs(shown) * 1e-4);
   }

   /** Darcy friction factor of the Colebrook–White equation (64/Re when laminar). */
   static double colebrook(double re, double roughness, double d) {
      if (re < 2320) {
         return 64 / re;
      }
      double f = 0.02;
      for (int i = 0; i < 50; i++) {
         f = Math.pow(-2 * Math.log10(roughness / (3.7 * d) + 2.51 / (re * Math.sqrt(f))), -2);
      }
      return f;
   }

   private static String plain(String s) {
      return s == null ? "" : s.replaceAll("<[^>]*>", "").trim();
   }

   static <C extends Component> C find(Container root, Class<? super C> type, Predicate<C> test) {
      C found = search(root, type, test);
      if (found == null) {
         throw new AssertionError("no such " + type.getSimpleName());
      }
      return found;
   }

   @SuppressWarnings("unchecked")
   static <C extends Component> C search(Container root, Class<? super C> type, Predicate<C> test) {
      for (Component c : root.getComponents()) {
         if (type.isInstance(c) && test.test((C) c)) {
            return (C) c;
         }
         C inner = c instanceof Container ? search((Container) c, type, test) : null;
         if (inner != null) {
            return inner;
         }
      }
      return null;
   }
}
