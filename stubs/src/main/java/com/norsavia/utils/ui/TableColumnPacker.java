// Stand-in for the maker's utility library (com.norsavia.utils), written from its callers in this project.
// Sizes a table column to fit its header and cells.
package com.norsavia.utils.ui;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Sizes table columns to their content.
 */
public final class TableColumnPacker {

    private TableColumnPacker() {
    }

    /**
     * Sets the column's preferred width to its widest header or cell plus a margin on each side.
     *
     * @param table the table
     * @param columnIndex the column's view index
     * @param margin the space added on each side, in pixels
     */
    public static void packColumn(JTable table, int columnIndex, int margin) {
        TableColumn column = table.getColumnModel().getColumn(columnIndex);
        TableCellRenderer header = column.getHeaderRenderer();
        if (header == null && table.getTableHeader() != null) {
            header = table.getTableHeader().getDefaultRenderer();
        }
        int width = header == null ? 0 : header.getTableCellRendererComponent(table,
                column.getHeaderValue(), false, false, -1, columnIndex).getPreferredSize().width;
        for (int row = 0; row < table.getRowCount(); row++) {
            TableCellRenderer cell = table.getCellRenderer(row, columnIndex);
            width = Math.max(width, table.prepareRenderer(cell, row, columnIndex).getPreferredSize().width);
        }
        column.setPreferredWidth(width + 2 * margin);
    }
}
