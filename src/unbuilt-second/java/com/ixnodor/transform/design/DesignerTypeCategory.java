/*
 * Defines a fixed set of type categories as enum-like constants and orders designer types by them
 * for display. The static lookups all delegate to the shared objInfo registry and cast its results
 * back to this class. sortTypesByCategory first collects the six common types, then sweeps the
 * input once per category in a fixed order, with input order kept within each sweep.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.util.EnumObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A Type category contains more than one <code>DesignerType</code>. This can be used when populating different categories of
 * <code>DesignerType</code> in the Designer UI.
 * 
 */
public class DesignerTypeCategory extends EnumObject {

	private DesignerTypeCategory(String name, int index) {
		super(name, index);
	}

	private DesignerTypeCategory(String name) {
		super(name);
	}

	public static DesignerTypeCategory[] values() {
		return (DesignerTypeCategory[]) (DesignerTypeCategory[]) objInfo.values();
	}

	public static String[] names() {
		return objInfo.names();
	}

	public static DesignerTypeCategory valueOf(String name) {

		return (DesignerTypeCategory) objInfo.valueOf(name);
	}

	public static DesignerTypeCategory valueOf(int index) {
		return (DesignerTypeCategory) objInfo.valueOf(index);
	}

	protected EnumObject.EnumClassObjectInfo getEnumClassObjectInfo() {
		return objInfo;
	}

	/**
	 * Static fields initialize in textual order, so objInfo exists before any constant below is
	 * constructed; moving it after them would leave it null while they are built.
	 */
	private static final EnumClassObjectInfo objInfo = new EnumClassObjectInfo(DesignerTypeCategory.class);

	public static final DesignerTypeCategory DECIMAL      = new DesignerTypeCategory("Decimal");
	public static final DesignerTypeCategory INTEGRAL     = new DesignerTypeCategory("Integral");
	public static final DesignerTypeCategory DATE         = new DesignerTypeCategory("Date");
	public static final DesignerTypeCategory TEXT         = new DesignerTypeCategory("Text");
	public static final DesignerTypeCategory RAW          = new DesignerTypeCategory("Raw");
	public static final DesignerTypeCategory BOOLEAN      = new DesignerTypeCategory("Boolean");
	public static final DesignerTypeCategory VOID         = new DesignerTypeCategory("Void");
	public static final DesignerTypeCategory MESSAGE      = new DesignerTypeCategory("Message");
	/**
	 * The name string is "Unknown", not the field name ANY.
	 */
	public static final DesignerTypeCategory ANY          = new DesignerTypeCategory("Unknown");
	public static final DesignerTypeCategory LIST         = new DesignerTypeCategory("List");
	public static final DesignerTypeCategory MAP          = new DesignerTypeCategory("Map");

	/**
	 * Sort an array of <code>DesignerType</code> based on their type categories. An array of types is returned with types ordered by their type
	 * categories.
	 * 
	 * @param designerTypes an array of <code>DesignerType</code>
	 * @return an ordered array of the input <code>DesignerType</code>.
	 */
	public static DesignerType[] sortTypesByCategory(DesignerType[] designerTypes) {
		// Twenty is only the starting capacity; the list grows for longer input.
		List types = new ArrayList(20);
		// add most common types first
		for (int i = 0; i < designerTypes.length; i++) {
			DesignerType designerType = designerTypes[i];
			if (isCommonType(designerType)) {
				types.add(designerType);
			}
		}
		// The passes do not skip common types, so a common type appears a second time in its
		// category's pass. For example, a string type placed first would appear again in the TEXT
		// pass if that is its category. The result can therefore be longer than the input.
		addTypeByCategory(INTEGRAL, designerTypes, types);
		addTypeByCategory(DECIMAL, designerTypes, types);
		addTypeByCategory(DATE, designerTypes, types);
		addTypeByCategory(RAW, designerTypes, types);
		addTypeByCategory(TEXT, designerTypes, types);
		addTypeByCategory(BOOLEAN, designerTypes, types);
		addTypeByCategory(MESSAGE, designerTypes, types);
		addTypeByCategory(VOID, designerTypes, types);
		addTypeByCategory(ANY, designerTypes, types);
		addTypeByCategory(LIST, designerTypes, types);
		addTypeByCategory(MAP, designerTypes, types);
		// Elements whose category is null match no pass and are left out of the result.
		return (DesignerType[]) (DesignerType[]) types.toArray(new DesignerType[types.size()]);
	}

	private static void addTypeByCategory(DesignerTypeCategory category, DesignerType[] designerTypes, List types) {
		for (int i = 0; i < designerTypes.length; i++) {
			DesignerType designerType = designerTypes[i];
			// Identity comparison works because the private constructors allow no instances other
			// than the constants above. A null element throws NullPointerException here.
			if (designerType.getTypeCategory() == category) {
				types.add(designerType);
			}
		}
	}

	public static boolean isCommonType(DesignerType designerType) {
		// Matches by identity against six DataTypeConstants instances; null returns false.
		if (designerType == DataTypeConstants.DESIGNER_STRING_TYPE || 
			designerType == DataTypeConstants.DESIGNER_CHAR_TYPE ||
			designerType == DataTypeConstants.DESIGNER_INT_TYPE || 
			designerType == DataTypeConstants.DESIGNER_DOUBLE_TYPE ||
			designerType == DataTypeConstants.DESIGNER_BOOLEAN_TYPE || 
			designerType == DataTypeConstants.DESIGNER_DATE_TIME_TYPE) {
			return true;
		}
		return false;
	}
}
