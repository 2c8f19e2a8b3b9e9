/*
 * Wraps a named file as a raw output message, publishing its base name and full path as
 * properties, and opening a new FileOutputStream, which creates or truncates the file, whenever
 * createStream is called.
 */
package com.ixnodor.transform.runtime;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileOutputStreamRawMessage extends OutputStreamRawMessage {

	private String fileName;

	public FileOutputStreamRawMessage(String fileName) throws TransformException{
		this.fileName = fileName;
		setFileProperties(fileName);
	}

	public void setFileProperties(String fileName){
		File file = new File(fileName);
		super.setName(file.getName());
		super.setProperty(FileInputSource.FILE_NAME, file.getName());
		super.setProperty(FileInputSource.FILE_PATH, fileName);
	}

	protected OutputStream createStream() throws IOException{
		return new FileOutputStream(fileName);
	}
}
