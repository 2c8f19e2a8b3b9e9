/*
 * Serializes the DataObject in args[0] to SWIFT through CommonSwiftHelper.serialize. With one
 * argument, the output goes to an in-memory ASCII message and the text is returned. With a second
 * argument, the output is written into that RawMessage and an empty string is returned.
 */
package com.ixnodor.transform.design.swift.runtime.common;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.MemoryRawOutputMessage;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformContextImpl;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.handler.IInvokable;

public class SerializeSwiftGeneric implements IInvokable
{
    public Object run (Object [] args, TransformContext cxt) throws TransformException
    {
        DataObject messageObject = (DataObject)args[0];
        
        Object output;
        
        if (args.length > 1)
            output = (RawMessage)args[1];
        else
            output = new MemoryRawOutputMessage ("ASCII");
        
        // The caller's cxt is ignored; a new TransformContextImpl is passed instead.
        CommonSwiftHelper.serialize (messageObject, (RawMessage)output, new TransformContextImpl ());
        
        // Only the internally created message is read back; a caller-supplied output keeps its
        // content for the caller.
        if (args.length == 1)
            return ((RawMessage)output).getAsString ();
            
        return "";
    }
}
