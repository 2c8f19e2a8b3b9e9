/*
 * Data object holding one String field, Code, at index 0, plus a static catalogue of instances
 * read once from a classpath resource that has one code per line. Class initialisation fills
 * bicCodes from the file, then indexes the entries by code in codeVsBICCodeMap, which valueOf and
 * getBICCodeNames use. codesAvailable turns true only after the whole file is read without an
 * IOException. Access to fields by index goes through getField0 and setField0: they handle index 0
 * themselves and pass any other index to AbstractNormalizedObject.
 */
package com.ixnodor.transform.runtime.swift;

import com.ixnodor.transform.runtime.AbstractNormalizedObject;
import com.ixnodor.transform.runtime.DataObjectCollectionImpl;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.DataObjectMetaInfoImpl;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.DataObjectXML;
import com.ixnodor.transform.runtime.FieldMetaInfo;
import com.ixnodor.transform.runtime.FieldMetaInfoImpl;
import com.ixnodor.transform.runtime.FieldNotFoundException;
import com.ixnodor.transform.runtime.NormalizedObject;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.util.log.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class BICCode extends AbstractNormalizedObject implements NormalizedObject {

    protected static Log log = LogFactory
            .getRuntimeLog("swift");

    public BICCode() {
    }

    public BICCode(String Code) {
        setCode(Code);
    }

    public final String getCode() {
        // Runs the superclass check on field 0 against the null flag that setCode records.
        super.ensureNotNull(0);
        return _Code;
    }
    public final void setCode(String Code) {
        // Records whether field 0 is null, so the flag matches the value stored on the next line.
        super.setNull(0, (Code == null));
        _Code = Code;
    }

    /**
     * Gets the value of the field with the specified index. Indices not handled here are passed to the superclass.
     * 
     * @param index
     *            the index of the field that needs to be queried.
     * @exception FieldNotFoundException
     *                if no such field exists.
     */
    protected Object getField0(int index) throws FieldNotFoundException {
        switch (index)
        {
        case 0:
            return _Code;
        }
        return super.getField0(index);
    }

    /**
     * Sets the value of the field with the specified index. Indices not handled here are passed to the superclass.
     * 
     * @param index
     *            the index of the field that needs to be assigned.
     * @exception FieldNotFoundException
     *                if no such field exists.
     */
    protected void setField0(int index, Object value) throws FieldNotFoundException {
        switch (index)
        {
        case 0:
            _Code = (String) value;
            break;
        default:
            super.setField0(index, value);
        }
    }
    public DataObjectMetaInfo getMetaInfo() {
        return metaInfo;
    }
    public static DataObjectMetaInfo getMetaInfoForClass() {
        return metaInfo;
    }
    
    /**
     * Shared by every instance and returned by both getMetaInfo and getMetaInfoForClass; it
     * declares a single field named Code of type String, matching index 0.
     */
    protected static DataObjectMetaInfo metaInfo = new DataObjectMetaInfoImpl(
            "BICCode", new FieldMetaInfo[] { new FieldMetaInfoImpl(
                    // 0
                    "Code", "String", false) });

    private String _Code;

    public final static String THIS_TYPE = "BICCode";

    public String getRootXMLTag() {
        return THIS_TYPE;
    }

    /**
     * Matches only this exact type name.
     */
    public boolean instanceOf(String className) {
        if (className.equals(THIS_TYPE))
            return true;
        return false;
    }
    
    /**
     * Returns the shared catalogue instance, so changing it changes the catalogue. Returns null
     * for an unknown code, or when the file could not be loaded.
     */
    public static BICCode valueOf(String typeCode) {
    	return (BICCode) codeVsBICCodeMap.get(typeCode);
    }

    public static DataObjectSection getBICCodes() {
        return bicCodes;
    }
    public static String[] getBICCodeNames() {
         // Names come out in HashMap order, not file order. A code that appears on several lines
         // shows up once here, while bicCodes keeps every line.
         return (String[]) codeVsBICCodeMap.keySet().toArray(new String[codeVsBICCodeMap.size()]);
    }

    static DataObjectSection bicCodes = new DataObjectCollectionImpl();
    static Map codeVsBICCodeMap = new HashMap();

    /**
     * These statics must stay above the static block. Initialisers run in textual order, so moving
     * this line below the block would reset codesAvailable to false after fillBICCodes had set it
     * to true.
     */
    static boolean codesAvailable = false;
    
    static {
    	fillBICCodes();
    	try {
	    	// An exception stops indexing at the element that raised it, and later elements are
	    	// left out of the map.
	    	for (int i=0; i<bicCodes.getElementCount(); i++) {
	    		BICCode bicCode = (BICCode) bicCodes.getElement(i);
	    		codeVsBICCodeMap.put(bicCode.getCode(), bicCode); 
	    	}
    	} catch (FieldNotFoundException e) {
			log.error(e.getMessage(), e);
		}
    }
    
    public static boolean isAvailable() {
    	return codesAvailable;
    }

    private static void fillBICCodes() {
        // A missing resource leaves the catalogue empty and codesAvailable false.
        URL bicResource = BICCode.class.getResource("/swift-bic-codes.csv");
        if (bicResource != null) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(bicResource.openStream(), "iso-8859-1"))) {
                String line = null;
                // One BIC code per line
                while ((line = reader.readLine()) != null) { 
                	bicCodes.addElement(new BICCode(line));
                }
                reader.close();
                // Reached only after the last line is read, so a read that fails partway leaves
                // codesAvailable false while keeping the lines already added.
                codesAvailable = true;
            } catch (IOException e) {
				log.error(e.getMessage(), e);
			}
        }
    }
    /**
     * Prints the whole catalogue as XML.
     */
    public static void cmtmain(String[] args) { 
        System.out.println(DataObjectXML.toXMLString(bicCodes, 0));
    }
}
