package com.ixnodor.transform.util.xml;

import com.ixnodor.transform.lang.FastStringBuffer;

/**
 * A component that escapes the input string and writes out to the given buffer.
 * @see DumbEscapeHandler
 */

public interface CharacterEscapeHandler {
    /**
     * Escape <code>toWrite</code> and write the result to <code>writeTo</code>.
     * @param toWrite the string to escape and write
     * @param writeTo the buffer to write to
     * @param isAttribute whether the string is an attribute value
     */
    public void escape(String toWrite, FastStringBuffer writeTo, boolean isAttribute);
}
