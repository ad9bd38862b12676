// Stand-in for the maker's utility library (com.norsavia.utils), written from its callers in this project.
// One entry of a palette: label, tooltip, icon, enabled state and attached data.
package com.norsavia.utils.ui.palette;

import javax.swing.Icon;

/**
 * An entry of a {@link PalettePanel}.
 */
public class PaletteItem {

    private final String label;
    private final String tooltip;
    private final Icon icon;
    private final boolean enabled;
    private Object data;

    /**
     * @param label the text shown on the item
     * @param tooltip the item's tooltip
     * @param icon the item's icon, or null
     * @param enabled whether the item can be clicked
     */
    public PaletteItem(String label, String tooltip, Icon icon, boolean enabled) {
        this.label = label;
        this.tooltip = tooltip;
        this.icon = icon;
        this.enabled = enabled;
    }

    /** @return the text shown on the item */
    public String getLabel() {
        return label;
    }

    /** @return the item's tooltip */
    public String getTooltip() {
        return tooltip;
    }

    /** @return the item's icon, or null */
    public Icon getIcon() {
        return icon;
    }

    /** @return whether the item can be clicked */
    public boolean isEnabled() {
        return enabled;
    }

    /** @param data the caller's data attached to the item */
    public void setData(Object data) {
        this.data = data;
    }

    /** @return the caller's data attached to the item */
    public Object getData() {
        return data;
    }
}
