/*
 * Base for writers of single fixed-width messages. Subclasses write the header, data and trailer,
 * and get record builders from createOutputRecord.
 */
package com.ixnodor.transform.runtime.asciifixed;

import com.ixnodor.transform.runtime.AbstractServiceElement;
import com.ixnodor.transform.runtime.AbstractSimpleOutputWriter;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;

public abstract class ASCIIFixedSimpleOutputWriter extends AbstractSimpleOutputWriter {

    protected ASCIIFixedSimpleOutputWriter(AbstractServiceElement serviceElement) {
        super(serviceElement);
    }

    public abstract Object writeData(DataObject internalData, TransformContext cxt)
        throws TransformException;
    public abstract Object writeHeader(DataObject data, TransformContext cxt) 
        throws TransformException;
     public abstract Object writeTrailer(DataObject data, TransformContext cxt) 
        throws TransformException;

    /**
     * Each call makes a separate FixedOutputWriter that reports write errors through this
     * element's exception handler, so records built in sequence do not share state.
     */
    protected FixedOutputWriter createOutputRecord() {
        return new FixedOutputWriter(getExceptionHandler());
    }

}
