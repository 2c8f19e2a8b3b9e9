package com.ixnodor.transform.runtime.webforms;

/**
 * Names shared by the web form generator, handler and tags.
 */
public interface WebFormConstants {
    /**
     * The events that a form's action links and buttons can raise.
     */
    public static final String[] ACTION_STRINGS = {
        "Submit", "NextPage", "PreviousPage", "AddSectionElement", "DeleteSectionElement"
    };
}
