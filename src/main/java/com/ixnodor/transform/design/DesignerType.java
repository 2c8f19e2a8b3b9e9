package com.ixnodor.transform.design;

/**
 * DesignerType represents the design time data type used in Transformation jobs. Two kinds of DesignerType are used:
 * 1. For representing primitive types such as string, integer, date & time, etc. 2. For representing an entity
 * containing section types. These are complex types.
 * 
 */
public interface DesignerType {
    /**
     * These are plain label strings, separate from DesignerTypeCategory. For example, numbers have
     * one label here but are split into INTEGRAL and DECIMAL there.
     */
    public static final String TEXT_CATEGORY = "Text";
    public static final String NUMERIC_CATEGORY = "Numeric";
    public static final String DATE_CATEGORY = "Date";
    public static final String LIST_CATEGORY = "List";
    public static final String MESSAGE_CATEGORY = "Message";

    /**
     * Return true if the type is a section type. It must be true for complex schema types (message type, element type)
     * 
     * @return
     */
    boolean isSectionType();

    /**
     * Compare with the LIST constant of DesignerTypeCategory when grouping by category.
     */
    boolean isListType();

    /**
     * Return true if the type is a message type. Message Type is based on SchemaElement, which is the root element of
     * schema.
     * 
     * @return
     */
    boolean isMessageType();

    public abstract String getName();

    /**
     * Redeclaring toString here forces nothing, because every implementation inherits
     * Object.toString.
     */
    public abstract String toString();

    /**
     * Returns true, if value is a valid display value for this Type. Optional arguments may be used to further specify
     * the display format.
     * 
     * @param value
     * @param format
     * @return
     */
    public abstract boolean isValidValue(String value, String format);

    /**
     * Checks if this type is the same as, or a more specialized type than fromType.
     * 
     * @param fromType
     * @return
     */
    public abstract boolean isAssignableFrom(DesignerType fromType);

    /**
     * Returns true if the format is valid for this DesignerType. null or empty format is accepted valid values (that is,
     * default format). This method should only validate the format mask.
     * 
     * @param format
     * @return
     */
    public abstract boolean isValidFormat(String format) throws IllegalArgumentException;

    /**
     * Returns the standard format of this type. Format is the UI format (for example, EEE MM/dd/yyyy).
     * 
     * @return String default format
     */
    public abstract String getDefaultFormat();

    /**
     * returns the category of the type, for example, it can be Numeric, Text etc. This is useful if the clients want to
     * use only a particular category type to display
     * 
     * @return
     */
    public abstract DesignerTypeCategory getTypeCategory();

    /**
     * Return true if the type is numeric
     * 
     * @return
     */
    public abstract boolean isNumeric();

    /**
     * Return the canonical format of this data type. The canonical format is same as the Logical format, except that it
     * is not localized.
     * 
     * @return
     */
    public String getCanonicalFormat();
}
