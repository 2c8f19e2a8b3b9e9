package com.ixnodor.transform.runtime;

import com.ixnodor.transform.io.MemoryCacheSeekableStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;

/**
 * Byte-addressed raw message over an InputStream. Without memory caching, reads must move forward
 * only. With caching, reads may seek back, up to MAX_SEEK_BACK bytes behind maxPositionRead.
 */
public class InputStreamRawMessage extends StreamBaseInputSource {
	private InputStream inputStream;
	private InputStream initialInputStream;
	/**
	 * Furthest position recorded so far. In uncached mode, the next read must start here or later.
	 * Being transient, it restarts at 0 after deserialization.
	 */
	protected transient long maxPositionRead = 0;
	boolean eof;//last read() returned -1
	
	/**
	 * Integer.MAX_VALUE: the largest distance a cached read may seek back from maxPositionRead.
	 */
	private static final long MAX_SEEK_BACK = 2147483647L;
	private boolean memoryCached;
	int bufferSize;
	
	private final static int MAX_SKIP_BUFFER_SIZE = 2048;
	private static final long serialVersionUID = 1L;
	
	/**
	 * Only sub classes implementing InputStream specific feature should invoke this constructor
	 * @param isMemoryCached whether the stream is wrapped in a memory cache
	 * @throws TransformException
	 */
	public InputStreamRawMessage(boolean isMemoryCached) throws TransformException{
		 memoryCached = isMemoryCached;
	}
	
	public InputStreamRawMessage(InputStream inputStream, boolean isMemoryCached) throws TransformException{
		 memoryCached = isMemoryCached;
		 this.initialInputStream = inputStream;
	}
	
	public int getBufferSize() {
		return bufferSize;
	}

	public void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}

	/**
	 * Create the stream object from the source
	 * @return stream
	 * @throws IOException if no stream was given
	 */
	protected InputStream createStream() throws IOException {
		if (this.initialInputStream == null)
			throw new IOException("Stream not initialized");
		
		return this.initialInputStream;
	}

	/**
	 * Get the stream for source. If the stream is memory cached it is positioned at the start.
	 */
	protected InputStream getAsStream0() throws IOException {
		initStream();
		if (memoryCached) {
			MemoryCacheSeekableStream memoryCacheSeekableStream = (MemoryCacheSeekableStream)inputStream;
			// Rewinds the cache to 0, so it is subject to the same MAX_SEEK_BACK limit as any
			// other seek.
			seekTo(memoryCacheSeekableStream, 0);
		}
		 
		return inputStream;
	}

	private void initStream() throws IOException {
		if (inputStream == null) {
			inputStream = createStream();
			if (memoryCached) {
				// Wrapped only once, on first use, so bufferSize must be set before the first
				// read.
				inputStream = new MemoryCacheSeekableStream(inputStream, bufferSize);
			}
		}
	}

	/**
	 * Return the length of this RawMessage.  This length is in a unit that is reasonable
	 * for dealing with the specific input. (e.g., characters, bytes, rows)
	 * @return int The length of this RawMessage.
	 * @throws TransformException if the end of the stream has not been reached yet
	 */
	public int getLength() throws TransformException{
		if (eof) {
			// Cast to int, so the result is only exact while the bytes read fit in an int.
			return (int)maxPositionRead;
		} else {
			throw new TransformException("Length of the RawMessage is not known");
		}
	}

	public long getLongLength() throws TransformException {
		if (eof) {
			return maxPositionRead;
		}
		return getLength();
	}

	@Override
	public RawMessage subMessage(long start_index, int num_chars) throws TransformException {
		return new SubRawMessage(this, start_index, num_chars);
	}


	@Override
	public int getByte0(long at) throws TransformException {
		try {
			checkSeek(at);
			int read = read();
			
			if (read < 0) {
				eof = true;
				return -1;
			}
			
			positionRead(at + 1);
			
			return read;
		} catch (IOException e){
			throw new TransformException(e.getMessage(), e);
		} 
	}

	public int getBytes0(long start_index, byte[] toRet, int destLocation, int num_chars) throws TransformException {
		try {
			checkSeek(start_index);
			int bytes = readAll(toRet, destLocation, num_chars);
			
			// readAll returns fewer than num_chars only when the stream reported end of data.
			if (bytes < num_chars) {
				eof = true;		
			}
		
			positionRead(start_index + bytes);
			return bytes;
		} catch (IOException e){
			throw new TransformException(e.getMessage(), e);
		}
	}

	/**
	 * Loops because a single InputStream.read may return fewer bytes than requested. If num_chars
	 * is 0, it returns 0 without blocking.
	 */
	private int readAll(byte[] toRet, int destLocation, int num_chars) throws IOException {
		int readCount = 0;
		do {
			int bytes = read(toRet, destLocation + readCount, num_chars - readCount);
			if (bytes < 0) {
				break;
			}
			readCount += bytes;
			if (readCount >= num_chars) {
				break;
			}
		} while (true);
		return readCount;
	}

	protected void positionRead(long pos) {
		long newPosition = pos;
		if (maxPositionRead < newPosition)
			maxPositionRead = newPosition;
	}

	private void checkSeek(long start_index)throws TransformException, IOException {
		initStream();
		if (memoryCached) {
			// just do the seek
			// use buffered stream and seek
			MemoryCacheSeekableStream memoryCacheSeekableStream = (MemoryCacheSeekableStream)inputStream;
			seekTo(memoryCacheSeekableStream, start_index);
		} else {
			// Uncached mode: same position needs nothing, a later position is reached by
			// discarding bytes, and an earlier one is rejected.
			if (start_index == maxPositionRead) {
				return;
			} else if (start_index > maxPositionRead ) {
				skip(start_index - maxPositionRead);
			}
			
			if (start_index < maxPositionRead) {
				throw new TransformException("Random seek not supported in a stream based message. Attempt to read from position " + start_index+" when current position is "+maxPositionRead);
			}
		}
	}

	private void seekTo(MemoryCacheSeekableStream memoryCacheSeekableStream, long start_index) throws IOException {
		//we need to take into account the buffering of underlying stream
		if (maxPositionRead - start_index > MAX_SEEK_BACK) {
			throw new IOException("Random seek above specified buffer limit not supported. Attempt to read from position " + start_index+" when current position is "+maxPositionRead);
		} else {
			memoryCacheSeekableStream.seek(start_index);
		}
	}
	

	/**
	 * Skips by reading and discarding in chunks of at most 2048 bytes. It stops early at end of
	 * stream and returns the count actually skipped. Example: n=5000 reads 2048, 2048, then 904.
	 */
	private long skip(long n) throws IOException {
		long remaining = n;
		int nr;

		if (n <= 0) {
	    	return 0;
		}

		int size = (int)Math.min(MAX_SKIP_BUFFER_SIZE, remaining);
		byte[] skipBuffer = new byte[size];
		while (remaining > 0) {
	    	nr = read(skipBuffer, 0, (int)Math.min(size, remaining));
	    	if (nr < 0) {
				break;
	    	}
	    	remaining -= nr;
		}
		
		return n - remaining;
	}

	public void dispose() throws TransformException {
		closeStream();
		super.dispose();
	}

    protected void finalize() throws Throwable {
    	dispose();
    	super.finalize();
    }

	/**
	 * Closing nulls both stream fields, so defaultWriteObject never has to serialize an
	 * InputStream.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		closeStream();		
		out.defaultWriteObject();
	}



	private int read(byte[] buf) throws IOException {
		return inputStream.read(buf);
	}

	private int read(byte[] toRet, int destLocation, int num_chars) throws IOException {
		return inputStream.read(toRet, destLocation, num_chars);
	}

	private int read() throws IOException{
		return inputStream.read();
	}
	
	/**
	 * Closes the wrapper and the original stream, ignoring close failures. Afterwards,
	 * createStream throws "Stream not initialized" because initialInputStream is null.
	 */
	protected void closeStream() {
		if (inputStream != null) {
			try {inputStream.close();}catch(IOException t){}
		}
		inputStream = null;
		if (initialInputStream != null) {
			try {
				initialInputStream.close();
			} catch (IOException e) {
				
			}
		}
		initialInputStream = null;
	}
}
