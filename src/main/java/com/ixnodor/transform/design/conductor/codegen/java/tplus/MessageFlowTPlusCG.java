/*
 * Generates a Java wrapper class for a message flow and registers it for packaging. generateCode
 * handles only MessageFlow elements and returns false for anything else. It appends Volante to the
 * flow's base class name, records that name under MESSAGE_FLOW_TPLUS and writes the source through
 * generateCode0. It then adds the source file, a jar command for the compiled class and a runtime
 * XML descriptor. The written class extends MessageFlowVolante, and its constructor passes a new
 * instance of the class the design space holds under "MessageFlow" together with the transaction
 * type's ordinal.
 */
package com.ixnodor.transform.design.conductor.codegen.java.tplus;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.java.JavaCGHelper;
import com.ixnodor.transform.design.codegen.java.JavaPackagerContext;
import com.ixnodor.transform.design.codegen.java.tplus.DesignElementTPlusCG;
import com.ixnodor.transform.design.codegen.java.tplus.TPlusJarXMLFile;
import com.ixnodor.transform.design.conductor.MessageFlow;
import com.ixnodor.transform.design.conductor.TransactionType;
import com.ixnodor.transform.design.conductor.codegen.java.MessageFlowCG;

import java.io.IOException;
import java.io.PrintWriter;

public class MessageFlowTPlusCG extends DesignElementTPlusCG {

    /**
     * Interface name recorded in the XML descriptor as the runtime contract of the generated
     * class.
     */
    private static final String MessageFlowInterface = "com.ixnodor.transform.runtime.MessageFlow";
    private static final String MESSAGE_FLOW_TPLUS = "MESSAGE_FLOW_TPLUS";

    public boolean generateCode(IDesignElement elm, DesignSpace ds) throws IOException, CGException {
        if (elm instanceof MessageFlow) {
            MessageFlow messageFlow = (MessageFlow) elm;
            String ruleName = messageFlow.getMessageFlowName();
            // If the base class name were OrderFlow, this gives OrderFlowVolante, the source file
            // OrderFlowVolante.java and the packaged entry OrderFlowVolante.class under the
            // package path.
            String className = MessageFlowCG.getMessageFlowBaseClassName(ruleName, ds) + "Volante";
            String fileName = className + ".java";
            String workingDir = ds.getWorkingDirectory();
            String packageName = ds.getPackageName(ruleName);
            fileName = JavaCGHelper.getFilePath(workingDir, packageName, fileName);
            ds.setClassName(MESSAGE_FLOW_TPLUS, className);
            generateCode0(messageFlow, fileName, className, packageName, ds);
            ds.getPackagerContext().addGeneratedFile(fileName);
            // The jar command points at the compiled class in the object directory by its
            // package-relative path and is keyed by the flow name, like the descriptor.
            ds.getPackagerContext().addPackagingCommand(ruleName, new JavaPackagerContext.JarPackagingCommand(ds.getObjectDirectory(), JavaCGHelper.getRelativePackagePath(packageName, className + ".class")));
            String fullClassName = JavaCGHelper.getQualifiedClassName(packageName, className);
            generateTplusXML(messageFlow, fullClassName, ds);
            return true;
        }
        return false;
    }
    
    /**
     * Writes the wrapper source to fileName and closes the writer, returning true whenever it
     * completes.
     */
    boolean generateCode0(MessageFlow messageFlow, String fileName, String className, String packageName, DesignSpace ds) throws IOException {
        PrintWriter pw = createPrintWriter(fileName);
        pw.println(JavaCGHelper.getPackageDirective(packageName));
        StringBuffer imports = new StringBuffer();
        imports.append("import com.ixnodor.transform.runtime.*;").append(lineSeparator);
        imports.append("import com.ixnodor.transform.runtime.volante.*;").append(lineSeparator);
        imports.append("import java.io.*;").append(lineSeparator);
        pw.println(imports);
        pw.println();
        // Reads the class name stored under "MessageFlow"; the generated constructor instantiates
        // that class.
        String mappingFlowClassName = ds.getClassName("MessageFlow");
        pw.println("public class "+className + " extends MessageFlowVolante {");
        StringBuffer fields = new StringBuffer();
        StringBuffer cons = new StringBuffer();
        StringBuffer handler = new StringBuffer();
        cons.append("public ").append(className).append("() {").append(lineSeparator);

        TransactionType transactionType = messageFlow.getModel().getTransactionType();
        // The transaction type reaches the superclass as its ordinal number, not as the object.
        int transactionTypeNumber = TransactionType.getTransactionTypeOrdinal(transactionType);
        cons.append("super(new ").append(mappingFlowClassName).append("(), ").append(transactionTypeNumber).append(");").append(lineSeparator);

        cons.append("}").append(lineSeparator);
        pw.println(cons);
        pw.println(handler);
        pw.println(fields);
        pw.println("}");
        // Flushing and closing here finishes the file before the caller registers it as a
        // generated file.
        pw.flush();
        pw.close();
        return true;
    }
    
    /**
     * Builds a descriptor with one runtime element that gives the flow name, the wrapper class,
     * the interface, the namespace and the version text. It then registers the descriptor as a jar
     * command under the flow name.
     */
    private void generateTplusXML(MessageFlow messageFlow, String fullClassName, DesignSpace ds) {
        String ruleName = messageFlow.getMessageFlowName();
        TPlusJarXMLFile tPlusJarXMLFile = new TPlusJarXMLFile();
        tPlusJarXMLFile.addRunTimeElement(new TPlusJarXMLFile.RunTimeElement(ruleName, fullClassName, MessageFlowInterface, messageFlow.getNamespace(), messageFlow.getVersion().toString()));
        JavaCGHelper.addGeneratableJarCommand(ruleName, tPlusJarXMLFile, ds);
    }    

}
