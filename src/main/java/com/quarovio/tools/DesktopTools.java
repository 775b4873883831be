package com.quarovio.tools;

import java.awt.Desktop;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

/**
 * Clipboard and e-mail through the desktop: the system clipboard and the user's default mail
 * program (mailto URI).
 */
public class DesktopTools {

    /**
     * A sequence that is already percent-encoded.
     */
    private static final Pattern ENCODED = Pattern.compile("%[0-9A-Fa-f]{2}");

    public DesktopTools() {
    }

    /**
     * Puts the text on the system clipboard.
     *
     * @param text text to copy
     */
    public static void copyToClipboard(String text) {
        StringSelection selection = new StringSelection(text);
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
    }

    /**
     * Opens a new message in the default mail program.
     *
     * @param to      recipient address
     * @param subject subject line
     * @param body    plain message text
     */
    public static void sendEmail(String to, String subject, String body) {
        mail(to, encode(subject, false), encode(body, false));
    }

    /**
     * Opens a new message with calculation results in the default mail program; the user fills in
     * the recipient. The body is already partly URL-encoded (Input.safeURLEncoding), so its %XX
     * sequences are kept as they are.
     *
     * @param subject subject line
     * @param body    message text with results
     */
    public static void sendResultsEmail(String subject, String body) {
        mail("", encode(subject, false), encode(body, true));
    }

    private static void mail(String to, String encodedSubject, String encodedBody) {
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.MAIL)) {
            try {
                Desktop.getDesktop().mail(new URI("mailto:" + to
                        + "?subject=" + encodedSubject + "&body=" + encodedBody));
            } catch (IOException | URISyntaxException ex) {
                PFCLogger.error("Send e-mail problem", ex);
            }
        } else {
            JOptionPane.showMessageDialog(null, "Can't open e-mail program", "Problem", JOptionPane.ERROR_MESSAGE);
            PFCLogger.info("Can't open e-mail program");
        }
    }

    /**
     * Percent-encodes the text as UTF-8 for a mailto URI (space is %20, line break %0A).
     *
     * @param text        text to encode
     * @param keepEncoded true to leave %XX sequences already in the text unchanged
     */
    private static String encode(String text, boolean keepEncoded) {
        if (!keepEncoded) {
            return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
        }
        StringBuilder sb = new StringBuilder();
        Matcher m = ENCODED.matcher(text);
        int start = 0;
        while (m.find()) {
            sb.append(encode(text.substring(start, m.start()), false)).append(m.group());
            start = m.end();
        }
        sb.append(encode(text.substring(start), false));
        return sb.toString();
    }
}
