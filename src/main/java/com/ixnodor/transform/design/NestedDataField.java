/*
 * Normalized field typed by a DesignerType. It reports that type as both its detailed and its
 * original type, presents itself as a Variable, and carries an output flag that starts false.
 */
package com.ixnodor.transform.design;

public class NestedDataField  extends NormalizedField implements NestedField{
	
	boolean output;
	
	public NestedDataField(String name, DesignerType type)
	{
		super(name, type);
	}

	@Override
	public String getDetailedFieldType() {
		return getType().toString();
	}

	@Override
	public DesignerType getOrginalFieldType()
    {
        return getType();
    }

	@Override
	public String getGenericName() {
		return "Variable";
	}
	
	public boolean isOutput() {
		return output;
	}

	public void setOutput(boolean output) {
		this.output = output;
	}
}
