/*
 * Keeps timestamped snapshots of one application's files under .history/<appName> in the platform
 * app directory, and copies them back on request. Each save uses the current time in milliseconds
 * as a shared key: the app file is stored as <ms>.gapp, its JSON companion as <ms>.gappj, and the
 * runtime data folder as <ms>_runtime. VersionHistory then records an entry for that key. A
 * restore takes the same key from a Date and copies those files back over the live locations. The
 * constructor creates the folders and loads the index that the other methods rely on.
 */
package com.norsavia.versioning;

import com.norsavia.common.PlatformSettings;
import com.norsavia.utils.file.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.stream.Stream;

public class AppVersionHistory {

    private final static String HISTORY_DIRECTORY_NAME = ".history";
    VersionHistory historyTable;
    File appHistDir;
    String appName;
    
    /**
     * Creates .history first and then .history/<appName>, each only if absent, so the index file
     * and every snapshot have a parent folder before VersionHistory lists it.
     */
    public AppVersionHistory(String appName) throws IOException {
        this.appName = appName;
        File histDir = new File(PlatformSettings.GetAppDirectory(), HISTORY_DIRECTORY_NAME);
        if(!histDir.exists())
            Files.createDirectories(histDir.toPath());
        appHistDir = new File(histDir, appName);
        if(!appHistDir.exists())
            Files.createDirectories(appHistDir.toPath());
        File histIndexFile = new File(appHistDir, "index");
        historyTable = new VersionHistory(histIndexFile);
    }
    public void saveVersion(String description, String user) throws IOException {
        File appFile = PlatformSettings.GetApplicationFileFromName(appName);
        File appJsonFile = PlatformSettings.GetJsonAppFile(appFile);
        Date saveTime = new Date();
        // One Date supplies all three names, so the files share a key; for a time of 1234 ms they
        // are 1234.gapp, 1234.gappj and 1234_runtime.
        File histFile = new File(appHistDir, saveTime.getTime()+".gapp");
        File histJsonFile = new File(appHistDir, saveTime.getTime()+".gappj");
        if(appFile.exists())
            Files.copy(appFile.toPath(), histFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        if(appJsonFile.exists())
            Files.copy(appJsonFile.toPath(), histJsonFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        //Copy Runtime data
        File runtimeFolder = new File(PlatformSettings.GetApplicationRuntimeDataDirectory(appName));
        File saveRuntimeFolder = new File(appHistDir, saveTime.getTime()+"_runtime");
        FileUtils.copyFolder(runtimeFolder, saveRuntimeFolder);
        
        // If any copy above throws, the method exits before this line, so no index entry is
        // written for a partial save.
        historyTable.AddVersion(saveTime, description, user);
    }
    
    public void restoreVersion(Date saveTime, boolean restoreRuntime) throws IOException {
        //Get history version of app
        File histFile = getAppVersionFile(saveTime);
        File histJsonFile = new File(appHistDir, saveTime.getTime()+".gappj");
        File appFile = PlatformSettings.GetApplicationFileFromName(appName);
        File appJsonFile = PlatformSettings.GetJsonAppFile(appFile);
        // A snapshot without an app file means none existed at save time, so the live file is
        // deleted to match; the JSON file below follows the same rule.
        if(histFile.exists())
            Files.copy(histFile.toPath(), appFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        else if(appFile.exists())
            appFile.delete();
        if(histJsonFile.exists())
            Files.copy(histJsonFile.toPath(), appJsonFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        else if(appJsonFile.exists())
            appJsonFile.delete();
        
        // Runtime data is restored only on request; otherwise the current runtime folder is left
        // untouched. On request the current folder is emptied first, so files made after the
        // snapshot do not stay.
        if(restoreRuntime) {
            //Restore Runtime data
            File runtimeFolder = new File(PlatformSettings.GetApplicationRuntimeDataDirectory(appName));
            File histRuntimeFolder = new File(appHistDir, saveTime.getTime()+"_runtime");
            if(runtimeFolder.exists()) {
                try(Stream<Path> paths = Files.walk(runtimeFolder.toPath())) {
                    // Reverse order puts children before their parent folders, so each folder is
                    // already empty when it is deleted; the runtime folder itself is kept.
                    for(Path path : (Iterable<Path>)paths.sorted(Comparator.reverseOrder())::iterator)
                        if(!path.equals(runtimeFolder.toPath()))
                            Files.delete(path);
                }
            }
            FileUtils.copyFolder(histRuntimeFolder, runtimeFolder);
        }
    }
    
    public ArrayList<VersionInfo> getVersions() {
        return historyTable.getVersions();
    }
    public File getAppVersionFile(Date saveTime) {
        String versionFile = saveTime.getTime()+".gapp";
        return PlatformSettings.ResolveAppFileToLoad(new File(appHistDir, versionFile));
    }
}
