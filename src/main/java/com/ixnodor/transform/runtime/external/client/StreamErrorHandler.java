package com.ixnodor.transform.runtime.external.client;

import com.ixnodor.transform.runtime.LookupContext;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformErrorHandler;
import com.ixnodor.transform.runtime.TransformException;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * This error handler writes errors as XML into an OutputStream.
 * 
 */


public class StreamErrorHandler implements TransformErrorHandler {

    LookupContext cxt;
    PrintStream ps;
    int errors = 0;
    /**
     * Neither flag is changed in this class, so every error includes its data record and stack
     * trace.
     */
    boolean includeDataRecord = true;
    boolean includeStackTrace = true;

    public StreamErrorHandler(OutputStream os) {
        ps = new PrintStream(os);
    }

    /**
     * Calls after the first do nothing. onError must not be called after close, because ps is then
     * null.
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

    
    /**
     * 
     * Handles Errors.
     * Counts the error and writes it as XML, with data record and stack trace.
     *
     * @param e the error
     */
    public void onError(TransformException e, TransformContext cxt) {
        // Each error is written as one line and flushed at once, so it is visible even if close is
        // never called.
        errors++;
        ps.println(e.toXMLString(includeDataRecord, includeStackTrace));
        ps.flush();
    }

}
