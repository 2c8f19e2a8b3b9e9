/*
 * Describes one debugger stop condition as a value object that compares by all five of its parts.
 * Event type, entity and operation are fixed at creation, and the location pair is set afterwards.
 * Equality, hashing and the bracketed text form all read the same fields, so an equal copy finds a
 * stored breakpoint.
 */
package com.ixnodor.transform.runtime.vm.debugger;

import com.ixnodor.transform.runtime.vm.VMEventType;

import java.io.Serializable;

/**
 * Where a debugger pauses: an event type in an entity, optionally limited to one operation (null
 * means any) and to a statement location and sub-location.
 */
public class Breakpoint implements Serializable {
    private final VMEventType eventType;
    private final String entityName;
    private final String operation;
    /**
     * Location and subLocation stay null until set, and in equals a null matches only another
     * null.
     */
    private String location;
    private String subLocation;

    public Breakpoint(VMEventType eventType, String entityName, String operation) {
        this.eventType = eventType;
        this.entityName = entityName;
        this.operation = operation;
    }

    public VMEventType getEventType() {
        return eventType;
    }

    public String getEntityName() {
        return entityName;
    }

    public String getOperation() {
        return operation;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getSubLocation() {
        return subLocation;
    }

    public void setSubLocation(String subLocation) {
        this.subLocation = subLocation;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Breakpoint)) {
            return false;
        }
        Breakpoint that = (Breakpoint) o;
        // Event types are compared by identity and the strings through same, so two nulls count as
        // equal and a null never equals a non-null value.
        return eventType == that.eventType && same(entityName, that.entityName)
            && same(operation, that.operation) && same(location, that.location)
            && same(subLocation, that.subLocation);
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public int hashCode() {
        // Starts from the event type's ordinal and folds in each string with the factor 31, a null
        // string counting as 0. SubLocation is left out, which still gives equal breakpoints equal
        // hashes because they agree on every hashed field.
        int hash = eventType.getOrdinal();
        hash = 31 * hash + (entityName == null ? 0 : entityName.hashCode());
        hash = 31 * hash + (operation == null ? 0 : operation.hashCode());
        hash = 31 * hash + (location == null ? 0 : location.hashCode());
        return hash;
    }

    /**
     * "[entity]operation:location:subLocation eventType", leaving out the parts not set.
     */
    public String toString() {
        // For entity Order, operation validate and location 3 with no sub-location this gives
        // "[Order]validate:3 " followed by the event type's text. An unset entity prints as null
        // inside the brackets.
        StringBuffer buf = new StringBuffer("[").append(entityName).append(']');
        if (operation != null) {
            buf.append(operation);
        }
        if (location != null) {
            buf.append(':').append(location);
        }
        if (subLocation != null) {
            buf.append(':').append(subLocation);
        }
        return buf.append(' ').append(eventType).toString();
    }
}
