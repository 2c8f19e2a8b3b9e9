package com.ixnodor.transform.runtime.swift;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.ExceptionHandler;
import com.ixnodor.transform.runtime.TransformException;

/**
 * Splits one SWIFT message into its blocks and fills the header and trailer objects; the text
 * block is handed on as a TextContent for the generated parser of the message's fields.
 */
public interface SwiftMessageParser {

    public void setSaveLocationInfo(boolean saveLocationInfo);

    public void setMessageType(String messageType);

    public void parseMessage(SwiftInputImpl swiftInput, ExceptionHandler exceptionHandler) throws SwiftException;

    public void initTextContent() throws SwiftException;

    public TextContent getTextContent();

    public DataObject parseHeader(DataObject header) throws TransformException;

    public DataObject parseTrailer(DataObject trailer) throws TransformException;
}
