/*
 * Generates Java source for a sort step. It builds arrays of sort field names and ascending flags
 * from the element's sort-by list. It then emits a call to CachedSectionFunctions.secSort on the
 * input section and writes the sorted section to the output variable, or back to the input
 * variable when no output is named.
 */
package com.ixnodor.transform.design.conductor.codegen.java.etl;

import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.ParseFlowElement;
import com.ixnodor.transform.design.conductor.codegen.AbstractFlowElementCG;
import com.ixnodor.transform.design.conductor.codegen.FlowElementCGContext;
import com.ixnodor.transform.design.conductor.etl.SortFlowElement;
import com.ixnodor.transform.util.StringUtils;

import java.util.List;

public class SortFlowElementCG extends AbstractFlowElementCG {

	/**
	 * Local variable name declared in the generated code for the sorted section, reused as the
	 * value passed to the output setter.
	 */
	public static final String SORT_OUT = "dedupOut";

    @Override
    public String generateExecuteFlowElementCode(FlowElement elm, FlowElementCGContext cxt) throws CGException {
        AggregateFlowElementCG.addImportNamespace(cxt);
        SortFlowElement sortFlowElement = (SortFlowElement) elm;
        StringBuffer invokeCode = new StringBuffer();

        String inputVariableName = sortFlowElement.getInputVariableName();
        String getInputMessage = cxt.generateFormulaGetNoNull(inputVariableName, invokeCode, elm, ParseFlowElement.INPUT);

        List sortByInfos = sortFlowElement.getSortByInfos();
        // Field names come from the deduplicate generator's helper, which receives invokeCode so
        // that any statements it needs come before the secSort call. Names and directions follow
        // the same list order, which pairs each field with its flag.
        String fieldNames = DeduplicateFlowElementCG.prepareFieldNameArray(elm, sortByInfos, invokeCode, cxt);
        String directions = prepareBooleanFieldArray(sortByInfos);

        invokeCode.append("DataObjectSection ").append(SortFlowElementCG.SORT_OUT).append(" = ");

        invokeCode.append(ReformatFlowElementCG.FUNCTION_CLASS_NAME).append(".secSort(");
        invokeCode.append(getInputMessage).append(", ");
        invokeCode.append(fieldNames).append(",");
        invokeCode.append(directions).append("");
        invokeCode.append(");").append(lineSeparator);
        String outputVariableName = sortFlowElement.getOutputVariableName();
        // With no output variable named, the sorted section replaces the value of the input
        // variable.
        if (StringUtils.isEmpty(outputVariableName)) {
        	outputVariableName = sortFlowElement.getInputVariableName();
        }
        cxt.generateFormulaSet(outputVariableName, SortFlowElementCG.SORT_OUT, invokeCode, sortFlowElement, ParseFlowElement.OUTPUT);

        return invokeCode.toString();
    }
    
    
    /**
     * Builds a boolean array literal with one flag per sort-by entry. For example, two entries
     * ordered Ascending then Descending give new boolean[] {true, false}, and an empty list gives
     * new boolean[] {}.
     */
    private String prepareBooleanFieldArray(List sortByInfos) {
        String directions = "new boolean[] {";
        for (int i = 0; i < sortByInfos.size(); i++) {
            SortFlowElement.SortByInfo sortByInfo = (SortFlowElement.SortByInfo)sortByInfos.get(i);
            // Any order other than Ascending yields false.
            boolean ascending = (sortByInfo.getOrder() == SortFlowElement.SortByInfo.Order.Ascending);

            if (i > 0) {
                directions += ", ";
            }
            directions += ascending;
        }
        directions += "}";
        return directions;
    }
}
