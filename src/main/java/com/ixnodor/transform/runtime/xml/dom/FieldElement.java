/*
 * Presents one field of a data object as a leaf DOM element whose single child is a text node.
 * Navigation goes to the parent section element, which answers sibling queries. Reads and writes
 * go to the parent data object at the field's index and are converted by the field's designer
 * type. The element reports no attributes, and child or attribute edits throw a
 * MessageDOMException, so the tree's shape stays as the metadata defines it.
 */
package com.ixnodor.transform.runtime.xml.dom;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DesignerType;
import com.ixnodor.transform.runtime.FieldMetaInfo;
import com.ixnodor.transform.runtime.FieldNotFoundException;
import com.ixnodor.transform.runtime.Parsing;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.xml.XMLFieldType;
import com.ixnodor.transform.util.xml.QName;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.TypeInfo;

class FieldElement extends FieldBase implements Element {

    /**
     * Null until getTextNode first builds it, then reused.
     */
    TextNode textNode;

    FieldElement(MessageDocument doc, SectionElement parentElement, DataObject parentObject, FieldMetaInfo info) {
        super(doc, parentElement, parentObject, info);
        // Null metadata is refused here because every name, type and value lookup below
        // dereferences info.
        if (info == null)
            throw new IllegalArgumentException();
    }

    /**
     * The copy starts without a text node. getTextNode builds one on first use, with the copy as
     * its parent.
     */
    public FieldElement(FieldElement toCopy) {
        super(toCopy);
    }

    TextNode getTextNode() {
        // The first call builds the text node with this element as its parent. Later calls return
        // the same instance, so getFirstChild, getLastChild and getChildNodes all hand out one
        // node.
        if (textNode == null)
            textNode = new TextNode(getMessageDocument(), this, info);
        return textNode;
    }

    // from Element

    @Override
    public boolean hasAttributes() {
        return false;
    }

    @Override
    public boolean hasAttribute(String name) {
        return false;
    }

    @Override
    public boolean hasAttributeNS(String namespaceURI, String localName) throws DOMException {
        return false;
    }

    @Override
    public TypeInfo getSchemaTypeInfo() {
        // The type name is the designer type's text in lower case. FieldTypeInfo adds no namespace
        // and never reports derivation.
        return new FieldTypeInfo(info.getDesignerType().toString().toLowerCase());
    }

    @Override
    public void setIdAttribute(String name, boolean isId) throws DOMException {
        // A field has no attributes to mark as IDs, so the request is refused with the same
        // hierarchy error used for appending a child.
        throw new MessageDOMException(DOMException.HIERARCHY_REQUEST_ERR, "Attempt to add child to a field");
    }

    @Override
    public void setIdAttributeNS(String namespaceURI, String localName, boolean isId) throws DOMException {
        throw new MessageDOMException(DOMException.HIERARCHY_REQUEST_ERR, "Attempt to add child to a field");
    }

    @Override
    public void setIdAttributeNode(Attr attr, boolean isId) throws DOMException {
        throw new MessageDOMException(DOMException.HIERARCHY_REQUEST_ERR, "Attempt to add child to a field");
    }

    @Override
    public String getLocalName() {
        // The local name is the node name, which is the local part of the field's qualified name.
        return getNodeName();
    }

    @Override
    public String getNamespaceURI() {
        return getQNameImpl(info).getNamespaceURI();
    }

    public QName getQName() {
        return getQNameImpl(info);
    }

    @Override
    public void setPrefix(String prefix) {
    }

    @Override
    public boolean isSupported(String feature, String version) {
        return false;
    }

    @Override
    public String getAttributeNS(String namespaceURI, String localName) throws DOMException {
        // The namespace is ignored and the lookup goes by local name only. getAttribute answers it
        // with an empty string.
        return getAttribute(localName);
    }

    @Override
    public Attr getAttributeNodeNS(String namespaceURI, String localName) throws DOMException {
        return getAttributeNode(localName);
    }

    @Override
    public NodeList getElementsByTagNameNS(String namespaceURI, String localName) {
        // The namespace is ignored, and getElementsByTagName returns the shared empty list because
        // a field holds no element children.
        return getElementsByTagName(localName);
    }

    @Override
    public Node appendChild(Node toAppend) throws DOMException {
        throw new MessageDOMException(DOMException.HIERARCHY_REQUEST_ERR, "Attempt to add child to a field");
    }

    // from Node

    @Override
    public Node cloneNode(boolean deep) {
        // Shallow and deep clones are built the same way: a new element bound to the same data
        // object and metadata, so both see the same field value.
        return new FieldElement(this);
    }

    @Override
    public NamedNodeMap getAttributes() {
        return new SimpleNamedNodeMap();
    }

    @Override
    public NodeList getChildNodes() {
        // A one-entry list holding the cached text node.
        return new SimpleNodeList(getTextNode());
    }

    @Override
    public Node getFirstChild() {
        return getTextNode();
    }

    @Override
    public Node getLastChild() {
        return getTextNode();
    }

    @Override
    public Node getNextSibling() {
        if (parentElement != null) {
            // The parent section element resolves siblings from its own list of children. A field
            // with no parent element has no siblings.
            return parentElement.getNextSibling(this);
        }
        return null;
    }

    @Override
    public String getNodeName() {
        return getQNameImpl(info).getLocalPart();
    }

    @Override
    public short getNodeType() {
        // The node type follows the field's XML type in the metadata. ATTRIBUTE gives
        // ATTRIBUTE_NODE, while ELEMENT and any other value give ELEMENT_NODE.
        XMLFieldType fieldXMLType = getFieldXMLTypeImpl(info);
        if (fieldXMLType == XMLFieldType.ATTRIBUTE)
            return ATTRIBUTE_NODE;
        else if (fieldXMLType == XMLFieldType.ELEMENT)
            return ELEMENT_NODE;
        else
            return ELEMENT_NODE;
    }

    @Override
    public String getNodeValue() throws DOMException {
        // Returns an empty string whatever the field holds. The field text is read with
        // getFieldValue.
        return "";
    }

    String getFieldValue(FieldMetaInfo fieldMetaInfo) throws DOMException {
        DesignerType type = info.getDesignerType();
        try {
            // Reads the current value from the parent data object at this field's index and
            // renders it as text using the designer type. A missing field becomes a NOT_FOUND_ERR.
            Object fieldValue = getParentDataObject().getField(info.getIndex());
            return Parsing.runtimeObjectToString(fieldValue, type);
        } catch (FieldNotFoundException e) {
            throw new MessageDOMException(DOMException.NOT_FOUND_ERR, e.getMessage());
        }
    }

    void setFieldValue(String value) throws DOMException {
        DesignerType type = info.getDesignerType();
        try {
            // The text is parsed before anything is stored. If parsing throws, setField is never
            // reached and the data object keeps its old value. The TransformException is reported
            // as a NOT_FOUND_ERR carrying its message.
            Object fieldValue = type.parse(value);
            getParentDataObject().setField(info.getIndex(), fieldValue);
        } catch (TransformException e) {
            throw new MessageDOMException(DOMException.NOT_FOUND_ERR, e.getMessage());
        }
    }

    @Override
    public Document getOwnerDocument() {
        return doc;
    }

    @Override
    public Node getParentNode() {
        return parentElement;

    }

    @Override
    public Node getPreviousSibling() {
        if (parentElement != null) {
            return parentElement.getPreviousSibling(this);
        }
        return null;
    }

    @Override
    public boolean hasChildNodes() {
        // Returns true because getFirstChild always yields the text node, even when the field's
        // value is empty.
        return true;
    }

    @Override
    public Node insertBefore(Node newChild, Node refChild) throws DOMException {
        throw new MessageDOMException(DOMException.HIERARCHY_REQUEST_ERR, "Attempt to insert child to a field");
    }

    @Override
    public Node removeChild(Node oldChild) throws DOMException {
        // Removal and replacement throw rather than detach the text node, which keeps the
        // element's single child.
        throw new MessageDOMException(DOMException.NOT_FOUND_ERR, "Attempt to remove a child from a field");
    }

    @Override
    public Node replaceChild(Node newChild, Node oldChild) throws DOMException {
        throw new MessageDOMException(DOMException.NOT_FOUND_ERR, "Attempt to remove a child from a field");
    }

    @Override
    public void setNodeValue(String value) throws DOMException {
        DesignerType type = info.getDesignerType();
        try {
            Object fieldValue = type.parse(value);
            getParentDataObject().setField(info.getIndex(), fieldValue);
        } catch (TransformException e) {
            // Follows the same parse-then-store path as setFieldValue, but the TransformException
            // is wrapped whole instead of becoming a NOT_FOUND_ERR.
            throw new MessageDOMException(e);
        }
    }

    // from Element

    @Override
    public String getAttribute(String name) {
        return "";
    }

    @Override
    public Attr getAttributeNode(String name) {
        return null;
    }

    @Override
    public NodeList getElementsByTagName(String name) {
        // Returns the shared empty list, since a field has no descendant elements.
        return EmptyNodeList.EMPTY;
    }

    @Override
    public String getTagName() {
        // The tag name equals the node name, which is the local part of the field's qualified
        // name.
        return getQNameImpl(info).getLocalPart();
    }

    @Override
    public void normalize() {}

    @Override
    public void removeAttributeNS(String namespaceURI, String localName) throws DOMException {
        throw new MessageDOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, "Attempt to remove an attribute from a field");
    }

    @Override
    public void removeAttribute(String name) throws DOMException {
        throw new MessageDOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, "Attempt to remove an attribute from a field");
    }

    @Override
    public Attr removeAttributeNode(Attr attr) throws DOMException {
        throw new MessageDOMException(DOMException.NOT_FOUND_ERR, "Attempt to remove an attribute from a field");
    }

    @Override
    public void setAttributeNS(String namespaceURI, String qualifiedName, String value) throws DOMException {
        throw new MessageDOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, "Attempt to set an attribute for a field");
    }

    @Override
    public void setAttribute(String name, String value) throws DOMException {
        throw new MessageDOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, "Attempt to set an attribute for a field");
    }

    @Override
    public Attr setAttributeNodeNS(Attr attr) throws DOMException {
        throw new MessageDOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, "Attempt to set an attribute for a field");
    }

    @Override
    public Attr setAttributeNode(Attr attr) throws DOMException {
        throw new MessageDOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, "Attempt to set an attribute for a field");
    }

    /**
     * A minimal TypeInfo that holds only a type name. Its namespace is an empty string and
     * isDerivedFrom returns false for any input.
     */
    public static class FieldTypeInfo implements TypeInfo {

        private String typeName;

        public FieldTypeInfo(String typeName) {
            this.typeName = typeName;
        }

        public String getTypeName() {
            return typeName;
        }

        public String getTypeNamespace() {
            return "";
        }

        public boolean isDerivedFrom(String namespaceURI, String localName, int derivationMethod) {
            return false;
        }

    }

}
