// Stand-in for the maker's utility library (com.norsavia.utils), written from its callers in this project.
// The application's base frame.
package com.norsavia.utils.ui;

import javax.swing.JFrame;

/**
 * Base class of the application frames.
 */
public class GFrame extends JFrame {

    /**
     * Creates an untitled frame.
     */
    public GFrame() {
    }
}
