/*
 * Mutable, serializable name and value pair for an extra attribute. clone gives an independent
 * copy and toString shows it as name=value.
 */
package com.ixnodor.transform.design.webforms;

import java.io.Serializable;

/**
 * An extra HTML attribute, name and value, that a web form field or section writes on its
 * element.
 */
public class CustomAttribute implements Serializable, Cloneable {
    String attributeName;
    String attributeValue;

    public CustomAttribute(String attributeName, String attributeValue) {
        this.attributeName = attributeName;
        this.attributeValue = attributeValue;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public String getAttributeValue() {
        return attributeValue;
    }

    public void setAttributeValue(String attributeValue) {
        this.attributeValue = attributeValue;
    }

    public Object clone() {
        try {
            // Object.clone copies both String references, which is enough because Strings cannot
            // change; the catch cannot run since the class implements Cloneable.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    public String toString() {
        // A null part prints as null, as in class=null.
        return attributeName + "=" + attributeValue;
    }
}
