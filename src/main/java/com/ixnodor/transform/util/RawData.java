package com.ixnodor.transform.util;

import java.io.Serializable;

/**
 * A wrapper to hold raw data together with the name of the file it came from.
 */
public class RawData implements Serializable {
	/**
	 * Both fields are set only in the constructor; there are no setters.
	 */
	Object data;
	String fileName;

	public RawData(Object data, String fileName) {
		this.data = data;
		this.fileName = fileName;
	}

	public Object getData() {
		return data;
	}

	public String getFileName() {
		return fileName;
	}
}
