/*
 * Builds a small window that shows a titled message above an OK button. createGUI fills, sizes and
 * centres the frame, so it is called before the frame is shown. Pressing OK or closing the window
 * only hides the frame, so the same frame can be shown again.
 */
package com.quarovio.components;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class PFC_Info extends JFrame {

    public void createGUI(String title, String info) {
        setTitle(title);
        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        JPanel pane = new JPanel();
        JLabel lbl = new JLabel(info);
        lbl.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        pane.add(lbl);
        JPanel bottom = new JPanel();
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> {
            this.setVisible(false);
        });

        bottom.add(ok);
        this.setLayout(new BorderLayout());
        this.add(pane, BorderLayout.CENTER);
        this.add(bottom, BorderLayout.SOUTH);
        this.pack();
        this.setResizable(false);
        // Makes Enter press OK, so it hides the frame as well.
        getRootPane().setDefaultButton(ok);
        this.setLocationRelativeTo(null);
    }

}
