/*
 * Enum-style set of four web form designer types built on DesignerTypeImpl, with lookups by name
 * and ordinal delegated to a shared EnumObject class info. Each type reports the TEXT category and
 * rejects every value in isValidValue. UI fields such as page breaks and field group ends pass
 * these constants as their data type.
 */
package com.ixnodor.transform.design.webforms;

import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.DesignerTypeCategory;
import com.ixnodor.transform.design.DesignerTypeImpl;
import com.ixnodor.transform.util.EnumObject;

public class UIType extends DesignerTypeImpl
{
    /**
     * Private, so the four constants below are the only instances.
     */
    private UIType(String name)
	{
		super(name);
	}


	public DesignerTypeCategory getTypeCategory() {
		return DesignerTypeCategory.TEXT;
	}

	public boolean isValidValue(String str, String format) {
		return false;
	}

	/**
	 * Declared before the constants, so Java's static initialization order sets it up before any
	 * of them is constructed.
	 */
	private final static EnumObject.EnumClassObjectInfo objInfo = new EnumObject.EnumClassObjectInfo(UIType.class);
	public static DesignerType[] values()
              {
			      return (UIType[])objInfo.values();
              }
      public static String[] names()
              {
                      return objInfo.names();
              }
      /**
       * Name lookup through the shared class info, with the result cast to UIType.
       */
      public static DesignerType valueof(String name)
              {
                    return (UIType)objInfo.valueOf(name);
              }
      public static DesignerType valueOf(int ordinal)
              {
                    return (UIType)objInfo.valueOf(ordinal);
              }
      protected EnumObject.EnumClassObjectInfo getEnumClassObjectInfo()
              {
                    return objInfo;
              }

	public static final UIType WEBFORM_CUSTOMUI_TYPE = new UIType("CustomUI");
	public static final UIType WEBFORM_PAGEBREAK_TYPE= new UIType("PageBreak");
	public static final UIType WEBFORM_FIELD_GROUP_TYPE = new UIType("FieldGroup");
	public static final UIType WEBFORM_FIELD_GROUP_END_TYPE = new UIType("FieldGroupEnd");
}
