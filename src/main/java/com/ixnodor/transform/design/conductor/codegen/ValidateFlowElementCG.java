/*
 * Generates code that validates a message against its message format. It emits format setup,
 * resolves the input formula and builds a call context, then calls validate, or validate2 when
 * exceptions cascade, on the format variable. In cascade mode the call's return is stored in a
 * result local and passed to handleExceptionResult; otherwise the return value is discarded.
 */
package com.ixnodor.transform.design.conductor.codegen;

import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.ServiceFlowElement;
import com.ixnodor.transform.design.conductor.ValidateFlowElement;

public class ValidateFlowElementCG extends MessageFlowElementCG {
    @Override
    public String generateExecuteFlowElementCode(FlowElement elm, FlowElementCGContext cxt) throws CGException {
        StringBuffer invokeCode = new StringBuffer();
        // Called first so that its output comes before the call that names the format variable.
        createMessageFormatCode(elm, cxt, invokeCode);
        ValidateFlowElement validateElm = (ValidateFlowElement) elm;
        String messageFormatObjectName = cxt.generateFormulaGetNoNull(validateElm.getInputVariableName(), invokeCode, elm, ValidateFlowElement.INPUT);
        String cxtName = generateNewContextCode((ServiceFlowElement)elm, invokeCode, cxt);

        if (validateElm.isCascadeExceptions()) {
            // The result local's type comes from the data object designer type, not from the
            // message's type.
            String resultClass = cxt.getResultTypeStr(DataTypeConstants.DESIGNER_DATAOBJECT_TYPE);
            StringBuffer invocation = new StringBuffer();
            // The call is built in a separate buffer because toLiteral may append setup statements
            // to invokeCode, and those must come before the line that uses the literal.
            invocation.append(getMessageFormatVariableName(elm, cxt)).append(cxt.getObjectFieldSeparator())
                    .append("validate2(");
            // A default validation name drops the leading argument: fmt.validate2(<literal>,
            // <input>, <ctx>) becomes fmt.validate2(<input>, <ctx>).
            if (!ValidateFlowElement.isDefaultValidationName(validateElm.getValidationName())) {
                String valLiteralCode = toLiteral(validateElm.getValidationName(), invokeCode, cxt, validateElm,
                        "validation");
                invocation.append(valLiteralCode).append(", ");
            }
            invocation.append(messageFormatObjectName).append(", ").append(cxtName).append(")");

            String callInput = invocation.toString();
            invokeCode.append(resultClass).append(" result = ").append(callInput).append(";").append(lineSeparator);
            // Emitted right after the call so that a failure recorded in the result is handled
            // before the next step runs.
            invokeCode.append("handleExceptionResult(result);").append(lineSeparator);

        } else {
            StringBuffer invocation = new StringBuffer();
            invocation.append(getMessageFormatVariableName(elm, cxt)).append(cxt.getObjectFieldSeparator())
                    .append("validate(");
            if (!ValidateFlowElement.isDefaultValidationName(validateElm.getValidationName())) {
                String valLiteralCode = toLiteral(validateElm.getValidationName(), invokeCode, cxt, validateElm, "validation");
                invocation.append(valLiteralCode).append(", ");
            }

            invocation.append(messageFormatObjectName).append(", ").append(cxtName).append(")");

            String callInput = invocation.toString();
            // The plain call is a bare statement with no result local, so no handleExceptionResult
            // follows it.
            invokeCode.append(callInput).append(";").append(lineSeparator);
        }
        return invokeCode.toString();
    }

}
