package com.ixnodor.transform.runtime.rest.server.serial.apidocs;

/**
 * Interface to be implemented by a different implementations of Variables
 */
public interface Vars {

    Fld getField(String name);

    /**
     * Fields are read by index from 0 up to getFieldCount() - 1.
     */
    Fld getField(int i);

    int getFieldCount();

}
