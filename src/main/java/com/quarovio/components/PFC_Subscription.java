/*
 * Builds a small, non-resizable window saying that a subscription and an Internet connection are
 * required, with one button that opens the subscription web page and one that dismisses the
 * window. createGUI must be called before the frame is shown. Both buttons only hide the window,
 * so it can be shown again later.
 */
package com.quarovio.components;

import com.quarovio.tools.NetTools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * Form for showing subscription instructions.
 *
 */
public class PFC_Subscription extends JFrame {

    /**
     * Each call adds another full set of components, so call it once per instance. pack and
     * centering come last so the size reflects the content.
     */
    public void createGUI() {

        setTitle("Subscription instructions");
        // Closing from the title bar only hides the frame, the same as both buttons do.
        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        setLayout(new BorderLayout());
        setResizable(false);

        Border border;

        JLabel lblText
                = new JLabel("<html>This calculator requires active subscription and<br>Internet connection to work properly.</html>",
                        SwingConstants.CENTER);
        border = BorderFactory.createEmptyBorder(10, 10, 10, 10);
        lblText.setBorder(border);
        add(lblText, BorderLayout.CENTER);

        JLabel lblTitle = new JLabel("No active subscription");
        lblTitle.setFont(UiStyle.fontMBold());
        lblTitle.setAlignmentX(Component.CENTER_ALIGNMENT);
        border = BorderFactory.createEmptyBorder(10, 10, 10, 10);
        lblTitle.setBorder(border);
        add(lblTitle, BorderLayout.NORTH);

        JButton btnSubscribe = new JButton("Choose subscription");
        btnSubscribe.addActionListener(e -> openSubscription());

        JButton btnIgnore = new JButton("Ignore");
        btnIgnore.setForeground(Color.red);
        btnIgnore.addActionListener(e -> ignoreSubscription());

        JPanel btnPanel = new JPanel();
        border = BorderFactory.createEmptyBorder(10, 10, 10, 10);
        btnPanel.setBorder(border);
        btnPanel.add(btnSubscribe);
        btnPanel.add(btnIgnore);
        add(btnPanel, BorderLayout.SOUTH);

        // Pressing Enter activates Choose subscription.
        getRootPane().setDefaultButton(btnSubscribe);
        pack();
        setLocationRelativeTo(null);

    }

    /**
     * Opens the page first, then hides the window.
     */
    private void openSubscription() {
        NetTools.openRelativeWebPage("subscription.xhtml");
        setVisible(false);
    }

    private void ignoreSubscription() {
        setVisible(false);
    }

}
