/*
 * A SWIFT message format whose fields live in a SwiftFieldsFormat and whose format info is
 * produced on demand.
 */
package com.ixnodor.transform.design.swift;

import com.ixnodor.transform.design.AbstractMessageFormatImpl;
import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.MessageFormatInfo;

public class SwiftMessageFormatImpl extends AbstractMessageFormatImpl implements SwiftMessageFormat {

    public SwiftMessageFormatImpl() {
        super(SwiftFormatInfo.STANDARD);
    }

    protected FieldsFormat createFieldsFormat() {
        // Gives every SWIFT format a SwiftFieldsFormat named Fields, which carries the
        // header/trailer type and the sequence checks.
        return new SwiftFieldsFormat("Fields");
    }
    
    public SwiftMessageFormatImpl(SwiftFormatInfo formatInfo) {
        super(formatInfo);
    }
    
    /**
     * call SwiftFormatInfo to update this object
     * @param formatInfo
     */
    public void updateSwiftFormatInfo(SwiftFormatInfo formatInfo) {
        formatInfo.updateMessageFormatInfo(this);
    }

    /**
     * Returns the swiftFormatInfo obj.
     * @return swiftFormatInfo obj.
     */
    public SwiftFormatInfo getSwiftFormatInfo() {
        // Creates a new SwiftFormatInfo from this format on each call; getMessageFormatInfo
        // returns the same kind of object.
        return new SwiftFormatInfo(this);
    }
    
    public MessageFormatInfo getMessageFormatInfo() {
        return getSwiftFormatInfo();
    }
    
    public boolean isRoot() {
        return true;
    }
    
}
