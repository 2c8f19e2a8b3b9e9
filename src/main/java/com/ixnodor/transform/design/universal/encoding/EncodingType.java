package com.ixnodor.transform.design.universal.encoding;

import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.universal.encoding.binary.BinaryEncodingType;
import com.ixnodor.transform.design.universal.encoding.packeddecimal.PackedDecimalEncodingType;
import com.ixnodor.transform.design.universal.encoding.text.TextEncodingType;
import com.ixnodor.transform.design.universal.encoding.zoneddecimal.ZonedDecimalEncodingType;
import com.ixnodor.transform.util.EnumObject;

/**
 * Base class for the encoding types for trees. Has public fields which can be used to 
 * identify the encoding types available for data.
 *
 */
public abstract class EncodingType extends EnumObject {
	
	/**
	 * Constructor available to derived classes. It gets the index for the name from the 
	 * internal list of enumerated objects.
	 * @param name  The name of the enumerated object.
	 */
	protected EncodingType (String name) {
		// With only a name, the name doubles as the display name.
		super (name);
		displayName = name;
	}

	/**
	 * Constructor available to derived classes. It uses the passed in ordinal for the
	 * enumerated object.
	 * @param name       The name of the enumerated object.
	 * @param ordinal    The ordinal of the enumerated object.
	 */
    protected EncodingType (String name, int ordinal) {
		// This constructor leaves displayName null, so getDisplayName returns null for types built
		// with it.
		super (name, ordinal);
	}

	/**
	 * This constructor should be used by derived class to tell what will be the display name
	 * in the user interface.
	 * @param name	The name of the encoding type.
	 * @param  displayName  The display name in the user interface.
	 */
	protected EncodingType (String name, String displayName) {
		super (name);
		this.displayName = displayName;
	}
	
	/**
	 * Returns all the enumerated objects created for this class or its derived class.
	 * @return  All the enumerated objects for this class of its derived class.
	 */
	public static EncodingType[] values () {
		// Returns everything registered in objInfo, which EncodingType shares with its subclasses,
		// so all four constants below are included.
		return (EncodingType [])objInfo.values();
	}
	
	/**
	 * Returns the names of enumerated objects in array.
	 * @return	 The names of enumerated objects in array.
	 */
	public static String [] names () {
        return objInfo.names();
	}
	
	/**
	 * Returns the enumerated name based on the object name passed in.
	 * @param name	The object name which should be used to get an enumerated object.
	 * @return	Then enumerated object for which the name matches.
	 */
	public static EncodingType valueOf (String name) {
		return (EncodingType) objInfo.valueOf(name);
	}

	/**
	 * Returns the enumerated name based on the ordinal passed in.
	 * @param ordinal The ordinal which should be used to get an enumerated object.
	 * @return  The enumerated object for which the name matches.
	 */
	public static EncodingType valueOf (int ordinal) {
		return (EncodingType) objInfo.valueOf(ordinal);
	}

    /**
     * Returns a string introspectable for by the UI.
     * @return A String that can be used as a display in an enum chooser.
     */
	public String getDisplayName () {
		return displayName;
	}

    /**
     * Subclasses inherit this, so their instances use the same shared info as EncodingType itself.
     */
    protected EnumClassObjectInfo getEnumClassObjectInfo() {
        return objInfo;
    }

    /**
     * These are the hooks that the static helpers in EncodingOption delegate to.
     */
    public abstract boolean supportsType (DesignerType type);
    public abstract EncodingOption createEncodingOption (DesignerType type);
    public abstract boolean isValidEncodingOption (DesignerType type, EncodingOption encodingOption);

	
	// Private data
	// The class info which is shared between the parent class and its derived classes
	private static final EnumClassObjectInfo objInfo = new EnumClassObjectInfo (EncodingType.class);
	private String displayName;

	/**
	 * These constants must stay below objInfo. Static fields initialize in textual order, so
	 * moving objInfo down would leave it null while these are constructed. Here ASCII's name is
	 * "ASCII" but it is displayed as "Text".
	 */
	public static final TextEncodingType ASCII = new TextEncodingType ("ASCII", "Text");
    public static final EncodingType Binary = new BinaryEncodingType ("Binary");
    public static final EncodingType Packed_Decimal = new PackedDecimalEncodingType ("Packed Decimal");
    public static final EncodingType Zoned_Decimal = new ZonedDecimalEncodingType ("Zoned Decimal");
}
