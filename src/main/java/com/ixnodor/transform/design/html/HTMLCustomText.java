package com.ixnodor.transform.design.html;

import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;

/**
 * Holds raw HTML text. There is no constructor argument, so customText is null until set.
 */
public class HTMLCustomText {

    /**
     * Name of the property for the custom text
     */
    public static final String CUSTOM_TEXT = "Custom Text";

    /**
     * Raw text defining the other custom html source.
     */
    String customText;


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
     * Compare two HTMLCustomText and send the differences to the listener.
     */
    public void diff (HTMLCustomText anotherCustomText, Object element1, Object element2,
                      String suffix, DiffMessageListener listener) {
        // Labelled "Custom Text" plus the caller's suffix. anotherCustomText must not be null.
        DiffHelper.diffString(this.getCustomText(),
                        anotherCustomText.getCustomText(), element1, element2,
                        CUSTOM_TEXT + suffix, listener, false);
    }
}
