package com.ixnodor.transform.util.xml;

/**
 * The runtime's XML writer, offered under the XMLWriter interface of this package.
 */
public class XMLWriterImpl extends com.ixnodor.transform.runtime.xml.XMLWriterImpl implements XMLWriter {
}
