/*
 * A mapping rule that copies one source field into one destination field. The source is the only
 * field it references, and its text form is the source's qualified alias name.
 */
package com.ixnodor.transform.design;

public class OneToOneMappingRule extends MappingRule {

    DataField destination;
    DataField source;
    
	private static final long serialVersionUID = -8087111153204668754L;

    OneToOneMappingRule(DataField destination, DataField source)
    {
        this.destination = destination;
        this.source = source;
    } 

    public DataField getDestinationField() {
        return destination;
    }

    public DataField getSourceField() {
        return source;
    }

    /**
     * Only the source can be replaced; the destination is fixed at construction.
     */
    public void setSourceField(DataField source)
    {
        this.source = source;
    }
    
    public String toString() {
        return source.getQualifiedAliasName();
    }

    public DataField[] getReferencedFields() {
        return new DataField[] { source };
    }

    public DataField[] getReferencedFields(BaseMappingRules baseMappingRules)
    {
    	return getReferencedFields();
    }
    
	/**
	 * Matching goes through ReferenceDataFormat.isSameField rather than identity.
	 */
	public boolean refersInputField(DataField fld) {
		return ReferenceDataFormat.isSameField(source,fld);
	}
}
