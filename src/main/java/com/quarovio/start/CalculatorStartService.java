/*
 * Sends a fire-and-forget start notification to a server endpoint on a background thread and
 * records in ConnectionStatus whether the server answered.
 */
package com.quarovio.start;

import com.quarovio.service.ConnectionStatus;
import com.quarovio.tools.NetTools;
import com.quarovio.tools.PFCLogger;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.CompletableFuture;

class CalculatorStartService {

    /**
     * Shared by all calls; this is the class's only state.
     */
    private static final NetTools netTools = new NetTools();

    static void notifyServlet() {

        // Returns immediately; the caller neither waits for nor sees the outcome.
        CompletableFuture.runAsync(() -> {

            HttpURLConnection con = null;

            try {

                con = netTools.getServletConnection("CalculatorStartService");

                // The 1.5 s connect and read limits keep the background task short when the server
                // is down.
                con.setConnectTimeout(1500);
                con.setReadTimeout(1500);

                try (OutputStream outstream = con.getOutputStream();
                     ObjectOutputStream oos = new ObjectOutputStream(outstream)) {
                    // The body is just the object stream header.
                    oos.flush();
                }

                // Reading the reply's code sends the buffered request; any reply marks the server
                // as connected.
                con.getResponseCode();

                ConnectionStatus.setServerConnected(true);

            }
            catch (IOException ex) {

                // A failure is recorded and logged but not rethrown, so startup carries on.
                ConnectionStatus.setServerConnected(false);

                PFCLogger.error("Calculator start notification", ex);

            }
            finally {

                // Guarded because getServletConnection can throw before con is assigned.
                if (con != null) {
                    con.disconnect();
                }
            }
        });
    }
}
