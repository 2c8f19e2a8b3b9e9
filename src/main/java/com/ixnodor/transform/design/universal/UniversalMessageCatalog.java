/*
 * Acts as the catalog for universal message formats. It owns one field dictionary and a format
 * manager that is created on first use. It uses the manager to load, export and list formats, and
 * it builds new formats as UniversalMessageFormatImpl.
 */
package com.ixnodor.transform.design.universal;

import com.ixnodor.transform.design.AbstractMessageCatalog;
import com.ixnodor.transform.design.FieldDictionary;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.MessageFormat;
import com.ixnodor.transform.design.MessageFormatInfo;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

import java.util.List;
import java.util.Properties;

public class UniversalMessageCatalog extends AbstractMessageCatalog {

	protected UniversalMessageFormatManager formatManager;

	/**
	 * One dictionary instance per catalog, initialized together with the manager in init and
	 * returned by getFieldDictionary.
	 */
	UniversalFieldDictionary universalFieldDictionary = new UniversalFieldDictionary();

    /**
     * Creates a catalog for the given message standard.
     *
     * @param standard the standard name
     */
    protected UniversalMessageCatalog(String standard) {
        super(standard);
    }

	public UniversalMessageCatalog() {
		super(UniversalFormatInfo.STANDARD);
	}

    /**
     * Going through the getter creates the manager if needed, so init works even before any other
     * call.
     */
    public void init(Properties properties) {
        this.getMessageFormatManager().init(properties);
        this.universalFieldDictionary.init(properties);
    }

    public void loadMessage(IMessage messageFormat, MessageFormatInfo messageInfo, SerializationContext cxt) throws SerialException {
        this.getMessageFormatManager().importFormat((MessageFormat)messageFormat, messageInfo, cxt);
    }

    /**
     * The manager is created lazily and named after this catalog, so every caller shares one
     * instance.
     */
    protected UniversalMessageFormatManager getMessageFormatManager() {
        if (this.formatManager == null)
            this.formatManager = new UniversalMessageFormatManager(this.getName());
        return this.formatManager;
    }

	public IMessage createMessage(MessageFormatInfo messageInfo) {
		return createMessageFormat (messageInfo);
	}

	/**
	 * The info must be a UniversalFormatInfo or the cast throws ClassCastException.
	 */
	protected UniversalMessageFormatImpl createMessageFormat(MessageFormatInfo messageInfo) {
		return new UniversalMessageFormatImpl((UniversalFormatInfo)messageInfo);
	}

	protected UniversalMessageFormatImpl createMessageFormat() {
	    return new UniversalMessageFormatImpl();
	}

	public List getMessageInfos() {
		return getMessageFormatManager().getMessageFormats();
	}

	public boolean isVersionSupported() {
        return true;
    }

    public boolean shouldCategorizeByVersion() {
        return false;
    }

    /**
     * Only UniversalMessageFormat instances can be exported; other message types fail the cast.
     */
    public void exportFormat(IMessage universalMessageFormat, SerializationContext cxt) throws SerialException {
        this.getMessageFormatManager().exportFormat((UniversalMessageFormat)universalMessageFormat, cxt);
    }

    public boolean isGroupSupported() {
        return true;
    }

    public FieldDictionary getFieldDictionary() {
        return this.universalFieldDictionary;
    }
}
