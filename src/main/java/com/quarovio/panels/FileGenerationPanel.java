/*
 * Builds a titled Swing panel with buttons for generating STEP and 2D drawing files, buttons for
 * downloading them, and a bold status line beneath. The constructor creates the components, lays
 * them out and then applies the starting state, so every button is already placed before any is
 * hidden or disabled. The panel attaches no listeners. Callers fetch the buttons through the
 * getters to wire actions, then drive what is shown through the status and enable methods.
 * setGenerating(false) re-enables only the generate buttons, so the download buttons come back
 * only through the ready methods.
 */
package com.quarovio.panels;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel handling STEP and drawing file generation and download buttons.
 */
public class FileGenerationPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Created once in initComponents and never replaced, so references handed out by the getters
	 * stay valid for the panel's lifetime.
	 */
	private JButton generateStepButton;
	private JButton requestDrawingButton;
	private JButton generatePdfButton;
	private JButton generateDwgButton;
	private JButton downloadStepButton;
	private JButton downloadDrawingButton;
	private JLabel statusLabel;

	public FileGenerationPanel() {
		initComponents();
		createLayout();
		initInitialState();
	}

	private void initComponents() {
		generateStepButton = new JButton("Generate STEP file");
		requestDrawingButton = new JButton("Request 2D DWG / PDF");
		generatePdfButton = new JButton("Generate PDF file");
		// The PDF, DWG and drawing-download buttons start hidden. This class only ever hides them,
		// so showing them means calling setVisible through the getters.
		generatePdfButton.setVisible(false);
		generateDwgButton = new JButton("Generate DWG file");
		generateDwgButton.setVisible(false);
		downloadStepButton = new JButton("Download STEP file");
		downloadDrawingButton = new JButton("Download drawing file");
		downloadDrawingButton.setVisible(false);

		// A single space rather than an empty string keeps the label's preferred height, so the
		// layout does not jump when a message first appears. clearStatus reuses the same value.
		statusLabel = new JLabel(" ");
		statusLabel.setFont(statusLabel.getFont().deriveFont(Font.BOLD));
	}

	private void createLayout() {
		setLayout(new BorderLayout(8, 8));
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Drawing and 3D model"), BorderFactory.createEmptyBorder(6, 8, 8, 8)));

		JPanel generatePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 4));
		generatePanel.add(generateStepButton);
		generatePanel.add(requestDrawingButton);
		generatePanel.add(generatePdfButton);
		generatePanel.add(generateDwgButton);

		JPanel downloadPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 4));
		downloadPanel.add(downloadStepButton);
		downloadPanel.add(downloadDrawingButton);

		// The generate row sits on top and the download row below it, inside CENTER. The status
		// label goes to SOUTH so it stays at the bottom edge.
		JPanel commandsPanel = new JPanel(new BorderLayout());
		commandsPanel.add(generatePanel, BorderLayout.NORTH);
		commandsPanel.add(downloadPanel, BorderLayout.CENTER);

		add(commandsPanel, BorderLayout.CENTER);
		add(statusLabel, BorderLayout.SOUTH);
	}

	private void initInitialState() {
		// The download buttons stay disabled until showStepReadyStatus or showDrawingReadyStatus
		// reports a finished file.
		downloadStepButton.setEnabled(false);
		downloadDrawingButton.setEnabled(false);
		generatePdfButton.setVisible(false);
		generateDwgButton.setVisible(false);
		downloadDrawingButton.setVisible(false);
		clearStatus();
	}

	public JButton getGenerateStepButton() {
		return generateStepButton;
	}

	public JButton getRequestDrawingButton() {
		return requestDrawingButton;
	}

	public JButton getGeneratePdfButton() {
		return generatePdfButton;
	}

	public JButton getGenerateDwgButton() {
		return generateDwgButton;
	}

	public JButton getDownloadStepButton() {
		return downloadStepButton;
	}

	public JButton getDownloadDrawingButton() {
		return downloadDrawingButton;
	}

	public JLabel getStatusLabel() {
		return statusLabel;
	}

	public void showGeneratingStatus() {
		statusLabel.setText("Generating file, please wait...");
	}

	public void showStepReadyStatus(String fileName) {
		statusLabel.setText("STEP file ready: " + fileName);
		downloadStepButton.setEnabled(true);
	}

	public void showDrawingReadyStatus(String fileName) {
		statusLabel.setText("Drawing file ready: " + fileName);
		downloadDrawingButton.setEnabled(true);
	}

	/**
	 * Null or blank text falls back to a generic message. Other text is shown verbatim, unlike
	 * showError, which adds an "Error: " prefix. Neither method changes any button state.
	 */
	public void showValidationError(String message) {
		if (message == null || message.trim().isEmpty()) {
			statusLabel.setText("Invalid input values.");
			return;
		}

		statusLabel.setText(message);
	}

	public void showError(String message) {
		if (message == null || message.trim().isEmpty()) {
			statusLabel.setText("File generation failed.");
			return;
		}

		statusLabel.setText("Error: " + message);
	}

	public void clearStatus() {
		statusLabel.setText(" ");
	}

	/**
	 * Unlike setGenerating, this toggles the PDF and DWG buttons even while they are hidden, so a
	 * hidden button keeps the new state once it is shown.
	 */
	public void setGenerationEnabled(boolean enabled) {
		generateStepButton.setEnabled(enabled);
		requestDrawingButton.setEnabled(enabled);
		generatePdfButton.setEnabled(enabled);
		generateDwgButton.setEnabled(enabled);
	}

	/**
	 * With true, every visible generate and download button is disabled and the wait message is
	 * shown. With false, only the generate buttons come back, while the downloads stay disabled
	 * and the status text is left as it is. A ready or error call has to follow to update those.
	 * Hidden PDF, DWG and drawing-download buttons are skipped and keep their previous enabled
	 * state.
	 */
	public void setGenerating(boolean generating) {
		generateStepButton.setEnabled(!generating);
		requestDrawingButton.setEnabled(!generating);

		if (generatePdfButton.isVisible()) {
			generatePdfButton.setEnabled(!generating);
		}

		if (generateDwgButton.isVisible()) {
			generateDwgButton.setEnabled(!generating);
		}

		if (generating) {
			downloadStepButton.setEnabled(false);

			if (downloadDrawingButton.isVisible()) {
				downloadDrawingButton.setEnabled(false);
			}

			showGeneratingStatus();
		}
	}
}
