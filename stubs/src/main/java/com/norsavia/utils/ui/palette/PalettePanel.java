// Stand-in for the maker's utility library (com.norsavia.utils), written from its callers in this project.
// A scrollable column of collapsible categories of item buttons.
package com.norsavia.utils.ui.palette;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A narrow toolbox: categories, each a header button that collapses or expands a column of item
 * buttons, in a scroll pane.
 */
public class PalettePanel extends JPanel {

    private final JPanel column = new JPanel();
    private final List<PaletteListener> listeners = new ArrayList<>();

    /**
     * Creates an empty palette.
     */
    public PalettePanel() {
        super(new BorderLayout());
        column.setLayout(new BoxLayout(column, BoxLayout.Y_AXIS));
        JPanel top = new JPanel(new BorderLayout());
        top.add(column, BorderLayout.NORTH);
        JScrollPane scroll = new JScrollPane(top);
        scroll.getVerticalScrollBar().setUnitIncrement(16);
        add(scroll, BorderLayout.CENTER);
    }

    /**
     * Adds a category: a header button that collapses or expands it, then one button per item.
     *
     * @param category the category name
     * @param items the category's items
     */
    public void addPaletteCategory(String category, PaletteItem[] items) {
        JPanel section = new JPanel(new GridLayout(0, 1));
        for (PaletteItem item : items) {
            JButton button = new JButton(item.getLabel(), item.getIcon());
            button.setToolTipText(item.getTooltip());
            button.setEnabled(item.isEnabled());
            button.addActionListener(e -> listeners.forEach(l -> l.paletteItemSelected(item)));
            section.add(button);
        }
        JButton header = new JButton(category);
        header.setMaximumSize(new Dimension(Integer.MAX_VALUE, header.getPreferredSize().height));
        header.addActionListener(e -> {
            section.setVisible(!section.isVisible());
            column.revalidate();
        });
        column.add(header);
        column.add(section);
        column.revalidate();
    }

    /**
     * @param l told of every item clicked
     */
    public void addPaletteListener(PaletteListener l) {
        listeners.add(l);
    }
}
