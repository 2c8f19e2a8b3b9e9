package com.ixnodor.transform.design.xml;

import com.ixnodor.transform.util.EnumObject;

/**
 * Class for the enum-like Compositor
 * 
 */
public class Compositor extends EnumObject {
    private final static EnumObject.EnumClassObjectInfo objInfo;

    static {
	try {
	    // This block sits above the constants, so objInfo is already assigned when they are
	    // constructed. Moving it below them would leave objInfo null during their construction.
	    Class enumClass = Class.forName("com.ixnodor.transform.design.xml.Compositor");
	    objInfo = new EnumObject.EnumClassObjectInfo(enumClass);
	} catch (ClassNotFoundException e) {
	    // This shouldn't happen. If there are any errors they should be
	    // caught
	    // during development.
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }

    /**
     * Constructor.
     */
    private Compositor(String name, int ordinal) {
	super(name, ordinal);

    }

    /**
     * All four constants use this name-only constructor; the name and ordinal form is never called
     * in this class.
     */
    private Compositor(String name) {
	super(name);

    }

    public static final Compositor SEQUENCE = new Compositor("sequence");

    public static final Compositor CHOICE = new Compositor("choice");

    public static final Compositor OPTIONAL_CHOICE = new Compositor(
	    "optional_choice");
    public static final Compositor ALL = new Compositor("all");


    /**
     * Gets an array of <code>Compositor</code> objects for all the values.
     * 
     * @return an array of <code>Compositor</code> objects for all the values.
     */
    public static Compositor[] getValues() {
	// The cast needs values() to return an array created as Compositor[]; a plain Object[] would
	// throw ClassCastException.
	return (Compositor[]) objInfo.values();
    }

    /**
     * Returns an array of the names of all the <code>Compositor</code> objects.
     * 
     * @return an array of the names of all the <code>Compositor</code> objects.
     */
    public static String[] getNames() {
	return objInfo.names();
    }

    /**
     * return the Compositor key based on the name.
     * 
     * @param name
     *                name of the field.
     * @return Compositor object for the name or null if not found.
     */
    public static Compositor valueOf(String name) {
	return (Compositor) objInfo.valueOf(name);
    }

    /**
     * return the Compositor key based on the value.
     * 
     * @param ordinal
     *                value of the field.
     * @return Compositor object for the value or null if not found.
     */
    public static Compositor valueOf(int ordinal) {
	return (Compositor) objInfo.valueOf(ordinal);
    }

    /**
     * Returns the EnumClassObjectInfo object containing the metadata for this
     * class.
     * 
     * @return the EnumClassObjectInfo object for this class.
     */
    protected EnumObject.EnumClassObjectInfo getEnumClassObjectInfo() {
	return objInfo;
    }
    
    /**
     * Both CHOICE and OPTIONAL_CHOICE count as choice. Identity comparison relies on the constants
     * being the only instances, since the constructors are private.
     */
    public boolean isChoice(){
	if (this == CHOICE || this == OPTIONAL_CHOICE)
	    return true;
	else
	    return false;
    }
}
