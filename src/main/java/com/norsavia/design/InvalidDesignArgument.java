/*
 * A checked exception that carries only a message, so callers of methods such as GAppBean.setName
 * must declare it or handle it.
 */
package com.norsavia.design;

/**
 * Thrown when a design element is given a value it cannot take, such as an invalid bean name
 * or a link into a port that is already connected.
 */
public class InvalidDesignArgument extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * @param message what was refused and why
     */
    public InvalidDesignArgument(String message) {
        super(message);
    }
}
