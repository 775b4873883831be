/*
 * Groups calculations into usage sessions and reports each session's duration and calculation
 * count to the "track" servlet. markCalculation opens a session on first use, and after an hour
 * without calculations it flushes the old session and starts a new one. flushIfIdle closes an idle
 * session without a new calculation. flushSession sends the report on the calling thread or on a
 * new thread, then clears the counters. The request body is three Java-serialized strings (stored
 * login, seconds, count), and the reply is read as one serialized String.
 */
package com.quarovio.service;

import com.quarovio.components.PFC_Frame;
import com.quarovio.tools.NetTools;
import com.quarovio.tools.PFCLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.prefs.Preferences;

public class DesktopActivityTracker {

    private final Class<?> node = PFC_Frame.class;
    /**
     * The node is named after PFC_Frame's class, so it shares that frame's stored user
     * preferences; only "login_key" is read here, with an empty default.
     */
    private final Preferences prefsNew = Preferences.userRoot().node(node.getName());

    /**
     * markCalculation, flushIfIdle and flushSession all treat 0 as "no session open".
     */
    private long sessionStartMillis = 0;
    private long lastActivityMillis = 0;
    private int calculationCount = 0;

    private final NetTools netTools = new NetTools();
    private static final long IDLE_LIMIT_MILLIS = 60 * 60 * 1000L;

    public void markCalculation() {

        long now = System.currentTimeMillis();

        if (sessionStartMillis == 0) {
            startNewSession(now);
        } else {

            // The gap is measured from the previous calculation, not from the session start, so a
            // session stays open while calculations keep arriving less than an hour apart. The old
            // session is reported asynchronously.
            if (now - lastActivityMillis >= IDLE_LIMIT_MILLIS) {
                flushSession(false);
                startNewSession(now);
            }

        }

        // Runs after startNewSession, so the first calculation of a new session counts as 1.
        lastActivityMillis = now;
        calculationCount++;

    }

    public void flushIfIdle() {
        if (sessionStartMillis == 0) {
            return;
        }

        long now = System.currentTimeMillis();
        if (now - lastActivityMillis < IDLE_LIMIT_MILLIS) {
            return;
        }

        flushSession(false);
    }

    public void flushSession(boolean sync) {

        if (sessionStartMillis == 0 || calculationCount == 0) {
            resetSession();
            return;
        }

        // Duration runs from the first to the last calculation, not to the flush time, so trailing
        // idle time is excluded. For example, calculations at 0 ms and 4500 ms give 4 by integer
        // division, which is then raised to the 10-second floor.
        long durationSeconds = (lastActivityMillis - sessionStartMillis) / 1000;
        if (calculationCount > 0 && durationSeconds < 10) {
            durationSeconds = 10;
        }

        String username = prefsNew.get("login_key", "");
        String user = username;
        String duration = String.valueOf(durationSeconds);
        String count = String.valueOf(calculationCount);

        // The values are already captured as strings, so the background thread sends the session
        // being closed even though resetSession clears the counters right after. With sync true,
        // the caller waits until notifyServlet returns.
        if (sync) {
            notifyServlet(user, duration, count);
        } else {
            new Thread(() -> notifyServlet(user, duration, count)).start();
        }

        resetSession();
    }

    private void startNewSession(long now) {
        sessionStartMillis = now;
        lastActivityMillis = now;
        calculationCount = 0;
    }

    private void resetSession() {
        sessionStartMillis = 0;
        lastActivityMillis = 0;
        calculationCount = 0;
    }

    private void notifyServlet(String username, String duration, String count) {
        if (ConnectionStatus.isServerDisconnected()) {
            PFCLogger.info("Track servlet skipped because PFC server is unavailable");
            return;
        }

        HttpURLConnection con = null;
        try {

            con = netTools.getServletConnection("track", 10000);
            try (OutputStream outstream = con.getOutputStream();
                 ObjectOutputStream oos = new ObjectOutputStream(outstream)) {

                oos.writeObject(username);
                oos.writeObject(duration);
                oos.writeObject(count);
                oos.flush();

            }

            // The output stream is closed before getInputStream is called, so the request body is
            // complete before the reply is read.
            try (InputStream input = con.getInputStream();
                 ObjectInputStream ois = new ObjectInputStream(input) {
                     // Only java.lang.String may be deserialized from the reply, and proxies are
                     // refused. Any other object fails with InvalidClassException, which the catch
                     // below logs.
                     @Override
                     protected Class<?> resolveClass(ObjectStreamClass desc)
                             throws IOException, ClassNotFoundException {
                         if (!String.class.getName().equals(desc.getName())) {
                             throw new InvalidClassException(desc.getName(), "Unexpected class in response");
                         }
                         return super.resolveClass(desc);
                     }

                     @Override
                     protected Class<?> resolveProxyClass(String[] interfaces)
                             throws IOException, ClassNotFoundException {
                         throw new InvalidClassException("Unexpected proxy class in response");
                     }
                 }) {

                String response = (String) ois.readObject();
                // A reply other than "OK" is neither logged nor treated as an error.
                if ("OK".equals(response)) {
                    PFCLogger.info("Activity message completed");
                }

            }

        } catch (IOException | ClassNotFoundException ex) {
            PFCLogger.error("Track servlet", ex);
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }
}
