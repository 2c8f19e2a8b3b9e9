/*
 * Renderer properties for a custom field: a read-only flag, a width that starts at 10, and a
 * ValueMap of its own created with each instance.
 */
package com.ixnodor.transform.design.webforms;

public class CustomProperties extends FieldRendererProperties {
    boolean readOnly;
    int width = 10;

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public ValueMap getValueMap() {
        return valueMap;
    }

    ValueMap valueMap = new ValueMap();
    private static final long serialVersionUID = 6533186018358809378L;
}
