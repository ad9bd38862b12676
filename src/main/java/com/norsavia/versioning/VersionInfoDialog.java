/*
 * Modal dialog whose getters are read after setVisible returns, because a modal dialog blocks
 * until closed. getResult is 0 only when OK closed it, and Cancel or the window frame leave 1. The
 * text components keep their contents after dispose, so getDescription and getUserName still work
 * then.
 */
package com.norsavia.versioning;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Modal dialog asking for the description and user name of a version about to be saved.
 */
public class VersionInfoDialog extends JDialog {

    private final JTextArea descriptionArea = new JTextArea(5, 30);
    /**
     * Prefilled with the user.name system property, which the user may overwrite.
     */
    private final JTextField userNameField = new JTextField(System.getProperty("user.name"), 30);
    /**
     * Starts at 1 so any close other than OK reports 1.
     */
    private int result = 1;

    /** @param owner the frame the dialog belongs to */
    public VersionInfoDialog(Frame owner) {
        super(owner, LocaleData.getMessage("saveversion"), true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        descriptionArea.setLineWrap(true);
        descriptionArea.setWrapStyleWord(true);

        JPanel fields = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(4, 4, 4, 4);
        c.anchor = GridBagConstraints.NORTHWEST;
        fields.add(new JLabel(LocaleData.getMessage("description")), c);
        c.gridx = 1;
        c.weightx = 1;
        // With weights of 1 and fill BOTH, the description area takes all extra space when the
        // dialog is resized.
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        fields.add(new JScrollPane(descriptionArea), c);
        c.gridx = 0;
        c.gridy = 1;
        // Weights and fill are reset so the second row's label does not stretch; the user name
        // field then fills only horizontally.
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        fields.add(new JLabel(LocaleData.getMessage("username")), c);
        c.gridx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        fields.add(userNameField, c);

        JButton ok = new JButton(LocaleData.getMessage("ok"));
        ok.addActionListener(e -> {
            // The result is set before dispose so it is 0 by the time the caller's setVisible
            // returns.
            result = 0;
            dispose();
        });
        JButton cancel = new JButton(LocaleData.getMessage("cancel"));
        cancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);

        // A JDialog content pane uses BorderLayout by default, which these constraints rely on.
        getContentPane().add(fields, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
    }

    /** @return 0 when the user pressed OK, 1 otherwise */
    public int getResult() {
        return result;
    }

    /** @return the description entered */
    public String getDescription() {
        return descriptionArea.getText();
    }

    /** @return the user name entered */
    public String getUserName() {
        return userNameField.getText();
    }
}
