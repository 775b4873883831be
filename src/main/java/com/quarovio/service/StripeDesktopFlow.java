package com.quarovio.service;

import com.quarovio.controllers.LoginController;
import com.quarovio.tools.NetTools;
import com.quarovio.tools.PFCLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

/**
 * Stripe payment from the desktop: asks the program's server for a Stripe checkout page, opens
 * it in the browser, and then polls the subscription status until the payment is confirmed.
 *
 * <p>Server endpoint: {@code GET PREFIX + "checkout?userId=<int>&newUser=<true|false>
 * &earlyRenewal=<true|false>&service=<url-encoded service>&flag=<true|false>"}, sent with
 * NetTools.getServletConnection (so the header {@code Accept: application/json} is set, 10 s
 * timeouts). The reply is HTTP 200 with the checkout page URL as plain text on its first line
 * (UTF-8, surrounding white space ignored). A status of 400 or more, or an empty reply, fails
 * with an IOException. PREFIX is the NetTools base URL, e.g. "https://www.service.example/".</p>
 *
 * <p>The confirmation is the ordinary {@code check} request made by
 * LoginController.isSubscribed(true), repeated every 5 s for at most 10 minutes.</p>
 */
public final class StripeDesktopFlow {

    private static final String CHECKOUT = "checkout";
    private static final int CHECKOUT_TIMEOUT = 10000; // in milliseconds
    private static final long POLL_INTERVAL = 5; // in seconds
    private static final long POLL_LIMIT = TimeUnit.MINUTES.toMillis(10);

    private static final NetTools netTools = new NetTools();

    private static ScheduledExecutorService poller;
    private static ScheduledFuture<?> polling;

    private StripeDesktopFlow() {
    }

    /**
     * Asks the server for a checkout page and opens it in the browser.
     *
     * @param userId       the user's server id
     * @param newUser      true for a new user
     * @param earlyRenewal true when the user may renew early
     * @param service      the chosen subscription service
     * @param flag         passed to the server unchanged
     * @throws IOException when the server can't be reached or gives no page
     */
    public static void startCheckout(int userId, boolean newUser, boolean earlyRenewal, String service, boolean flag)
            throws IOException {
        String request = CHECKOUT
                + "?userId=" + userId
                + "&newUser=" + newUser
                + "&earlyRenewal=" + earlyRenewal
                + "&service=" + URLEncoder.encode(service, StandardCharsets.UTF_8)
                + "&flag=" + flag;

        HttpURLConnection con = netTools.getServletConnection(request, "GET", CHECKOUT_TIMEOUT);
        String checkoutUrl;
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(con.getInputStream(), StandardCharsets.UTF_8))) {
            checkoutUrl = reader.readLine();
        } finally {
            con.disconnect();
        }

        if (checkoutUrl == null || checkoutUrl.trim().isEmpty()) {
            throw new IOException("No checkout page received from the server");
        }

        PFCLogger.info("Opening Stripe checkout page for userId=" + userId);
        NetTools.openAbsoluteWebPage(new URL(checkoutUrl.trim()));
    }

    /**
     * Polls the subscription status in the background until it is active or the time limit is
     * reached. A poll that is already running is stopped first. The listener is called on the
     * event dispatch thread.
     *
     * @param loginController the controller that checks the subscription
     * @param userId          the user's server id
     * @param listener        told about activation, timeout or error
     */
    public static synchronized void checkSubscribedAsync(LoginController loginController, int userId,
            SubscriptionListener listener) {
        stopPolling();

        final long deadline = System.currentTimeMillis() + POLL_LIMIT;
        PFCLogger.info("Waiting for subscription activation | userId=" + userId);

        final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "Stripe-Payment-Check");
            thread.setDaemon(true);
            return thread;
        });
        poller = executor;
        polling = executor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                Runnable result;
                try {
                    if (loginController.isSubscribed(true)) {
                        result = () -> listener.onSubscriptionActivated();
                    } else if (System.currentTimeMillis() >= deadline) {
                        result = () -> listener.onTimeout();
                    } else {
                        return;
                    }
                } catch (Exception ex) {
                    result = () -> listener.onError(ex);
                }
                synchronized (StripeDesktopFlow.class) {
                    // Stopped in the meantime, or replaced by a newer poll: report nothing.
                    if (poller != executor) {
                        return;
                    }
                    stopPolling();
                }
                SwingUtilities.invokeLater(result);
            }
        }, POLL_INTERVAL, POLL_INTERVAL, TimeUnit.SECONDS);
    }

    /**
     * Stops the subscription polling, if any. No listener method is called afterwards.
     */
    public static synchronized void stopPolling() {
        if (polling != null) {
            polling.cancel(false);
            polling = null;
        }
        if (poller != null) {
            poller.shutdown();
            poller = null;
        }
    }

    /**
     * Result of the subscription polling.
     */
    public interface SubscriptionListener {

        void onSubscriptionActivated();

        void onTimeout();

        void onError(Exception ex);
    }
}
