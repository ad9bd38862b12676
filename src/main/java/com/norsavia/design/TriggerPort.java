/*
 * A named port that remembers its component and its single link. The component reference is
 * serialized and the link is transient. The location is read from the component's GUI on every
 * call, so it follows the box when it moves.
 */
package com.norsavia.design;

import com.norsavia.design.gui.DesignComponentGUI;

import java.awt.Point;
import java.io.Serializable;

/**
 * A trigger port of a component. A port holds at most one link; the link is not saved with the
 * port, the design connects its ports again from its links after loading.
 */
public abstract class TriggerPort implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String name;
    private DesignComponent component;
    private transient DesignComponentLink connectedTo;

    /**
     * @param name the port name, unique among the ports of its kind on one bean
     */
    protected TriggerPort(String name) {
        this.name = name;
    }

    /**
     * @return the port name
     */
    public String getName() {
        return name;
    }

    /**
     * Package-private. getPortLocation dereferences this component, so it must be set before a
     * location is asked for.
     */
    void setComponent(DesignComponent component) {
        this.component = component;
    }

    /**
     * @return the link connected to this port, or null when it is free
     */
    public DesignComponentLink getConnectedTo() {
        return connectedTo;
    }

    /**
     * Package-private, so only code in the design package can connect a port or free it.
     */
    void setConnectedTo(DesignComponentLink link) {
        connectedTo = link;
    }

    /**
     * @return the centre of the port in sheet coordinates
     */
    public Point getPortLocation() {
        // The cast requires the component's GUI to be a DesignComponentGUI.
        return ((DesignComponentGUI)component.getGUI()).getPortLocation(this);
    }
}
