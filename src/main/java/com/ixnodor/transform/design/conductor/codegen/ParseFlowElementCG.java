/*
 * Generates the code for a parse flow element. The code creates the message-format object, reads
 * the input variable as a non-null formula value, converts it to an input source, creates a
 * context, clears the output variable, parses, and stores the parsed object in the output
 * variable. Batched external messages use AbstractBatchMessage.parse and yield a
 * DataObjectSection. With cascading exceptions, parse2 returns a result wrapper whose output is
 * cast to the data-object class, and the wrapper is then passed to handleExceptionResult.
 * Otherwise plain parse is called.
 */
package com.ixnodor.transform.design.conductor.codegen;

import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.ParseFlowElement;
import com.ixnodor.transform.design.conductor.ServiceFlowElement;

public class ParseFlowElementCG extends MessageFlowElementCG 
{
	public ParseFlowElementCG()
	{
	}
	
	
	/**
	 * This method is used generating code that executes flow element.
	 */
	public String generateExecuteFlowElementCode(FlowElement elm, FlowElementCGContext cxt) throws CGException
	{
		StringBuffer invokeCode = new StringBuffer();
		createMessageFormatCode(elm, cxt, invokeCode);

		ParseFlowElement parseElm = (ParseFlowElement)elm;
		String getInputMessage = cxt.generateFormulaGetNoNull(parseElm.getInputVariableName(), 
				invokeCode, elm, ParseFlowElement.INPUT);

		getInputMessage = toInputSource(getInputMessage, parseElm, cxt);
		
		String cxtName = generateNewContextCode((ServiceFlowElement) elm, invokeCode, cxt);
		
		String dataObjClassName = cxt.getDataObjectDeclClassName();
		// The output is set to null before parsing, so a failing parse leaves null rather than an
		// older value.
		invokeCode.append(cxt.generateVariableSet(parseElm.getOutputVariableName(), cxt.getNullObject())).append(';').append(lineSeparator);
		if (isBatchMessage(elm, cxt)) {
			String callInput = "AbstractBatchMessage.parse("+getMessageFormatVariableName(elm, cxt)+", "+getInputMessage+", "+cxtName+")";
			invokeCode.append("DataObjectSection ")
				.append(" messageObject = ").append(callInput).append(';').append(lineSeparator);

		} 
		else {
			if (parseElm.isCascadeExceptions()) {
				String resultClass = cxt.getResultTypeStr(DataTypeConstants.DESIGNER_DATAOBJECT_TYPE);
				String callInput = getMessageFormatVariableName(elm, cxt)+cxt.getObjectFieldSeparator()+"parse2("+getInputMessage+", "+cxtName+")";
				invokeCode.append(resultClass+" result = ").append(callInput).append(';').append(lineSeparator);
				invokeCode.append(dataObjClassName).append(" messageObject = ")
						.append("(").append(dataObjClassName).append(")")
	 					.append("result.getOutput();").append(lineSeparator);
			}
			else {
				String callInput = getMessageFormatVariableName(elm, cxt)+cxt.getObjectFieldSeparator()+"parse("+getInputMessage+", "+cxtName+")";
				invokeCode.append(dataObjClassName).append(" messageObject = ")
					.append(callInput).append(';').append(lineSeparator);
			}
		}


		invokeCode.append(
				cxt.generateVariableSet(parseElm.getOutputVariableName(),
						"messageObject")).append(';').append(
				lineSeparator);
		
		// Mirrors the parse2 branch above, because result is declared only there; a batched
		// message in cascade mode must not reference it.
		if (parseElm.isCascadeExceptions() && !isBatchMessage(elm, cxt)) {
			invokeCode.append("handleExceptionResult(result);").append(lineSeparator);
		}		

		return invokeCode.toString();
	}

	/**
	 * Delegates the conversion to the context and passes along the input variable name.
	 */
	static String toInputSource(String valueStr, FlowElement parseElm, FlowElementCGContext cxt) {
		return cxt.rawDataToInputSource(valueStr, parseElm.getInputVariableName());
	}
}
