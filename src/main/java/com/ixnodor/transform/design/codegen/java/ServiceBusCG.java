/*
 * Generates one Java source file per cartridge, holding static methods that start the cartridge's
 * message flows. generateCode hands off to generate, which derives the class and file names,
 * writes the source through generateCode0, and registers the file and its compiled classes with
 * the packager context. generateCode0 walks the message flows and reads each flow's input and
 * output formats by reflection. It emits methods only for flows whose fields are all simple types,
 * buffering the whole class text and printing it once at the end.
 */
package com.ixnodor.transform.design.codegen.java;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ReferenceFilter;
import com.ixnodor.transform.design.ServiceElement;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.LanguageType;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.List;

public class ServiceBusCG extends DesignElementCG {

    @Override
    public boolean generateCode(IDesignElement elm, DesignSpace ds)
    throws IOException, CGException {
        Cartridge cart = (Cartridge) elm;
        generate(cart, ds);
        // The outcome of generate does not affect the result; this reports false once the file has
        // been written.
        return false;
    }



    private void generate(Cartridge cart, DesignSpace ds) throws IOException {
        // The class name is the cartridge identifier with "Flows" appended, so an identifier
        // Orders yields OrdersFlows in OrdersFlows.java.
        String className = ds.getCartridgeIdentifierName() + "Flows";
        String fileName = className + ".java";
        String workingDir = ds.getWorkingDirectory();

        // Include package prefix in the package
        String packageName = getPackageName(cart, ds);
        // Creates package dirs.
        JavaCGHelper.createPackageDirs(workingDir, packageName);
        fileName = JavaCGHelper.getFilePath(workingDir, packageName, fileName);


        generateCode0(cart, className, packageName,
                fileName, ds);
        ds.getPackagerContext().addGeneratedFile(fileName);
        // The pattern ends in "*.class", so the jar command also picks up any class file in the
        // object directory whose name starts with the generated class name.
        ds.getPackagerContext().addAllPackagingCommand(
                new JavaPackagerContext.JarPackagingCommand(ds.getObjectDirectory(),  JavaCGHelper.getRelativePackagePath(packageName, className
                    + "*.class")));

    }

    private boolean generateCode0(Cartridge cart, String className, String packageName, String fileName,
            DesignSpace ds) throws IOException {
        // Flows are fetched through a filter created with include-references set to false; each
        // list entry is cast to ServiceElement below.
        List messageFlows = cart.getMessageFlows(ReferenceFilter.DEFAULT_FILTER.createIncludeReferences(false));
        StringBuffer toRet = new StringBuffer();
        // The file is opened before any text is built, and the finally block flushes and closes it
        // even when building the source throws.
        PrintWriter pw = createPrintWriter(fileName);
        try {

            toRet.append("package ").append(packageName).append(";").append(lineSeparator);
            toRet.append("import com.ixnodor.transform.runtime.*;").append(lineSeparator);
            toRet.append("import java.rmi.RemoteException;").append(lineSeparator);

            toRet.append("public class ").append(className).append(" {").append(lineSeparator);
            for (int i = 0; i < messageFlows.size(); i++) {
                ServiceElement flow = (ServiceElement) messageFlows.get(i);
                DataFormat inputVariables = getInputVariables(flow);
                DataFormat outputVariables = getOutputVariables(flow);
                StringBuffer invokeReturnXML = new StringBuffer();
                StringBuffer invoke = new StringBuffer();
                StringBuffer paramObjects = new StringBuffer();
                // A flow with a section, message or list field on either side is skipped, so the
                // class gets no method for it.
                if (isPrimitive (inputVariables) && isPrimitive(outputVariables)) {
                    // Generate code for this.
                    paramObjects.append("new Object[] {");
                    String methodName = ds.toFieldName(flow.getName());
                    invokeReturnXML.append("public static String "); invokeReturnXML.append("invokeXML").append(methodName);invokeReturnXML.append("(");
                    boolean hasOutput = outputVariables.getFieldCount() >0;
                    invoke.append("public static ");
                    if (hasOutput) {
                        invoke.append(" String ");
                    } else {
                        invoke.append(" void ");
                    }
                    invoke.append("invoke").append(methodName);invoke.append("(" );
                    // Each input field becomes one parameter in both signatures and one Object
                    // array element, with commas from the second field on. For inputs a and b this
                    // gives "(T a, U b)" and "new Object[] {A, B}", where T and U come from
                    // getLanguageType and A and B from primitiveToObject. With no inputs the
                    // result is "()" and "new Object[] {}".
                    for (int j = 0; j < inputVariables.getFieldCount(); j++) {
                        if (j > 0) {
                            invoke.append(", ");
                            invokeReturnXML.append(", ");
                            paramObjects.append(", ");
                        }
                        DataField inputField = inputVariables.getField(j);
                        String name = ds.toFieldName(inputField.getName());
                        LanguageType languageType = ds.getLanguageType(inputField);
                        invokeReturnXML.append(languageType).append(" ").append(name);
                        invoke.append(languageType).append(" ").append(name);
                        paramObjects.append(ds.primitiveToObject(name, languageType));
                    }
                    paramObjects.append("}");
                    invokeReturnXML.append(") throws TransformException {").append(lineSeparator);
                    invokeReturnXML.append("return VolanteFlowWrapper.invokeFlowXML(").append(getQuotedString(flow.getName())).append(", ").append(paramObjects).append(");").append(lineSeparator);
                    invokeReturnXML.append("}").append(lineSeparator);

                    invoke.append(") throws TransformException {").append(lineSeparator);
                    if (hasOutput) invoke.append("return ");
                    invoke.append("VolanteFlowWrapper.invoke(").append(getQuotedString(flow.getName())).append(", ").append(paramObjects).append(");").append(lineSeparator);
                    invoke.append("}").append(lineSeparator);

                    toRet.append(invokeReturnXML);
                    // The typed invoke method is emitted only when there is at most one output
                    // field, because it returns a single String; the XML variant is emitted for
                    // every qualifying flow.
                    if (outputVariables.getFieldCount() <= 1) {
                        toRet.append(invoke);
                    }

                }
            }

            toRet.append("}").append(lineSeparator);
            pw.print(toRet);
        } finally {
            pw.flush();
            pw.close();
        }
        // True whenever the cartridge has message flows, even if all of them were skipped.
        if (messageFlows.size() > 0) return true;
        return false;
    }

    /**
     * An empty format counts as primitive, since the loop finds nothing to reject.
     */
    private boolean isPrimitive(DataFormat inputVariables) {
        for (int i =0; i < inputVariables.getFieldCount(); i++) {
            DataField field = inputVariables.getField(i);
            DesignerType type = field.getType();
            if (type.isSectionType() || type.isMessageType() || type.isListType()) return false;
        }
        return true;
    }

    private DataFormat getOutputVariables(ServiceElement mflow) {
        try {
            // Looks up a public no-argument method on the flow's runtime class; any reflective
            // failure, including a missing method, yields null.
            Method meth = mflow.getClass().getMethod("getOutputVariables");
            DataFormat inputs = (DataFormat) meth.invoke(mflow);
            return inputs;
        } catch (Exception e) {
            return null;
        }
    }

    private DataFormat getInputVariables(ServiceElement mflow) {
        try {
            Method meth = mflow.getClass().getMethod("getInputVariables");
            DataFormat inputs = (DataFormat) meth.invoke(mflow);
            return inputs;
        } catch (Exception e) {
            return null;
        }
    }

}
