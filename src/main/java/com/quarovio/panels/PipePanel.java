package com.quarovio.panels;

import com.quarovio.components.UiStyle;
import com.quarovio.equipment.PipeOld;
import com.quarovio.matter.FisVal;
import com.quarovio.tools.AllUnits;
import com.quarovio.tools.Unit;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Dinamics panel for selection of pipe diameters
 *
 */
public class PipePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Data about this pipe in standard units enumeration
	 */
	private static JLabel lblPipe = new JLabel( "Standard pipe size: 2\"" +
            " STD SCH60");
	
	/**
	 * Standard pipe size: nominal pipe diameter
	 */
	private static JComboBox<String> chlDnom = new JComboBox<>();
	
	/**
	 * Standard pipe size: nominal pipe wall thickness
	 */
	private static JComboBox<String> chlTnom = new JComboBox<String>();
	
	/**
	 * Standard pipe size: nominal pipe schedule
	 */
	private static JComboBox<String> chlSCH = new JComboBox<String>();
	
	/**
	 * Units for the nominal pipe diameter: mm/inches
	 */
	private static JComboBox<String> chlUnitD = new JComboBox<String>();
	/**
	 * Units for the nominal wall thickness: mm/inches
	 */
	private static JComboBox<String> chlUnitT = new JComboBox<String>();
	



	/**
	 * Feed values of measured and calculated pipe parameters
	 */
	private FisVal fv[] = new FisVal[4];
	

	
	/** shortcuts identifying parts of the feed value array*/
	private static final int DO = 0;
	private static final int DI = 1;
	private static final int TC = 2;
	private static final int PM = 3;

	/**
	 * The loader reads exactly this many lines from cevi.txt. Each line needs at least ten
	 * tab-separated fields, because fields 0, 1, 3, 8 and 9 are read.
	 */
	private static final int TOTAL_PIPES = 766;
	private PipeOld[] ansiPipes = new PipeOld[TOTAL_PIPES];
	
	private static JLabel lblDnom = new JLabel("<html>D<sub>NOM</sub>");
	private static JLabel lblTnom = new JLabel("<html>t<sub>NOM</sub>");
	private static JLabel lblSCH = new JLabel("Schedule");
	
	/**
	 * Constructor
	 */
	public PipePanel() {

		//initiate some fonts 
        lblPipe.setFont(UiStyle.fontXLBold());

		Unit[] uTemp = new Unit[20];
		String s[] = new String[5];
		
		//diameters:
		s[0] = "xs"; s[1] = "s";
        // Both diameters and the wall thickness share this unit set, built from the "xs" and "s"
        // diameter keys.
        uTemp = AllUnits.getDiameter(s, 2);
		fv[DO] = new FisVal("outside pipe diameter", "<html>D<sub>O</sub>", false, 1,
				2, uTemp);
		fv[DI] = new FisVal("inside pipe diameter", "<html>D<sub>I</sub>", false, 1,
				2, uTemp);
		fv[TC] = new FisVal("pipe wall thickness", "<html>t", false, 1,
                1, uTemp);

		// pressures:
		s[0] = "xs"; s[1] = "s"; s[2] = "m"; s[3] = "l"; s[4] = "xl";
        uTemp = AllUnits.getPressure(s, 5);
		fv[PM] = new FisVal("maximum allowed working pressure", "<html>MAWP", false, 1,
                7, uTemp);
        
        //set up pipe units
        chlUnitD.addItem("inch");chlUnitD.addItem("mm");
        chlUnitT.addItem("inch");chlUnitT.addItem("mm");

        //start the real stuff
		setLayout(new GridLayout(8, 1));  //form up the panels in rows

		Font f = UiStyle.fontM();

		chlDnom.setFont(f);
        chlTnom.setFont(f);
        chlSCH.setFont(f);
        chlUnitD.setFont(f);
        chlUnitT.setFont(f);

		//  Line 1 - Dnom
		JPanel paneDnom = new JPanel();
		paneDnom.setLayout(new FlowLayout(FlowLayout.LEFT));
		paneDnom.add(lblDnom, BorderLayout.WEST);
		paneDnom.add(chlDnom, BorderLayout.CENTER);
        paneDnom.add(chlUnitD, BorderLayout.EAST);
		
		//  Line 2 - tnom
		JPanel paneTnom = new JPanel();
		paneTnom.setLayout(new FlowLayout(FlowLayout.LEFT));
		paneTnom.add(lblTnom, BorderLayout.WEST);
		paneTnom.add(chlTnom, BorderLayout.CENTER);
        paneTnom.add(chlUnitT, BorderLayout.EAST);
		
		//  Line 3 - SCH
		JPanel paneSCH = new JPanel();
		paneSCH.setLayout(new FlowLayout(FlowLayout.LEFT));
		paneSCH.add(lblSCH, BorderLayout.WEST);
		paneSCH.add(chlSCH, BorderLayout.CENTER);
		
		
		
		// finally add elements to assemble the panel
		add(lblPipe);
		
		add(paneDnom);
		add(paneTnom);
		add(paneSCH);
		
		add(fv[DO].getInputer());
		add(fv[DI].getInputer());
		add(fv[PM].getInputer());
		
		//load values
		URL fileUrl = PipePanel.class.getResource("cevi.txt");
		String[] tokens = new String[10];
		try (
			// open the file:
			BufferedReader br = new BufferedReader(new InputStreamReader(
					fileUrl.openStream()))) {
			// read the values:
			for (int i = 0; i < TOTAL_PIPES; i++) {
				ansiPipes[i] = new PipeOld();
				tokens = br.readLine().split("\t");
				ansiPipes[i].setNominalPipeSize(tokens[0]);
				// A nominal size goes into the list only when it differs from the previous row.
				// Rows must therefore be grouped by nominal size, or the same size appears more
				// than once.
				if (i == 0) {
					chlDnom.addItem(ansiPipes[i].getNominalPipeSize()); //add the immediate first value
				} else {
					// add new diameter to the chlistbox
					if (!ansiPipes[i].getNominalPipeSize().equals(
							ansiPipes[i - 1].getNominalPipeSize())) {
						chlDnom.addItem(ansiPipes[i].getNominalPipeSize());
					}
				}

				ansiPipes[i].setOutsideDiameter(tokens[1]);
				ansiPipes[i].setWallThickness(tokens[3]);
				ansiPipes[i].setSize(tokens[8]);
				ansiPipes[i].setSchedule(tokens[9]);
			}
		}

		catch (FileNotFoundException e) {
			System.out.println(e.toString());
		} catch (IOException e) {
			System.out.println(e.toString());
		}
		
		// Order matters here. setOutsideDiameter ends in setInsideDiameter, which reads the
		// selected wall thickness, and updatePipeLabel reads the selected schedule, so both boxes
		// must be filled first.
		fillWallThickness();
        fillSchedule();
		setOutsideDiameter();
        updatePipeLabel();
		
		//handle listeners
		chlDnom.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Same order as in the constructor: refill both boxes, then recompute the
				// diameters and the label.
				fillWallThickness();
                fillSchedule();
				setOutsideDiameter();
                updatePipeLabel();
			}
		});

		chlTnom.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// removeAllItems while refilling can fire this listener with nothing selected.
				// Without this check, the thickness parse and the pipe lookup would run on an
				// empty box.
				if (chlTnom.getItemAt(chlTnom.getSelectedIndex()) != null) {
					setInsideDiameter();
					setSchedule();
				}
			}
		});

		chlSCH.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (chlSCH.getItemAt(chlSCH.getSelectedIndex()) != null) {
                    // The dash marks a return bend. It has no row of its own, so there is no wall
                    // thickness to look up.
                    if (!chlSCH.getSelectedItem().equals("–")) { //only if not a return bend
                        setWallThickness();
                        setInsideDiameter();
                    }
				}
			}
		});

	}








	/**
	 * Fill the wall thickness combobox according to the nominal diameter
	 */
	private void fillWallThickness() {
		// Clearing and refilling can fire the chlTnom listener. That listener only acts once an
		// item is selected.
		chlTnom.removeAllItems();

		String sDnom = (String) chlDnom.getSelectedItem();
		// Go trough all pipe array and add matching diameters:
		for (int i = 0; i < TOTAL_PIPES; i++) {
			if (ansiPipes[i].getNominalPipeSize().equals(sDnom))
				chlTnom.addItem(ansiPipes[i].getWallThickness());

		}
	}







    /**
     * Fill the schedule combobox according to the nominal diameter
     */
	private void fillSchedule() {
		chlSCH.removeAllItems();
		String sDnom = (String) chlDnom.getSelectedItem();
		///Go trough all pipe array and add matching schedules:
		for (int i = 0; i < TOTAL_PIPES; i++) {
			// Rows whose schedule is the dash are skipped here. A single dash is always appended
			// last, even when no row matches.
			String sTemp = ansiPipes[i].getSchedule().trim();
			if (ansiPipes[i].getNominalPipeSize().equals(sDnom)&&
                    !sTemp.equals("–")) //not a return bend
					chlSCH.addItem(sTemp);

		}
        chlSCH.addItem("–");//return bend
	}




	/**
	 * Set outside diameter according to size
	 * Called if the diameter changes or schedule changes
	 */
	private void setOutsideDiameter() {
		String sDnom = (String) chlDnom.getSelectedItem(); //get datum
		// Go trough all pipe array and add matching diameters:
		for (int i = 0; i < TOTAL_PIPES; i++) {
			// The loop does not stop at the first match, so the last matching row sets the outside
			// diameter.
			if (ansiPipes[i].getNominalPipeSize().equals(sDnom)) {
				fv[DO].setValue(ansiPipes[i].getOutsideDiameter().trim());
				//also recalculate value to metric system
				float doSI = 25.4F * fv[DO].getValue() / 1000;
                fv[DO].setValueFromSI(Float.toString(doSI));
			}
		}
		setInsideDiameter();
	}

	/**
	 * Function sets up inside diameter after nominal and wall thickness change
     * it is assumed that this event will occur after setting the WT
	 */
	private void setInsideDiameter() {
		// Both values are in metres. For example, OD 0.060325 m and wall 0.154 in (0.0039116 m)
		// give ID 0.060325 - 0.0078232 = 0.0525018 m.
		float dout = fv[DO].getSIValue();
		float t=0;

		// This requires a selected wall thickness that parses as a float in inches. Otherwise the
		// parse throws.
		t = 25.4F
				* Float.valueOf(chlTnom.getItemAt(chlTnom.getSelectedIndex())
						.toString().trim()) / 1000;
		float din = dout - 2 * t;
		
		fv[DI].setValueFromSI(Float.toString(din));
	}
	
	/**
	 * Find a particular pipe from the available pipes
     * according to requested properties
	 * 
	 * @param s
	 *            : "wall" for nominal and thickness or "SCH" for nominal and
	 *            schedule
	 * @return found PipeOld, null if the searched pipe does not exist
	 */
	private PipeOld getSelectedPipe(String s) {
		// No more than 50 rows may share one nominal size.
		PipeOld[] p = new PipeOld[50];
		int j = 0;

		// select pipes with nominal size
		for (int i = 0; i < TOTAL_PIPES; i++) {
			if (chlDnom.getSelectedItem()
					.equals(ansiPipes[i].getNominalPipeSize())) {
				p[j] = ansiPipes[i];
				j++;
				System.out.println("" + (j));
			}
		}
		// Now look for a particular wall thickness:
		if (s.equals("wall")) {
			for (int i = 0; i < j; i++) {

				// The match is an exact string comparison against the untrimmed value from the
				// pipe data.
				if (chlTnom.getSelectedItem().equals(p[i].getWallThickness())) {
					return p[i];
				}

			}
		} else if (s.equals("SCH")) {

			for (int i = 0; i < j; i++) {

				if (chlSCH.getSelectedItem().equals(p[i].getSchedule())) {
					return p[i];
				}
			}

		}

		System.out.println("nema!");
		return null;
	}

	/**
	 * Set schedule on the Schedule combo box according to selected Wall
	 * thickness
	 */
	private void setSchedule() {
		PipeOld selected;
		// Selecting a thickness selects the matching schedule, and the schedule listener does the
		// reverse, so each box keeps the other in step.
		selected = getSelectedPipe("wall");
		
		if (selected != null) {
			chlSCH.setSelectedItem(selected.getSchedule());
		}
        updatePipeLabel();
	}

	/**
	 * Set Wall tickness on the Thickness combo box according to selected
	 * Schedule
	 */
	private void setWallThickness() {
		PipeOld selected;
		selected = getSelectedPipe("SCH");
		
		if (selected != null) {
			chlTnom.setSelectedItem(selected.getWallThickness());
		}
        updatePipeLabel();
	}

    /**
     *Update the text describing selected pipe above those boxes
     */
    private void updatePipeLabel () {
        // The inch mark follows the nominal size. Both boxes must have a selection when this runs.
        lblPipe.setText("Standard pipe size: " +
                chlDnom.getSelectedItem().toString().trim() + "\"" +
                " SCH "+ chlSCH.getSelectedItem().toString().trim());
    }

}
