/*
 * The static openDialogs map keeps at most one dialog per component. openEditorDialog reuses a
 * dialog from the map, and the overridden dispose removes it. The constructor introspects the
 * bean's read/write properties of the listed simple types and builds a checkbox or text field for
 * each. properties and editors are parallel lists matched by index. onOK parses every value first,
 * then checks and applies a rename with an undo edit, then sets the caption and properties inside
 * prePropertiesUpdate/postPropertiesUpdate, and finally fires a change event and repaints the
 * sheet.
 */
package com.norsavia.designboard;

import com.norsavia.design.Design;
import com.norsavia.design.DesignChangeEvent;
import com.norsavia.design.DesignComponent;
import com.norsavia.design.DesignElement;
import com.norsavia.design.GAppBean;
import com.norsavia.design.InvalidDesignArgument;
import com.norsavia.designboard.undo.ComponentRenameUndoableEdit;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.undo.UndoManager;

/**
 * Non-modal dialog editing a component's name, caption and the bean's simple properties
 * (strings, numbers and booleans with a getter and a setter). A component has at most one open.
 */
@SuppressWarnings("serial")
class DesignComponentEditorDialog extends JDialog {
    /**
     * Matching is by exact class, so properties of other types such as short or char get no
     * editor.
     */
    private static final List<Class<?>> EDITABLE_TYPES = Arrays.asList(String.class,
            int.class, Integer.class, long.class, Long.class, double.class, Double.class,
            float.class, Float.class, boolean.class, Boolean.class);
    /**
     * An entry exists only between a successful construction and dispose, which is what
     * isEditorDialogOpen reports.
     */
    private static final HashMap<DesignComponent, DesignComponentEditorDialog> openDialogs = new HashMap<>();

    private final DesignComponent comp;
    private final DesignSheetGUI sheetGUI;
    private final UndoManager undoManager;
    private final JTextField nameField;
    private final JTextField captionField;
    /**
     * Index i here pairs with index i in editors, and onOK relies on that order.
     */
    private final ArrayList<PropertyDescriptor> properties = new ArrayList<>();
    private final ArrayList<JComponent> editors = new ArrayList<>();

    /**
     * Opens the dialog of a component, or brings its open dialog to the front.
     *
     * @param comp the component
     * @param sheetGUI the sheet showing it
     * @param undoManager records a rename
     * @throws Exception when the bean's properties cannot be read
     */
    static void openEditorDialog(DesignComponent comp, DesignSheetGUI sheetGUI, UndoManager undoManager) throws Exception {
        DesignComponentEditorDialog dialog = openDialogs.get(comp);
        if (dialog == null) {
            // If the constructor throws, nothing is put in the map, so a later call tries again.
            dialog = new DesignComponentEditorDialog(comp, sheetGUI, undoManager);
            openDialogs.put(comp, dialog);
            dialog.setLocationRelativeTo(sheetGUI);
            // The dialog is modeless, so this returns at once and toFront below applies to new and
            // existing dialogs alike.
            dialog.setVisible(true);
        }
        dialog.toFront();
    }

    /**
     * @param comp a component
     * @return true while its dialog is open
     */
    static boolean isEditorDialogOpen(DesignComponent comp) {
        return openDialogs.containsKey(comp);
    }

    private DesignComponentEditorDialog(DesignComponent comp, DesignSheetGUI sheetGUI, UndoManager undoManager) throws Exception {
        // The title keeps the name the component had when the dialog opened.
        super(SwingUtilities.getWindowAncestor(sheetGUI), "Properties of " + comp.getName());
        this.comp = comp;
        this.sheetGUI = sheetGUI;
        this.undoManager = undoManager;
        GAppBean bean = comp.getGAppBean();
        JPanel fields = new JPanel(new GridLayout(0, 2, 4, 4));
        nameField = new JTextField(comp.getName(), 20);
        // A null caption shows as empty text, and OK then writes "" back as the caption.
        captionField = new JTextField(bean.getCaption() == null ? "" : bean.getCaption());
        fields.add(new JLabel("Name:"));
        fields.add(nameField);
        fields.add(new JLabel("Caption:"));
        fields.add(captionField);
        // Passing GAppBean as the stop class leaves out properties declared on GAppBean and its
        // superclasses.
        for (PropertyDescriptor pd : Introspector.getBeanInfo(bean.getClass(), GAppBean.class).getPropertyDescriptors()) {
            if (pd.getReadMethod() == null || pd.getWriteMethod() == null || !EDITABLE_TYPES.contains(pd.getPropertyType())) {
                continue;
            }
            // A failing getter throws out of the constructor and on through openEditorDialog.
            Object value = pd.getReadMethod().invoke(bean);
            JComponent editor;
            if (pd.getPropertyType() == boolean.class || pd.getPropertyType() == Boolean.class) {
                // A null Boolean shows as unchecked.
                editor = new JCheckBox("", Boolean.TRUE.equals(value));
            } else {
                editor = new JTextField(value == null ? "" : value.toString());
            }
            properties.add(pd);
            editors.add(editor);
            fields.add(new JLabel(pd.getDisplayName() + ":"));
            fields.add(editor);
        }
        JButton okB = new JButton("OK");
        okB.addActionListener(e -> onOK());
        JButton cancelB = new JButton("Cancel");
        cancelB.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(okB);
        buttons.add(cancelB);
        JPanel content = new JPanel(new BorderLayout(4, 4));
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        content.add(fields, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        getRootPane().setDefaultButton(okB);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
    }

    /**
     * Closes the dialog; the component can then be edited again or deleted.
     */
    @Override
    public void dispose() {
        // Closing by the window frame also arrives here through DISPOSE_ON_CLOSE, so the map entry
        // is always removed.
        openDialogs.remove(comp);
        super.dispose();
    }

    private void onOK() {
        Object[] values = new Object[properties.size()];
        // All values are parsed before anything changes, so one bad number leaves the bean
        // untouched and the dialog open.
        for (int i = 0; i < values.length; i++) {
            try {
                values[i] = parse(properties.get(i).getPropertyType(), editors.get(i));
            } catch (NumberFormatException ex) {
                error("Invalid number for " + properties.get(i).getDisplayName() + ".");
                return;
            }
        }
        Design design = sheetGUI.getDesign();
        GAppBean bean = comp.getGAppBean();
        String oldName = comp.getName();
        // The trimmed name goes to setName, which may reject it with InvalidDesignArgument.
        String newName = nameField.getText().trim();
        if (!newName.equals(oldName)) {
            // The duplicate test is case-sensitive and skips the edited component itself.
            if (Arrays.stream(design.getComponents()).anyMatch(c -> c != comp && newName.equals(c.getName()))) {
                error("The name " + newName + " is already used by another component.");
                return;
            }
            try {
                bean.setName(newName);
            } catch (InvalidDesignArgument ex) {
                error(ex.getMessage());
                return;
            }
            // An undo edit is recorded only when the name changed and setName succeeded. It is
            // recorded before the properties are set, so if a setter later fails, the rename stays
            // applied and undoable.
            undoManager.addEdit(new ComponentRenameUndoableEdit(comp, oldName, newName));
        }
        bean.prePropertiesUpdate();
        try {
            bean.setCaption(captionField.getText());
            for (int i = 0; i < values.length; i++) {
                // Setters run in list order, so if one throws, the earlier properties stay set.
                properties.get(i).getWriteMethod().invoke(bean, values[i]);
            }
            bean.modified();
        } catch (Exception ex) {
            // getCause unwraps the InvocationTargetException from invoke to show the setter's own
            // exception.
            error("Error setting the properties: " + (ex.getCause() != null ? ex.getCause() : ex));
            return;
        } finally {
            // finally pairs every prePropertiesUpdate with postPropertiesUpdate, even when a
            // setter throws; modified runs only when all setters succeeded.
            bean.postPropertiesUpdate();
        }
        ArrayList<DesignElement> changed = new ArrayList<>();
        changed.add(comp);
        design.designChanged(new DesignChangeEvent(changed, DesignChangeEvent.CHANGED));
        design.revalidate();
        sheetGUI.repaint();
        dispose();
    }

    /**
     * A checkbox yields a Boolean, and String text is returned untrimmed. Other text is trimmed,
     * and empty text gives null for wrapper types. For primitives, empty text reaches valueOf and
     * throws NumberFormatException, which onOK reports: "" gives null for Integer, an error for
     * int, and " 42 " gives 42.
     */
    private static Object parse(Class<?> type, JComponent editor) {
        if (editor instanceof JCheckBox) {
            return ((JCheckBox)editor).isSelected();
        }
        String text = ((JTextField)editor).getText();
        if (type == String.class) {
            return text;
        }
        text = text.trim();
        if (text.isEmpty() && !type.isPrimitive()) {
            return null;
        }
        if (type == int.class || type == Integer.class) {
            return Integer.valueOf(text);
        }
        if (type == long.class || type == Long.class) {
            return Long.valueOf(text);
        }
        if (type == double.class || type == Double.class) {
            return Double.valueOf(text);
        }
        // Only float and Float remain among the text-edited types at this point.
        return Float.valueOf(text);
    }

    private void error(String message) {
        JOptionPane.showMessageDialog(this, message, "Error", JOptionPane.ERROR_MESSAGE);
    }
}
