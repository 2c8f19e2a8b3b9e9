/*
 * Validation for a data field that always reports the designer's boolean type.
 */
package com.ixnodor.transform.design;

public class BooleanFieldValidation extends FieldValidation {
	private static final long serialVersionUID = -5117100136046817415L;

	public BooleanFieldValidation(DataField fld) {
        super(fld);
    }
    
    @Override
    public DesignerType getType() {
       return DataTypeConstants.DESIGNER_BOOLEAN_TYPE;
    }

}
