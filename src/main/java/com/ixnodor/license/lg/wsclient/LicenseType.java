/*
 * One constant, Production, whose name() gives that same text.
 */
package com.ixnodor.license.lg.wsclient;

/**
 * The kinds of licence the licence service issues, as named in licence files.
 */
public enum LicenseType {
    Production
}
