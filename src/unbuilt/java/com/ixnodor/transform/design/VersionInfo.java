/*
 * Wraps a parsed Version and keeps its major, minor and micro parts as ints, the micro part
 * serving as the patch number. The ordering methods here look only at major and minor, while the
 * flagged compareTo and toString go to the wrapped Version.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.util.Version;

import java.io.Serializable;

/**
 * Holds major, minor and patch version information.
 */
public class VersionInfo implements Serializable, Comparable{

    private int majorVersion;
    private int minorVersion;
    private int patchNumber;
    private Version version;

    private static final long serialVersionUID = -8087809532704668123L;

    public VersionInfo(String versionStr) throws IllegalArgumentException{

        this.version = new Version(versionStr);
        this.majorVersion = version.getMajorVersion();
        this.minorVersion = version.getMinorVersion();
        this.patchNumber = version.getMicroVersion();
    }

    /**
     * Creates new VersionInfo
     */
    public VersionInfo(int majorVersion, int minorVersion, int patchNumber) {
        version = new Version(majorVersion + "." + minorVersion + "." + patchNumber);
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
        this.patchNumber = patchNumber;
    }

    public int getMajorVersion(){
        return majorVersion;
    }

    public int getMinorVersion(){
        return minorVersion;
    }

    public int getPatchNumber() {
        return patchNumber;
    }

    /**
     * Compares major first, then minor, ignoring the patch, so 2.4.0 counts as greater or equal to
     * 2.4.9, and 3.0.0 to 2.9.0.
     */
    public boolean isVersionGreaterOrEqualThan(VersionInfo checkVersion){
        return majorVersion > checkVersion.majorVersion
                || majorVersion == checkVersion.majorVersion
                    && minorVersion >= checkVersion.minorVersion;
    }

    public int compareTo(Object o) {
        VersionInfo other = (VersionInfo) o;
        // When majors are equal the minor difference decides: 2.1.x against 2.3.x returns -2, and
        // the patch is never compared.
        if (majorVersion == other.majorVersion) {
            return minorVersion - other.minorVersion;
        } else {
            return majorVersion - other.majorVersion;
        }
    }

    public int compareTo(VersionInfo o, boolean considerPath) {
        VersionInfo other = (VersionInfo) o;
        // Ordering and the meaning of considerPath are left to the wrapped Version.
        return version.compareTo(other.version, considerPath);
    }

    public String toString() {
        return version.toString();
    }

}
