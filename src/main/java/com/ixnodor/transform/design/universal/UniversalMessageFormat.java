package com.ixnodor.transform.design.universal;

import com.ixnodor.transform.design.MessageFormat;

/**
 * This class represents the abstract message format for all the messages that use Universal Message Format
 * as their base and would need additional UniversalFormatInfo to perform various functions.
 *
 */
public interface UniversalMessageFormat extends MessageFormat {

	/**
	 * Denotes that original messageFormat is modifiable.
	 *
	 */
    public static final int MODIFIABLE_FORMAT = 0x01;

    /**
     * Accessors for the Universal-specific format info; UniversalMessageFormatImpl shows how each
     * is built.
     */
    public void updateUniversalFormatInfo(UniversalFormatInfo fmtInfo);
    public UniversalFormatInfo getUniversalFormatInfo();

}
