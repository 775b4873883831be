/*
 * Sends each message both to the java.util.logging logger "com.quarovio" and to an in-memory
 * buffer of recent text. The static initializer attaches a file handler whose formatter uses the
 * same line() layout as the buffer. If the file cannot be opened, messages still go to the buffer,
 * so getRecentLog keeps working.
 */
package com.quarovio.tools;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Application log. Writes to pfc.log in the folder .quarovio of the user's home, and keeps the
 * recent text for the problem reports. Works before any window exists.
 */
public class PFCLogger {
    /**
     * Limit on the buffer. When a new line pushes it past 20000 characters, the oldest characters
     * are cut; for example, 19900 plus a 300-character line gives 20200, and the first 200 are
     * deleted.
     */
    private static final int KEPT_CHARS = 20000;
    private static final StringBuilder recent = new StringBuilder();
    private static final Logger logger = Logger.getLogger("com.quarovio");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static {
        // Formats through line(), so file entries look like buffer entries. Each path calls
        // LocalDateTime.now() on its own, so their timestamps can differ slightly.
        Formatter formatter = new Formatter() {
            @Override
            public String format(LogRecord r) {
                return line(r.getLevel(), r.getMessage(), r.getThrown());
            }
        };
        try {
            File folder = new File(System.getProperty("user.home"), ".quarovio");
            folder.mkdirs();
            // Limit 1000000 bytes, one file, append true. Earlier runs' entries are kept, but with
            // a single generation, passing the limit starts the file over. If mkdirs failed, this
            // throws IOException, which is caught below.
            FileHandler file = new FileHandler(new File(folder, "pfc.log").getPath(), 1000000, 1, true);
            file.setFormatter(formatter);
            logger.addHandler(file);
        } catch (IOException | SecurityException ex) {
            System.err.println("Application log file not available: " + ex);
        }
    }

    public static void info(String message) {
        log(Level.INFO, message, null);
    }

    public static void warning(String message) {
        log(Level.WARNING, message, null);
    }

    public static void error(String message) {
        log(Level.SEVERE, message, null);
    }

    public static void error(String message, Throwable thrown) {
        log(Level.SEVERE, message, thrown);
    }

    /** The last maxChars characters written to the log in this run. */
    public static synchronized String getRecentLog(int maxChars) {
        // A maxChars larger than the buffer returns all of it. A negative maxChars puts the start
        // past the end, and substring throws.
        return recent.substring(Math.max(0, recent.length() - maxChars));
    }

    private static void log(Level level, String message, Throwable thrown) {
        logger.log(level, message, thrown);
        // Appending and trimming share the class lock with getRecentLog, so a reader never sees a
        // half-trimmed buffer; logger.log runs outside the lock.
        synchronized (PFCLogger.class) {
            recent.append(line(level, message, thrown));
            if (recent.length() > KEPT_CHARS) {
                recent.delete(0, recent.length() - KEPT_CHARS);
            }
        }
    }

    private static String line(Level level, String message, Throwable thrown) {
        StringBuilder text = new StringBuilder(LocalDateTime.now().format(TIME)).append(' ')
                .append(level.getName()).append(' ').append(message).append('\n');
        // The stack trace follows the message line, so one entry can span several lines.
        if (thrown != null) {
            StringWriter trace = new StringWriter();
            thrown.printStackTrace(new PrintWriter(trace));
            text.append(trace);
        }
        return text.toString();
    }
}
