/*
 * Holds the Swagger extension keys and the description and summary prefixes as shared constants;
 * the private constructor keeps the class from being instantiated.
 */
package com.ixnodor.transform.runtime.rest.server.serial.apidocs.swagger;

public class VolanteExtension {
    
    /**
     * Volante Extension Variables as used in swagger
     */
    public static final String VOLANTE_EXT_FORMAT = "x-format";
    public static final String VOLANTE_EXT_ALIAS = "x-alias";
    public static final String DESCRIPTION_KEY = "Description:"; 
    public static final String SUMMARY_KEY = "Summary:";
    
    private VolanteExtension(){
    
    }
}
