/*
 * Models one field of a fixed-width ASCII record. It holds a width in characters and works out its
 * 1-based start column by adding up the widths of the fixed fields before it in the parent format.
 * It also carries a field option built for its type. Naming it FILLER, in any case, disables it.
 * Validation, find and diff each call the superclass first, then handle the width, then pass on to
 * the field option.
 */
package com.ixnodor.transform.design.asciifixed;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DesignElementFindHelper;
import com.ixnodor.transform.design.DesignElementFindProperties;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.FindMessageListener;
import com.ixnodor.transform.design.ValidationMessageListener;

public class ASCIIFixedDataField
    extends DataField
{
    /**
     * Compared without regard to case in setName, and skipped by the format's duplicate-name
     * check, so several fields may carry this name.
     */
    public static String FILLER_FIELD_NAME = "FILLER";

    /**
     * Property label sent with the validation, find and diff messages about the width.
     */
    public static String WIDTH = "Width";
    int width;

    FieldOption fieldOption;
    private static final long serialVersionUID = -4277021189021245623L;


    public ASCIIFixedDataField(String name, DesignerType type)
    {
        super(name, type);
        // Builds the option from the type that the superclass constructor has just stored.
        initializeFieldOption();
    }

    public int getWidth() {
        return width;
    }
    
    public void setWidth(int width) {
        this.width = width;
    }
    
    /**
     * Maximum length is the width itself, so both pairs of accessors read and write the same
     * value.
     */
    public void setMaximumLength(int length) {
        setWidth(length);
    }
    
    public int getMaximumLength() {
        return getWidth();
    }
    
    /**
     * Adds the widths of earlier fixed fields in the parent format to 1 and skips fields of other
     * kinds. Example: widths 5 and 3 before this field give 1 + 5 + 3 = 9. If this field is not in
     * the list, the result is one past the total width.
     */
    public int getPosition() {
        int startLocation = 1;
        DataFormat df = getParentFormat();
        for (int i = 0; i < df.getFieldCount(); i++) {
            DataField fld = df.getField(i);
            if (fld instanceof ASCIIFixedDataField) {
                ASCIIFixedDataField fixedField = (ASCIIFixedDataField) fld;
                if (fixedField == this) {
                    return startLocation;
                }
                int width = fixedField.getWidth();
                startLocation += width;
            }
        }
        return startLocation;
    }

    @Override
	public void setName(String name) {
    	// FILLER in any case disables the field and any other name enables it, so renaming a
    	// filler enables it again.
    	if (FILLER_FIELD_NAME.equalsIgnoreCase(name)) {
			setEnabled(false);
		} else {
			setEnabled(true);
		}
		super.setName(name);
	}

	/**
	 * Finds the same 1-based start column as getPosition by the same walk over the parent's
	 * fields.
	 */
	public int getStartLocation() {
        int startLocation = 1;
        DataFormat df = getParentFormat();
        for (int i = 0; i < df.getFieldCount(); i++) {
            DataField field = df.getField(i);
            if (field instanceof ASCIIFixedDataField) {
                ASCIIFixedDataField fld = (ASCIIFixedDataField) field;
                if (fld == this) {
                    return startLocation;
                }
                startLocation += fld.getWidth();
            }
        }
        return startLocation;
    }
    
    @Override
    public void validate(ValidationMessageListener listener) {
        super.validate(listener);
        // Zero and negative widths are both reported under ASF100.
        if (width <= 0) {
            listener.validationErrorFormatted("ASF100", getName(), String.valueOf(width), this, WIDTH);
        }
        fieldOption.validate(this, listener);
    }

    public void setFieldOption(FieldOption fieldOption){
		this.fieldOption = fieldOption;
	}

	public FieldOption getFieldOption() {
		return fieldOption;
	}

	public void initializeFieldOption() {
		DesignerType type = getType();
        fieldOption = FieldOption.createFieldOption(type);
	}

    /**
     * Combines this field's own option with the root format's default for the same type. The cast
     * fails if the root format is not an ASCIIFixedDataFormat.
     */
    public FieldOption getActualFieldOption() {
		FieldOption fieldOption = getFieldOption();
		ASCIIFixedDataFormat rootFormat = (ASCIIFixedDataFormat)getRootFormat();
		FieldOption formatLevelOption = rootFormat.getDefaultFieldOption(getType());
		return fieldOption.merge(formatLevelOption);
	}
	 
	@Override
	public void find(DesignElementFindProperties findProperties, FindMessageListener listener) {
		super.find(findProperties, listener);
		DesignElementFindHelper designElementFindHelper = new DesignElementFindHelper(findProperties);
		// Width is searched only when the find properties ask for other properties, and it is
		// matched as its decimal text.
		if(designElementFindHelper.isShouldSearchOthers()){
			if (designElementFindHelper.isMatch(Integer.toString(getWidth())))
				listener.matchFound(Integer.toString(getWidth()), this, WIDTH);	
		}
		FieldOption fieldOption = getFieldOption();
    	fieldOption.find(findProperties, this, "", listener);
	}
	
	@Override
	public void diff(DataField other, DiffMessageListener listener) {
		super.diff(other, listener);
    	// Widths are compared as decimal strings. The cast assumes the other field is also an
    	// ASCIIFixedDataField.
    	DiffHelper.diffString(
    			Integer.toString(getWidth()), 
    			Integer.toString(((ASCIIFixedDataField)other).getWidth()), 
    			this,
    			other, 
    			WIDTH, 
    			listener,
    			false
    	);		
    	// Options are compared only when both fields hold the same type object, because each
    	// option is built for one type.
    	if (getType() == other.getType()) {
	    	FieldOption fieldOption1 = getFieldOption();
	    	FieldOption fieldOption2 = ((ASCIIFixedDataField)other).getFieldOption();
			listener.matchLocations(fieldOption1,fieldOption2);
	    	fieldOption1.diff(fieldOption2, this, other, "", listener);
    	}    	
	}

    /**
     * Turns off the mandatory-field default-value check for this kind of field.
     */
    protected boolean shouldCheckMandatoryFieldDefaultValue() {
    	return false;    	
    }
}
