/*
 * Holds a note's text and asks for it, or edits it, with a modal Swing OK/Cancel dialog around a
 * five-row, thirty-column text area.
 */
package com.norsavia.design;

import com.norsavia.design.gui.DesignCommentGUI;
import com.norsavia.design.gui.DesignElementGUI;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A text note placed on a design sheet.
 */
public class DesignComment extends DesignElement {
    private static final long serialVersionUID = 1L;
    /**
     * Only changeComment changes the text, and only after the user confirms a different one.
     */
    private String text;

    /**
     * @param text the note text; lines are separated by '\n'
     */
    public DesignComment(String text) {
        this.text = text;
    }

    /**
     * @return the note text
     */
    public String getText() {
        return text;
    }

    /**
     * Asks the user for the text of a new comment.
     *
     * @param parent the component the dialog is shown over
     * @return the text, or null when the user cancels
     */
    public static String getCommentStringFromUser(Component parent) {
        return askText(parent, "", "Add Comment");
    }

    /**
     * Lets the user edit the text; a cancel keeps it.
     *
     * @param parent the component the dialog is shown over
     * @return whether the text changed
     */
    public boolean changeComment(Component parent) {
        String newText = askText(parent, text, "Change Comment");
        // Both cancel and OK with identical text return false, so an unchanged note is not
        // reported as a change.
        if (newText == null || newText.equals(text)) {
            return false;
        }
        text = newText;
        return true;
    }

    private static String askText(Component parent, String initial, String title) {
        JTextArea area = new JTextArea(initial, 5, 30);
        int result = JOptionPane.showConfirmDialog(parent, new JScrollPane(area), title,
                                                   JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        // Any result other than OK, including closing the dialog, counts as cancel and returns
        // null.
        return result == JOptionPane.OK_OPTION ? area.getText() : null;
    }

    @Override
    public String[] getSearchKeywords() {
        // The whole text, line breaks included, is a single keyword.
        return new String[] {text};
    }

    @Override
    protected DesignElementGUI createGUI() {
        return new DesignCommentGUI(this);
    }
}
