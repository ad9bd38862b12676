/*
 * An input port that adds nothing to TriggerPort; its class alone makes DesignComponentGUI place
 * it on the left edge of the box.
 */
package com.norsavia.design;

/**
 * The input port of a component: a link ending here triggers the component.
 */
public class TriggerInput extends TriggerPort {
    private static final long serialVersionUID = 1L;

    /**
     * @param name the port name
     */
    public TriggerInput(String name) {
        super(name);
    }
}
