/*
 * Drives FindAndReplaceDialog on the event thread against a one-sheet design of LogMessage beans,
 * reaching its private text fields and match table by reflection. Find All fills the table with
 * one row per matching property, holding component name then property path. The replace buttons
 * rewrite the values behind those rows; Replace All then leaves the table empty.
 */
package com.norsavia.rtappbuilder;

import static com.norsavia.TestGui.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavia.TestGui;
import com.norsavia.components.logmessage.LogMessage;
import com.norsavia.design.Design;
import com.norsavia.design.DesignSheet;


import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/** Edit > Find and Replace: Find All lists matching property values, Replace All rewrites them. */
class FindAndReplaceDialogTest {

    private static Object field(Object o, String name) throws Exception {
        // Looked up on FindAndReplaceDialog itself, so only fields declared there can be read.
        java.lang.reflect.Field f = FindAndReplaceDialog.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static LogMessage log(Design design, String name, String message) throws Exception {
        // Every bean lands at 10,10 on the first sheet; position plays no part in the search.
        LogMessage bean = (LogMessage)TestGui.place(design, design.getSheets().get(0), LogMessage.class, name, 10, 10)
                .getGAppBean();
        bean.setMessage(message);
        return bean;
    }

    @Test
    void findAllThenReplaceAllRewritesMessages() throws Exception {
        Design design = new Design();
        design.addSheet(new DesignSheet());
        LogMessage pump = log(design, "Log1", "Pump on");
        LogMessage valve = log(design, "Log2", "valve on");
        design.setDesignChanged(false);
        onEdt(() -> {
            FindAndReplaceDialog d = new FindAndReplaceDialog(null, design);
            d.showDialog();
            JTextField find = (JTextField)field(d, "findTF");
            JTable table = (JTable)field(d, "matchesJTable");

            // Blank text is refused with its message and finds nothing.
            find.setText("  ");
            TestGui.answerNextDialog("OK");
            TestGui.findButton(d.getContentPane(), "Find All").doClick();
            assertEquals(0, table.getRowCount());

            find.setText("pump");
            // Partial matching ignores case here: pump is found inside Pump on but not in valve
            // on, giving one row for Log1's message property.
            TestGui.findButton(d.getContentPane(), "Partial").doClick();
            TestGui.findButton(d.getContentPane(), "Find All").doClick();
            assertEquals(1, table.getRowCount());
            assertEquals("Log1", table.getValueAt(0, 0));
            assertEquals(".message", table.getValueAt(0, 1));

            ((JTextField)field(d, "replaceTF")).setText("Motor");
            // Only the matched part is replaced, so Pump on becomes Motor on. The design counts as
            // changed because the flag was cleared after setup.
            TestGui.findButton(d.getContentPane(), "Replace All").doClick();
            assertEquals(0, table.getRowCount());
            d.dispose();
            return null;
        });
        assertEquals("Motor on", pump.getMessage());
        assertEquals("valve on", valve.getMessage());
        assertTrue(design.isDesignChanged());
    }

    @Test
    void replaceSelectedWithMatchCaseReplacesWholeValue() throws Exception {
        Design design = new Design();
        design.addSheet(new DesignSheet());
        LogMessage a = log(design, "Log1", "Pump");
        LogMessage b = log(design, "Log2", "pump");
        LogMessage c = log(design, "Log3", "pump on");
        onEdt(() -> {
            FindAndReplaceDialog d = new FindAndReplaceDialog(null, design);
            ((JTextField)field(d, "findTF")).setText("pump");
            // With Match Case and without Partial, pump matches only a whole equal value: Pump
            // fails on case and pump on on length, so Log2 is the only row.
            TestGui.findButton(d.getContentPane(), "Match Case").doClick();
            TestGui.findButton(d.getContentPane(), "Find All").doClick();
            JTable table = (JTable)field(d, "matchesJTable");
            assertEquals(1, table.getRowCount());
            table.setRowSelectionInterval(0, 0);
            ((JTextField)field(d, "replaceTF")).setText("fan");
            // Acts on the selected row alone and replaces the whole value with fan.
            TestGui.findButton(d.getContentPane(), "Replace Selected").doClick();
            d.dispose();
            return null;
        });
        assertEquals("Pump", a.getMessage());
        assertEquals("fan", b.getMessage());
        assertEquals("pump on", c.getMessage());
    }
}
