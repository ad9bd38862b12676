package com.norsavia.design.runtime.data;

import com.norsavia.design.Design;

/**
 * Live values of a running application's variables.
 */
public interface IAppLiveData {

    /**
     * @param design the design the variable belongs to
     * @param variableName name of the variable
     * @return the value as display text, never null
     */
    String getVariableDisplayValue(Design design, String variableName);
}
