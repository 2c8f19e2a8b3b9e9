package com.ixnodor.transform.runtime;

/**
 * Writes the object of a message in its output format; see SimpleOutputWriter and
 * BatchOutputWriter for the ways it is called.
 */
public interface OutputWriter {
}
