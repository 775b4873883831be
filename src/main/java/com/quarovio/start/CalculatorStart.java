/*
 * Starts the desktop calculator. main reads the saved UI size and look-and-feel from user
 * preferences, checks an optional .pfcx file argument, starts an asynchronous start notification,
 * then hands control to checkVersion. checkVersion chooses between launching directly, launching
 * behind a loading splash, or starting an update download, based on the version check and the
 * user's dialog choice. initializeCalculator builds the frame, passes any startup file to it and
 * queues GUI creation on the Swing event thread. Failures there go to handleStartupError, which
 * logs, offers a diagnostic report and exits. A repeating timer and a shutdown hook flush the
 * activity tracker's session.
 */
package com.quarovio.start;

import com.quarovio.components.LookAndFeelManager;
import com.quarovio.components.PFC_Downloader;
import com.quarovio.components.PFC_Frame;
import com.quarovio.components.PFC_LoadingFrame;
import com.quarovio.components.UiStyle;
import com.quarovio.controllers.OpenSaveController;
import com.quarovio.controllers.VersionCheckController;
import com.quarovio.panels.CalculatorPanel;
import com.quarovio.tools.DesktopTools;
import com.quarovio.tools.PFCLogger;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;

public class CalculatorStart {

    private static final boolean TESTING = false;
    
    /**
     * Build number sent to the version check, passed to PFC_Frame and written into startup problem
     * reports.
     */
    private static final int VERSION = 34;
    
    public static final String NATIVE_DEPLOYMENT = "native deployment";
    
    public static final String WEBSTART_DEPLOYMENT = "web start deployment";
    
    /**
     * Selects the path taken in checkVersion; with the web start value the version check and its
     * dialogs are skipped.
     */
    private static final String ACTUAL_DEPLOYMENT = NATIVE_DEPLOYMENT;
    
    /**
     * Installer file extensions returned by detectSystem and passed on as the system identifier to
     * the version check and the downloader.
     */
    private static final String WIN32 = ".exe";
    private static final String WIN64 = ".exe";
    private static final String MAC = ".dmg";
    private static final String LINUX = ".deb";
    
    /**
     * Resolved when the instance is constructed; detectSystem throws on an unrecognised OS, so
     * construction fails there before any version check.
     */
    private final String SYSTEM = detectSystem();

    private PFC_Frame calculator;
    /**
     * Set from the version check result before initializeUpdate hands it to the downloader.
     */
    private String fileName;
        
    
    private static final Class NODE = PFC_Frame.class;
    
    /**
     * Preference node named after PFC_Frame's fully qualified class name; main reads ui_size and
     * LF from it.
     */
    private static final Preferences prefsNew = Preferences.userRoot().node(NODE.getName());

    /**
     * Set by main from the validated first argument; initializeCalculator passes it to the frame
     * and then clears it.
     */
    private File startupFile;
    
    private OpenSaveController osController;

    public static void main(final String[] args) {

        PFCLogger.info("Pipe Flow Calculators starting");

        // Installed first, so uncaught exceptions from any thread without its own handler reach
        // the application log.
        Thread.setDefaultUncaughtExceptionHandler((t,e) ->
            PFCLogger.error("Uncaught exception in thread: " + t.getName(), e)
        );

        // -1 means no size was saved: the screen width then picks one; otherwise the stored value
        // is applied unchanged.
        int uiSize = prefsNew.getInt("ui_size", -1);

        if (uiSize == -1) {
            determineUiScale();
        } else {
            UiStyle.init(uiSize);
        }

        // Applied before any window is built; flatlight is used when no LF key is stored.
        LookAndFeelManager.apply(
            prefsNew.get("LF","flatlight"),
            false
        );

        String startupPfcxFile = null;



        // getStartupPfcxFile returns null for a blank, missing or non-.pfcx path, which leaves
        // startupFile unset.
        if (args != null && args.length > 0) {
            startupPfcxFile = getStartupPfcxFile(args);
        }

        // Runs asynchronously, so a slow or unreachable server does not hold up startup.
        CalculatorStartService.notifyServlet();

        CalculatorStart calcStart = new CalculatorStart();

        if (startupPfcxFile != null) {
            calcStart.startupFile = new File(startupPfcxFile);
        }

        // Runs on the main thread and may block on modal update dialogs before the calculator is
        // created.
        calcStart.checkVersion();
        startSessionTimer();

        // The tracker session is flushed with true on JVM exit; the periodic timer only calls
        // flushIfIdle.
        Runtime.getRuntime().addShutdownHook(
                new Thread(() -> {
                    CalculatorPanel.getActivityTracker().flushSession(true);
                }));
    }
    
    /**
     * Maps screen width to a size index: 3840 px or wider gives 2, 2560 to 3839 gives 1, narrower
     * gives 0. For example, a 2560×1440 screen yields 1. The result is passed to UiStyle but not
     * written back to preferences here.
     */
    public static void determineUiScale(){
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

        int uiSize;

        if (screenSize.width >= 3840) {
            uiSize = 2;
        }
        else if (screenSize.width >= 2560) {
            uiSize = 1;
        }
        else {
            uiSize = 0;
        }

        UiStyle.init(uiSize);
    }
    
    private static void startSessionTimer(){

        // The Swing timer fires every 300000 ms on the event thread and repeats until the JVM
        // exits.
        Timer timer = new Timer(300000, e -> {// 5 minutes
            CalculatorPanel
                    .getActivityTracker()
                    .flushIfIdle();
        });

        timer.start();
    }
    
    public PFC_Frame getCalculator(){
        return calculator;
    }
       
    /**
     * Constructs the frame on the caller's thread, which is the main thread or the splash worker's
     * background thread, then queues createGUI on the event thread.
     */
    private void initializeCalculator() {

        try {

            calculator = new PFC_Frame(ACTUAL_DEPLOYMENT, VERSION);

            if (startupFile != null) {

                calculator.addMessage("Startup file: " + startupFile);

                calculator.setOpenFile(startupFile);

                // Cleared so that a later call does not open the same file again.
                startupFile = null;
            }

            // Evaluated before invokeLater so that the queued task captures a value computed on
            // this thread.
            boolean prefs = calculator.prefsExist();


            // Exceptions thrown inside the queued task never reach the outer catch, so the task
            // has its own handler.
            SwingUtilities.invokeLater(() -> {
                try {
                    calculator.createGUI(prefs);
                }
                catch (Throwable ex) {
                    handleStartupError(ex);
                }

            });

        }catch (Throwable ex) {
            handleStartupError(ex);
        }
    }
    
    /**
     * Logs the error and shows a two-option dialog. Index 0 is Report Problem; Close, or
     * dismissing the dialog (-1), skips the report. Exits with status 1 in every case, so callers
     * never resume.
     */
    private void handleStartupError(Throwable ex) {

        PFCLogger.error("Application startup failed", ex);

        Object[] options = {"Report Problem", "Close"};

        int result = JOptionPane.showOptionDialog(
                null,
                "Pipe Flow Calculators could not be started.\n\n"
                        + "An unexpected error occurred while loading the application.\n"
                        + "The error has been saved to the application log.",
                "Startup Error",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.ERROR_MESSAGE,
                null,
                options,
                options[0]);

        if (result == 0) {
            reportStartupProblem(ex);
        }

        System.exit(1);
    }
    
    private void initializeUpdate() {
        
        // Passes the detected system extension and the file name from checkVersion to
        // PFC_Downloader.
        PFC_Downloader downloader = new PFC_Downloader(SYSTEM, fileName);
    }
    
    private void checkVersion() {
        
        // For web start deployments the calculator is built at once and reports its Java version,
        // with no update check.
        if (ACTUAL_DEPLOYMENT.equals(WEBSTART_DEPLOYMENT)) {
            initializeCalculator();
            calculator.printJavaVersion();
            return;
        }
        
        VersionCheckController versionCheckController = new VersionCheckController();

        try {
            versionCheckController.checkUpdate(VERSION, SYSTEM);
        } catch (IOException ex) {
            
            // A failed check is logged, and the calculator then starts without any update prompt.
            PFCLogger.error(" ERROR in version check: ", ex);
            
            initializeCalculator();
            
            return;
        }

        boolean updateAvailable = versionCheckController.isUpdateAvailable();
        boolean updateRequired = versionCheckController.isUpdateRequired();
        int n;
        
        versionCheckController.getFileSize();
        versionCheckController.getFileSize_dmg();
        
        fileName = versionCheckController.getFileName();

        Object[] requiredOptions = {"Download update", "Cancel"};
        Object[] availableOptions = {"Download update", "Later"};

        // A required update takes precedence over an available one, so only one dialog is shown.
        if (updateRequired) {

            n = JOptionPane.showOptionDialog(null, 
                    "Calculator must be updated",
                    "Update required",
                    JOptionPane.YES_NO_OPTION, 
                    JOptionPane.INFORMATION_MESSAGE, 
                    null,
                    requiredOptions,
                    requiredOptions[0]);

            // YES_OPTION is 0, the index of Download update in the options array.
            if (n == JOptionPane.YES_OPTION) {

                initializeUpdate();                 
            }
        }
        else if (updateAvailable) {

            n = JOptionPane.showOptionDialog(null, 
                    "New calculator version is available. You can update it now.",
                    "Update available",
                    JOptionPane.YES_NO_OPTION, 
                    JOptionPane.INFORMATION_MESSAGE, 
                    null,
                    availableOptions,
                    availableOptions[0]);

            if (n == JOptionPane.YES_OPTION) {

                initializeUpdate();
                
            }else{
                
                // Declining an optional update launches behind the loading splash; when no update
                // exists, the else branch starts the calculator directly.
                startCalculatorWithSplash();
            }
        }
        else {
            
            initializeCalculator();
        }
    }
    
    /**
     * The worker runs initializeCalculator off the event thread. done runs on the event thread
     * once doInBackground finishes and disposes the splash. createGUI is queued separately, so the
     * splash can close before the frame appears.
     */
    private void startCalculatorWithSplash() {

        PFC_LoadingFrame loadingFrame = new PFC_LoadingFrame();

        loadingFrame.setVisible(true);

        SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {

            @Override
            protected Void doInBackground() {
                initializeCalculator();
                return null;
            }

            @Override
            protected void done() {
                loadingFrame.dispose();
            }
        };

        worker.execute();
    }
    
    /**
     * Matches the lower-cased os.name by substring in the order win, mac, linux. For example,
     * Windows 11 on amd64 returns WIN64. Any other system throws RuntimeException.
     */
    private String detectSystem() {
        
        String os = System.getProperty("os.name").toLowerCase();
        String arch = System.getProperty("os.arch").toLowerCase();

        if (os.contains("win")) {

            if (arch.contains("64")) {
                return WIN64;
            }

            return WIN32;
        }

        if (os.contains("mac")) {
            return MAC;
        }

        if (os.contains("linux")) {
            return LINUX;
        }

        throw new RuntimeException("Unsupported operating system: " + os);
    }
     
    
    private void openPfcxFile(File file) {
        
        // Logs and returns without opening anything when the frame has not been built yet.
        if (calculator == null) {

            PFCLogger.error("Cannot open startup file because calculator is not initialized");

            return;
        }

        calculator.addMessage("Startup file: " + file);

        calculator.setOpenFile(file);
    }
    
    /**
     * Only args[0] is examined; extra arguments are ignored. Returns an absolute path only for an
     * existing regular file whose name ends in .pfcx in any letter case, so Plan.PFCX passes. Each
     * rejection prints a message to standard output.
     */
    private static String getStartupPfcxFile(String[] args) {

        if (args == null || args.length == 0) {
            return null;
        }

        String filePath = args[0];

        if (filePath == null || filePath.trim().isEmpty()) {
            return null;
        }

        File file = new File(filePath);

        if (!file.isFile()) {
            System.out.println("Startup file does not exist: " + file.getAbsolutePath());
            return null;
        }

        if (!file.getName().toLowerCase(Locale.ROOT).endsWith(".pfcx")) {
            System.out.println("Unsupported startup file: " + file.getAbsolutePath());
            return null;
        }

        return file.getAbsolutePath();
    }
    
    /**
     * Builds a plain-text body with the calculator version, Java and OS details and recent log
     * output, then passes it to DesktopTools.sendEmail.
     */
    private void reportStartupProblem(Throwable ex) {

        StringBuilder report = new StringBuilder();

        report.append("Pipe Flow Calculators startup problem")
                .append(System.lineSeparator())
                .append(System.lineSeparator());

        report.append("Calculator version: ")
                .append(VERSION)
                .append(System.lineSeparator());

        report.append("Java version: ")
                .append(System.getProperty("java.version"))
                .append(System.lineSeparator());

        report.append("Java vendor: ")
                .append(System.getProperty("java.vendor"))
                .append(System.lineSeparator());

        report.append("OS: ")
                .append(System.getProperty("os.name"))
                .append(" ")
                .append(System.getProperty("os.version"))
                .append(System.lineSeparator());

        report.append("Architecture: ")
                .append(System.getProperty("os.arch"))
                .append(System.lineSeparator());


        // getRecentLog(10000) bounds how much of the log is appended between the marker lines.
        report.append(System.lineSeparator())
                .append("================ APPLICATION LOG ================")
                .append(System.lineSeparator())
                .append(PFCLogger.getRecentLog(10000))
                .append(System.lineSeparator())
                .append("================ END APPLICATION LOG ============");

        DesktopTools.sendEmail(
                "support@desktop-app.example",
                "Pipe Flow Calculators - Startup Problem",
                report.toString()
        );
    }
}
