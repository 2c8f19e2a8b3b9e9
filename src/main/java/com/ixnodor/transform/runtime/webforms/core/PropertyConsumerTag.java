/*
 * An enclosing tag receives each nested property as a name and string value through setProperty.
 */
package com.ixnodor.transform.runtime.webforms.core;

/**
 * A tag that takes named properties from the property tags nested in its body.
 */
public interface PropertyConsumerTag {

    void setProperty(String name, String value);
}
