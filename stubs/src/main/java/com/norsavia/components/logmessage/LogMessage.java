// Stand-in for the component library (com.norsavia.components): a bean logging a message, with a
// count of the messages logged shown as live data.
package com.norsavia.components.logmessage;

import com.norsavia.design.GAppBean;
import com.norsavia.design.IProvideLiveDisplayVariables;

/**
 * Logs its message each time it is triggered. It is not configured while the message is blank.
 */
public class LogMessage extends GAppBean implements IProvideLiveDisplayVariables {
    private static final long serialVersionUID = 1L;
    private String message = "";

    /**
     * A log bean with ports "in" and "out" and the variable "count".
     */
    public LogMessage() {
        addTriggerInput("in");
        addTriggerOutput("out");
        addDesignVariable("count", Integer.class);
    }

    /**
     * @return the message logged
     */
    public String getMessage() {
        return message;
    }

    /**
     * @param message the message logged
     */
    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public boolean isConfigured() {
        return !message.isBlank();
    }

    @Override
    public String[] getConfigurationReport() {
        return new String[] {"Message: " + message};
    }

    @Override
    public String[] getLiveDisplayVariableNames() {
        return new String[] {getName() + ".count"};
    }

    @Override
    public String[] getLiveDisplayVariableDisplayNames() {
        return new String[] {"Count"};
    }

    @Override
    public boolean isCompactLiveDisplayVariables() {
        return false;
    }
}
