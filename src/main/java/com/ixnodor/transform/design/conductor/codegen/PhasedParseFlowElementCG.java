/*
 * Generates Java source for a flow step that parses its input message in phases and hands each
 * parsed message object to a callback that runs the step's child sequence. The execution code
 * declares the message format, reads the wrapped parse element's input and clears its output
 * variable. It then emits a parsePhased call with an anonymous MessageHandler whose handleMessage
 * stores each message and runs the children through run(). ScopeCG wraps the call so that scoped
 * children get their start code on the first message and their end code in a finally block.
 */
package com.ixnodor.transform.design.conductor.codegen;

import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.ParseFlowElement;
import com.ixnodor.transform.design.conductor.PhasedParseFlowElement;
import com.ixnodor.transform.util.StringUtils;

public class PhasedParseFlowElementCG extends ParseFlowElementCG {
    public String generateInitFlowElementCode(FlowElement elm, FlowElementCGContext cxt) throws CGException {
        // The cast requires a PhasedParseFlowElement; the init code itself comes from the parent,
        // built from the phased element.
        PhasedParseFlowElement batchParseFlowElement = (PhasedParseFlowElement) elm;
        return super.generateInitFlowElementCode(batchParseFlowElement, cxt);
    }
    
    // The message format variable is that of the wrapped parse element.
    protected String getMessageFormatVariableName(FlowElement elm, FlowElementCGContext cxt) {
        PhasedParseFlowElement batchParseFlowElement = (PhasedParseFlowElement) elm;
        return super.getMessageFormatVariableName(batchParseFlowElement.getParseFlowElement(), cxt);
    }

    public String generateExecuteFlowElementCode(FlowElement elm, FlowElementCGContext cxt) throws CGException {
        StringBuffer invokeCode = new StringBuffer();
        PhasedParseFlowElement batchElmParse = (PhasedParseFlowElement) elm;
        
        createMessageFormatCode(batchElmParse, cxt, invokeCode);
        
        ParseFlowElement parseElm = batchElmParse.getParseFlowElement();
        
        String getInputMessage = cxt.generateFormulaGetNoNull(parseElm.getInputVariableName(), invokeCode, batchElmParse, ParseFlowElement.INPUT);
        getInputMessage = toInputSource(getInputMessage, parseElm, cxt);
        
        String cxtName = generateNewContextCode(batchElmParse, invokeCode, cxt);
        cxt.getDataObjectDeclClassName();
        
        // The output variable is reset to the null object before parsing, so if no message is
        // handled it does not keep a value from an earlier run.
        invokeCode.append(cxt.generateVariableSet(parseElm.getOutputVariableName(), cxt.getNullObject())).append(';').append(lineSeparator);

        // isBatchOrUndefined returns true for every element, so the handler code below is always
        // emitted.
        if (isBatchOrUndefined(parseElm, cxt)) {
            ScopeCG scopeCG = new ScopeCG(batchElmParse, cxt);
            String message = getMessageFormatVariableName(batchElmParse, cxt);
            
            scopeCG.scopeStart(invokeCode);
            
            invokeCode.append(message).append(".getPhasedParser().parsePhased(").append(getInputMessage).append(", new MessageHandler() {").append(lineSeparator);
            // Emitted at this point, the first-message flag becomes a field of the anonymous
            // handler, so it survives across handleMessage calls and onFirst runs the scope start
            // code only for the first message.
            scopeCG.beforeStart(invokeCode);
            invokeCode.append("public boolean handleMessage(DataObject messageObject, TransformContext cxt) throws TransformException {").append(lineSeparator);
            // Each parsed message is stored in the wrapped element's output variable before the
            // scope start code and the children run, so they see the current message.
            invokeCode.append(cxt.generateVariableSet(parseElm.getOutputVariableName(), "messageObject")).append(';').append(lineSeparator);
            scopeCG.onFirst(invokeCode);
            String condition = batchElmParse.getConditionString();
            
            invokeCode.append("try {").append(lineSeparator);
            {
                // The exception and batch record assignments are emitted inside the try and ahead
                // of the conditional run, so the children see them for each message.
                String exceptionVariableName = batchElmParse.getExceptionVariableName();
                if (StringUtils.isNotEmpty(exceptionVariableName)) {
                    BatchParseFlowElementCG.assignToException(batchElmParse, exceptionVariableName, invokeCode, cxt);
                }
                String recordVariableName = batchElmParse.getBatchRecordOutputVariableName();
                if (StringUtils.isNotEmpty(recordVariableName)) {
                    String recordValueStr = "com.ixnodor.transform.runtime.formula.DataObjectFunctions.getBatchObject(messageObject)";
                    invokeCode.append(cxt.generateVariableSet(recordVariableName, recordValueStr)).append(';').append(lineSeparator);                    
                }
                invokeConditionally(condition, elm, invokeCode, cxt);
                invokeCode.append("}").append(lineSeparator);
                
                // Naming and remote exceptions from the children are rethrown as
                // TransformRuntimeException, which keeps the original exception as its cause and
                // prefixes its message.
                invokeCode.append("catch(NamingException e) {").append(lineSeparator);
                invokeCode.append("throw new TransformRuntimeException(\"Naming exception. \" + e.getMessage(),  e);").append(lineSeparator);
                invokeCode.append("}").append(lineSeparator);
                invokeCode.append("catch(RemoteException e) {").append(lineSeparator);
                invokeCode.append("throw new TransformRuntimeException(\"Remote exception. \" + e.getMessage(), e);").append(lineSeparator);                    
                invokeCode.append("}").append(lineSeparator);
            }
            
            invokeCode.append("}").append(lineSeparator);
            
            // run() holds the child sequence code and declares NamingException and
            // RemoteException, which the catch blocks in handleMessage wrap.
            invokeCode.append("void run() throws TransformException, NamingException, RemoteException {").append(lineSeparator);
            invokeCode.append(StructuredFlowElementCG.generateSequenceCode(batchElmParse, cxt));
            invokeCode.append("}").append(lineSeparator);
            invokeCode.append("},").append(cxtName).append(");").append(lineSeparator);
            scopeCG.scopeEnd(invokeCode);
        }
        parseElm.isCascadeExceptions();
        return invokeCode.toString();
    }

    /**
     * With a condition, run() is called only when the condition holds and false is returned
     * otherwise; without one, run() is called unconditionally, and both paths end with return
     * true. The brace after run() expects the condition code to have left an if block open.
     */
    public static void invokeConditionally(String condition, FlowElement elm, StringBuffer invokeCode, FlowElementCGContext cxt) throws CGException {
        if (condition != null) {
            cxt.evaluateFormulaCondition(condition, invokeCode, elm, "Condition");

            invokeCode.append("run();").append(lineSeparator);
            invokeCode.append("}").append(lineSeparator);
            invokeCode.append("else {").append(lineSeparator);
            invokeCode.append("return false;").append(lineSeparator);
            invokeCode.append("}").append(lineSeparator);
        }
        else {
            invokeCode.append("run();").append(lineSeparator);
        }
        invokeCode.append("return true;").append(lineSeparator);
    }

    private boolean isBatchOrUndefined(ParseFlowElement parseElm, FlowElementCGContext cxt) {
        return true;
    }
}
