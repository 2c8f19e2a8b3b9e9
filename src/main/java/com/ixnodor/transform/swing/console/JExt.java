/*
 * Static helpers: getProperty returns its key, setProperty does nothing, and getHomeDirectory
 * reads user.dir.
 */
package com.ixnodor.transform.swing.console;

class JExt {

    static String getProperty(String prop) {
        return prop;//fake implementation
    }

    static void setProperty(String prop, String val) {
    }

    static String getHomeDirectory() {
        return (String) System.getProperties().get("user.dir");
    }
}
