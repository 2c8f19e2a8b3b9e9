/*
 * Turns a DOM node into a stream of SAX events, so code written for a SAX parser can read a DOM
 * tree. A caller sets the content handler, and optionally a lexical handler through setProperty,
 * then calls any parse method. parse recurses through walk, element and walkChildren, which share
 * only the handlers set on the reader. The entity resolver, DTD and error handlers are stored and
 * returned but never called.
 */
package com.ixnodor.transform.runtime.xml.dom;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.AttributesImpl;

/**
 * An XMLReader that reads a DOM tree instead of text: parse walks the node and reports it to the
 * content handler as a parser would report the same document, namespace declarations included.
 * Comments and CDATA sections go to a lexical handler set as the standard lexical-handler property.
 * Features are recorded but change nothing, since there is no text to resolve.
 */
public class DOM2SAX implements XMLReader {
    /**
     * This property is kept in its own field rather than the property map, so that walk can call
     * the lexical handler directly.
     */
    static final String LEXICAL_HANDLER = "http://xml.org/sax/properties/lexical-handler";
    static final String XMLNS_URI = "http://www.w3.org/2000/xmlns/";

    /**
     * The tree reported by every parse call; each call reports it again from the start.
     */
    private final Node node;
    private ContentHandler contentHandler;
    private LexicalHandler lexicalHandler;
    private ErrorHandler errorHandler;
    private DTDHandler dtdHandler;
    private EntityResolver entityResolver;
    /**
     * A feature that was never set reads as false, since getFeature treats a missing entry as
     * false.
     */
    private final Map features = new HashMap();
    private final Map properties = new HashMap();

    public DOM2SAX(Node node) {
        this.node = node;
    }

    public boolean getFeature(String name) throws SAXNotRecognizedException, SAXNotSupportedException {
        Boolean value = (Boolean) features.get(name);
        return value != null && value.booleanValue();
    }

    public void setFeature(String name, boolean value) throws SAXNotRecognizedException, SAXNotSupportedException {
        features.put(name, Boolean.valueOf(value));
    }

    public Object getProperty(String name) throws SAXNotRecognizedException, SAXNotSupportedException {
        // The lexical handler is read from its field, so setting it through setProperty and
        // reading it back agree.
        if (LEXICAL_HANDLER.equals(name)) {
            return lexicalHandler;
        }
        return properties.get(name);
    }

    public void setProperty(String name, Object value) throws SAXNotRecognizedException, SAXNotSupportedException {
        if (LEXICAL_HANDLER.equals(name)) {
            lexicalHandler = (LexicalHandler) value;
        } else {
            properties.put(name, value);
        }
    }

    public void setEntityResolver(EntityResolver resolver) {
        this.entityResolver = resolver;
    }

    public EntityResolver getEntityResolver() {
        return entityResolver;
    }

    public void setDTDHandler(DTDHandler handler) {
        this.dtdHandler = handler;
    }

    public DTDHandler getDTDHandler() {
        return dtdHandler;
    }

    public void setContentHandler(ContentHandler handler) {
        this.contentHandler = handler;
    }

    public ContentHandler getContentHandler() {
        return contentHandler;
    }

    public void setErrorHandler(ErrorHandler handler) {
        this.errorHandler = handler;
    }

    public ErrorHandler getErrorHandler() {
        return errorHandler;
    }

    /**
     * The input source is not read: the node given at construction is the document.
     */
    public void parse(InputSource input) throws IOException, SAXException {
        // The input source and system id are ignored; both parse methods report the node given at
        // construction.
        parse();
    }

    public void parse(String systemId) throws IOException, SAXException {
        parse();
    }

    /**
     * Reports the node as a whole document: start, the node's content, end.
     */
    public void parse() throws IOException, SAXException {
        // With no content handler no event could be delivered, so parse fails before
        // startDocument.
        if (contentHandler == null) {
            throw new SAXException("No content handler is set");
        }
        contentHandler.startDocument();
        walk(node);
        contentHandler.endDocument();
    }

    private void walk(Node n) throws SAXException {
        switch (n.getNodeType()) {
        case Node.DOCUMENT_NODE:
        case Node.DOCUMENT_FRAGMENT_NODE:
            walkChildren(n);
            break;
        case Node.ELEMENT_NODE:
            element(n);
            break;
        // Each text node becomes one characters event; adjacent text nodes are not merged.
        case Node.TEXT_NODE:
            characters(n.getNodeValue());
            break;
        // CDATA text goes out as ordinary characters, bracketed by startCDATA and endCDATA only
        // when a lexical handler is set, so a content handler alone sees plain text.
        case Node.CDATA_SECTION_NODE:
            if (lexicalHandler != null) {
                lexicalHandler.startCDATA();
            }
            characters(n.getNodeValue());
            if (lexicalHandler != null) {
                lexicalHandler.endCDATA();
            }
            break;
        // Comments are dropped when no lexical handler is set, since ContentHandler has no comment
        // event.
        case Node.COMMENT_NODE:
            if (lexicalHandler != null) {
                String text = n.getNodeValue();
                lexicalHandler.comment(text.toCharArray(), 0, text.length());
            }
            break;
        case Node.PROCESSING_INSTRUCTION_NODE:
            contentHandler.processingInstruction(n.getNodeName(), n.getNodeValue());
            break;
        // An entity reference is expanded by reporting its children in its place.
        case Node.ENTITY_REFERENCE_NODE:
            walkChildren(n);
            break;
        // Other node types, such as document types, entities and notations, produce no events.
        default:
            break;
        }
    }

    private void walkChildren(Node n) throws SAXException {
        for (Node child = n.getFirstChild(); child != null; child = child.getNextSibling()) {
            walk(child);
        }
    }

    /**
     * Namespace declarations become startPrefixMapping calls before startElement and are left out
     * of the attribute list; all other attributes are passed with the type CDATA.
     */
    private void element(Node n) throws SAXException {
        AttributesImpl attributes = new AttributesImpl();
        List prefixes = new ArrayList();
        NamedNodeMap attrs = n.getAttributes();
        int count = attrs == null ? 0 : attrs.getLength();
        for (int i = 0; i < count; i++) {
            Attr attr = (Attr) attrs.item(i);
            String qName = attr.getName();
            // Matches both the default declaration xmlns and prefixed ones such as xmlns:a.
            if (qName.equals("xmlns") || qName.startsWith("xmlns:")) {
                // substring(6) drops the six characters of "xmlns:", e.g. xmlns:ab gives the
                // prefix ab; the default declaration maps the empty prefix.
                String prefix = qName.equals("xmlns") ? "" : qName.substring(6);
                contentHandler.startPrefixMapping(prefix, attr.getValue());
                prefixes.add(prefix);
            } else {
                String uri = attr.getNamespaceURI();
                // A missing attribute namespace is reported as the empty string, as SAX expects.
                attributes.addAttribute(uri == null ? "" : uri, localName(attr), qName, "CDATA", attr.getValue());
            }
        }
        String uri = n.getNamespaceURI();
        String prefix = n.getPrefix();
        String local = localName(n);
        // The qualified name is rebuilt from prefix and local name, e.g. prefix a and local name b
        // give a:b; with no prefix it is just the local name.
        String qName = prefix == null || prefix.length() == 0 ? local : prefix + ":" + local;
        contentHandler.startElement(uri == null ? "" : uri, local, qName, attributes);
        walkChildren(n);
        contentHandler.endElement(uri == null ? "" : uri, local, qName);
        // Prefix mappings end after endElement and in the reverse of the order they started.
        for (int i = prefixes.size() - 1; i >= 0; i--) {
            contentHandler.endPrefixMapping((String) prefixes.get(i));
        }
    }

    /**
     * Nodes made without namespace support have no local name, so the part after the first colon
     * of the node name is used, e.g. a:b gives b.
     */
    private static String localName(Node n) {
        String local = n.getLocalName();
        if (local == null) {
            local = n.getNodeName();
            int colon = local.indexOf(':');
            if (colon >= 0) {
                local = local.substring(colon + 1);
            }
        }
        return local;
    }

    /**
     * Null or empty text produces no characters event.
     */
    private void characters(String text) throws SAXException {
        if (text != null && text.length() > 0) {
            contentHandler.characters(text.toCharArray(), 0, text.length());
        }
    }
}
