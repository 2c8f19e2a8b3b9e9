package com.ixnodor.transform.util;

/**
 * Finds the programs of the Java runtime that this program runs on.
 */
public class JavaEnvUtils {

    /**
     * The full path of the runtime's program of that name, such as "java".
     */
    public static String getJreExecutable(String command) {
        return org.apache.tools.ant.util.JavaEnvUtils.getJreExecutable(command);
    }
}
