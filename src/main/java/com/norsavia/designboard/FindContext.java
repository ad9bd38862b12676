package com.norsavia.designboard;

import com.norsavia.design.DesignComment;
import com.norsavia.design.DesignComponent;

import java.util.Objects;

/**
 * FindContext hold information about the Find that the user initiated.
 */
public class FindContext {

    /**
     * Crawl Start index.
     * The TAB that is on top when the search is first initiated.
     */
    public DesignSheetGUI startSheet;

    /**
     * Used for Search All Tabs - TAB Search Mode.
     * Used to track how many hits are on the starting sheet.
     * The starting sheet is where the search was first initiated.
     */
    public int startSheetHitCount;

    /**
     * Crawl Start/current index.
     * The Design Component selected when Find was first initiated.
     */
    public DesignComponent startComponent;

    /**
     * Crawl Start/current index.
     * The Design Comment selected when Find was first initiated.
     */
    public DesignComment startComment;

    /**
     * The current Sheet that the crawler is looking at.
     * This object is set to null when the search is reset or a new one starts.
     */
    public DesignSheetGUI currentSearchTab;

    /**
     * Flag set to TRUE when a type of search has completed. Allows
     * the user to restart the Search if"Search All Tabs" is enabled.
     */
    public boolean searchComplete;

    /**
     * Index of first DesignComponent/DesignComment in the DesignCrawler list.
     * This is the starting component if first search. If wrapping is
     * enabled, then this is used as the "stop" value.
     */
    public int crawlStartIndex = -1;

    /**
     * Current index of the DesignCrawler search.
     */
    public int crawlIndex = -1;

    /**
     * Clear the state of the FindContext so that upon the next
     * search can start with a fresh state.
     */
    public void resetContext()
    {
        // Setting crawlStartIndex and crawlIndex back to -1 makes the next find recompute the
        // start from the selection or the active sheet. Option fields are not touched.
        startSheet = null;
        startSheetHitCount = 0;
        startComponent = null;
        startComment = null;
        currentSearchTab = null;
        searchComplete = false;
        crawlStartIndex = -1;
        crawlIndex = -1;
    }

    /**
     *  Flag set when "Broken Bindings" toggle button is set.
     */
    private boolean checkConfigured = false;

    /**
     * Return the "check configured" flag.
     * @return the "check configured" flag.
     */
    public boolean isCheckConfigured() {
        return checkConfigured;
    }

    /**
     * Set the "check configured" flag
     *
     * @param checkConfigured "Broken Bindings" toggle button.
     */
    public void setCheckConfigured(boolean checkConfigured) {
        // Every setter resets only when the value actually changes. Re-applying the same options
        // before each Find therefore keeps the crawl position, and the next call continues from
        // the last hit.
        if( this.checkConfigured != checkConfigured )
        {
            resetContext();
        }
        this.checkConfigured = checkConfigured;
    }

    /**
     * Make a Find copy of the Find components so they can be compared to another.
     * Used to tell if the user changed something and start a new search.
     */
    private String searchText = "";
    /**
     * A null class name means no bean class filter, and only the search text is matched.
     */
    private String beanClassName;
    private boolean matchCase;
    private boolean wholeText;
    private boolean down;
    /**
     * Passed through to selectFindResult when a hit is shown.
     */
    private int animationType;
    /**
     * Without wrap, the crawl stops at the end of the list in the current direction. With wrap, it
     * stops only on returning to crawlStartIndex.
     */
    private boolean wrap;

    /**
     * Flag set when "Comment Text" option is set.
     */
    private boolean searchComments;

    /**
     * Return the search string.
     * @return The search string.
     */
    public String getSearchText()
    {
        return searchText;
    }

    /**
     * Set the search string.
     *
     * @param searchText The search string.
     */
    public void setSearchText(String searchText)
    {
        // The stored text is the receiver of equals, so it must never become null. It starts as ""
        // and callers must not pass null.
        if( !this.searchText.equals(searchText) )
        {
            resetContext();
        }
        this.searchText = searchText;
    }

    /**
     * Return the Bean Class String filter determined by the drop down list.
     * @return The Bean Class String filter determined by the drop down list.
     */
    public String getBeanClassName()
    {
        return beanClassName;
    }

    /**
     * Set the Bean Class String filter determined by the drop down list.
     * @param beanClassName The Bean Class String filter determined by the drop down list.
     */
    public void setBeanClassName(String beanClassName)
    {
        // Objects.equals is used because either side may be null when no bean class is chosen.
        if(  !Objects.equals(this.beanClassName,beanClassName) )
        {
            resetContext();
        }
        this.beanClassName = beanClassName;
    }

    /**
     * Return the Match Case toggle button flag.
     * @return the Match Case toggle button flag.
     */
    public boolean isMatchCase() {
        return matchCase;
    }

    /**
     * Set the Match Case toggle button flag.
     *
     * @param matchCase the Match Case toggle button flag.
     */
    public void setMatchCase(boolean matchCase)
    {
        if( this.matchCase != matchCase )
        {
            resetContext();
        }
        this.matchCase = matchCase;
    }

    /**
     * Return the "WholeText" toggle button flag.
     * @return the "WholeText" toggle button flag.
     */
    public boolean isWholeText()
    {
        return wholeText;
    }

    /**
     * Set the "WholeText" toggle button flag.
     * @param wholeText the "WholeText" toggle button flag.
     */
    public void setWholeText(boolean wholeText)
    {
        if( this.wholeText != wholeText )
        {
            resetContext();
        }
        this.wholeText = wholeText;
    }

    /**
     * Return the Direction (up/down) toggle button flag.
     * @return the Direction (up/down) toggle button flag.
     */
    public boolean isDown()
    {
        return down;
    }

    /**
     * Set the Direction (up/down) toggle button flag.
     *
     * @param down the Direction (up/down) toggle button flag.
     */
    public void setDown(boolean down)
    {
        if( this.down != down )
        {
            resetContext();
        }
        this.down = down;
    }

    /**
     * Return the Animation Type setting.
     * @return the Animation Type setting.
     */
    public int getAnimationType()
    {
        return animationType;
    }

    /**
     * Set the Animation Type setting.
     * @param animationType the Animation Type.
     */
    public void setAnimationType(int animationType)
    {
        if( this.animationType != animationType )
        {
            resetContext();
        }
        this.animationType = animationType;
    }

    /**
     * Return the "Wrap" toggle button flag.
     * @return the "Wrap" toggle button flag.
     */
    public boolean isWrap()
    {
        return wrap;
    }

    /**
     * Set the "Wrap" toggle button flag.
     * @param wrap the "Wrap" toggle button flag.
     */
    public void setWrap(boolean wrap) {
        if( this.wrap != wrap )
        {
            resetContext();
        }
        this.wrap = wrap;
    }

    /**
     * Return the "Comment Text" option flag.
     * @return the "Comment Text" option flag.
     */
    public boolean isSearchComments() {
        return  searchComments;
    }

    /**
     * Set the "Comment Text" option flag.
     * @param searchComments the "Comment Text" option flag.
     */
    public void setSearchComments(boolean searchComments)
    {
        if( this.searchComments != searchComments )
        {
            resetContext();
        }
        this.searchComments = searchComments;
    }
}
