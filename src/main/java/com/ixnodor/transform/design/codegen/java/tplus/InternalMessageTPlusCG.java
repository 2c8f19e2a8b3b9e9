/*
 * Registers an internal message as a business transaction with the runtime. It adds one descriptor
 * entry whose class name comes from the "BUSINESSTRANSACTION" key and whose package comes from the
 * message name. The entry is queued in a jar XML file under that name. When the message has a
 * persistence manager, a PersistenceManagerTPlusCG is run afterwards, which writes and registers
 * its own wrapper class. Other element types return false.
 */
package com.ixnodor.transform.design.codegen.java.tplus;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.java.JavaCGHelper;
import com.ixnodor.transform.design.persistence.PersistenceManager;

import java.io.IOException;

public class InternalMessageTPlusCG extends DesignElementTPlusCG {
    
    private static final String BusinessTransactionInterface = "com.ixnodor.transform.runtime.BusinessTransaction";
    private static final String PersistenceManagerInterface = "com.ixnodor.transform.runtime.PersistenceManager";
    
    public InternalMessageTPlusCG(){
        super();
    }

    public boolean generateCode(IDesignElement elm, DesignSpace ds)
            throws IOException, CGException {
        if (elm instanceof InternalMessage) {
            InternalMessage internalMessage = (InternalMessage) elm;
            String businessTransactionName = internalMessage.getName();
            // Unlike the format generators, the lookup key here is the message's name rather than
            // a rule name.
            String className = ds.getClassName("BUSINESSTRANSACTION");
            String packageName = ds.getPackageName(businessTransactionName);
            String  fullClassName = JavaCGHelper.getQualifiedClassName(packageName, className);

            TPlusJarXMLFile tPlusJarXMLFile = new TPlusJarXMLFile();
            // The trailing true always marks business transactions for pooling.
            tPlusJarXMLFile.addRunTimeElement(new TPlusJarXMLFile.RunTimeElement(businessTransactionName,fullClassName,BusinessTransactionInterface, internalMessage.getNamespace(),internalMessage.getVersion().toString(), true));
            JavaCGHelper.addGeneratableJarCommand(businessTransactionName, tPlusJarXMLFile, ds);
                      
            PersistenceManager pm = internalMessage.getPersistenceManager();
            // Without a persistence manager only the business-transaction entry is produced.
            if(pm != null) {
                PersistenceManagerTPlusCG tbcg = new PersistenceManagerTPlusCG();
                // The sub-generator's boolean result is ignored; it cannot be false here since pm
                // is a PersistenceManager.
                tbcg.generateCode(pm, ds);
            }
            
            
            return true;
        } else {
            return false;
        }
    }
}
