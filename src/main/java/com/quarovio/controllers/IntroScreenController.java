/*
 * Runs the intro screen's registration, login, free-trial and subscription flows, and receives
 * LoginInterface callbacks that it turns into status text, dialogs and screen changes. The
 * constructor gets the shared LoginController, fetches the free-trial length over HTTP when a
 * trial is offered, and builds the info icon that every dialog uses. register and login check the
 * form input and then pass it to LoginController. createStripeSession resolves the user id and
 * starts Stripe checkout on a SwingWorker. checkStripePayment then waits for activation
 * asynchronously, and failed steps offer the browser subscription page instead. addAsListener and
 * removeAsListener hand the login callbacks between this controller and the main frame.
 */
package com.quarovio.controllers;

import com.formdev.flatlaf.extras.FlatSVGIcon;
import com.quarovio.components.PFC_Connection;
import com.quarovio.components.PFC_Frame;
import com.quarovio.components.PFC_IntroScreen;
import com.quarovio.components.PFC_Status;
import com.quarovio.interfaces.LoginInterface;
import com.quarovio.model.User;
import com.quarovio.service.ConnectionStatus;
import com.quarovio.service.StripeDesktopFlow;
import com.quarovio.tools.DesktopTools;
import com.quarovio.tools.NetTools;
import com.quarovio.tools.PFCLogger;

import java.awt.Image;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.prefs.Preferences;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;
import javax.swing.UIManager;

import org.json.JSONException;
import org.json.JSONObject;

public class IntroScreenController implements LoginInterface {

    /**
     * Static, so every instance shares one LoginController, and each constructor reassigns it
     * through getInstance for its own frame. Every flow and callback below reads user state
     * through this field.
     */
    private static LoginController loginController;

    private PFC_IntroScreen introScreen;

    /**
     * Static free-trial length in days, set only by readFreeTrial. If the fetch fails or is never
     * made, it keeps its previous value, which is 0 on first use. The constructor reports 0 as
     * unavailable, and activateFreeTrial passes the value on unchanged.
     */
    private static int freeTrialDuration;

    /**
     * The preferences node is keyed by PFC_Frame's class name, so it reads settings stored under
     * the frame's node. Only "is_proxy" is read, in connectionCheck.
     */
    Class node = PFC_Frame.class;
    private final Preferences prefsNew = Preferences.userRoot().node(node.getName());

    /**
     * Connection dialog owned by the frame. Both badConnection overloads show it after closing the
     * intro screen.
     */
    private final PFC_Connection pfc_connection;
    private final PFC_Status pfc_status;

    /**
     * Relative pages opened through NetTools. The registration page serves new or unnamed users,
     * and the subscription page gets the username appended as a query.
     */
    private static final String SUBSCRIPTION_PAGE = "subscription.xhtml";
    private static final String SUBSCRIPTION_REGISTRATION_PAGE = "register-subscribe.xhtml";

    private ImageIcon icoInfo;

    /**
     * The status line depends on two checks made in order. First, whether LoginController offers a
     * trial at all; then, the fetched duration. For example, a duration of 14 shows "Free trial is
     * available for 14 day/s", and 0 shows unavailable. readFreeTrial makes a network request on
     * the calling thread, so construction waits for it.
     */
    public IntroScreenController(PFC_IntroScreen introScreen) {
        this.introScreen = introScreen;
        pfc_connection = new PFC_Connection(this.introScreen.getPFC_Frame());
        pfc_status = introScreen.getStatusPanel();

        // getInstance takes the frame, and the same frame is later registered as listener by
        // removeAsListener.
        loginController = LoginController.getInstance(this.introScreen.getPFC_Frame());

        if (loginController.isAvailableFreeTrial()) {
            readFreeTrial();
            if (freeTrialDuration > 0) {
                introScreen.setStatusText("Free trial is available for " + freeTrialDuration + " day/s");
            } else {
                introScreen.setStatusText("Free trial is currently unavailable");
            }
        } else {
            introScreen.setStatusText("Free trial unavailable for existing users");
        }

        icoInfo = createFlatIcon("info.svg", 24);
    }

    /**
     * Checks the email, then the username, then the password, and shows a dialog only for the
     * first field that fails. A true result means only that registerUser was called. It does not
     * mean the account now exists; what follows is driven by loginController.
     */
    public boolean register(String email, String username, char[] password) {

        boolean isRegistered = false;

        boolean correctEmail = true;
        // Username must be 4 to 63 characters matching the alphanumeric pattern. Password must be
        // an array of 8 to 63 chars.
        boolean correctUsername = true;
        boolean correctPassword = true;

        // set alphanumeric regular expression
        String alphanumeric = "^[a-zA-Z0-9]+$";
        // The pattern is anchored and covers only ASCII letters and digits, so "user_1" or any
        // accented name fails the username check.
        Pattern pattern = Pattern.compile(alphanumeric);
        // Check email

        correctEmail = email.length() < 64 && email.length() > 5 && email.contains("@")
                && email.contains(".") && email.lastIndexOf(".") < email.length() - 1;

        // Check name
        correctUsername = username.length() < 64 && username.length() > 3
                && pattern.matcher(username).matches();

        // Check password
        correctPassword = password.length < 64 && password.length > 7;

        // Check fields
        if (!correctEmail) {
            JOptionPane.showMessageDialog(introScreen,
                    "Please enter valid email",
                    "Email not valid",
                    JOptionPane.ERROR_MESSAGE, icoInfo);
            return false;
        } else if(!correctUsername) {
            JOptionPane.showMessageDialog(introScreen,
                    "Please enter valid username. Username must be at least 4 characters long. Use only letters and numbers please.",
                    "Username not valid",
                    JOptionPane.ERROR_MESSAGE, icoInfo);
            return false;
        } else if(!correctPassword) {
            JOptionPane.showMessageDialog(introScreen,
                    "Please enter valid password. Password must be at least 8 characters long.",
                    "Password not valid",
                    JOptionPane.ERROR_MESSAGE, icoInfo);
            return false;
        } else if (correctEmail && correctUsername && correctPassword) {
            // The password stays a char array all the way into registerUser; it is never turned
            // into a String here.
            loginController.registerUser(email, username, password);
            return true;
        }
        return isRegistered;
    }

    /**
     * Builds the URL from NetTools.hostBase plus "freetrial", then reads the whole response body.
     * Lines are joined without separators, which leaves JSON intact. The integer "duration" field
     * is stored in the static field. Any failure prints to standard output and leaves
     * freeTrialDuration unchanged.
     */
    private void readFreeTrial() {
        String url = NetTools.hostBase("https://www.company.example/") + "freetrial";
        URL obj;
        try {
            obj = new URL(url);
            PFCLogger.info(url);
            HttpURLConnection conn = (HttpURLConnection) obj.openConnection();
            // read the response
            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(conn.getInputStream()))) {
                String inputLine;
                StringBuffer response = new StringBuffer();
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                // parse JSON String into JSON object
                JSONObject object = new JSONObject(response.toString());
                // getInt throws JSONException when "duration" is missing or not numeric. The catch
                // below handles that like a network error.
                freeTrialDuration = object.getInt("duration");
            }
        } catch (MalformedURLException ex) {
            System.out.println("PFC_Message: " + ex.toString());
        } catch (IOException | JSONException ex) {
            System.out.println("PFC_Message: " + ex.toString());
        }
    }

    /**
     * Uses the current user's name. The private overload decides between the registration page and
     * the subscription page.
     */
    public void openSubscriptionPage() {
        openSubscriptionPage(loginController.getUser().getUserName());
    }

    /**
     * The steps must run in this order. First check the server connection, then resolve the user
     * id, then re-read the user, then check the id, and only then start checkout. Each failure
     * before checkout, and a checkout exception, ends in showBrowserCheckoutFallback, so the user
     * always gets the browser option.
     */
    public void createStripeSession(final String service) {
        final User user = loginController.getUser();

        if (ConnectionStatus.isServerDisconnected()) {
            PFCLogger.info("Direct Stripe checkout skipped because PFC server connection is unavailable.");
            showBrowserCheckoutFallback();
            return;
        }

        // Make sure userId is known before creating the Stripe session.
        loginController.findUserId();

        // Refresh user after findUserId(), because userId is stored inside the User object.
        final User checkoutUser = loginController.getUser();

        // An id of 0 or less means findUserId did not resolve the account. Without an id, checkout
        // cannot be tied to the user.
        if (checkoutUser.getId() <= 0) {
            PFCLogger.warning("Direct Stripe checkout skipped because userId is not available.");
            pfc_status.setStatusText("User account could not be identified for direct payment.");
            showBrowserCheckoutFallback();
            return;
        }

        pfc_status.setStatusText("Connecting to payment service...");

        // startCheckout runs on a worker thread so the network call does not freeze the UI. done()
        // runs on the event dispatch thread, so it can update status and show dialogs. done() runs
        // only after doInBackground returns, so it sees any error stored there.
        new SwingWorker<Void, Void>() {
            private Exception checkoutError;

            @Override
            protected Void doInBackground() {
                try {
                    // Passes the user's id, new-user flag and early-renewal flag together with the
                    // chosen service. The trailing false is passed as is.
                    StripeDesktopFlow.startCheckout(
                            checkoutUser.getId(),
                            checkoutUser.isNewUser(),
                            checkoutUser.isEarlyRenewal(),
                            service,
                            false);
                } catch (Exception ex) {
                    // The exception is kept in a field instead of thrown because done() never
                    // calls get(). A thrown exception would otherwise vanish silently.
                    checkoutError = ex;
                }

                return null;
            }

            @Override
            protected void done() {
                // Success here means only that checkout started, not that payment happened.
                // checkStripePayment then waits for the subscription to become active.
                if (checkoutError == null) {
                    PFCLogger.info("Stripe payment process initiated | userId=" + checkoutUser.getId()
                            + " | service=" + service);

                    pfc_status.setStatusText("Stripe payment process initiated.");
                    checkStripePayment();
                } else {
                    PFCLogger.error("Stripe checkout failed | userId=" + checkoutUser.getId()
                            + " | service=" + service, checkoutError);

                    pfc_status.setStatusText("Stripe payment process could not be started.");
                    showBrowserCheckoutFallback();
                }
            }
        }.execute();
    }

    /**
     * The dialog has no owner, so it appears centred on screen rather than over the intro screen.
     * Only "Subscribe Online" returns 0. Both "Close" and closing the window are ignored.
     */
    private void showBrowserCheckoutFallback() {
        Object[] options = {"Subscribe Online", "Close"};

        int result = JOptionPane.showOptionDialog(
                null,
                "The payment process could not be started directly from the application.\n\n"
                        + "This may be caused by your Internet connection, proxy, or firewall settings.\n\n"
                        + "You can continue the subscription process using your web browser.",
                "Payment Connection",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE,
                null,
                options,
                options[0]);

        if (result == 0) {
            PFCLogger.info("User selected online subscription fallback.");
            openSubscriptionPage();
        }
    }

    /**
     * If the user is already subscribed, the payment counts as an extension: the user is told to
     * finish in the browser and the screen closes. Otherwise the activation panel switches to a
     * waiting state. An asynchronous check then reports back through exactly one of the listener's
     * three callbacks: activated, timeout or error.
     */
    private void checkStripePayment() {

        if (loginController.isSubscribed(true)) {
            pfc_status.setStatusText("Subscription extension intent");
            JOptionPane.showMessageDialog(introScreen,
                    "The Stripe payment page has been opened in your web browser where you can complete the subscription extension.",
                    "Subscription extension",
                    JOptionPane.INFORMATION_MESSAGE,
                    icoInfo);
            introScreen.close();
            return;
        }

        introScreen.showActivate();
        introScreen.setPaymentWaitingState();

        // The user id is read from loginController again, after createStripeSession has resolved
        // it.
        StripeDesktopFlow.checkSubscribedAsync(loginController, loginController.getUser().getId(),
                new StripeDesktopFlow.SubscriptionListener() {
            @Override
            public void onSubscriptionActivated() {
                pfc_status.setStatusText("Subscription activated");

                // Username and expiry are read when activation is reported, not before the check,
                // so they reflect the user state at that moment.
                String username = loginController.getUser().getUserName();
                String expiring = loginController.getUser().getExpiring();

                IntroScreenController.this.handleSubscribed(username, expiring);
            }

            @Override
            public void onTimeout() {
                pfc_status.setStatusText("Stripe payment process timed out");
                // Timeout and error only change the intro screen's payment state and leave the
                // screen open, unlike activation.
                introScreen.setPaymentTimeoutState();
            }
            
            @Override
            public void onError(Exception ex) {
                pfc_status.setStatusText("Stripe payment process error");
                introScreen.setPaymentErrorState();
                PFCLogger.error("Check Stripe payment", ex);
            }
        });
    }
    
 /**
  * Normalises the expiry text before showing it. Null, blank, or any text containing "-" becomes
  * "0 days", so "-3 days" shows "0 days" and "12 days" stays as is. It then hands off to
  * handleValidSubscription, which closes the screen.
  */
 private void handleSubscribed(String username, String expiring) {
        introScreen.resetRegisterButton();

        if (expiring == null || expiring.trim().isEmpty() || expiring.contains("-")) {
            expiring = "0 days";
        }

        String text = "Your subscription is valid for: " + expiring;

        JOptionPane.showMessageDialog(
                introScreen,
                text,
                "Subscription information",
                JOptionPane.INFORMATION_MESSAGE,
                icoInfo);

        handleValidSubscription(username, expiring);
    }

    /**
     * NEW_USER status wins whatever the username is. The literal text "null" is treated like a
     * missing name. For example, "alice" opens "subscription.xhtml?u=alice", while null or "null"
     * opens the registration page.
     */
    private void openSubscriptionPage(String username) {
        // User is new 
        if (loginController.getUserStatus() == LoginController.Status.NEW_USER) {
            NetTools.openRelativeWebPage(SUBSCRIPTION_REGISTRATION_PAGE);
        } else if (username != null && !username.equals("null")) {
            NetTools.openRelativeWebPage(SUBSCRIPTION_PAGE + "?u=" + username);
        } else {
            NetTools.openRelativeWebPage(SUBSCRIPTION_REGISTRATION_PAGE);
        }
    }

    @Override
    public void handleLocked() {
        introScreen.resetRegisterButton();
        introScreen.setStatusText("This user name is locked");
        introScreen.setCalculateButton();
        loginController.stopChecking();
        introScreen.setStatusText("Periodic check stopped");

        String subject;

        String[] options = {"Contact", "Cancel"};
        String message = "This user name is temporarily locked.\nFor more information contact me by email.";
        String title = "User name locked";

        int selectedValue = JOptionPane.showOptionDialog(introScreen, message, title,
                JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE,
                icoInfo, options, options[0]);

        // Only option 0 ("Contact") sends an email, with the status log and its header as the
        // body. Cancel and closing the dialog both fall through to default.
        switch (selectedValue) {
            // Contact
            case 0:
                subject = "Locked user name problem";
                DesktopTools.sendEmail("contact@company.example", subject,
                        pfc_status.getStatusTextWithHead().toString());
                break;
            // Cancel
            default:
                break;
        }
    }

    @Override
    public void handleNotActivated() {
        introScreen.resetRegisterButton();
    }

    @Override
    public void connectionCheck() {
        // The proxy note is added only when the "is_proxy" preference is true; it defaults to
        // false when unset.
        pfc_status.connectionCheckInfo();
        if (prefsNew.getBoolean("is_proxy", false)) {
            pfc_status.setStatusText("Using proxy settings");
        }
    }

    @Override
    public void badConnection() {
        pfc_status.badConnectionInfo();
        introScreen.close();

        pfc_connection.setVisible(true);

        introScreen.setCalculateButton();
    }

    @Override
    public void badConnection(String message) {
        introScreen.setStatusText(message);
        introScreen.close();

        pfc_connection.setVisible(true);

        introScreen.setCalculateButton();
    }

    @Override
    public void goodConnection() {
        pfc_status.goodConnectionInfo();
    }

    @Override
    public void maximumLogins() {
        introScreen.setCalculateButton();
        pfc_status.setStatusText("Due to too many login attempts, this user name is locked for security reasons");

        String subject = null;

        String[] options = {"Report problem", "Cancel"};

        int selectedValue = JOptionPane.showOptionDialog(introScreen,
                "You have reached maximum number of log in attempts.",
                "Account is temporary blocked",
                JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
                icoInfo, options, options[0]);
        // Report problem
        if (selectedValue == 0) {
            subject = "Problem with login to calculator";
            DesktopTools.sendEmail("contact@company.example", subject, pfc_status.getStatusTextWithHead().toString());

        }
    }

    @Override
    public void handleLoginSuccess(boolean bOffline) {
        introScreen.resetRegisterButton();
        pfc_status.setStatusText("Successfully logged in");

    }

    @Override
    public void handleLoginFailed() {
        introScreen.resetRegisterButton();
        pfc_status.setStatusText("Login failed");
        introScreen.setCalculateButton();
        loginController.stopChecking();
        pfc_status.setStatusText("Periodic check stopped");
    }

    @Override
    public void correctPassword() {
        pfc_status.setStatusText("Correct password");
    }

    @Override
    public void correctUserName() {
        pfc_status.setStatusText("Correct username");
    }

    @Override
    public void wrongPassword() {
        if (!loginController.getUser().isConnected()) {
            return;
        }
        pfc_status.setStatusText("Wrong password.");
        String subject;

        String[] options = {"Reset password", "Report problem", "Cancel"};

        int n = JOptionPane.showOptionDialog(introScreen,
                "Please check that you have entered correct password. "
                        + "\nIf you have forgotten your password, you can reset it "
                        + "by clicking Reset password button.",
                "Wrong password",
                JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.ERROR_MESSAGE,
                icoInfo,
                options,
                options[0]);

        if (n == 0) {
            NetTools.openRelativeWebPage("password-reset.xhtml");
        } else if (n == 1) {
            subject = "Wrong password problem with calculator";
            DesktopTools.sendEmail("contact@company.example", subject, pfc_status.getStatusTextWithHead().toString());
        }

    }

    @Override
    public void wrongUserName() {
        if (!loginController.getUser().isConnected()) {
            return;
        }
        pfc_status.setStatusText("Wrong username");
        String subject;

        String[] options = {"Recover username", "Report problem", "Cancel"};

        int n = JOptionPane.showOptionDialog(introScreen,
                "Please check that you have entered correct username. "
                        + "\nIf you have forgotten your user name, you can recover it by clicking Recover username button.",
                "Wrong username",
                JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.ERROR_MESSAGE,
                icoInfo,
                options,
                options[0]);

        if (n == 0) {
            NetTools.openRelativeWebPage("recover-username.xhtml");
        } else if (n == 1) {
            subject = "Wrong username problem with calculator";
            DesktopTools.sendEmail("contact@company.example", subject, pfc_status.getStatusTextWithHead().toString());
        }
    }

    @Override
    public void handleExpiredSubscription(String username, String expiring) {
        introScreen.resetRegisterButton();
        if (!loginController.getUser().isConnected()) {
            return;
        }
        pfc_status.setStatusText("Subscription expired");
        introScreen.showSubscription();
    }

    @Override
    public void handleValidSubscription(String username, String expiring) {
        introScreen.resetRegisterButton();
        pfc_status.setStatusText("Subscription is valid");
        introScreen.setCalculateButton();
        introScreen.close();
    }

    @Override
    public void enableCalculation() {
        introScreen.enableCalculation();
    }

    @Override
    public void periodicCheckStarted() {
        pfc_status.setStatusText("Periodic check started");
    }

    @Override
    public void periodicCheckStopped() {
        pfc_status.setStatusText("Periodic check stopped.");
    }

    @Override
    public void handleEmailExists() {
        introScreen.resetRegisterButton();
        if (!loginController.getUser().isConnected()) {
            return;
        }
        pfc_status.setStatusText("Email exists.");

        String[] options = {"Login", "Cancel"};

        int n = JOptionPane.showOptionDialog(introScreen,
                "Email is already registered. "
                        + "\nLogin in with your credentials.",
                "Email exists",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.INFORMATION_MESSAGE,
                icoInfo,
                options,
                options[0]);

        if (n == 0) {
            introScreen.showLogin();
        }
    }

    @Override
    public void handleUserExists() {
        introScreen.resetRegisterButton();
        if (!loginController.getUser().isConnected()) {
            return;
        }
        pfc_status.setStatusText("Username already taken.");

        JOptionPane.showMessageDialog(introScreen,
                "This username is already taken.\nPlease choose a different username.",
                "Username unavailable",
                JOptionPane.INFORMATION_MESSAGE,
                icoInfo);
    }

    @Override
    public void registrationSuccess() {
        introScreen.resetRegisterButton();
        String username = loginController.getUser().getUserName();
        pfc_status.setStatusText("Just registered with username: " + username);
        if (loginController.isSubscribed()) {
            JOptionPane.showMessageDialog(introScreen,
                    "Account registered and free trial is active.",
                    "Registration confirmation, free trial active",
                    JOptionPane.INFORMATION_MESSAGE,
                    icoInfo);
            introScreen.setVisible(false);
            activateCalculator();
        } else {
            introScreen.showSubscription();
        }
    }

    /**
     * Passes the static duration fetched at construction. On success, the intro screen is disposed
     * before checking starts. The confirmation dialog is therefore owned by the frame rather than
     * the disposed screen.
     */
    public void activateFreeTrial() {
        String username = loginController.getUser().getUserName();
        boolean completed = loginController.startFreeTrial(username, freeTrialDuration);
        if (completed) {
            introScreen.dispose();
            loginController.startChecking();
            JOptionPane.showConfirmDialog(introScreen.getPFC_Frame(),
                    "Free trial activated. "
                            + "\nDuring free trial period you have discount available for annual subscription.",
                    "Great choice",
                    -1,
                    0,
                    icoInfo);
            pfc_status.setStatusText("Free trial activated");
        }
    }

    @Override
    public void failedRegistration() {
        introScreen.resetRegisterButton();
        if (!loginController.getUser().isConnected()) {
            return;
        }
        String subject;
        pfc_status.setStatusText("Registration failed.");

        String[] options = {"Report problem", "Cancel"};

        int n = JOptionPane.showOptionDialog(introScreen,
                "Account can't be registered.",
                "Registration failed",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.INFORMATION_MESSAGE,
                icoInfo,
                options,
                options[0]);

        if (n == 0) {
            subject = "Registration from calculator failed";
            DesktopTools.sendEmail("contact@company.example", subject, pfc_status.getStatusTextWithHead().toString());
        }
    }

    /**
     * Only lengths are checked: username 4 to 63 characters and password 8 to 63. Unlike register,
     * there is no alphanumeric rule. On success the screen is hidden right after loginWithForm,
     * and what follows is driven by loginController.
     */
    public void login(String username, char[] pass) {

        boolean correctUsername = true;
        boolean correctPassword = true;

        correctUsername = username.length() < 64 && username.length() > 3;
        correctPassword = pass.length < 64 && pass.length > 7;

        // Check fields
        if (!correctUsername) {
            JOptionPane.showMessageDialog(introScreen,
                    "Please enter valid username. Username must be at least 4 characters long.",
                    "Username not valid",
                    JOptionPane.ERROR_MESSAGE, icoInfo);
            return;
        } else if (!correctPassword) {
            JOptionPane.showMessageDialog(introScreen,
                    "Please enter valid password. Password must be at least 8 characters long.",
                    "Password not valid",
                    JOptionPane.ERROR_MESSAGE, icoInfo);
            return;
        } else if (correctUsername && correctPassword) {
            loginController.loginWithForm(username, pass);
            introScreen.setVisible(false);
        }
    }

    /**
     * Loads the image relative to PFC_IntroScreen's class and scales it to a size-by-size square
     * with smooth scaling, so non-square images are stretched.
     */
    private ImageIcon createImageIcon(String path, int size) {
        // set icon
        Image image = new ImageIcon(PFC_IntroScreen.class.getResource(path)).getImage();
        Image newImage = image.getScaledInstance(size, size,
                java.awt.Image.SCALE_SMOOTH);
        return new ImageIcon(newImage);
    }

    /**
     * Loads the SVG from the "icons/" folder at the given square size.
     */
    private static FlatSVGIcon createFlatIcon(String imgName, int size) {
        FlatSVGIcon icon;
        icon = new FlatSVGIcon("icons/" + imgName, size, size);
        // FlatLaf will automatically update the icon color when theme
        // is changed (when a theme is installed after creating the icon)
        icon.setColorFilter(new FlatSVGIcon.ColorFilter(color -> UIManager.getColor("Label.foreground")));
        return icon;
    }

    /**
     * Chooses a prompt from the user status. subscribed, username and expiring are read once
     * before the switch. A SUBSCRIBED status whose isSubscribed() is false takes the expired path.
     */
    public void activateCalculator() {
        pfc_status.setStatusText("Activating calculator.");
        boolean subscribed = loginController.isSubscribed();
        String username = loginController.getUser().getUserName();
        String expiring = loginController.getUser().getExpiring();

        String text;

        switch (loginController.getUserStatus()) {
            case NEW_USER:
                Object[] registerOptions = {"Register", "Login", "Cancel"};
                int n = JOptionPane.showOptionDialog(this.introScreen,
                        "Please use registration form to register "
                                + "your new account. \nWith registered account "
                                + "you will be able to select subscription. "
                                + "\nIf you already have the account please login.",
                        "Register account",
                        JOptionPane.YES_NO_CANCEL_OPTION,
                        JOptionPane.INFORMATION_MESSAGE,
                        icoInfo,
                        registerOptions,
                        registerOptions[0]);

                switch (n) {
                    // Register
                    case 0:
                        // The strings are card names passed to selectCardPane: option 0 opens
                        // registration, option 1 opens login, and anything else leaves the screen
                        // unchanged.
                        introScreen.selectCardPane("Panel with registration fields and image");
                        break;
                    // Login
                    case 1:
                        introScreen.selectCardPane("Panel with login fields and image");
                        break;
                    default:
                        break;
                }
                break;
            case REGISTERED:
                Object[] loginOptions = {"Login", "Cancel"};
                // n was declared in the NEW_USER case. All cases share one switch block scope, so
                // it is visible here and is assigned before use.
                n = JOptionPane.showOptionDialog(this.introScreen,
                        "Please login with your credentials.",
                        "Login",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.INFORMATION_MESSAGE,
                        icoInfo,
                        loginOptions,
                        loginOptions[0]);

                switch (n) {
                    // Login
                    case 0:
                        introScreen.selectCardPane("Panel with login fields and image");
                        break;
                    default:
                        break;
                }
                break;
            case LOGGEDIN:
                Object[] subscribeOptions = {"Subscribe", "Cancel"};
                n = JOptionPane.showOptionDialog(this.introScreen,
                        "Please select the subscription plan. "
                                + "\nAfter subscribing click Acitivate calculator button.",
                        "Subscribe",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.INFORMATION_MESSAGE,
                        icoInfo,
                        subscribeOptions,
                        subscribeOptions[0]);

                // Only "Subscribe" opens the subscription panel. The dialog text tells the user to
                // return and activate afterwards.
                if (n == 0) {
                    introScreen.showSubscription();
                }
                break;
            case SUBSCRIBED:
                // "-" in the expiry text is read as already expired. For example, "-2 days" is
                // shown as "0 days" before the valid-subscription path closes the screen.
                if (expiring.contains("-")) {
                    expiring = "0 days";
                }
                text = "Your subscription is valid for: " + expiring;
                if (subscribed) {
                    JOptionPane.showMessageDialog(this.introScreen,
                            text,
                            "Subscription information",
                            JOptionPane.INFORMATION_MESSAGE,
                            icoInfo);
                    handleValidSubscription(username, expiring);
                } else {
                    handleExpiredSubscription(username, expiring);
                }
                break;
            default:
                // do nothing
                break;
        }

    }

    /**
     * Swaps the listeners so login callbacks go to the frame instead of this controller.
     * addAsListener only adds this controller and leaves other listeners registered.
     */
    public void removeAsListener() {
        loginController.removeLoginListener(this);
        loginController.addLoginListener(introScreen.getPFC_Frame());
    }

    public void addAsListener() {
        loginController.addLoginListener(this);
    }

}
