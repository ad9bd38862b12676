/*
 * Tests how the editor shows what a running copy of the saved design reports, through a RuntimeApp
 * connection that the test feeds by hand. The setup builds Start1 -> Log1 -> Stop1 and a compact
 * Log2 on the first sheet, adds an empty second sheet and shows the editor. It then registers
 * listeners that pass execution paths and live data to the editor and clear both when the
 * connection closes. deliver and deliverLiveData push messages as the running application would.
 * The tests read colours from the link GUIs and catch live text by installing a label UI that
 * records what it paints.
 */
package com.norsavia.designboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavia.TestGui;
import com.norsavia.components.logmessage.LogMessage;
import com.norsavia.components.start.Start;
import com.norsavia.components.stop.Stop;
import com.norsavia.design.Design;
import com.norsavia.design.DesignComponent;
import com.norsavia.design.DesignComponentLink;
import com.norsavia.design.DesignSheet;
import com.norsavia.design.gui.DesignComponentLinkGUI;
import com.norsavia.design.runtime.IAppExecutionPathListener;
import com.norsavia.design.runtime.IAppRealtimeDataListener;
import com.norsavia.design.runtime.IAppRemoteInterface;
import com.norsavia.design.runtime.RuntimeApp;
import com.norsavia.design.runtime.ThreadExecutionPath;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicLabelUI;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Live execution path and live data of the running copy of a saved design, the editor
 * listening to its connection as AppBuilder does.
 */
class LiveViewTest {
    private Design design;
    private DesignComponentLink startToLog;
    private DesignComponentLink logToStop;
    private DesignEditor editor;
    /**
     * Looked up in setup by the design's save file, after that file is set.
     */
    private RuntimeApp.Connection app;

    /** A LogMessage whose live display is compact. */
    public static class CompactLog extends LogMessage {
        /**
         * The only difference from LogMessage: the compact flag, under which a long live value is
         * cut short rather than wrapped in full.
         */
        @Override
        public boolean isCompactLiveDisplayVariables() {
            return true;
        }
    }

    /** Records the text of each label it paints. */
    public static class RecordingLabelUI extends BasicLabelUI {
        /**
         * Static and shared by every instance UIManager creates; paintedLiveText clears it before
         * each paint and copies it afterwards.
         */
        static final List<String> TEXTS = new ArrayList<>();

        /** @return a new recording UI, as UIManager asks for it */
        public static ComponentUI createUI(JComponent c) {
            // UIManager calls this static createUI(JComponent) by reflection on the registered
            // class; without it, installing this class as LabelUI would fail.
            return new RecordingLabelUI();
        }

        @Override
        public void paint(Graphics g, JComponent c) {
            // Installed only under LabelUI, so every component painted through it is a JLabel.
            TEXTS.add(((JLabel)c).getText());
            super.paint(g, c);
        }
    }

    /**
     * Links the first trigger output to the first trigger input on the source's sheet; both
     * components must already be in the design.
     */
    private DesignComponentLink link(DesignComponent from, DesignComponent to) throws Exception {
        DesignComponentLink l = new DesignComponentLink(from, from.getGAppBean().getTriggerOutputs().get(0),
                                                        to, to.getGAppBean().getTriggerInputs().get(0));
        l.setSheet(from.getSheet());
        design.addLink(l);
        return l;
    }

    @BeforeEach
    void showSavedDesignListening() throws Exception {
        TestGui.newHome();
        design = new Design();
        DesignSheet sheet = new DesignSheet();
        design.addSheet(sheet);
        DesignComponent log = TestGui.place(design, sheet, LogMessage.class, "Log1", 240, 60);
        startToLog = link(TestGui.place(design, sheet, Start.class, "Start1", 60, 60), log);
        logToStop = link(log, TestGui.place(design, sheet, Stop.class, "Stop1", 420, 60));
        TestGui.place(design, sheet, CompactLog.class, "Log2", 600, 60);
        design.addSheet(new DesignSheet());
        // The file is never written; it is set so that getRemoteInterface can be given it below.
        design.setSaveFile(new File(System.getProperty("griffin.home"), "apps/live.gapp"));
        editor = TestGui.showEditor(design, 100);
        app = RuntimeApp.getRemoteInterface(design.getSaveFile());
        // The listeners call the editor directly, with no switch of thread, so the colours can be
        // asserted straight after each deliver call.
        app.addAppExecutionPathListener(new IAppExecutionPathListener() {
            public void appExecPathReceived(File applicationPath, ThreadExecutionPath[] executionPath) {
                editor.highlightExecutionPath(executionPath, Color.red);
            }

            public void appExecPathConnectionClosed() {
                // On close, a null path and a null colour are passed, which the tests expect to
                // turn every link back to black.
                editor.highlightExecutionPath(null, null);
            }
        });
        app.addAppRealtimeDataListener(new IAppRealtimeDataListener() {
            public void realtimeDataReceived(File applicationPath, IAppRemoteInterface engineInterface) {
                editor.showLiveDataView(engineInterface.getAppLiveData());
            }

            public void realtimeDataConnectionClosed() {
                editor.hideLiveDataView();
            }
        });
    }

    @AfterEach
    void close() {
        // The frame is reached through the editor, since showEditor returns only the editor.
        SwingUtilities.getWindowAncestor(editor).dispose();
    }

    private void deliver(String thread, DesignComponentLink link) {
        // One thread whose path holds a single link, named by that link's info string.
        app.deliverExecutionPath(new ThreadExecutionPath[] {
            new ThreadExecutionPath(thread, new String[] {link.getLinkInfoString()})});
    }

    private static Color color(DesignComponentLink link) {
        return ((DesignComponentLinkGUI)link.getGUI()).getLinkColor();
    }

    @Test
    void executionPathColoursEachThreadsLinksUntilClosed() {
        deliver("Main", startToLog);
        assertEquals(Color.red, color(startToLog));
        assertEquals(Color.black, color(logToStop));
        deliver("Main", logToStop);
        assertEquals(Color.black, color(startToLog), "the thread's earlier path is cleared");
        assertEquals(Color.red, color(logToStop));
        // A path for another thread adds its red without clearing Main's, so highlights are kept
        // per thread name.
        deliver("Other", startToLog);
        assertEquals(Color.red, color(startToLog));
        assertEquals(Color.red, color(logToStop), "another thread leaves it alone");
        // Closing clears every link, whichever thread coloured it.
        app.close();
        assertEquals(Color.black, color(startToLog));
        assertEquals(Color.black, color(logToStop));
    }

    @Test
    void closingClearsThePathOnASheetNoLongerShown() throws Exception {
        deliver("Main", startToLog);
        TestGui.onEdt(() -> {
            // The second sheet is made active, so the highlighted link is on a sheet no longer
            // shown when the connection closes.
            editor.selectTab(editor.getDesignSheetGUIs()[1]);
            return null;
        });
        app.close();
        assertEquals(Color.black, color(startToLog));
    }

    /** Paints the sheet and returns the live data label texts painted. */
    private List<String> paintedLiveText() throws Exception {
        return TestGui.onEdt(() -> {
            DesignSheetGUI sheet = editor.getDesignSheetGUIs()[0];
            RecordingLabelUI.TEXTS.clear();
            // LabelUI is mapped to this class's name, and that name to the class itself: the pair
            // UIDefaults needs to find and load the UI class.
            UIManager.put("LabelUI", RecordingLabelUI.class.getName());
            UIManager.put(RecordingLabelUI.class.getName(), RecordingLabelUI.class);
            try {
                // Painting into an off-screen image the size of the sheet runs the sheet's
                // painting, including its labels' UIs, without drawing on screen.
                sheet.paint(new BufferedImage(sheet.getWidth(), sheet.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics());
            } finally {
                // Removed in finally, so labels made later get the default UI again even if
                // painting fails.
                UIManager.put("LabelUI", null);
            }
            // A copy, since TEXTS is cleared on the next call.
            return new ArrayList<>(RecordingLabelUI.TEXTS);
        });
    }

    private static String numbers(int from, int to) {
        // Half-open range: numbers(10, 22) gives 10 to 21, twelve values joined by plain commas.
        return IntStream.range(from, to).mapToObj(String::valueOf).collect(Collectors.joining(","));
    }

    @Test
    void longLiveValueIsWrappedWithEveryCommaUntilClosed() throws Exception {
        // The variable count appears as "Count =". The first line holds four values after that
        // label and later lines five each, so the 12 values fall into lines of 4, 5 and 3.
        app.deliverLiveData(Map.of("Log1.count", numbers(10, 22)));
        // The supplier paints again only if the assertion fails, to put the texts seen into the
        // message.
        assertTrue(paintedLiveText().contains(
            "<html>\nCount = 10, 11, 12, 13, <br>14, 15, 16, 17, 18, <br>19, 20, 21</html>"), paintedLiveText()::toString);
        app.close();
        // After close, no label is painted at all, so the live view is removed, not just emptied.
        assertEquals(List.of(), paintedLiveText());
    }

    @Test
    void compactLiveValueIsCutWithTheCountOfValuesNotShown() throws Exception {
        // numbers(10, 40) gives 30 values; four lines hold 4 + 5 + 5 + 5 = 19 of them, and the
        // remaining 30 - 19 = 11 become "...11 more".
        app.deliverLiveData(Map.of("Log2.count", numbers(10, 40)));
        // four lines shown (10 to 28), 29 to 39 are not
        assertTrue(paintedLiveText().contains("<html>\nCount = 10, 11, 12, 13, <br>14, 15, 16, 17, 18, <br>"
            + "19, 20, 21, 22, 23, <br>24, 25, 26, 27, 28, <br>...11 more</html>"), paintedLiveText()::toString);
    }
}
