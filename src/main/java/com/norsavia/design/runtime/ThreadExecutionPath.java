/*
 * Holds one thread's name and the link info strings of the links it executed. containsPath answers
 * whether a given link is on that path by a linear equals search.
 */
package com.norsavia.design.runtime;

import java.io.Serializable;
import java.util.Arrays;

/**
 * The links one thread of a running application has executed, each named by its link info
 * string.
 */
public class ThreadExecutionPath implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String threadName;
    private final String[] linkInfos;

    /**
     * @param threadName name of the thread
     * @param linkInfos link info strings of the executed links
     */
    public ThreadExecutionPath(String threadName, String[] linkInfos) {
        this.threadName = threadName;
        // The array is cloned so later changes to the caller's array do not alter this path.
        this.linkInfos = linkInfos.clone();
    }

    /** @return the name of the thread */
    public String getThreadName() {
        return threadName;
    }

    /** @return whether the link with the given link info string is on this path */
    public boolean containsPath(String linkInfo) {
        // Arrays.asList wraps the array without copying, and contains compares with equals.
        return Arrays.asList(linkInfos).contains(linkInfo);
    }
}
