/*
 * Parses an XML stream into a DOM and finds the SwiftFields element, which is either the root
 * itself or a child of it. It then hands that element to SwiftFieldsFormatXML, which fills the
 * given SwiftFieldsFormat. A parse failure, or a document without the fields element, comes out as
 * a SerialException, so callers handle a single exception type.
 */
package com.ixnodor.transform.design.swift.serial.xml;

import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.xml.DesignElementXML;
import com.ixnodor.transform.design.swift.SwiftFieldsFormat;

import java.io.InputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Reads the fields format of a saved SWIFT message (a SwiftMessageFormat document, or a bare
 * SwiftFields element) for the runtime, which loads formats from the class path.
 */
public class SwiftMessageXML extends DesignElementXML {

    /**
     * The root tag of a saved message format, as SwiftMessageFormatXML writes it.
     */
    static final String SWIFT_MESSAGE_FORMAT = "SwiftMessageFormat";

    /**
     * Reports the tag of a saved message document, although read also accepts a document whose
     * root is the fields tag itself.
     */
    public String getRootTag() {
        return SWIFT_MESSAGE_FORMAT;
    }

    /**
     * Only the data fields and format settings are read; the caller initializes the header and
     * trailer.
     */
    public void read(SwiftFieldsFormat swiftFieldsFormat, InputStream is, SerializationContext cxt) throws SerialException {
        Element root;
        try {
            Document doc = createDocument(is);
            root = doc.getDocumentElement();
        } catch (Exception e) {
            // Every parse or stream failure is wrapped, and the cause and its message are kept so
            // the original problem is still visible.
            throw new SerialException("Error parsing SWIFT message format: " + e.getMessage(), e);
        }
        // Starting from the root lets a bare SwiftFields document be used as it is; a child is
        // looked up only when the root has another tag.
        Element fieldsElm = root;
        if (!root.getTagName().equals(SwiftFieldsFormatXML.SWIFT_FIELDS_TAG)) {
            fieldsElm = getSingleChildElement(root, SwiftFieldsFormatXML.SWIFT_FIELDS_TAG);
            // A null result means no such child was found, and this is reported instead of leaving
            // the format unread.
            if (fieldsElm == null) {
                throw new SerialException("Error in xml: '" + SwiftFieldsFormatXML.SWIFT_FIELDS_TAG + "' tag not found");
            }
        }
        // A new SwiftFieldsFormatXML is made per call, and it writes straight into the caller's
        // swiftFieldsFormat object.
        new SwiftFieldsFormatXML().read(swiftFieldsFormat, fieldsElm, cxt);
    }
}
