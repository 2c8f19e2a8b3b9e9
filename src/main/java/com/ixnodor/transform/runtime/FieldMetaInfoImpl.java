/*
 * Describes one field of a data object: its name, designer type, optional and synthesized flags,
 * position index and XML mapping. Every constructor ends in the four-argument one, which leaves
 * the index at -1 until setIndex assigns a position. The mangled name and the XML qualified name
 * are computed on first read and cached, so setNamespace reuses an earlier local part. Extra
 * properties live in a map that exists only once setProperty has run, and getQualifiedName climbs
 * through the parent meta info to its section to build a dotted name.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.xml.XMLFieldType;
import com.ixnodor.transform.util.xml.QName;
import com.ixnodor.transform.util.xml.XMLUtils;

import java.io.Serializable;

/**
 * Represents information about a field definition.
 * 
 * @see DataObjectMetaInfo 
 */
public class FieldMetaInfoImpl implements FieldMetaInfo, Cloneable, Serializable {
    /**
     * Create a field of the given name and type 
     */
    public FieldMetaInfoImpl(String fieldName, String type, boolean optional) {
        this(fieldName, type, optional, false);
    }
    
    public FieldMetaInfoImpl(String fieldName, String type, boolean optional, boolean synthesized) {
        this(fieldName, DesignerType.valueOf(type), optional, synthesized);
    }

    public FieldMetaInfoImpl(String fieldName, DesignerType designerType, boolean optional) {
        this(fieldName, designerType, optional, false);
    }
    
    /**
     * Fields made without an explicit flag are optional and not synthesized.
     */
    public FieldMetaInfoImpl(String fieldName, DesignerType designerType) {
    	this(fieldName, designerType, true, false);
    }

    /**
     * With only a name, the field is an optional, non-synthesized string.
     */
    public FieldMetaInfoImpl(String fieldName) {
    	this(fieldName, DesignerType.DESIGNER_STRING_TYPE, true, false);
    }

    public FieldMetaInfoImpl(String fieldName, DesignerType designerType, boolean optional, boolean synthesized) {
        this.fieldName = fieldName;
        this.designerType = designerType;
        // -1 marks a field with no position yet; setIndex refuses -1, so only construction can
        // leave this value.
        this.index = -1;
        this.optional = optional;
        this.synthesized = synthesized;
    }
    public FieldMetaInfoImpl setXMLQName(String xmlName, String xmlNamespace) {
    	// The arguments arrive as name then namespace, but QName takes the namespace first.
    	this.qName = new QName(xmlNamespace, xmlName);
    	return this;
    }
    public FieldMetaInfoImpl setFieldXMLType(XMLFieldType xmlFieldType) {
    	this.xmlFieldType = xmlFieldType;
    	return this;
    }

    public QName getXMLQName(){
    	// With no name set, the XML name becomes the mangled field name with a null namespace. It
    	// is cached so that a later setNamespace keeps the same local part.
    	if(qName==null) {
    		qName = new QName(null, getMangledName());
    	}
    	return qName;
    }
    public FieldMetaInfoImpl setNamespace(String namespace) {
		// An existing name keeps its local part and only gets the new namespace; without one, the
		// mangled field name becomes the local part.
		if(qName!=null) {
			qName = new QName(namespace, qName.getLocalPart());	
		}
		else 
			qName = new QName(namespace, getMangledName());
		return this;
    }
    public void setXMLQName(QName qName){
    	this.qName= qName;
    }
    public final String getName() {
        return fieldName;
    }   
    public final int getIndex() {
        return index;
    }
    
    public final void setIndex(int index) {
    	// Only -1 is rejected, raising SRT455 with the field name; any other value, negatives
    	// included, is stored.
    	if ( index == -1 )
    		throw TransformRuntimeException.createFormatted("SRT455", fieldName);
        this.index = index;
    }
    public final String getType() {
        return designerType.getName();
    }
    public final DesignerType getDesignerType() {
        return designerType;
    }
    public final boolean isOptional() {
        return optional;
    }
    protected void setOptional(boolean bl) {
    	this.optional = bl;
    }
    public int getMinOccurs() {
    	// An optional field may be absent (0); a required one must appear once. The maximum stays
    	// 1 because a plain field does not repeat.
    	return optional ? 0 : 1;
    }
    public int getMaxOccurs() {
    	return 1;
    }
    public boolean isRepeating() {
    	return false;
    }
    public boolean isSection() {
    	return false;
    }
    public final boolean isSynthesized() {
        return synthesized;
    }
    public final String getMangledName() {
    	// Computed through XMLUtils.computeXMLName once, then reused on every call.
    	if ( mangledName == null ) {
    		mangledName = computeMangledName(fieldName);
    	}
    	return mangledName;
    }
	public static String computeMangledName(String fldName) {
        String xmlFieldName = XMLUtils.computeXMLName(fldName);
        return xmlFieldName;
	}
    
    public Object clone() {
        try {
            // Object.clone makes a shallow copy, so the clone shares the properties map, parent
            // meta info and QName with this field.
            return super.clone();
        } catch ( CloneNotSupportedException e ) {
        }
        throw new Error( "Unexpected clone error" );
    }
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if ( !(o instanceof FieldMetaInfo) ) {
            return false;
        }
        FieldMetaInfoImpl fieldMetaInfo = (FieldMetaInfoImpl)o;
        
        // Equality compares only index, designer type and name; optional flag, XML mapping and
        // properties are ignored. Hashing on the name alone stays consistent with this.
        if (index != fieldMetaInfo.index) {
            return false;
        }
        if (!designerType.equals(fieldMetaInfo.designerType)) {
            return false;
        }
        if (!fieldName.equals(fieldMetaInfo.fieldName)) {
            return false;
        }

        return true;
    }
    
    public int hashCode() {
        return fieldName.hashCode();
    }
    public String toString() {
    	return fieldName;
    }
    
    /**
     * A plain field defines no facets, so the map is empty.
     */
    public com.ixnodor.transform.runtime.cache.Map getFacetsAsMap() {
        return com.ixnodor.transform.runtime.cache.MapFunctions.createMap();
    }

    public Object getProperty(String name) {
        // Null when no property has ever been set, since the map does not exist yet.
        if ( properties != null )
            return properties.getProperty(name);
        else
            return null;
    }
    public XMLFieldType getFieldXMLType(){
		return xmlFieldType;
    }
    public QName getQNameShared() {
		return getXMLQName();
	}

    public XMLFieldType getXMLTypeShared(){
		return getFieldXMLType();
    }
    
    public String getStringProperty(String name) {
      if ( properties != null )
        return properties.getStringProperty(name, null);
      else
        return null;
    }
    
    public FieldMetaInfo setProperty(String name, Object value) {
        // The map is created on the first write; returning this allows chained calls.
        if ( properties == null )
            properties = new PropertyMapImpl();
        properties.setProperty(name, value);
        return this;
    }
    
    public DataObjectMetaInfo getParentMetaInfo() {
        return parentMetaInfo;
    }
    public void setParentMetaInfo(DataObjectMetaInfo parentMetaInfo) {
        this.parentMetaInfo = parentMetaInfo;
    }
    
    public String getQualifiedName() {
        DataObjectMetaInfo parentMetaInfo = getParentMetaInfo();
        if ( parentMetaInfo != null ) {
            // Inside a section the section's qualified name is prefixed, e.g. section "order" and
            // field "id" give "order.id". Without a parent or section the plain name is returned.
            SectionMetaInfo sectionMetaInfo = parentMetaInfo.getParentSection();
            if ( sectionMetaInfo != null ) {
            	return sectionMetaInfo.getQualifiedName() + '.' + getName();
            }
        }
        return getName();
        
    }

    private String fieldName;
    private DesignerType designerType;
    private boolean optional;
    private boolean synthesized;
    private int index;
    private String mangledName;
    PropertyMap properties;
    DataObjectMetaInfo parentMetaInfo;
    private QName qName;
    /**
     * Fields map to XML elements unless setFieldXMLType says otherwise.
     */
    private XMLFieldType xmlFieldType = XMLFieldType.ELEMENT;
    
    final static long serialVersionUID = 223L;
}
