/*
 * Generates Java source text that, at run time, groups an input section by key fields and reduces
 * each group to one data object through the runtime aggregate call. The init step emits setup code
 * for a named message mapping. The execute step fetches the input, opens a fresh context, builds
 * the key-name array, and appends a call whose last argument is either an anonymous aggregator or
 * the literal null. The aggregator body wraps each group's section in a one-field input object,
 * runs either the named mapping or inline mapping rules, and returns the first field of the output
 * object.
 */
package com.ixnodor.transform.design.conductor.codegen.java.etl;

import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.MessageMapping;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.NamespaceManager;
import com.ixnodor.transform.design.codegen.PackageInfo;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.ParseFlowElement;
import com.ixnodor.transform.design.conductor.codegen.AbstractServiceElementFlowElementCG;
import com.ixnodor.transform.design.conductor.codegen.FlowElementCGContext;
import com.ixnodor.transform.design.conductor.etl.AggregateFlowElement;
import com.ixnodor.transform.util.StringUtils;

import java.util.List;

public class AggregateFlowElementCG extends MappableFlowElementCG {

    /**
     * Package of the runtime helpers; it is registered as an import and also prefixes the
     * generated DataObjectAggregator type name.
     */
    public static final String FUNCTION_PACKAGE_NAME = "com.ixnodor.transform.runtime.etl";
    public static final String FUNCTION_CLASS_NAME = 
    		FUNCTION_PACKAGE_NAME + ".CachedSectionFunctions";

    /**
     * Name of the local variable in the generated code that holds the aggregate result; the output
     * set reads this same name, so the two must match.
     */
    public static final String AGGR_OUT = "aggrOut";

	/**
	 * Returns the mapping's setup code only when the element names a message mapping, otherwise an
	 * empty string; the runtime import is registered in both cases.
	 */
	public String generateInitFlowElementCode(FlowElement elm, FlowElementCGContext cxt) 
	throws CGException {        
		addImportNamespace(cxt);
        String serviceName = getMessageMappingName(elm);
        if(serviceName != null) {
            String varName = AbstractServiceElementFlowElementCG.getServiceObjectVariableName(elm, serviceName, cxt);
            String mappingInit = AbstractServiceElementFlowElementCG.generateInitFlowElementCode(elm, serviceName,
            		MessageMapping.class, varName, cxt);

            String destMessageInit = ""; 
            return mappingInit + destMessageInit;
        }
        return "";
    }
    
    /**
     * Registers the runtime package with the design space's namespace manager; the deduplicate,
     * denormalize, filter and group generators also call this, so a change here affects all of
     * them.
     */
    public static void addImportNamespace(FlowElementCGContext cxt) {
        cxt.getDesignSpace().getNamespaceManager().addImportNamespace(
        		new PackageInfo( FUNCTION_PACKAGE_NAME, "5.2.1", NamespaceManager.VersionSemantics.VOLANTE_CG_SEMANTICS));
    }
    
    /**
     * Package-private step that appends the code creating the message mapping instance into the
     * given buffer; it appends nothing when no mapping name is set.
     */
    void createMessageMappingCode(FlowElement elm, FlowElementCGContext cxt,
            StringBuffer code) throws CGException {
        String messageMappingName = getMessageMappingName(elm);
        if(messageMappingName != null) {
            String varName = AbstractServiceElementFlowElementCG.getServiceObjectVariableName(elm, messageMappingName, cxt);
            AbstractServiceElementFlowElementCG.createServiceElementCode(elm, messageMappingName, MessageMapping.class,
            		varName, cxt, code);                        
        }
    }

    /**
     * Emits, in order: mapping instance creation, input fetch, new context, key-name array, the
     * aggregate call assigned to aggrOut, and the output set. The emitted call looks like
     * aggregate(<input>, new String[] {...}, true, <aggregator or null>).
     */
    public String generateExecuteFlowElementCode(FlowElement elm,
            FlowElementCGContext cxt) throws CGException {
    	
    	AggregateFlowElement aggregateFlowElement = (AggregateFlowElement) elm;
    	// Appended later as the boolean literal text "true" or "false".
    	boolean sort = aggregateFlowElement.isSort();
    	StringBuffer invokeCode = new StringBuffer();
    	// Create the code to create an instance of the Message Mapping
        createMessageMappingCode(elm, cxt, invokeCode);

        String inputVariableName = aggregateFlowElement.getInputVariableName();
        // The fetch expression is computed before the call text starts, since the context is given
        // invokeCode and may write helper statements into it first.
        String getInputMessage = cxt.generateFormulaGetNoNull(inputVariableName, invokeCode, 
                elm, ParseFlowElement.INPUT);

        // Each time we execute we want to create a new context
        AbstractServiceElementFlowElementCG.generateNewContextCode(aggregateFlowElement, invokeCode, cxt);
        List sortByInfos = aggregateFlowElement.getKeyFieldInfo();
        // The key literals are built before the assignment line is started because the helper is
        // given invokeCode; anything it writes there must come ahead of the generated call.
        String fieldNames = DeduplicateFlowElementCG.prepareFieldNameArray(elm, sortByInfos, invokeCode, cxt);

        invokeCode.append("DataObjectSection ").append(AGGR_OUT).append(" = ");
                
        invokeCode.append(FUNCTION_CLASS_NAME).append(".").append("aggregate").append("(");
        invokeCode.append(getInputMessage).append(", ");
        // Concatenating the boolean gives text such as "new String[] {k0}, true" followed by the
        // separator for the aggregator argument.
        invokeCode.append(fieldNames + ", " + sort).append(", ");
        invokeCode.append(generateMappingCode(aggregateFlowElement, cxt));
                
        invokeCode.append(");").append(lineSeparator);

        // Now set the output
        cxt.generateFormulaSet(aggregateFlowElement.getOutputVariableName(), AGGR_OUT, invokeCode,
                aggregateFlowElement, ParseFlowElement.OUTPUT);
        return invokeCode.toString();        
    }

    /**
     * Returns the text of an anonymous DataObjectAggregator class when inline rules are chosen or
     * a mapping name is non-empty, and the text "null" when neither holds, so the runtime call
     * then gets no aggregator.
     */
    private StringBuffer generateMappingCode(AggregateFlowElement aggregateFlowElement,
        FlowElementCGContext cxt) throws CGException {
        StringBuffer mapBuffer = new StringBuffer();
        String mappingName = aggregateFlowElement.getMappingName();
        if(aggregateFlowElement.isUseDefinedMapping() || StringUtils.isNotEmpty(mappingName)) {
            mapBuffer.append("new ").append(FUNCTION_PACKAGE_NAME).append(".").append("DataObjectAggregator() {").append(lineSeparator);
                    mapBuffer.append(
                        "public DataObject aggregate(DataObjectSection objects) throws TransformException {").append(lineSeparator);
                    DesignSpace ds = cxt.getDesignSpace();
                    // objects is the parameter of the generated aggregate method; the one-entry
                    // array lines up with the single input name "in1".
                    String argStr = "new Object[] {objects}";
                    String inNames = "new String[] {\"in1\"}";
                    String inTypes = "new DesignerType[] {" +
                            ds.getRuntimeFieldConstName(DataTypeConstants.DESIGNER_SECTION_TYPE) + "}";

                    mapBuffer.append("try {").append(lineSeparator);
                    mapBuffer.append("DataObjectMetaInfo inputMultiSourceMeta = " +
                            "prepareDataObjectMetaInfo(" + inNames + ", " + inTypes + ");").
                          append(lineSeparator);
                    mapBuffer.append("DataObject objIn = createDataObject(inputMultiSourceMeta," + argStr + ");").
                            append(lineSeparator);
                    
                    // The output side has one field "out1" of dataobject type, created with a null
                    // value for the mapping to fill.
                    String outNames = "new String[] {\"out1\"}";
                    String outTypes = "new DesignerType[] {" +
                            ds.getRuntimeFieldConstName(DataTypeConstants.DESIGNER_DATAOBJECT_TYPE) + "}";                    
                    mapBuffer.append("DataObjectMetaInfo outputMultiSourceMeta = " +
                            "prepareDataObjectMetaInfo(" + outNames + ", " + outTypes + ");").
                      append(lineSeparator);
                    mapBuffer.append("DataObject objOut = createDataObject(outputMultiSourceMeta," +
                            "new Object[] {null});").append(lineSeparator);
        
                    // The context is created inside the generated method, so each run-time call to
                    // aggregate gets its own; cxtName is the generated variable name passed to
                    // map.
                    String cxtName = AbstractServiceElementFlowElementCG.generateNewContextCode(aggregateFlowElement,
                    		mapBuffer, cxt);

                    // Now invoke map.
                    if(!aggregateFlowElement.isUseDefinedMapping()) {
                    	String messageMappingVariableName = getMessageMappingVariableName(aggregateFlowElement, cxt);
                    	mapBuffer.append("objOut = ").append(messageMappingVariableName)
                    		.append(cxt.getObjectFieldSeparator())
	                        .append("map(objIn, objOut, " + cxtName + ");").
	                        append(lineSeparator);
                    } else {
                    	// Inline rules are turned into statements that write into objOut.
                    	String mapCode = generateMappingCall(aggregateFlowElement,
                    			aggregateFlowElement.getMappingRules(), cxt.getDataFormatCGContext(),
                          		cxt.getGeneratedClass(), cxt.getDesignSpace());
                    	mapBuffer.append(mapCode);
                    }
                    
                    // Field 0 is "out1", the only output field declared above.
                    mapBuffer.append("return (DataObject)objOut.getField(0);").append(lineSeparator);
                    mapBuffer.append("}").append(lineSeparator);
                    // These catches turn naming and remote exceptions from the mapping code into
                    // TransformException, the checked exception the generated method declares.
                    mapBuffer.append("catch(NamingException e) { throw new TransformException(e.getMessage(), e);}").
                      append(lineSeparator);
					mapBuffer.append("catch(java.rmi.RemoteException e) { throw new TransformException(e.getMessage(), e);}").
                      append(lineSeparator);
                    // Closes the aggregate method; the next brace closes the anonymous class.
                    mapBuffer.append("}").append(lineSeparator);            

                mapBuffer.append("}").append(lineSeparator);
        } else {
            mapBuffer.append("null");
        }
        return mapBuffer;
    }
}
