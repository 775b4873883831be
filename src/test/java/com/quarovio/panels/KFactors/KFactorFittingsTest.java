/*
 * Builds one KFactorFittings on the event thread for the whole class and registers a listener that
 * stores the latest total K in received. Tests add fittings with each panel's Add button, and
 * change counts with the shared table's Add and Remove buttons and its text filter. They then
 * compare received with the sum of each row's single K times its count. After every test,
 * removeAllResistances must bring the total to 0 and empty the list, so no rows carry over between
 * tests. find walks the Swing tree depth-first to reach buttons, text fields and combo boxes.
 */
package com.quarovio.panels.KFactors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarovio.components.PFC_ComboSelector;
import com.quarovio.components.UiStyle;
import com.quarovio.entities.K_Resistance;
import com.quarovio.entities.K_Resistance.K_Type;
import com.quarovio.streamCalculations.FrictionFactor;
import com.quarovio.streamCalculations.KFactor;
import java.awt.Component;
import java.awt.Container;
import java.awt.HeadlessException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The K-factor calculator as PFC_Frame builds it: counters, shared table, total K to the listeners. */
class KFactorFittingsTest {

    /**
     * Created once in build and shared by all tests; the cleanup after each test keeps rows from
     * leaking from one test to the next.
     */
    static KFactorFittings kff;
    /**
     * Starts at -1, so if the listener never fires, the check for 0 in removeAll cannot pass.
     */
    static double received = -1;

    @BeforeAll
    static void build() throws Exception {
        UiStyle.init(0);
        SwingUtilities.invokeAndWait(() -> {
            kff = new KFactorFittings();
            kff.addListener(k -> received = k);
        });
        SwingUtilities.invokeAndWait(() -> { }); // the deferred table and counter layout
    }

    @AfterEach
    void removeAll() throws Exception {
        SwingUtilities.invokeAndWait(() -> kff.removeAllResistances());
        // After the list is emptied, the listener must have reported a total of exactly zero.
        assertEquals(0, received);
        assertEquals(0, kff.getAllResistances().size());
    }

    /**
     * Searches depth-first and returns the first match in component order, testing a component
     * before its children, or null if nothing matches. A non-null text is compared through a cast
     * to AbstractButton, so text should be passed only for button types.
     */
    static <T extends Component> T find(Container c, Class<T> type, String text) {
        for (Component x : c.getComponents()) {
            if (type.isInstance(x) && (text == null || text.equals(((AbstractButton) x).getText()))) {
                return type.cast(x);
            }
            T t = x instanceof Container ? find((Container) x, type, text) : null;
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    static void click(Container c, String button) throws Exception {
        // doClick(0) fires the button's action on the event thread with no press delay; if no
        // button matches, find returns null and the call throws.
        SwingUtilities.invokeAndWait(() -> find(c, AbstractButton.class, button).doClick(0));
    }

    static K_Resistance row(K_Type type) {
        // Returns the first row of the given type; get() throws if no such row exists.
        return kff.getAllResistances().stream().filter(k -> k.getType() == type).findFirst().get();
    }

    static double maxK(K_Type type) {
        // Takes the largest single K among rows of one type, used when a second row of that type
        // differs from the first.
        return kff.getAllResistances().stream().filter(k -> k.getType() == type).mapToDouble(K_Resistance::getSingleK).max().getAsDouble();
    }

    static double sum() {
        // Builds the expected total as each row's single K times its count, the value the listener
        // result is compared against.
        return kff.getAllResistances().stream().mapToDouble(k -> k.getSingleK() * k.number).sum();
    }

    @Test
    void addedFittingsAndValvesMakeTheTotalThatListenersGet() throws Exception {
        click(kff.e.kfc, "Add");
        click(kff.vGfb.kfc, "Add"); // a valve panel on first open
        click(kff.vFpv.kfc, "Add");
        List<K_Resistance> rows = kff.getAllResistances();
        assertEquals(3, rows.size());
        assertTrue(row(K_Type.GATE_VALVE_FULL_BORE).getSingleK() > 0);
        // The listener total must match the row sum to within 0.01 %.
        assertEquals(sum(), received, 1e-4 * sum());

        // table Add (+1) on the elbow row, Remove (-1) on the foot valve row
        javax.swing.JTable table = kff.table.getTable();
        SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
        click(kff.table, "Add");
        // The elbow is expected at view row 0, so the table's Add raises its count from 1 to 2.
        assertEquals(2, row(K_Type.ELBOW).number);
        // The foot valve's position in the list is used as its table row, and Remove on a count of
        // 1 is expected to drop the row, shrinking rows to two.
        int foot = rows.indexOf(row(K_Type.FOOT_POPPET_VALVE));
        SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(foot, foot));
        click(kff.table, "Remove");
        assertEquals(2, rows.size());
        assertEquals(sum(), received, 1e-4 * sum());

        // the name filter keeps only matching rows in view
        SwingUtilities.invokeAndWait(() -> find(kff.table, JTextField.class, null).setText("GATE"));
        // Only the full-bore gate valve matches "GATE"; the filter is cleared again so later steps
        // see every row.
        assertEquals(1, table.getRowCount());
        SwingUtilities.invokeAndWait(() -> find(kff.table, JTextField.class, null).setText(""));

        click(kff.vFhv.kfc, "Add"); // Remove all (after the test) takes foot valves back too
        assertEquals(sum(), received, 1e-4 * sum());
    }

    @Test
    void removeInAFilteredTableTakesOffOnlyTheChosenRow() throws Exception {
        click(kff.e.kfc, "Add");
        click(kff.vGfb.kfc, "Add");
        click(kff.vFpv.kfc, "Add");
        javax.swing.JTable table = kff.table.getTable();
        // With the "foot" filter on, view row 0 is the foot valve. Add takes its count to 2, and
        // the two Removes take it to 0 and drop the row, leaving the gate valve at 1.
        SwingUtilities.invokeAndWait(() -> find(kff.table, JTextField.class, null).setText("foot"));
        assertEquals(1, table.getRowCount());
        SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
        click(kff.table, "Add");
        click(kff.table, "Remove");
        click(kff.table, "Remove");
        SwingUtilities.invokeAndWait(() -> find(kff.table, JTextField.class, null).setText(""));
        assertEquals(1, row(K_Type.GATE_VALVE_FULL_BORE).number);
        assertEquals(2, kff.getAllResistances().size());
    }

    @Test
    void contractionCountsTheChosenK1OrK2() throws Exception {
        click(kff.co.kfc, "Add");
        double k1 = row(K_Type.CONTRACTION).getSingleK();
        JComboBox<?> choice = find(find(kff.co, PFC_ComboSelector.class, null), JComboBox.class, null);
        // Index 1 of the contraction combo box selects K2; the next Add is expected to make a
        // second contraction row.
        SwingUtilities.invokeAndWait(() -> choice.setSelectedIndex(1));
        click(kff.co.kfc, "Add");
        assertEquals(2, kff.getAllResistances().size());
        double k2 = maxK(K_Type.CONTRACTION);
        // K2 is based on D2 = 150 mm, K1 on D1 = 100 mm: K2 / K1 = (D2 / D1)^4
        assertEquals(Math.pow(1.5, 4), k2 / k1, 1e-3);
        // Resets the choice to K1 so later tests start from the first option.
        SwingUtilities.invokeAndWait(() -> choice.setSelectedIndex(0));
    }

    @Test
    void tiltingDiscGateFullBoreAndElbowBends() throws Exception {
        // tilting disc at start: alpha 5 deg, size index below 12 gives K = 40 ft at D2 = 52.5 mm
        click(kff.vTdcv.kfc, "Add");
        assertEquals(KFactor.valve_a(0.0525f, 40), row(K_Type.TILTING_DISK_CHECK_VALVE).getSingleK(), 1e-4);

        // gate full bore with D1 = 10 mm < D2: theta 180 > 45, K2 = (K1 + 0.5 (1 - b^2) + (1 - b^2)^2) / b^4
        SwingUtilities.invokeAndWait(() -> {
            // setValue is followed by notifyObserver so the panel recomputes K2 from the new D1.
            kff.vGfb.fv[ValvePanel.D1].setValue("10");
            kff.vGfb.notifyObserver();
        });
        // b = D1 / D2, with D2 read from the panel; K1 at D1 = 10 mm comes from valve_a(0.01f, 8).
        double b = 10 / (double) kff.vGfb.fv[ValvePanel.D2].getValue();
        double i = 1 - b * b;
        double expected = (KFactor.valve_a(0.01f, 8) + 0.5 * i + i * i) / Math.pow(b, 4);
        assertEquals(expected, kff.vGfb.fv[ValvePanel.K2].getValue(), 1e-3 * expected);

        // elbow: n bends of R/D 1.5 (ft of the first size) add (n - 1)(pi/4 ft R/D + K/2)
        click(kff.e.kfc, "Add");
        double k = row(K_Type.ELBOW).getSingleK();
        // The first text field in the elbow panel is the bend count; postActionEvent commits the
        // text as pressing Enter would.
        JTextField n = find(kff.e, JTextField.class, null);
        SwingUtilities.invokeAndWait(() -> {
            n.setText("3");
            n.postActionEvent();
        });
        click(kff.e.kfc, "Add");
        // frictionFactorByIndex(0) gives ft for the first size, the one the elbow uses on start.
        double ft = FrictionFactor.frictionFactorByIndex(0);
        double k3 = maxK(K_Type.ELBOW);
        // For n = 3: K3 = K + 2·(π/4 · ft · 1.5 + K/2).
        assertEquals(k + 2 * (Math.PI / 4 * ft * 1.5 + 0.5 * k), k3, 1e-4);
        // Resets the count to 1 so the elbow panel is back to a single bend for later tests.
        SwingUtilities.invokeAndWait(() -> {
            n.setText("1");
            n.postActionEvent();
        });
    }

    @Test
    void aScheduleTheSizeLacksIsReportedNotSwapped() throws Exception {
        ValvePanel v = kff.vGfb;
        // The current size selection is saved so it can be restored at the end.
        int size = v.fv[ValvePanel.DC].getInputer().getSelected();
        SwingUtilities.invokeAndWait(() -> v.fv[ValvePanel.SC].getInputer().setSelected(2)); // XXS
        float d2 = v.fv[ValvePanel.D2].getValue();
        // 14" NPS350 has no XXS pipe: the not-available dialog (it throws without a display), D2 kept
        InvocationTargetException e = assertThrows(InvocationTargetException.class,
                () -> SwingUtilities.invokeAndWait(() -> v.fv[ValvePanel.DC].getInputer().setSelected(14)));
        // Without a display, showing the dialog throws HeadlessException, which invokeAndWait
        // wraps in InvocationTargetException.
        assertTrue(e.getCause() instanceof HeadlessException);
        assertEquals(d2, v.fv[ValvePanel.D2].getValue(), 1e-6);
        // Restores the saved size and schedule index 0 so later tests see the panel's starting
        // pipe.
        SwingUtilities.invokeAndWait(() -> {
            v.fv[ValvePanel.DC].getInputer().setSelected(size);
            v.fv[ValvePanel.SC].getInputer().setSelected(0);
        });
    }
}
