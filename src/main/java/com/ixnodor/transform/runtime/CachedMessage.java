/*
 * Stores a message in a memory buffer until its size would pass a threshold, then moves it to a
 * temporary file for the rest of its life. Every append first calls verifySize, which makes a
 * one-way switch: it copies what is buffered into a new file message and points delegate at it.
 * All reads and length queries go to whichever store delegate names at that moment, so callers
 * never see the switch. dispose releases the store and, when it is file-backed, deletes the
 * temporary file.
 */
package com.ixnodor.transform.runtime;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class CachedMessage extends AbstractRawMessage
	implements RawOutputMessage, RawInputMessage {
	
	/**
	 * 256 KiB, that is 262144 bytes.
	 */
	private final static int DEFAULT_MAX_MEMORY_LENGTH = 256 * 1024;
	
	FileInputOutputMessage fileInputOutputMessage;
	MemoryRawOutputMessage memoryRawOutputMessage;
	/**
	 * The store that all appends and reads go to; it starts as memoryRawOutputMessage and changes
	 * at most once, to fileInputOutputMessage.
	 */
	RawMessage delegate;
	
	private String outputDir;
	/**
	 * Upper bound on the buffered size; reaching it exactly keeps the data in memory, and only
	 * going past it spills to a file.
	 */
	private int threshold;

	/**
	 * Uses the default 262144-byte threshold, and a null outputDir sends any spill file to the
	 * default temporary location.
	 */
	public CachedMessage(String encoding) {
		this(encoding,  null,  DEFAULT_MAX_MEMORY_LENGTH);
	}

	public CachedMessage(String encoding, String outputDir, int threshold) {
		this.outputDir = outputDir;
		this.threshold = threshold;
		memoryRawOutputMessage = new MemoryRawOutputMessage(encoding);
		delegate = memoryRawOutputMessage;
	}

	/**
	 * While still in memory, compares the buffered length plus the incoming size with threshold.
	 * For example, 200000 buffered plus 100000 incoming gives 300000, which is above 262144, so
	 * the switch happens before the append. Once delegate is the file, every later call skips the
	 * check.
	 */
	private synchronized void verifySize(int len) throws TransformException {
		if (delegate == memoryRawOutputMessage) {
			if (memoryRawOutputMessage.getLength() + len > threshold) {
				File tempFile;
				try {
					tempFile = createTempFile();
					fileInputOutputMessage = new FileInputOutputMessage(tempFile.getAbsolutePath());
					
				} catch (IOException e) {
					// If the temporary file cannot be created, the append fails and the data stays
					// in memory unchanged.
					throw new TransformException("Error creating temporary file for caching", e);
				}
				// The buffered content is copied into the file before delegate is switched, so
				// earlier bytes come before the ones about to be appended; the memory reference is
				// then dropped.
				fileInputOutputMessage.append(memoryRawOutputMessage);
				delegate = fileInputOutputMessage;
				memoryRawOutputMessage = null;
			}
		}
	}

	private File createTempFile() throws IOException {
		File tempFile;
		if (outputDir == null) {
			tempFile = VolanteIOUtil.createTempFile("vos", ".tmp");
		} else {
			tempFile = VolanteIOUtil.createTempFile("vos", ".tmp", new File(outputDir));
		}
		return tempFile;
	}
	
	public synchronized void append(byte[] bytes) throws TransformException {
		verifySize(bytes.length);
		delegate.append(bytes);
	}

	public synchronized void append(byte[] bytes, int off, int len)
			throws TransformException {
		verifySize(bytes.length);
		delegate.append(bytes, off, len);
	}

	public synchronized void append(String str) throws TransformException {
		// The character count of the string serves as its size estimate.
		verifySize(str.length());
		delegate.append(str);
	}

	public synchronized void append(RawMessage message) throws TransformException {
		verifySize(message.getLength());
		delegate.append(message);
	}

	/**
	 * Reads the stream in 2048-byte chunks and passes the running total to verifySize before
	 * appending each chunk, so a long stream can switch to a file partway through; IOExceptions
	 * are rethrown as TransformException.
	 */
	public synchronized void append(InputStream message) throws TransformException {
		int total = 0;
		byte[] bytes = new byte[2048]; 
		try {
			for ( ; ; ) {
				int len = message.read(bytes);
				if (len == -1) {
					break;
				}
				total += len;
				verifySize(total);
				delegate.append(bytes, 0, len);
			}
		} catch (IOException e) {
			throw new TransformException(e.getMessage(), e);
		}
	}

	public synchronized int getLength() throws TransformException {
		return delegate.getLength();
	}

	public synchronized long getLongLength() throws TransformException {
		return delegate.getLongLength();
	}

	public synchronized int getBytes(long start_index, byte[] toRetBytes, int destLocation, int num_bytes)
			throws TransformException {
		return delegate.getBytes(start_index, toRetBytes, destLocation, num_bytes);
	}

	public synchronized int getByte(long at) throws TransformException {
		return delegate.getByte(at);
	}

	public synchronized String getAsString(String encoding) throws TransformException {
		return delegate.getAsString(encoding);
	}

	public synchronized String getAsString() throws TransformException {
		return delegate.getAsString();
	}

	public synchronized InputStream getAsStream() throws TransformException {
		return delegate.getAsStream();
	}

	public byte[] getAsBytes() throws TransformException {
		return delegate.getAsBytes();
	}

	public Object getAsObject() throws TransformException {
		return delegate.getAsObject();
	}

	
	@Override
	public void dispose() throws TransformException {
		// The delegate is disposed before its file is deleted; the path comes from the file
		// message's "file.path" property, and a memory-backed message has no file to remove.
		delegate.dispose();
		if (delegate instanceof FileInputOutputMessage) {
			FileInputOutputMessage inputOutputMessage = (FileInputOutputMessage) delegate;
			String path = inputOutputMessage.getStringProperty("file.path", null);
			if (path != null) {
				new File(path).delete();
			}
		}
	}
	
	

}
