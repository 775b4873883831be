/*
 * Swing panel where the user enters molar fractions for ten gas components and sees the resulting
 * mixture properties. Each PFC_MixtureComponent pairs a label and text field with a
 * MixtureComponent and reports edits back through componentRatioChanged. That method recomputes
 * the total and the five FisVal displays from the Mixture, colours the total label, and saves
 * every fraction to user Preferences. Construction is deferred to the event thread: createFisVals
 * must run before buildGUI, because the layout places the FisVal inputers. buildGUI ends by
 * loading stored or default fractions. The public getters expose the Mixture's properties to other
 * code.
 */
package com.quarovio.panels;

import com.quarovio.components.PFC_MixtureComponent;
import com.quarovio.controllers.PrintController;
import com.quarovio.interfaces.ComponentListener;
import com.quarovio.matter.FisVal;
import com.quarovio.matter.Mixture;
import com.quarovio.matter.MixtureComponent;
import com.quarovio.tools.AllUnits;
import com.quarovio.tools.Unit;

import java.awt.Color;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.prefs.Preferences;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class NaturalGasPanel extends JPanel implements ComponentListener {
    /**
     * Null until buildGUI runs on the event thread; each wrapper is built with this panel as its
     * listener.
     */
    PFC_MixtureComponent methane, ethan, propane, butane, isobutane, pentane, isopentane, hexane, nitrogen, carbon_dioxide;
    Mixture mixture;
    /**
     * Filled in the same order as allPFCComponents and handed to the Mixture constructor, so it
     * must be complete before the Mixture is created.
     */
    List<MixtureComponent> allComponents = new ArrayList<>();
    List<PFC_MixtureComponent> allPFCComponents = new ArrayList<>();
    static final String totalText = "Sum of components: ";
    JLabel lblTotal;
    /**
     * Created in createFisVals; fvList holds them in display order for printing.
     */
    FisVal density, gasConstant, pCritical, tCritical, combustionHeat;
    List<FisVal> fvList = new ArrayList<>();

    Class node = NaturalGasPanel.class;
    /**
     * The node path comes from the fully qualified class name, lowercased with a fixed locale so
     * that the result does not depend on the default locale. Renaming the class or package moves
     * the node, and values stored under the old path are no longer read.
     */
    private final Preferences prefsNew = Preferences.userRoot().node(node.getName().toLowerCase(Locale.ITALY));

    /**
     * Until the queued task has run, mixture and density are null, so the getters below must not
     * be called immediately after construction.
     */
    NaturalGasPanel() {
        // createFisVals first, because buildGUI's layout calls getInputer on every FisVal.
        SwingUtilities.invokeLater(() -> {
            createFisVals();
            buildGUI();
        });
    }


    private void buildGUI() {
        methane = new PFC_MixtureComponent(new MixtureComponent(2), this);
        ethan = new PFC_MixtureComponent(new MixtureComponent(3), this);
        propane = new PFC_MixtureComponent(new MixtureComponent(1), this);
        butane = new PFC_MixtureComponent(new MixtureComponent(0), this);
        isobutane = new PFC_MixtureComponent(new MixtureComponent(4), this);
        pentane = new PFC_MixtureComponent(new MixtureComponent(6), this);
        isopentane = new PFC_MixtureComponent(new MixtureComponent(5), this);
        hexane = new PFC_MixtureComponent(new MixtureComponent(7), this);
        nitrogen = new PFC_MixtureComponent(new MixtureComponent(8), this);
        carbon_dioxide = new PFC_MixtureComponent(new MixtureComponent(9), this);
        allPFCComponents.add(methane);
        allPFCComponents.add(ethan);
        allPFCComponents.add(propane);
        allPFCComponents.add(butane);
        allPFCComponents.add(isobutane);
        allPFCComponents.add(pentane);
        allPFCComponents.add(isopentane);
        allPFCComponents.add(hexane);
        allPFCComponents.add(nitrogen);
        allPFCComponents.add(carbon_dioxide);

        // Same order as allPFCComponents, starting with methane and ending with carbon_dioxide.
        allComponents.add(methane.getComponent());
        allComponents.add(ethan.getComponent());
        allComponents.add(propane.getComponent());
        allComponents.add(butane.getComponent());
        allComponents.add(isobutane.getComponent());
        allComponents.add(pentane.getComponent());
        allComponents.add(isopentane.getComponent());
        allComponents.add(hexane.getComponent());
        allComponents.add(nitrogen.getComponent());
        allComponents.add(carbon_dioxide.getComponent());
        mixture = new Mixture(allComponents);
        JLabel lblTitle = new JLabel("Gas composition molar fraction");
        JLabel lblMixtureProps = new JLabel("Mixture properties");
        lblTotal = new JLabel();
        JButton btnRestore = new JButton("Restore defaults");
        btnRestore.addActionListener(e -> restore());
        JButton btnPrint = new JButton("Print");
        btnPrint.addActionListener(e -> print());
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        // Horizontally there are four columns: labels and fields for the first five components,
        // then labels and fields for the other five, with the total, the property rows and the
        // buttons spanning the full width.
        layout.setHorizontalGroup(layout.createParallelGroup()
                .addComponent(lblTitle)
                .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                .addComponent(methane.getLabel())
                                .addComponent(ethan.getLabel())
                                .addComponent(propane.getLabel())
                                .addComponent(butane.getLabel())
                                .addComponent(isobutane.getLabel())
                        )
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(methane.getTextField())
                                .addComponent(ethan.getTextField())
                                .addComponent(propane.getTextField())
                                .addComponent(butane.getTextField())
                                .addComponent(isobutane.getTextField())
                        )
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                .addComponent(pentane.getLabel())
                                .addComponent(isopentane.getLabel())
                                .addComponent(hexane.getLabel())
                                .addComponent(nitrogen.getLabel())
                                .addComponent(carbon_dioxide.getLabel())
                        )
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(pentane.getTextField())
                                .addComponent(isopentane.getTextField())
                                .addComponent(hexane.getTextField())
                                .addComponent(nitrogen.getTextField())
                                .addComponent(carbon_dioxide.getTextField())
                        )
                )
                .addComponent(lblTotal)
                .addComponent(density.getInputer())
                .addComponent(gasConstant.getInputer())
                .addComponent(pCritical.getInputer())
                .addComponent(tCritical.getInputer())
                .addComponent(combustionHeat.getInputer())
                .addGroup(layout.createSequentialGroup()
                        .addComponent(btnRestore)
                        .addComponent(btnPrint)
                )
        );
        // Rows pair methane with isopentane, ethan with pentane, propane with hexane, butane with
        // nitrogen, and isobutane with carbon_dioxide. On screen the right-hand column therefore
        // shows isopentane above pentane, even though the horizontal group lists pentane first.
        // GroupLayout needs every component placed in both groups.
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(lblTitle)
                .addGroup(layout.createParallelGroup()
                        .addComponent(methane.getLabel())
                        .addComponent(methane.getTextField())
                        .addComponent(isopentane.getLabel())
                        .addComponent(isopentane.getTextField())
                )
                .addGroup(layout.createParallelGroup()
                        .addComponent(ethan.getLabel())
                        .addComponent(ethan.getTextField())
                        .addComponent(pentane.getLabel())
                        .addComponent(pentane.getTextField())
                )
                .addGroup(layout.createParallelGroup()
                        .addComponent(propane.getLabel())
                        .addComponent(propane.getTextField())
                        .addComponent(hexane.getLabel())
                        .addComponent(hexane.getTextField())
                )
                .addGroup(layout.createParallelGroup()
                        .addComponent(butane.getLabel())
                        .addComponent(butane.getTextField())
                        .addComponent(nitrogen.getLabel())
                        .addComponent(nitrogen.getTextField())
                )
                .addGroup(layout.createParallelGroup()
                        .addComponent(isobutane.getLabel())
                        .addComponent(isobutane.getTextField())
                        .addComponent(carbon_dioxide.getLabel())
                        .addComponent(carbon_dioxide.getTextField())
                )
                .addComponent(lblTotal)
                .addGap(24, 24, 24)
                .addComponent(density.getInputer())
                .addComponent(gasConstant.getInputer())
                .addComponent(pCritical.getInputer())
                .addComponent(tCritical.getInputer())
                .addComponent(combustionHeat.getInputer())
                .addGap(24, 24, 24)
                .addGroup(layout.createParallelGroup()
                        .addComponent(btnRestore)
                        .addComponent(btnPrint)
                )
        );
        // Linked components take the largest preferred width among them, which keeps the text
        // fields and the two buttons evenly sized.
        layout.linkSize(SwingConstants.HORIZONTAL, methane.getTextField(), ethan.getTextField(), isobutane.getTextField());
        layout.linkSize(SwingConstants.HORIZONTAL, btnRestore, btnPrint);
        // Runs last because it triggers componentRatioChanged, which touches lblTotal, the FisVals
        // and the mixture.
        setInitialValues();
    }

    /**
     * Same values as the fallbacks in setInitialValues; they sum to exactly 1.0000 (0.9550 +
     * 0.0253 + 0.0081 + 0.0009 + 0.0012 + 0.0002 + 0.0012 + 0.0001 + 0.0062 + 0.0018). The
     * recalculation is called explicitly once all ten fields are set, which also overwrites the
     * stored preferences.
     */
    private void restore() {
        methane.setText("0.9550");
        ethan.setText("0.0253");
        propane.setText("0.0081");
        butane.setText("0.0009");
        isobutane.setText("0.0012");
        pentane.setText("0.0002");
        isopentane.setText("0.0012");
        hexane.setText("0.0001");
        nitrogen.setText("0.0062");
        carbon_dioxide.setText("0.0018");
        componentRatioChanged();
    }

    private void print() {
        // Passes both the component wrappers and the property FisVals, in list order, along with
        // two title strings.
        PrintController.printMixture(allPFCComponents, fvList, "Natural gas", "Natural gas calculator");
    }

    private void createFisVals() {
        // sTemp is reused for each unit lookup, and each call passes how many leading entries it
        // filled. Entries beyond that count keep whatever an earlier call wrote.
        String[] sTemp = new String[5];
        Unit[] uTemp;
        sTemp[0] = "m";
        sTemp[1] = "l";
        uTemp = AllUnits.getDensity(sTemp, 2);
        density = new FisVal("Mixture density at standard conditions @15°C (59°F)", "<html>Mixture density ρ<sub>s</sub>", false,
                1, 0, uTemp);
        sTemp[0] = "m";
        sTemp[1] = "l";
        uTemp = AllUnits.getSpecHeat(sTemp, 2);
        gasConstant = new FisVal("Gas constant", "<html>Gas constant R", false,
                1, 0, uTemp);
        sTemp[0] = "m";
        sTemp[1] = "l";
        uTemp = AllUnits.getHeatingValueMass(sTemp, 2);
        combustionHeat = new FisVal("Lower heat value", "<html>Heat of combustion LHV", false,
                1, 1, uTemp);
        sTemp[0] = "xs";
        sTemp[1] = "s";
        sTemp[2] = "m";
        sTemp[3] = "l";
        sTemp[4] = "xl";
        uTemp = AllUnits.getPressure(sTemp, 5);
        pCritical = new FisVal("Critical pressure", "<html>Critical pressure p<sub>c</sub>", false,
                1, 7, uTemp);
        sTemp[0] = "m";
        uTemp = AllUnits.getTemperature(sTemp, 1);
        tCritical = new FisVal("Critical temperature", "<html>Critical temperature T<sub>c</sub>", false,
                1, 0, uTemp);
        // Only the critical temperature is flagged as a temperature.
        tCritical.isTemperature = true;
        // The order here decides the order in which print receives the properties.
        fvList.add(density);
        fvList.add(gasConstant);
        fvList.add(pCritical);
        fvList.add(tCritical);
        fvList.add(combustionHeat);
    }

    /**
     * The keys must match those in savePreferences. Values written with putDouble come back as
     * Double.toString strings, so a stored 0.955 reappears as "0.955" rather than "0.9550".
     * Defaults apply only when a key is absent.
     */
    private void setInitialValues() {
        methane.setText(prefsNew.get("methane", "0.9550"));
        ethan.setText(prefsNew.get("ethan", "0.0253"));
        propane.setText(prefsNew.get("propane", "0.0081"));
        butane.setText(prefsNew.get("butane", "0.0009"));
        isobutane.setText(prefsNew.get("isobutane", "0.0012"));
        pentane.setText(prefsNew.get("pentane", "0.0002"));
        isopentane.setText(prefsNew.get("isopentane", "0.0012"));
        hexane.setText(prefsNew.get("hexane", "0.0001"));
        nitrogen.setText(prefsNew.get("nitrogen", "0.0062"));
        carbon_dioxide.setText(prefsNew.get("carbon_dioxide", "0.0018"));
        componentRatioChanged();
    }

    @Override
    public void componentRatioChanged() {
        // Converts the summed fractions to a percentage, then rounds to five significant digits.
        // For example, a sum of 0.999996 gives 99.9996, which rounds to 100.00, while 0.999994
        // gives 99.9994, which rounds to 99.999.
        BigDecimal total = new BigDecimal(mixture.totalComponentsMass()*100);
        total = total.round(new MathContext(5));
        // The rounded BigDecimal prints with its scale, for example "100.00%".
        lblTotal.setText(totalText + total + "%");
        // Each Mixture value goes through String.valueOf into setValueFromSI; fvList shares these
        // same FisVal objects, so printing sees the updated values.
        density.setValueFromSI(String.valueOf(mixture.getStandardDensity()));
        gasConstant.setValueFromSI(String.valueOf(mixture.getGasConstant()));
        pCritical.setValueFromSI(String.valueOf(mixture.getCriticalPressure()));
        tCritical.setValueFromSI(String.valueOf(mixture.getCriticalTemperature()));
        combustionHeat.setValueFromSI(String.valueOf(mixture.getLowerHeatValue()));
        // Falls back to the theme's label colour when the total is exactly 100.
        Color normal = UIManager.getColor("Label.foreground");
        Color error = UIManager.getColor("Component.error.foreground");
        if (error == null) error = new Color(220, 38, 38); // fallback when the look and feel defines no error colour
        // The exact comparison only works because of the five-digit rounding above. From the
        // example, 100.00 keeps the normal colour and 99.999 turns the label to the error colour.
        if (total.doubleValue() == 100)
            lblTotal.setForeground(normal);
        else
            lblTotal.setForeground(error);
        // Saves on every recalculation, so a sum other than 100 % is stored too and reloaded at
        // the next start.
        savePreferences();
    }

    /**
     * Stores each wrapped component's m field as a double under the same keys that
     * setInitialValues reads back.
     */
    private void savePreferences() {
        prefsNew.putDouble("methane", methane.getComponent().m);
        prefsNew.putDouble("ethan", ethan.getComponent().m);
        prefsNew.putDouble("propane", propane.getComponent().m);
        prefsNew.putDouble("butane", butane.getComponent().m);
        prefsNew.putDouble("isobutane", isobutane.getComponent().m);
        prefsNew.putDouble("pentane", pentane.getComponent().m);
        prefsNew.putDouble("isopentane", isopentane.getComponent().m);
        prefsNew.putDouble("hexane", hexane.getComponent().m);
        prefsNew.putDouble("nitrogen", nitrogen.getComponent().m);
        prefsNew.putDouble("carbon_dioxide", carbon_dioxide.getComponent().m);
    }

    /**
     * Reads the value held by the density FisVal as a float, whereas the other getters query
     * mixture directly.
     */
    public float getDensity() {
        return density.getValue();
    }

    /**
     * The temperature is passed through unchanged to the Mixture.
     */
    public double getViscosity(double temp) {
        return mixture.getViscosity(temp);
    }

    public double getSpecificHeat(double temp) {
        return mixture.getSpecificHeat(temp);
    }

    public double getMolarMass() {
        return mixture.getMolarMass();
    }

    /**
     * Same source as the pCritical display, but read directly from the Mixture rather than from
     * the FisVal.
     */
    public double getCriticalPressure() {
        return mixture.getCriticalPressure();
    }

    /**
     * Same source as the tCritical display, read directly from the Mixture.
     */
    public double getCriticalTemperature() {
        return mixture.getCriticalTemperature();
    }

    public double getLowerHeatValue() {
        return mixture.getLowerHeatValue();
    }

    public double getGasConstant() {
        return mixture.getGasConstant();
    }
}
