package com.ixnodor.transform.util.xml;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * DOM helpers: parsing, plus the serialization of DOM2XML.
 */
public class DOMUtil extends DOM2XML {

    /**
     * Parses a namespace-aware document, without validation and without external entities.
     */
    public static Document createDocument(InputSource inputSource) throws SAXException, IOException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        XMLUtils.disableExternalEntity(factory);
        try {
            return factory.newDocumentBuilder().parse(inputSource);
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        }
    }
}
