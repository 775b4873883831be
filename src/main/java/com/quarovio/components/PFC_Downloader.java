/*
 * Downloads an installer over HTTP into a folder the user picks, then offers to launch it. The
 * constructor asks for the folder with a modal chooser and builds the source URL and target path.
 * On the event thread it then builds the window and starts a CopyTask, which streams the file in
 * the background and pushes percentages to the progress bar through publish and process.
 * bDownloaded is set only at the end of a complete copy, and cancelUpdate, done and
 * startInstallation read it to decide whether the file on disk is deleted, kept or launched.
 */
package com.quarovio.components;

import com.quarovio.tools.NetTools;
import com.quarovio.tools.PFCLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.text.DefaultCaret;

public class PFC_Downloader extends JFrame {

    private static final long serialVersionUID = 1L;
    private JTextField txtSource;
    private JTextField txtTarget;
    private JProgressBar progressCurrent;
    private JTextArea txtDetails;
    private JButton btnOk;
    private JButton btnWeb;

    /**
     * Stays null until the invokeLater block in the constructor runs, which is why cancelUpdate
     * checks it for null before cancelling.
     */
    private CopyTask task;
    /**
     * Set once in the constructor. If no folder is selected the JVM exits, so every later use sees
     * a file path.
     */
    private final File target;
    private URL source;
    private String fileName;
    private final static String DOWNLOAD = "https://download.vendor.example/";
    /**
     * Written by getFileSize from the HEAD response and stays at -1 when the server sends no
     * length. copyFiles then skips both the percentage updates and the short-download check.
     */
    private long fileSize;
    private boolean bDownloaded = false;
    private String fileNameExtension;

    private NetTools netTools = new NetTools();

    // Java preferences node
    Class node = PFC_Frame.class;
    private final Preferences prefsNew = Preferences.userRoot().node(node.getName());

    public PFC_Downloader(String fileNameExtension, String fileName) {

        this.fileNameExtension = fileNameExtension;
        this.fileName = fileName;

        // Starts the chooser in the user's Downloads folder when it exists, otherwise in the home
        // directory.
        File downloads = new File(System.getProperty("user.home"), "Downloads");
        File initialDirectory;

        if (downloads.exists()) {
            initialDirectory = downloads;
        } else {
            initialDirectory = new File(System.getProperty("user.home"));
        }

        JFileChooser fileChooser = new JFileChooser(initialDirectory);
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fileChooser.showDialog(this, "Select");

        try {
            // The URL is the base from NetTools.hostBase followed by file name and extension. If
            // it is malformed, the error is logged and source stays null.
            source = new URL(NetTools.hostBase(DOWNLOAD) + fileName + fileNameExtension);
        } catch (MalformedURLException ex) {
            PFCLogger.error("Download error", ex);
        }
        // Only the selected directory is used. The file name and extension are appended to form
        // the full target path.
        if (fileChooser.getSelectedFile() != null) {
            target = new File(fileChooser.getSelectedFile().getAbsolutePath() + File.separator
                    + fileName + fileNameExtension);
        } else {
            target = null;
            System.exit(0);
        }

        // The window is built before CopyTask is created because the task's constructor resets
        // progressCurrent, which exists only after buildGUI.
        SwingUtilities.invokeLater(() -> {
            buildGUI();
            setVisible(true);

            task = new CopyTask();
            task.execute();
        });
    }

    private void buildGUI() {
        getRootPane().putClientProperty("JRootPane.titleBarShowIcon", true);
        setTitle("Pipe Flow Calculations Updater");
        List<Image> icons = new ArrayList<>();
        icons.add(new ImageIcon(getClass().getResource("/icons/app_icon_16.png")).getImage());
        icons.add(new ImageIcon(getClass().getResource("/icons/app_icon_32.png")).getImage());
        icons.add(new ImageIcon(getClass().getResource("/icons/app_icon_48.png")).getImage());
        setIconImages(icons);
        // Closing the window does nothing by itself. The listener routes it through cancelUpdate,
        // so the user confirms and any partial file is cleaned up.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                cancelUpdate();
            }
        });

        JLabel lblTitle = new JLabel("Download update");
        lblTitle.putClientProperty("FlatLaf.style", "font: bold +4");

        JLabel lblSubtitle = new JLabel("The latest installer will be downloaded to your computer.");
        lblSubtitle.putClientProperty("FlatLaf.style", "foreground: #6B7280");

        JLabel lblSource = new JLabel("Download from");
        JLabel lblTarget = new JLabel("Save to");
        txtSource = new JTextField(50);
        txtTarget = new JTextField(50);
        txtSource.setText(NetTools.hostBase(DOWNLOAD));
        txtSource.setEditable(false);
        txtSource.putClientProperty("JComponent.roundRect", true);
        txtSource.setFocusable(false);
        txtTarget.setText(target.getPath());
        txtTarget.setEditable(false);
        progressCurrent = new JProgressBar(0, 100);
        progressCurrent.setStringPainted(true);
        JLabel lblProgress = new JLabel("Progress");
        lblProgress.putClientProperty("FlatLaf.style", "font: bold");
        txtDetails = new JTextArea(5, 50);
        txtDetails.setEditable(false);
        txtDetails.setLineWrap(true);
        txtDetails.setWrapStyleWord(true);
        txtDetails.setFont(UiStyle.fontS());
        txtDetails.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        txtDetails.setBackground(UIManager.getColor("Panel.background"));
        // ALWAYS_UPDATE moves the caret on every append, so the details area scrolls to the newest
        // line even when text arrives from the worker thread.
        DefaultCaret caret = (DefaultCaret) txtDetails.getCaret();
        caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
        JScrollPane scrollPane = new JScrollPane(txtDetails, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        btnOk = new JButton("Downloading...");
        // Stays disabled until done() sees a completed download. After a failure it keeps this
        // disabled state with a failure text.
        btnOk.setEnabled(false);
        btnWeb = new JButton("Open download web page");

        btnOk.putClientProperty("JButton.buttonType", "default");
        btnOk.addActionListener(e -> startInstallation());
        btnWeb.addActionListener(e -> downloadFromWebPage());
 
        JButton btnCancel = new JButton("Cancel");
        btnCancel.addActionListener(e -> cancelUpdate());

        JPanel contentPane = (JPanel) getContentPane();
        contentPane.setLayout(new BorderLayout(0, 14));
        contentPane.setBorder(BorderFactory.createEmptyBorder(16, 16, 16, 16));

        JPanel panHeader = new JPanel(new BorderLayout(0, 4));
        panHeader.add(lblTitle, BorderLayout.NORTH);
        panHeader.add(lblSubtitle, BorderLayout.CENTER);

        JPanel panLocations = new JPanel(new GridBagLayout());
        panLocations.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(UIManager.getColor("Component.borderColor")),
                BorderFactory.createEmptyBorder(12, 12, 12, 12)));
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(4, 0, 4, 8);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 0;
        panLocations.add(lblSource, gbc);
        gbc.gridx = 1;
        gbc.weightx = 1;
        panLocations.add(txtSource, gbc);
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 0;
        panLocations.add(lblTarget, gbc);
        gbc.gridx = 1;
        gbc.weightx = 1;
        panLocations.add(txtTarget, gbc);

        JPanel panProgress = new JPanel(new BorderLayout(0, 8));
        panProgress.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(UIManager.getColor("Component.borderColor")),
                BorderFactory.createEmptyBorder(12, 12, 12, 12)));
        panProgress.add(lblProgress, BorderLayout.NORTH);
        panProgress.add(progressCurrent, BorderLayout.CENTER);

        JLabel lblDetails = new JLabel("Details");
        lblDetails.putClientProperty("FlatLaf.style", "font: bold");
        JPanel panDetails = new JPanel(new BorderLayout(0, 8));
        panDetails.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(UIManager.getColor("Component.borderColor")),
                BorderFactory.createEmptyBorder(12, 12, 12, 12)));
        panDetails.add(lblDetails, BorderLayout.NORTH);
        panDetails.add(scrollPane, BorderLayout.CENTER);

        JPanel panButton = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 0));
        panButton.add(btnCancel);
        panButton.add(btnWeb);
        panButton.add(btnOk);

        JPanel panCenter = new JPanel(new BorderLayout(0, 12));
        panCenter.add(panLocations, BorderLayout.NORTH);
        JPanel panMiddle = new JPanel(new BorderLayout(0, 12));
        panMiddle.add(panProgress, BorderLayout.NORTH);
        panMiddle.add(panDetails, BorderLayout.CENTER);
        panCenter.add(panMiddle, BorderLayout.CENTER);

        contentPane.add(panHeader, BorderLayout.NORTH);
        contentPane.add(panCenter, BorderLayout.CENTER);
        contentPane.add(panButton, BorderLayout.SOUTH);
        // Enter triggers btnOk, but only once it has been enabled.
        getRootPane().setDefaultButton(btnOk);

        pack();
        setMinimumSize(new Dimension(720, 360));
        setLocationRelativeTo(null);
    }
    
    private void downloadFromWebPage() {
        netTools.openAbsoluteWebPage("https://www.vendor.example/download.xhtml");
    }

    private void cancelUpdate() {
        int result = JOptionPane.showConfirmDialog(
                this,
                "Cancel the download and close the updater?",
                "Cancel Update",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE);

        if (result != JOptionPane.YES_OPTION) {
            return;
        }

        // cancel(true) interrupts the worker thread, which can stop a blocked read in copyFiles.
        if (task != null && !task.isDone()) {
            task.cancel(true);
        }
        // A file is removed only while the download is incomplete, so a finished installer
        // survives cancelling. Only the window is disposed here; the JVM keeps running.
        if (!bDownloaded && target.exists()) {
            target.delete();
        }

        dispose();
    }
    
    private void startInstallation() {

        if (bDownloaded) {
            try {
                // Strips the file name from the full path to get its folder as the working
                // directory. For example "/home/u/Downloads/setup.exe" with fileName "setup" and
                // extension ".exe" gives "/home/u/Downloads/".
                String absoulutePath = target.getAbsolutePath().toString().replace(fileName + fileNameExtension, "");

                System.out.println("PFC_Downloader, target: " + target.getAbsolutePath());
                System.out.println("PFC_Downloader, absoulutePath: " + absoulutePath);
                
                // Runs the downloaded file itself as the command, with its own folder as the
                // working directory.
                Runtime.getRuntime().exec(new String[]{target.getAbsolutePath()}, null, new File(absoulutePath));
                this.dispose();
            } catch (IOException ex) {
                JOptionPane.showMessageDialog(null, "Please install manually by double-clicking downloaded file.",
                        "Can't start installation.", JOptionPane.ERROR_MESSAGE);

                System.out.println("PFC_Downloader, error: " + ex.toString());
            }
        }

        // Reached in every case, including when nothing was downloaded or the launch failed. The
        // window closes and the JVM exits.
        this.dispose();
        System.exit(0);
    }

    class CopyTask extends SwingWorker<Void, Integer> {

        public CopyTask() {
            // Runs on the event thread inside the invokeLater block, so the bar is reset before
            // execute() starts the background copy.
            progressCurrent.setValue(0);
        }

        @Override
        public Void doInBackground() throws Exception {
            copyFiles(source, target);
            return null;
        }

        @Override
        public void process(List<Integer> chunks) {
            for (int i : chunks) {
                progressCurrent.setValue(i);
            }
        }

        @Override
        protected void done() {
            // Sets the worker's own progress property; the visible bar is driven only by process.
            setProgress(100);

            // On cancel the partial file is deleted here as well, because done() also runs after
            // cancel(true).
            if (isCancelled()) {
                if (!bDownloaded && target.exists()) {
                    target.delete();
                }
                return;
            }
            // get() rethrows any failure from doInBackground wrapped in ExecutionException. Its
            // cause, such as the short-download IOException, is what the details area shows.
            try {
                get();
            } catch (InterruptedException | ExecutionException ex) {
                txtDetails.append("Download failed: " + ex.getCause() + "\n");
                btnOk.setText("Download failed");
                return;
            }

            // Reached only after copyFiles returned normally, so the install button is enabled
            // only for a complete file.
            btnOk.setText("Install update");
            btnOk.setEnabled(true);
            btnOk.requestFocusInWindow();
        }

        private long getFileSize(URL sourceFile) {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) sourceFile.openConnection();
                // A HEAD request reads the length header without fetching the body.
                // getContentLengthLong gives -1 when the length is unknown.
                conn.setRequestMethod("HEAD");
                long size = conn.getContentLengthLong();

                fileSize = size;
                return size;
            } catch (IOException e) {
                // Wrapping turns a failed size request into an unchecked exception, which ends
                // doInBackground and reaches done() through get().
                throw new RuntimeException(e);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        private void copyFiles(URL sourceFile, File targetFile) throws IOException {
            // Integer division truncates. 52,428,800 bytes shows as 50 MB, anything under 1 MB as
            // 0, and an unknown size of -1 also prints 0.
            txtDetails.append("File size is " + getFileSize(sourceFile) / 1024 / 1024 + " MB. \n");
            txtDetails.append("Downloading " + sourceFile.getPath() + " ... \n");

            BufferedInputStream bis = new BufferedInputStream(sourceFile.openStream());
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(targetFile));
            byte[] buff = new byte[8192];
            int bytesRead = 0;
            long totalBytesRead = 0;

            // read returns -1 at end of stream. The buffer is never empty, so a positive count
            // means data and the loop ends at the stream end.
            while ((bytesRead = bis.read(buff)) > 0) {
                bos.write(buff, 0, bytesRead);
                totalBytesRead = totalBytesRead + bytesRead;
                // Progress is only known when the server reported a size
                if (fileSize > 0) {
                    // The multiplication is done in long before dividing. For example, 12,500,000
                    // of 50,000,000 bytes gives 1,250,000,000 / 50,000,000 = 25.
                    setProgress((int) (totalBytesRead * 100 / fileSize));
                    publish((int) (totalBytesRead * 100 / fileSize));
                }
            }

            bis.close();
            bos.close();
            // A dropped connection can end the stream early without an error.
            if (fileSize > 0 && totalBytesRead < fileSize) {
                throw new IOException("The download ended after " + totalBytesRead + " of " + fileSize + " bytes");
            }

            txtDetails.append("Download is finished.\n");
            // Set only after the length check passes. A short or failed copy leaves it false, so
            // the file counts as incomplete.
            bDownloaded = true;
        }
    }
}
