package com.quarovio.components;

import com.quarovio.matter.FisVal;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Modal dialog for entering a new value of a FisVal.
 */
public class PFC_InputDialog extends JDialog implements ActionListener, PropertyChangeListener {

    private String text;

    /**
     * Returns the text entered when OK was pressed, or null if it was not.
     */
    public String getText() {
        return text;
    }

    private JTextField textField = new JTextField(10);
    private JLabel lblMessage = new JLabel();
    private JLabel lblName = new JLabel();
    private String btn1 = "OK";
    private String btn2 = "Cancel";
    private String message = "Please enter the value greater than zero";
    private String name;
    private FisVal fisVal;
    private JOptionPane optionPane;

    /**
     * Creates and shows the dialog.
     */
    public PFC_InputDialog(FisVal fv) {
        // The owner is a new frame that is never shown. The dialog is modal, so the constructor
        // does not return until the dialog is hidden.
        super(new JFrame(), true);
        setTitle("Input value");

        name = fv.getName();
        fisVal = fv;
        // Starts from the current value, so pressing OK without editing writes the same value
        // back.
        textField.setText(String.valueOf(fv.getValue()));
        /*
         * Create an array of the text and components to be displayed.
         */
        Object[] array = {message, name, textField};

        /*
         * Create an array specifying the dialog buttons and their text.
         */
        String[] options = {btn1,
            btn2};

        /*
         * Create the JOptionPane.
         */
        optionPane = new JOptionPane(array,
                JOptionPane.QUESTION_MESSAGE,
                JOptionPane.YES_NO_CANCEL_OPTION,
                null,
                options,
                options[0]);
        /*
         * Make this dialog display it.
         */
        this.setSize(400, 200);
        setContentPane(optionPane);

        /*
         * Handle window closing correctly.
         */
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        // Closing the window sets the option pane value instead of hiding the dialog directly. The
        // same propertyChange path then hides it. CLOSED_OPTION is not btn1, so the text is
        // discarded.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent we) {
                /*
                 * Instead of directly closing the window,
                 * we're going to change the JOptionPane's
                 * value property.
                 */
                optionPane.setValue(new Integer(JOptionPane.CLOSED_OPTION));
            }
        });

        /*
         * Ensure the text field always gets the first focus.
         */
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent ce) {
                textField.requestFocusInWindow();
            }
        });

        /*
         * Register an event handler that reacts to option pane state changes.
         */
        textField.addActionListener(this);
        optionPane.addPropertyChangeListener(this);
        // Blocks here because the dialog is modal. Once the constructor returns, getText holds the
        // OK result or null.
        setVisible(true);
        // Disposing the owner frame also disposes this dialog.
        getOwner().dispose();
    }

    /**
     * This method handles events for the text field.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Enter in the text field works the same as pressing OK.
        optionPane.setValue(btn1);
    }

    /**
     * This method reacts to state changes in the option pane.
     */
    @Override
    public void propertyChange(PropertyChangeEvent e) {
        String prop = e.getPropertyName();
        // The isVisible check ignores value changes that arrive after the dialog has been hidden.
        if (isVisible()
                && (e.getSource() == optionPane)
                && (JOptionPane.VALUE_PROPERTY.equals(prop)
                || JOptionPane.INPUT_VALUE_PROPERTY.equals(prop))) {
            Object value = optionPane.getValue();
            if (value == JOptionPane.UNINITIALIZED_VALUE) {
                /*
                 * Ignore reset.
                 */
                return;
            }

            /*
             * Reset the JOptionPane's value.
             * If you don't do this, then if the user
             * presses the same button next time, no
             * property change event will be fired.
             */
            optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);

            // The options are strings, so the value is the chosen label. Cancel and CLOSED_OPTION
            // both take the else branch, so text stays null and fisVal is left unchanged.
            if (btn1.equals(value)) {
                text = textField.getText();
                fisVal.setValue(text);
                clearAndHide();
            } else {
                clearAndHide();
            }
        }
    }

    /**
     * This method clears the dialog and hides it.
     */
    private void clearAndHide() {
        // Clearing the field after text has been read does not affect the stored text.
        textField.setText(null);
        this.setVisible(false);
    }
}
