package com.norsavia.design.runtime;

import java.io.File;

/**
 * Receives the execution paths of a running application.
 */
public interface IAppExecutionPathListener {

    /**
     * Called when the application reports the links its threads have just executed.
     *
     * @param applicationPath the application file
     * @param executionPath one path per thread
     */
    void appExecPathReceived(File applicationPath, ThreadExecutionPath[] executionPath);

    /** Called when the connection to the application is closed. */
    void appExecPathConnectionClosed();
}
