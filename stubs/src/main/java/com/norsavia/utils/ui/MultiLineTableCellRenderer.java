// Stand-in for the maker's utility library (com.norsavia.utils), written from its callers in this project.
// A table cell renderer drawing a String[] as one line per element.
package com.norsavia.utils.ui;

import java.awt.Component;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a String[] as one line per element (other values by toString) and grows the row to fit.
 */
public class MultiLineTableCellRenderer extends JTextArea implements TableCellRenderer {

    /**
     * Creates the renderer.
     */
    public MultiLineTableCellRenderer() {
        setOpaque(true);
    }

    /**
     * Fills the text area with the value's lines and grows the row when they need more height.
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
        setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        setFont(table.getFont());
        setText(value instanceof String[] ? String.join("\n", (String[]) value)
                : value == null ? "" : value.toString());
        int height = getPreferredSize().height;
        if (height > table.getRowHeight(row)) {
            table.setRowHeight(row, height);
        }
        return this;
    }
}
