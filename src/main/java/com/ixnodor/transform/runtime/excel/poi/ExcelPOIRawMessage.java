/*
 * Wraps an Apache POI workbook as an Excel raw message. The workbook is either loaded from a
 * source message or created empty for output. Loading takes the "excel.format" and
 * "excel.password" context properties into account, so password-protected XLS files and encrypted
 * OLE2-packaged files can both be opened. Document properties are copied into the source message
 * only for HSSF workbooks. A writable message serialises through the shared Excel functions and
 * caches the resulting bytes. A read-only message passes through its source's object.
 */
package com.ixnodor.transform.runtime.excel.poi;

import com.ixnodor.transform.runtime.PropertyMap;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.excel.ExcelFunctions;
import com.ixnodor.transform.runtime.excel.ExcelRawMessage;
import com.ixnodor.transform.runtime.excel.ExcelResource;
import com.ixnodor.transform.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.poi.hpsf.CustomProperties;
import org.apache.poi.hpsf.DocumentSummaryInformation;
import org.apache.poi.hpsf.Property;
import org.apache.poi.hpsf.Section;
import org.apache.poi.hpsf.SummaryInformation;
import org.apache.poi.hssf.record.crypto.Biff8EncryptionKey;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.crypt.Decryptor;
import org.apache.poi.poifs.crypt.EncryptionInfo;
import org.apache.poi.poifs.filesystem.FileMagic;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelPOIRawMessage extends ExcelRawMessage {
    Workbook workbook;
    private RawMessage rawMessage;
    byte[] bytes;
	
    public ExcelPOIRawMessage(RawMessage rawMessage, TransformContext cxt, boolean writable, ExcelFunctions excelFunctions) throws TransformException, IOException{
        super(excelFunctions);
		this.rawMessage = rawMessage;
		workbook = createWorkbook(rawMessage, cxt);
		populateProperties(rawMessage);
		setWritable(writable, writable);
	}

    /**
     * Only the password is recorded as a property here. The format choice is made inside
     * createWorkbook(cxt).
     */
    public ExcelPOIRawMessage(TransformContext cxt,  ExcelFunctions excelFunctions ) throws TransformException  {
		super(excelFunctions);
		workbook = createWorkbook(cxt);
		String password = (String) cxt.getProperty("excel.password");
		if (password != null) {
			setProperty("excel.password", password);
		}
		setWritable(true, false);
    }
	
	/**
	 * XSSF workbooks leave the map untouched. For HSSF, summary sections come first, then document
	 * summary sections, then custom properties. Each later value is set after the earlier ones.
	 */
	public void populateProperties(PropertyMap propertyMap) {
		if (workbook instanceof HSSFWorkbook) {
			HSSFWorkbook hssfWorkbook = (HSSFWorkbook) workbook;
			DocumentSummaryInformation documentSummaryInformation = hssfWorkbook
					.getDocumentSummaryInformation();
			SummaryInformation summaryInformation = hssfWorkbook
					.getSummaryInformation();

			if (summaryInformation != null) {
				addProperties(propertyMap, summaryInformation.getSections());
			}
			if (documentSummaryInformation != null) {
				addProperties(propertyMap, documentSummaryInformation
						.getSections());
				CustomProperties customProperties = documentSummaryInformation
						.getCustomProperties();
				if (customProperties != null) {
					Set set = customProperties.keySet();
					Iterator iterator = set.iterator();
					while (iterator.hasNext()) {
						String key = (String) iterator.next();
						propertyMap.setProperty(key, customProperties.get(key));
					}
				}
			}
		}
	}

	/**
	 * Each key is the section's PID string for the property's numeric ID, so properties keep the
	 * names defined by their section.
	 */
	private void addProperties(PropertyMap propertyMap, List sections) {
		for (int i = 0; i < sections.size(); i++) {
			Section section = (Section) sections.get(i);
			Property[] properties = section.getProperties();
			for (int j = 0; j < properties.length; j++) {
				Property property = properties[j];
				Object value = property.getValue();
				propertyMap.setProperty(section.getPIDString(property.getID()), value);
			}
		}
	}

	public void dispose() throws TransformException {
		super.dispose();
		if(workbook != null ) {
		}
	}

	/**
	 * The first call serialises and caches the bytes, and every later call returns the same array.
	 */
	public Object getAsObject() throws TransformException {
		if (isWritable()) {
			if( bytes != null ) {
				return bytes;
			}
			bytes = excelFunctions.serializeWorkbookMessage(this);
			return bytes;
		} else {
			return rawMessage.getAsObject();
		}
	}
	

	/**
	 * Records the password on this message before loading, so the serialisation code can read it
	 * from the message.
	 */
	Workbook createWorkbook(RawMessage raw, TransformContext cxt) throws IOException, TransformException  {
    	String password = (String) cxt.getProperty("excel.password");
    	String formatType = (String) cxt.getProperty("excel.format");
    	if (password != null) {
			setProperty("excel.password", password);
		}
		InputStream inputStream = raw.getAsStream();
		return createWorkbook(inputStream, formatType, password);
    }

    /**
     * A non-empty password with format null or exactly "xls" goes through WorkbookFactory with the
     * BIFF8 key set, and the key is cleared in finally. Any other format, such as "xlsx" or "XLS",
     * takes the OLE2 branch when the stream has an OLE2 header. That branch verifies the password
     * and opens the decrypted stream, and a wrong password raises Excel125. Everything else,
     * including an empty password, falls through to a plain load. The stream is closed on every
     * path.
     */
    public static Workbook createWorkbook(InputStream inputStream, String formatType, String password) throws IOException, TransformException  {
    	try {
	     	inputStream = wrapStream( inputStream );
			if(StringUtils.isNotEmpty(password)) {
				if (formatType == null || formatType.equals("xls")) {
					Biff8EncryptionKey.setCurrentUserPassword(password);
					try {
						return WorkbookFactory.create(inputStream, password);
					} finally {
						Biff8EncryptionKey.setCurrentUserPassword(null);
					}
				}
				if(FileMagic.valueOf(inputStream) == FileMagic.OLE2) {
					POIFSFileSystem fs = new POIFSFileSystem(inputStream);
					EncryptionInfo info = null;
					try {
						info = new EncryptionInfo(fs);
					} catch (FileNotFoundException e) {
						throw ExcelResource.createExcelExceptionFormatted(
								"Excel121", "Supplied file is not a valid XLSX file", e);
					}
					
					Decryptor d = Decryptor.getInstance(info);
		            if (d.verifyPassword(password)) {
		            	Workbook wb = WorkbookFactory.create(d.getDataStream(fs));
		            	return wb;
		            } else {
		            	throw ExcelResource.createExcelExceptionFormatted("Excel125");
		            }
				}
			}
		
			return WorkbookFactory.create(inputStream);
    	} catch (GeneralSecurityException e) {
    		throw  ExcelResource.createExcelExceptionFormatted(
					"Excel121", e.getMessage(), e);
    	} finally {
    		inputStream.close();
		}
    }

	/**
	 * The stream needs mark and reset support so that FileMagic can read the header bytes and
	 * rewind before the workbook is parsed.
	 */
	private static InputStream wrapStream(InputStream inputStream) {
		if( !inputStream.markSupported() ) {
			return new BufferedInputStream(inputStream);
		}
		return inputStream;
	}

	/**
	 * A null format or "xlsx" produces an XSSFWorkbook. Any other value, such as "xls", produces
	 * an HSSFWorkbook.
	 */
	public static Workbook createWorkbook(TransformContext cxt) throws TransformException {
		String formatType = (String) cxt.getProperty("excel.format");
		Workbook wb;
		if(formatType == null || formatType.equals("xlsx")) {
			wb = new XSSFWorkbook(); 
		} else {
			wb = new HSSFWorkbook(); 
		}
		return wb;
	}

	public Workbook getWorkbook() {
    	return workbook;
    }

	 
    private ExcelFunctionsPOIImpl getPOIFunctions() {
		return ((ExcelFunctionsPOIImpl)getExcelFunctions());
	}

}
