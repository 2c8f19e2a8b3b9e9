package com.ixnodor.transform.runtime.xml;

import org.xml.sax.XMLReader;

/**
 * Makes the reader and the writer for one XML representation, such as Fast Infoset; the runtime
 * loads an implementation by class name.
 */
public interface XMLFactory {
    /**
     * A new reader that reports the representation as SAX events.
     */
    public XMLReader createXMLReader();

    /**
     * A new writer that produces the representation.
     */
    public XMLWriter createXMLWriter();
}
