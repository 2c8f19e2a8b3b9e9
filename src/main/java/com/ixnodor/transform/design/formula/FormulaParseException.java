/*
 * Carries a parse error's message, together with the start and end of the text it covers, as an
 * unchecked exception.
 */
package com.ixnodor.transform.design.formula;

import com.ixnodor.transform.util.Location;

/**
 * Raised by the formula parser for text that it cannot turn into a node, such as a literal that
 * does not fit its type. It carries the start and end of the offending text.
 */
public class FormulaParseException extends RuntimeException {
    private final Location startLocation;
    private final Location endLocation;

    public FormulaParseException(String message, Location startLocation, Location endLocation) {
        super(message);
        this.startLocation = startLocation;
        this.endLocation = endLocation;
    }

    public Location getStartLocation() {
        return startLocation;
    }

    public Location getEndLocation() {
        return endLocation;
    }
}
