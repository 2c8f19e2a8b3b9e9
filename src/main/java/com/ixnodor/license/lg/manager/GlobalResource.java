package com.ixnodor.license.lg.manager;

import com.ixnodor.license.ResourceHook;

import java.io.InputStream;

/**
 * This class is responsible for abstraction of resources. Resources are looked up relative to this class.
 */
public class GlobalResource implements ResourceHook {

    /**
     * Resolves relative to this class's package unless the name starts with "/", and returns null
     * if nothing is found.
     */
    public InputStream getResourceStream(String name) {
        InputStream stream = getClass().getResourceAsStream(name);
        return stream;
    }
}
