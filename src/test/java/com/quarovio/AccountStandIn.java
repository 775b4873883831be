package com.quarovio;

import com.quarovio.standin.StandInServer;
import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

/**
 * Starts the stand-in server for the account and connection tests on port 8080, where the setting
 * -Dpfc.local=true points the program. The port is shared with other runs on this machine: while
 * it stays busy, the stand-in takes a free port and the program's connections are sent to it as
 * to an HTTP proxy (the stand-in answers absolute-URI requests too).
 */
public final class AccountStandIn {

    private static final ProxySelector SYSTEM = ProxySelector.getDefault();
    private static StandInServer server;
    private static int port;
    /** 8080 stayed busy once: later starts take a free port at once. */
    private static boolean busy;

    private AccountStandIn() {
    }

    public static void start(int latest, int required) throws Exception {
        stop();
        long deadline = System.currentTimeMillis() + 30_000;
        while (!busy) {
            try {
                started(8080, latest, required);
                return;
            } catch (BindException e) {
                busy = System.currentTimeMillis() > deadline;
                Thread.sleep(1000);
            }
        }
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        started(port, latest, required);
        route(port);
    }

    private static void started(int at, int latest, int required) throws IOException {
        StandInServer s = new StandInServer(at, latest, required);
        s.start();
        server = s;
        port = at;
    }

    /** The port the stand-in listens on. */
    public static int port() {
        return port;
    }

    public static boolean isRunning() {
        return server != null;
    }

    public static void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
        ProxySelector.setDefault(SYSTEM);
    }

    /** Sends the plain-http reachability probes (www.google.com, www.yahoo.com) to the stand-in. */
    public static void probesThroughStandIn(boolean on) {
        if (on) {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(port));
        } else {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    /**
     * Makes the server and the Internet unreachable for the program's connections without freeing
     * the port: they are sent to a proxy at a closed port, so every connection is refused.
     */
    public static void unreachable(boolean on) {
        if (on) {
            route(9);
        } else if (port == 8080) {
            ProxySelector.setDefault(SYSTEM);
        } else {
            route(port);
        }
    }

    private static void route(int proxyPort) {
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", proxyPort)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
    }
}
