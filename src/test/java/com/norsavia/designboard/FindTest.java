/*
 * Drives the editor's find through FindCrawler and FindDialog on designs built from LogMessage and
 * Start components at chosen coordinates. crawl calls find with one FindContext until it reports
 * no hit, and after each hit records the name of the selected component. The selection in the
 * active sheet therefore carries the search position from one call to the next. The tests cover
 * order across sheets, wrapping, upward search, filtering of components with broken bindings, and
 * how Find Next copes with deletions, a switched design and the final no-more message.
 */
package com.norsavia.designboard;

import static com.norsavia.TestGui.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.norsavia.TestGui;
import com.norsavia.components.logmessage.LogMessage;
import com.norsavia.components.start.Start;
import com.norsavia.design.Design;
import com.norsavia.design.DesignComponent;
import com.norsavia.design.DesignSheet;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/** Edit > Find: the crawler's order, wrap and broken bindings, and the dialog's Find Next. */
class FindTest {
    /**
     * JUnit makes a new instance for each test method, so every test starts with an empty design.
     */
    private final Design design = new Design();

    /**
     * An empty message leaves a LogMessage unconfigured, which is what the configured check in
     * brokenBindingsStillFilteredByText finds.
     */
    private void log(DesignSheet sheet, String name, int x, int y, String message) throws Exception {
        ((LogMessage)TestGui.place(design, sheet, LogMessage.class, name, x, y).getGAppBean()).setMessage(message);
    }

    private void log(DesignSheet sheet, String name, int x, int y) throws Exception {
        log(sheet, name, x, y, "hi");
    }

    /** Names of the hits of successive finds until the crawl ends. */
    private List<String> crawl(DesignEditor editor, FindContext ctx) throws Exception {
        return onEdt(() -> {
            // The crawler is new on each call but the context is shared; the start follows the
            // current selection, so a later crawl begins from the last hit of an earlier one.
            FindCrawler crawler = new FindCrawler(editor, ctx);
            List<String> hits = new ArrayList<>();
            while (crawler.find(ctx)) {
                // Only the first selected component is read, so each hit is expected to select
                // exactly one.
                hits.add(editor.getActiveSheetGUI().getSelectedComponents().get(0).getName());
            }
            return hits;
        });
    }

    @Test
    void findsInBandOrderAcrossTabsAndWraps() throws Exception {
        DesignSheet s1 = new DesignSheet();
        DesignSheet s2 = new DesignSheet();
        design.addSheet(s1);
        design.addSheet(s2);
        // The expected order C, B, A is neither placement order nor pure y order: C at y 0 comes
        // first, then B at x 20 before A at x 300 though A sits higher, so A and B are taken as
        // one band ordered by x.
        log(s1, "LogA", 300, 40);
        log(s1, "LogB", 20, 60);
        // Start1 does not contain "log" and is never a hit.
        TestGui.place(design, s1, Start.class, "Start1", 10, 5);
        log(s1, "LogC", 500, 0);
        log(s2, "LogD", 50, 50);
        DesignEditor editor = TestGui.showEditor(design, 100);
        FindContext ctx = new FindContext();
        ctx.setSearchText("log");
        ctx.setDown(true);
        // Downward without wrap, the crawl moves to the second sheet for LogD and stops there,
        // leaving that sheet active.
        assertEquals(List.of("LogC", "LogB", "LogA", "LogD"), crawl(editor, ctx));
        assertSame(editor.getDesignSheetGUIs()[1], editor.getActiveSheetGUI());

        // From the selected LogD, wrap goes on at the first sheet and stops before LogD again.
        FindContext wrap = new FindContext();
        wrap.setSearchText("log");
        wrap.setDown(true);
        wrap.setWrap(true);
        assertEquals(List.of("LogD", "LogC", "LogB", "LogA"), crawl(editor, wrap));

        // Upward from LogA, without wrap: back to the first element of the list.
        FindContext up = new FindContext();
        // Upper-case LOG still matches, so the text match ignores case; setDown is left unset
        // here.
        up.setSearchText("LOG");
        // LogA is listed first though it was already selected when this crawl began, as LogD was
        // in the wrap crawl.
        assertEquals(List.of("LogA", "LogB", "LogC"), crawl(editor, up));
    }

    @Test
    void brokenBindingsStillFilteredByText() throws Exception {
        DesignSheet s1 = new DesignSheet();
        design.addSheet(s1);
        // PumpLog and ValveLog get empty messages; PumpOk keeps the message "hi".
        log(s1, "PumpLog", 10, 10, "");
        log(s1, "ValveLog", 200, 10, "");
        log(s1, "PumpOk", 400, 10);
        DesignEditor editor = TestGui.showEditor(design, 100);
        onEdt(() -> {
            design.revalidate();
            return null;
        });
        FindContext ctx = new FindContext();
        // No search text is set, so with the configured check on, every broken component is a hit.
        ctx.setDown(true);
        ctx.setCheckConfigured(true);
        assertEquals(List.of("PumpLog", "ValveLog"), crawl(editor, ctx));
        ctx.setSearchText("pump");
        onEdt(() -> {
            // The selection left by the first crawl is cleared, so the second crawl starts from
            // the top and not after ValveLog.
            editor.getActiveSheetGUI().unselectAll();
            return null;
        });
        // Text and configured check both apply: PumpOk matches "pump" but is configured, and
        // ValveLog is broken but does not match.
        assertEquals(List.of("PumpLog"), crawl(editor, ctx));
    }

    @Test
    void findNextSelectsHitsThenSaysNoMoreAndSearchesAnotherDesignFromItsStart() throws Exception {
        DesignSheet s1 = new DesignSheet();
        design.addSheet(s1);
        log(s1, "Alarm", 10, 10);
        log(s1, "Other", 200, 10);
        log(s1, "AlarmB", 400, 10);
        Design other = new Design();
        other.addSheet(new DesignSheet());
        DesignComponent otherAlarm = TestGui.place(other, other.getSheets().get(0), LogMessage.class, "Alarm", 300, 40);
        DesignEditor editor = TestGui.showEditor(design, 100);
        // The dialog is shown before the text is typed into its first text field.
        FindDialog dialog = onEdt(() -> {
            FindDialog d = new FindDialog(editor);
            d.showDialog();
            textField(d.getContentPane()).setText("alarm");
            return d;
        });
        // Built once and run inside each onEdt block, since doClick must run on the event thread.
        Runnable findNext = () -> TestGui.findButton(dialog.getContentPane(), "Find Next").doClick();
        DesignSheetGUI sheet = editor.getActiveSheetGUI();
        onEdt(() -> {
            findNext.run();
            assertEquals("Alarm", sheet.getSelectedComponents().get(0).getName());
            return null;
        });
        // AlarmB, deleted after the search began, is no longer found
        TestGui.answerNextDialog("OK");
        onEdt(() -> {
            // Index 2 is AlarmB, the third component added.
            DesignComponent alarmB = design.getComponents()[2];
            // Clicking 5 pixels inside AlarmB's location selects it, so editDelete removes AlarmB
            // and not the earlier hit.
            TestGui.click(sheet, alarmB.getGuiLocation().x + 5, alarmB.getGuiLocation().y + 5);
            editor.editDelete();
            findNext.run();
            assertEquals(List.of(), sheet.getSelectedComponents());
            return null;
        });
        // the other application is opened; a search still in the first one would say no more
        TestGui.answerNextDialog("OK");
        onEdt(() -> {
            // After setDesign, Find Next searches the new design from its start and finds its
            // Alarm rather than reporting no more.
            editor.setDesign(other);
            findNext.run();
            assertSame(otherAlarm, editor.getActiveSheetGUI().getSelectedComponents().get(0));
            return null;
        });
        // Records the messages of the option panes opened while Find Next runs.
        List<Object> messages = new ArrayList<>();
        // Listening for WINDOW_OPENED on every window catches the option pane before the watcher's
        // click closes it; only JOptionPane messages are collected.
        AWTEventListener opened = e -> {
            if (e.getID() == WindowEvent.WINDOW_OPENED) {
                collect(((WindowEvent)e).getWindow(), messages);
            }
        };
        Toolkit.getDefaultToolkit().addAWTEventListener(opened, AWTEvent.WINDOW_EVENT_MASK);
        TestGui.answerNextDialog("OK");
        onEdt(() -> {
            findNext.run();
            return null;
        });
        // Removed at once, since the listener is global to the toolkit and would keep collecting
        // in later tests.
        Toolkit.getDefaultToolkit().removeAWTEventListener(opened);
        // Exactly one message: the search past the other design's Alarm finds nothing more.
        assertEquals(List.of("No more matches found."), messages);
    }

    private static JTextField textField(Container c) {
        for (Component child : c.getComponents()) {
            // First JTextField in depth-first order; the dialog is expected to hold its search
            // field first.
            JTextField f = child instanceof JTextField ? (JTextField)child
                    : child instanceof Container ? textField((Container)child) : null;
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    private static void collect(Component c, List<Object> out) {
        // Children of an option pane are not searched, so each pane gives exactly one message.
        if (c instanceof JOptionPane) {
            out.add(((JOptionPane)c).getMessage());
        } else if (c instanceof Container) {
            for (Component child : ((Container)c).getComponents()) {
                collect(child, out);
            }
        }
    }
}
