/*
 * Catalog for the SWIFT standard that hands loading, exporting, listing and configuration to a
 * SwiftMessageFormatManager it creates on first use. New formats are created as
 * SwiftMessageFormatImpl.
 */
package com.ixnodor.transform.design.swift;

import com.ixnodor.transform.design.AbstractMessageCatalog;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.MessageFormat;
import com.ixnodor.transform.design.MessageFormatInfo;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

import java.util.List;
import java.util.Properties;

public class SwiftMessageCatalog extends AbstractMessageCatalog {

	SwiftMessageFormatManager swiftMessageFormatManager;
	
    protected SwiftMessageCatalog(String standardName) {
        super(standardName);
    }

    public SwiftMessageCatalog() {
        super(SwiftFormatInfo.STANDARD);
    }
    
    public String getConfigDirName() {
    		// Returns null until init has run, because the manager sets its directory name only in
    		// init, with "swift" as the default.
    		return getSwiftMessageFormatManager().getConfigDirName();
    }

    public void loadMessage(IMessage message, MessageFormatInfo messageInfo, SerializationContext cxt)
            throws SerialException {
        // The message must be a MessageFormat; the manager reads the format's definition file into
        // it.
        getSwiftMessageFormatManager().importFormat((MessageFormat) message, messageInfo, cxt);
    }
    
    /**
     * @param properties
     */
    public void init(Properties properties) {
    		getSwiftMessageFormatManager().init(properties);
    }
    
    /**
     * Creates a message object representing the format 
     */
    public IMessage createMessage(MessageFormatInfo messageInfo) {
    	// messageInfo must be a SwiftFormatInfo, or the cast fails.
    	return new SwiftMessageFormatImpl((SwiftFormatInfo)messageInfo);
    }
    
    /**
     * Returns instances of MessageFormatInfo.
     * @return List
     */
    public List getMessageInfos() {
        return getSwiftMessageFormatManager().getMessageFormats();
    }
    
    public boolean isVersionSupported() {
        return true;
    }
    
    /**
     * Together with isVersionSupported, tells the catalog that SWIFT formats carry versions and
     * are grouped by them.
     */
    public boolean shouldCategorizeByVersion() {
        return true;
    }

    /**
     * exports the Message Format.
     * @param messageFormat
     * @param cxt
     * @throws SerialException
     */
    public void exportFormat(IMessage messageFormat, SerializationContext cxt) throws SerialException {
        getSwiftMessageFormatManager().exportFormat((MessageFormat) messageFormat, cxt);
    }
    
    public SwiftMessageFormatManager getSwiftMessageFormatManager() {
			// Each catalog gets its own manager named after the catalog, separate from the static
			// instance returned by SwiftMessageFormatManager.getSwiftMessageFormatManager.
			if (swiftMessageFormatManager == null) {
				swiftMessageFormatManager = new SwiftMessageFormatManager(getName());
			}
    		return swiftMessageFormatManager;
    }
}
