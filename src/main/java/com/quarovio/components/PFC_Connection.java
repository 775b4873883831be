package com.quarovio.components;

import com.formdev.flatlaf.extras.FlatSVGIcon;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * Window shown when the calculator can't connect to the server. It offers to report the problem
 * by email, to enter proxy settings, and to sign in with the web form and then with the code
 * that the web form gives.
 *
 * <p>It is built inside the PFC_Frame constructor, so only frame methods that are called from
 * the buttons may use the frame's other members.</p>
 */
public class PFC_Connection extends JFrame {

    private final PFC_Frame frame;
    private JTextField txtCode;

    public PFC_Connection(PFC_Frame frame) {
        this.frame = frame;
        createGUI();
    }

    private void createGUI() {
        setTitle("Connection problem");
        // Hidden, not disposed, on close so the frame can show it again.
        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        setLayout(new BorderLayout());
        setResizable(false);

        JLabel lblTitle = new JLabel("No connection to the server");
        lblTitle.setFont(UiStyle.fontLBold());
        lblTitle.setBorder(BorderFactory.createEmptyBorder(15, 15, 5, 15));
        add(lblTitle, BorderLayout.NORTH);

        JLabel lblText = new JLabel("<html>The calculator could not connect to the server.<br>"
                + "Please check your Internet connection, firewall or proxy settings.<br><br>"
                + "You can also sign in with the web form and enter the code shown there.</html>");
        lblText.setFont(UiStyle.fontM());
        lblText.setAlignmentX(Component.LEFT_ALIGNMENT);

        JButton btnWebForm = new JButton("Sign in with web form", createFlatIcon("log-in.svg"));
        btnWebForm.setToolTipText("Opens the web form for signing in, which shows a sign-in code");
        btnWebForm.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        btnWebForm.addActionListener(e -> frame.loginWithWebForm());

        JLabel lblCode = new JLabel("Code:");
        lblCode.setFont(UiStyle.fontM());
        txtCode = new JTextField(16);
        txtCode.setFont(UiStyle.fontM());
        JButton btnCode = new JButton("Sign in with code");
        btnCode.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        btnCode.addActionListener(e -> checkCode());
        txtCode.addActionListener(e -> checkCode());

        JPanel paneCode = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 4));
        paneCode.setAlignmentX(Component.LEFT_ALIGNMENT);
        paneCode.add(btnWebForm);
        paneCode.add(lblCode);
        paneCode.add(txtCode);
        paneCode.add(btnCode);

        JPanel paneCenter = new JPanel();
        paneCenter.setLayout(new BoxLayout(paneCenter, BoxLayout.Y_AXIS));
        paneCenter.setBorder(BorderFactory.createEmptyBorder(5, 15, 5, 15));
        paneCenter.add(lblText);
        paneCenter.add(paneCode);
        add(paneCenter, BorderLayout.CENTER);

        JButton btnEmail = new JButton("Report problem", createFlatIcon("mail.svg"));
        btnEmail.setToolTipText("Opens email client to send the connection status to the developer");
        btnEmail.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        btnEmail.addActionListener(e -> frame.sendEmailConnectionProblem());

        JButton btnProxy = new JButton("Enter proxy", createFlatIcon("proxy.svg"));
        btnProxy.setToolTipText("Select if your Internet connection is over proxy and enter properties");
        btnProxy.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        btnProxy.addActionListener(e -> showProxyForm());

        JButton btnClose = new JButton("Close");
        btnClose.addActionListener(e -> setVisible(false));

        JPanel paneButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, 4));
        paneButtons.setBorder(BorderFactory.createEmptyBorder(5, 10, 10, 10));
        paneButtons.add(btnEmail);
        // As on the status panel, proxy settings are offered only to the native deployment.
        if ("native deployment".equals(frame.getDeployment())) {
            paneButtons.add(btnProxy);
        }
        paneButtons.add(btnClose);
        add(paneButtons, BorderLayout.SOUTH);

        pack();
        // A null parent centers the window on the screen.
        setLocationRelativeTo(null);
    }

    /**
     * Passes the code as typed to the frame, which checks it. The window is hidden when the code
     * is accepted.
     */
    private void checkCode() {
        String code = txtCode.getText().trim();
        if (code.isEmpty()) {
            return;
        }
        frame.lastCode = code;
        if (frame.checkLoginCode(code)) {
            txtCode.setText("");
            setVisible(false);
        } else {
            JOptionPane.showMessageDialog(this, "The code is not correct.", "Sign in with code",
                    JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Shows the proxy form on the main window and hides this window.
     */
    private void showProxyForm() {
        frame.showProxyForm();
        setVisible(false);
        frame.toFront();
    }

    private static FlatSVGIcon createFlatIcon(String imgName) {
        return new FlatSVGIcon("icons/" + imgName, 24, 24)
                .setColorFilter(new FlatSVGIcon.ColorFilter(
                        color -> UIManager.getColor("Label.foreground")));
    }
}
