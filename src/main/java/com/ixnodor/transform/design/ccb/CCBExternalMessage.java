/*
 * Supplies a CCBFieldsFormat named "External Format" as this external message's fields format, so
 * the message carries CCB settings.
 */
package com.ixnodor.transform.design.ccb;

import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.universal.UniversalExternalMessage;

public class CCBExternalMessage extends UniversalExternalMessage{

	protected FieldsFormat createFieldsFormat() {
		return new CCBFieldsFormat("External Format");
	}

}
