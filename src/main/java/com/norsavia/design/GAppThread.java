/*
 * A named execution thread whose repeat period starts at 30000 ms, or 30 seconds, and can be
 * changed; the name is fixed.
 */
package com.norsavia.design;

import java.io.Serializable;

/**
 * An execution thread of an application: the components it runs repeat at its interval.
 */
public class GAppThread implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String name;
    private long repeatInterval = 30000;

    /**
     * @param name the thread name
     */
    public GAppThread(String name) {
        this.name = name;
    }

    /**
     * @return the thread name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the cycle period in milliseconds
     */
    public long getRepeatInterval() {
        return repeatInterval;
    }

    /**
     * @param periodMs the cycle period in milliseconds
     */
    public void setRepeatInterval(long periodMs) {
        // The value is stored unchecked, including zero and negative periods.
        repeatInterval = periodMs;
    }
}
