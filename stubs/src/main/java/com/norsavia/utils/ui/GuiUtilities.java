// Stand-in for the maker's utility library (com.norsavia.utils), written from its callers in this project.
// Placing and sizing components on the screen.
package com.norsavia.utils.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;

/**
 * Helpers for placing and sizing windows on the screen.
 */
public final class GuiUtilities {

    private GuiUtilities() {
    }

    /**
     * Centres the component on the screen.
     *
     * @param c the component, usually a window
     */
    public static void placeItAtTheCenterOfTheScreen(Component c) {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        c.setLocation((screen.width - c.getWidth()) / 2, (screen.height - c.getHeight()) / 2);
    }

    /**
     * Sizes the component to the screen less a margin, e.g. 0.2f gives 80% of its width and height.
     *
     * @param c the component, usually a window
     * @param margin the fraction of the screen's width and height left free
     */
    public static void resizeComponentToScreenSize(Component c, float margin) {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        c.setSize(Math.round(screen.width * (1 - margin)), Math.round(screen.height * (1 - margin)));
    }
}
