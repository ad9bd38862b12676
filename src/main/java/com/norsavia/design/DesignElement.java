/*
 * Holds the state every sheet element shares: a location, the sheet it sits on and a drawing
 * object built lazily. The location is copied both when it is set and when it is read, so moving a
 * Point the caller holds or got back never moves the element. The GUI field is transient, so it is
 * null after deserialization and getGUI asks the subclass's createGUI for a new one on first use.
 */
package com.norsavia.design;

import com.norsavia.design.gui.DesignElementGUI;

import java.awt.Point;
import java.io.Serializable;

/**
 * An element placed on a design sheet: a component, a comment or a link. Its GUI is not saved;
 * it is rebuilt on demand.
 */
public abstract class DesignElement implements Serializable {
    private static final long serialVersionUID = 1L;
    private Point guiLocation = new Point();
    private DesignSheet sheet;
    private transient DesignElementGUI gui;

    /**
     * @return a copy of the top-left corner on the sheet
     */
    public Point getGuiLocation() {
        return new Point(guiLocation);
    }

    /**
     * @param location the new top-left corner on the sheet
     */
    public void setGuiLocation(Point location) {
        guiLocation = new Point(location);
    }

    /**
     * @return the sheet this element is placed on
     */
    public DesignSheet getSheet() {
        return sheet;
    }

    /**
     * @param sheet the sheet this element is placed on
     */
    public void setSheet(DesignSheet sheet) {
        this.sheet = sheet;
    }

    /**
     * @return the GUI drawing this element, made on first use
     */
    public DesignElementGUI getGUI() {
        // One GUI is kept per element and reused, so state held by the GUI, such as its selection
        // flag, lasts across calls until the element is deserialized again.
        if (gui == null) {
            gui = createGUI();
        }
        return gui;
    }

    /**
     * @return a new GUI for this element
     */
    protected abstract DesignElementGUI createGUI();

    /**
     * @return the words Find matches against, or null when the element has none
     */
    public String[] getSearchKeywords() {
        return null;
    }
}
