/*
 * Only passes its arguments to AbstractInputSource: a whole byte array, an array together with a
 * name for the source, or a Binary.
 */
package com.ixnodor.transform.runtime;

/**
 * Input source over bytes held in memory.
 */
public class ByteArrayInputSource extends AbstractInputSource {

    private static final long serialVersionUID = 1L;

    public ByteArrayInputSource(byte[] bytes) {
        super(bytes);
    }

    public ByteArrayInputSource(byte[] bytes, String inputSourceName) {
        super(bytes, inputSourceName);
    }

    public ByteArrayInputSource(Binary binary) {
        super(binary);
    }
}
