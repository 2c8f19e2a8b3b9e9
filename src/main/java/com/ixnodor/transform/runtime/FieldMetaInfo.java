/*
 * Declares the description of a single field: its identity (name, index, qualified and mangled
 * names), its type, its occurrence bounds and role, and its XML naming. It also holds named
 * properties and a link back to the owning data object type. Index and parent are settable, so an
 * owner can place the field after the field is made.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.cache.Map;
import com.ixnodor.transform.runtime.xml.XMLFieldType;
import com.ixnodor.transform.util.xml.QName;

/**
 * The definition of one field of a data object: name, index, type, whether it is optional, a
 * section or synthesized, its XML name and free properties.
 */
public interface FieldMetaInfo {

    String getName();

    /** Position of the field in its data object; -1 before it is assigned. */
    int getIndex();

    void setIndex(int index);

    /** Name of the designer type. */
    String getType();

    DesignerType getDesignerType();

    boolean isOptional();

    int getMinOccurs();

    /** -1 for unbounded. */
    int getMaxOccurs();

    boolean isRepeating();

    boolean isSection();

    boolean isSynthesized();

    /** The name made into a valid XML name. */
    String getMangledName();

    /** The name prefixed with the qualified name of the enclosing section. */
    String getQualifiedName();

    QName getXMLQName();

    XMLFieldType getFieldXMLType();

    QName getQNameShared();

    XMLFieldType getXMLTypeShared();

    /** The XML schema facets of the field (length, pattern...), by facet name. */
    Map getFacetsAsMap();

    Object getProperty(String name);

    String getStringProperty(String name);

    FieldMetaInfo setProperty(String name, Object value);

    DataObjectMetaInfo getParentMetaInfo();

    void setParentMetaInfo(DataObjectMetaInfo parentMetaInfo);

    Object clone();
}
