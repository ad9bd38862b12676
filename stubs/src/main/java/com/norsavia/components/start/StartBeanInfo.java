// Stand-in for the component library (com.norsavia.components): the toolbox description of Start.
package com.norsavia.components.start;

import com.norsavia.design.GAppBeanInfo;

/**
 * Toolbox description of Start.
 */
public class StartBeanInfo extends GAppBeanInfo {

    /**
     * The description, for every product.
     */
    public StartBeanInfo() {
        super("Start", 0);
    }
}
