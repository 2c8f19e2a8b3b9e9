/*
 * Value object for an entity location, whose equality and hash come only from that location.
 */
package com.ixnodor.transform.design.xml;

import java.io.Serializable;

/**
 * An external entity file (DTD, XSD or entity) referenced by an XML format, by its location.
 * Two references are equal when their locations are equal, so a format lists each file once.
 */
public class EntityInfo implements Serializable {

    private String location;

    public EntityInfo(String location) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EntityInfo)) {
            return false;
        }
        String other = ((EntityInfo) o).location;
        // Null locations are equal to each other, and a subclass instance is compared by location
        // too.
        return location == null ? other == null : location.equals(other);
    }

    @Override
    public int hashCode() {
        // Kept in step with equals. Changing the location of an entry already in a hash set or map
        // changes its hash, so the entry can no longer be found there.
        return location == null ? 0 : location.hashCode();
    }

    @Override
    public String toString() {
        // May return null.
        return location;
    }
}
