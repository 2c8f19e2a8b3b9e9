/*
 * Generates the Java statements for a normalize step. It reads the input section and the current
 * output section, builds the key field name array and the normalized field literal, then calls
 * CachedSectionFunctions.normalize with the output section as its last argument. Each helper
 * appends its supporting statements to the same buffer before that final call, so the call only
 * refers to variables that are already declared.
 */
package com.ixnodor.transform.design.conductor.codegen.java.etl;

import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.ParseFlowElement;
import com.ixnodor.transform.design.conductor.codegen.AbstractFlowElementCG;
import com.ixnodor.transform.design.conductor.codegen.AbstractServiceElementFlowElementCG;
import com.ixnodor.transform.design.conductor.codegen.FlowElementCGContext;
import com.ixnodor.transform.design.conductor.etl.NormalizeFlowElement;

import java.util.List;

public class NormalizeFlowElementCG extends AbstractFlowElementCG {
    /**
     * Runtime class whose static normalize method the generated code calls.
     */
    public static final String FUNCTION_CLASS_NAME = "com.ixnodor.transform.runtime.etl.CachedSectionFunctions";
    /**
     * Name of the local variable that holds the output section; it is passed to normalize rather
     * than assigned from normalize's result.
     */
    public static final String NORMALIZE_OUT = "normalizeOut";

    @Override
    public String generateExecuteFlowElementCode(FlowElement elm, FlowElementCGContext cxt) throws CGException {
        AggregateFlowElementCG.addImportNamespace(cxt);
        NormalizeFlowElement normalizeFlowElement = (NormalizeFlowElement) elm;
        StringBuffer invokeCode = new StringBuffer();
        String inputVariableName = normalizeFlowElement.getInputVariableName();
        String getInputMessage = cxt.generateFormulaGetNoNull(inputVariableName, invokeCode, elm, ParseFlowElement.INPUT);
        // Appends the context-creation code; the context variable name it returns is not passed to
        // normalize.
        AbstractServiceElementFlowElementCG.generateNewContextCode((NormalizeFlowElement)elm, invokeCode, cxt);
        List sortByInfos = normalizeFlowElement.getKeyFieldInfo();

        // The output section is fetched up front with a non-null get and handed to normalize as an
        // argument.
        String outGet = cxt.generateFormulaGetNoNull(normalizeFlowElement.getOutputVariableName(), invokeCode, elm, ParseFlowElement.OUTPUT);

        // Key field names are built with the deduplicate generator's helper, which can add
        // statements to invokeCode ahead of the call.
        String fieldNames = DeduplicateFlowElementCG.prepareFieldNameArray(elm, sortByInfos, invokeCode, cxt);
        final String normalizedFieldLiteral = AbstractServiceElementFlowElementCG.toLiteral(normalizeFlowElement.getNormalizedField(), invokeCode, cxt, elm, "NormalizedField");

        invokeCode.append("DataObjectSection ").append(NORMALIZE_OUT).append(" = ").append(outGet).append(lineSeparator).append(";");
        invokeCode.append(FUNCTION_CLASS_NAME).append(".").append("normalize").append("(");
        invokeCode.append(getInputMessage).append(", ");
        invokeCode.append(fieldNames).append(",");
        invokeCode.append(normalizedFieldLiteral).append(",");
        invokeCode.append(NORMALIZE_OUT);
        invokeCode.append(");").append(lineSeparator);
        return invokeCode.toString();
    }

}
