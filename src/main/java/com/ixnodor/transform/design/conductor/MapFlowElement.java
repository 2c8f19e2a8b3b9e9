/*
 * A flow step that runs a named message-mapping service and binds flow variables to the mapping's
 * source and destination. Each side is bound either by a single input or output variable, or, when
 * set, by a parameter format whose ValueFields each carry a value formula or a variable name.
 * Validation resolves the mapping by name and then checks each side: the single variable's type,
 * or the parameter format field by field against the mapping's format. Variable-name queries and
 * formula rebinding read the same parameter formats. The mapping name is stored as the inherited
 * service name.
 */
package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DataTypeException;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.MessageMapping;
import com.ixnodor.transform.design.MessageNormalizedFormat;
import com.ixnodor.transform.design.NestedDataFormat;
import com.ixnodor.transform.design.NestedDataSection;
import com.ixnodor.transform.design.UndefinedMessage;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.formula.FormulaException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class MapFlowElement extends AbstractServiceFlowElement {

    public static final String MAPPING_NAME = "Mapping";
    
	public MapFlowElement() {
		// The default name "Mapping" also serves as the property key for mapping lookup errors.
		super(MAPPING_NAME);
	}

	protected MapFlowElement(String name) {
		super(name);
	}

    public String getLabelVerb() {
        return "Map";
    }
    
    public void updateFormulaReferences(ProcessMessageFlowModel processMessageFlowModel) {
        // Only input-format fields are rebound, each ValueField re-parsing its own formula; with
        // no input format nothing is rebound, and the superclass is not called.
        if (multiSourceInputFormat != null) {
			for (int i = 0; i < multiSourceInputFormat.getFieldCount(); i++) {
			    ValueField fld = (ValueField) multiSourceInputFormat.getField(i);
				fld.updateFormulaReferences(processMessageFlowModel);
			}
			return;
		}
    }
   
    public String[] getInputVariableNames(ProcessMessageFlowModel model) {
        // A HashSet merges the superclass names with every field referenced by each input field's
        // formula, so duplicates collapse and the array order is unspecified.
        Set names = new HashSet();
        names.addAll(Arrays.asList(super.getInputVariableNames(model)));
        ParametersDataFormat invokeInput = getMultiSourceInputFormat();
        if (invokeInput != null) {
            for (int i = 0; i < invokeInput.getFieldCount(); i++) {
                ValueField fld = (ValueField) invokeInput.getField(i);
                names.addAll(Arrays.asList(CustomFlowElement.getReferencedFieldNames(fld.getValueFormula())));
            }
        }
        return (String[])names.toArray(new String[names.size()]);
    }
    
    public String[] getOutputVariableNames(ProcessMessageFlowModel model) {
        Set names = new HashSet();
        names.addAll(Arrays.asList(super.getOutputVariableNames(model)));
        
        ParametersDataFormat invokeOutput = getMultiSourceOutputFormat();
        if (invokeOutput != null) {
            for (int i = 0; i < invokeOutput.getFieldCount(); i++) {
                ValueField fld = (ValueField) invokeOutput.getField(i);
                // Output fields with no value are skipped. The others contribute their formula's
                // referenced fields plus the raw value string, which can itself be a variable
                // name.
                if (fld.getValue() != null) {
                    names.addAll(Arrays.asList(CustomFlowElement.getReferencedFieldNames(fld.getValueFormula())));
                    names.add(fld.getValue());
                }
            }
        }
        return (String[])names.toArray(new String[names.size()]);
    }
	
	/**
	 * The result always has three entries: mapping name, source message name and destination
	 * message name. The last two stay null when the element isn't a MessageMapping or lacks that
	 * message; for example, mapping "M" with source "S" and no destination gives {"M", "S", null}.
	 */
	public String[] getAccessedServiceElementNames(MessageFlow messageFlow) {
		IDesignElement serviceElm = messageFlow.getServiceElement(getMessageMappingName());

        String sourceMessageName = null;
        String destMessageName = null;
		
		if (serviceElm instanceof MessageMapping) {
			MessageMapping messageMapping = (MessageMapping)serviceElm;
			IMessage message = messageMapping.getSourceMessage();
			if (message != null) {
                sourceMessageName = message.getMessageName();
			}
			IMessage destMessage = messageMapping.getDestinationMessage();
			if (destMessage != null) {
				destMessageName = destMessage.getMessageName();
			}
		}
		return new String[]{getMessageMappingName(), sourceMessageName, destMessageName};
	}
	
	public void setMessageMappingName(String internalMessageTransformationName) {
		setServiceName(internalMessageTransformationName);
	}
	
	public String getMessageMappingName() {
		return getServiceName();
	}

    
    /**
     * This binds a whole message to the single output variable by appending one field, built from
     * an "output" section, to the given format and setting that field's value to the output
     * variable name.
     */
    public void createPsuedoOutputParameterFormat(MessageNormalizedFormat inputNormalizedFormat, ParametersDataFormat inputParametersDataFormat) {
        // Wrap the format in a section named "output".
        NestedDataSection nestedDataSection = new NestedDataSection("output", inputNormalizedFormat);
        // And then create a single field
        ValueField valueField = inputParametersDataFormat.createFieldOrSectionFrom(nestedDataSection); 
        String outputVariable = getOutputVariableName();
        inputParametersDataFormat.addField((DataField) valueField);
        valueField.setValue(outputVariable);
    }
    
    /**
     * verifyMultiSourceFormat uses this to compare a non-nested mapping format against the
     * parameter fields.
     */
    public NestedDataFormat createPsuedoNestedDataFormat(MessageNormalizedFormat inputNormalizedFormat) {
        // Create a psuedo nested data format with one mandatory non-repeating section.
        NestedDataFormat nestedDataFormat = MessageMapping.createMultiDestinationFormat();
        NestedDataSection nestedDataSection = new NestedDataSection("output", inputNormalizedFormat);
        nestedDataSection.setRepeating(false);
        nestedDataSection.setOptional(false);
        nestedDataFormat.addSection(nestedDataSection);
        return nestedDataFormat;
    }
	
	public void validate(MessageFlow messageFlow, ValidationMessageListener listener) {
		ProcessMessageFlowModel model = messageFlow.getModel();
        
		MessageMapping messageMapping = (MessageMapping)checkServiceElement(messageFlow, this.getMessageMappingName(), MessageMapping.class, MAPPING_NAME, listener);
		if (messageMapping != null) {
            ParametersDataFormat specifiedInputFormat = getMultiSourceInputFormat();
            // A mapping without a source or destination element reports MFL155 and skips all
            // variable checks.
            if (messageMapping.getSourceElement() == null || messageMapping.getDestinationElement() == null) {
                listener.validationErrorFormatted("MFL155", new Object[]{serviceName}, this, "Message");
            }
            else {
                // Each side is checked on its own: with no parameter format, only the single
                // variable's type is checked against the mapping's format.
                if (specifiedInputFormat == null) {
                    checkVariableType(getInputVariableName(), true, messageMapping.getSourceFormat(), false, model, INPUT, listener);
                }
                else { 
                    verifyMultiSourceFormat(specifiedInputFormat, messageMapping.getSourceFormat(), messageFlow, true, listener);
                }
                
    			ParametersDataFormat specifiedOutputFormat = getMultiSourceOutputFormat();
    			if (specifiedOutputFormat == null) {
    				checkVariableType(getOutputVariableName(), false, messageMapping.getDestinationFormat(), false, model, OUTPUT, listener);
    			}
    			else {
    			    verifyMultiSourceFormat(specifiedOutputFormat, messageMapping.getDestinationFormat(), messageFlow, false, listener);
                }
            }
		}
        
        // Transform context properties are checked even when the mapping name did not resolve.
        super.validateTransformContextProperties(messageFlow, listener);
	}

    /**
     * Three paths apply: undefined messages get per-value checks only, a field-count mismatch
     * stops with one error, and otherwise fields are compared pairwise by position.
     */
    private void verifyMultiSourceFormat(ParametersDataFormat specifiedInputFormat, MessageNormalizedFormat sourceFormat, MessageFlow messageFlow, boolean input, ValidationMessageListener listener) {
        
        boolean ignoreCalleChanged = false;
        // An undefined message has no fields to match against, so each argument's value is
        // validated with a null defined parameter.
        if (sourceFormat.getMessage() instanceof UndefinedMessage) {
            // The format is an undefined message, so only the argument values are validated.
            for (int i = 0; i < specifiedInputFormat.getFieldCount(); i++) {
                ValueField arg = (ValueField)specifiedInputFormat.getField(i);
                
                InvokeMessageFlowFlowElement.validateInputValue(arg, null, messageFlow, this, listener);
                
                // Output arguments are also checked to be a variable or a message or section-typed
                // formula.
                if (!input) {
                    checkOutputScalarNotFormula(arg, messageFlow, listener);
                }
            }
            return;
        }
        
        NestedDataFormat mappingDataFormat;
        if (sourceFormat instanceof NestedDataFormat) {
            mappingDataFormat = (NestedDataFormat) sourceFormat;
        }
        else {
            // Not a nested format: wrap it in a pseudo format with a single section.
            mappingDataFormat = createPsuedoNestedDataFormat(sourceFormat);
            // Type mismatches are tolerated for a wrapped format, so only names and values are
            // enforced on it.
            ignoreCalleChanged = true;
        }
        // Pairing is positional, so a count mismatch makes the comparison meaningless. For
        // example, three arguments against two defined fields produce a single MFL153 and nothing
        // more.
        if (specifiedInputFormat.getFieldCount() != mappingDataFormat.getFieldCount()) {
            listener.validationErrorFormatted("MFL153", getMessageMappingName(), this, MAPPING_PARAMETER);
            return;
        }
        
        // For each position, only the first failing check reports: a name mismatch (MFL153), then
        // a type mismatch (MTF153), and otherwise value validation.
        for (int i = 0; i < specifiedInputFormat.getFieldCount(); i++) {
            DataField definedParam = mappingDataFormat.getField(i);
            ValueField arg = (ValueField)specifiedInputFormat.getField(i);
            
            if (!definedParam.getName().equals(arg.getName())) {
                listener.validationErrorFormatted("MFL153", getMessageMappingName(), this, MAPPING_PARAMETER);
            }
            else if (!InvokeMessageFlowFlowElement.isSameType(definedParam, arg) && !ignoreCalleChanged) {
                listener.validationErrorFormatted("MTF153", getMessageMappingName(), this, MAPPING_PARAMETER);
            }
            else {
                InvokeMessageFlowFlowElement.validateInputValue(arg, definedParam, messageFlow, this, listener);
                
                if (!input) {
                    checkOutputScalarNotFormula(arg, messageFlow, listener);
                }
            
                // Validation mutates the argument here: a section argument paired with a
                // non-repeating message section is marked non-repeating, so validate is not
                // read-only.
                if (arg instanceof ValueDataFieldSection) {
                    boolean nonRepeating = (definedParam instanceof DataFieldSection) &&
                                           ((DataFieldSection)definedParam).isNonRepeatingMessage();
                    
                    if (nonRepeating) {
                        ((ValueDataFieldSection)arg).setNonRepeatingMessage(true);
                    }
                }
            }
        }
    }
        
    /**
     * A value that names an existing model variable passes; any other value is treated as a
     * formula and must evaluate to a message or section type, or MFL154 is reported.
     */
    private void checkOutputScalarNotFormula(ValueField arg, MessageFlow messageFlow, ValidationMessageListener listener) {
        String valueCode = arg.getValue();
        DataField valueVar = messageFlow.getModel().getVariable(valueCode);
        // Formulas that fail to parse, or whose type cannot be converted to a designer type, are
        // swallowed by the catches below and report nothing here.
        try {
            if (valueVar == null) {
                // Not a variable, so it is a formula; it must yield a message or section.
                Object formulaType = MessageFlowFormulaHelper.getFormulaType(valueCode, messageFlow.getModel());
                DesignerType designerType = DataTypeConstants.toDesignerType(formulaType);
                if (!designerType.isMessageType() && !designerType.isSectionType()) {
                    listener.validationErrorFormatted("MFL154", arg.getName(), this, MAPPING_PARAMETER);
                }
            }
        }
        catch (DataTypeException e1) {
        }
        catch (FormulaException e1) {
        }
    }

    public Class getServiceType() {
		return MessageMapping.class;
	}

    public boolean isCreateMode() {
        return createMode;
    }

    public void setCreateMode(boolean createMode) {
        this.createMode = createMode;
    }

    public ParametersDataFormat getMultiSourceInputFormat() {
        return multiSourceInputFormat;
    }

    public void setMultiSourceInputFormat(ParametersDataFormat multiSourceInputFormat) {
        this.multiSourceInputFormat = multiSourceInputFormat;
    }
    
    public ParametersDataFormat getMultiSourceOutputFormat() {
        return multiSourceOutputFormat;
    }

    public void setMultiSourceOutputFormat(ParametersDataFormat multiSourceOutputFormat) {
        this.multiSourceOutputFormat = multiSourceOutputFormat;
    }
    
    /**
     * When no input format exists, a fresh section-capable one is returned but not stored, so
     * callers must pass it to the setter to keep it.
     */
    public ParametersDataFormat getOrCreateMultiSourceInputFormat() {
        ParametersDataFormat toRet = multiSourceInputFormat;
        if (toRet == null) {
            toRet = new ParametersDataFormat();
            toRet.setSectionSupported(true);
        }
        return toRet;   
    }
    
    /**
     * This follows the same rule as the input variant: a new format is returned but not assigned
     * to the field.
     */
    public ParametersDataFormat getOrCreateMultiSourceOutputFormat() {
        ParametersDataFormat toRet = multiSourceOutputFormat;
        if (toRet == null) {
            toRet = new ParametersDataFormat();
            toRet.setSectionSupported(true);
        }
        return toRet;   
    }
    
    public void diff(FlowElement o, DiffMessageListener listener) {
        super.diff(o, listener);
        
        MapFlowElement other = (MapFlowElement)o;
        // Only the creation flag is added to the superclass diff; the parameter formats are not
        // compared here.
        DiffHelper.diffBoolean(createMode, other.createMode, this, other, "Creation Object", listener);
    }
    
    /**
     * Create mode defaults to true for new elements.
     */
    boolean createMode = true;
    ParametersDataFormat multiSourceInputFormat;
    ParametersDataFormat multiSourceOutputFormat;
    private static final String MAPPING_PARAMETER = "Parameter";
}
