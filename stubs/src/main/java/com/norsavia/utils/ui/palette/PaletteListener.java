// Stand-in for the maker's utility library (com.norsavia.utils), written from its callers in this project.
// Told when a palette item is clicked.
package com.norsavia.utils.ui.palette;

/**
 * Receives the items clicked in a {@link PalettePanel}.
 */
public interface PaletteListener {

    /**
     * @param item the clicked item
     */
    void paletteItemSelected(PaletteItem item);
}
