/*
 * Holds one package namespace with an optional version, plus a version semantics that controls how
 * toString renders that version as text of the form name;version=value. equals and hashCode use
 * namespace and version but ignore the semantics. packageMatches compares the namespace alone, and
 * PackageInfoList uses it to merge and remove entries regardless of version.
 */
package com.ixnodor.transform.design.codegen;

import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.Version;

public class PackageInfo {


    public PackageInfo(final String namespace, final String version, NamespaceManager.VersionSemantics versionSemantics) {
        this.namespace = fixNamespace(namespace);
        this.version = version;
        this.versionSemantics = versionSemantics;
    }

    /**
     * Leaves versionSemantics at its PROVIDER default.
     */
    public PackageInfo(final String namespace, final String version) {
        this.namespace = fixNamespace(namespace);
        this.version = version;
    }

    public String getVersion() {
        return this.version;
    }

    public boolean packageMatches(final PackageInfo other) {

        return StringUtils.equals(this.namespace, other.namespace);

    }

    @Override
    public boolean equals(final Object o) {

        if (this == o) {

            return true;

        }

        if ((o == null) || (getClass() != o.getClass())) {

            return false;

        }


        final PackageInfo that = (PackageInfo) o;

        if ((this.namespace != null) ? (!this.namespace.equals(that.namespace)) : (that.namespace != null)) {

            return false;

        }

        if ((this.version != null) ? (!this.version.equals(that.version)) : (that.version != null)) {

            return false;

        }

        return true;

    }

    @Override
    public int hashCode() {

        int result;

        result = (this.namespace != null) ? this.namespace.hashCode() : 0;

        result = (31 * result) + ((this.version != null) ? this.version.hashCode() : 0);

        return result;

    }

    public String toString() {

        if (this.version != null) {


            String versionRange = null;
            // PROVIDER yields a quoted half-open range from the version up to its next minor
            // version, for example "[1.2,1.3)" if Version gives 1.3 as the next minor of 1.2.
            if (versionSemantics == NamespaceManager.VersionSemantics.PROVIDER) {
                //This is provider

                String startRange = this.version;
                String endRange = new Version(this.version).getNextMinorVersion().toString();
                versionRange = QUOTE + "[" + startRange + "," + endRange + ")" + QUOTE;
            } else if (versionSemantics == NamespaceManager.VersionSemantics.CONSUMER) {
                //This is consumer

                String startRange = this.version;
                Version nextMajorVersion = new Version(this.version).getNextMajorVersion();
                // The next major version is rebuilt as major.0, so for version 1.2 with a next
                // major of 2 the range becomes "[1.2,2.0)".
                nextMajorVersion = new Version(nextMajorVersion.getMajorVersion() +
                                               "." + 0);
                String endRange = nextMajorVersion.toString();
                versionRange = QUOTE + "[" + startRange + "," + endRange + ")" + QUOTE;
            } else if (versionSemantics == NamespaceManager.VersionSemantics.FIXED) {
                versionRange = this.version;
            } else if (versionSemantics == NamespaceManager.VersionSemantics.NO_VERSION) {
                // NO_VERSION still appends ";version=", but with an empty value.
                versionRange = "";
            } else {
                // Any other value, including a null passed to the three-argument constructor,
                // prints the raw version without quotes.
                versionRange = this.version;
            }
            return this.namespace + ";version=" + versionRange;
        } else {
            // Without a version the semantics are ignored and only the namespace is printed.
            return this.namespace;
        }
        
    }
    
    /**
     * Trims a trailing ".*" through StringUtils.leftStr; null and names without that suffix pass
     * through unchanged.
     */
    static String fixNamespace(String namespace) {

        if ((namespace != null) && namespace.endsWith(".*")) {
            namespace = StringUtils.leftStr(namespace, ".*");
        }

        return namespace;

    }

    public boolean isEmpty(){

        return StringUtils.isEmpty(this.namespace);

    }

    public static final String QUOTE = "\"";
    NamespaceManager.VersionSemantics versionSemantics = NamespaceManager.VersionSemantics.PROVIDER;
    String namespace;
    String version;
}
