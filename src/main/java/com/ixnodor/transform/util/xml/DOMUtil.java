/*
 * Wraps JAXP to parse text into a DOM and to write a DOM node back to text. Both converters share
 * serialize, which builds a new identity transformer on each call, so the class keeps no state
 * between calls.
 */
package com.ixnodor.transform.util.xml;

import java.io.IOException;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * DOM parsing and serialization. Serialization goes through a JAXP identity transform, so it also
 * serves DOM views that are not parser-built documents, such as the runtime's view of a message.
 */
public class DOMUtil {

    /**
     * Parses a namespace-aware document, without validation and without external entities.
     */
    public static Document createDocument(InputSource inputSource) throws SAXException, IOException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        // External entities are switched off on the factory before any builder is made, because a
        // builder takes its settings from the factory when it is created.
        XMLUtils.disableExternalEntity(factory);
        try {
            return factory.newDocumentBuilder().parse(inputSource);
        } catch (ParserConfigurationException e) {
            // A builder that cannot be created is reported as a SAXException, so callers handle a
            // single parse exception type.
            throw new SAXException(e);
        }
    }

    /**
     * The whole document as indented XML text, with an XML declaration.
     */
    public static String convertDocToXml(Document document) throws TransformerException {
        return serialize(document, false);
    }

    /**
     * The node and its content as indented XML text, without an XML declaration. A failure to
     * serialize is thrown as an IllegalStateException.
     */
    public static String convertElementToXML(Node node) {
        try {
            return serialize(node, true);
        } catch (TransformerException e) {
            throw new IllegalStateException("Cannot serialize " + node.getNodeName() + ": " + e.getMessage(), e);
        }
    }

    private static String serialize(Node node, boolean omitDeclaration) throws TransformerException {
        // Each call makes a new transformer, so concurrent calls share no transformer. Indentation
        // is requested, but its width depends on the transformer in use.
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, omitDeclaration ? "yes" : "no");
        StringWriter writer = new StringWriter();
        // The node's whole subtree is written, not only the node itself.
        transformer.transform(new DOMSource(node), new StreamResult(writer));
        return writer.toString();
    }
}
