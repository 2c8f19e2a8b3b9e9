/*
 * Registers a stand-alone validation group with the runtime. It adds one descriptor entry per
 * validation rule to a single jar XML file, then queues that file once under the group name. Each
 * rule's class name is asked from MessageValidationCG and placed in the group's package. Each
 * runtime name joins the source message name and the rule name. Non-StandAloneMessageValidation
 * elements return false.
 */
package com.ixnodor.transform.design.codegen.java.tplus;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.StandAloneMessageValidation;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.java.JavaCGHelper;
import com.ixnodor.transform.design.codegen.java.MessageValidationCG;

import java.io.IOException;
import java.util.List;

public class MessageValidationTPlusCG extends DesignElementTPlusCG {

    private static final String MessageValidationInterface = "com.ixnodor.transform.runtime.MessageValidation";

    public MessageValidationTPlusCG() {
    }
    

    public boolean generateCode(IDesignElement elm, DesignSpace ds)
            throws IOException, CGException {
        if (elm instanceof StandAloneMessageValidation) {
            StandAloneMessageValidation standAloneMessageValidation = (StandAloneMessageValidation) elm;
            String groupName = standAloneMessageValidation.getName();
            String packageName = ds.getPackageName(groupName);
            
            // Reassigned on each pass of the loop, so after the loop it holds only the last rule's
            // class name.
            String mappingClassBaseName = null;
            
            TPlusJarXMLFile tPlusJarXMLFile = new TPlusJarXMLFile();
            
            String messageName = standAloneMessageValidation.getSourceMessage().getMessageName();
            List validationRuleList = standAloneMessageValidation.getValidationRuleList();
            // With an empty rule list the XML file has no entries but is still queued below.
            for(int i=0; i<validationRuleList.size(); i++) {
                // Each list item must implement IDesignElement, or the cast fails.
                IDesignElement designElement = (IDesignElement) validationRuleList.get(i);
                String validationName = designElement.getName();
                mappingClassBaseName = MessageValidationCG.getMessageValidationClassName(standAloneMessageValidation, validationName, ds);
                String fullClassName = JavaCGHelper.getQualifiedClassName(packageName, mappingClassBaseName);
                
                String qualifiedValidationName = getMessageValidationName(messageName, validationName);
                // Every entry shares the group's namespace and version.
                tPlusJarXMLFile.addRunTimeElement(new TPlusJarXMLFile.RunTimeElement(qualifiedValidationName, fullClassName, MessageValidationInterface, standAloneMessageValidation.getNamespace(), standAloneMessageValidation.getVersion().toString()));
            }
            
            JavaCGHelper.addGeneratableJarCommand(groupName, tPlusJarXMLFile, ds);
            return true;
        } else {
            return false;
        }
    }
    /**
     * Joins with a double underscore, e.g. message "Order" and rule "CheckTotal" give
     * "Order__CheckTotal".
     */
    private static String getMessageValidationName(String messageName, String ruleName) {
        return messageName + "__" + ruleName;
    }
}
