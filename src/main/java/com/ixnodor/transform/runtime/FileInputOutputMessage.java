/*
 * Extends the file input source so the same file can be read at random positions and also grown by
 * appending bytes, strings or other raw messages. The stream is opened read-write. Each append
 * seeks to the recorded length, writes, and then advances both the length and the tracked
 * position.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.io.RandomAccessFileStream;
import com.ixnodor.transform.lang.CharBinaryBuffer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * A file which can be used both as an input source and as an output device.
 */
public class FileInputOutputMessage extends FileInputSource implements OutputDevice {

	private static final long serialVersionUID = 1L;

    public FileInputOutputMessage(String fileName) throws IOException {
        super(fileName);
    }

    protected RandomAccessFileStream createRandomAccessStream() throws FileNotFoundException {
        // initStream in the parent calls this when no stream is open, so reads and appends share
        // one read-write handle.
        return new RandomAccessFileStream(fileName, "rw");
    }

    public void append(byte[] bytes) throws TransformException {
        checkAllowWrite();
        append(bytes,0,bytes.length);
    }


	/**
	 * Appends the given byte array to this file.
	 */
    @Override
    public void append(byte[] bytes, int start, int byteLength) throws TransformException {
        checkAllowWrite();

        try {
            initStream();

            // After initStream the position is known, and seekTo skips the seek when already at
            // the length, so back-to-back appends write without repositioning.
            seekTo(this.length); //go to the end of the file.
            fileStream.write(bytes,start,byteLength);
            this.length += byteLength;
            this.position += byteLength;
        } catch (IOException e) {
            // Marks the position as unknown so the next initStream reads it back from the stream.
            this.position = -1;
            TransformException te = TransformException.createFormatted("SRT665");
            te.setDetail(e);
            throw te;
        }
    }

    public void append(String str) throws TransformException {
        checkAllowWrite();
        try {
			// Uses the set encoding, or the platform default when none was set.
			byte[] bytes = CharBinaryBuffer.stringToBytes(str, getEncoding());
			append(bytes);
        } catch (UnsupportedEncodingException e) {
            TransformException te = TransformException.createFormatted("SRT666");
            te.setDetail(e);
            throw te;
		}
    }

    public void append(RawMessage message) throws TransformException {
        checkAllowWrite();
        appendRawMessage(this, message);
    }

    public static void appendRawMessage(RawMessage to, RawMessage message) throws TransformException {
        // Copies in 96K chunks through one buffer until getBytes returns 0; the target may be any
        // RawMessage, not only a file.
        byte[] buffer = new byte[DEFAULT_BUFFER_LENGTH];
        long pos=0;
        while (true) {
            long read = message.getBytes(pos,buffer,0,buffer.length);
            if (read == 0)
                break;
            to.append(buffer,0,(int)read);
            pos += read;
        }
    }

    public void appendold(RawMessage message) throws TransformException {
        checkAllowWrite();
        System.out.println("appendRawMessage");
        long length = message.getLength();
        if (length < DEFAULT_BUFFER_LENGTH) {
            append(message.getAsBytes());
        }
        else {
            System.out.println("appendRawMessage2 "+ length);
            byte[] buffer = new byte[DEFAULT_BUFFER_LENGTH];
            for (int pos=0; pos < length;) {
                long read = message.getBytes(pos,buffer,0,buffer.length);
                append(buffer,0,(int)read);
                pos += read;
            }
        }
    }

    private void checkAllowWrite() {
        // no write restrictions are enforced
    }
}
