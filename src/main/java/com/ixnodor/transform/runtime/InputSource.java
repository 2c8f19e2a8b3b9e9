/*
 * Gives several views of the same input content. It can be read whole, as a stream, bytes, a
 * string or the held object, or read by position through getByte and getBytes. Most reads may
 * throw TransformException.
 */
package com.ixnodor.transform.runtime;

import java.io.InputStream;

/**
 * Input that a message is parsed from: a string, bytes, a stream or a file, read as a whole or
 * byte by byte.
 */
public interface InputSource {

    /** A name for the input, such as its file name. */
    String getName();

    void setName(String name);

    InputStream getAsStream() throws TransformException;

    byte[] getAsBytes() throws TransformException;

    String getAsString() throws TransformException;

    String getAsString(String encoding) throws TransformException;

    /** The content in the form it is held in: a String, byte[], Binary... */
    Object getAsObject() throws TransformException;

    /**
     * getLength returns an int, so use getLongLength for content that may be longer than an int
     * can hold.
     */
    int getLength() throws TransformException;

    long getLongLength() throws TransformException;

    /**
     * The position is a long, matching getLongLength, and the byte comes back as an int.
     */
    int getByte(long at) throws TransformException;

    /** Copies num_chars bytes from start_index into toRet at destLocation; returns the count. */
    int getBytes(long start_index, byte[] toRet, int destLocation, int num_chars) throws TransformException;

    /** True when the content is bytes rather than text. */
    boolean isBinary();

    String getEncoding();

    void setEncoding(String encoding);

    /** Releases what the input holds (streams, temporary files). */
    void dispose() throws TransformException;
}
