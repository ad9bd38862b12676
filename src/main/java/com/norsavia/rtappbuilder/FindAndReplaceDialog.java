/*
 * Shows a modeless dialog that searches the property values of every bean in the design's
 * component list and rewrites matched text, either in the selected rows or in all of them. Find
 * All replaces the shared matches list, and MatchesTableModel reads that list live, so every
 * change to it is followed by fireTableDataChanged and a column repack. The replace controls are
 * enabled from the match count, and Replace Selected is enabled from the row selection. A replace
 * first calls prePropertiesUpdate on each affected bean, then runs the replace, then calls
 * modified, postPropertiesUpdate and isConfigured on each bean, and finally marks the design
 * changed and revalidates it.
 */
package com.norsavia.rtappbuilder;

import com.norsavia.design.Design;
import com.norsavia.design.DesignVariable;
import com.norsavia.design.GAppBean;
import com.norsavia.design.TriggerInput;
import com.norsavia.design.TriggerOutput;
import com.norsavia.utils.text.FindAndReplaceObjectProperties;
import com.norsavia.utils.text.FindAndReplaceObjectProperties.Match;
import com.norsavia.utils.ui.GDialog;
import com.norsavia.utils.ui.TableColumnPacker;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * Find and replace in property values
 *
 */
public class FindAndReplaceDialog extends GDialog {

    /**
     * The design whose component beans are searched on each Find All, and which is flagged changed
     * and revalidated after each replace.
     */
    Design design;
    /**
     * Current search result; table row i shows matches.get(i), so row indices from the table index
     * this list directly and rows must stay in step with it.
     */
    List<FindAndReplaceObjectProperties.Match> matches = new ArrayList<>();
    /**
     * Model for matchesJTable; it holds no data of its own and reads matches on every call.
     */
    MatchesTableModel tableModel = new MatchesTableModel();

    /** Creates new form FindAndReplaceDialog */
    public FindAndReplaceDialog(Window parent, Design design) {
        // Modeless, so the design editor stays usable while the dialog is open.
        super(parent, ModalityType.MODELESS);
        initComponents();
        setLocationRelativeTo(parent);
        // Pressing Enter in the dialog runs Find All.
        getRootPane().setDefaultButton(findAllB);

        this.design = design;
        // Must run after initComponents, which installs an empty placeholder model that this call
        // replaces.
        matchesJTable.setModel(tableModel);
        
        // Each edit of the replacement text re-runs updateReplaceButtons, which looks only at the
        // match count; an empty replacement is rejected later by the replace handlers, not here.
        replaceTF.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changedUpdate(DocumentEvent e) {
                updateReplaceButtons();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateReplaceButtons();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                updateReplaceButtons();
            }
        });
        
        // Replace Selected is enabled only while at least one row is selected; adjusting events
        // fired during a drag are skipped, and only the final selection counts.
        matchesJTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting()) {
                    int[] sels = matchesJTable.getSelectedRows();
                    boolean enable = sels != null && sels.length > 0;
                    
                    replaceB.setEnabled(enable);
                }
            }
        });
        
        
               
    }


    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        findTF = new javax.swing.JTextField();
        matchCB = new javax.swing.JCheckBox();
        partialCB = new javax.swing.JCheckBox();
        findAllB = new javax.swing.JButton();
        replaceB = new javax.swing.JButton();
        replaceAllB = new javax.swing.JButton();
        jPanel1 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        matchesJTable = new javax.swing.JTable();
        replaceWithL = new javax.swing.JLabel();
        replaceTF = new javax.swing.JTextField();
        closeB = new javax.swing.JButton();
        jLabel2 = new javax.swing.JLabel();

        setTitle("Find and Replace");

        jLabel1.setText("Find :");

        matchCB.setText("Match Case");

        partialCB.setText("Partial");

        findAllB.setText("Find All");
        findAllB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                findAllBActionPerformed(evt);
            }
        });

        replaceB.setText("Replace Selected");
        // Both replace buttons start disabled until a search produces matches and rows are
        // selected.
        replaceB.setEnabled(false);
        replaceB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                replaceBActionPerformed(evt);
            }
        });

        replaceAllB.setText("Replace All");
        replaceAllB.setEnabled(false);
        replaceAllB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                replaceAllBActionPerformed(evt);
            }
        });

        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder("Matches"));

        // An empty placeholder model that the constructor swaps for tableModel.
        matchesJTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        // Several non-adjacent rows can be chosen, and Replace Selected acts on all of them at
        // once.
        matchesJTable.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        jScrollPane1.setViewportView(matchesJTable);

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1)
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE)
        );

        replaceWithL.setText("Replace with : ");
        replaceWithL.setEnabled(false);

        replaceTF.setEnabled(false);

        closeB.setText("Close");
        closeB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeBActionPerformed(evt);
            }
        });

        jLabel2.setForeground(new java.awt.Color(255, 0, 0));
        jLabel2.setText("WARNING: Replace doesn't perform any validation. If not sure, perform the change through the editor.");

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jLabel2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(closeB))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(replaceWithL)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(replaceTF))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(findTF))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(matchCB)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(partialCB)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(findAllB))
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(replaceB)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(replaceAllB)))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(findTF, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(matchCB)
                    .addComponent(partialCB)
                    .addComponent(findAllB))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(replaceWithL)
                    .addComponent(replaceTF, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(replaceB)
                    .addComponent(replaceAllB))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(closeB)
                    .addComponent(jLabel2))
                .addContainerGap())
        );

        pack();
    }

    private void findAllBActionPerformed(ActionEvent evt) {

        // Blank or whitespace-only input is refused; the trimmed text is what gets searched, so
        // leading and trailing spaces in the field never take part in a match.
        if (findTF.getText().trim().isEmpty()) {
            JOptionPane.showMessageDialog(this, 
                    "Enter a valid string to search", "Error", JOptionPane.ERROR_MESSAGE);
            return;
            
        }
        
        // Each design component contributes its bean as one root object for the search, in
        // component list order.
        GAppBean[] beans = design.getComponentList().stream().map(
               desgC -> desgC.getGAppBean()).toArray(GAppBean[]::new);

        // exclude trigger input, output and design vars
        ArrayList<Class<?>> excludeList = new ArrayList<>();
        // Beans of these three classes are handed to find as the exclusion list.
        excludeList.add(TriggerInput.class);
        excludeList.add(DesignVariable.class);
        excludeList.add(TriggerOutput.class);
        
        // The arguments are the trimmed text, the Partial flag, the Match Case flag and the
        // exclusion list; the result replaces the previous match list outright.
        matches = FindAndReplaceObjectProperties.find(beans, findTF.getText().trim(), 
                partialCB.isSelected(), matchCB.isSelected(), excludeList, true);
        tableModel.fireTableDataChanged();
        // Resizes the Component and Property Path columns to fit the new content.
        TableColumnPacker.packColumn(matchesJTable, 0, 10);
        TableColumnPacker.packColumn(matchesJTable, 1, 10);
        
        // The match count has changed, so the replace controls are re-evaluated.
        updateReplaceButtons();

    }

    private void updateReplaceButtons() {
        
        // A null or empty match list disables the replacement field and Replace All.
        boolean enable = matches != null && matches.size() > 0;
        replaceWithL.setEnabled(enable);
        replaceTF.setEnabled(enable);
        replaceAllB.setEnabled(enable); // enabled whenever there are matches
    }

    private void replaceBActionPerformed(ActionEvent evt) {
        
        int[] sels = matchesJTable.getSelectedRows();
        // The replacement is trimmed and must be non-empty, so matched text cannot be replaced by
        // nothing or by spaces alone.
        String replacement = replaceTF.getText().trim();
        
        if (replacement.isEmpty()) {
            JOptionPane.showMessageDialog(this, "Enter a valid replacement string", 
                    "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        if (sels == null || sels.length < 1) {
            JOptionPane.showMessageDialog(this, "Select matches to replace", 
                    "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        // Selected row indices map straight to positions in matches.
        Match[] toReplace = new Match[sels.length];
        for (int i = 0; i < sels.length; i++) {
            // Every affected bean gets prePropertiesUpdate before any value changes; a bean that
            // owns two selected matches is called twice.
            toReplace[i] = matches.get(sels[i]);
            ((GAppBean) toReplace[i].getRootObject()).prePropertiesUpdate();
        }
        try {

            // Rewrites only the matches in toReplace; the rest of the list stays untouched.
            FindAndReplaceObjectProperties.replace(toReplace, replacement);
        } catch (Exception ex) {
            // After this message the method carries on, so the beans still receive the post-update
            // calls and the selected rows are still removed.
            JOptionPane.showMessageDialog(this, "Error doing replace: " + ex.getMessage(), 
                    "Error", JOptionPane.ERROR_MESSAGE);
        }
        
        // Post-update calls go in the order modified, postPropertiesUpdate, isConfigured, once per
        // replaced match.
        for (Match match : toReplace) {
            ((GAppBean) match.getRootObject()).modified();
            ((GAppBean) match.getRootObject()).postPropertiesUpdate();
            ((GAppBean) match.getRootObject()).isConfigured();
        }
        
        // Rows are removed from the highest index down so earlier removals do not shift indices
        // still to be removed; for example, with rows 1 and 3 selected, removing 1 first would
        // move the old row 3 to index 2.
        Arrays.sort(sels);
        for (int i = sels.length-1; i >= 0; i--) {
            matches.remove(sels[i]);
        }
        tableModel.fireTableDataChanged();
        TableColumnPacker.packColumn(matchesJTable, 0, 10);
        TableColumnPacker.packColumn(matchesJTable, 1, 10);
        // The design is flagged changed and revalidated on both the success path and the error
        // path.
        design.setDesignChanged(true);
        design.revalidate(); 
    }

    /**
     * Unlike Replace Selected, the list is cleared only if replace returns normally. After an
     * exception the list keeps its entries.
     */
    private void replaceAllBActionPerformed(ActionEvent evt) {
        // Same trimming and non-empty rule as Replace Selected.
        String replacement = replaceTF.getText().trim();
        
        if (replacement.isEmpty()) {
            JOptionPane.showMessageDialog(this, "Enter a valid replacement string", 
                    "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        // Every matched bean is prepared before the replace touches any of them.
        for (Match match : matches) {
            ((GAppBean) match.getRootObject()).prePropertiesUpdate();
        }
        
        try {
            try {
                // The whole match list is passed in one call.
                FindAndReplaceObjectProperties.replace(matches, replacement);
            } finally {
                // Every bean given prePropertiesUpdate also gets postPropertiesUpdate, even when
                // replace throws.
                for (Match match : matches) {
                    ((GAppBean) match.getRootObject()).modified();
                    ((GAppBean) match.getRootObject()).postPropertiesUpdate();
                    ((GAppBean) match.getRootObject()).isConfigured();
                }
            }

            matches.clear();
            tableModel.fireTableDataChanged();
            TableColumnPacker.packColumn(matchesJTable, 0, 10);
            TableColumnPacker.packColumn(matchesJTable, 1, 10);

        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, "Error doing replace: " + ex.getMessage(), 
                    "Error", JOptionPane.ERROR_MESSAGE);
        }
        
        // Reached after success and after a caught exception, so the design is flagged and
        // revalidated in both cases.
        design.setDesignChanged(true);
        design.revalidate();        
    }

    private void closeBActionPerformed(ActionEvent evt) {

        // The dialog is hidden, not disposed, so a later showDialog shows it again with the
        // previous match list still present.
        setVisible(false);
    }


    public void showDialog() {
        setVisible(true);
    }

    /**
     * Shows the outer matches list with one row per match.
     */
    class MatchesTableModel extends AbstractTableModel {

        /**
         * The column count is taken from this array, so its length sets the number of columns.
         */
        String[] columnNames = {"Component", "Property Path", "Match"};

        @Override
        public int getRowCount() {
            return matches.size();
        }

        @Override
        public int getColumnCount() {
            return columnNames.length;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            switch (columnIndex) {

                case 0:
                    return ((GAppBean) matches.get(rowIndex).getRootObject()).getName();
                case 1:
                    // The path parts are joined with no separator, so parts "a" and ".b" display
                    // as "a.b".
                    return String.join("", matches.get(rowIndex).getPropertyPath());
                case 2:
                    return matches.get(rowIndex).getMatchedText();

            }
            // Reached only for a column index outside 0 to 2.
            return "?";
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            // Every column reports String, so the default text renderer is used throughout.
            return String.class;
        }

        @Override
        public String getColumnName(int column) {
            return columnNames[column];
        }

    }

    private javax.swing.JButton closeB;
    private javax.swing.JButton findAllB;
    private javax.swing.JTextField findTF;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JCheckBox matchCB;
    private javax.swing.JTable matchesJTable;
    private javax.swing.JCheckBox partialCB;
    private javax.swing.JButton replaceAllB;
    private javax.swing.JButton replaceB;
    private javax.swing.JTextField replaceTF;
    private javax.swing.JLabel replaceWithL;
}
