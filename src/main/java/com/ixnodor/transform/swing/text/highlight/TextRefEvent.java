/*
 * Event pairing a source object with one TextRefInfo, which listeners read back through
 * getTextRefInfo exactly as passed in.
 */
package com.ixnodor.transform.swing.text.highlight;

import java.util.EventObject;

public class TextRefEvent extends EventObject {

    private TextRefInfo textRef;

    public TextRefEvent(final Object source, final TextRefInfo textRef) {
        super(source);
        this.textRef = textRef;
    }


    public TextRefInfo getTextRefInfo() {
        return textRef;
    }
}
