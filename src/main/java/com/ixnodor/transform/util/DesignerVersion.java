/*
 * Holds the product version as a string and as a parsed Version, plus a mutable snapshot flag.
 */
package com.ixnodor.transform.util;

public final class DesignerVersion {

    public static final String DESINGER_VERSION_STR = "6.4.0";

    public static boolean SNAPSHOT_VERSION = false;

    public static final Version DESIGNER_VERSION = new Version(
            DESINGER_VERSION_STR);

}
