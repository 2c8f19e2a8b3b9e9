/*
 * Contract for XML message formats, adding conversion to and from XMLFormatInfo on top of the
 * general message format, plus integer message state constants.
 */
package com.ixnodor.transform.design.xml;

import com.ixnodor.transform.design.MessageFormat;

public interface XMLMessageFormat extends MessageFormat {
	public static final int NEW_MESSAGE = 1;
	public static final int EXISTING_MESSAGE = 2;
	public static final int NO_MESSAGE = 0;
	public static final int MODIFIABLE_FORMAT = 1;

	public void updateXMLFormatInfo(XMLFormatInfo formatInfo);

	public XMLFormatInfo getXMLFormatInfo();

}
