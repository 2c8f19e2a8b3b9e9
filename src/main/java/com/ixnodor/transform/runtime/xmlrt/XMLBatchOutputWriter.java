/*
 * Writes a batched XML message in separate pieces (message start and end, body start and end,
 * header, each data object and trailer), each delegated to an abstract hook and each returning the
 * output the base writer holds afterwards. Every public step sets the indentation level first: 0
 * for the message start, 1 for header, trailer, body start and message end, 2 for data and body
 * end. Subclasses therefore write at the right depth without tracking nesting. The hooks are fixed
 * by final wrappers, so subclasses supply only the content of each piece.
 */
package com.ixnodor.transform.runtime.xmlrt;

import com.ixnodor.transform.runtime.AbstractServiceElement;
import com.ixnodor.transform.runtime.BatchOutputWriter;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.ExternalObject;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;

/**
 * Superclass for XML Writers that handle batching.  This class should
 * be used as the base class for all XML batched writing.
 */
public abstract class XMLBatchOutputWriter extends XMLOutputWriter implements BatchOutputWriter {
    public XMLBatchOutputWriter(AbstractServiceElement asem) {
        super(asem);
    }

    /**
     * The base writer is initialised only here, so this call must come first for each message; the
     * start hook receives no object and no trailer.
     */
    public final Object writeStartMessage() throws TransformException {
        super.init(null);
        super.setIndent(0);
        writeStartMessage0(null, null);
        return super.getOutput();
    }

    public final Object writeEndMessage() throws TransformException {
        super.setIndent(1);
        writeEndMessage0();
        return super.getOutput();
    }

    public final Object writeBodyStart() {
        super.setIndent(1);
        writeBodyStart0();
        return super.getOutput();
    }

    public final Object writeBodyEnd() {
        super.setIndent(2);
        writeBodyEnd0();
        return super.getOutput();
    }

    /**
     * Context options are hooked up before each header, data and trailer write so the given
     * context applies to that piece.
     */
    public final Object writeHeader(DataObject header, TransformContext cxt) throws TransformException {
        super.setIndent(1);
        hookupContextOptions(cxt);
        writeHeader0(header, cxt);
        return super.getOutput();
    }

    /**
     * A null data object writes nothing but still returns the current output; the finally block
     * fetches output even when writeData0 throws, and the exception still propagates.
     */
    public final Object writeData(DataObject data, TransformContext cxt) throws TransformException {
        super.setIndent(2);
        Object output;
        try {
            if (data != null) {
                hookupContextOptions(cxt);
                writeData0(data, cxt);
            }
        } finally {
        	output = super.getOutput();
        }
        return output;
    }

    public final Object writeTrailer(DataObject data, TransformContext cxt) throws TransformException {
        super.setIndent(1);
        hookupContextOptions(cxt);
        writeTrailer0(data, cxt);
        return super.getOutput();
    }

    /**
     * Writes the start piece of the message.
     */
    protected abstract void writeStartMessage0(ExternalObject object, String trailer) throws TransformException;

    /**
     * Writes the body start piece of the message.
     */
    protected abstract void writeBodyStart0();

    protected abstract void writeBodyEnd0();


    /**
     * Writes the end piece of the message.
     */
    protected abstract void writeEndMessage0() throws TransformException;

    protected abstract void writeHeader0(DataObject header, TransformContext cxt) throws TransformException;

    protected abstract void writeData0(DataObject data, TransformContext cxt) throws TransformException;

    protected abstract void writeTrailer0(DataObject data, TransformContext cxt) throws TransformException;


}
