/*
 * A plain serializable bean with a name, a description and a mandatory flag, where optional is
 * simply the reverse of mandatory.
 */
package com.ixnodor.transform.design.swift;

import java.io.Serializable;

/**
 * Definition of a "copy of fields" block of a SWIFT message (the fields of an original message
 * repeated in, for example, a cancellation): its name, description and whether it must be
 * present. Its length is not limited, shown as 0.
 */
public class CopyOfFieldsDef implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String description;
    /**
     * False by default, so a new definition is optional.
     */
    private boolean mandatory;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public boolean isOptional() {
        return !mandatory;
    }

    /**
     * Writes the same flag as setMandatory, inverted; there is no separate optional state.
     */
    public void setOptional(boolean optional) {
        this.mandatory = !optional;
    }

    /**
     * Always 0, whatever the definition holds.
     */
    public int getMaximumLength() {
        return 0;
    }
}
