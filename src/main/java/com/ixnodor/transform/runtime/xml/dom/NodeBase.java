/*
 * Gives the nodes of a message's DOM view a read-only default: every structural change throws
 * MessageDOMException, and navigation returns nothing until a subclass overrides it. Derived
 * operations such as hasChildNodes, hasAttributes, getTextContent, compareDocumentPosition and the
 * namespace lookups are built only on the navigation methods, so they follow whatever tree a
 * subclass exposes. The owner document is fixed at construction; the only mutable state is a
 * user-data map made on first use.
 */
package com.ixnodor.transform.runtime.xml.dom;

import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.UserDataHandler;

/**
 * The behaviour shared by the nodes of the DOM view of a message: a node without children,
 * attributes or siblings unless a subclass has them, whose structure can't be changed.
 */
public abstract class NodeBase implements Node {
    protected static Log log = LogFactory.getLog(NodeBase.class);

    /**
     * The document that every node of one view belongs to, fixed at construction.
     */
    private final MessageDocument ownerDocument;
    /**
     * Made on the first setUserData, so nodes that never get user data carry no map.
     */
    private Map userData;

    NodeBase(MessageDocument ownerDocument) {
        this.ownerDocument = ownerDocument;
    }

    public abstract short getNodeType();

    /**
     * The node name defaults to the local name, so a subclass that overrides getLocalName gets a
     * matching name.
     */
    public String getNodeName() {
        return getLocalName();
    }

    /**
     * An attribute's value; null for other nodes unless they say otherwise.
     */
    public String getNodeValue() throws DOMException {
        // Attribute subclasses thus get their value as node value without overriding this method.
        return this instanceof Attr ? ((Attr) this).getValue() : null;
    }

    public void setNodeValue(String nodeValue) throws DOMException {
        throw new MessageDOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, "The node value can't be set");
    }

    public Node getParentNode() {
        return null;
    }

    public NodeList getChildNodes() {
        return EmptyNodeList.EMPTY;
    }

    public Node getFirstChild() {
        return null;
    }

    public Node getLastChild() {
        return null;
    }

    public Node getPreviousSibling() {
        return null;
    }

    public Node getNextSibling() {
        return null;
    }

    public NamedNodeMap getAttributes() {
        return null;
    }

    public Document getOwnerDocument() {
        return ownerDocument;
    }

    public Node insertBefore(Node newChild, Node refChild) throws DOMException {
        throw new MessageDOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, "Nodes can't be inserted");
    }

    public Node replaceChild(Node newChild, Node oldChild) throws DOMException {
        throw new MessageDOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, "Nodes can't be replaced");
    }

    public Node removeChild(Node oldChild) throws DOMException {
        throw new MessageDOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, "Nodes can't be removed");
    }

    public Node appendChild(Node newChild) throws DOMException {
        throw new MessageDOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, "Nodes can't be appended");
    }

    /**
     * Built on getFirstChild, so a subclass with children needs no override here.
     */
    public boolean hasChildNodes() {
        return getFirstChild() != null;
    }

    /**
     * Subclasses that can be cloned, such as SectionElement, override this.
     */
    public Node cloneNode(boolean deep) {
        throw new MessageDOMException(DOMException.NOT_SUPPORTED_ERR, "Nodes of a message can't be cloned");
    }

    /**
     * Nothing to do, since nodes can't be added, removed or merged in this view.
     */
    public void normalize() {
    }

    public boolean isSupported(String feature, String version) {
        return false;
    }

    public String getNamespaceURI() {
        return null;
    }

    public String getPrefix() {
        return null;
    }

    public void setPrefix(String prefix) throws DOMException {
        throw new MessageDOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, "The prefix can't be set");
    }

    public String getLocalName() {
        return null;
    }

    public boolean hasAttributes() {
        NamedNodeMap attributes = getAttributes();
        return attributes != null && attributes.getLength() > 0;
    }

    public String getBaseURI() {
        return null;
    }

    /**
     * Orders this node and other by their places in the document: ancestors come before their
     * descendants, and siblings in their order.
     */
    public short compareDocumentPosition(Node other) throws DOMException {
        // A node compared with itself gives 0, with no position bits.
        if (other == this) {
            return 0;
        }
        // Each path lists the ancestors from the top down to the node itself, with an attribute's
        // owner element taken as its parent.
        List thisPath = pathFromRoot(this);
        List otherPath = pathFromRoot(other);
        // Different tops mean the nodes are in different trees, which is reported as disconnected.
        if (thisPath.get(0) != otherPath.get(0)) {
            return DOCUMENT_POSITION_DISCONNECTED | DOCUMENT_POSITION_IMPLEMENTATION_SPECIFIC;
        }
        int i = 0;
        // i ends at the first depth where the two paths differ, or at the end of the shorter path.
        while (i < thisPath.size() && i < otherPath.size() && thisPath.get(i) == otherPath.get(i)) {
            i++;
        }
        // This path ran out first, so this node is an ancestor of other, e.g. paths [d, e] and [d,
        // e, f] give i = 2 and report other as contained and following.
        if (i == thisPath.size()) {
            return DOCUMENT_POSITION_CONTAINED_BY | DOCUMENT_POSITION_FOLLOWING;
        }
        // The other path ran out first, so other is an ancestor of this node and contains and
        // precedes it.
        if (i == otherPath.size()) {
            return DOCUMENT_POSITION_CONTAINS | DOCUMENT_POSITION_PRECEDING;
        }
        Node mine = (Node) thisPath.get(i);
        Node theirs = (Node) otherPath.get(i);
        // Attributes come before the children of their element.
        if (mine.getNodeType() == ATTRIBUTE_NODE && theirs.getNodeType() != ATTRIBUTE_NODE) {
            return DOCUMENT_POSITION_FOLLOWING;
        }
        if (theirs.getNodeType() == ATTRIBUTE_NODE && mine.getNodeType() != ATTRIBUTE_NODE) {
            return DOCUMENT_POSITION_PRECEDING;
        }
        // Otherwise the two branches are siblings under the common ancestor: other follows when it
        // is found walking forward from this side's branch, and precedes when it is not.
        for (Node n = mine.getNextSibling(); n != null; n = n.getNextSibling()) {
            if (n == theirs) {
                return DOCUMENT_POSITION_FOLLOWING;
            }
        }
        return DOCUMENT_POSITION_PRECEDING;
    }

    private static List pathFromRoot(Node node) {
        List path = new ArrayList();
        // Climbs until a node has no parent, inserting at the front so the topmost node ends up
        // first.
        for (Node n = node; n != null; n = n.getNodeType() == ATTRIBUTE_NODE ? ((Attr) n).getOwnerElement() : n.getParentNode()) {
            path.add(0, n);
        }
        return path;
    }

    /**
     * The node's value, or else the text of all the text below it.
     */
    public String getTextContent() throws DOMException {
        // A node with a value returns that value; others concatenate their children's text,
        // leaving out comments and processing instructions, so a node with neither gives an empty
        // string rather than null.
        String value = getNodeValue();
        if (value != null) {
            return value;
        }
        StringBuilder sb = new StringBuilder();
        for (Node child = getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() != COMMENT_NODE && child.getNodeType() != PROCESSING_INSTRUCTION_NODE) {
                String text = child.getTextContent();
                if (text != null) {
                    sb.append(text);
                }
            }
        }
        return sb.toString();
    }

    /**
     * Goes through setNodeValue, so it throws unless a subclass lets the value be set.
     */
    public void setTextContent(String textContent) throws DOMException {
        setNodeValue(textContent);
    }

    public boolean isSameNode(Node other) {
        return this == other;
    }

    /**
     * The question is passed up to the parent, so only a node that overrides these lookups ends
     * the search; at the top the answer is null.
     */
    public String lookupPrefix(String namespaceURI) {
        Node parent = getParentNode();
        return parent != null ? parent.lookupPrefix(namespaceURI) : null;
    }

    public boolean isDefaultNamespace(String namespaceURI) {
        return false;
    }

    public String lookupNamespaceURI(String prefix) {
        Node parent = getParentNode();
        return parent != null ? parent.lookupNamespaceURI(prefix) : null;
    }

    /**
     * Equal when type, names and value are the same.
     */
    public boolean isEqualNode(Node other) {
        // Children and attributes are not compared, so two elements with the same names and value
        // are equal whatever they hold.
        if (other == null || other.getNodeType() != getNodeType()) {
            return false;
        }
        return same(getNodeName(), other.getNodeName()) && same(getNamespaceURI(), other.getNamespaceURI())
            && same(getLocalName(), other.getLocalName()) && same(getNodeValue(), other.getNodeValue());
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public Object getFeature(String feature, String version) {
        return null;
    }

    /**
     * The handler is neither stored nor called; the value the key had before is returned.
     */
    public Object setUserData(String key, Object data, UserDataHandler handler) {
        if (userData == null) {
            userData = new HashMap();
        }
        return userData.put(key, data);
    }

    public Object getUserData(String key) {
        return userData == null ? null : userData.get(key);
    }
}
