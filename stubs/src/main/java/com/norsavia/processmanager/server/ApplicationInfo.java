// Stand-in for the process manager's application record: an application file and its status.
package com.norsavia.processmanager.server;

import java.io.File;

/**
 * State of one application as the process manager sees it.
 */
public class ApplicationInfo {

    /** Status of an application that is not running. */
    public static final int STOPPED = 0;
    /** Status of a running application. */
    public static final int RUNNING = 2;

    private final File applicationFile;
    private final int status;

    /**
     * @param applicationFile the application file
     * @param status {@link #RUNNING} or {@link #STOPPED}
     */
    public ApplicationInfo(File applicationFile, int status) {
        this.applicationFile = applicationFile;
        this.status = status;
    }

    /** @return the application file */
    public File getApplicationFile() {
        return applicationFile;
    }

    /** @return {@link #RUNNING} (2) or {@link #STOPPED} (0) */
    public int getStatus() {
        return status;
    }
}
