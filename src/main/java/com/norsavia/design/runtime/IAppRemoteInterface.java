package com.norsavia.design.runtime;

import com.norsavia.design.runtime.data.IAppLiveData;

/**
 * Connection to a running application.
 */
public interface IAppRemoteInterface {

    /** Registers a listener for execution paths. */
    void addAppExecutionPathListener(IAppExecutionPathListener listener);

    /** Unregisters a listener for execution paths. */
    void removeAppExecutionPathListener(IAppExecutionPathListener listener);

    /** Registers a listener for live data. */
    void addAppRealtimeDataListener(IAppRealtimeDataListener listener);

    /** Unregisters a listener for live data. */
    void removeAppRealtimeDataListener(IAppRealtimeDataListener listener);

    /** @return the latest live values of the application */
    IAppLiveData getAppLiveData();

    /**
     * Makes the running application reload its design.
     *
     * @throws Exception when the application cannot be refreshed
     */
    void refreshApplication() throws Exception;
}
