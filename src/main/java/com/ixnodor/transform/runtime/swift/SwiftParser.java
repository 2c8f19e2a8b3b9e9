package com.ixnodor.transform.runtime.swift;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.swift.chapsmt.CHAPSMTSwiftParser;
import com.ixnodor.transform.runtime.swift.gccrtgs.GCCRTGSSwiftParser;
import com.ixnodor.transform.runtime.swift.target2mt.TARGET2MTSwiftParser;

/**
 * Parses a message made of brace-delimited blocks {1:} {2:} {3:} {4:} {5:} and an optional {S:}
 * by the block, header and trailer rules of the CHAPS parser, which reads the SWIFT header forms
 * too. The TARGET2 and GCC RTGS header forms are read by their own parsers, which this one hands
 * the message to.
 */
public class SwiftParser extends CHAPSMTSwiftParser {

	/** The parser of the header form that this one does not read itself, or null. */
	private final AbstractSwiftMessageParser delegate;

    public SwiftParser(SwiftHeaderTrailerType swiftHeaderTrailerType,
			SwiftMessageType swiftMessageType) {
		super(swiftHeaderTrailerType, swiftMessageType);
		if (swiftHeaderTrailerType == SwiftHeaderTrailerType.TARGET2_MT_INPUT_HEADER
				|| swiftHeaderTrailerType == SwiftHeaderTrailerType.TARGET2_MT_OUTPUT_HEADER) {
			delegate = new TARGET2MTSwiftParser(swiftHeaderTrailerType, swiftMessageType);
		} else if (swiftHeaderTrailerType == SwiftHeaderTrailerType.GCC_RTGS_PAYMENT_MESSAGE_HEADER
				|| swiftHeaderTrailerType == SwiftHeaderTrailerType.GCC_RTGS_REPORTS_HEADER
				|| swiftHeaderTrailerType == SwiftHeaderTrailerType.GCC_RTGS_STATUS_STATEMENT_HEADER) {
			delegate = new GCCRTGSSwiftParser(swiftHeaderTrailerType, swiftMessageType);
		} else {
			delegate = null;
		}
	}

    @Override
    protected void readBlocks(int start) throws SwiftException {
        if (delegate != null) {
            delegate.setSaveLocationInfo(saveLocationInfo);
            delegate.setMessageType(messageType);
            delegate.parseMessage(swiftInput, getExceptionHandler());
            textContent = delegate.getTextContent();
            return;
        }
        super.readBlocks(start);
    }

    @Override
    public DataObject parseHeader(DataObject header) throws TransformException {
        return delegate != null ? delegate.parseHeader(header) : super.parseHeader(header);
    }

    @Override
    public DataObject parseTrailer(DataObject trailer) throws TransformException {
        return delegate != null ? delegate.parseTrailer(trailer) : super.parseTrailer(trailer);
    }
}
