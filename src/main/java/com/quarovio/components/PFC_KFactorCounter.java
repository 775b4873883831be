/*
 * A small panel that shows the count and total K of resistances for one selected K_Type, backed by
 * its own K_FactorCounterController, which is given a reference back to the panel. Add and Remove
 * all call the controller for the current type and then rewrite both labels from the controller's
 * totals. The buttons are placed by a task queued with invokeLater, so the panel holds no children
 * until that task runs. The update overloads either pass a name and K into the controller or
 * switch the active type and refresh the labels.
 */
package com.quarovio.components;

import com.formdev.flatlaf.extras.FlatSVGIcon;
import com.quarovio.controllers.K_FactorCounterController;
import com.quarovio.entities.K_Resistance;

import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class PFC_KFactorCounter extends JPanel {

	/**
	 * One controller per panel; getController exposes it to other code.
	 */
	private K_FactorCounterController kfcc = new K_FactorCounterController();
	private K_Resistance.K_Type type;

	String lblNumberPrefix = "Total no: ";
	String lblTotalKPrefix = "Total K: ";
	ImageIcon imgAdd;
	ImageIcon imgDelete;

	JButton btnAdd;
	JButton btnClear;

	JLabel lblNumber;
	JLabel lblTotalK;

	public PFC_KFactorCounter(K_Resistance.K_Type type) {
		imgAdd = createFlatIcon("add.svg");
		imgDelete = createFlatIcon("cancel.svg");
		btnAdd = new JButton("Add", imgAdd);
		btnClear = new JButton("Remove all", imgDelete);
		lblNumber = new JLabel(lblNumberPrefix + "0");
		lblTotalK = new JLabel(lblTotalKPrefix + "0");
		// The controller gets this panel before any GUI is built.
		kfcc.setPFC_KFactorCounter(this);
		this.type = type;
		// Layout is deferred to the event dispatch thread; the labels and buttons already exist,
		// so setValueText works before it runs.
		SwingUtilities.invokeLater(() -> buildGui());
	}

	public K_FactorCounterController getController() {
		return kfcc;
	}

	private void buildGui() {
		JPanel pane = new JPanel();
		pane.setLayout(new GridLayout(4, 1));
		btnAdd.addActionListener((ActionEvent e) -> addResistance());
		btnClear.addActionListener((ActionEvent e) -> clearResistances());
		pane.add(btnAdd);
		pane.add(lblNumber);
		pane.add(lblTotalK);
		pane.add(btnClear);
		add(pane);
	}

	/**
	 * Stores the entry under the given type without changing the active type or the labels.
	 */
	public void update(String name, double k, K_Resistance.K_Type type) {
		kfcc.put(type, name, k);
	}

	public void update(String name, double k) {
		kfcc.setName(name);
		kfcc.setK(k);
	}

	/**
	 * Switching type refreshes the labels so they show the totals for the new type.
	 */
	public void update(K_Resistance.K_Type type) {
		this.type = type;
		setValueText();
	}

	private void addResistance() {
		kfcc.add(type);
		setValueText();
	}

	public void clearResistances() {
		kfcc.removeAll(type);
		setValueText();
	}

	/**
	 * Both labels are rebuilt from the prefixes and the controller's totals for the active type.
	 */
	private void setValueText() {
		lblNumber.setText(lblNumberPrefix + String.valueOf(kfcc.getTotalNumber(type)));
		lblTotalK.setText(lblTotalKPrefix + String.valueOf(kfcc.getTotalK(type)));
	}

	/**
	 * Loads a resource relative to this class and scales it to 20x20.
	 */
	private ImageIcon createImageIcon(String path) {
		Image image = new ImageIcon(PFC_KFactorCounter.class.getResource(path)).getImage();
		Image newImage = image.getScaledInstance(20, 20, java.awt.Image.SCALE_SMOOTH);
		return new ImageIcon(newImage);
	}

	/**
	 * Loads a 24 px SVG from icons/, and the filter maps every colour to Label.foreground so the
	 * icon follows the current theme.
	 */
	private FlatSVGIcon createFlatIcon(String imgName) {
		FlatSVGIcon icon = new FlatSVGIcon("icons/" + imgName, 24, 24);
		icon.setColorFilter(new FlatSVGIcon.ColorFilter(color -> UIManager.getColor("Label.foreground")));
		return icon;
	}

}
