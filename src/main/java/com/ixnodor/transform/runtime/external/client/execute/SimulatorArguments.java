/*
 * Supplies in-memory arguments to testers: each element is expected to be a byte array or a String
 * and is turned into an input source on request, named "arg0", "arg1" and so on, and never
 * reported as a file.
 */
package com.ixnodor.transform.runtime.external.client.execute;

import com.ixnodor.transform.runtime.ByteArrayInputSource;
import com.ixnodor.transform.runtime.MemoryRawOutputMessage;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.StringInputSource;
import com.ixnodor.transform.runtime.TransformException;

import java.io.IOException;

public class SimulatorArguments implements Arguments {

    Object[] arguments;
    
    public SimulatorArguments(Object[] arguments) {
        this.arguments = arguments;        
    }
    
    public int length() {
        return arguments.length;
    }

    public String getName(int index) {
        return "arg" + index;
    }

    public String getArgument(int index) {
        Object argument = arguments[index];
        // A byte-array element fails here with ClassCastException; only String elements can be
        // read as text.
        return (String) argument;
    }

    public boolean isFile(int index) {
        return false;
    }
    
    /**
     * Byte arrays and Strings become matching input sources; any other type, including null, fails
     * with a TransformException.
     */
    public RawMessage createInputSource(int index) throws TransformException, IOException {
        Object lightWeightArg = arguments[index];
        if (lightWeightArg instanceof byte[]) {
            byte[] bytes = (byte[]) lightWeightArg;
            return new ByteArrayInputSource(bytes);
        } else if (lightWeightArg instanceof String) {
            String s = (String) lightWeightArg;
            return new StringInputSource(s);
        }
        throw new TransformException("Type conversion error");
    }

    /**
     * Builds a memory message and ignores seek and readWrite; an element of any other type yields
     * an empty message instead of an error.
     */
    public RawMessage createInputSource(int index, boolean seek, boolean readWrite)  throws TransformException, IOException {        
        Object lightWeightArg = arguments[index];
        MemoryRawOutputMessage message = new MemoryRawOutputMessage(null);
        if (lightWeightArg instanceof byte[]) {
            byte[] bytes = (byte[]) lightWeightArg;
            message.append(bytes);
        } else if (lightWeightArg instanceof String) {
            String s = (String) lightWeightArg;
            message.append(s);
        }
        return message;        
    }
    
    /**
     * Lookup by name always returns null here.
     */
    public RawMessage createInputSource(String name, boolean seek, boolean readWrite) throws TransformException, IOException {
        return null;        
    }
}
