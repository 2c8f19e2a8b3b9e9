/*
 * Defines the fixed set of designer type categories as EnumObject constants and orders designer
 * types by category. The static values, names and valueOf methods delegate to the shared objInfo
 * registry, which getEnumClassObjectInfo also returns. sortTypesByCategory puts six common types
 * first in input order, then appends matching types one category at a time in a fixed order.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.util.EnumObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents the category of the DesignerType.
 */
public class DesignerTypeCategory extends EnumObject {

    public static DesignerTypeCategory[] values() {
        return (DesignerTypeCategory[]) objInfo.values();
    }
    
    public static String[] names() {
        return objInfo.names();
    }
    
    public static DesignerTypeCategory valueOf(String name) {
        return (DesignerTypeCategory) objInfo.valueOf(name);
    }

    public static DesignerTypeCategory valueOf(int ordinal) {
        return (DesignerTypeCategory) objInfo.valueOf(ordinal);
    }
    	
	protected EnumClassObjectInfo getEnumClassObjectInfo() {
		return objInfo;
	}

    /**
     * Builds a new array and leaves the input as it is. Example: for [a LIST type,
     * DESIGNER_INT_TYPE, a DATE type], the int type comes first as a common type. The category
     * passes do not skip common types, so it is added again under its own category, followed by
     * the DATE type and then the LIST type.
     */
    public static DesignerType[] sortTypesByCategory(DesignerType[] designerTypes) {
        List types = new ArrayList(20);
        // add the common types
        for(int i=0; i < designerTypes.length; i++) {
            DesignerType designerType = designerTypes[i];
            if(isCommonType(designerType)) {
                types.add(designerType);
            }
        }
            
        // The order is set by these calls, not by declaration order. All eleven constants are
        // visited, so only a type with a null category is left out.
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
        
        return (DesignerType[]) types.toArray(new DesignerType[types.size()]);        
    }

    private static void addTypeByCategory(DesignerTypeCategory category, DesignerType[] designerTypes, List types) {
        for(int i=0; i < designerTypes.length; i++) {
            DesignerType designerType = designerTypes[i];
            // Identity comparison works because the private constructors leave the static
            // constants as the only instances.
            if(designerType.getTypeCategory() == category) {
                types.add(designerType);
            }
        }
    }

    /**
     * Compares references with six DataTypeConstants instances, so an equal but distinct
     * DesignerType object is not counted as common.
     */
    public static boolean isCommonType(DesignerType designerType) {
        if (designerType == DataTypeConstants.DESIGNER_STRING_TYPE
         || designerType == DataTypeConstants.DESIGNER_CHAR_TYPE
         || designerType == DataTypeConstants.DESIGNER_INT_TYPE
         || designerType == DataTypeConstants.DESIGNER_DOUBLE_TYPE
         || designerType == DataTypeConstants.DESIGNER_BOOLEAN_TYPE
         || designerType == DataTypeConstants.DESIGNER_DATE_TIME_TYPE
         ) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Keep this above the constants: static fields initialize in textual order, so declared below
     * them it would still be null while they are constructed.
     */
    private static final EnumObject.EnumClassObjectInfo objInfo = new EnumObject.EnumClassObjectInfo(DesignerTypeCategory.class);

    private DesignerTypeCategory(String name, int ordinal) {
        super(name, ordinal);
    }

    private DesignerTypeCategory(String name) {
        super(name);
    }
    
    public static final DesignerTypeCategory DECIMAL = new DesignerTypeCategory("Decimal");
    public static final DesignerTypeCategory INTEGRAL = new DesignerTypeCategory("Integral");
    public static final DesignerTypeCategory DATE = new DesignerTypeCategory("Date");
    public static final DesignerTypeCategory TEXT = new DesignerTypeCategory("Text");
    public static final DesignerTypeCategory RAW = new DesignerTypeCategory("Raw");    
    public static final DesignerTypeCategory BOOLEAN = new DesignerTypeCategory("Boolean");
    public static final DesignerTypeCategory VOID = new DesignerTypeCategory("Void");    
    public static final DesignerTypeCategory MESSAGE = new DesignerTypeCategory("Message");
    /**
     * The name of ANY is Unknown, not Any.
     */
    public static final DesignerTypeCategory ANY = new DesignerTypeCategory("Unknown");
    public static final DesignerTypeCategory LIST = new DesignerTypeCategory("List");
    public static final DesignerTypeCategory MAP = new DesignerTypeCategory("Map");
}
