/*
 * One FindContext and one FindCrawler live across Find Next clicks. Each click copies the controls
 * into the context, resets it when the editor now shows a different design, and builds a crawler
 * when none exists or the context's crawlStartIndex is negative. It then lets the crawler select
 * the next match, and when there is none it shows a message and resets the context. Close only
 * hides the dialog, so the options and search position survive until showDialog shows it again.
 */
package com.norsavia.designboard;

import com.norsavia.design.Design;
import com.norsavia.design.DesignComponent;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.TreeSet;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Modeless Find dialog. Each Find Next copies the controls into its FindContext and lets a
 * FindCrawler select the next matching component or comment of the editor's design.
 */
@SuppressWarnings("serial")
public class FindDialog extends JDialog {
    /**
     * Entry meaning no class filter; findNext maps it to a null bean class name.
     */
    private static final String ANY_CLASS = "(any)";
    private final DesignEditor editor;
    private final FindContext ctx = new FindContext();
    private FindCrawler crawler;
    /**
     * Compared by reference in findNext to notice that the editor now shows another design.
     */
    private Design crawledDesign;
    private final JTextField textField = new JTextField(20);
    private final JComboBox<String> classCombo = new JComboBox<>();
    private final JCheckBox matchCaseCB = new JCheckBox("Match case");
    private final JCheckBox wholeTextCB = new JCheckBox("Whole text");
    private final JCheckBox wrapCB = new JCheckBox("Wrap");
    private final JCheckBox commentsCB = new JCheckBox("Comments");
    private final JCheckBox brokenCB = new JCheckBox("Broken bindings");
    private final JRadioButton upRB = new JRadioButton("Up");
    private final JRadioButton downRB = new JRadioButton("Down", true);

    /**
     * @param editor the editor whose design is searched; its window owns the dialog
     */
    public FindDialog(DesignEditor editor) {
        super(SwingUtilities.getWindowAncestor(editor), "Find");
        this.editor = editor;
        JPanel fields = new JPanel(new GridLayout(2, 2, 4, 4));
        fields.add(new JLabel("Find:"));
        fields.add(textField);
        fields.add(new JLabel("Component class:"));
        fields.add(classCombo);
        JPanel options = new JPanel(new GridLayout(0, 3));
        options.setBorder(BorderFactory.createTitledBorder("Options"));
        // The group makes Up and Down mutually exclusive, with Down selected at start.
        ButtonGroup direction = new ButtonGroup();
        direction.add(upRB);
        direction.add(downRB);
        // A grid of zero rows and three columns fills rows of three in this array order.
        for (AbstractButton b : new AbstractButton[] {matchCaseCB, wholeTextCB, wrapCB, commentsCB,
                                                      brokenCB, upRB, downRB}) {
            options.add(b);
        }
        JButton findB = new JButton("Find Next");
        findB.addActionListener(e -> findNext());
        JButton closeB = new JButton("Close");
        closeB.addActionListener(e -> setVisible(false));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(findB);
        buttons.add(closeB);
        JPanel content = new JPanel(new BorderLayout(4, 4));
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        content.add(fields, BorderLayout.NORTH);
        content.add(options, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        getRootPane().setDefaultButton(findB);
        pack();
    }

    /**
     * Refreshes the component classes offered from the design and shows the dialog.
     */
    public void showDialog() {
        // The selection is read before the combo is cleared so it can be restored afterwards.
        Object selected = classCombo.getSelectedItem();
        // TreeSet sorts the simple class names and drops duplicates, so several beans of one class
        // give a single entry.
        TreeSet<String> names = new TreeSet<>();
        if (editor.getDesign() != null) {
            for (DesignComponent comp : editor.getDesign().getComponents()) {
                names.add(comp.getGAppBean().getClass().getSimpleName());
            }
        }
        classCombo.removeAllItems();
        classCombo.addItem(ANY_CLASS);
        names.forEach(classCombo::addItem);
        // The previous class is kept only if the design still has it: "Timer" falls back to
        // "(any)" once no Timer bean is left. Without a design, only "(any)" is offered.
        classCombo.setSelectedItem(selected != null && names.contains(selected) ? selected : ANY_CLASS);
        setVisible(true);
    }

    private void findNext() {
        // The combo holds only strings, so the cast cannot fail.
        String beanClass = (String)classCombo.getSelectedItem();
        ctx.setSearchText(textField.getText());
        ctx.setBeanClassName(ANY_CLASS.equals(beanClass) ? null : beanClass);
        ctx.setMatchCase(matchCaseCB.isSelected());
        ctx.setWholeText(wholeTextCB.isSelected());
        ctx.setWrap(wrapCB.isSelected());
        ctx.setSearchComments(commentsCB.isSelected());
        ctx.setCheckConfigured(brokenCB.isSelected());
        ctx.setDown(downRB.isSelected());
        ctx.setAnimationType(3);
        // The reset happens before the crawler check below, so its effect on the context is seen
        // in this same call.
        if (crawledDesign != editor.getDesign()) {
            // another design is shown: search it from its start
            ctx.resetContext();
            crawledDesign = editor.getDesign();
        }
        // An existing crawler is reused so successive clicks continue from the last match.
        if (crawler == null || ctx.crawlStartIndex < 0) {
            crawler = new FindCrawler(editor, ctx);
        }
        if (!crawler.find(ctx)) {
            JOptionPane.showMessageDialog(this, "No more matches found.", "Find",
                                          JOptionPane.INFORMATION_MESSAGE);
            // The context is reset after the message, before the next Find Next.
            ctx.resetContext();
        }
    }
}
