/*
 * Configured through init with Properties before identifyMessage inspects each InputSource.
 */
package com.ixnodor.transform.runtime;

import java.util.Properties;

/**
 * Tells which message an input is, for routing it, by parsing it into an object that names it.
 */
public interface MessageIdentifier {

    void init(Properties props);

    /** The object identifying the input, or null when it cannot be identified. */
    DataObject identifyMessage(InputSource is);
}
