/*
 * Treats each command-line string as a file path. Its name is the last path component, and input
 * sources are opened through Execute.createFileInputSource with the encoding given at
 * construction.
 */
package com.ixnodor.transform.runtime.external.client.execute;

import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformException;

import java.io.File;
import java.io.IOException;

public class CommandLineArguments implements Arguments {
    String[] arguments;
    private String encoding;
    public CommandLineArguments(String[] args, String srcCodename) {
        this.arguments = args;
        this.encoding = srcCodename;
    }

    public int length() {
        return arguments.length;
    }

    public String getName(int i) {
        // getName and getArgument return null past the end of the array. isFile and
        // createInputSource index the array directly and throw ArrayIndexOutOfBoundsException
        // instead.
        if (arguments.length > i) {
            return new File(arguments[i]).getName();
        }
        return null;
    }

    public String getArgument(int i) {
        if (arguments.length > i) {
            return arguments[i];
        }
        return null;
    }

    public boolean isFile(int index) {
        File file = new File(arguments[index]);
        // A missing path and a directory both count as not a file.
        return file.exists() && !file.isDirectory();
    }

    public RawMessage createInputSource(int index)
            throws TransformException, IOException {
        return Execute.createFileInputSource(arguments[index], encoding);
    }

    public RawMessage createInputSource(int index, boolean writeable, boolean swapToDisk)
            throws TransformException, IOException {
        return Execute.createFileInputSource(arguments[index], encoding, writeable, swapToDisk);
    }

    public RawMessage createInputSource(String argumentName, boolean writeable, boolean swapToDisk)
            throws TransformException, IOException {
        // The name is used directly as a path; it is not looked up among the arguments.
        return Execute.createFileInputSource(argumentName, encoding, writeable, swapToDisk);
    }
}
