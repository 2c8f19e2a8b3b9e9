/*
 * Generates the source text for a serialize step in a flow. It first emits message-format setup,
 * resolves the input formula and builds a call context. It then appends a call on the format
 * variable whose method and argument list depend on batch mode, exception cascading, target
 * language and append mode. Branches that do not append leave a local named outputBytes, which is
 * then stored into the output variable. getOutputFromMessage turns a serializedMessage local into
 * outputBytes, and in cascade mode the generated result local is handed to handleExceptionResult
 * at the end.
 */
package com.ixnodor.transform.design.conductor.codegen;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.LanguageType;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.SerializeFlowElement;
import com.ixnodor.transform.design.conductor.ServiceFlowElement;

public class SerializeFlowElementCG extends MessageFlowElementCG {
    @Override
    public String generateExecuteFlowElementCode(FlowElement elm, FlowElementCGContext cxt) throws CGException {
        // Helpers below append their own setup statements to this buffer before their returned
        // expressions are used, so the order of these calls fixes the order of the generated
        // statements.
        StringBuffer invokeCode = new StringBuffer();
        // Called first so that its output comes before the serialize call that names the format
        // variable.
        createMessageFormatCode(elm, cxt, invokeCode);
        SerializeFlowElement serializeElm  = (SerializeFlowElement) elm;
        // Returns an expression for the input message; the INPUT property name is passed along for
        // the input formula.
        String getMessageObject = cxt.generateFormulaGetNoNull(serializeElm.getInputVariableName(), invokeCode, elm, SerializeFlowElement.INPUT);
        // Yields the name of the generated context variable, which every serialize call takes as
        // its last argument.
        String cxtName = generateNewContextCode((ServiceFlowElement)elm, invokeCode, cxt);
        DataField outputVariable = cxt.getVariable(serializeElm.getOutputVariableName());
        DesignerType outputVariableType = outputVariable.getType();
        LanguageType outputType = cxt.getLanguageType(outputVariableType);
        // Declared type of the generated result local in the cascade branches.
        String resultClass = cxt.getResultTypeStr(outputVariableType);

        // In append mode the non-batch Java calls receive the current output variable as an argument, and
        // outputBytes is neither declared nor assigned.
        boolean appendOutput = serializeElm.isAppendOutput();
        // The batch check wins over cascading, so a batch message never gets a result local and
        // handleExceptionResult is skipped below.
        if(isBatchMessage(elm, cxt)){
            invokeCode.append("RawMessage serializedMessage = ")
                                .append("AbstractBatchMessage.serialize(")
                                .append(getMessageFormatVariableName(elm, cxt)).append(", ").append(getMessageObject)
                                .append(", ")
                                .append(cxtName)
                                .append(");").append(lineSeparator);
            getOutputFromMessage(outputVariableType, outputType, invokeCode);
        }else if(serializeElm.isCascadeExceptions()){
            // The language name is compared case-insensitively, so "Java" and "JAVA" also take
            // this branch.
            if (cxt.getLanguageName().equalsIgnoreCase("java")) {
                if(appendOutput){
                    // serializeMessage2 returns a wrapper, and the current output value is passed
                    // as the second argument.
                    invokeCode.append(resultClass).append(" result = ").append(getMessageFormatVariableName(elm, cxt)).append(cxt.getObjectFieldSeparator())
                    .append("serializeMessage2(").append(getMessageObject).append(", ")
                    .append(cxt.generateVariableGet(serializeElm.getOutputVariableName()))
                    .append(", ")
                    .append(cxtName)
                    .append(");").append(lineSeparator);
                }else{
                    invokeCode.append(resultClass).append(" result = ").append(getMessageFormatVariableName(elm, cxt)).append(cxt.getObjectFieldSeparator())
                        .append("serializeMessage2(").append(getMessageObject)
                        .append(", ")
                        .append(cxtName)
                        .append(");")
                        .append(lineSeparator);
                    // The wrapped output is cast to RawMessage so getOutputFromMessage can derive
                    // outputBytes from it as in the other Java paths.
                    invokeCode.append("RawMessage serializedMessage = (RawMessage)result.getOutput();").append(lineSeparator);
                    getOutputFromMessage(outputVariableType, outputType, invokeCode);
                }
            }else{
                // Outside Java the wrapped output is cast straight to the output language type,
                // with no RawMessage step.
                invokeCode.append(resultClass).append(" result = ").append(getMessageFormatVariableName(elm, cxt)).append(cxt.getObjectFieldSeparator())
                        .append("serializeMessage2(").append(getMessageObject)
                        .append(", ")
                        .append(cxtName)
                        .append(");")
                        .append(lineSeparator);
                invokeCode.append(outputType).append(" outputBytes = (").append(outputType).append(")result.getOutput();")
                        .append(lineSeparator);
            }
        } else {
            // A language name matching none of cpp, java or c# emits no call and no outputBytes
            // declaration.
            if (cxt.getLanguageName().equalsIgnoreCase("cpp")) {
                String methodName = "serialize";
                // serializeMessage is chosen only for a raw message output; binary, string and any
                // other output type keep serialize.
                if (outputVariableType == DataTypeConstants.DESIGNER_BINARY_TYPE ||
                    outputVariableType == DataTypeConstants.DESIGNER_STRING_TYPE){
                    methodName = "serialize";
                }else if(outputVariableType == DataTypeConstants.DESIGNER_RAW_MESSAGE_TYPE){
                    methodName = "serializeMessage";
                }
                invokeCode.append(outputType).append(" outputBytes = ").append(getMessageFormatVariableName(elm, cxt)).append(cxt.getObjectFieldSeparator())
                        .append(methodName).append("(").append(getMessageObject)
                        .append(", ")
                        .append(cxtName)
                        .append(");")
                        .append(lineSeparator);
            } else if (cxt.getLanguageName().equalsIgnoreCase("java")) {
                if(appendOutput){
                    // No assignment is generated; the output variable's current value goes in as
                    // the second argument.
                    invokeCode.append(getMessageFormatVariableName(elm, cxt)).append(cxt.getObjectFieldSeparator())
                    .append("serializeMessage(").append(getMessageObject).append(", ")
                    .append(cxt.generateVariableGet(serializeElm.getOutputVariableName()))
                    .append(", ")
                    .append(cxtName)
                    .append(");").append(lineSeparator);
                }else{
                    invokeCode.append("RawMessage serializedMessage = ").append(getMessageFormatVariableName(elm, cxt)).append(cxt.getObjectFieldSeparator())
                        .append("serializeMessage(").append(getMessageObject)
                        .append(", ")
                        .append(cxtName)
                        .append(");")
                        .append(lineSeparator);
                    getOutputFromMessage(outputVariableType, outputType, invokeCode);
                }
            } else if (cxt.getLanguageName().equalsIgnoreCase("c#")) {
                // C# always calls serialize and assigns its return directly, whatever the output
                // type.
                invokeCode.append(outputType).append(" outputBytes = ").append(getMessageFormatVariableName(elm, cxt)).append(cxt.getObjectFieldSeparator())
                        .append("serialize(").append(getMessageObject)
                        .append(", ")
                        .append(cxtName)
                        .append(");")
                        .append(lineSeparator);
            }
        }
        
        // This reads the outputBytes declared by the branch above. In append mode, except for a
        // batch message, the output variable was passed to the call instead.
        if(!appendOutput || isBatchMessage(elm, cxt)){
            invokeCode.append(cxt.generateVariableSet(serializeElm.getOutputVariableName(), "outputBytes")).append(';').append(lineSeparator);
        }
        // A result local exists only in the non-batch cascade branches, so only they get the
        // exception check.
        if(serializeElm.isCascadeExceptions() && !isBatchMessage(elm, cxt)){
            invokeCode.append("handleExceptionResult(result);").append(lineSeparator);
        }
        return invokeCode.toString();
    }
    
    /**
     * Maps the serializedMessage local to outputBytes by output type. For binary or string it
     * emits "<type> outputBytes = serializedMessage == null ? null :
     * serializedMessage.getAsBytes();" (or getAsString()), so a null message stays null. A raw
     * message is assigned as is. Any other type emits nothing.
     */
    protected void getOutputFromMessage(DesignerType outputVariableType, LanguageType outputType, StringBuffer invokeCode){
        if (outputVariableType == DataTypeConstants.DESIGNER_BINARY_TYPE) {
            invokeCode.append(outputType).append(" outputBytes = ").append("serializedMessage == null ? null : serializedMessage.getAsBytes();").append(lineSeparator);
        } else if (outputVariableType == DataTypeConstants.DESIGNER_STRING_TYPE) {
            invokeCode.append(outputType).append(" outputBytes = ").append("serializedMessage == null ? null : serializedMessage.getAsString();").append(lineSeparator);
        } else if(outputVariableType == DataTypeConstants.DESIGNER_RAW_MESSAGE_TYPE){
            invokeCode.append(outputType).append(" outputBytes = ").append("serializedMessage;").append(lineSeparator);
        }
    }

}
