/*
 * Wraps an Aspose.Cells workbook as an Excel raw message, either loaded from another raw message
 * or created empty for writing. The license is initialised before any workbook is built. The
 * loading constructor reads the "excel.format" and "excel.password" context properties to choose
 * load options, and records them on this message. It then copies the workbook's document
 * properties into the source message. When the message is writable, serialisation is delegated to
 * the shared Excel functions and the bytes are kept in a field. When it is not writable, the
 * source message's own object is passed through. Format names are mapped to FileFormatType
 * constant names, whose values are read by reflection.
 */
package com.ixnodor.transform.runtime.excel.aspose;

import com.aspose.cells.BuiltInDocumentPropertyCollection;
import com.aspose.cells.CustomDocumentPropertyCollection;
import com.aspose.cells.DocumentProperty;
import com.aspose.cells.FileFormatType;
import com.aspose.cells.LoadOptions;
import com.aspose.cells.Workbook;
import com.ixnodor.transform.runtime.PropertyMap;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.excel.ExcelException;
import com.ixnodor.transform.runtime.excel.ExcelRawMessage;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

public class ExcelAsposeRawMessage extends ExcelRawMessage {
	public static final String ASPOSE_FORMAT_TYPE = "FormatType";

    Workbook workbook;
    private RawMessage rawMessage;
    byte[] bytes;
	
    /**
     * The workbook must be assigned before populateProperties, which reads it. The properties are
     * written into the source message, not into this one.
     */
    public ExcelAsposeRawMessage(RawMessage rawMessage, TransformContext cxt, boolean writable, ExcelFunctionsAsposeImpl excelFunctions) throws Exception {
    	super(excelFunctions);
		LicenseHelper.initLicense();
		this.rawMessage = rawMessage;
		workbook = getWorkbook(rawMessage, cxt);
		String password = (String) cxt.getProperty("excel.password");
		String excelFormat = (String) cxt.getProperty("excel.format");
		if (excelFormat != null) {
			setProperty("excel.format", excelFormat);
		}
		if (password != null) {
			setProperty("excel.password", password);
		}
		populateProperties(rawMessage);
		setWritable(writable, writable);
	}

	
    /**
     * Builds an empty workbook for output, so the message is writable from the start and there is
     * no source message to fall back on.
     */
    public ExcelAsposeRawMessage(TransformContext cxt, ExcelFunctionsAsposeImpl excelFunctions ) throws TransformException, IOException  {
		super(excelFunctions);
		LicenseHelper.initLicense();
		workbook = createWorkbook(cxt);
		setWritable(true, false);
    }
	
	/**
	 * Built-in properties are set before custom ones, so when a name appears in both collections
	 * the custom value is the one set last.
	 */
	public void populateProperties(PropertyMap propertyMap) {
		BuiltInDocumentPropertyCollection builtInDocumentProperties = workbook.getWorksheets().getBuiltInDocumentProperties();
		Iterator builtInIterator = builtInDocumentProperties.iterator();
		while (builtInIterator.hasNext() ) {
			DocumentProperty documentProperty = (DocumentProperty)builtInIterator.next();
			String name = documentProperty.getName();
			Object value = documentProperty.getValue();
			propertyMap.setProperty(name, value);
		}
		CustomDocumentPropertyCollection customDocumentProperties = workbook.getWorksheets().getCustomDocumentProperties();
		Iterator customIterator = customDocumentProperties.iterator();
		while (customIterator.hasNext() ) {
			DocumentProperty documentProperty = (DocumentProperty)customIterator.next();
			String name = documentProperty.getName();
			Object value = documentProperty.getValue();
			propertyMap.setProperty(name, value);
		}
	}

	/**
	 * Serialises the workbook after the superclass disposal when the message is writable, so the
	 * bytes field holds the final content.
	 */
	public void dispose() throws TransformException {
		super.dispose();
		if(workbook != null ) {
		}
		write();
	}

	private void write() throws TransformException {
		if( isWritable() ) {
			bytes = serializeWorkbookMessage();
		}
	}
	
	public byte[] serializeWorkbookMessage() throws TransformException {
		return excelFunctions.serializeWorkbookMessage(this);
	}
	
	/**
	 * A writable message is serialised again on every call rather than returning earlier bytes, so
	 * edits made between calls are included.
	 */
	public Object getAsObject() throws TransformException {
		if (isWritable()) {
			write();
			return bytes;
		} else {
			return rawMessage.getAsObject();
		}
	}
	
	/**
	 * When the source is already an Aspose message, its Workbook object is reused rather than
	 * copied, so both wrappers see the same edits.
	 */
	public static Workbook getWorkbook( RawMessage rawMessage, TransformContext cxt) throws Exception {
		Workbook workbook;
		if( rawMessage instanceof ExcelAsposeRawMessage ) {
			ExcelAsposeRawMessage excelRawMessage = (ExcelAsposeRawMessage) rawMessage;
			workbook = excelRawMessage.getWorkbook();
		} else {
			workbook = createWorkbook(rawMessage, cxt);
		}
		return workbook;
	}
	
    /**
     * With no password, an unknown or XLSX_FORMAT format loads through the plain constructor, and
     * any other format gets LoadOptions built from it. With a password, only XLSX_FORMAT uses
     * default options, and UNKNOWN is passed to LoadOptions as is. For example, "xls" resolves
     * through EXCEL_97_TO_2003 to that constant's value before it is used in LoadOptions.
     */
    static Workbook createWorkbook(RawMessage raw, TransformContext cxt) throws Exception {
    	String password = (String) cxt.getProperty("excel.password");
    	String formatType = (String) cxt.getProperty("excel.format");
	    int format = UNKNOWN;
	    if (formatType != null) {
		    format = getAsposeFormatType(formatType);
	    }
		InputStream inputStream = raw.getAsStream();
	    Workbook workbook = null;
	    if (password == null) {
		    if (format == UNKNOWN || format == XLSX_FORMAT ) {
		    	workbook = new Workbook( inputStream );
		    }  else {
		    	LoadOptions loadOptions = new LoadOptions(format);
	    		workbook = new Workbook(inputStream, loadOptions);
		    }
	    } else {
	    	LoadOptions loadOptions = null;
	    	if (format == XLSX_FORMAT) {
	    		loadOptions = new LoadOptions();
	    	} else {
	    		loadOptions = new LoadOptions(format);
	    	}
	    	loadOptions.setPassword(password);
	    	workbook = new Workbook(inputStream, loadOptions);
	    }
	    inputStream.close();
	    return workbook;
    }
    
	/**
	 * Records format and password on this message so that later serialisation can read them. Then
	 * it sets the file format only when that format differs from XLSX_FORMAT.
	 */
	Workbook createWorkbook(TransformContext cxt) throws IOException, TransformException   {
		String password = (String) cxt.getProperty("excel.password");
		String excelFormat = (String) cxt.getProperty("excel.format");
		if (excelFormat != null) {
			setProperty("excel.format", excelFormat);
		}
		Workbook wb = new Workbook();
		if( excelFormat != null ) {
			int type = getAsposeFormatType(excelFormat);
			if( type != XLSX_FORMAT ) {
				try {
				    wb.setFileFormat(type);
				} catch ( Exception e ) {
					
				}
			}
		}
		if (password != null) {
			setProperty("excel.password", password);
      		wb.getSettings().setPassword(password);
      		wb.setEncryptionOptions(3, 128);
		}
		return wb;
	}

	
    public Workbook getWorkbook() {
    	return workbook;
    }
    
    public static final int UNKNOWN = 0;
    public static final int XLSX_FORMAT = 6;

    /**
     * Parallel to ASPOSE_Format_Type_Name: the entry at index i of one array corresponds to the
     * entry at index i of the other.
     */
    static String[] FORMAT_NAMES = {"xls", "xlsx" };

    static String[] ASPOSE_Format_Type_Name = { "EXCEL_97_TO_2003", "XLSX" };
    
    static int getAsposeFormatType(String name) throws ExcelException {
		return getAsposeConstantNameToValue(getAsposeFormatTypeName(name));
	}

	/**
	 * Matching ignores case, so "XLSX" returns "XLSX". A name not in the list, such as "csv",
	 * throws "Unsupported format type csv".
	 */
	static String getAsposeFormatTypeName(String name) throws ExcelException {
		for (int i = 0; i < FORMAT_NAMES.length; i++) {
			String s = FORMAT_NAMES[i];
			if (s.equalsIgnoreCase(name)) {
				return ASPOSE_Format_Type_Name[i];
			}
		}

		throw new ExcelException("Unsupported format type " + name);
	}
	
	// Looks up the FileFormatType constant of the given name by reflection
	static int getAsposeConstantNameToValue(String constantName)
		throws ExcelException {
			// Any failure, whether the field is missing or its value is not an Integer, is wrapped
			// in an ExcelException.
			try {
				Class cls = FileFormatType.class;
				Integer value = ((Integer) (cls.getField(constantName).get(null)));
				return value.intValue();
		} catch (Exception e) {
			throw new ExcelException("Error serializing XLS. Unsupported format type " + constantName, e);
		}
	}
}
