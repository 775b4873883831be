/*
 * Shows the account summary as three left-aligned labels stacked with 4-pixel gaps, each starting
 * as "Not available". updateAccount rewrites all three at once from the user name, a
 * LoginController.Status and the subscription-time text, so the panel holds no state beyond its
 * labels.
 */
package com.quarovio.components;

import com.quarovio.controllers.LoginController;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Account summary shown at the top of the Account menu: user name, account status and the
 * remaining subscription time.
 */
public class PFC_AccountInfoPanel extends JPanel {

    private final JLabel lblUser;
    private final JLabel lblStatus;
    private final JLabel lblExpiring;

    public PFC_AccountInfoPanel() {
        super();

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorder(BorderFactory.createEmptyBorder(8, 12, 8, 12));

        lblUser = createLabel("User: Not available");
        lblStatus = createLabel("Status: Not available");
        lblExpiring = createLabel("Subscription: Not available");

        add(lblUser);
        add(Box.createVerticalStrut(4));
        add(lblStatus);
        add(Box.createVerticalStrut(4));
        add(lblExpiring);
    }

    private JLabel createLabel(String text) {
        JLabel label = new JLabel(text);
        label.setAlignmentX(Component.LEFT_ALIGNMENT);
        return label;
    }

    /**
     * status must not be null, because a switch on a null enum throws NullPointerException; a
     * null, empty or whitespace-only user name shows "Not signed in" instead of the name.
     */
    public void updateAccount(String user, LoginController.Status status, String expiring) {
        if (user != null && !user.trim().isEmpty()) {
            lblUser.setText("User: " + user);
        } else {
            lblUser.setText("User: Not signed in");
        }

        switch (status) {
            case NEW_USER:
                lblStatus.setText("Status: Not signed in");
                break;
            case REGISTERED:
                lblStatus.setText("Status: Registered user");
                break;
            case LOGGEDIN:
                lblStatus.setText("Status: Signed in");
                break;
            case SUBSCRIBED:
                lblStatus.setText("Status: Subscription active");
                break;
        }

        // The time is shown only for SUBSCRIBED with non-blank text; for example LOGGEDIN with "30
        // days" still shows "Not available".
        if (status == LoginController.Status.SUBSCRIBED && expiring != null && !expiring.trim().isEmpty()) {
            lblExpiring.setText("Subscription: valid for " + expiring);
        } else {
            lblExpiring.setText("Subscription: Not available");
        }
    }
}
