/*
 * Adapts a plain Object array of simulator inputs to the Arguments interface, where each element
 * is either a String or a byte array. Callers read an element by index as text, or wrap it as a
 * RawMessage, either as a streaming input source or as a filled in-memory message.
 */
package com.ixnodor.transform.runtime.external.client.execute;

import com.ixnodor.transform.runtime.ByteArrayInputSource;
import com.ixnodor.transform.runtime.MemoryRawOutputMessage;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.StringInputSource;
import com.ixnodor.transform.runtime.TransformException;

import java.io.IOException;

public class SimulatorArguments implements Arguments {

    /**
     * Kept as the caller's array, so later changes by the caller are visible here.
     */
    Object[] arguments;

    public SimulatorArguments(Object[] objects) {
        this.arguments = objects;
    }

    public int length() {
        return arguments.length;
    }

    public String getName(int index) {
        // Names are positional only, for example index 2 gives "arg2".
        return "arg" + index;
    }

    public String getArgument(int i) {
        Object arg = arguments[i];
        // Only String elements pass; a byte array element throws ClassCastException here.
        return (String) arg;
    }

    public RawMessage createInputSource(int i)
            throws TransformException, IOException {
        Object arg = arguments[i];
        if (arg instanceof byte[]) {
            byte[] b = (byte[]) arg;
            return new ByteArrayInputSource(b);
        } else if (arg instanceof String) {
            String str = (String) arg;
            return new StringInputSource(str);
        } else {
            // Any element that is neither byte[] nor String, including null, is rejected.
            throw new TransformException("Type conversion error");
        }
    }

    /**
     * Copies the element into a new in-memory message; rawAccess is not read. Elements of other
     * types leave the message empty rather than throwing.
     */
    public RawMessage createInputSource(int i, boolean rawAccess) throws TransformException, IOException {
        Object arg = arguments[i];
        MemoryRawOutputMessage ms = new MemoryRawOutputMessage(null);

        if (arg instanceof byte[]) {
            byte[] b = (byte[]) arg;
            ms.append(b);
        } else if (arg instanceof String) {
            String str = (String) arg;
            ms.append(str);
        }
        return ms;
    }
    
    /**
     * Returns null for every input.
     */
    public RawMessage createInputSource(String arg, boolean rawAccess) throws TransformException, IOException {
        return null;
    }
}
