/*
 * Gets the current date from a network source instead of the local clock. getTrustedDate first
 * asks the application's own "time" servlet through NetTools, cuts a quoted timestamp out of the
 * first response line and parses it as an XML Schema dateTime. Failing that, it reads the Date
 * header of a HEAD request to Google. The servlet request is not sent at all while
 * ConnectionStatus reports the server as disconnected.
 */
package com.quarovio.service;

import com.quarovio.tools.NetTools;
import com.quarovio.tools.PFCLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import javax.xml.bind.DatatypeConverter;

public class DateService {

    private static final String OWN_SERVER_URL =
            "https://www.calc-server.example/time";

    private static final String GOOGLE_URL =
            "https://www.google.com";
    private static final NetTools netTools = new NetTools();

    /**
     * Tries the own servlet first, then the Date header from Google, and returns null only when
     * both fail. An IOException or a parse failure thrown by parseDateTime triggers the fallback.
     */
    public static Date getTrustedDate() {

        // 1) Own server
        try {
            // A null here, caused by a disconnected server or a non-200 status, falls through to
            // the Google path just as an exception does.
            String serverTime = fetchOwnServerTime();
            if (serverTime != null) {
                // parseDateTime throws IllegalArgumentException on text that is not a valid
                // dateTime, which the catch below turns into the fallback.
                return DatatypeConverter
                        .parseDateTime(serverTime)
                        .getTime();
            }
        } catch (IOException | IllegalArgumentException ex) {
            System.out.println("My server time fetch failed, trying fallback..." + ex.toString());
        }

        // 2) Fallback: Google
        try {
            return fetchGoogleDate();
        } catch (IOException ex) {
            PFCLogger.error("Unable to fetch date from Google");
            return null;
        }
    }

    // ======================================================
    // Own server (Servlet)
    // ======================================================

    private static String fetchOwnServerTime() throws IOException {
        if (ConnectionStatus.isServerDisconnected()) {
            PFCLogger.error("Unable to fetch date from server");
            return null;
        }

        HttpURLConnection con = netTools.getServletConnection("time", 5000);

        // Only a 200 response is read; any other status is logged and yields null.
        if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(con.getInputStream()))) {

                String json = reader.readLine();
                if (json == null) {
                    throw new IOException("Empty time response");
                }
                // For a line {"t":"X"}, indexOf finds the colon before the value's opening quote,
                // so start points at X and end at the last quote, giving X. Without ":\"" indexOf
                // returns -1, start becomes 1, and the start < 2 check rejects it. The value must
                // be on the first line and be the last quoted text in it.
                int start = json.indexOf(":\"") + 2;
                int end = json.lastIndexOf("\"");
                if (start < 2 || end < start) {
                    throw new IOException("Malformed time response");
                }
                return json.substring(start, end);
            }
        }

        PFCLogger.error("Date service error");

        return null;
    }

    // ======================================================
    // Google fallback (HTTP Date header)
    // ======================================================

    private static Date fetchGoogleDate() throws IOException {

        URL url = new URL(GOOGLE_URL);
        PFCLogger.info(GOOGLE_URL);
        HttpURLConnection con =
                (HttpURLConnection) url.openConnection();

        con.setRequestMethod("HEAD");
        con.setConnectTimeout(5000);
        con.setReadTimeout(5000);
        con.connect();

        // getDate returns 0 when the header is absent, so a non-positive value becomes an
        // IOException, and getTrustedDate then returns null.
        long dateMillis = con.getDate();
        if (dateMillis > 0) {
            return new Date(dateMillis);
        }

        throw new IOException("Google did not return Date header");
    }


}
