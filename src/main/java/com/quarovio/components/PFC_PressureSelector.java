/*
 * Two radio buttons choose absolute or gauge pressure, and each click reports the choice to the
 * observer as 0 or 1. setLevel preselects a level and also registers the click handling.
 */
package com.quarovio.components;

import com.quarovio.interfaces.PressureSelectorObserver;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class PFC_PressureSelector extends JPanel implements ActionListener {

    PressureSelectorObserver observer;
    private JRadioButton rbAbs = new JRadioButton("Absolute pressure");
    private JRadioButton rbGauge = new JRadioButton("Gauge pressure");
    private ButtonGroup rbg = new ButtonGroup();

    public PFC_PressureSelector(PressureSelectorObserver observer) {
        this.observer = observer;
        rbg.add(rbAbs);
        rbg.add(rbGauge);
        setLayout(new GridLayout(2, 1));
        add(rbAbs);
        add(rbGauge);
        setBorder(BorderFactory.createTitledBorder("Select pressure level"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        observer.notifyObserver(getSelectedPressure());
    }

    /**
     * Returns 1 for anything but absolute, including when nothing is selected.
     */
    public int getSelectedPressure() {
        if (rbAbs.isSelected()) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Only the two buttons change; the panel's own enabled state is left as it is.
     */
    @Override
    public void setEnabled(boolean enabled) {
        rbAbs.setEnabled(enabled);
        rbGauge.setEnabled(enabled);
    }

    public void setLevel(int i) {
        rbAbs.setSelected((i == 0));
        rbGauge.setSelected((i == 1));
        // Removing before adding keeps one registration per button when setLevel is called
        // repeatedly, so each click notifies once.
        rbAbs.removeActionListener(this);
        rbGauge.removeActionListener(this);
        rbAbs.addActionListener(this);
        rbGauge.addActionListener(this);
    }
}
