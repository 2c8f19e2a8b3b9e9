/*
 * Wraps a trailer block "{n:...}" and returns the text between its prefix and its closing curly.
 * For example, for "{5:{TNG:AA}}" spanning 0 to 12, getContent yields "{TNG:AA}".
 */
package com.ixnodor.transform.runtime.swift;

public class TrailerContent extends SwiftFileContent {

    public TrailerContent(SwiftInput swiftInput, int startIndex, int endIndex) {
        super(swiftInput, startIndex, endIndex);
    }

    public String getContent() {
        int start = getContentStartOffset();
        int end = getContentEndOffset();
        return getString(start, end-start);
    }

    public int getContentStartOffset() {
        // skip the "{n:" block prefix
        return startIndex + 2 + 1;
    }
     
    public int getContentEndOffset() {
        return endIndex - 1;
    }
     

}
