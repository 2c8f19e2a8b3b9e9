/*
 * Presents a data object's fields as Vars. Each getField call looks up the field metadata by name
 * or index and wraps it in a new FldImpl, while the count comes from the data object itself.
 */
package com.ixnodor.transform.runtime.rest.server.serial.apidocs;

import com.ixnodor.transform.runtime.DataObject;

public class VarsImpl implements Vars{

    private DataObject inputVariables;

    public VarsImpl(DataObject inputVariables) {
        this.inputVariables = inputVariables;
    }

    @Override
    public Fld getField(String name) {
        return new FldImpl(inputVariables.getMetaInfo().getFieldMetaInfo(name));
    }

    @Override
    public Fld getField(int i) {
        return new FldImpl(inputVariables.getMetaInfo().getFieldMetaInfo(i));
    }

    @Override
    public int getFieldCount() {
        return inputVariables.getFieldCount();
    }
}
