/*
 * Names the ASCII Delimited message kind, gives it an ASCIIDelimitedFieldsFormat as its field
 * layout and csv as its file suffix, and answers batch mode by asking that layout. The cast in
 * getASCIIDelimitedFieldsFormat needs the fields format to be the kind createFieldsFormat builds.
 */
package com.ixnodor.transform.design.ascii;

import com.ixnodor.transform.design.AbstractExternalMessage;
import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.MessageFormatInfo;

@SuppressWarnings("serial")
public class ASCIIDelimitedExternalMessage extends AbstractExternalMessage {
	
    protected static final String ASCII_DELIMITED = "ASCII Delimited";
    private static final long serialVersionUID = -8087809532704668724L;

    public ASCIIDelimitedExternalMessage() {
		super(ASCII_DELIMITED);
	}

	protected FieldsFormat createFieldsFormat() {
		return new ASCIIDelimitedFieldsFormat("External Format");
	}
	
	public String getFormatSuffix(){
		return "csv";
	}
	
	private ASCIIDelimitedFieldsFormat getASCIIDelimitedFieldsFormat() {
	   return (ASCIIDelimitedFieldsFormat) getFieldsFormat();
	} 
	
	/**
	 * True only when the layout is in multi-record mode and has no record group.
	 */
	public boolean isBatchMode() {
		return getASCIIDelimitedFieldsFormat().isBatchMode();
	}

	@Override
	public MessageFormatInfo getMessageFormatInfo() {
		return new MessageFormatInfo(this);
	}
}
