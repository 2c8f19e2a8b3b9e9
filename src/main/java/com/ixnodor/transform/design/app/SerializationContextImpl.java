/*
 * Serialization context that prints messages and errors to two supplied writers and keeps every
 * error in a list; with stopOnError set, onError throws only after recording and printing, so the
 * failing error is still counted and shown.
 */
package com.ixnodor.transform.design.app;

import com.ixnodor.transform.design.serial.AbstractSerializationContext;
import com.ixnodor.transform.design.serial.SerialException;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class SerializationContextImpl extends AbstractSerializationContext
{

    public SerializationContextImpl(Designer designer, PrintWriter out,
            PrintWriter err)
    {
        super(designer);
        this.out = out;
        this.err = err;
    }

    public boolean isStopOnError()
    {
        return stopOnError;
    }

    public void setStopOnError(boolean stopOnError)
    {
        this.stopOnError = stopOnError;
    }
    
    public PrintWriter getErrorStream()
    {
        return err;
    }

    public PrintWriter getOutputStream()
    {
        return out;
    }
    
    public void onError(String error) throws SerialException
    {
        errors.add(error);
        err.println(error);
        if ( stopOnError )
            throw new SerialException(error);
    }

    public void onMessage(String message)
    {
        out.println(message);
    }
    
    public int getErrorCount()
    {
        return errors.size();
    }
    
    /**
     * Returns the live list, so callers see errors added later, and any change they make also
     * alters getErrorCount.
     */
    public List getErrors()
    {
        return errors;
    }

    /**
     * Defaults to false, so errors are collected without interrupting serialization.
     */
    private boolean stopOnError;
    List errors = new ArrayList();
    PrintWriter out;
    PrintWriter err;
}
