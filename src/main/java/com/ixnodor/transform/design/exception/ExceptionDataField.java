package com.ixnodor.transform.design.exception;

import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.NormalizedField;

/**
 * Represents a data field which can be used within ExceptionFormat
 * instances. Helps in differentiating data fields that hold exception
 * information, fields that are added or inherited.
 */
public class ExceptionDataField extends NormalizedField implements ExceptionField {
	/**
	 * Represents whether the field is a mandatory field which is 
	 * inherited from the base exception format or not
	 */
	boolean inherited;
	
	/**
	 * Kept fixed so stored serialized instances can still be read; changing it breaks
	 * deserialization of existing designs.
	 */
	private static final long serialVersionUID = -8087809532704668114L;
	
	/**
	 * Constructs an instance.
	 * @param name The name of the data field.
	 * @param dataType The data type of the data field.
	 */
	public ExceptionDataField(String name, DesignerType dataType) {
		super(name, dataType);
	}
	
	/**
	 * Constructs an instance.
	 * @param name The name of the data field.
	 * @param dataType The data type of the data field.
	 * @param description The description of the data field.
	 */
	public ExceptionDataField(String name, DesignerType dataType, String description) {
		super(name, dataType);
		setDescription(description);
	}
	
	/**
	 * @see com.ixnodor.transform.design.exception.ExceptionField#isInherited()
	 */
	public boolean isInherited() {
		return inherited;
	}
	
	/**
	 * @see com.ixnodor.transform.design.exception.ExceptionField#setInherited(boolean)
	 */
	public void setInherited(boolean inherited) {
		this.inherited = inherited;
	}
}
