/*
 * Base for design-element serializers. The file-name overloads record the name in the context
 * under serial.filename, open a buffered stream and delegate to the abstract stream methods.
 * During a read only, the name is also held in the fileName field. A property map holds
 * per-serializer settings.
 */
package com.ixnodor.transform.design.serial;

import com.ixnodor.transform.design.IDesignElement;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public abstract class DesignElementSerial {
	
	public static final String MESSAGE_FILE_TYPE="vmf";
	public static final String XML_FILE_TYPE="xml";
	/**
	 * Non-null only while read(..., String, ...) is running; it is reset in finally, and write
	 * never sets it.
	 */
	protected String fileName = null;

	public static final String FILENAME_PROPERY = "serial.filename";

	/**
	 * setProperties merges into this map without removing existing keys and ignores null.
	 */
	Map properties = new HashMap();

	public void setProperty(String prop, Object value) {
		properties.put(prop,value);
	}

	public Object getProperty(String prop) {
		return properties.get(prop);
	}

    public void setProperties(Map props) {
		if (props != null) properties.putAll(props);
	}

	protected String getFileName() {
		return fileName;
	}

	/**
	 * 
	 * Design Element will be read from the <b> fileName </b> specified. 
	 * 
	 * The file name is stored in the context under
	 * FILENAME_PROPERY = "serial.filename"
	 * 
	 */	
	public void read(IDesignElement designElement, String fileName, com.ixnodor.transform.design.serial.SerializationContext cxt) throws SerialException {
		try	{
			// The context is updated only when both the name and the context are non-null.
			if (fileName != null && cxt != null) {
				cxt.setProperty(FILENAME_PROPERY,fileName);
			}
			try (InputStream reader = new BufferedInputStream(new FileInputStream(fileName))) {
				// Assigned after the stream opens, so a failed open leaves it null. The finally
				// block clears it even when read throws.
				this.fileName = fileName;
				read(designElement,reader,cxt);
			}
			finally	{
				this.fileName = null;
			}
		}
		catch (IOException ioe)
		{
			// An IOException from opening or closing becomes a SerialException carrying only the
			// message. A SerialException thrown by read passes through unchanged.
			throw new SerialException("I/O error " + ioe.getMessage());
		}
	}

	/** 
	 * Design Element will be Written to the <b> fileName </b> specified. 
	 * 
	 * The file name is stored in the context under
	 * FILENAME_PROPERY = "serial.filename"
	 *
	 */
	public void write(IDesignElement designElement, String fileName, SerializationContext cxt) throws SerialException
	{
		try
		{
			if (fileName != null && cxt != null) {
				cxt.setProperty(FILENAME_PROPERY,fileName);
			}
			// Try-with-resources flushes and closes the buffered stream after the stream-based
			// write returns or throws.
			try (OutputStream writer = new BufferedOutputStream(new FileOutputStream(fileName))) {
				write(designElement,writer,cxt);
			}
		}
		catch (IOException ioe)
		{
			throw new SerialException("I/O error " + ioe.getMessage());
		}
	}


	public abstract void read(IDesignElement designElement, InputStream reader, SerializationContext cxt) throws SerialException;
	public abstract void write(IDesignElement designElement, OutputStream writer, SerializationContext cxt) throws SerialException;
}
