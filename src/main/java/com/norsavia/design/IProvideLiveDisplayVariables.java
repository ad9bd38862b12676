package com.norsavia.design;

/**
 * Implemented by beans that show some of their variables under their component while live
 * data of the running application is displayed.
 */
public interface IProvideLiveDisplayVariables {
    /**
     * @return the variable names to ask the live data for; entries may be null or blank
     */
    String[] getLiveDisplayVariableNames();

    /**
     * @return the names shown to the user, parallel to getLiveDisplayVariableNames
     */
    String[] getLiveDisplayVariableDisplayNames();

    /**
     * @return true to cut long displays short
     */
    boolean isCompactLiveDisplayVariables();
}
