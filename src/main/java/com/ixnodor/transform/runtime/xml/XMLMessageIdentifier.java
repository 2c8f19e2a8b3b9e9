/*
 * Reads only the name of the root element of an XML input, then walks every message name that the
 * current lookup context returns, making an object of each to read its root name. The first
 * message whose root matches parses the whole input with the current transform context object. Any
 * failure other than TransformRuntimeException, including a malformed document, is wrapped into
 * one.
 */
package com.ixnodor.transform.runtime.xml;

import com.ixnodor.transform.runtime.ByteArrayInputSource;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.InputSource;
import com.ixnodor.transform.runtime.LookupContext;
import com.ixnodor.transform.runtime.Message;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformRuntimeException;
import com.ixnodor.transform.runtime.formula.LookupHelper;
import com.ixnodor.transform.util.xml.QName;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Finds which deployed message an XML document is, by its root element, and parses the document
 * as that message. A document that no message has as its root is an error.
 */
public class XMLMessageIdentifier {

    public DataObject identifyMessage(RawMessage message) {
        return identifyMessage((InputSource) message);
    }

    public DataObject identifyXMLMessage(byte[] message) {
        return identifyMessage(new ByteArrayInputSource(message));
    }

    public DataObject identifyMessage(InputSource source) {
        try {
            QName root = readRootQName(source);
            LookupContext lookupContext = LookupHelper.getLookupContext();
            String[] names = lookupContext.getMessages();
            for (int i = 0; i < names.length; i++) {
                Message message = lookupContext.lookupMessage(names[i]);
                // A fresh object is made for each message only so that its meta info can give the
                // message's root name.
                DataObject obj = message.createObject();
                QName messageRoot = obj.getMetaInfo().getRootQName();
                // Messages with no root name are skipped, and the first match in the lookup
                // context's order wins, so two messages with the same root resolve to the earlier
                // one.
                if (messageRoot != null && sameName(root, messageRoot)) {
                    return message.parse(source, LookupHelper.getTransformContextObject());
                }
            }
            throw new TransformRuntimeException("No message has the root element "
                + "{" + root.getNamespaceURI() + "}" + root.getLocalPart());
        } catch (TransformRuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new TransformRuntimeException("Unable to identify the XML message: " + e.getMessage(), e);
        }
    }

    /**
     * Local names must match exactly, while namespaces compare with null taken as empty, so no
     * namespace and an empty namespace URI count as the same.
     */
    private static boolean sameName(QName a, QName b) {
        return a.getLocalPart().equals(b.getLocalPart())
            && nullToEmpty(a.getNamespaceURI()).equals(nullToEmpty(b.getNamespaceURI()));
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    /**
     * Reads the document only up to its first element.
     */
    static QName readRootQName(InputSource source) throws Exception {
        // A one-slot array lets the anonymous handler hand the name back out of the callback.
        final QName[] root = new QName[1];
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        // External DTDs and external entities are not loaded, since only the first element is
        // needed.
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // The stream is closed when parsing ends, including when the handler throws to stop it.
        try (InputStream in = source.getAsStream()) {
            factory.newSAXParser().parse(in, new DefaultHandler() {
                public void startElement(String uri, String localName, String qName, Attributes attributes)
                        throws SAXException {
                    root[0] = new QName(uri, localName);
                    // Throwing here stops the parser at the first element, so the rest of the
                    // document is never read.
                    throw new SAXException("root found");
                }
            });
        } catch (SAXException e) {
            // The SAXException is only this handler's stop signal when a root was stored;
            // otherwise it is a real parse error and is rethrown.
            if (root[0] == null) {
                throw e;
            }
        }
        // Reached when parsing finishes without any startElement call.
        if (root[0] == null) {
            throw new SAXException("The document has no element");
        }
        return root[0];
    }
}
