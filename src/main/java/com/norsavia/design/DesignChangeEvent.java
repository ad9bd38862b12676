/*
 * Carries the elements involved in one change and an int kind from the constants below. Design
 * builds it and hands the same object to each listener.
 */
package com.norsavia.design;

import java.util.ArrayList;

/**
 * Describes a change to a design: the elements involved and the kind of change.
 */
public class DesignChangeEvent {
    /** Elements were added. */
    public static final int ADDED = 1;
    /** Elements, or the design as a whole, changed. */
    public static final int CHANGED = 2;
    /** Elements were removed. */
    public static final int REMOVED = 3;
    /** Elements were moved. */
    public static final int MOVED = 4;

    private final ArrayList<DesignElement> changed;
    private final int changeType;

    /**
     * A general change of the design, naming no element.
     */
    public DesignChangeEvent() {
        // Used for whole-design changes such as removing or moving a sheet. The list is empty
        // rather than null.
        this(new ArrayList<>(), CHANGED);
    }

    /**
     * @param changed the elements involved
     * @param changeType one of ADDED, CHANGED, REMOVED, MOVED
     */
    public DesignChangeEvent(ArrayList<DesignElement> changed, int changeType) {
        // The list is kept as given rather than copied, and the type is not checked against the
        // constants.
        this.changed = changed;
        this.changeType = changeType;
    }

    /**
     * @return one of ADDED, CHANGED, REMOVED, MOVED
     */
    public int getChangeType() {
        return changeType;
    }

    /**
     * @return the elements involved
     */
    public ArrayList<DesignElement> getChangedComponent() {
        return changed;
    }
}
