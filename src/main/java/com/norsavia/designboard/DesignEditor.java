/*
 * A Swing panel that shows each sheet of a Design as a tab holding a DesignScrollPane and forwards
 * edit commands to whichever sheet GUI is active. The tab popup menu adds, inserts, removes and
 * moves sheets, and each action changes both the tab pane and the Design so that tab order matches
 * sheet order. Those actions and the edit commands use the design field, so setDesign with a
 * non-null design must come first. One DesignUndoManager is shared by every sheet GUI and is
 * cleared when a sheet is removed or the design is replaced. The inner TabTitleEditor renames a
 * tab by placing a text field over it and commits the new name on Enter, focus loss, a click or a
 * tab change.
 */
package com.norsavia.designboard;

import com.norsavia.design.Design;
import com.norsavia.design.DesignChangeEvent;
import com.norsavia.design.DesignSheet;
import com.norsavia.design.runtime.ThreadExecutionPath;
import com.norsavia.design.runtime.data.IAppLiveData;
import com.norsavia.designboard.undo.DesignUndoManager;
import com.norsavia.memdb.client.LicenseInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DesignEditor extends JPanel {

    /**
     * Handed to every DesignSheetGUI built here, so one undo history covers all sheets of the
     * design.
     */
    DesignUndoManager undoManager;
    private Design design;
    /**
     * Read by editPaste and addComponent to cap how many components the application may hold.
     */
    transient LicenseInfo license;
    /**
     * Its constructor registers it as a change, mouse and key-binding listener on tabbedPane, so
     * keeping this reference is all that is needed to enable renaming.
     */
    TabTitleEditor tabTitleEditor;

    public DesignEditor(LicenseInfo license) {
        // Must run first because it creates tabbedPane and tabPopupMenu, which the following lines
        // use.
        initComponents();
        
        this.license = license;
        
        // Installs the custom tab UI, passing the pane's current background and a second color.
        tabbedPane.setUI(new DesignEditorTabbedPaneUI(tabbedPane.getBackground(), new Color(200,200,255)));
        undoManager = new DesignUndoManager();
        tabTitleEditor = new TabTitleEditor(tabbedPane);
        // A right-button press anywhere on the pane opens the sheet menu at the pointer.
        // TabTitleEditor also listens for clicks on the same pane.
        tabbedPane.addMouseListener(new MouseAdapter() {
           @Override
            public void mousePressed(MouseEvent evt) {
               if (evt.getButton() == MouseEvent.BUTTON3) {
                    tabPopupMenu.show(tabbedPane, evt.getX(), evt.getY());
                    evt.consume();
                }
            }
        });
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        tabPopupMenu = new JPopupMenu();
        addSheet = new JMenuItem();
        insertSheet = new JMenuItem();
        removeSheet = new JMenuItem();
        moveSheetToRight = new JMenuItem();
        moveSheetToLeft = new JMenuItem();
        tabbedPane = new JTabbedPane();

        addSheet.setText("Add Sheet");
        addSheet.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addSheetActionPerformed(evt);
            }
        });
        tabPopupMenu.add(addSheet);

        insertSheet.setText("Insert Sheet");
        insertSheet.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                insertSheetActionPerformed(evt);
            }
        });
        tabPopupMenu.add(insertSheet);

        removeSheet.setText("Remove Sheet");
        removeSheet.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removeSheetActionPerformed(evt);
            }
        });
        tabPopupMenu.add(removeSheet);

        moveSheetToRight.setText("Move Right");
        moveSheetToRight.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                moveSheetToRightActionPerformed(evt);
            }
        });
        tabPopupMenu.add(moveSheetToRight);

        moveSheetToLeft.setText("Move Left");
        moveSheetToLeft.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                moveSheetToLeftActionPerformed(evt);
            }
        });
        tabPopupMenu.add(moveSheetToLeft);

        setLayout(new BorderLayout());

        tabbedPane.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                tabbedPaneStateChanged(evt);
            }
        });
        add(tabbedPane, BorderLayout.CENTER);
    }

    /**
     * Keeps activeSheetGUI in step with the selected tab. It becomes null when no tab is selected,
     * for example after removeAll. Grabbing focus sends later key input to the newly shown sheet.
     */
    private void tabbedPaneStateChanged(javax.swing.event.ChangeEvent evt) {
        Component selComp = tabbedPane.getSelectedComponent();
        if (selComp != null && selComp instanceof DesignScrollPane) {
            activeSheetGUI = ((DesignScrollPane)selComp).getDesignSheetGUI();
            activeSheetGUI.grabFocus();
        } else 
            activeSheetGUI = null;
    }
    
    /**
     * Matches by identity. If no tab holds the given sheet, neither the selection nor
     * activeSheetGUI changes.
     */
    public void selectTab(DesignSheetGUI sheet) {
        Component[] childrens = tabbedPane.getComponents();
        for (Component comp : childrens) {
            if (comp instanceof DesignScrollPane) {
                DesignScrollPane dsgScrollPane = (DesignScrollPane)comp;
                if (dsgScrollPane.getDesignSheetGUI() == sheet) {
                    activeSheetGUI = sheet;
                    tabbedPane.setSelectedComponent(comp);
                    break;
                }
            }
        }
    }

    /**
     * The new sheet is appended both to the model and as the last tab, so the positions of the
     * model and the tab pane stay aligned.
     */
    private void addSheetActionPerformed(java.awt.event.ActionEvent evt) {
        DesignSheet sheet = new DesignSheet();
        design.addSheet(sheet);
        DesignScrollPane designScrollPane = new DesignScrollPane(new DesignSheetGUI(sheet, design, undoManager));
        // The tab label is the sheet's name.
        tabbedPane.add(sheet.getSheetName(), designScrollPane);
        tabbedPane.setSelectedComponent(designScrollPane);
        activeSheetGUI = designScrollPane.getDesignSheetGUI();
        design.designChanged(new DesignChangeEvent());
    }

    /**
     * Acts on the selected tab only. Nothing happens when no tab is selected.
     */
    private void removeSheetActionPerformed(java.awt.event.ActionEvent evt) {
        Component comp = tabbedPane.getSelectedComponent();
        if (comp == null || !(comp instanceof DesignScrollPane))
            return;
        
        // At least one sheet always remains. With a single sheet, the user gets an error and
        // nothing is removed.
        if (design.getSheetsCount() < 2) {
            JOptionPane.showMessageDialog(this, "All sheets can't be removed.", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        int res = JOptionPane.showConfirmDialog(this, "Deleting sheet will also remove all blocks within the sheet\nDo you want to continue?", "Confirm Delete", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        if (res == JOptionPane.YES_OPTION) {
            DesignSheetGUI sheetGUI = ((DesignScrollPane)comp).getDesignSheetGUI();
            // Edits made on the removed sheet can no longer be undone.
            design.removeSheet(sheetGUI.getDesignSheet());
            undoManager.discardAllEdits();
            // Removing the selected tab changes the selection, and the change listener then moves
            // activeSheetGUI to the tab that takes its place.
            tabbedPane.remove(comp);
            sheetGUI.deleted();
        }
    }

    /**
     * Bounds checks at either end are left to moveDesignSheet.
     */
    private void moveSheetToRightActionPerformed(java.awt.event.ActionEvent evt) {
        Component comp = tabbedPane.getSelectedComponent();
        if (comp == null || !(comp instanceof DesignScrollPane))
            return;
        
        moveDesignSheet((DesignScrollPane)comp, true);
    }

    private void moveSheetToLeftActionPerformed(java.awt.event.ActionEvent evt) {
         Component comp = tabbedPane.getSelectedComponent();
         if (comp == null || !(comp instanceof DesignScrollPane))
            return;
        
        moveDesignSheet((DesignScrollPane)comp, false);
    }

    /**
     * The sheet is appended and then moved to the selected index, so it lands before the selected
     * sheet. With tabs A, B, C and B selected (index 1), the result is A, new, B, C, and the same
     * order holds in the model.
     */
    private void insertSheetActionPerformed(java.awt.event.ActionEvent evt) {
        int idx = tabbedPane.getSelectedIndex();
        DesignSheet sheet = new DesignSheet();
        design.addSheet(sheet);
        design.moveSheet(sheet, idx);
        DesignScrollPane designScrollPane = new DesignScrollPane(new DesignSheetGUI(sheet, design, undoManager));
        // The label is the sheet name and the tooltip is the sheet title.
        tabbedPane.insertTab(sheet.getSheetName(), null, designScrollPane, designScrollPane.getDesignSheetGUI().getSheetTitle(), idx);
        tabbedPane.setSelectedComponent(designScrollPane);
        activeSheetGUI = designScrollPane.getDesignSheetGUI();
    }
        
    public Design getDesign() {
        return design;
    }
    public DesignUndoManager getUndoManager() {
        return undoManager;
    }
    /**
     * Replaces the tabs and undo history of the previous design with one tab per sheet of the new
     * design. Passing null only clears every tab; either way a "design" property change is fired.
     */
    public void setDesign(Design newDesign) {
        // Old sheet GUIs are notified before the tabs are cleared, because getDesignSheetGUIs
        // reads them from the tabs.
        Design oldDesign = design;
        for (DesignSheetGUI sheetGUI : getDesignSheetGUIs())
            sheetGUI.deleted();
        // Clearing the tabs fires a selection change that sets activeSheetGUI to null.
        tabbedPane.removeAll();
        undoManager.discardAllEdits();
        
        this.design = newDesign;
        if (this.design != null) {
            for (DesignSheet sheet : design.getSheets()) {
                DesignSheetGUI sheetGUI = new DesignSheetGUI(sheet, design, undoManager);
                tabbedPane.add(sheet.getSheetName(), new DesignScrollPane(sheetGUI));
                // statusLabel may still be null here. A later setStatusLabel call passes the label
                // to every sheet.
                sheetGUI.setStatusLabel(statusLabel);
                sheetGUI.unselectAll();
            }
            // After the adds, the first tab is selected. This cast needs newDesign to have at
            // least one sheet, since with none the selected component is null.
            activeSheetGUI = ((DesignScrollPane)tabbedPane.getSelectedComponent()).getDesignSheetGUI();
            
            // revalidate later, only if the design was not replaced in the meantime
            SwingUtilities.invokeLater(() -> {
                // Compared by identity when the queued task runs. If setDesign was called again in
                // the meantime, the superseded design is not revalidated.
                if (design == newDesign) {
                    newDesign.revalidate();
                }
            });
        }
        
        // Swing skips firing when both values are non-null and equal, so setting the same design
        // again rebuilds the tabs without notifying listeners.
        firePropertyChange("design", oldDesign, newDesign);
    }
    
    /**
     * Moves a tab one place and repeats the move in the model at the same index. A tab already at
     * the matching end stays put. With three tabs, moving index 2 right does nothing, while moving
     * index 0 right reinserts it at index 1. The reinserted tab is labelled with the sheet title
     * rather than the sheet name.
     */
    public void moveDesignSheet(DesignScrollPane scrollPane, boolean right) {
        if (scrollPane == null)
            return;
        
        int idx = tabbedPane.indexOfComponent(scrollPane);
        if (idx < 0)
            return;
        
        // Read before the tab is removed, because removing the selected tab changes the selection
        // and, through the change listener, activeSheetGUI. Reselecting the new index restores the
        // selection.
        boolean active = (scrollPane.getDesignSheetGUI() == activeSheetGUI);
        if (right && idx < tabbedPane.getTabCount()-1) {
            idx++;
            tabbedPane.remove(scrollPane);
            tabbedPane.insertTab(scrollPane.getDesignSheetGUI().getSheetTitle(), null, scrollPane, scrollPane.getDesignSheetGUI().getSheetTitle(), idx);
            if (active)
                tabbedPane.setSelectedIndex(idx);
            
            // Uses the same index as the tab pane, which keeps sheet order equal to tab order.
            design.moveSheet(scrollPane.getDesignSheetGUI().getDesignSheet(), idx);
        }
        
        else if (!right && idx > 0) {
            idx--;
            tabbedPane.remove(scrollPane);
            tabbedPane.insertTab(scrollPane.getDesignSheetGUI().getSheetTitle(), null, scrollPane, scrollPane.getDesignSheetGUI().getSheetTitle(), idx);
            if (active)
                tabbedPane.setSelectedIndex(idx);
        
            design.moveSheet(scrollPane.getDesignSheetGUI().getDesignSheet(), idx);
        }
    }
    
    /**
     * The sheet that receives edit, highlight and insert commands. It is null when there is no
     * design or no selected sheet tab.
     */
    private DesignSheetGUI activeSheetGUI = null;
    /**
     * Kept so that sheets created later by setDesign receive the same label.
     */
    private JLabel statusLabel;
    public void setStatusLabel(JLabel label) {
        this.statusLabel = label;
        for (DesignSheetGUI sheet : getDesignSheetGUIs()) {
            sheet.setStatusLabel(statusLabel);
        }
    }
    
    /**
     * Built from the current tabs in tab order. The array is empty when there are no tabs.
     */
    public DesignSheetGUI[] getDesignSheetGUIs() {
        ArrayList<DesignSheetGUI> list = new ArrayList<>();
        
        Component[] comps = tabbedPane.getComponents();
        for (Component comp : comps) {
            if (comp instanceof DesignScrollPane)
                list.add(((DesignScrollPane)comp).getDesignSheetGUI());
        }
        return list.toArray(new DesignSheetGUI[list.size()]);
    }
    
    /**
     * Although the method declares Exception, every failure from the sheet is caught and shown in
     * a dialog. Without an active sheet, nothing happens.
     */
    public void editCopy() throws Exception {
        if (activeSheetGUI!=null) {
            try {
                activeSheetGUI.editCopy();
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this, "Error copying: "+ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                ex.printStackTrace();
            }
        }
    }
    public void editSelectAll() {
        if (activeSheetGUI!=null)
            activeSheetGUI.editSelectAll();
    }
    public void editCut() throws Exception {
        if (activeSheetGUI!=null) {
            try {
                activeSheetGUI.editCut();
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this, "Error cutting: "+ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                ex.printStackTrace();
            }
        }
    }
    public void editDelete() {
        if (activeSheetGUI!=null) {
            try {
                activeSheetGUI.editDelete();
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this, "Error deleting: "+ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                ex.printStackTrace();
            }
        }
    }
    /**
     * A paste is refused once the component count reaches the license maximum. With a maximum of
     * 50 and 50 components present, the user sees an error dialog and the sheet's paste is never
     * called.
     */
    public void editPaste() {
        if (activeSheetGUI!=null) {
            try {
                if (design.getComponentCount() >= license.getMaxAppComponents())
                    throw new Exception("Current license allows a maximum of "+license.getMaxAppComponents()+" components in an application");
                
                activeSheetGUI.editPaste();
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this, "Error pasting: "+ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
    
    public void insertSpace()  {
        if (activeSheetGUI!=null) {
            try {
                activeSheetGUI.editInsertSpace();
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this, "Error inserting space: "+ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                ex.printStackTrace();
            }
        }
    }
    public void deleteSpace() {
        if (activeSheetGUI!=null) {
            try {
                activeSheetGUI.editDeleteSpace();
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this, "Error deleting space: "+ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                ex.printStackTrace();
            }
        }
    }
    
    public void addComponent(String beanName) {
        if (activeSheetGUI!=null) {
            try {
                // Applies the same license cap as editPaste before the sheet adds the named
                // component.
                if (design.getComponentCount() >= license.getMaxAppComponents())
                    throw new Exception("Current license allows a maximum of "+license.getMaxAppComponents()+" components in an application");
                
                activeSheetGUI.addComponent(beanName);
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this, "Error adding component: "+ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                ex.printStackTrace();
            }
        }
    }
    
    public void addComment() {
        if (activeSheetGUI!=null) {
            try {
                activeSheetGUI.addComment();
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this, "Error adding comment: "+ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * Only the active sheet is highlighted. A null path clears the highlight on every sheet.
     */
    public void highlightExecutionPath(ThreadExecutionPath[] path, Color highlightColor) {
        // Clearing passes null for both the path and the color to every sheet, including inactive
        // ones.
        if (path == null) {
            for (DesignSheetGUI sheet : getDesignSheetGUIs())
                sheet.highlightExecutionPath(null, null);
        } else if (activeSheetGUI != null)
            activeSheetGUI.highlightExecutionPath(path, highlightColor);
    }
    
    /**
     * Applies to every sheet, not only the active one. hideLiveDataView undoes this across the
     * same set.
     */
    public void showLiveDataView(IAppLiveData liveData) {
        for (DesignSheetGUI sheet : getDesignSheetGUIs())
            sheet.showLiveData(liveData);
    }
    
    public void hideLiveDataView() {
        for (DesignSheetGUI sheet : getDesignSheetGUIs())
            sheet.hideLiveData();
    }
    
    /**
     * Does nothing without a design. The alignment is done by the model, and the pane is
     * revalidated and repainted so the moved blocks are redrawn.
     */
    public void alignComponents(int gridSize) {
        if (design == null)
            return;
        
        design.alignComponents(gridSize);
        tabbedPane.revalidate();
        tabbedPane.repaint();
    }
    
    public DesignSheetGUI getActiveSheetGUI() {
        return this.activeSheetGUI;
    }
    
    /**
     * Uses one shared JTextField, which is installed as the tab component of the tab being
     * renamed. An editing_idx of -1 means no rename is in progress, so every commit path does
     * nothing when idle.
     */
    class TabTitleEditor implements ChangeListener, MouseListener, KeyListener, FocusListener {
        private final JTextField editor = new JTextField();
        private final JTabbedPane tabbedPane;

        public TabTitleEditor(final JTabbedPane tabbedPane) {
            this.tabbedPane = tabbedPane;
            editor.setBorder(BorderFactory.createEmptyBorder());
            editor.addFocusListener(this);
            editor.addKeyListener(this);
            
            // Pressing Enter while the tab pane has focus starts renaming the selected tab.
            tabbedPane.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "start-editing");
            tabbedPane.getActionMap().put("start-editing", new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    startEditing();
                }
            });
            
            // Switching tabs commits any rename in progress before the edited tab is left.
            tabbedPane.addChangeListener(this);
            tabbedPane.addMouseListener(this);
        }
        
        @Override
        public void mouseClicked(MouseEvent me) {
            // With no selected tab there is nothing to rename or commit.
            if (tabbedPane.getSelectedIndex() < 0)
                return;
            
            Rectangle rect = tabbedPane.getUI().getTabBounds(tabbedPane, tabbedPane.getSelectedIndex());
            // A double click inside the selected tab's bounds starts editing. Any other click
            // commits a pending rename.
            if ((rect != null && rect.contains(me.getPoint())) && me.getClickCount() == 2)
                startEditing();
            else
                renameTabTitle(); // commit

        }
        
        /**
         * len is the title length when editing starts, and keyPressed uses it to decide between
         * growing and shrinking the field.
         */
        private int editing_idx=-1, len=-1;
        
        private Dimension dim;
        /**
         * The preferred size at the start is kept in dim and set as the minimum, so the field
         * never gets narrower than the original title.
         */
        private void startEditing() {
            editing_idx = tabbedPane.getSelectedIndex();
            tabbedPane.setTabComponentAt(editing_idx, editor);
            editor.setVisible(true);
            editor.setText(tabbedPane.getTitleAt(editing_idx));
            editor.selectAll();
            editor.requestFocusInWindow();
            len = editor.getText().length();
            dim = editor.getPreferredSize();
            editor.setMinimumSize(dim);
        }
        private void cancelEditing() {
            if (editing_idx >= 0) {
                // Removing the tab component restores the normal title rendering. Focus goes back
                // to the pane so that Enter can start another rename.
                tabbedPane.setTabComponentAt(editing_idx, null);
                editor.setVisible(false);
                editing_idx = -1;
                len = -1;
                editor.setPreferredSize(null);
                tabbedPane.requestFocusInWindow();
            }
        }
        /**
         * The text is trimmed, so "  Main " becomes "Main". A blank or all-space entry keeps the
         * old title, but editing still ends.
         */
        private void renameTabTitle() {
            String title = editor.getText().trim();
            if (editing_idx >= 0 && !title.isEmpty()) {
                tabbedPane.setTitleAt(editing_idx, title);
                Component comp = tabbedPane.getComponentAt(editing_idx);
                if (comp != null && comp instanceof DesignScrollPane) {
                    DesignScrollPane scrollPane = (DesignScrollPane)comp;
                    // Also updates the sheet GUI, so the tab label and the sheet's title stay the
                    // same.
                    scrollPane.getDesignSheetGUI().setSheetTitle(title);
                }
            }
            cancelEditing();
        }
        @Override
        public void stateChanged(ChangeEvent e) {
            renameTabTitle(); // commit
        }

        @Override
        public void mousePressed(MouseEvent e) {}
        @Override
        public void mouseReleased(MouseEvent e) {}
        @Override
        public void mouseEntered(MouseEvent e) {}
        @Override
        public void mouseExited(MouseEvent e) {}
        @Override
        public void keyTyped(KeyEvent e) {}
        @Override
        public void keyPressed(KeyEvent e) {
            int keyCode = e.getKeyCode();
            if (keyCode == KeyEvent.VK_ENTER) {
                renameTabTitle();
            } else if (keyCode == KeyEvent.VK_ESCAPE) {
                cancelEditing();
            }
            else {
                // keyPressed runs before the key's character is added, so the length checked is
                // the one before this key. With "Sheet1" (len 6), once the field holds 7
                // characters the next key clears the preferred size so the field follows its text.
                // Otherwise the size is pinned to dim.
                editor.setPreferredSize(editor.getText().length() > len ? null : dim); //grow or shrink
                tabbedPane.revalidate();
            }
        }
        @Override
        public void keyReleased(KeyEvent e) {}
        @Override
        public void focusGained(FocusEvent e) {}
        @Override
        public void focusLost(FocusEvent e) {
            // Clicking elsewhere keeps the typed title instead of losing it.
            renameTabTitle();
        }
    }
    
    /**
     * Created and wired to their handlers in initComponents.
     */
    private JMenuItem addSheet;
    private JMenuItem insertSheet;
    private JMenuItem moveSheetToLeft;
    private JMenuItem moveSheetToRight;
    private JMenuItem removeSheet;
    private JPopupMenu tabPopupMenu;
    private JTabbedPane tabbedPane;
}
