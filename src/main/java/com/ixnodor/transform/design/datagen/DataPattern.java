/*
 * Serializable base for a generation pattern bound to one data field. The field is fixed at
 * construction, and subclasses report how often the field occurs.
 */
package com.ixnodor.transform.design.datagen;

import com.ixnodor.transform.design.DataField;

import java.io.Serializable;

public abstract class DataPattern implements Serializable {
    private DataField field;
    
    protected DataPattern(DataField field) {
        this.field = field;
    }
    
    public DataField getField() { return this.field; }
    public abstract FieldOccurrence getFieldOccurrence();
    
    private static final long serialVersionUID = -2891033540528773826L;    
}
