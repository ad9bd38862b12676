package com.norsavia.designboard;

import com.norsavia.design.DesignComment;
import com.norsavia.design.DesignComponent;
import com.norsavia.design.DesignElement;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Find crawler loads a list of all the components/comments in a design
 * so that Find can be performed quickly.
 *
 * When a new search is started or a new set of search options performs
 * the FindCrawler needs to be recreated.
 */
public class FindCrawler {
    /**
     * Reference to the DesignEditor
     */
    private DesignEditor editor;

    /**
     * Inner class to keep information about all the DesignComponents in
     * the design.  The FindCrawler is designed to crawl this list of
     * components.
     */
    class DesignComponentInfo {
        /**
         * Reference to the sheet that the DesignComponent exists on.
         */
        public DesignSheetGUI sheetGUI;

        /**
         * Reference to the DesignComponent.
         */
        public DesignComponent component;

        /**
         * Constructor.
         *
         * @param ui   Reference to the DesignSheetGUI.
         * @param comp Reference to the DesignComponent that exists on the sheet.
         */
        public DesignComponentInfo(DesignSheetGUI ui, DesignComponent comp) {
            this.sheetGUI = ui;
            this.component = comp;
        }
    }

    /**
     * Inner class to keep information about all the DesignComments in
     * the design.  The FindCrawler is designed to crawl this list of
     * comments.
     */
    class DesignCommentInfo {
        /**
         * Reference to the sheet that the DesignComment exists on.
         */
        public DesignSheetGUI sheetGUI;

        /**
         * Reference to the DesignComment.
         */
        public DesignComment comment;

        /**
         * Constructor.
         *
         * @param ui   Reference to the DesignSheetGUI.
         * @param comp Reference to the DesignComment that exists on the sheet.
         */
        public DesignCommentInfo(DesignSheetGUI ui, DesignComment comp) {
            this.sheetGUI = ui;
            this.comment = comp;
        }
    }

    /**
     * List of DesignComponentInfo objects constructed when the design was first
     * reviewed.
     */
    private ArrayList<DesignComponentInfo> components = new ArrayList<DesignComponentInfo>();

    /**
     * List of DesignCommentInfo objects created when the
     * search/filter options are examined.
     */
    private ArrayList<DesignCommentInfo> comments = new ArrayList<DesignCommentInfo>();

    /**
     *
     * @param editor Reference to the DesignEditor
     * @param ctx FindContext to determine if the DesignComponent list or
     *            DesignComment list is required to be compiled.
     */
    public FindCrawler(DesignEditor editor, FindContext ctx) {
        this.editor = editor;

        for (DesignSheetGUI sUI : editor.getDesignSheetGUIs()) {
            ///////////////////////////////////////////////////////////
            // Collect all the Comments from this DesignSheetGUI
            ///////////////////////////////////////////////////////////
            if (ctx.isSearchComments()) {
                // Only one of the two lists is filled, depending on the comments flag at
                // construction. The crawler must be rebuilt if that flag changes.
                DesignComment[] sheetComments = editor.getDesign().getComments(sUI.getDesignSheet());

                ArrayList<DesignComment> sorted = new ArrayList<DesignComment>();
                Collections.addAll(sorted, sheetComments);

                // sort so that the heuristic visual view order in followed
                // in the "order list" when crawling the comments
                sorted.sort((c1, c2) -> {

                    // Sorting on y / 32 puts elements into 32-pixel bands, so items that are
                    // nearly level sort left to right. Example: y 40 and y 60 both fall in band 1
                    // and are ordered by x.
                    int y1 = c1.getGuiLocation().y / 32;
                    int y2 = c2.getGuiLocation().y / 32;
                    if (y1 != y2)
                        return Integer.compare(y1, y2);

                    return Integer.compare(c1.getGuiLocation().x, c2.getGuiLocation().x);
                });

                // create a list of DesignCommentInfo objects so the crawler can
                // evaluate them by EACH TAB
                for (DesignComment c : sorted) {
                    // The lists keep sheet order, as returned by getDesignSheetGUIs. Within each
                    // sheet, elements keep the band order, so a crawl moves through one tab before
                    // the next.
                    comments.add(new DesignCommentInfo(sUI, c));
                }

                ///////////////////////////////////////////////////////////
                // Collect all the Components from this DesignSheetGUI
                ///////////////////////////////////////////////////////////
            } else {
                DesignComponent[] sheetComps = editor.getDesign().getComponents(sUI.getDesignSheet());

                ArrayList<DesignComponent> sorted = new ArrayList<DesignComponent>();
                Collections.addAll(sorted, sheetComps);

                // sort so that the heuristic visual view order in followed
                // in the "order list" when crawling the components
                sorted.sort((c1, c2) -> {

                    // Same 32-pixel banding as for comments. Example: y 31 is band 0 and y 32 is
                    // band 1.
                    int y1 = c1.getGuiLocation().y / 32;
                    int y2 = c2.getGuiLocation().y / 32;
                    if (y1 != y2)
                        return Integer.compare(y1, y2);

                    return Integer.compare(c1.getGuiLocation().x, c2.getGuiLocation().x);
                });

                // create a list of DesignComponentInfo objects so the crawler can
                // evaluate them by EACH TAB
                for (DesignComponent c : sorted) {
                    components.add(new DesignComponentInfo(sUI, c));
                }
            }
        }
    }

    /**
     * Execute the "Find".
     * Find looks for the next occurrence of the beanClass and/or
     * searchText specified (class has priority over text).
     * <p>
     * If wholeText is true then the searchText must equal one of the
     * search keywords of the element as opposed to being contained in one.
     * <p>
     * The search starts from the currently selected item or the
     * first element of the active sheet.  The search can "wrap" (continue back
     * to the first element if "down", or the last element when up).
     * <p>
     *
     * @param ctx The Search criteria.
     *
     * @return TRUE if a match was found.  The search can be continued by calling this method again.
     * FALSE when the search is complete.
     */
    public boolean find(FindContext ctx) {

        // The list used is chosen by the same flag that chose which list was built. This is also
        // why matchesDesignElement only casts to DesignComponent when this flag is false.
        if (ctx.isSearchComments()) {
            return findDesignComment(ctx);
        }

        return findDesignComponent(ctx);
    }

    /**
     * Find and return the DesignComponent.  Load the DesignSheetGUI as required.
     *
     * @param ctx The Search criteria.
     *
     * @return TRUE if a match was found.  The search can be continued by calling this method again.
     * FALSE when the search is complete.
     */
    private boolean findDesignComponent(FindContext ctx) {
        if (components.size() == 0)
            return false;

        DesignSheetGUI activeSheetGUI = editor.getActiveSheetGUI();
        //////////////////////////////////////////
        // Determine the crawl starting index
        /////////////////////////////////////////
        if (ctx.crawlStartIndex < 0) {
            // see if the starting component is selected
            ArrayList<DesignComponent> selectedComponents = activeSheetGUI.getSelectedComponents();
            // With exactly one component selected, the crawl starts at it. If it is not in the
            // list, the start stays -1 and find returns false, with no fallback to the active
            // sheet.
            if (selectedComponents.size() == 1) {
                DesignComponent startComp = selectedComponents.get(0);
                for (int i = 0; i < components.size(); i++) {
                    if (components.get(i).component == startComp) {
                        ctx.crawlStartIndex = i;
                        break;
                    }
                }
                // else use the current active sheet
            } else {
                // Otherwise the crawl starts at the first component of the active sheet in band
                // order.
                for (int i = 0; i < components.size(); i++) {
                    if (components.get(i).sheetGUI == activeSheetGUI) {
                        ctx.crawlStartIndex = i;
                        break;
                    }
                }
            }
        }

        // -1 here means the active sheet has no components, or the selection was not found.
        if (ctx.crawlStartIndex < 0)
            return false;

        boolean starting = false;
        // starting lets the loop test the start element once even though crawlIndex equals
        // crawlStartIndex.
        if (ctx.crawlIndex < 0) {
            ctx.crawlIndex = ctx.crawlStartIndex;
            starting = true;
        }

        // crawl until the start index is reached again or the index leaves the list
        while (starting || (ctx.crawlIndex != ctx.crawlStartIndex && ctx.crawlIndex >= 0 && ctx.crawlIndex < this.components.size())) {

            starting = false;

            DesignComponentInfo ci = this.components.get(ctx.crawlIndex);
            if (this.match(ci.component, ctx)) {

                // highlight the selected result
                if (activeSheetGUI != ci.sheetGUI) {
                    editor.selectTab(ci.sheetGUI);
                    activeSheetGUI = ci.sheetGUI;
                }
                ci.sheetGUI.selectFindResult(ci.component, ctx.getAnimationType());

                // The index is advanced before returning, so the next call resumes after this hit
                // instead of finding it again.
                incrementCrawIndex(ctx);
                return true;
            }
            incrementCrawIndex(ctx);
        }

        return false;
    }

    /**
     * Find and return the DesignComment.  Load the DesignSheetGUI as required.
     *
     * @param ctx The Search criteria.
     *
     * @return TRUE if a match was found.  The search can be continued by calling this method again.
     * FALSE when the search is complete.
     */
    private boolean findDesignComment(FindContext ctx) {
        if (comments.size() == 0)
            return false;

        DesignSheetGUI activeSheetGUI = editor.getActiveSheetGUI();
        //////////////////////////////////////////
        // Determine the crawl starting index
        /////////////////////////////////////////
        if (ctx.crawlStartIndex < 0) {
            // see if the starting comment is selected
            ArrayList<DesignComment> selectedComments = activeSheetGUI.getSelectedComments();
            // Same start rules as for components, applied to the selected comment.
            if (selectedComments.size() == 1) {
                DesignComment startComment = selectedComments.get(0);
                for (int i = 0; i < comments.size(); i++) {
                    if (comments.get(i).comment == startComment) {
                        ctx.crawlStartIndex = i;
                        break;
                    }
                }
                // else use the current active sheet
            } else {
                for (int i = 0; i < comments.size(); i++) {
                    if (comments.get(i).sheetGUI == activeSheetGUI) {
                        ctx.crawlStartIndex = i;
                        break;
                    }
                }
            }
        }

        if (ctx.crawlStartIndex < 0)
            return false;

        boolean starting = false;
        // After a false result, crawlIndex stays where it stopped, so further calls keep returning
        // false until the context is reset.
        if (ctx.crawlIndex < 0) {
            ctx.crawlIndex = ctx.crawlStartIndex;
            starting = true;
        }

        // crawl until the start index is reached again or the index leaves the list
        while (starting || (ctx.crawlIndex != ctx.crawlStartIndex && ctx.crawlIndex >= 0 && ctx.crawlIndex < this.comments.size())) {

            starting = false;

            DesignCommentInfo ci = this.comments.get(ctx.crawlIndex);
            if (this.match(ci.comment, ctx)) {

                // highlight the selected result
                if (activeSheetGUI != ci.sheetGUI) {
                    editor.selectTab(ci.sheetGUI);
                    activeSheetGUI = ci.sheetGUI;
                }
                ci.sheetGUI.selectFindResult(ci.comment, ctx.getAnimationType());

                incrementCrawIndex(ctx);
                return true;
            }
            incrementCrawIndex(ctx);
        }

        return false;
    }

    /**
     * Increment (or decrement) the Crawl Index based on "down" and "wrap".
     * @param ctx The Search criteria.
     */
    private void incrementCrawIndex(FindContext ctx) {
        // The list size must come from the list that was built, which depends on the same comments
        // flag.
        int listSize = ctx.isSearchComments() ? this.comments.size() : this.components.size();

        if (ctx.isDown()) {
            ctx.crawlIndex++;
            // Without wrap, the index is left at listSize. The crawl loop's bounds check then ends
            // the search.
            if (ctx.crawlIndex >= listSize)
                if (ctx.isWrap()) {
                    ctx.crawlIndex = 0;
                }
        } else {
            ctx.crawlIndex--;
            // Without wrap, the index is left at -1, which the crawl loop treats as finished.
            if (ctx.crawlIndex < 0)
                if (ctx.isWrap()) {
                    ctx.crawlIndex = listSize - 1;
                }
        }
    }

    /**
     * Test to see if the design component matches the search criteria.
     * @param comp The DesignComponent to test.
     * @param ctx The Search criteria.
     * @return TRUE if the DesignComponent matches, FALSE otherwise.
     */
    boolean match(DesignComponent comp, FindContext ctx) {
        // With the broken-bindings flag set, only components reporting errors can match, and a
        // search text still has to match their keywords.
        boolean match = this.matchesDesignElement(comp, ctx);
        // normal search
        return (!ctx.isCheckConfigured() && match)
                // broken bindings
                || (ctx.isCheckConfigured() && comp.hasErrors()
                && (ctx.getSearchText().isEmpty() || match));
    }

    /**
     * Test to see if the comment matches the search criteria.
     * @param comment The DesignComment to test.
     * @param ctx The Search criteria.
     * @return TRUE if the DesignComment matches, FALSE otherwise.
     */
    boolean match(DesignComment comment, FindContext ctx) {
        return matchesDesignElement(comment, ctx);
    }

    /**
     * Test to see if the element matches the search criteria.
     * @param comp The DesignElement to test (DesignComponent/DesignComment).
     * @param ctx The Search criteria.
     * @return TRUE if the DesignElement matches, FALSE otherwise.
     */
    private boolean matchesDesignElement(DesignElement comp, FindContext ctx) {
        // The lists are made when the search starts; an element deleted since is not a match.
        if (!editor.getDesign().getComponentList().contains(comp) && !editor.getDesign().getCommentList().contains(comp))
            return false;
        ///////////////////////////////////////////////////////////
        //  Bean Class only applies to Components
        //////////////////////////////////////////////////////////
        if (ctx.getBeanClassName() != null && !ctx.isSearchComments()) {
            // Compared with the simple class name, so classes with the same simple name in
            // different packages both match.
            boolean classMatch = ((DesignComponent)comp).getGAppBean().getClass().getSimpleName().equals(ctx.getBeanClassName());
            if (!classMatch)
                return false;

            // if the search text is empty, then it's a match
            if (ctx.getSearchText() == null || ctx.getSearchText().isEmpty()) {
                return true;
            }
        }

        ///////////////////////////////////////////
        // Match Search Text
        ///////////////////////////////////////////
        String[] keyWords = comp.getSearchKeywords();
        // A null keyword array never matches. Null search text matches only through the class
        // filter above.
        if (keyWords == null || ctx.getSearchText() == null)
            return false;

        for (String word : keyWords) {
            if (word == null)
                continue;

            // Looks through ALL the KEYWORD until the SEARCH TEXT is matched
            if (ctx.isWholeText()) {
                if (ctx.isMatchCase()) {
                    // Only the keyword is trimmed, so search text with leading or trailing spaces
                    // never matches in whole-text mode.
                    if (word.trim()
                            .equals(ctx.getSearchText()))
                        return true;
                } else if (word.trim().toLowerCase()
                        .equals(ctx.getSearchText().toLowerCase()))
                    return true;

            } else {
                if (ctx.isMatchCase()) {
                    // contains("") is always true, so empty search text matches any element with
                    // at least one non-null keyword.
                    if (word.contains(ctx.getSearchText()))
                        return true;
                } else if (word.toLowerCase()
                        .contains(ctx.getSearchText().toLowerCase()))
                    return true;
            }
        }

        return false;
    }
}
