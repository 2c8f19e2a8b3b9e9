/*
 * Implements the universal message format. It supplies a UniversalFieldsFormat named "Fields" as
 * its field layout and exposes its info as a UniversalFormatInfo. Initialization is tied to the
 * UniversalFeature feature enum.
 */
package com.ixnodor.transform.design.universal;

import com.ixnodor.transform.design.AbstractMessageFormatImpl;
import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.MessageFormatInfo;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.universal.ui.UniversalFeature;

/**
 * This class represents the Universal message format implementation.
 *
 */
public class UniversalMessageFormatImpl extends AbstractMessageFormatImpl implements UniversalMessageFormat {

    public UniversalMessageFormatImpl() {
        super(UniversalFormatInfo.STANDARD);
    }

    public UniversalMessageFormatImpl(String standard) {
        super(standard);
    }

    public UniversalMessageFormatImpl(UniversalFormatInfo messageInfo) {
    	super(messageInfo);
    }

    protected FieldsFormat createFieldsFormat() {
        return new UniversalFieldsFormat("Fields");
    }

    public void updateUniversalFormatInfo(UniversalFormatInfo fmtInfo) {
        fmtInfo.updateMessageFormatInfo(this);
    }

    /**
     * Builds a new info object from this format on every call, and getMessageFormatInfo returns
     * the same kind of object.
     */
    public UniversalFormatInfo getUniversalFormatInfo() {
    	return new UniversalFormatInfo(this);
    }

    public MessageFormatInfo getMessageFormatInfo() {
        return getUniversalFormatInfo();
    }

    /**
     * Passes UniversalFeature so that initialization resolves features against the universal
     * feature enum.
     */
    public void onInitialize(SerializationContext cxt) throws SerialException {
    	onInitialize(cxt, UniversalFeature.class );
    }

    public boolean isRoot() {
        return true;
    }

}
