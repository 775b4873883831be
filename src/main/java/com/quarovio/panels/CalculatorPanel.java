package com.quarovio.panels;

import com.quarovio.components.PFC_ResultsTable;
import com.quarovio.components.UiStyle;
import com.quarovio.matter.FisVal;
import com.quarovio.service.DesktopActivityTracker;
import com.quarovio.tools.DesktopTools;
import com.quarovio.tools.PFCLogger;
import com.quarovio.tools.PreferencesFisVal;

import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Base of every calculator shown in PFC_Frame. A subclass builds its inputs in the constructor and
 * then calls initializeCalculator(), catching a NumberFormatException with
 * handlePreferencesRecovery(ex, node). uiInitialized stays false until that start-up has finished,
 * so events fired while the stored values are loaded do not recalculate or show dialogs.
 */
public abstract class CalculatorPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * One usage tracker for the whole process. It is reachable before any panel exists, for example
     * from the shutdown hook in CalculatorStart.
     */
    private static final DesktopActivityTracker activityTracker = new DesktopActivityTracker();

    /**
     * True once initializeCalculator (or the recovery after a failed load) has finished.
     */
    protected boolean uiInitialized = false;

    /**
     * Title font of the calculator; UiStyle falls back to the XL bold font when the logo font
     * cannot be loaded.
     */
    protected Font customFont = UiStyle.logoFont();

    /**
     * Preferences store of the panel; also used by handlePreferencesRecovery.
     */
    protected PreferencesFisVal preferences = new PreferencesFisVal();

    protected CalculatorPanel() {
        super();
    }

    public static DesktopActivityTracker getActivityTracker() {
        return activityTracker;
    }

    /**
     * Counts one calculation in the current usage session.
     */
    protected void markCalculation() {
        getActivityTracker().markCalculation();
    }

    /**
     * Loads the stored values and collects the FisVals. A NumberFormatException from a stored value
     * that does not parse is passed on to the caller.
     */
    protected void initializeCalculator() {
        loadPreferences();
        setAllFisVals();
        uiInitialized = true;
    }

    /**
     * Called when the stored settings of the calculator could not be loaded. The user may reset
     * them, and the calculator then starts again with the default values. Construction is not
     * aborted either way.
     *
     * @param ex the exception thrown while loading
     * @param node the class whose preferences node holds the settings
     */
    protected void handlePreferencesRecovery(NumberFormatException ex, Class<?> node) {
        PFCLogger.error("Unable to load calculator preferences: " + node.getName(), ex);
        if (preferences.showPreferencesRecoveryDialog(node)) {
            initializeCalculator();
        }
        setAllFisVals();
        uiInitialized = true;
    }

    /**
     * Adds a right-click menu with "Copy" to the report pane. It copies the selected text, or the
     * whole report when nothing is selected.
     */
    protected void installCopyPopup(JEditorPane pane) {
        pane.addMouseListener(new MouseAdapter() {

            // The popup trigger is checked on both press and release because platforms differ on
            // which event carries it.
            @Override
            public void mousePressed(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    doPop(e);
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    doPop(e);
                }
            }

            private void doPop(MouseEvent e) {
                JPopupMenu menu = new JPopupMenu();
                JMenuItem copy = new JMenuItem("Copy");
                copy.addActionListener(a -> copyReport(pane));
                menu.add(copy);
                menu.show(e.getComponent(), e.getX(), e.getY());
            }
        });
    }

    private void copyReport(JEditorPane pane) {
        String text = pane.getSelectedText();
        if (text == null || text.isEmpty()) {
            Document doc = pane.getDocument();
            try {
                text = doc.getText(0, doc.getLength());
            } catch (BadLocationException ex) {
                text = "";
            }
        }
        DesktopTools.copyToClipboard(text);
    }

    public abstract String getCalculatorName();

    public abstract int getKeyStroke();

    public abstract PFC_ResultsTable getTable();

    public abstract void startCalculation(boolean isTracked);

    public abstract String getReport();

    public abstract String getEmailReport();

    public abstract String getTheoryPage();

    public abstract void printResults();

    public abstract ArrayList<FisVal> getAllFisVals();

    public abstract HashMap<String, String> getCalculationValues();

    public abstract void setCalculationValues(HashMap<String, String> calculationValues);

    protected abstract void setAllFisVals();

    protected abstract void loadPreferences();

    protected abstract void startValues();

    /**
     * Switches the units of the calculator, "si" for metric and "en" for imperial. Does nothing
     * here; calculators with units override it.
     */
    public void convertUnits(String system) {
    }
}
