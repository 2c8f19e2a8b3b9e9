/*
 * Presents one field of a data object as a DOM attribute. Its name and namespace come from the
 * field's shared qualified name in the metadata. Its value is read from the parent data object at
 * the field's index and turned into text by the field's designer type. The owner element is the
 * section element given at construction.
 */
package com.ixnodor.transform.runtime.xml.dom;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DesignerType;
import com.ixnodor.transform.runtime.FieldMetaInfo;
import com.ixnodor.transform.runtime.FieldNotFoundException;
import com.ixnodor.transform.runtime.Parsing;
import com.ixnodor.transform.util.xml.QName;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.TypeInfo;

public class FieldAttribute extends FieldBase implements Attr {

    FieldAttribute(MessageDocument doc, SectionElement parentElement, DataObject parentObject, FieldMetaInfo info) {
        super(doc, parentElement, parentObject, info);
    }

    @Override
    public boolean isId() {
        return false;
    }

    @Override
    public TypeInfo getSchemaTypeInfo() {
        // The type name is the designer type's text in lower case, and FieldTypeInfo gives it an
        // empty namespace.
        return new FieldElement.FieldTypeInfo(info.getDesignerType().toString().toLowerCase());
    }

    @Override
    public short getNodeType() {
        return ATTRIBUTE_NODE;
    }

    @Override
    public boolean getSpecified() {
        return true;
    }
    
    @Override
    public String getLocalName() {
        return getName();
    }

    @Override
    public String getName() {
        return getQNameImpl(info).getLocalPart();
    }

    @Override
    public String getNamespaceURI() {
        return getQNameImpl(info).getNamespaceURI();
    }

    @Override
    public String getValue() {
        DesignerType type = info.getDesignerType();
        try {
            // The parent object is read again on each call, so the text follows the object's
            // current content. A missing field surfaces as a DOM NOT_FOUND_ERR.
            Object fieldValue = getParentDataObject().getField(info.getIndex());
            return Parsing.runtimeObjectToString(fieldValue, type);
        } catch (FieldNotFoundException e) {
            throw new MessageDOMException(DOMException.NOT_FOUND_ERR, e.getMessage());
        }
    }

    @Override
    public void setValue(String value) throws DOMException {
    }

    @Override
    public Element getOwnerElement() {
        return parentElement;
    }

    public QName getQName() {
        return getQNameImpl(info);
    }

}
