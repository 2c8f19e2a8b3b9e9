/*
 * A named location with an optional list of integer sub-locations, each wrapped in SubLocation.
 * The list is created on first use.
 */
package com.ixnodor.transform.design.codegen;

import java.util.ArrayList;
import java.util.List;

public class LocationInfo {

    public static class SubLocation {

        public SubLocation(int location) {
            this.location = location;
        }

        int location;

        public int getLocation() {
            return location;
        }
    }

    public LocationInfo(String name) {
        this.name = name;
    }

    String name;

    public String getName() {
        return name;
    }

    /**
     * Stays null until the first addSubLocation call, so getSubLocations returns null rather than
     * an empty list. hasSubLocations checks exactly this.
     */
    List subLocations;

    public List getSubLocations() {
        return subLocations;
    }

    public boolean hasSubLocations() {
        if (subLocations != null) {
            return true;
        }
        return false;
    }

    public void addSubLocation(int subLocation) {
        if (subLocations == null) {
            subLocations = new ArrayList();
        }
        subLocations.add(new SubLocation(subLocation));
    }

}
