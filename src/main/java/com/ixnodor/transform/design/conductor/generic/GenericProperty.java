/*
 * Extends the layout entry with the settings a property editor is built from; all are plain fields
 * filled through setters, with no checks between them.
 */
package com.ixnodor.transform.design.conductor.generic;

/**
 * A property of a generic activity: its data type, the component that edits it (text, formula,
 * checkbox, combobox with its values), its size and whether it is required or enabled.
 */
public class GenericProperty extends GenericElement {
    String type;
    String component;
    boolean required;
    /**
     * Properties start enabled, unlike required, which starts false like any unset boolean;
     * columns and rows stay 0 until set.
     */
    boolean enabled = true;
    int columns;
    int rows;
    /**
     * Null until setValues is called.
     */
    String[] values;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getComponent() {
        return component;
    }

    public void setComponent(String component) {
        this.component = component;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getColumns() {
        return columns;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public String[] getValues() {
        return values;
    }

    /**
     * Stores the caller's array itself, so later changes to it show through getValues and through
     * any clone.
     */
    public void setValues(String[] values) {
        this.values = values;
    }
}
