/*
 * Splits a GSCC message into a custom header and a text block. readBlocks runs readHeaders,
 * readText and assertCompleted in that order, each step starting at the offset the previous one
 * returned. The header runs from the start up to the colon of the first "\r\n:", and the text runs
 * up to the first "\r\n-". parseHeader later slices the custom header string into fixed widths
 * from FICCConstants and stores each slice by index in the header DataObject.
 */
package com.ixnodor.transform.runtime.swift.ficc;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.FieldNotFoundException;
import com.ixnodor.transform.runtime.FieldTypeMismatchException;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.swift.AbstractSwiftMessageParser;
import com.ixnodor.transform.runtime.swift.HeaderContent;
import com.ixnodor.transform.runtime.swift.SwiftException;
import com.ixnodor.transform.runtime.swift.SwiftParseException;
import com.ixnodor.transform.runtime.swift.SwiftResource;
import com.ixnodor.transform.runtime.swift.UserTextContent;

/**
 * Responsible for parsing GSCC message: a fixed-length custom header
 * followed by text between \r\n: and \r\n-
 */
public class FICCSwiftParser extends AbstractSwiftMessageParser {

    /**
     * Set by readHeaders and read by parseHeader; while it is null, parseHeader returns the header
     * unchanged.
     */
    private HeaderContent ficcHeader;

    @Override
    protected void readBlocks(int start) throws SwiftException {
        int nextOffset = start;
        nextOffset = readHeaders(nextOffset);
        nextOffset = readText(nextOffset);
        assertCompleted(nextOffset);
    }

    int readHeaders(int start) throws SwiftException {
        ficcHeader = readHeader(start);
        int nextOffset = ficcHeader.getEndIndex();
        return nextOffset;
    }

    HeaderContent readHeader(int start) throws SwiftException {
        int textStart = swiftInput.findCharSequence(start, gsccTextBlockStart);
        if (textStart == -1) {
            throwFatalParseExceptionFormatted("SWT220", start);
        }
        // colonIndex points at the ':' after "\r\n". For example, "ABC\r\n:" at start 0 gives
        // textStart 3, colonIndex 5 and the identifier "ABC\r\n".
        int colonIndex = textStart + 2;
        String identifierStr = swiftInput.getString(start, colonIndex - start);
        HeaderContent headerBlock = new HeaderContent(swiftInput, start, colonIndex, identifierStr);
        return headerBlock;
    }

    int readText(int start) throws SwiftException {
        // The text ends at the first "\r\n-" after start, and the returned offset lies just past
        // the '-'; an endIndex of 20 returns 23.
        int endIndex = swiftInput.findCharSequence(start, gsccTextBlockEnd);
        if (endIndex == -1) {
            throwFatalParseExceptionFormatted("SWT221", start);
        }
        textContent = new UserTextContent(swiftInput, start, endIndex, getExceptionHandler());
        return endIndex + gsccTextBlockEnd.length();
    }

    @Override
    public DataObject parseHeader(DataObject header) throws TransformException {
        if (ficcHeader != null && ficcHeader.getCustomHeader() != null) {
            parseCustomHeaderSection(header, ficcHeader);
        }
        return header;
    }

    private void parseCustomHeaderSection(DataObject header, HeaderContent basicHeaderContent)
        throws FieldNotFoundException, FieldTypeMismatchException, SwiftException {
        String basicHeader = basicHeaderContent.getCustomHeader();
        parseCustomHeaderSection(header, basicHeader);
    }

    private static void parseCustomHeaderSection(DataObject header, String basicHeader)
        throws FieldNotFoundException, FieldTypeMismatchException, SwiftException {
        int fieldStart = 0;
        int nHeaders = FICCConstants.customHeaderLengths.length;
        int totalLength = basicHeader.length();
        for (int i = 0; i < nHeaders; i++) {
            int len = FICCConstants.customHeaderLengths[i];
            int remaining = totalLength - fieldStart;
            if (len > remaining) {
                SwiftParseException e =
                    SwiftResource.createSwiftParseExceptionFormatted("SWT222", new Object[] { header.getFieldName(i),
                        FICCConstants.customHeaderFormats[i], new Integer(len), new Integer(remaining) });
                e.setLine(1, fieldStart);
                throw e;
            }
            String fldValue = basicHeader.substring(fieldStart, fieldStart + len);
            if (fldValue.indexOf('\n') != -1) {
                SwiftParseException e =
                    SwiftResource.createSwiftParseExceptionFormatted("SWT223", new Object[] { header.getFieldName(i),
                        FICCConstants.customHeaderFormats[i], fldValue });
                e.setLine(1, fieldStart);
                throw e;
            }
            header.setField(i, fldValue);
            fieldStart += len;
        }
        // All fields fitting but characters left over raises SWT224 at the first unused offset.
        if (fieldStart != totalLength) {
            SwiftParseException e = SwiftResource.createSwiftParseExceptionFormatted("SWT224");
            e.setLine(1, fieldStart);
            throw e;
        }
    }

    /**
     * The colon is part of the start marker, so the header block ends just before it.
     */
    static final String gsccTextBlockStart = "\r\n:";
    static final String gsccTextBlockEnd = "\r\n-";

    /**
     * This format has no trailer, so the trailer is returned unchanged.
     */
    @Override
    public DataObject parseTrailer(DataObject trailer) throws TransformException {
        return trailer;
    }

}
