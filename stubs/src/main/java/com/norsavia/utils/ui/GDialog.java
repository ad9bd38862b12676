// Stand-in for the maker's utility library (com.norsavia.utils), written from its callers in this project.
// The base dialog with an owner window and a modality.
package com.norsavia.utils.ui;

import java.awt.Window;
import javax.swing.JDialog;

/**
 * Base class of the application dialogs.
 */
public class GDialog extends JDialog {

    /**
     * @param owner the owner window, or null
     * @param modality the dialog's modality
     */
    public GDialog(Window owner, ModalityType modality) {
        super(owner, modality);
    }
}
