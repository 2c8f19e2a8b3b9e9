/*
 * Generates the Java source for a batch parse step: it looks up the message format, reads and
 * converts the input, and creates a context. It then emits a parseBatch call whose anonymous
 * MessageHandler runs the batch element's child sequence for each parsed message. Inside that
 * handler each message is stored in the parse element's output variable, an optional exception
 * variable is filled from the message, and a condition decides whether the children run.
 * invokeConditionally is static and is also called by BatchQueryInternalMessageFlowElementCG. Its
 * text must therefore fit any handler that returns boolean.
 */
package com.ixnodor.transform.design.conductor.codegen;

import com.ixnodor.transform.design.NormalizedFormat;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.conductor.BatchParseFlowElement;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.ParseFlowElement;
import com.ixnodor.transform.design.conductor.StructuredParseFlowElement;
import com.ixnodor.transform.design.exception.ExceptionMessage;

public class BatchParseFlowElementCG extends ParseFlowElementCG {

    public String generateInitFlowElementCode(FlowElement elm,
            FlowElementCGContext cxt) throws CGException {
        // Checks by cast that a BatchParseFlowElement was passed, then lets the parent generate
        // the declarations for it.
        BatchParseFlowElement batchParseFlowElement = (BatchParseFlowElement) elm;
        return super.generateInitFlowElementCode(batchParseFlowElement, cxt);
    }

    protected String getMessageFormatVariableName(FlowElement elm,
            FlowElementCGContext cxt) {
        // The batch element's own service name is not used; the variable name follows the wrapped
        // parse element's service name.
        BatchParseFlowElement batchParseFlowElement = (BatchParseFlowElement) elm;
        return super.getMessageFormatVariableName(batchParseFlowElement
                .getParseFlowElement(), cxt);
    }
    
    public String generateExecuteFlowElementCode(FlowElement elm,
            FlowElementCGContext cxt) throws CGException {

        StringBuffer invokeCode = new StringBuffer();
        BatchParseFlowElement batchElmParse = (BatchParseFlowElement) elm;

        // Create the MessageFormat service object
        createMessageFormatCode(batchElmParse, cxt, invokeCode);
        ParseFlowElement parseElm = batchElmParse.getParseFlowElement();
        // Yields an expression for the input variable's value; any setup statements it needs are
        // appended to invokeCode first.
        String getInputMessage = cxt.generateFormulaGetNoNull(parseElm
                .getInputVariableName(), invokeCode, batchElmParse,
                ParseFlowElement.INPUT);

        getInputMessage = toInputSource(getInputMessage, parseElm, cxt);
        

        // The context is created before the scope opens, so the closing part of the parseBatch
        // call can reference cxtName.
        String cxtName = generateNewContextCode(batchElmParse, invokeCode, cxt);

        cxt.getDataObjectDeclClassName();

        // Assign output non-constant variables to null.
        invokeCode
                .append(cxt.generateVariableSet(parseElm.getOutputVariableName(), cxt.getNullObject())).append(';')
                .append(lineSeparator);

        /*
         * Now generate the body for both message types (batch and undefined).
         * All these count as a conditional node under which all the children of
         * the batch parse are executed.
         */

        if (isBatchOrUndefined(parseElm, cxt)) {
            // Scope hooks run in a fixed order. scopeStart comes before the parseBatch call, and
            // beforeStart comes inside the anonymous class before handleMessage. onFirst follows
            // the output assignment, and scopeEnd comes after the call is closed.
            ScopeCG scopeCG = new ScopeCG(batchElmParse, cxt);
            String batchMessage = getMessageFormatVariableName(batchElmParse,
                    cxt);
            scopeCG.scopeStart(invokeCode);
            invokeCode.append(batchMessage).append(
                    ".getBatchParser().parseBatch(").append(getInputMessage)
                    .append(", new MessageHandler() {").append(lineSeparator);
            scopeCG.beforeStart(invokeCode);
            invokeCode
                    .append(
                            "public boolean handleMessage(DataObject messageObject, TransformContext cxt) throws TransformException {")
                    .append(lineSeparator);
            // Each parsed message reaches the children through the parse element's output
            // variable, replacing the null assigned before the call.
            invokeCode
                    .append(
                            cxt.generateVariableSet(parseElm
                                    .getOutputVariableName(), "messageObject")).append(';').append(lineSeparator);
            scopeCG.onFirst(invokeCode);
            String condition = batchElmParse.getConditionString();
            // The try covers exception assignment and the conditional run. NamingException and
            // RemoteException declared by run() are wrapped in TransformRuntimeException, because
            // handleMessage declares only TransformException.
            invokeCode.append("try {").append(lineSeparator);
            // Assign the exception to a variable if specified.
            String exceptionVariableName = batchElmParse
                    .getExceptionVariableName();
            // Exception assignment is emitted only when an exception variable is configured. It
            // must sit inside the handler because it reads messageObject.
            if (exceptionVariableName != null) {
                assignToException(batchElmParse, exceptionVariableName,
                        invokeCode, cxt);
            }
            invokeConditionally(condition, elm, invokeCode, cxt);
            invokeCode.append("}").append(lineSeparator);
            invokeCode.append("catch(NamingException e) {").append(
                    lineSeparator);
            invokeCode
                    .append(
                            "throw new TransformRuntimeException(\"Naming exception. \" + e.getMessage(),  e);")
                    .append(lineSeparator);
            invokeCode.append("}").append(lineSeparator);
            invokeCode.append("catch(RemoteException e) {").append(
                    lineSeparator);
            invokeCode
                    .append(
                            "throw new TransformRuntimeException(\"Remote exception. \" + e.getMessage(), e);")
                    .append(lineSeparator);
            invokeCode.append("}").append(lineSeparator);
            // Closes handleMessage. run() follows as a second member of the same anonymous class
            // and holds the child sequence code.
            invokeCode.append("}").append(lineSeparator);
            invokeCode
                    .append(
                            "void run() throws TransformException, NamingException, RemoteException {")
                    .append(lineSeparator);
            invokeCode.append(StructuredFlowElementCG.generateSequenceCode(
                    batchElmParse, cxt));
            invokeCode.append("}").append(lineSeparator);
            // Closes the anonymous handler and passes the context created earlier as the last
            // parseBatch argument.
            invokeCode.append("},").append(cxtName).append(");").append(
                    lineSeparator);
            scopeCG.scopeEnd(invokeCode);
        }

        parseElm.isCascadeExceptions();
        return invokeCode.toString();
    }

    /**
     * Emits the tail of a handler body: the generated handler returns false when the condition
     * fails, and otherwise calls run() and returns true. The text from evaluateFormulaCondition
     * has to open the block that the first closing brace here ends. With a null condition, run()
     * is called unconditionally.
     */
    public static void invokeConditionally(String condition, FlowElement elm,
            StringBuffer invokeCode, FlowElementCGContext cxt)
            throws CGException {
        if (condition != null) {
            cxt.evaluateFormulaCondition(condition, invokeCode, elm,
                    "Condition");
            invokeCode.append("run();").append(lineSeparator);
            invokeCode.append("}").append(lineSeparator);
            invokeCode.append("else {").append(lineSeparator);
            invokeCode.append("return false;").append(lineSeparator);
            invokeCode.append("}").append(lineSeparator);
        } else {
            invokeCode.append("run();").append(lineSeparator);
        }
        invokeCode.append("return true;").append(lineSeparator);
    }

    private boolean isBatchOrUndefined(ParseFlowElement parseElm,
            FlowElementCGContext cxt) {
        isBatchMessage(parseElm, cxt);
        return true;
    }

    public static void assignToException(
            StructuredParseFlowElement batchElmParse,
            String exceptionVariableName, StringBuffer invokeCode,
            FlowElementCGContext cxt) throws CGException {

        // The project's TransformException exception message supplies the normalized format whose
        // class is used for the cast below. This cast throws if that service element is not an
        // ExceptionMessage.
        ExceptionMessage serviceElement = (ExceptionMessage) cxt.getProjectScope()
                .getServiceElement("TransformException");

        NormalizedFormat exceptionFormat = serviceElement.getMessageStructure()
                .getNormalizedFormat();
        // Must match the name hard-coded in the generated declaration that follows.
        String exceptionLocalvar = "_cascaded_tx";
        
        invokeCode
                .append(
                        "TransformException _cascaded_tx = com.ixnodor.transform.runtime.formula.DataObjectFunctions.getBatchException(messageObject);")
                .append(lineSeparator);
        // Append mode keeps an earlier exception: the generated code assigns when the variable is
        // null and otherwise calls addAll to merge the new exceptions into the existing one.
        // Nothing changes when getBatchException returns null.
        if (batchElmParse.isAppendToDestination()) {

            invokeCode.append("if(").append(exceptionLocalvar).append(
                    " != null) {").append(lineSeparator);

            invokeCode.append("if(").append(
                    cxt.generateVariableIsNull(exceptionVariableName))
                    .append(") {").append(lineSeparator);
            invokeCode
                    .append(
                            cxt.generateVariableSet(exceptionVariableName,
                                    "_cascaded_tx")).append(';').append(lineSeparator);
            invokeCode.append("}")
                    .append(lineSeparator);
            invokeCode.append("else {").append(lineSeparator);

            String exStr = cxt.generateVariableGetNoNull(
                    exceptionVariableName, invokeCode);
            invokeCode.append("((").append(
                    cxt.getDesignSpace().getQualifiedClassDeclarationName(
                            exceptionFormat)).append(")").append(exStr)
                    .append(")").append(cxt.getObjectFieldSeparator()).append(
                            "addAll(").append(exceptionLocalvar).append(
                            ");").append(lineSeparator);
            invokeCode.append("}").append(lineSeparator);
            invokeCode.append("}").append(lineSeparator);
        } else {
            // Without append mode the variable is overwritten for each message with whatever
            // getBatchException returns, null included.
            invokeCode
                    .append(
                            cxt.generateVariableSet(exceptionVariableName,
                                    "_cascaded_tx")).append(';').append(lineSeparator);

        }
    }

}
