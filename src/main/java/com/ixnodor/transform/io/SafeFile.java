/*
 * Refuses any path containing a NUL character before it reaches java.io.File, either through the
 * constructors or through the static doFileCheck. A null path passes the check unchanged.
 */
package com.ixnodor.transform.io;

import java.io.File;

/**
 * A File whose path is checked before use: a path holding a NUL character, which the operating
 * system would cut short and so open another file than the one named, is refused.
 */
public class SafeFile extends File {

    private static final long serialVersionUID = 1L;

    public SafeFile(String pathname) {
        // check returns its argument so that it can run inside the super call, which must be the
        // constructor's first statement.
        super(check(pathname));
    }

    public SafeFile(String parent, String child) {
        super(check(parent), check(child));
    }

    public SafeFile(File parent, String child) {
        super(parent, check(child));
    }

    /**
     * @throws IllegalArgumentException when the path holds a NUL character
     */
    public static void doFileCheck(String path) {
        check(path);
    }

    private static String check(String path) {
        if (path != null && path.indexOf('\0') != -1) {
            // The NUL is shown as '?' so that the message stays printable.
            throw new IllegalArgumentException("Invalid file name: " + path.replace('\0', '?'));
        }
        return path;
    }
}
