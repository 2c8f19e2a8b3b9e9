package com.ixnodor.transform.design.exception;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.MessageNormalizedFormat;
import com.ixnodor.transform.design.ValidationMessageListener;

/**
 * Represents the format of an ExceptionMessage. There are special mandatory
 * fields that should be present for any exception. To enforce that, provision
 * to inherit from a base ExceptionFormat is provided.
 */
public class ExceptionFormat	extends MessageNormalizedFormat {
	/**
	 * Null when this format has no base; then no inherited fields are added.
	 */
	ExceptionFormat baseExceptionFormat;
	
	/**
	 * The field having Exceptional information indicating the type "category" 
	 * of the exception. This holds sample values as Business Exception and
	 * Internal Exception.
	 */
	public static final String TYPE_FIELD = "Type";
	
	/**
	 * The field representing the exception message. This can be the position
	 * of field on the transform document causing the error or any other 
	 * helpful/human-readable error message.
	 */
	public static final String MESSAGE_FIELD = "Message";
	
	/**
	 * The field representing the machine readable number assigned to the error
	 * condition. 
	 */
	public static final String ERROR_CODE_FIELD = "ErrorCode";
	
	/**
	 * The field representing the severity code associated with the exception.
	 * 
	 */
	public static final String SEVERITY_FIELD = "Severity";
	
	/**
	 * The field representing whether this exception is something that should
	 * be caught and processed or just thrown up the stack. 
	 * 
	 */
	public static final String CASCABLE_FIELD = "Cascadable";
	
	/**
	 * The field representing the field ID if a required field has no value.
	 * This will allow UI to identify which field has no value and in which 
	 * message.
	 */
	public static final String FIELD_ID_FIELD = "FieldID";
	
	private static final long serialVersionUID = -8087809532704668764L;
	
	/**
	 * Constructs an instance with the specified name and the base 
	 * ExceptionFormat.
	 * 
	 * @param baseExceptionFormat The base exception format.
	 */
	public ExceptionFormat(String name, ExceptionFormat baseExceptionFormat) {
		super(name);
		this.baseExceptionFormat = baseExceptionFormat;
		// Runs after the base is stored, because the copy reads baseExceptionFormat.
		initBaseFormatFields();
	}
	
	/**
	 * Constructs an instance with the specified name.
	 * 
	 */
	public ExceptionFormat(String name) {
		super(name);
		this.baseExceptionFormat = null;
		initBaseFormatFields();
	}
	
	
	public String getDisplayName() {
		return "Exception Format";
	}
	
	/**
	 * Sets the base ExceptionFormat.
	 * 
	 * @param baseExceptionFormat The base exception format.
	 */
	public void setBaseExceptionFormat(ExceptionFormat baseExceptionFormat) {
		this.baseExceptionFormat = baseExceptionFormat;
		// Passing null leaves only this format's own fields after the inherited ones are removed.
		initBaseFormatFields();
	}

	
	/**
	 * Returns the base ExceptionFormat.
	 * @return Returns the baseExceptionFormat.
	 */
	public ExceptionFormat getBaseExceptionFormat() {
		return baseExceptionFormat;
	}

	
	/**
	 * Initializes baseExceptionFormat's required fields in the this format. 
	 */
	private void initBaseFormatFields() {
		// Must come before the copy, or every call would add one more set of base fields.
		removeInheritedFields();
		if (baseExceptionFormat != null) {
			baseExceptionFormat.initializeSubFormat(this);
		}
	}
		
	/**
	 * Called on the base format. Each base field is cloned so the two formats never share field
	 * objects. The clone is marked inherited and inserted at its base index i, so base fields lead
	 * the sub format in base order. Every base field must be an ExceptionField or the cast throws
	 * ClassCastException.
	 */
	private void initializeSubFormat(ExceptionFormat exceptionFormat) {
		for (int i = 0; i < getFieldCount(); i++) {
			DataField fld = getField(i);
			DataField newFld = (DataField)fld.clone();
			((ExceptionField)newFld).setInherited(true);
			exceptionFormat.addField(newFld, i);
		}
	}
	
	@Override
	public DataField createField(String n, DesignerType dt) {
		// Fields created here are ExceptionDataFields, so they pass the addField check.
		return new ExceptionDataField(n, dt);
	}
	
	@Override
	public DataFieldSection createSection(String name) {
		ExceptionSection nf = new ExceptionSection(name);
		return nf;
	}
	
	@Override
	public DataFieldSection createSection(String name, DataFormat df) {
		ExceptionSection nf = new ExceptionSection(name, df);
		return nf;
	}
	
	@Override
	public void addField(DataField fld) {
		// Rejecting other types keeps the ExceptionField cast in initializeSubFormat valid when
		// this format serves as a base.
		if(fld instanceof ExceptionField) {
			super.addField(fld);
		}
		else {
			throw new IllegalArgumentException("Attempt to add a non-exceptional field");
		}
	}
	
	/**
	 * @see com.ixnodor.transform.design.MessageNormalizedFormat#validate(com.ixnodor.transform.design.ValidationMessageListener)
	 */
	@Override 
	public void validate(ValidationMessageListener listener) {
		super.validate(listener);
		
		int count = getFieldCount();
		for(int i=0; i<count; i++) {
			DataField fld = getField(i);
			if (!DataTypeConstants.isSectionType(fld.getType())) {
				String defValue = fld.getDefaultValue();
				if (defValue != null) {
					defValue = defValue.trim();
					if(defValue.length() > 0) {
						// Default values are not yet validated against their type.
						fld.getType();
						fld.getFormat();
					}
				}
				
			}
		}
		
	}
}
