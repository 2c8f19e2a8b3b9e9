/*
 * Generates Java source that runs a named query through a persistence manager and replaces the
 * contents of the output section with the objects it finds. Each query parameter is a formula
 * whose setup statements are emitted first and whose final expression becomes one element of an
 * Object[] argument list. The find call then receives the query name literal, those arguments and
 * a new context.
 */
package com.ixnodor.transform.design.conductor.codegen;

import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.LanguageType;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.ParametersDataFormat;
import com.ixnodor.transform.design.conductor.QueryInternalMessageFlowElement;
import com.ixnodor.transform.design.conductor.ValueDataField;

public class QueryInternalMessageFlowElementCG extends PersistManagerInternalMessageFlowElementCG {
    
    public String generateExecuteFlowElementCode(FlowElement elm, FlowElementCGContext cxt) throws CGException {
        StringBuffer invokeCode = new StringBuffer();
        
        createPersistenceManagerCode(elm, cxt, invokeCode);
        
        QueryInternalMessageFlowElement queryInternalMessageFlowElement = (QueryInternalMessageFlowElement) elm;
        String internalMessageName = queryInternalMessageFlowElement.getInternalMessageName();
        cxt.getProjectScope().getInternalMessage(internalMessageName);
        String queryName = queryInternalMessageFlowElement.getQueryName();
        ParametersDataFormat parametersDataFormat = queryInternalMessageFlowElement.getQueryParameters();
        // Arguments are prepared before the query literal and the context code, so their setup
        // statements come first in the emitted code.
        StringBuffer argBuffer = prepareArguments(parametersDataFormat, cxt, elm, invokeCode);
        String queryLiteralCode = toLiteral(queryName, invokeCode, cxt, queryInternalMessageFlowElement, "query");
        generateInvokeQuery(queryInternalMessageFlowElement, queryLiteralCode, argBuffer,  invokeCode, cxt);
        return invokeCode.toString();
    }
    
    /**
     * evaluateFormula returns statements followed by one expression: every entry but the last goes
     * into invokeCode, and the last is boxed by primitiveToObject for the field's language type so
     * it fits the Object array. With fields a and b the buffer holds their two boxed expressions
     * joined by ", "; with no fields it stays empty and the call gets new Object[] {}.
     */
    protected StringBuffer prepareArguments(ParametersDataFormat parametersDataFormat, FlowElementCGContext cxt, FlowElement elm, StringBuffer invokeCode) throws CGException {
        StringBuffer argBuffer = new StringBuffer();
        for (int i = 0; i < parametersDataFormat.getFieldCount(); ++i) {
            ValueDataField fld = (ValueDataField) parametersDataFormat.getField (i);
            String value = fld.getValue();
            // Each parameter is labelled with INPUT followed by "param" and its index, giving
            // param0 for the first.
            String [] code = cxt.evaluateFormula (value, true, elm, QueryInternalMessageFlowElement.INPUT + "param" + i);
            for (int j = 0; j < code.length - 1; j++) {
                String s = code [j];
                invokeCode.append(s);
            }
            DesignSpace designSpace = cxt.getDesignSpace();
            LanguageType langType =  designSpace.getLanguageType (fld); 
            if (i > 0) {
                argBuffer.append(", ");
            }
            
            value = designSpace.primitiveToObject (code [code.length - 1], langType);
            fld.getType();
            argBuffer.append(value);
        }
        return argBuffer;
    }
    
    protected void generateInvokeQuery(QueryInternalMessageFlowElement queryInternalMessageFlowElement, String queryLiteralCode, StringBuffer argBuffer, StringBuffer invokeCode, FlowElementCGContext cxt) throws CGException {
        String cxtName = generateNewContextCode(queryInternalMessageFlowElement, invokeCode, cxt);
        invokeCode.append("NormalizedObjectCollection nobjs = ").append(getPersistenceManagerVariableName(queryInternalMessageFlowElement, cxt)).append(".find(").append(queryLiteralCode).append(", new Object[] {").append(argBuffer.toString()).append("}, ").append(cxtName).append(");").append(lineSeparator);
        invokeCode.append("DataObjectSection secField = ").append(cxt.generateVariableGet(queryInternalMessageFlowElement.getOutputVariableName())).append(';').append(lineSeparator);
        // The output section is cleared before adding, so it holds only the latest query's results
        // and does not accumulate them.
        invokeCode.append("secField.clear();").append(lineSeparator);
        invokeCode.append("secField.addAll(nobjs);").append(lineSeparator);
    }
}
