/*
 * Base for batch output writers in which the start, end, body start and body end hooks do nothing
 * and return null, so subclasses override only the steps they need. The service element is passed
 * on to UniversalOutputWriter unchanged.
 */
package com.ixnodor.transform.runtime.universal;

import com.ixnodor.transform.runtime.AbstractServiceElement;
import com.ixnodor.transform.runtime.BatchOutputWriter;
import com.ixnodor.transform.runtime.TransformException;

public abstract class UniversalBatchOutputWriter extends UniversalOutputWriter
        implements BatchOutputWriter {
    protected UniversalBatchOutputWriter(
            AbstractServiceElement serviceElement) {
        super(serviceElement);
    }
    public Object writeStartMessage() throws TransformException   {
        return null;
    }
    public Object writeEndMessage() throws TransformException  {
        return null;
    }
    public Object writeBodyStart() {
        return null;
    }
    public Object writeBodyEnd() {
        return null;
    }
}
