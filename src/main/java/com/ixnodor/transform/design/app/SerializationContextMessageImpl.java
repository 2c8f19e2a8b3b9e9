/*
 * Serialization context that forwards messages and errors to a MessageListener while counting
 * errors locally; unlike the writer-based context, onError never throws, so serialization
 * continues after any error.
 */
package com.ixnodor.transform.design.app;

import com.ixnodor.transform.design.serial.AbstractSerializationContext;
import com.ixnodor.transform.util.MessageListener;

import java.util.Vector;

public class SerializationContextMessageImpl extends AbstractSerializationContext
{

    public SerializationContextMessageImpl(Designer designer,
            MessageListener listener)
    {
        super(designer);
        this.listener = listener;
    }

    public void onError(String error)
    {
        errors.add(error);
        listener.onError(error);
    }

    public void onMessage(String message)
    {
        listener.onMessage(message);
    }
    
    public int getErrorCount()
    {
        return errors.size();
    }

    Vector errors = new Vector();
    MessageListener listener;
}
