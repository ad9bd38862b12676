// Stand-in for the component library (com.norsavia.components): the bean that ends an execution path.
package com.norsavia.components.stop;

import com.norsavia.design.GAppBean;

/**
 * Ends an execution path: it has one trigger input and no output.
 */
public class Stop extends GAppBean {
    private static final long serialVersionUID = 1L;

    /**
     * A stop bean with its input port "in".
     */
    public Stop() {
        addTriggerInput("in");
    }
}
