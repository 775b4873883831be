/*
 * Holds process-wide connection flags in static volatile fields, so any thread reads the latest
 * written value without locking. The server status starts UNKNOWN and changes only through
 * setServerConnected. DateService and DesktopActivityTracker check isServerDisconnected to skip
 * their servlet requests.
 */
package com.quarovio.service;

import com.quarovio.tools.PFCLogger;

public final class ConnectionStatus {
    public enum ServerStatus {
        UNKNOWN,
        CONNECTED,
        DISCONNECTED
    }

    /**
     * Independent of serverStatus: setting one never updates the other.
     */
    private static volatile boolean connected = false;
    private static volatile String lastCheck;

    /**
     * Once setServerConnected has run, nothing here sets UNKNOWN again, so isServerStatusKnown
     * stays true from then on.
     */
    private static volatile ServerStatus serverStatus = ServerStatus.UNKNOWN;

    private ConnectionStatus() {
    }

    public static boolean isConnected() {
        return connected;
    }

    public static void setConnected(boolean value) {
        connected = value;
    }

    public static ServerStatus getServerStatus() {
        return serverStatus;
    }

    public static boolean isServerConnected() {
        return serverStatus == ServerStatus.CONNECTED;
    }

    public static boolean isServerDisconnected() {
        return serverStatus == ServerStatus.DISCONNECTED;
    }

    public static boolean isServerStatusKnown() {
        return serverStatus != ServerStatus.UNKNOWN;
    }

    /**
     * Logs only on an actual change. For example, DISCONNECTED followed by true logs once, and a
     * second true logs nothing.
     */
    public static void setServerConnected(boolean value) {
        ServerStatus newStatus = value ? ServerStatus.CONNECTED : ServerStatus.DISCONNECTED;
        if (serverStatus != newStatus) {
            serverStatus = newStatus;
            PFCLogger.info("PFC server connection status changed: " + newStatus);
            return;
        }
        serverStatus = newStatus;
    }

    public static String getLastCheck() {
        return lastCheck;
    }

    public static void setLastCheck(String value) {
        lastCheck = value;
    }
}
