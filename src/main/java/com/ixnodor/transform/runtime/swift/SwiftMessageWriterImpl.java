package com.ixnodor.transform.runtime.swift;

import com.ixnodor.transform.lang.FastStringBuffer;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.ExceptionHandler;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.swift.gccrtgs.GCCRTGSSwiftMessageWriter;
import com.ixnodor.transform.runtime.swift.target2mt.TARGET2MTSwiftMessageWriter;

/**
 * Writes the blocks of a SWIFT message around its fields: {1:} {2:} {3:}, the text block {4:}
 * and the trailer {5:}, by the TARGET2 writer's block rules, which are SWIFT's. The application
 * header is the input or the output form as the header type says; with the combined input/output
 * type it is whichever of the two the header holds (the input form is section 1, the output form
 * section 2, the user header section 3). The GCC RTGS header forms are written by their own
 * writer, which this one hands each call to.
 */
public class SwiftMessageWriterImpl extends TARGET2MTSwiftMessageWriter {

    /** The writer of the header form that this one does not write itself, or null. */
    private final SwiftMessageWriter delegate;

    /** Whether the SWIFT or CHAPS application header written is the input form; null for TARGET2 headers. */
    private Boolean inputHeader;

    public SwiftMessageWriterImpl(SwiftHeaderTrailerType headerTrailerType, SwiftMessageType swiftMessageType) {
        super(headerTrailerType, swiftMessageType);
        if (headerTrailerType == SwiftHeaderTrailerType.GCC_RTGS_PAYMENT_MESSAGE_HEADER
                || headerTrailerType == SwiftHeaderTrailerType.GCC_RTGS_REPORTS_HEADER
                || headerTrailerType == SwiftHeaderTrailerType.GCC_RTGS_STATUS_STATEMENT_HEADER) {
            delegate = new GCCRTGSSwiftMessageWriter(headerTrailerType, swiftMessageType);
        } else {
            delegate = null;
        }
    }

    private boolean isCombinedHeader() {
        return getSwiftHeaderTrailerType() == SwiftHeaderTrailerType.SWIFT_INPUT_OUTPUT_HEADER
                || getSwiftHeaderTrailerType() == SwiftHeaderTrailerType.CHAPS_MT_INPUT_OUTPUT_HEADER;
    }

    @Override
    public String startText() {
        return delegate != null ? delegate.startText() : super.startText();
    }

    @Override
    public String endText() {
        return delegate != null ? delegate.endText() : super.endText();
    }

    @Override
    public String writeHeader(DataObject header, TransformContext cxt) throws TransformException {
        return delegate != null ? delegate.writeHeader(header, cxt) : super.writeHeader(header, cxt);
    }

    @Override
    protected void appendApplicationHeaderSection(FastStringBuffer buffer, DataObject headerData) throws TransformException {
        SwiftHeaderTrailerType type = getSwiftHeaderTrailerType();
        if (type == SwiftHeaderTrailerType.SWIFT_INPUT_HEADER || type == SwiftHeaderTrailerType.CHAPS_MT_INPUT_HEADER) {
            inputHeader = true;
        } else if (type == SwiftHeaderTrailerType.SWIFT_OUTPUT_HEADER || type == SwiftHeaderTrailerType.CHAPS_MT_OUTPUT_HEADER) {
            inputHeader = false;
        } else if (isCombinedHeader()) {
            inputHeader = headerData.getSection(1).getElementCount() > 0;
        } else {
            super.appendApplicationHeaderSection(buffer, headerData);
            return;
        }
        if (inputHeader) {
            appendApplicationHeaderInput(buffer, headerData, 1);
        } else {
            appendApplicationHeaderOutput(buffer, headerData, isCombinedHeader() ? 2 : 1);
        }
    }

    @Override
    protected int getUserHeaderSectionIndex() {
        return isCombinedHeader() ? 3 : 2;
    }

    @Override
    protected boolean isInputHeader() {
        return inputHeader == null ? super.isInputHeader() : inputHeader;
    }

    @Override
    protected boolean isOutputHeader() {
        return inputHeader == null ? super.isOutputHeader() : !inputHeader;
    }

    @Override
    public String writeTrailer(DataObject trailer, TransformContext cxt) throws TransformException {
        return delegate != null ? delegate.writeTrailer(trailer, cxt) : super.writeTrailer(trailer, cxt);
    }

    @Override
    public void setExceptionHandler(ExceptionHandler exceptionHandler) {
        if (delegate != null) {
            delegate.setExceptionHandler(exceptionHandler);
        } else {
            super.setExceptionHandler(exceptionHandler);
        }
    }

    @Override
    public void setMessageType(String messageType) {
        if (delegate != null) {
            delegate.setMessageType(messageType);
        } else {
            super.setMessageType(messageType);
        }
    }

    @Override
    public void fixOutputs(Object messageParts) {
        if (delegate != null) {
            delegate.fixOutputs(messageParts);
        }
    }
}
