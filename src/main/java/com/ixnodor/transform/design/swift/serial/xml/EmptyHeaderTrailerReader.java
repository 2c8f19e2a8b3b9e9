package com.ixnodor.transform.design.swift.serial.xml;

import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.swift.SwiftException;

/**
 * Header trailer writer and reader access the static
 * xml configuration files.
 * 
 * they add or remove fields from the header trailer
 * of the fields format that are read or written.
 *
 */

public class EmptyHeaderTrailerReader extends HeaderTrailerReader {
	
	@Override
	public void readHeaderTrailer(DataFormat header, DataFormat trailer, SerializationContext cxt) throws SwiftException {
		readEmptyHeaderTrailer(header, trailer);
	}

	/**
	 * Clears both formats, so a message using this type ends up with no header or trailer fields
	 * at all.
	 */
	public void readEmptyHeaderTrailer(DataFormat header, DataFormat trailer) throws SwiftException {
		header.removeAllFields();
		trailer.removeAllFields();
	}
	
}
