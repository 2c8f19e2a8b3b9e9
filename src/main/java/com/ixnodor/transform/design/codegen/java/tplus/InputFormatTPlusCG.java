/*
 * Registers an input format with the runtime by queuing a jar XML file that holds one descriptor
 * entry, keyed by the format's rule name. The class name comes from the "InputFormat" key and the
 * package from the rule name. Non-InputFormat elements return false.
 */
package com.ixnodor.transform.design.codegen.java.tplus;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.InputFormat;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.java.JavaCGHelper;

import java.io.IOException;

public class InputFormatTPlusCG extends DesignElementTPlusCG {

    private static final String InputFormatInterface = "com.ixnodor.transform.runtime.InputFormat";

    public InputFormatTPlusCG() {
    }
    

    public boolean generateCode(IDesignElement elm, DesignSpace ds)
            throws IOException, CGException {
        if (elm instanceof InputFormat) {
            
            InputFormat infmt = (InputFormat) elm;
            String ruleName = infmt.getRuleName();

            String className = ds.getClassName("InputFormat");
            String packageName = ds.getPackageName(ruleName);
            String fullClassName = JavaCGHelper.getQualifiedClassName(packageName, className);

            TPlusJarXMLFile tPlusJarXMLFile = new TPlusJarXMLFile();
            // Input formats are registered with a null namespace and through the constructor
            // without a pooling flag, unlike external messages.
            tPlusJarXMLFile.addRunTimeElement(new TPlusJarXMLFile.RunTimeElement(ruleName, fullClassName, InputFormatInterface, null, infmt.getVersion().toString()));
            JavaCGHelper.addGeneratableJarCommand(ruleName, tPlusJarXMLFile, ds);
            return true;
        } else {
            return false;
        }
    }
}
