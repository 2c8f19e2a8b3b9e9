/*
 * Splits writing an external object into three generated steps and gathers their results into one
 * array, so a caller gets the header, data and trailer output together.
 */
package com.ixnodor.transform.runtime;

/**
 * A simple output writer whose output is made of three parts, written by the generated
 * subclass: the header, the data and the trailer of the external object.
 */
public abstract class AbstractSimpleOutputWriter extends AbstractSimpleOutputWriterBase {

    private static final long serialVersionUID = 1L;

    protected AbstractSimpleOutputWriter(AbstractServiceElement serviceElement) {
        super(serviceElement);
    }

    public abstract Object writeHeader(DataObject header, TransformContext cxt) throws TransformException;

    public abstract Object writeData(DataObject data, TransformContext cxt) throws TransformException;

    public abstract Object writeTrailer(DataObject trailer, TransformContext cxt) throws TransformException;

    /** Returns the output of the header, the data and the trailer, in that order. */
    public Object write(ExternalObject externalObject, TransformContext cxt) throws TransformException {
        // The result is an Object[3]: index 0 holds the header, 1 the data and 2 the trailer. If a
        // writer throws, the later parts are not written and no array is returned.
        Object[] messageParts = new Object[3];
        messageParts[0] = writeHeader(externalObject.getHeader(), cxt);
        messageParts[1] = writeData(externalObject.getData(), cxt);
        messageParts[2] = writeTrailer(externalObject.getTrailer(), cxt);
        return messageParts;
    }
}
