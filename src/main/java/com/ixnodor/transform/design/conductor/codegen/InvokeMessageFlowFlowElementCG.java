/*
 * Generates Java source that calls another message flow from a conductor flow and copies its
 * results back. The execute step emits the message flow service setup, then the argument list from
 * prepareArguments, then a new context and the run or run2 call. Outputs are read by position from
 * the returned object list into the variables named by the output fields. With cascading
 * exceptions the result wrapper is passed to handleExceptionResult after the outputs are copied.
 */
package com.ixnodor.transform.design.conductor.codegen;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DataTypeException;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.LanguageType;
import com.ixnodor.transform.design.conductor.AbstractFlowElement;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.InvokeMessageFlowFlowElement;
import com.ixnodor.transform.design.conductor.ServiceFlowElement;
import com.ixnodor.transform.design.conductor.ServiceFlowElementHelper;
import com.ixnodor.transform.design.conductor.ValueField;
import com.ixnodor.transform.design.formula.GeneratedCode;
import com.ixnodor.transform.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class InvokeMessageFlowFlowElementCG extends AbstractServiceElementFlowElementCG {

    /**
     * @see com.ixnodor.transform.design.conductor.codegen.FlowElementCG#generateInitFlowElementCode(com.ixnodor.transform.design.conductor.FlowElement, com.ixnodor.transform.design.conductor.codegen.FlowElementCGContext)
     */
    public String generateInitFlowElementCode(FlowElement elm, FlowElementCGContext cxt) throws CGException {
        return generateInitFlowElementCode(elm, getMessageFlowName(elm), cxt);
    }

    void createMessageFlowCode(FlowElement elm, FlowElementCGContext cxt, StringBuffer code) throws CGException {
        createServiceElementCode(elm, getMessageFlowName(elm), cxt, code);
    }

    /**
     * @see com.ixnodor.transform.design.conductor.codegen.FlowElementCG#generateExecuteFlowElementCode(com.ixnodor.transform.design.conductor.FlowElement, com.ixnodor.transform.design.conductor.codegen.FlowElementCGContext)
     */
    public String generateExecuteFlowElementCode(FlowElement elm, FlowElementCGContext cxt) throws CGException {
        
        StringBuffer invokeCode = new StringBuffer();
        // Service element setup is appended first, so its code comes before the argument and call
        // code that uses the message flow variable.
        createMessageFlowCode(elm, cxt, invokeCode);

        InvokeMessageFlowFlowElement invokeMessageFlowFlowElement = (InvokeMessageFlowFlowElement)elm;
        InvokeMessageFlowFlowElement.InvokeDataFormat inputFields = invokeMessageFlowFlowElement.getInvokeInput();
        DesignSpace designSpace = cxt.getDesignSpace();
        // A formula as the message flow name means the target flow is chosen at run time, which
        // switches getParameterType to typing arguments from their formulas.
        boolean dynamicFlow = ServiceFlowElementHelper.isFormulaServiceElement(invokeMessageFlowFlowElement.getMessageFlowName());
        // Statements the argument formulas need are appended to invokeCode here, so they come
        // before the call emitted below; argsStr is only the final object-list expression.
        String argsStr = prepareArguments(invokeMessageFlowFlowElement, inputFields, invokeCode, dynamicFlow, cxt);
        String cxtName = generateNewContextCode((ServiceFlowElement) elm, invokeCode, cxt ); 

        String objectListClass = cxt.getObjectListClass();
        String resultClass = cxt.getResultTypeStr(objectListClass);
        
        // With cascading exceptions run2 returns a result wrapper whose output is cast to the
        // object list and which is kept for handleExceptionResult; otherwise run returns the
        // object list directly.
        if(invokeMessageFlowFlowElement.isCascadeExceptions()) {
            invokeCode.append(resultClass).append(" result = ");
            invokeCode.append(getMessageFlowVariableName(elm, cxt));
            invokeCode.append(cxt.getObjectFieldSeparator());
            invokeCode.append("run2(");
            invokeCode.append( argsStr + ", " +  cxtName + ");" );
            invokeCode.append(lineSeparator);

            invokeCode.append(objectListClass).append(" messageFlowResult = (").append(objectListClass).append(")result.getOutput();");
            invokeCode.append(lineSeparator);

        } else {
            invokeCode.append(objectListClass).append(" messageFlowResult = ");
            invokeCode.append(getMessageFlowVariableName(elm, cxt));
            invokeCode.append(cxt.getObjectFieldSeparator());
            invokeCode.append("run(");
            invokeCode.append( argsStr + ", " +  cxtName + ");" );
            invokeCode.append(lineSeparator);
            
        }
        
        InvokeMessageFlowFlowElement.InvokeDataFormat outputFields = invokeMessageFlowFlowElement.getInvokeOutput();
        StringBuffer resultsBuffer = new StringBuffer();
        // Output fields map by index: field i receives messageFlowResult[i], so a field with an
        // empty value is skipped without shifting the others, e.g. values ("a", "", "c") produce
        // assignments from indexes 0 and 2 only.
        for (int i = 0; i < outputFields.getFieldCount(); i++) {
            InvokeMessageFlowFlowElement.InvokeField fld = (InvokeMessageFlowFlowElement.InvokeField)outputFields.getField(i);
            String value = fld.getValue();
            designSpace.getLanguageType((DataField)fld);
            if(value != null && value.length() > 0) {
                String resultStr = "messageFlowResult[" + i + "]";
                resultsBuffer.append(cxt.generateVariableSetAsObject(value, resultStr));
                resultsBuffer.append(";").append(lineSeparator);
            }
        }
        invokeCode.append(resultsBuffer.toString());
        
        // Emitted after the output assignments, so results are stored in variables before the
        // exception result is handled.
        if(invokeMessageFlowFlowElement.isCascadeExceptions()) {
            invokeCode.append("handleExceptionResult(result);")
                .append(lineSeparator);
                
        }
        
        return invokeCode.toString();
    }

    /**
     * Builds the object-list expression for a call's arguments, one entry per input field in field
     * order. An empty value becomes a null entry so later arguments keep their positions; a value
     * naming a known variable is read directly; anything else is compiled as a formula whose
     * leading statements go into invokeCode and whose last line is boxed by the resolved parameter
     * type.
     */
    public static String prepareArguments(AbstractFlowElement flowElm, DataFormat inputFields, StringBuffer invokeCode, boolean dynamicFlow, FlowElementCGContext cxt) throws CGException {
        DesignSpace designSpace = cxt.getDesignSpace();
            
        List objectListArgs = new ArrayList();
        for (int i = 0; i < inputFields.getFieldCount(); i++) {
            ValueField fld = (ValueField)inputFields.getField(i);
            String variableName;
            String value = fld.getValue();
            
            // ok to do this for null
            if ( StringUtils.isEmpty(value) ) {
                objectListArgs.add( null );
                
            } else {
                
                // check if this is a variable.
                boolean oneToOne = cxt.getVariable(value) != null;
                if(oneToOne ) { // no extra code generation required.
                   variableName = cxt.generateVariableGetAsObject( value );
                    objectListArgs.add( variableName );
                    continue;
                    
                } else {
                    // generate suitable code for getting the value of this argument; the last line is the value expression.
                    GeneratedCode gcode = cxt.evaluateFormulaWithType(value, true, flowElm, "_arg" + i);
                    
                    String[] code = gcode.getCode();
                    
                    // All lines but the last are setup statements emitted ahead of the call; the
                    // last line is the value expression, so the generated code is expected to have
                    // at least one line.
                    for (int j = 0; j < code.length - 1; j++) {
                        String s = code[j];
                        invokeCode.append(s);
                    }
                    
                    Object formulaType = gcode.getReturnType();
                    try {
                        LanguageType langType = getParameterType(fld, formulaType, dynamicFlow, cxt);
                        
                        String argCode = designSpace.primitiveToObject(code[code.length - 1], langType);
                        objectListArgs.add(argCode);    
                    } catch (DataTypeException e) {
                        // The error names the argument index and its formula text, e.g. "Cannot
                        // resolve the type of argument 1: x + y".
                        throw new CGException("Cannot resolve the type of argument " + i + ": " + value, e);
                    }
                    
                    
                }
                
            }
        }
        return cxt.createObjectList(objectListArgs);
    }
    /**
     * For a dynamic flow the type comes from the formula's return type: a DataFormat maps to the
     * data object type, a DataFieldSection to the section type, and anything else goes through
     * DataTypeConstants.toDesignerType. Otherwise the field's declared type is used and the
     * formula type is ignored.
     */
    static LanguageType getParameterType(ValueField fld, Object formulaType, boolean dynamicFlow, FlowElementCGContext cxt) throws DataTypeException {
        LanguageType languageType; 
        DesignSpace designSpace = cxt.getDesignSpace();
        if(dynamicFlow) {
            DesignerType designerType = null;
            if(formulaType instanceof DataFormat ) {
                designerType = DataTypeConstants.DESIGNER_DATAOBJECT_TYPE;
            } else if(formulaType instanceof DataFieldSection) {
                designerType = DataTypeConstants.DESIGNER_SECTION_TYPE;
            } else {
                designerType = DataTypeConstants.toDesignerType(formulaType);
            }
            languageType = designSpace.getLanguageType(designerType);
        } else {
            languageType = designSpace.getLanguageType((DataField)fld);
        }
        return languageType;
    }

    /**
     * Gives the name of the generated variable holding the message flow service object, used as
     * the call target in execute.
     */
    String getMessageFlowVariableName(FlowElement elm, FlowElementCGContext cxt) {
        return getServiceObjectVariableName(elm, getMessageFlowName(elm), cxt);
    }
    

    String getMessageFlowName(FlowElement elm) {
        InvokeMessageFlowFlowElement invokeMessageFlowFlowElement = (InvokeMessageFlowFlowElement)elm;
        return invokeMessageFlowFlowElement.getMessageFlowName();
    }
    
}
