package com.ixnodor.transform.runtime;

import com.ixnodor.transform.io.RandomAccessFileStream;
import com.ixnodor.transform.io.SafeFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;

/**
 * A file which can be used as an input specification. Random access can be performed on the
 * supplied file. But the random access performance will be decided by the underlying file access mechanism
 * used by this input message.
 */
public class FileInputSource extends StreamBaseInputSource {
    /**
     * The file name property.
     */
    final public static String FILE_NAME = "file.name";
    
    /**
     * The file path property.
     */
    final public static String FILE_PATH = "file.path";

    /**
     * The default buffer length defined for file reading.
     */
    final public static int DEFAULT_BUFFER_LENGTH = 96 * 1024; //96K
    
    protected String fileName;

    /**
     * The length of the file in bytes.
     */
    protected long length;
    
    // Random access stream over the file, opened lazily.
    transient RandomAccessFileStream fileStream;

    /**
     * Current position of the file stream, or -1 if it is not known.
     */ 
    protected transient long position = -1;
    
    /**
     * the random access buffering
     */
    transient Buffer buffer;

    private static final long serialVersionUID = 1L;
    
    
	public FileInputSource(String fileName) throws IOException {
		this(fileName, null);
	}

    public FileInputSource(String fileName, String encoding) throws IOException {
        this.fileName = fileName;
        File file = new SafeFile(fileName);
        // Length is taken once here. Only append updates it, so growth by other writers is not
        // seen.
        this.length = file.length();
        super.setName(file.getName());
        setFileProperties(fileName);
        setEncoding(encoding);
    }

    /**
     * With file input source default encoding is 'PLATFORM_DEFAULT'. 
     */
    public String getEncoding() {
    	String enc = super.getEncoding();
    	if (enc == null)
    		enc = AbstractRawMessage.PLATFORM_DEFAULT_ENCODING;
    	return enc;
    }

    public boolean isBinary() {
        return true;
    }

    public void setFileProperties(String fileName) {
        File file = new File(fileName);
        super.setName(file.getName());
        super.setProperty(FILE_NAME, file.getName());
        super.setProperty(FILE_PATH, fileName);
    }

    protected InputStream getAsStream0() throws IOException {
        return new FileInputStream(new SafeFile(this.fileName));
    }

    // reads the whole file in one go
    protected byte[] getAsBytes0() throws IOException {
        try (InputStream asStream = getAsStream0()) {
            return AbstractInputSource.readStream(asStream, (int) length);
        }
    }
        
    /**
     * Get the length of the file.
     */
    public int getLength() {
        // Truncated to int, so past Integer.MAX_VALUE this wraps.
        return (int) length;
    }

    /**
     * This returns the long version of length. Make sure you use this method when dealing with
     * large files.
     */
    public long getLongLength() {
        return length;
    }

    /**
     * Opens the file stream if needed and initializes the position from it when unknown.
     */
    protected void initStream() throws IOException {
        if (fileStream == null) {
            fileStream = createRandomAccessStream();
            // This reset is required. After closeStream or deserialization the transient position
            // may hold a stale value or 0 instead of -1.
            position = -1;
        }            
    	if (position == -1) {
    		position = (int) fileStream.getPosition();
    	}
    }

    protected RandomAccessFileStream createRandomAccessStream() throws FileNotFoundException {
        return new RandomAccessFileStream(fileName, "r");
    }

    public int getByte0(long at) throws TransformException {
        return getBuffer().getByte(at);
    }
    
    public int getBytes0(long start_index, byte[] toRet, int destLocation, int num_chars) throws TransformException {
        return getBuffer().getBytes(start_index, toRet, destLocation, num_chars);
    }
    
    final Buffer getBuffer() {
        if (buffer == null) {
            buffer = new Buffer();
        }
        return buffer;
    }

    public void dispose() throws TransformException {
        closeStream();
        buffer = null;
        super.dispose();
    }

    protected void finalize() throws Throwable {
        // Ensures the stream is closed even if dispose was never called.
        dispose();
        super.finalize();
    }

    /**
     * Reads bytes from the stream starting at the given position, initializing the stream if needed.
     */
    private int readBytes(long start_index, byte[] toRet,int destLocation, int num_chars) throws IOException {
        try {
            initStream();

            if (this.position > this.length) {
                return 0;
            }
            seekTo(start_index);
        
            int read = fileStream.read(toRet,destLocation,num_chars);
            // At end of file read returns -1, which leaves position unchanged.
            if (read >= 0) {
                position += read;
            }
            return read;
        } catch (IOException e) {
            // A failed read leaves the stream position unknown.
            this.position = -1;
            throw e;
        }
    }

    protected void seekTo(long start_index) throws IOException {
        // Throws an EOF exception if the tracked position is already past the known length.
        if (this.position > this.length) {
            throw StandardRuntimeResource.createEOFExceptionFormatted("SRT676", new Object[]{String.valueOf(start_index), String.valueOf(this.length)});
        }

        // Skips the seek when the stream is already there. That makes the repeated seek in fill
        // plus readBytes cost nothing.
        if (start_index != this.position) {
            fileStream.seek(start_index);
            position = start_index;
        }
    }

    protected void closeStream() {
        if (fileStream != null) {
            try {
                fileStream.close();
            } catch (IOException e) {
                //ignore
            }                
        }
        fileStream = null;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // Closes the stream before serializing. fileStream is transient and is reopened lazily.
        closeStream();
        out.defaultWriteObject();
    }

    /**
     * Read cache over the file, keeping the current and the previously read block.
     */
    final class Buffer {
        private BufferData previousData;
        BufferData data;
        
        public Buffer() {
            data = new BufferData();
            previousData = new BufferData();
        }

        void fill(long start_pos,String name) throws TransformException {
            try {
            	// The swap happens first so the current block becomes the previous one and the
            	// older array is refilled.
            	previousData.swap(data);
                initStream();
                // At or past the end nothing is read and data is not a block covering start_pos.
                // getByte then returns -1 and getBytes stops.
                if (start_pos < length) {
                    seekTo(start_pos);
                    data.dataLength = 0;
                    data.start_pos = start_pos;
                    int bytesRead = readBytes(start_pos,data.bytes,0,data.bytes.length);
                    if (bytesRead >= 0) {
                        data.dataLength = bytesRead;
                        data.checkvariant();
                    }                        
                }
            } catch (IOException e) {
                TransformException te = TransformException.createFormatted("SRT677");
                te.setDetail(e);
                throw te;
            }
        }
        
        /**
         * Get the byte at specified at the position specified. Note the position is the absolute position in the file.
         * this will return -1 if the requested 'at' is not within the buffer range.
         */
        final int getByte(long at) throws TransformException {
            if (!data.contains(at))
                makeAvailable(at,"getByte");
            return data.get(at);
        }

        private void makeAvailable(long at, String name) throws TransformException {
            if (previousData.contains(at)) {
            	previousData.swap(data);
            }
            else {
                fill(at,name);	
            }
		}

		/**
         * does the bytes fall into the current range. if not fill it and then
         * do the same.
         */
        public final int getBytes(long at,byte[] toRet,int destLocation, int num_chars) throws TransformException {
            // Crosses block boundaries and returns the number of bytes copied, which is fewer than
            // num_chars at end of file. Example: at=49000, num_chars=500 copies 152 bytes, refills
            // at 49152, then copies 348.
            int toRead = num_chars;

            while (toRead > 0) {
                if (!data.contains(at))
                    makeAvailable(at,"getBytes");

                if (data.dataLength == 0)
                    break;
                if (!data.contains(at))
                    break;
                
                //now at is in the range
                int s = (int)(at - data.start_pos);
                int availLength = Math.min(data.dataLength - s,toRead);
                System.arraycopy(data.bytes,s,toRet,destLocation,availLength);
                toRead -= availLength;
                at += availLength;
                destLocation += availLength;
            }        
            return num_chars - toRead;
        }
        
    } // class Buffer

    private void debugDump(String x) {
        System.out.println(x);
    }

    /**
     * Represents a set of byte data read from an input file. It covers the file positions
     * start_pos to start_pos + dataLength - 1.
     */
    final class BufferData {
        byte []bytes;
        long start_pos;
        int dataLength;
        
        public BufferData() {
            bytes = new byte[48 * 1024];
            // start_pos and dataLength default to 0.
        }

        /**
         * Swaps array references rather than copying bytes.
         */
        public final void swap(BufferData data) {
            byte []b = this.bytes;
            long s = this.start_pos;
            int len = this.dataLength;

            this.bytes = data.bytes;
            this.start_pos = data.start_pos;
            this.dataLength = data.dataLength;

            data.bytes = b;
            data.start_pos = s;
            data.dataLength = len;
        }
        
        /**
         * if the given location lies in this range
         */
        final boolean contains(long pos) {
            // A block with dataLength 0 contains no position.
            return (this.start_pos <= pos) && (pos < this.start_pos + dataLength);
        }

        /**
         * gets the data by adjusting it so that it can index into the correct internal data area.
         */
        public final int get(long at) {
            int location = (int) (at - this.start_pos);
            if (location < dataLength && location >= 0)
                return bytes[location] & 0xff;
            else
                return -1;
        }

        public String toString() {
            return "start = " + start_pos + ";dataLength = " + dataLength + ";totalLength = " + length;
        }

        /**
         * Only prints a message and never throws.
         */
        public void checkvariant() {
            if (start_pos < 0 || 
                start_pos > length || 
                start_pos + dataLength > length || 
                dataLength > bytes.length) {
                System.out.println("Invariant failed: " + toString());
            }
        }
    }
}
