package com.ixnodor.transform.design;

/**
 * Location used by Transformation Service at runtime for references to
 * external locations.
 */
public interface RuntimeLocation extends ILocation {
    /**
     * Redeclares ILocation.getLocationName with the same signature. The contract does not change.
     */
    public String getLocationName();


}
