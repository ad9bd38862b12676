/*
 * Builds each dialog straight from its constructor on the event thread, finds its fields and
 * buttons by type and text, and drives them through onEdt. The properties test checks two cases. A
 * period that is not a number is refused, with the resulting message answered by a watcher thread;
 * a valid period is stored together with the description and marks the design changed. The
 * variables test checks the chooser in viewer mode: only the LogMessage's variable is listed, and
 * only Close is offered.
 */
package com.norsavia.design.gui;

import static com.norsavia.TestGui.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavia.TestGui;
import com.norsavia.components.logmessage.LogMessage;
import com.norsavia.components.start.Start;
import com.norsavia.design.Design;
import com.norsavia.design.DesignSheet;
import com.norsavia.designboard.DesignEditor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * Application > Properties and View > Variables, opened with the arguments AppBuilder gives them.
 */
class SettingsDialogsTest {

    /**
     * Depth-first, returning the first component of the type in component order; the tests rely on
     * the properties dialog's first JTextField being the period.
     */
    private static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T t = find((Container)child, type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    private static Design design() {
        Design design = new Design();
        design.addSheet(new DesignSheet());
        return design;
    }

    @Test
    void propertiesDialogRefusesBadPeriodThenStoresDescriptionAndPeriod() throws Exception {
        Design design = design();
        design.setDescription("old");
        long period = design.getGAppThread(design.getDefaultThreadName()).getRepeatInterval();
        // The frame serves only as the dialog's owner and is never shown.
        GAppPropertiesDialog dialog = onEdt(() -> new GAppPropertiesDialog((Frame)new JFrame(), design));
        JTextArea description = find(dialog, JTextArea.class);
        JTextField periodField = find(dialog, JTextField.class);
        assertEquals("old", description.getText());
        assertEquals(String.valueOf(period), periodField.getText());

        // Armed before the click, because a modal message opened during doClick blocks the event
        // thread until another thread presses it.
        TestGui.answerNextDialog("OK");
        onEdt(() -> {
            description.setText("Logs a count");
            periodField.setText("fast");
            // The properties dialog is never made visible, so the watcher, which skips dialogs
            // that are not showing, cannot press this dialog's OK in place of the message's.
            TestGui.findButton(dialog, "OK").doClick();
            return null;
        });
        // Displayability is checked rather than showing, since the dialog was never shown; after
        // an accepted OK it is no longer displayable.
        assertTrue(dialog.isDisplayable(), "refused: the dialog stays open");
        assertEquals("old", design.getDescription());
        // The description typed before the refused OK was not stored either, so nothing is applied
        // until every field passes.
        assertFalse(design.isDesignChanged());

        onEdt(() -> {
            // The description field still holds the text typed earlier, so this OK stores it as
            // well.
            periodField.setText("250");
            TestGui.findButton(dialog, "OK").doClick();
            return null;
        });
        assertFalse(dialog.isDisplayable());
        assertEquals("Logs a count", design.getDescription());
        assertEquals(250, design.getGAppThread(design.getDefaultThreadName()).getRepeatInterval());
        assertTrue(design.isDesignChanged());
    }

    @Test
    void variablesViewerListsTheDesignsVariablesWithOnlyClose() throws Exception {
        Design design = design();
        // Start1 is placed too, yet only one row is expected, so Start1 adds no rows.
        TestGui.place(design, design.getSheets().get(0), Start.class, "Start1", 0, 0);
        TestGui.place(design, design.getSheets().get(0), LogMessage.class, "LogMessage1", 100, 0);
        DesignEditor editor = TestGui.showEditor(design, 10);
        DesignVariableChooser chooser = onEdt(() -> {
            // Modeless, so setVisible returns at once and the test can read the table; setAsViewer
            // comes before setVisible, so the dialog appears as a viewer from the start.
            DesignVariableChooser c = new DesignVariableChooser(editor, design, 1, false, null, Dialog.ModalityType.MODELESS);
            c.setAsViewer();
            c.setVisible(true);
            return c;
        });
        JTable table = find(chooser, JTable.class);
        // Columns are read by index: component name, variable name, type.
        assertEquals(1, table.getRowCount());
        assertEquals("LogMessage1", table.getValueAt(0, 0));
        assertEquals("count", table.getValueAt(0, 1));
        assertEquals("Integer", table.getValueAt(0, 2));
        assertNull(TestGui.findButton(chooser, "Select"));
        assertNotNull(TestGui.findButton(chooser, "Close"));
        onEdt(() -> {
            TestGui.findButton(chooser, "Close").doClick();
            return null;
        });
        // Only showing is checked after Close, not disposal.
        assertFalse(chooser.isShowing());
    }
}
