/*
 * Loads four subscription price options from a pricing endpoint using HTTP GET and JSON. When the
 * server is flagged as disconnected, the response is not 200, or reading or parsing yields
 * nothing, it returns a fixed list of four default options instead. Each option holds four
 * strings: period, price, term and service.
 */
package com.quarovio.entities;

import com.quarovio.service.ConnectionStatus;
import com.quarovio.tools.NetTools;
import com.quarovio.tools.PFCLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PriceOption {

     public String period;
     public String price;
     public String term;
     public String service;

    public PriceOption(String period, String price, String term, String service) {
        this.period = period;
        this.price = price;
        this.term = term;
        this.service = service;
    }
 
    public static List<PriceOption> fetchOptions() {
        // Skips the network entirely when ConnectionStatus reports the server as disconnected.
        if (ConnectionStatus.isServerDisconnected())  {
            return fallBack();
        }

        List<PriceOption> list = new ArrayList<>();
        try {
            // NetTools.hostBase receives the default base, and the endpoint path is appended to
            // whatever it returns.
            URL url = new URL(NetTools.hostBase("https://www.pricing-service.example/") + "calculatorPrices");
    		PFCLogger.info(url.getPath());

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            conn.setRequestMethod("GET");
            // Any non-200 status leaves the list empty, so the defaults below are used.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // read response
                try (BufferedReader br = new BufferedReader(
                        new InputStreamReader(conn.getInputStream(), "UTF-8"));) {
                    // build string of JSON
                    StringBuilder sb = new StringBuilder();

                    String line;
                    // Lines are joined without separators, which is harmless for JSON because
                    // newlines are only whitespace there.
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }

                    // Expects one flat object with keys firstPeriod through fourthService.
                    // getString throws JSONException when a key is missing.
                    JSONObject json = new JSONObject(sb.toString());
                    list.add(new PriceOption(json.getString("firstPeriod"),
                            json.getString("firstPrice"),
                            json.getString("firstTerm"),
                            json.getString("firstService")
                    ));
                    // If a key for this or a later option is missing, the options already added
                    // stay in the list.
                    list.add(new PriceOption(json.getString("secondPeriod"),
                            json.getString("secondPrice"),
                            json.getString("secondTerm"),
                            json.getString("secondService")
                    ));
                    list.add(new PriceOption(json.getString("thirdPeriod"),
                            json.getString("thirdPrice"),
                            json.getString("thirdTerm"),
                            json.getString("thirdService")
                    ));
                    list.add(new PriceOption(json.getString("fourthPeriod"),
                            json.getString("fourthPrice"),
                            json.getString("fourthTerm"),
                            json.getString("fourthService")
                    ));

                }
            }
        } catch (IOException | JSONException e) {
			PFCLogger.error("Price options", e);
        }
        // The check is for emptiness rather than success. A partial result, such as one option
        // parsed before a missing key, is returned as it is, without the defaults.
        if (list.isEmpty()) {
            list.add(new PriceOption("1 Month","$9.95", "Starter", "4"));
            list.add(new PriceOption("12 Months","$39.95", "Best value", "5"));
            list.add(new PriceOption("12 Months","$29.95", "New user discount", "5"));
            list.add(new PriceOption("12 Months","$29.95", "Early renewal discount", "5"));
        }
        return list;
    }

    /**
     * These are the same four defaults as in fetchOptions, so both lists must be edited together
     * to stay consistent.
     */
    private static List<PriceOption> fallBack() {
        List<PriceOption> list = new ArrayList<>();
        if (list.isEmpty()) {
            list.add(new PriceOption("1 Month","$9.95", "Starter", "4"));
            list.add(new PriceOption("12 Months","$39.95", "Best value", "5"));
            list.add(new PriceOption("12 Months","$29.95", "New user discount", "5"));
            list.add(new PriceOption("12 Months","$29.95", "Early renewal discount", "5"));
        }
        return list;
    }

}
