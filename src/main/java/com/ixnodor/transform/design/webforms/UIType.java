/*
 * Defines four web form element types (custom UI, page break, field group, field group end) as
 * fixed instances of an enumeration-style type built on DesignerTypeImpl. The static initializer
 * resolves the class object, wraps it in an EnumClassObjectInfo, and only then constructs the
 * constants. The static lookup methods and getEnumClassObjectInfo all delegate to that shared info
 * object.
 */
package com.ixnodor.transform.design.webforms;

import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.DesignerTypeCategory;
import com.ixnodor.transform.design.DesignerTypeImpl;
import com.ixnodor.transform.util.EnumObject;

public class UIType extends DesignerTypeImpl { 
	private static final EnumObject.EnumClassObjectInfo objInfo; 
	public static final UIType WEBFORM_CUSTOMUI_TYPE;
	public static final UIType WEBFORM_PAGEBREAK_TYPE;
	public static final UIType WEBFORM_FIELD_GROUP_TYPE;
	public static final UIType WEBFORM_FIELD_GROUP_END_TYPE;
	
	

	private UIType(String name) {
		super(name);
	}
	
    static Class typeClass;

	static { 
    	// The class is resolved only when typeClass is still null. A failed lookup is rethrown as
    	// NoClassDefFoundError, so class initialization fails rather than leaving objInfo unset.
    	if( typeClass == null){
    	    try {
    			typeClass = Class.forName("com.ixnodor.transform.design.webforms.UIType");
    	    } catch (ClassNotFoundException e) {
    	        throw new NoClassDefFoundError(e.getMessage());
    	    }   		
    	}
        objInfo = new EnumObject.EnumClassObjectInfo(typeClass);
		WEBFORM_CUSTOMUI_TYPE = new UIType("CustomUI"); 
		WEBFORM_PAGEBREAK_TYPE = new UIType("PageBreak");
		WEBFORM_FIELD_GROUP_TYPE = new UIType("FieldGroup");
		WEBFORM_FIELD_GROUP_END_TYPE = new UIType("FieldGroupEnd");
	}

	public static DesignerType[] values() {
        return (UIType[])objInfo.values();
    }

    public static String[] names() {
        return objInfo.names();
    }

    public static DesignerType valueof(String name) {
        return (UIType)objInfo.valueOf(name);
    }

    public static DesignerType valueOf(int i) {
        return (UIType)objInfo.valueOf(i);
    }

    protected EnumObject.EnumClassObjectInfo getEnumClassObjectInfo() {
        return objInfo;
    }

	/**
	 * Returns false for every field name and value.
	 */
	public boolean isValidValue(String fieldName, String fieldValue) {
		return false;
	}

	public DesignerTypeCategory getTypeCategory() {
		return DesignerTypeCategory.TEXT;
	}

}
