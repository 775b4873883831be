/*
 * Shows one mixture component as a label plus a percent field, and writes the edited value back
 * into the component's m as a fraction. The field holds a fraction. Unfocused, a percent formatter
 * shows 0.25 as 25%. While focused, an edit formatter shows 25 and divides typed text by 100. When
 * focus leaves, the value is copied into the component and the listener is told that the ratios
 * changed.
 */
package com.quarovio.components;

import com.quarovio.interfaces.ComponentListener;
import com.quarovio.matter.MixtureComponent;

import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

public class PFC_MixtureComponent extends JPanel {

    JFormattedTextField txt = new JFormattedTextField();
    JLabel lbl = new JLabel();
    private NumberFormat percentDisplayFormat;
    private NumberFormat percentEditFormat;
    private MixtureComponent component;
    private ComponentListener listener;

    public PFC_MixtureComponent(MixtureComponent mc, ComponentListener listener) {
        component = mc;
        this.listener = listener;
        String label = mc.name.concat(" (").concat(mc.symbol).concat(") ");
        // Must run before the lines below because it replaces txt with a new field, and the size,
        // font and focus listener belong on that replacement.
        setFormatters();
        lbl.setText(label);
        txt.setPreferredSize(new Dimension(150, 25));
        txt.setFont(UiStyle.fontM());
        txt.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                // Deferred so the selection applies after the field has put in the edit
                // formatter's text.
                SwingUtilities.invokeLater(() -> txt.selectAll());
            }

            @Override
            public void focusLost(FocusEvent evt) {
                // Runs later on the event queue, after this focus change has been handled.
                SwingUtilities.invokeLater(() -> {
                    component.m = (Double) txt.getValue();
                    listener.componentRatioChanged();
                });
            }
        });
    }

    public MixtureComponent getComponent() {
        return component;
    }

    private void setFormatters() {

        percentEditFormat = NumberFormat.getNumberInstance(Locale.ROOT);
        percentEditFormat.setGroupingUsed(false);
        // Enough digits that focusing a field does not round the stored fraction (default is 3).
        percentEditFormat.setMaximumFractionDigits(10);

        // The fraction is shown times 100, without grouping and in the root locale, so the decimal
        // point is always a dot, which matches Double.parseDouble below.
        NumberFormatter percentEditFormatter = new NumberFormatter(percentEditFormat) {

            @Override
            public String valueToString(Object o) throws ParseException {
                Number number = (Number) o;
                if (number != null) {
                    number = number.doubleValue() * 100.0d;
                }
                return super.valueToString(number);
            }

            @Override
            public Object stringToValue(String s) throws ParseException {
                if (s.isEmpty()) {
                    return 0.0d;
                }
                Number number;
                try {
                    // Parsing is strict: an empty field gives 0, "12.5" gives 0.125, and "12,5" or
                    // "12.5%" raise a ParseException at offset 0.
                    number = Double.parseDouble(s);
                } catch (NumberFormatException e) {
                    throw new ParseException(s, 0);
                }
                number = number.doubleValue() / 100.0d;
                return number;
            }
        };

        percentDisplayFormat = NumberFormat.getPercentInstance();
        percentDisplayFormat.setMaximumFractionDigits(2);

        txt = new JFormattedTextField(
                new DefaultFormatterFactory(
                        new NumberFormatter(percentDisplayFormat),
                        new NumberFormatter(percentDisplayFormat),
                        percentEditFormatter
                )
        );
    }

    public void setText(String text) {
        // Expects a plain decimal fraction, e.g. "0.25" shows as 25%; unparseable text throws
        // NumberFormatException, and the listener is not notified here.
        txt.setValue(new Double(text));
        component.m = (Double) txt.getValue();
    }

    public String getText() {
        // Returns the shown text, such as the percent string while unfocused, not the fraction.
        return txt.getText();
    }

    public JLabel getLabel() {
        return lbl;
    }

    public JFormattedTextField getTextField() {
        return txt;
    }
}
