/*
 * Reads JVM system properties for the user name, user directory, temp directory and architecture,
 * and loads native libraries by name. loadLibrary adds a 64 suffix on 64-bit JVMs and falls back
 * to a bin directory under the designer.home property. The out and err writers flush on every
 * println.
 */
package com.ixnodor.transform.lang;

import java.io.File;
import java.io.PrintWriter;

/**
 * Utility operations for system
 */
public class SystemUtil
{
    public static String getUserName()
    {
        return System.getProperty("user.name");
    }

    public static String getUserDir()
    {
        return System.getProperty("user.dir");
    }


    public static String getTempDir() { return System.getProperty("java.io.tmpdir"); }

    public static void loadLibrary(String name)
    {
        // Example: "foo" becomes "foo64" when os.arch ends in 64, such as amd64 or aarch64; the
        // suffixed name is also used in the fallback path.
        if (is64Bit())
            name += "64";
        try
        {
            System.loadLibrary(name);
        }
        catch (Error e)
        {
            // Fall back to the library in the designer's bin directory
            String path = new File(new File(System.getProperty("designer.home"), "bin"), name + ".dll").getAbsolutePath();
            // If designer.home is unset, File treats the null parent as absent, so the path
            // resolves against bin in the current directory.
            System.load(path);
        }
    }

    public static boolean is64Bit()
    {
        return System.getProperty("os.arch").endsWith("64");
    }


    public static final PrintWriter out = new PrintWriter(System.out, true);
    public static final PrintWriter err = new PrintWriter(System.err, true);
}
