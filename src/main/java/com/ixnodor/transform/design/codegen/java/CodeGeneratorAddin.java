package com.ixnodor.transform.design.codegen.java;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;

import java.io.IOException;
import java.util.List;

/**
 * The Interface CodeGeneratorAddin.  This interface is used to add logic
 * to the java code generator.
 */
public interface CodeGeneratorAddin
{

    /**
     * Generate cartridge wide code.  This code is generated once for entire cartridge.  This is useful when
     * adding supporting classes or resources for a build.
     *
     * @param cartridge cartridge that needs the extra code and resources
     * @param ds java design space
     * @throws CGException if code generation fails
     * @throws IOException if writing the generated output fails
     */
    public void generate(Cartridge cartridge, DesignSpace ds) throws CGException, IOException;
    
    /**
     * Gets the code generator setting panels for cartridge specific values.
     *
     * @return the code generator setting panels
     */
    public List getCodeGeneratorSettingPanels();
}
