package com.norsavia.designboard;

import javax.swing.JScrollPane;

/**
 * DesignScrollPane is a JScrollPane with a reference to the DesignSheetGUI
 * that it represents.
 */
public class DesignScrollPane extends JScrollPane
{
    /**
     * Reference to the DesignSheetGUI.
     */
    protected DesignSheetGUI designSheetGUI;

    /**
     * Constructor
     *
     * @param sheet  Reference to the DesignSheetGUI.
     */
    public DesignScrollPane(DesignSheetGUI sheet)
    {
        //Call JScrollPane View constructor.
        super(sheet);

        // super(sheet) already installs the sheet as the viewport view. This field keeps a typed
        // reference so the sheet can be returned without a cast.
        designSheetGUI = sheet;
    }

    /**
     * Getter method to return reference to the DesignSheetGUI.
     *
     * @return reference to the DesignSheetGUI.
     */
    public DesignSheetGUI getDesignSheetGUI()
    {
        return designSheetGUI;
    }
}
