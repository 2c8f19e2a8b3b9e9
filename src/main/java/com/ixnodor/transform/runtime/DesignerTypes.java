/*
 * Gathers the DesignerType constants under shorter names in one interface. The first group holds
 * the scalar and structural types, the second the list counterparts, and the third the string
 * names of the scalar types read through getName. Also defines a shared runtime log and a nested
 * helper that creates the ValueList class a type reports. Interface fields are implicitly public
 * static final and are assigned in declaration order when the interface is initialized, so each
 * string name is read from a type constant that has already been set.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.collection.ValueList;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.util.log.Log;

public interface DesignerTypes {

    /**
     * A single log obtained from LogFactory under "DesignerType"; DesignerTypeInfo reports failed
     * ValueList creation through it.
     */
    public static Log log = LogFactory.getRuntimeLog("DesignerType");
    public static final DesignerType INT_TYPE = DesignerType.DESIGNER_INT_TYPE;
    public static final DesignerType LONG_TYPE = DesignerType.DESIGNER_LONG_TYPE;
    public static final DesignerType FLOAT_TYPE = DesignerType.DESIGNER_FLOAT_TYPE;
    public static final DesignerType DOUBLE_TYPE = DesignerType.DESIGNER_DOUBLE_TYPE;
    public static final DesignerType BIG_INTEGER_TYPE = DesignerType.DESIGNER_BIG_INT_TYPE;
    public static final DesignerType BIG_DECIMAL_TYPE = DesignerType.DESIGNER_BIG_DECIMAL_TYPE;
    public static final DesignerType SCALED_DECIMAL_TYPE = DesignerType.DESIGNER_SCALED_DECIMAL_TYPE;
    public static final DesignerType DATE_TIME_TYPE = DesignerType.DESIGNER_DATE_TIME_TYPE;
    public static final DesignerType TIME_ONLY_TYPE = DesignerType.DESIGNER_TIME_ONLY_TYPE;
    public static final DesignerType DATE_ONLY_TYPE = DesignerType.DESIGNER_DATE_ONLY_TYPE;
    public static final DesignerType ISO_DATE_TIME_TYPE = DesignerType.DESIGNER_ISO_DATE_TIME_TYPE;
    public static final DesignerType ISO_DATE_TYPE = DesignerType.DESIGNER_ISO_DATE_TYPE;
    public static final DesignerType ISO_TIME_TYPE = DesignerType.DESIGNER_ISO_TIME_TYPE;
    public static final DesignerType STRING_TYPE = DesignerType.DESIGNER_STRING_TYPE;
    public static final DesignerType CHAR_TYPE = DesignerType.DESIGNER_CHAR_TYPE;
    public static final DesignerType BOOLEAN_TYPE = DesignerType.DESIGNER_BOOLEAN_TYPE;
    public static final DesignerType BINARY_TYPE = DesignerType.DESIGNER_BINARY_TYPE;
    public static final DesignerType SECTION_TYPE = DesignerType.DESIGNER_SECTION_TYPE;
    public static final DesignerType DATAOBJECT_TYPE = DesignerType.DESIGNER_DATAOBJECT_TYPE;
    public static final DesignerType RAW_MESSAGE_TYPE = DesignerType.DESIGNER_RAW_MESSAGE_TYPE;
    public static final DesignerType OBJECT_TYPE = DesignerType.DESIGNER_OBJECT_TYPE;
    /**
     * Taken from DesignerType.MAP_TYPE, unlike the DESIGNER_-prefixed sources of the other
     * constants.
     */
    public static final DesignerType MAP_TYPE = DesignerType.MAP_TYPE;

    /**
     * One list type for each scalar type above except section, data object and map, which have no
     * list counterpart here.
     */
    public static final DesignerType INT_LIST_TYPE = DesignerType.DESIGNER_INT_LIST_TYPE;
    public static final DesignerType LONG_LIST_TYPE = DesignerType.DESIGNER_LONG_LIST_TYPE;
    public static final DesignerType FLOAT_LIST_TYPE = DesignerType.DESIGNER_FLOAT_LIST_TYPE;
    public static final DesignerType DOUBLE_LIST_TYPE = DesignerType.DESIGNER_DOUBLE_LIST_TYPE;
    public static final DesignerType BIG_INTEGER_LIST_TYPE = DesignerType.DESIGNER_BIG_INT_LIST_TYPE;
    public static final DesignerType BIG_DECIMAL_LIST_TYPE = DesignerType.DESIGNER_BIG_DECIMAL_LIST_TYPE;
    public static final DesignerType SCALED_DECIMAL_LIST_TYPE = DesignerType.DESIGNER_SCALED_DECIMAL_LIST_TYPE;
    public static final DesignerType DATE_TIME_LIST_TYPE = DesignerType.DESIGNER_DATE_TIME_LIST_TYPE;
    public static final DesignerType TIME_ONLY_LIST_TYPE = DesignerType.DESIGNER_TIME_ONLY_LIST_TYPE;
    public static final DesignerType DATE_ONLY_LIST_TYPE = DesignerType.DESIGNER_DATE_ONLY_LIST_TYPE;
    public static final DesignerType ISO_DATE_TIME_LIST_TYPE = DesignerType.DESIGNER_ISO_DATE_TIME_LIST_TYPE;
    public static final DesignerType ISO_DATE_LIST_TYPE = DesignerType.DESIGNER_ISO_DATE_LIST_TYPE;
    public static final DesignerType ISO_TIME_LIST_TYPE = DesignerType.DESIGNER_ISO_TIME_LIST_TYPE;
    public static final DesignerType STRING_LIST_TYPE = DesignerType.DESIGNER_STRING_LIST_TYPE;
    public static final DesignerType CHAR_LIST_TYPE = DesignerType.DESIGNER_CHAR_LIST_TYPE;
    public static final DesignerType BOOLEAN_LIST_TYPE = DesignerType.DESIGNER_BOOLEAN_LIST_TYPE;
    public static final DesignerType BINARY_LIST_TYPE = DesignerType.DESIGNER_BINARY_LIST_TYPE;
    public static final DesignerType RAW_MESSAGE_LIST_TYPE = DesignerType.DESIGNER_RAW_MESSAGE_LIST_TYPE;
    public static final DesignerType OBJECT_LIST_TYPE = DesignerType.DESIGNER_OBJECT_LIST_TYPE;

    /**
     * These names are read from the type constants declared above, so they must stay below them.
     * Scaled decimal, data object, object and map types have no string constant in this group.
     */
    public static final String DESIGNER_INT_TYPE = INT_TYPE.getName();
    public static final String DESIGNER_FLOAT_TYPE = FLOAT_TYPE.getName();
    public static final String DESIGNER_DOUBLE_TYPE = DOUBLE_TYPE.getName();
    public static final String DESIGNER_DATE_TIME_TYPE = DATE_TIME_TYPE.getName();
    public static final String DESIGNER_TIME_ONLY_TYPE = TIME_ONLY_TYPE.getName();
    public static final String DESIGNER_DATE_ONLY_TYPE = DATE_ONLY_TYPE.getName();
    public static final String DESIGNER_ISO_DATE_TIME_TYPE = ISO_DATE_TIME_TYPE.getName();
    public static final String DESIGNER_ISO_TIME_TYPE = ISO_TIME_TYPE.getName();
    public static final String DESIGNER_ISO_DATE_TYPE = ISO_DATE_TYPE.getName();
    public static final String DESIGNER_STRING_TYPE = STRING_TYPE.getName();
    public static final String DESIGNER_CHAR_TYPE = CHAR_TYPE.getName();
    public static final String DESIGNER_SECTION_TYPE = SECTION_TYPE.getName();
    public static final String DESIGNER_LONG_TYPE = LONG_TYPE.getName();
    public static final String DESIGNER_BOOLEAN_TYPE = BOOLEAN_TYPE.getName();
    public static final String DESIGNER_BIG_INTEGER_TYPE = BIG_INTEGER_TYPE.getName();
    public static final String DESIGNER_BIG_DECIMAL_TYPE = BIG_DECIMAL_TYPE.getName();
    public static final String DESIGNER_BINARY_TYPE = BINARY_TYPE.getName();
    public static final String DESIGNER_RAW_MESSAGE_TYPE = RAW_MESSAGE_TYPE.getName();

    /**
     * Useful access methods for different DesignerTypes
     */
    static class DesignerTypeInfo {

        public static Class getValueListClass(DesignerType type) {
            // Returns whatever ValueList class the type itself reports; getValueListInstance
            // instantiates that same class.
            return type.getValueListClass();
        }

        public static ValueList getValueListInstance(DesignerType type) {

            Class cls = type.getValueListClass();
            try {
                // Uses reflective no-argument construction, so the class needs an accessible
                // no-argument constructor and must implement ValueList for the cast to succeed.
                return (ValueList) cls.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                // Instantiation and access failures are logged and turned into null, so callers
                // must handle a null list. Exceptions thrown by the constructor itself are not
                // caught here.
                DesignerTypes.log.unexpectedError(e);
                return null;
            }
        }
    }
}
