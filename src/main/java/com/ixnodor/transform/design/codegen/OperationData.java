/*
 * Records the ordered locations of a named operation. Top-level locations and sub-locations are
 * numbered from one shared counter, which addLocation and addSubLocation both advance and return.
 */
package com.ixnodor.transform.design.codegen;

import java.util.ArrayList;
import java.util.List;

public class OperationData {

    public OperationData(final String name) {

        this.name = name;

    }

    public String getName() {

        return this.name;

    }

    public int addLocation(final String qualifiedName) {

        this.locationObjects.add(new LocationInfo(qualifiedName));

        this.locationIndex++;

        return this.locationIndex - 1;

    }

    /**
     * Attaches the sub-location to the most recent location. With no location yet, it returns -1
     * and leaves the counter unchanged. After addLocation returns 0, addSubLocation returns 1 and
     * the next addLocation returns 2.
     */
    public int addSubLocation(final int subLocation){

        LocationInfo lastLocation = getLastLocation();

        if (lastLocation != null) {

            lastLocation.addSubLocation(subLocation);

            this.locationIndex++;

            return this.locationIndex - 1;

        }

        return -1;

    }

    LocationInfo getLastLocation() {
        int size = this.locationObjects.size();
        if (size > 0) {
            return (LocationInfo) this.locationObjects.get(size - 1);
        } else {
            return null;
        }
    }

    public List getLocationObjects() {

        return this.locationObjects;

    }

    int locationIndex = 0;

    List locationObjects = new ArrayList();

    String name;

}
