// Stand-in for the component library (com.norsavia.components): the toolbox description of Stop.
package com.norsavia.components.stop;

import com.norsavia.design.GAppBeanInfo;

/**
 * Toolbox description of Stop.
 */
public class StopBeanInfo extends GAppBeanInfo {

    /**
     * The description, for every product.
     */
    public StopBeanInfo() {
        super("Stop", 0);
    }
}
