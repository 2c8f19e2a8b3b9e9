/*
 * Parses a SWIFT message that has no header or trailer blocks by treating everything from the
 * start offset to the end of the input as the text block. readBlocks calls readText, which builds
 * user or system text content depending on the message type passed to the constructor. It then
 * passes the returned offset to the completion check. Headers and trailers come back unchanged,
 * with no parsing.
 */
package com.ixnodor.transform.runtime.swift.noheader;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.swift.AbstractSwiftMessageParser;
import com.ixnodor.transform.runtime.swift.SwiftException;
import com.ixnodor.transform.runtime.swift.SwiftMessageType;
import com.ixnodor.transform.runtime.swift.SystemTextContent;
import com.ixnodor.transform.runtime.swift.UserTextContent;

public class NoHeaderTrailerSwiftParser extends AbstractSwiftMessageParser {
    private SwiftMessageType swiftMessageType;

    public NoHeaderTrailerSwiftParser(SwiftMessageType swiftMessageType) {
        this.swiftMessageType = swiftMessageType;
    }


    @Override
    protected void readBlocks(final int start) throws SwiftException {
        // readText always returns the input's end index, so the completion check receives the end
        // of the input.
        int nextOffset = readText(start);
        assertCompleted(nextOffset);
    }

    int readText(final int start) throws SwiftException {
        final int endIndex = swiftInput.getEndIndex();
        // Any type other than User, including null, takes the system-text branch.
        if (isUserMessage()) {
            // Both branches span the same range, from start to endIndex, and share the parser's
            // exception handler.
            textContent = new UserTextContent(swiftInput, start, endIndex, getExceptionHandler());
        } else {
            textContent = new SystemTextContent(swiftInput, start, endIndex, getExceptionHandler());
        }
        return endIndex;
    }

    private boolean isUserMessage() {
        return swiftMessageType == SwiftMessageType.User;
    }

    /**
     * Returns the argument unchanged; nothing is parsed, and null comes back as null.
     */
    @Override
    public DataObject parseHeader(DataObject header) throws TransformException {
        return header;
    }

    @Override
    public DataObject parseTrailer(DataObject trailer) throws TransformException {
        return trailer;
    }
}
