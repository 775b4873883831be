package com.quarovio.controllers;

import com.quarovio.components.PFC_Frame;
import com.quarovio.components.PFC_Status;
import com.quarovio.interfaces.LoginInterface;
import com.quarovio.interfaces.PreferenceNodeClass;
import com.quarovio.model.User;
import com.quarovio.service.ConnectionStatus;
import com.quarovio.service.Encrypt;
import com.quarovio.service.UUID;
import com.quarovio.tools.NetTools;
import com.quarovio.tools.PFCLogger;
import com.quarovio.tools.PreferencesChanger;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

/**
 * Drives user authentication, registration, subscription checking and
 * status propagation for the whole application. Talks to the servlet
 * via NetTools and exposes a LoginInterface callback chain to the UI.
 */
public class LoginController implements PreferenceNodeClass {

    /** If the method is called again within this window, we skip the network call and return cached subscription status. */
    private static final long MIN_INTERVAL_BETWEEN_CHECKS = 5000; // in milliseconds

    private long lastCheckedTime = 0;

    /** Logical state of the current user. Drives which features are enabled in the UI. */
    public enum Status {
        NEW_USER, REGISTERED, LOGGEDIN, SUBSCRIBED
    }

    private Status userStatus = Status.NEW_USER;  // Default to NEW_USER

    private final static int MAXIMUMLOGIN = 10;
    private final static long SUBSCRIPTION_CHECK_INTERVAL = 120;

    /** Object types the servlet sends back in its responses. */
    private static final ObjectInputFilter SERVLET_RESPONSE_FILTER = ObjectInputFilter.Config.createFilter(
            "maxdepth=5;java.lang.String;java.lang.Integer;java.lang.Number;java.lang.Boolean;!*");

    private static ObjectInputStream openServletInput(InputStream in) throws IOException {
        ObjectInputStream ois = new ObjectInputStream(in);
        ois.setObjectInputFilter(SERVLET_RESPONSE_FILTER);
        return ois;
    }

    private final NetTools netTools;

    //connection to the preferences
    Class node = PFC_Frame.class;

    private Preferences prefsNew = Preferences.userRoot().node(node.getName());
    private PreferencesChanger prefsChanger;

    // strings to become a key for preferences
    public static final String LOGIN_KEY = "login_key";
    public static final String PASSWORD_KEY = "password_key";
    public static final String EMAIL_KEY = "email_key";
    public static final String UUID_KEY = "uuid_key";
    private static final String SUBSCRIPTION_EXPIRY = "subscription_expiry";
    private static final String SUBSCRIPTION_EXPIRY_KEY = "subscription_expiry_key";
    private static final String USER_ID = "user_id";
    private static final String EXPIRING_DATE = "subscription_expiry";

    // statuses
    boolean offline = false;

    // the user
    private final User user;
    private ScheduledExecutorService scheduler;
    private PeriodicCheck userStatusCheck;
    private String deployment;

    // Interfaces to the frame
    private List<LoginInterface> loginInterfaces = new CopyOnWriteArrayList<>();
    private PFC_Frame frame;
    private boolean newUser;

    private static LoginController loginController;

    private LoginController(PFC_Frame frame) {
        netTools = new NetTools();
        prefsChanger = new PreferencesChanger(prefsNew);

        this.user = User.getUser();
        this.frame = frame;
        PFC_Frame.preferencesController.addPreferenceNodeClass(this);
    }

    public static LoginController getInstance(PFC_Frame frame) {
        if (loginController == null) {
            loginController = new LoginController(frame);
        }
        return loginController;
    }

    public void setDeployment(String deployment) {
        this.deployment = deployment;
    }

    public void addLoginListener(LoginInterface login) {
        // Added once: the frame and each showing of the intro screen may both add the intro's
        // controller, and the intro hands back to a frame that may already listen.
        if (!loginInterfaces.contains(login)) {
            loginInterfaces.add(login);
        }
    }

    public void removeLoginListener(LoginInterface login) {
        loginInterfaces.remove(login);
    }

    public List<LoginInterface> getLoginInterfaces() {
        return loginInterfaces;
    }

    public User getUser() {
        return user;
    }

    /**
     * It is called when Login bottom is pressed
     *
     * @param input char[]
     * @return boolean
     */
    private boolean loginUser(char[] input, String username) {
        user.setLoginAttempts(user.getLoginAttempts() + 1);  //loginAttempts keepz number of attempts from the same machine
        // for this username
        // encrypt input
        char[] safePassword = netTools.makeItSafe(input);
        String safeUsername = netTools.makeItSafe(username);

        if (user.getLoginAttempts() > MAXIMUMLOGIN) {
            lockUserName();

            return false;
        }

        if (login(safePassword, safeUsername)) {
            user.setLoginAttempts(0);
            Arrays.fill(safePassword, '0');  // Zero out the password with zeros in character array after use

            findUserId(username);
            user.setNewUser(checkNewUser());

            return true;
        }
        return false;
    }

    // get a user id for registered user and set it to a current user
    public void findUserId() {
        findUserId(user.getUserName());
    }

    private void findUserId(String username) {
        int id = 0;
        user.setId(id);
        prefsNew.putInt(USER_ID, id);
        try {
            //send to the server to check username
            HttpURLConnection con = netTools.getServletConnection("userid");
            OutputStream outstream = con.getOutputStream();
            try (ObjectOutputStream oos = new ObjectOutputStream(outstream)) {
                oos.writeObject(username);
                oos.flush();
            }
            //read the input from the server
            InputStream instr = con.getInputStream();
            try (ObjectInputStream inputFromServlet = openServletInput(instr)) {
                id = (Integer) inputFromServlet.readObject();
                if (id > 0) {
                    user.setId(id);
                    prefsNew.putInt(USER_ID, id); // Store valid ID in preferences
                } else {
                    user.setId(0);
                    prefsNew.remove(USER_ID); // Remove invalid ID from preferences
                    PFCLogger.warning("Invalid user ID received from server: " + id);
                }
            }
        } catch (IOException | ClassNotFoundException ex) {
            System.out.println(" ERROR in geting user_id " + ex.toString());
        }
    }

    /**
     * check if a username/password pair is a legitimate user.
     *
     * @param input char[]
     * @return boolean is legitimate
     */
    private boolean login(char[] input, String username) {
        if (checkUserName(username)) {
            for (LoginInterface login : loginInterfaces) {
                login.correctUserName();
            }
            if (checkPassword(input, username)) {
                for (LoginInterface login : loginInterfaces) {
                    login.correctPassword();
                }
                return true;
            } else {
                for (LoginInterface login : loginInterfaces) {
                    login.wrongPassword();
                }
            }
        } else {

            if (!user.isLocked()) {
                for (LoginInterface login : loginInterfaces) {
                    login.wrongUserName();
                }
            }
        }
        Arrays.fill(input, '0');
        return false;
    }

    private boolean checkEmail(String email) {
        boolean exists = true;
        // encrypt email
        String safeEmail = netTools.makeItSafe(email);
        try {
            //send to the server to check email
            HttpURLConnection con = netTools.getServletConnection("email");
            OutputStream outstream = con.getOutputStream();
            try (ObjectOutputStream oos = new ObjectOutputStream(outstream)) {
                oos.writeObject(safeEmail);
                oos.writeBoolean(exists);
                oos.flush();
            }

            //read the input from the server
            InputStream instr = con.getInputStream();
            try (ObjectInputStream inputFromServlet = openServletInput(instr)) {
                // get email
                email = (String) inputFromServlet.readObject();
                // get boolean if not email address exists
                exists = inputFromServlet.readBoolean();
            }
            user.setConnected(true);  //we are connected to the server
            ConnectionStatus.setServerConnected(true);
        } catch (IOException | ClassNotFoundException ex) {
            System.out.println(" ERROR 1.3 " + ex.toString());
            exists = true;   //if we have an exception we set exists to be true in case someone hack
            //this services
            user.setConnected(false);  // if we have an exception we are not connected to the server
            ConnectionStatus.setServerConnected(false);
            //message frame about it
            for (LoginInterface login : loginInterfaces) {
                login.badConnection("Connection error while checking email: " + ex.toString());
            }
        }
        return exists;
    }

    /**
     * method to register a new user
     *
     * @param email
     * @param username
     * @param input
     */
    private boolean registerNewUser(String email, String username, char[] input) {

        // encrypt input
        char[] safePassword = netTools.makeItSafe(input);
        String safeUsername = netTools.makeItSafe(username);
        String safeEmail = netTools.makeItSafe(email);

        boolean result = false;

        try {
            HttpURLConnection con = netTools.getServletConnection("register-v2");
            OutputStream outstream = con.getOutputStream();
            try (ObjectOutputStream oos = new ObjectOutputStream(outstream)) {
                oos.writeObject(safeEmail);
                oos.writeObject(safeUsername);
                oos.writeObject(new String(safePassword));
                oos.flush();
                // Zero out the password and input with zeros in character array after use
                Arrays.fill(safePassword, '0');  // safe password for the server
                Arrays.fill(input, '0');
            }

            //read the input from the server
            InputStream instr = con.getInputStream();
            try (ObjectInputStream inputFromServlet = openServletInput(instr)) {

                // get registration result
                result = (Boolean) inputFromServlet.readObject();
            }
        } catch (IOException | ClassNotFoundException ex) {
            System.out.println("ERROR LoginController.registerNewUser " + ex.toString());
        }
        return result;
    }

    public boolean checkUserName(String username) {
        // We set correct to be false as a default
        boolean correct = false;
        String safeUsername = netTools.makeItSafe(username);

        try {
            String input = safeUsername;
            //send to the server to check username
            URLConnection con = netTools.getServletConnection("username");
            OutputStream outstream = con.getOutputStream();
            try (ObjectOutputStream oos = new ObjectOutputStream(outstream)) {
                oos.writeObject(input);
                oos.writeBoolean(correct);
                oos.flush();
            }
            //read the input from the server - read boolean from servlet
            InputStream instr = con.getInputStream();
            try (ObjectInputStream inputFromServlet = openServletInput(instr)) {

                String result = (String) inputFromServlet.readObject();

                // Check if the result is either "username_locked" or "username_not_activated"
                if (result.equals("username_locked")) {

                    user.setLocked(true); // flag the lock status in user
                    for (LoginInterface login : loginInterfaces) {
                        setUserStatus(Status.LOGGEDIN);
                        login.handleLocked();
                    }
                } else if (result.equalsIgnoreCase("username_not_activated")) {
                    // login is not yet activated
                    for (LoginInterface login : loginInterfaces) {
                        setUserStatus(Status.LOGGEDIN);
                        login.handleNotActivated();
                    }
                } else {
                    user.setLocked(false); // flag the unlocked status

                }

                // Read the actual username correctness
                correct = inputFromServlet.readBoolean();
                user.setId(inputFromServlet.readInt());   //read and store  user id
                user.setConnected(true);  //we are connected to the server
                ConnectionStatus.setServerConnected(true);
                user.setNewUser(checkNewUser());
            }
        } catch (IOException | ClassNotFoundException ex) {
            PFCLogger.error("No connection with the server for user name check", ex);
            correct = false;       //if we have an exception we set correct to be false
            user.setConnected(false);  // if we have an exception we are not connected to the server
            ConnectionStatus.setServerConnected(false);
            //message frame about it
            for (LoginInterface login : loginInterfaces) {
                login.badConnection("LoginController, Connection error while checking user name: " + ex.toString());
            }
        }
        return correct;
    }

    private boolean checkPassword(char[] pass, String username) {
        boolean correct = false;
        char[] safePassword = netTools.makeItSafe(pass);
        String safeUsername = netTools.makeItSafe(username);

        try {
            HttpURLConnection con;
            if (deployment.equals("web start deployment")) {
                //send to the servlet
                con = netTools.getServletConnection("password");
            } else {
                con = netTools.getServletConnection("password-native");
            }
            OutputStream outstream = con.getOutputStream();
            try (ObjectOutputStream oos = new ObjectOutputStream(outstream)) {
                oos.writeObject(safeUsername);
                oos.writeObject(new String(safePassword));
                oos.writeBoolean(correct);
                oos.flush();
            }

            //read the input from the server
            InputStream instr = con.getInputStream();
            try (ObjectInputStream inputFromServlet = openServletInput(instr)) {
                String result = (String) inputFromServlet.readObject();
                pass = ((String) inputFromServlet.readObject()).toCharArray();
                // get boolean from the servlet
                correct = inputFromServlet.readBoolean();

                // Zero out the input in character array after use
                Arrays.fill(pass, '0');
                Arrays.fill(safePassword, '0');
            }
            user.setConnected(true);  //we are connected to the server
            ConnectionStatus.setServerConnected(true);
        } catch (IOException | ClassNotFoundException ex) {
            PFCLogger.error("No connection with the server for password check", ex);
            user.setConnected(false);  // if we have an exception we are not connected to the server
            ConnectionStatus.setServerConnected(false);
            //message frame about it
            for (LoginInterface login : loginInterfaces) {
                login.badConnection("Connection error while checking password: " + ex.toString());
            }
        }
        return correct;
    }

    private void lockUserName() {
        user.setLocked(true);
        for (LoginInterface login : loginInterfaces) {
            setUserStatus(Status.LOGGEDIN);
            login.maximumLogins();
        }
        // call the servlet to lock the username
        if (user.getId() == 0) {
            return; // no need to lock if no id
        }
        try {
            // send last user id for checking
            HttpURLConnection con = netTools.getServletConnection("lock");
            OutputStream outstream = con.getOutputStream();
            try (ObjectOutputStream oos = new ObjectOutputStream(outstream)) {
                oos.writeInt(user.getId());
                oos.flush();
            }
            // get answer from the servlet
            InputStream instr = con.getInputStream();
            try (ObjectInputStream inputFromServlet = new ObjectInputStream(instr)) {
                inputFromServlet.readInt();
            }

        } catch (IOException ex) {

            PFCLogger.error("No connection with the server for lock user check", ex);
        }
    }

    /**
     * checks if the user subscription is valid, and if not, returns false
     */
    public boolean isSubscribed(boolean forceCheck) {
        long currentTime = System.currentTimeMillis();

        // Check if we need to perform a network check or if we should return the cached result
        if (!forceCheck && (currentTime - lastCheckedTime < MIN_INTERVAL_BETWEEN_CHECKS)) {
            System.out.println("Skipping subscription check to avoid flooding.");
            return user.isSubscribed(); // Return cached subscription status
        }

        // Update the last check time
        lastCheckedTime = currentTime;

        boolean valid = false; // Default to false as a "fail-safe"
        String expiring = "";
        try {
            HttpURLConnection con = netTools.getServletConnection("check");
            OutputStream outstream = con.getOutputStream();
            try (ObjectOutputStream oos = new ObjectOutputStream(outstream)) {
                oos.writeInt(user.getId());
                oos.writeBoolean(forceCheck); // Pass a flag to the servlet
                oos.writeBoolean(valid);
                oos.writeObject(user.getExpiring());
                oos.flush();
            }

            // Read response from the servlet
            InputStream instr = con.getInputStream();
            try (ObjectInputStream inputFromServlet = openServletInput(instr)) {
                inputFromServlet.readInt(); // Read the ID
                valid = inputFromServlet.readBoolean(); // Get the subscription validity status
                expiring = (String) inputFromServlet.readObject(); // Get expiration time

                // Save the subscription expiry date locally
                if (!offline) {
                    String expiring_date = (String) inputFromServlet.readObject();
                    prefsNew.put(SUBSCRIPTION_EXPIRY, expiring_date);
                    String userName = prefsNew.get(LOGIN_KEY, "");
                    String key = Encrypt.encrypt(expiring_date + userName);
                    prefsNew.put(SUBSCRIPTION_EXPIRY_KEY, key);
                }
            }

        } catch (IOException | ClassNotFoundException ex) {
            System.out.println(" ERROR 2 " + ex.toString());
            // Subscription status remains false in case of an exception
        }

        // Update user subscription status and maintain user information
        user.setSubscribed(valid);
        user.setExpiring(expiring);

        // If the user is subscribed, update their status accordingly
        if (valid) {
            setUserStatus(Status.SUBSCRIBED);
            user.setEarlyRenewal(true);
        }

        return valid; // Return the subscription validity
    }

    public boolean isSubscribed() {
        return isSubscribed(false);
    }

    /**
     * It is called on timer to check if the user subscription is valid, and if
     * not, returns false
     *
     * @return boolean isSubscribed
     */
    private boolean checkSubscription() {

        boolean valid = isSubscribed();

        if (!valid) {
            for (LoginInterface login : loginInterfaces) {
                setUserStatus(Status.LOGGEDIN);
                login.handleExpiredSubscription(user.getUserName(), user.getExpiring());
            }
            stopChecking();
        } else {
            for (LoginInterface login : loginInterfaces) {
                setUserStatus(Status.SUBSCRIBED);
                login.handleValidSubscription(user.getUserName(), user.getExpiring());
            }
        }

        if (valid) {
            user.setEarlyRenewal(true);  //If a user is allowed to renew he will be able to see
        }

        return valid;
    }

    /**
     * check if the username was locked by unsuccessful login connection
     *
     * @return correct
     */
    private boolean checkLocked() {
        boolean correct = false;

        try {

            String input = user.getUserName();
            //send to the servlet the input
            HttpURLConnection con = netTools.getServletConnection("username");
            OutputStream outstream = con.getOutputStream();
            try (ObjectOutputStream oos = new ObjectOutputStream(outstream)) {
                oos.writeObject(input);
                oos.writeBoolean(correct);   // we pass correct that is false
                oos.flush();
            }

            // get answer from the servlet
            InputStream instr = con.getInputStream();
            try (ObjectInputStream inputFromServlet = openServletInput(instr)) {

                String result = (String) inputFromServlet.readObject();
                if (result.equals("username_locked")) {

                    user.setLocked(true); // flag the lock status in user
                    for (LoginInterface login : loginInterfaces) {
                        setUserStatus(Status.LOGGEDIN);

                        login.handleLocked();
                    }
                } else {
                    user.setLocked(false); // flag the unlocked status
                }

                //we are connected to the server;
                user.setConnected(true);
                ConnectionStatus.setServerConnected(true);
            }
        } catch (IOException | ClassNotFoundException ex) {
            System.out.println(" ERROR 1 " + ex.toString());
            user.setConnected(false); // if we have an exception we are not connected to the server
            ConnectionStatus.setServerConnected(false);
            //message frame about it
            for (LoginInterface login : loginInterfaces) {
                login.badConnection("Connection error: " + ex.toString());
            }
        }

        return user.isLocked();
    }

    /**
     * register a new user
     *
     * @param email
     * @param username
     * @param input
     */
    public void registerUser(String email, String username, char[] input) {
        user.setUserName(username);
        user.setPassword(input);
        prefsNew.put(LOGIN_KEY, user.getUserName());
        prefsNew.put(PASSWORD_KEY, String.valueOf(user.getPassword()));
        prefsNew.put(EMAIL_KEY, email);
        Thread runner = new Thread(() -> {
            if (!checkConnection()) {
                setUserStatus(Status.NEW_USER);
                return;
            }

            //check if the email is new
            if (checkEmail(email)) {
                for (LoginInterface login : loginInterfaces) {
                    setUserStatus(Status.NEW_USER);
                    login.handleEmailExists();
                }
                return;
            }

            //check  username
            if (checkUserName(user.getUserName())) {
                for (LoginInterface login : loginInterfaces) {
                    setUserStatus(Status.NEW_USER);
                    login.handleUserExists();
                }
                return;
            }

            //register the new user
            if (registerNewUser(email, user.getUserName(), user.getPassword())) {
                user.setLogedin(true);
                checkUserName(user.getUserName());
                for (LoginInterface login : loginInterfaces) {
                    setUserStatus(Status.LOGGEDIN);
                    login.registrationSuccess();
                    login.handleLoginSuccess(false);
                }
            } else {
                for (LoginInterface login : loginInterfaces) {
                    setUserStatus(Status.NEW_USER);
                    login.failedRegistration();
                }
                // Zero out the password with zeros in character array after use
                Arrays.fill(user.getPassword(), '0');
            }
        });

        runner.start();
    }

    public boolean isAvailableFreeTrial() {
        boolean isNewUser = false;
        // check if a new or old is using the machine
        String uuid = prefsNew.get(UUID_KEY, "new_user");
        isNewUser = uuid.equalsIgnoreCase("new_user");
        return isNewUser;
    }

    public boolean startFreeTrial(String username, int duration) {
        boolean completed = false;

        // try networks requests
        try {
            HttpURLConnection con = netTools.getServletConnection("startfreetrial");
            //send to the servlet the input
            OutputStream outstream = con.getOutputStream();
            try (ObjectOutputStream oos = new ObjectOutputStream(outstream)) {
                oos.writeObject(username);
                oos.writeObject(duration);
                oos.flush();
            }

            // get boolean from the servlet
            InputStream instr = con.getInputStream();
            try (ObjectInputStream inputFromServlet = new ObjectInputStream(instr)) {
                completed = inputFromServlet.readBoolean();
            }
        } catch (IOException ex) {
            System.out.println(" ERROR 2.0 " + ex.toString());
            completed = false;
        }

        return completed;
    }

    /**
     * log in with the username and password given in the form
     *
     * @param username
     * @param input
     */
    public void loginWithForm(String username, char[] input) {
        user.setUserName(username);
        user.setPassword(input);
        user.setNewUser(checkNewUser());
        prefsNew.put(LOGIN_KEY, user.getUserName());
        prefsNew.put(PASSWORD_KEY, String.valueOf(user.getPassword()));

        //Create a new Thread and assign a Runnable implementation
        Thread runner = new Thread(() -> {
            if (!checkConnection()) {
                setUserStatus(Status.NEW_USER);
                return;
            }

            if (loginUser(user.getPassword(), user.getUserName())) {
                //successfully logged in
                user.setLogedin(true);
                for (LoginInterface login : loginInterfaces) {

                    setUserStatus(Status.LOGGEDIN);  // we login but will check the subscription after

                    login.handleLoginSuccess(false);
                }
                //Start checking the subscription status with the server
                startChecking();

            } else {
                setUserStatus(Status.NEW_USER);
                failedLogin();
            }
            // Zero out the password with zeros in character array after use
            Arrays.fill(user.getPassword(), '0');
        });
        runner.start();
    }

    /*
     * Try to log in with preferences
     */
    public void loginWithPreferences(PFC_Status statusPanel) {

// changes preferences for this version of the program
        prefsChanger.changeStringPreferencesLocation(LOGIN_KEY);
        prefsChanger.changeStringPreferencesLocation(PASSWORD_KEY);
        // get the last username and password and try to login
        // with the last password
        user.setUserName(prefsNew.get(LOGIN_KEY, ""));
        user.setPassword(prefsNew.get(PASSWORD_KEY, "").toCharArray());
        user.setNewUser(checkNewUser());
        statusPanel.setStatusText("Saved username is: " + user.getUserName());

        //Create a new Thread and assign a Runnable implementation
        Thread runner = new Thread(() -> {
            if (user.getUserName().equals("") || String.valueOf(user.getPassword()).equals("")) {
                setUserStatus(Status.NEW_USER);
                failedLogin();
            } else {

                if (loginUser(user.getPassword(), user.getUserName())) {

                    // successfully logged in
                    user.setLogedin(true);
                    for (LoginInterface login : loginInterfaces) {

                        setUserStatus(Status.LOGGEDIN);  // we login but will check the subscription after
                        login.handleLoginSuccess(false);
                    }

                    //Start checking the subscription status with the server
                    startChecking();

                } else {
                    setUserStatus(Status.NEW_USER);
                    failedLogin();
                }
            }
            // Zero out the password with zeros in character array after use
            Arrays.fill(user.getPassword(), '0');

        });
        runner.start();
    }

    private void failedLogin() {
        user.setLogedin(false);
        setUserStatus(Status.NEW_USER);
        user.setEarlyRenewal(false);

        for (LoginInterface login : loginInterfaces) {
            login.handleLoginFailed();
        }

        stopChecking();
    }

    private boolean checkConnection() {
        // check connection
        for (LoginInterface l : loginInterfaces) {
            l.connectionCheck();
        }
        boolean conn = netTools.checkConnection();

        if (conn) {
            for (LoginInterface l : loginInterfaces) {
                l.goodConnection();
            }
            user.setConnected(true);
            ConnectionStatus.setConnected(true);
        } else {
            for (LoginInterface l : loginInterfaces) {
                l.badConnection();
            }
            user.setConnected(false);  // we are not connected to the server
            ConnectionStatus.setConnected(false);
            stopChecking();
            return false;
        }
        return true;
    }

    public void startChecking() {
        if (userStatusCheck == null) {
            userStatusCheck = new PeriodicCheck();
        }

        if (scheduler != null) {
            scheduler.shutdown();
            scheduler = null;
        }

        scheduler = Executors.newScheduledThreadPool(1);
        // Check subscription
        scheduler.scheduleAtFixedRate(userStatusCheck, 0, SUBSCRIPTION_CHECK_INTERVAL, TimeUnit.MINUTES);

        for (LoginInterface login : loginInterfaces) {

            login.periodicCheckStarted();
        }
    }

    public void stopChecking() {
        if (scheduler != null) {
            scheduler.shutdown();
            scheduler = null;
        }
        for (LoginInterface login : loginInterfaces) {
            login.periodicCheckStopped();
        }
    }

    /**
     * Checks if the calculation is enabled based on the user's state. Returns
     * whether calculations are enabled, which is determined by the user's
     * properties.
     *
     * @return true if calculations are enabled; false otherwise.
     */
    public boolean calculationEnabled() {
        return user.enabled();
    }

    /**
     * Periodic check of connection, lock and subscription status.
     */
    private class PeriodicCheck implements Runnable {

        public PeriodicCheck() {
        }

        @Override
        public void run() {

            checkConnection();

            checkLocked();

            checkSubscription();        //renew the subscription if valid membership

            if (user.enabled()) {
                //enable  calculation because the username is not locked,
                //is active, is logged in and is not expired
                for (LoginInterface login : loginInterfaces) {

                    login.enableCalculation();
                }
            }
        }
    }

    /**
     * @return the userStatus
     */
    public Status getUserStatus() {
        return userStatus;
    }

    /**
     * @param userStatus the userStatus to set
     */
    public void setUserStatus(Status userStatus) {
        this.userStatus = userStatus;

        // Update frame if it exists
        if (frame != null) {
            SwingUtilities.invokeLater(() -> {
                frame.setAccountMenuStatus();
            });
        }

    }

    @Override
    public void deletePreferences() {
        try {
            // Clear the entire preference node
            prefsNew.clear();
        } catch (BackingStoreException ex) {
            System.out.println("Error when trying to delete preferences: " + ex.toString());
        }
    }

    private void notifyServlet(String username, String expiring, String timeExpiring) {
        // Avoid network calls for null values
        if (username == null || "null".equals(username)) {
            return;
        }

        CompletableFuture.runAsync(() -> {
            HttpURLConnection con = null;
            try {
                con = netTools.getServletConnection("notify"); // Get a new connection
                con.setConnectTimeout(1500); // Connection timeout
                con.setReadTimeout(1500); // Read timeout

                // Prepare and send data
                try (OutputStream outstream = con.getOutputStream();
                        ObjectOutputStream oos = new ObjectOutputStream(outstream)) {
                    oos.writeObject(username);
                    oos.writeObject(expiring);
                    oos.writeObject(timeExpiring);
                    oos.flush(); // Ensure all data is sent
                }
            } catch (IOException ex) {
                PFCLogger.error("Notify servlet", ex);
            } finally {
                // Ensure the connection is closed after use (cleanup)
                if (con != null) {
                    con.disconnect();
                }
            }
        });
    }

    public void saveUUID() {
        // Retrieve or generate UUID
        String uuid = prefsNew.get(UUID_KEY, null);
        if (uuid == null || uuid.trim().isEmpty()) {
            uuid = UUID.getUUID();
            if (uuid == null || uuid.trim().isEmpty()) {
                PFCLogger.error("Unable to generate UUID", new IllegalStateException("Empty UUID"));
                return;
            }
            prefsNew.put(UUID_KEY, uuid);
        }

        // Retrieve username
        String username = prefsNew.get(LOGIN_KEY, "null");
        final String localUuid = uuid;
        final String localUsername = (username == null || username.trim().isEmpty()) ? "null" : username;

        CompletableFuture.runAsync(() -> {
            HttpURLConnection con = null;
            try {
                con = netTools.getServletConnection("uuid");
                con.setConnectTimeout(1500);
                con.setReadTimeout(1500);

                try (OutputStream outstream = con.getOutputStream();
                        ObjectOutputStream oos = new ObjectOutputStream(outstream)) {
                    oos.writeObject(localUuid);
                    oos.writeObject(localUsername);
                    oos.flush();
                }

                try (InputStream instr = con.getInputStream();
                        ObjectInputStream inputFromServlet = openServletInput(instr)) {
                    String serverUuid = (String) inputFromServlet.readObject();

                    if (serverUuid != null && !serverUuid.trim().isEmpty()) {
                        if (serverUuid.equals(localUuid)) {
                            prefsNew.put(UUID_KEY, serverUuid);
                        }
                    }
                }
            } catch (IOException | ClassNotFoundException ex) {
                PFCLogger.error("UUID synchronization", ex);
            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }
        });
    }

    public boolean checkCode(String c) {
        if (c.equals(getAppCode())) {
            loginWithCode();
            return true;
        }
        this.failedLogin();
        return false;
    }

    private void loginWithCode() {

        user.setUserName(user.getUserName());
        prefsNew.put(LOGIN_KEY, user.getUserName());
        user.setLogedin(true);
        user.setSubscribed(true);
        user.setEarlyRenewal(true);
        user.setConnected(true);
        user.setEnabled(true);
        ConnectionStatus.setServerConnected(false);

        for (LoginInterface login : loginInterfaces) {
            if (login instanceof PFC_Frame) {
                setUserStatus(Status.SUBSCRIBED);
                login.handleLoginSuccess(false);
                user.setLogedin(true);
                login.handleValidSubscription(null, null);
            }
        }
        // Zero out the password with zeros in character array after use
        Arrays.fill(user.getPassword(), '0');
    }

    public String timeExpiring() {
        try {
            String str = prefsNew.get(EXPIRING_DATE, "");

            // Handle null or empty input
            if (str == null || str.trim().isEmpty()) {
                return "info unavailable";
            }

            str = str.trim();

            // Handle odd case like "2026/T13:27:04"
            // Fix this to standard ISO format before parsing
            str = str.replace("/T", "T");

            LocalDateTime ldt;

            if (str.contains("T")) {
                // ISO format e.g. 2026-05-02T13:27:04
                ldt = LocalDateTime.parse(
                        str,
                        DateTimeFormatter.ISO_LOCAL_DATE_TIME
                );
            } else {
                // Space format e.g. 2026-05-02 13:26:24.0
                ldt = LocalDateTime.parse(
                        str,
                        DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss[.S]")
                );
            }

            Instant expiring = ldt.toInstant(ZoneOffset.UTC);
            long millis = expiring.toEpochMilli() - Instant.now().toEpochMilli();

            if (millis <= 0) {
                return "info unavailable";
            }

            long days = TimeUnit.MILLISECONDS.toDays(millis);
            millis -= TimeUnit.DAYS.toMillis(days);

            long hours = TimeUnit.MILLISECONDS.toHours(millis);

            StringBuilder sb = new StringBuilder(64);
            sb.append(days).append(" day");

            if (days != 1) {
                sb.append("s");
            }

            if (days < 6) {
                sb.append(" ").append(hours).append(" hour");

                if (hours != 1) {
                    sb.append("s");
                }
            }

            return sb.toString();

        } catch (Exception ex) {
            System.out.println("Exception: " + ex);
            return "info unavailable";
        }
    }

    /**
     * Login offline
     *
     * @param statusPanel - the status panel to update status
     */
    public void loginOffline(PFC_Status statusPanel) {
        offline = true;
        user.setUserName(prefsNew.get(LOGIN_KEY, ""));
        statusPanel.setStatusText("Saved username is: " + user.getUserName());
        statusPanel.setStatusText("Subscription valid until: " + prefsNew.get(SUBSCRIPTION_EXPIRY, ""));
        user.setLogedin(true);
        user.setSubscribed(true);
        user.setNewUser(checkNewUser());
        user.setEarlyRenewal(true);
        user.setConnected(true);
        user.setEnabled(true);
        user.setExpiring(timeExpiring());
        setUserStatus(Status.SUBSCRIBED);
        loginController.notifyServlet(user.getUserName(), user.getExpiring(), prefsNew.get(SUBSCRIPTION_EXPIRY, ""));
        for (LoginInterface login : loginInterfaces) {
            login.handleLoginSuccess(true);
        }
        frame.setConnectionMenuStatus(PFC_Frame.ConnectionMenuStatus.OFFLINE);
    }

    // Method to generate the app code based on username and date
    private String getAppCode() {
        // Get the current date in the format dd-MM-yyyy
        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        String now = sdf.format(d);

        // Combine username and date, then encrypt the string
        return encrypt(user.getUserName() + now).substring(0, 14);
    }

    // Helper method to encrypt strings using SHA-256
    private String encrypt(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(text.getBytes());
            byte[] digest = md.digest();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                sb.append(Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException ex) {
            System.out.println("PFC_Connection: error " + ex.toString());
            return null;
        }
    }

    /**
     * Check with server if it is a new user
     *
     * @return True if the user is new to the service
     */
    private boolean checkNewUser() {

        if (!ConnectionStatus.isServerConnected()) {
            PFCLogger.info("New user check skipped as no server connetion is available.");
            return false;
        }

        // update id if username but no id
        if (user.getId() == 0 && user.getUserName() != null) {
            findUserId(user.getUserName());
        }

        try {
            HttpURLConnection con = netTools.getServletConnection("checkNewUser");
            // send user id
            try (ObjectOutputStream oos = new ObjectOutputStream(con.getOutputStream())) {
                oos.writeObject(user.getId());
                oos.flush();
            }

            int responseCode = con.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                System.out.println("LoginController checkNewUser result = " + newUser);
                return true;
            }

            // get answer about new user
            // set the new user
            try (ObjectInputStream ois = new ObjectInputStream(con.getInputStream())) {
                newUser = ois.readBoolean();
                SwingUtilities.invokeLater(() -> {
                    frame.setNewUser(newUser);
                });
                return newUser;
            }
        } catch (IOException ex) {
            Logger.getLogger(User.class
                    .getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }
}
