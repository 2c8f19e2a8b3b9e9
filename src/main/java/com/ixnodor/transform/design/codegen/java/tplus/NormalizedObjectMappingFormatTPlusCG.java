/*
 * Registers a normalized object mapping format with the runtime by queuing a jar XML file holding
 * one descriptor entry, keyed by its rule name. The class name comes from the
 * "NormalizedObjectMappingFormat" key in the rule's package. The entry carries the format's
 * namespace and version. Other element types return false.
 */
package com.ixnodor.transform.design.codegen.java.tplus;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.NormalizedObjectMappingFormat;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.java.JavaCGHelper;

import java.io.IOException;

public class NormalizedObjectMappingFormatTPlusCG extends DesignElementTPlusCG {

    private static final String NormalizedObjectMappingFormatInterface = "com.ixnodor.transform.runtime.NormalizedObjectMappingFormat";

    public NormalizedObjectMappingFormatTPlusCG() {
    }
    

    public boolean generateCode(IDesignElement elm, DesignSpace ds)
            throws IOException, CGException {
        if (elm instanceof NormalizedObjectMappingFormat) {
            
            NormalizedObjectMappingFormat infmt = (NormalizedObjectMappingFormat) elm;
            String ruleName = infmt.getRuleName();

            String className = ds.getClassName("NormalizedObjectMappingFormat");
            String packageName = ds.getPackageName(ruleName);
            String fullClassName = JavaCGHelper.getQualifiedClassName(packageName, className);

            TPlusJarXMLFile tPlusJarXMLFile = new TPlusJarXMLFile();
            // Version must be non-null; its toString is called without a check.
            tPlusJarXMLFile.addRunTimeElement(new TPlusJarXMLFile.RunTimeElement(ruleName, fullClassName, NormalizedObjectMappingFormatInterface, infmt.getNamespace(), infmt.getVersion().toString()));
            JavaCGHelper.addGeneratableJarCommand(ruleName, tPlusJarXMLFile, ds);
            return true;
        } else {
            return false;
        }
    }
}
