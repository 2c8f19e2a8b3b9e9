/*
 * Pairs a warning message with an optional location and joins the two in toString.
 */
package com.ixnodor.transform.design.formula;

import com.ixnodor.transform.util.Location;

/**
 * A warning found while a formula is checked: a message and the place in the formula it refers
 * to, which may be null when it refers to the formula as a whole.
 */
public class FormulaWarning {
    private final Location location;
    private final String message;

    public FormulaWarning(Location location, String message) {
        this.location = location;
        this.message = message;
    }

    public Location getLocation() {
        return location;
    }

    public String getMessage() {
        return message;
    }

    public String toString() {
        // Without a location the text is the message alone; otherwise it is the location's own
        // text, a colon, a space and the message.
        return location == null ? message : location + ": " + message;
    }
}
