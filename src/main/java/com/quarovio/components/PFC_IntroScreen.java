/*
 * Builds a Swing window that takes a user through account creation, sign-in, choosing a paid plan,
 * starting a free trial and waiting for a browser payment. All five views are cards in one
 * CardLayout, built once by createGUI during construction. User actions go to
 * IntroScreenController, which answers through the public methods here: showLogin,
 * showSubscription, showActivate, the payment-state setters and resetRegisterButton. Plan buttons
 * are rebuilt from PriceOption.fetchOptions() and filtered by the newUser flag and the main
 * frame's early-renewal state. Showing the window attaches the controller as a listener, and
 * close() detaches it before handing control back to the main frame.
 */
package com.quarovio.components;

import com.formdev.flatlaf.extras.FlatSVGIcon;
import com.quarovio.controllers.IntroScreenController;
import com.quarovio.entities.PriceOption;
import com.quarovio.service.StripeDesktopFlow;
import com.quarovio.tools.NetTools;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Intro screen for Pipe Flow Calculations: Handles user registration, login, and service subscriptions.
 * Provides GUI components for user interaction and integrates with PFC_Frame (main frame).
 * Dynamically generates subscription buttons based on user status and available pricing options.
 * Includes free trial activation and privacy policy links.
 */

public class PFC_IntroScreen extends JFrame {

    // Main frame reference
    PFC_Frame pfc_frame;
    
    // GUI components
    JPanel cards;
    /**
     * Fetched back from cards in createGUI; selectCardPane calls show on it, so it must be set
     * before the first card switch.
     */
    CardLayout cl;
    /**
     * Kept as a field because resetRegisterButton restores it from controller callbacks. It is
     * assigned in createPaneRegistration and is also the root pane's default button.
     */
    JButton btnRegister;
    
    // URLs for policy pages
    private static final String PRIVACY_PAGE = "privacy.xhtml";
    /**
     * Relative page names, not full addresses, handed to NetTools.openRelativeWebPage by the
     * footer buttons and the password recovery link.
     */
    private static final String TERMS_PAGE = "terms.xhtml";
    private static final String CONTACT_PAGE = "contact.xhtml";
    private static final String RESET_PAGE = "password-reset.xhtml";
    
    // Card identifiers for layout manager
    public static final String REGISTRATION = "Panel with registration fields and image";
    /**
     * Like REGISTRATION above, these strings serve only as card keys. createGUI registers each
     * card under one, and selectCardPane shows a card by the same string, so each must stay
     * distinct.
     */
    public static final String LOGIN = "Panel with login fields and image";
    public static final String SUBSCRIPTION = "Panel with subscription plans and services list";
    public static final String FREE_TRIAL = "Panel with information about free trial service initiation";
    public static final String ACTIVATE = "Panel with activation button";
    
    // Icons
    final ImageIcon imgLogin = createFlatIcon("log-in.svg", 16);
    /**
     * Field initializers run before the constructor body, so these icons exist when createGUI
     * builds the buttons. createFlatIcon recolors each SVG to the look-and-feel label color.
     */
    final ImageIcon imgKey = createFlatIcon("key.svg", 16);
    final ImageIcon imgUser = createFlatIcon("user-plus.svg", 16);
    final ImageIcon imgExternal = createFlatIcon("external.svg", 16);
    final ImageIcon imgTick = createFlatIcon("calculator.svg", 24);

    // Custom font (Daggersquare)
    Font customFont;
    
    /**
     * Set by a plan button just before the checkout session is requested, and reused by "Open
     * payment page" to request a session for the same plan. It is null until some plan button has
     * been clicked.
     */
    private String selectedService;
    /**
     * Both are created in createActivatePanel and changed by the payment-state setters and the
     * stop and close buttons on the activate card.
     */
    private JLabel lblPaymentStatus;
    private JProgressBar progressWaiting;
    // Flag for new users (no previous subscription)
    private volatile boolean newUser = false;
    /**
     * Assigned in createSubscriptions. setNewUser tests it for null, so a call made before the GUI
     * exists only stores the flag.
     */
    private JPanel paneServicesGrid;   // panel containing subscription buttons
    /**
     * Created in the constructor with this window, so the controller can call back into the public
     * show and set methods.
     */
    private final IntroScreenController introScreenController;

    /**
     * Constructor: Initializes the intro screen.
     * @param pfc_frame The main frame to return to after intro.
     * @param newUser Flag to indicate if user has no previous subscription.
     */
    public PFC_IntroScreen(PFC_Frame pfc_frame, boolean newUser) {
        // Stored before createGUI because createSubscriptions leads to checkShowButton, which
        // reads this flag to decide which plan buttons appear.
        this.newUser = newUser;
        this.pfc_frame = pfc_frame;
        this.introScreenController = new IntroScreenController(this);
        createGUI();
        // Reapplies the installed look and feel to every component built in createGUI, then pack
        // sizes the window to the result.
        SwingUtilities.updateComponentTreeUI(this);
        pack();
        // Overrides the screen centering done at the end of createGUI, so the window opens over
        // the main frame instead.
        this.setLocationRelativeTo(pfc_frame);
        // componentShown is delivered each time the window is made visible, so open() attaches
        // the controller whenever the screen is shown again after close() detached it.
        this.addWindowListener(new java.awt.event.WindowAdapter() {
            // JFrame already hides on close by default. Routing the title-bar close through
            // close() also detaches the controller and brings the main frame back.
            @Override
            public void windowClosing(java.awt.event.WindowEvent windowEvent) {
                close();
            }
        });
        this.addComponentListener(new java.awt.event.ComponentAdapter() {
            @Override
            public void componentShown(java.awt.event.ComponentEvent componentEvent) {
                open();
            }
        });
    }
    
    /**
     * Closes the frame and returns control to the main frame.
     */
    public void close() {
        // Hides this window and stops controller callbacks before the main frame is shown and
        // raised, so the main frame ends up in front.
        this.setVisible(false);
        // Pairs with open(). componentShown attaches the controller each time the window appears,
        // and this removes it each time, so one show/close cycle adds and removes the listener
        // once.
        introScreenController.removeAsListener();
        pfc_frame.setVisible(true);
        pfc_frame.setCalculateButton();
        pfc_frame.toFront();
    }

    /**
     * Opens the frame and attaches listeners.
     */
    private void open() {
        // Called only from the componentShown listener set up in the constructor.
        introScreenController.addAsListener();
    }

    /**
     * Creates the graphical user interface for the intro screen.
     * Sets up panels, layouts, buttons, and window properties.
     * Uses CardLayout to switch between registration/login/subscription/free trial/activate views.
     */
    private void createGUI() {
        setTitle("Pipe flow calculators by hydrocalc.example");
        
        // Load custom font
        GraphicsEnvironment ge = null;
        // The font file is read from the resource folder of this class. If reading or parsing
        // fails, the exception is printed and customFont keeps its null default.
        try (InputStream fontStream = PFC_IntroScreen.class.getResourceAsStream("daggersquare.otf")) {
            ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
            // deriveFont(24f) gives the 24-point size used by the card titles. Registering the
            // font makes its family available through the graphics environment by name as well.
            customFont = Font.createFont(Font.TRUETYPE_FONT, fontStream).deriveFont(24f);
            ge.registerFont(customFont);
        } catch (FontFormatException e) {
            System.out.println("Font format exception " + e);
        } catch (IOException e) {
            System.out.println("IO exception " + e);
        }

        // Initialize panels
        JPanel pane = new JPanel(new BorderLayout(10, 10));
        cards = new JPanel(new CardLayout(10, 10));
        JPanel paneRegistration = new JPanel();
        JPanel paneLogin = new JPanel();
        JPanel paneSubscriptions = new JPanel();
        JPanel paneFreeTrial = new JPanel();
        JPanel paneActivate = new JPanel();
        JPanel paneFooter = new JPanel(new BorderLayout());

        // Get CardLayout for switching views
        cl = (CardLayout)cards.getLayout();

        // Populate panels with specific content
        paneRegistration.add(createPaneRegistration());
        paneLogin.add(createLogin());
        paneSubscriptions.add(createSubscriptions());
        paneFreeTrial.add(createFreeTrial());
        paneActivate.add(createActivatePanel());
        paneFooter.add(createFooterPanel(), BorderLayout.EAST);

        // Add panels to cards
        cards.add(paneRegistration, REGISTRATION);
        cards.add(paneLogin, LOGIN);
        cards.add(paneSubscriptions, SUBSCRIPTION);
        cards.add(paneFreeTrial, FREE_TRIAL);
        cards.add(paneActivate, ACTIVATE);

        // Assemble main panel
        pane.add(cards, BorderLayout.CENTER);
        pane.add(paneFooter, BorderLayout.SOUTH);

        // Show initial card (registration)
        selectCardPane(REGISTRATION);

        // Set frame icon
        setIconImage(createImageIcon("logo-icon-48.png").getImage());

        // Add panel to frame
        add(pane);
        
        //Display the window.
        pack();
        // Passing null centers the window on screen; the constructor later re-centers it over the
        // main frame.
        setLocationRelativeTo(null);
        
        // Show the frame
        toFront();
        requestFocus();
    }
    
    /**
     * Creates footer panel with policy links.
     * @return JPanel containing contact, privacy and terms buttons.
     */
    private JPanel createFooterPanel() {
        JPanel paneFooter = new JPanel(new BorderLayout());
        
        // One row of three cells with a 5-pixel gap. GridLayout gives every cell the same width,
        // that of the widest button, so all three footer buttons come out equally wide.
        JPanel paneButtons = new JPanel(new GridLayout(1, 3, 5, 0));
        JButton btnContact = new JButton("Contact", imgExternal);
        JButton btnPrivacy = new JButton("Privacy", imgExternal);
        JButton btnTerms = new JButton("Terms of service", imgExternal);
    
        // Open privacy page in browser
        btnPrivacy.addActionListener(e -> {
            NetTools.openRelativeWebPage(PRIVACY_PAGE);
        });

        // Open contact page in browser
        btnContact.addActionListener(e -> {
            NetTools.openRelativeWebPage(CONTACT_PAGE);
        });

        // Open terms page in browser
        btnTerms.addActionListener(e -> {
            NetTools.openRelativeWebPage(TERMS_PAGE);
        });

        paneButtons.add(btnContact);
        paneButtons.add(btnPrivacy);
        paneButtons.add(btnTerms);

        // Add border and position buttons
        paneFooter.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 10));
        paneFooter.add(paneButtons, BorderLayout.EAST);
        
        return paneFooter;
    }

    /**
     * Creates the login panel.
     * Simple form with username, password, sign in button, and links to password recovery and registration.
     * @return JPanel containing login form.
     */
    private JPanel createLogin() {
        // Two equal columns: the form on the left and the splash image on the right. GridLayout
        // makes both halves as wide as the wider one.
        JPanel paneTop = new JPanel(new GridLayout(1, 2, 10, 10));
        paneTop.setOpaque(false);
        JPanel paneLogin = new JPanel(new BorderLayout());
        paneLogin.setOpaque(false);

        // Title
        JLabel lblTitle = new JLabel("Sign in");
        lblTitle.setFont(customFont);

        // Input fields
        Dimension lblSize = new Dimension(75, 25);
        JLabel lblUserName = new JLabel("User name");
        JPanel paneUserSize = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        paneUserSize.setPreferredSize(lblSize);
        paneUserSize.setOpaque(false);
        paneUserSize.add(lblUserName);

        JLabel lblPassword = new JLabel("Password");
        JPanel panePasswordSize = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        panePasswordSize.setPreferredSize(lblSize);
        panePasswordSize.setOpaque(false);
        panePasswordSize.add(lblPassword);
        
        JTextField txtUserName = new JTextField(20);
        JPasswordField txtPassword = new JPasswordField(20);
        
        JPanel paneUserName = new JPanel(new FlowLayout(FlowLayout.LEFT));
        paneUserName.setOpaque(false);
        paneUserName.add(paneUserSize);
        paneUserName.add(txtUserName);
        
        JPanel panePassword = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panePassword.setOpaque(false);
        panePassword.add(panePasswordSize);
        panePassword.add(txtPassword);
        
        // BoxLayout on the Y axis positions children by their alignmentX. All rows get
        // LEFT_ALIGNMENT so none of them is shifted sideways against the others.
        JPanel paneNorth = new JPanel();
        paneNorth.setLayout(new BoxLayout(paneNorth, BoxLayout.Y_AXIS));
        paneNorth.setOpaque(false);
        lblTitle.setAlignmentX(Component.LEFT_ALIGNMENT);
        paneUserName.setAlignmentX(Component.LEFT_ALIGNMENT);
        panePassword.setAlignmentX(Component.LEFT_ALIGNMENT);

        // Vertical struts fix the spacing: 28 above the title, then 20, 8 and 16 pixels between
        // rows.
        paneNorth.add(Box.createVerticalStrut(28));
        paneNorth.add(lblTitle);
        paneNorth.add(Box.createVerticalStrut(20));
        paneNorth.add(paneUserName);
        paneNorth.add(Box.createVerticalStrut(8));
        paneNorth.add(panePassword);
        paneNorth.add(Box.createVerticalStrut(16));
        
        // Buttons
        JButton btnLogin = new JButton("Sign in", imgLogin);
        btnLogin.setMargin(new Insets(10, 18, 10, 18));

        JButton linkPassword = createLinkButton("Recover password", imgKey);
        JButton linkRegister = createLinkButton("No account yet? Create account", imgUser);

        // Add action listeners
        btnLogin.addActionListener(e -> {
            // The fields are read at click time, and getPassword returns a char array rather than
            // a String. The controller decides what follows a successful or failed sign-in.
            introScreenController.login(txtUserName.getText(), txtPassword.getPassword());
        });
        
        linkPassword.addActionListener(e -> {
            NetTools.openRelativeWebPage(RESET_PAGE);
        });
        
        // Only the card changes. The registration card has its own field instances, so nothing
        // typed here carries over.
        linkRegister.addActionListener(e -> {
            selectCardPane(REGISTRATION);
        });
        
        JPanel paneButtons = new JPanel();
        paneButtons.setLayout(new BoxLayout(paneButtons, BoxLayout.Y_AXIS));
        // The panel and every button use RIGHT_ALIGNMENT, so the column lines up on its right
        // edge.
        paneButtons.setAlignmentX(Component.RIGHT_ALIGNMENT);
        paneButtons.setOpaque(false);
        btnLogin.setAlignmentX(Component.RIGHT_ALIGNMENT);
        linkPassword.setAlignmentX(Component.RIGHT_ALIGNMENT);
        linkRegister.setAlignmentX(Component.RIGHT_ALIGNMENT);
        paneButtons.add(btnLogin);
        paneButtons.add(Box.createVerticalStrut(8));
        paneButtons.add(linkPassword);
        paneButtons.add(Box.createVerticalStrut(4));
        paneButtons.add(linkRegister);
        
        // Assemble panel
        paneLogin.add(paneNorth, BorderLayout.NORTH);
        paneLogin.add(paneButtons, BorderLayout.SOUTH);

        // Image panel
        JPanel paneImage = new JPanel();
        paneImage.setOpaque(false);
        paneImage.add(createImagePanel());

        // Combine into top panel
        paneTop.add(paneLogin);
        paneTop.add(paneImage);

        return paneTop;
    }
    
    public void resetRegisterButton() {
        // Posted with invokeLater so the change runs on the event dispatch thread, whatever thread
        // calls it. When called from the click handler, it runs after that handler returns.
        SwingUtilities.invokeLater(() -> {
            btnRegister.setEnabled(true);
            btnRegister.setText("Create account");
        });
    }
    
    /**
     * Creates the registration panel.
     * Simple form for user entry with email, username, password, register button, and link to login.
     * @return JPanel containing registration form.
     */
    private JPanel createPaneRegistration() {
        // Same two-column layout as the login card, but these panels keep their default opacity.
        JPanel paneTop = new JPanel(new GridLayout(1, 2, 10, 10));
        JPanel paneRegister = new JPanel(new BorderLayout());

        // Title
        JLabel lblTitle = new JLabel("Register account");
        lblTitle.setFont(customFont);

        // Input fields
        Dimension lblSize = new Dimension(75, 25);
        JLabel lblEmail = new JLabel("E-mail");
        JPanel paneEmailSize = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        paneEmailSize.setPreferredSize(lblSize);
        paneEmailSize.add(lblEmail);
        
        JLabel lblUserName = new JLabel("User name");
        JPanel paneUserSize = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        paneUserSize.setPreferredSize(lblSize);
        paneUserSize.add(lblUserName);

        JLabel lblPassword = new JLabel("Password");
        JPanel panePasswordSize = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        panePasswordSize.setPreferredSize(lblSize);
        panePasswordSize.add(lblPassword);
                
        JTextField txtEmail = new JTextField(20);
        JTextField txtUserName = new JTextField(20);
        JPasswordField txtPassword = new JPasswordField(20);
        
        JPanel paneEmail = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JPanel paneUserName = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JPanel panePassword = new JPanel(new FlowLayout(FlowLayout.LEFT));
        paneEmail.add(paneEmailSize);
        paneEmail.add(txtEmail);
        paneUserName.add(paneUserSize);
        paneUserName.add(txtUserName);
        panePassword.add(panePasswordSize);
        panePassword.add(txtPassword);
        
        // Compose options panel
        JPanel paneNorth = new JPanel();
        paneNorth.setLayout(new BoxLayout(paneNorth, BoxLayout.Y_AXIS));
        paneNorth.setOpaque(false);
        lblTitle.setAlignmentX(Component.LEFT_ALIGNMENT);
        paneEmail.setAlignmentX(Component.LEFT_ALIGNMENT);
        paneUserName.setAlignmentX(Component.LEFT_ALIGNMENT);
        panePassword.setAlignmentX(Component.LEFT_ALIGNMENT);

        paneNorth.add(lblTitle);
        paneNorth.add(Box.createVerticalStrut(12));
        paneNorth.add(paneEmail);
        paneNorth.add(Box.createVerticalStrut(8));
        paneNorth.add(paneUserName);
        paneNorth.add(Box.createVerticalStrut(8));
        paneNorth.add(panePassword);
        paneNorth.add(Box.createVerticalStrut(16));
        
        // Buttons
        btnRegister = new JButton("Create account", imgUser);
        btnRegister.setMargin(new Insets(10, 18, 10, 18));
        // The text fields here have no action listeners of their own, so pressing Enter in them
        // activates this default button.
        getRootPane().setDefaultButton(btnRegister);

        JButton linkLogin = createLinkButton("Already have account? Sign in from here.", imgUser);

        // Add action listeners
        linkLogin.addActionListener(e -> {
            selectCardPane(LOGIN);
        });
        
        JPanel paneButtons = new JPanel();
        paneButtons.setLayout(new BoxLayout(paneButtons, BoxLayout.Y_AXIS));
        paneButtons.setAlignmentX(Component.RIGHT_ALIGNMENT);
        paneButtons.setOpaque(false);
        btnRegister.setAlignmentX(Component.RIGHT_ALIGNMENT);
        linkLogin.setAlignmentX(Component.RIGHT_ALIGNMENT);
        paneButtons.add(btnRegister);
        paneButtons.add(Box.createVerticalStrut(8));
        paneButtons.add(linkLogin);
        
        // Add action listeners
        btnRegister.addActionListener(e -> {
            // The button is disabled and relabeled before the request is sent, so a second click
            // cannot start another registration. resetRegisterButton re-enables it: here when the
            // input is refused, otherwise from the controller's answers.
            btnRegister.setEnabled(false);
            btnRegister.setText("Registering...");
            if (!introScreenController.register(txtEmail.getText(), txtUserName.getText(), txtPassword.getPassword())) {
                resetRegisterButton();
            }
        });
        
        // Assemble panel
        paneRegister.add(paneNorth, BorderLayout.NORTH);
        paneRegister.add(paneButtons, BorderLayout.SOUTH);

        // Image panel
        JPanel paneImage = new JPanel();
        paneImage.add(createImagePanel());

        // Combine into top panel
        paneTop.add(paneRegister);
        paneTop.add(paneImage);

        return paneTop;
    }
    
    private JButton createLinkButton(String text, Icon icon) {
        JButton button = new JButton(text, icon);

        // These settings make the button look like a hyperlink: no border, fill or focus ring,
        // plus blue text and a hand cursor.
        button.setBorderPainted(false);
        button.setContentAreaFilled(false);
        button.setFocusPainted(false);
        button.setOpaque(false);

        // Kept in a local variable so mouseExited can restore it after the lighter hover color.
        Color linkColor = new Color(96, 165, 250);
        button.setForeground(linkColor);
        button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        button.setHorizontalAlignment(SwingConstants.RIGHT);

        // Hover effect
        button.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                button.setForeground(new Color(147, 197, 253)); // Lighter blue on hover
            }

            @Override
            public void mouseExited(java.awt.event.MouseEvent evt) {
                button.setForeground(linkColor);
            }
        });

        return button;
    }

    /**
     * Creates the free trial panel.
     * @return JPanel for free trial info and activation.
     */
    private JPanel createFreeTrial() {
        JPanel paneTop = new JPanel(new GridLayout(1, 2, 10, 10));
        JPanel paneFreeTrial = new JPanel(new BorderLayout());

        // Title
        JLabel lblTitle = new JLabel("Just a click away");
        lblTitle.setFont(customFont);
        
        JPanel paneNorth = new JPanel(new GridLayout(2, 1, 10, 0));
        paneNorth.add(lblTitle);
        
        JLabel lblFreeTrial = new JLabel("Your free trial is ready");
        // Uses the 24-point custom font, which makes the activate button as large as a card title.
        JButton btnActivate = new JButton("Activate calculator", imgTick);
        btnActivate.setFont(customFont);

        // Compose options panel
        JPanel paneButtons = new JPanel(new BorderLayout(5, 5));
        paneButtons.add(lblFreeTrial, BorderLayout.NORTH);
        paneButtons.add(btnActivate, BorderLayout.CENTER);
        paneButtons.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // Add action listeners
        btnActivate.addActionListener(e -> {
            // The controller drives whatever follows, such as closing the window or changing
            // cards; the button itself stays enabled.
            introScreenController.activateFreeTrial();
        });

        // Compose left side panels
        paneFreeTrial.add(paneNorth, BorderLayout.NORTH);
        paneFreeTrial.add(paneButtons, BorderLayout.CENTER);

        // Right side: feature list
        JPanel paneServices = new JPanel();
        // createPaneServices builds a fresh panel on each call. A Swing component can have only
        // one parent, so this card and the subscription card each need their own copy.
        paneServices.add(createPaneServices());

        // Combine
        paneTop.add(paneFreeTrial);
        paneTop.add(paneServices);

        return paneTop;
    }
    
    private JPanel createActivatePanel() {
        
        JButton btnOpenPaymentAgain = new JButton("Open payment page");
        btnOpenPaymentAgain.setAlignmentX(Component.LEFT_ALIGNMENT);
        btnOpenPaymentAgain.setPreferredSize(new Dimension(170, 34));
        // Requests a new checkout session for selectedService. If no plan button was clicked
        // beforehand, the value passed is null.
        btnOpenPaymentAgain.addActionListener(e -> introScreenController.createStripeSession(selectedService));

        JButton btnCancelWaiting = new JButton("Cancel");
        btnCancelWaiting.setAlignmentX(Component.LEFT_ALIGNMENT);
        btnCancelWaiting.setPreferredSize(new Dimension(120, 34));
        btnCancelWaiting.addActionListener(e -> {
            StripeDesktopFlow.stopPolling();
            lblPaymentStatus.setText("Payment confirmation cancelled.");
            progressWaiting.setIndeterminate(false);
        });

        JButton btnStopWaiting = new JButton("Stop waiting");
        btnStopWaiting.setAlignmentX(Component.LEFT_ALIGNMENT);
        btnStopWaiting.setPreferredSize(new Dimension(120, 34));
        btnStopWaiting.addActionListener(e -> {
            // Stops the polling kept by StripeDesktopFlow, shows a static message and freezes the
            // progress bar. The window stays on this card.
            StripeDesktopFlow.stopPolling();
            lblPaymentStatus.setText("Automatic payment confirmation stopped.");
            progressWaiting.setIndeterminate(false);
        });
        
        JButton btnClose = new JButton("Close");
        btnClose.setAlignmentX(Component.LEFT_ALIGNMENT);
        btnClose.setPreferredSize(new Dimension(120, 34));
        // Hides the window through close(), which detaches the controller and reshows the main
        // frame.
        btnClose.addActionListener(e -> {
            // Polling is stopped first, then close() hides the window.
            StripeDesktopFlow.stopPolling();
            close();
        });

        JPanel paneTop = new JPanel(new GridLayout(1, 1, 20, 10));

        JPanel paneActivate = new JPanel(new BorderLayout(10, 10));
        paneActivate.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));

        JLabel lblTitle = new JLabel("Complete payment in your browser");
        lblTitle.setFont(customFont);

        // The trailing backslash inside the text block suppresses the line break, so the HTML is
        // one string and only the br tag breaks the line.
        JLabel lblInfo = new JLabel("""
            <html>A secure Stripe payment page has been opened in your web browser.\
            <br>Please complete the payment there. This window will update automatically.</html>""");
        
        JPanel paneNorth = new JPanel(new GridLayout(2, 1, 5, 5));
        paneNorth.add(lblTitle);
        paneNorth.add(lblInfo);

        // Kept in fields so setPaymentWaitingState and the other setters can update them later.
        // deriveFont(20f) makes a 20-point version of the title font.
        lblPaymentStatus =
            new JLabel("Waiting for payment confirmation...");
        lblPaymentStatus.setFont(customFont.deriveFont(20f));
        lblPaymentStatus.setAlignmentX(Component.LEFT_ALIGNMENT);
        progressWaiting = new JProgressBar();
        // Starts animating because this card is shown after a payment session has been requested.
        progressWaiting.setIndeterminate(true);
        // Equal preferred and maximum sizes stop BoxLayout from widening the bar across the panel,
        // so it stays 220 by 8 pixels.
        progressWaiting.setPreferredSize(new Dimension(220, 8));
        progressWaiting.setMaximumSize(new Dimension(220, 8));
        progressWaiting.setBorderPainted(false);
        progressWaiting.setAlignmentX(Component.LEFT_ALIGNMENT);

        JPanel statusPanel = new JPanel();
        statusPanel.setLayout(new BoxLayout(statusPanel, BoxLayout.Y_AXIS));
        statusPanel.setBorder(BorderFactory.createEmptyBorder(18, 5, 5, 5));
        statusPanel.add(lblPaymentStatus);
        statusPanel.add(Box.createVerticalStrut(10));
        statusPanel.add(progressWaiting);
        statusPanel.add(Box.createVerticalStrut(20));
        
        JPanel paneActions = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 0));
        paneActions.setOpaque(false);

        paneActions.add(btnOpenPaymentAgain);
        paneActions.add(btnStopWaiting);
        paneActions.add(btnClose);

        // Matches the LEFT_ALIGNMENT of the other statusPanel children, so BoxLayout does not
        // shift this row.
        paneActions.setAlignmentX(Component.LEFT_ALIGNMENT);

        statusPanel.add(paneActions);
        
        paneActivate.add(paneNorth, BorderLayout.NORTH);
        paneActivate.add(statusPanel, BorderLayout.CENTER);

        paneTop.add(paneActivate);

        return paneTop;
    }
    
    /**
     * Builds the HTML label for a plan button as a three-row table: small grey period text on the
     * left, the price in bold 16px blue centered, and the term in grey on the left. The option's
     * strings are inserted as they are.
     */
    private String formatButtonText(PriceOption opt) {

        // #60a5fa is the same RGB value (96, 165, 250) as linkColor in createLinkButton, so prices
        // match the link text.
        String priceColor = "#60a5fa"; // blue
        String subColor   = "#9ca3af"; // gray

        return
            "<html><table width='100%' cellpadding='0' cellspacing='0'>" +

            // Period / name
            "<tr>" +
            "  <td align='left' style='font-size:10px;color:" + subColor + ";'>" +
            opt.period +
            "  </td>" +
            "</tr>" +

            // PRICE CENTERED (taller, blue)
            "<tr>" +
            "  <td align='center' " +
            "style='font-size:16px;color:" + priceColor + ";'>" +
            "<b>" + opt.price + "</b>" +
            "  </td>" +
            "</tr>" +

            // Term (bottom-left)
            "<tr>" +
            "  <td align='left' style='font-size:11px;color:" + subColor + ";'>" +
            opt.term +
            "  </td>" +
            "</tr>" +

            "</table></html>";
    }
    
    private JPanel createSubscriptions() {

        // ---------- Top panel ----------
        JPanel paneTop = new JPanel(new GridLayout(1, 2, 10, 10));
        paneTop.setOpaque(false);
        
        // ---------- Left panel ----------
        JPanel paneSubscription =  new JPanel(new BorderLayout());
        paneSubscription.setOpaque(false);
        
        // Title
        JLabel lblTitle = new JLabel("Service duration");
        lblTitle.setFont(customFont);

        JPanel paneNorth = new JPanel();
        paneNorth.setLayout(new BoxLayout(paneNorth, BoxLayout.Y_AXIS));
        paneNorth.setOpaque(false);
        
        lblTitle.setAlignmentX(Component.LEFT_ALIGNMENT);
        paneNorth.add(lblTitle);
        paneNorth.add(Box.createVerticalStrut(16));
        
        // Subscription buttons (dynamic vertical list)
        paneServicesGrid = new JPanel();
        paneServicesGrid.setLayout(new BoxLayout(paneServicesGrid, BoxLayout.Y_AXIS));
        paneServicesGrid.setOpaque(false);
        createSubscriptionButtons();

        paneSubscription.add(paneNorth,BorderLayout.NORTH);
        paneSubscription.add(paneServicesGrid,BorderLayout.CENTER);
        
        // ---------- Right panel ----------
        JPanel paneServices = new JPanel();
        paneServices.setOpaque(false);
        paneServices.add(createPaneServices());
        
        // Assemble panels into top panel
        paneTop.add(paneSubscription);
        paneTop.add(paneServices);
        
        return paneTop;
    }
    
    private void createSubscriptionButtons() {
        // Clearing first lets each rebuild from setNewUser replace the buttons and struts instead
        // of appending to them.
        paneServicesGrid.removeAll();
        // Options are fetched again on every rebuild, and their list order sets the button order.
        List<PriceOption> options = PriceOption.fetchOptions();

        for (PriceOption opt : options) {

            if (!checkShowButton(opt))
                continue;

            // Create button
            JButton btn = new JButton(formatButtonText(opt));
            btn.setHorizontalAlignment(SwingConstants.CENTER);
            btn.setVerticalAlignment(SwingConstants.CENTER);
            btn.setFocusPainted(false);
            btn.setMargin(new Insets(12, 16, 12, 16));
            
            // Preferred width 300 with an unlimited maximum width but a fixed height of 80 lets
            // BoxLayout stretch buttons across the column without making them taller.
            btn.setPreferredSize(new Dimension(300, 80));
            btn.setMaximumSize(new Dimension(Integer.MAX_VALUE, 80));
            btn.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            btn.setAlignmentX(Component.LEFT_ALIGNMENT);

            // Nicer outer border
            btn.setBorder(BorderFactory.createCompoundBorder(
                            BorderFactory.createLineBorder(UIManager.getColor("Component.borderColor")),
                            BorderFactory.createEmptyBorder(10, 10, 10, 10)
            ));

            btn.setOpaque(true);
                
            // Selection logic
            btn.addActionListener(e -> {
                // The lambda captures this loop's opt. The service is recorded before the session
                // request so the activate card's reopen button asks for the same plan.
                selectedService = opt.service;
                introScreenController.createStripeSession(selectedService);
            });

            paneServicesGrid.add(btn);
            // Every button, including the last, is followed by a 10-pixel strut.
            paneServicesGrid.add(Box.createVerticalStrut(10));
        }

        // The children changed after the panel may already be on screen, so it and its parent are
        // revalidated and repainted to relayout the column.
        paneServicesGrid.revalidate();
        paneServicesGrid.repaint();
        
        if (paneServicesGrid.getParent() != null) {
            paneServicesGrid.getParent().revalidate();
            paneServicesGrid.getParent().repaint();
        }
    }
    
    /**
     * Chooses visibility by term. For a new user, Starter and "New user discount" show, and "Best
     * value" hides. For an existing user with earlyRenewal() false, Starter and "Best value" show.
     * When earlyRenewal() is true, "Best value" evaluates to !false && !true, which is false, so
     * it hides, while "Early renewal discount" shows. Unknown terms always show.
     */
    private boolean checkShowButton(PriceOption po) {
        switch (po.term) {
            case "Starter":
                return true;
            case "Best value":
                return !newUser && !pfc_frame.earlyRenewal();
            case "New user discount":
                return newUser;
            case "Early renewal discount":
                return pfc_frame.earlyRenewal();
            default:
                return true;
        }
    }
    
    public void setNewUser(boolean newUser) {
        // The field is volatile, so a write from any thread is seen by the rebuild. The rebuild
        // itself is queued with invokeLater so its Swing changes run on the event dispatch thread.
        this.newUser = newUser;

        if (paneServicesGrid != null) {
            SwingUtilities.invokeLater(this::createSubscriptionButtons);
        }
    }

    /**
     * Creates the image panel with a splash image.
     * @return JPanel containing the image icon.
     */
    private JPanel createImagePanel() {
        JPanel pane = new JPanel();
        // Each call makes a new label, since the login and registration cards each need their own
        // component.
        ImageIcon imageIcon = createImageIcon("splash.png");
        pane.add(new JLabel(imageIcon));
        return pane;
    }

    /**
     * Creates the services list panel.
     * Lists available calculator features and options.
     * @return JPanel with service description.
     */
    private JPanel createPaneServices() {
        JPanel paneTop = new JPanel(new BorderLayout(10, 10));
        JLabel lblTitle = new JLabel();
        JLabel lblList = new JLabel();

        // Styling
        lblTitle.setFont(customFont);

        // Build content
        lblTitle.setText("The list of services");
        // The trailing backslashes join the text block into one HTML string, and br tags produce
        // the twelve list lines.
        lblList.setText("""
                <html>1. All 18 calculators available<br/>\
                2. Metric and imperial units <br/>\
                3. Gauge and absolute pressure <br/>\
                4. Open and save single calculation results <br/>\
                5. Open and save multiple calculation results <br/>\
                6. Export calculation report to word and excel <br/>\
                7. Print calculation results <br/>\
                8. Copy and paste calculation results <br/>\
                9. Most common fluid properties <br/>\
                10. Save custom fluid properties <br/>\
                11. Select pipe diameter from standard pipe sizes <br/>\
                12. Select pipe surface roughness</html>""");

        paneTop.add(lblTitle, BorderLayout.NORTH);
        paneTop.add(lblList, BorderLayout.CENTER);
        
        return paneTop;
    }

    /**
     * Creates the developer service panel.
     * Offers a calculation service from the developer.
     * @return JPanel with service offer.
     */
    public JPanel createPaneDeveloperService() {
        // Top header
        JPanel paneServiceTop = new JPanel();
        JLabel lblServiceTop = new JLabel ("Need a helping hand?");
        paneServiceTop.add(lblServiceTop);

        // Description text
        JPanel paneServiceText = new JPanel();
        // The trailing backslashes join the sentences into one plain-text label. Without HTML, a
        // JLabel shows it on a single line.
        JLabel lblServiceText = new JLabel ("""
                If you need a quick calculation, but you are not \
                still familiar how to use the calculator, you can \
                order calculation service from the calculator developer.""");
        paneServiceText.add(lblServiceText);

        // Image
        JPanel paneImage = new JPanel();
        // A 16-pixel SVG icon placed EAST of the text by the BorderLayout below.
        ImageIcon imageIcon = createFlatIcon("tree-palm.svg", 16);
        paneImage.add(new JLabel (imageIcon));
        
        // Assemble panel
        JPanel paneService = new JPanel(new BorderLayout());
        paneService.add(paneServiceTop, BorderLayout.NORTH);
        paneService.add(paneServiceText, BorderLayout.CENTER);
        paneService.add(paneImage, BorderLayout.EAST);

        return paneService;
    }

    /**
     * Loads an image icon from resources.
     * @param path Path to image file.
     * @return ImageIcon loaded image.
     */
    private ImageIcon createImageIcon(String path) {
        // getResource resolves the name relative to the package of this class. The image is read
        // out and wrapped in a new ImageIcon.
        Image image = new ImageIcon(PFC_IntroScreen.class.getResource(path)).getImage();
        return new ImageIcon(image);
    }
    
    private ImageIcon createImageIcon(String path, int size) {
        Image image = new ImageIcon(PFC_IntroScreen.class.getResource(path)).getImage();
        // Scales to a square, so size 16 gives a 16x16 image whatever the source aspect ratio;
        // SCALE_SMOOTH favours quality over speed.
        Image newImage = image.getScaledInstance(size, size, Image.SCALE_SMOOTH);
        return new ImageIcon(newImage);
    }
    
    private ImageIcon createImageIcon(String path, int width, int height) {
        Image image = new ImageIcon(PFC_IntroScreen.class.getResource(path)).getImage();
        // Width and height are applied independently, so a ratio different from the source's
        // stretches the image.
        Image newImage = image.getScaledInstance(width, height, Image.SCALE_SMOOTH);
        return new ImageIcon(newImage);
    }

    /**
     * Switches to the specified card in the CardLayout.
     * @param sPane Name of the card to show.
     */
    public void selectCardPane(String sPane) {
        // CardLayout's preferred size is the largest of all its cards, so pack keeps one window
        // size across cards. It changes only when card content changes, for example after the plan
        // buttons are rebuilt.
        cl.show(cards, sPane);
        pack();
    }
    
    /**
     * Creates a flat SVG icon with color filter.
     * @param imgName Image file name.
     * @return FlatSVGIcon configured icon.
     */
    private FlatSVGIcon createFlatIcon(String imgName){                
        // The name is prefixed with icons/ and the icon is fixed at 32x32. The filter maps every
        // SVG color to Label.foreground, looking it up each time the lambda runs rather than once.
        FlatSVGIcon icon = new FlatSVGIcon("icons/" + imgName, 32,32)
        .setColorFilter(new FlatSVGIcon.ColorFilter(color -> UIManager.getColor("Label.foreground")));        
        return icon;
    }
    
    /**
     * Creates a flat SVG icon with color filter and size.
     * @param imgName Image file name.
     * @param size Image size.
     * @return FlatSVGIcon configured icon.
     */
    private FlatSVGIcon createFlatIcon(String imgName, int size){                
        // Same as the fixed-size version, except width and height both come from size.
        FlatSVGIcon icon = new FlatSVGIcon("icons/" + imgName, size,size)
        .setColorFilter(new FlatSVGIcon.ColorFilter(color -> UIManager.getColor("Label.foreground")));        
        return icon;
    }
    
    public PFC_Frame getPFC_Frame() {
         return pfc_frame;
    }
    
    public PFC_Status getStatusPanel() {
         // Forwards to the main frame's own status panel.
         return pfc_frame.getStatusPanel();
    }
    
    public void setStatusText(String text) {
        // Writes through the static statusPanel field of PFC_Frame rather than through the
        // pfc_frame instance.
        PFC_Frame.statusPanel.setStatusText(text);
    }
    
    public void setCalculateButton() {
        pfc_frame.setCalculateButton();
    }
    
    public void enableCalculation() {
        pfc_frame.enableCalculation();
    }
    
    public void showLogin() {
        // If the window was hidden, setVisible(true) fires componentShown, which runs open() and
        // attaches the controller. If it was already visible, no event fires and nothing is
        // attached twice.
        selectCardPane(LOGIN);
        setVisible(true);
    }
    
    public void showSubscription() {
        selectCardPane(SUBSCRIPTION);
        setVisible(true);
    }
    
    public void showActivate() {
        selectCardPane(ACTIVATE);
        setVisible(true);
    }
    
    public void setPaymentWaitingState() {
        // Unlike resetRegisterButton, these setters change the label and bar directly on the
        // calling thread.
        lblPaymentStatus.setText("Waiting for payment confirmation...");
        progressWaiting.setIndeterminate(true);
    }
    
    public void setPaymentTimeoutState() {
        // Stops the animation so the bar no longer suggests waiting, then explains that payment is
        // still unconfirmed.
        progressWaiting.setIndeterminate(false);
        lblPaymentStatus.setText("Payment was not confirmed yet. You can continue after it is confirmed.");
    }

    public void setPaymentErrorState() {
        progressWaiting.setIndeterminate(false);
        // The error state also stops the bar. The activate card's "Open payment page" button
        // remains available for another try.
        lblPaymentStatus.setText("Could not check payment status. Please try again.");
    }
    
    public IntroScreenController getIntroScreenController() {
        return introScreenController;
    }
}
