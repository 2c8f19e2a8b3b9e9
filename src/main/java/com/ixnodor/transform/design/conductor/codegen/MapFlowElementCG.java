/*
 * Generates the Java source text that runs a map flow element. Init code declares the
 * message-mapping service object and, when there is no multi-source output format, a
 * destination-message object. Execute code builds the input object objIn, obtains or creates the
 * output object objOut, calls map on the mapping object with a new context, and writes the result
 * back to flow variables. The multi-source output format decides the path: with one, outputs are
 * packed into an ad hoc DataObject and each output field is copied back to the variable its value
 * names; without one, the whole result goes to the single output variable.
 */
package com.ixnodor.transform.design.conductor.codegen;

import com.ixnodor.transform.design.BaseMappingRules;
import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeException;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.ManyToExternalMappingRules;
import com.ixnodor.transform.design.ManyToInternalMappingRules;
import com.ixnodor.transform.design.ManyToManyMappingRules;
import com.ixnodor.transform.design.MessageMapping;
import com.ixnodor.transform.design.MessageStructure;
import com.ixnodor.transform.design.NestedDataSection;
import com.ixnodor.transform.design.UndefinedMessage;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.LanguageType;
import com.ixnodor.transform.design.codegen.java.DataFormatCG;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.MapFlowElement;
import com.ixnodor.transform.design.conductor.ParametersDataFormat;
import com.ixnodor.transform.design.conductor.ServiceFlowElement;
import com.ixnodor.transform.design.conductor.ServiceFlowElementHelper;
import com.ixnodor.transform.design.conductor.ValueDataFieldSection;
import com.ixnodor.transform.design.conductor.ValueField;
import com.ixnodor.transform.design.formula.GeneratedCode;
import com.ixnodor.transform.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MapFlowElementCG extends AbstractServiceElementFlowElementCG 
{
	public MapFlowElementCG()
	{
	}

	@Override
	public String generateInitFlowElementCode(FlowElement elm, FlowElementCGContext cxt) throws CGException 
	{
		MapFlowElement tranformElm = (MapFlowElement) elm;
		// The mapping object is always initialised. The destination message is initialised only in
		// single-output mode, because the multi-output path builds objOut from
		// outputMultiSourceMeta and never uses the _Dest_SO variable.
		String mappingInit = generateInitFlowElementCode(elm, getMessageMappingName(elm), cxt);
		String destMessageInit = "";
		if(!isMultiOutput(tranformElm)){
			destMessageInit = generateInitFlowElementCode(elm, getDestinationMessageName(elm, cxt), IMessage.class, getDestinationMessageVariableName(elm, cxt), cxt);
		}
		return mappingInit + destMessageInit;
	}
	
	/**
	 * True exactly when the element has a multi-source output format; that format then takes the
	 * place of the single destination message.
	 */
	private boolean isMultiOutput(MapFlowElement tranformElm) 
	{
		ParametersDataFormat destinationFormat = tranformElm.getMultiSourceOutputFormat();
		if(destinationFormat != null){
			return true;
		}
		return false;
	}

	/**
	 * Emits code that creates the mapping service object and then, in single-output mode, the
	 * destination message object. When the mapping name is a formula, generated code looks the
	 * destination up by calling getDestinationMessageName() on the mapping object. Otherwise the
	 * destination name is resolved now from the MessageMapping design element.
	 */
	void createMessageMappingCode(FlowElement elm, FlowElementCGContext cxt, StringBuffer code) throws CGException {
		MapFlowElement tranformElm = (MapFlowElement) elm;
		// Computed before the mapping object is created so that the lookup expression below can
		// call getDestinationMessageName() on the variable that this code declares.
		String varName = getServiceObjectVariableName(elm, getMessageMappingName(elm), cxt);
		createServiceElementCode(elm, getMessageMappingName(elm), cxt, code);
		if (ServiceFlowElementHelper.isFormulaServiceElement(getMessageMappingName(elm))) {
			if(!isMultiOutput(tranformElm)){
				createLookupCodeFromLookupCode(getDestinationMessageVariableName(elm, cxt),
						getLookupMethodName(UndefinedMessage.getUndefinedMessage(), IMessage.class), 
						varName + cxt.getObjectFieldSeparator() + "getDestinationMessageName()",
						false,
						cxt,
						code);
			}
		}
		else {
			if(!isMultiOutput(tranformElm)){
				createServiceElementCode(elm, getDestinationMessageName(elm, cxt), IMessage.class,
						getDestinationMessageVariableName(elm, cxt), cxt, code);
			}
		}
	}	
	
	/**
	 * This method is used generating code that executes flow element.
	 */
	public String generateExecuteFlowElementCode(FlowElement elm, FlowElementCGContext cxt) throws CGException
	{
		MapFlowElement tranformElm = (MapFlowElement) elm;
		StringBuffer invokeCode = new StringBuffer();
		// The service objects must be declared first, since the statements generated below refer
		// to the mapping and destination-message variables.
		createMessageMappingCode(elm, cxt, invokeCode);

		String messageMappingVariableName = getMessageMappingVariableName(tranformElm,
				cxt);
		String destinationMessageVariableName = getDestinationMessageVariableName(tranformElm,
				cxt);
		String sourceMessageVariableName = getSourceMessageVariableName(elm, cxt);
		String outputVariableName = tranformElm.getOutputVariableName();
		String dataObjClassName = cxt.getDataObjectDeclClassName();
		String inStr;
		ParametersDataFormat sourceInputFormat = tranformElm.getMultiSourceInputFormat();
		ParametersDataFormat destinationFormat = tranformElm.getMultiSourceOutputFormat();
		
		// In single-source mode the input is the non-null formula value of the input variable. In
		// multi-source mode each parameter of the input format becomes an argument, and names,
		// types and arguments are wrapped into one DataObject named inputMultiSourceObj.
		if (sourceInputFormat == null){
			inStr = cxt.generateFormulaGetNoNull(tranformElm.getInputVariableName(), invokeCode,
					elm, MapFlowElement.INPUT);
		}
		else{
			DesignSpace ds = cxt.getDesignSpace();
			String argStr = InvokeMessageFlowFlowElementCG.prepareArguments(tranformElm, 
					sourceInputFormat, invokeCode, true, cxt);
			StringBuffer types = DataFormatCG.createTypesArray(sourceInputFormat, ds);
			StringBuffer names = DataFormatCG.createArgumentNamesArray(sourceInputFormat, ds);
			invokeCode.append("DataObjectMetaInfo inputMultiSourceMeta = prepareDataObjectMetaInfo("+names+", "+types+");").append(lineSeparator);
			invokeCode.append("DataObject inputMultiSourceObj = createDataObject(inputMultiSourceMeta,"+argStr+");").append(lineSeparator);
			inStr = "inputMultiSourceObj";
		}
		// Both branches end in one expression, so objIn is declared once, with the context's
		// data-object class.
		invokeCode.append(dataObjClassName).append(" objIn = ").append(inStr)
				.append(";").append(lineSeparator);

	
		// Single-output mode. Create mode clears the output variable and always starts from a
		// fresh destination object. Otherwise the existing output object is reused when non-null,
		// so map fills it, and a new one is created only when the variable is null.
		if (destinationFormat == null) {
			if (tranformElm.isCreateMode()) {
				invokeCode.append(
						cxt.generateVariableSet(outputVariableName,
								cxt.getNullObject())).append(';').append(
						lineSeparator);

				invokeCode.append(dataObjClassName).append(" objOut = ").append(
						destinationMessageVariableName).append(cxt
						.getObjectFieldSeparator()).append("createObject();")
						.append(lineSeparator);
			} else {
				invokeCode.append(dataObjClassName).append(" objOut; ")
						.append(lineSeparator);
				invokeCode.append("if(").append(
						cxt.generateVariableIsNull(outputVariableName)).append(
						") {").append(lineSeparator);
				invokeCode.append("objOut = ").append(
						destinationMessageVariableName).append(
						cxt.getObjectFieldSeparator()).append(
						"createObject();").append(lineSeparator);
				invokeCode.append("}").append(lineSeparator);
				invokeCode.append("else {").append(lineSeparator);
				invokeCode.append("objOut = ").append(
						cxt.generateVariableGet(outputVariableName)).append(";")
						.append(lineSeparator);
				invokeCode.append("}").append(lineSeparator);
			}
		}
		else{
			// Multi-output mode: the arguments come from prepareOutputArguments, and their
			// positions follow the field order of destinationFormat, so objOut field i corresponds
			// to format field i.
			DesignSpace ds = cxt.getDesignSpace();
			String argOutStr = prepareOutputArguments(tranformElm, 
					destinationFormat, invokeCode, true, cxt);
			StringBuffer names = DataFormatCG.createArgumentNamesArray(destinationFormat, ds);
			StringBuffer destTypes = DataFormatCG.createTypesArray(destinationFormat, ds);
			invokeCode.append("DataObjectMetaInfo outputMultiSourceMeta = prepareDataObjectMetaInfo("+names+", "+destTypes+");").append(lineSeparator);
			invokeCode.append("DataObject objOut = createDataObject(outputMultiSourceMeta,"+argOutStr+");").append(lineSeparator);
		}
		String cxtName = generateNewContextCode((ServiceFlowElement) elm, invokeCode,
				cxt);
		// objOut is reassigned from map's return value, so everything read afterwards comes from
		// what map returns.
		invokeCode.append("objOut = ").append(messageMappingVariableName)
		.append(cxt.getObjectFieldSeparator())
		.append("map(objIn, objOut, " + cxtName + ");")
		.append(lineSeparator);
		
		// Copies each output field back by position. For example, the third field of
		// destinationFormat is read as objOut.getField(2). A field is skipped when its value is
		// empty or does not name a known variable.
		if (destinationFormat != null){
			DesignSpace ds = cxt.getDesignSpace();
			StringBuffer stat = new StringBuffer();
			for (int i = 0; i < destinationFormat.getFieldCount(); i++) {
				ValueField fld = (ValueField) destinationFormat.getField(i);
				String value = fld.getValue();
				LanguageType langType = ds.getLanguageType((DataField) fld);
				if (value != null && value.length() > 0) {
					String resultStr = "objOut.getField("+i+")";
					if (cxt.getVariable(value) != null) {
						invokeCode.append(cxt.generateVariableSetAsObject(value, resultStr))
						.append(";").append(
								lineSeparator);
					}
				}
			}
		}
		else{
			// Single-output mode stores the whole objOut in the output variable.
			invokeCode.append(
					cxt.generateVariableSet(outputVariableName,
							"objOut")).append(';').append(
					lineSeparator);
		}
		return invokeCode.toString();
	}


	/**
	 * Builds one argument expression per field of outputs, in field order, and returns them
	 * through cxt.createObjectList; a null entry means no initial object for that position. The
	 * destination field at each index comes from the mapping's many-to-many destination format, or
	 * from one synthesized "output" section for many-to-external or many-to-internal rules. The
	 * method may also append formula statements to invokeCode and mark value fields as
	 * non-repeating. outputs must be non-null, since the loop reads its field count.
	 */
	public static String prepareOutputArguments(MapFlowElement flowElm, ParametersDataFormat outputs, StringBuffer invokeCode, boolean dynamicFlow, FlowElementCGContext cxt) throws CGException
	{
		DesignSpace designSpace = cxt.getDesignSpace();
		List<String> objectListArgs = new ArrayList<String>();
		MessageMapping mapping = (MessageMapping)getServiceElement(flowElm.getMessageMappingName(), MessageMapping.class, cxt);
		BaseMappingRules mappingRules = mapping.getMappingRules();
		DataFormat paramsDataFormat = null;
		NestedDataSection singleField = null;
		//ManyToMany, External or Internal mapping rules have destination structure.
		if (mappingRules instanceof ManyToManyMappingRules || (Object) mappingRules instanceof ManyToExternalMappingRules || (Object) mappingRules instanceof ManyToInternalMappingRules || outputs !=null) {
			MessageStructure messageStructure = mappingRules.getDestinationElement();
			if (mappingRules instanceof ManyToManyMappingRules) {
				paramsDataFormat = (DataFormat) mappingRules.getDestinationElement();
			}
			//Wrap the destination's normalized format in a single section field
			else if ((Object) mappingRules instanceof ManyToExternalMappingRules || (Object) mappingRules instanceof ManyToInternalMappingRules ) {
				// A required, non-repeating section named "output" that wraps the destination's
				// normalized format; every output index then shares this one destination field.
				singleField = new NestedDataSection("output", messageStructure.getNormalizedFormat());
				singleField.setRequired(true);
				singleField.setRepeating(false);
			}
		}

		for (int i = 0; i < outputs.getFieldCount(); i++) {
			DataField destField = null;
			if (paramsDataFormat != null) {
				// Assumes positional correspondence: output field i maps to destination format
				// field i.
				destField = paramsDataFormat.getField(i);
			}else{
				destField = singleField;
			}
			ValueField valueField = (ValueField) outputs.getField(i);
			String value = valueField.getValue();
			DataField valueVar = cxt.getVariable(value);
			// When the value names a variable, the argument is that variable or a new message
			// object. Otherwise the value is treated as a formula.
			if (valueVar != null){
				// In dynamic flows, a value field bound to a non-repeating message section is
				// flagged non-repeating as well.
				if (valueField instanceof ValueDataFieldSection) {
					boolean nonRepeating = valueVar instanceof DataFieldSection
							&& ((DataFieldSection) valueVar)
									.isNonRepeatingMessage();
					if (dynamicFlow && nonRepeating) {
						((ValueDataFieldSection) valueField)
								.setNonRepeatingMessage(nonRepeating);
					}
				}
				// With no known destination field, the existing variable is passed only if it is a
				// NestedDataSection that repeats or the element is not in create mode; otherwise
				// the entry is null.
				if(destField == null){
					if (valueVar instanceof NestedDataSection && (valueVar.isRepeating() || !flowElm.isCreateMode())) {
						objectListArgs.add(cxt.generateVariableGetAsObject(value));
					}
					else{
						objectListArgs.add(null);
					}
				}
				else if (destField instanceof NestedDataSection) {
					NestedDataSection dataFieldSection = (NestedDataSection)destField;
					DataFormat originalFormat = dataFieldSection.getSectionFormat().getOriginalFormat();
					String name = originalFormat.getName();
					String messageObjectStr = null;
					// Create mode with the single non-repeating section passes a fresh
					// createMessageObject of the original format name. Otherwise a repeating
					// destination or update mode passes the existing variable. A non-repeating
					// many-to-many field in create mode is left null.
					if(!destField.isRepeating() && singleField != null && flowElm.isCreateMode()){
						messageObjectStr = "createMessageObject("+getQuotedString(name, true)+")";
					}
					if(messageObjectStr == null){
						if(destField.isRepeating() || !flowElm.isCreateMode()){
							messageObjectStr = cxt.generateVariableGetAsObject(value);
						}
					}
					objectListArgs.add(messageObjectStr);
				}
				else {
					destField.getType();
					// Destination fields that are not nested sections get a null entry.
					objectListArgs.add(null);
				}
			}
			else {
				// All generated lines but the last are emitted as statements. The last line is the
				// value expression, boxed according to the resolved parameter type. If the type
				// cannot be resolved, the stack trace is printed and a null entry is added for this
				// field.
				if(!StringUtils.isEmpty(value)){
					GeneratedCode gcode = cxt.evaluateFormulaWithType(value, true, flowElm, "_arg"+i);
					String[] code = gcode.getCode();
					for (int j = 0; j < code.length-1; j++) {
						String s= code[j];
						invokeCode.append(s);
					}
					Object formulaType = gcode.getReturnType();
					if (dynamicFlow) {
						// In dynamic flows, a formula returning a DataFormat marks a
						// DataFieldSection value field as non-repeating.
						boolean nonRepeating = formulaType instanceof DataFormat;
						if (nonRepeating && (valueField instanceof DataFieldSection)) {
							DataFieldSection dataFieldSection = (DataFieldSection) valueField;
							dataFieldSection.setNonRepeatingMessage(true);
						}
					}
					LanguageType langType;
					try {
						langType = InvokeMessageFlowFlowElementCG.getParameterType(
								valueField, formulaType, dynamicFlow, cxt);
						// The last generated line is the value itself, boxed by primitiveToObject
						// so that it can sit in the object list.
						String argCode = designSpace.primitiveToObject(code[code.length-1], langType);
						objectListArgs.add(argCode);
					} catch (DataTypeException e) {
						e.printStackTrace();
						objectListArgs.add(null);
					}
				}
				else {
					// An empty value still adds a null entry, which keeps list index i aligned
					// with field i.
					objectListArgs.add(null);
				}
			}
		}
		return cxt.createObjectList(objectListArgs);
	}

	String getMessageMappingName(FlowElement elm) {
		MapFlowElement tranformElm = (MapFlowElement) elm;
		return tranformElm.getMessageMappingName();
	}

	String getSourceMessageName(FlowElement elm, FlowElementCGContext cxt) {
		MapFlowElement tranformElm = (MapFlowElement) elm;
		// Resolves the MessageMapping design element by name and returns its source message's
		// name.
		MessageMapping mappingElm =(MessageMapping)getServiceElement(tranformElm
				.getMessageMappingName(), MessageMapping.class, cxt);
		return mappingElm.getSourceMessage().getMessageName();
	}

	String getDestinationMessageName(FlowElement elm, FlowElementCGContext cxt) {
		MapFlowElement tranformElm = (MapFlowElement) elm;
		MessageMapping mappingElm =(MessageMapping)getServiceElement(tranformElm
				.getMessageMappingName(), MessageMapping.class, cxt);
		// Destination name comes from the same MessageMapping lookup as the source name.
		return mappingElm.getDestinationMessage().getMessageName();
	}

	String getMessageMappingVariableName(FlowElement elm, FlowElementCGContext cxt) {
		return getServiceObjectVariableName(elm, getMessageMappingName(elm), cxt);
	}

	String getDestinationMessageVariableName(FlowElement elm, FlowElementCGContext cxt) {
		// Depends only on the instance name, so init and execute code agree. For example, instance
		// "map1" gives "map1_Dest_SO".
		return elm.getInstanceName() + "_Dest" + "_SO";
	}
	
	String getSourceMessageVariableName(FlowElement elm, FlowElementCGContext cxt) {
		// For instance "map1" this gives "map1_Src_SO".
		return elm.getInstanceName() + "_Src" + "_SO";
	}
}
