/*
 * A Java design space for formula testing, initialised with null arguments and default generation
 * settings. It turns off basic info and functions-in-cartridge generation. It reports the class
 * name given to the constructor as the functions class name.
 */
package com.ixnodor.transform.design.codegen.java;

import com.ixnodor.transform.design.codegen.CGException;

public class FormulaTesterDesignSpace extends JavaDesignSpaceImpl {
    private String functionsClassName;

    public FormulaTesterDesignSpace(String functionsClassName) throws CGException {
        super(null, null);
        init(null, null, "a.car", new JavaCodeGenerationSettings(), null);
        this.functionsClassName = functionsClassName;
    }
    
    public boolean isGenerateBasicInfo() {
        return false;
    }

    public boolean isGenerateFunctionsInCartridge() {
        return false;
    }

    public String getFunctionsClassName() {
        return functionsClassName;
    }

    /**
     * The name is returned exactly as passed in, so callers wanting a package-qualified name must
     * supply one.
     */
    public String getQualifiedFunctionsClassName() {
        return functionsClassName;
    }
}
