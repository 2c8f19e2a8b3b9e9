/*
 * Base for the DTD serializers. read parses a DTD from a Reader and hands the parser to an
 * overload that subclasses override, and write is likewise left for subclasses. The helpers build
 * single declarations, each ending with the line separator.
 */
package com.ixnodor.transform.design.serial.dtd;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.input.xml.dtd.DTDParser;
import com.ixnodor.transform.design.serial.DesignElementSerialText;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.File;
import java.io.Reader;
import java.io.Writer;

public abstract class DesignElementDTD extends DesignElementSerialText {

	protected static final String fullindent = "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t";
	
	protected static Log log = LogFactory.getLog("com.ixnodor.transform.design.serial.dtd");

	protected boolean isBatchMode(IDesignElement designElement) { 
		return false;
	}

	public void read(IDesignElement designElement, Reader reader, SerializationContext cxt) throws SerialException {
		DTDParser parser = new DTDParser();
		String fileName = cxt.getProperty("serial.filename");
		// The directory of the serial.filename property is passed to the parser as its location,
		// or null when the property is unset.
		String location = (fileName != null) ? new File(fileName).getParent() : null;
		try {
			parser.parse(reader, location);
		} catch (Exception e) {
			// Only exceptions without a message are logged before being wrapped; those with a
			// message have it appended instead.
			if (e.getMessage() == null) {
				log.error("DTD parsing error", e);
				throw new SerialException("DTD parsing error'. ", e);
			} else {
				throw new SerialException("DTD parsing error. " + e.getMessage(), e);
			}
		}
		read(designElement, parser, cxt);
	}

	public void read(IDesignElement designElement, DTDParser parser, SerializationContext cxt) throws SerialException {
		//Implemented in corresponding sub classes.
	}

	public void write(IDesignElement designElement, Writer writer, SerializationContext cxt) throws SerialException {
		//Implemented in corresponding sub classes.
	}

	protected String createTextTag(String elmName) {
		// For example, "name" gives "<!ELEMENT name (#PCDATA)>".
		return "<!ELEMENT " +elmName+" (#PCDATA)>" +getLineSeparator();
	}

	protected String createCommentTag(String comment) {
		return "<!-- " +comment +"-->" + getLineSeparator();
	}

	
}
