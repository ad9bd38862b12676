/*
 * Gathers the variables of every component's bean in the design, keeps those passing the optional
 * type filter, optionally sorts them by name and shows them in a read-only Component/Variable/Type
 * table. Below the table is a Select/Cancel button row, and both buttons close the dialog.
 * setAsViewer swaps that row for a single Close button, so it is called on an already built
 * dialog.
 */
package com.norsavia.design.gui;

import com.norsavia.design.Design;
import com.norsavia.design.DesignComponent;
import com.norsavia.design.DesignVariable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * Dialog listing the variables the design's beans offer: component, variable and type.
 */
@SuppressWarnings("serial")
public class DesignVariableChooser extends JDialog {
    /**
     * Kept as a field so setAsViewer can replace the buttons the constructor put here.
     */
    private final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));

    /**
     * @param owner a component of the owner window
     * @param design the design whose variables are listed
     * @param selectionMode a ListSelectionModel selection mode for the table
     * @param sortByName true to sort by variable name, false to keep component order
     * @param typeFilter only variables whose type it is assignable from, or null for all
     * @param modality the dialog's modality
     */
    public DesignVariableChooser(Component owner, Design design, int selectionMode, boolean sortByName,
                                 Class<?> typeFilter, Dialog.ModalityType modality) {
        super(SwingUtilities.getWindowAncestor(owner), "Select Variable", modality);
        ArrayList<DesignVariable> variables = new ArrayList<>();
        for (DesignComponent comp : design.getComponents()) {
            for (DesignVariable var : comp.getGAppBean().getDesignVariables()) {
                // isAssignableFrom keeps the filter type and its subtypes: with typeFilter Number,
                // an Integer variable is kept and a String variable is dropped.
                if (typeFilter == null || typeFilter.isAssignableFrom(var.getType())) {
                    variables.add(var);
                }
            }
        }
        if (sortByName) {
            // List.sort is stable, so variables with equal names stay in component order.
            variables.sort(Comparator.comparing(DesignVariable::getName));
        }
        // The model starts with zero rows, and isCellEditable returning false makes every cell
        // read-only.
        DefaultTableModel model = new DefaultTableModel(new Object[] {"Component", "Variable", "Type"}, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        for (DesignVariable var : variables) {
            // Rows follow the list order built above; the type column shows only the simple class
            // name.
            model.addRow(new Object[] {var.getOwner().getName(), var.getName(), var.getType().getSimpleName()});
        }
        JTable table = new JTable(model);
        table.setSelectionMode(selectionMode);
        JButton selectB = new JButton("Select");
        selectB.addActionListener(e -> dispose());
        JButton cancelB = new JButton("Cancel");
        cancelB.addActionListener(e -> dispose());
        buttons.add(selectB);
        buttons.add(cancelB);
        JPanel content = new JPanel(new BorderLayout(4, 4));
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        content.add(new JScrollPane(table), BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
    }

    /**
     * Makes the dialog a plain viewer with only a Close button.
     */
    public void setAsViewer() {
        setTitle("Variables");
        // removeAll drops Select and Cancel together, and revalidate makes the panel lay out the
        // new Close button.
        buttons.removeAll();
        JButton closeB = new JButton("Close");
        closeB.addActionListener(e -> dispose());
        buttons.add(closeB);
        buttons.revalidate();
    }
}
