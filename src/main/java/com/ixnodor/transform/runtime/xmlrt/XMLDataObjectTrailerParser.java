package com.ixnodor.transform.runtime.xmlrt;

import com.ixnodor.transform.runtime.Locator;
import com.ixnodor.transform.util.xml.QName;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The implementation of the event listener for parsing trailer records.
 * Once the trailer name is encountered, the parser changes it's state and maintains
 * it until the trailerName is found again. The default parser used will be the
 * XMLDataObjectParser parser.
 */
class XMLDataObjectTrailerParser extends XMLDataObjectParser {
    
    private QName trailerName;
    
    /**
     * Reset by init, so each document starts outside the trailer.
     */
    boolean parsingTrailer = false;
    
    public XMLDataObjectTrailerParser(ObjectCreator objectCreator, QName trailerName) {
        super(objectCreator);
        this.trailerName = trailerName;
    }

    @Override
    public void init(DocumentContext cxt) {
        parsingTrailer = false;
        super.init(cxt);
    }

    /**
     * @see #endElement(com.ixnodor.transform.util.xml.QName, String, Locator)
     */
    @Override
    public boolean startElement(QName qName, String value, Attributes attributes)
            throws SAXException {
        // Elements before the trailer start are dropped by returning false. Once the trailer has
        // started, every element is passed to the normal parser.
        if (parsingTrailer) {
            return super.startElement(qName, value, attributes);
        } else {
            if (qName.equals(trailerName)) {
                parsingTrailer = true;
                return super.startElement(qName, value, attributes);
            } else {
                return false;
            }
        }
    }

    /**
     * While the trailer is being parsed, the events are forwarded to the
     * normal DataObject creator. At the end of the trailer, the state of the
     * trailer parser is changed.
     */
    @Override
    public void endElement(QName qName, String val, Locator textLocation) throws SAXException {
        // End events outside the trailer are ignored. The first end tag with the trailer's name
        // ends trailer mode, even if it closes a nested element of that name.
        if (parsingTrailer) {
            super.endElement(qName, val, textLocation);
            if (qName.equals(trailerName)) {
                // Reached the end of the trailer.
                parsingTrailer = false;
            }
        }
    }

    /**
     * Scans the parser state and returns accordingly.
     */
    @Override
    public boolean isValueExpected() {
        if (parsingTrailer) {
            return super.isValueExpected();
        } else {
            return false;
        }
    }
    
    
}
