/*
 * Builds the OrderCSV message definition by wiring a parser, a writer and a default validator to
 * this service element, then attaching static message info. External objects it creates always
 * pair an OrderCSVHeader, OrderCSVRecordData and OrderCSVTrailer, either freshly built or passed
 * in.
 */
package com.evsano.external.ordercsv;

import com.ixnodor.transform.runtime.AbstractExternalMessage;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.ExternalObject;
import com.ixnodor.transform.runtime.MessageInfo;

/** Represents external message: OrderCSV, standard: ASCII Delimited
 */
public class OrderCSVExternalMessage extends AbstractExternalMessage {

	public OrderCSVExternalMessage() {
		super("OrderCSV");
		parser = new OrderCSVInputParser(this);
		writer = new OrderCSVASCIIDelimitedOutputWriter(this);
		defaultValidator = new OrderCSVFieldsValidationRules(this);
		
		// The validator is registered under the name "Default" as well as being kept in
		// defaultValidator.
		super.addValidator("Default", defaultValidator);
	
		// init() runs only after the parser, writer and validator are assigned, and the message
		// info is set after it.
		init();	
		super.setMessageInfo(MESSAGE_INFO);
	}

	@Override
	public ExternalObject createExternalObject() {
		return createExternalObject(new OrderCSVHeader(), new OrderCSVRecordData(), new OrderCSVTrailer());
	}

	@Override
	public ExternalObject createExternalObject(DataObject header, DataObject data, DataObject trailer) {
		OrderCSVExternalObject exObj = new OrderCSVExternalObject(header, data, trailer);
		return exObj;
	}
	/**
	 * Built once when the class loads and shared by every instance. Only the name and the standard
	 * are filled; the version and detail fields are empty strings.
	 */
	static MessageInfo MESSAGE_INFO = createMessageInfo();

	private static MessageInfo createMessageInfo() {
		MessageInfo messageInfo = new MessageInfo();
		messageInfo.setName("OrderCSV");
		messageInfo.setVersion("");
		messageInfo.setStandard("ASCII Delimited");
		messageInfo.setStandardName("");
		messageInfo.setStandardVersion("");
		messageInfo.setDetailedName("");
		return messageInfo;
	}



}
