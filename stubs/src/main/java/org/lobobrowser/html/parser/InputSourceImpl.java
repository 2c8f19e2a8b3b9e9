package org.lobobrowser.html.parser;

import java.io.Reader;

import org.xml.sax.InputSource;

/*
 * Stand-in for the Cobra HTML renderer (not served by any registry here; a renderer is not
 * rebuilt): HTML text to parse, with the URI that relative references resolve against.
 */
public class InputSourceImpl extends InputSource {

    public InputSourceImpl(Reader reader, String systemId) {
        super(reader);
        setSystemId(systemId);
    }
}
