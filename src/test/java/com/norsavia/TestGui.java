/*
 * Gives the GUI tests one way to build an editor, place components and drive Swing. Editors and
 * their frames are made inside onEdt, so all Swing work runs on the event thread. place works on
 * the design model alone, so a test can call it on its own thread before the editor is shown.
 * click and drag send mouse events straight to a component through dispatchEvent, so they must
 * also run on the event thread. answerNextDialog must be called before the action that opens a
 * modal dialog, because that action blocks the event thread until another thread presses a button.
 */
package com.norsavia;

import com.norsavia.design.Design;
import com.norsavia.design.DesignComponent;
import com.norsavia.design.DesignSheet;
import com.norsavia.designboard.DesignEditor;
import com.norsavia.memdb.client.LicenseInfo;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Shared test helpers: a design editor shown in a frame as AppBuilder shows it (behind the
 * licence check, with a licence made here), mouse events and answers to modal dialogs.
 */
public final class TestGui {
    private TestGui() {
    }

    /** Points griffin.home at a new temporary folder. */
    public static void newHome() throws IOException {
        // Each call makes a fresh folder, so a test that calls it in its setup starts without
        // files left by earlier tests; the property is JVM-wide and stays set afterwards.
        System.setProperty("griffin.home", Files.createTempDirectory("griffin").toString());
    }

    /** Runs the call on the event thread and returns its result, rethrowing its failure. */
    public static <T> T onEdt(Callable<T> call) throws Exception {
        // The result and the failure leave the lambda through atomic references, because
        // invokeAndWait takes a Runnable, which can neither return a value nor throw checked
        // exceptions.
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        // invokeAndWait blocks until the call has run, so both references are set before they are
        // read below; called from the event thread itself, it throws an Error instead.
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(call.call());
            } catch (Exception ex) {
                // Only Exception is caught; an Error such as a failed JUnit assertion inside the
                // call escapes, and invokeAndWait rethrows it wrapped in
                // InvocationTargetException, so the test still fails.
                failure.set(ex);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        // A call that returns null, as the tests' statement-style lambdas do, gives null here.
        return result.get();
    }

    /** Shows a new editor for a design of one sheet in a frame; maxComponents is the licence limit. */
    public static DesignEditor showEditor(int maxComponents) throws Exception {
        Design design = new Design();
        design.addSheet(new DesignSheet());
        return showEditor(design, maxComponents);
    }

    /** Shows a new editor for the design in a frame. */
    public static DesignEditor showEditor(Design design, int maxComponents) throws Exception {
        return onEdt(() -> {
            // The licence is built here with the given component limit; its other three arguments
            // are the same for every test.
            DesignEditor editor = new DesignEditor(new LicenseInfo(false, 1, 1, maxComponents));
            JFrame frame = new JFrame();
            frame.add(editor);
            editor.setDesign(design);
            // The frame is sized and made visible only after setDesign, so the editor is first
            // laid out already holding the design.
            frame.setSize(900, 700);
            frame.setVisible(true);
            // Only the editor is returned; a test reaches the frame through the editor's window
            // ancestor.
            return editor;
        });
    }

    /** Makes a component of the bean class with the given name, places it on the sheet at x,y and adds it. */
    public static DesignComponent place(Design design, DesignSheet sheet, Class<?> bean, String name, int x, int y)
            throws Exception {
        // The component takes the bean's fully qualified class name and the design's default
        // thread name; sheet and location are set before addComponent, so the design receives a
        // component that is already placed.
        DesignComponent c = new DesignComponent(bean.getName(), name, design.getDefaultThreadName());
        c.setSheet(sheet);
        c.setGuiLocation(new Point(x, y));
        design.addComponent(c);
        return c;
    }

    /** Sends a left-button mouse event to the component; call on the event thread. */
    public static void mouse(Component c, int id, int x, int y, int modifiers) {
        // The button-1 down mask is always ORed in, even for release and click, and the click
        // count is fixed at 1; modifiers can add keys such as SHIFT_DOWN_MASK, and coordinates are
        // in c's own space.
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK | modifiers,
                                       x, y, 1, false, MouseEvent.BUTTON1));
    }

    /** Press, release and click at one point; call on the event thread. */
    public static void click(Component c, int x, int y) {
        mouse(c, MouseEvent.MOUSE_PRESSED, x, y, 0);
        mouse(c, MouseEvent.MOUSE_RELEASED, x, y, 0);
        mouse(c, MouseEvent.MOUSE_CLICKED, x, y, 0);
    }

    /** Press, one drag and release from one point to another; call on the event thread. */
    public static void drag(Component c, int x1, int y1, int x2, int y2) {
        mouse(c, MouseEvent.MOUSE_PRESSED, x1, y1, 0);
        // One drag at the integer midpoint comes first, so listeners see movement before the end
        // point; e.g. from (10,10) to (31,20) it lands at (20,15).
        mouse(c, MouseEvent.MOUSE_DRAGGED, (x1 + x2) / 2, (y1 + y2) / 2, 0);
        mouse(c, MouseEvent.MOUSE_DRAGGED, x2, y2, 0);
        mouse(c, MouseEvent.MOUSE_RELEASED, x2, y2, 0);
    }

    /**
     * Answers the newest modal dialog that appears within a few seconds by pressing its button
     * with the given text, from another thread.
     */
    public static void answerNextDialog(String buttonText) {
        // The watcher polls every 50 ms for up to 5 seconds and then gives up silently; a dialog
        // that never appears is not reported.
        Thread answerer = new Thread(() -> {
            long end = System.currentTimeMillis() + 5000;
            while (System.currentTimeMillis() < end) {
                Window[] windows = Window.getWindows();
                // The window array is scanned from the end, taken as the newest, and dialogs that
                // are hidden or modeless are skipped.
                for (int i = windows.length - 1; i >= 0; i--) {
                    Window w = windows[i];
                    if (w instanceof JDialog && w.isShowing() && ((JDialog)w).isModal()) {
                        AbstractButton b = findButton(w, buttonText);
                        if (b != null) {
                            // The click is queued on the event thread rather than made here; a
                            // modal dialog's own event loop still dispatches it while the code
                            // that opened the dialog is blocked.
                            SwingUtilities.invokeLater(b::doClick);
                            return;
                        }
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ex) {
                    return;
                }
            }
        });
        // Daemon, so a watcher still polling does not keep the JVM alive after the tests.
        answerer.setDaemon(true);
        answerer.start();
    }

    /** @return the button with the given text inside the container, or null */
    public static AbstractButton findButton(Container c, String text) {
        // Depth-first in component order, and the first match wins; the text must match exactly,
        // so "ok" does not find "OK", and a button whose text is null never matches.
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton)child).getText())) {
                return (AbstractButton)child;
            }
            if (child instanceof Container) {
                AbstractButton b = findButton((Container)child, text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}
