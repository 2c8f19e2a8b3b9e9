/*
 * An XML external message whose format info is an FPMLFormatInfo wrapping the message itself, so
 * it reports the FPML standard.
 */
package com.ixnodor.transform.design.fpml;

import com.ixnodor.transform.design.MessageFormatInfo;
import com.ixnodor.transform.design.xml.XMLExternalMessage;

public class FPMLExternalMessage extends XMLExternalMessage {
    
    @Override
    public MessageFormatInfo getMessageFormatInfo() {
        return new FPMLFormatInfo(this);
    }
    
}
