/*
 * Builds a ComponentPalette next to a shown editor and checks three things: which beans the
 * palette offers, that a button arms the editor so the next click places that bean, and that the
 * editor's component limit refuses further adds and pastes. Bean names are full class names under
 * the shared prefix P.
 */
package com.norsavia.designboard;

import static com.norsavia.TestGui.click;
import static com.norsavia.TestGui.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavia.TestGui;
import com.norsavia.components.logmessage.LogMessage;
import com.norsavia.components.start.Start;
import com.norsavia.design.DesignComponent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Point;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The classic toolbox joined to the editor as AppBuilder joins it, and the
 * licence's component limit.
 */
class ToolboxTest {
    private static final String P = "com.norsavia.components.";

    /** Collects the buttons inside the container, in order. */
    private static List<JButton> buttons(Container c, List<JButton> out) {
        // Depth-first in component order; a JButton is collected but not searched inside.
        for (Component child : c.getComponents()) {
            if (child instanceof JButton) {
                out.add((JButton)child);
            } else if (child instanceof Container) {
                buttons((Container)child, out);
            }
        }
        return out;
    }

    private static JButton byTip(Container c, String tip) {
        // get fails the calling test when no button carries the tip.
        return buttons(c, new ArrayList<>()).stream().filter(b -> tip.equals(b.getToolTipText())).findFirst().get();
    }

    @Test
    void classicPaletteListsPresentBeansAndItsButtonArmsTheEditor() throws Exception {
        DesignEditor editor = TestGui.showEditor(10);
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream oldErr = System.err;
        ComponentPalette palette = onEdt(() -> {
            ComponentPalette p = new ComponentPalette();
            // Standard error is captured only while the beans load, and restored in finally so a
            // failing load does not leave it redirected.
            System.setErr(new PrintStream(err, true));
            try {
                p.addJFSBeans("General", new String[] {P + "start.Start", P + "functionstart.FunctionStart",
                    P + "logmessage.LogMessage", P + "jumpto.JumpTo", P + "stop.Stop"});
                p.addJFSBeans("Data", new String[] {P + "datetime.DateTime", P + "sqlread.SqlRead"});
            } finally {
                System.setErr(oldErr);
            }
            p.setDesignEditor(editor);
            JFrame frame = (JFrame)SwingUtilities.getWindowAncestor(editor);
            frame.getContentPane().add(p, BorderLayout.NORTH);
            frame.validate();
            return p;
        });
        List<String> tips = new ArrayList<>();
        buttons(palette, new ArrayList<>()).forEach(b -> tips.add(b.getToolTipText()));
        // Of the seven names, only Start, LogMessage and Stop give buttons, in listed order and
        // under their display names. That leaves the Data category empty.
        assertEquals(List.of("Start", "Log Message", "Stop"), tips);
        assertEquals(1, ((JTabbedPane)palette.getComponent(0)).getTabCount(), "a category of absent beans adds no tab");
        // Names that gave no button are reported on standard error; the check covers one from each
        // category.
        assertTrue(err.toString().contains("FunctionStart") && err.toString().contains("SqlRead"), err.toString());

        DesignComponent placed = onEdt(() -> {
            byTip(palette, "Start").doClick();
            // The button arms the editor, and the click places a Start whose location is the click
            // point.
            click(editor.getActiveSheetGUI(), 120, 90);
            return editor.getDesign().getComponents()[0];
        });
        assertEquals(1, editor.getDesign().getComponentCount());
        assertTrue(placed.getGAppBean() instanceof Start);
        assertEquals(new Point(120, 90), placed.getGuiLocation());
    }

    @Test
    void licenceLimitRefusesAnotherAddOrPaste() throws Exception {
        // With a limit of one, the Start placed below fills it and is copied, so the paste has
        // something to add.
        DesignEditor editor = TestGui.showEditor(1);
        DesignSheetGUI sheet = editor.getActiveSheetGUI();
        onEdt(() -> {
            editor.addComponent(P + "start.Start");
            click(sheet, 100, 100);
            editor.editSelectAll();
            editor.editCopy();
            return null;
        });
        // Both a new add and a paste must be refused with a message answered OK. Each must leave
        // the cursor at default and let the later click place nothing.
        for (Runnable another : new Runnable[] {() -> editor.addComponent(P + "stop.Stop"), editor::editPaste}) {
            TestGui.answerNextDialog("OK");
            int cursor = onEdt(() -> {
                another.run();
                return sheet.getCursor().getType();
            });
            assertEquals(Cursor.DEFAULT_CURSOR, cursor, "refused, so nothing is armed");
            onEdt(() -> {
                click(sheet, 300, 300);
                return null;
            });
            assertEquals(1, editor.getDesign().getComponentCount());
        }
    }
}
