/*
 * Generates Java source text that groups an input section by key fields through the runtime
 * secGroup call and stores the result in the output variable. It keeps the sibling generators'
 * order: register the import, fetch the input, open a new context, build the key-name array, then
 * assign the call result to groupOut and set the output from it.
 */
package com.ixnodor.transform.design.conductor.codegen.java.etl;

import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.ParseFlowElement;
import com.ixnodor.transform.design.conductor.codegen.AbstractFlowElementCG;
import com.ixnodor.transform.design.conductor.codegen.AbstractServiceElementFlowElementCG;
import com.ixnodor.transform.design.conductor.codegen.FlowElementCGContext;
import com.ixnodor.transform.design.conductor.etl.GroupFlowElement;

import java.util.List;

public class GroupFlowElementCG extends AbstractFlowElementCG {

    public static final String FUNCTION_CLASS_NAME = 
            "com.ixnodor.transform.runtime.etl.CachedSectionFunctions";
    /**
     * Local variable name in the generated code; the output set reads it by this name.
     */
    public static final String GROUP_OUT = "groupOut";

	public String generateExecuteFlowElementCode(FlowElement elm,
			FlowElementCGContext cxt) throws CGException {

		AggregateFlowElementCG.addImportNamespace(cxt);
		GroupFlowElement groupFlowElement = (GroupFlowElement) elm;
		StringBuffer invokeCode = new StringBuffer();
		String inputVariableName = groupFlowElement.getInputVariableName();
		String getInputMessage = cxt.generateFormulaGetNoNull(inputVariableName, invokeCode, 
				elm, ParseFlowElement.INPUT);

		// Each time we execute we want to create a new context
		AbstractServiceElementFlowElementCG.generateNewContextCode(groupFlowElement, invokeCode, cxt);
		
		List sortByInfos = groupFlowElement.getKeyFieldInfo();
		// Built before the assignment line starts because the literal helper is given invokeCode.
		String fieldNames = DeduplicateFlowElementCG.prepareFieldNameArray(elm, sortByInfos, invokeCode, cxt);

		invokeCode.append("DataObjectSection ").append(GROUP_OUT).append(" = ");
		
		invokeCode.append(FUNCTION_CLASS_NAME).append(".").append("secGroup").append("(");
		
		invokeCode.append(getInputMessage).append(", ");
		// The third argument is always the literal true here, unlike the aggregate and deduplicate
		// generators, which take it from the element's sort flag.
		invokeCode.append(fieldNames).append(", true");
		invokeCode.append(");").append(lineSeparator);
		
		
		// Now set the output
		cxt.generateFormulaSet(groupFlowElement.getOutputVariableName(), GROUP_OUT, invokeCode,
				groupFlowElement, ParseFlowElement.OUTPUT);
		
		return invokeCode.toString();

	}


}
