/*
 * Runs the program's server calls against AccountStandIn with no window: update checks by version
 * number and platform, the start-up notification and connection check, activity reports,
 * subscription refusal, proxy credentials and proxy port parsing. The @BeforeEach hook starts
 * AccountStandIn with latest and required version 34 only when it is not running, so numbers set
 * by an earlier restart can carry over into the next test. Settings pass through the Preferences
 * node of PFC_Frame. Results with no return value are read from PFCLogger's recent log after a
 * unique marker or polled with waitFor.
 */
package com.quarovio.start;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarovio.AccountStandIn;
import com.quarovio.components.PFC_Frame;
import com.quarovio.controllers.LoginController;
import com.quarovio.controllers.SubscriptionCheckOfflineController;
import com.quarovio.controllers.VersionCheckController;
import com.quarovio.panels.CalculatorPanel;
import com.quarovio.service.ConnectionStatus;
import com.quarovio.service.DateService;
import com.quarovio.service.DesktopActivityTracker;
import com.quarovio.service.Encrypt;
import com.quarovio.tools.NetTools;
import com.quarovio.tools.PFCLogger;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.prefs.Preferences;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Server jobs that need no window, run through the program's classes against the stand-in server
 * (version check, start-up status, connection check, usage report, subscription refusals).
 */
class ServerJobsTest {

    /**
     * The tests write the login and proxy keys here and expect LoginController and NetTools to
     * read them from this node.
     */
    private static final Preferences prefs = Preferences.userRoot().node(PFC_Frame.class.getName());

    @BeforeEach
    void standIn() throws Exception {
        if (!AccountStandIn.isRunning()) {
            AccountStandIn.start(34, 34);
        }
    }

    @AfterAll
    static void stopStandIn() {
        AccountStandIn.stop();
    }

    @Test
    void versionCheckAtStart() throws Exception {
        VersionCheckController check = new VersionCheckController();
        // Installed 34 against latest 34 and required 34: equal numbers mean no update and none
        // required, and the answer leaves the program marked connected.
        check.checkUpdate(34, ".deb");
        assertFalse(check.isUpdateAvailable());
        assertFalse(check.isUpdateRequired());
        assertTrue(ConnectionStatus.isConnected());

        // Latest 35 is above the installed 34, so an update is offered; required 34 is not above
        // it, so it stays optional. Name and size come from the server's answer: 2 × 1024 × 1024 =
        // 2,097,152 bytes.
        AccountStandIn.start(35, 34);
        check.checkUpdate(34, ".exe");
        assertTrue(check.isUpdateAvailable());
        assertFalse(check.isUpdateRequired());
        assertEquals("pipe-flow-calculators-premium", check.getFileName());
        assertEquals(2L * 1024 * 1024, check.getFileSize());

        // Required 35 now exceeds the installed 34, which makes the update required.
        AccountStandIn.start(36, 35);
        check.checkUpdate(34, ".deb");
        assertTrue(check.isUpdateRequired());

        // With the server unreachable the check throws IOException and clears the connected flag;
        // the finally block restores reachability so later tests can connect.
        AccountStandIn.unreachable(true);
        try {
            assertThrows(IOException.class, () -> new VersionCheckController().checkUpdate(34, ".deb"));
            assertFalse(ConnectionStatus.isConnected());
        } finally {
            AccountStandIn.unreachable(false);
        }
    }

    @Test
    void macOsDecidesFromItsOwnLatestVersion() throws Exception {
        // The property is cleared right after start, so it has to be read while the server starts.
        System.setProperty("standin.macLatest", "35");
        try {
            AccountStandIn.start(34, 34);
        } finally {
            System.clearProperty("standin.macLatest");
        }
        VersionCheckController check = new VersionCheckController();
        // The .deb check compares with latest 34 and finds nothing; the .dmg check compares with
        // the macOS latest 35.
        check.checkUpdate(34, ".deb");
        assertFalse(check.isUpdateAvailable());
        // CalculatorStart passes ".dmg" on macOS
        check.checkUpdate(34, ".dmg");
        assertTrue(check.isUpdateAvailable());
    }

    @Test
    void startUpStatusAndConnectionCheck() throws Exception {
        ConnectionStatus.setServerConnected(false);
        // the stand-in logs each request it answers
        ByteArrayOutputStream standInLog = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // Autoflush makes each printed line reach the buffer at once, so the polling below can see
        // it.
        System.setOut(new PrintStream(standInLog, true));
        try {
            CalculatorStartService.notifyServlet();
            // Polled because the request may be answered after notifyServlet returns; the match is
            // on a log line naming the path and status 200.
            waitFor(() -> standInLog.toString().contains("/CalculatorStartService -> 200"));
        } finally {
            System.setOut(out);
        }
        waitFor(ConnectionStatus::isServerConnected);
        NetTools net = new NetTools();
        assertTrue(net.checkServerConnection());
        assertNotNull(ConnectionStatus.getLastCheck());
        // the check's GET does not carry over to the next one-argument (posting) connection
        assertEquals("POST", net.getServletConnection("version").getRequestMethod());

        AccountStandIn.unreachable(true);
        try {
            CalculatorStartService.notifyServlet();
            waitFor(ConnectionStatus::isServerDisconnected);
            // Forced to connected first, so the check after it has to clear the flag itself for
            // the disconnected assertion to hold.
            ConnectionStatus.setServerConnected(true);
            assertFalse(new NetTools().checkServerConnection());
            assertTrue(ConnectionStatus.isServerDisconnected());
        } finally {
            AccountStandIn.unreachable(false);
        }
    }

    @Test
    void usageReportOnExitAndWhenIdle() throws Exception {
        // Connected, so the report is sent rather than skipped as in the last case.
        ConnectionStatus.setServerConnected(true);
        DesktopActivityTracker tracker = CalculatorPanel.getActivityTracker();
        tracker.markCalculation();
        // on exit (PFC_Frame.quit, the shutdown hook)
        String mark = mark();
        // Asserted right after the call without waiting, so flushSession(true) is expected to have
        // logged before it returns.
        tracker.flushSession(true);
        assertTrue(logAfter(mark).contains("Activity message completed"));

        // the 5-minute timer: nothing while the last calculation is recent
        tracker.markCalculation();
        mark = mark();
        tracker.flushIfIdle();
        // The half-second pause gives any report sent in the background time to log before its
        // absence is checked.
        Thread.sleep(500);
        assertFalse(logAfter(mark).contains("Activity message completed"));
        // an hour without a calculation ends the session
        Field last = DesktopActivityTracker.class.getDeclaredField("lastActivityMillis");
        last.setAccessible(true);
        last.setLong(tracker, System.currentTimeMillis() - 61 * 60 * 1000L);
        tracker.flushIfIdle();
        String after = mark;
        waitFor(() -> logAfter(after).contains("Activity message completed"));

        tracker.markCalculation();
        // Disconnected: the exit flush logs a skip instead of a report.
        ConnectionStatus.setServerConnected(false);
        mark = mark();
        tracker.flushSession(true);
        assertTrue(logAfter(mark).contains("Track servlet skipped"));
    }

    @Test
    void licenceAndBillingRefuse() throws Exception {
        ConnectionStatus.setServerConnected(true);
        // login_key holds the user name LoginController signs in with; it is also part of the
        // offline expiry key below.
        prefs.put("login_key", "engineer");
        LoginController login = LoginController.getInstance(null);

        assertFalse(login.isSubscribed(true));
        assertFalse(login.calculationEnabled());
        assertEquals("-", login.getUser().getExpiring());
        // the program keeps the expiry it was given with its own key for the offline check ...
        String expiry = prefs.get("subscription_expiry", "");
        // The stored key is Encrypt.encrypt of the expiry followed by the login key "engineer".
        assertEquals(Encrypt.encrypt(expiry + "engineer"), prefs.get("subscription_expiry_key", ""));
        // ... which the trusted time of the server puts in the past
        Date now = DateService.getTrustedDate();
        assertTrue(Math.abs(now.getTime() - System.currentTimeMillis()) < 60_000);
        assertFalse(new SubscriptionCheckOfflineController().checkValidSubscription());
        assertEquals(SubscriptionCheckOfflineController.EXPIRED, SubscriptionCheckOfflineController.status);
        prefs.remove("login_key");
    }

    @Test
    void proxyCredentialsGoOnlyToTheProxy() throws Exception {
        // a proxy that asks for its own credentials, then passes on a web site's challenge
        List<String> seen = new CopyOnWriteArrayList<>();
        // Port 0 lets the system choose a free port, read back for the PORT preference.
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", ex -> {
            String toProxy = ex.getRequestHeaders().getFirst("Proxy-Authorization");
            String toSite = ex.getRequestHeaders().getFirst("Authorization");
            // Absent headers concatenate as the text null, so each entry reads as the proxy
            // header, a space, then the site header.
            seen.add(toProxy + " " + toSite);
            if (toProxy == null) {
                ex.getResponseHeaders().add("Proxy-Authenticate", "Basic realm=\"proxy\"");
                // Without proxy credentials the handler answers 407 with a Basic challenge, which
                // the test expects the client's authenticator to answer; -1 means no response
                // body.
                ex.sendResponseHeaders(407, -1);
            } else {
                ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"site\"");
                // Once proxy credentials arrive, a 401 site challenge follows; the client must not
                // answer it with the proxy user and password.
                ex.sendResponseHeaders(401, -1);
            }
            ex.close();
        });
        proxy.start();
        prefs.putBoolean(NetTools.IS_PROXY, true);
        prefs.put(NetTools.PROXY, "127.0.0.1");
        prefs.putInt(NetTools.PORT, proxy.getAddress().getPort());
        prefs.putBoolean(NetTools.USE_AUTHENTICATOR, true);
        prefs.put(NetTools.PROXY_USER, "proxy-user");
        prefs.put(NetTools.PROXY_PASS, "proxy-pass");
        try {
            new NetTools().checkConnection();
        } finally {
            proxy.stop(0);
            // The default Authenticator is JVM-wide, so it is cleared along with the preference
            // keys to keep the proxy out of later tests.
            Authenticator.setDefault(null);
            for (String key : new String[] {NetTools.IS_PROXY, NetTools.PROXY, NetTools.PORT,
                    NetTools.USE_AUTHENTICATOR, NetTools.PROXY_USER, NetTools.PROXY_PASS}) {
                prefs.remove(key);
            }
        }
        String credentials = "Basic " + Base64.getEncoder().encodeToString("proxy-user:proxy-pass".getBytes());
        // At least one request carried the proxy credentials with no Authorization header, and
        // none carried them as Authorization.
        assertTrue(seen.contains(credentials + " null"), seen.toString());
        assertFalse(seen.stream().anyMatch(s -> s.endsWith(" " + credentials)), seen.toString());
    }

    @Test
    void proxyPortsUpTo65535() {
        NetTools net = new NetTools();
        // 65535 is the highest TCP port; 65536 and a value with a letter must be refused.
        assertTrue(net.isPort("8080"));
        assertTrue(net.isPort("65535"));
        assertFalse(net.isPort("65536"));
        assertFalse(net.isPort("80a"));
    }

    private static String mark() {
        String mark = "test mark " + System.nanoTime();
        PFCLogger.info(mark);
        return mark;
    }

    private static String logAfter(String mark) {
        String log = PFCLogger.getRecentLog(20000);
        // lastIndexOf takes the newest copy of the marker; if it is no longer in the recent log,
        // the result is empty.
        int at = log.lastIndexOf(mark);
        return at < 0 ? "" : log.substring(at);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Checks every 50 ms and fails with "timed out" once 10,000 ms have passed.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < deadline, "timed out");
            Thread.sleep(50);
        }
    }
}
