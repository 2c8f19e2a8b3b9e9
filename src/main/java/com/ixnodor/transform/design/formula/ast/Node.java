/*
 * Base of the formula syntax tree and the parser stack entries; it holds the start and end
 * locations of the parsed text and gives a shallow clone.
 */
package com.ixnodor.transform.design.formula.ast;

import com.ixnodor.transform.util.Location;

/**
 * Anything the formula parser puts on its stack: tree nodes, parameters and node lists. Each
 * keeps the span of formula text it was parsed from.
 */
public class Node implements Cloneable {
    /**
     * Both are null until set by whoever builds the node.
     */
    private Location startLocation;
    private Location endLocation;

    public Location getStartLocation() {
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
     * Shallow copy; subclasses copy their children themselves.
     */
    public Object clone() {
        // The copy shares the Location objects with the original.
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }
}
