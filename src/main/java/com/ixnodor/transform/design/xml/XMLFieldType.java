/*
 * Defines the XML field kinds as singleton EnumObject constants: element, attribute, value, group,
 * any element and any attribute. The static lookups by name or ordinal, and the values and Names
 * arrays, all delegate to one shared EnumClassObjectInfo registry for this class.
 */
package com.ixnodor.transform.design.xml;

import com.ixnodor.transform.util.EnumObject;

public class XMLFieldType extends EnumObject {

    /**
     * Declared above the constants, so Java's textual static initialization order assigns it
     * before any constant's constructor runs.
     */
    private static final EnumClassObjectInfo objInfo = new EnumClassObjectInfo(
        XMLFieldType.class);

    public static final XMLFieldType ELEMENT = new XMLFieldType("element");
    public static final XMLFieldType ATTRIBUTE = new XMLFieldType("attribute");
    public static final XMLFieldType VALUE = new XMLFieldType("value");
    public static final XMLFieldType GROUP = new XMLFieldType("group");
    public static final XMLFieldType ANY = new XMLFieldType("any"); // any element
    public static final XMLFieldType ANYATTRIBUTE = new XMLFieldType("anyAttribute");

    private XMLFieldType(String name, int ordinal) {
        super(name, ordinal);
    }

    private XMLFieldType(String name) {
        super(name);
    }

    public static Object[] values() {
        return objInfo.values();
    }
    
    public static String[] Names() {
        return objInfo.names();
    }
    
    public static XMLFieldType valueOf(String name) {
        return (XMLFieldType) objInfo.valueOf(name);
    }
    
    public static XMLFieldType valueOf(int ordinal) {
        return (XMLFieldType) objInfo.valueOf(ordinal);
    }


    protected EnumClassObjectInfo getEnumClassObjectInfo() {
        return objInfo;
    }

}
