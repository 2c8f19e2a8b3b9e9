package com.ixnodor.transform.design;

/**
 * Common functionality for input formats.
 */
public interface InputFormat extends InternalMessageChild,
                                     InputOutputFormat {
    /**
     * Sets the name of the rule for this input format.
     */
    void setRuleName(String ruleName);

}
