package com.norsavia.designboard;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.plaf.metal.MetalTabbedPaneUI;

/**
 * This class extends MetalTabbedPaneUI to apply changes.
 *  - Wrap to multiple lines
 *  - Remove the blue focus around the selected tab.
 */
public class DesignEditorTabbedPaneUI extends MetalTabbedPaneUI
{
    /**
     * The borderColor when a tab is not selected.
     */
    private final Color normalBorderColor = new Color(150,150,150);
    /**
     * The borderColor when a tab is selected.
     */
    private final Color selectedBorderColor = new Color(50,50,75);
    /**
     * The Background color of the selected tab.
     */
    private final Color selectedBkgColor;
    /**
     * The Background color of non-selected tabs.
     */
    private final Color normalBkgColor;

    /**
     * Constructor
     *
     * @param tabBkgColor the Background color of non-selected tabs.
     * @param selTabBkgColor the Background color of the selected tab.
     */
    public DesignEditorTabbedPaneUI(Color tabBkgColor, Color selTabBkgColor)
    {
        // The colours are stored as given and used only by paintTabBackground, which fills each
        // tab with one of them.
        this.normalBkgColor = tabBkgColor;
        this.selectedBkgColor = selTabBkgColor;
    }

    /**
     * The margins around the tab text
     */
    Insets newTabInsets = new Insets(4,8,4,8);

    /**
     * Override method to return the Insets.
     *
     * @param tabPlacement the tab placement (top, left, right, down) in the tab panel.
     * @param tabIndex The index of the Tab (not currently used).
     *
     * @return an Insets object with the appropriate value.
     */
    @Override
    protected Insets getTabInsets(int tabPlacement, int tabIndex)
    {
        // The same Insets instance is returned for every tab and placement. Every tab therefore
        // gets 4 px of padding above and below its text and 8 px at each side.
        return newTabInsets;
    }

    /**
     * Override method to change the border color of the tab.
     */
    @Override
    protected void paintTabBorder(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h, boolean isSelected)
    {
        Color borderColor = isSelected ? selectedBorderColor : normalBorderColor;
        Graphics2D g2d = (Graphics2D)g;
        g2d.setColor(borderColor);
        // drawRect(x, y, w, h) covers w + 1 by h + 1 pixels, so the border reaches one pixel past
        // the tab rectangle on the right and at the bottom.
        g2d.drawRect(x, y, w, h);
    }

    /**
     * Override method to change the Background color of the tab.
     */
    @Override
    protected void paintTabBackground(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h, boolean isSelected)
    {
        Graphics2D g2d = (Graphics2D)g;
        g2d.setColor(isSelected ? selectedBkgColor : normalBkgColor);
        g2d.fillRect(x, y, w, h);

        // A white highlight is drawn one pixel inside the left, top and right edges. The bottom is
        // left open so the tab blends into the content area below.
        g2d.setColor(Color.white);
        g2d.drawLine(x + 1, y + h, x + 1, y + 1);
        g2d.drawLine(x + 1, y + 1, x + w - 1, y + 1);
        g2d.drawLine(x + w - 1, y + 1, x + w - 1, y + h);

    }

    /**
     * Override to prevent the focus rectangle (blue box)
     * from being painted.
     */
    @Override
    protected void paintFocusIndicator(Graphics g, int tabPlacement, Rectangle[] rects, int tabIndex, Rectangle iconRect, Rectangle textRect, boolean isSelected)
    {
        // Empty on purpose, so no focus indicator is ever painted, whether or not the tab has
        // keyboard focus.
        return;
    }

    /**
     * Override to return our custom Layout manager.
     */
    @Override
    protected LayoutManager createLayoutManager()
    {
        // Returning the inner layout is what makes the calculateTabRects and normalizeTabRuns
        // overrides below take effect.
        return new TabbedPaneLayout();
    }

    /**
     * Override to return TRUE.  This current implementation relies on
     * these tabruns being rotated.
     */
    @Override
    protected boolean shouldRotateTabRuns(int tabPlacement, int selectedRun)
    {
        // Returns true for every placement and every selected run.
        return true;
    }

    //----------------------------------------------------------------------------
    //----------------------------------------------------------------------------
    //----------------------------------------------------------------------------

    /**
     * Custom Layout manager.
     */
    public class TabbedPaneLayout extends MetalTabbedPaneUI.TabbedPaneLayout
    {
        public TabbedPaneLayout()
        {
            super();
        }

        /**
         * Override to skip normalizing the tab runs.
         */
        @Override
        protected void normalizeTabRuns(int tabPlacement, int tabCount, int start, int max)
        {
        }

        /**
         * Override to calculate tab rect correct.
         */
        @Override
        protected void calculateTabRects(int tabPlacement, int tabCount)
        {
            FontMetrics metrics = getFontMetrics();
            Dimension size = tabPane.getSize();
            Insets insets = tabPane.getInsets();
            Insets tabAreaInsets = getTabAreaInsets(tabPlacement);
            int selectedIndex = tabPane.getSelectedIndex();
            // One height is used for every tab. Each row of tabs is exactly maxTabHeight tall, and
            // rows are stacked by that amount below.
            maxTabHeight = calculateMaxTabHeight(tabPlacement);
            int x = insets.left + tabAreaInsets.left;
            int y = insets.top + tabAreaInsets.top;
            // Right-hand limit for a row. A tab whose right edge would pass this value starts a
            // new run.
            int returnAt = size.width - (insets.right + tabAreaInsets.right);
            // The counters are reset before the empty check, so zero tabs leaves runCount at 0 and
            // selectedRun at -1.
            runCount = 0;
            selectedRun = -1;
            if (tabCount == 0) {
                return;
            }

            for (int i = 0; i < tabCount; i++) {

                Rectangle rect = rects[i];
                if (i > 0) {
                    // Each tab is placed directly after the previous one. This holds even if the
                    // previous tab began a new run, because that tab's x was reset to the left
                    // edge.
                    rect.x = rects[i - 1].x + rects[i - 1].width;
                } else {
                    // The first tab always opens run 0 at the left edge of the tab area.
                    tabRuns[0] = 0;
                    runCount = 1;
                    maxTabWidth = 0;
                    rect.x = x;
                }

                rect.width = calculateTabWidth(tabPlacement, i, metrics);

                maxTabWidth = Math.max(maxTabWidth, rect.width);

                // A tab already at the left edge never wraps. A tab wider than the whole area
                // therefore stays in its own run instead of starting empty runs. Example: with
                // returnAt 300, x 2 and tabs 120 wide, tab 2 would end at 362, so run 1 starts at
                // tab 2.
                if (rect.x != x && rect.x + rect.width > returnAt) {
                    //Tho returnAt is the right side of the TabbedPane, we will not
                    // want to wrap else where then where the x gets set to the far left
                    if (runCount > tabRuns.length - 1) {
                        expandTabRunsArray();
                    }
                    // tabRuns holds the index of the first tab of each run.
                    tabRuns[runCount] = i;
                    runCount++;
                    rect.x = x;
                }

                // This y is provisional. The loop below sets the final y for each run.
                rect.y = y;
                rect.height = maxTabHeight;

                if (i == selectedIndex) {
                    // Records the run holding the selected tab, counting from 0.
                    selectedRun = runCount - 1;
                }
            }

            if (runCount > 1) {
                // normalizeTabRuns is empty here, so runs keep the greedy split made above, and
                // the last run may be much shorter than the others.
                normalizeTabRuns(tabPlacement, tabCount, x, returnAt);
                // The selected run is looked up again because rotateTabRuns uses it to reorder
                // tabRuns.
                selectedRun = getRunForTab(tabCount, selectedIndex);
                if (shouldRotateTabRuns(tabPlacement)) {
                    rotateTabRuns(tabPlacement, selectedRun);
                }
            }
            for (int i = 0; i < runCount; i++) {
                int first = tabRuns[i];
                // Runs are treated as a cycle, so this still works after rotation. Example: 8 tabs
                // with runs starting at {3, 6, 0} give run 0 = tabs 3..5, run 1 = 6..7 (the next
                // start is 0, so it ends at tabCount - 1) and run 2 = 0..2.
                int last = tabRuns[i == runCount - 1 ? 0 : i + 1];
                int end = last != 0 ? last - 1 : tabCount - 1;
                for (int j = first; j <= end; j++) {
                    Rectangle rect = rects[j];
                    // Rows are stacked in tabRuns order, after any rotation, each maxTabHeight
                    // below the previous one.
                    rect.y = y;
                    // The run's indent is added on top of the x computed in the first pass.
                    rect.x += getTabRunIndent(tabPlacement, i);
                }
                if (shouldPadTabRun(tabPlacement, i)) {
                    padTabRun(tabPlacement, first, end, returnAt);
                }
                y += maxTabHeight;
            }
            // This must run after every rectangle has its final position, because it adjusts the
            // selected tab's rectangle.
            padSelectedTab(tabPlacement, selectedIndex);
        }
    }
}
