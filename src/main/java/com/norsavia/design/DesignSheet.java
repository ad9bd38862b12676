/*
 * Holds only a sheet's name, which starts as "Sheet 1"; setSheetName stores any value without
 * checking it for emptiness or duplicates.
 */
package com.norsavia.design;

import java.io.Serializable;

/**
 * A named sheet of a design. The elements name the sheet they are placed on.
 */
public class DesignSheet implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Every new sheet starts with this same name.
     */
    private String sheetName = "Sheet 1";

    /**
     * A sheet named "Sheet 1"; Design.addSheet renames it when that name is taken.
     */
    public DesignSheet() {
    }

    /**
     * @return the sheet name, shown as its tab title
     */
    public String getSheetName() {
        return sheetName;
    }

    /**
     * @param sheetName the new sheet name
     */
    public void setSheetName(String sheetName) {
        this.sheetName = sheetName;
    }
}
