/*
 * Declares what an XML writer offers: the XML declaration, prefix mappings, elements, attributes
 * and text values, and finally getOutput, whose result type is left as Object.
 */
package com.ixnodor.transform.util.xml;

/**
 * Writes an XML document element by element, declaring namespace prefixes as they are needed.
 */
public interface XMLWriter {

    void init();

    void writeXMLDeclaration(String version, String encoding);

    void startPrefixMapping(String prefix, String uri);

    void addPreferredPrefix(String prefix, String namespaceURI);

    void startElement(QName qName);

    void startElement(QName qName, boolean mixedContent);

    void endElement();

    void writeAttribute(QName qName, String value);

    void writeElement(QName qName, String value);

    void writeValue(String value);

    Object getOutput();
}
