/*
 * Lets the user pick a flange by pressure class and nominal size from two combo boxes, and shows
 * the chosen flange's dimensions in millimetres. Flanges come from the list given to
 * setAvailableFlanges. A combo change looks up the matching entry, refreshes the value labels and
 * stores both selected indexes in preferences. Programmatic changes through setFlange go through
 * loadFromModel with updatingComponents set, so the combo listeners ignore the events those
 * changes raise. The last saved selection is restored into the combos during construction, before
 * the listeners exist, and the list constructor then picks the flange matching that restored pair.
 */
package com.quarovio.panels;

import com.quarovio.entities.Flange;
import com.quarovio.tools.PreferencesFisVal;

import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * Panel used to select flange size and display selected flange values.
 */
public class FlangePanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * The currently selected flange. It is null when no listed entry matches the combos or none
	 * was given, and every value label then shows "-".
	 */
	private Flange flange;
	/**
	 * Set only inside loadFromModel, where the try/finally clears it again even if setting a
	 * selection throws.
	 */
	private boolean updatingComponents;

	private JLabel titleLabel;
	private JLabel pressureClassLabel;
	private JLabel npsLabel;
	private JComboBox<Flange.Schedule> pressureClassComboBox;
	private JComboBox<Flange.FlangeSize> npsComboBox;

	private JLabel valuesTitleLabel;
	private JLabel flangeODLabel;
	private JLabel flangeODValueLabel;
	private JLabel boltCircleLabel;
	private JLabel boltCircleValueLabel;
	private JLabel boltHoleLabel;
	private JLabel boltHoleValueLabel;
	private JLabel recommendedOrificeODLabel;
	private JLabel recommendedOrificeODValueLabel;
	private JLabel recommendedHandleWidthLabel;
	private JLabel recommendedHandleWidthValueLabel;

	/**
	 * Never null: it is empty by default and otherwise holds an ArrayList copy, so later changes
	 * to the caller's list have no effect here.
	 */
	private List<Flange> availableFlanges = Collections.emptyList();
	private PreferencesFisVal preferences = new PreferencesFisVal();

	private Class node = Orifice.class;

	/**
	 * Order matters here. initComponents restores the saved combo indexes before initListeners
	 * registers the listeners, so the restore triggers no lookup or save. clearValues then shows
	 * "-" everywhere because no flange is set yet.
	 */
	public FlangePanel() {
		initComponents();
		initListeners();
		clearValues();
	}

	/**
	 * Runs the default constructor first, then selects the flange matching the restored combo
	 * pair, falling back to the first list entry.
	 */
	public FlangePanel(List<Flange> availableFlanges) {
		this();
		setAvailableFlanges(availableFlanges);
	}

	public FlangePanel(Flange flange) {
		this();
		setFlange(flange);
	}

	private void initComponents() {
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Flange"), new EmptyBorder(8, 8, 8, 8)));

		titleLabel = new JLabel("Select flange size:");

		pressureClassLabel = new JLabel("Pressure class (ANSI):");
		npsLabel = new JLabel("Nominal size (inch):");

		pressureClassComboBox = new JComboBox<Flange.Schedule>(Flange.Schedule.values());
		npsComboBox = new JComboBox<Flange.FlangeSize>(Flange.FlangeSize.values());

		pressureClassComboBox.setMaximumRowCount(20);
		npsComboBox.setMaximumRowCount(20);

		valuesTitleLabel = new JLabel("Flange dimensions:");

		flangeODLabel = createDescriptionLabel("Flange OD:");
		flangeODValueLabel = createValueLabel();

		boltCircleLabel = createDescriptionLabel("Bolt circle diameter:");
		boltCircleValueLabel = createValueLabel();

		boltHoleLabel = createDescriptionLabel("Bolt hole diameter:");
		boltHoleValueLabel = createValueLabel();

		recommendedOrificeODLabel = createDescriptionLabel("Recommended plate OD:");
		recommendedOrificeODValueLabel = createValueLabel();

		recommendedHandleWidthLabel = createDescriptionLabel("Recommended handle width:");
		recommendedHandleWidthValueLabel = createValueLabel();

		createLayout();

		// When nothing is stored, the defaults are index 0 for the class and index 7 for the size.
		// Indexes rather than enum values are saved, so reordering either enum changes what a
		// stored selection means.
		loadPReferences();
	}
	
	/**
	 * Called only from selectFlangeFromControls after a successful match. A user choice with no
	 * matching flange is not persisted, and neither is a selection set through setFlange.
	 */
	private void savePreferences() {
        preferences.saveCalculationValue("flange_class", pressureClassComboBox.getSelectedIndex(),node);
        preferences.saveCalculationValue("flange_size", npsComboBox.getSelectedIndex(),node);
    }

    private void loadPReferences() {
        pressureClassComboBox.setSelectedIndex (preferences.loadCalculationValue("flange_class", 0,node));
        npsComboBox.setSelectedIndex (preferences.loadCalculationValue("flange_size", 7,node));
    }


	private JLabel createDescriptionLabel(String text) {
		JLabel label = new JLabel(text);

		return label;
	}

	private JLabel createValueLabel() {
		JLabel label = new JLabel("-");
		label.setHorizontalAlignment(SwingConstants.LEFT);

		return label;
	}

	private void createLayout() {
		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);
		layout.setAutoCreateGaps(false);
		layout.setAutoCreateContainerGaps(false);

		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)

				.addComponent(titleLabel)

				.addGap(0, 0, Short.MAX_VALUE)

				.addGroup(layout.createSequentialGroup()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(pressureClassLabel)
								.addComponent(npsLabel)
								)
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)

						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(pressureClassComboBox, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE)
								.addComponent(npsComboBox, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE)
								)
						)

				.addComponent(valuesTitleLabel)

				.addGroup(createValueHorizontalGroup(layout, flangeODLabel, flangeODValueLabel))
				.addGroup(createValueHorizontalGroup(layout, boltCircleLabel, boltCircleValueLabel))
				.addGroup(createValueHorizontalGroup(layout, boltHoleLabel, boltHoleValueLabel))
				.addGroup(createValueHorizontalGroup(layout, recommendedOrificeODLabel, recommendedOrificeODValueLabel))
				.addGroup(createValueHorizontalGroup(layout, recommendedHandleWidthLabel, recommendedHandleWidthValueLabel))
				);

		layout.setVerticalGroup(
				layout.createSequentialGroup()

				.addComponent(titleLabel)

				.addGap(12)

				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(pressureClassLabel)
						.addComponent(pressureClassComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						)

				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)

				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(npsLabel)
						.addComponent(npsComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						)

				.addGap(20)

				.addComponent(valuesTitleLabel)

				.addGap(12)

				.addGroup(createValueVerticalGroup(layout, flangeODLabel, flangeODValueLabel))
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addGroup(createValueVerticalGroup(layout, boltCircleLabel, boltCircleValueLabel))
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addGroup(createValueVerticalGroup(layout, boltHoleLabel, boltHoleValueLabel))
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addGroup(createValueVerticalGroup(layout, recommendedOrificeODLabel, recommendedOrificeODValueLabel))
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addGroup(createValueVerticalGroup(layout, recommendedHandleWidthLabel, recommendedHandleWidthValueLabel))
				);
	}

	/**
	 * Each dimension row gives its description 170 to 220 pixels (preferred 190) and lets the
	 * value label grow without limit. At preferred width, the values therefore start at the same
	 * offset on every row.
	 */
	private GroupLayout.Group createValueHorizontalGroup(GroupLayout layout, JLabel descriptionLabel, JLabel valueLabel) {
		return layout.createSequentialGroup()
				.addComponent(descriptionLabel, 170, 190, 220)
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addComponent(valueLabel, 100, 140, Short.MAX_VALUE);
	}

	private GroupLayout.Group createValueVerticalGroup(GroupLayout layout, JLabel descriptionLabel, JLabel valueLabel) {
		return layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
				.addComponent(descriptionLabel)
				.addComponent(valueLabel);
	}

	private void initListeners() {
		// Only SELECTED events count, since a selection change also fires DESELECTED for the old
		// item. Events raised while loadFromModel writes the combos are ignored, so a programmatic
		// change is not looked up or saved again.
		pressureClassComboBox.addItemListener(event -> {
			if (event.getStateChange() != ItemEvent.SELECTED) {
				return;
			}

			if (updatingComponents) {
				return;
			}

			selectFlangeFromControls();
		});

		npsComboBox.addItemListener(event -> {
			if (event.getStateChange() != ItemEvent.SELECTED) {
				return;
			}

			if (updatingComponents) {
				return;
			}

			selectFlangeFromControls();
		});
	}

	/**
	 * Null or empty input clears the list and calls setFlange(null), which blanks the values and
	 * disables both combos. Otherwise it picks the flange matching the current combo pair. For
	 * example, with restored indexes 0 and 7 it looks for exactly that class and size; if the list
	 * has no such entry, it takes the first entry and moves the combos to it.
	 */
	public final void setAvailableFlanges(List<Flange> availableFlanges) {
		if (availableFlanges == null || availableFlanges.isEmpty()) {
			this.availableFlanges = Collections.emptyList();
			setFlange(null);
			return;
		}

		this.availableFlanges = new ArrayList<Flange>(availableFlanges);

		Flange initialFlange = findFlange(
				(Flange.Schedule) pressureClassComboBox.getSelectedItem(),
				(Flange.FlangeSize) npsComboBox.getSelectedItem()
				);

		if (initialFlange == null) {
			initialFlange = this.availableFlanges.get(0);
		}

		setFlange(initialFlange);
	}

	/**
	 * When nothing matches, the combos stay on the user's choice but the flange is dropped and the
	 * values blanked. The controls stay enabled so another pair can be tried.
	 */
	private void selectFlangeFromControls() {
		Flange.Schedule selectedSchedule = (Flange.Schedule) pressureClassComboBox.getSelectedItem();
		Flange.FlangeSize selectedSize = (Flange.FlangeSize) npsComboBox.getSelectedItem();

		Flange selectedFlange = findFlange(selectedSchedule, selectedSize);

		if (selectedFlange == null) {
			flange = null;
			clearValues();
			return;
		}

		flange = selectedFlange;
		refreshValues();
		savePreferences();
	}

	/**
	 * Compares enums by identity and skips null entries. With duplicate pairs the first in list
	 * order wins. Returns null for a null argument or when nothing matches.
	 */
	private Flange findFlange(Flange.Schedule schedule, Flange.FlangeSize size) {
		if (schedule == null || size == null || availableFlanges == null) {
			return null;
		}

		for (Flange candidate : availableFlanges) {
			if (candidate == null) {
				continue;
			}

			if (candidate.getPressureClass() == schedule && candidate.getNps() == size) {
				return candidate;
			}
		}

		return null;
	}

	/**
	 * Returns a read-only view of the internal copy; trying to modify it throws
	 * UnsupportedOperationException.
	 */
	public List<Flange> getAvailableFlanges() {
		return Collections.unmodifiableList(availableFlanges);
	}

	public final void setFlange(Flange flange) {
		this.flange = flange;
		loadFromModel();
	}

	public Flange getFlange() {
		return flange;
	}

	/**
	 * A null flange blanks the values and disables both combos. A non-null one moves the combos to
	 * its class and size, fills the labels and enables them. In this class, this is the only path
	 * that re-enables the combos once they have been disabled.
	 */
	public final void loadFromModel() {
		updatingComponents = true;

		try {
			if (flange == null) {
				clearValues();
				setControlsEnabled(false);
				return;
			}

			pressureClassComboBox.setSelectedItem(flange.getPressureClass());
			npsComboBox.setSelectedItem(flange.getNps());

			refreshValues();

			setControlsEnabled(true);
		} finally {
			updatingComponents = false;
		}
	}

	private void updateFlangeValues() {
		if (flange == null) {
			clearValues();
			return;
		}

		flange.updateFlangeValues();
		refreshValues();
	}

	/**
	 * Reads the five getters of the held flange on every call and does not recompute anything. A
	 * null flange falls back to clearValues.
	 */
	public final void refreshValues() {
		if (flange == null) {
			clearValues();
			return;
		}

		flangeODValueLabel.setText(formatMillimeters(flange.getFlangeOD()));
		boltCircleValueLabel.setText(formatMillimeters(flange.getBoltCircleG()));
		boltHoleValueLabel.setText(formatMillimeters(flange.getBoltHoleD()));
		recommendedOrificeODValueLabel.setText(formatMillimeters(flange.getRecomendedOrificeOD()));
		recommendedHandleWidthValueLabel.setText(formatMillimeters(flange.getRecommendedHandleWidth()));
	}

	/**
	 * Uses the value's string form, so a value of 150 shows as "150 mm". Null becomes "-",
	 * matching a cleared label.
	 */
	private String formatMillimeters(Object value) {
		if (value == null) {
			return "-";
		}

		return value + " mm";
	}

	private void clearValues() {
		flangeODValueLabel.setText("-");
		boltCircleValueLabel.setText("-");
		boltHoleValueLabel.setText("-");
		recommendedOrificeODValueLabel.setText("-");
		recommendedHandleWidthValueLabel.setText("-");
	}

	private void setControlsEnabled(boolean enabled) {
		pressureClassComboBox.setEnabled(enabled);
		npsComboBox.setEnabled(enabled);
	}
}
