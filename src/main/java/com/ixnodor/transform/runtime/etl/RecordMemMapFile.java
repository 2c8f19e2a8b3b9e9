package com.ixnodor.transform.runtime.etl;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

/**
 * Each record is stored as a 4-byte length in native byte order followed by its bytes. Reads and
 * writes go through separate mapped windows of at least CACHE_SIZE bytes.
 */
public class RecordMemMapFile extends AbstractDataObjectCache {
	private static final long CACHE_SIZE = 1024 * 8;
	RandomAccessFile memoryMappedFile;
	private ByteBuffer writerBuffer;
	private ByteBuffer readerBuffer;
	long size;
	private long readStart;
	private long readSize;
	private String fileName;
	public RecordMemMapFile(String fileName) throws IOException{
		this.fileName = fileName;
		this.memoryMappedFile = new RandomAccessFile(fileName, "rw");
		// Both windows start at offset 0. Mapping READ_WRITE past the end of the file grows the
		// file to cover the window.
		this.allocateWriteBuffer(0);
		this.allocateReadBuffer(0);
	}
	public String getFileName(){
		return this.fileName;
	}
	/**
	 * Writes the specified bytes to the end of the file. Returns the position where the bytes were written. The bytes written
	 * can be read using readRecord method. The returned position is not an index into the file, but can be used as an index 
	 * for readRecord method.
	 */
	public long writeRecord(byte[] bytes) throws IOException{
		// The window is remapped at size, not at its own end, so records stay back to back. A
		// record longer than CACHE_SIZE - 4 (8188 bytes) gets a window large enough to hold it.
		if(writerBuffer.remaining() < bytes.length + 4){
			//remaining not enough. Allocate another buffer from this point
			allocateWriteBuffer(size, Math.max(CACHE_SIZE, bytes.length + 4L));
		}
		long start = size;
		//write the length
		writerBuffer.putInt(bytes.length);
		//write to the memory mapped file
		writerBuffer.put(bytes);
		size = size + bytes.length + 4; //4 bytes to store length
		return start;
	}
	public byte[] readRecord(long index) throws IOException{
		// Remaps the read window to start at index when the 4-byte length header does not lie
		// wholly inside the current window.
		if(this.readStart >= index || index + 4 >= this.readStart + this.readSize){
			//allocate a new buffer
			allocateReadBuffer(index);
		}
		//This will be within the readBuffer
		this.readerBuffer.position((int)(index - this.readStart));
		// This local size (payload length) hides the field size (bytes written).
		int size = readerBuffer.getInt();
		// If the payload does not fit after the header, the window is remapped at the payload
		// start, so the payload begins at window offset 0.
		if(this.readStart >= index + 4 || index + 4 + size >= this.readStart + this.readSize){
			//allocate a new buffer
			allocateReadBuffer(index + 4, Math.max(CACHE_SIZE, size));
		}
		
		this.readerBuffer.position((int)(index + 4 - this.readStart));
		
		byte[] bytes = new byte[size];
		readerBuffer.get(bytes);
		
		return bytes;
	}
	public void close() throws IOException{
		this.memoryMappedFile.close();
	}
	private void allocateWriteBuffer(long pos) throws RuntimeException{
		allocateWriteBuffer(pos, CACHE_SIZE);
	}
	private void allocateWriteBuffer(long pos, long length) throws RuntimeException{
		try {
			FileChannel channel = memoryMappedFile.getChannel();
			writerBuffer =
				channel.map(FileChannel.MapMode.READ_WRITE,
						pos, length);
			// Reader and writer must use the same byte order, or lengths decode wrongly.
			writerBuffer.order(ByteOrder.nativeOrder());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	private void allocateReadBuffer(long pos) throws RuntimeException{
		allocateReadBuffer(pos, CACHE_SIZE);
	}
	private void allocateReadBuffer(long pos, long length) throws RuntimeException{
		try{
			FileChannel channel = memoryMappedFile.getChannel();
			readerBuffer =
				channel.map(FileChannel.MapMode.READ_ONLY,
						pos, length);
			this.readStart = pos;
			this.readSize = length;
			readerBuffer.order(ByteOrder.nativeOrder());
		}catch(Exception e){
			throw new RuntimeException(e);
		}
	}
	@Override
	public long writeData(byte[] data) throws IOException {
		return this.writeRecord(data);
	}
	@Override
	public byte[] readData(long position) throws IOException {
		return readRecord(position);
	}
	@Override
	public String getReference() {
		return fileName;
	}
}
