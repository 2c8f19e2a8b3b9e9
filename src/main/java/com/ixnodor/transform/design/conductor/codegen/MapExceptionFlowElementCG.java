/*
 * Generates code that converts a TransformException through a message mapping service and stores
 * the converted exception in an output variable. Init and setup reuse the shared service element
 * code keyed by the mapping name; execute reads the input exception, maps it forward or in reverse
 * through the mapping's info, then either replaces the output variable or, in append mode, adds to
 * an exception already stored there.
 */
package com.ixnodor.transform.design.conductor.codegen;

import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.MapExceptionFlowElement;

public class MapExceptionFlowElementCG extends AbstractServiceElementFlowElementCG {
    
    /**
     * @see com.ixnodor.transform.design.conductor.codegen.FlowElementCG#generateInitFlowElementCode(com.ixnodor.transform.design.conductor.FlowElement, com.ixnodor.transform.design.conductor.codegen.FlowElementCGContext)
     */
    public String generateInitFlowElementCode(FlowElement elm, FlowElementCGContext cxt) throws CGException {
        MapExceptionFlowElement element = (MapExceptionFlowElement)elm;
        String mappingInit = generateInitFlowElementCode(elm, getMessageMappingName(elm), cxt);
       
        return mappingInit;
    }

    /**
     * Appends the setup code for the mapping service object; execute emits it before referencing
     * the variable returned by getMessageMappingVariableName.
     */
    void createMessageMappingCode(FlowElement elm, FlowElementCGContext cxt, StringBuffer code) throws CGException {
        MapExceptionFlowElement element = (MapExceptionFlowElement)elm;
        createServiceElementCode(elm, getMessageMappingName(elm), cxt, code);
    }

    /**
     * @see com.ixnodor.transform.design.conductor.codegen.FlowElementCG#generateExecuteFlowElementCode(com.ixnodor.transform.design.conductor.FlowElement, com.ixnodor.transform.design.conductor.codegen.FlowElementCGContext)
     */
    public String generateExecuteFlowElementCode(FlowElement elm, FlowElementCGContext cxt) throws CGException {

        cxt.assertActivitySupported(elm);
        MapExceptionFlowElement tranformElm = (MapExceptionFlowElement)elm;
        
        String outputVariableName = tranformElm.getOutputVariableName();
        StringBuffer invokeCode = new StringBuffer();
        
        createMessageMappingCode(elm, cxt, invokeCode);
        String messageMappingVariableName = getMessageMappingVariableName(tranformElm, cxt);
        
        // The input variable is read through a no-null getter and cast to TransformException, so
        // the generated code expects the input to hold one.
        String ex2Str = cxt.generateFormulaGetNoNull(tranformElm.getInputVariableName(), invokeCode, elm, MapExceptionFlowElement.INPUT);
        invokeCode.append("TransformException objIn = (TransformException)").append(ex2Str).append(";").append(lineSeparator);
        
        // Direction chooses between ExceptionMappingHelper.map and reverseMap; both take the same
        // mapping info from the mapping service variable.
        if(tranformElm.isSourceToDestination()){
            invokeCode.append("TransformException objOut = ExceptionMappingHelper.map(objIn, ").append(messageMappingVariableName).append(".getMappingInfo());").append(lineSeparator);
        } else {
            invokeCode.append("TransformException objOut = ExceptionMappingHelper.reverseMap(objIn, ").append(messageMappingVariableName).append(".getMappingInfo());").append(lineSeparator);
        }
        
        // In append mode an unset output simply receives objOut, while an existing exception has
        // objOut added to it with addAll, so earlier exceptions are kept.
        if(tranformElm.isAppendToDestination()){
            invokeCode.append("if(").append(cxt.generateVariableIsNull(outputVariableName)).append(") {").append(lineSeparator);
            invokeCode.append(cxt.generateVariableSet(outputVariableName, "objOut")).append(';').append(lineSeparator);
            invokeCode.append("}").append(lineSeparator);
            invokeCode.append("else {").append(lineSeparator);
            String exStr = cxt.generateVariableGetNoNull(outputVariableName, invokeCode);
            invokeCode.append("((TransformException)").append(exStr).append(").addAll(").append("objOut").append(");").append(lineSeparator);
            invokeCode.append("}").append(lineSeparator);
        } else {
            // Without append mode any previous value of the output variable is overwritten.
            invokeCode.append(cxt.generateVariableSet(outputVariableName, "objOut")).append(';').append(lineSeparator);
        }
        
  
        return invokeCode.toString();
    }

    String getMessageMappingName(FlowElement elm){
        MapExceptionFlowElement tranformElm = (MapExceptionFlowElement)elm;
        return tranformElm.getMessageMappingName();
    }
    
    /**
     * Same lookup as for message flows, keyed by the mapping name.
     */
    String getMessageMappingVariableName(FlowElement elm, FlowElementCGContext cxt) {
        return getServiceObjectVariableName(elm, getMessageMappingName(elm), cxt);
    }
    
}
