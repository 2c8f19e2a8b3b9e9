/*
 * Invokable entry point that parses SWIFT input into a caller-supplied DataObject. args[0] is the
 * input, as a RawMessage, String or byte array, and args[1] is the target, which is filled by
 * CommonSwiftHelper.parse and returned. String and byte inputs are wrapped in input sources first.
 */
package com.ixnodor.transform.design.swift.runtime.common;

import com.ixnodor.transform.runtime.ByteArrayInputSource;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.StringInputSource;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformContextImpl;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.handler.IInvokable;

public class ParseSwiftGeneric implements IInvokable
{
    public Object run (Object [] args, TransformContext cxt) throws TransformException
    {
        Object source = null;
        if (args[0] instanceof RawMessage)
            source = (RawMessage)args[0];
        else if (args[0] instanceof String)
        {
            String text = (String)args[0];
            source = new StringInputSource(text);

        }
        else if (args[0] instanceof byte[])
        {
            source = new ByteArrayInputSource ((byte[])args[0]);
        }
        
        // The cxt argument is not used; parsing always gets a new TransformContextImpl.
        CommonSwiftHelper.parse ((RawMessage)source, (DataObject)args[1], new TransformContextImpl ());
        return args[1];
    }

}
