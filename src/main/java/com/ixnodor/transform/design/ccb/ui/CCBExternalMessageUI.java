/*
 * Fills a new, empty CCB message by running the copybook import dialog on the message's fields
 * format.
 */
package com.ixnodor.transform.design.ccb.ui;

import com.ixnodor.transform.design.MessageFormat;
import com.ixnodor.transform.design.ccb.CCBFieldsFormat;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.universal.ui.UniversalExternalMessageUI;

public class CCBExternalMessageUI extends UniversalExternalMessageUI{

	protected boolean onInitializeEmptyMessage(MessageFormat universalMessageFormat,
			SerializationContext cxt) {

		// The frame is the dialog's parent. A false result means the user cancelled or the import
		// failed, and that result is passed on to the caller.
		boolean success =
			CCBFieldsFormatUI.onImportDesignImpl((CCBFieldsFormat)universalMessageFormat.getFieldsFormat(), getFrame(),
					cxt);

		 return success;
	}
}
