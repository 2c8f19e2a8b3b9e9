/*
 * Generates a Java subclass of the runtime Triggers class for one business transaction's
 * normalized format. generateCode names the class from the BUSINESSTRANSACTION property, records
 * the name in the design space and queues the file for packaging, while generateCode0 writes the
 * body. The body is assembled in separate buffers, one per generated method plus the trigger-info
 * field and its initializer. Each trigger, in design order, appends to whichever buffers its type
 * needs. The buffers are then closed and printed, followed by any helper members gathered on the
 * JavaClass.
 */
package com.ixnodor.transform.design.codegen.java;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.NormalizedFormat;
import com.ixnodor.transform.design.PropertiesDef;
import com.ixnodor.transform.design.PropertyDef;
import com.ixnodor.transform.design.Triggers;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.formula.transform.codegen.DataFormatCGContext;

import java.io.IOException;
import java.io.PrintWriter;

public class TriggersCG extends DesignElementCG {
    /**
     * Serves both as the class name suffix and as the key the class name is registered under.
     */
    public static final String TRIGGERS = "Triggers";

    @Override
    public boolean generateCode(IDesignElement elm, DesignSpace ds) throws
            IOException, CGException {
        Triggers triggers = (Triggers) elm;
        NormalizedFormat nf = triggers.getNormalizedFormat();

        String internalMessageStr = ds.getProperty("BUSINESSTRANSACTION");

        // With BUSINESSTRANSACTION set to Pay, the class is PayTriggers, placed in the package
        // derived from that same property.
        String className = internalMessageStr + TRIGGERS;
        ds.setClassName(TRIGGERS, className);

        String fileName = className + ".java";
        String workingDir = ds.getWorkingDirectory();
        String packageName = ds.getPackageName(internalMessageStr);
        fileName = JavaCGHelper.getFilePath(workingDir, packageName, fileName);

        generateCode0(triggers, nf, ds, fileName, className, packageName);
        ds.getPackagerContext().addGeneratedFile(fileName);
        ds.getPackagerContext().addPackagingCommand(internalMessageStr,
                new JavaPackagerContext.JarPackagingCommand(ds.
                getObjectDirectory(),
                JavaCGHelper.getRelativePackagePath(packageName, className +
                "*.class")));

        return true;
    }

    public void generateCode0(Triggers triggers, NormalizedFormat nf,
            DesignSpace
            ds, String fileName, String className, String packageName) throws IOException,
            CGException {
        String internalMessageStr = ds.getProperty("BUSINESSTRANSACTION");

        // Name given to the typed local that holds the incoming message inside onNewMessage0.
        String objName = ds.getDataFormatObjectName(nf);

        JavaClass generatedClass = new JavaClass(ds);
        PrintWriter pw = createPrintWriter(fileName);
        pw.println(JavaCGHelper.getPackageDirective(packageName));

        StringBuffer imports = new StringBuffer();
        imports.append("import com.ixnodor.transform.runtime.*;").append(
                lineSeparator);
        imports.append("import com.ixnodor.transform.runtime.handler.*;").append(
                lineSeparator);
        imports.append("import java.io.*;").append(lineSeparator);
        pw.println(imports);
        pw.println("public class " + className + " extends Triggers {");
        StringBuffer fieldsBuffer = new StringBuffer();
        fieldsBuffer.append(
                "private TriggerInfo[] triggerInfo;").append(lineSeparator);

        String nobjClass = ds.getPackageQualifiedClassName(nf);

        int count = triggers.getTriggerCount();
        // Despite its name, this buffer becomes an instance initializer (a bare brace pair), so
        // triggerInfo is filled each time a generated object is constructed; the array length is
        // the design's trigger count.
        StringBuffer staticBlock = new StringBuffer();
        staticBlock.append("{").append(lineSeparator);
        staticBlock.append("triggerInfo = new TriggerInfo[").append(count).
                append("];").
                append(lineSeparator);

        StringBuffer batchStartBuffer = new StringBuffer();
        batchStartBuffer.append(
                "public void onBatchStart(TransformContext cxt) throws TransformException {").
                append(lineSeparator);


        StringBuffer batchEndBuffer = new StringBuffer();
        batchEndBuffer.append(
                "public void onBatchEnd(TransformContext cxt) throws TransformException {").
                append(lineSeparator);

        StringBuffer newMessageBuffer = new StringBuffer();
        newMessageBuffer.append(
                "protected void onNewMessage0(NormalizedObject obj, TransformContext cxt) throws TransformException {").
                append(lineSeparator);
        newMessageBuffer.append(nobjClass).append(" ").append(objName).append(
                " = (").append(nobjClass).append(")obj;").append(lineSeparator);

        StringBuffer invokeOnDemandBuffer = new StringBuffer();
        invokeOnDemandBuffer.append(
                "public Object invokeTrigger(java.util.Properties props) throws TransformException {").
                append(
                lineSeparator);
        invokeOnDemandBuffer.append(
                "String prop_name = (String)props.get(ITrigger.NAME_PROPERTY);").
                append(lineSeparator);

        for (int i = 0; i < count; i++) {
            Triggers.Trigger trigger = triggers.getTrigger(i);
            // Scripts for onNewMessage Triggers and Context.
            String type = trigger.getTriggerType();
            String condition = trigger.getCondition();
            // A blank condition is treated the same as no condition.
            if (condition != null && condition.trim().length() == 0) {
                condition = null;
            }
            String handlerRef = trigger.getHandlerClass();
            // The handler reference is resolved through the design space's language bindings to
            // the class name written into TriggerInfo.
            String handlerClass = (String) ds.getLanguageBinding(handlerRef);

            if (type.equals("ON_NEW_MESSAGE")) {
                String formulaCode = "true";
                if (condition != null) {
                    // The condition compiles to an array whose last element is the boolean test
                    // and whose earlier elements are setup statements emitted before the if. For
                    // three elements, two statements are written with terminators and the third
                    // becomes the test. Without a condition the test is the literal true.
                    String[] codeArray = FieldsValidationRulesCG.
                            generateFormulaCondition(condition, nf, null,
                            generatedClass, ds);
                    int endIndex = codeArray.length - 1;
                    for (int j = 0; j < endIndex; j++) {
                        newMessageBuffer.append(codeArray[j]).append(
                                DataFormatCGContext.
                                getStatementTerminatorGlobal(codeArray[j])).
                                append(
                                lineSeparator);
                    }
                    formulaCode = codeArray[codeArray.length - 1];
                }

                newMessageBuffer.append("if(").append(formulaCode).append(
                        ") {").append(lineSeparator);
                // Each trigger's local is scoped by its own if block, so the name trigger can be
                // reused across triggers in this method.
                newMessageBuffer.append(
                        "ITrigger trigger = getTriggerObject(triggerInfo[").
                        append(i).append(
                        "]").append(");").append(lineSeparator);
                newMessageBuffer.append("trigger.onNewMessage(obj, cxt);").
                        append(lineSeparator);
                newMessageBuffer.append("}").append(lineSeparator);

                // Every ON_NEW_MESSAGE trigger is started and ended with each batch regardless of
                // its condition. The local takes the index as a suffix, e.g. trigger2, because all
                // triggers share one method scope here.
                batchStartBuffer.append("ITrigger trigger").append(i).append(
                        " = getTriggerObject(triggerInfo[").append(i).append(
                        "]").append(");").append(lineSeparator);
                batchStartBuffer.append("trigger" + i).append(".onBatchStart(cxt);").
                        append(lineSeparator);

                batchEndBuffer.append("ITrigger trigger").append(i).append(
                        " = getTriggerObject(triggerInfo[").append(i).append(
                        "]").append(");").append(lineSeparator);
                batchEndBuffer.append("trigger" + i).append(".onBatchEnd(cxt);").
                append(lineSeparator);

            }

            if (type.equals("ON_DEMAND_TRIGGER")) {
                String condition_check = "true";
                if (condition != null) {
                    // For on-demand triggers the condition is a name compared with the
                    // NAME_PROPERTY entry of the supplied properties. The first matching trigger's
                    // execute result is returned, and a trigger without a condition matches every
                    // call.
                    condition_check = "prop_name.equals(" +
                            getQuotedString(condition, true) + ")";
                }
                invokeOnDemandBuffer.append("if(").append(condition_check).
                        append(
                        ") {").append(lineSeparator);
                invokeOnDemandBuffer.append(
                        "ITrigger trigger = getTriggerObject(triggerInfo[").
                        append(
                        i).append(
                        "]").append(");").append(lineSeparator);
                invokeOnDemandBuffer.append("return trigger.execute(props);").
                        append(
                        lineSeparator);
                invokeOnDemandBuffer.append("}").append(lineSeparator);
            }

            // Initializer block entries for the trigger info
            String triggerRef = "triggerInfo[" + i + "]";

            // The unique name qualifies the trigger name with the business transaction, e.g.
            // Pay.Audit.
            String uniqueName = internalMessageStr + "." + trigger.getName();
            staticBlock.append(triggerRef).append(" = new TriggerInfo(").append(
                    getQuotedString(handlerClass, true)).append(", ").append(
                    getQuotedString(uniqueName, true)).append(");").append(
                    lineSeparator);
            PropertiesDef props = trigger.getProperties();

            for (int j = 0; j < props.getPropertyCount(); j++) {
                PropertyDef prop = props.getProperty(j);
                // Each design property becomes an addProperty call with its name and value placed
                // between quotes as written.
                staticBlock.append(triggerRef).append(".addProperty(\"").append(
                        prop.
                        getName()).append("\", \"")
                        .append(prop.getValue()).append("\");").append(
                        lineSeparator);
            }
        }
        batchStartBuffer.append("}").append(lineSeparator);
        newMessageBuffer.append("}").append(lineSeparator);
        batchEndBuffer.append("}").append(lineSeparator);

        // A call that matches no on-demand trigger falls through to the superclass implementation.
        invokeOnDemandBuffer.append("return super.invokeTrigger(props);").
                append(
                lineSeparator);
        invokeOnDemandBuffer.append("}").append(lineSeparator);
        staticBlock.append("} ").append(lineSeparator);

        // The methods are printed before the field and initializer they use, which Java allows.
        // Members that generateFormulaCondition may have added to generatedClass are written after
        // them, inside the class.
        pw.println(batchStartBuffer);
        pw.println(newMessageBuffer);
        pw.println(batchEndBuffer);
        pw.println(invokeOnDemandBuffer);
        pw.println(fieldsBuffer);
        pw.println(staticBlock);
        pw.println();

        generatedClass.write(pw);
        pw.println("}");
        pw.flush();
        pw.close();
    }
}
