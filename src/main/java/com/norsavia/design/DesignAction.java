/*
 * Records one mouse action on a sheet: an int type taken from the constants below, plus the
 * elements, port, bean name and start point it needs. Only the type and the start point can be
 * replaced after construction, while the two selection lists are handed out live and can grow.
 */
package com.norsavia.design;

import java.awt.Point;
import java.util.ArrayList;

/**
 * The state of a mouse action on a design sheet: its type, the elements it acts on, the port a
 * link starts from, the bean to install and the point where the action started.
 */
public class DesignAction {
    /** A component of the install bean is placed at the next click. */
    public static final int INSTALL_CHILD = 1;
    /** A comment is placed at the next click. */
    public static final int ADD_COMMENT = 2;
    /** The clipboard content is placed at the next click. */
    public static final int PASTE_CLIPBOARD = 3;
    /** A band of space is inserted by a drag. */
    public static final int INSERT_SPACE = 4;
    /** A band of space is deleted by a drag. */
    public static final int DELETE_SPACE = 5;
    /** A rubber band selects the elements it overlaps. */
    public static final int MULTI_SELECT = 6;
    /** The popup menu of a component is open. */
    public static final int DESIGN_MENU_ACTION = 7;
    /** The popup menu of a comment is open. */
    public static final int COMMENT_MENU_ACTION = 8;
    /** An element was pressed and not yet dragged. */
    public static final int CLICK_COMPONENT = 9;
    /** Elements are being dragged. */
    public static final int DRAG_CHILD = 10;
    /** A link is being drawn from an output port. */
    public static final int LINK_CHILD = 11;

    /**
     * The value is not checked against the constants, so any int is stored.
     */
    private int actionType;
    /**
     * The field is final, but getSelectedComponents hands out this same list, so callers add
     * further selections to it directly.
     */
    private final ArrayList<DesignComponent> selectedComponents = new ArrayList<>();
    private final ArrayList<DesignComment> selectedComments = new ArrayList<>();
    /**
     * Only the five-argument constructor sets a port. The comment constructor passes null.
     */
    private final TriggerOutput selectedPort;
    private final String installBeanName;
    /**
     * The caller's Point is stored as it is, so moving that Point later also moves the action's
     * start.
     */
    private Point startPoint;

    /**
     * @param actionType the action type
     * @param comp the component acted on, or null
     * @param port the output port a link starts from, or null
     * @param installBeanName the bean class to install, or null
     * @param startPoint where the action started, or null
     */
    public DesignAction(int actionType, DesignComponent comp, TriggerOutput port, String installBeanName, Point startPoint) {
        this.actionType = actionType;
        // A null component leaves the selection empty.
        if (comp != null) {
            selectedComponents.add(comp);
        }
        this.selectedPort = port;
        this.installBeanName = installBeanName;
        this.startPoint = startPoint;
    }

    /**
     * @param actionType the action type
     * @param comment the comment acted on
     * @param startPoint where the action started, or null
     */
    public DesignAction(int actionType, DesignComment comment, Point startPoint) {
        // Passes no component, port or bean name, so the comment added next is the only element
        // selected.
        this(actionType, (DesignComponent)null, null, null, startPoint);
        // The comment is not checked, so a null is stored in the list as it is.
        selectedComments.add(comment);
    }

    /**
     * @return the action type
     */
    public int getActionType() {
        return actionType;
    }

    /**
     * @param actionType the new action type
     */
    public void setActionType(int actionType) {
        // Changing the type keeps the selections, port and start point.
        this.actionType = actionType;
    }

    /**
     * @return the bean class to install, or null
     */
    public String getInstallBeanName() {
        return installBeanName;
    }

    /**
     * @return the live list of components acted on, the pressed one first
     */
    public ArrayList<DesignComponent> getSelectedComponents() {
        return selectedComponents;
    }

    /**
     * @return the live list of comments acted on, the pressed one first
     */
    public ArrayList<DesignComment> getSelectedComments() {
        return selectedComments;
    }

    /**
     * @return the output port a link starts from, or null
     */
    public TriggerOutput getSelectedPort() {
        return selectedPort;
    }

    /**
     * @return where the action started
     */
    public Point getStartPoint() {
        return startPoint;
    }

    /**
     * @param startPoint where the action starts
     */
    public void setStartPoint(Point startPoint) {
        this.startPoint = startPoint;
    }
}
