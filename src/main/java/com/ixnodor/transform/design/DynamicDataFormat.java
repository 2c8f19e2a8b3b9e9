/*
 * A data format that answers true from isDynamicFormat and otherwise resolves fields by name
 * through the inherited DataFormat lookup.
 */
package com.ixnodor.transform.design;

/**
 * DynamicDataFormat.
 */
public class DynamicDataFormat extends DataFormat implements DynaFormat{

    public DynamicDataFormat(String name) {
        super(name);
    }
    
    
    /**
     * Use the actual implementation from super class.
     */
    public DataField getField(String name){
        DataField fld = super.getField(name);
        return fld;
    }


	@Override
	public boolean isDynamicFormat() {
		return true;
	}

}
