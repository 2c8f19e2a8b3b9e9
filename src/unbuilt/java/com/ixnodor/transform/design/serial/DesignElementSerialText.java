/*
 * Text variant of the serializer. The stream-based read and write wrap the streams in a Reader or
 * Writer using the platform default charset and delegate to abstract Reader and Writer methods.
 * The file-name overloads run SafeFile.doFileCheck before opening a file. The line separator
 * starts from IOUtil's default and can be replaced through the "line.separator" property.
 */
package com.ixnodor.transform.design.serial;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.io.SafeFile;
import com.ixnodor.transform.util.IOUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

/**
 * Abstract class containing default base implementation for Text seralizations
 */

public abstract class DesignElementSerialText extends DesignElementSerial {
	
	protected String lineseparator = IOUtil.LINE_SEPARATOR;
	
	public DesignElementSerialText() {}
	
	public String getLineSeparator() {
		return lineseparator;
	}

	/**
	 * The value for "line.separator" must be a String or the cast throws ClassCastException. The
	 * base map still receives every property.
	 */
	public void setProperty(String prop, Object value) {
		super.setProperty(prop,value);
		if (prop.equals("line.separator")) {
			lineseparator = (String) value;
		}
	}
	
	/**
	 * This path reads through a FileReader into read(Object, Reader, ...) and, unlike the
	 * design-element overload, sets no serial.filename context property.
	 */
	public void read(Object element, String fileName, SerializationContext cxt) throws SerialException { 
		try	{
			SafeFile.doFileCheck(fileName);
			try (BufferedReader reader = new BufferedReader(new FileReader(fileName))) {
				this.fileName = fileName;
				read(element,reader,cxt);		
			}
			finally	{
				this.fileName = null;
			}			
		}
		catch (IOException ioe)
		{
			throw new SerialException("I/O error " + ioe.getMessage());
		}
	}

	public void read(IDesignElement designElement, String fileName, SerializationContext cxt)
			throws SerialException {
		try
		{
			if (fileName != null && cxt != null) {
				cxt.setProperty(FILENAME_PROPERY,fileName);
			}
			// The check runs after the name is recorded in the context and before any file is
			// opened.
			SafeFile.doFileCheck(fileName);
			try (InputStream reader = new BufferedInputStream(new FileInputStream(fileName))) {
				this.fileName = fileName;
				read(designElement, reader, cxt);
			}
			finally
			{
				this.fileName = null;
			}
		}
		catch (IOException ioe)
		{
			// This overload keeps the IOException as the cause, so the message takes the form
			// "java.io.IOException:I/O error X X" for an exception message X.
			throw new SerialException("I/O error " + ioe.getMessage(), ioe);
		}
	}
	
	public void write(IDesignElement designElement, String fileName, SerializationContext cxt)
			throws SerialException {
		try
		{
			if (fileName != null && cxt != null) {
				cxt.setProperty(FILENAME_PROPERY,fileName);
			}
			SafeFile.doFileCheck(fileName);
			try (OutputStream writer = new BufferedOutputStream(new FileOutputStream(fileName))) {
				write(designElement,writer,cxt);
			}
		}
		catch (IOException ioe)
		{
			throw new SerialException("I/O error " + ioe.getMessage());
		}
	}
	
	/**
	 * Subclasses that serialize plain objects override these; the base bodies return without
	 * touching the stream.
	 */
	public void read(Object element, Reader reader, SerializationContext cxt) throws SerialException {}
	public void write(Object element, Writer writer, SerializationContext cxt) throws SerialException {}
	
	public abstract void read(IDesignElement designElement, java.io.Reader reader, SerializationContext cxt) throws SerialException;
	public abstract void write(IDesignElement designElement, java.io.Writer writer, SerializationContext cxt) throws SerialException;

	public void read(IDesignElement designElement, java.io.InputStream reader, SerializationContext cxt) throws SerialException
	{
		// InputStreamReader uses the platform default charset; closing the wrapped stream is left
		// to the caller's try-with-resources.
		read(designElement, new InputStreamReader(reader), cxt);
	}
	
	public void write(IDesignElement designElement, java.io.OutputStream writer, SerializationContext cxt) throws SerialException
	{
		// OutputStreamWriter encodes with the platform default charset before bytes reach the
		// caller's buffered stream.
		write(designElement, new OutputStreamWriter(writer), cxt);
	}

}
