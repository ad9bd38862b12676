/*
 * Loads the design description and the repeat interval of the design's default thread into two
 * fields. OK validates the period and only then writes both values back, fires a design change and
 * closes the dialog. Cancel or closing the window discards the edits. The dialog is modal.
 */
package com.norsavia.design.gui;

import com.norsavia.design.Design;
import com.norsavia.design.DesignChangeEvent;
import com.norsavia.design.GAppThread;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Modal dialog editing the application's description and the cycle period of its default thread.
 */
@SuppressWarnings("serial")
public class GAppPropertiesDialog extends JDialog {
    private final Design design;
    private final GAppThread thread;
    private final JTextArea descriptionArea;
    private final JTextField periodField;

    /**
     * @param owner the owner frame
     * @param design the design to edit
     */
    public GAppPropertiesDialog(Frame owner, Design design) {
        super(owner, "Application Properties", true);
        this.design = design;
        // The thread is looked up once here, and onOK writes the period to this same instance.
        thread = design.getGAppThread(design.getDefaultThreadName());
        descriptionArea = new JTextArea(design.getDescription(), 6, 40);
        descriptionArea.setLineWrap(true);
        descriptionArea.setWrapStyleWord(true);
        // The interval is shown as a decimal number of milliseconds.
        periodField = new JTextField(String.valueOf(thread.getRepeatInterval()), 10);
        JPanel description = new JPanel(new BorderLayout(4, 4));
        description.add(new JLabel("Description:"), BorderLayout.NORTH);
        description.add(new JScrollPane(descriptionArea), BorderLayout.CENTER);
        JPanel period = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
        period.add(new JLabel("Cycle period (ms):"));
        period.add(periodField);
        description.add(period, BorderLayout.SOUTH);
        JButton okB = new JButton("OK");
        okB.addActionListener(e -> onOK());
        JButton cancelB = new JButton("Cancel");
        cancelB.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(okB);
        buttons.add(cancelB);
        JPanel content = new JPanel(new BorderLayout(4, 4));
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        content.add(description, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
    }

    private void onOK() {
        long periodMs;
        try {
            // Surrounding spaces are trimmed first, so " 250 " parses as 250.
            periodMs = Long.parseLong(periodField.getText().trim());
        } catch (NumberFormatException ex) {
            // Unparsable text is mapped to 0 so the single check below rejects it together with
            // zero and negative values, for example "abc" becomes 0 and shows the error.
            periodMs = 0;
        }
        if (periodMs <= 0) {
            JOptionPane.showMessageDialog(this, "The cycle period must be a positive number of milliseconds.",
                                          "Error", JOptionPane.ERROR_MESSAGE);
            // Returning leaves the dialog open with nothing written, so the user can correct the
            // period.
            return;
        }
        // Writes happen only after validation, so a rejected period leaves both the description
        // and the interval unchanged.
        design.setDescription(descriptionArea.getText());
        thread.setRepeatInterval(periodMs);
        // Listeners are notified only after both values are stored.
        design.designChanged(new DesignChangeEvent());
        dispose();
    }
}
