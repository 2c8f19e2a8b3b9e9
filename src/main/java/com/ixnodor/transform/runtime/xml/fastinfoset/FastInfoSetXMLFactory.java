/*
 * Supplies the Fast Infoset reader and a writer that wraps the plain text writer. Each XMLWriter
 * call is passed to an XMLWriterImpl, which collects the document as XML text. getOutput then
 * parses that text with a namespace-aware SAX parser whose events drive a Fast Infoset serializer.
 * The bytes are either returned or appended to an output message set beforehand. init readies a
 * writer for reuse by clearing the text buffer and the output message.
 */
package com.ixnodor.transform.runtime.xml.fastinfoset;

import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.TransformRuntimeException;
import com.ixnodor.transform.runtime.xml.CDATAOption;
import com.ixnodor.transform.runtime.xml.CharacterEscapeHandler;
import com.ixnodor.transform.runtime.xml.XMLFactory;
import com.ixnodor.transform.runtime.xml.XMLWriter;
import com.ixnodor.transform.runtime.xml.XMLWriterImpl;
import com.ixnodor.transform.util.xml.QName;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import com.sun.xml.fastinfoset.sax.SAXDocumentParser;
import com.sun.xml.fastinfoset.sax.SAXDocumentSerializer;

/**
 * Reads and writes XML in the Fast Infoset binary form. The writer builds the document as XML
 * text, with the same namespace and escaping rules as the text writer, and encodes it when the
 * output is taken; the output is then the encoded bytes.
 */
public class FastInfoSetXMLFactory implements XMLFactory {
    /**
     * A new SAX parser per call, reading Fast Infoset bytes rather than XML text.
     */
    public XMLReader createXMLReader() {
        return new SAXDocumentParser();
    }

    public XMLWriter createXMLWriter() {
        return new Writer();
    }

    /**
     * Encodes an XML document given as text.
     */
    static byte[] encode(String xml) throws Exception {
        // Reparses the text so the serializer receives ordinary SAX events. Text that is not
        // well-formed XML, such as an element left open, makes parse throw.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        SAXDocumentSerializer serializer = new SAXDocumentSerializer();
        serializer.setOutputStream(out);
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Namespace awareness makes the parser report URIs, local names and prefix mappings, which
        // the serializer needs in order to encode namespaces.
        factory.setNamespaceAware(true);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        reader.setContentHandler(serializer);
        // Registering the serializer as lexical handler forwards comments and CDATA sections too,
        // which the content handler alone would not receive.
        reader.setProperty("http://xml.org/sax/properties/lexical-handler", serializer);
        reader.parse(new InputSource(new StringReader(xml)));
        return out.toByteArray();
    }

    /**
     * Holds per-document state, the text buffer and the output message, so one instance serves one
     * document at a time.
     */
    static class Writer implements XMLWriter {
        private final XMLWriterImpl text = new XMLWriterImpl();
        private RawMessage outputMessage;

        Writer() {
            // An empty separator keeps line breaks out of the text that gets encoded.
            text.setLineSeparator("");
        }

        public void init() {
            text.init();
            // Set again after text.init so the empty separator holds for every document written by
            // a reused writer.
            text.setLineSeparator("");
            outputMessage = null;
        }

        public void setOutputMessage(RawMessage message) {
            this.outputMessage = message;
        }

        /**
         * Line breaks have no place in the binary form; the separator is ignored.
         */
        public void setLineSeparator(String lineSep) {
        }

        public void setCharacterEscapeHandler(CharacterEscapeHandler handler) {
            text.setCharacterEscapeHandler(handler);
        }

        public void startPrefixMapping(String prefix, String uri) throws SAXException {
            text.startPrefixMapping(prefix, uri);
        }

        public void addPreferredPrefix(String prefix, String namespaceURI) {
            text.addPreferredPrefix(prefix, namespaceURI);
        }

        public String getOrCreatePrefix(String namespaceURI, boolean forcePrefix) {
            return text.getOrCreatePrefix(namespaceURI, forcePrefix);
        }

        /**
         * Ignored, so no indentation whitespace reaches the encoded document.
         */
        public void setIndent(int indent) {
        }

        /**
         * The encoded document; with an output message set, the bytes are appended to it and an
         * empty array is returned.
         */
        public Object getOutput() {
            String xml = (String) text.getOutput();
            byte[] bytes;
            try {
                // When nothing was written the text is empty, and an empty array is returned
                // without parsing, since an empty document would not parse.
                bytes = xml.length() == 0 ? new byte[0] : encode(xml);
            } catch (Exception e) {
                // Any parse or serializer failure surfaces as an unchecked
                // TransformRuntimeException, because getOutput declares no checked exceptions.
                throw new TransformRuntimeException("Error encoding Fast Infoset output", e);
            }
            // With a message set, the bytes go into it and the empty return leaves the caller
            // nothing more to write; a failed append is rethrown unchecked.
            if (outputMessage != null) {
                try {
                    outputMessage.append(bytes);
                } catch (TransformException e) {
                    throw new TransformRuntimeException("Error appending Fast Infoset output to message", e);
                }
                return new byte[0];
            }
            return bytes;
        }

        public void cleanupBuffers() {
            text.cleanupBuffers();
        }

        public void writeXMLDeclaration(String xmlDecl) {
            text.writeXMLDeclaration(xmlDecl);
        }

        public void writeXMLDeclaration(String version, String encoding) {
            text.writeXMLDeclaration(version, encoding);
        }

        public void writeTopLevelHeader(String docType) {
            text.writeTopLevelHeader(docType);
        }

        public void startElement(QName qName) {
            text.startElement(qName);
        }

        public void startElement(QName qName, boolean mixedContent) {
            text.startElement(qName, mixedContent);
        }

        public void startElement(QName qName, String newprefix, boolean mixedContent) {
            text.startElement(qName, newprefix, mixedContent);
        }

        public void endElement() {
            text.endElement();
        }

        public void writeAttribute(String localName, String value) {
            text.writeAttribute(localName, value);
        }

        public void writeAttribute(QName qName, String value) {
            text.writeAttribute(qName, value);
        }

        public void writeAttribute(QName qName, String newPrefix, String value) {
            text.writeAttribute(qName, newPrefix, value);
        }

        public void writeComment(String value) {
            text.writeComment(value);
        }

        public void writeElement(QName qName, String value) {
            text.writeElement(qName, value);
        }

        public void writeElement(QName qName, String value, CDATAOption cdataOption) {
            text.writeElement(qName, value, cdataOption);
        }

        public void writeValue(String value) {
            text.writeValue(value);
        }

        public void writeValue(String value, CDATAOption cdataOption) {
            text.writeValue(value, cdataOption);
        }

        public void insertText(String value) {
            text.insertText(value);
        }

        public void writeLocalPrefixes() {
            text.writeLocalPrefixes();
        }
    }
}
