/*
 * Exposes a data object as a DOM document whose only child is a section element built over that
 * object. The constructor derives the root's section metadata and qualified name, then fills a
 * namespace context from the given prefix map. Field nodes ask getPrefixMapping for prefixes; it
 * generates numbered prefixes for unmapped URIs and keeps them in the context. Node factory,
 * import, adopt and rename methods throw, so every node comes from the data object's own
 * structure.
 */
package com.ixnodor.transform.runtime.xml.dom;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.ExternalObjectImpl;
import com.ixnodor.transform.runtime.SectionMetaInfoImpl;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.xml.DOMUtil;
import com.ixnodor.transform.util.xml.NamespaceContextImpl;
import com.ixnodor.transform.util.xml.QName;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

public class MessageDocument extends NodeBase implements Document {

    SectionElement rootElement;

    /**
     * Holds the given mappings plus every prefix generated by getPrefixMapping.
     */
    NamespaceContextImpl namespaceContext;

    public MessageDocument(DataObject rootObj) {
        // Starts from an empty prefix map.
        this(rootObj, new HashMap());
    }

    @SuppressWarnings("unchecked")
    public MessageDocument(DataObject rootObj, Map prefixes) {
        super(null);
        DataObjectMetaInfo dataObjectMetaInfo = rootObj.getMetaInfo();
        SectionMetaInfoImpl sectionMetaInfo;
        // External objects supply one qualified name. Its local part becomes the root tag, and the
        // whole name becomes the section's XML name.
        if (rootObj instanceof ExternalObjectImpl) {
            ExternalObjectImpl externalObject = ((ExternalObjectImpl) rootObj);
            QName shared = externalObject.getQNameShared();
            sectionMetaInfo = new SectionMetaInfoImpl(dataObjectMetaInfo, shared.getLocalPart());
            sectionMetaInfo.setXMLQName(shared);
        } else {
            // Other objects supply the root tag and the XML qualified name separately.
            sectionMetaInfo = new SectionMetaInfoImpl(dataObjectMetaInfo, rootObj.getRootXMLTag());
            sectionMetaInfo.setXMLQName(rootObj.getXMLQName());
        }
        // The root section is built with this document as its owner and no parent element.
        rootElement = new SectionElement(rootObj, this, null, null, sectionMetaInfo);

        NamespaceContextImpl namespaceContext = new NamespaceContextImpl();
        // Each entry is registered in map iteration order. Keys and values must be strings, or the
        // casts throw ClassCastException.
        for (Iterator pit = prefixes.entrySet().iterator(); pit.hasNext();) {
            Map.Entry e = (Map.Entry) pit.next();
            String prefix = (String) e.getKey();
            String uri = (String) e.getValue();
            namespaceContext.startPrefixMapping(prefix, uri);
        }
        this.namespaceContext = namespaceContext;
    }

    public String toXMLString() {
        try {
            // Serialisation failures are logged and returned as the marker text "#error" instead
            // of being thrown.
            return DOMUtil.convertDocToXml(this);
        } catch (TransformerException e) {
            log.error(e.getMessage(), e);
            return "#error";
        }
    }

    @Override
    public String getNodeName() {
        return "#document";
    }

    @Override
    public NodeList getChildNodes() {
        // The only child is the root element, since the document holds no doctype, comments or
        // processing instructions.
        return new SimpleNodeList(rootElement);
    }

    @Override
    public Node getFirstChild() {
        return rootElement;
    }

    @Override
    public Node getLastChild() {
        return rootElement;
    }

    @Override
    public Node getNextSibling() {
        return null;
    }

    @Override
    public short getNodeType() {
        return DOCUMENT_NODE;
    }

    @Override
    public boolean hasChildNodes() {
        return true;
    }

    @Override
    public Element createElement(String tagName) throws DOMException {
        // Creation is refused because nodes exist only as views of the data object tree.
        throw new MessageDOMException("nodes can't be created directly");
    }

    @Override
    public DocumentFragment createDocumentFragment() {
        throw new MessageDOMException("nodes can't be created directly");
    }

    @Override
    public Text createTextNode(String data) {
        throw new MessageDOMException("nodes can't be created directly");
    }

    @Override
    public Comment createComment(String data) {
        throw new MessageDOMException("nodes can't be created directly");
    }

    @Override
    public CDATASection createCDATASection(String data) throws DOMException {
        throw new MessageDOMException("nodes can't be created directly");
    }

    @Override
    public ProcessingInstruction createProcessingInstruction(String target, String data) throws DOMException {
        throw new MessageDOMException("nodes can't be created directly");
    }

    @Override
    public Attr createAttribute(String name) throws DOMException {
        throw new MessageDOMException("nodes can't be created directly");
    }

    @Override
    public EntityReference createEntityReference(String name) throws DOMException {
        throw new MessageDOMException("nodes can't be created directly");
    }

    @Override
    public Node importNode(Node importedNode, boolean deep) throws DOMException {
        throw new MessageDOMException("nodes can't be created directly");
    }

    @Override
    public Element createElementNS(String namespaceURI, String qualifiedName) throws DOMException {
        throw new MessageDOMException("nodes can't be created directly");
    }

    @Override
    public Attr createAttributeNS(String namespaceURI, String qualifiedName) throws DOMException {
        throw new MessageDOMException("nodes can't be created directly");
    }

    @Override
    public NodeList getElementsByTagName(String tagname) {
        // Only the document element itself is matched here, and elements below it are not
        // searched. For example, a tagname equal to the root's local name yields a one-entry list,
        // and any other name yields the empty list.
        if (tagname.equals(getDocumentElement().getNodeName())) {
            return new SimpleNodeList(getDocumentElement());
        } else {
            return EmptyNodeList.EMPTY;
        }
    }

    @Override
    public NodeList getElementsByTagNameNS(String namespaceURI, String tagname) {
        // The namespace-aware search is handed to the root element.
        return getDocumentElement().getElementsByTagNameNS(namespaceURI, tagname);
    }

    @Override
    public Element getElementById(String elementId) {
        return null;
    }

    @Override
    public DocumentType getDoctype() {
        return null;
    }

    @Override
    public DOMImplementation getImplementation() {
        // Each call returns a new implementation that reports no features and refuses to create
        // documents or doctypes.
        return new DOMImplementation() {

            public boolean hasFeature(String feature, String version) {
                return false;
            }

            public DocumentType createDocumentType(String qualifiedName, String publicId, String systemId) throws DOMException {
                throw new UnsupportedOperationException("documents can't be created directly!");
            }

            public Document createDocument(String namespaceURI, String qualifiedName, DocumentType doctype) throws DOMException {
                throw new UnsupportedOperationException("documents can't be created directly!");
            }

            public Object getFeature(String feature, String version) {
                return null;
            }

        };
    }

    @Override
    public Document getOwnerDocument() {
        return this;
    }

    @Override
    public Element getDocumentElement() {
        return rootElement;
    }

    @Override
    public String getInputEncoding() {
        // The encoding, version and standalone flag are fixed values, and the matching setters
        // leave them unchanged.
        return "UTF-8";
    }

    @Override
    public String getXmlEncoding() {
        return "UTF-8";
    }

    @Override
    public boolean getXmlStandalone() {
        return true;
    }

    @Override
    public void setXmlStandalone(boolean standalone) throws DOMException {

    }

    @Override
    public String getXmlVersion() {
        return "1.0";
    }

    @Override
    public void setXmlVersion(String version) throws DOMException {

    }

    @Override
    public boolean getStrictErrorChecking() {
        return false;
    }

    @Override
    public void setStrictErrorChecking(boolean strictErrorChecking) {

    }

    @Override
    public String getDocumentURI() {
        return "";
    }

    @Override
    public void setDocumentURI(String uri) {

    }

    @Override
    public Node adoptNode(Node node) throws DOMException {
        // Adopting and renaming nodes are refused, like every other way of bringing in or
        // reshaping nodes.
        throw new MessageDOMException();
    }

    @Override
    public DOMConfiguration getDomConfig() {
        return null;
    }

    @Override
    public void normalizeDocument() {

    }

    @Override
    public Node renameNode(Node node, String namespaceURI, String qualifiedName) throws DOMException {
        throw new MessageDOMException();
    }

    String getPrefixMapping(String uri) {
        // A null or empty URI means no namespace, so no prefix is looked up or created.
        if (StringUtils.isEmpty(uri)) {
            return null;//null value according to DOM
        } else {
            String prefix = namespaceContext.getPrefix(uri);
            if (prefix == null) {
                // An unknown URI gets the next generated prefix. nsIndex is incremented before
                // use, so the first such URI gets nx1 and the next gets nx2. The prefix is then
                // read back from the context.
                namespaceContext.startPrefixMapping("nx" + ++nsIndex, uri);
                prefix = namespaceContext.getPrefix(uri);
            }
            return prefix;
        }
    }

    /**
     * Counter behind the generated prefixes, incremented once for each new prefix.
     */
    int nsIndex = 0;

}
