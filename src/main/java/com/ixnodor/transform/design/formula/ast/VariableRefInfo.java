/*
 * Records one reference to a variable: the start and end location where it appears, paired with
 * the VariableInfo it refers to; all three fields are set once by the constructor and are never
 * reassigned, so the getters only read them back.
 */
package com.ixnodor.transform.design.formula.ast;

import com.ixnodor.transform.design.formula.VariableInfo;
import com.ixnodor.transform.util.Location;

/**
 * Defines a location where a variable is referenced. Also has a pointer to
 * {@link com.ixnodor.transform.design.formula.VariableInfo}
 * 
 *
 */
public class VariableRefInfo {

    private Location startLocation;

    private Location endLocation;

    private VariableInfo variableInfo;

    /**
     * Arguments are stored as given, with no null checks.
     */
    public VariableRefInfo(Location startLocation, Location endLocation, VariableInfo variableInfo) {
        this.startLocation = startLocation;
        this.endLocation = endLocation;
        this.variableInfo = variableInfo;
    }

    public Location getStartLocation() {
        return startLocation;
    }

    public Location getEndLocation() {
        return endLocation;
    }

    public VariableInfo getVariableInfo() {
        return variableInfo;
    }
}
