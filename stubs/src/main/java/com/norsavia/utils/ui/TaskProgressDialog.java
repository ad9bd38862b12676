// Stand-in for the maker's utility library (com.norsavia.utils), written from its callers in this project.
// Runs a task on a background thread behind a modal progress dialog.
package com.norsavia.utils.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Runs a long task while a modal dialog with an indeterminate progress bar is shown.
 */
public final class TaskProgressDialog {

    /**
     * A piece of work that may fail.
     */
    public interface Task {

        /**
         * Does the work.
         *
         * @throws Exception when the work fails
         */
        void run() throws Exception;
    }

    private TaskProgressDialog() {
    }

    /**
     * Runs the task on a background thread behind a modal dialog, blocks until it ends, closes the
     * dialog and rethrows the task's failure. Call it on the event thread.
     *
     * @param parent a component of the owner window, or null
     * @param title the dialog title
     * @param message the text shown above the progress bar
     * @param task the work to do
     * @throws Exception the task's failure
     */
    public static void run(Component parent, String title, String message, Task task) throws Exception {
        Window owner = parent == null || parent instanceof Window ? (Window) parent
                : SwingUtilities.getWindowAncestor(parent);
        JDialog dialog = new JDialog(owner, title, JDialog.ModalityType.APPLICATION_MODAL);
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        JPanel panel = new JPanel(new BorderLayout(0, 8));
        panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        panel.add(new JLabel(message), BorderLayout.NORTH);
        JProgressBar bar = new JProgressBar();
        bar.setIndeterminate(true);
        panel.add(bar, BorderLayout.CENTER);
        dialog.setContentPane(panel);
        dialog.pack();
        dialog.setLocationRelativeTo(owner);

        Throwable[] failure = new Throwable[1];
        // The dispose is queued after the show, so it runs inside the dialog's modal loop.
        Thread worker = new Thread(() -> {
            try {
                task.run();
            } catch (Throwable t) {
                failure[0] = t;
            } finally {
                SwingUtilities.invokeLater(dialog::dispose);
            }
        }, title);
        worker.start();
        dialog.setVisible(true);
        worker.join();
        if (failure[0] instanceof Exception) {
            throw (Exception) failure[0];
        } else if (failure[0] != null) {
            throw (Error) failure[0];
        }
    }
}
