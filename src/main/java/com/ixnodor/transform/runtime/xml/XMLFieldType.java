/*
 * Defines six fixed XML field kinds as shared constants built on EnumObject. Every static lookup
 * (values, Names and both valueOf overloads) delegates to the one objInfo instance, and
 * getEnumClassObjectInfo hands that same instance to the superclass.
 */
package com.ixnodor.transform.runtime.xml;

import com.ixnodor.transform.util.EnumObject;

public class XMLFieldType extends EnumObject {
    
    // Must be initialized before the constants below, which register themselves in it.
    private static final EnumClassObjectInfo objInfo = new EnumClassObjectInfo(XMLFieldType.class);
    
    // DO NOT REORDER. New entries should be added to the end.    
    public static final XMLFieldType ELEMENT = new XMLFieldType("element"); 
    public static final XMLFieldType ATTRIBUTE = new XMLFieldType("attribute"); 
    public static final XMLFieldType VALUE = new XMLFieldType("value"); 
    public static final XMLFieldType GROUP = new XMLFieldType("group"); 
    public static final XMLFieldType ANY = new XMLFieldType("any"); 
    public static final XMLFieldType ANYATTRIBUTE = new XMLFieldType("anyAttribute"); 
    
    private XMLFieldType(String name, int oridinal) {
        super(name, oridinal);
    }
    
     private XMLFieldType(String name) {
        super(name);
    }
    
    /**
     * Returns Object[] rather than XMLFieldType[], so callers must cast each element themselves.
     */
    public static Object[] values() {
        return objInfo.values();
    }
    
    public static String[] Names() {
        return objInfo.names();
    }
        
    /**
     * Casts whatever objInfo finds for the name to XMLFieldType.
     */
    public static XMLFieldType valueOf(String name) {
        return (XMLFieldType) objInfo.valueOf(name);
    }
    
    /**
     * Same cast as valueOf(String), but the lookup key is an int position instead of a name.
     */
    public static XMLFieldType valueOf(int oridinal) {
        return (XMLFieldType) objInfo.valueOf(oridinal);
    }
    
    protected EnumClassObjectInfo getEnumClassObjectInfo() {
        return objInfo;
    }    

}
