/*
 * Lays out the STEP model workflow. Flange data read from flanges.xml feeds a FlangePanel, an
 * OrificePanel holds the dimensions, and a fixed-width preview shows a sample image, all below a
 * FileGenerationPanel toolbar. Generating validates the orifice data, then a SwingWorker asks the
 * server client to build the file; on success the returned name is stored in stepFileName.
 * Downloading reads that stored name, asks for a destination and fetches the file on a second
 * worker, so a successful generation has to come first. The drawing-request button emails orifice
 * data, and a listener list holds PipeDiameterListener subscribers.
 */
package com.quarovio.components;

import com.quarovio.client.OrificeStepClient;
import com.quarovio.entities.Flange;
import com.quarovio.equipment.Pipe;
import com.quarovio.interfaces.PipeDiameterListener;
import com.quarovio.onshape.GeneratedFileResult;
import com.quarovio.panels.FileGenerationPanel;
import com.quarovio.panels.FlangePanel;
import com.quarovio.panels.OrificePanel;
import com.quarovio.service.ConnectionStatus;
import com.quarovio.tools.DesktopTools;
import com.quarovio.tools.NetTools;
import com.quarovio.tools.PFCLogger;
import com.quarovio.xml.AsmeB165FlangeXmlReader;

import java.awt.BorderLayout;
import java.awt.Image;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * This is step panel for creating 3D models by flanges
 *
 */
public class PFC_StepPanel extends JPanel {

    /**
     * Duplicate registrations are allowed, and notification follows registration order.
     */
    private final List<PipeDiameterListener> listeners = new ArrayList<>();

    OrificePanel orificePanel;
    FileGenerationPanel fileGenerationPanel;
    Class<PFC_Frame> node = PFC_Frame.class;
    /**
     * This preferences node is named after PFC_Frame's class, so values stored under that node,
     * such as login_key, can be read here.
     */
    private final Preferences prefsNew = Preferences.userRoot().node(node.getName());
    /**
     * Set only when a generation succeeds and read by downloadStepFile. A failed generation leaves
     * the previous name in place.
     */
    private String stepFileName;
    /**
     * Both workers share this client: one makes the generation call and the other the download
     * call.
     */
    OrificeStepClient client
            = new OrificeStepClient(NetTools.hostBase("https://www.service.example"));
    /**
     * Used for the live connection check before a download; generation consults ConnectionStatus
     * instead.
     */
    private final NetTools netTools = new NetTools();

    public PFC_StepPanel() {

        setLayout(new BorderLayout());

        // Flange data is read once, at construction, and passed to the FlangePanel.
        AsmeB165FlangeXmlReader reader = new AsmeB165FlangeXmlReader();
        List<Flange> flanges = reader.readXML("flanges.xml");

        FlangePanel flangePanel = new FlangePanel(flanges);
        fileGenerationPanel = new FileGenerationPanel();
        orificePanel = new OrificePanel();

        // The three buttons belong to FileGenerationPanel; this panel only supplies their actions.
        fileGenerationPanel.getGenerateStepButton()
                .addActionListener(event -> generateStepFile());

        fileGenerationPanel.getDownloadStepButton()
                .addActionListener(event -> downloadStepFile());

        fileGenerationPanel.getRequestDrawingButton()
                .addActionListener(event -> showDrawingRequestInfo());

        JPanel previewPanel = createPreviewPanel();

        JPanel contentPanel = createContentPanel(
                flangePanel,
                orificePanel,
                previewPanel
        );

        JScrollPane scrollPane = new JScrollPane(contentPanel);
        scrollPane.setBorder(null);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // Each wheel notch or arrow click scrolls 16 pixels.
        scrollPane.getVerticalScrollBar().setUnitIncrement(16);

        add(fileGenerationPanel, BorderLayout.NORTH);
        add(scrollPane, BorderLayout.CENTER);

    }

    /**
     * GroupLayout requires every component in both the horizontal and the vertical group.
     * Horizontally, the flange and orifice panels may grow to Short.MAX_VALUE and so share any
     * extra width, while the preview is fixed at 320 pixels for its minimum, preferred and
     * maximum. Vertically, each panel is held at its preferred height and aligned to the top by
     * the LEADING parallel group.
     */
    private JPanel createContentPanel(FlangePanel flangePanel, OrificePanel orificePanel, JPanel previewPanel) {

        JPanel contentPanel = new JPanel();

        GroupLayout layout = new GroupLayout(contentPanel);
        contentPanel.setLayout(layout);

        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);

        layout.setHorizontalGroup(
                layout.createSequentialGroup()
                        .addComponent(flangePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(orificePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(previewPanel, 320, 320, 320)
        );

        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(flangePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(orificePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(previewPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        );

        return contentPanel;
    }

    /**
     * Fits the image inside maxWidth×maxHeight while keeping its aspect ratio, by using the
     * smaller of the two ratios. For example, 600×400 into 300×300 gives min(0.5, 0.75) = 0.5, so
     * 300×200. A 150×100 image gives min(2, 3) = 2 and is enlarged to 300×200.
     */
    private ImageIcon createScaledIcon(URL imageUrl, int maxWidth, int maxHeight) {

        ImageIcon original = new ImageIcon(imageUrl);
        int width = original.getIconWidth();
        int height = original.getIconHeight();

        double scale = Math.min(
                (double) maxWidth / width,
                (double) maxHeight / height
        );

        int scaledWidth = (int) Math.round(width * scale);
        int scaledHeight = (int) Math.round(height * scale);

        Image scaled = original.getImage().getScaledInstance(
                scaledWidth,
                scaledHeight,
                Image.SCALE_SMOOTH
        );

        return new ImageIcon(scaled);
    }

    /**
     * Runs on the event thread. It checks the server state, then prepares and validates the data,
     * and only then hands the network call to a SwingWorker so the UI stays responsive.
     */
    private void generateStepFile() {

        //Block generation when server is not reachable.
        if (ConnectionStatus.isServerDisconnected()) {
            JOptionPane.showMessageDialog(
                    this,
                    "The Pipe Flow Calculations server cannot be reached.\n\n"
                            + "Please check your Internet connection, firewall, or proxy settings.",
                    "Can't Create STEP File",
                    JOptionPane.WARNING_MESSAGE
            );

            return;
        }

        // Preparation comes before validation, and both happen before the background task reads
        // getStepData.
        orificePanel.prepareStepData();

        //Validation of input values for step file
        if (!orificePanel.validateStepData()) {

            fileGenerationPanel.showValidationError(
                    orificePanel.getStepNotification()
            );

            return;
        }

        //Set ui status
        fileGenerationPanel.setGenerating(true);

        // The busy state set just above is cleared first thing in done(), on every outcome.
        // doInBackground runs off the event thread, and done() runs back on it.
        SwingWorker<GeneratedFileResult, Void> worker =
                new SwingWorker<>() {

                    @Override
                    protected GeneratedFileResult doInBackground() throws Exception {

                        // A missing login_key yields an empty username, which is still sent.
                        String username =
                                prefsNew.get("login_key", "");

                        return client.generateStepFile(
                                orificePanel.getStepData(),
                                username
                        );
                    }

                    @Override
                    protected void done() {

                        fileGenerationPanel.setGenerating(false);

                        try {

                            // get() returns doInBackground's value or rethrows its failure; the
                            // catch below turns any such exception into a generic error plus a log
                            // entry.
                            GeneratedFileResult result = get();

                            // Null and unsuccessful results stop here, so stepFileName keeps
                            // whatever an earlier successful run stored.
                            if (result == null) {

                                fileGenerationPanel.showError(
                                        "Server returned no result."
                                );

                                return;

                            } else if (!result.isSuccess()) {

                                fileGenerationPanel.showError(
                                        result.getMessage()
                                );

                                return;
                            }

                            //Indicates to user that file is ready for download
                            fileGenerationPanel.showStepReadyStatus(
                                    result.getFileName()
                            );

                            //Save filename for future download
                            PFC_StepPanel.this.stepFileName = result.getFileName();
                            result.getFilePath();

                        } catch (Exception ex) {

                            fileGenerationPanel.showError(
                                    "STEP file generation failed."
                            );

                            PFCLogger.error(
                                    "Generate step file",
                                    ex
                            );
                        }
                    }
                };

        worker.execute();
    }

    /**
     * Checks connectivity first, then that a stored name exists, then asks where to save; the
     * fetch itself runs on a worker.
     */
    private void downloadStepFile() {

        //Check internet connection
        if (!netTools.checkConnection()) {
            JOptionPane.showMessageDialog(
                    this,
                    "No Internet connection available.",
                    "Can't download step file", JOptionPane.WARNING_MESSAGE
            );
            return;
        }

        // A null, empty or whitespace-only name counts as no file.
        if (stepFileName == null || stepFileName.trim().isEmpty()) {

            fileGenerationPanel.showError(
                    "STEP file is not available."
            );

            return;
        }

        // Read once, before the dialog names it, so a generation that completes meanwhile does
        // not change which file is fetched.
        final String fileName = stepFileName;

        JFileChooser chooser = new JFileChooser();

        chooser.setDialogTitle("Save STEP file");

        chooser.setFileFilter(
                new FileNameExtensionFilter(
                        "STEP files (*.step, *.stp)",
                        "step",
                        "stp"
                )
        );

        // Pre-fills the save dialog with the name the server returned.
        chooser.setSelectedFile(
                new File(fileName)
        );

        int option =
                chooser.showSaveDialog(this);

        if (option != JFileChooser.APPROVE_OPTION) {
            return;
        }

        File destination =
                chooser.getSelectedFile();

        // The extension check ignores case. "model" becomes "model.step", "part.STP" is kept, and
        // "model.txt" becomes "model.txt.step"; the chosen directory is kept in every case.
        if (!destination.getName().toLowerCase().endsWith(".step")
                && !destination.getName().toLowerCase().endsWith(".stp")) {

            destination = new File(
                    destination.getParentFile(),
                    destination.getName() + ".step"
            );
        }

        // This final copy lets the anonymous worker capture the destination.
        final File targetFile = destination;

        fileGenerationPanel.getStatusLabel().setText(
                "Downloading STEP file, please wait..."
        );

        // The button stays disabled during the download; the finally block in done() re-enables it
        // after success and failure alike.
        fileGenerationPanel.getDownloadStepButton().setEnabled(false);

        SwingWorker<Void, Void> worker = new SwingWorker<>() {

            @Override
            protected Void doInBackground() throws Exception {

                // The file name is the one the save dialog showed.
                client.downloadStepFile(
                        fileName,
                        targetFile
                );

                return null;
            }

            @Override
            protected void done() {

                // get() rethrows any exception from the download, so reaching the status update
                // means the download completed.
                try {

                    get();

                    fileGenerationPanel.getStatusLabel().setText(
                            "STEP file downloaded: "
                                    + targetFile.getAbsolutePath()
                    );

                } catch (Exception ex) {

                    fileGenerationPanel.showError(
                            "STEP file download failed."
                    );

                    PFCLogger.error(
                            "Generate step file",
                            ex
                    );

                } finally {

                    fileGenerationPanel.getDownloadStepButton().setEnabled(true);
                }
            }
        };

        worker.execute();
    }

    /**
     * Loads orifice_3d.png relative to this class's package. If the resource is absent, a text
     * placeholder fills the panel, so the preview column still appears.
     */
    private JPanel createPreviewPanel() {

        JPanel panel = new JPanel(new BorderLayout());

        panel.setBorder(
                BorderFactory.createCompoundBorder(
                        BorderFactory.createTitledBorder("3D model preview"),
                        BorderFactory.createEmptyBorder(10, 10, 10, 10)
                )
        );

        URL imageUrl = PFC_StepPanel.class.getResource("orifice_3d.png");

        if (imageUrl == null) {

            panel.add(
                    new JLabel("3D preview unavailable", JLabel.CENTER),
                    BorderLayout.CENTER
            );

            return panel;
        }

        ImageIcon originalIcon = new ImageIcon(imageUrl);
        Image originalImage = originalIcon.getImage();
        originalImage.getScaledInstance(
                300,
                300,
                Image.SCALE_SMOOTH
        );

        // The icon is fitted within 300×300 by createScaledIcon, keeping its aspect ratio.
        JLabel imageLabel = new JLabel(
                createScaledIcon(
                        imageUrl,
                        300,
                        300
                )
        );

        // The image is centered horizontally and kept at the top when the panel is taller than the
        // image.
        imageLabel.setHorizontalAlignment(JLabel.CENTER);
        imageLabel.setVerticalAlignment(JLabel.TOP);

        panel.add(imageLabel, BorderLayout.CENTER);

        return panel;
    }

    private void showDrawingRequestInfo() {

        // The fixed-width div makes JOptionPane wrap the HTML text at 420 pixels instead of
        // showing one long line.
        String message = ""
                + "<html>"
                + "<div style='width:420px;'>"
                + "<b>Need a 2D drawing?</b><br><br>"
                + "Your 3D STEP model can be generated and downloaded automatically from this calculator.<br><br>"
                + "2D drawings in <b>DWG / PDF</b> format are currently prepared on request.<br><br>"
                + "Automatic DWG / PDF generation is planned. Until then, please request a drawing "
                + "to ensure that it is generated from your current calculated dimensions."
                + "</div>"
                + "</html>";

        Object[] options = {
                "Request Drawing",
                "Cancel"
        };

        // Custom labels replace Yes/No, and the return value is the index of the chosen option.
        // "Request Drawing" yields 0, which equals YES_OPTION; Cancel gives 1, and closing the
        // dialog gives CLOSED_OPTION, so neither sends anything.
        int result = JOptionPane.showOptionDialog(
                this,
                message,
                "2D Drawing Request",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.INFORMATION_MESSAGE,
                null,
                options,
                options[0]
        );

        if (result == JOptionPane.YES_OPTION) {

            // The message body is whatever orificePanel.getEmailData() returns at the time of the
            // click.
            DesktopTools.sendEmail(
                    "info@service.example",
                    "2D Drawing Request",
                    orificePanel.getEmailData()
            );
        }
    }

    /**
     * The float is passed as its String.valueOf text: 12.5f becomes "12.5" and 10f becomes "10.0".
     */
    public void setOrificeSize(float d) {
        orificePanel.setDiameter(String.valueOf(d));
    }

    public void addListener(PipeDiameterListener listener) {
        listeners.add(listener);
    }

    public void removeListener(PipeDiameterListener listener) {
        listeners.remove(listener);
    }

    /**
     * Calls each listener synchronously, in registration order, on the caller's thread.
     */
    private void notifyListeners(Pipe selected) {
        for (PipeDiameterListener listener : listeners) {
            listener.pipeDiameterChanged(selected);
        }
    }
}
