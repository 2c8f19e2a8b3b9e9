/*
 * Makes the simple delimited writer usable as a batch writer, so a BatchWriter can drive it record
 * by record. The header, the records and the trailer are written the inherited way. The four
 * section hooks of the batch contract produce nothing.
 */
package com.ixnodor.transform.runtime.ascii;

import com.ixnodor.transform.runtime.AbstractServiceElement;
import com.ixnodor.transform.runtime.BatchOutputWriter;

/**
 * Delimited writer of a message in multi-record mode without a record group: the generated
 * subclass writes the header, one record per writeData and the trailer, as the simple writer does,
 * so the message can be written whole or record by record through a BatchWriter. A delimited
 * batch has no start, body start, body end or end section.
 */
public abstract class ASCIIDelimitedBatchOutputWriter extends ASCIIDelimitedSimpleOutputWriter implements BatchOutputWriter {

    private static final long serialVersionUID = 1L;

    protected ASCIIDelimitedBatchOutputWriter(AbstractServiceElement serviceElement) {
        super(serviceElement);
    }

    /**
     * Like the other three section methods, this returns null, so no output is written for the
     * section.
     */
    public Object writeStartMessage() {
        return null;
    }

    public Object writeBodyStart() {
        return null;
    }

    public Object writeBodyEnd() {
        return null;
    }

    public Object writeEndMessage() {
        return null;
    }
}
