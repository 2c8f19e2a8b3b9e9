/*
 * Defines the formula types as named singleton instances, each primary type mostly paired with a
 * nullable counterpart whose name adds a question mark. Every constructed instance registers
 * itself in a static list. valueOf searches that list by name, and prepareTypeMap turns it lazily
 * into a primary-to-nullable map for toNullableType. The static helpers take plain Objects, so
 * callers can pass Class objects, formats or formula types alike.
 */
package com.ixnodor.transform.design.formula;

import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.collection.ValueList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The class FormulaType is the base class for the types used in the formula engine.
 * The externally reported formula type is its name.
 *
 * The formula types can be either primary type or nullable type.
 * This can be determined using the static method <code>isNullableType (Object)</code>.
 */
public class FormulaType {
    // External name of a nullable formula type is the name of its base type
    // with a ? suffix.
    public static final String NULLABLE_SUFFIX = "?";


    /**
     * The external name, which is also the key valueOf matches against.
     */
    String name;
    /**
     * Registers the instance in basicTypes, so the list grows in the order the constants below are
     * declared.
     */
    protected FormulaType (String name) {
        this.name = name;
		basicTypes.add (this);
    }
    public String toString () {
        return name;
    }
    public String getName () {
        return name;
    }

	/**
	 * Linear search with an exact, case-sensitive match, where the first registered type with the
	 * name wins. Example: "int?" returns NULLABLE_INT_TYPE, while "Int" or null throws
	 * IllegalArgumentException.
	 */
	public static FormulaType valueOf (String name) {
		for (Iterator itr = basicTypes.iterator(); itr.hasNext(); ) {
			FormulaType type = (FormulaType) itr.next();
			if (type.getName ().equals (name)) {
				return type;
			}
		}
		throw new IllegalArgumentException ("unknown formula type " + name);
	}
    /**
     * A primary type is its own primary type; only the nullable subclass overrides this.
     */
    public FormulaType toPrimaryType () {
        return this;
    }
    /**
     * Values that are not formula types, such as a Class, come back unchanged.
     */
    public static Object toPrimaryType (Object formulaType) {
		if (formulaType instanceof FormulaType) {
        	return ((FormulaType)formulaType).toPrimaryType ();
		}
		return formulaType;
    }
    /**
     * True for nullable formula types, for Class objects assignable to ValueList or DataObject,
     * for any DataFormat and for OBJECT_TYPE. Example: INT_TYPE and String.class give false,
     * NULLABLE_INT_TYPE gives true.
     */
    public static boolean isNullableType (Object type) {
        return (type instanceof NullableFormulaType) ||
        		(type instanceof Class &&
        			(ValueList.class.isAssignableFrom ((Class)type) ||
        		 	DataObject.class.isAssignableFrom ((Class)type))) ||
        		 (type instanceof DataFormat) ||
				 (type == OBJECT_TYPE);
        		
    }
    /**
     * Example: INT_TYPE gives NULLABLE_INT_TYPE, while VOID_TYPE, OBJECT_TYPE or a type that is
     * already nullable has no entry and comes back as passed.
     */
    public static  Object toNullableType (Object primaryType) {
    	prepareTypeMap ();
    	Object nullableType = primaryToNullable.get (primaryType);
    	if (nullableType != null) return  nullableType;
    	return primaryType;
    }
	/**
	 * Returns the registration list itself, not a copy.
	 */
	public static List getBasicTypes () {
		return basicTypes;
	}
    private static HashMap  primaryToNullable;

    // builds primary to nullable type mapping.
    private static synchronized void prepareTypeMap () {
    	// Built once, on the first toNullableType call; types registered after that are not in the
    	// map.
    	if (primaryToNullable == null) {
    		primaryToNullable = new HashMap ();
    		List types = getBasicTypes ();
    		// Iterates over an array snapshot of the list rather than the list itself.
    		FormulaType[] basicTypes = (FormulaType[]) types.toArray (new FormulaType[types.size ()]);
    		for (int i = 0; i < basicTypes.length; i ++) {
    			FormulaType primType = basicTypes [i].toPrimaryType ();
    			// Only nullable types differ from their primary type, so each pair gives one entry
    			// keyed by the primary type.
    			if (basicTypes [i] != primType) {
					primaryToNullable.put (primType, basicTypes [i]);
    			}
    		}
    	}
    }

	static class NullableFormulaType extends FormulaType {
        private FormulaType baseType;
        NullableFormulaType (FormulaType baseType) {
            // Example: a base type named "long" gives the name "long?".
            super (baseType.getName () + NULLABLE_SUFFIX);
            this.baseType = baseType;
        }
        public FormulaType toPrimaryType () {
            return baseType;
        }
	}

	// List of instances of all well known FormulaTypes.
	// adds itself to this list once they are created.
 	static List basicTypes = new ArrayList ();
    /**
     * basicTypes must already be initialized when this first constant runs the constructor that
     * adds to it, and static fields initialize in text order.
     */
    public  static final FormulaType INT_TYPE = new FormulaType ("int");
    public  static final FormulaType NULLABLE_INT_TYPE = new NullableFormulaType (INT_TYPE);

    public static final FormulaType FLOAT_TYPE = new FormulaType ("float");
    public static final FormulaType NULLABLE_FLOAT_TYPE = new NullableFormulaType (FLOAT_TYPE);

    public static final FormulaType DOUBLE_TYPE = new FormulaType ("double");
    public static final FormulaType NULLABLE_DOUBLE_TYPE = new NullableFormulaType (DOUBLE_TYPE);

    public static final FormulaType BOOLEAN_TYPE  = new FormulaType ("boolean");
    public static final FormulaType NULLABLE_BOOLEAN_TYPE = new NullableFormulaType (BOOLEAN_TYPE);

    public static final FormulaType DATE_TYPE = new FormulaType ("Date");
    public static final FormulaType NULLABLE_DATE_TYPE = new NullableFormulaType (DATE_TYPE);

    public static final FormulaType STRING_TYPE = new FormulaType ("String");
    public static final FormulaType NULLABLE_STRING_TYPE = new NullableFormulaType (STRING_TYPE);

    public static final FormulaType CHAR_TYPE = new FormulaType ("char");
    public static final FormulaType NULLABLE_CHAR_TYPE = new NullableFormulaType (CHAR_TYPE);

    public static final FormulaType LONG_TYPE = new FormulaType ("long");
    public static final FormulaType NULLABLE_LONG_TYPE = new NullableFormulaType (LONG_TYPE);

    public static final FormulaType BINARY_TYPE = new FormulaType ("binary");
    public static final FormulaType NULLABLE_BINARY_TYPE = new NullableFormulaType (BINARY_TYPE);

    /**
     * Void has no nullable counterpart, so toNullableType returns it unchanged.
     */
    public static final FormulaType VOID_TYPE = new FormulaType ("void");

    public static final FormulaType BIG_INTEGER_TYPE = new FormulaType ("biginteger");
    public static final FormulaType NULLABLE_BIG_INTEGER_TYPE = new NullableFormulaType (BIG_INTEGER_TYPE);

    public static final FormulaType BIG_DECIMAL_TYPE = new FormulaType ("bigdecimal");
    public static final FormulaType NULLABLE_BIG_DECIMAL_TYPE = new NullableFormulaType (BIG_DECIMAL_TYPE);

    public static final FormulaType SCALED_DECIMAL_TYPE = new FormulaType ("ScaledDecimal");
    public static final FormulaType NULLABLE_SCALED_DECIMAL_TYPE = new NullableFormulaType (SCALED_DECIMAL_TYPE);

    public static final FormulaType ISO_DATE_TYPE = new FormulaType ("isodate");
    public static final FormulaType NULLABLE_ISO_DATE_TYPE = new NullableFormulaType (ISO_DATE_TYPE);

    public static final FormulaType RAW_MESSAGE_TYPE = new FormulaType ("raw");
    public static final FormulaType NULLABLE_RAW_MESSAGE_TYPE = new NullableFormulaType (RAW_MESSAGE_TYPE);

    /**
     * These four types have no nullable pair, yet isNullableType still reports OBJECT_TYPE as
     * nullable.
     */
    public static final FormulaType STRING_BUFFER_TYPE = new FormulaType ("StringBuffer");
    public static final FormulaType PROPERTY_MAP_TYPE = new FormulaType ("PropertyMap");
    public static final FormulaType OBJECT_TYPE = new FormulaType ("object");	
    public static final FormulaType MAP_TYPE = new FormulaType ("map");
    /**
     * Declared as Object but still a registered FormulaType, so valueOf("Unknown") finds it.
     */
    public static final Object UNKNOWN_TYPE = new FormulaType ("Unknown");
	public static final boolean useVariant = false;
}
