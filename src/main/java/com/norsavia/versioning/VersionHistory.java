/*
 * Keeps the list of saved versions for one history folder, stored as a serialized ArrayList in an
 * index file. On construction it loads that list, matches it against the snapshot files actually
 * present in the folder, drops entries that have no file, and sorts the result. AddVersion appends
 * an entry and rewrites the whole index, while getVersions hands out the live list.
 */
package com.norsavia.versioning;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class VersionHistory {

    File indexFile;
    public VersionHistory(File indexFile) {
        this.indexFile = indexFile;
        // The versions field initializer runs before this body, so the list is non-null here; if
        // the index is absent or cannot be read, the list stays empty and is rebuilt from the
        // files below.
        if(indexFile.exists()) {
            try(ObjectInputStream ois = new ObjectInputStream(new FileInputStream(indexFile))) {
                versions = (ArrayList<VersionInfo>)ois.readObject();
            } catch(Exception ex) {
            }
        }
        
        //Check if any files exist that aren't in the versions list
        File histFolder = indexFile.getParentFile();
        File [] verFiles = histFolder.listFiles();
        for(int i = 0;i < verFiles.length;i++) {
            // Each name is cut at its last dot and parsed as milliseconds: 1234.gapp and
            // 1234.gappj both give 1234, while 1234_runtime and index fail to parse and are
            // skipped.
            String filenameWithoutExt = verFiles[i].getName();
            int dotIdx = filenameWithoutExt.lastIndexOf(".");
            if(dotIdx > 0)
                filenameWithoutExt = filenameWithoutExt.substring(0, dotIdx);
            Date saveTime = null;
            try {
                long timeMs = Long.parseUnsignedLong(filenameWithoutExt);
                saveTime = new Date(timeMs);
            } catch(NumberFormatException ex) {
                continue;
            }
            
            try {
                boolean foundMatch = false;
                // The first file for a given time creates the entry, and later files with the same
                // time find it, so each time yields one entry.
                for(VersionInfo ver: versions) {
                    if(ver.getSaveTime().equals(saveTime)) {
                        foundMatch = true;
                        ver.fileExists = true;
                        break;
                    }
                }
                if(!foundMatch) {
                    //Create new VersionInfo entry
                    VersionInfo ver = new VersionInfo();
                    ver.setDescription("");
                    ver.setSaveTime(saveTime);
                    ver.setUserName("");
                    ver.fileExists = true;
                    
                    versions.add(ver);
                }
            } catch(Exception ex) {
                ex.printStackTrace(System.err);
            }
        }
        ArrayList<VersionInfo> toDelete = new ArrayList<>();
        //Check if all versions have actual files
        for(VersionInfo info: versions) {
            // Only entries matched by a file in this scan are flagged here; removals are gathered
            // first because removing inside this for-each would throw
            // ConcurrentModificationException.
            if(!info.fileExists)
                toDelete.add(info);
        }
        //Remove entries if file doesn't exist anymore
        toDelete.stream().forEach((info) -> {
            versions.remove(info);
        });
        Collections.sort(versions);
    }
    private ArrayList<VersionInfo> versions = new ArrayList<VersionInfo>();

    public ArrayList<VersionInfo> getVersions() {
        return versions;
    }
    public void AddVersion(Date saveTime, String description, String user) throws IOException {
        VersionInfo ver = new VersionInfo();
        ver.setSaveTime(saveTime);
        ver.setDescription(description);
        ver.setUserName(user);
        versions.add(ver);
        Collections.sort(versions);
        // A write error reaches the caller; files without an entry are re-added on the next load.
        Save();
    }
    public void Save() throws IOException {
        try(ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(indexFile))) {
            oos.writeObject(versions);
        }
    }
}
