// Stand-in for the component library (com.norsavia.components): the bean that begins a thread's cycle.
package com.norsavia.components.start;

import com.norsavia.design.GAppBean;

/**
 * Starts an execution path: it has one trigger output and no input.
 */
public class Start extends GAppBean {
    private static final long serialVersionUID = 1L;

    /**
     * A start bean with its output port "out".
     */
    public Start() {
        addTriggerOutput("out");
    }
}
