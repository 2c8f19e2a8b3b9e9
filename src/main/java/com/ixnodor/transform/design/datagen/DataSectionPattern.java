/*
 * Records a section's occurrence bounds for data generation and classifies them as mandatory,
 * never or optional.
 */
package com.ixnodor.transform.design.datagen;

import com.ixnodor.transform.design.DataField;

/**
 * How often a section repeats in generated data: between minOccurs and maxOccurs times
 * (DataFieldSection.UNBOUNDED for no upper limit).
 */
public class DataSectionPattern extends DataPattern {

    public DataSectionPattern(DataField field, int minOccurs, int maxOccurs) {
        super(field);
        this.minOccurs = minOccurs;
        this.maxOccurs = maxOccurs;
    }

    public int getMinOccurs() { return this.minOccurs; }
    public int getMaxOccurs() { return this.maxOccurs; }

    /**
     * A section that must occur at least once is MANDATORY, one allowed no occurrence is NEVER,
     * any other is OPTIONAL.
     */
    public FieldOccurrence getFieldOccurrence() {
        // minOccurs is tested first, so bounds of 1..0 give MANDATORY; 0..0 gives NEVER and 0..5
        // gives OPTIONAL.
        if (minOccurs > 0) {
            return FieldOccurrence.MANDATORY;
        }
        if (maxOccurs == 0) {
            return FieldOccurrence.NEVER;
        }
        return FieldOccurrence.OPTIONAL;
    }

    /**
     * Yields "qualifiedName - minOccurs..maxOccurs".
     */
    public String toString() {
        // The bounds print as stored numbers, so a section with qualified name a.b allowing 0 to 5
        // occurrences shows as "a.b - 0..5", and UNBOUNDED shows as its numeric value.
        return getField().getQualifiedName() + " - " + minOccurs + ".." + maxOccurs;
    }

    private final int minOccurs;
    private final int maxOccurs;

    private static final long serialVersionUID = 4209635310724418871L;
}
