/*
 * Each constant keeps its file text in the public value field, which here equals the constant's
 * name.
 */
package com.ixnodor.license.lg.wsclient;

/**
 * The kinds of runtime licence, with the text that names each in a licence file.
 */
public enum RuntimeLicenseType {
    Production("Production"),
    DR("DR");

    public final String value;

    RuntimeLicenseType(String value) {
        this.value = value;
    }
}
