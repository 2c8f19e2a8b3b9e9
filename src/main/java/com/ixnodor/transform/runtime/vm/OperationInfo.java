/*
 * Names an operation within an EntityInfo and collects the debugger Locations for it, addressed by
 * insertion index. Equality combines the entity and the operation name. The location list is
 * transient and recreated empty on deserialization, so locations do not travel with a serialized
 * copy.
 */
package com.ixnodor.transform.runtime.vm;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Operation info.
 */
public final class OperationInfo implements Serializable {
    public OperationInfo(EntityInfo  entityInfo, String name) {
        this.entityInfo = entityInfo;
        this.name = name;
    }

    public EntityInfo getEntityInfo(){
        return entityInfo;
    }

    /**
     * getLocation casts each element back to Location, so toAdd must contain only Locations.
     */
    public void addLocations(List toAdd) {
        this.locations.addAll(toAdd);
    }
    public void addLocation(Location toAdd) {
        this.locations.add(toAdd);
    }
    public void addLocation(String name) {
        this.locations.add(new LocationImpl(name));
    }
    public void addLocation(String name, int index) {
        this.locations.add(new LocationImpl(name, index));
    }

    public void addLocation(String name, String index) {
        this.locations.add(new LocationImpl(name, index));
    }

    /**
     * Out-of-range indexes yield null instead of throwing.
     */
    public Location getLocation(int index) {
        if (index < 0 || index >= locations.size()) {
            return null;
        }
        return (Location)locations.get(index);
    }

    public String getName(){
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        }
        if(o == null || getClass() != o.getClass()) {
            return false;
        }

        OperationInfo that = (OperationInfo)o;

        if(!entityInfo.equals(that.entityInfo)) {
            return false;
        }
        if(!name.equals(that.name)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {

        // Combines the same two fields compared in equals, using the usual multiplier of 31.
        int result = entityInfo.hashCode();
        result = 31 * result + name.hashCode();
        return result;
    }

    private final EntityInfo entityInfo;
    private final String name;
    transient List locations = new ArrayList();

    /**
     * defaultReadObject leaves the transient list null, so a fresh list is assigned to keep the
     * add methods working.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        locations = new ArrayList();
    }
}
