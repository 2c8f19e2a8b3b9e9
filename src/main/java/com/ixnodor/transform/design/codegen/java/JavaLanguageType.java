/*
 * Defines Java language types as enum-style objects linked to one or more designer types. Each
 * constructor registers the new instance in two static maps, so callers can translate between a
 * designer type and its Java language type in either direction.
 */
package com.ixnodor.transform.design.codegen.java;

import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.codegen.AbstractLanguageType;
import com.ixnodor.transform.design.codegen.LanguageType;
import com.ixnodor.transform.util.EnumObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Enumerates java language types.
 */
public class JavaLanguageType extends AbstractLanguageType  
{

	/**
	 * Set equal to the name by every constructor that takes no separate object type name.
	 */
	private String objectTypeName;
	private DesignerType designerType;
	private DesignerType designerTypes[];
	/**
	 * Stays false unless one of the two boolean constructors sets it.
	 */
	boolean listType;
	/**
	 * A designer type registered by two instances maps to whichever instance was constructed last.
	 */
	static Map designerToLangTypeMap = new HashMap();
	static Map langToDesignerTypeMap = new HashMap();
	
	public JavaLanguageType(String name, String objectTypeName,DesignerType[] designerTypes){
		super(name);
		this.objectTypeName = objectTypeName;
		this.designerTypes = designerTypes;
		// designerTypes must hold at least one entry; the first becomes the value returned by
		// getDesignerType().
		this.designerType = designerTypes[0];
		for (int i = 0; i < designerTypes.length; i++) 
		{
			DesignerType type = designerTypes[i];
			designerToLangTypeMap.put(type,this);
			// This key is the same instance on every pass, so the map keeps the last entry. For
			// designer types {A, B, C}, the static getDesignerType(this) returns C, while the
			// instance's getDesignerType() returns A.
			langToDesignerTypeMap.put(this,type);
		}
	}
	public JavaLanguageType(String name, String objectTypeName, DesignerType dtype) {
		this(name,objectTypeName,new DesignerType[]{dtype});
	}
	public JavaLanguageType(String name, boolean listType, DesignerType dtype) {
		this(name,name,dtype);
		this.listType = listType;
	}
	public JavaLanguageType(String name, boolean listType, DesignerType dtype1,DesignerType dtype2,DesignerType dtype3) {
		this(name,name,new DesignerType[]{dtype1,dtype2,dtype3});
		this.listType = listType;
	}
	public JavaLanguageType(String name, DesignerType dtype) {
		this(name,name,dtype);
	}
	
	public JavaLanguageType(String name, DesignerType dtype1,DesignerType dtype2,DesignerType dtype3) {
		this(name,name,new DesignerType[]{dtype1,dtype2,dtype3});
	}

	public DesignerType getDesignerType() {
		return designerType;
	}

	public boolean isListType() {
		return listType;
	}
	public String getObjectTypeName() {
		return this.objectTypeName;
	}
	
	public static JavaLanguageType[] values() {
		return (JavaLanguageType[])objInfo.values();
	}

	public static String[] names() {
		return objInfo.names();
	}

	public static JavaLanguageType valueOf(String name) {
		return (JavaLanguageType)(Object)objInfo.valueOf(name);
	}

	public static JavaLanguageType valueOf(int ordinal) {
		return (JavaLanguageType)(Object)objInfo.valueOf(ordinal);
	}

	protected EnumObject.EnumClassObjectInfo getEnumClassObjectInfo() {
		return objInfo;
	}

	/**
	 * Backs values(), names() and both valueOf methods.
	 */
	private static final EnumObject.EnumClassObjectInfo objInfo = new EnumObject.EnumClassObjectInfo(JavaLanguageType.class);


	/**
	 * Returns the corresponding DesignerType for the given LanguageType
	 */
	public static DesignerType getDesignerType(LanguageType langType) {
		// Returns null for any language type that no JavaLanguageType constructor has registered.
		return (DesignerType)langToDesignerTypeMap.get(langType);
	}

	/**
	 * Returns the corresponding JavaLanguageType for the given DesignerType
	 */
	public static JavaLanguageType getLanguageType(DesignerType dType) {
		return (JavaLanguageType)designerToLangTypeMap.get(dType);
	}

}
