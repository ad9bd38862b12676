/*
 * The base type for the objects that draw sheet elements. Subclasses supply the element, the
 * bounds and the painting, and the only state kept here is the selection flag. setSelected stores
 * that flag without repainting, so a subclass overrides it when a change has to be redrawn, as
 * DesignComponentGUI does.
 */
package com.norsavia.design.gui;

import com.norsavia.design.DesignElement;

import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * Draws a design element on its sheet. It is not a Swing child of the sheet: the sheet paints it
 * and hit-tests its bounds.
 */
public abstract class DesignElementGUI {
    private boolean selected;

    /**
     * @return the element drawn
     */
    public abstract DesignElement getDesignElement();

    /**
     * @return a new rectangle of the element's extent in sheet coordinates
     */
    public abstract Rectangle getBounds();

    /**
     * Paints the element.
     *
     * @param sheet the sheet being painted
     * @param g its graphics
     */
    public abstract void paint(JComponent sheet, Graphics2D g);

    /**
     * @return true while the element is selected
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * @param selected the new selection state
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
