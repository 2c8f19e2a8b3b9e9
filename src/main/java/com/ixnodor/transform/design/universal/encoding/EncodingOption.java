package com.ixnodor.transform.design.universal.encoding;

import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.universal.UniversalDataField;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The base class for encoding option.
 */
@SuppressWarnings("serial")
public abstract class EncodingOption implements Cloneable, Serializable {
	protected static Log log = LogFactory.getLog("com.ixnodor.transform.design.universal");

    /**
     * A shallow field copy is enough for the options here, which hold only primitive fields. The
     * class implements Cloneable, so CloneNotSupportedException cannot occur and InternalError
     * marks a state that should be impossible.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

    /**
     * Returns the encoding option type.
     * @return  The encoding option type.
     */
	public abstract EncodingType getType();

	/**
	 * This method has to be overridden by derived class.
	 * It merges the passes encoding with the default encoding. Its typically used to use
	 * values from the master encoding if the values of local encoding is not set. 
	 * @param toMergeWith   The encoding which has to be merged with the encoding.
	 * @return              A new encoding which is the merge of the passed in encoding and this encoding.
	 */ 
	public abstract EncodingOption merge(EncodingOption toMergeWith);
	
	/**
	 * This method validates the field options present in the encoding. Derived classes override it;
	 * the default implementation reports nothing.
	 * @param field         dataField to check the for the field type
	 * @param listener      Hold to the {@link ValidationMessageListener} objects to which
	 *                      the errors or warnings will be reported
	 */ 
    public void validate(UniversalDataField field, ValidationMessageListener listener) {
    	
    }
    
    /** 
     * Copies settings from another encoding option. Derived classes override it;
     * the default implementation does nothing.
     *
     * @param oldFieldOption    The encoding option to copy from
     * @param with              The type of the field
     */
    public void copyFrom(EncodingOption oldFieldOption, DesignerType with) {
    	
    }
    
    /** 
     * This method initiates the diff operation between two locations. The location can be object,
     * xObject/xField
     *
     * @param with          The encoding passed in for diff
     * @param location1     The first location where the field is at
     * @param location2     The second location to compare
     * @param propertySuffix
     * @param listener      {@link DiffMessageListener} to which diff messages will be added.
     */
    public void diff(EncodingOption with, Object location1, Object location2, String propertySuffix, 
                     DiffMessageListener listener) {
    }
    
    /**
     * These alias the EncodingType constants so that subclasses can return them from getType
     * without referring to EncodingType.
     */
    public static final EncodingType ASCII_ENCODING = EncodingType.ASCII;
    public static final EncodingType BINARY_ENCODING = EncodingType.Binary;
    public static final EncodingType PACKED_DECIMAL_ENCODING = EncodingType.Packed_Decimal;
    public static final EncodingType ZONED_DECIMAL_ENCODING = EncodingType.Zoned_Decimal;

    /**
     * Returns true if the encoding option is valid for the given type.
     * @param type                  The type to be used.
     * @param encodingOption        The encoding option to check against.
     * @return                      True if the encoding option is valid.
     */
    public static boolean isValidEncodingOption (DesignerType type, EncodingOption encodingOption) {
    	// encodingOption must not be null, because its type is read first. The per-type check in
    	// EncodingType only runs once the pair is known to be supported.
    	EncodingType encodingType = encodingOption.getType ();
    	if (!isValidEncodingForType (type, encodingType)) {
    		return false;
    	}
    	return encodingType.isValidEncodingOption (type, encodingOption);
    }

    /**
     * Returns true if a particular encoding type is supported for the a particular type.
     * @param type                  The type to be used.
     * @param encodingTypeToFind    The encoding type to be found.
     * @return                      True if encoding type is supported.
     */
    public static boolean isValidEncodingForType (DesignerType type, EncodingType encodingTypeToFind) {
    	// The rule lives in each EncodingType's supportsType.
    	return encodingTypeToFind.supportsType (type);
    }

    /**
     * Creates the default encoding option for a particular DesignerType.
     * @param type The data type for whom the encoding option is to be created.
     * @return     The default encoding option.
     */
    public static EncodingOption createEncodingOption (DesignerType type, EncodingType encoding) {
    	// Delegates to the encoding type. For binary, a designer type that supportsType rejects
    	// still gets a number option.
    	return encoding.createEncodingOption (type);
    }
    
    /**
     * Returns the valid encoding options for a particular type.
     * @param type The data type whose encoding options are to be retrieved.
     * @return The list of public static fields representing the valid encodings for the type.
     */
    public static EncodingType[] getEncodingOptions (DesignerType type) {
    	// The result follows the order of EncodingType.values(). It is an empty array, never null,
    	// when no encoding supports the type.
    	List allowedEncodings = new ArrayList ();
    	EncodingType[] types = EncodingType.values ();
    	for (int i = 0; i < types.length; i++) {
    		EncodingType encodingType = types [i];
    		if (encodingType.supportsType (type)) {
    			allowedEncodings.add (encodingType);
    		}
    	}
    	
    	return  (EncodingType[]) allowedEncodings.toArray(
    			new EncodingType [allowedEncodings.size ()]);    			
    }

}
