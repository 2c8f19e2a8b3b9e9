/*
 * Exception type for spreadsheet functions, carrying a message and optionally the underlying
 * cause.
 */
package com.ixnodor.transform.runtime.excel;

import com.ixnodor.transform.runtime.TransformException;

public class ExcelException extends TransformException {
	
	public ExcelException(String msg) {
		super(msg);
	}

	public ExcelException(String msg, Exception e) {
		super(msg, e);
	}

}
