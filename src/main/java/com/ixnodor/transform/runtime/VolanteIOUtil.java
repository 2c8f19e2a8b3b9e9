/*
 * Creates temporary files through File.createTempFile, in the default or a given directory.
 */
package com.ixnodor.transform.runtime;

import java.io.File;
import java.io.IOException;

/**
 * File helpers of the runtime: the temporary files that large messages spill to.
 */
public class VolanteIOUtil {

    /** A new empty file in the default temporary directory. */
    public static File createTempFile(String prefix, String suffix) throws IOException {
        // File.createTempFile needs a prefix of at least three characters and uses .tmp when the
        // suffix is null; the file is not deleted on exit.
        return File.createTempFile(prefix, suffix);
    }

    /** A new empty file in the given directory. */
    public static File createTempFile(String prefix, String suffix, File directory) throws IOException {
        return File.createTempFile(prefix, suffix, directory);
    }
}
