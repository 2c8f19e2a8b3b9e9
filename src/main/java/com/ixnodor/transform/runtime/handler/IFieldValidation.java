package com.ixnodor.transform.runtime.handler;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.TransformException;

/**
 * A user class named in a field's validation rule. One instance per class is created and reused.
 */
public interface IFieldValidation {
    /**
     * Checks the value of the named field, throwing when it is invalid.
     */
    public void validate(String fieldName, Object value, DataObject dobj) throws TransformException;
}
