package com.ixnodor.transform.util.xml;

import org.xml.sax.SAXException;

/**
 * The runtime's XML writer, offered under the XMLWriter interface of this package.
 */
public class XMLWriterImpl extends com.ixnodor.transform.runtime.xml.XMLWriterImpl implements XMLWriter {

    @Override
    public void startPrefixMapping(String prefix, String uri) {
        try {
            super.startPrefixMapping(prefix, uri);
        } catch (SAXException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
