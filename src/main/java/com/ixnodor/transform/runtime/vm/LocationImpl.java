/*
 * Location holding a name and an optional sub-location, rendered as name or name:subLocation, with
 * an enabled flag that starts false.
 */
package com.ixnodor.transform.runtime.vm;

import com.ixnodor.transform.runtime.DataObjectMetaInfo;

public class LocationImpl implements Location {
    String name;
    String subLocation;
    boolean enabled;

    public LocationImpl(String name) {
        this.name = name;
    }

    public LocationImpl(String name, String subLocation) {
        this.name = name;
        this.subLocation = subLocation;
    }

    /**
     * The integer is stored as its decimal string, so a name x with sub-location 3 prints as x:3.
     */
    public LocationImpl(String name, int subLocation) {
        this.name = name;
        this.subLocation = Integer.toString(subLocation);
    }

    /**
     * Takes the name from the field's qualified name and leaves the sub-location null.
     */
    public LocationImpl(DataObjectMetaInfo info, int fieldIndex) {
        name = info.getQualifiedName(fieldIndex);
    }

    public final String getName() {
        return name;
    }

    public String getSubLocation() {
        return subLocation;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String toString() {
        if (subLocation == null) {
            return getName();
        }
        return getName() + ":" + subLocation;
    }
}
