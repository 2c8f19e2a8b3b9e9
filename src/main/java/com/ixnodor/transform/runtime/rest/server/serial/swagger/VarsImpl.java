/*
 * Presents a data object's fields as Fld views. Each lookup reads the object's metadata and wraps
 * that field's metadata in a new FldImpl, while the count comes from the data object itself.
 */
package com.ixnodor.transform.runtime.rest.server.serial.swagger;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.FieldMetaInfo;

public class VarsImpl implements Vars {
    private DataObject inputVariables;

    public VarsImpl(DataObject inputVariables) {
        this.inputVariables = inputVariables;
    }

    public Fld getField(String fldName) {
        DataObjectMetaInfo metaInfo = inputVariables.getMetaInfo();
        // No wrapper is cached; each call builds a new FldImpl.
        FieldMetaInfo fld = metaInfo.getFieldMetaInfo(fldName);
        return new FldImpl(fld);
    }

    @Override
    public Fld getField(int offset) {
        // negative offsets fall back to the first field
        return new FldImpl(inputVariables.getMetaInfo().getFieldMetaInfo(offset < 0 ? 0 : offset));
    }

    @Override
    public int getFieldCount() {
        // Counted on the data object itself, while the field lookups go through its metadata.
        return this.inputVariables.getFieldCount();
    }
}
