/*
 * The contract for writing XML element by element, with namespace prefixes tracked while elements
 * are open. A writer is reused across documents by calling init, which drops all state of the
 * previous one. The document is written with elements and their content in order, each element
 * closed by endElement; getOutput then returns what was written, unless it has already gone to an
 * output message.
 */
package com.ixnodor.transform.runtime.xml;

import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.util.xml.QName;

import org.xml.sax.SAXException;

/**
 * Writes an XML document element by element, keeping the namespace prefixes in scope. The
 * document is returned by getOutput, or appended to the output message as it grows.
 */
public interface XMLWriter {
    /**
     * Read from the JVM's line.separator system property once, when the interface is initialized.
     */
    public static final String DEFAULT_LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * Resets all per-document state so that the writer can be reused.
     */
    public void init();

    /**
     * With an output message set, text is appended to it as the document grows, and getOutput
     * returns only what has not been appended.
     */
    public void setOutputMessage(RawMessage message);

    public void setLineSeparator(String lineSep);

    public void setCharacterEscapeHandler(CharacterEscapeHandler characterEscapeHandler);

    public void startPrefixMapping(String prefix, String uri) throws SAXException;

    public void addPreferredPrefix(String prefix, String namespaceURI);

    public String getOrCreatePrefix(String namespaceURI, boolean forcePrefix);

    public void setIndent(int indent);

    /**
     * The document written since init, or what of it has not gone to the output message.
     */
    public Object getOutput();

    public void cleanupBuffers();

    public void writeXMLDeclaration(String xmlDecl);

    public void writeXMLDeclaration(String version, String encoding);

    public void writeTopLevelHeader(String docType);

    public void startElement(QName qName);

    public void startElement(QName qName, boolean mixedContent);

    public void startElement(QName qName, String newprefix, boolean mixedContent);

    public void endElement();

    public void writeAttribute(String localName, String value);

    public void writeAttribute(QName qName, String value);

    public void writeAttribute(QName qName, String newPrefix, String value);

    public void writeComment(String value);

    public void writeElement(QName qName, String value);

    public void writeElement(QName qName, String value, CDATAOption cdataOption);

    public void writeValue(String value);

    public void writeValue(String value, CDATAOption cdataOption);

    public void insertText(String value);

    public void writeLocalPrefixes();
}
