/*
 * Wraps a named file as a raw input message: the constructor publishes the file's base name and
 * full path as properties and records its size once, while createStream opens a new
 * FileInputStream on the path each time it is called.
 */
package com.ixnodor.transform.runtime;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileInputStreamRawMessage extends InputStreamRawMessage {

	private String fileName;
	private long length;

	public FileInputStreamRawMessage(String fileName) throws TransformException{
		this(fileName, 0);
	}

	public FileInputStreamRawMessage(String fileName, int bufferSize) throws TransformException{
		super(true);
		setBufferSize(bufferSize);
		this.fileName = fileName;
		File file = new File(fileName);
		setFileProperties(fileName);
		// The size is read only here, so later growth or truncation of the file is not reflected.
		length = file.length();
	}

	public void setFileProperties(String fileName){
		File file = new File(fileName);
		super.setName(file.getName());
		super.setProperty(FileInputSource.FILE_NAME, file.getName());
		super.setProperty(FileInputSource.FILE_PATH, fileName);
	}

	public int getLength(){
		// Sizes above Integer.MAX_VALUE wrap in this cast; getLongLength keeps the full value.
		return (int)length;
	}

    public long getLongLength(){
    	return length;
    }

	protected InputStream createStream() throws IOException{
		return new FileInputStream(fileName);
	}

}
