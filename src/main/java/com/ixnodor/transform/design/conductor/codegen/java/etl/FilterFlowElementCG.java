/*
 * Generates Java source text that keeps the records of an input section accepted by a user-written
 * condition, via the runtime filter call. It emits an anonymous DataObjectFilter whose accept
 * method casts each object to the generated class of the input section's format and returns the
 * compiled condition. It then declares an optional section for rejected records and calls filter.
 * Kept records go to the output variable, and rejected ones to the unused variable when one is
 * named.
 */
package com.ixnodor.transform.design.conductor.codegen.java.etl;

import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.ParseFlowElement;
import com.ixnodor.transform.design.conductor.codegen.AbstractFlowElementCG;
import com.ixnodor.transform.design.conductor.codegen.FlowElementCGContext;
import com.ixnodor.transform.design.conductor.etl.FilterFlowElement;

public class FilterFlowElementCG extends AbstractFlowElementCG {
    
    /**
     * The local names match the deduplicate generator's; FILTER_OBJ is the cast record variable
     * inside accept, and the condition bindings refer to it by this name.
     */
    public static final String DEDUP_OUT = "dedupOut";
    public static final String DEDUP_DUPLICATE_OUT = "dedupDuplicateOut";
    public static final String FILTER_OBJ = "filterObj";
    
    public String generateExecuteFlowElementCode(FlowElement elm, 
            FlowElementCGContext cxt)
            throws CGException {
        
        AggregateFlowElementCG.addImportNamespace(cxt);
        FilterFlowElement filterFlowElement = (FilterFlowElement)elm;
        StringBuffer invokeCode = new StringBuffer();
        
        String inputVariableName = filterFlowElement.getInputVariableName();
        String getInputMessage = cxt.generateFormulaGetNoNull(inputVariableName, invokeCode, 
                elm, ParseFlowElement.INPUT);
        
        // The input variable must be typed as a section field; its section format decides the
        // class each object is cast to.
        DataFieldSection variableField = (DataFieldSection)getFormulaType(inputVariableName, cxt.getModel());
        DataFormat sectionFormat = variableField.getSectionFormat();
        
        String condition = filterFlowElement.getFilterString();
        invokeCode.append("DataObjectFilter filter = ").
                append("new DataObjectFilter() {").append(lineSeparator);
        invokeCode.append("public boolean accept(DataObject obj) throws TransformException {")
                .append(lineSeparator);
        
        DesignSpace ds = cxt.getDesignSpace();
        String clsName = ds.getPackageQualifiedClassName(sectionFormat);
        invokeCode.append("final ").append(clsName).append(" ").append(FILTER_OBJ)
                .append(" = ").append("(").append(clsName).append(")").
                append("obj").append(";").append(lineSeparator);
        // Both "$filterObj" and "input" in the condition resolve to the same cast record, typed by
        // the section format. The result holds statements followed by one final expression.
        String[] conditionCode = cxt.evaluateFormula(condition, true,
                new String[] { "$filterObj", "input" },
                new Object[] { sectionFormat, sectionFormat }, new String[] {"filterObj", "filterObj" },
                elm, "Condition");
        
        // All entries but the last are emitted as statements; e.g. for three entries, entries 0
        // and 1 are statements and entry 2 becomes the return expression.
        for (int k = 0; k < conditionCode.length - 1; k++) {
            String s = conditionCode[k];
            invokeCode.append(s);
        }
        
        // now return the result.
        invokeCode.append("return ").append(conditionCode[conditionCode.length - 1]).append(";").append(lineSeparator);        
        invokeCode.append("}").append(lineSeparator);
        // Closes the anonymous class and ends its declaration statement.
        invokeCode.append("}").append(";").append(lineSeparator);
        
        // First create the variable that will hold the rejected objects
        String duplicatesVariableName = filterFlowElement.getUnusedVariableName();
        // Declared before the filter call so the rejected-records section, or null, can be passed
        // as its last argument.
        boolean captureDuplicates = DeduplicateFlowElementCG.createSectionOrNull(getInputMessage, 
                DEDUP_DUPLICATE_OUT, duplicatesVariableName, invokeCode);

        invokeCode.append("DataObjectSection ").append(DEDUP_OUT).append(" = ");
                
        invokeCode.append(DeduplicateFlowElementCG.FUNCTION_CLASS_NAME).
                append(".").append("filter").append("(");
        
        invokeCode.append(getInputMessage).append(", ").append("filter").append(",")
                .append(DEDUP_DUPLICATE_OUT);
        invokeCode.append(");").append(lineSeparator);
        
        // Now set the output
        cxt.generateFormulaSet(filterFlowElement.getOutputVariableName(), DEDUP_OUT, invokeCode,
                filterFlowElement, ParseFlowElement.OUTPUT);
        // Now set the unused variable
        if(captureDuplicates) {
            // Rejected records are stored only when a section was created for them.
            cxt.generateFormulaSet(filterFlowElement.getUnusedVariableName(), DEDUP_DUPLICATE_OUT, invokeCode,
            		filterFlowElement, ParseFlowElement.OUTPUT);
        }
        return invokeCode.toString();
    }
}
