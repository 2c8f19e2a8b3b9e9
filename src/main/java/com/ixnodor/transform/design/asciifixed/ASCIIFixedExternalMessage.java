/*
 * Defines the ASCII fixed-width external message type. It labels itself ASCII Fixed Width, builds
 * its fields format as an ASCIIFixedFieldsFormat, and uses the asc suffix. Batch mode is read from
 * that fields format.
 */
package com.ixnodor.transform.design.asciifixed;

import com.ixnodor.transform.design.AbstractExternalMessage;
import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.MessageFormatInfo;

public class  ASCIIFixedExternalMessage extends AbstractExternalMessage 
{
    private static final String ASCII_FIXED = "ASCII Fixed Width";
    private static final long serialVersionUID = -8087809532704668724L;

    public ASCIIFixedExternalMessage() {
        super(ASCII_FIXED);
    }

    protected FieldsFormat createFieldsFormat() {
		return new ASCIIFixedFieldsFormat("External Format");
	}

    public String getFormatSuffix() {
        return "asc";
    }
	
	private ASCIIFixedFieldsFormat getASCIIFixedFieldsFormat() {
		// The cast holds when the fields format is the one made by createFieldsFormat.
		return (ASCIIFixedFieldsFormat)getFieldsFormat();
	}
	
	public boolean isBatchMode() {
		ASCIIFixedFieldsFormat asciiFixedFieldsFormat = getASCIIFixedFieldsFormat();		
		return asciiFixedFieldsFormat.isBatchMode();		
	}
	
	public MessageFormatInfo getMessageFormatInfo() {		
		return new MessageFormatInfo(this);
	}
}
