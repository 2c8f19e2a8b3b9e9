/*
 * Represents a SWIFT external message whose fields format is a SwiftFieldsFormat named "External
 * Format", made by createFieldsFormat. Format info is built anew from the message on each request,
 * and normalize tidies the fields format and the description.
 */
package com.ixnodor.transform.design.swift;

import com.ixnodor.transform.design.AbstractExternalMessage;
import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.MessageFormatInfo;
import com.ixnodor.transform.util.StringUtils;

public class SwiftExternalMessage extends AbstractExternalMessage implements SwiftMessageFormat {
    static final long serialVersionUID = 8420336089328836113L;

    public SwiftExternalMessage() {
        super("SWIFT");
    }

    protected FieldsFormat createFieldsFormat() {
        return new SwiftFieldsFormat("External Format");
    }

    /**
     * Throws ClassCastException if the fields format is not a SwiftFieldsFormat.
     */
    public SwiftFieldsFormat getSwiftCanonicalFieldsFormat() {
        return (SwiftFieldsFormat) getFieldsFormat();
    }

    public void updateSwiftFormatInfo(SwiftFormatInfo formatInfo) {
        formatInfo.updateMessageFormatInfo(this);
    }

    /**
     * Each call builds a new SwiftFormatInfo, so changes to it reach the message only through
     * updateSwiftFormatInfo.
     */
    public SwiftFormatInfo getSwiftFormatInfo() {
        return new SwiftFormatInfo(this);
    }

    public MessageFormatInfo getMessageFormatInfo() {
        return new SwiftFormatInfo(this);
    }

    public void normalize() {
        SwiftFieldsFormat swiftFieldsFormat = (SwiftFieldsFormat) getFieldsFormat();
        swiftFieldsFormat.normalize();
        // Replaces CRLF pairs with LF in the description, for example "a\r\nb" becomes "a\nb".
        setDescription(StringUtils.replace(getDescription(), "\r\n", "\n"));
    }
}
