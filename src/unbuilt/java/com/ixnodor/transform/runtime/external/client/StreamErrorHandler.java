/*
 * Error handler that counts each reported TransformException and prints it as XML to a PrintStream
 * over the given stream. Each entry includes the data record and stack trace, and the stream is
 * flushed after every error.
 */
package com.ixnodor.transform.runtime.external.client;

import com.ixnodor.transform.runtime.LookupContext;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformErrorHandler;
import com.ixnodor.transform.runtime.TransformException;

import java.io.OutputStream;
import java.io.PrintStream;

public class StreamErrorHandler implements TransformErrorHandler {

    LookupContext cxt;
    PrintStream ps;
    int errors = 0;
    boolean includeDataRecord = true;
    boolean includeStackTrace = true;

    public StreamErrorHandler(OutputStream os) {
        ps = new PrintStream(os);
    }

    /**
     * Closing nulls the stream, so onError must not be called afterwards. A second close does
     * nothing.
     */
    public void close() {
        if (ps != null) {
            ps.close();
            ps = null;
        }
    }

    public void setLookupContext(LookupContext cxt) {
        this.cxt = cxt;
    }

    public int getErrorCount() {
        return errors;
    }

    public void onError(TransformException e, TransformContext cxt) {
        errors++;
        ps.println(e.toXMLString(includeDataRecord, includeStackTrace));
        ps.flush();
    }
}
