/*
 * Registers a message mapping with the runtime through a jar XML file with one descriptor entry,
 * keyed by the mapping's rule name. The class comes from the "MessageMapping" key in the rule's
 * package. The entry carries the mapping's namespace and version. Non-MessageMapping elements
 * return false.
 */
package com.ixnodor.transform.design.codegen.java.tplus;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.MessageMapping;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.java.JavaCGHelper;

import java.io.IOException;

public class MessageMappingTPlusCG extends DesignElementTPlusCG {

    private static final String MessageMappingInterface = "com.ixnodor.transform.runtime.MessageMapping";

    public MessageMappingTPlusCG() {
    }
    

    public boolean generateCode(IDesignElement elm, DesignSpace ds)
            throws IOException, CGException {
        if (elm instanceof MessageMapping) {
            
            MessageMapping infmt = (MessageMapping) elm;
            String ruleName = infmt.getRuleName();

            String className = ds.getClassName("MessageMapping");
            String packageName = ds.getPackageName(ruleName);
            String fullClassName = JavaCGHelper.getQualifiedClassName(packageName, className);

            TPlusJarXMLFile tPlusJarXMLFile = new TPlusJarXMLFile();
            // Uses the five-argument descriptor constructor, so no pooling flag is passed.
            tPlusJarXMLFile.addRunTimeElement(new TPlusJarXMLFile.RunTimeElement(ruleName, fullClassName, MessageMappingInterface, infmt.getNamespace(), infmt.getVersion().toString()));
            JavaCGHelper.addGeneratableJarCommand(ruleName, tPlusJarXMLFile, ds);
            return true;
        } else {
            return false;
        }
    }
}
