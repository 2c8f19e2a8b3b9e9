/*
 * Writes transform output to one OutputStream. Byte data (byte arrays and Binary contents) goes
 * straight to the stream, and character data (char arrays, String, StringBuffer) goes through an
 * OutputStreamWriter layered on the same stream. Each successful write is flushed at once, so
 * output from the two paths lands in call order. Unsupported types and I/O failures surface as a
 * TransformException, which ClientResource builds from a message code.
 */
package com.ixnodor.transform.runtime.external.client;

import com.ixnodor.transform.runtime.Binary;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.ClientResource;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class StreamOutputWriter {

    /**
     * Character writer over os using the platform default charset, since none is given. Both
     * fields share one stream, which is why each branch flushes its own path right after writing.
     */
    Writer writer;
    OutputStream os;

    public StreamOutputWriter(OutputStream os) {
        writer = new OutputStreamWriter(os);
        this.os = os;
    }

    /**
     * Synchronized so concurrent callers cannot interleave partial writes on the shared stream. A
     * RawMessage is unwrapped and dispatched again through this same method, which reenters the
     * lock it already holds.
     */
    public synchronized void write(Object data)
        throws TransformException {
        try {
            if (data instanceof RawMessage) {
                write(((RawMessage) data).getAsObject());
            } else if (data instanceof byte[]) {
                os.write((byte[]) data);
                os.flush();
            } else if (data instanceof Binary) {
                Binary binary = (Binary)data;
                os.write(binary.getAsBytes());
                os.flush();
            } else if (data instanceof char[]) {
                writer.write((char[]) data);
                writer.flush();
            } else if (data instanceof String || data instanceof StringBuffer) {
                writer.write(data.toString());
                writer.flush();
            } else {
                throw ClientResource.createFormatted(transformExceptionClass == null ?
                         (transformExceptionClass = classForName("com.ixnodor.transform.runtime.TransformException")) : transformExceptionClass, "CLNT102", data.getClass().getName());
            }
        } catch (IOException e) {
            throw ClientResource.createFormatted(transformExceptionClass == null ?
             (transformExceptionClass = classForName("com.ixnodor.transform.runtime.TransformException")) : transformExceptionClass, "CLNT103", new Object[] { e });
        }
    }

    public void close() throws TransformException {
        try {
            os.close();
        } catch (IOException e) {
            TransformException te = ClientResource.createFormatted(transformExceptionClass == null ?
             (transformExceptionClass = classForName("com.ixnodor.transform.runtime.TransformException")) : transformExceptionClass, "CLNT104");
            te.setDetail(e);
            throw te;
        }
    }

    /**
     * Lazily cached Class of TransformException used by the error factories. classForName turns a
     * ClassNotFoundException into a NoClassDefFoundError.
     */
    static Class transformExceptionClass;
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e){
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
