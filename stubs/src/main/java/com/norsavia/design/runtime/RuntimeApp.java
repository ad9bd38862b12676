// Stand-in for the connection to a running application (the runtime engine is not rebuilt): one
// connection per application file, whose engine side is driven through plain public calls.
package com.norsavia.design.runtime;

import com.norsavia.common.PlatformSettings;
import com.norsavia.design.runtime.data.IAppLiveData;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Connections to running applications, one per application file.
 */
public class RuntimeApp {

    private static final Map<String, Connection> CONNECTIONS = new ConcurrentHashMap<>();

    /** @return the connection of the given application file, the same one on every call */
    public static Connection getRemoteInterface(File appFile) {
        File key = PlatformSettings.GetCanonicalAppFile(appFile);
        return CONNECTIONS.computeIfAbsent(key.getPath(), k -> new Connection(key));
    }

    /** @return whether the application of the given file is marked running */
    public static boolean isRunning(File appFile) {
        return getRemoteInterface(appFile).isRunning();
    }

    /**
     * Connection to one application. The listener lists are copy-on-write, so listeners may
     * come and go while they are being told.
     */
    public static class Connection implements IAppRemoteInterface {

        private final File appFile;
        private final List<IAppExecutionPathListener> pathListeners = new CopyOnWriteArrayList<>();
        private final List<IAppRealtimeDataListener> dataListeners = new CopyOnWriteArrayList<>();
        private volatile Map<String, String> values = new HashMap<>();
        private volatile boolean running;

        Connection(File appFile) {
            this.appFile = appFile;
        }

        /** Marks the application running or stopped. */
        public void setRunning(boolean running) {
            this.running = running;
        }

        /** @return whether the application is marked running */
        public boolean isRunning() {
            return running;
        }

        /** Passes the given paths to every execution path listener. */
        public void deliverExecutionPath(ThreadExecutionPath[] paths) {
            for (IAppExecutionPathListener l : pathListeners) {
                l.appExecPathReceived(appFile, paths);
            }
        }

        /** Keeps a copy of the given values (name to display text) and tells every data listener. */
        public void deliverLiveData(Map<String, String> values) {
            this.values = new HashMap<>(values);
            for (IAppRealtimeDataListener l : dataListeners) {
                l.realtimeDataReceived(appFile, this);
            }
        }

        /** Tells every listener the connection is closed and marks the application stopped. */
        public void close() {
            running = false;
            for (IAppExecutionPathListener l : pathListeners) {
                l.appExecPathConnectionClosed();
            }
            for (IAppRealtimeDataListener l : dataListeners) {
                l.realtimeDataConnectionClosed();
            }
        }

        @Override
        public void addAppExecutionPathListener(IAppExecutionPathListener listener) {
            pathListeners.add(listener);
        }

        @Override
        public void removeAppExecutionPathListener(IAppExecutionPathListener listener) {
            pathListeners.remove(listener);
        }

        @Override
        public void addAppRealtimeDataListener(IAppRealtimeDataListener listener) {
            dataListeners.add(listener);
        }

        @Override
        public void removeAppRealtimeDataListener(IAppRealtimeDataListener listener) {
            dataListeners.remove(listener);
        }

        /** @return the last values delivered; an unknown name gives "" */
        @Override
        public IAppLiveData getAppLiveData() {
            Map<String, String> v = values;
            return (design, name) -> {
                String text = v.get(name);
                return text == null ? "" : text;
            };
        }

        /** Nothing to reload in the stand-in; fails when the application is not running. */
        @Override
        public void refreshApplication() throws Exception {
            if (!running) {
                throw new Exception("application is not running");
            }
        }
    }
}
