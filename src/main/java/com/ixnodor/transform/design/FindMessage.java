/*
 * Records one search hit in a design element, with the matched text in plain form as the message
 * text and an HTML form for display.
 */
package com.ixnodor.transform.design;

public class FindMessage extends DesignerMessage {
    String matchTextAsHTML;

    public FindMessage(IDesignElement elm, String matchText, String node,
            Object location, String property) {
        this(elm, matchText, null, node, location, property);
    }

    public FindMessage(IDesignElement elm, String matchText, String matchTextAsHTML, String node,
            Object location, String property) {
        super(elm, matchText, node, location, property);
        // Without an HTML form, the plain text is used for both.
        if (matchTextAsHTML == null) {
            matchTextAsHTML = matchText;
        }
        this.matchTextAsHTML = matchTextAsHTML;
    }

    public String getMatchTextAsHTML() {
        return this.matchTextAsHTML;
    }

}
