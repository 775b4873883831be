/*
 * Builds the startup window where a user registers, logs in or activates a subscription before the
 * main calculator frame is used, and reacts to the outcomes that the login controller reports
 * back. The constructor reads the free-trial length from a server and schedules the widgets to be
 * built later on the event thread. The left side is a card layout that switches between a
 * registration form and a login form; the right side shows plan images and an activate button.
 * Form buttons check input locally and pass it to the shared LoginController, which then calls the
 * LoginInterface methods here while this window is its listener. Opening the window registers it
 * as that listener; closing it hands the listener role to the main frame and brings that frame
 * forward.
 */
package com.quarovio.components;

import com.quarovio.controllers.LoginController;
import com.quarovio.interfaces.LoginInterface;
import com.quarovio.service.IconService;
import com.quarovio.tools.DesktopTools;
import com.quarovio.tools.NetTools;
import com.quarovio.tools.PFCLogger;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.prefs.Preferences;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.json.JSONException;
import org.json.JSONObject;

public class PFC_WelcomeScreen extends JFrame implements LoginInterface {

    /**
     * Card layout for the left panel. createGUI adds the cards under the names "register" and
     * "login", and each show call in this class uses those same strings, so renaming a card means
     * changing every call as well.
     */
    CardLayout clLeft = new CardLayout();
    JPanel paneLeft = new JPanel();
    JPanel paneRight = new JPanel();

    /**
     * Page names relative to the site root, passed to NetTools.openRelativeWebPage. The
     * subscription and reset pages get a "?u=" username query appended when a username is known.
     */
    private final static String SUBSCRIPTION_PAGE = "subscription.xhtml";
    private final static String SUBSCRIPTION_REGISTRATION_PAGE = "register-subscribe.xhtml";
    private final static String PRIVACY_PAGE = "privacy.xhtml";
    private final static String TERMS_PAGE = "terms.xhtml";
    private final static String CONTACT_PAGE = "contact.xhtml";
    private final static String RESET_PAGE = "password-reset.xhtml";

    /**
     * Static and reassigned by each constructor call from LoginController.getInstance. Every form
     * action and callback here goes through it.
     */
    private static LoginController loginController;

    private PFC_Frame pfc_frame;
    /**
     * Class whose full name selects the preferences node, so the stored login, password, email and
     * proxy values are read from PFC_Frame's node rather than from one named after this class.
     */
    Class node = PFC_Frame.class;
    /**
     * Keys read from this node are login_key, password_key and email_key, which prefill the forms,
     * and is_proxy, which connectionCheck uses. A missing key falls back to an empty string or
     * false.
     */
    private final Preferences prefsNew = Preferences.userRoot().node(node.getName());
    // Icons and images.
    private ImageIcon imgExternal;
    private ImageIcon imgClose;
    private ImageIcon imgTick;
    private ImageIcon imgKey;
    private ImageIcon imgUser;

    /**
     * Window shown by both badConnection overloads after this screen has been closed.
     */
    private final PFC_Connection connectionFrame;
    /**
     * Free-trial length in days, read from the server. It is static and keeps its last value when
     * a read fails; at 0, registrationSuccess offers no trial button and the constructor reports
     * the trial as unavailable.
     */
    private static int freeTrialDuration = 0;

    /**
     * Constructor.
     *
     * @param pfc_frame
     */
    public PFC_WelcomeScreen(PFC_Frame pfc_frame) {
        // Initialize login controller, read free trial, etc.
        loginController = LoginController.getInstance(pfc_frame);

        // Only when the controller reports a trial as possible is the server contacted. The status
        // line then shows one of three messages: a day count, currently unavailable, or
        // unavailable for existing users.
        if (loginController.isAvailableFreeTrial()) {
            // The server request runs on the calling thread, before the GUI is scheduled, so a
            // slow network delays the return of the constructor.
            readFreeTrial();
            if (freeTrialDuration > 0) {
                setStatusText("Free trial is available for " + freeTrialDuration + " day/s");
            }
            else {
                setStatusText("Free trial is currently unavailable");
            }
        }
        else {
            setStatusText("Free trial unavailable for existing users");
        }
        
        this.pfc_frame = pfc_frame;
        // Deferred to the event dispatch thread, so the constructor returns before any component,
        // icon or card exists.
        SwingUtilities.invokeLater(() -> createGUI());
        
        // Created once per welcome screen and kept hidden until a bad-connection callback makes it
        // visible.
        connectionFrame = new PFC_Connection(pfc_frame);
        
        // Ties listener registration to the window's life cycle: opening the window adds this
        // screen as the controller's listener, and the close box runs close(), which swaps the
        // listener to the main frame.
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent windowEvent) {
                close();
            }

            @Override
            public void windowOpened(WindowEvent windowEvent) {
                open();
            }
        });
    }

    /**
     * Create GUI components.
     */
    private void createGUI() {
        setTitle("Welcome to Pipe flow calculators");

        // The icons are created first because the panel builders below pass them into button
        // constructors; if they were created later, those buttons would get no icons. This one
        // keeps the image's own size, while the others are scaled to 16 pixels, or 24 for the
        // activate button.
        imgExternal = new ImageIcon(PFC_WelcomeScreen.class.getResource("external.png"));
        imgClose = createImageIcon("cancel.png");
        imgTick = createImageIcon("calculator.png", 24);
        imgKey = createImageIcon("key.png");
        imgUser = createImageIcon("user.png");

        JPanel paneInputs = new JPanel();
        paneLeft.setLayout(clLeft);
        // Both forms share the left half as cards, and registration is the card shown first.
        paneLeft.add(createRegistratonPanel(), "register");
        paneLeft.add(createLoginPanel(), "login");
        clLeft.show(paneLeft, "register");
        // The subscribe panel sits in the right half. The grid with one row and two columns below
        // gives both halves equal width.
        paneRight.add(createSubscribePanel());
        paneInputs.setLayout(new GridLayout(1, 2));
        paneInputs.add(paneLeft);
        paneInputs.add(paneRight);

        JPanel paneTop = new JPanel();
        paneTop.add(createImagePanel());
        
        JPanel pane = new JPanel();
        pane.setLayout(new BorderLayout());
        pane.add(paneTop, BorderLayout.NORTH);
        pane.add(paneInputs, BorderLayout.CENTER);
        // Logo on top, forms and plans in the centre, link buttons at the bottom.
        pane.add(getFooterPanel(), BorderLayout.SOUTH);
        
        // Add all components to a scroll pane.
        JScrollPane root = new JScrollPane(pane, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,  JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        
        add(root);

        // pack sizes the window to its preferred content size before it is centred; the null
        // argument to setLocationRelativeTo centres it on the screen.
        pack();

        setLocationRelativeTo(null);
    }

    /**
     * Create and return panel with image.
     *
     * @return paneImage - panel with image
     */
    private JPanel createImagePanel() {
        // getResource resolves the image name against this class's package, so the file has to sit
        // next to the class on the classpath.
        ImageIcon imageIcon = new ImageIcon(PFC_WelcomeScreen.class.getResource("logo-big.png"));
        JLabel lblImage = new JLabel(imageIcon);
        JPanel paneImage = new JPanel();
        paneImage.add(lblImage);

        return paneImage;
    }

    /**
     * Create and return panel with website links.
     *
     * @return paneFooter - panel with website links
     */
    private JPanel getFooterPanel() {
        JPanel paneFooter = new JPanel();
        GroupLayout groupFooter = new GroupLayout(paneFooter);
        paneFooter.setLayout(groupFooter);
        groupFooter.setAutoCreateContainerGaps(true);
        groupFooter.setAutoCreateGaps(true);

        // imgExternal marks the three buttons that open web pages, as distinct from the Close
        // button.
        JButton btnContact = new JButton("Contact", imgExternal);
        JButton btnPrivacy = new JButton("Privacy", imgExternal);
        JButton btnTerms = new JButton("Terms of service", imgExternal);
        JButton btnExit = new JButton("Close", imgClose);

        btnPrivacy.addActionListener((ActionEvent e) -> {
            NetTools.openRelativeWebPage(PRIVACY_PAGE);
        });

        btnContact.addActionListener((ActionEvent e) -> {
            NetTools.openRelativeWebPage(CONTACT_PAGE);
        });

        btnTerms.addActionListener((ActionEvent e) -> {
            NetTools.openRelativeWebPage(TERMS_PAGE);
        });

        // Close goes through close(), the same as the window's close box, so the listener swap and
        // the showing of the main frame happen here too.
        btnExit.addActionListener((ActionEvent e) -> {
            close();
        });

        // The leading gap can grow to Short.MAX_VALUE, which pushes the four buttons to the right
        // edge of the footer.
        groupFooter.setHorizontalGroup(groupFooter.createSequentialGroup()
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)
                .addComponent(btnContact)
                .addComponent(btnPrivacy)
                .addComponent(btnTerms)
                .addComponent(btnExit)
        );

        groupFooter.setVerticalGroup(groupFooter.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addComponent(btnContact)
                .addComponent(btnPrivacy)
                .addComponent(btnTerms)
                .addComponent(btnExit)
        );

        // Gives the four buttons a shared width, that of the widest one, so they line up evenly.
        groupFooter.linkSize(SwingConstants.HORIZONTAL, new Component[] {btnContact, btnPrivacy, btnTerms, btnExit});

        return paneFooter;
    }

    /**
     * Create and return panel to allow user to subscribe.
     *
     * @return paneSubscribe - panel to allow user to subscribe
     */
    private JPanel createSubscribePanel() {
        JLabel lblSubsciptionTitle = new JLabel("Subscription plans");
        lblSubsciptionTitle.setFont(UiStyle.fontMBold());

        // Panel with subscription plans.
        JPanel panePlans = new JPanel();
        GroupLayout groupPlans = new GroupLayout(panePlans);
        panePlans.setLayout(groupPlans);
        groupPlans.setAutoCreateContainerGaps(true);
        groupPlans.setAutoCreateGaps(true);

        GraphicsEnvironment ge = null;
        Font customFont = null;
        // Loads an OpenType font resource through PFC_IntroScreen's package, scales it to 24
        // points and registers it with the local graphics environment. Format and I/O errors are
        // only printed, and the panel is still built.
        try (InputStream fontStream = PFC_IntroScreen.class.getResourceAsStream("daggersquare.otf")) {
           ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
           customFont = Font.createFont(Font.TRUETYPE_FONT, fontStream).deriveFont(24f);
           ge.registerFont(customFont);
        }
        catch (FontFormatException e) {
           System.out.println("Font format exception " + e);
        }
        catch (IOException e) {
            System.out.println("IO exception " + e);
        }

        // The two plan images sit side by side; linkSize below gives them the same horizontal
        // size.
        JLabel lblOneMonth = new JLabel(new ImageIcon(PFC_WelcomeScreen.class.getResource("one-month-21.png")));
        JLabel lblOneYear = new JLabel(new ImageIcon(PFC_WelcomeScreen.class.getResource("one-year-21.png")));
        
        JButton btnActivate = new JButton("Activate calculator", imgTick);
        btnActivate.setMargin(new Insets(10, 20, 10, 20));
        // The activate button's response depends entirely on the controller's current user status;
        // see activateCalculator.
        btnActivate.addActionListener((ActionEvent e) -> {
            activateCalculator();
        });
        btnActivate.setFont(UiStyle.fontM());

        groupPlans.setHorizontalGroup(groupPlans.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(lblSubsciptionTitle)
                .addGroup(groupPlans.createSequentialGroup()
                        .addComponent(lblOneMonth)
                        .addComponent(lblOneYear)
                )
                .addComponent(btnActivate)
        );
        // Fixed gaps of 20, 20 and 40 pixels separate the title, the plan images, the button and
        // the bottom edge.
        groupPlans.setVerticalGroup(groupPlans.createSequentialGroup()
                .addComponent(lblSubsciptionTitle)
                .addGap(20)
                .addGroup(groupPlans.createParallelGroup()
                        .addComponent(lblOneMonth)
                        .addComponent(lblOneYear)
                )
                .addGap(20)
                .addComponent(btnActivate)
                .addGap(40)
        );
        groupPlans.linkSize(SwingConstants.HORIZONTAL, new Component[] {lblOneMonth, lblOneYear});

        // Add plans to right panel.
        JPanel paneSubscribe = new JPanel();
        paneSubscribe.setLayout(new BorderLayout());
        paneSubscribe.add(lblSubsciptionTitle, BorderLayout.NORTH);
        paneSubscribe.add(panePlans, BorderLayout.CENTER);

        return paneSubscribe;
    }

    /**
     * Create and return a panel with login form.
     *
     * @return paneLogin
     */
    private JPanel createLoginPanel() {
        JLabel lblLogin = new JLabel("Login form");
        lblLogin.setFont(UiStyle.fontMBold());
        JLabel lblUsername = new JLabel("Username: ");
        JLabel lblPassword = new JLabel("Password: ");

        JTextField txtUsername = new JTextField();
        JPasswordField txtPassword = new JPasswordField();

        // The fields are prefilled from stored preferences and left empty when nothing has been
        // saved.
        txtUsername.setText(prefsNew.get("login_key", ""));
        txtPassword.setText(prefsNew.get("password_key", ""));

        JButton btnLogin = new JButton("Login", imgKey);
        btnLogin.addActionListener((ActionEvent e) -> {
            // getPassword returns a char array rather than a String, and login passes that array
            // on unchanged.
            login(txtUsername.getText(), txtPassword.getPassword());
        });

        JButton btnShowRegister = new JButton("I don't have account - go and register one", imgUser);
        JButton btnForgotPassword = new JButton("Forgot password", imgExternal);
        // Switches the left card only; any text typed in this form stays in its fields.
        btnShowRegister.addActionListener((ActionEvent e) -> {
            clLeft.show(paneLeft, "register");
        });

        btnForgotPassword.addActionListener((ActionEvent e) -> {
            openPasswordResetPage();
        });

        JPanel paneGroupLogin = new JPanel();
        GroupLayout groupLogin = new GroupLayout(paneGroupLogin);
        paneGroupLogin.setLayout(groupLogin);
        groupLogin.setAutoCreateContainerGaps(true);
        groupLogin.setAutoCreateGaps(true);

        // Horizontally the labels form one right-aligned column and the fields a left-aligned
        // column beside them, with the buttons in a row beneath.
        groupLogin.setHorizontalGroup(groupLogin.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(lblLogin)
                .addGroup(groupLogin.createSequentialGroup()
                        .addGroup(groupLogin.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                .addComponent(lblUsername)
                                .addComponent(lblPassword)
                        )
                        .addGroup(groupLogin.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(txtUsername)
                                .addComponent(txtPassword)
                        )
                )
                .addGroup(groupLogin.createSequentialGroup()
                        .addComponent(btnLogin)
                        .addComponent(btnForgotPassword)
                        .addComponent(btnShowRegister)
                )
        );
        // Baseline alignment keeps each label's text level with the text inside its field.
        groupLogin.setVerticalGroup(groupLogin.createSequentialGroup()
                .addComponent(lblLogin)
                .addGap(20)
                .addGroup(groupLogin.createSequentialGroup()
                        .addGroup(groupLogin.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(lblUsername)
                                .addComponent(txtUsername)
                        )
                        .addGroup(groupLogin.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(lblPassword)
                                .addComponent(txtPassword)
                        )
                )
                .addGap(20)
                .addGroup(groupLogin.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(btnLogin)
                        .addComponent(btnForgotPassword)
                        .addComponent(btnShowRegister)
                )
        );


        JPanel paneLogin = new JPanel();
        paneLogin.setLayout(new BorderLayout());
        paneLogin.add(paneGroupLogin,BorderLayout.CENTER);
        return paneLogin;
    }

    /**
     * Create and return a panel with registration form.
     *
     * @return paneRegistration
     */
    private JPanel createRegistratonPanel() {
        JLabel lblRegistration = new JLabel("Register your account");
        lblRegistration.setFont(UiStyle.fontMBold());

        // Create input fields and labels
        JLabel lblUsername = new JLabel("Username: ");
        JLabel lblPassword = new JLabel("Password: ");
        JLabel lblEmail = new JLabel("Email: ");

        // Twenty columns set the fields' preferred width, which the login form's fields do not
        // set.
        JTextField txtUsername = new JTextField(20);
        JPasswordField txtPassword = new JPasswordField(20);
        JTextField txtEmail = new JTextField(20);

        // Shares the stored login and password keys with the login form, so both forms show the
        // same saved credentials.
        txtEmail.setText(prefsNew.get("email_key", ""));
        txtUsername.setText(prefsNew.get("login_key", ""));
        txtPassword.setText(prefsNew.get("password_key", ""));

        JButton btnRegister = new JButton("Register account", imgUser);
        btnRegister.addActionListener((ActionEvent e) -> {
            // The arguments are passed in the order email, username, password, matching register's
            // parameters.
            register(txtEmail.getText(), txtUsername.getText(), txtPassword.getPassword());
        });

        JButton btnShowLogin = new JButton("I have account - go to login", imgKey);
        btnShowLogin.addActionListener((ActionEvent e) -> {
            clLeft.show(paneLeft, "login");
        });

        JPanel paneGroupRegister = new JPanel();
        GroupLayout groupRegistration = new GroupLayout(paneGroupRegister);
        paneGroupRegister.setLayout(groupRegistration);
        groupRegistration.setAutoCreateContainerGaps(true);
        groupRegistration.setAutoCreateGaps(true);
        groupRegistration.setHorizontalGroup(groupRegistration.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(lblRegistration)
                .addGroup(groupRegistration.createSequentialGroup()
                        .addGroup(groupRegistration.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                .addComponent(lblEmail)
                                .addComponent(lblUsername)
                                .addComponent(lblPassword)
                        )
                        .addGroup(groupRegistration.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(txtEmail)
                                .addComponent(txtUsername)
                                .addComponent(txtPassword)
                        )
                )
                .addGroup(groupRegistration.createSequentialGroup()
                        .addComponent(btnRegister)
                        .addComponent(btnShowLogin)
                )
        );
        groupRegistration.setVerticalGroup(groupRegistration.createSequentialGroup()
                .addComponent(lblRegistration)
                .addGap(20)
                .addGroup(groupRegistration.createSequentialGroup()
                        .addGroup(groupRegistration.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(lblEmail)
                                .addComponent(txtEmail)
                        )
                        .addGroup(groupRegistration.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(lblUsername)
                                .addComponent(txtUsername)
                        )
                        .addGroup(groupRegistration.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(lblPassword)
                                .addComponent(txtPassword)
                        )
                )
                .addGap(20)
                .addGroup(groupRegistration.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(btnRegister)
                        .addComponent(btnShowLogin)
                )
        );

        JPanel paneRegistration = new JPanel();
        paneRegistration.setLayout(new BorderLayout());
        paneRegistration.add(paneGroupRegister,BorderLayout.CENTER);
        return paneRegistration;
    }

    /**
     * Open password reset web page.
     */
    private void openPasswordResetPage() {
        // The username is read before the status check, so the controller must return a user
        // object even for a new user.
        String username = loginController.getUser().getUserName();
        // A new user, a null username or the literal text "null" leads to the plain reset page.
        // Otherwise the name is appended, for example user1 gives password-reset.xhtml?u=user1.
        if (loginController.getUserStatus() == LoginController.Status.NEW_USER) {
            NetTools.openRelativeWebPage(RESET_PAGE);
        }
        else {
            if (username == null || username.equals("null")) {
                NetTools.openRelativeWebPage(RESET_PAGE);
            }
            else {
                NetTools.openRelativeWebPage(RESET_PAGE + "?u=" + username);
            }
        }
    }

    /**
     * Open subscription web page.
     * @param username - username of user
     */
    private void openSubscriptionPage(String username) {
        // Chooses between the combined register-and-subscribe page and the subscription page for a
        // known user. For example, user1 who is not new gives
        // subscription.xhtml?u=user1&source=Desktop.
        if (loginController.getUserStatus() == LoginController.Status.NEW_USER) {
            NetTools.openRelativeWebPage(SUBSCRIPTION_REGISTRATION_PAGE);
        }
        else {
            if (username == null || username.equals("null")) {
                NetTools.openRelativeWebPage(SUBSCRIPTION_REGISTRATION_PAGE);
            }
            else {
                NetTools.openRelativeWebPage(SUBSCRIPTION_PAGE + "?u=" + username + "&source=Desktop");
            }
        }
    }

    /**
     * Activate calculator, display dialogs based on the user status and subscription
     * status.
     */
    private void activateCalculator() {
        setStatusText("Activating calculator.");

        // Get user status and subscription status.
        boolean subscribed = loginController.isSubscribed();
        String username = loginController.getUser().getUserName();
        String expiring =  loginController.getUser().getExpiring();

        switch(loginController.getUserStatus()) {
            case NEW_USER:
                Object[] options1 = {"Register", "Login", "Cancel"};
                // showOptionDialog returns the index of the chosen option, or -1 when the dialog
                // is closed, so index 0 is Register and 1 is Login. Cancel and closing fall to
                // default and change nothing.
                int n = JOptionPane.showOptionDialog(this,
                        "Please use registration form to register your new account. \n" +
                        "With registered account you will be able to select subscription. \n" +
                        "If you already have the account please login.",
                        "Register account",
                        JOptionPane.YES_NO_CANCEL_OPTION,
                        JOptionPane.INFORMATION_MESSAGE,
                        null,
                        options1,
                        options1[0]);
                switch(n) {
                    case 0:
                        clLeft.show(paneLeft, "register");
                        break;
                    case 1:
                        clLeft.show(paneLeft, "login");
                        break;
                    default:
                        break;
                }
                break;
            case REGISTERED: 
                Object[] options2 = {"Login", "Cancel"};
                int n2 = JOptionPane.showOptionDialog(this,
                        "Please login with your credentials.",
                        "Login",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.INFORMATION_MESSAGE,
                        null,
                        options2,
                        options2[0]);
                // Only index 0, Login, switches the card; Cancel and closing the dialog leave the
                // form as it was.
                switch(n2) {
                    case 0:
                        clLeft.show(paneLeft, "login");
                        break;
                    default:
                        break;
                }
                break;
            case LOGGEDIN:
                Object[] options3 = {"Subscribe", "Cancel"};
                int n3 = JOptionPane.showOptionDialog(this,
                        "Please select the subscription plan. \n" +
                        "After subscribing click Acitivate calculator button.",
                        "Subscribe",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.INFORMATION_MESSAGE,
                        null,
                        options3,
                        options3[0]);
                if (n3 == 0) {
                    // The URL is built inline here, so the null and "null" username checks in
                    // openSubscriptionPage are not applied on this path.
                    NetTools.openRelativeWebPage(SUBSCRIPTION_PAGE + "?u=" + username + "&source=Desktop");
                }
                break;
            case SUBSCRIBED:
                // A negative remaining time is shown as zero days.
                if (expiring.contains("-")) {
                    expiring = "0 days";
                }
                String text = "Your subscription is valid for: " + expiring;

                // In SUBSCRIBED status the subscribed flag chooses the path: valid shows the
                // remaining time and then closes this screen, and not valid goes to the
                // expired-subscription dialog. Any other status leaves only the status text.
                if (subscribed) {
                    JOptionPane.showMessageDialog(this, text, "Subscription information",
                            JOptionPane.INFORMATION_MESSAGE, IconService.info);
                    handleValidSubscription(username, expiring);
                }
                else {
                    handleExpiredSubscription(username, expiring);
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Login with provided username and password.
     * 
     * @param username
     * @param pass 
     */
    private void login(String username, char[] pass) {
        boolean correctUsername = true;
        boolean correctPassword = true;
        
        // Accepted lengths are 4 to 63 characters for the username and 8 to 63 for the password.
        // For example, "abc" fails at 3 characters, and a 64-character username also fails,
        // although the message mentions only the minimum.
        correctUsername = username.length() < 64 && username.length() > 3;
        correctPassword = pass.length < 64 && pass.length > 7;
        
        // The username is checked before the password, so one click shows at most one error
        // dialog.
        if (!correctUsername) {
            JOptionPane.showMessageDialog(this, 
                    "Please enter valid username. " + 
                        "Username must be at least 4 characters long.",
                    "Username not valid",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        if (!correctPassword) {
            JOptionPane.showMessageDialog(this, 
                    "Please enter valid password. " + 
                        "Password must be at least 8 characters long.",
                    "Password not valid",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        if (correctUsername && correctPassword) {
            // After this call the outcome arrives later through the callbacks below, such as
            // handleLoginSuccess or wrongPassword, and not through a return value.
            loginController.loginWithForm(username, pass);
        }
    }
    
    /**
     * Register new user with provided email, username and password.
     * 
     * @param email
     * @param username
     * @param password 
     */
    private void register(String email, String username, char[] password) {
        boolean correctEmail = true;
        boolean correctUsername = true;
        boolean correctPassword = true;
        
        // Anchored pattern that allows only ASCII letters and digits, so underscores, spaces and
        // accented letters make a username fail.
        String alphanumeric = "^[a-zA-Z0-9]+$";
        Pattern pattern = Pattern.compile(alphanumeric);
        
        correctEmail = email.length() < 64 && email.length() > 5
                && email.contains("@") && email.contains(".")
                && (email.lastIndexOf(".") < email.length() - 1);
        
        // Same 4 to 63 character range as login, plus the alphanumeric pattern.
        correctUsername = username.length() < 64 && username.length() > 3 
                && pattern.matcher(username).matches();
        correctPassword = password.length < 64 && password.length > 7;
        
        // All three checks are computed first, but only the first failing one, in the order email,
        // username, password, gets a dialog.
        if (!correctEmail) {
            JOptionPane.showMessageDialog(this,
                    "Please enter valid email",
                    "Email not valid",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        if (!correctUsername) {
            JOptionPane.showMessageDialog(this, 
                    "Please enter valid username. " + 
                            "Username must be at least 4 characters long. " + 
                            "Use only letters and numbers please.",
                    "Username not valid",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        if (!correctPassword) {
            JOptionPane.showMessageDialog(this, 
                    "Please enter valid password. " + 
                        "Password must be at least 8 characters long.",
                    "Password not valid",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        if (correctEmail && correctUsername && correctPassword) {
            // Like login, the result comes back through callbacks such as registrationSuccess,
            // handleUserExists or failedRegistration.
            loginController.registerUser(email, username, password);
        }
    } 
    
    /**
     * Handle locked username.
     */
    @Override
    public void handleLocked() {
        // The calculate button is reset and periodic checking is stopped before the dialog
        // appears, so both happen whatever the user chooses.
        pfc_frame.statusPanel.setStatusText("This username is locked");
        pfc_frame.setCalculateButton();
        
        loginController.stopChecking();
        pfc_frame.statusPanel.setStatusText("Periodic check stopped.");

        String[] options = {"Contact", "Cancel"};
        int selectedValue = JOptionPane.showOptionDialog(this,
                "This username is temporarily locked.\n" +
                "For more information contact me by email.", "Username locked",
                JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null, options,
                options[0]);
        // YES_OPTION equals index 0, the Contact option. The email body is the status panel's
        // text, which by now includes the lock and stop messages set above.
        switch (selectedValue) {
            case JOptionPane.YES_OPTION:
                DesktopTools.sendEmail("info@hydro-tool.example", "Locked username problem", 
                        pfc_frame.statusPanel.getStatusTextWithHead().toString());
                break;
            default:
                break;
        }
    }
        
    /**
     * Required by LoginInterface; no action is taken here.
     */
    @Override
    public void handleNotActivated() {

    }

    /**
     * Handle connection check.
     */
    @Override
    public void connectionCheck() {
        pfc_frame.statusPanel.connectionCheckInfo();
        // The proxy flag comes from the shared preferences node and only adds a status line.
        if (prefsNew.getBoolean("is_proxy", false)) {
            pfc_frame.statusPanel.setStatusText("Using proxy settings.");
        }
    }

    /**
     * Handle unavailable internet connection.
     */
    @Override
    public void badConnection() {
        pfc_frame.statusPanel.badConnectionInfo();
        // Closing first moves the controller's listener role to the main frame before the
        // connection window appears.
        this.close();
        connectionFrame.setVisible(true);
        pfc_frame.setCalculateButton();
    }
    
    /**
     * Handle unavailable internet connection
     * @param message 
     */
    @Override
    public void badConnection(String message) {
        // Same sequence as the overload without arguments, but the status line shows the caller's
        // message instead of the panel's standard bad-connection text.
        pfc_frame.statusPanel.setStatusText(message);
        this.close();
        connectionFrame.setVisible(true);
        pfc_frame.setCalculateButton();
    }

    /**
     * Handle available connection.
     */
    @Override
    public void goodConnection() {
        pfc_frame.statusPanel.goodConnectionInfo();
    }

    /**
     * Handle maximum login attempts.
     */
    @Override
    public void maximumLogins() {
        pfc_frame.setCalculateButton();
        // Unlike handleLocked, periodic checking is not stopped here; the method only updates the
        // status and offers a report.
        pfc_frame.statusPanel.setStatusText("Due to too many login attempts, " +
                "this username is locked for security reasons");

        String[] options = {"Report problem", "Cancel"};

        int selectedValue = JOptionPane.showOptionDialog(this,
                "You have reached maximum number of log in attempts.",
                "Account is temporary blocked", JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE, null, options, options[0]);
        // YES_OPTION, index 0, is the "Report problem" option; it sends an email with the status
        // panel's text as its body.
        if (selectedValue == JOptionPane.YES_OPTION) {
            DesktopTools.sendEmail("info@hydro-tool.example", "Problem with login to calculator",
                    pfc_frame.statusPanel.getStatusTextWithHead().toString());
        }
    }

    /**
     * Handle successfull login.
     *
     * @param bOffline - offline flag
     */
    @Override
    public void handleLoginSuccess(boolean bOffline) {
        // The offline flag does not change what is shown here.
        setStatusText("Successfully logged in.");
    }

    /**
     * Handle unsuccessful login.
     */
    @Override
    public void handleLoginFailed() {
        setStatusText("Login failed");
        pfc_frame.setCalculateButton();
        
        // Stops periodic checking after a failed login and records that in the status line.
        loginController.stopChecking();
        pfc_frame.statusPanel.setStatusText("Periodic check stopped.");
    }

    /**
     * Handle correct password.
     */
    @Override
    public void correctPassword() {
        setStatusText("Correct password.");
    }

    /**
     * Handle correct username.
     */
    @Override
    public void correctUserName() {
        setStatusText("Correct username.");
    }

    /**
     * Handle wrong password.
     */
    @Override
    public void wrongPassword() {
        // When the user is not connected the callback returns without a status line or dialog.
        if (!loginController.getUser().isConnected()) {
            return;
        }
        
        setStatusText("Wrong password.");
        final String[] options = {"Reset password", "Report problem", "Cancel"};
        int n = JOptionPane.showOptionDialog(this,
                "Please check that you have entered correct password. \n" +
                        "If you have forgotten your password, you can reset it by " + 
                        "clicking Reset password button.",
                "Wrong password",
                JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.ERROR_MESSAGE,
                null, //do not use a custom Icon
                options,  //the titles of buttons
                options[0]);
        // Index 0 opens the reset page without a username query, unlike openPasswordResetPage;
        // index 1 sends a report email, and Cancel or closing the dialog does nothing.
        if (n == 0) {
            NetTools.openRelativeWebPage(RESET_PAGE);
        } else if (n == 1) {
            DesktopTools.sendEmail("info@hydro-tool.example", "Wrong password problem with calculator",
                    pfc_frame.statusPanel.getStatusTextWithHead().toString());
        }
    }

    /**
     * Handle wrong username.
     */
    @Override
    public void wrongUserName() {
        // Same connection guard as wrongPassword.
        if (!loginController.getUser().isConnected()) {
            return;
        }
        
        setStatusText("Wrong username.");
        final String[] options = {"Recover username", "Report problem", "Cancel"};
        int n = JOptionPane.showOptionDialog(this,
                "Please check that you have entered correct username. \n" +
                        "If you have forgotten your username, you can recover it by " + 
                        "clicking Recover username button.",
                "Wrong username",
                JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.ERROR_MESSAGE,
                null,
                options,  //the titles of buttons
                options[0]);
        // Index 0 opens the username recovery page and index 1 sends a report email.
        if (n == 0) {
            NetTools.openRelativeWebPage("recover-username.xhtml");
        } else if (n == 1) {
            DesktopTools.sendEmail("info@hydro-tool.example", "Wrong username problem with calculator",
                    pfc_frame.statusPanel.getStatusTextWithHead().toString());
        }
    }

    /**
     * Handle expired subscription. User can subscribe immediatly, periodic check
     * is stopped afterwards.
     */
    @Override
    public void handleExpiredSubscription(String username, String expiring) {
        // When the user is not connected it returns early, so periodic checking is not stopped on
        // that path.
        if (!loginController.getUser().isConnected()) {
            return;
        }
        
        setStatusText("Subscription expired.");
        final String[] options = {"Subscribe", "Cancel"};
        int n = JOptionPane.showOptionDialog(this,
                "Please subscribe and start using the calculator immediatly.",
                "Subscription expired",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.INFORMATION_MESSAGE,
                null,
                options,
                options[0]);

        if (n == 0) {
            openSubscriptionPage(username);
        }
        
        // Runs after the dialog whatever option was chosen, including when the subscription page
        // was opened.
        loginController.stopChecking();
    }
   
    /**
     * Handle valid subscription.
     */
    @Override
    public void handleValidSubscription(String username, String expiring) {
        setStatusText("Subscription is valid.");
        // Resets the calculate button, then close() hides this screen and brings the main frame to
        // the front as the new listener.
        pfc_frame.setCalculateButton();
        this.close(); // Close welcome screen.   
    }

    /**
     * Enable calculation.
     */
    @Override
    public void enableCalculation() {
        // Passes the request straight to the main frame.
        pfc_frame.enableCalculation();
    }

    /**
     * Handle start of periodic check.
     */
    @Override
    public void periodicCheckStarted() {
        setStatusText("Periodic check started.");
    }

    /**
     * Handle stop of periodic check.
     */
    @Override
    public void periodicCheckStopped() {
        setStatusText("Periodic check stopped.");
    }

    /**
     * Handle existing email.
     */
    @Override
    public void handleEmailExists() {
        // Returns silently when the user is not connected.
        if (!loginController.getUser().isConnected()) {
            return;
        }
        
        setStatusText("Email exists.");
        final String[] options = {"Login", "Cancel"};
        int n = JOptionPane.showOptionDialog(this,
                "Email is already registered. \n" +
                        "Login in with your credentials.",
                "Email exists",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.INFORMATION_MESSAGE,
                null,
                options,
                options[0]);

        // Index 0 switches to the login card so the user can sign in with the registered email's
        // account.
        if (n == 0) {
            clLeft.show(paneLeft, "login");
        }
    }

    /**
     * Handle existing user.
     */
    @Override
    public void handleUserExists() {
        if (!loginController.getUser().isConnected()) {
            return;
        }
        
        setStatusText("Username already taken.");
        // A plain message dialog; the registration form keeps its contents so that the username
        // can be changed.
        JOptionPane.showMessageDialog(this,
                "This username is already taken.\n" +
                "Please choose a different username.",
                "Username unavailable",
                JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Handle successfull user registration.
     */
    @Override
    public void registrationSuccess() {
        setStatusText("Successfully registered.");
        String username = loginController.getUser().getUserName();

        // Three outcomes: already subscribed gives an information dialog; no trial on offer, with
        // a length of 0, gives Subscribe or Cancel; a trial longer than 0 adds a Free trial
        // option.
        if (loginController.isSubscribed()) {
            JOptionPane.showMessageDialog(this,
                    "Account registered. You can now close this dialog and use the calculator. \n" +
                    "Click Activate calculator button to continue.",
                    "Registration confirmation, subscription is valid",
                    JOptionPane.INFORMATION_MESSAGE, IconService.info);
        }
        else {
            // A failed or missing server read leaves freeTrialDuration at 0, so the user sees only
            // the subscribe offer.
            if (freeTrialDuration == 0) {
                String[] options = {"Subscribe", "Cancel"};
                int n = JOptionPane.showOptionDialog(this,
                        "Account registered. Please subscribe and start using the calculator immediatly. \n" + 
                                "After payment click Activate calculator button.",
                        "Registration confirmation, subscription is needed",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.INFORMATION_MESSAGE,
                        null,
                        options,
                        options[0]);

                if (n == 0) {
                    openSubscriptionPage(username);
                }
            }
            else {
                String[] options = {"Subscribe", "Free trial", "Cancel"};
                int n = JOptionPane.showOptionDialog(this,
                        "Subscribe and start using the calculator immediatly. \n" + 
                                "Or activate free trial for " + freeTrialDuration + " day/s",
                        "Account registered",
                        JOptionPane.YES_NO_CANCEL_OPTION,
                        JOptionPane.INFORMATION_MESSAGE,
                        null,
                        options,
                        options[0]);

                if (n == 0) {
                    openSubscriptionPage(username);
                }
                else if (n == 1) {
                    // The trial is requested with the length read from the server; nothing further
                    // happens when the controller reports that it did not complete.
                    boolean completed = loginController.startFreeTrial(username, freeTrialDuration);
                    if (completed) {
                        // dispose fires windowClosed rather than windowClosing, so close() and its
                        // listener swap are not run by this step.
                        dispose();
                        loginController.startChecking();
                        // Parented to the main frame because this window has just been disposed.
                        JOptionPane.showConfirmDialog(pfc_frame, "Free trial activated", "Great", JOptionPane.DEFAULT_OPTION);
                        setStatusText("Free trial activated");
                    }
                }
            }
        }
    }
    
    /**
     * Read free trial duration from the server.
     */
    private void readFreeTrial() {
        URL obj;
        final String url = "https://www.hydro-tool.example/freetrial";
        try {
            obj = new URL(url);
            PFCLogger.info(url);

            HttpsURLConnection conn = (HttpsURLConnection) obj.openConnection();

            // Every line of the response is joined without separators before parsing, so the JSON
            // may span several lines. For example, a body of {"duration":7} sets the trial to 7
            // days.
            try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                StringBuffer response = new StringBuffer();

                String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }

                // Create JSON object from returned value.
                JSONObject jsonObject = new JSONObject(response.toString());

                // getInt throws JSONException when the key is missing or not a number; that is
                // caught below and the previous value is kept.
                freeTrialDuration = jsonObject.getInt("duration");
            }
        } catch (MalformedURLException ex) {
            // Errors are only printed to standard output, and the constructor continues with the
            // value unchanged.
            System.out.println("PFC_Message: " + ex.toString());
        } catch (IOException | JSONException ex) {
            System.out.println("PFC_Message: " + ex.toString());
        }
    }

    /**
     * Handle unsuccessful registration.
     */
    @Override
    public void failedRegistration() {
        // Returns silently when the user is not connected, as the other error callbacks do.
        if (!loginController.getUser().isConnected()) {
            return;
        }
        
        setStatusText("Registration failed.");
        final String[] options = {"Report problem", "Cancel"};
        int n = JOptionPane.showOptionDialog(this,
                "Account can't be registered.",
                "Registration failed",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.INFORMATION_MESSAGE,
                null,
                options,
                options[0]);

        // Index 0 sends a report email with the status panel's text as its body.
        if (n == 0) {
            DesktopTools.sendEmail("info@hydro-tool.example", "Registration from calculator failed",
                    pfc_frame.statusPanel.getStatusTextWithHead().toString());
        }
    }

    /**
     * Set text to display as information for user.
     *
     * @param text - status text
     */
    public void setStatusText(String text) {
        // Needs pfc_frame to be set and to have a status panel, because every status message in
        // this class goes through here.
        pfc_frame.statusPanel.setStatusText(text);
    }
    
    /**
     * Close welcome screen.
     */
    private void close() {
        // The order matters: this screen is hidden and stops being the listener before the main
        // frame is added, so later controller callbacks reach the frame instead of this window. It
        // is reached from the close box, the Close button, badConnection and
        // handleValidSubscription.
        setVisible(false);
        loginController.removeLoginListener(this);
        loginController.addLoginListener(pfc_frame);
        pfc_frame.setVisible(true);
        pfc_frame.setCalculateButton();
        pfc_frame.toFront();
    }

    /**
     * open welcome screen.
     */
    private void open() {
        // windowOpened fires only the first time the window is shown, so re-showing it after
        // close() does not register this screen again.
        loginController.addLoginListener(this);
    }

    /**
     * Show login form.
     */
    protected void showLoginForm() {
        // Before createGUI has run on the event thread the panel has no cards, and show then has
        // no effect.
        clLeft.show(paneLeft, "login");
    }

    /**
     * Show registration form.
     */
    protected void showRegistrationForm() {
        clLeft.show(paneLeft, "register");
    }

    /**
     * Create 16x16 image icon with provided path to image.
     *
     * @param path - path to file, image
     * @return ImageIcon
     */
    private ImageIcon createImageIcon(String path) {
        // Scales to a fixed 16 by 16 pixels, so a non-square image is stretched. getResource
        // resolves the name against this class's package.
        Image image = new ImageIcon(PFC_WelcomeScreen.class.getResource(path)).getImage();
        Image newImage = image.getScaledInstance(16, 16, Image.SCALE_SMOOTH);
        return new ImageIcon(newImage);
    }

    /**
     * Create image icon for button. Provided with path to image and size for
     * image.
     *
     * @param path - path to icon, image
     * @param size - size of icon, image in pixels
     * @return newICon - image icon with provided size
     */
    private ImageIcon createImageIcon(String path, int size) {
        // Same as the one-argument version but with a caller-chosen square size; createGUI uses 24
        // pixels for the activate button's icon.
        Image image = new ImageIcon(PFC_WelcomeScreen.class.getResource(path)).getImage();
        Image newImage = image.getScaledInstance(size, size, Image.SCALE_SMOOTH);
        return new ImageIcon(newImage);
    }

    /**
     * JGradientButton.
     */
    private static class JGradientButton extends JButton {

        /**
         * Constructor.
         *
         * @param text - text of button
         */
        private JGradientButton(String text) {
            super(text);
            // With the content area not filled, the standard painting draws no background of its
            // own, so the gradient painted below stays visible.
            setContentAreaFilled(false);
            setFocusPainted(false);
        }

        /**
         * Paint component.
         *
         * @param g - Graphics
         */
        @Override
        protected void paintComponent(Graphics g) {
            // Drawing on a copy of the graphics context keeps the gradient paint from carrying
            // over into the super call; the copy is disposed after the fill.
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setPaint(new GradientPaint(
                    new Point(0, 0),
                    Color.WHITE,
                    new Point(0, getHeight()),
                    Color.PINK.darker()));
            g2.fillRect(0, 0, getWidth(), getHeight());
            g2.dispose();
            // Called after the fill so that the label and icon are drawn on top of the gradient.
            super.paintComponent(g);
        }

        /**
         * Create and return new instance of JGradientButton.
         *
         * @param text - text of button
         * @return JGradientButton
         */
        public static JGradientButton newInstance(String text) {
            // Factory method, needed because the constructor is private.
            return new JGradientButton(text);
        }
    }
}
