/*
 * Drives a shown DesignEditor with synthetic mouse and key events on the event thread, then checks
 * the Design model. Each test starts from a fresh home and editor in show. close disposes every
 * window, so no popup or dialog carries into the next test. The helpers place components the way
 * the palette does, dispatch raw MouseEvent and KeyEvent objects, pick popup menu entries and read
 * the link list. Most tests finish with undo and redo through the editor's undo manager, to check
 * that one step reverses one gesture.
 */
package com.norsavia.designboard;

import static com.norsavia.TestGui.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavia.TestGui;
import com.norsavia.design.Design;
import com.norsavia.design.DesignComponent;
import com.norsavia.design.DesignComponentLink;
import com.norsavia.design.DesignSheet;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Editing a design sheet with mouse and keys: placing, linking, selecting, moving, clipboard,
 * deleting, space, the properties editor and the sheet tabs, with undo. Boxes are 48 px wide; an output port sits at the right edge,
 * an input port at the left edge, half way down a 48 px box.
 */
class SheetEditingTest {
    /**
     * Full bean class names handed to addComponent, which arms the editor to place that bean on
     * the next sheet click.
     */
    static final String START = "com.norsavia.components.start.Start";
    static final String LOG = "com.norsavia.components.logmessage.LogMessage";
    static final String STOP = "com.norsavia.components.stop.Stop";
    DesignEditor editor;
    /**
     * Set once per test to the first sheet's GUI. Key events and most clicks go to it even after
     * other tabs are selected, while place looks up the active sheet on every call.
     */
    DesignSheetGUI sheet;
    Design design;

    @BeforeEach
    void show() throws Exception {
        TestGui.newHome();
        editor = TestGui.showEditor(100);
        sheet = editor.getActiveSheetGUI();
        design = editor.getDesign();
    }

    @AfterEach
    void close() throws Exception {
        // Clears any open menu path first, so a popup left open by popup or tabMenu is closed
        // before its window is disposed.
        onEdt(() -> {
            MenuSelectionManager.defaultManager().clearSelectedPath();
            Arrays.stream(Window.getWindows()).forEach(Window::dispose);
            return null;
        });
    }

    /** Arms the palette item and clicks it onto the active sheet; the new component ends up selected. */
    DesignComponent place(String bean, int x, int y) throws Exception {
        // Arming and clicking run in one event-thread task, and the new component is taken as the
        // last one in the design's array.
        return onEdt(() -> {
            editor.addComponent(bean);
            TestGui.click(editor.getActiveSheetGUI(), x, y);
            return design.getComponents()[design.getComponentCount() - 1];
        });
    }

    void edt(Runnable r) throws Exception {
        // Adapts a Runnable to onEdt, which takes a task that returns a value.
        onEdt(() -> {
            r.run();
            return null;
        });
    }

    List<String> links() {
        // Info strings in the design's link order, written as from.port->to.port, for example
        // Start1.out->LogMessage1.in.
        return Arrays.stream(design.getLinks()).map(DesignComponentLink::getLinkInfoString).toList();
    }

    /** Sends a mouse event with the given button and click count. */
    static void send(Component c, int id, int x, int y, int mods, int button, int count) {
        // Dispatched straight to the component, so it is handled at once rather than queued;
        // callers are already on the event thread.
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), mods, x, y, count, false, button));
    }

    /** Right-presses at the point and picks the item of the popup menu that opens. */
    static void popup(Component c, int x, int y, String item) {
        send(c, MouseEvent.MOUSE_PRESSED, x, y, InputEvent.BUTTON3_DOWN_MASK, MouseEvent.BUTTON3, 1);
        send(c, MouseEvent.MOUSE_RELEASED, x, y, InputEvent.BUTTON3_DOWN_MASK, MouseEvent.BUTTON3, 1);
        // The right press and release open the popup, whose JPopupMenu is the first element of the
        // selection path. Clearing the path closes the menu before the matching entry is clicked;
        // an item text that matches nothing clicks nothing.
        JPopupMenu menu = (JPopupMenu)MenuSelectionManager.defaultManager().getSelectedPath()[0];
        MenuSelectionManager.defaultManager().clearSelectedPath();
        for (Component entry : menu.getComponents()) {
            if (((JMenuItem)entry).getText().equals(item)) {
                ((JMenuItem)entry).doClick();
            }
        }
    }

    static void tabMenu(JTabbedPane tabs, String item) {
        // Opens the menu 5 px inside the top-left corner of the selected tab, so its items act on
        // the selected sheet.
        Rectangle r = tabs.getUI().getTabBounds(tabs, tabs.getSelectedIndex());
        popup(tabs, r.x + 5, r.y + 5, item);
    }

    static <T> T first(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            // Depth-first in component order: a matching child wins before its own children are
            // searched, and null comes back when nothing matches.
            T found = type.isInstance(child) ? type.cast(child) : child instanceof Container ? first((Container)child, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static DesignComponentEditorDialog editorDialog() {
        // orElseThrow fails the test at this point when no editor dialog is showing.
        return (DesignComponentEditorDialog)Arrays.stream(Window.getWindows())
            .filter(w -> w instanceof DesignComponentEditorDialog && w.isShowing()).findFirst().orElseThrow();
    }

    void key(int code, int mods) {
        // Goes to the first sheet's GUI, as a press then a release with no key char.
        sheet.dispatchEvent(new KeyEvent(sheet, KeyEvent.KEY_PRESSED, 0, mods, code, KeyEvent.CHAR_UNDEFINED));
        sheet.dispatchEvent(new KeyEvent(sheet, KeyEvent.KEY_RELEASED, 0, mods, code, KeyEvent.CHAR_UNDEFINED));
    }

    void undo() throws Exception {
        edt(editor.getUndoManager()::undo);
    }

    void redo() throws Exception {
        edt(editor.getUndoManager()::redo);
    }

    @Test
    void dragFromOutputToFreeInputLinksAndOtherReleasesCancel() throws Exception {
        DesignComponent log = place(LOG, 300, 100);
        place(START, 100, 100);
        DesignComponent start2 = place(START, 100, 250);
        // Only the first drag links. The others end on a taken input, on the dragging component
        // itself and on empty sheet, and each must leave the model unchanged.
        edt(() -> {
            TestGui.drag(sheet, 144, 124, 282, 124); // 18 px left of the box: inside the drop margin
            TestGui.drag(sheet, 144, 274, 302, 124); // input already taken
            TestGui.drag(sheet, 344, 124, 320, 130); // back onto its own component
            TestGui.drag(sheet, 144, 274, 650, 450); // off any component
        });
        assertEquals(List.of("Start1.out->LogMessage1.in"), links());
        assertNull(start2.getGAppBean().getTriggerOutputs().get(0).getConnectedTo());
        // A single undo removes the link, so none of the refused drags left an edit behind. It
        // also clears connectedTo on the input, not just the link list.
        undo();
        assertEquals(List.of(), links());
        assertNull(log.getGAppBean().getTriggerInputs().get(0).getConnectedTo());
        redo();
        // Redo brings back the same link object, wired to the input again.
        assertEquals(design.getLinks()[0], log.getGAppBean().getTriggerInputs().get(0).getConnectedTo());
    }

    @Test
    void draggingALinkedOutputRewiresOrDisconnectsUndoably() throws Exception {
        place(START, 100, 100);
        place(LOG, 300, 100);
        place(STOP, 500, 100);
        edt(() -> {
            TestGui.drag(sheet, 144, 124, 302, 124);
            // The output already feeds LogMessage1; dropping it on Stop's input at 500,124 moves
            // the link rather than adding a second one.
            TestGui.drag(sheet, 144, 124, 502, 124);
        });
        assertEquals(List.of("Start1.out->Stop1.in"), links());
        // Dropping a linked output on empty sheet removes its link, and one undo puts it back on
        // Stop1.
        edt(() -> TestGui.drag(sheet, 144, 124, 650, 450));
        assertEquals(List.of(), links());
        undo();
        assertEquals(List.of("Start1.out->Stop1.in"), links());
    }

    @Test
    void rubberBandCtrlClickAndClickBesideALinkSelect() throws Exception {
        DesignComponent start = place(START, 100, 100);
        DesignComponent stop = place(STOP, 500, 300);
        // the link runs right, down at x 324, then right again: its extent covers 144..504 x 120..328
        edt(() -> TestGui.drag(sheet, 144, 124, 502, 324));
        // A click on empty sheet clears the selection that the new Stop kept from place.
        edt(() -> TestGui.click(sheet, 700, 500));
        // The band 400..600 x 150..400 starts inside the link's extent but off its lines, and
        // encloses only Stop's box 500..548 x 300..348.
        edt(() -> TestGui.drag(sheet, 400, 150, 600, 400));
        assertEquals(List.of(stop), sheet.getSelectedComponents());
        edt(() -> {
            for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
                // With Ctrl held on press, release and click, Start is added to the selection. The
                // list keeps selection order, so Stop stays first.
                send(sheet, id, 110, 110, InputEvent.BUTTON1_DOWN_MASK | InputEvent.CTRL_DOWN_MASK, MouseEvent.BUTTON1, 1);
            }
        });
        assertEquals(List.of(stop, start), sheet.getSelectedComponents());
        // 300,200 lies inside the link's extent, but 24 px left of its vertical run at 324 and off
        // both horizontal runs. The click therefore counts as empty sheet, clearing both the list
        // and each GUI's selected flag.
        edt(() -> TestGui.click(sheet, 300, 200));
        assertEquals(List.of(), sheet.getSelectedComponents());
        assertFalse(start.getGUI().isSelected());
    }

    @Test
    void draggingASelectedComponentMovesTheSelectionWithUndoAndRedo() throws Exception {
        DesignComponent start = place(START, 100, 100);
        DesignComponent log = place(LOG, 300, 100);
        edt(() -> {
            editor.editSelectAll();
            // The drag starts inside LogMessage1 and moves 50,50. Both selected boxes take that
            // delta, 100,100 to 150,150 and 300,100 to 350,150, undone and redone as one step.
            TestGui.drag(sheet, 310, 110, 360, 160);
        });
        assertEquals(new Point(150, 150), start.getGuiLocation());
        assertEquals(new Point(350, 150), log.getGuiLocation());
        undo();
        assertEquals(new Point(100, 100), start.getGuiLocation());
        assertEquals(new Point(300, 100), log.getGuiLocation());
        redo();
        assertEquals(new Point(350, 150), log.getGuiLocation());
    }

    @Test
    void arrowKeysMoveOnePixelOrFiveWithShift() throws Exception {
        DesignComponent stop = place(STOP, 500, 100);
        edt(() -> {
            // Clearing first and then clicking inside Stop makes it the only selection for the
            // keys.
            TestGui.click(sheet, 700, 500);
            TestGui.click(sheet, 510, 110);
            // Shift moves 5 px and a plain arrow 1 px, so 500,100 becomes 505,101. Each key is its
            // own edit: one undo reverses only the down key.
            key(KeyEvent.VK_RIGHT, InputEvent.SHIFT_DOWN_MASK);
            key(KeyEvent.VK_DOWN, 0);
        });
        assertEquals(new Point(505, 101), stop.getGuiLocation());
        undo();
        assertEquals(new Point(505, 100), stop.getGuiLocation());
    }

    @Test
    void pasteLandsRenamedLinkedCopiesAtTheClickAndInsertsSpace() throws Exception {
        place(START, 100, 100);
        place(LOG, 300, 100);
        DesignComponent stop = place(STOP, 500, 400);
        edt(() -> {
            TestGui.drag(sheet, 144, 124, 302, 124);
            // The band 80..400 x 80..200 covers Start and LogMessage but not Stop at 500,400, so
            // the copy holds two boxes and their link.
            TestGui.drag(sheet, 80, 80, 400, 200);
        });
        onEdt(() -> {
            editor.editCopy();
            // editPaste only arms a paste; the copies are placed by the click below.
            editor.editPaste();
            return null;
        });
        // Cleared so the check after the click shows that the paste itself marks the design
        // changed.
        design.setDesignChanged(false);
        // Yes answers the dialog that the paste click raises; with that answer, space is expected
        // to open below the copies.
        TestGui.answerNextDialog("Yes");
        edt(() -> TestGui.click(sheet, 100, 300));
        assertTrue(design.isDesignChanged());
        DesignComponent[] comps = design.getComponents();
        assertEquals(5, comps.length);
        // Copies take the next free number and keep their 200 px spacing, with the group's
        // top-left at the click. The link is copied between them, and Stop, below, is pushed from
        // y 400 to 450.
        assertEquals("Start2", comps[3].getName());
        assertEquals(new Point(100, 300), comps[3].getGuiLocation());
        assertEquals("LogMessage2", comps[4].getName());
        assertEquals(new Point(300, 300), comps[4].getGuiLocation());
        assertEquals(List.of("Start1.out->LogMessage1.in", "Start2.out->LogMessage2.in"), links());
        assertEquals(new Point(500, 450), stop.getGuiLocation());
    }

    @Test
    void deleteTakesTheLinksAlongAndUndoBringsBothBack() throws Exception {
        DesignComponent start = place(START, 100, 100);
        place(LOG, 300, 100);
        place(STOP, 500, 100);
        edt(() -> {
            TestGui.drag(sheet, 144, 124, 302, 124);
            TestGui.drag(sheet, 344, 124, 502, 124);
            // Clicking at 310,110 selects only LogMessage1, the middle of the chain, so deleting
            // it must take both of its links.
            TestGui.click(sheet, 310, 110);
            editor.editDelete();
        });
        assertEquals(2, design.getComponentCount());
        assertEquals(List.of(), links());
        assertNull(start.getGAppBean().getTriggerOutputs().get(0).getConnectedTo());
        undo();
        assertEquals(3, design.getComponentCount());
        assertEquals(2, links().size());
        // Undo returns the component and both links, and Start's output points again at the first
        // link object.
        assertEquals(design.getLinks()[0], start.getGAppBean().getTriggerOutputs().get(0).getConnectedTo());
    }

    @Test
    void undoneAddLeavesNothingSelectedForDeleteToBringBack() throws Exception {
        place(STOP, 500, 100);
        // The undone Stop must not stay selected, or editDelete would act on it.
        undo();
        edt(editor::editDelete);
        // If delete recorded an edit at all, undoing it must still leave the design empty.
        if (editor.getUndoManager().canUndo()) {
            undo();
        }
        assertEquals(0, design.getComponentCount());
    }

    @Test
    void insertAndDeleteSpaceAreEachUndone() throws Exception {
        DesignComponent stop = place(STOP, 500, 300);
        edt(() -> {
            editor.insertSpace();
            // With insertSpace armed, a vertical drag from y 100 to 200 opens 100 px at y 100,
            // pushing Stop from 300 to 400.
            TestGui.drag(sheet, 20, 100, 20, 200);
        });
        assertEquals(new Point(500, 400), stop.getGuiLocation());
        edt(() -> {
            editor.deleteSpace();
            // deleteSpace drops the 50 px between y 100 and 150, so Stop rises to 350. One undo
            // reverses only this step.
            TestGui.drag(sheet, 20, 100, 20, 150);
        });
        assertEquals(new Point(500, 350), stop.getGuiLocation());
        undo();
        assertEquals(new Point(500, 400), stop.getGuiLocation());
        place(START, 100, 100);
        place(STOP, 300, 100);
        edt(() -> { // a band begun on a link line
            TestGui.drag(sheet, 144, 124, 302, 124);
            editor.insertSpace();
            // The drag begins on the new link's line yet still marks space, 50 px at y 124, so the
            // first Stop goes from 400 to 450.
            TestGui.drag(sheet, 200, 124, 200, 174);
        });
        assertEquals(new Point(500, 450), stop.getGuiLocation());
    }

    @Test
    void componentWithAnOpenEditorIsNotDeleted() throws Exception {
        place(LOG, 300, 100);
        edt(() -> { // a double-click opens the editor
            for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
                send(sheet, id, 310, 110, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1, 2);
            }
        });
        // While the editor is open, the popup's Delete is refused with a message answered OK, and
        // the component remains.
        TestGui.answerNextDialog("OK");
        edt(() -> popup(sheet, 310, 110, "Delete"));
        assertEquals(1, design.getComponentCount());
        // Cancel closes the editor, and the same Delete then removes the component.
        edt(() -> TestGui.findButton(editorDialog(), "Cancel").doClick());
        edt(() -> popup(sheet, 310, 110, "Delete"));
        assertEquals(0, design.getComponentCount());
    }

    @Test
    void editorRefusesATakenNameAndARenameIsUndone() throws Exception {
        place(START, 100, 100);
        DesignComponent log = place(LOG, 300, 100);
        edt(() -> popup(sheet, 310, 110, "Properties"));
        // The first text field in the dialog is taken as the name field. The same object is reused
        // for both tries, so the dialog must stay open after the refused one.
        JTextField name = onEdt(() -> first(editorDialog(), JTextField.class));
        // OK answers the message raised for the taken name Start1, and the name stays LogMessage1.
        TestGui.answerNextDialog("OK");
        edt(() -> {
            name.setText("Start1");
            TestGui.findButton(editorDialog(), "OK").doClick();
        });
        assertEquals("LogMessage1", log.getName());
        edt(() -> {
            name.setText("Greeter");
            TestGui.findButton(editorDialog(), "OK").doClick();
        });
        assertEquals("Greeter", log.getName());
        // An accepted OK closes the dialog, and the rename is a single undoable edit.
        assertFalse(DesignComponentEditorDialog.isEditorDialogOpen(log));
        undo();
        assertEquals("LogMessage1", log.getName());
    }

    void assertSheets(JTabbedPane tabs, String... names) {
        // Checks the model's sheet order, the tab count, each title, and that each tab's scroll
        // pane shows the very DesignSheet at that index.
        assertEquals(List.of(names), design.getSheets().stream().map(DesignSheet::getSheetName).toList());
        assertEquals(names.length, tabs.getTabCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], tabs.getTitleAt(i));
            assertEquals(design.getSheets().get(i), ((DesignScrollPane)tabs.getComponentAt(i)).getDesignSheetGUI().getDesignSheet());
        }
    }

    @Test
    void sheetMenuAndTabRenameKeepDesignAndTabsAligned() throws Exception {
        // The editor's first child is the sheet tab pane.
        JTabbedPane tabs = (JTabbedPane)editor.getComponent(0);
        edt(() -> tabMenu(tabs, "Add Sheet"));
        assertTrue(design.isDesignChanged());
        edt(() -> {
            tabs.setSelectedIndex(0);
            tabMenu(tabs, "Insert Sheet");
        });
        // Insert Sheet put Sheet 3 before the selected Sheet 1 and selected it, giving Sheet 3,
        // Sheet 1, Sheet 2. Move Right swaps it with Sheet 1, giving Sheet 1, Sheet 3, Sheet 2
        // with the moved sheet still active.
        edt(() -> tabMenu(tabs, "Move Right"));
        assertSheets(tabs, "Sheet 1", "Sheet 3", "Sheet 2");
        assertEquals(design.getSheets().get(1), editor.getActiveSheetGUI().getDesignSheet());
        edt(() -> {
            Rectangle r = tabs.getUI().getTabBounds(tabs, 1);
            // Double-clicking tab 1 swaps its title for a text field as tab component, and Enter
            // commits the typed name to both the tab and the sheet.
            send(tabs, MouseEvent.MOUSE_CLICKED, r.x + 5, r.y + 5, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1, 2);
            JTextField field = (JTextField)tabs.getTabComponentAt(1);
            field.setText("Main");
            // Cleared just before Enter, so the next check shows that the rename itself marks the
            // design changed.
            design.setDesignChanged(false);
            field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, KeyEvent.CHAR_UNDEFINED));
        });
        assertSheets(tabs, "Sheet 1", "Main", "Sheet 2");
        assertTrue(design.isDesignChanged());
        // Stop is placed on the active sheet, Main, and deleted, so the history holds edits about
        // that sheet before it goes.
        place(STOP, 500, 100);
        edt(editor::editDelete);
        List<Boolean> undoMenu = new ArrayList<>();
        // Records canUndo each time the manager fires. The single false expected means removal
        // notifies once and leaves nothing to undo.
        editor.getUndoManager().addActionListener(e -> undoMenu.add(editor.getUndoManager().canUndo()));
        TestGui.answerNextDialog("Yes");
        edt(() -> tabMenu(tabs, "Remove Sheet"));
        assertSheets(tabs, "Sheet 1", "Sheet 2");
        assertEquals(List.of(false), undoMenu);
        // no undo may bring back what lay on the removed sheet
        while (editor.getUndoManager().canUndo()) {
            undo();
            // After every undo, each component must still lie on a sheet that is in the design.
            assertTrue(Arrays.stream(design.getComponents()).allMatch(c -> design.getSheets().contains(c.getSheet())));
        }
    }
}
