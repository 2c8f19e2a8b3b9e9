package com.ixnodor.transform.design.html;

import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;

/**
 * Wraps raw CSS text. The no-arg constructor leaves customText null until it is set.
 */
public class CSSText {

    /**
     * Name of the property for the CSS text
     */
    public static final String CUSTOM_TEXT = "CSS Text";

    /**
     * Raw text defining CSSStyle
     */
    String customText;

    /**
     * constructor with the raw CSS text
     */
    public CSSText (String text) {

        this.customText = text;
    }

    /**
     * No-arg constructor for creation of default instances of cssText
     */
    public CSSText () {

    }

    /**
     * setter for the Property customText
     */
    public void setCustomText (String customText) {

        this.customText = customText;
    }

    /**
     * Getter for the property customText
     */
    public String getCustomText () {

        return customText;
    }

    /**
     * Compare two CSSText and send the differences to the listener.
     */
    public void diff (CSSText anotherCSSText, Object element1, Object element2, String suffix,
                      DiffMessageListener listener) {
        // The property label is CUSTOM_TEXT plus the caller's suffix, e.g. "CSS Text - Style
        // 'header'". anotherCSSText must not be null, but either text value may be null.
        DiffHelper.diffString(this.getCustomText(),
                        anotherCSSText.getCustomText(), element1, element2,
                        CUSTOM_TEXT + suffix,
                        listener, false);
    }
}
