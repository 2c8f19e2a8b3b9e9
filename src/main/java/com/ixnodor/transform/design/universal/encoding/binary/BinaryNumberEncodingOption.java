/*
 * Option for numbers and booleans held as binary: it keeps a byte order and a signed flag, where
 * byte order 0 means not set. merge fills an unset byte order from another option, validate checks
 * a fixed field length against the sizes allowed for the field's type and sign, and diff reports
 * byte-order and sign differences. The byte-order value indexes endianStrings, which gives its
 * text form.
 */
package com.ixnodor.transform.design.universal.encoding.binary;

import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.universal.FieldTypeOption;
import com.ixnodor.transform.design.universal.UniversalDataField;
import com.ixnodor.transform.design.universal.encoding.EncodingOption;

import java.util.Arrays;

@SuppressWarnings("serial")
public class BinaryNumberEncodingOption extends BinaryEncodingOption {
    
    /**
     * Starts with the unset byte order, 0, so a later merge takes the byte order of the option
     * merged with.
     */
    public BinaryNumberEncodingOption() {
        this(DEFAULT);
    }
    
    /**
     * The value must be 0, 1 or 2, since toString uses it as an index into endianStrings.
     */
    public BinaryNumberEncodingOption(int e) {
        endian = e;
    }

    public int getEndian() {
    	return endian;
    }
    
    public void setEndian(int e) {
        endian = e;
    }

    public boolean isSigned() {
    	return signed;
    }

	public boolean isUnsigned() {
    	return !signed;
    }

    public void setSigned(boolean isSigned) {
    	signed = isSigned;
    }

	public void setUnsigned(boolean isUnsigned) {
    	signed = !isUnsigned;
    }

	public String toString() {
		return toEncodingStr(endian);
	}

	public EncodingOption merge(EncodingOption toMerge) {
		// Throws ClassCastException unless the argument is a BinaryNumberEncodingOption.
		BinaryNumberEncodingOption toMergeWith = (BinaryNumberEncodingOption)toMerge;
		// Works on a clone so this option is left unchanged; the signed flag always comes from
		// this option. E.g. this byte order 0 with the other at BIG_ENDIAN (2) gives 2, while
		// LITTLE_ENDIAN (1) stays 1.
		BinaryNumberEncodingOption toRet = (BinaryNumberEncodingOption) clone();
		if (toRet.endian == DEFAULT) {
			toRet.endian = toMergeWith.endian;
		}
		return toRet;
	}

    // Static methods
    
    public static String[] getEndianStrings() {
        return endianStrings;
    }
    
    /**
     * Maps 0, 1, 2 to Default, Little Endian, Big Endian; other values throw
     * ArrayIndexOutOfBoundsException.
     */
    public static String toEncodingStr(int encoding) {
        return endianStrings[encoding];
    }
        
    /**
     * Reverse of toEncodingStr by list position; a string not in endianStrings, or with different
     * case, gives -1.
     */
    public static int fromEncodingStr(String encodingStr) {
        return Arrays.asList(endianStrings).indexOf(encodingStr);
    }
    
    /** 
     * This method validates the fixed length of the field against the lengths allowed
     * for its numeric or boolean type.
     * @param field         dataField to check the for the field type
     * @param listener      Hold to the {@link ValidationMessageListener} objects to which
     *                      the errors or warnings will be reported
     */ 
    public void validate(UniversalDataField field, ValidationMessageListener listener) {
    	FieldTypeOption fieldTypeOption = field.getActualFieldTypeOption();
    	// Only fixed-length fields with a positive length are checked; types without a branch
    	// below report nothing.
    	if (fieldTypeOption.isFixedLength()) {
    		DesignerType type = field.getType();
    		int length = fieldTypeOption.getLength();
    		// length 0 will mean that it is variable length, so validation does not need to be checked.
			if (length > 0) {
    			if (type.equals(DataTypeConstants.DESIGNER_INT_TYPE)) {
				    // Int, long and big integer length errors all use UNV132 with the length,
				    // field name and type as arguments.
				    if (!validateIntLength(length, isUnsigned())) {
				        listener.validationErrorFormatted("UNV132", new Object[] { 
				        	new Integer(length), field.getName(), type}, field, "Length");
				    }
    			} else if (type.equals(DataTypeConstants.DESIGNER_LONG_TYPE)) {
        			if (!validateLongLength(length, isUnsigned())) {
			          listener.validationErrorFormatted("UNV132", new Object[] { 
			          	new Integer(length), field.getName(), type}, field, "Length");
			        }
    			} else if (type.equals(DataTypeConstants.DESIGNER_FLOAT_TYPE)) {
				    // Float must be 4 bytes and double 8; both report UNV133.
				    if (!validateFloatLength(length)) {
					    listener.validationErrorFormatted("UNV133", new Object[] { 
						    new Integer(length), field.getName(), type}, field, "Length");
				    }
				} else if (type.equals(DataTypeConstants.DESIGNER_DOUBLE_TYPE)) {
				    if (!validateDoubleLength(length)) {
					    listener.validationErrorFormatted("UNV133", new Object[] { 
						    new Integer(length), field.getName(), type}, field, "Length");
				    }
				} else if (type.equals(DataTypeConstants.DESIGNER_BOOLEAN_TYPE)) {
				    if (!validateBooleanLength(length)) {
				        // The boolean message takes only the length and field name.
				        listener.validationErrorFormatted("UNV134", new Object[] { 
				        	new Integer(length), field.getName()},field, "Length");
				    }
    			} else if (type.equals(DataTypeConstants.DESIGNER_BIG_INT_TYPE)) {
				    if (!validateBigIntegerLength(length, isUnsigned())) {
				        listener.validationErrorFormatted("UNV132", new Object[] { 
				        	new Integer(length), field.getName(), type}, field, "Length");
				    }
	            }
		        
			}
		}
    }
    
    private static boolean validateBooleanLength(int length) {

	    if(length ==1) {
			return true;
	    }
	    else {
			return false;
	    }
    }


    /**
     * Int fields allow 1 or 2 bytes, and 4 only when signed; e.g. an unsigned int of length 4
     * fails.
     */
    private static boolean validateIntLength(int length, boolean unsigned) {
	    if ((length == 1) || (length ==  2) ||
		    ((length == 4) && (!unsigned))) {
			return true;
	    } else {
			return false;
	    }
    }

    /**
     * Long fields allow 1, 2, 4 or 6 bytes, and 8 only when signed.
     */
    private static boolean validateLongLength(int length, boolean unsigned) {
	    if ((length == 1) || (length ==  2) ||
		    (length == 4) || (length == 6) ||
		    ((length == 8) && (!unsigned))) {
			return true;
	    } else {
			return false;
	    }
    }

    /**
     * Big integer lengths ignore the sign flag: 1, 2, 4, 6 and 8 all pass.
     */
    private static boolean validateBigIntegerLength(int length, boolean unsigned) {
	    if ((length == 1) || (length ==  2) ||
		    (length == 4) || (length == 6) ||
		    (length == 8)) {
			return true;
	    } else {
			return false;
	    }
    }

    private static boolean validateFloatLength(int length) {

	    if (length == 4) {
		return true;
	    }
	    else {
		return false;
	    }
    }

    private static boolean validateDoubleLength(int length) {

	    if (length == 8) {
		return true;
	    }
	    else {
		return false;
	    }
    }


    /**
     * Diff's two encoding options. One of the encoding option belongs to the current object and other to
     * the other object.
     *
     * @param with          The encoding passed in for diff
     * @param location1     The first location where the field is at
     * @param location2     The second location to compare
     * @param propertySuffix
     * @param listener      {@link DiffMessageListener} to which diff messages will be added.
     */
    public void diff(EncodingOption with, Object location1, Object location2, String propertySuffix,
                     DiffMessageListener listener) {
        // The cast requires the other option to be a BinaryNumberEncodingOption.
        BinaryNumberEncodingOption other = (BinaryNumberEncodingOption) with;

        // Byte order is compared by its text form under the property Endian plus the suffix, and
        // sign under Unsigned plus the suffix.
        DiffHelper.diffString(this.toString(), other.toString(),
                              location1, location2,
                              ENDIAN + propertySuffix, listener, false);

        DiffHelper.diffBoolean(this.isUnsigned(), other.isUnsigned(),
                               location1, location2, UNSIGNED + propertySuffix, listener);

    }

    public static final String ENDIAN = "Endian";
    public static final String UNSIGNED = "Unsigned";
	
    private int endian;
    /**
     * New options are signed unless setSigned or setUnsigned changes it.
     */
    private boolean signed = true;
    
    /**
     * Byte order codes double as indexes into endianStrings: 0 unset, 1 little, 2 big.
     */
    private static final int DEFAULT = 0;
    public static final int LITTLE_ENDIAN = 1;
    public static final int BIG_ENDIAN = 2;
    
    private static final String[] endianStrings = {"Default",
                                                   "Little Endian",
                                                   "Big Endian"};

}
