package com.quarovio.client;

import com.quarovio.onshape.GeneratedFileResult;
import com.quarovio.onshape.OrificePlateData;
import com.quarovio.tools.PFCLogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the STEP file service, which builds the 3D model of an orifice plate on the server
 * and keeps the file there for download. Base URL e.g. "https://www.service.example" (a trailing
 * '/' is dropped).
 *
 * <p>Protocol:</p>
 * <ul>
 * <li>Generate: {@code POST <base>/step/orifice}, header
 * {@code Content-Type: application/json; charset=UTF-8}, body (UTF-8) a JSON object with the
 * numbers (mm) {@code plateOD, orificeID, plateThickness, handleHoleID, handleLength,
 * handleThickness, handleWidth} and the strings {@code title1, title2, title3, name, username}.
 * Reply: HTTP 200 with the JSON object
 * {@code {"success":bool,"message":string,"fileName":string,"filePath":string}}; only
 * "success" is required, a missing or null string is read as null. A failure the user should
 * see is sent as 200 with "success":false and the "message".</li>
 * <li>Download: {@code GET <base>/step/download?file=<URL-encoded fileName>} (the fileName from
 * the generate reply). Reply: HTTP 200 with the file's bytes as the body (any content type),
 * which are saved to the chosen file.</li>
 * <li>Any status of 400 or more gives an IOException (the target file is not touched).</li>
 * </ul>
 */
public class OrificeStepClient {

    private static final int CONNECT_TIMEOUT = 10000; // in milliseconds
    private static final int READ_TIMEOUT = 120000; // in milliseconds, the model takes a while

    private final String baseUrl;

    public OrificeStepClient(String baseUrl) {
        String url = baseUrl;
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        this.baseUrl = url;
    }

    /**
     * Asks the server to generate the STEP file of the plate.
     *
     * @param data     plate dimensions in mm and title block texts
     * @param username the signed-in user, empty if none
     * @return the server's result
     * @throws IOException when the server can't be reached or replies with an error
     */
    public GeneratedFileResult generateStepFile(OrificePlateData data, String username) throws IOException {
        JSONObject request = new JSONObject();
        request.put("plateOD", data.getPlateOD());
        request.put("orificeID", data.getOrificeID());
        request.put("plateThickness", data.getPlateThickness());
        request.put("handleHoleID", data.getHandleHoleID());
        request.put("handleLength", data.getHandleLength());
        request.put("handleThickness", data.getHandleThickness());
        request.put("handleWidth", data.getHandleWidth());
        request.put("title1", data.getTitle1());
        request.put("title2", data.getTitle2());
        request.put("title3", data.getTitle3());
        request.put("name", data.getName());
        request.put("username", username);

        HttpURLConnection con = open(baseUrl + "/step/orifice");
        try {
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            con.setRequestProperty("Accept", "application/json");
            try (OutputStream out = con.getOutputStream()) {
                out.write(request.toString().getBytes(StandardCharsets.UTF_8));
            }
            checkStatus(con);

            String reply;
            try (InputStream in = con.getInputStream()) {
                reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            try {
                JSONObject result = new JSONObject(reply);
                return new GeneratedFileResult(
                        result.getBoolean("success"),
                        result.optString("message", null),
                        result.optString("fileName", null),
                        result.optString("filePath", null));
            } catch (JSONException ex) {
                throw new IOException("Invalid reply from STEP service: " + ex.getMessage(), ex);
            }
        } finally {
            con.disconnect();
        }
    }

    /**
     * Downloads a generated STEP file.
     *
     * @param fileName the file name given by generateStepFile
     * @param target   where to save the file
     * @throws IOException when the download or the saving fails
     */
    public void downloadStepFile(String fileName, File target) throws IOException {
        HttpURLConnection con = open(baseUrl + "/step/download?file="
                + URLEncoder.encode(fileName, StandardCharsets.UTF_8));
        try {
            con.setRequestMethod("GET");
            checkStatus(con);
            try (InputStream in = con.getInputStream()) {
                Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            PFCLogger.info("STEP file saved: " + target.getAbsolutePath());
        } finally {
            con.disconnect();
        }
    }

    private HttpURLConnection open(String address) throws IOException {
        PFCLogger.info("STEP service: " + address);
        HttpURLConnection con = (HttpURLConnection) new URL(address).openConnection();
        con.setConnectTimeout(CONNECT_TIMEOUT);
        con.setReadTimeout(READ_TIMEOUT);
        con.setUseCaches(false);
        return con;
    }

    private void checkStatus(HttpURLConnection con) throws IOException {
        int status = con.getResponseCode();
        if (status >= 400) {
            throw new IOException("STEP service returned HTTP " + status + " for " + con.getURL());
        }
    }
}
