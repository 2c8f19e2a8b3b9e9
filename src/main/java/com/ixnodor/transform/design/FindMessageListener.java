/*
 * Collects find matches either as ready FindMessage objects or as match text with a location and a
 * property name, optionally with an HTML form of the text; getMatches and getMatchCount read them
 * back.
 */
package com.ixnodor.transform.design;

import java.util.List;

/**
 * Collects the matches of a find over design elements. Each match is attributed to the element
 * the listener is at when it is reported.
 */
public interface FindMessageListener extends DesignerMessageListener {
    /**
     * Adds a match that the caller built itself.
     */
    void matchFound(FindMessage message);

    /**
     * @param matchText the text that matched
     * @param location where in the current element it matched, such as a field
     * @param property the property that matched, such as "Name" or "Description"
     */
    void matchFound(String matchText, Object location, String property);

    /**
     * Like the three-argument form, with the matched text also given as HTML for display.
     */
    void matchFound(String matchText, String matchTextAsHTML, Object location, String property);

    /**
     * @return the FindMessages collected, in the order found
     */
    List getMatches();

    int getMatchCount();
}
