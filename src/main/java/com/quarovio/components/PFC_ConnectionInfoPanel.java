/*
 * Shows two stacked text lines, the server connection state and the time of the last check. Both
 * lines start with placeholder text, and callers refresh them independently through
 * updateConnectionStatus and setLastCheck.
 */
package com.quarovio.components;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PFC_ConnectionInfoPanel extends JPanel {

    private final JLabel lblStatus;
    private final JLabel lblLastCheck;

    public PFC_ConnectionInfoPanel() {
        super();

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorder(BorderFactory.createEmptyBorder(8, 12, 8, 12));

        lblStatus = createLabel("Status: Not available");
        lblLastCheck = createLabel("Last check: Not available");

        add(lblStatus);
        add(Box.createVerticalStrut(4));
        add(lblLastCheck);
    }

    private JLabel createLabel(String text) {
        JLabel label = new JLabel(text);
        // BoxLayout lines children up by their alignmentX, so both labels get the same left
        // alignment to share one left edge.
        label.setAlignmentX(Component.LEFT_ALIGNMENT);
        return label;
    }

    /**
     * Maps each ConnectionMenuStatus value to a fixed text. OFFLINE is shown as "Not checked", not
     * as offline. Only the status label changes; the last-check line is left as it was.
     */
    public void updateConnectionStatus(PFC_Frame.ConnectionMenuStatus status) {
        switch (status) {
            case OFFLINE:
                lblStatus.setText("Server: Not checked");
                break;
            case UNKNOWN:
                lblStatus.setText("Server: Unknown");
                break;
            case CHECKING:
                lblStatus.setText("Server: Checking...");
                break;
            case CONNECTED:
                lblStatus.setText("Server: Connected");
                break;
            case DISCONNECTED:
                lblStatus.setText("Server: Not connected");
                break;
        }
    }

    /**
     * A null, empty or whitespace-only value such as "   " falls back to the placeholder. Any
     * other value is shown as given, without trimming.
     */
    public void setLastCheck(String lastCheck) {
        if (lastCheck != null && !lastCheck.trim().isEmpty()) {
            lblLastCheck.setText("Last check: " + lastCheck);
        } else {
            lblLastCheck.setText("Last check: Not available");
        }
    }
}
