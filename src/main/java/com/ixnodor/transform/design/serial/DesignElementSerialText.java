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
 * Adapts the byte-stream serializer to character readers and writers. Subclasses implement the
 * Reader/Writer pair.
 */
public abstract class DesignElementSerialText extends DesignElementSerial {

    /**
     * Defaults to the platform separator; the line.separator property overrides it.
     */
    protected String lineseparator = IOUtil.LINE_SEPARATOR;
            
    /**
     * Get the line separator we're using
     */
    public String getLineSeparator(){
        return lineseparator;
    }

    public void setProperty(String prop, Object value){
        super.setProperty(prop, value);
        // Stored in the general map first, then mirrored here. The value must be a String, or the
        // cast throws ClassCastException.
        if (prop.equals("line.separator")){
            lineseparator = (String)value;
        }
    }
        
    /**
     * Read the state of the designElement from a file
     * @param fileName the name of the file to read from
     * @param cxt the serialization context
     */
    public void read(Object obj, String fileName, SerializationContext cxt) throws SerialException {
        try {
        	SafeFile.doFileCheck(fileName);
            BufferedReader reader = new BufferedReader(new FileReader(fileName));
            try{
                this.fileName = fileName;
                read(obj, reader, cxt);
            } finally{
                this.fileName = null;
                reader.close();
            }
        } catch (IOException e){
            throw new SerialException(("I/O error " + e.getMessage())); //NLS-MESSAGEFORMAT-NONE
        }
    }
    
    public void read(IDesignElement designElement, String fileName, SerializationContext cxt) throws SerialException {
        try {
        	// Set before the check and before opening, so the property is present even when
        	// opening fails.
        	if (fileName != null && cxt != null){
        		cxt.setProperty(FILENAME_PROPERY, fileName);	// Make file name available
        	}
        	SafeFile.doFileCheck(fileName);
            InputStream reader = new BufferedInputStream(new FileInputStream(fileName));
            try{
                this.fileName = fileName;
                read(designElement, reader, cxt);
            } finally{
                this.fileName = null;
                reader.close();
            }
        } catch (IOException e){
            // The cause is chained here, so its class name also appears in the message.
            throw new SerialException(("I/O error " + e.getMessage()),e); //NLS-MESSAGEFORMAT-NONE
        }
    }
    
    /**
     * Write the state of the designElement to a file
     * @param fileName the name of the file to write to
     * @param cxt the serialization context
     */
    public void write(IDesignElement designElement, String fileName, SerializationContext cxt) throws SerialException {
        try {
        	// Set before opening, so the property remains set even if the file cannot be created.
        	if (fileName != null && cxt != null){
        		cxt.setProperty(FILENAME_PROPERY, fileName);	// Make file name available
        	}
        	SafeFile.doFileCheck(fileName);
        	OutputStream writer = new BufferedOutputStream(new FileOutputStream(fileName));
            try {
                write(designElement, writer, cxt);
            } finally{
                writer.close();
            }
        } catch (IOException e){
            throw new SerialException(("I/O error " + e.getMessage())); //NLS-MESSAGEFORMAT-NONE
        }
    }
    
    /**
     * Read the state of the object from the given reader
     * @param obj the object
     * @param reader the stream to read from
     * @param cxt the serialization context
     * @throws SerialException 
     */
    public void read(Object obj, Reader reader, SerializationContext cxt) throws SerialException {
    }

    /**
     * Write the state of the object to the given writer
     * @param obj the object
     * @param writer the stream to write to
     * @param cxt the serialization context
     * @throws SerialException 
     */
    public void write(Object obj, Writer writer, SerializationContext cxt) throws SerialException {
    }
    
    /**
     * Read the state of the designElement from the given reader
     * @param obj the designElement
     * @param reader the stream to read from
     * @param cxt the serialization context
     * @throws SerialException 
     */
    public abstract void read(IDesignElement obj, Reader reader, SerializationContext cxt) throws SerialException;

    /**
     * Write the state of the designElement to the given writer
     * @param obj the designElement
     * @param writer the stream to write to
     * @param cxt the serialization context
     * @throws SerialException 
     */
    public abstract void write(IDesignElement obj, Writer writer, SerializationContext cxt) throws SerialException;

    /**
     * Bytes are decoded with the platform default charset because no encoding is given. The
     * caller's stream is not closed here.
     */
    public void read(IDesignElement designElement, InputStream is, SerializationContext cxt) throws SerialException {
        read(designElement, new InputStreamReader(is), cxt);
    }

    /**
     * The subclass write must flush the writer. OutputStreamWriter buffers, and the file-level
     * write closes only the underlying stream.
     */
    public void write(IDesignElement designElement, OutputStream is, SerializationContext cxt) throws SerialException {
        write(designElement, new OutputStreamWriter(is), cxt);
    }
}
