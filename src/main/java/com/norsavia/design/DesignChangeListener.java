package com.norsavia.design;

/**
 * Told of every change made to a design.
 */
@FunctionalInterface
public interface DesignChangeListener {
    /**
     * @param evt what changed
     */
    void designChanged(DesignChangeEvent evt);
}
