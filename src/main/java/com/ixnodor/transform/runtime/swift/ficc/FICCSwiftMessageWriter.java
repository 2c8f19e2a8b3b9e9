/*
 * Writes a GSCC-style message frame: the header is each field of the header DataObject, checked
 * against the fixed widths in FICCConstants.customHeaderLengths and joined with an empty
 * delimiter, so the fields are simply concatenated. The text is framed by "\r\n" and "\r\n-", and
 * the trailer is empty.
 */
package com.ixnodor.transform.runtime.swift.ficc;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.ExceptionHandler;
import com.ixnodor.transform.runtime.FieldNotFoundException;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.swift.SwiftException;
import com.ixnodor.transform.runtime.swift.SwiftMessageWriter;
import com.ixnodor.transform.runtime.swift.SwiftResource;

public class FICCSwiftMessageWriter implements SwiftMessageWriter {

    /**
     * Start of text is \r\n
     */
    @Override
    public String startText() {
        return "\r\n";
    }

    /**
     * End of text is \r\n-
     */
    @Override
    public String endText() {
        return "\r\n-";
    }

    @Override
    public String writeHeader(DataObject header, TransformContext cxt) throws TransformException {
        StringBuffer buffer = new StringBuffer();
        DataObject headerData = header;
        appendCustomHeaderSection(buffer, headerData);
        return buffer.toString();
    }

    private void appendCustomHeaderSection(StringBuffer buffer, DataObject headerData)
        throws FieldNotFoundException, SwiftException {
        // Field i is checked against width i, so the header must not have more fields than
        // customHeaderLengths has entries.
        int numberOfFields = headerData.getFieldCount();
        for (int i = 0; i < numberOfFields; ++i) {
            String nextToken = (String) headerData.getField(i);
            // A null field or a field of the wrong width raises SWT225, giving the field name, the
            // expected width and its 1-based position; for example, a bad third field reports
            // position 3.
            if (nextToken == null || nextToken.length() != FICCConstants.customHeaderLengths[i]) {
                SwiftException spEx =
                    SwiftResource
                        .createSwiftWriteExceptionFormatted(
                            "SWT225",
                            new Object[] { headerData.getFieldName(i),
                                String.valueOf(FICCConstants.customHeaderLengths[i]), String.valueOf(i + 1) });
                throw spEx;
            }
            buffer.append(nextToken);
            // The delimiter goes only between fields, never after the last one; with an empty
            // delimiter this adds nothing.
            if (i < numberOfFields - 1) {
                buffer.append(GSCC_HEADER_FIELD_DELIMITER);
            }
        }
    }

    @Override
    public String writeTrailer(DataObject trailer, TransformContext cxt) throws TransformException {
        // This format has no trailer, so nothing is written.
        return "";
    }

    public ExceptionHandler getExceptionHandler() {
        return exceptionHandler;
    }

    @Override
    public void setExceptionHandler(ExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
    }

    @Override
    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    private String messageType;

    @Override
    public void fixOutputs(Object messageParts) {

    }
    /**
     * Defaults to the DRACONIAN exception handler
     */
    ExceptionHandler exceptionHandler = ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER;

    /**
     * Field delimiter for GSCC header.
     */
    static final String GSCC_HEADER_FIELD_DELIMITER = "";
}
