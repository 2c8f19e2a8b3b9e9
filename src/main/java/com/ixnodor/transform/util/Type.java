/*
 * Base for named, enumeration-style types, each of which can link to a base type it derives from.
 * The shared comparator orders types by name, ignoring case.
 */
package com.ixnodor.transform.util;

import java.util.Comparator;

public abstract class Type extends EnumObject {

    public static TypeNameComparator CASELESS_NAME_COMPARATOR = new TypeNameComparator();

    /**
     * Stays null unless the name-and-base-type constructor set it.
     */
    private Type baseType;

    protected Type(String name, int ordinal) {
        super(name, ordinal);  
    }

    protected Type(String name) {
        super(name);  
    }
    
    protected Type(String name, Type baseType) {
        super(name);  
        this.baseType = baseType;
    }
    
    public Type getBaseType() {
        return baseType;
    }
    
	/**
	 * Compares two Types using Case Insensitive comparison of names.
	 *
	 */
	static class TypeNameComparator implements Comparator {
		/**
		 * Casts both arguments to Type, so passing any other object throws ClassCastException.
		 */
		public int compare(Object o1, Object o2) {
		    Type t1 = (Type)o1;
		    Type t2 = (Type)o2;
			return t1.getName().compareToIgnoreCase(t2.getName());
		}
	}	
}
