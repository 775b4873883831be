/*
 * A labelled input row whose layout is chosen by the integer mode passed to the constructor: 1 is
 * an editable value with a unit combo, 2 an editable value, 3 a read-only value with a unit combo,
 * 4 a read-only value, 5 a combo of fv.list choices, and 6 a unit combo alone. The constructor
 * applies shared styling first and then the mode's configure method. A unit change goes through
 * actionPerformed, which hands the new and previous coefficients to the FisVal and the optional
 * results table and then stores the new one as the baseline for the next change. Actions on the
 * value field or the list combo notify registered InputerObserver instances, and Enter in the
 * value field starts a calculation through PFC_Frame.
 */
package com.quarovio.components;

import com.quarovio.interfaces.InputerObserver;
import com.quarovio.matter.FisVal;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * Acts as the action listener for the value field and both combos, and as the key listener for the
 * value field.
 */
public class PFC_Inputer extends JPanel implements ActionListener, KeyListener {

	private static final long serialVersionUID = 1L;
	private JLabel lbl1 = new JLabel();
	private JFormattedTextField txt1 = new JFormattedTextField();
	private JComboBox<String> chl1 = new JComboBox<String>(); // units
	private JComboBox<String> chl2; // list
	/**
	 * Supplies the label symbol, tooltip name, units and list entries, and receives unitChanged
	 * calls on unit switches.
	 */
	private FisVal fv;
	/**
	 * Mode 1 to 6 as dispatched in the constructor; any other value adds no components, and
	 * accessors for modes other than 5 skip chl2.
	 */
	private int type;
	/**
	 * Only overwritten on a unit change when fv.isTemperature is set; getPrevTempUnit returns it.
	 */
	private String prevTemperatureUnit = "K";
	private PFC_ResultsTable table;
	/**
	 * prevCoeff holds the coefficient of the unit selected before the latest change, and newCoeff
	 * the one just chosen.
	 */
	float oldValue, newValue, newCoeff, prevCoeff;
	String oldUnit, newUnit;
	private ArrayList<InputerObserver> inputerObservers = new ArrayList<InputerObserver>();
	/**
	 * Filled only when getInputPane is called.
	 */
	JPanel paneInputer = new JPanel();
	/**
	 * Kept so enableInput can put back the border that disableInput replaces with empty padding.
	 */
	Border editableBorder;

	public PFC_Inputer(FisVal fisval, int inputType) {
		setLayout(new BorderLayout(6, 0));
		// Read before any styling changes so it is the field's original border.
		editableBorder = txt1.getBorder();
		type = inputType;
		fv = fisval;

		// Runs first so the label text and width are set before the mode methods lay the row out.
		configureCommonComponents();

		switch (type) {
		case 1:
			configureEditableValueWithUnit();
			break;
		case 2:
			configureEditableValue();
			break;
		case 3:
			configureReadOnlyValueWithUnit();
			break;
		case 4:
			configureReadOnlyValue();
			break;
		case 5:
			configureListSelection();
			break;
		case 6:
			configureUnitSelection();
			break;
		}
	}

	/** Configure an editable value plus unit selector. */
	private void configureEditableValueWithUnit() {
		// Items are added before sizing so the combo's preferred width reflects them, and
		// listeners are attached last so the selection made while filling does not reach
		// actionPerformed.
		populateUnits();
		configureUnitComboSize();
		addValueWithUnitComponents();
		// Filling an empty combo selects its first item, so this seeds the baseline with the first
		// unit's coefficient.
		prevCoeff = getSelectedUnitCoeff();
		txt1.addActionListener(this);
		chl1.addActionListener(this);
	}

	/** Configure a single editable value field. */
	private void configureEditableValue() {
		addValueComponents();
		txt1.addActionListener(this);
	}

	/** Configure a read-only field with unit selector. */
	private void configureReadOnlyValueWithUnit() {
		populateUnits();
		configureUnitComboSize();
		setTextFieldReadOnly();
		addValueWithUnitComponents();
		prevCoeff = getSelectedUnitCoeff();
		chl1.addActionListener(this);
	}

	/** Configure a read-only single field. */
	private void configureReadOnlyValue() {
		setTextFieldReadOnly();
		addValueComponents();
	}

	/** Prevent manual edits and disable focus on the value field. */
	private void setTextFieldReadOnly() {
		txt1.setEditable(false);
		txt1.setFocusable(false);
	}

	/** Add components: label, value, unit selector. */
	private void addValueWithUnitComponents() {
		add(lbl1, BorderLayout.WEST);
		// The extra unit width plus 6 matches the unit combo and the 6 px gap of the inner
		// BorderLayout; for UI size 2 the preferred width is the input field width plus 106.
		add(createResponsiveWrapper(createValueWithUnitPanel(),
				UiStyle.getInputFieldMinWidth() + getUnitFieldWidth() + 6,
				UiStyle.getInputFieldWidth() + getUnitFieldWidth() + 6,
				UiStyle.getInputFieldMaxWidth() + getUnitFieldWidth() + 6), BorderLayout.CENTER);
	}

	private JPanel createValueWithUnitPanel() {
		JPanel panel = new JPanel(new BorderLayout(6, 0));
		panel.setOpaque(false);
		panel.add(txt1, BorderLayout.CENTER);
		panel.add(chl1, BorderLayout.EAST);
		return panel;
	}

	/**
	 * Fixes the minimum and preferred widths at the component's own preferred height and leaves
	 * the height unbounded; the trailing glue takes up spare space, so the component widens up to
	 * maxWidth and stays at the left.
	 */
	private JPanel createResponsiveWrapper(JComponent component, int minWidth, int preferredWidth, int maxWidth) {
		JPanel wrapper = new JPanel();
		wrapper.setOpaque(false);
		wrapper.setLayout(new BoxLayout(wrapper, BoxLayout.X_AXIS));
		Dimension preferredSize = component.getPreferredSize();
		component.setMinimumSize(new Dimension(minWidth, preferredSize.height));
		component.setPreferredSize(new Dimension(preferredWidth, preferredSize.height));
		component.setMaximumSize(new Dimension(maxWidth, Integer.MAX_VALUE));
		wrapper.add(component);
		wrapper.add(Box.createHorizontalGlue());
		return wrapper;
	}

	/**
	 * Used by mode 6 to place the unit combo where the value field would go.
	 */
	private void addLabelAndComponent(JComponent component) {
		add(lbl1, BorderLayout.WEST);
		add(createResponsiveWrapper(component, UiStyle.getInputFieldMinWidth(), UiStyle.getInputFieldWidth(),
				UiStyle.getInputFieldMaxWidth()), BorderLayout.CENTER);
	}

	/** Add components: label and single value. */
	private void addValueComponents() {
		add(lbl1, BorderLayout.WEST);
		add(createResponsiveWrapper(txt1, UiStyle.getInputFieldMinWidth(), UiStyle.getInputFieldWidth(),
				UiStyle.getInputFieldMaxWidth()), BorderLayout.CENTER);
	}

	/** Configure combo box for list-based inputs. */
	private void configureListSelection() {
		// chl2 is created only in mode 5 and stays null otherwise, which is why the list accessors
		// check type.
		chl2 = new JComboBox<String>(fv.list);
		chl2.setFont(UiStyle.fontM());
		chl2.setToolTipText(fv.getName());
		add(lbl1, BorderLayout.WEST);
		add(createResponsiveWrapper(chl2, UiStyle.getInputFieldMinWidth(), UiStyle.getInputFieldWidth(),
				UiStyle.getInputFieldMaxWidth()), BorderLayout.CENTER);
		chl2.addActionListener(this);
	}

	/** Configure a unit selector without a value field. */
	private void configureUnitSelection() {
		populateUnits();
		configureUnitComboSize();
		addLabelAndComponent(chl1);
		prevCoeff = getSelectedUnitCoeff();
		chl1.addActionListener(this);
	}

	/** Fill the unit combo box based on FisVal. */
	private void populateUnits() {
		chl1.removeAllItems();
		// The item count is taken from the num field of the first unit, not from the array length.
		for (int i = 0; i < fv.units[0].num; i++) {
			chl1.addItem(fv.units[i].symbol);
		}
	}

	/** @return selected unit coefficient or 1 if none. */
	private float getSelectedUnitCoeff() {
		int index = chl1.getSelectedIndex();
		if (index < 0) {
			// An empty combo reports index -1, so the neutral coefficient 1 is used instead.
			return 1f;
		}
		return fv.units[index].coeff;
	}

	/** Apply shared styling to label, input and unit combo. */
	private void configureCommonComponents() {
		lbl1.setText(fv.getShownSymbol());
		lbl1.setFont(UiStyle.fontM());
		txt1.setFont(UiStyle.fontL());
		chl1.setFont(UiStyle.fontL());
		txt1.setToolTipText(fv.getName());
		chl1.setToolTipText(fv.getName());

		txt1.addKeyListener(this);
		txt1.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				// Deferred so the whole text is selected after the focus event has been fully
				// handled.
				SwingUtilities.invokeLater(() -> txt1.selectAll());
			}
		});

		configureComponentSizes();
	}

	private void configureComponentSizes() {
		Dimension labelSize = lbl1.getPreferredSize();
		// Widens the label to at least the per-size minimum, e.g. 28 px at UI size 1, so short
		// symbols keep a common width.
		int labelWidth = Math.max(getLabelWidth(), labelSize.width);
		lbl1.setPreferredSize(new Dimension(labelWidth, labelSize.height));
	}

	private void configureUnitComboSize() {
		Dimension comboSize = chl1.getPreferredSize();
		int width = Math.max(getUnitFieldWidth(), comboSize.width);
		chl1.setPreferredSize(new Dimension(width, comboSize.height));
	}

	/**
	 * Width by UI size: 92 for size 1, 100 for size 2, and 85 for anything else; getLabelWidth
	 * follows the same pattern with 28, 30 and 26.
	 */
	private int getUnitFieldWidth() {
		switch (UiStyle.getCurrentUiSize()) {
		case 1:
			return 92;
		case 2:
			return 100;
		default:
			return 85;
		}
	}

	private int getLabelWidth() {
		switch (UiStyle.getCurrentUiSize()) {
		case 1:
			return 28;
		case 2:
			return 30;
		default:
			return 26;
		}
	}

	/**
	 * Unbounded width but only the preferred height, so a layout that honours maximum sizes can
	 * widen the row without making it taller.
	 */
	@Override
	public Dimension getMaximumSize() {
		Dimension preferred = getPreferredSize();
		return new Dimension(Integer.MAX_VALUE, preferred.height);
	}

	/**
	 * List accessors act only in mode 5; elsewhere they do nothing or return 0 or null.
	 */
	public void setSelected(int index) {
		if (this.type != 5)
			return;
		this.chl2.setSelectedIndex(index);
	}

	public int getSelected() {
		if (this.type != 5)
			return 0;
		return this.chl2.getSelectedIndex();
	}

	public JFormattedTextField getTextField() {
		return txt1;
	}

	public String getItemValue() {
		if (this.type != 5)
			return null;
		return this.chl2.getItemAt(this.chl2.getSelectedIndex());
	}

	public final void setValueText(String text) {
		this.txt1.setText(text);
	}

	public final String getValueText() {
		// Rewrites commas to dots in the field itself before returning, so the visible text
		// changes as a side effect.
		this.txt1.setText(this.txt1.getText().replace(",", "."));
		return this.txt1.getText();
	}

	/**
	 * Besides blocking edits, this removes focus and swaps the border for 4/6 px empty padding on
	 * the panel background.
	 */
	public final void disableInput() {
		txt1.setEditable(false);
		txt1.setBackground(UIManager.getColor("Panel.background"));
		txt1.setBorder(BorderFactory.createEmptyBorder(4, 6, 4, 6));
		txt1.setFocusable(false);
	}

	public final void enableInput() {
		txt1.setEditable(true);
		txt1.setBackground(UIManager.getColor("TextField.background"));
		txt1.setBorder(editableBorder);
		txt1.setFocusable(true);
	}

	public float coeff() {
		return fv.units[chl1.getSelectedIndex()].coeff;
	}

	public String getPrevTempUnit() {
		return this.prevTemperatureUnit;
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		Object obj = e.getSource();

		// Skipped while the field reads "n/a"; the getValueText call also normalises commas in the
		// field.
		if (obj == chl1 && !this.getValueText().equals("n/a")) {

			newCoeff = fv.units[chl1.getSelectedIndex()].coeff;

			// FisVal gets (new, previous) while the table gets (previous, new).
			fv.unitChanged(newCoeff, prevCoeff);
			if (table != null)
				table.unitChanged(prevCoeff, newCoeff, fv);

			// update previous units and their coefficient
			if (fv.isTemperature)
				this.prevTemperatureUnit = (String) chl1.getSelectedItem();
			// Updated last so the next change converts from this unit; switching from a unit with
			// coefficient 1 to one with 1000 sends 1000 and 1, then leaves prevCoeff at 1000.
			this.prevCoeff = newCoeff;
		}

		else if (obj == chl2 || obj == txt1) {
			// Enter in the value field fires this action as well as keyPressed, so both observers
			// and the calculation run.
			for (InputerObserver o : inputerObservers) {
				o.notifyObserver();
			}
		}
	}

	/**
	 * Add InputerObserver to the list.
	 *
	 * @param o
	 *            - InputerObserver to be added to the list
	 */
	public void addObserver(InputerObserver o) {
		inputerObservers.add(o);
	}

	/**
	 * An index at or beyond the item count selects index 1 instead; a changed selection fires
	 * actionPerformed and so a unit conversion.
	 */
	public void setUnit(int index) {
		if (index >= chl1.getItemCount())
			chl1.setSelectedIndex(1);
		else
			chl1.setSelectedIndex(index);
	}

	public void setUnit(String symbol) {
		for (int i = 0; i < chl1.getItemCount(); i++) {
			// Every item whose symbol matches is selected in turn.
			if (symbol.equals(chl1.getItemAt(i)))
				setUnit(i);
		}
	}

	public Object getUnit() {
		return chl1.getSelectedItem();
	}

	public String getSelectedUnit() {
		return (String) chl1.getSelectedItem();
	}

	public int getSelectedItem() {
		return chl2.getSelectedIndex();
	}

	public float getSelectedValue() {
		// Parses the selected list entry as a float; non-numeric entries throw
		// NumberFormatException.
		return Float.valueOf((String) chl2.getSelectedItem());
	}

	public String getSelectedString() {
		return (String) chl2.getSelectedItem();
	}

	public JComboBox getUnitList() {
		return chl1;
	}

	public void setTable(PFC_ResultsTable table) {
		this.table = table;
	}

	public void setLblColor(Color color) {
		lbl1.setForeground(color);
	}

	public JLabel getLabel() {
		return lbl1;
	}

	/**
	 * Adding a Swing component to another container removes it from its current parent, so this
	 * moves the controls out of the row into paneInputer; mode 6 adds nothing.
	 */
	public JPanel getInputPane() {
		switch (type) {
		case 1:
		case 3:
			paneInputer.add(txt1);
			paneInputer.add(chl1);
			break;
		case 2:
		case 4:
			paneInputer.add(txt1);
			break;
		case 5:
			paneInputer.add(chl2);
			break;
		default:
			break;
		}
		return paneInputer;
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Enter anywhere in the value field triggers a calculation.
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			PFC_Frame.startCalculation();
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	public void setSelectedItem(String value) {
		this.chl2.setSelectedItem(value);

	}
}
