/*
 * Deserializes objects while resolving their classes through a supplied class loader first.
 */
package com.ixnodor.transform.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * Reads serialized objects whose classes are found through the given class loader, such as the
 * loader of a cartridge, rather than the loader of this class.
 */
public class ObjectInputStreamWithLoader extends ObjectInputStream {

    private final ClassLoader loader;

    public ObjectInputStreamWithLoader(InputStream in, ClassLoader loader) throws IOException {
        super(in);
        this.loader = loader;
    }

    protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        try {
            // Passing false loads the class without running its static initializers. If the loader
            // does not have the class, the default resolution of ObjectInputStream is tried before
            // ClassNotFoundException reaches the caller.
            return Class.forName(desc.getName(), false, loader);
        } catch (ClassNotFoundException e) {
            return super.resolveClass(desc);
        }
    }
}
