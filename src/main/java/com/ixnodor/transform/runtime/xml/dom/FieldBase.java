/*
 * Holds the state shared by nodes that stand for one field of a data object: the owning document,
 * the section element above the field, the data object holding the value, and the field's
 * metadata. Static helpers read the qualified name and the XML field type from the metadata, so
 * subclasses derive names from it instead of storing their own.
 */
package com.ixnodor.transform.runtime.xml.dom;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.FieldMetaInfo;
import com.ixnodor.transform.runtime.xml.XMLFieldType;
import com.ixnodor.transform.util.xml.QName;

public abstract class FieldBase extends NodeBase {

    protected final SectionElement parentElement;

    private DataObject parentObject;

    protected final FieldMetaInfo info;

    protected final MessageDocument doc;

    FieldBase(MessageDocument doc, SectionElement parentElement, DataObject parentObject, FieldMetaInfo info) {
        super(doc);
        this.doc = doc;
        this.parentElement = parentElement;
        this.parentObject = parentObject;
        this.info = info;
    }

    /**
     * The copy shares every reference with its source, so both read and write the same data
     * object.
     */
    public FieldBase(FieldBase toCopy) {
        super(toCopy.doc);
        this.doc = toCopy.doc;
        this.parentElement = toCopy.parentElement;
        this.parentObject = toCopy.parentObject;
        this.info = toCopy.info;
    }

    public final MessageDocument getMessageDocument() {
        return doc;
    }

    public DataObject getParentDataObject() {
        return parentObject;
    }

    public FieldMetaInfo getInfo() {
        return info;
    }

    @Override
    public final String getPrefix() {
        // The prefix is looked up in the document by namespace URI. For a URI not yet mapped, this
        // lookup registers a new generated prefix.
        return getMessageDocument().getPrefixMapping(getNamespaceURI());
    }

    protected static QName getQNameImpl(FieldMetaInfo info) {
        return info.getQNameShared();
    }

    static QName getRootQNameImpl(DataObjectMetaInfo dataObjectMetaInfo) {
        return dataObjectMetaInfo.getRootQName();
    }

    protected static XMLFieldType getFieldXMLTypeImpl(FieldMetaInfo fieldMetaInfo) {
        return fieldMetaInfo.getXMLTypeShared();
    }

    /**
     * Unlike the helper above, this one passes the object itself to its meta info along with the
     * field metadata.
     */
    protected static XMLFieldType getFieldXMLObjectTypeImpl(DataObject obj, FieldMetaInfo fieldMetaInfo) {
        return obj.getMetaInfo().getXMLTypeShared(obj, fieldMetaInfo);
    }

}
