/*
 * Shows one application's saved versions in a modal dialog and lets the user switch the live files
 * to a selected version. The constructor builds the widgets, then loads the history through
 * AppVersionHistory and installs a read-only three-column model that reads straight from the
 * loaded version list, with row i showing list element i. The switch button maps the selected row
 * back to that list, asks for confirmation with an option to restore runtime data, and calls
 * restoreVersion. Dialog messages come from LocaleData, and button labels come from the resource
 * bundle read directly.
 */
package com.norsavia.versioning;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.WindowConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

public class AppVersionHistoryViewer extends javax.swing.JDialog {
    AppVersionHistory appVersionHistory;
    ArrayList<VersionInfo> versionList;
    String appName;
    public AppVersionHistoryViewer(java.awt.Window parent, String appName) {
        // DOCUMENT_MODAL blocks input to the parent window and the other windows of its document
        // while this dialog is open, not the whole application.
        super(parent, ModalityType.DOCUMENT_MODAL);
        this.appName = appName;
        // The widgets must exist before the model and renderer below are installed on histJTable.
        initComponents();
        try {
            appVersionHistory = new AppVersionHistory(appName);
            // This is the list held by the history index itself, not a copy, so the table rows
            // follow its sorted order.
            versionList = appVersionHistory.getVersions();
            HistoryTableModel model = new HistoryTableModel(); 
            histJTable.setModel(model);
            // Column 0 holds Date values; this renderer turns them into short date-time text in
            // the default locale before the standard label rendering, and it passes other values
            // through unchanged.
            TableCellRenderer tableCellRenderer = new DefaultTableCellRenderer() {
                DateFormat f = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

                @Override
                public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                    if (value instanceof Date) {
                        value = f.format(value);
                    }
                    return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                }
            };
            histJTable.getColumnModel().getColumn(0).setCellRenderer(tableCellRenderer);
        } catch (Exception ex) {
            // On any failure the table gets an empty model, so no row can be selected and the
            // switch handler returns early.
            JOptionPane.showMessageDialog(parent, LocaleData.getMessage("errorgettingversionhistory"), LocaleData.getMessage("error"), JOptionPane.ERROR_MESSAGE);
            histJTable.setModel(new DefaultTableModel());
        }
    }

    private void initComponents() {
        jScrollPane1 = new JScrollPane();
        histJTable = new JTable();
        closeB = new JButton();
        switchB = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        // Placeholder four-row model, replaced by the constructor once the history loads.
        histJTable.setModel(new DefaultTableModel(
            new Object[][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        jScrollPane1.setViewportView(histJTable);

        // Reads the bundle directly rather than through LocaleData, so a missing key throws
        // MissingResourceException here instead of falling back to the key.
        ResourceBundle bundle = ResourceBundle.getBundle("com/norsavia/versioning/messages"); // NOI18N
        closeB.setText(bundle.getString("close")); // NOI18N
        closeB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                closeBActionPerformed(evt);
            }
        });

        switchB.setText(bundle.getString("switchtoversion")); // NOI18N
        switchB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                switchBActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The table fills the width and grows with the dialog; the two buttons share one row below
        // it, switch at the left and close at the right, pushed apart by a stretchable gap.
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 395, Short.MAX_VALUE)
                .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(switchB)
                    .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(closeB)
                    .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 236, Short.MAX_VALUE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(closeB)
                        .addComponent(switchB))
                    .addContainerGap())
        );

        pack();
    }

    private void closeBActionPerformed(ActionEvent evt) {
        dispose();
    }

    private void switchBActionPerformed(ActionEvent evt) {
        // With no selection getSelectedRow returns -1, so nothing happens.
        if(histJTable.getSelectedRow() < 0)
            return;
        // The row index doubles as the list index, which holds because the table has no sorter or
        // filter.
        VersionInfo info = versionList.get(histJTable.getSelectedRow());
        // The checkbox is shown inside the confirmation dialog next to the question, and its state
        // is read only after Yes is chosen.
        JCheckBox restoreRuntimeCB = new JCheckBox(LocaleData.getMessage("restoreruntimedata"));
        Object []params=new Object[]{ LocaleData.getMessage("areyousureyouwanttoswitch"), restoreRuntimeCB };

        if (JOptionPane.showConfirmDialog(this, params, LocaleData.getMessage("switch"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
            return;
        
        try {   
            // The dialog stays open and its list is not reloaded; the message tells the user to
            // reopen the application to load the restored files.
            appVersionHistory.restoreVersion(info.getSaveTime(), restoreRuntimeCB.isSelected());
            JOptionPane.showMessageDialog(this, 
                    LocaleData.getMessage("switchedtotheselectedversion") + "\n" +
                        LocaleData.getMessage("closeandreopentheapplication"));
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(this, LocaleData.getMessage("erroroverwritingapplicationfile"), LocaleData.getMessage("error"), JOptionPane.ERROR_MESSAGE);
        }
    }
    
    /**
     * Reads each cell from versionList on demand and holds no data of its own; the columns are
     * date, author and description.
     */
    class HistoryTableModel extends AbstractTableModel {

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            if (columnIndex == 0) {
                return Date.class;
            } else {
                return String.class;
            }
        }

        @Override
        public String getColumnName(int column) {
            if (column == 0) {
                return "Date";
            } else if (column == 1) {
                return "Author";
            }
            // Any column other than 0 or 1 is the description; with getColumnCount fixed at 3,
            // that means only column 2.
            return "Description";
        }

        @Override
        public int getRowCount() {
            return versionList.size();
        }

        @Override
        public int getColumnCount() {
            return 3;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            if (columnIndex == 0) {
                return versionList.get(rowIndex).getSaveTime();
            } else if (columnIndex == 1) {
                return versionList.get(rowIndex).getUserName();
            }
            return versionList.get(rowIndex).getDescription();
        }
    }

    private JButton closeB;
    private JTable histJTable;
    private JScrollPane jScrollPane1;
    private JButton switchB;
}
