/*
 * Stand-in for the program's own account, licence, update and usage server (the servlets under
 * the NetTools prefix, plus the free-trial, price, update-download and STEP hosts), which can't be
 * had here. It answers the requests exactly as the client writes and reads them, on 127.0.0.1.
 *
 * Sign-in works against the users registered here. Licence and billing stay in force: the
 * subscription check always answers "not subscribed" with an expiry at the start of the epoch,
 * the free trial is always refused and the checkout page never takes a payment.
 *
 * Start: java stubs/com/quarovio/standin/StandInServer.java [port] [latest] [required]
 * System properties (arguments win): standin.port (8080), standin.latest (34), standin.required
 * (34), standin.macLatest (latest for macOS; default latest), standin.users (file to keep users
 * in; none: memory only), standin.fileName (pipe-flow-calculators-premium), standin.fileSize /
 * standin.dmgSize (bytes of the update file),
 * standin.stepDir (folder for STEP files; default a folder in java.io.tmpdir), standin.message,
 * standin.messageTitle, standin.messageType (1), standin.messageExpiring (yyyy-MM-dd, in 30 days).
 *
 * Paths: the servlets at /<name> (version, username, password-native, password, userid,
 * checkNewUser, check, lock, email, register-v2, startfreetrial, uuid, notify, track,
 * CalculatorStartService, time, connection-check, message), GET /checkout, GET /checkout-page,
 * GET /freetrial, GET /calculatorPrices, HEAD/GET /<fileName><.exe|.dmg|.deb>,
 * POST /step/orifice, GET /step/download?file=<name>. A request with an absolute URI for another
 * host (a proxied reachability probe such as http://www.google.com/) gets 200 "OK".
 */
package com.quarovio.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

    /** The same filter the client puts on its replies. */
    private static final ObjectInputFilter BODY_FILTER = ObjectInputFilter.Config.createFilter(
            "maxdepth=5;java.lang.String;java.lang.Integer;java.lang.Number;java.lang.Boolean;!*");
    private static final DateTimeFormatter ISO_SECONDS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final String SERIALIZED = "application/x-java-serialized-object";

    private final int port;
    private final int latest;
    private final int required;
    private final int macLatest;
    private final String fileName = System.getProperty("standin.fileName", "pipe-flow-calculators-premium");
    private final long fileSize = Long.getLong("standin.fileSize", 2L * 1024 * 1024);
    private final long dmgSize = Long.getLong("standin.dmgSize", 3L * 1024 * 1024);
    private final String usersFile = System.getProperty("standin.users");
    private final Path stepDir = Paths.get(System.getProperty("standin.stepDir",
            Paths.get(System.getProperty("java.io.tmpdir"), "quarovio-standin-step").toString()));

    /** Registered users by name. */
    private final Map<String, Account> users = new LinkedHashMap<>();

    private HttpServer server;
    private ExecutorService pool;

    /** One registered user. The password is kept as its SHA-256 hash. */
    private static final class Account {
        int id;
        String name;
        String email;
        String passwordHash;
        boolean locked;
    }

    public StandInServer(int port, int latest, int required) {
        this.port = port;
        this.latest = latest;
        this.required = required;
        this.macLatest = Integer.getInteger("standin.macLatest", latest);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("standin.port", 8080);
        int latest = args.length > 1 ? Integer.parseInt(args[1]) : Integer.getInteger("standin.latest", 34);
        int required = args.length > 2 ? Integer.parseInt(args[2]) : Integer.getInteger("standin.required", 34);
        StandInServer standIn = new StandInServer(port, latest, required);
        standIn.start();
        Runtime.getRuntime().addShutdownHook(new Thread(standIn::stop));
    }

    public void start() throws IOException {
        loadUsers();
        Files.createDirectories(stepDir);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        pool = Executors.newCachedThreadPool();
        server.setExecutor(pool);
        server.start();
        log("stand-in server on http://127.0.0.1:" + port + "/ (latest " + latest + ", required "
                + required + ", STEP files in " + stepDir + ")");
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
        log("stand-in server stopped");
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) {
        String note = "";
        try {
            URI uri = ex.getRequestURI();
            if (uri.isAbsolute() && !isLocal(uri.getHost())) {
                // plain-http reachability probe sent through this server as a proxy
                sendText(ex, 200, "text/plain", "OK");
                note = "probe";
            } else {
                note = route(ex, uri.getPath(), query(uri.getRawQuery()));
            }
        } catch (Exception e) {
            note = e.toString();
            try {
                sendText(ex, 500, "text/plain", "Stand-in server error: " + e.getMessage());
            } catch (IOException ignored) {
                // the client has gone
            }
        } finally {
            ex.close();
            log(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + ex.getResponseCode()
                    + (note.isEmpty() ? "" : " " + note));
        }
    }

    private String route(HttpExchange ex, String path, Map<String, String> q) throws Exception {
        switch (path) {
            case "/version": return version(ex);
            case "/username": return username(ex);
            case "/password-native":
            case "/password": return password(ex);
            case "/userid": return userId(ex);
            case "/checkNewUser": return checkNewUser(ex);
            case "/check": return check(ex);
            case "/lock": return lock(ex);
            case "/email": return email(ex);
            case "/register-v2": return register(ex);
            case "/startfreetrial": return startFreeTrial(ex);
            case "/uuid": return uuid(ex);
            case "/notify": return notifyExpiry(ex);
            case "/track": return track(ex);
            case "/CalculatorStartService":
                ex.getRequestBody().readAllBytes();
                sendText(ex, 200, "text/plain", "");
                return "";
            case "/time":
                sendText(ex, 200, "application/json", "{\"time\":\""
                        + ISO_SECONDS.format(LocalDateTime.now(ZoneOffset.UTC)) + "Z\"}");
                return "";
            case "/connection-check":
                sendText(ex, 200, "text/plain", "PFC_OK");
                return "";
            case "/message": return message(ex);
            case "/checkout": return checkout(ex, q);
            case "/checkout-page": return checkoutPage(ex, q);
            case "/freetrial":
                sendText(ex, 200, "application/json", "{\"duration\":0}");
                return "";
            case "/calculatorPrices": return prices(ex);
            case "/step/orifice": return stepOrifice(ex);
            case "/step/download": return stepDownload(ex, q.get("file"));
            default:
                if (path.startsWith("/" + fileName)) {
                    return download(ex, path.substring(1));
                }
                sendText(ex, 404, "text/plain", "Not found");
                return "";
        }
    }

    // ---------------------------------------------------------------- servlets (serialized)

    private String version(HttpExchange ex) throws IOException {
        ex.getRequestBody().readAllBytes();
        sendObjects(ex, out -> {
            out.writeInt(latest);
            out.writeInt(required);
            out.writeLong(fileSize);
            out.writeObject(fileName);
            out.writeLong(dmgSize);
            out.writeInt(macLatest); // macOS latest version
        });
        return "latest " + latest + ", required " + required;
    }

    private String username(HttpExchange ex) throws IOException, ClassNotFoundException {
        String name;
        try (ObjectInputStream in = body(ex)) {
            name = (String) in.readObject();
            in.readBoolean();
        }
        Account a = account(name);
        // A locked user counts as not found, so the client shows only the lock message.
        String result = a == null ? "username_not_found" : a.locked ? "username_locked" : "username_exists";
        boolean exists = a != null && !a.locked;
        int id = a == null ? 0 : a.id;
        sendObjects(ex, out -> {
            out.writeObject(result);
            out.writeBoolean(exists);
            out.writeInt(id);
        });
        return name + ": " + result;
    }

    private String password(HttpExchange ex) throws IOException, ClassNotFoundException {
        String name;
        String pass;
        try (ObjectInputStream in = body(ex)) {
            name = (String) in.readObject();
            pass = (String) in.readObject();
            in.readBoolean();
        }
        Account a = account(name);
        boolean correct = a != null && !a.locked && a.passwordHash.equals(sha256(pass));
        sendObjects(ex, out -> {
            out.writeObject(correct ? "password_correct" : "password_wrong");
            out.writeObject("");
            out.writeBoolean(correct);
        });
        return name + ": " + (correct ? "correct" : "wrong");
    }

    private String userId(HttpExchange ex) throws IOException, ClassNotFoundException {
        String name;
        try (ObjectInputStream in = body(ex)) {
            name = (String) in.readObject();
        }
        Account a = account(name);
        Integer id = a == null ? 0 : a.id;
        sendObjects(ex, out -> out.writeObject(id));
        return name + ": " + id;
    }

    private String checkNewUser(HttpExchange ex) throws IOException, ClassNotFoundException {
        Integer id;
        try (ObjectInputStream in = body(ex)) {
            id = (Integer) in.readObject();
        }
        // Nobody ever subscribes here, so every registered user is still new to the service.
        boolean newUser = accountById(id) != null;
        sendObjects(ex, out -> out.writeBoolean(newUser));
        return id + ": " + newUser;
    }

    private String check(HttpExchange ex) throws IOException, ClassNotFoundException {
        int id;
        try (ObjectInputStream in = body(ex)) {
            id = in.readInt();
            in.readBoolean();
            in.readBoolean();
            in.readObject();
        }
        // Never subscribed: "-" is shown as 0 days, and the expiry is fixed at the start of the
        // epoch, so that no clock setting passes the offline check.
        String expiry = "1970-01-01T00:00:00";
        sendObjects(ex, out -> {
            out.writeInt(id);
            out.writeBoolean(false);
            out.writeObject("-");
            out.writeObject(expiry);
        });
        return id + ": not subscribed";
    }

    private String lock(HttpExchange ex) throws IOException {
        int id;
        try (ObjectInputStream in = body(ex)) {
            id = in.readInt();
        }
        synchronized (users) {
            Account a = accountById(id);
            if (a != null) {
                a.locked = true;
                saveUsers();
            }
        }
        sendObjects(ex, out -> out.writeInt(id));
        return id + " locked";
    }

    private String email(HttpExchange ex) throws IOException, ClassNotFoundException {
        String email;
        try (ObjectInputStream in = body(ex)) {
            email = (String) in.readObject();
            in.readBoolean();
        }
        boolean exists = accountByEmail(email) != null;
        sendObjects(ex, out -> {
            out.writeObject(email);
            out.writeBoolean(exists);
        });
        return email + (exists ? " exists" : " is new");
    }

    private String register(HttpExchange ex) throws IOException, ClassNotFoundException {
        String email;
        String name;
        String pass;
        try (ObjectInputStream in = body(ex)) {
            email = (String) in.readObject();
            name = (String) in.readObject();
            pass = (String) in.readObject();
        }
        boolean done = false;
        synchronized (users) {
            if (!isBlank(email) && !isBlank(name) && !isBlank(pass)
                    && account(name) == null && accountByEmail(email) == null) {
                Account a = new Account();
                a.id = users.values().stream().mapToInt(u -> u.id).max().orElse(0) + 1;
                a.name = name;
                a.email = email;
                a.passwordHash = sha256(pass);
                users.put(name, a);
                saveUsers();
                done = true;
            }
        }
        Boolean result = done;
        sendObjects(ex, out -> out.writeObject(result));
        return name + (done ? " registered" : " refused");
    }

    private String startFreeTrial(HttpExchange ex) throws IOException, ClassNotFoundException {
        String name;
        try (ObjectInputStream in = body(ex)) {
            name = (String) in.readObject();
            in.readObject();
        }
        sendObjects(ex, out -> out.writeBoolean(false));
        return name + ": free trial refused";
    }

    private String uuid(HttpExchange ex) throws IOException, ClassNotFoundException {
        String uuid;
        String name;
        try (ObjectInputStream in = body(ex)) {
            uuid = (String) in.readObject();
            name = (String) in.readObject();
        }
        sendObjects(ex, out -> out.writeObject(uuid));
        return uuid + " -> " + name;
    }

    private String notifyExpiry(HttpExchange ex) throws IOException, ClassNotFoundException {
        String text;
        try (ObjectInputStream in = body(ex)) {
            text = in.readObject() + ", " + in.readObject() + ", " + in.readObject();
        }
        sendText(ex, 200, "text/plain", "");
        return text;
    }

    private String track(HttpExchange ex) throws IOException, ClassNotFoundException {
        String[] report;
        try (ObjectInputStream in = body(ex)) {
            report = new String[] {(String) in.readObject(), (String) in.readObject(), (String) in.readObject()};
        }
        sendObjects(ex, out -> out.writeObject("OK"));
        return "user " + report[0] + ", " + report[1] + " s, " + report[2] + " calculations";
    }

    // ---------------------------------------------------------------- plain http pages

    private String message(HttpExchange ex) throws IOException {
        String text = System.getProperty("standin.message");
        String json;
        if (text == null) {
            json = "{\"type\":0,\"expiring\":\"\",\"title\":\"\",\"message\":\"\"}";
        } else {
            json = "{\"type\":" + Integer.getInteger("standin.messageType", 1)
                    + ",\"expiring\":\"" + json(System.getProperty("standin.messageExpiring",
                            LocalDate.now().plusDays(30).toString()))
                    + "\",\"title\":\"" + json(System.getProperty("standin.messageTitle", "Message"))
                    + "\",\"message\":\"" + json(text) + "\"}";
        }
        sendText(ex, 200, "application/json", json);
        return "";
    }

    private String checkout(HttpExchange ex, Map<String, String> q) throws IOException {
        String user = q.getOrDefault("userId", q.getOrDefault("user", ""));
        String page = "http://127.0.0.1:" + port + "/checkout-page?userId=" + url(user)
                + "&newUser=" + url(q.getOrDefault("newUser", "")) + "&earlyRenewal="
                + url(q.getOrDefault("earlyRenewal", "")) + "&service=" + url(q.getOrDefault("service", ""));
        sendText(ex, 200, "text/plain", page + "\n");
        return "user " + user;
    }

    private String checkoutPage(HttpExchange ex, Map<String, String> q) throws IOException {
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Checkout</title></head>"
                + "<body style=\"font-family:sans-serif;margin:3em\">\n<h1>Payments are not available</h1>\n"
                + "<p>This is a local stand-in for the subscription server. It takes no payment and "
                + "activates no subscription.</p>\n<p>User id: " + html(q.getOrDefault("userId", ""))
                + ", service: " + html(q.getOrDefault("service", "")) + "</p>\n</body></html>\n";
        sendText(ex, 200, "text/html; charset=utf-8", html);
        return "";
    }

    private String prices(HttpExchange ex) throws IOException {
        String[][] options = {
            {"first", "1 Month", "$9.95", "Starter", "4"},
            {"second", "12 Months", "$39.95", "Best value", "5"},
            {"third", "12 Months", "$29.95", "New user discount", "5"},
            {"fourth", "12 Months", "$29.95", "Early renewal discount", "5"}};
        StringBuilder sb = new StringBuilder("{");
        for (String[] o : options) {
            sb.append(sb.length() > 1 ? "," : "")
                    .append('"').append(o[0]).append("Period\":\"").append(o[1]).append("\",")
                    .append('"').append(o[0]).append("Price\":\"").append(o[2]).append("\",")
                    .append('"').append(o[0]).append("Term\":\"").append(o[3]).append("\",")
                    .append('"').append(o[0]).append("Service\":\"").append(o[4]).append('"');
        }
        sendText(ex, 200, "application/json", sb.append('}').toString());
        return "";
    }

    /** The update file: generated bytes of the size announced by version. */
    private String download(HttpExchange ex, String name) throws IOException {
        long size = name.equals(fileName + ".dmg") ? dmgSize
                : name.equals(fileName + ".exe") || name.equals(fileName + ".deb") ? fileSize : -1;
        if (size < 0) {
            sendText(ex, 404, "text/plain", "Not found");
            return "";
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", Long.toString(size));
            ex.sendResponseHeaders(200, -1);
            return size + " bytes";
        }
        ex.sendResponseHeaders(200, size);
        byte[] head = ("Stand-in update file " + name + ", not an installer.\n").getBytes(StandardCharsets.US_ASCII);
        byte[] block = new byte[8192];
        Arrays.fill(block, (byte) '.');
        try (OutputStream out = ex.getResponseBody()) {
            out.write(head, 0, (int) Math.min(head.length, size));
            for (long left = size - head.length; left > 0; left -= block.length) {
                out.write(block, 0, (int) Math.min(block.length, left));
            }
        }
        return size + " bytes";
    }

    // ---------------------------------------------------------------- STEP service

    private String stepOrifice(HttpExchange ex) throws IOException {
        String request = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String[] keys = {"plateOD", "orificeID", "plateThickness", "handleHoleID", "handleLength",
            "handleThickness", "handleWidth"};
        double[] v = new double[keys.length];
        for (int i = 0; i < keys.length; i++) {
            String value = jsonValue(request, keys[i]);
            try {
                v[i] = Double.parseDouble(value);
            } catch (NumberFormatException | NullPointerException e) {
                sendText(ex, 200, "application/json", "{\"success\":false,\"message\":\"Missing or invalid "
                        + keys[i] + "\",\"fileName\":\"\",\"filePath\":\"\"}");
                return "invalid " + keys[i];
            }
        }
        String user = jsonValue(request, "username");
        String stamp = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss_SSS").format(LocalDateTime.now());
        String name = "orifice_" + (isBlank(user) ? "user" : user).replaceAll("[^A-Za-z0-9_-]", "_")
                + "_" + stamp + ".step";
        Path file = stepDir.resolve(name);
        Files.writeString(file, new StepWriter().orificePlate(name, v, jsonValue(request, "name"), user,
                jsonValue(request, "title1"), jsonValue(request, "title2"), jsonValue(request, "title3")),
                StandardCharsets.US_ASCII);
        sendText(ex, 200, "application/json", "{\"success\":true,\"message\":\"STEP file generated\","
                + "\"fileName\":\"" + json(name) + "\",\"filePath\":\"" + json(file.toString()) + "\"}");
        return name;
    }

    private String stepDownload(HttpExchange ex, String name) throws IOException {
        Path file = name == null || name.isEmpty() || name.contains("/") || name.contains("\\")
                || name.startsWith(".") ? null : stepDir.resolve(name);
        if (file == null || !Files.isRegularFile(file)) {
            sendText(ex, 404, "text/plain", "Not found");
            return "unknown file";
        }
        byte[] bytes = Files.readAllBytes(file);
        ex.getResponseHeaders().set("Content-Type", "application/step");
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + name + "\"");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        return bytes.length + " bytes";
    }

    /**
     * Writes an orifice plate as an ISO 10303-21 (AP214) wireframe: the plate outline and bore as
     * circles on both faces, the handle outline as polylines and its hole as circles, in mm. The
     * plate lies in the XY plane with its centre at the origin; the handle runs along +Y and ends
     * handleLength from the far edge of the plate.
     */
    private static final class StepWriter {

        private final StringBuilder data = new StringBuilder();
        private int next = 1;
        private int dirZ;
        private int dirX;

        String orificePlate(String fileName, double[] v, String name, String user, String... titles) {
            double r = v[0] / 2, bore = v[1] / 2, t = v[2], hole = v[3] / 2, length = v[4], ht = v[5], w = v[6];
            String title = isBlank(name) ? "Orifice plate" : name;
            int units = add("(LENGTH_UNIT()NAMED_UNIT(*)SI_UNIT(.MILLI.,.METRE.))");
            int angle = add("(NAMED_UNIT(*)PLANE_ANGLE_UNIT()SI_UNIT($,.RADIAN.))");
            int solid = add("(NAMED_UNIT(*)SI_UNIT($,.STERADIAN.)SOLID_ANGLE_UNIT())");
            int context = add("(GEOMETRIC_REPRESENTATION_CONTEXT(3)GLOBAL_UNIT_ASSIGNED_CONTEXT((#" + units
                    + ",#" + angle + ",#" + solid + "))REPRESENTATION_CONTEXT('mm','3D'))");
            dirZ = add("DIRECTION('',(0.,0.,1.))");
            dirX = add("DIRECTION('',(1.,0.,0.))");
            int origin = placement(0, 0, 0);

            List<Integer> curves = new ArrayList<>();
            double y0 = w / 2 < r ? Math.sqrt(r * r - w * w / 4) : 0; // where the handle meets the OD
            double yEnd = length - r;
            double zLow = (t - ht) / 2;
            for (double z : new double[] {0, t}) {
                int centre = placement(0, 0, z);
                curves.add(add("CIRCLE('plate OD',#" + centre + "," + real(r) + ")"));
                curves.add(add("CIRCLE('orifice bore',#" + centre + "," + real(bore) + ")"));
            }
            for (double z : new double[] {zLow, zLow + ht}) {
                int a = point(-w / 2, y0, z);
                curves.add(add("POLYLINE('handle outline',(#" + a + ",#" + point(-w / 2, yEnd, z) + ",#"
                        + point(w / 2, yEnd, z) + ",#" + point(w / 2, y0, z) + ",#" + a + "))"));
                curves.add(add("CIRCLE('handle hole',#" + placement(0, yEnd - w / 2, z) + "," + real(hole) + ")"));
            }
            StringBuilder items = new StringBuilder();
            for (int c : curves) {
                items.append(items.length() == 0 ? "#" : ",#").append(c);
            }
            int set = add("GEOMETRIC_CURVE_SET('orifice plate',(" + items + "))");
            int shape = add("GEOMETRICALLY_BOUNDED_WIREFRAME_SHAPE_REPRESENTATION(" + text(title) + ",(#" + set
                    + ",#" + origin + "),#" + context + ")");
            int app = add("APPLICATION_CONTEXT('automotive design')");
            add("APPLICATION_PROTOCOL_DEFINITION('international standard','automotive_design',2000,#" + app + ")");
            int productContext = add("PRODUCT_CONTEXT('',#" + app + ",'mechanical')");
            int product = add("PRODUCT(" + text(title) + "," + text(title) + ",'',(#" + productContext + "))");
            int formation = add("PRODUCT_DEFINITION_FORMATION('','',#" + product + ")");
            int defContext = add("PRODUCT_DEFINITION_CONTEXT('part definition',#" + app + ",'design')");
            int definition = add("PRODUCT_DEFINITION('design','',#" + formation + ",#" + defContext + ")");
            int defShape = add("PRODUCT_DEFINITION_SHAPE('','',#" + definition + ")");
            add("SHAPE_DEFINITION_REPRESENTATION(#" + defShape + ",#" + shape + ")");

            StringBuilder description = new StringBuilder(text(title));
            for (String s : titles) {
                if (!isBlank(s)) {
                    description.append(',').append(text(s));
                }
            }
            return "ISO-10303-21;\nHEADER;\nFILE_DESCRIPTION((" + description + "),'2;1');\n"
                    + "FILE_NAME(" + text(fileName) + ",'" + ISO_SECONDS.format(LocalDateTime.now(ZoneOffset.UTC))
                    + "',(" + text(isBlank(user) ? "" : user) + "),('Quarovio'),'StandInServer',"
                    + "'Pipe Flow Calculators','');\n"
                    + "FILE_SCHEMA(('AUTOMOTIVE_DESIGN { 1 0 10303 214 1 1 1 1 }'));\nENDSEC;\nDATA;\n"
                    + data + "ENDSEC;\nEND-ISO-10303-21;\n";
        }

        private int add(String entity) {
            data.append('#').append(next).append('=').append(entity).append(";\n");
            return next++;
        }

        private int point(double x, double y, double z) {
            return add("CARTESIAN_POINT('',(" + real(x) + "," + real(y) + "," + real(z) + "))");
        }

        private int placement(double x, double y, double z) {
            return add("AXIS2_PLACEMENT_3D('',#" + point(x, y, z) + ",#" + dirZ + ",#" + dirX + ")");
        }

        private static String real(double d) {
            return String.format(Locale.ROOT, "%.6f", d);
        }

        /** A Part 21 string: printable ASCII only, with ' and \ doubled. */
        private static String text(String s) {
            return "'" + s.replaceAll("[^\\x20-\\x7E]", "?").replace("\\", "\\\\").replace("'", "''") + "'";
        }
    }

    // ---------------------------------------------------------------- users

    private Account account(String name) {
        synchronized (users) {
            return name == null ? null : users.get(name);
        }
    }

    private Account accountById(Integer id) {
        synchronized (users) {
            return users.values().stream().filter(a -> id != null && a.id == id).findFirst().orElse(null);
        }
    }

    private Account accountByEmail(String email) {
        synchronized (users) {
            return users.values().stream().filter(a -> a.email.equalsIgnoreCase(email)).findFirst().orElse(null);
        }
    }

    /** Reads the users file: properties <id>.name, <id>.email, <id>.password (SHA-256), <id>.locked. */
    private void loadUsers() throws IOException {
        if (usersFile == null || !Files.exists(Paths.get(usersFile))) {
            return;
        }
        Properties p = new Properties();
        try (Reader in = Files.newBufferedReader(Paths.get(usersFile), StandardCharsets.UTF_8)) {
            p.load(in);
        }
        for (String key : p.stringPropertyNames()) {
            if (key.endsWith(".name")) {
                String id = key.substring(0, key.length() - ".name".length());
                Account a = new Account();
                a.id = Integer.parseInt(id);
                a.name = p.getProperty(key);
                a.email = p.getProperty(id + ".email", "");
                a.passwordHash = p.getProperty(id + ".password", "");
                a.locked = Boolean.parseBoolean(p.getProperty(id + ".locked"));
                users.put(a.name, a);
            }
        }
        log(users.size() + " users read from " + usersFile);
    }

    /** Called with the users lock held. */
    private void saveUsers() throws IOException {
        if (usersFile == null) {
            return;
        }
        Properties p = new Properties();
        for (Account a : users.values()) {
            p.setProperty(a.id + ".name", a.name);
            p.setProperty(a.id + ".email", a.email);
            p.setProperty(a.id + ".password", a.passwordHash);
            p.setProperty(a.id + ".locked", Boolean.toString(a.locked));
        }
        try (Writer out = Files.newBufferedWriter(Paths.get(usersFile), StandardCharsets.UTF_8)) {
            p.store(out, "Stand-in server users");
        }
    }

    // ---------------------------------------------------------------- helpers

    private interface ObjectWriter {
        void write(ObjectOutputStream out) throws IOException;
    }

    private static ObjectInputStream body(HttpExchange ex) throws IOException {
        ObjectInputStream in = new ObjectInputStream(ex.getRequestBody());
        in.setObjectInputFilter(BODY_FILTER);
        return in;
    }

    private static void sendObjects(HttpExchange ex, ObjectWriter writer) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            writer.write(out);
        }
        send(ex, 200, SERIALIZED, bytes.toByteArray());
    }

    private static void sendText(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head || bytes.length == 0 ? -1 : bytes.length);
        if (!head && bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    /** The value of a key in a flat JSON object, string or bare; null when absent. */
    private static String jsonValue(String json, String key) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(key)
                + "\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\s]+))").matcher(json);
        if (!m.find()) {
            return null;
        }
        if (m.group(2) != null) {
            return "null".equals(m.group(2)) ? null : m.group(2);
        }
        StringBuilder sb = new StringBuilder();
        String s = m.group(1);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char e = s.charAt(++i);
                if (e == 'u' && i + 4 < s.length()) {
                    sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                    i += 4;
                } else {
                    sb.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e);
                }
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String json(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String url(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static boolean isLocal(String host) {
        return host == null || host.equals("localhost") || host.equals("127.0.0.1") || host.equals("[::1]");
    }

    private static String sha256(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void log(String line) {
        System.out.println(LocalTime.now().withNano(0) + " " + line);
    }
}
