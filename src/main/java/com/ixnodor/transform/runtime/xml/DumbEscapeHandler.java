package com.ixnodor.transform.runtime.xml;

import com.ixnodor.transform.lang.FastStringBuffer;

/**
 * The default escape handler of the runtime's XML writers. It escapes markup characters and writes
 * every character outside printable ASCII as a numeric character reference, as the utility
 * DumbEscapeHandler does, so the output is safe in any encoding.
 */
public class DumbEscapeHandler implements CharacterEscapeHandler {
    private static final DumbEscapeHandler instance = new DumbEscapeHandler();

    private DumbEscapeHandler() {
    }

    public static DumbEscapeHandler getInstance() {
        return instance;
    }

    public void escape(String toWrite, FastStringBuffer writeTo, boolean isAttribute) {
        com.ixnodor.transform.util.xml.DumbEscapeHandler.getInstance().escape(toWrite, writeTo, isAttribute);
    }
}
