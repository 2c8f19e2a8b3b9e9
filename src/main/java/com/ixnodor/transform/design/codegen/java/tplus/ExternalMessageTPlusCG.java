/*
 * Registers an external message with the runtime by adding one descriptor entry to a jar XML file.
 * generateCode first asks the design space's CG manager for the element's ExternalMessageCG to
 * learn whether instances should always be pooled. It then builds the class name from the
 * "ExternalFormat" key and a package derived from the rule name. Next it picks the batch or plain
 * runtime interface and queues the XML file for jarring under the rule name. Elements of any other
 * type return false and are left untouched.
 */
package com.ixnodor.transform.design.codegen.java.tplus;

import com.ixnodor.transform.design.ExternalMessage;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.java.ExternalMessageCG;
import com.ixnodor.transform.design.codegen.java.JavaCGHelper;

import java.io.IOException;

public class ExternalMessageTPlusCG extends DesignElementTPlusCG {
    
    private static final String ExternalMessageInterface = "com.ixnodor.transform.runtime.ExternalMessage";
    private static final String BatchMessageInterface = "com.ixnodor.transform.runtime.BatchMessage";
    

    public ExternalMessageTPlusCG() {
    }

    public boolean generateCode(IDesignElement elm, DesignSpace ds)
            throws IOException, CGException {
        if (elm instanceof ExternalMessage) {
            // The cast assumes the manager maps an ExternalMessage to an ExternalMessageCG; any
            // other generator type here raises ClassCastException.
            ExternalMessageCG externalMessageCG = (ExternalMessageCG) ds.getCGManager().getDesignElementCG(elm);
            boolean alwaysPool = externalMessageCG.shouldAlwaysPool(elm);
            
            ExternalMessage infmt = (ExternalMessage) elm;
            String ruleName = infmt.getRuleName();

            String className = ds.getClassName("ExternalFormat");
            String packageName = ds.getPackageName(ruleName);
            String fullClassName = JavaCGHelper.getQualifiedClassName(packageName, className);

            TPlusJarXMLFile tPlusJarXMLFile = new TPlusJarXMLFile();
            String interfaceName = null;
            // Batch-mode messages are bound to the BatchMessage runtime interface, all others to
            // ExternalMessage.
            if(infmt.isBatchMode()) interfaceName = BatchMessageInterface;
            else interfaceName = ExternalMessageInterface;
            
            // The rule name is the runtime lookup name; getVersion must be non-null because its
            // toString is called unguarded.
            tPlusJarXMLFile.addRunTimeElement(new TPlusJarXMLFile.RunTimeElement(ruleName, fullClassName, interfaceName, infmt.getNamespace(), infmt.getVersion().toString(), alwaysPool));
            JavaCGHelper.addGeneratableJarCommand(ruleName, tPlusJarXMLFile, ds);
            return true;
        } else {
            return false;
        }
    }
}
