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
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Builds a calculator panel as PFC_Frame does (UiStyle first, stored settings cleared so the
 * defaults load) and works it through its own controls on the event thread. Values are entered
 * and read in SI units; buttons, combo box items and tabs are found by their shown text.
 */
final class PanelRig {

    private PanelRig() {
    }

    static <T extends CalculatorPanel> T build(Class<T> type) {
        onEdt(() -> {
            Preferences.userRoot().node(type.getName()).clear();
            return null;
        });
        return reopen(type);
    }

    /** Builds the panel from the settings the last one stored, as the next start of the program does. */
    static <T extends CalculatorPanel> T reopen(Class<T> type) {
        UiStyle.init(UiStyle.UI_SMALL);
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

    static void onEdt(Runnable work) {
        onEdt(() -> {
            work.run();
            return null;
        });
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
        });
    }

    /** The value in SI units; the plain number for a value without a unit. */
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

    /** Clicks the radio button, check box or button whose text, without HTML tags, starts so. */
    static void click(Container root, String label) {
        AbstractButton b = button(root, label);
        onEdt(() -> b.doClick(0));
    }

    /** Sets a check box to the given state through a click, if it is not in it already. */
    static void tick(Container root, String label, boolean on) {
        if (selected(root, label) != on) {
            click(root, label);
        }
    }

    static boolean selected(Container root, String label) {
        return button(root, label).isSelected();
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

    /** Selects a tab of the calculator and returns its page. */
    static Container open(CalculatorPanel p, String title) {
        JTabbedPane tabs = find(p, JTabbedPane.class, t -> t.indexOfTab(title) >= 0);
        onEdt(() -> tabs.setSelectedIndex(tabs.indexOfTab(title)));
        return (Container) tabs.getComponentAt(tabs.indexOfTab(title));
    }

    /** Opens a tab and returns the plain text of the editor pane on it (Report, Help). */
    static String tab(CalculatorPanel p, String title) {
        Document doc = find(open(p, title), JEditorPane.class, e -> true).getDocument();
        try {
            return doc.getText(0, doc.getLength());
        } catch (BadLocationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The Help tab shows the page naming the calculator; the Report tab shows the result as
     * "symbol = value unit".
     */
    static void assertTabs(CalculatorPanel p, String helpTitle, String result) {
        assertTrue(tab(p, "Help").contains(helpTitle));
        String report = tab(p, "Report");
        assertTrue(report.contains("= " + text(p, result)), result + " not in report:\n" + report);
    }

    /** The field was marked red by testInput. */
    static void assertMarked(CalculatorPanel p, String name) {
        assertTrue(value(p, name).getInputer().isOpaque());
        assertEquals(Color.red, value(p, name).getInputer().getBackground());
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
        assertMarked(p, name);
        assertEquals(before, others(p, bad));
        onEdt(() -> bad.getInputer().setValueText(good));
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

    private static AbstractButton button(Container root, String label) {
        return find(root, AbstractButton.class, c -> plain(c.getText()).startsWith(label));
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
