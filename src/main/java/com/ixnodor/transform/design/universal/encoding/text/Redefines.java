/*
 * Two choices for handling redefinitions: use the first definition, or import as a choice. Each is
 * created once with the given text as its name and found through the objInfo registry. toString is
 * not overridden here, so it comes from EnumObject.
 */
package com.ixnodor.transform.design.universal.encoding.text;

import com.ixnodor.transform.util.EnumObject;

public class Redefines extends EnumObject {

    private Redefines(String name,int ordinal){
        super(name,ordinal);
    }

    private Redefines(String name){
        super(name);
    }

    public static Redefines[] values() {
        return (Redefines[])objInfo.values();
    }

    public static String[] names() {
        return objInfo.names();
    }

    public static Redefines valueOf(String name) {
        return (Redefines)objInfo.valueOf(name);
    }

    public static Redefines valueOf(int ordinal) {
        return (Redefines)objInfo.valueOf(ordinal);
    }
	
	protected EnumClassObjectInfo getEnumClassObjectInfo() {
		return objInfo;
	}	
	
	private static final EnumClassObjectInfo objInfo = new EnumClassObjectInfo(
	        Redefines.class);

	/**
	 * Both constants use the name-only constructor.
	 */
	public static final Redefines FIRST_DEFINITION = new Redefines("Use first definition");
	public static final Redefines IMPORT_AS_CHOICE = new Redefines("Import as choice");
	
}
