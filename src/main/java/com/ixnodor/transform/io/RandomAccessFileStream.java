/*
 * Exposes a local file as a random-access stream by passing every read, write, seek and length
 * query to one RandomAccessFile, so reads and writes share a single position. The path is checked
 * for NUL characters before the file is opened, and close must be called to release the file.
 */
package com.ixnodor.transform.io;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A file read and written through one position, as by RandomAccessFile.
 */
public class RandomAccessFileStream extends AbstractRandomAccessStream {

    private final RandomAccessFile file;

    /**
     * @param mode "r" or "rw", as for RandomAccessFile
     */
    public RandomAccessFileStream(String fileName, String mode) throws FileNotFoundException {
        // The check runs first, so a name holding a NUL character fails with
        // IllegalArgumentException before any file is opened.
        SafeFile.doFileCheck(fileName);
        file = new RandomAccessFile(fileName, mode);
    }

    public int read() throws IOException {
        return file.read();
    }

    public int read(byte[] b, int off, int len) throws IOException {
        return file.read(b, off, len);
    }

    public void write(int b) throws IOException {
        file.write(b);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        file.write(b, off, len);
    }

    public void seek(long pos) throws IOException {
        file.seek(pos);
    }

    public long getPosition() throws IOException {
        return file.getFilePointer();
    }

    public long length() throws IOException {
        return file.length();
    }

    /**
     * A negative n counts as zero, and the move stops at the end of the file: at position 10 of a
     * 15-byte file, skip(20) seeks to 15 and returns 5.
     */
    public long skip(long n) throws IOException {
        long start = file.getFilePointer();
        long newPos = Math.min(start + Math.max(n, 0), file.length());
        file.seek(newPos);
        return newPos - start;
    }

    public void close() throws IOException {
        file.close();
    }
}
