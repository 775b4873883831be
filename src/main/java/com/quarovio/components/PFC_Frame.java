/*
 * Builds and runs the main window of the pipe flow calculator. It has a card-switched header
 * (login form, toolbar or proxy form), a radio-button list that picks one of nineteen calculator
 * panels, a results-table card below the panels, and a menu bar. The constructor sets up the login
 * controller and status log and records environment details, but createGUI must then be called to
 * build every component, restore the window size and start offline sign-in, saved-credential login
 * or the intro screen. Toolbar and menu commands reach actionPerformed as action command strings
 * and act on the static selectedCalculator. LoginController reports outcomes back through the
 * LoginInterface callbacks, which write to the shared status panel and recolour the Calculate
 * button and status menus.
 */
package com.quarovio.components;

import com.formdev.flatlaf.extras.FlatSVGIcon;
import com.quarovio.controllers.LoginController;
import com.quarovio.controllers.OpenSaveController;
import com.quarovio.controllers.PreferencesController;
import com.quarovio.controllers.SubscriptionCheckOfflineController;
import com.quarovio.interfaces.LoginInterface;
import com.quarovio.interfaces.PreferenceNodeClass;
import com.quarovio.panels.AirPressureDrop;
import com.quarovio.panels.CalculatorPanel;
import com.quarovio.panels.ControlValve;
import com.quarovio.panels.FlowRate;
import com.quarovio.panels.GasControlValve;
import com.quarovio.panels.GasOfftake;
import com.quarovio.panels.GasPressureDrop;
import com.quarovio.panels.Heater;
import com.quarovio.panels.KFactors.KFactorFittings;
import com.quarovio.panels.LPG;
import com.quarovio.panels.Nozzle;
import com.quarovio.panels.Orifice;
import com.quarovio.panels.PipePressureDrop;
import com.quarovio.panels.PipeWallThickness;
import com.quarovio.panels.PrandtlProbe;
import com.quarovio.panels.PumpPerformance;
import com.quarovio.panels.Renoar;
import com.quarovio.panels.RestrictionOrifice;
import com.quarovio.panels.Reynolds;
import com.quarovio.panels.VenturiFlow;
import com.quarovio.service.ConnectionStatus;
import com.quarovio.service.DownloadService;
import com.quarovio.tools.DesktopTools;
import com.quarovio.tools.NetTools;
import com.quarovio.tools.PFCLogger;
import com.quarovio.tools.PreferencesChanger;
import com.quarovio.tools.TimeTools;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.CompletableFuture;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The frame is its own ActionListener for the toolbar, the login-card buttons and most menu items.
 * It is also the LoginInterface listener that createGUI registers with LoginController, and the
 * PreferenceNodeClass that the constructor registers with PreferencesController.
 */
public class PFC_Frame extends JFrame implements ActionListener, LoginInterface, PreferenceNodeClass {

    /**
     * Calculator panels in a fixed order. A panel's position here is the value stored under
     * START_CALCULATOR, and createCalculatorsList places its group headings by these positions.
     */
    private final ArrayList<CalculatorPanel> calcPanelList = new ArrayList<>();
    /**
     * One radio button per panel, in the same order as calcPanelList. Buttons are matched back to
     * panels only by their text, which equals the calculator name.
     */
    private final ArrayList<JRadioButton> rbCalculatorList = new ArrayList<>();
    /**
     * cL switches calculator cards in cardPane and cLTable switches result-table cards in
     * cardPaneTable, both keyed by calculator name. clLogin switches topPane between the "login",
     * "toolbar" and "proxy" cards.
     */
    private CardLayout cL, cLTable, clLogin;
    private JPanel cardPane, cardPaneTable, paneSelection;
    private JPanel topPane, paneToolBars;
    private JToolBar paneToolbarButtons;
    private JButton cmdCalc, cmdWord, cmdExcel, cmdOpen, cmdSave, cmdSend, cmdTheory, cmdCopy, cmdPrint, cmdMetric, cmdImperial, cmdProblem;
    private JTextField txtUserName;
    private JPasswordField txtPassword;
    private JTextField txtProxy, txtProxyPort;
    private JTextField txtProxyUserName;
    private JPasswordField txtProxyPassword;
    private JLabel lblProxy, lblProxyPort, lblProxyUserName, lblProxyPassword;
    private JCheckBox chkProxy, chkProxyAuthenticate;
    private JButton btnProxy;
    private JMenu menuCalculator, menuLook, menuAccount, menuContact, menuFile, menuExport, menuConnection;
    /**
     * Static so that the static startCalculation can reach it, which makes it shared by every
     * instance of the frame; createCalculatorPanels sets it before anything reads it.
     */
    private static CalculatorPanel selectedCalculator;
    private ButtonGroup group;
    /**
     * Static status log that every status message in this class is written to. Problem reports and
     * mail drafts copy its text, so the environment lines logged at construction end up in them.
     */
    protected static PFC_Status statusPanel;
    private final PFC_Connection connectionFrame;
    JPanel paneCalculatorButtons = new JPanel();
    String lastCode;
    /**
     * Static because the static startCalculation asks it whether calculation is enabled.
     */
    private static LoginController loginController;
    Class node = PFC_Frame.class;
    /**
     * User preference node named after this class's full name. It holds window bounds,
     * START_CALCULATOR, proxy settings, saved login keys and the offline login counter.
     */
    private final Preferences prefsNew = Preferences.userRoot().node(node.getName());
    /**
     * Several methods call this changer with a key just before reading that key from prefsNew, so
     * the read sees whatever the changer did to it.
     */
    private final PreferencesChanger prefsChanger = new PreferencesChanger(prefsNew);
    public static PreferencesController preferencesController = new PreferencesController();
    private final SubscriptionCheckOfflineController subscriptionOfflineController = new SubscriptionCheckOfflineController();
    private static NetTools netTools = new NetTools();
    TimeTools timeTools = new TimeTools();
    DesktopTools desktopTools = new DesktopTools();
    /**
     * Preference key whose integer value indexes calcPanelList, so it must stay within 0 to 18 for
     * the current list.
     */
    private static final String START_CALCULATOR = "start_calc";
    /**
     * Compared with "native deployment" in createTopPanels; only that value gets the proxy card
     * and the proxy fields.
     */
    private final String deployment;
    public final static String TITLE = "Pipe flow calculators by www.fluidsuite.example";
    private final OpenSaveController osController = new OpenSaveController(this);
    private final DownloadService ds = new DownloadService(this);
    private PFC_IntroScreen introScreen;
    private static final String SUBSCRIPTION_PAGE = "subscription.xhtml";
    private static final String SUBSCRIPTION_REGISTRATION_PAGE = "register-subscribe.xhtml";
    private ImageIcon imgCalculator, imgWord, imgExcel;
    private ImageIcon imgOpen, imgSave, imgSend, imgTheory, imgMetric, imgImperial, imgProblem;
    private ImageIcon imgLogin, imgRegister, imgCopy, imgPrint, icoInfo, imgReset;
    /**
     * Set through setOpenFile. It is read once, in createCalculatorPanels, so it only has an
     * effect if it is set before createGUI.
     */
    private File openPfcxFile;
    /**
     * Drives the coloured dot and tooltip of the Connection menu in setConnectionMenuStatus.
     * OFFLINE and UNKNOWN are both drawn in the neutral colour and differ only in their tooltip.
     */
    public enum ConnectionMenuStatus {
        OFFLINE,
        UNKNOWN,
        CHECKING,
        CONNECTED,
        DISCONNECTED
    }
    /**
     * Both info panels are created in createMenuBar. setAccountMenuStatus, setConnectionMenuStatus
     * and setLastCheckConnection therefore need createGUI to have run first.
     */
    private PFC_AccountInfoPanel accountInfoPanel;
    private PFC_ConnectionInfoPanel connectionInfoPanel;

    /**
     * The login controller and status panel are set up first because every later step logs to
     * statusPanel. The start index read here is only logged; createGUI reads it again to build the
     * panels. Registering with preferencesController lets a later data reset reach
     * deletePreferences on this frame.
     */
    public PFC_Frame(String deployment, int version) {
        super(TITLE);
        this.deployment = deployment;
        loginController = LoginController.getInstance(this);
        loginController.setDeployment(deployment);
        statusPanel = new PFC_Status(this, loginController);
        connectionFrame = new PFC_Connection(this);
        prefsChanger.changeIntegerPreferencesLocation(START_CALCULATOR);
        int startCalculator = prefsNew.getInt(START_CALCULATOR, 0);
        statusPanel.setStatusText("Calculator version number: " + version);
        showTimeZone();
        showJVMinfo();
        printOSVersion();
        statusPanel.setStatusText("Initiated calculator number: " + startCalculator);
        preferencesController.addPreferenceNodeClass(this);
    }

    /**
     * The zone id comes from the JVM default, so it reflects the user's system setting rather than
     * anything the application stores.
     */
    private void showTimeZone() {
        String timeZone = ZoneId.systemDefault().toString();
        statusPanel.setStatusText("Time zone: " + timeZone);
    }

    /**
     * Logs three system properties, one status line each, so the support mails built from the
     * status text show the exact runtime.
     */
    private void showJVMinfo() {
        String jvmVersion = System.getProperty("java.version");
        String jvmVendor = System.getProperty("java.vendor");
        String jvmName = System.getProperty("java.vm.name");
       
        statusPanel.setStatusText("Java version: " + jvmVersion);
        statusPanel.setStatusText("Java vendor: " + jvmVendor);
        statusPanel.setStatusText("Java name: " + jvmName);
    }

    public PFC_Status getStatusPanel() {
        return statusPanel;
    }

    public void printJavaVersion() {
        statusPanel.setStatusText("Using Java version: " + System.getProperty("java.version"));
    }

    /**
     * os.name and os.arch are logged on separate lines, next to the Java details above.
     */
    private void printOSVersion() {
        String os = System.getProperty("os.name");
        String arch = System.getProperty("os.arch");

        statusPanel.setStatusText("Detected OS: " + os);
        statusPanel.setStatusText("Detected Architecture: " + arch);
    }

    /**
     * The order of steps matters. createTopPanels creates cmdCalc, which setCalculateButton and
     * the default-button lookup need. createCalculatorPanels fills calcPanelList before
     * createLeftSelection and createMenuBar iterate over it. With hasPrefs false no login is
     * attempted and only the intro screen opens; with true, offline or online login runs and a
     * server message is fetched.
     */
    public void createGUI(boolean hasPrefs) {
        // The intro screen is created before anything else because login callbacks, Register and
        // the subscription actions all call into it.
        introScreen = new PFC_IntroScreen(this, loginController.getUser().isNewUser());
        // Read directly as a list index. A stored value outside 0 to 18 would make
        // calcPanelList.get throw in createCalculatorPanels.
        int startCalculator = prefsNew.getInt(START_CALCULATOR, 0);
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        // Three sizes are supplied so Swing can pick the closest one for each place the window
        // icon is drawn.
        List<Image> icons = new ArrayList<>();
        icons.add(new ImageIcon(getClass().getResource("/icons/app_icon_16.png")).getImage());
        icons.add(new ImageIcon(getClass().getResource("/icons/app_icon_32.png")).getImage());
        icons.add(new ImageIcon(getClass().getResource("/icons/app_icon_48.png")).getImage());
        setIconImages(icons);
        createTopPanels();
        createCalculatorPanels(startCalculator);
        createLeftSelection(startCalculator);

        // The horizontal split puts the calculator list on the left and the calculator cards on
        // the right; the vertical split places the results-table cards beneath both.
        JSplitPane splitPane = new JSplitPane(
                JSplitPane.HORIZONTAL_SPLIT, true, paneSelection, cardPane);

        JSplitPane splitVerticalPane = new JSplitPane(
                JSplitPane.VERTICAL_SPLIT, true, splitPane, cardPaneTable);

        JPanel paneMain = new JPanel();
        paneMain.setLayout(new BorderLayout());
        paneMain.add(splitVerticalPane, BorderLayout.CENTER);
        paneMain.add(cardPaneTable, BorderLayout.SOUTH);
        paneMain.add(topPane, BorderLayout.NORTH);

        // The whole layout sits in a scroll pane so small screens can still reach every field. The
        // larger unit increment makes each mouse-wheel step move 25 pixels.
        JScrollPane sPane = new JScrollPane(paneMain);
        sPane.getVerticalScrollBar().setUnitIncrement(25);
        add(sPane);
        setJMenuBar(createMenuBar());
        // Defaults are a 1600 by 1000 window at 0,0. setLocationRelativeTo(null) then centres the
        // window, so only the saved width and height affect placement.
        int x = prefsNew.getInt("x", 0);
        int y = prefsNew.getInt("y", 0);
        int w = prefsNew.getInt("width", 1600);
        int h = prefsNew.getInt("height", 1000);
        setBounds(x, y, w, h);
        setLocationRelativeTo(null);
        setVisible(true);

        // A locally valid subscription key allows sign-in without the server. Otherwise the reason
        // the offline check gave is logged and an online login with saved credentials follows. The
        // frame registers as login listener before either call so the callbacks reach it.
        if (hasPrefs) {
            loginController.addLoginListener(this);
            if (subscriptionOfflineController.checkValidSubscription()) {
                loginOffline();
            } else {
                // SubscriptionCheckOfflineController.status is a static string; values other than
                // these two produce no status line before the online login.
                if (SubscriptionCheckOfflineController.status.equals("invalid_key")) {
                    statusPanel.setStatusText("Invalid key for offline sign in");
                } else if (SubscriptionCheckOfflineController.status.equals("expired")) {
                    statusPanel.setStatusText("Expired subscription for offline sign in");
                }
                loginWithPreferences();
            }
            showMessage();
           
        } else {
            showIntroScreen();
        }
        // Runs on both branches, with or without saved preferences.
        loginController.saveUUID();
        
        // Making cmdCalc the default button lets Enter trigger Calculate. The root pane exists
        // only once the button sits inside the frame, which add(sPane) above ensures.
        JRootPane root = SwingUtilities.getRootPane(cmdCalc);
        if (root != null) {
            root.setDefaultButton(cmdCalc);
        }
        netTools.addObserver(statusPanel);
    }

    /**
     * topPane is a CardLayout holding the login card, the toolbar and, only for "native
     * deployment", the proxy card. showProxyForm and updateProxyFieldsState need that card's
     * fields, so they depend on this deployment. The toolbar is shown first.
     */
    private void createTopPanels() {
        clLogin = new CardLayout();
        topPane = new JPanel();
        topPane.setLayout(clLogin);
        createLogin();
        createToolbar();
        if (deployment.equals("native deployment")) {
            createProxyPanel();
        }
        clLogin.show(topPane, "toolbar");
    }

    /**
     * The colour filter maps every colour in the SVG to the current Label.foreground, so icons
     * follow the active theme. The lambda looks the colour up each time it is applied rather than
     * once. Icons are 32 by 32 pixels.
     */
    private FlatSVGIcon createFlatIcon(String imgName) {
        FlatSVGIcon icon = new FlatSVGIcon("icons/" + imgName, 32, 32)
                .setColorFilter(new FlatSVGIcon.ColorFilter(color -> UIManager.getColor("Label.foreground")));
        return icon;
    }
    
    /**
     * Same theme-following filter as the 32 pixel version, but square at the given size.
     */
    private FlatSVGIcon createFlatIcon(String imgName, int size) {
        FlatSVGIcon icon = new FlatSVGIcon("icons/" + imgName, size, size)
                .setColorFilter(new FlatSVGIcon.ColorFilter(color -> UIManager.getColor("Label.foreground")));
        return icon;
    }
    
    /**
     * Creates the shared icons and the toolbar buttons, then adds the toolbar to topPane as the
     * "toolbar" card. Word and Excel share one icon. Every button gets its action command through
     * createToolbarButton, except that cmdCalc's real command is set afterwards by
     * setCalculateButton.
     */
    private void createToolbar() {
        imgCalculator = createFlatIcon("circle-check-big.svg");
        imgMetric = createFlatIcon("metric.svg");
        imgImperial = createFlatIcon("imperial.svg");
        imgWord = createFlatIcon("download.svg");
        imgExcel = createFlatIcon("download.svg");
        imgOpen = createFlatIcon("open.svg");
        imgSave = createFlatIcon("save.svg");
        imgSend = createFlatIcon("mail.svg");
        imgTheory = createFlatIcon("square-library.svg");
        imgCopy = createFlatIcon("copy.svg");
        imgPrint = createFlatIcon("printer.svg");
        imgRegister = createFlatIcon("user-plus.svg");
        imgReset = createFlatIcon("rotate-ccw.svg");
        imgLogin = createFlatIcon("log-in.svg");
        imgProblem = createFlatIcon("messages.svg");
        icoInfo = createFlatIcon("info.svg");
        
        cmdCalc = new JButton("Calculate", imgCalculator);
        cmdWord = new JButton("Word", imgWord);
        cmdMetric = new JButton("Metric", imgMetric);
        cmdImperial = new JButton("Imperial", imgImperial);
        cmdProblem = new JButton("Report problem", imgProblem);
        cmdExcel = new JButton("Excel", imgExcel);
        cmdOpen = new JButton("Open", imgOpen);
        cmdSave = new JButton("Save", imgSave);
        cmdSend = new JButton("Send", imgSend);
        cmdTheory = new JButton("Theory", imgTheory);
        cmdCopy = new JButton("Copy", imgCopy);
        cmdPrint = new JButton("Print", imgPrint);

        // The empty command is only a placeholder; the setCalculateButton call below replaces it
        // according to the login status.
        createToolbarButton(cmdCalc, "", "Calculate now");
        createToolbarButton(cmdMetric, "convertMetric", "Convert units to metric unit system");
        createToolbarButton(cmdImperial, "convertImperial", "Convert units to imperial system");
        createToolbarButton(cmdProblem, "reportProblem", "Report problem to developer");
        createToolbarButton(cmdSend, "send", "Send results by email");
        createToolbarButton(cmdWord, "word", "Export results in Word .docx format");
        createToolbarButton(cmdExcel, "excel", "Export results in Excel .xlsx format");
        createToolbarButton(cmdOpen, "open", "Open saved file");
        createToolbarButton(cmdSave, "save", "Save results to disk");
        createToolbarButton(cmdTheory, "theory", "Read more about used theory");
        createToolbarButton(cmdCopy, "copy", "Copy results to clipboard");
        createToolbarButton(cmdPrint, "print", "Print calculation results");

        // Needs loginController, which the constructor assigned, and cmdCalc, created just above.
        setCalculateButton();

        paneToolbarButtons = new JToolBar();
        paneToolbarButtons.setFloatable(false);
        paneToolbarButtons.add(cmdCalc);
        paneToolbarButtons.addSeparator();
        paneToolbarButtons.add(cmdOpen);
        paneToolbarButtons.add(cmdSave);
        paneToolbarButtons.addSeparator();
        paneToolbarButtons.add(cmdMetric);
        paneToolbarButtons.add(cmdImperial);
        paneToolbarButtons.addSeparator();
        paneToolbarButtons.add(cmdWord);
        paneToolbarButtons.add(cmdExcel);
        paneToolbarButtons.add(cmdSend);
        paneToolbarButtons.add(cmdCopy);
        paneToolbarButtons.add(cmdPrint);
        paneToolbarButtons.addSeparator();
        paneToolbarButtons.add(cmdTheory);
        // The glue pushes Report problem to the far right of the toolbar, and the strut keeps an 8
        // pixel gap from the edge.
        paneToolbarButtons.add(Box.createHorizontalGlue());
        paneToolbarButtons.add(cmdProblem);
        paneToolbarButtons.add(Box.createHorizontalStrut(8));

        paneToolBars = new JPanel();
        paneToolBars.setLayout(new BorderLayout());
        paneToolBars.add(paneToolbarButtons, BorderLayout.CENTER);

        topPane.add(paneToolBars, "toolbar");
    }

    /**
     * Puts the text under the icon and routes clicks to actionPerformed with the given command
     * string.
     */
    private void createToolbarButton(JButton btn, String actionCommand, String tooltip) {
        btn.setVerticalTextPosition(SwingConstants.BOTTOM);
        btn.setHorizontalTextPosition(SwingConstants.CENTER);
        btn.setActionCommand(actionCommand);
        btn.setToolTipText(tooltip);
        btn.addActionListener(this);
    }

    /**
     * Falls back when the current look and feel does not define the key, as can happen outside
     * FlatLaf themes.
     */
    private Color getColor(String key, Color fallback) {
        Color color = UIManager.getColor(key);
        return color != null ? color : fallback;
    }

    /**
     * Maps the user status to the Calculate button's colour and action command. Only SUBSCRIBED
     * gets "calculate", which actionPerformed turns into a calculation. The other three statuses
     * open dialogs that guide the user to register, log in or subscribe. REGISTERED and SUBSCRIBED
     * share the accent colour. A status not listed leaves the button as it was.
     */
    protected void setCalculateButton() {
        LoginController.Status status = loginController.getUserStatus();

        Color accent = getColor("Component.focusColor", new Color(96,165,250));
        Color success = getColor("Component.success.foreground", new Color(34,197,94));
        Color warning = getColor("Component.warning.foreground", new Color(245,158,11));

        switch (status) {
            case NEW_USER:
                cmdCalc.setForeground(warning);
                cmdCalc.setActionCommand("new_user_calculate");
                break;
            case REGISTERED:
                cmdCalc.setForeground(accent);
                cmdCalc.setActionCommand("registered_user_calculate");
                break;
            case LOGGEDIN:
                cmdCalc.setForeground(success);
                cmdCalc.setActionCommand("loggedin_user_calculate");
                break;
            case SUBSCRIBED:
                cmdCalc.setForeground(accent);
                cmdCalc.setActionCommand("calculate");
                break;
        }
    }

    /**
     * Builds the "login" card with fixed-size credential fields and buttons for Log in, Register
     * and Reset data, all routed to actionPerformed. The two PFC_URIButtons take a relative page
     * name instead of an action command. imgRegister and imgLogin are created here at 24 pixels.
     * createToolbar later reassigns these fields to 32 pixel icons, but the buttons keep the icons
     * passed here.
     */
    private void createLogin() {
        txtUserName = new JTextField(10);
        txtPassword = new JPasswordField(10);
        Dimension fieldSize = new Dimension(150, 26);

        txtUserName.setPreferredSize(fieldSize);
        txtPassword.setPreferredSize(fieldSize);

        imgRegister = createFlatIcon("user-plus.svg", 24);
        imgLogin = createFlatIcon("log-in.svg", 24);

        JButton btnLogin = new JButton("Log in", imgLogin);
        btnLogin.addActionListener(this);
        btnLogin.setActionCommand("login");

        JButton linkForgot = new PFC_URIButton("Forgot password", "password-reset.xhtml");

        JButton btnRegister = new JButton("Register account", imgRegister);
        btnRegister.addActionListener(this);
        btnRegister.setActionCommand("register");

        JButton btnReset = new JButton("Reset data", imgReset);
        btnReset.addActionListener(this);
        btnReset.setActionCommand("reset");

        JButton linkSubscribe = new PFC_URIButton("Select subscription", SUBSCRIPTION_PAGE);

        // The fallback chain is the theme border colour, then the separator colour, then gray, so
        // the divider stays visible under any look and feel. The matte border draws only a 1 pixel
        // bottom line.
        Color borderColor = UIManager.getColor("Component.borderColor");
        if (borderColor == null) borderColor = UIManager.getColor("Separator.foreground");
        if (borderColor == null) borderColor = Color.GRAY;

        JPanel loginPanel = new JPanel(new BorderLayout());
        loginPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(0, 0, 1, 0, borderColor),
                BorderFactory.createEmptyBorder(8, 14, 8, 14)
        ));

        JLabel title = new JLabel("Account access");
        title.setFont(title.getFont().deriveFont(Font.BOLD, 13f));

        // The left block holds the title above the login row and the right block holds the notice
        // above the action row. WEST and EAST pin the two blocks to opposite edges.
        JPanel leftBlock = new JPanel(new BorderLayout(0, 8));
        leftBlock.setOpaque(false);
        leftBlock.add(title, BorderLayout.NORTH);

        JPanel loginRow = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 0));
        loginRow.setOpaque(false);
        loginRow.add(new JLabel("Username:"));
        loginRow.add(txtUserName);
        loginRow.add(new JLabel("Password:"));
        loginRow.add(txtPassword);
        loginRow.add(btnLogin);
        loginRow.add(linkForgot);

        leftBlock.add(loginRow, BorderLayout.CENTER);

        JLabel subscriptionInfo = new JLabel(
                "Calculator requires registered account and active subscription."
        );
        subscriptionInfo.setHorizontalAlignment(SwingConstants.RIGHT);


        JPanel actionRow = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, 0));
        actionRow.setOpaque(false);

        actionRow.add(btnRegister);
        actionRow.add(linkSubscribe);
        actionRow.add(btnReset);

        
        JPanel rightBlock = new JPanel(new BorderLayout(0, 8));
        rightBlock.setOpaque(false);
        rightBlock.add(subscriptionInfo, BorderLayout.NORTH);
        rightBlock.add(actionRow, BorderLayout.CENTER);


        loginPanel.add(leftBlock, BorderLayout.WEST);
        loginPanel.add(rightBlock, BorderLayout.EAST);

        topPane.add(loginPanel, "login");
    }

    /**
     * Builds the "proxy" card. The single button both stores the proxy settings and returns to the
     * toolbar. Its label reads "Cancel" when no proxy is chosen, but the handler is the same
     * either way.
     */
    private void createProxyPanel() {
        lblProxy = new JLabel("Proxy IP:");
        lblProxyPort = new JLabel("Port:");
        lblProxyUserName = new JLabel("Username:");
        lblProxyPassword = new JLabel("Password:");
        txtProxy = new JTextField(15);
        txtProxyPort = new JTextField(6);
        txtProxyUserName = new JTextField(8);
        txtProxyPassword = new JPasswordField(8);

        Dimension fieldSize = new Dimension(120, 26);

        txtProxy.setPreferredSize(new Dimension(170, 26));
        txtProxyPort.setPreferredSize(new Dimension(80, 26));
        txtProxyUserName.setPreferredSize(fieldSize);
        txtProxyPassword.setPreferredSize(fieldSize);
        chkProxy = new JCheckBox("Use proxy");
        chkProxyAuthenticate = new JCheckBox("Proxy requires authentication");
        btnProxy = new JButton("Cancel");
        // Both checkbox states are stored first, and credentials only when authentication is
        // ticked. If the host is blank or the port is invalid, an error dialog appears and the
        // handler returns while the header stays on the proxy card. The flags are then already
        // stored, but proxy and port are not. On success the toolbar returns and login is retried
        // with the stored settings.
        btnProxy.addActionListener(e -> {
            prefsNew.putBoolean("is_proxy", chkProxy.isSelected());
            prefsNew.putBoolean("use_proxy_auth", chkProxyAuthenticate.isSelected());

            if (chkProxyAuthenticate.isSelected()) {
                prefsNew.put("proxy_user", txtProxyUserName.getText());
                prefsNew.put("proxy_pass", new String(txtProxyPassword.getPassword()));
            }
            if (chkProxy.isSelected()) {
                if (txtProxy.getText() == null || txtProxy.getText().trim().isEmpty()) {
                    JOptionPane.showMessageDialog(null, "Please enter proxy host", "Proxy host", JOptionPane.ERROR_MESSAGE, icoInfo);
                    return;
                }
                prefsNew.put("proxy", txtProxy.getText().trim());
                if (!netTools.isPort(txtProxyPort.getText())) {
                    JOptionPane.showMessageDialog(null, "Please enter valid port number", "Port number", JOptionPane.ERROR_MESSAGE, icoInfo);
                    return;
                }
                // The text is trimmed before parsing, so a port typed with surrounding spaces is
                // still stored as a number.
                prefsNew.putInt("port", Integer.parseInt(txtProxyPort.getText().trim()));
            }
            showCalculatorToolbar();
            loginController.loginWithPreferences(statusPanel);
        });

        // Each toggle of either checkbox recomputes which fields are enabled.
        chkProxy.addActionListener(e -> updateProxyFieldsState());
        chkProxyAuthenticate.addActionListener(e -> updateProxyFieldsState());

        Color borderColor = UIManager.getColor("Component.borderColor");
        if (borderColor == null) borderColor = UIManager.getColor("Separator.foreground");
        if (borderColor == null) borderColor = Color.GRAY;

        JPanel proxyPanel = new JPanel(new BorderLayout());
        proxyPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(0, 0, 1, 0, borderColor),
                BorderFactory.createEmptyBorder(8, 14, 8, 14)
        ));

        JLabel title = new JLabel("Proxy settings");
        title.setFont(title.getFont().deriveFont(Font.BOLD, 13f));

        JLabel info = new JLabel("Use proxy only if your network requires it.");
        info.setHorizontalAlignment(SwingConstants.RIGHT);

        JPanel header = new JPanel(new BorderLayout());
        header.setOpaque(false);
        header.add(title, BorderLayout.WEST);
        header.add(info, BorderLayout.EAST);

        JPanel proxyRow = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 0));
        proxyRow.setOpaque(false);
        proxyRow.add(chkProxy);
        proxyRow.add(lblProxy);
        proxyRow.add(txtProxy);
        proxyRow.add(lblProxyPort);
        proxyRow.add(txtProxyPort);
        proxyRow.add(btnProxy);

        JPanel authRow = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 0));
        authRow.setOpaque(false);
        authRow.add(chkProxyAuthenticate);
        authRow.add(lblProxyUserName);
        authRow.add(txtProxyUserName);
        authRow.add(lblProxyPassword);
        authRow.add(txtProxyPassword);

        JPanel content = new JPanel(new BorderLayout(0, 6));
        content.setOpaque(false);
        content.add(proxyRow, BorderLayout.NORTH);
        content.add(authRow, BorderLayout.SOUTH);

        proxyPanel.add(header, BorderLayout.NORTH);
        proxyPanel.add(content, BorderLayout.CENTER);

        // Called once at build time so the fields start disabled to match the unticked boxes.
        updateProxyFieldsState();

        topPane.add(proxyPanel, "proxy");
    }

    /**
     * The authentication fields are enabled only when both boxes are ticked. Unticking Use proxy
     * therefore disables them even if the authentication box is still ticked.
     */
    private void updateProxyFieldsState() {
        boolean useProxy = chkProxy.isSelected();
        boolean useAuth = chkProxyAuthenticate.isSelected() && useProxy;

        txtProxy.setEnabled(useProxy);
        lblProxy.setEnabled(useProxy);

        txtProxyPort.setEnabled(useProxy);
        lblProxyPort.setEnabled(useProxy);

        chkProxyAuthenticate.setEnabled(useProxy);

        txtProxyUserName.setEnabled(useAuth);
        lblProxyUserName.setEnabled(useAuth);

        txtProxyPassword.setEnabled(useAuth);
        lblProxyPassword.setEnabled(useAuth);

        btnProxy.setText(useProxy ? "Set proxy" : "Cancel");
    }

    private Component leftJustify(JPanel panel) {
        Box b = Box.createHorizontalBox();
        b.add(panel);
        b.add(Box.createHorizontalGlue());
        return b;
    }

    public String getDeployment() {
        return deployment;
    }

    /**
     * Needs calcPanelList filled by createCalculatorPanels. Each radio button captures its panel's
     * list index for the START_CALCULATOR preference. The initially selected button is found by
     * name. selectedCalculator was set just before, so the startCalculator branch only runs if it
     * is still null. The ButtonGroup keeps exactly one calculator selected.
     */
    private void createLeftSelection(int startCalculator) {
        ListIterator<CalculatorPanel> cp = calcPanelList.listIterator();
        while (cp.hasNext()) {
            int index = cp.nextIndex();
            rbCalculatorList.add(createRadioButton(cp.next(), index));
        }

        String calculatorName;
        if (selectedCalculator != null) {
            calculatorName = selectedCalculator.getCalculatorName();
        } else {
            calculatorName = calcPanelList.get(startCalculator).getCalculatorName();
        }
        for (JRadioButton rb : rbCalculatorList) {
            if (rb.getText().equals(calculatorName)) {
                rb.setSelected(true);
            }
        }

        group = new ButtonGroup();
        paneCalculatorButtons.setLayout(new BoxLayout(paneCalculatorButtons, BoxLayout.Y_AXIS));
        paneCalculatorButtons.setBorder(BorderFactory.createTitledBorder("Select calculator"));
        for (JRadioButton rb : rbCalculatorList) {
            group.add(rb);
        }
       
        // Adds the buttons to paneCalculatorButtons with group headings between them; they are
        // added here, after being grouped, so the visible order follows rbCalculatorList.
        createCalculatorsList(rbCalculatorList);
        
        JPanel paneLeft = new JPanel();
        paneLeft.setLayout(new BoxLayout(paneLeft, BoxLayout.Y_AXIS));
        paneLeft.add(Box.createRigidArea(new Dimension(0, 0)));
        paneLeft.add(paneCalculatorButtons);
        
        paneCalculatorButtons.setOpaque(false);
        paneSelection = new JPanel();
        paneSelection.setLayout(new BorderLayout());
        // Placing the list in NORTH keeps it at its preferred height at the top instead of
        // stretching it over the split pane's height.
        paneSelection.add("North", paneLeft);
    }

    /**
     * The headings are keyed by list index. With the current order, 0 to 5 (PipePressureDrop to
     * PipeWallThickness) fall under General purpose, 6 to 11 (AirPressureDrop to LPG) under gas
     * flow, 12 and 13 under control valves, 14 to 17 (Orifice to PrandtlProbe) under pressure
     * differential devices, and 18 (Heater) under heat power. Inserting or reordering panels in
     * createCalculatorPanels shifts these groups unless the case values change too.
     */
    private void createCalculatorsList(ArrayList<JRadioButton> rbCalculatorList) {
        JLabel lblGeneral = new JLabel("General purpose");
        JLabel lblGas = new JLabel("Gas flow (compressible)");
        JLabel lblMeters = new JLabel("Pressure differential devices");
        JLabel lblValve = new JLabel("Control valves");
        JLabel lblHeat = new JLabel("Combustion and heat power");

        int strut = 10;

        // A group heading goes before the first calculator of each group
        ListIterator<JRadioButton> rb = rbCalculatorList.listIterator();
        while (rb.hasNext()) {
            int index = rb.nextIndex();
            // nextIndex is read before next(), so the switch sees the index of the button about to
            // be added and the heading lands above it.
            switch (index) {
                case 0:
                    paneCalculatorButtons.add(Box.createVerticalStrut(strut));
                    paneCalculatorButtons.add(lblGeneral);
                    break;                    
                case 6:
                    paneCalculatorButtons.add(Box.createVerticalStrut(strut));
                    paneCalculatorButtons.add(lblGas);
                    break;
                case 12:
                    paneCalculatorButtons.add(Box.createVerticalStrut(strut));
                    paneCalculatorButtons.add(lblValve);
                    break;
                case 14:
                    paneCalculatorButtons.add(Box.createVerticalStrut(strut));
                    paneCalculatorButtons.add(lblMeters);
                    break;
                case 18:
                    paneCalculatorButtons.add(Box.createVerticalStrut(strut));
                    paneCalculatorButtons.add(lblHeat);
                    break;
            }
            paneCalculatorButtons.add(rb.next());
        }
    }

    /**
     * The add order here defines every calculator index used elsewhere: the stored start index,
     * the group headings and the menu order. Each panel becomes a card keyed by its calculator
     * name, and its table, if any, a card with the same key. The stored index selects both initial
     * cards.
     */
    private void createCalculatorPanels(int startCalculator) {
        AirPressureDrop apd = new AirPressureDrop();
        KFactorFittings kff = new KFactorFittings();
        PipePressureDrop ppd = new PipePressureDrop();
        PumpPerformance pump = new PumpPerformance();
        GasPressureDrop gpd = new GasPressureDrop();
        GasOfftake gOfftake = new GasOfftake();
        RestrictionOrifice rOrifice = new RestrictionOrifice();
        Renoar ren = new Renoar();
        calcPanelList.add(ppd);
        calcPanelList.add(new FlowRate());
        calcPanelList.add(new Reynolds());
        calcPanelList.add(kff);
        calcPanelList.add(pump);
        calcPanelList.add(new PipeWallThickness());
        calcPanelList.add(apd);
        calcPanelList.add(gpd);
        calcPanelList.add(rOrifice);
        calcPanelList.add(gOfftake);
        calcPanelList.add(ren);
        calcPanelList.add(new LPG());
        calcPanelList.add(new ControlValve());
        calcPanelList.add(new GasControlValve());
        calcPanelList.add(new Orifice());
        calcPanelList.add(new VenturiFlow());
        calcPanelList.add(new Nozzle());
        calcPanelList.add(new PrandtlProbe());
        calcPanelList.add(new Heater());
        // KFactorFittings is given these six panels as listeners; nothing else in this class
        // registers listeners between panels.
        kff.addListener(apd);
        kff.addListener(gOfftake);
        kff.addListener(gpd);
        kff.addListener(ppd);
        kff.addListener(ren);
        kff.addListener(pump);

        selectedCalculator = calcPanelList.get(startCalculator);

        cL = new CardLayout();
        cLTable = new CardLayout();
        cardPane = new JPanel(cL);
        cardPaneTable = new JPanel(cLTable);

        for (CalculatorPanel cp : calcPanelList) {
            cardPane.add(cp, cp.getCalculatorName());
            // A panel whose getTable returns null gets no table card. The radio and menu handlers
            // hide cardPaneTable when such a panel is chosen.
            if (cp.getTable() != null) {
                cardPaneTable.add(cp.getTable(), cp.getCalculatorName());
            }
        }
        cL.show(cardPane, calcPanelList.get(startCalculator).getCalculatorName());
        cLTable.show(cardPaneTable, calcPanelList.get(startCalculator).getCalculatorName());
        // The "status" card is added after the initial show, so it is never the first card
        // visible. The "connection" command switches to it.
        cardPane.add(statusPanel, "status");
        if (openPfcxFile != null) {
            // Deferred, so it runs after the tables and fields the panels build in invokeLater.
            SwingUtilities.invokeLater(() -> osController.openFile(openPfcxFile));
        }
    }

    /**
     * Shows the cards for selectedCalculator and makes the table pane visible unconditionally,
     * including for a panel that has no table card. This is what switches back from the status
     * card.
     */
    public void showCalculatorPanel() {
        cL.show(cardPane, selectedCalculator.getCalculatorName());
        cLTable.show(cardPaneTable, selectedCalculator.getCalculatorName());
        cardPaneTable.setVisible(true);
    }

    /**
     * Stores the panel as the selection before showing it, so later toolbar commands act on it.
     */
    public void showCalculatorPanel(CalculatorPanel cp) {
        selectedCalculator = cp;
        showCalculatorPanel();
    }

    /**
     * Compares calculator names with spaces removed, so a panel named "Flow rate" matches the
     * argument "Flowrate". The first match updates the selection, the stored start index and the
     * radio button, and returns true. It does not switch the visible cards. If no name matches,
     * nothing changes and false is returned.
     */
    public boolean setSelectedCalculatorPanel(String calculatorName) {
        int i = 0;
        for (CalculatorPanel cp : calcPanelList) {
            if (cp.getCalculatorName().replace(" ", "").equals(calculatorName)) {
                selectedCalculator = cp;
                prefsNew.putInt(START_CALCULATOR, i);
                selectRadioButton();
                return true;
            }
            i++;
        }
        return false;
    }

    public CalculatorPanel getSelectedCalculatorPanel() {
        return selectedCalculator;
    }

    /**
     * Selecting one button of the ButtonGroup deselects the others, so the first name match is
     * enough.
     */
    private void selectRadioButton() {
        for (JRadioButton rb : rbCalculatorList) {
            if (rb.getText().equals(selectedCalculator.getCalculatorName())) {
                rb.setSelected(true);
                break;
            }
        }
    }

    /**
     * The listener captures both the panel and its list index. A click hides the table pane for a
     * table-less panel, switches both card layouts, updates selectedCalculator and stores the
     * index, so the next start opens the same calculator.
     */
    private JRadioButton createRadioButton(CalculatorPanel cp, int index) {
        JRadioButton rb = new JRadioButton(cp.getCalculatorName());
        rb.addActionListener((ActionEvent e) -> {
            cardPaneTable.setVisible(cp.getTable() != null);
            cL.show(cardPane, cp.getCalculatorName());
            cLTable.show(cardPaneTable, cp.getCalculatorName());
            selectedCalculator = cp;
            prefsNew.putInt(START_CALCULATOR, index);
        });
        return rb;
    }

    private ImageIcon createImageIcon(String path) {
        return new ImageIcon(PFC_Frame.class.getResource(path));
    }

    private ImageIcon createImageIcon(String path, int size) {
        Image image = new ImageIcon(PFC_Frame.class.getResource(path)).getImage();
        Image newImage = image.getScaledInstance(size, size, Image.SCALE_SMOOTH);
        return new ImageIcon(newImage);
    }

    private ImageIcon resizeIcon(ImageIcon icon, int size) {
        Image image = icon.getImage();
        Image newImage = image.getScaledInstance(size, size, Image.SCALE_SMOOTH);
        return new ImageIcon(newImage);
    }

    /**
     * Static so other classes can start a calculation without a frame reference. It requires
     * createGUI to have set selectedCalculator and silently does nothing while calculation is
     * disabled.
     */
    public static void startCalculation() {
        if (loginController.calculationEnabled()) {
            selectedCalculator.startCalculation(true);
        }
    }

    /**
     * Dispatches on the action command string. A command that matches no branch does nothing. That
     * includes "calculate" while loginController disables calculation, "copy" when the selected
     * panel has no table, and the empty placeholder command.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        String action = e.getActionCommand();
        if (action.equals("calculate") && loginController.calculationEnabled()) {
            selectedCalculator.startCalculation(true);
        } else if (action.equals("word")) {
            exportWord();
        } else if (action.equals("excel")) {
            exportExcel();
        } else if (action.equals("open")) {
            open();
        } else if (action.equals("save")) {
            save();
        } else if (action.equals("convertMetric")) {
            convertMetric();
        } else if (action.equals("convertImperial")) {
            convertImperial();
        } else if (action.equals("windows")) {
            changeLookAndFeel("system");
        } else if (action.equals("nimbus")) {
            changeLookAndFeel("nimbus");
        } else if (action.equals("flatLight")) {
            changeLookAndFeel("flatlight");
        } else if (action.equals("flatDark")) {
            changeLookAndFeel("flatdark");
        } else if (action.equals("small")) {
            changeFontSize("small");
        } else if (action.equals("medium")) {
            changeFontSize("medium");
        } else if (action.equals("large")) {
            changeFontSize("large");
        } else if (action.equals("send")) {
            send();
        } else if (action.equals("copy") && selectedCalculator.getTable() != null) {

            // The regex removes everything between angle brackets, so "<b>Flow</b>: 2 m/s" becomes
            // "Flow: 2 m/s". HTML entities are left as they are.
            String plainReport = selectedCalculator.getReport().replaceAll("\\<[^>]*>", "");
            DesktopTools.copyToClipboard(plainReport);
        } else if (action.equals(("subscription_info"))) {
            showSubscriptionStatus();
        } else if (action.equals("check_account_status")) {
            checkAccountStatus();
        } else if (action.equals("connection")) {
            // Shows the status log in place of the calculator and hides the table pane; choosing a
            // calculator or calling showCalculatorPanel brings both back.
            cL.show(cardPane, "status");
            cardPaneTable.setVisible(false);
        } else if (action.equals("website")) {
            netTools.openAbsoluteWebPage("https://www.fluidsuite.example/index.php");
        } else if (action.equals("forum")) {
            netTools.openAbsoluteWebPage("http://forum.fluidsuite.example/");
        } else if (action.equals("facebook")) {
            netTools.openAbsoluteWebPage("https://www.facebook.com/FluidSuite/");
        } else if (action.equals("linkedIn")) {
            netTools.openAbsoluteWebPage("https://www.linkedin.com/company/fluidsuite/");
        } else if (action.equals("tube")) {
            netTools.openAbsoluteWebPage("https://www.youtube.com/@fluidsuite");
        } else if (action.equals("service")) {
            netTools.openAbsoluteWebPage("https://www.fluidsuite.example/calculation-service.xhtml");
        } else if (action.equals("theory")) {
            netTools.openAbsoluteWebPage(selectedCalculator.getTheoryPage());
        } else if (action.equals("contact")) {
            netTools.openAbsoluteWebPage("https://www.fluidsuite.example/contact.xhtml");
        } else if (action.equals("login_form")) {
            showLoginForm();
        } else if (action.equals("login")) {
            loginWithForm();
        } else if (action.equals("register")) {
            // The string is the card key that the intro screen shows; it has to match the name
            // used there exactly.
            introScreen.setVisible(true);
            introScreen.selectCardPane("Panel with registration fields and image");
        } else if (action.equals("close")) {
            quit();
        } else if (action.equals("recover_password")) {
            openPasswordResetPage();
        } else if (action.equals("recover_user_name")) {
            netTools.openAbsoluteWebPage("https://www.fluidsuite.example/recover-username.xhtml");
        } else if (action.equals("account_information")) {
            netTools.openAbsoluteWebPage("https://www.fluidsuite.example/account.xhtml");
        } else if (action.equals("subscription_extension")) {
            introScreen.showSubscription();
        } else if (action.equals("print")) {
            printResults();
        } else if (action.equals("new_user_calculate")) {
            newUserInformation();
        } else if (action.equals("registered_user_calculate")) {
            registeredUserInformation();
        } else if (action.equals("loggedin_user_calculate")) {
            loggedinUserInformation();
        } else if (action.equals("reset")) {
            resetPreferences();
        } else if (action.equals("reportProblem")) {
            reportProblem();
        } else if (action.equals("check_connection")) {
            checkServerConnection();
        }
    }
    
    /**
     * Copies the last check time kept by ConnectionStatus into the Connection menu panel;
     * connectionInfoPanel must already exist from createMenuBar.
     */
    public void setLastCheckConnection() {
        
        connectionInfoPanel.setLastCheck(ConnectionStatus.getLastCheck());
    }

    /**
     * The menu dot turns to CHECKING straight away on the calling thread. The server check runs on
     * a named background thread so the window stays responsive. The result colour is posted back
     * to the event thread through invokeLater, while the last-check update and the status lines
     * are made from the background thread.
     */
    private void checkServerConnection() {
        setConnectionMenuStatus(ConnectionMenuStatus.CHECKING);
        statusPanel.setStatusText("Connection check - checking");
        new Thread(() -> {
            boolean connected = netTools.checkServerConnection();

            SwingUtilities.invokeLater(() -> {
                setConnectionMenuStatus(connected
                        ? ConnectionMenuStatus.CONNECTED
                        : ConnectionMenuStatus.DISCONNECTED);
            });
            setLastCheckConnection();
            if (connected) {
                statusPanel.setStatusText("Connection check - connected");
            } else {
                statusPanel.setStatusText("Connection check - disconected");
            }
        }, "PFC-Connection-Check").start();
    }

    /**
     * The user name is appended as a query parameter only when it is known. NEW_USER status, null
     * or the literal string "null" (what String.valueOf gives for a null reference) open the page
     * without it.
     */
    private void openPasswordResetPage() {
        String username = loginController.getUser().getUserName();
        if (loginController.getUserStatus() == LoginController.Status.NEW_USER) {
            netTools.openAbsoluteWebPage("https://www.fluidsuite.example/password-reset.xhtml");
        } else if (username == null || username.equals("null")) {
            netTools.openAbsoluteWebPage("https://www.fluidsuite.example/password-reset.xhtml");
        } else {
            netTools.openAbsoluteWebPage("https://www.fluidsuite.example/password-reset.xhtml?u=" + username);
        }
    }

    /**
     * Each calculator menu item has its own lambda, so its action command never reaches
     * actionPerformed. Unlike the radio button handler it does not store START_CALCULATOR; it
     * selects the matching radio button by name instead.
     */
    private void createMenuItem(CalculatorPanel cp, JMenu menu) {
        JMenuItem menuItem = new JMenuItem(cp.getCalculatorName());
        // The mnemonic comes from the panel's getKeyStroke.
        menuItem.setMnemonic(cp.getKeyStroke());
        menuItem.setActionCommand(cp.getCalculatorName());
        menu.add(menuItem);
        menuItem.addActionListener((ActionEvent e) -> {
            cardPaneTable.setVisible(cp.getTable() != null);
            cL.show(cardPane, cp.getCalculatorName());
            cLTable.show(cardPaneTable, cp.getCalculatorName());
            selectedCalculator = cp;
            for (JRadioButton rb : rbCalculatorList) {
                if (rb.getText().equals(selectedCalculator.getCalculatorName())) {
                    rb.setSelected(true);
                    break;
                }
            }
        });
    }

    /**
     * The font size is handed to LookAndFeelManager, and the dialog tells the user the change
     * needs a restart.
     */
    private void changeFontSize(String size) {
        LookAndFeelManager.setFont(size);
        JOptionPane.showMessageDialog(this, "The new font size will be applied after restarting the application.", "Font size", JOptionPane.INFORMATION_MESSAGE);
    }

    private void changeLookAndFeel(String look) {
        LookAndFeelManager.apply(look, true);
    }

    /**
     * Generic menu item whose selection reaches actionPerformed with the given command; a null
     * icon gives a text-only item, as in the Look menu.
     */
    private void createMenuItem(String text, ImageIcon icon, int keyStroke, String action, JMenu menu) {
        JMenuItem menuItem = new JMenuItem(text, icon);
        menuItem.setMnemonic(keyStroke);
        menuItem.addActionListener(this);
        menuItem.setActionCommand(action);
        menu.add(menuItem);
    }

    /**
     * Builds seven menus in the order File, Calculator, Export, Contact, Account, Connection,
     * Look. All items except the calculator entries go through actionPerformed. The Account and
     * Connection menus each start with an embedded info panel and a separator above their items.
     */
    private JMenuBar createMenuBar() {
        JMenuBar menuBar = new JMenuBar();
        ImageIcon flatWordMenuIcon = createFlatIcon("down-arrow.svg", 16);
        ImageIcon flatExcelMenuIcon = createFlatIcon("down-arrow.svg", 16);
        ImageIcon flatOpenMenuIcon = createFlatIcon("open.svg", 16);
        ImageIcon flatSaveMenuIcon = createFlatIcon("save.svg", 16);
        ImageIcon flatSendMenuIcon = createFlatIcon("envelope.svg", 16);
        ImageIcon flatWebsiteMenuIcon = createFlatIcon("globe.svg", 16);
        ImageIcon flatFacebookMenuIcon = createFlatIcon("globe.svg", 16);
        ImageIcon flatLinkedInMenuIcon = createFlatIcon("globe.svg", 16);
        ImageIcon flatTubeMenuIcon = createFlatIcon("globe.svg", 16);
        ImageIcon flatForumMenuIcon = createFlatIcon("users.svg", 16);
        ImageIcon flatContactMenuIcon = createFlatIcon("contact.svg", 16);
        ImageIcon flatServiceMenuIcon = createFlatIcon("tree-palm.svg", 16);
        ImageIcon flatProblemMenuIcon = createFlatIcon("messages.svg", 16);
        ImageIcon flatRegisterMenuIcon = createFlatIcon("user-plus.svg", 16);
        ImageIcon flatLoginMenuIcon = createFlatIcon("log-in.svg", 16);
        ImageIcon flatPasswordMenuIcon = createFlatIcon("key.svg", 16);
        ImageIcon flatUserNameMenuIcon = createFlatIcon("user-key.svg", 16);
        ImageIcon flatStatusMenuIcon = createFlatIcon("rotate-ccw.svg", 16);
        ImageIcon flatExtendMenuIcon = createFlatIcon("report.svg", 16);
        ImageIcon flatCheckConnectionMenuIcon = createFlatIcon("rotate-ccw.svg", 16);
        ImageIcon flatConnectionDetailsMenuIcon = createFlatIcon("network.svg", 16);
        ImageIcon flatCloseMenuIcon = createFlatIcon("close.svg", 16);
        ImageIcon flatCopyMenuIcon = createFlatIcon("copy.svg", 16);

        menuFile = new JMenu("File");
        menuFile.setMnemonic(KeyEvent.VK_F);
        menuBar.add(menuFile);
        
        menuCalculator = new JMenu("Calculator");
        menuCalculator.setMnemonic(KeyEvent.VK_C);
        menuBar.add(menuCalculator);
        
        menuExport = new JMenu("Export");
        menuExport.setMnemonic(KeyEvent.VK_E);
        menuBar.add(menuExport);
        
        menuContact = new JMenu("Contact");
        menuContact.setMnemonic(KeyEvent.VK_T);
        menuBar.add(menuContact);
        
        // Created here and later updated by setAccountMenuStatus and setConnectionMenuStatus.
        accountInfoPanel = new PFC_AccountInfoPanel();
        
        connectionInfoPanel = new PFC_ConnectionInfoPanel();

        menuAccount = new JMenu("Account");
        menuAccount.setMnemonic(KeyEvent.VK_A);

        menuBar.add(menuAccount);
        
        
        menuConnection = new JMenu("Connection");
        menuConnection.setMnemonic(KeyEvent.VK_N);

        menuBar.add(menuConnection);

        menuLook = new JMenu("Look");
        menuLook.setMnemonic(KeyEvent.VK_L);
        menuBar.add(menuLook);

        // Calculator menu items follow calcPanelList order, so this must run after
        // createCalculatorPanels.
        for (CalculatorPanel cp : calcPanelList) {
            createMenuItem(cp, menuCalculator);
        }
        createMenuItem("Open", flatOpenMenuIcon, KeyEvent.VK_O, "open", menuFile);
        createMenuItem("Save", flatSaveMenuIcon, KeyEvent.VK_S, "save", menuFile);
        createMenuItem("Exit", flatCloseMenuIcon, KeyEvent.VK_X, "close", menuFile);
        createMenuItem("Copy to clipboard", flatCopyMenuIcon, KeyEvent.VK_C, "copy", menuExport);
        createMenuItem("Email results", flatSendMenuIcon, KeyEvent.VK_E, "send", menuExport);
        createMenuItem("Export to Word", flatWordMenuIcon, KeyEvent.VK_W, "word", menuExport);
        createMenuItem("Export to Excel", flatExcelMenuIcon, KeyEvent.VK_X, "excel", menuExport);
        createMenuItem("Web site", flatWebsiteMenuIcon, KeyEvent.VK_W, "website", menuContact);
        createMenuItem("Facebook", flatFacebookMenuIcon, KeyEvent.VK_F, "facebook", menuContact);
        createMenuItem("LinkedIn", flatLinkedInMenuIcon, KeyEvent.VK_L, "linkedIn", menuContact);
        createMenuItem("YouTube", flatTubeMenuIcon, KeyEvent.VK_T, "tube", menuContact);
        createMenuItem("Forum", flatForumMenuIcon, KeyEvent.VK_F, "forum", menuContact);
        createMenuItem("Contact", flatContactMenuIcon, KeyEvent.VK_C, "contact", menuContact);
        createMenuItem("Calculation service", flatServiceMenuIcon, KeyEvent.VK_S, "service", menuContact);
        createMenuItem("Report problem", flatProblemMenuIcon, KeyEvent.VK_P, "reportProblem", menuContact);
        

        menuConnection.add(connectionInfoPanel);
        menuConnection.addSeparator();
        createMenuItem("Check connection", flatCheckConnectionMenuIcon, KeyEvent.VK_C, "check_connection", menuConnection);
        createMenuItem("Connection details", flatConnectionDetailsMenuIcon, KeyEvent.VK_D, "connection", menuConnection);

        menuAccount.add(accountInfoPanel);
        menuAccount.addSeparator();
        createMenuItem("Login", flatLoginMenuIcon, KeyEvent.VK_L, "login_form", menuAccount);
        createMenuItem("Register", flatRegisterMenuIcon, KeyEvent.VK_R, "register", menuAccount);
        createMenuItem("Recover password", flatPasswordMenuIcon, KeyEvent.VK_P, "recover_password", menuAccount);
        createMenuItem("Recover username", flatUserNameMenuIcon, KeyEvent.VK_U, "recover_user_name", menuAccount);
        menuAccount.addSeparator();
        createMenuItem("Check account status", flatStatusMenuIcon, KeyEvent.VK_C, "check_account_status", menuAccount);
        createMenuItem("Extend subscription", flatExtendMenuIcon, KeyEvent.VK_E, "subscription_extension", menuAccount);
        
        createMenuItem("System look", null, KeyEvent.VK_W, "windows", menuLook);
        createMenuItem("Flat light look", null, KeyEvent.VK_L, "flatLight", menuLook);
        createMenuItem("Flat dark look", null, KeyEvent.VK_D, "flatDark", menuLook);
        createMenuItem("Nimbus look", null, KeyEvent.VK_N, "nimbus", menuLook);
        menuLook.addSeparator();
        createMenuItem("Small fonts", null, KeyEvent.VK_S, "small", menuLook);
        createMenuItem("Medium fonts", null, KeyEvent.VK_M, "medium", menuLook);
        createMenuItem("Large fonts", null, KeyEvent.VK_G, "large", menuLook);

        return menuBar;
    }

    /**
     * The button is refreshed with the status known now, then a login with saved credentials runs;
     * its callbacks refresh the button again with the new status.
     */
    private void checkAccountStatus() {
        setCalculateButton();
        statusPanel.setStatusText("Checking accout status");
        loginController.loginWithPreferences(statusPanel);
    }

    /**
     * The toolbar is shown straight after the request without waiting for the outcome.
     * handleLoginFailed switches back to the login card if the credentials are rejected.
     */
    private void loginWithForm() {
        setCalculateButton();
        statusPanel.setStatusText("Trying to log in");
        loginController.loginWithForm(txtUserName.getText(), txtPassword.getPassword());
        showCalculatorToolbar();
    }

    /**
     * Public so that callers outside createGUI can also retry a login with the saved credentials.
     */
    public void loginWithPreferences() {
        statusPanel.setStatusText("Trying to log in with saved username and password");
        loginController.loginWithPreferences(statusPanel);
        showCalculatorToolbar();
    }

    /**
     * Signs in without the server and returns to the toolbar.
     */
    private void loginOffline() {
        statusPanel.setStatusText("Trying to sign in offline");
        loginController.loginOffline(statusPanel);
        showCalculatorToolbar();
    }

    /**
     * Stops the periodic check and refreshes the button before asking. Choosing Contact (index 0)
     * opens a mail draft containing the status text. Cancel, or closing the dialog (which returns
     * -1), does nothing more.
     */
    @Override
    public void handleLocked() {
        statusPanel.setStatusText("This username is locked");
        disableCalculation();
        setCalculateButton();
        String[] options = {"Contact", "Cancel"};
        String message = "This username is temporarily locked.\nFor more information contact me by email.";
        String title = "Username locked";
        int selectedValue = JOptionPane.showOptionDialog(this, //The parent JFrame can go here
                message,
                title,
                JOptionPane.YES_NO_OPTION,
                JOptionPane.ERROR_MESSAGE,
                icoInfo,
                options,
                options[0]);
        switch (selectedValue) {
            case 0:
                DesktopTools.sendEmail("info@fluidsuite.example", "Locked username problem", statusPanel.getStatusTextWithHead().toString());
                break;
            default:
                break;
        }
    }

    /**
     * Handled like a locked name, with the same mail option, except that the button is refreshed
     * only through disableCalculation.
     */
    @Override
    public void handleNotActivated() {
        statusPanel.setStatusText("This username is not activated");
        disableCalculation();
        String[] options = {"Contact", "Cancel"};
        String message = "Account is not activated. Please activate using sent email, or request new activation email.";
        String title = "Account not activated";
        int selectedValue = JOptionPane.showOptionDialog(this, //The parent JFrame can go here
                message,
                title,
                JOptionPane.YES_NO_OPTION,
                JOptionPane.ERROR_MESSAGE,
                icoInfo,
                options,
                options[0]);
        switch (selectedValue) {
            case 0:
                DesktopTools.sendEmail("info@fluidsuite.example", "Account not activated problem", statusPanel.getStatusTextWithHead().toString());
                break;
            default:
                break;
        }
    }

    /**
     * Both variants refresh the button, log the problem and open the connection window; they
     * differ only in the status line.
     */
    @Override
    public void badConnection() {
        setCalculateButton();
        statusPanel.badConnectionInfo();
        connectionFrame.setVisible(true);
    }

    @Override
    public void badConnection(String message) {
        setCalculateButton();
        statusPanel.setStatusText(message);
        connectionFrame.setVisible(true);
    }

    /**
     * The mail body holds a header line, the status text with its head, and the recent PFCLogger
     * output between two marker lines. Each part ends with the platform line separator.
     */
    void sendEmailConnectionProblem() {
        StringBuilder report = new StringBuilder();

        report
                .append("Pipe Flow Calculators connection problem")
                .append(System.lineSeparator());

        report
                .append(statusPanel.getStatusTextWithHead())
                .append(System.lineSeparator());

        report
                .append(System.lineSeparator())
                .append("================ APPLICATION LOG ================")
                .append(System.lineSeparator())
                .append(PFCLogger.getRecentLog(10000))
                .append(System.lineSeparator())
                .append("================ END APPLICATION LOG ============");

        DesktopTools.sendEmail(
                "info@fluidsuite.example",
                "Problem with connection to calculator",
                report.toString()
        );
    }

    /**
     * Builds the same report layout as the connection problem mail, with a different heading and
     * subject.
     */
    private void reportProblem() {
        StringBuilder report = new StringBuilder();

        report
                .append("Pipe Flow Calculators problem")
                .append(System.lineSeparator());

        report
                .append(statusPanel.getStatusTextWithHead())
                .append(System.lineSeparator());

        report
                .append(System.lineSeparator())
                .append("================ APPLICATION LOG ================")
                .append(System.lineSeparator())
                .append(PFCLogger.getRecentLog(10000))
                .append(System.lineSeparator())
                .append("================ END APPLICATION LOG ============");

        DesktopTools.sendEmail(
                "info@fluidsuite.example",
                "Problem with calculator",
                report.toString()
        );
    }

    /**
     * Opens the web form page relative to the site with the current user name as its parameter.
     */
    void loginWithWebForm() {
        statusPanel.setStatusText("Trying to log in with web form");
        String webFormLogin = "webform.xhtml?u=" + loginController.getUser().getUserName();
        NetTools.openRelativeWebPage(webFormLogin);
    }

    /**
     * The entered code is written to the status log for both outcomes, and the result is returned
     * to the caller unchanged.
     */
    boolean checkLoginCode(String enteredCode) {
        boolean correct = loginController.checkCode(enteredCode);
        if (correct) {
            statusPanel.setStatusText("Code is correct: " + enteredCode);

        } else {
            statusPanel.setStatusText("Code is incorrect: " + enteredCode);
        }
        return correct;
    }

    @Override
    public void goodConnection() {
        statusPanel.goodConnectionInfo();
    }

    /**
     * Unlike handleLocked, this does not stop the periodic check. Option 0 opens a mail draft with
     * the status text.
     */
    @Override
    public void maximumLogins() {
        setCalculateButton();
        statusPanel.setStatusText("Due to too many login attempts, this username is locked for security reasons");
        String[] options = {"Report problem", "Cancel"};
        int selectedValue = JOptionPane.showOptionDialog(this, //The parent JFrame can go here
                "You have reached maximum number of log in attempts.",
                "Account is temporary blocked",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE,
                icoInfo, //Icon to use instead of the standard icons
                options,
                options[0]);
        if (selectedValue == 0) {
            DesktopTools.sendEmail("info@fluidsuite.example", "Problem with login to calculator", statusPanel.getStatusTextWithHead().toString());
        }
    }

    /**
     * Stops the periodic check, refreshes the button and opens the subscription view of the intro
     * screen; the two arguments are not read.
     */
    @Override
    public void handleExpiredSubscription(String username, String expiring) {
        disableCalculation();
        setCalculateButton();
        statusPanel.setStatusText("Subscription has expired");
        introScreen.showSubscription();
    }

    /**
     * Logs the valid subscription and refreshes the Calculate button for the current status.
     */
    @Override
    public void handleValidSubscription(String username, String expiring) {
        statusPanel.setStatusText("Subscription is valid");
        setCalculateButton();
    }

    /**
     * Shows the user name and expiry text. Extend (index 0) opens the subscription view. The
     * button is refreshed whatever the user chose.
     */
    private void showSubscriptionStatus() {
        StringBuilder sb = new StringBuilder();
        sb.append("Username: ").append(loginController.getUser().getUserName()).append("\n");
        sb.append("Subscribed for: ").append(loginController.getUser().getExpiring());
        String text = sb.toString();
        String title = "Subscription information";
        String[] options = {"Extend subscription", "Cancel"};
        int selectedValue = JOptionPane.showOptionDialog(this, //The parent JFrame can go here
                text,
                title,
                JOptionPane.YES_NO_OPTION,
                JOptionPane.INFORMATION_MESSAGE,
                icoInfo,
                options,
                options[0]);
        if (selectedValue == 0) {
            introScreen.showSubscription();
        }
        setCalculateButton();
    }

    /**
     * Skipped when ConnectionStatus already reports the server disconnected. Otherwise the request
     * runs on a CompletableFuture pool thread so startup does not wait for it. A dialog appears
     * only for a complete JSON reply whose expiring date is still in the future and whose type is
     * nonzero.
     */
    private void showMessage() {
        if (ConnectionStatus.isServerDisconnected()) {
            statusPanel.setStatusText("PFC server unavailable");
            return;
        }
        CompletableFuture.runAsync(() -> {

            String url = "message";
            HttpURLConnection conn = null;

            try {
                // "message" is a servlet path, requested with GET and with 1500 passed as the
                // timeout argument.
                conn = netTools.getServletConnection(url, "GET", 1500);

                StringBuilder response = new StringBuilder();

                try (BufferedReader in = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()))) {

                    String inputLine;
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                }

                // getInt and getString throw JSONException for a missing key or a wrong value
                // type, which the catch below logs.
                JSONObject object = new JSONObject(response.toString());

                int messageType = object.getInt("type");
                String expiring = object.getString("expiring");
                String title = object.getString("title");
                String message = object.getString("message");

                // A blank expiring field means the server has no message, so nothing is shown.
                if (expiring == null || expiring.trim().isEmpty()) {
                    PFCLogger.info("No message received from server");
                    return;
                }

                // LocalDate.parse accepts only the ISO yyyy-MM-dd form; any other text throws
                // DateTimeParseException and is caught below.
                LocalDate date = LocalDate.parse(expiring);
                LocalDate now = LocalDate.now();

                // isAfter is strict, so a message whose expiring date equals today is no longer
                // shown. Type 0 never shows a dialog.
                if (date.isAfter(now) && messageType != 0) {

                    // The dialog is posted to the event thread because this code runs on a pool
                    // thread.
                    SwingUtilities.invokeLater(() ->
                            JOptionPane.showMessageDialog(
                                    PFC_Frame.this,
                                    message,
                                    title,
                                    JOptionPane.INFORMATION_MESSAGE,
                                    icoInfo
                            )
                    );
                }

            } catch (IOException ex) {
                // Only an I/O failure updates the status panel, again through invokeLater. JSON
                // and date failures are only logged.
                PFCLogger.error("Message servlet connection error", ex);
                System.out.println("PFC_Frame: Message IOException");
                SwingUtilities.invokeLater(() ->
                        statusPanel.setStatusText("PFC server unavailable")
                );
            } catch (JSONException ex) {
                PFCLogger.error("Invalid JSON received from message servlet", ex);
                System.out.println("PFC_Frame: Message JSONException");
            } catch (DateTimeParseException ex) {
                PFCLogger.error("Invalid server message expiration date", ex);
                System.out.println("PFC_Frame: Message DateTimeParseException");
            } finally {
                // conn is still null when getServletConnection itself threw, hence the check
                // before disconnecting.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        });
    }

    /**
     * Switches the header to the login card and prefills both fields from the stored keys, which
     * are empty strings when absent.
     */
    void showLoginForm() {
        clLogin.show(topPane, "login");
        txtUserName.setText(prefsNew.get("login_key", ""));
        txtPassword.setText(prefsNew.get("password_key", ""));
    }

    /**
     * Returns false only when both stored keys are empty; a saved user name alone is enough to
     * return true.
     */
    public boolean prefsExist() {
        String loginKey = prefsNew.get("login_key", "");
        String passwordKey = prefsNew.get("password_key", "");
        if (loginKey.equals("") && passwordKey.equals("")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Needs the proxy card, so it only works for "native deployment". Each key is passed to the
     * changer before it is read. The fields are filled from stored values, with port 80 when none
     * is stored, and the enabled state and button label are set to match.
     */
    void showProxyForm() {
        clLogin.show(topPane, "proxy");

        prefsChanger.changeBooleanPreferencesLocation("is_proxy");
        prefsChanger.changeStringPreferencesLocation("proxy");
        prefsChanger.changeIntegerPreferencesLocation("port"); 
        prefsChanger.changeBooleanPreferencesLocation("use_proxy_auth");
        prefsChanger.changeStringPreferencesLocation("proxy_user");
        prefsChanger.changeStringPreferencesLocation("proxy_pass");

        chkProxy.setSelected(prefsNew.getBoolean("is_proxy", false));
        txtProxy.setText(prefsNew.get("proxy", ""));
        txtProxyPort.setText(String.valueOf(prefsNew.getInt("port", 80)));
        txtProxy.setEnabled(chkProxy.isSelected());
        lblProxy.setEnabled(chkProxy.isSelected());
        txtProxyPort.setEnabled(chkProxy.isSelected());
        lblProxyPort.setEnabled(chkProxy.isSelected());
        if (chkProxy.isSelected()) {
            btnProxy.setText("Set proxy");
        } else {
            btnProxy.setText("Cancel");
        }
        prefsChanger.changeBooleanPreferencesLocation("use_proxy_auth");
        prefsChanger.changeStringPreferencesLocation("proxy_user");
        prefsChanger.changeStringPreferencesLocation("proxy_pass");
        chkProxyAuthenticate.setSelected(prefsNew.getBoolean("use_proxy_auth", false));
        txtProxyUserName.setText(prefsNew.get("proxy_user", ""));
        txtProxyPassword.setText(prefsNew.get("proxy_pass", ""));
        chkProxyAuthenticate.setEnabled(chkProxy.isSelected());
        txtProxyUserName.setEnabled(chkProxyAuthenticate.isSelected() && chkProxy.isSelected());
        txtProxyPassword.setEnabled(chkProxyAuthenticate.isSelected() && chkProxy.isSelected());
        lblProxyUserName.setEnabled(chkProxyAuthenticate.isSelected() && chkProxy.isSelected());
        lblProxyPassword.setEnabled(chkProxyAuthenticate.isSelected() && chkProxy.isSelected());
    }

    /**
     * Switches the header back to the toolbar and recolours the Calculate button for the current
     * status.
     */
    void showCalculatorToolbar() {
        clLogin.show(topPane, "toolbar");
        setCalculateButton();
    }

    @Override
    public void handleLoginSuccess(boolean bOffline) {
        showCalculatorToolbar();
        if (!bOffline) {
            statusPanel.setStatusText("Successfully logged in online.");
        } else {
            // The offline counter is incremented before it is stored and shown, so a stored 4
            // becomes 5 and the status reads "Successfully logged in offline: 5".
            int loginNo = prefsNew.getInt("offline_login", 0);
            prefsNew.putInt("offline_login", ++loginNo);
            statusPanel.setStatusText("Successfully logged in offline: " + loginNo);
        }

    }

    /**
     * Stops the periodic check and brings back the login card so the user can type other
     * credentials.
     */
    @Override
    public void handleLoginFailed() {
        statusPanel.setStatusText("Login failed");
        disableCalculation();
        showLoginForm();
    }

    @Override
    public void correctPassword() {
        statusPanel.setStatusText("Correct password");
    }

    @Override
    public void correctUserName() {
        statusPanel.setStatusText("Correct username");
    }

    /**
     * Returns silently when the user object reports no connection, so this dialog only appears
     * after the server answered. Try again (index 0) just closes it, Recover password opens the
     * reset page, and Report problem opens a mail draft.
     */
    @Override
    public void wrongPassword() {
        if (!loginController.getUser().isConnected()) {
            return;
        }
        String message = "Can't verify password.\n"
                + "Please check that you have entered correct password.\n"
                + "If you have forgotten your password, you can recover it by clicking Recover password button.";
        String[] options = {"Try again", "Recover password", "Report problem"};
        int selectedValue = JOptionPane.showOptionDialog(this, //The parent JFrame can go here
                message,
                "Wrong credentials",
                JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.ERROR_MESSAGE,
                icoInfo,
                options,
                options[0]);

        if (selectedValue == 1) {
            netTools.openAbsoluteWebPage("https://www.fluidsuite.example/password-reset.xhtml");
        } else if (selectedValue == 2) {
            DesktopTools.sendEmail("info@fluidsuite.example", "Wrong password problem with calculator", statusPanel.getStatusTextWithHead().toString());
        }
    }

    /**
     * Same rule as wrongPassword: no dialog without a connection, and the three options close,
     * open the username recovery page, or draft a mail.
     */
    @Override
    public void wrongUserName() {
        if (!loginController.getUser().isConnected()) {
            return;
        }
        String message = "Can't verify username.\n"
                + "Please check that you have entered correct username.\n"
                + "If you have forgotten your username, you can recover it by clicking Recover username button.";
        String[] options = {"Try again", "Recover username", "Report problem"};
        int selectedValue = JOptionPane.showOptionDialog(this, //The parent JFrame can go here
                message,
                "Wrong credentials",
                JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.ERROR_MESSAGE,
                icoInfo,
                options,
                options[0]);
        switch (selectedValue) {
            case 0:
                break;
            case 1:
                netTools.openAbsoluteWebPage("https://www.fluidsuite.example/recover-username.xhtml");
                break;
            case 2:
                DesktopTools.sendEmail("info@fluidsuite.example", "Wrong username problem with calculator", statusPanel.getStatusTextWithHead().toString());
                break;
            default:
                break;
        }
    }

    /**
     * The "calculate" command set here is replaced at once by setCalculateButton, so the command
     * that finally applies follows the login status and stays "calculate" only for SUBSCRIBED.
     */
    @Override
    public void enableCalculation() {
        showCalculatorToolbar();
        cmdCalc.setEnabled(true);
        cmdCalc.setActionCommand("calculate");
        setCalculateButton();
    }

    /**
     * The button is not disabled. Calculation is blocked through
     * loginController.calculationEnabled, and this method refreshes the button and stops the
     * periodic check.
     */
    private void disableCalculation() {
        setCalculateButton();
        loginController.stopChecking();
        statusPanel.setStatusText("Periodic check stopped.");
    }

    /**
     * Logs the check, then reads is_proxy after the changer has handled that key and notes when
     * proxy settings are in use.
     */
    @Override
    public void connectionCheck() {
        statusPanel.connectionCheckInfo();
        prefsChanger.changeBooleanPreferencesLocation("is_proxy");
        if (prefsNew.getBoolean("is_proxy", false)) {
            statusPanel.setStatusText("Using proxy settings.");
        }
    }

    @Override
    public void periodicCheckStarted() {
        statusPanel.setStatusText("Periodic check started");
    }

    @Override
    public void periodicCheckStopped() {
        statusPanel.setStatusText("Periodic check stopped");
    }

    private void open() {
        osController.openFile();
    }

    private void save() {
        osController.saveFile(selectedCalculator);
    }

    /**
     * The unit system codes are "si" for metric and "en" for imperial, both handed to the selected
     * panel.
     */
    private void convertMetric() {
        convertUnits("si");
    }

    private void convertImperial() {
        convertUnits("en");
    }

    private void send() {
        osController.sendFile(selectedCalculator);
    }

    private void exportWord() {
        CalculatorPanel cp = getSelectedCalculatorPanel();
        ds.downloadWord(cp);
    }

    private void exportExcel() {
        CalculatorPanel cp = getSelectedCalculatorPanel();
        ds.downloadExcel(cp);
    }

    private void convertUnits(String sys) {
        selectedCalculator.convertUnits(sys);
    }

    /**
     * Writes the window bounds without flushing; quit flushes the node afterwards.
     */
    private void saveWindowLocation() {
        prefsNew.putInt("x", getX());
        prefsNew.putInt("y", getY());
        prefsNew.putInt("width", getWidth());
        prefsNew.putInt("height", getHeight());
    }

    /**
     * The window location is saved before the question, so it is stored even when the user
     * cancels. On OK (0) the activity session and the preference node are flushed. A failure in
     * either step is only written to the status log, and the application still exits.
     */
    void quit() {
        saveWindowLocation();
        int quit = JOptionPane.showConfirmDialog(this, "Exit calculator?", "Confirmation", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, icoInfo);
        if (quit == 0) {
            try {
                CalculatorPanel.getActivityTracker().flushSession(true);
            } catch (Exception ex) {
                statusPanel.setStatusText(ex.toString());
            }
            try {
                prefsNew.flush();
            } catch (BackingStoreException ex) {
                statusPanel.setStatusText(ex.toString());
            }
            System.exit(0);
        }
    }

    /**
     * "Don't reset" is the default option. Choosing Reset clears both login fields and passes this
     * frame to PreferencesController for deletion.
     */
    private void resetPreferences() {
        String title = "Reeset data";
        String text = "Do you want to reset saved user data?";
        String[] options = {"Reset", "Don't reset"};
        int i = JOptionPane.showOptionDialog(this, text, title, JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, icoInfo, options, options[1]);
        if (i == 0) {
            txtUserName.setText("");
            txtPassword.setText("");
            this.preferencesController.deletePreferences(this);
        }
    }

    /**
     * Removes the five login and subscription keys. Window bounds, proxy settings, the start
     * calculator and the offline login counter are kept.
     */
    @Override
    public void deletePreferences() {
        prefsNew.remove("login_key");
        prefsNew.remove("user_id");
        prefsNew.remove("password_key");
        prefsNew.remove("subscription_expiry");
        prefsNew.remove("subscription_expiry_key");
        statusPanel.setStatusText("User preferences deleted");
    }

    private void printResults() {
        selectedCalculator.printResults();
    }

    /**
     * The four registration callbacks only print a line to standard output.
     */
    @Override
    public void handleEmailExists() {
        System.out.println("PFC_Frame, email exists");
    }

    @Override
    public void handleUserExists() {
        System.out.println("PFC_Frame, user exists");
    }

    @Override
    public void registrationSuccess() {
        System.out.println("PFC_Frame, registration success");
    }

    @Override
    public void failedRegistration() {
        System.out.println("PFC_Frame, registration failed");
    }

    /**
     * Register (0) and Login (1) open the intro screen on the matching card. Both also move the
     * login listener role from this frame to the intro screen's controller, so later login events
     * go there instead of here. Cancel or closing the dialog changes nothing.
     */
    private void newUserInformation() {
        Object[] options1 = {"Register", "Login", "Cancel"};
        int n = JOptionPane.showOptionDialog(this,
                "Please use registration form to register new account. \nIf you already have the account please login.",
                "Register account",
                JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.INFORMATION_MESSAGE,
                icoInfo,
                options1,
                options1[0]);
        if (n == 0) {
            showIntroScreen();
            introScreen.selectCardPane("Panel with registration fields and image");
            loginController.removeLoginListener(this);
            loginController.addLoginListener(introScreen.getIntroScreenController());
        } else if (n == 1) {
            showIntroScreen();
            introScreen.selectCardPane("Panel with login fields and image");
            loginController.removeLoginListener(this);
            loginController.addLoginListener(introScreen.getIntroScreenController());
        }
    }

    /**
     * Login (0) opens the intro screen's login card and hands the login listener role to its
     * controller, as in newUserInformation.
     */
    private void registeredUserInformation() {
        Object[] options2 = {"Login", "Cancel"};
        int n = JOptionPane.showOptionDialog(this,
                "Please login with your credentials.",
                "Login",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.INFORMATION_MESSAGE,
                icoInfo,
                options2,
                options2[0]);
        if (n == 0) {
            showIntroScreen();
            introScreen.selectCardPane("Panel with login fields and image");
            loginController.removeLoginListener(this);
            loginController.addLoginListener(introScreen.getIntroScreenController());
        }
    }

    /**
     * Subscribe opens the subscription view. Activate checks the subscription: any expiring text
     * containing a hyphen, such as a negative count, is shown as "0 days". A subscribed user sees
     * the validity dialog and goes through handleValidSubscription; otherwise
     * handleExpiredSubscription runs.
     */
    private void loggedinUserInformation() {
        String username = loginController.getUser().getUserName();
        Object[] options3 = {"Subscribe", "Activate", "Cancel"};
        int n = JOptionPane.showOptionDialog(this,
                "Please select the subscription plan.",
                "Subscribe",
                JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.INFORMATION_MESSAGE,
                icoInfo,
                options3,
                options3[0]);
        if (n == 0) {
            introScreen.showSubscription();
        } else if (n == 1) {
            boolean subscribed = loginController.isSubscribed();
            String expiring = loginController.getUser().getExpiring();
            if (expiring.contains("-")) {
                expiring = "0 days";
            }
            String text = "Your subscription is valid for: " + expiring;
            if (subscribed) {
                JOptionPane.showMessageDialog(this, text, "Subscription information", JOptionPane.INFORMATION_MESSAGE, icoInfo);
                handleValidSubscription(username, expiring);
            } else {
                handleExpiredSubscription(username, expiring);
            }
        }
    }

    /**
     * Brings the intro screen forward and gives it focus, so it appears in front of the main
     * frame.
     */
    private void showIntroScreen() {
        introScreen.setVisible(true);
        introScreen.toFront();
        introScreen.requestFocus();
    }

    /**
     * Lets other classes add a line to the status log.
     */
    public void addMessage(String string) {
        statusPanel.setStatusText(string);
    }

    public void setOpenFile(File file) {
        openPfcxFile = file;
    }

    /**
     * Ignored before createGUI, while introScreen is still null.
     */
    public void setNewUser(boolean newUser) {
        if (introScreen != null) {
            introScreen.setNewUser(newUser);
        }
    }
    
    /**
     * Needs menuAccount and accountInfoPanel from createMenuBar. REGISTERED and LOGGEDIN both get
     * the success colour and differ only in tooltip. The info panel is then updated with the name,
     * status and expiry text.
     */
    public void setAccountMenuStatus() {
        LoginController.Status status = loginController.getUserStatus();

        Color accent = getColor("Component.focusColor", new Color(96,165,250));
        Color success = getColor("Component.success.foreground", new Color(34,197,94));
        Color warning = getColor("Component.warning.foreground", new Color(245,158,11));

        switch (status) {
            case NEW_USER:
                menuAccount.setIcon(createStatusIcon(warning));
                menuAccount.setToolTipText("Not signed in");
                break;
            case REGISTERED:
                menuAccount.setIcon(createStatusIcon(success));
                menuAccount.setToolTipText("Registered user");
                break;
            case LOGGEDIN:
                menuAccount.setIcon(createStatusIcon(success));
                menuAccount.setToolTipText("Signed in");
                break;
            case SUBSCRIBED:
                menuAccount.setIcon(createStatusIcon(accent));
                menuAccount.setToolTipText("Subscription active");
                break;
        }
        accountInfoPanel.updateAccount(
                loginController.getUser().getUserName(),
                loginController.getUserStatus(),
                loginController.getUser().getExpiring()
        );
    }

    /**
     * Draws an 8 pixel antialiased disc at offset 1 in a 10 by 10 transparent image, leaving a
     * clear 1 pixel margin. The graphics context is disposed in finally.
     */
    private Icon createStatusIcon(Color color) {
        int size = 10;

        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = image.createGraphics();
        try {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(color);
            g2.fillOval(1, 1, size - 2, size - 2);
        } finally {
            g2.dispose();
        }

        return new ImageIcon(image);
    }
    
    /**
     * Every status maps to one colour and tooltip on the Connection menu, and the embedded info
     * panel gets the same status; needs createGUI to have built the menu.
     */
    public void setConnectionMenuStatus(ConnectionMenuStatus status) {
        Color accent = getColor("Component.focusColor", new Color(96,165,250));
        Color success = getColor("Component.success.foreground", new Color(34,197,94));
        Color warning = getColor("Component.warning.foreground", new Color(245,158,11));
        Color error = getColor("Component.error.foreground", new Color(239,68,68));
        Color neutral = getColor("Label.disabledForeground", new Color(156,163,175));

        switch (status) {
            case OFFLINE:
                menuConnection.setIcon(createStatusIcon(neutral));
                menuConnection.setToolTipText("Offline mode - server connection not checked");
                break;
            case UNKNOWN:
                menuConnection.setIcon(createStatusIcon(neutral));
                menuConnection.setToolTipText("Connection status unknown");
                break;
            case CHECKING:
                menuConnection.setIcon(createStatusIcon(warning));
                menuConnection.setToolTipText("Checking connection...");
                break;
            case CONNECTED:
                menuConnection.setIcon(createStatusIcon(success));
                menuConnection.setToolTipText("Server connected");
                break;
            case DISCONNECTED:
                menuConnection.setIcon(createStatusIcon(error));
                menuConnection.setToolTipText("Server not connected");
                break;
        }

        connectionInfoPanel.updateConnectionStatus(status);
    }

    /**
     * Logs the early renewal flag of the current user before returning it.
     */
    public boolean earlyRenewal() {
        boolean earlyRenewal = loginController.getUser().isEarlyRenewal();
        PFCLogger.info("Early renewal user: " + earlyRenewal);
        return earlyRenewal;
    }
}
