package com.ixnodor.transform.util;

/**
 * The enum for convenience of java version conversion.
 */
public enum JavaVersionHelper {
    JAVA7("7", new String[]{"1.7", "7", "7.0"}), //$NON-NLS-1$,$NON-NLS-2$
    JAVA8("8", new String[]{"1.8", "8", "8.0"}), //$NON-NLS-1$,$NON-NLS-2$
    JAVA9("9", new String[]{"1.9", "9", "9.0"}), //$NON-NLS-1$,$NON-NLS-2$
    JAVA10("10", new String[]{"10", "10.0"}),
    JAVA11("11", new String[]{"11", "11.0"});

    private final String displayVersion;

    private final String[] internalVersions;

    JavaVersionHelper(String displayVersion, String[] internalVersion) {
        this.displayVersion = displayVersion;
        this.internalVersions = internalVersion;
    }

    /**
     * Gets display version of java.
     *
     * @param internalVersion java internal version, values are as follows:
     *                        <p> 1.7
     *                        7
     *                        7.0
     *                        1.8
     *                        8
     *                        8.0
     * @return display version, values are as follows:
     * <p> 7
     * <p> 8
     */
    public static JavaVersionHelper getDisplayVersion(String internalVersion) {
        // Aliases must match exactly. An unknown or null version falls back to JAVA7, so "1.8"
        // gives JAVA8 and "17" gives JAVA7.
        for (JavaVersionHelper version : values()) {
            if (isValidInternalVersion(internalVersion, version)) {
                return version;
            }
        }
        return JAVA7;
    }

    /**
     * Maps display version to internal version, values are as follows:
     * <li> 1.7
     * <li> 7
     * <li> 7.0
     * <li> 1.8
     * <li> 8
     * <li> 8.0
     *
     * @param displayVersion display version
     * @return java internal version
     */
    public static String getInternalVersion(String displayVersion) {
        for (JavaVersionHelper version : values()) {
            if (StringUtils.equals(version.displayVersion, displayVersion)) {
                // the version array starts with "1"
                if (version == JAVA9) {
                    // JAVA9 maps to "9", not "1.9". The others return their first alias, so "8"
                    // gives "1.8" and "11" gives "11".
                    return version.internalVersions[1];
                } else {
                    return version.internalVersions[0];
                }
            }
        }
        // An unknown display version gives "1.7".
        return JAVA7.internalVersions[0];
    }

    private static boolean isValidInternalVersion(String internalVersion, JavaVersionHelper version){
        for (String ver : version.internalVersions) {
            if (ver.equals(internalVersion)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        // Prints the display version, so JAVA8 shows as "8", not as the constant name.
        return this.displayVersion;
    }
    
    
}
