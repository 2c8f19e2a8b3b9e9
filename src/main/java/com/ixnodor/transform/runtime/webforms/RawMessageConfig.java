/*
 * Holds the name and category attributes of a raw message entry, with its nested properties kept
 * by the PropertySet it extends; WebFormConfigReader fills it.
 */
package com.ixnodor.transform.runtime.webforms;

import com.ixnodor.transform.runtime.util.PropertySet;

/**
 * One raw message entry of the application's webforms.xml: its name, its category and its
 * properties.
 */
public class RawMessageConfig extends PropertySet {
    private final String name;
    private final String category;

    public RawMessageConfig(String name, String category) {
        this.name = name;
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }
}
