/*
 * Lays out the label and input pane of each FisVal as a two-column GroupLayout form. The
 * constructor copies the list into an array and defers layout to the event thread. buildGUI
 * installs the layout with automatic gaps and fills it only when there are exactly four values,
 * through makeFour.
 */
package com.quarovio.components;

import com.quarovio.matter.FisVal;

import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

// This is class for Group layout container add fisical values and their
// inputers.
public class PFC_FisVals extends JPanel {

    // Full list of fisical values for Group Layout.
    private FisVal[] fisVals;

    public PFC_FisVals(List<FisVal> fvList) {

        fisVals = new FisVal[fvList.size()];

        // The array was sized to the list, so toArray fills and returns that same array, in list
        // order.
        fisVals = fvList.toArray(fisVals);

        SwingUtilities.invokeLater(() -> {
            // Layout is deferred to the event thread, so the panel has no layout until this runs
            // after the constructor returns.
            buildGUI(fisVals.length);
        });
    }

    private void buildGUI(int size) {

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);

        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        
        // With any count other than four, the panel keeps a GroupLayout that has no groups set.
        if (size == 4) {
            makeFour(layout);
        }
    }

    private void makeFour(GroupLayout layout) {

        // The horizontal axis is two columns, all labels first and then all input panes, so each
        // column takes the width its members need.
        layout.setHorizontalGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup()
                        .addComponent(fisVals[0].getInputer().getLabel())
                        .addComponent(fisVals[1].getInputer().getLabel())
                        .addComponent(fisVals[2].getInputer().getLabel())
                        .addComponent(fisVals[3].getInputer().getLabel())
                )
                .addGroup(layout.createParallelGroup()
                        .addComponent(fisVals[0].getInputer().getInputPane())
                        .addComponent(fisVals[1].getInputer().getInputPane())
                        .addComponent(fisVals[2].getInputer().getInputPane())
                        .addComponent(fisVals[3].getInputer().getInputPane())
                )
        );

        // GroupLayout needs every component on both axes. Here each row pairs one value's label
        // with its pane, and the rows run top to bottom in array order.
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup()
                        .addComponent(fisVals[0].getInputer().getLabel())
                        .addComponent(fisVals[0].getInputer().getInputPane())
                )
                .addGroup(layout.createParallelGroup()
                        .addComponent(fisVals[1].getInputer().getLabel())
                        .addComponent(fisVals[1].getInputer().getInputPane())
                )
                .addGroup(layout.createParallelGroup()
                        .addComponent(fisVals[2].getInputer().getLabel())
                        .addComponent(fisVals[2].getInputer().getInputPane())
                )
                .addGroup(layout.createParallelGroup()
                        .addComponent(fisVals[3].getInputer().getLabel())
                        .addComponent(fisVals[3].getInputer().getInputPane())
                )
        );
    }
}
