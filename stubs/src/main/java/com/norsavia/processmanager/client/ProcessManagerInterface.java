// Stand-in for the process manager client: reports an application as running (status 2) only
// when its runtime stand-in (RuntimeApp) is marked running.
package com.norsavia.processmanager.client;

import com.norsavia.design.runtime.RuntimeApp;
import com.norsavia.processmanager.server.ApplicationInfo;

import java.io.File;

/**
 * Client of the process manager.
 */
public class ProcessManagerInterface {

    /** @param clientName name this client gives itself (the stand-in needs none) */
    public ProcessManagerInterface(String clientName) {
    }

    /** @return the state of the application of the given file */
    public ApplicationInfo getApplication(File appFile) {
        return new ApplicationInfo(RuntimeApp.isRunning(appFile) ? ApplicationInfo.RUNNING : ApplicationInfo.STOPPED);
    }
}
