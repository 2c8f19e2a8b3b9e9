package com.ixnodor.transform.runtime.handler;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.TransformException;

/**
 * A user class named in a field's processing rule. One instance per class is created and reused.
 */
public interface IFieldProcessing {
    /**
     * Computes the value for the named field of the data object.
     */
    public Object processField(String fieldName, DataObject dobj) throws TransformException;
}
