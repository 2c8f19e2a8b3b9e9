/*
 * Treats each command-line argument as a file path and opens it as a RawMessage through Execute,
 * using the encoding given at construction.
 */
package com.ixnodor.transform.runtime.external.client.execute;

import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformException;

import java.io.File;
import java.io.IOException;

public class CommandLineArguments implements Arguments {

    /**
     * Indexes range over this array; an out-of-range index fails at array access.
     */
    String[] arguments;
    private String encoding;

    public CommandLineArguments(String[] arguments, String encoding) {
        this.arguments = arguments;
        this.encoding = encoding;
    }

    public int length() {
        return arguments.length;
    }

    public String getName(int index) {
        // Only the last path component is kept, so "in/orders/a.txt" is named "a.txt".
        return new File(arguments[index]).getName();
    }

    public String getArgument(int index) {
        return arguments[index];
    }

    public RawMessage createInputSource(int index) throws TransformException, IOException {
        return Execute.createFileInputSource(arguments[index],encoding);
    }

    public RawMessage createInputSource(int index, boolean readWrite) throws TransformException, IOException {
        return Execute.createFileInputSource(arguments[index],encoding,readWrite);
    }

    /**
     * Opens the given path directly, without consulting the argument array.
     */
    public RawMessage createInputSource(String name, boolean readWrite) throws TransformException, IOException {
        return Execute.createFileInputSource(name,encoding,readWrite);
    }

    

}
