/*
 * Holds an ordered list of named locations and forwards location callbacks to the service element
 * passed in each call, so one manager can serve any number of running elements. A location's index
 * is its position in the list.
 */
package com.ixnodor.transform.runtime.vm;

import com.ixnodor.transform.runtime.AbstractServiceElement;

import java.util.ArrayList;
import java.util.List;

/**
 * The statement locations of a generated entity, in the order of their indexes. Generated code
 * fills a static instance; the entity's run operation takes over the list, and each location call
 * of the generated code is handed to the running element with its index.
 */
public class LocationManager {
    /**
     * For entities with no locations.
     */
    public static final LocationManager EMPTY = new LocationManager();

    private final List locations = new ArrayList();

    public void addLocation(String name) {
        // The new location's index is the number added before it, so the order of these calls
        // fixes the indexes that the generated code uses.
        locations.add(new LocationImpl(name));
    }

    public void addLocation(String name, String subLocation) {
        locations.add(new LocationImpl(name, subLocation));
    }

    public void addLocation(String name, int subLocation) {
        locations.add(new LocationImpl(name, subLocation));
    }

    public List getLocations() {
        // Returns the live list rather than a copy, so whoever takes it sees later additions.
        return locations;
    }

    public void onLocation(int index, AbstractServiceElement element) {
        // Only forwards the call; what an index means is left to the element.
        element.onStatement(index);
    }

    public void onLocation2(int index, String[] varNames, Object[] varValues, AbstractServiceElement element) {
        element.onSubstatement(index, varNames, varValues);
    }

    public void onLocationDelta(int index, AbstractServiceElement element) {
        element.onSubstatementDelta(index);
    }

    public void onLocationDelta(int index, String[] varNames, Object[] varValues, AbstractServiceElement element) {
        element.onSubstatementDelta(index, varNames, varValues);
    }
}
