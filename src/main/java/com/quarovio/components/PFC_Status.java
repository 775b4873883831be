/*
 * Shows a timestamped status log for connection and account activity, with a toolbar and two
 * summary labels, and lets the user copy or email that log together with recent application log
 * lines. Other components push text in through setStatusText, the connection*Info methods and the
 * NetObserver callback netStatusChanged. Each entry is appended to the statusText buffer, and the
 * whole buffer is then re-rendered into the text area. That buffer is the one shared record:
 * copying, reporting, getStatusTextWithHead and the right-click menu all read it, and the menu's
 * delete empties it. Most toolbar buttons delegate to the owning frame or to the login controller.
 */
package com.quarovio.components;

import com.formdev.flatlaf.extras.FlatSVGIcon;
import com.quarovio.controllers.LoginController;
import com.quarovio.interfaces.NetObserver;
import com.quarovio.service.ConnectionStatus;
import com.quarovio.tools.DesktopTools;
import com.quarovio.tools.PFCLogger;
import com.quarovio.tools.TimeTools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

public class PFC_Status extends JPanel implements NetObserver {

    PFC_Frame frame;
    /**
     * Holds every entry logged so far, one per line. The text area is always rebuilt from this
     * buffer rather than appended to, and only clearStatus empties it.
     */
    StringBuilder statusText = new StringBuilder();
    JTextArea txtStatus;
    /**
     * This instance stamps log entries; timeTools below supplies the last-check values.
     */
    TimeTools time = new TimeTools();
    JLabel lblConnectionStatus, lblLastCheck;
    /**
     * These prefixes stay fixed; setConnectionStatus and setLastTimeChecked replace only the text
     * after them.
     */
    String connectionStatusPrefix = "Connection status: ";
    String lastCheckPrefix = "Last time check: ";
    LoginController loginController;
    TimeTools timeTools = new TimeTools();

    /**
     * frame must be set before createGUI runs, because building the toolbar asks it for the
     * deployment type.
     */
    public PFC_Status(PFC_Frame frame, LoginController loginController) {
        this.frame = frame;
        this.loginController = loginController;
        createGUI();
    }

    private void createGUI() {

        // The toolbar row is a left-aligned FlowLayout with 8-pixel horizontal and 4-pixel
        // vertical gaps, so buttons wrap onto further rows when the panel is narrow.
        JPanel tools = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 4));
        tools.setAlignmentX(Component.LEFT_ALIGNMENT);
        tools.setBackground(UIManager.getColor("Panel.background"));
        tools.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

        JPanel paneInfo = new JPanel();
        paneInfo.setLayout(new BoxLayout(paneInfo, BoxLayout.Y_AXIS));
        paneInfo.setOpaque(true);
        paneInfo.setBackground(UIManager.getColor("Panel.background"));
        paneInfo.setForeground(UIManager.getColor("Label.foreground"));

        //components of the form
        txtStatus = new JTextArea();
        // The dark background and orange text set the log apart from the themed panels around it.
        // It is read-only; the mouse listener supplies copy and delete through a context menu.
        txtStatus.setBackground(new Color(33, 33, 33));
        txtStatus.setForeground(new Color(255, 125, 0));
        txtStatus.setMaximumSize(new Dimension(400, 200));
        txtStatus.setRows(20);
        txtStatus.setEditable(false);
        txtStatus.addMouseListener(new PopClickListener());

        ImageIcon imgLogin = createFlatIcon("log-in.svg");
        ImageIcon imgProblem = createFlatIcon("mail.svg");
        ImageIcon imgCalculator = createFlatIcon("calculator.svg");
        createFlatIcon("meter.svg");
        ImageIcon imgRefresh = createFlatIcon("refresh-cw.svg");
        ImageIcon imgCopy = createFlatIcon("copy.svg");
        ImageIcon imgProxy = createFlatIcon("proxy.svg");

        JScrollPane paneStatus = new JScrollPane(txtStatus);

        JButton btnLogin = new JButton("Sign in with credentials", imgLogin);
        btnLogin.setToolTipText("Opens form to login with a user name or password");
        btnLogin.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        btnLogin.addActionListener(e -> openLoginPanel());

        JButton btnCheck = new JButton("Refresh account status", imgRefresh);
        btnCheck.setToolTipText("Connects to the server and refreshes your account and subscription status");
        btnCheck.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        btnCheck.addActionListener(e -> loginController.loginWithPreferences(this));

        JButton btnProxy = new JButton("Enter proxy", imgProxy);
        btnProxy.setToolTipText("Select if your Internet connection is over proxy and enter properties");
        btnProxy.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        btnProxy.addActionListener(e -> openProxyPanel());

        JButton btnCopy = new JButton("Copy statuses", imgCopy);
        btnCopy.setToolTipText("Copies all status changes from this window to clipboard");
        btnCopy.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        btnCopy.addActionListener(e -> copyStatus());

        JButton btnReport = new JButton("Report problem", imgProblem);
        btnReport.setToolTipText("Opens email client to send an email to developer");
        btnReport.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        btnReport.addActionListener(e -> reportStatus());

        JButton btnCalculator = new JButton("Back to calculator", imgCalculator);
        btnCalculator.setToolTipText("Done with this, show me the calculator");
        btnCalculator.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        btnCalculator.addActionListener(e -> backToCalculator());

        // Styling runs after construction so that all six buttons share one flat, borderless look
        // that follows the look-and-feel's label color.
        styleToolbarButton(btnLogin);
        styleToolbarButton(btnCheck);
        styleToolbarButton(btnCopy);
        styleToolbarButton(btnReport);
        styleToolbarButton(btnCalculator);
        styleToolbarButton(btnProxy);

        tools.add(btnCalculator);
        tools.add(btnLogin);
        tools.add(btnCheck);
        // The proxy button is added only when the frame reports exactly "native deployment". For
        // any other value it is built but never placed.
        if (frame.getDeployment().equals("native deployment")) {
            tools.add(btnProxy);
        }
        tools.add(btnCopy);
        tools.add(btnReport);

        // Each label shows only its prefix until a status or a check time is set.
        lblConnectionStatus = new JLabel(connectionStatusPrefix);
        lblLastCheck = new JLabel(lastCheckPrefix);

        lblConnectionStatus.setForeground(UIManager.getColor("Label.foreground"));
        lblLastCheck.setForeground(UIManager.getColor("Label.foreground"));

        paneInfo.add(lblConnectionStatus);
        paneInfo.add(lblLastCheck);

//assembly of the form
        JPanel paneTop = new JPanel();
        paneTop.setLayout(new BoxLayout(paneTop, BoxLayout.Y_AXIS));

        paneTop.setOpaque(true);
        paneTop.setBackground(UIManager.getColor("Panel.background"));

        // Both children of paneTop use LEFT_ALIGNMENT (tools is set above). BoxLayout lines
        // children up by their alignmentX, so matching values keep the toolbar and the labels
        // flush left.
        paneInfo.setAlignmentX(Component.LEFT_ALIGNMENT);
        paneInfo.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        paneTop.add(tools);
        paneTop.add(paneInfo);

        // The top block keeps its preferred height in NORTH, and the scrolled log takes all
        // remaining space in CENTER.
        setLayout(new BorderLayout());
        add(paneTop, BorderLayout.NORTH);
        add(paneStatus, BorderLayout.CENTER);
    }

    /**
     * Turns off the focus ring, border, filled content area and opacity, so only the icon and text
     * are drawn and the parent's background shows through.
     */
    private void styleToolbarButton(AbstractButton btn) {
        btn.setFocusPainted(false);
        btn.setBorderPainted(false);
        btn.setContentAreaFilled(false);
        btn.setOpaque(false);
        btn.setForeground(UIManager.getColor("Label.foreground"));
    }

    /**
     * Loads an SVG from the icons/ resource path at 24×24 and recolors it. The filter ignores each
     * source color and returns the Label.foreground color from UIManager, so the icons match the
     * label text of the current theme.
     */
    private static FlatSVGIcon createFlatIcon(String imgName) {
        FlatSVGIcon icon = new FlatSVGIcon("icons/" + imgName, 24, 24)
                .setColorFilter(new FlatSVGIcon.ColorFilter(
                        color -> UIManager.getColor("Label.foreground")));

        return icon;
    }

    private void openLoginPanel() {
        frame.showLoginForm();
    }

    private void openProxyPanel() {
        frame.showProxyForm();
    }

    /**
     * Returns a new builder on each call, so callers can append to it without touching the status
     * buffer or any other caller's header.
     */
    private StringBuilder statusHead() {
        StringBuilder head = new StringBuilder();
        head.append("\n\n*----------------------------------------------*");
        head.append("\nPlease include following information for review");
        head.append("\n*----------------------------------------------*\n");
        return head;
    }

    /**
     * Joins the header, the full status buffer and recent application log lines between start and
     * end markers. The result goes to the clipboard, followed by a confirmation dialog.
     */
    private void copyStatus() {
        StringBuilder message = statusHead();
        message.append(getStatusText());
        message.append(System.lineSeparator());
        message.append("================ APPLICATION LOG START ================");
        message.append(System.lineSeparator());
        message.append(PFCLogger.getRecentLog(5000));
        message.append(System.lineSeparator());
        message.append("================ APPLICATION LOG END ================");

        DesktopTools.copyToClipboard(message.toString());
        JOptionPane.showMessageDialog(this, "Full status text is copied to clipboard.");
    }

    /**
     * Builds the same text as copyStatus but passes it to DesktopTools.sendEmail as the body of a
     * fixed-subject message. Nothing is copied and no confirmation is shown.
     */
    private void reportStatus() {

        StringBuilder message = statusHead();
        message.append(getStatusText());
        message.append(System.lineSeparator());
        message.append("================ APPLICATION LOG START ================");
        message.append(System.lineSeparator());
        message.append(PFCLogger.getRecentLog(5000));
        message.append(System.lineSeparator());
        message.append("================ APPLICATION LOG END ================");

        DesktopTools.sendEmail(
                "info@service.example",
                "Problem with calculator",
                message.toString());
    }

    private void backToCalculator() {
        frame.showCalculatorPanel();
    }

    /**
     * Returns the live buffer, not a copy. Anything appended to the result becomes part of the log
     * and of later copies and reports.
     */
    StringBuilder getStatusText() {
        return statusText;
    }

    /**
     * Puts the header and the current log into a new builder; the log buffer itself is only read.
     */
    public StringBuilder getStatusTextWithHead() {
        StringBuilder message = statusHead();
        message.append(getStatusText());
        return message;
    }

    /**
     * Each entry becomes one line: time.getTime(), a space, the text and a newline. The whole
     * buffer is then pushed to the text area, so the display always matches the buffer.
     */
    public void setStatusText(String text) {
        statusText.append(time.getTime());
        statusText.append(" ");
        statusText.append(text);
        statusText.append("\n");
        txtStatus.setText(statusText.toString());
    }

    public void setConnectionStatus(String status) {
        lblConnectionStatus.setText(connectionStatusPrefix + status);
    }

    private void setLastTimeChecked(String last) {
        lblLastCheck.setText(lastCheckPrefix + last);
    }

    /**
     * Empties both the display and the buffer, so later copies and reports also start from
     * nothing.
     */
    private void clearStatus() {
        txtStatus.setText("");
        statusText.delete(0, statusText.length());
    }

    /**
     * Marks a check as in progress. It logs the check, updates the status label, writes the start
     * time into the last-check label and switches the frame's connection menu to CHECKING.
     */
    public void connectionCheckInfo() {
        setStatusText("Checking Internet connection...");
        setConnectionStatus("Checking connection...");
        setLastTimeChecked(timeTools.getTime());
        frame.setConnectionMenuStatus(PFC_Frame.ConnectionMenuStatus.CHECKING);
    }

    /**
     * Both result methods store getTimeOnly in ConnectionStatus and ask the frame to refresh its
     * own last-check display. Unlike connectionCheckInfo, they leave this panel's last-check label
     * as it was.
     */
    public void badConnectionInfo() {
        //connection could not be established
        setStatusText("Not able to connect to the Internet");
        setConnectionStatus("No connection");
        ConnectionStatus.setLastCheck(timeTools.getTimeOnly());
        frame.setConnectionMenuStatus(PFC_Frame.ConnectionMenuStatus.DISCONNECTED);
        frame.setLastCheckConnection();
    }

    public void goodConnectionInfo() {
        //connection established
        setStatusText("Internet connection OK");
        setConnectionStatus("Good connection");
        ConnectionStatus.setLastCheck(timeTools.getTimeOnly());
        frame.setConnectionMenuStatus(PFC_Frame.ConnectionMenuStatus.CONNECTED);
        frame.setLastCheckConnection();
    }

    void proxyUse() {
        setStatusText("Using proxy for connection");
    }

    /**
     * Implements the NetObserver callback: each network message becomes one timestamped log entry.
     */
    @Override
    public void netStatusChanged(String message) {
        setStatusText(message);
    }

    /**
     * Context menu for the log. create adds its two items to this instance and returns it, so it
     * must be called only once per Popup.
     */
    class Popup extends JPopupMenu {

        public Popup create() {
            JMenuItem copy, delete;

            copy = new JMenuItem("copy");
            delete = new JMenuItem("delete");

            add(copy);
            add(delete);

            copy.addActionListener(
                    e -> copyStatus());
            delete.addActionListener(
                    e -> clearStatus());

            return this;
        }
    }

    /**
     * isPopupTrigger is checked on both press and release because platforms differ in which of the
     * two events signals a context-menu request.
     */
    class PopClickListener extends MouseAdapter {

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

        /**
         * A fresh menu is built on each trigger, so items are never added twice. It appears at the
         * click point, relative to the clicked component.
         */
        private void doPop(MouseEvent e) {
            PFC_Status.Popup menu = new PFC_Status.Popup().create();
            menu.show(e.getComponent(), e.getX(), e.getY());
        }
    }

}
