/*
 * Initializes a message in a fixed order. The message's own onInitialize runs first, then the
 * requested name and version from the options are stored on its format description. When a name is
 * given and a catalog exists for the message's standard, the description is resolved against that
 * catalog and the message is loaded from it.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.design.serial.CartridgeSerializationContext;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.util.StringUtils;

import java.util.Map;

public abstract class AbstractMessageInitializer implements MessageInitializer {
	/**
	 * The context must be a CartridgeSerializationContext; a standard with no catalog gives null.
	 */
	public static IMessageCatalog getCatalog(IMessage message, SerializationContext cxt) {
        String standard = message.getStandard();
        CartridgeSerializationContext ccxt = (CartridgeSerializationContext)cxt;
        IMessageCatalog messageCatalog = 
            ccxt.getCartridgeDesigner().getMessageCatalog(standard);
        return messageCatalog;
	}

	public void initialize(IMessage message, Map options, SerializationContext cxt)
		throws SerialException {

		// first run the custom actions for the format
	    message.onInitialize(cxt);

		// Both options must be strings if present; a missing key leaves null.
		String name = (String)options.get("name");
		String version = (String)options.get("version");
		MessageFormatInfo formatInfo = message.getMessageFormatInfo();
		formatInfo.setFormatName(name);
		formatInfo.setVersionName(version);
		
		// Without a name nothing is loaded, although the name and version have already been set.
		if (StringUtils.isEmpty(name)) {
			return;
		}
		
		// next load the message from the message catalog
		IMessageCatalog messageCatalog = getCatalog(message, cxt);
        if (messageCatalog != null) {
        	if (messageCatalog instanceof AbstractMessageCatalog) {
        		AbstractMessageCatalog abstractMessageCatalog = (AbstractMessageCatalog)messageCatalog;
        		// formatInfo may now be the catalog's own entry rather than the message's
        		// description, and the options below go on whichever object was resolved.
        		formatInfo = abstractMessageCatalog.resolveFormatInfo(formatInfo);
        	}
        	formatInfo.setAdditionalOptions(options);
            messageCatalog.loadMessage(message, formatInfo, cxt);
        }
	}
}
