/*
 * Mutable name and value pair whose toString writes it as name=value, for example version=1.0.
 */
package com.ixnodor.transform.design.xml;

import java.io.Serializable;

/**
 * One pseudo-attribute of the XML declaration (version, encoding, standalone) with its value.
 */
public class XMLAttributeInfo implements Serializable {

    private String name;
    private String value;

    public XMLAttributeInfo(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // A missing value prints as null, as in encoding=null.
        return name + "=" + value;
    }
}
