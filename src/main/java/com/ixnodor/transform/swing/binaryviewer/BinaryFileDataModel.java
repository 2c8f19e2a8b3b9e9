/*
 * Backs the model with a file opened read-write through RandomAccessFile. The row count is fixed
 * from the file length at construction. readImpl and saveImpl each seek to the block offset before
 * reading or writing, and close releases the handle, ignoring errors.
 */
package com.ixnodor.transform.swing.binaryviewer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class BinaryFileDataModel extends AbstractBinaryDataModel {

	RandomAccessFile fs;

	String fileName;
	
	public BinaryFileDataModel(String fileName) throws IOException {
		super((int)(new File(fileName).length()));
		fs = new RandomAccessFile(fileName, "rw");
		this.fileName = fileName;
	}
	
		protected int readImpl(byte [] toRead, int offset) throws IOException {
			fs.seek(offset);
			// May return fewer than 16 bytes, or -1 at end of file; getBlock and getLine clamp
			// these counts.
			int nread = fs.read(toRead);
			return nread;
		}
		
		public void close() {
			if (fs != null)
				try {
					fs.close();
				} catch (IOException e) {
					// Ignore
				}
		}
		
		protected void saveImpl(byte[] bytes, int offset) throws IOException {
			fs.seek(offset);
			fs.write(bytes);
		}
		
		public String getName() {
			return fileName;
		}
}
