/*
 * Immutable holder for one delimiter search result: where the match was found, which delimiter
 * matched, and that delimiter's length.
 */
package com.ixnodor.transform.runtime;

/**
 * Represents the delimiter match result: the match index, the matched delimiter and its length.
 */
public class FindDelimiterResult {
    private int matchIndex;
    private String matchedDelimiter;
    private int matchedDelimiterLength;

    /**
     * Values are stored as given; nothing here checks that the length agrees with the delimiter
     * string.
     */
    public FindDelimiterResult(int matchIndex, String matchedDelimiter, int matchedDelimiterLength) {
        this.matchIndex = matchIndex;
        this.matchedDelimiter = matchedDelimiter;
        this.matchedDelimiterLength = matchedDelimiterLength;
    }

    public int getMatchIndex() {
        return matchIndex;
    }

    public String getMatchedDelimiter() {
        return matchedDelimiter;
    }

    public int getMatchedDelimiterLength() {
        return matchedDelimiterLength;
    }
}
