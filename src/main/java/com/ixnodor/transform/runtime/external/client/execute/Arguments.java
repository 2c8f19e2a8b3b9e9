/*
 * An indexed list of test inputs. For each index below length() it gives a display name, the raw
 * text, whether the text names a file, and a RawMessage opened from it. One overload opens a
 * message by name instead of by index.
 */
package com.ixnodor.transform.runtime.external.client.execute;

import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformException;

import java.io.IOException;

public interface Arguments {
    int length();

    String getName(int i);

    String getArgument(int i);

    boolean isFile(int i);

    RawMessage createInputSource(int i)
            throws TransformException,
                   IOException;

    RawMessage createInputSource(int i, boolean writeable, boolean swapToDisk)
            throws TransformException,
                   IOException;

    RawMessage createInputSource(String argumentName, boolean writeable, boolean swapToDisk)
            throws TransformException,
                   IOException;
}
