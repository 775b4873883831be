/*
 * Fetches the current UTC time from WorldTimeAPI with a GET request and returns the whole body as
 * one string, with lines joined and no separators between them. Any IOException, including a
 * 5-second connect or read timeout, or an error status that makes getInputStream throw, is logged
 * and replaced by the marker "no_date". Callers must therefore compare the result against that
 * marker instead of catching an exception. The connection is disconnected on both paths.
 */
package com.quarovio.service;

import com.quarovio.tools.PFCLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HttpTime {

    private static final Logger logger = Logger.getLogger(HttpTime.class.getName());
    private static final String API_URL = "https://worldtimeapi.org/api/timezone/Etc/UTC";

    public static String getCurrentDate() {
        HttpURLConnection con = null;
        try {
            URL url = new URL(API_URL);
            PFCLogger.info(API_URL);
            con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            con.setConnectTimeout(5000);
            con.setReadTimeout(5000);

            StringBuilder response = new StringBuilder();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
                String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
            }

            String result = response.toString();
            logger.info("WorldTimeAPI response: " + result);
            return result;
        } catch (IOException ex) {
            logger.log(Level.SEVERE, "Error fetching time from API", ex);
            return "no_date";
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

}
