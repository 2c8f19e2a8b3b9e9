package com.ixnodor.transform.design;

import com.ixnodor.transform.util.EnumObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Enumeration built on EnumObject. Instances are shared constants, so code compares them with ==.
 */
public class DesignerTypeCategory extends EnumObject {
    // must be initialized before the enumeration constants below
    private static final EnumClassObjectInfo objInfo = new EnumClassObjectInfo(
        DesignerTypeCategory.class);

    public static final DesignerTypeCategory DECIMAL = new DesignerTypeCategory(
        "Decimal");
    public static final DesignerTypeCategory INTEGRAL = new DesignerTypeCategory(
        "Integral");
    public static final DesignerTypeCategory DATE = new DesignerTypeCategory("Date");
    public static final DesignerTypeCategory TEXT = new DesignerTypeCategory("Text");
    public static final DesignerTypeCategory RAW = new DesignerTypeCategory("Raw");
    public static final DesignerTypeCategory BOOLEAN = new DesignerTypeCategory("Boolean");
    public static final DesignerTypeCategory VOID = new DesignerTypeCategory("Void");
    public static final DesignerTypeCategory MESSAGE = new DesignerTypeCategory("Message");
    /**
     * ANY carries the name "Unknown", and lookups by name use that string.
     */
    public static final DesignerTypeCategory ANY = new DesignerTypeCategory(
        "Unknown");
    public static final DesignerTypeCategory LIST = new DesignerTypeCategory("List");
    public static final DesignerTypeCategory MAP = new DesignerTypeCategory("Map");

    /**
     * Creates a EnumObject with the specified name and ordinal.
     * 
     * @param name name of the EnumObject
     * @param ordinal ordinal of this EnumObject
     */
    private DesignerTypeCategory(String name, int ordinal) {
        super(name, ordinal);
    }

    /**
     * Creates a EnumObject with the specified name and assigns ordinal.
     * 
     * @param name name of the EnumObject
     */
    private DesignerTypeCategory(String name) {
        super(name);
    }

    /**
     * Returns all enumeration objects of this class
     * 
     * @return enumeration objects of this class
     */
    public static DesignerTypeCategory[] values() {
        return (DesignerTypeCategory[])objInfo.values();
    }

    /**
     * Returns names of this enumeration class
     * 
     * @return names of this enumeration class
     */
    public static String[] names() {
        return objInfo.names();
    }

    /**
     * Returns an enumeration object for the specified name
     * 
     * @param name name of the enumeration object sought for
     * @return enumeration object for the specified name
     */
    public static DesignerTypeCategory valueOf(String name) {
        return (DesignerTypeCategory)objInfo.valueOf(name);
    }

    /**
     * Returns an enumeration object for the specified ordinal
     * 
     * @param ordinal ordinal of the enumeration object sought for
     * @return enumeration object for the specified ordinal
     */
    public static DesignerTypeCategory valueOf(int ordinal) {
        return (DesignerTypeCategory)objInfo.valueOf(ordinal);
    }

    /**
     * To get an EnumClassObjectInfo of the specified EnumObject.
     * 
     * @return EnumClassObjectInfo of the specified EnumObject
     */
    @SuppressWarnings("unchecked")
    protected EnumClassObjectInfo getEnumClassObjectInfo() {
        return objInfo;
    }

    /**
     * Common types come first, then the remaining types grouped in the fixed order below. A common
     * type is added again when its category is listed. Types in BOOLEAN or any unlisted category
     * appear only if they are common.
     */
    public static DesignerType[] sortTypesByCategory(DesignerType[] designerTypes) {
        // The capacity is only a sizing hint; the list grows as needed.
        List types = new ArrayList(20);
        for (DesignerType designerType : designerTypes) {
            if (isCommonType(designerType)) {
                types.add(designerType);
            }
        }
        addTypeByCategory(DesignerTypeCategory.INTEGRAL, designerTypes, types);
        addTypeByCategory(DesignerTypeCategory.DECIMAL, designerTypes, types);
        addTypeByCategory(DesignerTypeCategory.DATE, designerTypes, types);
        addTypeByCategory(DesignerTypeCategory.RAW, designerTypes, types);
        addTypeByCategory(DesignerTypeCategory.TEXT, designerTypes, types);
        addTypeByCategory(DesignerTypeCategory.BOOLEAN, designerTypes, types);
        addTypeByCategory(DesignerTypeCategory.MESSAGE, designerTypes, types);
        addTypeByCategory(DesignerTypeCategory.VOID, designerTypes, types);
        addTypeByCategory(DesignerTypeCategory.ANY, designerTypes, types);
        addTypeByCategory(DesignerTypeCategory.LIST, designerTypes, types);
        addTypeByCategory(DesignerTypeCategory.MAP, designerTypes, types);
        return (DesignerType[])types
            .toArray(new DesignerType[types.size()]);
    }

    private static void addTypeByCategory(DesignerTypeCategory category,
            DesignerType[] designerTypes, List types) {
        for (DesignerType designerType : designerTypes) {
            // Identity comparison relies on categories being the shared constants above.
            if (designerType.getTypeCategory() == category) {
                types.add(designerType);
            }
        }
    }

    /**
     * List of most common types, for dropdown lists
     * 
     */
    public static boolean isCommonType(DesignerType designerType) {
        // Uses identity against the DataTypeConstants instances, so an equal but distinct instance
        // is not common.
        return (designerType == DataTypeConstants.DESIGNER_STRING_TYPE
            || designerType == DataTypeConstants.DESIGNER_CHAR_TYPE
            || designerType == DataTypeConstants.DESIGNER_INT_TYPE
            || designerType == DataTypeConstants.DESIGNER_DOUBLE_TYPE
            || designerType == DataTypeConstants.DESIGNER_BOOLEAN_TYPE || designerType == DataTypeConstants.DESIGNER_DATE_TIME_TYPE);
    }
}
