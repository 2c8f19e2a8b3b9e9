/*
 * Shows one data object as a read-only DOM element, so DOM code can walk a message as a tree of
 * elements and attributes. build turns the object's fields into child and attribute nodes once, on
 * the first navigation, and every child, sibling and attribute query then works from those two
 * lists. A child's siblings are answered by its parent element, which finds the child in its own
 * list by identity. Every attribute setter throws MessageDOMException, and fields are read only
 * when the lists are built.
 */
package com.ixnodor.transform.runtime.xml.dom;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.FieldMetaInfo;
import com.ixnodor.transform.runtime.xml.XMLFieldType;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.TypeInfo;

/**
 * The element of one data object: an element per field that has a value, an attribute per
 * attribute field that has one, and an element per element of each of its sections, in field
 * order. The children are read from the data object when first asked for.
 */
public class SectionElement extends FieldBase implements Element {
    /**
     * The object whose fields become this element's children and attributes.
     */
    private final DataObject dataObject;
    /**
     * Both lists stay null until build runs and are filled together, so a non-null children list
     * means attributes is ready too.
     */
    private List children;
    private List attributes;

    /**
     * @param dataObject    the object shown by this element
     * @param parentElement the element of the object holding the section, null for the root
     * @param parentObject  the object holding the section, null for the root
     * @param info          the section's meta info, which names the element
     */
    SectionElement(DataObject dataObject, MessageDocument doc, SectionElement parentElement,
                   DataObject parentObject, FieldMetaInfo info) {
        // The section's meta info goes to the base class as info, from which this element's name
        // and namespace are taken.
        super(doc, parentElement, parentObject, info);
        this.dataObject = dataObject;
    }

    public DataObject getDataObject() {
        return dataObject;
    }

    /**
     * Synchronized so that concurrent first reads build the lists only once; every later call
     * returns at the null check.
     */
    private synchronized void build() {
        if (children != null) {
            return;
        }
        children = new ArrayList();
        attributes = new ArrayList();
        DataObjectMetaInfo metaInfo = dataObject.getMetaInfo();
        int count = metaInfo.getFieldCount();
        for (int i = 0; i < count; i++) {
            FieldMetaInfo fieldInfo = metaInfo.getFieldMetaInfo(i);
            Object value = dataObject.getField(i);
            // A null field produces no node, so a field without a value is absent from the element
            // rather than empty.
            if (value == null) {
                continue;
            }
            if (fieldInfo.isSection()) {
                // The section's meta info, not the field's, is given to the child elements and so
                // names them.
                FieldMetaInfo sectionInfo = metaInfo.getSectionMetaInfo(i);
                // A repeating section yields one child element per entry, in entry order; a single
                // nested object yields one child; any other value type yields nothing.
                if (value instanceof DataObjectSection) {
                    DataObjectSection section = (DataObjectSection) value;
                    for (int j = 0; j < section.getElementCount(); j++) {
                        children.add(new SectionElement(section.getElement(j), doc, this, dataObject, sectionInfo));
                    }
                } else if (value instanceof DataObject) {
                    children.add(new SectionElement((DataObject) value, doc, this, dataObject, sectionInfo));
                }
            } else if (getFieldXMLObjectTypeImpl(dataObject, fieldInfo) == XMLFieldType.ATTRIBUTE) {
                attributes.add(new FieldAttribute(doc, this, dataObject, fieldInfo));
            } else {
                children.add(new FieldElement(doc, this, dataObject, fieldInfo));
            }
        }
    }

    private List children() {
        build();
        return children;
    }

    private List attributes() {
        build();
        return attributes;
    }

    public short getNodeType() {
        return ELEMENT_NODE;
    }

    public String getNodeName() {
        return getTagName();
    }

    public String getTagName() {
        return getQNameImpl(info).getLocalPart();
    }

    public String getLocalName() {
        return getTagName();
    }

    public String getNamespaceURI() {
        String uri = getQNameImpl(info).getNamespaceURI();
        return uri == null || uri.length() == 0 ? null : uri;
    }

    /**
     * The root element, having no parent element, answers with the document.
     */
    public Node getParentNode() {
        return parentElement != null ? (Node) parentElement : doc;
    }

    public NodeList getChildNodes() {
        // Each call wraps the same built list in a new node list.
        return new SimpleNodeList(children());
    }

    public Node getFirstChild() {
        List list = children();
        return list.isEmpty() ? null : (Node) list.get(0);
    }

    public Node getLastChild() {
        List list = children();
        return list.isEmpty() ? null : (Node) list.get(list.size() - 1);
    }

    /**
     * Siblings come from the parent's child list, so the root element has none.
     */
    public Node getNextSibling() {
        return parentElement != null ? parentElement.getNextSibling(this) : null;
    }

    public Node getPreviousSibling() {
        return parentElement != null ? parentElement.getPreviousSibling(this) : null;
    }

    /**
     * The child is found by identity; a node not in the list, or the last one, gets null.
     */
    Node getNextSibling(Node child) {
        List list = children();
        int index = indexOf(list, child);
        return index >= 0 && index + 1 < list.size() ? (Node) list.get(index + 1) : null;
    }

    Node getPreviousSibling(Node child) {
        List list = children();
        int index = indexOf(list, child);
        // index > 0 covers both a child not found (-1) and the first child (0).
        return index > 0 ? (Node) list.get(index - 1) : null;
    }

    private static int indexOf(List list, Node node) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == node) {
                return i;
            }
        }
        return -1;
    }

    public NamedNodeMap getAttributes() {
        return new SimpleNamedNodeMap(attributes());
    }

    public String getAttribute(String name) {
        Attr attr = getAttributeNode(name);
        // A missing attribute gives an empty string here, while getAttributeNode gives null.
        return attr == null ? "" : attr.getValue();
    }

    public Attr getAttributeNode(String name) {
        return (Attr) getAttributes().getNamedItem(name);
    }

    public String getAttributeNS(String namespaceURI, String localName) {
        Attr attr = getAttributeNodeNS(namespaceURI, localName);
        return attr == null ? "" : attr.getValue();
    }

    public Attr getAttributeNodeNS(String namespaceURI, String localName) {
        return (Attr) getAttributes().getNamedItemNS(namespaceURI, localName);
    }

    public boolean hasAttribute(String name) {
        return getAttributeNode(name) != null;
    }

    public boolean hasAttributeNS(String namespaceURI, String localName) {
        return getAttributeNodeNS(namespaceURI, localName) != null;
    }

    /**
     * The descendant elements with that name ("*" for all), in document order.
     */
    public NodeList getElementsByTagName(String name) {
        // This element itself is never included; collect looks only at descendants.
        List found = new ArrayList();
        collect(this, null, name, false, found);
        return new SimpleNodeList(found);
    }

    public NodeList getElementsByTagNameNS(String namespaceURI, String localName) {
        List found = new ArrayList();
        collect(this, namespaceURI, localName, true, found);
        return new SimpleNodeList(found);
    }

    private static void collect(Node parent, String namespaceURI, String name, boolean useNamespace, List found) {
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() != ELEMENT_NODE) {
                continue;
            }
            // "*" matches any name; otherwise the node name is compared without namespaces and the
            // local name with them.
            boolean nameMatches = "*".equals(name) || name.equals(useNamespace ? child.getLocalName() : child.getNodeName());
            // A null or empty namespaceURI matches only elements with no namespace, and "*"
            // matches any.
            boolean namespaceMatches = !useNamespace || "*".equals(namespaceURI)
                || (namespaceURI == null || namespaceURI.length() == 0 ? child.getNamespaceURI() == null
                    : namespaceURI.equals(child.getNamespaceURI()));
            if (nameMatches && namespaceMatches) {
                found.add(child);
            }
            // Recursing after adding the child keeps document order, with each element before its
            // descendants.
            collect(child, namespaceURI, name, useNamespace, found);
        }
    }

    public TypeInfo getSchemaTypeInfo() {
        // The type info is named by the data object's meta info name.
        return new FieldElement.FieldTypeInfo(dataObject.getMetaInfo().getName());
    }

    public Node cloneNode(boolean deep) {
        // The clone shows the same data object under the same parent and meta info, and builds its
        // own lists when first read; deep makes no difference.
        return new SectionElement(dataObject, doc, parentElement, getParentDataObject(), info);
    }

    /**
     * This setter and every other attribute setter below always throw, since the view can't
     * change.
     */
    public void setAttribute(String name, String value) throws DOMException {
        throw new MessageDOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, "Attributes can't be set on a section");
    }

    public void removeAttribute(String name) throws DOMException {
        throw new MessageDOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, "Attributes can't be removed from a section");
    }

    public Attr setAttributeNode(Attr newAttr) throws DOMException {
        throw new MessageDOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, "Attributes can't be set on a section");
    }

    public Attr removeAttributeNode(Attr oldAttr) throws DOMException {
        throw new MessageDOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, "Attributes can't be removed from a section");
    }

    public void setAttributeNS(String namespaceURI, String qualifiedName, String value) throws DOMException {
        throw new MessageDOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, "Attributes can't be set on a section");
    }

    public void removeAttributeNS(String namespaceURI, String localName) throws DOMException {
        throw new MessageDOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, "Attributes can't be removed from a section");
    }

    public Attr setAttributeNodeNS(Attr newAttr) throws DOMException {
        throw new MessageDOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, "Attributes can't be set on a section");
    }

    public void setIdAttribute(String name, boolean isId) throws DOMException {
        throw new MessageDOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, "Attributes can't be changed on a section");
    }

    public void setIdAttributeNS(String namespaceURI, String localName, boolean isId) throws DOMException {
        throw new MessageDOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, "Attributes can't be changed on a section");
    }

    public void setIdAttributeNode(Attr idAttr, boolean isId) throws DOMException {
        throw new MessageDOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, "Attributes can't be changed on a section");
    }
}
