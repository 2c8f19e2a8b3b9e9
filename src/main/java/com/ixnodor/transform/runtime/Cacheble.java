/*
 * Implementations must read fields back in the same order and format in which write wrote them,
 * since a DataOutput stream carries no field names.
 */
package com.ixnodor.transform.runtime;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Marks a section whose elements are cached outside memory; sections built from it, and output
 * written from its elements, are handled element by element. Its elements are written to and read
 * back from a data stream.
 */
public interface Cacheble {

    void write(DataOutput out) throws IOException;

    void read(DataInput in) throws IOException;
}
