/*
 * An exception for formula errors that carries an optional source range, an optional message
 * prefix, a handled flag and a match-accuracy score. getMessage builds the final text by putting
 * the additional message in front of the base message and then the start location in front of
 * that. Locations come from a constructor, from a FormulaParseException, from the setters, or from
 * updateLocation, which fills them only while no start location is set.
 */
package com.ixnodor.transform.design.formula;

import com.ixnodor.transform.design.DesignerException;
import com.ixnodor.transform.util.Location;

/**
 * Exception used to report errors occuring when parsing or transforming or
 * processing the formula.
 */
public class FormulaException extends DesignerException {
    /**
     * Stays 0 unless setMatchAccuracy is called.
     */
    private int matchAccuracy;
    /**
     * Package-private, so code in this package can set it directly as well as through setHandled.
     */
    boolean handled;
    private String additionalMessage;
    private Location startLocation;
    private Location endLocation;

    /**
     * Only the message and the two locations are taken from the parse exception; it is not passed
     * on as the cause.
     */
    public FormulaException(FormulaParseException fme) {
        super(fme.getMessage());
        this.startLocation = fme.getStartLocation();
        this.endLocation = fme.getEndLocation();
    }

    public FormulaException(String message) {
        super(message);
    }

    public FormulaException(String message, Throwable detail) {
        super(message, detail);
    }

    public FormulaException(String message, Location startLocation,
                            Location endLocation) {
        super(message);
        this.startLocation = startLocation;
        this.endLocation = endLocation;
    }

    public FormulaException() {
    }

    public void setAdditionalMessage(String additionalMessage) {
        this.additionalMessage = additionalMessage;
    }

    /**
     * Example: base "bad type", additional "In x: " and start location L give "L In x: bad type".
     * The prefix is joined with no separator, so it must carry its own spacing, and the end
     * location never appears in the text.
     */
    public String getMessage() {
        String message = super.getMessage();
        if(additionalMessage != null) {
            message = additionalMessage + message;
        }
        if(this.startLocation != null) {
            message = startLocation + " " + message;
        }
        return message;
    }

    public boolean isHandled() {
        return handled;
    }

    public void setHandled(boolean b) {
        handled = b;
    }

    /**
     * With no start location this prints a note and the current stack trace to standard error,
     * then still returns null.
     */
    public Location getStartLocation() {
        if(startLocation == null) {
            System.err.println("No start location in");
            printStackTrace();
        }
        return startLocation;
    }

    public void setStartLocation(Location startLocation) {
        this.startLocation = startLocation;
    }

    public Location getEndLocation() {
        return endLocation;
    }

    public void setEndLocation(Location endLocation) {
        this.endLocation = endLocation;
    }

    /**
     * Once a start location exists, later calls change nothing, not even the end location, so the
     * first range recorded is kept.
     */
    public void updateLocation(Location startLocation, Location endLocation) {
        if(this.startLocation == null) {
            this.startLocation = startLocation;
            this.endLocation = endLocation;
        }
    }

    /**
     * Used by overloading to indicate how accurate the match is.
     */
    public int getMatchAccuracy() {
        return matchAccuracy;
    }

    /**
     * Used by overloading to indicate how accurate the match is.
     */
    public void setMatchAccuracy(int matchAccuracy) {
        this.matchAccuracy = matchAccuracy;
    }

}
