package com.ixnodor.transform.design.serial;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.app.Designer;
import com.ixnodor.transform.io.SafeFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Base design element serializer/deserializer.
 */
public abstract class DesignElementSerial {
	public static final String MESSAGE_FILE_TYPE = "vmf";
	public static final String XML_FILE_TYPE = "xml";
	
	/**
	 * Set only while the file-based read runs and reset to null afterwards, even on failure. The
	 * file-based write never sets it. One instance should not read two files at once.
	 */
	protected String fileName = null;
    public static final String FILENAME_PROPERY = "serial.filename";
    
    Map properties = new HashMap();
    
    /**
     * Set a property value
     */
    public void setProperty(String prop, Object value){
        properties.put(prop, value);
    }

    /**
     * Get a property value
     */
    public Object getProperty(String prop){
        return properties.get(prop);
    }

    /**
     * Set property values
     */
    public void setProperties(Map props){
        // A null map is ignored. Otherwise entries are merged, overwriting keys already present
        // and keeping the rest.
        if (props != null) {
            properties.putAll(props);
        }
    }

    /**
     * Get the name of the file being serialized or deserialized.
     */
    protected String getFileName(){
        return fileName;
    }
    
    /**
     * Read the state of the designElement from a file
     * @param fileName the name of the file to read from
     * @param cxt the serialization context
     */
    public void read(IDesignElement designElement, String fileName, SerializationContext cxt) throws SerialException {
        try {
        	// The check runs before the stream opens, and the file-name property is set only once
        	// opening has succeeded.
        	SafeFile.doFileCheck(fileName);
            InputStream reader = new BufferedInputStream(new FileInputStream(fileName));
            if (fileName != null && cxt != null){
                cxt.setProperty(FILENAME_PROPERY, fileName);	// Make file name available
            }
            try{
                this.fileName = fileName;
                read(designElement, reader, cxt);
            } finally{
                this.fileName = null;
                reader.close();
            }
        } catch (IOException e){
            throw new SerialException(("I/O error " + e.getMessage())); //NLS-MESSAGEFORMAT-NONE
        }
    }
    
    /**
     * Write the state of the designElement to a file
     * @param fileName the name of the file to write to
     * @param cxt the serialization context
     */
    public void write(IDesignElement designElement, String fileName, SerializationContext cxt) throws SerialException {
        try {
        	SafeFile.doFileCheck(fileName);
            OutputStream writer = new BufferedOutputStream(new FileOutputStream(fileName));
            if (fileName != null && cxt != null){
                cxt.setProperty(FILENAME_PROPERY, fileName);	// Make file name available
            }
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
     * Read the state of the designElement from the given input stream
     * @param designElement the designElement
     * @param reader the stream to read from
     * @param cxt the serialization context
     * @throws SerialException 
     */
    public abstract void read(IDesignElement designElement, InputStream reader, SerializationContext cxt) throws SerialException;

    /**
     * Write the state of the designElement to the given output stream
     * @param designElement the designElement
     * @param writer the stream to write to
     * @param cxt the serialization context
     * @throws SerialException 
     */
    public abstract void write(IDesignElement designElement, OutputStream writer, SerializationContext cxt) throws SerialException;

    /**
     * cxt and the info returned for the element must both be non-null.
     */
    protected static String getDesignElementName(IDesignElement designElement, SerializationContext cxt) {
    	Designer.DesignElementInfo info = cxt.getDesigner().getDesignElementInfo(designElement);
        String name = info.getName();
        return name;
    }
    
    
    /**
     * Can this design element be exported?  Should be true unless the serializer is incomplete.
     */
    public boolean isExportSupported() {
    	return true;
    }

    /**
     * Can this design element be imported?   Should be true unless the serializer is incomplete.
     */
    public boolean isImportSupported() {
    	return true;
    }
    
}
