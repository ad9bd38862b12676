package com.norsavia.design.runtime;

import java.io.File;

/**
 * Receives the live data of a running application.
 */
public interface IAppRealtimeDataListener {

    /**
     * Called when new live values are available.
     *
     * @param applicationPath the application file
     * @param engineInterface the connection; its {@link IAppRemoteInterface#getAppLiveData()} gives the values
     */
    void realtimeDataReceived(File applicationPath, IAppRemoteInterface engineInterface);

    /** Called when the connection to the application is closed. */
    void realtimeDataConnectionClosed();
}
