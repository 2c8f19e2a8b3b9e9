/*
 * Pairs a data field with a pattern string and an occurrence setting that starts as
 * FieldOccurrence.DEFAULT until setFieldOccurrence changes it. toString shows the field's
 * qualified name, " - " and the pattern, for example "Order.id - 9999".
 */
package com.ixnodor.transform.design.datagen;

import com.ixnodor.transform.design.DataField;

public class DataFieldPattern extends DataPattern {
    
    public DataFieldPattern(DataField field, String pattern) {
        super(field);
        this.pattern = pattern;
    }
    
    public String getPattern() { return this.pattern; }
    public FieldOccurrence getFieldOccurrence() { return this.fieldOccurrence; }
    
    public void setFieldOccurrence(FieldOccurrence fieldOccurrence) {
        this.fieldOccurrence = fieldOccurrence;
    }
    
    public String toString() {
        return getField().getQualifiedName() + " - " + getPattern();
    }
    

    private String pattern;
    FieldOccurrence fieldOccurrence = FieldOccurrence.DEFAULT;
    
    private static final long serialVersionUID = -5378041156730779088L;
}
