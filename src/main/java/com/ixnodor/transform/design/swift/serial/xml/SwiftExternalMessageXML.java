/*
 * Adds SWIFT-specific details to external message XML serialization. After the base write, two
 * elements record the message type name and the header/trailer type name; reading restores both.
 * After the base fields format has been read, its header and trailer are initialized. The static
 * Impl methods take the message as a parameter and do the SWIFT-specific work.
 */
package com.ixnodor.transform.design.swift.serial.xml;

import com.ixnodor.transform.design.ExternalMessage;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.xml.DesignElementXML;
import com.ixnodor.transform.design.serial.xml.ExternalMessageXML;
import com.ixnodor.transform.design.swift.SwiftException;
import com.ixnodor.transform.design.swift.SwiftExternalMessage;
import com.ixnodor.transform.design.swift.SwiftFieldsFormat;
import com.ixnodor.transform.design.swift.SwiftMessageType;

import org.w3c.dom.Element;

public class SwiftExternalMessageXML extends ExternalMessageXML {

	public static final String SWIFT_EXTERNAL_FORMAT_TAG = "SwiftFormat";

	public String getAliasRootTag() {
		return SWIFT_EXTERNAL_FORMAT_TAG;
	}

	/**
	 * Only the exact name `SwiftMessageFormat` is accepted here, which differs from the alias tag
	 * returned above.
	 */
	protected boolean isRootTagAcceptable(String tagName){
		return tagName.equals("SwiftMessageFormat");
	}

	/**
	 * Fields formats are serialized through SwiftFieldsFormatXML.
	 */
	protected DesignElementXML getFieldFormatXML() {
		return new SwiftFieldsFormatXML();
	}

	public StringBuffer writeFormatDetails(IDesignElement elm, SerializationContext cxt) {
		// The base details are written first, and the SWIFT elements are appended to the same
		// buffer.
		StringBuffer toRet = super.writeFormatDetails(elm, cxt);
		writeFormatDetailsImpl(this, (SwiftExternalMessage)elm, toRet);		

		return toRet;
	}

	static void writeFormatDetailsImpl(DesignElementXML swiftExternalMessageXML, SwiftExternalMessage externalMessage, StringBuffer toRet) {

		SwiftFieldsFormat fieldsFormat = (SwiftFieldsFormat)externalMessage.getFieldsFormat();
		// The two elements that readFormatDetailsImpl reads back.
		toRet.append(swiftExternalMessageXML.tagValue("SwiftMessageType", fieldsFormat.getSwiftMessageType().getName()));
		toRet.append(swiftExternalMessageXML.tagValue("HeaderAndTrailerType", fieldsFormat.getHeaderAndTrailerType().getName()));
	}
	
	public void readFormatDetails(IDesignElement elm, Element nd, SerializationContext cxt) throws SerialException {
		super.readFormatDetails(elm, nd, cxt);
		SwiftExternalMessage externalMessage = (SwiftExternalMessage)elm;
		readFormatDetailsImpl(externalMessage, nd);
	}

	static void readFormatDetailsImpl(SwiftExternalMessage externalMessage, Element nd) {

		SwiftFieldsFormat fieldsFormat = (SwiftFieldsFormat)externalMessage.getFieldsFormat();

		//Swift message type
		String swiftMessageTypeStr = getSingleChildElementValue(nd, "SwiftMessageType");
		// Runs only when the element is present; otherwise the fields format keeps its current
		// message type.
		if (swiftMessageTypeStr != null){
			SwiftMessageType swiftMessageType = SwiftMessageType.valueOf(swiftMessageTypeStr);
			fieldsFormat.setSwiftMessageType(swiftMessageType);
		}
		
		//Header/trailer type
		String headerAndTrailerType = getSingleChildElementValue(nd, "HeaderAndTrailerType");
		// The header/trailer type is passed on as the raw string that was written from
		// `getName()`.
		if (headerAndTrailerType != null){
			fieldsFormat.setHeaderAndTrailerType(headerAndTrailerType);
		}
	}

	protected void readFieldsFormat(IDesignElement elm, Element nd, SerializationContext cxt) throws SerialException {
		// The base read runs first so the fields format is populated before its header and trailer
		// are initialized.
		super.readFieldsFormat(elm, nd, cxt);
		
		ExternalMessage externalMessage = (ExternalMessage)elm;
		readFieldsFormatImpl(externalMessage);		
	}

	static void readFieldsFormatImpl(ExternalMessage externalMessage) throws SerialException {
		SwiftFieldsFormat fieldsFormat = (SwiftFieldsFormat)externalMessage.getFieldsFormat();
		
		try {
			fieldsFormat.initializeHeaderTrailer();
		} catch (SwiftException e) {
			// Turns a SwiftException from initialization into a SerialException, the type this
			// method declares.
			throw new SerialException("Error initializing Header/Trailer");
		}
	}
	
}
