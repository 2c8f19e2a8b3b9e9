/*
 * Generates Java source for a reformat step of a flow. The init part sets up a message mapping
 * service object when one is named. The execute part emits a call to
 * CachedSectionFunctions.transform on the step's input section. That call receives either null or
 * an inline anonymous DataObjectTransformer, whose body wraps each object into a one-field input,
 * runs the mapping into a one-field output and returns that field. The result is held in the local
 * transOut and then written to the step's output variable.
 */
package com.ixnodor.transform.design.conductor.codegen.java.etl;

import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.MessageMapping;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.ParseFlowElement;
import com.ixnodor.transform.design.conductor.codegen.AbstractServiceElementFlowElementCG;
import com.ixnodor.transform.design.conductor.codegen.FlowElementCGContext;
import com.ixnodor.transform.design.conductor.etl.ReformatFlowElement;
import com.ixnodor.transform.util.StringUtils;

public class ReformatFlowElementCG extends MappableFlowElementCG {
    public static final String FUNCTION_PACKAGE_NAME = "com.ixnodor.transform.runtime.etl";
    /**
     * Runtime class whose static transform method the generated code calls; the sort generator
     * also calls its secSort through this constant.
     */
    public static final String FUNCTION_CLASS_NAME = FUNCTION_PACKAGE_NAME + ".CachedSectionFunctions";
    /**
     * Local variable name declared in the generated code for the transform result, which is then
     * passed to the output setter.
     */
    public static final String TRANS_OUT = "transOut";

    @Override
    public String generateInitFlowElementCode(FlowElement elm, FlowElementCGContext cxt) throws CGException {
        // Runs the aggregate generator's import setup on the context before any init code is
        // produced.
        AggregateFlowElementCG.addImportNamespace(cxt);
        String serviceName = getMessageMappingName(elm);
        // Without a message mapping name no init code is emitted and the result is the empty
        // string.
        if (serviceName != null) {
            // The variable name is derived from the element and the service name in the same way
            // as in createMessageMappingCode, so init and execute code refer to the same object.
            String varName = AbstractServiceElementFlowElementCG.getServiceObjectVariableName(elm, serviceName, cxt);
            String mappingInit = AbstractServiceElementFlowElementCG.generateInitFlowElementCode(elm, serviceName, MessageMapping.class, varName, cxt);
            String destMessageInit = "";
            return mappingInit + destMessageInit;
        }
        return "";
    }

    /**
     * Appends the service element code for the message mapping to code; it does nothing when no
     * mapping name is set.
     */
    void createMessageMappingCode(FlowElement elm, FlowElementCGContext cxt, StringBuffer code) throws CGException {
        String messageMappingName = getMessageMappingName(elm);
        if (messageMappingName != null) {
            String varName = AbstractServiceElementFlowElementCG.getServiceObjectVariableName(elm, messageMappingName, cxt);
            AbstractServiceElementFlowElementCG.createServiceElementCode(elm, messageMappingName, MessageMapping.class, varName, cxt, code);
        }
    }

    @Override
    public String generateExecuteFlowElementCode(FlowElement elm, FlowElementCGContext cxt) throws CGException {
        // The cast requires elm to be a ReformatFlowElement; any other type fails with
        // ClassCastException during generation.
        ReformatFlowElement reformatFlowElement = (ReformatFlowElement) elm;
        StringBuffer invokeCode = new StringBuffer();
        createMessageMappingCode(elm, cxt, invokeCode);
        String inputVariableName = reformatFlowElement.getInputVariableName();
        // Returns an expression for the input section; any setup statements it needs may be
        // appended to invokeCode first, which is why the buffer is passed in.
        String getInputMessage = cxt.generateFormulaGetNoNull(inputVariableName, invokeCode, elm, ParseFlowElement.INPUT);
        AbstractServiceElementFlowElementCG.generateNewContextCode(reformatFlowElement, invokeCode, cxt);
        // Emits, for example, DataObjectSection transOut =
        // com.ixnodor.transform.runtime.etl.CachedSectionFunctions.transform(<input>, <transformer
        // or null>);
        invokeCode.append("DataObjectSection ").append(TRANS_OUT).append(" = ");
        invokeCode.append(FUNCTION_CLASS_NAME).append(".transform(");
        invokeCode.append(getInputMessage).append(", ");
        invokeCode.append(generateMappingCode(reformatFlowElement, cxt));
        invokeCode.append(");").append(lineSeparator);
        // Assigns transOut to the element's output variable.
        cxt.generateFormulaSet(reformatFlowElement.getOutputVariableName(), TRANS_OUT, invokeCode, reformatFlowElement, ParseFlowElement.OUTPUT);
        return invokeCode.toString();
    }

    /**
     * Builds the second argument of the transform call: either the literal null or the source of
     * an anonymous DataObjectTransformer.
     */
    private StringBuffer generateMappingCode(ReformatFlowElement reformatFlowElement, FlowElementCGContext cxt) throws CGException {
        StringBuffer mapBuffer = new StringBuffer();
        String mappingName = reformatFlowElement.getMappingName();
        // null is chosen only when the element neither uses defined mapping rules nor names a
        // mapping; a non-empty mapping name alone is enough to produce a transformer that calls
        // the message mapping.
        if (!reformatFlowElement.isUseDefinedMapping() && !StringUtils.isNotEmpty(mappingName)) {
            mapBuffer.append("null");
        } else {
            mapBuffer.append("new ").append(FUNCTION_PACKAGE_NAME).append(".")
            .append("DataObjectTransformer() {").append(lineSeparator);
            mapBuffer.append("public Object transform(DataObject object) throws TransformException {")
            .append(lineSeparator);
            
            DesignSpace ds = cxt.getDesignSpace();
            String argStr = "new Object[] {object}";
            
            // The input and the output each get one field, in1 and out1, typed with the design
            // space's runtime constant for the data object type.
            String inNames = "new String[] {\"in1\"}";
            String inTypes = "new DesignerType[] {" + ds.getRuntimeFieldConstName(DataTypeConstants.DESIGNER_DATAOBJECT_TYPE) + "}";

            mapBuffer.append("try {").append(lineSeparator);
            mapBuffer.append("DataObjectMetaInfo inputMultiSourceMeta = prepareDataObjectMetaInfo(")
            .append(inNames).append(", ").append(inTypes).append(");").append(lineSeparator);
            mapBuffer.append("DataObject objIn = createDataObject(inputMultiSourceMeta,").append(argStr).append(");")
            .append(lineSeparator);
            
            String outNames = "new String[] {\"out1\"}";
            String outTypes = "new DesignerType[] {" + ds.getRuntimeFieldConstName(DataTypeConstants.DESIGNER_DATAOBJECT_TYPE) + "}";
            mapBuffer.append("DataObjectMetaInfo outputMultiSourceMeta = prepareDataObjectMetaInfo(")
            .append(outNames).append(", ").append(outTypes).append(");").append(lineSeparator);
            // The output's single field starts as null and is filled by the mapping; the value
            // returned below is read from field 0.
            mapBuffer.append("DataObject objOut = createDataObject(outputMultiSourceMeta,new Object[] {null});")
            .append(lineSeparator);
            // Emits a new context and keeps its variable name for the map call.
            String cxtName = AbstractServiceElementFlowElementCG.generateNewContextCode(reformatFlowElement, mapBuffer, cxt);
            // Without defined rules, the named message mapping object runs map(objIn, objOut,
            // context) and its result replaces objOut; with defined rules, the rule code is
            // inlined instead.
            if (!reformatFlowElement.isUseDefinedMapping()) {
                String messageMappingVariableName = getMessageMappingVariableName(reformatFlowElement, cxt);
                mapBuffer.append("objOut = ").append(messageMappingVariableName).append(cxt.getObjectFieldSeparator())
                .append(("map(objIn, objOut, " +cxtName +");")).append(lineSeparator);
            } else {
                String mapCode = generateMappingCall(reformatFlowElement, 
                        reformatFlowElement.getMappingRules(), 
                        cxt.getDataFormatCGContext(), cxt.getGeneratedClass(), cxt.getDesignSpace());
                mapBuffer.append(mapCode);
            }
            // Returns the single mapped field, not the whole output object.
            mapBuffer.append("return objOut.getField(0);").append(lineSeparator);
            mapBuffer.append("}").append(lineSeparator);
            // Naming and RMI failures from the mapping are rethrown as TransformException, the
            // checked exception the transformer method declares.
            mapBuffer.append("catch(NamingException e) { throw new TransformException(e.getMessage(), e);}").append(lineSeparator);
            mapBuffer.append("catch(java.rmi.RemoteException e) { throw new TransformException(e.getMessage(), e);}").append(lineSeparator);
            // Closes the transform method, then the anonymous class.
            mapBuffer.append("}").append(lineSeparator);
            mapBuffer.append( "}").append(lineSeparator);
        }
        return mapBuffer;
    }
}
