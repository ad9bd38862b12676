// Stand-in for the maker's utility library (com.norsavia.utils), written from its callers in this project.
// A file chooser filtered by extensions.
package com.norsavia.utils.ui;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * File chooser showing folders and files with the given extensions. Save dialogs append the first
 * extension to a name that has none.
 */
public class ExtFileChooser extends JFileChooser {

    private final List<String> extensions = new ArrayList<>();

    /**
     * @param extension the accepted extension, without the dot
     * @param description what the files are, shown with the extensions in the filter
     */
    public ExtFileChooser(String extension, String description) {
        extensions.add(extension);
        setFileFilter(new FileFilter() {
            @Override
            public boolean accept(File f) {
                String ext = extensionOf(f.getName());
                return f.isDirectory() || extensions.stream().anyMatch(ext::equalsIgnoreCase);
            }

            @Override
            public String getDescription() {
                return description + " (*." + String.join(", *.", extensions) + ")";
            }
        });
    }

    /**
     * Adds one more accepted extension to the filter.
     *
     * @param ext the extension, without the dot
     */
    public void addExtension(String ext) {
        extensions.add(ext);
    }

    /**
     * Whether to start in a remembered folder; the callers pass false, so nothing is remembered.
     *
     * @param use whether to use the remembered folder
     */
    public void setUsePreferencesDir(boolean use) {
    }

    /**
     * Adds the first extension to a save file without one.
     */
    @Override
    public void approveSelection() {
        File f = getSelectedFile();
        if (f != null && getDialogType() == SAVE_DIALOG && extensionOf(f.getName()).isEmpty()) {
            setSelectedFile(new File(f.getParentFile(), f.getName() + "." + extensions.get(0)));
        }
        super.approveSelection();
    }

    private static String extensionOf(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }
}
