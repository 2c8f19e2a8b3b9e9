/*
 * Describes an indexed set of named sample inputs, each with a raw argument string, that can be
 * opened as RawMessage input sources, optionally read-write or by name.
 */
package com.ixnodor.transform.runtime.external.client.execute;

import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformException;

import java.io.IOException;

public interface Arguments {
    int length();
    String getName(int index);
    String getArgument(int index);
    RawMessage createInputSource(int index)throws TransformException, IOException;
    RawMessage createInputSource(int index, boolean readWrite)throws TransformException, IOException;
    RawMessage createInputSource(String name, boolean readWrite)throws TransformException, IOException;
}
