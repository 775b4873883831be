/*
 * Drives sign-in, registration, subscription, proxy and connection jobs end to end. One PFC_Frame
 * and the intro screen it opens are built once against the AccountStandIn server. Each test then
 * works through the intro controller, LoginController or the frame's action commands, and polls a
 * shared list of listener calls. listenOnly makes a recording LoginInterface proxy the only
 * listener before each test, so a test adds the frame or intro controller only when it wants their
 * reactions. Work finishes on other threads, so waitFor and await poll for up to fifteen seconds,
 * and onEdt runs UI steps synchronously on the event thread.
 */
package com.quarovio.components;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarovio.AccountStandIn;
import com.quarovio.controllers.IntroScreenController;
import com.quarovio.controllers.LoginController;
import com.quarovio.interfaces.LoginInterface;
import com.quarovio.service.ConnectionStatus;
import com.quarovio.service.StripeDesktopFlow;
import com.quarovio.start.CalculatorStart;
import com.quarovio.tools.NetTools;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.prefs.Preferences;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Sign-in, registration, subscription, proxy and connection jobs through the main window, its
 * intro screen and LoginController, against the stand-in server. The windows' own listeners
 * answer errors with modal dialogs, so those paths are followed by a recording listener alone.
 */
class AccountWindowTest {

    /**
     * The same preferences node the frame reads and writes, so tests check the saved user_id,
     * proxy and subscription keys here directly.
     */
    private static final Preferences prefs = Preferences.userRoot().node(PFC_Frame.class.getName());
    /**
     * Synchronized because the recorder appends from whatever thread the controller notifies on,
     * while the test thread reads the list.
     */
    private static final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * Logs listener calls by name instead of reacting to them, so no modal dialog opens. The
     * Object methods are answered by identity, so the controller's listener list can find, compare
     * and remove this proxy.
     */
    private static final LoginInterface recorder = (LoginInterface) Proxy.newProxyInstance(
            LoginInterface.class.getClassLoader(), new Class<?>[] {LoginInterface.class},
            (proxy, method, args) -> {
                switch (method.getName()) {
                    case "equals": return proxy == args[0];
                    case "hashCode": return System.identityHashCode(proxy);
                    case "toString": return "recorder";
                    // Every other interface call is logged by its method name only, and its
                    // arguments are ignored.
                    default: events.add(method.getName()); return null;
                }
            });
    /**
     * Built once in startProgram and shared by all tests, so each test registers its own user name
     * rather than relying on another test having run.
     */
    private static PFC_Frame frame;
    private static PFC_IntroScreen intro;
    private static LoginController login;

    @BeforeAll
    static void startProgram() throws Exception {
        // Starts from empty preferences, so no user id or proxy saved by an earlier run affects
        // the first checks.
        prefs.clear();
        AccountStandIn.start(34, 34);
        // Switched back off in stopProgram. The proxy and connection tests rely on it while they
        // make the server unreachable.
        AccountStandIn.probesThroughStandIn(true);
        // Style and look and feel are set before the frame exists, so its components are built
        // with them.
        UiStyle.init(UiStyle.UI_SMALL);
        LookAndFeelManager.apply("flatlight", false);
        frame = new PFC_Frame(CalculatorStart.NATIVE_DEPLOYMENT, 34);
        // createGUI runs on the event thread, and invokeAndWait blocks until the frame is built.
        SwingUtilities.invokeAndWait(() -> frame.createGUI(false));
        // the intro screen it shows adds its controller as listener when it opens
        SwingUtilities.invokeAndWait(() -> { });
        // The intro screen is found among the open windows because the frame creates it itself.
        // get() fails the whole setup if no such window opened.
        intro = (PFC_IntroScreen) Arrays.stream(Window.getWindows())
                .filter(w -> w instanceof PFC_IntroScreen).findFirst().get();
        login = LoginController.getInstance(frame);
    }

    @AfterAll
    static void stopProgram() throws Exception {
        // Stops any payment polling a test left running before the windows are disposed and the
        // server stopped.
        StripeDesktopFlow.stopPolling();
        SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
        AccountStandIn.probesThroughStandIn(false);
        AccountStandIn.stop();
    }

    @BeforeEach
    void listenOnly() {
        // Removes the frame or intro controller that an earlier test added, so their dialogs
        // cannot appear in this test.
        login.getLoginInterfaces().clear();
        login.addLoginListener(recorder);
        // Resets the attempt counter so failed logins from an earlier test do not count toward a
        // lock in this one.
        login.getUser().setLoginAttempts(0);
        events.clear();
    }

    @Test
    void logIn() throws Exception {
        register("alice", "alice@mail.example", "correct-horse");

        // wrong password, unknown username
        intro.getIntroScreenController().login("alice", "wrong-pass".toCharArray());
        // handleLoginFailed alone could arrive before the detail event, so the wait runs until
        // periodicCheckStopped, which ends the run.
        await("handleLoginFailed", "periodicCheckStopped");
        assertTrue(events.contains("wrongPassword"));
        events.clear();
        intro.getIntroScreenController().login("nobody", "whatever1".toCharArray());
        await("handleLoginFailed", "periodicCheckStopped");
        assertTrue(events.contains("wrongUserName"));
        // After an unknown username the controller treats the user as a new one.
        assertEquals(LoginController.Status.NEW_USER, login.getUserStatus());

        // correct: signed in, the subscription check leaves it not subscribed
        login.addLoginListener(frame);
        events.clear();
        intro.getIntroScreenController().login("alice", "correct-horse".toCharArray());
        // A freshly registered account has no subscription, so a correct sign-in ends in
        // handleExpiredSubscription rather than a plain success.
        await("handleExpiredSubscription", "periodicCheckStopped");
        assertTrue(events.containsAll(List.of("correctUserName", "correctPassword", "handleLoginSuccess")));
        assertEquals(LoginController.Status.LOGGEDIN, login.getUserStatus());
        // The server assigned a positive id, and the frame saved that same id under user_id.
        assertTrue(login.getUser().getId() > 0);
        assertEquals(login.getUser().getId(), prefs.getInt("user_id", 0));
        assertFalse(login.calculationEnabled());
        assertTrue(status().contains("Successfully logged in online."));
    }

    @Test
    void lockAfterMaximumAttempts() throws Exception {
        register("bruno", "bruno@mail.example", "bruno-pass");
        // Ten wrong passwords in a row. Each one is still reported as wrongPassword, so the lock
        // takes effect only at the next attempt.
        for (int i = 1; i <= 10; i++) {
            events.clear();
            login.loginWithForm("bruno", "bad-pass1".toCharArray());
            await("handleLoginFailed", "periodicCheckStopped");
            assertTrue(events.contains("wrongPassword"));
        }
        events.clear();
        // The right password on the eleventh attempt is refused with maximumLogins, and
        // correctPassword is never reported.
        login.loginWithForm("bruno", "bruno-pass".toCharArray());
        await("handleLoginFailed", "periodicCheckStopped");
        assertTrue(events.contains("maximumLogins"));
        assertFalse(events.contains("correctPassword"));
        // the server has locked the username
        events.clear();
        // Once locked, the username check fails, reports handleLocked, and marks the user object
        // as locked.
        assertFalse(login.checkUserName("bruno"));
        assertTrue(events.contains("handleLocked"));
        assertTrue(login.getUser().isLocked());
    }

    @Test
    void savedCredentialsAndCheckAccountStatus() throws Exception {
        register("carla", "carla@mail.example", "carla-pass");
        login.addLoginListener(frame);
        events.clear();
        // Signs in with the credentials that register left saved, with no form involved, as the
        // status line shows.
        onEdt(() -> frame.actionPerformed(new ActionEvent(frame, 0, "check_account_status")));
        await("handleExpiredSubscription", "periodicCheckStopped");
        assertTrue(events.contains("handleLoginSuccess"));
        assertTrue(status().contains("Saved username is: carla"));
        assertEquals(LoginController.Status.LOGGEDIN, login.getUserStatus());
    }

    @Test
    void registerAccount() throws Exception {
        IntroScreenController isc = intro.getIntroScreenController();
        register("dora", "dora@mail.example", "dora-pass");
        // the intro screen's own answers to these are dialogs
        isc.register("dora@mail.example", "dora2", "dora-pass".toCharArray());
        await("handleEmailExists");
        events.clear();
        // New e-mail with a taken username is refused as an existing user and never reaches
        // registrationSuccess.
        isc.register("other@mail.example", "dora", "dora-pass".toCharArray());
        await("handleUserExists");
        assertFalse(events.contains("registrationSuccess"));

        // The intro controller is inserted ahead of the recorder, so its own reaction to a
        // successful registration now runs as well.
        login.getLoginInterfaces().add(0, isc);
        events.clear();
        // register returns true only for the accepted case, checked here before waiting for the
        // sign-in that follows it.
        assertTrue(isc.register("doris@mail.example", "doris", "doris-pass".toCharArray()));
        await("handleLoginSuccess");
        assertEquals(LoginController.Status.LOGGEDIN, login.getUserStatus());
        assertTrue(status().contains("Just registered with username: doris"));
    }

    @Test
    void invalidInputLeavesCreateAccountUsable() throws Exception {
        // The Create account button is the registration card's default button, so it is taken from
        // the root pane after the card is shown.
        onEdt(() -> intro.selectCardPane(PFC_IntroScreen.REGISTRATION));
        AbstractButton create = intro.getRootPane().getDefaultButton();
        List<JTextField> fields = new ArrayList<>();
        // The predicate collects every text field and returns false, since add returns true, so
        // find walks the whole form. The fields arrive in component order, which is e-mail,
        // username and password, as they are filled below.
        find(create.getParent().getParent(), c -> c instanceof JTextField && !fields.add((JTextField) c));
        onEdt(() -> {
            fields.get(0).setText("kira.mail.example");
            fields.get(1).setText("kira");
            fields.get(2).setText("kira-pass");
        });
        // Enter in the window; the user reads the answer to the e-mail without "@" and closes it
        SwingUtilities.invokeLater(create::doClick);
        waitFor(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof JDialog
                && w.isShowing() && "Email not valid".equals(((JDialog) w).getTitle())));
        // Closes each showing dialog by clicking its first button, which is the only way out of
        // the modal loop the click started.
        onEdt(() -> Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && w.isShowing())
                .forEach(w -> ((AbstractButton) find((JDialog) w, c -> c instanceof AbstractButton)).doClick()));
        // The button must come back enabled with its original label, or the user could not submit
        // the form again.
        waitFor(() -> create.isEnabled() && "Create account".equals(create.getText()));
    }

    @Test
    void registrationFromTheReopenedIntroScreenReachesThePlans() throws Exception {
        // as the intro screen's first opening left it; the user closes it, then Account > Register
        login.addLoginListener(intro.getIntroScreenController());
        // Dispatching WINDOW_CLOSING runs the screen's own close handling, exactly as if the user
        // had closed the window.
        onEdt(() -> intro.dispatchEvent(new WindowEvent(intro, WindowEvent.WINDOW_CLOSING)));
        // The register command reopens the same intro screen object on its registration card, so
        // intro's default button is that card's button.
        onEdt(() -> frame.actionPerformed(new ActionEvent(frame, 0, "register")));
        AbstractButton create = intro.getRootPane().getDefaultButton();
        List<JTextField> fields = new ArrayList<>();
        find(create.getParent().getParent(), c -> c instanceof JTextField && !fields.add((JTextField) c));
        onEdt(() -> {
            fields.get(0).setText("jonas@mail.example");
            fields.get(1).setText("jonas");
            fields.get(2).setText("jonas-pass");
            // The click runs inside onEdt because valid input opens no modal dialog to block it.
            create.doClick();
        });
        await("handleLoginSuccess");
        // String.valueOf keeps buttons with no text from failing the check. A showing plan button
        // labelled Starter means the plans page was reached.
        waitFor(() -> find(intro, c -> c instanceof AbstractButton && c.isShowing()
                && String.valueOf(((AbstractButton) c).getText()).contains("Starter")) != null);
        waitFor(() -> create.isEnabled() && "Create account".equals(create.getText()));
        // Hidden so the next test finds the intro screen closed.
        onEdt(() -> intro.setVisible(false));
    }

    @Test
    void resetSavedUserData() throws Exception {
        register("emil", "emil@mail.example", "emil-pass");
        // The registration above saved user data, so there is something to delete.
        assertTrue(frame.prefsExist());
        // what "Reset" in the Reset data dialog does
        PFC_Frame.preferencesController.deletePreferences(frame);
        assertFalse(frame.prefsExist());
        // The defaults come back, which shows the keys themselves were removed.
        assertEquals(0, prefs.getInt("user_id", 0));
        assertEquals("", prefs.get("subscription_expiry_key", ""));
        // With nothing saved, the account check fails without ever recognising a username.
        onEdt(() -> frame.actionPerformed(new ActionEvent(frame, 0, "check_account_status")));
        await("handleLoginFailed", "periodicCheckStopped");
        assertFalse(events.contains("correctUserName"));
    }

    @Test
    void proxyFormIsSavedAndUsed() throws Exception {
        register("fritz", "fritz@mail.example", "fritz-pass");
        // The proxy entered below is the AccountStandIn address and port itself, so a sign-in
        // succeeds only if the entered proxy is actually used.
        String port = String.valueOf(AccountStandIn.port());
        // only the proxy the user enters leads to the server and the Internet
        AccountStandIn.unreachable(true);
        try {
            onEdt(() -> {
                frame.showProxyForm();
                // The checkbox's row holds the host field at index 2, the port field at index 4
                // and the apply button at index 5. Any change to that layout breaks these casts.
                JCheckBox use = (JCheckBox) find(frame, c -> c instanceof JCheckBox
                        && "Use proxy".equals(((JCheckBox) c).getText()));
                use.doClick();
                Container row = use.getParent();
                ((JTextField) row.getComponent(2)).setText("127.0.0.1");
                ((JTextField) row.getComponent(4)).setText(port);
                ((AbstractButton) row.getComponent(5)).doClick();
            });
            // Applying the form triggers a sign-in that can only succeed through the proxy.
            await("handleLoginSuccess", "periodicCheckStopped");
            assertTrue(new NetTools().checkConnection());
            assertTrue(prefs.getBoolean("is_proxy", false));
            assertEquals("127.0.0.1", prefs.get("proxy", ""));
            // The port is stored as an int, so it is compared as a string with the value that was
            // typed.
            assertEquals(port, String.valueOf(prefs.getInt("port", 0)));
        } finally {
            // Turns the proxy off and makes the server reachable again even after a failure, so
            // later tests connect directly. The host and port keys stay in the preferences.
            prefs.putBoolean("is_proxy", false);
            AccountStandIn.unreachable(false);
        }
    }

    @Test
    void subscriptionExtendEndsWithoutActivation() throws Exception {
        register("gina", "gina@mail.example", "gina-pass");
        // A fresh account is not subscribed, so calculations stay disabled from the start.
        assertFalse(login.isSubscribed(true));
        assertFalse(login.calculationEnabled());
        // The extension command shows the plans on the intro screen, where the Starter plan is
        // clicked.
        onEdt(() -> frame.actionPerformed(new ActionEvent(frame, 0, "subscription_extension")));
        onEdt(() -> ((AbstractButton) find(intro, c -> c instanceof AbstractButton
                && String.valueOf(((AbstractButton) c).getText()).contains("Starter"))).doClick());
        JLabel waiting = (JLabel) find(intro, c -> c instanceof JLabel
                && String.valueOf(((JLabel) c).getText()).startsWith("Waiting for payment"));
        waitFor(waiting::isShowing);
        waitFor(() -> status().contains("Stripe payment process initiated."));
        // the checkout takes no payment: a poll of the subscription finds none
        Thread.sleep(6000);
        assertFalse(status().contains("Subscription activated"));
        assertFalse(login.getUser().isSubscribed());
        assertFalse(login.calculationEnabled());
        onEdt(() -> ((AbstractButton) find(intro, c -> c instanceof AbstractButton
                && "Stop waiting".equals(((AbstractButton) c).getText()))).doClick());
        // The click rewrites the waiting label at once, so no wait is needed before this check.
        assertEquals("Automatic payment confirmation stopped.", waiting.getText());
        onEdt(() -> intro.setVisible(false));
    }

    @Test
    void connectionCheckAndServerDown() throws Exception {
        // Checked first while the server is reachable, so the later status line shows that the
        // state changed.
        onEdt(() -> frame.actionPerformed(new ActionEvent(frame, 0, "check_connection")));
        waitFor(() -> status().contains("Connection check - connected"));

        AccountStandIn.unreachable(true);
        try {
            // The frame is added so it reacts to the bad connection by showing its connection
            // window.
            login.addLoginListener(frame);
            intro.getIntroScreenController().login("hanna", "hanna-pass".toCharArray());
            await("badConnection", "periodicCheckStopped");
            assertFalse(ConnectionStatus.isConnected());
            assertFalse(events.contains("handleLoginSuccess"));
            waitFor(() -> Arrays.stream(Window.getWindows())
                    .anyMatch(w -> w instanceof PFC_Connection && w.isShowing()));
            // its "Sign in with code": no code passes here
            assertFalse(frame.checkLoginCode("0123456789abcd"));
            assertTrue(status().contains("Code is incorrect"));

            onEdt(() -> frame.actionPerformed(new ActionEvent(frame, 0, "check_connection")));
            // After the failed sign-in, the same check now reports the server as disconnected.
            waitFor(() -> status().contains("Connection check - disconected"));
            assertTrue(ConnectionStatus.isServerDisconnected());
        } finally {
            AccountStandIn.unreachable(false);
            hideConnectionWindows();
        }
    }

    @Test
    void introScreenListensOnceWhenTheFrameOpensIt() throws Exception {
        PFC_IntroScreen[] opened = new PFC_IntroScreen[1];
        // A separate intro screen, so counting its controller is not affected by the frame's own
        // screen.
        onEdt(() -> opened[0] = new PFC_IntroScreen(frame, false));
        IntroScreenController isc = opened[0].getIntroScreenController();
        // as PFC_Frame.newUserInformation does before it shows the screen the first time
        login.getLoginInterfaces().clear();
        login.addLoginListener(isc);
        onEdt(() -> opened[0].setVisible(true));
        waitFor(opened[0]::isShowing);
        // An empty event-thread turn lets the opening handler that setVisible queued run and try
        // to add its controller again.
        onEdt(() -> { });
        // Exactly one entry shows that addLoginListener ignores a listener that is already
        // present.
        assertEquals(1, Collections.frequency(login.getLoginInterfaces(), isc));
        // and when the frame shows it again after that first opening
        login.addLoginListener(isc);
        assertEquals(1, Collections.frequency(login.getLoginInterfaces(), isc));

        // a failed check closes the screen, which hands the listening back to the frame
        AccountStandIn.unreachable(true);
        try {
            // Closing the screen changes the listener list during the check, and that must not
            // make the check throw. Afterwards only the frame listens, and the recorder is gone as
            // well.
            assertDoesNotThrow(() -> login.checkUserName("ida"));
            assertEquals(List.of(frame), login.getLoginInterfaces());
        } finally {
            AccountStandIn.unreachable(false);
            onEdt(opened[0]::dispose);
            hideConnectionWindows();
        }
    }

    /**
     * Failed checks leave PFC_Connection windows showing. They are hidden, not disposed, so the
     * frame can show them again.
     */
    private static void hideConnectionWindows() throws Exception {
        onEdt(() -> Arrays.stream(Window.getWindows()).filter(w -> w instanceof PFC_Connection)
                .forEach(w -> w.setVisible(false)));
    }

    /**
     * Waits for the sign-in that follows registration, then clears the events so a test's checks
     * see only its own calls.
     */
    private static void register(String name, String email, String password) throws Exception {
        login.registerUser(email, name, password.toCharArray());
        await("handleLoginSuccess");
        events.clear();
    }

    /**
     * The status text with its heading, as a string for substring checks.
     */
    private static String status() {
        return frame.getStatusPanel().getStatusTextWithHead().toString();
    }

    /** Waits for the events, the last one being the last call of that run to the listeners. */
    private static void await(String... expected) throws InterruptedException {
        // containsAll ignores order, so waiting for the run's final event is what ensures the
        // earlier ones are already recorded.
        waitFor(() -> events.containsAll(List.of(expected)));
    }

    /**
     * Polls every 50 ms. After 15 seconds the failing assertTrue ends the loop and reports the
     * events recorded so far.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < deadline, "timed out; events " + events);
            Thread.sleep(50);
        }
    }

    /**
     * An exception thrown by r reaches the caller wrapped in an InvocationTargetException.
     */
    private static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /**
     * Depth-first search in component order that returns the first match, or null. A predicate
     * that always returns false makes it visit every component.
     */
    private static Component find(Container root, Predicate<Component> match) {
        for (Component c : root.getComponents()) {
            if (match.test(c)) {
                return c;
            }
            if (c instanceof Container) {
                Component found = find((Container) c, match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
