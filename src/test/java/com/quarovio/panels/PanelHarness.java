package com.quarovio.panels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarovio.components.UiStyle;
import com.quarovio.matter.FisVal;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.HeadlessException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Builds a calculator panel as PFC_Frame does (UiStyle first, then the constructor on the event
 * thread) and works it through its own controls: value fields, radio buttons, combos, tabs and
 * the Store/Restore buttons of its results table. Values are entered and read in SI units.
 */
final class PanelHarness {

   private PanelHarness() {
   }

   static <T extends CalculatorPanel> T build(Supplier<T> maker) {
      UiStyle.init(UiStyle.UI_SMALL);
      AtomicReference<T> panel = new AtomicReference<>();
      onEdt(() -> panel.set(maker.get()));
      // work the constructor left queued on the event thread (the gas-mixture tab) runs first
      onEdt(() -> { });
      return panel.get();
   }

   static void onEdt(Runnable r) {
      try {
         SwingUtilities.invokeAndWait(r);
      } catch (InvocationTargetException e) {
         if (e.getCause() instanceof RuntimeException) {
            throw (RuntimeException) e.getCause();
         }
         throw new AssertionError(e.getCause());
      } catch (InterruptedException e) {
         throw new AssertionError(e);
      }
   }

   static FisVal value(CalculatorPanel p, String name) {
      return p.getAllFisVals().stream().filter(f -> f.getName().equals(name)).findFirst()
            .orElseThrow(() -> new AssertionError("no value " + name));
   }

   /** Enters a value given in SI units (plain numbers for values without a unit). */
   static void set(CalculatorPanel p, String name, double si) {
      FisVal f = value(p, name);
      onEdt(() -> {
         if (f.hasUnit()) {
            f.setValueFromSI(String.valueOf(si));
         } else {
            f.setValue(String.valueOf(si));
         }
      });
   }

   static double si(CalculatorPanel p, String name) {
      FisVal f = value(p, name);
      return f.hasUnit() ? f.getSIValue() : f.getValue();
   }

   static String text(CalculatorPanel p, String name) {
      return value(p, name).getStringValue();
   }

   static void calculate(CalculatorPanel p) {
      onEdt(() -> p.startCalculation(true));
   }

   /** Clicks the button (radio, check box, push button) whose text, without HTML tags, is given. */
   static void click(Container root, String label) {
      AbstractButton b = find(root, AbstractButton.class, c -> label.equals(plain(c.getText())));
      onEdt(() -> b.doClick(0));
   }

   /** Sets a check box to the given state through a click, if it is not in it already. */
   static void tick(Container root, String label, boolean on) {
      if (selected(root, label) != on) {
         click(root, label);
      }
   }

   static boolean selected(Container root, String label) {
      return find(root, AbstractButton.class, c -> label.equals(plain(c.getText()))).isSelected();
   }

   /** Picks an item in the combo box that holds it. */
   static void choose(Container root, String item) {
      JComboBox<?> combo = find(root, JComboBox.class, c -> {
         for (int i = 0; i < c.getItemCount(); i++) {
            if (item.equals(c.getItemAt(i))) {
               return true;
            }
         }
         return false;
      });
      onEdt(() -> combo.setSelectedItem(item));
   }

   /** The first component of the given type inside root. */
   static <C extends Component> C component(Container root, Class<C> type) {
      return find(root, type, c -> true);
   }

   /** Opens a tab and returns the text of the editor pane on it (Report, Help). */
   static String tab(CalculatorPanel p, String title) {
      JTabbedPane tabs = find(p, JTabbedPane.class, t -> t.indexOfTab(title) >= 0);
      onEdt(() -> tabs.setSelectedIndex(tabs.indexOfTab(title)));
      Container page = (Container) tabs.getComponentAt(tabs.indexOfTab(title));
      return find(page, JEditorPane.class, e -> true).getText();
   }

   /** The Help tab shows the page naming the calculator; the Report tab shows the result. */
   static void assertTabs(CalculatorPanel p, String helpTitle, String result) {
      assertTrue(tab(p, "Help").contains(helpTitle));
      assertTrue(tab(p, "Report").contains(text(p, result)));
   }

   /**
    * Enters text in one input and calculates. testInput must mark the field red and ask for its
    * warning dialog (which throws HeadlessException here, the tests running without a display),
    * and no other value may change. The field gets its text back afterwards.
    */
   static void assertRejected(CalculatorPanel p, String name, String input) {
      FisVal bad = value(p, name);
      String good = bad.getStringValue();
      onEdt(() -> bad.getInputer().setValueText(input));
      List<String> before = others(p, bad);
      assertThrows(HeadlessException.class, () -> calculate(p));
      assertTrue(bad.getInputer().isOpaque());
      assertEquals(Color.red, bad.getInputer().getBackground());
      assertEquals(before, others(p, bad));
      onEdt(() -> bad.getInputer().setValueText(good));
   }

   /**
    * Stores the shown values in the results table, changes one value, then restores the stored
    * row: the table row holds the shown values and the restored field its stored text.
    */
   static void assertStoredAndRestored(CalculatorPanel p, String name) {
      String shown = text(p, name);
      click(p.getTable(), "Store");
      JTable table = p.getTable().getTable();
      int row = table.getRowCount() - 1;
      int column = p.getAllFisVals().indexOf(value(p, name));
      assertEquals(Double.parseDouble(shown), Double.parseDouble(String.valueOf(table.getModel().getValueAt(row, column))),
            Math.abs(Double.parseDouble(shown)) * 1e-4);
      onEdt(() -> value(p, name).setValue("12345"));
      onEdt(() -> table.setRowSelectionInterval(row, row));
      click(p.getTable(), "Restore");
      assertEquals(Double.parseDouble(shown), Double.parseDouble(text(p, name)), Math.abs(Double.parseDouble(shown)) * 1e-4);
   }

   private static List<String> others(CalculatorPanel p, FisVal except) {
      List<String> texts = new ArrayList<>();
      for (FisVal f : p.getAllFisVals()) {
         String t = f == except ? "" : f.getStringValue();
         try {
            // the number check rewrites the inputs it passes in plain form ("1.0" becomes "1")
            t = String.valueOf(Double.parseDouble(t));
         } catch (NumberFormatException notANumber) {
            // "-" and the like stay as shown
         }
         texts.add(t);
      }
      return texts;
   }

   private static String plain(String s) {
      return s == null ? null : s.replaceAll("<[^>]*>", "").trim();
   }

   private static <C extends Component> C find(Container root, Class<? super C> type, Predicate<C> test) {
      C found = search(root, type, test);
      if (found == null) {
         throw new AssertionError("no such " + type.getSimpleName());
      }
      return found;
   }

   private static <C extends Component> C search(Container root, Class<? super C> type, Predicate<C> test) {
      for (Component c : root.getComponents()) {
         if (type.isInstance(c)) {
            @SuppressWarnings("unchecked")
            C candidate = (C) c;
            if (test.test(candidate)) {
               return candidate;
            }
         }
         if (c instanceof Container) {
            C inner = search((Container) c, type, test);
            if (inner != null) {
               return inner;
            }
         }
      }
      return null;
   }
}
