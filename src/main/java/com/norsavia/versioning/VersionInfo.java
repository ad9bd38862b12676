/*
 * A serializable bean with save time, description and user name. compareTo orders by save time
 * ascending, so both versions compared need a non-null saveTime, or a NullPointerException is
 * thrown.
 */
package com.norsavia.versioning;

import java.io.Serializable;
import java.util.Date;

/**
 * One saved version of an application: when it was saved, by whom and why. Versions sort by
 * save time, oldest first.
 */
public class VersionInfo implements Serializable, Comparable<VersionInfo> {

    private static final long serialVersionUID = 1L;

    private Date saveTime;
    private String description;
    private String userName;
    /** Set while the history folder is scanned; false again after deserialisation. */
    transient boolean fileExists;

    /** @return the save time, which also names the version's files */
    public Date getSaveTime() {
        return saveTime;
    }

    /** @param saveTime the save time */
    public void setSaveTime(Date saveTime) {
        this.saveTime = saveTime;
    }

    /** @return the description given when saving */
    public String getDescription() {
        return description;
    }

    /** @param description the description */
    public void setDescription(String description) {
        this.description = description;
    }

    /** @return the name of the user who saved the version */
    public String getUserName() {
        return userName;
    }

    /** @param userName the user name */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /** Orders versions by save time, oldest first. */
    @Override
    public int compareTo(VersionInfo other) {
        // A version saved earlier compares below a later one, so sorting a list puts the oldest
        // first.
        return saveTime.compareTo(other.saveTime);
    }
}
