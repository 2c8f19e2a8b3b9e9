/*
 * Writes one message object to an OutputStream, choosing bytes or text by the object's runtime
 * type. Byte arrays and Binary go straight to the stream; char arrays, Strings and StringBuffers
 * go through a character writer using the platform default charset; a RawMessage is unwrapped
 * first. Every successful write is flushed, and I/O failures surface as TransformException.
 */
package com.ixnodor.transform.runtime.external.client;

import com.ixnodor.transform.runtime.Binary;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformException;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class StreamOutputWriter {
    
    /**
     * Wraps the same stream as os; both paths flush after each write, so text held in the writer
     * never lands after raw bytes written later.
     */
    Writer writer;
    OutputStream os;

    public StreamOutputWriter (OutputStream os) {
        writer = new OutputStreamWriter(os);
        this.os = os;
    }

    public synchronized void write(Object data) throws TransformException {
        try {
            if (data instanceof RawMessage) {
                // Recurses on the unwrapped object; the method lock is reentrant, so the nested
                // call does not block.
                write(((RawMessage)data).getAsObject());
                
            } else if (data instanceof byte[])  { // writes as raw bytes
                os.write((byte[])data);
                os.flush();
            } else if (data instanceof Binary) { // writes as raw bytes
                Binary binary = (Binary) data;
                os.write(binary.getAsBytes());
                os.flush();
            } else if (data instanceof char[])  { // writes as text
                writer.write((char[])data);
                writer.flush();
            } else if (data instanceof String || data instanceof StringBuffer) { // writes as text
                writer.write(data.toString());
                writer.flush();
            } else  {
                // Any other type is rejected with its class name as the argument; a null data
                // falls through to here and fails with NullPointerException on getClass.
                throw ClientResource.createFormatted(TransformException.class,
                        "CLNT102", data.getClass().getName());
            }
        } catch (IOException e) {
            throw ClientResource.createFormatted(TransformException.class, "CLNT103", new Object[] { e });
        }
    }

    public void close() throws TransformException {
        try {
            // Closes only the underlying stream, not writer; since every write has already
            // flushed, no buffered text is lost.
            os.close();
        } catch (IOException e) {
            TransformException te = ClientResource.createFormatted(TransformException.class, "CLNT104");
            te.setDetail(e);
            throw te;
        }
    }
}
