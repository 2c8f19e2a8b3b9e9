/*
 * Copies the formula type values into interface constants, so an implementing class can write
 * INT_TYPE or STRING_LIST without a prefix. Scalar types come straight from FormulaType, while the
 * section, collection, message and list types are taken from FormulaTypeConstantsHelper when the
 * interface is initialized. The constants are declared with three static types, FormulaType, Class
 * and Object, so code reading a formula type must not assume it is a FormulaType.
 */
package com.ixnodor.transform.design.formula;

/**
 * The formula types under short names, for the classes that implement this interface. The scalar
 * types are those of FormulaType; sections, messages and collections are the runtime classes, and
 * the list types the runtime list classes, both resolved through FormulaTypeConstantsHelper.
 */
public interface FormulaTypeConstants {
    FormulaType INT_TYPE = FormulaType.INT_TYPE;
    FormulaType LONG_TYPE = FormulaType.LONG_TYPE;
    FormulaType FLOAT_TYPE = FormulaType.FLOAT_TYPE;
    FormulaType DOUBLE_TYPE = FormulaType.DOUBLE_TYPE;
    FormulaType BOOLEAN_TYPE = FormulaType.BOOLEAN_TYPE;
    FormulaType CHAR_TYPE = FormulaType.CHAR_TYPE;
    FormulaType STRING_TYPE = FormulaType.STRING_TYPE;
    FormulaType DATE_TYPE = FormulaType.DATE_TYPE;
    FormulaType ISO_DATE_TYPE = FormulaType.ISO_DATE_TYPE;
    FormulaType BINARY_TYPE = FormulaType.BINARY_TYPE;
    FormulaType VOID_TYPE = FormulaType.VOID_TYPE;
    FormulaType BIG_INTEGER_TYPE = FormulaType.BIG_INTEGER_TYPE;
    FormulaType BIG_DECIMAL_TYPE = FormulaType.BIG_DECIMAL_TYPE;
    FormulaType SCALED_DECIMAL_TYPE = FormulaType.SCALED_DECIMAL_TYPE;
    FormulaType RAW_MESSAGE_TYPE = FormulaType.RAW_MESSAGE_TYPE;
    FormulaType STRING_BUFFER_TYPE = FormulaType.STRING_BUFFER_TYPE;
    FormulaType PROPERTY_MAP_TYPE = FormulaType.PROPERTY_MAP_TYPE;
    FormulaType OBJECT_TYPE = FormulaType.OBJECT_TYPE;
    FormulaType MAP_TYPE = FormulaType.MAP_TYPE;
    /**
     * Declared as Object, not FormulaType, so it cannot be passed where a FormulaType is required
     * without a cast.
     */
    Object UNKNOWN_TYPE = FormulaType.UNKNOWN_TYPE;

    /**
     * The helper's methods run once, when the interface's fields are first initialized;
     * MESSAGE_TYPE is the helper's data object type under another name.
     */
    Class SECTION_TYPE = FormulaTypeConstantsHelper.getSectionType();
    Class COLLECTION_TYPE = FormulaTypeConstantsHelper.getCollectionType();
    Class MESSAGE_TYPE = FormulaTypeConstantsHelper.getDataObjectType();

    /**
     * Declared as Object and copied from the helper, so each one is the same value as the helper's
     * field of that name.
     */
    Object INT_LIST = FormulaTypeConstantsHelper.INT_LIST;
    Object LONG_LIST = FormulaTypeConstantsHelper.LONG_LIST;
    Object BIG_INTEGER_LIST = FormulaTypeConstantsHelper.BIG_INTEGER_LIST;
    Object CHAR_LIST = FormulaTypeConstantsHelper.CHAR_LIST;
    Object FLOAT_LIST = FormulaTypeConstantsHelper.FLOAT_LIST;
    Object DOUBLE_LIST = FormulaTypeConstantsHelper.DOUBLE_LIST;
    Object BIG_DECIMAL_LIST = FormulaTypeConstantsHelper.BIG_DECIMAL_LIST;
    Object SCALED_DECIMAL_LIST = FormulaTypeConstantsHelper.SCALED_DECIMAL_LIST;
    Object BOOLEAN_LIST = FormulaTypeConstantsHelper.BOOLEAN_LIST;
    Object STRING_LIST = FormulaTypeConstantsHelper.STRING_LIST;
    Object BINARY_LIST = FormulaTypeConstantsHelper.BINARY_LIST;
    Object DATE_LIST = FormulaTypeConstantsHelper.DATE_LIST;
    Object CALENDAR_LIST = FormulaTypeConstantsHelper.CALENDAR_LIST;
    Object RAW_MESSAGE_LIST = FormulaTypeConstantsHelper.RAW_MESSAGE_LIST;
    Object OBJECT_LIST = FormulaTypeConstantsHelper.OBJECT_LIST;
    /** No runtime list class holds maps; a list of maps is a plain List. */
    Object MAP_TYPE_LIST = java.util.List.class;
}
