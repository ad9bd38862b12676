/*
 * An output port that adds nothing to TriggerPort; its class alone makes DesignComponentGUI place
 * it on the right edge of the box.
 */
package com.norsavia.design;

/**
 * The output port of a component: it triggers the component its link leads to.
 */
public class TriggerOutput extends TriggerPort {
    private static final long serialVersionUID = 1L;

    /**
     * @param name the port name
     */
    public TriggerOutput(String name) {
        super(name);
    }
}
