/*
 * Catalog of XML message formats. It hands loading, exporting, listing and configuration to one
 * format manager, which is created lazily and named after the catalog's standard. Messages it
 * creates are XML format implementations built from XMLFormatInfo, so callers must pass that
 * subtype. It reports version and group support but no categorization by version.
 */
package com.ixnodor.transform.design.xml;

import com.ixnodor.transform.design.AbstractMessageCatalog;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.MessageFormat;
import com.ixnodor.transform.design.MessageFormatInfo;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

import java.util.List;
import java.util.Properties;

public class XMLMessageCatalog extends AbstractMessageCatalog {
	protected XMLMessageFormatManager formatManager;

	/**
	 * this constructor should be called when standard name is not the
	 * default ( XML )
	 */
	protected XMLMessageCatalog(String standardName) {
		super(standardName);
	}

	/**
	 * this constructor should be called when standard name is default ( XML )
	 */
	public XMLMessageCatalog() {
		super(XMLFormatInfo.STANDARD);
	}

	/**
	 * Forwards to the manager, which reads its config directory name from the properties; without
	 * this call the manager keeps its default name.
	 */
	public void init(Properties properties) {
		getMessageFormatManager().init(properties);
	}

	public void loadMessage(IMessage message, MessageFormatInfo messageInfo,
			SerializationContext cxt) throws SerialException {
		// The message must be a MessageFormat, and any other IMessage fails here with a
		// ClassCastException.
		getMessageFormatManager().importFormat((MessageFormat) message,
				messageInfo, cxt);
	}

	protected XMLMessageFormatManager getMessageFormatManager() {
		// The manager is created on first use, whether that is init, load, export or listing, and
		// is shared by all of them afterward; a subclass passing another standard name gets a
		// manager named after it.
		if (formatManager == null) {
			formatManager = new XMLMessageFormatManager(getName());
		}
		return formatManager;
	}

	public IMessage createMessage(MessageFormatInfo messageInfo) {
		return createMessageFormat(messageInfo);
	}

	protected XMLMessageFormatImpl createMessageFormat(
			MessageFormatInfo messageInfo) {
		// Throws ClassCastException when the info is not an XMLFormatInfo.
		return new XMLMessageFormatImpl((XMLFormatInfo)messageInfo);
	}

	protected XMLMessageFormatImpl createMessageFormat() {
		return new XMLMessageFormatImpl();
	}

	public List getMessageInfos() {
		return getMessageFormatManager().getMessageFormats();
	}

	public boolean isVersionSupported(){
		return true;
	}

	public boolean shouldCategorizeByVersion(){
		return false;
	}

	public void exportFormat(IMessage messageFormat, SerializationContext cxt)
			throws SerialException {
		// Only XMLMessageFormat instances can be exported; other messages fail the cast.
		getMessageFormatManager().exportFormat((XMLMessageFormat) messageFormat, cxt);
	}

	public boolean isGroupSupported() {
		return true;
	}
}
