// Stand-in for the component library (com.norsavia.components): the toolbox description of LogMessage.
package com.norsavia.components.logmessage;

import com.norsavia.design.GAppBeanInfo;

/**
 * Toolbox description of LogMessage.
 */
public class LogMessageBeanInfo extends GAppBeanInfo {

    /**
     * The description, for every product.
     */
    public LogMessageBeanInfo() {
        super("Log Message", 0);
    }
}
