/*
 * Resolves runtime data classes by fully qualified name, so formula design code can refer to
 * section, collection, data object and typed list classes without depending on them at compile
 * time. Every lookup goes through getClass, which calls Class.forName and substitutes int[].class
 * when the class cannot be found. Callers therefore get a non-null Class in all cases. The three
 * getters look the class up again on every call, while the list constants are resolved once, when
 * this class is initialized.
 */
package com.ixnodor.transform.design.formula;

public class FormulaTypeConstantsHelper
{
    /**
     * Each call repeats the Class.forName lookup, because nothing is cached.
     */
    public static Class getSectionType()
    {
        return getClass("com.ixnodor.transform.runtime.DataObjectSection", "SECTION");

    };

    public static Class getCollectionType()
    {
        return getClass("com.ixnodor.transform.runtime.DataObjectCollection", "COLLECTION");
    };

    public static Class getDataObjectType()
    {
        return getClass("com.ixnodor.transform.runtime.DataObject", "DATAOBJECT");
    };

    /**
     * Each value is a Class even though the field is typed Object. If a list class is missing, its
     * constant holds int[].class, so two such constants can compare equal.
     */
    static final Object INT_LIST = getClass("com.ixnodor.transform.runtime.collection.IntList", "IntList");
    static final Object LONG_LIST = getClass("com.ixnodor.transform.runtime.collection.LongList", "LongList");
    static final Object BIG_INTEGER_LIST = getClass("com.ixnodor.transform.runtime.collection.BigIntegerList", "BigIntegerList");
    static final Object CHAR_LIST = getClass("com.ixnodor.transform.runtime.collection.CharList", "CharList");
    static final Object FLOAT_LIST = getClass("com.ixnodor.transform.runtime.collection.FloatList", "FloatList");
    static final Object DOUBLE_LIST = getClass("com.ixnodor.transform.runtime.collection.DoubleList", "DoubleList");
    static final Object BIG_DECIMAL_LIST = getClass("com.ixnodor.transform.runtime.collection.BigDecimalList", "BigDecimalList");
    static final Object SCALED_DECIMAL_LIST = getClass("com.ixnodor.transform.runtime.collection.ScaledDecimalList", "ScaledDecimalList");
    static final Object BOOLEAN_LIST = getClass("com.ixnodor.transform.runtime.collection.BooleanList", "BooleanList");
    static final Object STRING_LIST = getClass("com.ixnodor.transform.runtime.collection.StringList", "StringList");
    static final Object BINARY_LIST = getClass("com.ixnodor.transform.runtime.collection.BinaryList", "BinaryList");
    static final Object DATE_LIST = getClass("com.ixnodor.transform.runtime.collection.DateList", "DateList");
    static final Object RAW_MESSAGE_LIST = getClass("com.ixnodor.transform.runtime.collection.RawMessageList", "RawMessageList");
    static final Object OBJECT_LIST = getClass("com.ixnodor.transform.runtime.collection.VariantList", "VariantList");
    static final Object CALENDAR_LIST = getClass("com.ixnodor.transform.runtime.collection.CalendarList", "CalendarList");

    /**
     * Class.forName(name) also initializes the named class, using this class's loader. Only
     * ClassNotFoundException is caught, so errors raised while loading or initializing the target
     * still propagate.
     */
    private static Class getClass(String name, String defaultObject)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e)
        {
            return int[].class;
        }

    }

    private static Class getClass(String name, Class defaultObject)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e)
        {
            return defaultObject;
        }

    }


}
