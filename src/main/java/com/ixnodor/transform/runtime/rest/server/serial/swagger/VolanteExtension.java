/*
 * Constant holder for Swagger x- extension keys and for the description and summary markers; the
 * private constructor prevents instances.
 */
package com.ixnodor.transform.runtime.rest.server.serial.swagger;

public class VolanteExtension {
    public static final String VOLANTE_EXT_FORMAT = "x-format";
    public static final String VOLANTE_EXT_ALIAS = "x-alias";
    public static final String DESCRIPTION_KEY = "Description:";
    public static final String SUMMARY_KEY = "Summary:";

    private VolanteExtension() {
    }
}
