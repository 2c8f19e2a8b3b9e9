/*
 * Wraps a JXL workbook as an Excel raw message that works in one of two modes. A read-only message
 * holds the workbook loaded from its source. A writable message holds a WritableWorkbook that
 * writes into an in-memory stream, copied from the source workbook when there is one. The getters
 * throw if they are used in the wrong mode. Serialisation is delegated to the shared Excel
 * functions, and its bytes are cached.
 */
package com.ixnodor.transform.runtime.excel.jxl;

import com.ixnodor.transform.runtime.PropertyMap;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.excel.ExcelFunctions;
import com.ixnodor.transform.runtime.excel.ExcelRawMessage;
import com.ixnodor.transform.runtime.excel.ExcelResource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.read.biff.BiffException;
import jxl.write.WritableWorkbook;

public class ExcelJXLRawMessage extends ExcelRawMessage {
    Workbook workbook;
    WritableWorkbook writableWorkbook;
    ByteArrayOutputStream outputStream;
    private RawMessage rawMessage;
    byte[] bytes;
	
    /**
     * The source workbook is read before setWritable is called. The writable copy is then built
     * eagerly, so it starts from the source's content.
     */
    public ExcelJXLRawMessage(RawMessage rawMessage, TransformContext cxt, boolean writable, ExcelFunctions excelFunctions) throws TransformException, IOException {
        super(excelFunctions);
		this.rawMessage = rawMessage;
		workbook = getWorkbook(rawMessage, cxt);
		setWritable(writable, writable);
		if(writable) {
			getWritableWorkbook();
		}
	}

	
    public ExcelJXLRawMessage(TransformContext cxt,  ExcelFunctions excelFunctions ) throws TransformException, IOException  {
		super(excelFunctions);
		setWritable(true, false);
		getWritableWorkbook();
    }
	
	public void populateProperties(PropertyMap propertyMap) {
	}

	
	public ByteArrayOutputStream getOutputStream() {
		return outputStream;
	}

	public byte[] getBytes() {
		return bytes;
	}

	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}

	/**
	 * Closes the read workbook first. For a writable message, it then forces serialisation so the
	 * bytes are cached.
	 */
	public void dispose() throws TransformException {
		super.dispose();
		if(workbook != null ) {
			workbook.close();
		}
		if( isWritable() ) {
			getAsObject();
		}
	}
	
	/**
	 * The first call serialises the workbook and later calls return the cached bytes. Bytes
	 * supplied earlier through setBytes are returned without serialising.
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
	 * Reusing another JXL message calls its getWorkbook, which throws IllegalArgumentException if
	 * that source message is writable.
	 */
	public static Workbook getWorkbook( RawMessage rawMessage, TransformContext cxt) throws TransformException, IOException {
		String password = (String) cxt.getProperty("excel.password");
		String formatType = (String) cxt.getProperty("excel.format");
		
		Workbook workbook;
		if( rawMessage instanceof ExcelJXLRawMessage ) {
			ExcelJXLRawMessage excelRawMessage = (ExcelJXLRawMessage) rawMessage;
			workbook = excelRawMessage.getWorkbook();
		} else {
			try {
				InputStream inputStream = rawMessage.getAsStream();
				workbook = Workbook.getWorkbook( inputStream, getWorkBookSettings() );
				inputStream.close();
			} catch (BiffException e) {
				throw ExcelResource.createExcelExceptionFormatted(
						"Excel121", e.getMessage(), e);
			}
		}
		return workbook;
	}

	protected static WorkbookSettings getWorkBookSettings() {
		WorkbookSettings settings = new WorkbookSettings();
		try {
			settings.setWriteAccess("writeAccess");
		} catch( Exception e ) {
			
		}
		return settings;
	}
	
    public Workbook getWorkbook() {
        if (isWritable()) {
            throw new IllegalArgumentException("Attempt to use workbook instead of writable workbook");
        }
    	return workbook;
    }
    
    /**
     * Created lazily on first use. If creation raises an IOException, it is logged and null is
     * returned.
     */
    public WritableWorkbook getWritableWorkbook() {
        if(!isWritable()) {
            throw new IllegalArgumentException("Attempt to use writable workbook instead of workbook");
        }
    	if( writableWorkbook == null ) {
    		outputStream = new ByteArrayOutputStream();
			try {
				if( workbook != null ) {
					writableWorkbook = Workbook.createWorkbook(outputStream, workbook, getWorkBookSettings(  ));
				} else {
					writableWorkbook = Workbook.createWorkbook(outputStream, getWorkBookSettings() );
				}
			} catch (IOException e) {
				log.error("Error writing WorkBook", e);
			}
    	}
    	return writableWorkbook;
    }

}
