/*
 * Defines the XML kind of external message. It creates an XMLFieldsFormat as its field table,
 * reads batch mode from that table, wraps itself in a new XMLFormatInfo for format info and
 * initializes with the XMLFeature set.
 */
package com.ixnodor.transform.design.xml;

import com.ixnodor.transform.design.AbstractExternalMessage;
import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.MessageFormatInfo;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

public class XMLExternalMessage extends AbstractExternalMessage implements
		XMLMessageFormat {

	private static final long serialVersionUID = -8087809532704668724L;

	public XMLExternalMessage() {
		super("XML");//NORES
	}

	/**
	 * getXMLFieldsFormat casts the fields format to XMLFieldsFormat, and that cast holds because
	 * the format is created here.
	 */
	protected FieldsFormat createFieldsFormat() {
		return new XMLFieldsFormat("External Format");//NORES
	}

	public XMLFieldsFormat getXMLFieldsFormat() {
		return (XMLFieldsFormat) getFieldsFormat();
	}

	public boolean isBatchMode() {
		XMLFieldsFormat xmlFieldsFormat = getXMLFieldsFormat();
		return xmlFieldsFormat.isBatchMode();
	}

	public MessageFormatInfo getMessageFormatInfo() {
		return getXMLFormatInfo();
	}

	public void updateXMLFormatInfo(XMLFormatInfo formatInfo) {
		formatInfo.updateMessageFormatInfo(this);
	}

	/**
	 * Builds a new info object on each call, and updateXMLFormatInfo copies an edited one back
	 * into this message.
	 */
	public XMLFormatInfo getXMLFormatInfo() {
		return new XMLFormatInfo(this);
	}

	public void onInitialize(SerializationContext cxt) throws SerialException {
		onInitialize(cxt, XMLFeature.class);
	}
}
