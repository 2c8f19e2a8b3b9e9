/*
 * Registers an output format with the runtime through a jar XML file with one descriptor entry,
 * keyed by the format's rule name. The class name comes from the "OutputFormat" key in the rule's
 * package. Other element types return false.
 */
package com.ixnodor.transform.design.codegen.java.tplus;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.OutputFormat;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.java.JavaCGHelper;

import java.io.IOException;

public class OutputFormatTPlusCG extends DesignElementTPlusCG {

    private static final String OutputFormatInterface = "com.ixnodor.transform.runtime.OutputFormat";

    public OutputFormatTPlusCG() {
    }
    

    public boolean generateCode(IDesignElement elm, DesignSpace ds)
            throws IOException, CGException {
        if (elm instanceof OutputFormat) {
            
            OutputFormat infmt = (OutputFormat) elm;
            String ruleName = infmt.getRuleName();

            String className = ds.getClassName("OutputFormat");
            String packageName = ds.getPackageName(ruleName);
            String fullClassName = JavaCGHelper.getQualifiedClassName(packageName, className);

            TPlusJarXMLFile tPlusJarXMLFile = new TPlusJarXMLFile();
            // As with input formats, no namespace is recorded for output formats.
            tPlusJarXMLFile.addRunTimeElement(new TPlusJarXMLFile.RunTimeElement(ruleName, fullClassName, OutputFormatInterface, null, infmt.getVersion().toString()));
            JavaCGHelper.addGeneratableJarCommand(ruleName, tPlusJarXMLFile, ds);
            return true;
        } else {
            return false;
        }
    }
}
