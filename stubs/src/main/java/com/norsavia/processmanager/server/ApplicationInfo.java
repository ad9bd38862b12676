// Stand-in for the process manager's application record: the status of an application.
package com.norsavia.processmanager.server;

/**
 * State of one application as the process manager sees it.
 */
public class ApplicationInfo {

    /** Status of an application that is not running. */
    public static final int STOPPED = 0;
    /** Status of a running application. */
    public static final int RUNNING = 2;

    private final int status;

    /**
     * @param status {@link #RUNNING} or {@link #STOPPED}
     */
    public ApplicationInfo(int status) {
        this.status = status;
    }

    /** @return {@link #RUNNING} (2) or {@link #STOPPED} (0) */
    public int getStatus() {
        return status;
    }
}
