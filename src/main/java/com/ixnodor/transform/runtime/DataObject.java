/*
 * Defines the generic record used throughout the runtime. Each field can be reached by index or by
 * name, and the name forms resolve to an index through the meta info. Values come back as Objects
 * and sections as DataObjectSection. The object knows its parent section, which gives it an
 * element index, an ID and a root. Alongside the fields it carries properties, location and
 * comment info, XML naming, and the unrecognized fields, which are kept according to the meta
 * info's option.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.collection.StringList;
import com.ixnodor.transform.runtime.xml.XMLFieldType;
import com.ixnodor.transform.util.xml.QName;

import java.io.Serializable;
import java.util.Map;

/**
 * A record of fields, addressed by index or by name as its DataObjectMetaInfo lists them. A field
 * is either a value or a section (a DataObjectSection of child data objects). Every field has a
 * null flag of its own. A data object also carries properties and the fields of the input that
 * its meta info did not recognize.
 */
public interface DataObject extends PropertyMap, Serializable, Cloneable {

    DataObjectMetaInfo getMetaInfo();

    /** Name of the message this object belongs to. */
    String getMessageName();

    /**
     * The path of this object from the root, such as "Orders[2]"; in DataObjectBase a root
     * object's ID is empty.
     */
    String getID();

    int getFieldCount();

    Object getField(int index) throws FieldNotFoundException;

    Object getField(String fieldName) throws FieldNotFoundException;

    /** Like getField, but a null field raises FieldNullException. */
    Object getFieldCheckNull(int index) throws FieldNullException, FieldNotFoundException;

    Object getFieldCheckNull(String fieldName) throws FieldNullException, FieldNotFoundException;

    void setField(int index, Object value) throws FieldNotFoundException, FieldTypeMismatchException;

    void setField(String fieldName, Object value) throws FieldNotFoundException, FieldTypeMismatchException;

    boolean isNull(int index) throws FieldNotFoundException;

    boolean isNull(String fieldName) throws FieldNotFoundException;

    boolean isNotNull(int index) throws FieldNotFoundException;

    void setNull(int index) throws FieldNotFoundException;

    void setNull(String fieldName) throws FieldNotFoundException;

    boolean isSynthesized(int index) throws FieldNotFoundException;

    boolean isSynthesized(String fieldName) throws FieldNotFoundException;

    /**
     * The object's ID joined to the field name with a dot, or the bare name for a root object.
     */
    String getFieldID(int index) throws FieldNotFoundException;

    /**
     * Name lookups go through the meta info and throw FieldNotFoundException for an unknown name.
     */
    int getFieldIndex(String fieldName) throws FieldNotFoundException;

    String getFieldName(int index) throws FieldNotFoundException;

    String getFieldType(int index) throws FieldNotFoundException;

    String getFieldType(String fieldName) throws FieldNotFoundException;

    DesignerType getFieldDesignerType(int index) throws FieldNotFoundException;

    DesignerType getFieldDesignerType(String fieldName) throws FieldNotFoundException;

    String getQualifiedName();

    String getQualifiedName(int index) throws FieldNotFoundException;

    String getQualifiedName(String fieldName) throws FieldNotFoundException;

    /**
     * A section is itself a field value; getSection returns that value cast to DataObjectSection.
     */
    DataObjectSection getSection(int index) throws FieldNotFoundException;

    DataObjectSection getSection(String sectionName) throws FieldNotFoundException;

    /** Creates an element for the section at index, bound to the given section. */
    DataObject createSectionElement(int index, DataObjectSection parentSection) throws FieldNotFoundException;

    DataObject createSectionElement(String sectionName, DataObjectSection parentSection) throws FieldNotFoundException;

    DataObjectSection getParentSection();

    void setParentSection(DataObjectSection parentSection);

    /** Index of this object within its parent section, or -1. */
    int getElementIndex();

    /**
     * getMessageName in DataObjectBase takes the name from this root's meta info.
     */
    DataObject getRootDataObject();

    /**
     * In DataObjectBase it is created on first use and is not carried over by clone.
     */
    LocationInfo getLocationInfo();

    boolean isEmpty();

    /** Sets every field to null and its values to their defaults. */
    void reset();

    /** Sets the fields named as keys of the map. */
    void fromMap(Map map) throws TransformException;

    String getRootXMLTag();

    QName getXMLQName();

    XMLFieldType getFieldXMLType();

    String toXMLString();

    String toXMLString(TransformContext cxt);

    String toXMLString(int indent);

    /**
     * In DataObjectBase this is a shallow copy with its own properties and its own
     * unrecognized-field map; DataObjectBase.cloneFields gives it its own sections.
     */
    Object clone();

    // --- fields of the input that the meta info does not define

    /** Keeps a field that no meta info field matched, by name. */
    void processUnhandledField(UnrecognizedField field);

    /**
     * In DataObjectBase the fields are kept by name in insertion order, and a second field with
     * the same name replaces the first.
     */
    java.util.Map<String, UnrecognizedField<?>> getUnrecognizedFields();

    StringList getUnrecognizedFieldNames();

    String getUnrecognizedFieldProperty(String fieldName, String propName);

    com.ixnodor.transform.runtime.cache.Map getUnrecognizedFieldProperties(String fieldName);

    /** True when unrecognized fields are kept by default (meta info option INCLUDE). */
    boolean canAllowUnhandledFields();

    /** True when unrecognized fields are dropped by default (meta info option IGNORE). */
    boolean canIgnoreUnhandledFields();
}
