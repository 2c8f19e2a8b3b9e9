/*
 * Generates Java source text that calls the runtime denormalize function on an input section,
 * using key field names and a normalized field name. Unlike the sibling generators, it fetches the
 * output variable's current section first and passes it as the call's last argument instead of
 * assigning a returned result, so no output set follows.
 */
package com.ixnodor.transform.design.conductor.codegen.java.etl;

import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.ParseFlowElement;
import com.ixnodor.transform.design.conductor.codegen.AbstractFlowElementCG;
import com.ixnodor.transform.design.conductor.codegen.AbstractServiceElementFlowElementCG;
import com.ixnodor.transform.design.conductor.codegen.FlowElementCGContext;
import com.ixnodor.transform.design.conductor.etl.DenormalizeFlowElement;

import java.util.List;

public class DenormalizeFlowElementCG extends AbstractFlowElementCG {

    public static final String FUNCTION_CLASS_NAME = 
            "com.ixnodor.transform.runtime.etl.CachedSectionFunctions";
    public static final String NORMALIZE_OUT = "normalizeOut";

	public String generateExecuteFlowElementCode(FlowElement elm,
			FlowElementCGContext cxt) throws CGException {

		AggregateFlowElementCG.addImportNamespace(cxt);
		DenormalizeFlowElement denormalizeFlowElement = (DenormalizeFlowElement) elm;
		StringBuffer invokeCode = new StringBuffer();
		String inputVariableName = denormalizeFlowElement.getInputVariableName();
		String getInputMessage = cxt.generateFormulaGetNoNull(inputVariableName, invokeCode, 
				elm, ParseFlowElement.INPUT);

		// Each time we execute we want to create a new context
		AbstractServiceElementFlowElementCG.generateNewContextCode(denormalizeFlowElement, invokeCode, cxt);
		
		// The key list is turned into array text by the shared helper below.
		List sortByInfos = denormalizeFlowElement.getKeyFieldInfo();
		// The output section is filled in place by the generated call
		String outGet = cxt.generateFormulaGetNoNull(denormalizeFlowElement.getOutputVariableName(), invokeCode,
				elm, ParseFlowElement.OUTPUT);
		// Both literal helpers run before the declaration is appended, since they are given
		// invokeCode and anything they add must precede the generated statement.
		String fieldNames = DeduplicateFlowElementCG.prepareFieldNameArray(elm, sortByInfos, invokeCode, cxt);
        String normalizedFieldLiteral = AbstractServiceElementFlowElementCG.toLiteral(
        		denormalizeFlowElement.getNormalizedField(), invokeCode, cxt, elm, "NormalizedField");
        
        invokeCode.append("DataObjectSection ").append(NORMALIZE_OUT).append(" = ")
        	.append(outGet).append(lineSeparator).append(";");
        // The call's return value is not assigned; NORMALIZE_OUT is passed as the target argument.
        invokeCode.append(FUNCTION_CLASS_NAME).append(".").append("denormalize").append("(");
        
        invokeCode.append(getInputMessage).append(", ");
        invokeCode.append(normalizedFieldLiteral ).append(",");
        invokeCode.append(fieldNames ).append(",");
        invokeCode.append(NORMALIZE_OUT);
        invokeCode.append(");").append(lineSeparator);
        
        return invokeCode.toString();
    }
}
