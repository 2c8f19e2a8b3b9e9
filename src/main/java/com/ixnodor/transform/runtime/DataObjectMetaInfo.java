/*
 * Declares how a data object type is described and looked up. Fields are reached by index, by
 * plain name or by XML QName, and the type links upward to the section that holds its instances
 * and to the type it extends. The same interface carries the XML shape of the type (attributes,
 * elements, a value field, mixed content) and a set of named properties.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.xml.XMLFieldType;
import com.ixnodor.transform.util.xml.QName;

import java.util.List;

/**
 * The definition of a data object type: its name, its fields in index order, the section it is
 * the element type of, and its XML naming.
 */
public interface DataObjectMetaInfo {

    String getName();

    int getFieldCount();

    /** The FieldMetaInfo objects in index order. */
    List getFields();

    /**
     * The throwing lookups raise FieldNotFoundException for an unknown index or name, while the
     * OrNull and IfExists variants return null or -1 instead, for callers that only probe.
     */
    FieldMetaInfo getFieldMetaInfo(int index) throws FieldNotFoundException;

    FieldMetaInfo getFieldMetaInfo(String fieldName) throws FieldNotFoundException;

    FieldMetaInfo getFieldMetaInfo(QName fieldName) throws FieldNotFoundException;

    FieldMetaInfo getFieldMetaInfoOrNull(String fieldName);

    FieldMetaInfo getFieldMetaInfoOrNull(QName fieldName);

    SectionMetaInfo getSectionMetaInfo(int index) throws FieldNotFoundException;

    int getFieldIndex(String fieldName) throws FieldNotFoundException;

    /** The index of the field, or -1. */
    int getFieldIndexIfExists(String fieldName);

    String getFieldName(int index) throws FieldNotFoundException;

    String getFieldType(int index) throws FieldNotFoundException;

    DesignerType getFieldDesignerType(int index) throws FieldNotFoundException;

    String getMangledName(int index) throws FieldNotFoundException;

    String getMangledName(String fieldName) throws FieldNotFoundException;

    String getQualifiedName();

    String getQualifiedName(int index) throws FieldNotFoundException;

    boolean isSection(int index) throws FieldNotFoundException;

    boolean isSynthesized(int index) throws FieldNotFoundException;

    /** The section whose elements this meta info describes, or null. */
    SectionMetaInfo getParentSection();

    /** The meta info this one extends, or null. */
    DataObjectMetaInfo getBaseMetaInfo();

    String getXMLName();

    QName getXMLQName();

    QName getRootQName();

    XMLFieldType getFieldXMLType();

    XMLFieldType getXMLTypeShared(DataObject obj, FieldMetaInfo fieldMetaInfo);

    boolean isXMLMixedContent();

    boolean hasXMLAttributes();

    boolean hasXMLElements();

    boolean hasXMLValueField();

    boolean isXMLValueExpected();

    FieldMetaInfo getXMLValueFieldMetaInfo();

    UnrecognizedFieldOption getUnrecognizedFieldOption();

    boolean isFeatureSecureProcessing();

    /**
     * Properties are free-form, stored and read back by name; setProperty is declared to return a
     * DataObjectMetaInfo rather than void.
     */
    DataObjectMetaInfo setProperty(String name, Object value);

    Object getProperty(String name);

    String toXMLString();

    Object clone();
}
