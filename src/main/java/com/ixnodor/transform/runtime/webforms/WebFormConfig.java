/*
 * Holds one form entry's name and category as fixed values and its nested property sets through
 * PropertySet; WebFormConfigReader creates one for each webform element.
 */
package com.ixnodor.transform.runtime.webforms;

import com.ixnodor.transform.runtime.util.PropertySet;

/**
 * One web form of the application's webforms.xml: its name, its category and its properties, such
 * as the "process" set whose "internal.format" names the message the form edits.
 */
public class WebFormConfig extends PropertySet {
    private final String name;
    private final String category;

    public WebFormConfig(String name, String category) {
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
