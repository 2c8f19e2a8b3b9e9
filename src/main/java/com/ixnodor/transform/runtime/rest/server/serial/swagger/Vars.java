/*
 * Indexed and by-name access to the fields of a variable set.
 */
package com.ixnodor.transform.runtime.rest.server.serial.swagger;

public interface Vars {
    Fld getField(String fldName);
    Fld getField(int offset);

    int getFieldCount();

}
