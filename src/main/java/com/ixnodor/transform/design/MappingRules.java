/*
 * Mapping rules that also remember the fields format and normalized message format they were built
 * for, passing only the name to the base class.
 */
package com.ixnodor.transform.design;

public abstract class MappingRules extends BaseMappingRules {
    
    private static final long serialVersionUID = -8087809532704668754L;

    public MappingRules(String name, FieldsFormat fieldsFormat, MessageNormalizedFormat normalizedFormat) {
        super(name);
        this.fieldsFormat = fieldsFormat;
        this.normalizedFormat = normalizedFormat;
    }

    public MessageNormalizedFormat getNormalizedFormat() {
        return normalizedFormat;
    }

    public FieldsFormat getFieldsFormat() {
        return fieldsFormat;
    }

    
    protected FieldsFormat fieldsFormat;
    protected MessageNormalizedFormat normalizedFormat;
}
