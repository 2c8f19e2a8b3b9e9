/*
 * Base for text references: holds the text given at construction, while each subclass supplies its
 * own tooltip text.
 */
package com.ixnodor.transform.swing.text.highlight;

public abstract class TextRefInfo {

    String        text;

    protected TextRefInfo(final String text) {
        this.text = text;
    }

    /**
     * Gets the text.
     */
    public String getText() {
        return text;
    }


    public abstract String getToolTipText();

}
