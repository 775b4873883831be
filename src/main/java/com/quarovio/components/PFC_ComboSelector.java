package com.quarovio.components;

import com.quarovio.interfaces.InputerObserver;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Combo choosing which of the computed K values is counted, for example K1 (smaller diameter) or
 * K2 (larger diameter). The labels and the values are paired by position; index 0 is K1.
 */
public class PFC_ComboSelector extends JPanel implements ActionListener {

    private static final long serialVersionUID = 1L;

    private InputerObserver owner;
    /**
     * When true, a selection made by the user is passed on to the owner.
     */
    private boolean notifyOwner;
    private JComboBox<String> cmbK = new JComboBox<String>();
    private float[] values = new float[0];
    /**
     * Set while update() refills the combo, so the events it fires do not reach the owner.
     */
    private boolean updating = false;

    /**
     * The owner is not called back here, because it may still be under construction.
     */
    public PFC_ComboSelector(InputerObserver owner, boolean notifyOwner) {
        this.owner = owner;
        this.notifyOwner = notifyOwner;
        setLayout(new BorderLayout(6, 0));
        add(new JLabel("Counted K"), BorderLayout.WEST);
        add(cmbK, BorderLayout.CENTER);
        cmbK.addActionListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (!updating && notifyOwner) {
            owner.notifyObserver();
        }
    }

    /**
     * Replaces the labels and keeps the selected index. The owner is not notified.
     */
    public void update(String[] labels) {
        int selected = cmbK.getSelectedIndex();
        updating = true;
        cmbK.removeAllItems();
        for (String label : labels) {
            cmbK.addItem(label);
        }
        if (selected >= 0 && selected < labels.length) {
            cmbK.setSelectedIndex(selected);
        }
        updating = false;
    }

    /**
     * Values in the same order as the labels.
     */
    public void setValues(float[] values) {
        this.values = values;
    }

    /**
     * Selected index: 0 is K1, 1 is K2.
     */
    public int getSelectedK() {
        return cmbK.getSelectedIndex();
    }

    /**
     * The value at the selected index.
     */
    public float getValue() {
        return values[cmbK.getSelectedIndex()];
    }
}
