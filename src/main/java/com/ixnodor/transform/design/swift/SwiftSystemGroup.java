/*
 * A section type for a group of system message fields; it is built with a SwiftDataFormat of the
 * same name and reports its own display type label.
 */
package com.ixnodor.transform.design.swift;

import com.ixnodor.transform.design.DataFieldSection;

/**
 * A group of system message fields (SystemMessageField) that occur together, optionally and
 * repeatedly as its section settings say.
 */
public class SwiftSystemGroup extends DataFieldSection {

    public SwiftSystemGroup(String name) {
        super(name, new SwiftDataFormat(name));
    }

    public String getDisplayType() {
        return SWIFT_SYSTEM_GROUP_TYPE;
    }

    private static final String SWIFT_SYSTEM_GROUP_TYPE = "Swift System Group";

    private static final long serialVersionUID = 5069012245561148309L;
}
